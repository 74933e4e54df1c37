/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.model;

// 授权结果
public class AccessTokenInfo extends BaseResponseInfo {
    public AccessTokenInfo(String originData) {
        super(originData);
    }
}
