/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.wechat;

// 平台名
public class Wechat {
    public static final String Name = "Wechat";
}
