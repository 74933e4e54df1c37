/** Stand-in for the Meiqia chat SDK (not served): result of MQManager.setClientInfo. */
package com.meiqia.core.callback;

public interface OnClientInfoCallback {
    void onSuccess();
}
