/*
 * Robolectric tests of app start-up and the main screen. They check the configuration and the
 * generated device ID, the welcome screen's delay and deep-link forwarding, how MainActivity loads
 * URLs with a Referer, the error view, pull-to-refresh, the back key, and each options-menu
 * action. Started activities are read from Robolectric's queue, and main(Intent) checks the target
 * class and returns the URL extra. The menu test points update checks at a local backend that
 * answers 404.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.elredex.webapp.errorview.ErrorView;
import com.elredex.webapp.webview.ehWebView;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.qualebex.webapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * URL and REF are the extra keys MainActivity reads for the page and its Referer; P is a
     * sample page address.
     */
    static final String URL = appConfig.webViewUrlExtra, REF = appConfig.webViewRefererExtra, P = "https://m.exam-site.example/p";
    Application app = RuntimeEnvironment.getApplication();
    appConfig cfg = appConfig.getInstance();
    /**
     * Controls the main looper's clock, so delayed posts run only when the test advances time.
     */
    ShadowLooper looper = shadowOf(Looper.getMainLooper());

    Intent main() {
        return new Intent(app, MainActivity.class);
    }

    String main(Intent i) {
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(URL);
    }

    String referer(ehWebView v) {
        return shadowOf(v).getLastAdditionalHttpHeaders().get("Referer");
    }

    @Test
    public void start() {
        assertEquals("题海学堂", cfg.getAPP_NAME());
        // The union ID starts empty. The device ID stored in shared preferences has 32 characters
        // and matches what DeviceUtil returns.
        assertEquals("", cfg.getWebViewUnionID());
        assertNotNull(cfg.getWXAPI());
        assertNotNull(cfg.getWXPAYAPI());
        String id = (String) SharedUtils.getParam(app, "deviceID", "");
        assertEquals(32, id.length());
        assertEquals(id, DeviceUtil.getDeviceID(app));
    }

    @Test
    public void welcome() {
        cfg.put("runcount", 0);
        // t is 1990 ms after the start. Running the clock up to t must not start MainActivity, but
        // one more second must, so the forward happens between 1990 and 2990 ms.
        long t = SystemClock.uptimeMillis() + 1990;
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qualebexapp://m.exam-site.example/p"))).setup().get();
        idle();
        assertEquals("V 1.8.9", ((TextView) w.findViewById(R.id.welcome_version)).getText().toString());
        looper.idleFor(Duration.ofMillis(t - SystemClock.uptimeMillis()));
        assertNull(shadowOf(w).getNextStartedActivity());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(P, main(shadowOf(w).getNextStartedActivity()));
        assertTrue(w.isFinishing());
        // Without a deep link the welcome screen still forwards and finishes, but with no URL
        // extra.
        w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(main(shadowOf(w).getNextStartedActivity()));
        assertTrue(w.isFinishing());
    }

    @Test
    public void loads() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                main().putExtra(URL, P).putExtra(REF, "https://r.example/")).setup();
        ehWebView v = webView(c.get());
        assertEquals(P, lastUrl(c.get()));
        assertEquals("https://r.example/", referer(v));
        // A later intent that carries only a URL loads it with the home URL as Referer.
        c.newIntent(main().putExtra(URL, "javascript:f()"));
        assertEquals("javascript:f()", lastUrl(c.get()));
        String home = cfg.getWebViewHomeURL();
        assertEquals(home, referer(v));
        // Once a union ID is set, the default home load appends it as the u query parameter.
        cfg.setWebViewUnionID("u7");
        MainActivity a = startMain();
        assertEquals(home + "?u=u7", lastUrl(a));
        assertEquals(home, referer(webView(a)));
    }

    @Test
    public void errorView() {
        MainActivity a = startMain();
        ehWebView v = webView(a);
        ShadowWebView s = shadowOf(v);
        // Progress 50 shows the bar. The error callback then shows the error view, with the
        // description in its first child.
        s.getWebChromeClient().onProgressChanged(v, 50);
        assertTrue(v.getProgressBar().isShown());
        s.getWebViewClient().onReceivedError(v, -2, "net::ERR_FAILED", P);
        idle();
        ErrorView e = v.getErrorView();
        assertTrue(e.isShown());
        assertEquals("net::ERR_FAILED", ((TextView) e.getChildAt(0)).getText().toString());
        // Child 2 of the error view reloads and child 3 goes back; going back needs two history
        // entries so there is a page to return to.
        e.getChildAt(2).performClick();
        assertEquals(1, s.getReloadInvocations());
        s.pushEntryToHistory(P);
        s.pushEntryToHistory(P + "2");
        e.getChildAt(3).performClick();
        assertEquals(1, s.getGoBackInvocations());
        // A finished page hides the error view and injects the include-script URL through a
        // javascript: load.
        s.getWebViewClient().onPageFinished(v, P);
        assertFalse(e.isShown());
        assertTrue(lastUrl(a).startsWith("javascript:") && lastUrl(a).contains(cfg.getIncludeJsURL()));
        WebSettings w = v.getSettings();
        // File URLs may not reach other origins, and mixed content is refused.
        assertFalse(w.getAllowFileAccessFromFileURLs() || w.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getMixedContentMode());
    }

    @Test
    public void pullRefresh() {
        MainActivity a = startMain();
        View l = a.findViewById(R.id.refreshLayout), h = a.findViewById(R.id.refresh_header);
        assertEquals(View.GONE, h.getVisibility());
        // A downward drag of 290 pixels, from y 10 to y 300, causes one reload and shows the
        // header, which hides again after one second.
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(1, shadowOf(webView(a)).getReloadInvocations());
        assertEquals(View.VISIBLE, h.getVisibility());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, h.getVisibility());
    }

    void back(MainActivity a) {
        // Sends down and then up, so handlers acting on either event see the press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKey() {
        MainActivity a = startMain();
        ShadowWebView s = shadowOf(webView(a));
        s.pushEntryToHistory(P);
        s.pushEntryToHistory(P + "2");
        // Two history entries allow one step back. The second press finds no history, so it
        // finishes the activity instead of calling goBack.
        back(a);
        assertEquals(1, s.getGoBackInvocations());
        assertFalse(a.isFinishing());
        back(a);
        assertEquals(1, s.getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    void m(MainActivity a, int id) {
        // Fires an options-menu item by ID, as if the user had picked it.
        a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    @Test
    public void menu() throws Exception {
        Backend b = new Backend().answer(404, "");
        try {
            cfg.setCheckUpdateURL(b.url("/u"));
            MainActivity a = Robolectric.buildActivity(MainActivity.class, main().putExtra(URL, P)).setup().get();
            ShadowWebView s = shadowOf(webView(a));
            String home = cfg.getWebViewHomeURL();
            // Home starts MainActivity with the home URL as both page and Referer.
            m(a, R.id.action_home);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(home, main(i));
            assertEquals(home, i.getStringExtra(REF));
            m(a, R.id.action_about);
            assertEquals(cfg.getAPP_ABOUT_URL(), main(shadowOf(a).getNextStartedActivity()));
            // The support item opens the customer-service conversation screen.
            m(a, R.id.action_kefu);
            assertEquals(MQConversationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            m(a, R.id.action_share);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            m(a, R.id.action_copylink);
            assertEquals(P, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
            // Refresh clears the cache and reloads the current page without extra headers.
            m(a, R.id.action_refresh);
            assertTrue(s.wasClearCacheCalled());
            assertNull(s.getLastAdditionalHttpHeaders());
            assertEquals(P, lastUrl(a));
            assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
            // Clearing the cache sends the web view back to the home page.
            m(a, R.id.action_clearcache);
            assertEquals(home, lastUrl(a));
            assertEquals("清除缓存完成", ShadowToast.getTextOfLatestToast());
            // The update check runs in the background. The 404 reply must end in the failure
            // toast, and the backend must have seen a GET on the configured path.
            m(a, R.id.action_checkupdate);
            assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return "检查更新失败".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertTrue(b.requests.get(0).startsWith("GET /u "));
        } finally {
            b.stop();
        }
    }
}
