/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.api;

// 分享参数
public class ShareParams {
    private String title, text, url, imageUrl, imagePath;
    private int shareType;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getImagePath() { return imagePath; }
    public void setShareType(int shareType) { this.shareType = shareType; }
    public int getShareType() { return shareType; }
}
