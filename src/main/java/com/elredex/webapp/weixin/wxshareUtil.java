/*
 * A lazily created singleton that only holds one share listener. setShareCallback replaces it, and
 * getShareCallback returns the latest one, or null before any set. Nothing here sends a share.
 */
package com.elredex.webapp.weixin;

/**
 * 微信分享封装工具类
 */
public class wxshareUtil {

    /**
     * volatile is needed for double-checked locking, so other threads never see a partly built
     * instance.
     */
    private static volatile wxshareUtil instance=null;

    //分享回调基础类
    private shareListenerInterface shareCallback;
    public shareListenerInterface getShareCallback(){
        return this.shareCallback;
    }
    public void setShareCallback(shareListenerInterface callback) {
        this.shareCallback=callback;
    }

    //单例模式.
    public static wxshareUtil getInstance() {
        if (instance == null) {
            synchronized (wxshareUtil.class) {
                if (instance == null) {
                    instance = new wxshareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private wxshareUtil(){
        //私有构造函数
    }

}
