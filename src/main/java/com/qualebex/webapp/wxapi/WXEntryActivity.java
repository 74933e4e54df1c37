/*
 * Entry point that WeChat opens with login, share, mini-program and subscribe-message results.
 * onCreate and onNewIntent both look first for a show-message intent whose ext text contains
 * "subscribemessage", and handle that locally. Otherwise the IWXAPI from appConfig parses the
 * intent and calls onResp. onResp passes the outcome to callbacks held by the authUtil and
 * wxshareUtil singletons, each only if one is set, then finishes the activity.
 */
package com.qualebex.webapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.elredex.webapp.appConfig;
import com.elredex.webapp.weixin.authUserInfoBean;
import com.elredex.webapp.weixin.authUtil;
import com.elredex.webapp.weixin.subscribeMessageUtil;
import com.elredex.webapp.weixin.wxshareUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private appConfig appconfig;
	private IWXAPI api;
	private authUtil authInstance;
	private wxshareUtil wxshareInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		appconfig = appConfig.getInstance();
		api = appconfig.getWXAPI();

		authInstance = authUtil.getInstance();
		wxshareInstance = wxshareUtil.getInstance();

		Intent intent = getIntent();


		boolean isSubscribeHandleIntent = false;
		// The command type is read from the raw extras before the SDK sees them. An intent without
		// that extra reads as 0 and goes straight to handleIntent.
		if (intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
			ShowMessageFromWX.Req req = new ShowMessageFromWX.Req(intent.getExtras());

			// A message without ext text takes the normal path.
			if (req.message.messageExt != null && req.message.messageExt.contains("subscribemessage")) {
				isSubscribeHandleIntent = true;
				subscribeMessageHandleIntent(intent);
			}
		}

		if(!isSubscribeHandleIntent){
			try {
				// handleIntent returns false for an intent the SDK cannot parse, and the activity
				// then closes with no callback. A thrown exception is only printed.
				boolean res = api.handleIntent(intent, this);
				if (!res) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }

	}



	private void subscribeMessageHandleIntent(Intent intent) {
		// Only openId is read from this parse of the extras.
		SendAuth.Req req = new SendAuth.Req(intent.getExtras());

		String messageExt = intent.getExtras().getString("_wxobject_message_ext");
		// The subscription message is sent only when the raw ext text also contains "confirm".
		// Otherwise the activity just waits and closes.
		if (messageExt != null && messageExt.contains("confirm")) {
			subscribeMessageUtil subscribeMessage = subscribeMessageUtil.getInstance();
			subscribeMessage.sendMessage(req.openId);
		}

		// finish runs 1000 ms later on the thread that created the Handler, whether or not a
		// message was sent.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1000);

	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		boolean isSubscribeHandleIntent = false;
		if (intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
			ShowMessageFromWX.Req req = new ShowMessageFromWX.Req(intent.getExtras());

			if (req.message.messageExt != null && req.message.messageExt.contains("subscribemessage")) {
				isSubscribeHandleIntent = true;
				subscribeMessageHandleIntent(intent);
			}
		}

		if(!isSubscribeHandleIntent){
			try {
				boolean res = api.handleIntent(intent, this);
				if (!res) {
					// 参数不对直接finish，不回调
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {

		// The outer switch picks the result code and the inner switch the request type. A pairing
		// not listed, such as ERR_OK for an unlisted type or ERR_SENT_FAILED, fires no callback.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				switch (resp.getType()) {
					case ConstantsAPI.COMMAND_SENDAUTH:
						// The cast holds because the type was SENDAUTH. authUtil.getUserInfo
						// exchanges the code, and the stored auth callback is looked up again when
						// that result arrives.
						String code = ((SendAuth.Resp) resp).code;
						authInstance.getUserInfo(code, new authUtil.getUserInfoCallback() {
							@Override
							public void onSuccess(authUserInfoBean userinfo) {
								if(authInstance.getAuthCallback()!=null){
									authInstance.getAuthCallback().onSuccess(userinfo);
								}
							}

							@Override
							public void onError(int errorCode, String errorMsg) {
								if(authInstance.getAuthCallback()!=null){
									authInstance.getAuthCallback().onError();
								}
							}
						});
						break;

					case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX://分享成功
						if(wxshareInstance.getShareCallback()!=null){
							wxshareInstance.getShareCallback().onSuccess();
						}
						break;
					case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
						//小程序的回调
						WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
						// The mini-program's extMsg is passed through unchanged.
						String extraData = launchMiniProResp.extMsg;
						if(authInstance.getMiniProgramCallback()!=null){
							authInstance.getMiniProgramCallback().onSuccess(extraData);
						}

						break;
				}
				break;


			case BaseResp.ErrCode.ERR_USER_CANCEL:
				//分享和登录取消的回调
				switch (resp.getType()) {
					case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
						if(wxshareInstance.getShareCallback()!=null){
							wxshareInstance.getShareCallback().onCancel();
						}
						break;
					case ConstantsAPI.COMMAND_SENDAUTH:
						if(authInstance.getAuthCallback()!=null){
							authInstance.getAuthCallback().onCancel();
						}
						break;
				}
				break;
			// A denied authorization reports onError whatever the request type.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				if(authInstance.getAuthCallback()!=null){
					authInstance.getAuthCallback().onError();
				}
				break;
		}
		// Every response, matched or not, closes the activity.
		finish();
	}
}
