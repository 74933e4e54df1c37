/** Stand-in for the Meiqia chat SDK (not served): its settings (title colours, link callback) and init. */
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.callback.OnLinkClickCallback;

public class MQConfig {
    public static final UI ui = new UI();
    private static OnLinkClickCallback onLinkClickCallback;

    // 对话界面标题栏颜色的资源id，0 表示不设置
    public static class UI {
        public int titleBackgroundResId;
        public int titleTextColorResId;
    }

    public static void init(Context context, String appKey, OnInitCallback callback) {
        callback.onSuccess(MQManager.getInstance(context).initClientId());
    }

    public static void setOnLinkClickCallback(OnLinkClickCallback callback) {
        onLinkClickCallback = callback;
    }

    public static OnLinkClickCallback getOnLinkClickCallback() {
        return onLinkClickCallback;
    }
}
