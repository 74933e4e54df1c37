/*
 * Requests and sends a WeChat one-time subscription message. A single process-wide instance holds
 * the template ID, scene, reserved value, title and content, all set through setters. reqWeixin
 * passes the first three to the WeChat app through the SDK. sendMessage later uses the template
 * ID, scene, title and content to push a message to an open ID: it fetches an access token, then
 * posts the message, both asynchronously on OkHttp threads, and drops every failure silently. The
 * setters must therefore be called before either method, and the values should stay in place
 * between authorization and sending.
 */
package com.elredex.webapp.weixin;

import com.elredex.webapp.appConfig;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 微信一次性订阅消息
 */
public class subscribeMessageUtil {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile subscribeMessageUtil instance = null;
    // 微信接口地址
    private static String apiBase = "https://api.weixin.qq.com";
    private OkHttpClient mHttpClient;
    private String title;
    private String content;
    private String templateID;
    private int scene;
    private String reserved;

    /**
     * Builds the instance lazily on the first call. The second null check, made inside the lock,
     * stops two racing threads from each creating one.
     */
    public static subscribeMessageUtil getInstance() {
        if (instance == null) {
            synchronized (subscribeMessageUtil.class) {
                if (instance == null) {
                    instance = new subscribeMessageUtil();
                }
            }
        }
        return instance;
    }

    private subscribeMessageUtil() {
        // This one client, with default settings, serves both requests that sendMessage makes.
        this.mHttpClient = new OkHttpClient.Builder().build();
    }

    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setTemplateID(String templateID) { this.templateID = templateID; }
    public void setScene(int scene) { this.scene = scene; }
    public void setReserved(String reserved) { this.reserved = reserved; }

    /**
     * 拉起微信订阅消息授权
     */
    public boolean reqWeixin() {
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.templateID = templateID;
        req.scene = scene;
        req.reserved = reserved;
        return appConfig.getInstance().getWXAPI().sendReq(req);
    }

    /**
     * 用户确认后发送订阅消息：先取access_token，再推送；失败不做处理
     */
    public void sendMessage(final String openId) {
        appConfig appconfig = appConfig.getInstance();
        // Copies the fields into finals before the requests start, so the callbacks use this
        // call's values even if the setters run again while the requests are in flight.
        final String templateId = templateID;
        final int msgScene = scene;
        final String msgTitle = title;
        final String msgContent = content;
        String url = apiBase + "/cgi-bin/token?grant_type=client_credential&appid="
                + appconfig.getWEIXIN_APPID() + "&secret=" + appconfig.getWEIXIN_APPSECRET();
        Request request = new Request.Builder().url(url).get().build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the whole body as JSON. A reply without access_token, such as an error
                    // object, gives an empty string through optString and ends the send here.
                    String token = new JSONObject(response.body().string()).optString("access_token");
                    if (token.length() == 0) {
                        return;
                    }
                    JSONObject body = new JSONObject();
                    body.put("touser", openId);
                    body.put("template_id", templateId);
                    // The post body carries an empty url and nests the message text as
                    // data.content.value for the template endpoint.
                    body.put("url", "");
                    body.put("scene", msgScene);
                    body.put("title", msgTitle);
                    body.put("data", new JSONObject().put("content", new JSONObject().put("value", msgContent)));
                    Request post = new Request.Builder()
                            .url(apiBase + "/cgi-bin/message/template/subscribe?access_token=" + token)
                            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                            .build();
                    mHttpClient.newCall(post).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The reply is only closed to free the connection; its content is
                            // never checked.
                            response.close();
                        }
                    });
                } catch (Exception e) {
                    // Errors from reading or parsing the token reply are printed and dropped, so
                    // the caller never learns the outcome.
                    e.printStackTrace();
                }
            }
        });
    }
}
