/*
 * Reports each share outcome to the page by calling BFBCallBackShareComplete,
 * BFBCallBackShareError or BFBCallBackShareCancel through JSCallback.call. Error and cancel also
 * show a toast, while success shows nothing.
 */
package com.elredex.webapp.weixin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.elredex.webapp.webview.JSCallback;

/**
 * 微信分享回调接口
 */
public class shareCallback implements shareListenerInterface {
    private Activity activity;
    public shareCallback(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity= (Activity) context;
    }
    @Override
    public void onSuccess() {
        String javascript="javascript:BFBCallBackShareComplete()";
        JSCallback.call(activity,javascript);
    }

    @Override
    public void onError() {
        String javascript="javascript:BFBCallBackShareError()";
        // The page is notified before the toast is shown.
        JSCallback.call(activity,javascript);
        Toast.makeText(activity,"微信分享失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        String javascript="javascript:BFBCallBackShareCancel()";
        JSCallback.call(activity,javascript);
        Toast.makeText(activity,"微信分享取消",Toast.LENGTH_SHORT).show();
    }
}
