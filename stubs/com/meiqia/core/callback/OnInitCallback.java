package com.meiqia.core.callback;

/** Stand-in for the Meiqia chat SDK (not served): result of MQConfig.init. */
public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
