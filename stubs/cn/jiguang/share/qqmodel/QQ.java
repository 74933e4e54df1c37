/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.qqmodel;

// 平台名
public class QQ {
    public static final String Name = "QQ";
}
