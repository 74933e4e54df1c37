/*
 * Robolectric tests of the JavaScript bridge that pages call as BFBJS. They check app and device
 * info; screen actions such as the action bar, title, toasts, refresh, cache clearing and the
 * refresh header; and notifications with the badge count. Bridge methods are called directly, or
 * on a separate thread for the title, and effects posted to the main thread are awaited with
 * waitUntil.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elredex.webapp.webview.JSInterface;
import com.qualebex.webapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BridgePageTest {

    /**
     * Builds a condition that holds once the latest toast shows exactly the given text.
     */
    static Callable<Boolean> toast(final String t) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return t.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void appInfo() {
        JSInterface b = bridge(startMain());
        String id = b.getDeviceID();
        assertEquals(32, id.length());
        assertEquals(id, b.getDeviceID());
        // A second bridge on a new activity must return the same device ID.
        assertEquals(id, bridge(startMain()).getDeviceID());
        assertEquals(189, b.getVersionCode());
        assertEquals("1.8.9", b.getVersion());
        // The app union ID stays empty until one is set.
        assertEquals("", b.getAppUnionId());
    }

    @Test
    public void screen() throws Exception {
        final MainActivity a = startMain();
        final JSInterface b = bridge(a);
        ShadowWebView w = shadowOf(webView(a));
        b.hideActionBar();
        // The action bar changes arrive asynchronously, so each is awaited rather than checked at
        // once.
        waitUntil(new Callable<Boolean>() { public Boolean call() { return !a.getActionBar().isShowing(); } });
        b.showActionBar();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return a.getActionBar().isShowing(); } });
        b.toastMessage("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        final Throwable[] error = new Throwable[1];
        // Calls setAppTitle from a thread that is not the UI thread. No exception may escape, and
        // the title must still appear once the looper runs.
        Thread js = new Thread() {
            public void run() {
                try {
                    b.setAppTitle("标题");
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        };
        js.start();
        js.join();
        assertNull(error[0]);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "标题".equals(String.valueOf(a.getActionBar().getTitle())); } });
        String home = lastUrl(a);
        // The home load carries extra headers. webViewRefresh must clear the cache and reload the
        // same URL with none.
        assertNotNull(w.getLastAdditionalHttpHeaders());
        b.webViewRefresh();
        waitUntil(toast("刷新完成"));
        assertTrue(w.wasClearCacheCalled());
        assertEquals(home, lastUrl(a));
        assertNull(w.getLastAdditionalHttpHeaders());
        View header = a.findViewById(R.id.refresh_header);
        // autoPullRefresh reloads once and shows the header, which hides again after one second on
        // the looper clock.
        b.autoPullRefresh();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return w.getReloadInvocations() == 1; } });
        assertEquals(View.VISIBLE, header.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, header.getVisibility());
        b.clearWebViewCache();
        waitUntil(toast("清除缓存完成"));
        // After the cache is cleared, the page's WebApp.callback is invoked with the method name.
        assertEquals("javascript:WebApp.callback('clearWebViewCache')", lastUrl(a));
        b.setRefreshHeaderText("广告");
        // Child 1 of the refresh header is the text view that the page can set.
        final TextView ad = (TextView) ((ViewGroup) header).getChildAt(1);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return "广告".equals(ad.getText().toString()); } });
    }

    @Test
    public void notifyAndBadge() throws Exception {
        MainActivity a = startMain();
        JSInterface b = bridge(a);
        // Posts one notification; tapping it starts MainActivity with the URL extra, and the post
        // raises the stored badgeCount to 1.
        b.shwoNotify("题目", "内容", "https://m.exam-site.example/m/x");
        List<Notification> all = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("题目", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("内容", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://m.exam-site.example/m/x", i.getStringExtra(appConfig.webViewUrlExtra));
        assertEquals(1, SharedUtils.getParam(a, "badgeCount", 0));
        b.shortcutBadgerRemoveCount();
        // Removing the count stores 0. The default of 9 shows that a value was written rather than
        // the key removed.
        assertEquals(0, SharedUtils.getParam(a, "badgeCount", 9));
    }
}
