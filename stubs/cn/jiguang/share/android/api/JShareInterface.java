/** Stand-in for the JShare share and sign-in SDK (not served): a phone with neither QQ nor WeChat installed. */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

// 本机未装 QQ、微信：授权、取用户信息、分享都报错；没有授权可删，删除授权即完成。回调都在主线程
public class JShareInterface {
    public static final int ERROR_UNSUPPORTED = 40001;
    public static final int ERROR_NOT_INSTALLED = 40009;

    private static boolean debugMode;
    private static PlatformConfig platformConfig;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context, PlatformConfig config) {
        platformConfig = config;
    }

    public static boolean isSupportAuthorize(String name) {
        return QQ.Name.equals(name) || QZone.Name.equals(name) || Wechat.Name.equals(name) || WechatMoments.Name.equals(name);
    }

    /**
     * Always false in this stub, while the JShare SDK reports whether the platform holds an
     * authorization.
     */
    public static boolean isAuthorize(String name) {
        return false; // 无法授权，故无授权记录
    }

    /**
     * Here authorize and getUserInfo never open a client and always post onError, where the SDK
     * would run the platform's authorization.
     */
    public static void authorize(String name, AuthListener listener) {
        authError(name, Platform.ACTION_AUTHORIZING, listener);
    }

    public static void getUserInfo(String name, AuthListener listener) {
        authError(name, Platform.ACTION_USER_INFO, listener);
    }

    public static void removeAuthorize(String name, final AuthListener listener) {
        final Platform platform = new Platform(name);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, Platform.ACTION_REMOVE_AUTHORIZING, null);
            }
        });
    }

    /**
     * This stub always ends in onError, where the SDK would hand the content to the platform's
     * client.
     */
    public static void share(String name, ShareParams params, final PlatActionListener listener) {
        if (debugMode) {
            Log.d("JShare", "share " + name + " " + params.getShareType() + " " + params.getTitle() + " " + params.getText()
                    + " " + params.getUrl() + " " + params.getImageUrl() + " " + params.getImagePath());
        }
        final Platform platform = new Platform(name);
        final int code = errorCode(name);
        final Throwable error = error(name);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, Platform.ACTION_SHARE, code, error);
            }
        });
    }

    private static void authError(String name, final int action, final AuthListener listener) {
        final Platform platform = new Platform(name);
        final int code = errorCode(name);
        final Throwable error = error(name);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, action, code, error);
            }
        });
    }

    private static int errorCode(String name) {
        return isSupportAuthorize(name) ? ERROR_NOT_INSTALLED : ERROR_UNSUPPORTED;
    }

    private static Throwable error(String name) {
        if (QQ.Name.equals(name) || QZone.Name.equals(name)) {
            return new Throwable("QQ客户端未安装");
        }
        if (Wechat.Name.equals(name) || WechatMoments.Name.equals(name)) {
            return new Throwable("微信客户端未安装");
        }
        return new Throwable("不支持的平台:" + name);
    }

    private static void post(Runnable r) {
        if (debugMode) {
            Log.d("JShare", "post callback");
        }
        new Handler(Looper.getMainLooper()).post(r);
    }
}
