/*
 * Robolectric tests of the Alipay flow on the main screen; each test starts a fresh MainActivity.
 * A pay result, whether posted to the result handler or returned by the SDK, must come back as a
 * new intent that loads a JavaScript callback with the home URL as Referer. Links opened in the
 * web view must be routed by scheme and host through both shouldOverrideUrlLoading overloads. A
 * separate test checks that PayResult keeps nested braces and semicolons inside a field.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.elredex.webapp.alipay.PayResult;
import com.elredex.webapp.alipay.alipayRespHandler;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlipayPayTest {
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume. idle then runs what start
        // posted to the main looper, so later URL checks see a settled page.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        idle();
    }

    // the intent started for MainActivity reaches the running screen (singleTask)
    void reaches(String url) {
        // getNextStartedActivity removes the intent from the queue, so each call to reaches
        // consumes exactly one started activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        c.newIntent(i);
        assertEquals(url, lastUrl(a));
        assertEquals(appConfig.getInstance().getWebViewHomeURL(), shadowOf(webView(a)).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void payResult() throws Exception {
        // A message with what 1 and status 9000 must end in the payOk callback, while status 6001
        // with a cancel memo must end in payFail.
        new alipayRespHandler(a).obtainMessage(1, "resultStatus={9000};memo={};result={ok}").sendToTarget();
        idle();
        reaches("javascript:alipayappResp.payOk()");
        new alipayRespHandler(a).obtainMessage(1, "resultStatus={6001};memo={用户取消};result={}").sendToTarget();
        idle();
        reaches("javascript:alipayappResp.payFail()");

        // An empty order string must start nothing, so no result intent is queued.
        bridge(a).alipayAppPay("");
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        // under Robolectric the SDK's repeat-call guard answers at once: resultStatus={5000}
        bridge(a).alipayAppPay(android.util.Base64.encodeToString("app_id=1&biz_content={}&sign=s".getBytes(), 0));
        // The SDK answers on a background thread, so the test polls the looper until an intent is
        // queued. peek leaves that intent in place for reaches to consume.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        reaches("javascript:alipayappResp.payFail()");
    }

    // both overloads: by url (r == 0) and by request, as API 24+ calls it
    boolean open(final String url, int r) {
        WebView w = webView(a);
        WebViewClient wc = shadowOf(w).getWebViewClient();
        if (r == 0) {
            return wc.shouldOverrideUrlLoading(w, url);
        }
        // A minimal request in which only getUrl carries the link; the other values describe a
        // user-started GET in the main frame.
        return wc.shouldOverrideUrlLoading(w, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    @Test
    public void links() throws Exception {
        String prev = lastUrl(a);
        // r selects the overload, so each case runs once by URL and once by request, with the
        // order number and suffixes varied by r.
        for (int r = 0; r < 2; r++) {
            // A mobile web-pay link must be taken over and end with the web view on the app's own
            // pay page, without starting another activity.
            assertTrue(open("https://mclient.alipay.com/home/exterfaceAssign.htm?service=alipay.wap.create.direct.pay.by.user&out_trade_no=" + r, r));
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "https://m.webapp-host.example/pay/".equals(lastUrl(a));
                }
            });
            assertNull(shadowOf(a).getNextStartedActivity());

            // An ordinary site link loads in the same web view with the previously loaded URL as
            // Referer; prev carries that URL from one round to the next.
            String u = "https://m.exam-site.example/a" + r;
            assertTrue(open(u, r));
            assertEquals(u, lastUrl(a));
            assertEquals(prev, shadowOf(webView(a)).getLastAdditionalHttpHeaders().get("Referer"));
            prev = u;

            // A tel link goes to the system as an ACTION_VIEW intent, and the web view stays on
            // the last page.
            assertTrue(open("tel:1008" + r, r));
            Intent v = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, v.getAction());
            assertEquals("tel:1008" + r, v.getDataString());
            assertEquals(u, lastUrl(a));
            // With activity checks on, Robolectric throws when no activity handles an intent. open
            // must still return true for the unknown scheme, so the app has to survive that
            // failure.
            shadowOf(a.getApplication()).checkActivities(true);
            assertTrue(open("none://x", r));
            shadowOf(a.getApplication()).checkActivities(false);
        }
    }

    @Test
    public void payResultBraces() {
        // Fields split on semicolons only outside braces, so the memo keeps its inner braces and
        // the result keeps a quoted semicolon and its nested objects.
        PayResult r = new PayResult("resultStatus={9000};memo={处理{成功}};result={{\"a\":{\"b\":\"x;y\"}}}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("处理{成功}", r.getMemo());
        assertEquals("{\"a\":{\"b\":\"x;y\"}}", r.getResult());
    }
}
