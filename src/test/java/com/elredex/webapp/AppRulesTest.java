/*
 * Robolectric tests of app-wide rules: the web view's request whitelist fetched from a backend,
 * integer parsing in ToolUtil, and typed reads and writes through SharedUtils.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.elredex.webapp.webview.ehWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void whiteList() throws Exception {
        // The local backend returns a whitelist JSON that names one extra host.
        Backend b = new Backend().answer(200, "{\"list\":[\"remote-host.example\"]}");
        try {
            appConfig.getInstance().setWebViewWhiteListURL(b.url("/wl"));
            final ehWebView v = webView(startMain());
            final WebViewClient c = shadowOf(v).getWebViewClient();
            // The list loads off the main thread, so the test polls until a subdomain of the
            // listed host gets a null return, which means the web view loads that request itself.
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return c.shouldInterceptRequest(v, "https://cdn.remote-host.example/a.js") == null;
                }
            });
            assertTrue(b.requests.get(0).startsWith("GET /wl "));
            // These must pass without the fetched list: a fixed domain, a deep subdomain of the
            // app's own host, and a blob URL.
            for (String u : new String[]{"https://qq.com/", "http://a.b.webapp-host.example/x", "blob:https://x.example/1"}) {
                assertNull(u, c.shouldInterceptRequest(v, u));
            }
            // A blocked request gets a response with no data rather than null, so the page
            // receives an empty answer.
            WebResourceResponse r = c.shouldInterceptRequest(v, "https://other.example/a.js");
            assertNull(r.getData());
            // Matching goes by host suffix at a dot boundary. An allowed name inside a longer
            // host, inside the path, or with its dot replaced by another character is blocked.
            for (String u : new String[]{"https://qq.com.other.example/", "https://other.example/a.qq.com", "https://qqxcom/"}) {
                assertNotNull(u, c.shouldInterceptRequest(v, u));
            }
        } finally {
            b.stop();
        }
    }

    @Test
    public void checkInt() {
        assertEquals(12, ToolUtil.checkInt(" 12 "));
        assertEquals(-3, ToolUtil.checkInt("-3"));
        // null, blank, non-numeric, decimal and out-of-int-range input all give 0, while
        // surrounding spaces are trimmed, as the first case shows.
        for (String s : new String[]{null, "", "abc", "1.5", "99999999999"}) {
            assertEquals(0, ToolUtil.checkInt(s));
        }
    }

    @Test
    public void sharedUtils() {
        Context c = RuntimeEnvironment.getApplication();
        Object[] v = {5, "x"};
        Object[] d = {0, ""};
        // For an int and a String, the default comes back before the first write and the stored
        // value after it, with the same type.
        for (int i = 0; i < v.length; i++) {
            assertEquals(d[i], SharedUtils.getParam(c, "k" + i, d[i]));
            SharedUtils.setParam(c, "k" + i, v[i]);
            assertEquals(v[i], SharedUtils.getParam(c, "k" + i, d[i]));
        }
        // An unknown key with a null default returns null.
        assertNull(SharedUtils.getParam(c, "none", null));
    }
}
