/*
 * Sets up the app process at startup by copying manifest meta-data into the appConfig singleton
 * and then using those values to register the IWXAPI clients, the PushManager push service,
 * JShareInterface sharing and the MQConfig chat SDK. Order matters: initAppInfo runs first,
 * because every later step reads the IDs and keys it stores. All of this runs in each process the
 * Application starts in; only device registration is limited to the process named after the
 * package. The chat SDK's link callback routes tapped links back into MainActivity, with the home
 * URL as referer.
 */
package com.elredex.webapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatformConfig;

import com.qualebex.webapp.R;
import com.igexin.sdk.PushManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.callback.OnLinkClickCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elredex.webapp.getui.getuiIntentService;
import com.elredex.webapp.getui.getuiPushService;

import java.util.List;

public class ApplicationUtil extends Application {

    /**
     * This is the same singleton every other class reads, so values set here are seen by the menu,
     * the welcome screen and the SDK callbacks.
     */
    private appConfig appconfig = appConfig.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        //SDK在main进程和push进程都会初始化，需要判断具体哪个进程做的初始化
        initAppForMainProcess();

        // getProcessName returns null when no running process matches this pid; in that case
        // device registration is skipped.
        String processName = getProcessName(this, android.os.Process.myPid());
        if (processName != null) {
            // The default process is named exactly like the package; other processes declared in
            // the manifest get different names, for example with a suffix after a colon.
            boolean defaultProcess = processName.equals(getPackageName());
            if (defaultProcess) {
                initDevice();
            }
        }
    }

    /**
     * 主进程初始化操作
     */
    private void initAppForMainProcess() {
        initAppInfo();
        initWXAPI();
        initGeTui();
        initJShare();
        initMeiqiaSDK();
        initClassicsHeader();
    }

    /**
     * 通过进程id获取进程名称
     */
    public static String getProcessName(Context cxt, int pid) {
        // Scans the running app processes for the given pid and returns the first match's name, or
        // null if the list is null or has no match.
        String processName = null;
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            }
        }
        return processName;
    }

    private void initAppInfo() {
        try {
            // Copies each manifest meta-data value over the matching appConfig default.
            // String.valueOf turns a missing key's null into the text "null", so an absent
            // APP_HOMEURL would set the home URL to the string "null" instead of keeping the
            // default.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appconfig.setAPP_NAME(String.valueOf(appInfo.metaData.get("APP_NAME")));
            appconfig.setIncludeJsURL(String.valueOf(appInfo.metaData.get("APP_INCJSURL")));
            appconfig.setWebViewHomeURL(String.valueOf(appInfo.metaData.get("APP_HOMEURL")));
            appconfig.setWebViewUnionID(String.valueOf(appInfo.metaData.get("APP_UNIONID")));
            appconfig.setCheckUpdateURL(String.valueOf(appInfo.metaData.get("APP_CHECKUPDATEURL")));
            appconfig.setWebViewWhiteListURL(String.valueOf(appInfo.metaData.get("APP_WHITELISTURL")));
            appconfig.setAPP_ABOUT_URL(String.valueOf(appInfo.metaData.get("APP_ABOUT_URL")));
            // The share values are read from keys spelled SHART_..., so the manifest must use
            // those exact names.
            appconfig.setSHARE_TITLE(String.valueOf(appInfo.metaData.get("SHART_TITLE")));
            appconfig.setSHARE_TEXT(String.valueOf(appInfo.metaData.get("SHART_TEXT")));
            appconfig.setSHARE_URL(String.valueOf(appInfo.metaData.get("SHART_URL")));
            appconfig.setSHARE_IMG_URL(String.valueOf(appInfo.metaData.get("SHART_IMG_URL")));
            appconfig.setMQ_APPKEY(String.valueOf(appInfo.metaData.get("MQ_APPKEY")));
            appconfig.setALIPAY_PARTNER(String.valueOf(appInfo.metaData.get("ALIPAY_PARTNER")));
            appconfig.setALIPAY_SELLER(String.valueOf(appInfo.metaData.get("ALIPAY_SELLER")));
            appconfig.setALIPAY_RSA_PRIVATE(String.valueOf(appInfo.metaData.get("ALIPAY_RSA_PRIVATE")));
            appconfig.setALIPAY_RSA_PUBLIC(String.valueOf(appInfo.metaData.get("ALIPAY_RSA_PUBLIC")));
            appconfig.setALIPAY_NOTIFY_URL(String.valueOf(appInfo.metaData.get("ALIPAY_NOTIFY_URL")));
            appconfig.setWXPAY_APPID(String.valueOf(appInfo.metaData.get("WXPAY_APPID")));
            appconfig.setWXPAY_RETURNURL(String.valueOf(appInfo.metaData.get("WXPAY_RETURNURL")));
            appconfig.setTENCENT_APPID(String.valueOf(appInfo.metaData.get("TENCENT_APPID")));
            appconfig.setTENCENT_APPKEY(String.valueOf(appInfo.metaData.get("TENCENT_APPKEY")));
            appconfig.setWEIXIN_APPID(String.valueOf(appInfo.metaData.get("WEIXIN_APPID")));
            appconfig.setWEIXIN_APPSECRET(String.valueOf(appInfo.metaData.get("WEIXIN_APPSECRET")));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing has been set yet, so every appConfig field
            // keeps its built-in default.
            e.printStackTrace();
        }
    }

    private void initDevice() {
        DeviceUtil.deviceRegister(this);
    }

    private void initClassicsHeader() {
    }

    private void initWXAPI() {
        // 注册到微信
        try {
            // Two separate clients are registered, one under WEIXIN_APPID and one under
            // WXPAY_APPID, and each is stored in appConfig for later callers. If any call throws,
            // the steps after it are skipped.
            IWXAPI api = WXAPIFactory.createWXAPI(this, appconfig.getWEIXIN_APPID());
            api.registerApp(appconfig.getWEIXIN_APPID());
            appconfig.setWXAPI(api);
            IWXAPI payApi = WXAPIFactory.createWXAPI(this, appconfig.getWXPAY_APPID());
            payApi.registerApp(appconfig.getWXPAY_APPID());
            appconfig.setWXPAYAPI(payApi);
        } catch (Exception e) {

        }
    }

    /***
     * TENCENT_APPID
     * TENCENT_APPKEY
     * WEIXIN_APPID
     * WEIXIN_APPSECRET
     */
    private void initJShare() {
        // setQQ takes the TENCENT app ID and key and setWechat the WEIXIN app ID and secret; these
        // must already have been loaded by initAppInfo.
        PlatformConfig platformConfig = new PlatformConfig();
        platformConfig.setQQ(appconfig.getTENCENT_APPID(), appconfig.getTENCENT_APPKEY());
        platformConfig.setWechat(appconfig.getWEIXIN_APPID(), appconfig.getWEIXIN_APPSECRET());
        JShareInterface.setDebugMode(false);
        JShareInterface.init(getApplicationContext(), platformConfig);
    }

    private void initGeTui() {
        // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
        PushManager.getInstance().initialize(this.getApplicationContext(), getuiPushService.class);
        // 注册自定义的IntentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), getuiIntentService.class);
    }

    private void initMeiqiaSDK() {
        // Title bar colours for the chat screens are assigned to MQConfig.ui before init is
        // called.
        MQConfig.ui.titleBackgroundResId = R.color.my_mq_activity_title_bg;
        MQConfig.ui.titleTextColorResId = R.color.my_mq_activity_title_textColor;
        MQConfig.init(this, appconfig.getMQ_APPKEY(), new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        MQConfig.setOnLinkClickCallback(new OnLinkClickCallback() {
            @Override
            public void onClick(MQConversationActivity conversationActivity, Intent intent, String url) {
                // A link tapped in the chat screen opens in MainActivity instead, carrying the
                // tapped URL plus the home URL as referer.
                Intent webIntent = new Intent(conversationActivity, MainActivity.class);
                // startActivity here belongs to the Application, not to an activity, and starting
                // an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Bundle extras = new Bundle();
                extras.putString(appConfig.webViewUrlExtra, url);
                extras.putString(appConfig.webViewRefererExtra, appconfig.getWebViewHomeURL());
                webIntent.putExtras(extras);
                startActivity(webIntent);
            }
        });
    }

}
