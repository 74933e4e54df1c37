/*
 * Holds app-wide settings in one lazily created instance: fixed intent-extra keys, string fields
 * with built-in defaults that ApplicationUtil replaces from manifest meta-data at startup, the two
 * IWXAPI clients it registers, and a free-form key/value map. Callers always reach it through
 * getInstance, so every screen and SDK callback reads the same values. The map exists only in
 * memory, so values put there, such as the welcome screen's runcount, last only while the process
 * lives.
 */
package com.elredex.webapp;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public class appConfig {
    /**
     * volatile makes the double-checked locking in getInstance hand a fully built object to any
     * thread.
     */
    private static volatile appConfig instance = null;
    /**
     * Free-form store behind put, get and getInt; callers choose the keys, such as runcount.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Device registration endpoint; it is a constant, unlike the string fields below that
     * initAppInfo overwrites.
     */
    public final static String deviceRegisterUrl = "https://vip.exam-site.example/servlet/com.uuoke.api.device.regDevice";
    /**
     * Intent extra keys for the page address and referer that the menu, the chat link callback and
     * the welcome screen put on intents that start MainActivity.
     */
    public final static String webViewUrlExtra = "com.qualebex.webapp.url";
    public final static String webViewRefererExtra = "com.qualebex.webapp.referer";
    public final static String webViewSourceExtra = "com.qualebex.webapp.source";
    /**
     * ApplicationUtil.initAppInfo overwrites every string field from here down at startup, so
     * these defaults hold only until then or when its package lookup fails.
     */
    private String APP_NAME = "";
    private String checkUpdateURL = "https://www.exam-site.example/appupdate/app.json";
    private String webViewUnionID = "";
    private String webViewWhiteListURL = "https://www.exam-site.example/appupdate/whitelist.json";
    private String webViewHomeURL = "https://m.exam-site.example/m/";
    private String APP_ABOUT_URL = "https://m.exam-site.example/about.html";
    private String SHARE_TITLE = "样例学习平台，您的备考好助手！";
    private String SHARE_TEXT = "样例学习平台，您的备考好助手！";
    private String SHARE_URL = "https://m.exam-site.example/m/?u=appfx";
    private String SHARE_IMG_URL = "https://m.exam-site.example/appfx300.png";
    private String includeJsURL = "https://www.exam-site.example/webapp.js";
    private String WEIXIN_APPID = "";
    private String WEIXIN_APPSECRET = "";
    private String TENCENT_APPID = "";
    private String TENCENT_APPKEY = "";
    private String MQ_APPKEY = "";
    private String ALIPAY_PARTNER = "";
    private String ALIPAY_SELLER = "";
    private String ALIPAY_RSA_PRIVATE = "";
    private String ALIPAY_RSA_PUBLIC = "";
    private String ALIPAY_NOTIFY_URL = "";
    private String WXPAY_APPID = "YOUR_WXPAY_APPID";
    private String WXPAY_RETURNURL = "";
    /**
     * Set by ApplicationUtil.initWXAPI after registering under WEIXIN_APPID and WXPAY_APPID
     * respectively; null until then, or if that step throws first.
     */
    private IWXAPI WXAPI;
    private IWXAPI WXPAYAPI;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private appConfig() {
    }

    /**
     * The first check avoids taking the lock once the instance exists; the second, under the lock,
     * stops two threads that both saw null from creating two instances.
     */
    public static appConfig getInstance() {
        if (instance == null) { // 判断实例是否存在
            synchronized (appConfig.class) { // 对整个类进行加锁
                if (instance == null) { // 判断是否已经创建单例类
                    instance = new appConfig(); // 创建
                }
            }
        }
        return instance;
    }

    /**
     * put方法
     *
     * @param key
     * @param value
     */
    public void put(String key, Object value) {
        // Replaces any earlier value for the same key; HashMap also accepts null keys and values.
        map.put(key, value);
    }

    /**
     * get方法
     *
     * @param key
     * @return
     */
    public Object get(String key) {
        // Returns null both for a missing key and for a stored null.
        return map.get(key);
    }

    /**
     * 返回Integer值
     *
     * @param key
     * @return
     */
    public int getInt(String key) {
        // An Integer is returned as is, a String goes through ToolUtil.checkInt, and any other
        // type, a missing key or null gives 0. For example, put("runcount", 3) then getInt gives
        // 3, while put("runcount", 3L) gives 0.
        Object obj = map.get(key);
        int value = 0;
        if (obj != null) {
            if (obj instanceof Integer) {
                value = (Integer) obj;
            } else if (obj instanceof String) {
                value = ToolUtil.checkInt((String) obj);
            }
        }
        return value;
    }

    public String getAPP_NAME() {
        return this.APP_NAME;
    }

    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public String getCheckUpdateURL() {
        return this.checkUpdateURL;
    }

    public void setCheckUpdateURL(String checkUpdateURL) {
        this.checkUpdateURL = checkUpdateURL;
    }

    public String getWebViewUnionID() {
        return this.webViewUnionID;
    }

    public void setWebViewUnionID(String webViewUnionID) {
        this.webViewUnionID = webViewUnionID;
    }

    public String getWebViewWhiteListURL() {
        return this.webViewWhiteListURL;
    }

    public void setWebViewWhiteListURL(String webViewWhiteListURL) {
        this.webViewWhiteListURL = webViewWhiteListURL;
    }

    /**
     * Used both as the home page target and as the referer on intents built by the menu and the
     * chat link callback.
     */
    public String getWebViewHomeURL() {
        return this.webViewHomeURL;
    }

    public void setWebViewHomeURL(String webViewHomeURL) {
        this.webViewHomeURL = webViewHomeURL;
    }

    public String getAPP_ABOUT_URL() {
        return this.APP_ABOUT_URL;
    }

    public void setAPP_ABOUT_URL(String APP_ABOUT_URL) {
        this.APP_ABOUT_URL = APP_ABOUT_URL;
    }

    public String getSHARE_TITLE() {
        return this.SHARE_TITLE;
    }

    public void setSHARE_TITLE(String SHARE_TITLE) {
        this.SHARE_TITLE = SHARE_TITLE;
    }

    public String getSHARE_TEXT() {
        return this.SHARE_TEXT;
    }

    public void setSHARE_TEXT(String SHARE_TEXT) {
        this.SHARE_TEXT = SHARE_TEXT;
    }

    public String getSHARE_URL() {
        return this.SHARE_URL;
    }

    public void setSHARE_URL(String SHARE_URL) {
        this.SHARE_URL = SHARE_URL;
    }

    public String getSHARE_IMG_URL() {
        return this.SHARE_IMG_URL;
    }

    public void setSHARE_IMG_URL(String SHARE_IMG_URL) {
        this.SHARE_IMG_URL = SHARE_IMG_URL;
    }

    public String getIncludeJsURL() {
        return this.includeJsURL;
    }

    public void setIncludeJsURL(String includeJsURL) {
        this.includeJsURL = includeJsURL;
    }

    public String getWEIXIN_APPID() {
        return WEIXIN_APPID;
    }

    public void setWEIXIN_APPID(String WEIXIN_APPID) {
        this.WEIXIN_APPID = WEIXIN_APPID;
    }

    public String getWEIXIN_APPSECRET() {
        return WEIXIN_APPSECRET;
    }

    public void setWEIXIN_APPSECRET(String WEIXIN_APPSECRET) {
        this.WEIXIN_APPSECRET = WEIXIN_APPSECRET;
    }

    public String getTENCENT_APPID() {
        return TENCENT_APPID;
    }

    public void setTENCENT_APPID(String TENCENT_APPID) {
        this.TENCENT_APPID = TENCENT_APPID;
    }

    public String getTENCENT_APPKEY() {
        return TENCENT_APPKEY;
    }

    public void setTENCENT_APPKEY(String TENCENT_APPKEY) {
        this.TENCENT_APPKEY = TENCENT_APPKEY;
    }

    public String getMQ_APPKEY() {
        return MQ_APPKEY;
    }

    public void setMQ_APPKEY(String MQ_APPKEY) {
        this.MQ_APPKEY = MQ_APPKEY;
    }

    public String getALIPAY_PARTNER() {
        return ALIPAY_PARTNER;
    }

    public void setALIPAY_PARTNER(String ALIPAY_PARTNER) {
        this.ALIPAY_PARTNER = ALIPAY_PARTNER;
    }

    public String getALIPAY_SELLER() {
        return ALIPAY_SELLER;
    }

    public void setALIPAY_SELLER(String ALIPAY_SELLER) {
        this.ALIPAY_SELLER = ALIPAY_SELLER;
    }

    public String getALIPAY_RSA_PRIVATE() {
        return ALIPAY_RSA_PRIVATE;
    }

    public void setALIPAY_RSA_PRIVATE(String ALIPAY_RSA_PRIVATE) {
        this.ALIPAY_RSA_PRIVATE = ALIPAY_RSA_PRIVATE;
    }

    public String getALIPAY_RSA_PUBLIC() {
        return ALIPAY_RSA_PUBLIC;
    }

    public void setALIPAY_RSA_PUBLIC(String ALIPAY_RSA_PUBLIC) {
        this.ALIPAY_RSA_PUBLIC = ALIPAY_RSA_PUBLIC;
    }

    public String getALIPAY_NOTIFY_URL() {
        return ALIPAY_NOTIFY_URL;
    }

    public void setALIPAY_NOTIFY_URL(String ALIPAY_NOTIFY_URL) {
        this.ALIPAY_NOTIFY_URL = ALIPAY_NOTIFY_URL;
    }

    public String getWXPAY_APPID() {
        return WXPAY_APPID;
    }

    public void setWXPAY_APPID(String WXPAY_APPID) {
        this.WXPAY_APPID = WXPAY_APPID;
    }

    public String getWXPAY_RETURNURL() {
        return WXPAY_RETURNURL;
    }

    public void setWXPAY_RETURNURL(String WXPAY_RETURNURL) {
        this.WXPAY_RETURNURL = WXPAY_RETURNURL;
    }

    public IWXAPI getWXAPI() {
        return WXAPI;
    }

    public void setWXAPI(IWXAPI WXAPI) {
        this.WXAPI = WXAPI;
    }

    public IWXAPI getWXPAYAPI() {
        return WXPAYAPI;
    }

    public void setWXPAYAPI(IWXAPI WXPAYAPI) {
        this.WXPAYAPI = WXPAYAPI;
    }

}
