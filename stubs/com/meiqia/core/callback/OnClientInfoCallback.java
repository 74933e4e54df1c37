package com.meiqia.core.callback;

/** Stand-in for the Meiqia chat SDK (not served): result of MQManager.setClientInfo. */
public interface OnClientInfoCallback {
    void onSuccess();
}
