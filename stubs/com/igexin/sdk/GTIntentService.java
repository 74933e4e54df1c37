package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

/** Stand-in for the GeTui push SDK (not served): base of the app's intent service; hands a delivered payload to the app. */
public abstract class GTIntentService extends IntentService {
    // 推送服务下发透传消息时，payload 放在这个 extra 里（byte[]）
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
    }

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
