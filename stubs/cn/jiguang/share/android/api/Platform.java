/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.api;

// 平台：名称、动作码和分享类型
public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_REMOVE_AUTHORIZING = 7;
    public static final int ACTION_USER_INFO = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 3;

    private String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
