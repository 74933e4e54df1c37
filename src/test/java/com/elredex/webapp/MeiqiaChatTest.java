/*
 * Checks the Meiqia customer-service bridge. chatForClient logs a client in through the JavaScript
 * bridge and waits for the chat activity to be launched, then builds that activity from the
 * intent. It then clicks a link inside the chat and checks that the link comes back to the running
 * MainActivity, which loads it with the home URL as Referer. clientInfo checks that JSON sent
 * through the bridge ends up in MQManager's client info, and that malformed JSON leaves the stored
 * info unchanged.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.elredex.webapp.webview.JSInterface;
import com.meiqia.core.MQManager;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQConfig;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeiqiaChatTest {

    @Test
    public void chatForClient() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = c.get();
        JSInterface b = bridge(a);
        b.meiqia_setClientOnlineWithClientId("c42");
        // Going online does not start the chat at once, so the test polls until an activity start
        // is recorded.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), i.getComponent().getClassName());
        // The chat activity is fully set up so the link callback has a live activity to start
        // from.
        MQConversationActivity m = Robolectric.buildActivity(MQConversationActivity.class, i).setup().get();
        assertEquals("c42", b.meiqia_getCurrentClientId());
        assertNull(b.meiqia_getCurrentAgent());

        String u = "https://m.exam-site.example/k";
        MQConfig.getOnLinkClickCallback().onClick(m, new Intent(Intent.ACTION_VIEW, Uri.parse(u)), u);
        Intent o = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), o.getComponent().getClassName());
        // newIntent hands the link's intent to the MainActivity already running instead of
        // building a new one.
        c.newIntent(o);
        assertEquals(u, lastUrl(a));
        assertEquals(appConfig.getInstance().getWebViewHomeURL(), shadowOf(webView(a)).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void clientInfo() {
        MainActivity a = startMain();
        bridge(a).meiqia_setClientInfo("{\"name\":\"张三\",\"tel\":\"1\"}");
        // The info is copied into a new HashMap, so the final comparison still sees the first
        // values even if the manager returns a live map.
        Map<String, String> info = new HashMap<String, String>(MQManager.getInstance(a).getClientInfo());
        assertEquals("张三", info.get("name"));
        assertEquals("1", info.get("tel"));
        // Truncated JSON must be ignored, which leaves the info from the first call in place.
        bridge(a).meiqia_setClientInfo("{\"name\":");
        assertEquals(info, MQManager.getInstance(a).getClientInfo());
    }
}
