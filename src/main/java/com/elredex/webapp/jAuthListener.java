/*
 * Reports results of a sharing SDK's auth calls to the user as toasts. Each callback picks a text
 * by action and sends it as message 1 to a Handler, which shows it on the activity. A successful
 * user-info call also pushes the raw user JSON into the page's webview100 through a JavaScript
 * callback, posted onto the UI thread.
 */
package com.elredex.webapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

import cn.jiguang.share.android.api.AuthListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.AccessTokenInfo;
import cn.jiguang.share.android.model.BaseResponseInfo;
import cn.jiguang.share.android.model.UserInfo;

import com.qualebex.webapp.R;
import com.elredex.webapp.webview.ehWebView;

/**
 * Turns auth results into a long toast on the activity. Only authorizing, user info and removing
 * the authorization get text; user info is also passed to the page.
 */
public class jAuthListener implements AuthListener {

	private Activity activity;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this listener, so
	 * toasts are shown on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgText = (String)msg.obj;
			Toast.makeText(activity, msgText ,Toast.LENGTH_LONG).show();
		}
	};

	public jAuthListener(Context context) {
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity)context;
	}
	@Override
	public void onComplete(Platform platform, int action, BaseResponseInfo data) {
		String msgText = null;
		switch (action) {
			case Platform.ACTION_AUTHORIZING:
				// The auth text is set only when data really is an AccessTokenInfo.
				if (data instanceof AccessTokenInfo) {
					msgText = "授权成功:" + data.toString();
				}
				break;
			case Platform.ACTION_USER_INFO:
				if (data instanceof UserInfo) {
					// The raw origin data is captured in a final local so the inner runnables can
					// use it.
					final String userInfoJson = data.getOriginData();
					msgText = "获取个人信息成功" + data.toString();

					//回调到H5页面
					Thread thread = new Thread() {
						public void run() {
							try {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ehWebView webView = activity.findViewById(R.id.webview100);
										// If webview100 is not in the current layout, the page
										// callback is skipped silently, but the toast is still
										// sent.
										if (webView != null) {
											// 以JS字符串字面量传入，避免引号破坏脚本
											webView.loadUrl("javascript:BFBCallBackGetUserInfoComplete(" + JSONObject.quote(userInfoJson) + ")");
										}
									}
								});
							} catch (Exception e) {
							}
						}
					};
					thread.start();


				}
				break;
			case Platform.ACTION_REMOVE_AUTHORIZING:
				msgText = "删除授权成功";
				break;
			default:
				break;
		}

		// The toast for every action is sent after the switch, including the user-info case whose
		// page callback runs separately.
		if (handler != null) {
			Message msg = this.handler.obtainMessage(1);
			msg.obj = msgText;
			msg.sendToTarget();
		}
	}

	@Override
	public void onError(Platform platform, int action, int errorCode, Throwable error) {
		String msgText = null;
		switch (action) {
			case Platform.ACTION_AUTHORIZING:
				msgText = "授权失败";
				break;
			case Platform.ACTION_USER_INFO:
				msgText = "获取个人信息失败";
				break;
			case Platform.ACTION_REMOVE_AUTHORIZING:
				msgText = "删除授权失败";
				break;
			default:
				break;
		}

		if (handler != null) {
			Message msg = this.handler.obtainMessage(1);
			// The error message is appended directly after the text with no separator. Nothing is
			// added when error is null.
			msg.obj = msgText + (error != null ? error.getMessage() : "");
			msg.sendToTarget();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		String msgText = null;
		switch (action) {
			case Platform.ACTION_AUTHORIZING:
				msgText = "取消授权";
				break;
			case Platform.ACTION_USER_INFO:
				msgText = "取消获取个人信息";
				break;
			default:
				break;
		}

		if (handler != null) {
			Message msg = this.handler.obtainMessage(1);
			msg.obj = msgText;
			msg.sendToTarget();
		}
	}
}
