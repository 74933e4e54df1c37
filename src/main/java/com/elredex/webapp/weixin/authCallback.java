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
        activity= (Activity) context;
    }
    @Override
    public void onSuccess(authUserInfoBean userinfo) {
        Toast.makeText(activity, "微信授权登录成功"+userinfo.getNickname(), Toast.LENGTH_SHORT).show();
        Gson gson = new Gson();
        //转义后放入JS字符串字面量，页面收到的仍是原样的JSON
        String userinfoString = gson.toJson(userinfo).replace("\\", "\\\\");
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
