/*
 * Opens a plain GET connection with ten-second connect and read timeouts and hands back the stream
 * of the response body.
 */
package com.elredex.webapp.update.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

    /**
     * GET请求，返回响应内容的输入流
     */
    public static InputStream get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // The caller owns the returned stream and must close it. For an error status such as 404,
        // getInputStream throws an IOException instead of returning a body.
        return conn.getInputStream();
    }
}
