/*
 * Receives the WeChat Pay result for this package and forwards it to MainActivity as a JavaScript
 * or page URL in the webViewUrlExtra extra. The IWXAPI comes from the appConfig singleton via
 * getWXAPI. onCreate and onNewIntent both pass the current intent to handleIntent, which calls
 * back into onResp. For a pay response, onResp maps the error code to a URL, launches MainActivity
 * and finishes. Any other response type shows a dialog first and does the same once its button is
 * pressed.
 */
package com.elredex.bfyikao.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.qualebex.webapp.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.elredex.webapp.MainActivity;
import com.elredex.webapp.appConfig;

/**
 * Same flow as the com.qualebex.webapp handler, but it uses getWXAPI and a fixed fallback URL.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	private appConfig appconfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		appconfig = appConfig.getInstance();
    	api = appconfig.getWXAPI();

        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery before the SDK parses it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		String rescode = String.valueOf(resp.errCode);

		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX) {
			String returnurl="https://m.shop.example";
            // Error codes are compared as strings. 0 yields payOk, while -1 and -2 yield payFail
            // with that code and a message. Any other code, say -3, leaves the fixed shop URL in
            // place.
            if(rescode.equals("0")) {
				returnurl = "javascript:wxapppayResp.payOk()";
			} else {
				String msg;
				if(rescode.equals("-1")) {
					msg="支付失败了！";
					returnurl = "javascript:wxapppayResp.payFail(-1,\"" + msg + "\")";
				} else if(rescode.equals("-2")) {
					msg="支付取消了！";
					returnurl = "javascript:wxapppayResp.payFail(-2,\"" + msg + "\")";
				}
			}

			Intent intent=new Intent(WXPayEntryActivity.this,MainActivity.class);
			Bundle bundle=new Bundle();
			// The key matches the one the com.qualebex.webapp handler uses.
			bundle.putString(appConfig.webViewUrlExtra, returnurl);
			intent.putExtras(bundle);

            startActivity(intent);
			this.finish();

        } else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("微信支付失败");
			builder.setMessage(getString(R.string.pay_result_callback_msg, String.valueOf(resp.errCode)));
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent(WXPayEntryActivity.this,MainActivity.class);
					Bundle bundle=new Bundle();
					// The confirm button always reports -2 with no message, whatever code the
					// dialog showed.
					bundle.putString(appConfig.webViewUrlExtra, "javascript:wxapppayResp.payFail(-2)");
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			});
			builder.show();
		}
	}
}
