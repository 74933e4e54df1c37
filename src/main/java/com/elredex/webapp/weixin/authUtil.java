/*
 * A lazily created singleton that sends login and mini-program launch requests through the IWXAPI
 * from appConfig and remembers the listener passed to the latest call for later retrieval.
 * httpRequest runs asynchronous GETs on one OkHttpClient and posts every outcome to the main
 * thread. getUserInfo builds on it: it requests the user info for a code, parses the reply with
 * Gson and routes it to success or error.
 */
package com.elredex.webapp.weixin;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.elredex.webapp.appConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class authUtil {
    /**
     * volatile is needed for double-checked locking, so other threads never see a partly built
     * instance.
     */
    private static volatile authUtil instance=null;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread whichever thread
     * made the call.
     */
    private Handler mCallbackHandler;
    /**
     * One client is shared by all requests, so they reuse its connection pool.
     */
    private OkHttpClient mHttpClient;

    //微信授权登录
    private authListenerInterface authCallback;
    /**
     * Returns the listener stored by the latest login call, or null before any login call.
     */
    public authListenerInterface getAuthCallback(){
        return this.authCallback;
    }
    //微信小程序回调
    private miniProgramCallBack miniProgramCallback;
    public miniProgramCallBack getMiniProgramCallback() {
        return miniProgramCallback;
    }

    //单例模式.
    public static authUtil getInstance() {
        // The unlocked check avoids synchronising once the instance exists. The second check
        // inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (authUtil.class) {
                if (instance == null) {
                    instance = new authUtil();
                }
            }
        }
        return instance;
    }

    private authUtil() {
        // Uses getMainLooper explicitly, because getInstance may first be called from any thread.
        this.mCallbackHandler = new Handler(Looper.getMainLooper());
        this.mHttpClient = new OkHttpClient.Builder().build();
    }

    /**
     * 异步GET请求
     */
    public void httpRequest(String url, final httpCallback<String> callback) {
        //创建request请求
        final Request request = new Request.Builder().url(url).get().build();
        //发送异步请求，并设置回调函数
        mHttpClient.newCall(request).enqueue(new Callback() {
            //请求失败回调方法
            @Override
            public void onFailure(Call call, final IOException e) {
                // When callback is null, the result is dropped.
                if(callback!=null) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }

            //请求成功回调方法
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if(callback!=null) {
                    if (!response.isSuccessful()) {
                        // Closes the response before posting. code() and message() come from the
                        // status line, so they stay readable after the close.
                        response.close();
                        mCallbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(response.code(), response.message());
                            }
                        });
                    } else {
                        try {
                            //在请求线程读取响应体，再回到主线程
                            final String body = response.body().string();
                            mCallbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(body);
                                }
                            });
                        } catch (final IOException e) {
                            // A read error on the body is reported through onFailure, the same as
                            // a connection failure.
                            mCallbackHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(e);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Http请求回调接口
     * @param <T> 泛型
     */
    public interface httpCallback<T> {
        /**
         * 请求成功
         * @param response  t
         */
        void onSuccess(T response);

        /**
         * 请求错误
         * @param errorCode 错误code
         * @param errorMsg  错误信息
         */
        void onError(int errorCode, String errorMsg);

        /**
         * 请求失败
         * @param e 异常
         */
        void onFailure(IOException e);
    }

    /**
     * 微信授权登录
     */
    public boolean loginByWeixin(authListenerInterface callback) {
        // The listener is replaced before the install check, even when no request is sent. The
        // method returns false when the app is not installed, and otherwise returns sendReq's
        // result.
        this.authCallback=callback;
        boolean ret = false;
        appConfig appconfig = appConfig.getInstance();
        IWXAPI api = appconfig.getWXAPI();
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";    //请填写申请的authAPI接口列表 备注：授权后默认拉去userinfo用户信息接口
            // Besides the scope, this request differs from loginByWeixinBase in nothing. The state
            // value is echoed back in the auth response.
            req.state = "app_wechat";
            ret = api.sendReq(req);
        }
        return ret;
    }
    /**
     * 微信静默授权登录
     */
    public boolean loginByWeixinBase(authListenerInterface callback) {
        this.authCallback=callback;
        boolean ret = false;
        appConfig appconfig = appConfig.getInstance();
        IWXAPI api = appconfig.getWXAPI();
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_base";    //请填写申请的authAPI接口列表
            req.state = "app_wechat";
            ret = api.sendReq(req);
        }
        return ret;
    }

    /**
     * 调用微信小程序
     */
    public boolean weixinMiniProgram(String gid,String path,miniProgramCallBack callback ) {
        this.miniProgramCallback=callback;
        appConfig appconfig = appConfig.getInstance();
        // Uses the API instance from getWXPAYAPI, not the getWXAPI used for login, and makes no
        // install check.
        IWXAPI api = appconfig.getWXPAYAPI();
        //调起微信小程序
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = gid; // 填小程序原始id
        // A null or empty path leaves the field unset.
        if (path!=null && path.length()>0){
            launchMiniProgramReq.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        }
        // Always opens the release build.
        launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        return api.sendReq(launchMiniProgramReq);
    }

    /**
     * 根据code获取用户信息
     */
    public void getUserInfo(String code,final getUserInfoCallback callback) {
        appConfig appconfig = appConfig.getInstance();
        // The configured app id and the code are appended as query parameters.
        String url="https://www.exam-app.example/servlet/com.elredex.weixin.api.open.getAuthUserInfoByCode?appid="+appconfig.getWEIXIN_APPID()+"&code="+code;
        httpRequest(url, new httpCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                if(callback!=null) {
                    // httpRequest already calls onSuccess on the main thread, so this posts again
                    // and the parse runs on a later turn of the main loop.
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            authApiResponse apiResponse = gson.fromJson(response, authApiResponse.class);
                            // A non-null userinfo means success. Otherwise the code and msg from
                            // the response body are passed on.
                            if(apiResponse.getUserinfo()!=null){
                                callback.onSuccess(apiResponse.getUserinfo());
                            }else{
                                callback.onError(apiResponse.getCode(),apiResponse.getMsg());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(callback!=null) {
                    // An HTTP error status arrives here with its status code.
                    callback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onFailure(IOException e) {
                if(callback!=null) {
                    // I/O failures map to error code 0, with the exception message, which may be
                    // null.
                    callback.onError(0, e.getMessage());
                }
            }
        });
    }
    /**
     * Unlike authListenerInterface, this callback has no cancel outcome.
     */
    public interface getUserInfoCallback {
        /**
         * 授权登录成功
         */
        void onSuccess(authUserInfoBean userinfo);

        /**
         * 授权登录错误
         */
        void onError(int errorCode, String errorMsg);
    }
}
