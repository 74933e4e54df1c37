/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.api;

// 各平台的 appid 与密钥
public class PlatformConfig {
    private String qqAppId, qqAppKey, wechatAppId, wechatAppSecret;

    public PlatformConfig setQQ(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
        return this;
    }

    public PlatformConfig setWechat(String appId, String appSecret) {
        wechatAppId = appId;
        wechatAppSecret = appSecret;
        return this;
    }
}
