/*
 * Forwards the data returned by a launched mini program to the page's BFBCallBackMiniProgram
 * function, after a toast. It also supplies the escaping helper that other classes use to place
 * text inside single-quoted JavaScript literals.
 */
package com.elredex.webapp.weixin;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.elredex.webapp.webview.JSCallback;

/**
 * 微信小程序回调接口
 */
public class miniProgramCallBack {
    private Activity activity;
    public miniProgramCallBack(Context context) {
        activity= (Activity) context;
    }
    public void onSuccess(String extraData) {
        Toast.makeText(activity, "微信小程序回调成功", Toast.LENGTH_SHORT).show();
        String javascript = "javascript:BFBCallBackMiniProgram('" + escapeJsString(extraData) + "')";
        JSCallback.call(activity, javascript);
    }

    //转义后放入JS字符串字面量
    public static String escapeJsString(String text) {
        if (text == null) {
            // Null becomes an empty string, so the page receives ''.
            return "";
        }
        // Backslashes must be replaced first. If they were not, the backslash added for it's
        // (giving it\'s) would be doubled to it\\'s, which ends the literal. U+2028 and U+2029 are
        // escaped because older JavaScript engines treat them as line terminators inside string
        // literals.
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
