/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.model;

// 用户信息
public class UserInfo extends BaseResponseInfo {
    public UserInfo(String originData) {
        super(originData);
    }
}
