/*
 * Turns a payment result message into a return to the web page. handleMessage wraps the message
 * string in PayResult, picks a javascript: URL from its status, and starts MainActivity with that
 * URL and the home page as referer. Only status "9000" leads to payOk; any other status leads to
 * payFail.
 */
package com.elredex.webapp.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elredex.webapp.MainActivity;
import com.elredex.webapp.appConfig;

public class alipayRespHandler extends Handler {

    /**
     * The activity that builds the intent and starts MainActivity.
     */
    private Activity activity;
    public alipayRespHandler(Activity ctx) {
        this.activity = ctx;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Only what 1 is handled. Its obj must be the raw result string, because it is cast
            // straight to String.
            case 1:
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultStatus = payResult.getResultStatus();

                String returnurl;
                if (TextUtils.equals(resultStatus, "9000")) {
                    returnurl = "javascript:alipayappResp.payOk()";

                } else if (TextUtils.equals(resultStatus, "8000")) {
                    returnurl = "javascript:alipayappResp.payFail()";
                } else {
                    returnurl = "javascript:alipayappResp.payFail()";
                }

                //跳回主页面
                Intent intent = new Intent(activity, MainActivity.class);
                Bundle bundle = new Bundle();

                // MainActivity reads the javascript: URL as the page to load. The home URL from
                // the appConfig singleton is passed as referer.
                bundle.putString(appConfig.webViewUrlExtra, returnurl);
                bundle.putString (appConfig.webViewRefererExtra, appConfig.getInstance().getWebViewHomeURL());
                intent.putExtras(bundle);
                activity.startActivity(intent);

                break;
            default:
                break;
        }
    }
}
