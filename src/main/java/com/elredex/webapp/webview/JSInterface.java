/*
 * Exposes native Android features to page JavaScript through a WebView bridge. These include app
 * and device info, notifications, WeChat login, mini-program launch and payment, Alipay payment,
 * JShare authorization and sharing, Meiqia chat, Getui push tags and aliases, launcher badges,
 * cache clearing, refresh and QR scanning. Methods annotated with @JavascriptInterface can be
 * called by scripts once this object is added to a WebView. Work on views is posted to the UI
 * thread with runOnUiThread, and blocking or launching work runs on its own thread. Results of
 * asynchronous SDK calls come back through callback objects built with the activity rather than
 * through return values.
 */
package com.elredex.webapp.webview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.qualebex.webapp.R;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQAgent;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.elredex.webapp.CaptureActivity;
import com.elredex.webapp.DeviceUtil;
import com.elredex.webapp.SharedUtils;
import com.elredex.webapp.ToolUtil;
import com.elredex.webapp.alipay.Base64;
import com.elredex.webapp.alipay.alipayRespHandler;
import com.elredex.webapp.appConfig;
import com.elredex.webapp.getui.getuiNotifyUtil;
import com.elredex.webapp.jAuthListener;
import com.elredex.webapp.refreshHeader;
import com.elredex.webapp.share.shareUtil;
import com.elredex.webapp.update.UpdateUtil;
import com.elredex.webapp.weixin.authCallback;
import com.elredex.webapp.weixin.authUtil;
import com.elredex.webapp.weixin.miniProgramCallBack;
import com.elredex.webapp.weixin.shareCallback;
import com.elredex.webapp.weixin.subscribeMessageUtil;
import com.elredex.webapp.weixin.wxshareUtil;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {

    /**
     * Activity that owns the WebView; every view lookup assumes its layout holds webview100,
     * refreshLayout and refresh_header, and it also serves as context for services, toasts and SDK
     * calls.
     */
    private Activity activity;
    private appConfig appconfig;
    /**
     * Shows msg.obj as a short toast; what is never read. It uses the no-argument constructor, so
     * it binds to the Looper of the thread that creates this JSInterface, and bridge methods on
     * other threads can queue toasts there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String toastMsg = (String) msg.obj;
            Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
        }
    };

    public JSInterface(Activity context) {
        this.activity = context;
        // Caches the appConfig singleton, which supplies the union id and the WeChat API object
        // used below.
        appconfig = appConfig.getInstance();
    }

    @JavascriptInterface
    public String getDeviceID() {
        return DeviceUtil.getDeviceID(activity);
    }


    @JavascriptInterface
    public int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pi = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @JavascriptInterface
    public String getVersion() {
        String versionName = "";
        try {
            PackageInfo pi = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @JavascriptInterface
    public String getAppUnionId() {
        String webViewUnionID = "";
        try {
            webViewUnionID = appconfig.getWebViewUnionID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webViewUnionID;
    }


    @JavascriptInterface
    public void shwoNotify(String title, String content, String url) {
        try {
            getuiNotifyUtil.showNotify(activity, title, title, content, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hideActionBar() {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ActionBarUtil.hide(activity);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }

    @JavascriptInterface
    public void showActionBar() {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ActionBarUtil.show(activity);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Copies the URL the WebView shows at run time to the clipboard and confirms with a short
     * toast, all on the UI thread.
     */
    public void copyLink() {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            WebView webview = activity.findViewById(R.id.webview100);
                            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(webview.getUrl());
                            Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }


    @JavascriptInterface
    public void toastMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void sendSubscribeMessage(String title, String content, String templateid) {
        subscribeMessageUtil mSubscribeMessageUtil = subscribeMessageUtil.getInstance();
        mSubscribeMessageUtil.setTitle(title);
        mSubscribeMessageUtil.setContent(content);
        mSubscribeMessageUtil.setTemplateID(templateid);
        mSubscribeMessageUtil.setScene(1);
        mSubscribeMessageUtil.setReserved("1");
        mSubscribeMessageUtil.reqWeixin();
    }

    @JavascriptInterface
    public boolean isSupportAuthorize(String platform) {

        return JShareInterface.isSupportAuthorize(platform);
    }


    @JavascriptInterface
    public boolean isAuthorize(String platform) {
        return JShareInterface.isAuthorize(platform);
    }

    /**
     * Removal, authorization and user-info lookup report their results asynchronously to a new
     * jAuthListener bound to the activity, not through a return value.
     */
    @JavascriptInterface
    public void removeAuthorize(String platform) {
        JShareInterface.removeAuthorize(platform, new jAuthListener(activity));
    }

    @JavascriptInterface
    public void authorize(String platform) {
        JShareInterface.authorize(platform, new jAuthListener(activity));
    }

    @JavascriptInterface
    public void getAauthorizeUserInfo(String platform) {
        JShareInterface.getUserInfo(platform, new jAuthListener(activity));
    }


    @JavascriptInterface
    public void loginByWeixin() {
        authUtil wxAuthInstance = authUtil.getInstance();
        boolean issend = wxAuthInstance.loginByWeixin(new authCallback(activity));
        if (!issend) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "您还未安装微信客户端";
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "正在打开微信...";
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void loginByWeixinBase() {
        authUtil wxAuthInstance = authUtil.getInstance();
        boolean issend = wxAuthInstance.loginByWeixinBase(new authCallback(activity));
        if (!issend) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "您还未安装微信客户端";
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = "正在打开微信...";
            handler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void weixinMiniProgram(String gid, String path) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = "正在打开微信小程序...";
        handler.sendMessage(msg);
        authUtil wxAuthInstance = authUtil.getInstance();
        boolean issend = wxAuthInstance.weixinMiniProgram(gid, path, new miniProgramCallBack(activity));
        if (!issend) {
            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = "您还未安装微信客户端";
            handler.sendMessage(msg1);
        } else {
            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = "已经启动微信小程序";
            handler.sendMessage(msg1);
        }
    }

    @JavascriptInterface
    public void showShare(String title, String text, String url, String imageUrl) {
        wxshareUtil.getInstance().setShareCallback(new shareCallback(activity));

        shareUtil shareutil = new shareUtil(activity);
        shareutil.showShareBoard(title, text, url, imageUrl);
    }

    @JavascriptInterface
    public void QZoneShare(String title, String text, String url, String imageUrl) {
        shareUtil shareutil = new shareUtil(activity);
        shareutil.shareLink(QZone.Name, title, text, url, imageUrl);
    }

    @JavascriptInterface
    public void QQShare(String title, String text, String url, String imageUrl) {
        shareUtil shareutil = new shareUtil(activity);
        shareutil.shareLink(QQ.Name, title, text, url, imageUrl);
    }

    @JavascriptInterface
    public void WechatFriendsShare(String title, String text, String url, String imageUrl) {
        shareUtil shareutil = new shareUtil(activity);
        shareutil.shareLink(Wechat.Name, title, text, url, imageUrl);
        wxshareUtil.getInstance().setShareCallback(new shareCallback(activity));
    }

    @JavascriptInterface
    public void WechatMomentsShare(String title, String text, String url, String imageUrl) {
        shareUtil shareutil = new shareUtil(activity);
        shareutil.shareLink(WechatMoments.Name, title, text, url, imageUrl);
        wxshareUtil.getInstance().setShareCallback(new shareCallback(activity));
    }


    @JavascriptInterface
    public void weixinAppPay(String orderInfoJson) {
        IWXAPI api = appconfig.getWXPAYAPI();
        try {
            JSONObject json = new JSONObject(orderInfoJson);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // Sent only after all seven fields are read, so a partial PayReq is never submitted.
            api.sendReq(req);
        } catch (JSONException e) {

        }
    }


    @JavascriptInterface
    public String isWXAppInstalledAndSupported() {
        IWXAPI api = appconfig.getWXPAYAPI();
        return api.isWXAppInstalled() ? "1" : "0";
    }


    @JavascriptInterface
    public void alipayAppPay(String orderSignBase64) {
        if (orderSignBase64 != null && orderSignBase64.length() >= 1) {
            final String payInfo = new String(Base64.decode(orderSignBase64));
            final alipayRespHandler mHandler = new alipayRespHandler(activity);
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // PayTask.pay blocks until the payment flow ends, which is why this runs on
                    // its own thread. The result string then goes as msg.obj, with what set to 1,
                    // to the alipayRespHandler built before the thread started.
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(payInfo, false);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);

                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    @JavascriptInterface
    public void webViewRefresh() {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            WebView webview = activity.findViewById(R.id.webview100);
                            webview.clearCache(true);
                            webview.destroyDrawingCache();
                            webview.loadUrl(webview.getUrl());
                            Toast.makeText(activity, "刷新完成", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }


    @JavascriptInterface
    public void autoPullRefresh() {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            RefreshLayout refreshLayout = activity.findViewById(R.id.refreshLayout);
                            refreshLayout.autoRefresh();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }


    @JavascriptInterface
    public void clearWebViewCache() {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            WebView webview = activity.findViewById(R.id.webview100);
                            webview.clearCache(true);
                            webview.destroyDrawingCache();
                            WebStorage.getInstance().deleteAllData();
                            webview.clearHistory();
                            webview.clearFormData();

                            // On older Android versions, CookieSyncManager must exist before
                            // CookieManager is used.
                            CookieSyncManager.createInstance(webview.getContext());
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.setAcceptCookie(true);
                            cookieManager.removeSessionCookie();
                            cookieManager.removeAllCookie();
                            // Calls the page's own WebApp.callback with 'clearWebViewCache'
                            // through a javascript: URL, so page scripts learn that the wipe is
                            // done; the page must define that function.
                            webview.loadUrl("javascript:WebApp.callback('clearWebViewCache')");
                            Toast.makeText(activity, "清除缓存完成", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }

    @JavascriptInterface
    public void checkUpdateApp() {
        UpdateUtil.checkUpdateApp(activity, true);
    }

    @JavascriptInterface
    public void setAppTitle(final String title) {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            activity.setTitle(title);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }


    @JavascriptInterface
    public void startMeiqia() {

        Runnable meiqiaRunnable = new Runnable() {
            @Override
            public void run() {
                Intent meiqiaIntent = new MQIntentBuilder(activity).build();
                activity.startActivity(meiqiaIntent);
            }
        };
        Thread meiqiaThread = new Thread(meiqiaRunnable);
        meiqiaThread.start();
    }

    @JavascriptInterface
    public String meiqia_getCurrentClientId() {
        MQManager mqManager = MQManager.getInstance(activity);
        return mqManager.getCurrentClientId();
    }

    @JavascriptInterface
    public String meiqia_getCurrentAgent() {
        MQManager mqManager = MQManager.getInstance(activity);
        MQAgent agent = mqManager.getCurrentAgent();
        if (agent != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", agent.getId());
                json.put("email", agent.getEmail());
                json.put("nickname", agent.getNickname());
                json.put("realname", agent.getRealname());
                json.put("status", agent.getStatus());
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @JavascriptInterface
    public String meiqia_getMeiqiaSDKVersion() {
        return MQManager.getMeiqiaSDKVersion();
    }


    @JavascriptInterface
    public void meiqia_setClientOnlineWithClientId(String meiqia_id) {

        Runnable meiqiaRunnable = new Runnable() {
            @Override
            public void run() {
                Intent meiqiaIntent = new MQIntentBuilder(activity).setClientId(
                        meiqia_id).build();
                activity.startActivity(meiqiaIntent);
            }
        };
        Thread meiqiaThread = new Thread(meiqiaRunnable);
        meiqiaThread.start();
    }


    @JavascriptInterface
    public void meiqia_setClientOnlineWithCustomizedId(String customizedId) {

        Runnable meiqiaRunnable = new Runnable() {
            @Override
            public void run() {
                Intent meiqiaIntent = new MQIntentBuilder(activity).setCustomizedId(
                        customizedId).build();
                activity.startActivity(meiqiaIntent);
            }
        };
        Thread meiqiaThread = new Thread(meiqiaRunnable);
        meiqiaThread.start();
    }


    @JavascriptInterface
    public void meiqia_setClientOffline() {
        MQManager mqManager = MQManager.getInstance(activity);
        mqManager.setClientOffline();
    }


    @JavascriptInterface
    public void meiqia_setClientInfo(String clientInfoJson) {
        try {
            Map<String, String> infoMap = ToolUtil.jsonToMap(clientInfoJson);
            MQManager.getInstance(activity).setClientInfo(infoMap, null);
        } catch (Exception e) {

        }
    }


    @JavascriptInterface
    public void meiqia_closeMeiqiaService() {
        MQManager mqManager = MQManager.getInstance(activity);
        mqManager.closeMeiqiaService();
    }


    @JavascriptInterface
    public void meiqia_openMeiqiaService() {
        MQManager mqManager = MQManager.getInstance(activity);
        mqManager.openMeiqiaService();
    }


    @JavascriptInterface
    public int getui_setTag(String[] tags) {
        Tag[] tagParam = new Tag[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Tag t = new Tag();
            t.setName(tags[i]);
            tagParam[i] = t;
        }
        return PushManager.getInstance().setTag(activity, tagParam, System.currentTimeMillis() + "");
    }


    @JavascriptInterface
    public boolean getui_bindAlias(String alias) {
        return PushManager.getInstance().bindAlias(activity, alias);
    }


    @JavascriptInterface
    public boolean getui_unBindAlias(String alias, boolean isSelf) {
        return PushManager.getInstance().unBindAlias(activity, alias, isSelf);
    }

    @JavascriptInterface
    public String getui_getClientid() {
        return PushManager.getInstance().getClientid(activity);
    }


    @JavascriptInterface
    public void shortcutBadgerApplyCount(int badgeCount) {
        ShortcutBadger.applyCount(activity, badgeCount);
    }


    @JavascriptInterface
    public void shortcutBadgerRemoveCount() {
        ShortcutBadger.removeCount(activity);
        SharedUtils.setParam(activity, "badgeCount", 0);
    }


    @JavascriptInterface
    public void setRefreshHeaderText(final String text) {
        new Thread() {
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshHeader header = activity.findViewById(R.id.refresh_header);
                            header.setAdText(text);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }

    @JavascriptInterface
    public void startCaptureScan() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivityForResult(intent, 100);
            }
        });
    }

}
