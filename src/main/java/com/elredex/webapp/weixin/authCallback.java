/*
 * Handles the outcome of a login request with toasts. On success it turns the user info into JSON
 * with Gson, escapes it and passes it to the page's BFBCallBackGetUserInfoComplete function
 * through JSCallback.call.
 */
package com.elredex.webapp.weixin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elredex.webapp.webview.JSCallback;

/**
 * 微信授权登录回调接口
 */
public class authCallback implements authListenerInterface {
    private Activity activity;
    public authCallback(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity= (Activity) context;
    }
    @Override
    public void onSuccess(authUserInfoBean userinfo) {
        Toast.makeText(activity, "微信授权登录成功"+userinfo.getNickname(), Toast.LENGTH_SHORT).show();
        Gson gson = new Gson();
        // Escaping lets the JSON survive the single-quoted literal: each backslash is doubled, so
        // the page receives the original JSON text.
        String userinfoString = miniProgramCallBack.escapeJsString(gson.toJson(userinfo));
        String javascript = "javascript:BFBCallBackGetUserInfoComplete('" + userinfoString + "')";
        JSCallback.call(activity, javascript);

    }

    @Override
    public void onError() {
        Toast.makeText(activity, "微信授权登录失败了", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, "微信授权登录取消了", Toast.LENGTH_SHORT).show();
    }
}
