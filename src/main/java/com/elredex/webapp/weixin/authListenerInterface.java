package com.elredex.webapp.weixin;

/**
 * 授权登录回调接口
 */
public interface authListenerInterface {
    /**
     * 授权登录成功
     */
    void onSuccess(authUserInfoBean userinfo);

    /**
     * 授权登录错误
     */
    void onError();

    /**
     * 授权登录取消
     */
    void onCancel();
}
