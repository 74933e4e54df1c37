/*
 * Keeps the client id, service class, tags and alias in memory and makes no server calls; the
 * client id is created once, on the first initialize call.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/** Stand-in for the GeTui push SDK (not served): keeps the client id it makes, tags and alias, as the push server would. */
public class PushManager {
    private static volatile PushManager instance = null;
    private String clientId;
    private Class<?> intentServiceClass;
    private Tag[] tags;
    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    // 生成一次客户端id，并启动推送服务
    public void initialize(Context context, Class<?> pushServiceClass) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        context.startService(new Intent(context, pushServiceClass));
    }

    // 记住接收消息的IntentService
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    public Class<?> getPushIntentService() {
        return intentServiceClass;
    }

    // 0 表示成功
    public int setTag(Context context, Tag[] tags, String sn) {
        // Stores the tags and returns 0 for any input, where the real SDK can return non-zero
        // error codes.
        this.tags = tags;
        return 0;
    }

    public Tag[] getTags() {
        return tags;
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    // 只有已绑定的别名才能解绑
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        return true;
    }

    public String getClientid(Context context) {
        return clientId;
    }
}
