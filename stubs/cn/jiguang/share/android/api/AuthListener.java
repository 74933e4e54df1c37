/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.api;

import cn.jiguang.share.android.model.BaseResponseInfo;

// 授权、用户信息、删除授权的回调
public interface AuthListener {
    void onComplete(Platform platform, int action, BaseResponseInfo data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
