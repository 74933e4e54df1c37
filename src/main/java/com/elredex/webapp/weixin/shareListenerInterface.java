/*
 * Declares the three share outcomes a listener handles, none of which take arguments.
 */
package com.elredex.webapp.weixin;

public interface shareListenerInterface {
    /**
     * 分享成功
     */
    void onSuccess();

    /**
     * 分享失败
     */
    void onError();

    /**
     * 取消
     */
    void onCancel();
}
