/*
 * Drives the Getui push integration under Robolectric. push() feeds a UTF-8 JSON payload into
 * getuiIntentService the way the SDK delivers it, then returns every notification posted so far.
 * payloadNotifies and badPayloadNothing check that a complete payload yields one notification that
 * opens MainActivity at the payload's url, and that malformed JSON yields none. bridgeCalls
 * exercises the JavaScript bridge's client-id, tag and alias calls against PushManager.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elredex.webapp.getui.getuiIntentService;
import com.elredex.webapp.getui.getuiPushService;
import com.elredex.webapp.webview.JSInterface;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetuiPushTest {
    Application app = RuntimeEnvironment.getApplication();

    List<Notification> push(String payload) throws Exception {
        // Checks that PushManager has getuiIntentService as its intent service; without this, the
        // notifications read back would not prove the app's own handling.
        assertEquals(getuiIntentService.class, PushManager.getInstance().getPushIntentService());
        Intent i = new Intent(app, getuiIntentService.class).putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes("UTF-8"));
        // create() followed by handleIntent() runs the service's intent handling on the test
        // thread, so notifications are already posted when the list is read.
        Robolectric.buildIntentService(getuiIntentService.class, i).create().handleIntent();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void payloadNotifies() throws Exception {
        // App startup must have started getuiPushService; getNextStartedService consumes that
        // record.
        assertEquals(getuiPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<Notification> all = push("{\"title\":\"新题\",\"content\":\"快来\",\"url\":\"https://m.exam-site.example/m/q\"}");
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("新题", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("快来", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The payload's url reaches MainActivity as the extra named by appConfig.webViewUrlExtra.
        assertEquals("https://m.exam-site.example/m/q", open.getStringExtra(appConfig.webViewUrlExtra));
    }

    @Test
    public void badPayloadNothing() throws Exception {
        // The JSON stops before its closing brace, so parsing fails and no notification may be
        // posted.
        assertTrue(push("{\"title\":\"x\"").isEmpty());
    }

    @Test
    public void bridgeCalls() {
        JSInterface b = bridge(startMain());
        // The client id has 32 characters and stays the same across calls. setTag returns 0 and
        // keeps the tags in order, so index 1 is "b". An alias can be unbound only while it is
        // bound, so the second unbind of u1 fails.
        String cid = b.getui_getClientid();
        assertEquals(32, cid.length());
        assertEquals(cid, b.getui_getClientid());
        assertEquals(0, b.getui_setTag(new String[]{"a", "b"}));
        assertEquals("b", PushManager.getInstance().getTags()[1].getName());
        assertTrue(b.getui_bindAlias("u1"));
        assertFalse(b.getui_unBindAlias("u2", true));
        assertTrue(b.getui_unBindAlias("u1", true));
        assertFalse(b.getui_unBindAlias("u1", true));
    }
}
