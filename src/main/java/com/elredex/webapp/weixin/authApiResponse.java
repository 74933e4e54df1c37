/*
 * Carries the backend's reply to a user-info request: a status code, a message and the user
 * details, all read-only.
 */
package com.elredex.webapp.weixin;

/**
 * 后台getAuthUserInfoByCode接口的返回
 */
public class authApiResponse {
    private int code;
    private String msg;
    private authUserInfoBean userinfo;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public authUserInfoBean getUserinfo() { return userinfo; }
}
