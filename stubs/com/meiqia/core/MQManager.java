/** Stand-in for the Meiqia chat SDK (not served): keeps the client id, client info and online/service state. */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQAgent;
import com.meiqia.core.callback.OnClientInfoCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MQManager {
    private static final String SDK_VERSION = "1.0.0";
    private static volatile MQManager instance = null;
    private String currentClientId;
    // 自定义id -> 顾客id
    private Map<String, String> customizedIds = new HashMap<String, String>();
    private Map<String, String> clientInfo = new HashMap<String, String>();
    private boolean clientOnline = false;
    private boolean serviceOpen = true;

    private MQManager() {
    }

    public static MQManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MQManager.class) {
                if (instance == null) {
                    instance = new MQManager();
                }
            }
        }
        return instance;
    }

    public static String getMeiqiaSDKVersion() {
        return SDK_VERSION;
    }

    private static String newClientId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // 初始化时生成顾客id，已有则沿用
    public String initClientId() {
        if (currentClientId == null) {
            currentClientId = newClientId();
        }
        return currentClientId;
    }

    // 对话界面打开时让顾客上线：自定义id对应自己固定的顾客id；都没给则用当前顾客id
    public void setClientOnline(String clientId, String customizedId) {
        if (customizedId != null) {
            clientId = customizedIds.get(customizedId);
            if (clientId == null) {
                clientId = newClientId();
                customizedIds.put(customizedId, clientId);
            }
        } else if (clientId == null) {
            clientId = initClientId();
        }
        currentClientId = clientId;
        clientOnline = true;
    }

    public String getCurrentClientId() {
        return currentClientId;
    }

    // 桩中从不分配客服
    public MQAgent getCurrentAgent() {
        // Always returns null because no agent is ever assigned in this stub, whereas the real SDK
        // returns the agent serving the client once one is allocated.
        return null;
    }

    public void setClientOffline() {
        clientOnline = false;
    }

    public boolean isClientOnline() {
        return clientOnline;
    }

    public void setClientInfo(Map<String, String> info, OnClientInfoCallback callback) {
        // Merges the info into a local map and calls onSuccess at once; the real SDK sends the
        // client info to the chat server.
        clientInfo.putAll(info);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public Map<String, String> getClientInfo() {
        return clientInfo;
    }

    public void closeMeiqiaService() {
        serviceOpen = false;
    }

    public void openMeiqiaService() {
        serviceOpen = true;
    }

    public boolean isMeiqiaServiceOpen() {
        return serviceOpen;
    }
}
