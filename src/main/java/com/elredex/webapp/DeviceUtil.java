package com.elredex.webapp;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 设备标识和设备注册
 */
public class DeviceUtil {

    /**
     * 本次安装的设备ID，首次生成后保存
     */
    public static synchronized String getDeviceID(Context context) {
        String deviceId = (String) SharedUtils.getParam(context, "deviceID", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            SharedUtils.setParam(context, "deviceID", deviceId);
        }
        return deviceId;
    }

    /**
     * 后台把设备ID和版本号发送到服务器，失败不影响启动
     */
    public static void deviceRegister(Context context) {
        final String deviceId = getDeviceID(context);
        final String version = ToolUtil.getAppVersionName(context);
        new Thread() {
            public void run() {
                try {
                    String url = appConfig.deviceRegisterUrl + "?deviceid=" + URLEncoder.encode(deviceId, "UTF-8")
                            + "&version=" + URLEncoder.encode(version, "UTF-8") + "&platform=android";
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
