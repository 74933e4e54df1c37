/*
 * Tests the in-app update check that the bridge starts. check() points appConfig's update URL at a
 * Backend that answers the given JSON, with the URL placeholder replaced by the backend's apk
 * path, and then starts the check. A higher versionCode must show a dialog with the update text,
 * and its confirm button downloads the apk and opens it for install. An equal version, a non-JSON
 * answer and a missing network each end in a toast instead.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    Backend b;
    MainActivity main;

    @After
    public void stop() {
        if (b != null) b.stop();
    }

    void check(String json) throws Exception {
        main = startMain();
        b = new Backend();
        // URL in the JSON becomes the backend's apk path, so any download also goes to this
        // backend.
        b.answer(200, json.replace("URL", b.url("/app.apk")));
        // The URL is set before the check starts so that the request goes to the local backend.
        appConfig.getInstance().setCheckUpdateURL(b.url("/update.json"));
        bridge(main).checkUpdateApp();
    }

    void toast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void newerDownloadsAndInstalls() throws Exception {
        // sameVersionIsNewest treats 189 as already current, so 190 counts as newer.
        check("{\"versionCode\":190,\"versionName\":\"1.9.0\",\"apkUrl\":\"URL\",\"updateContent\":\"修复问题\"}");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", shadowOf(d).getMessage().toString());
        // The answer is switched before the click, so the download receives these bytes.
        b.answer(200, "APK-BYTES");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The install intent must point at a local file holding exactly the downloaded bytes.
        assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(i.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionIsNewest() throws Exception {
        check("{\"versionCode\":189,\"versionName\":\"1.8.9\",\"apkUrl\":\"URL\"}");
        toast("当前已是最新版本");
        // No dialog may appear when the version is not newer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void badAnswerFails() throws Exception {
        // A body that is not JSON must end in the failure toast.
        check("<html>oops</html>");
        toast("检查更新失败");
    }

    @Test
    public void noNetwork() throws Exception {
        main = startMain();
        // With no active network the check stops at once: the toast is read without waiting.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge(main).checkUpdateApp();
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
