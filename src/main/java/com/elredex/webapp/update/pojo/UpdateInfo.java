/*
 * Holds the version data that a check-update endpoint returns as JSON. parse builds an instance
 * from that text, and the getters only read what parse set, so the values never change after
 * parsing.
 */
package com.elredex.webapp.update.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新信息，来自检查更新地址的JSON：
 * {"versionCode":190,"versionName":"1.9.0","apkUrl":"http://...","updateContent":"..."}
 */
public class UpdateInfo {

    private int versionCode;
    private String versionName;
    private String apkUrl;
    private String updateContent;

    /**
     * Throws JSONException if the text is not a JSON object, or if versionCode, versionName or
     * apkUrl is missing or cannot be read as the needed type. Only updateContent may be absent,
     * and then it becomes an empty string.
     */
    public static UpdateInfo parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        info.versionCode = obj.getInt("versionCode");
        info.versionName = obj.getString("versionName");
        info.apkUrl = obj.getString("apkUrl");
        info.updateContent = obj.optString("updateContent", "");
        return info;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}
