package com.elredex.webapp.alipay;

/**
 * Base64解码（非法输入抛出IllegalArgumentException）
 */
public final class Base64 {
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
