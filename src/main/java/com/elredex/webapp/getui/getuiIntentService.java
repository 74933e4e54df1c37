package com.elredex.webapp.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

// 接收个推透传消息，payload 为 {"title","content","url"} 的JSON，显示为通知
public class getuiIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String title;
        String content;
        String url;
        try {
            JSONObject json = new JSONObject(new String(msg.getPayload(), "UTF-8"));
            title = json.getString("title");
            content = json.getString("content");
            url = json.getString("url");
        } catch (Exception e) {
            // 不是约定的JSON，不显示通知
            e.printStackTrace();
            return;
        }
        getuiNotifyUtil.showNotify(context, title, title, content, url);
    }
}
