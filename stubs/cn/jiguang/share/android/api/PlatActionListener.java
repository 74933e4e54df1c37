/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.api;

import java.util.HashMap;

// 分享结果回调
public interface PlatActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
