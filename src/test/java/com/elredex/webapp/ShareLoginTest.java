/*
 * Tests the JShare share and sign-in paths of the JavaScript bridge. Here JShare reports that
 * neither QQ nor WeChat is installed, so shares, authorizations and user-info requests end in
 * error callbacks, while removing an authorization completes. With debug mode on, JShare logs each
 * share request under the JShare tag, and shared() reads those lines back to see exactly what
 * reached share(). pageGets polls until the page has been sent a given URL, because the callbacks
 * are posted to the main looper.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.model.UserInfo;
import com.elredex.webapp.webview.JSInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {

    static void pageGets(final MainActivity a, final String url) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return url.equals(lastUrl(a));
            }
        });
    }

    // what the share service received (its debug log)
    static List<String> shared() {
        List<String> r = new ArrayList<String>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("JShare")) {
            // Only lines starting with "share " count, because the same tag also carries "post
            // callback" lines.
            if (l.msg.startsWith("share ")) {
                r.add(l.msg);
            }
        }
        return r;
    }

    @Test
    public void shareBoard() throws Exception {
        // Debug mode must be on before sharing; otherwise nothing is logged and shared() stays
        // empty.
        JShareInterface.setDebugMode(true);
        MainActivity a = startMain();
        bridge(a).showShare("题", "文", "https://m.exam-site.example/s", "https://m.exam-site.example/i.png");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The board offers four items, and the one at index 2 is clicked.
        assertEquals(4, shadowOf(d).getItems().length);
        shadowOf(d).clickOnItem(2);
        pageGets(a, "javascript:BFBCallBackShareError()");
        assertEquals("微信分享失败", ShadowToast.getTextOfLatestToast());
        // The logged fields are platform, share type, title, text, url, image url and image path.
        // The image path is null because only an image URL was given.
        assertEquals("[share QQ 3 题 文 https://m.exam-site.example/s https://m.exam-site.example/i.png null]", shared().toString());
    }

    @Test
    public void platformShares() {
        JShareInterface.setDebugMode(true);
        JSInterface b = bridge(startMain());
        b.QQShare("t", "x", "u", "i");
        b.QZoneShare("t", "x", "u", "i");
        b.WechatFriendsShare("t", "x", "u", "i");
        b.WechatMomentsShare("t", "x", "u", "i");
        assertEquals("[share QQ 3 t x u i null, share QZone 3 t x u i null, share Wechat 3 t x u i null, share WechatMoments 3 t x u i null]", shared().toString());
    }

    @Test
    public void login() throws Exception {
        MainActivity a = startMain();
        JSInterface b = bridge(a);
        b.authorize("Wechat");
        // Each reply is posted to the main looper, so idle() runs it before the toast is read.
        idle();
        assertEquals("授权失败微信客户端未安装", ShadowToast.getTextOfLatestToast());
        b.removeAuthorize("QQ");
        idle();
        assertEquals("删除授权成功", ShadowToast.getTextOfLatestToast());
        b.getAauthorizeUserInfo("QQ");
        idle();
        assertEquals("获取个人信息失败QQ客户端未安装", ShadowToast.getTextOfLatestToast());

        String json = "{\"nickname\":\"张'三\"}";
        // The listener is called directly with a successful user-info result, because the library
        // here only reports errors for user info.
        new jAuthListener(a).onComplete(new Platform("QQ"), 8, new UserInfo(json));
        // The JSON reaches the page as a double-quoted JavaScript string with its quotes
        // backslash-escaped; the apostrophe is left unescaped.
        pageGets(a, "javascript:BFBCallBackGetUserInfoComplete(\"{\\\"nickname\\\":\\\"张'三\\\"}\")");
        assertEquals("获取个人信息成功" + json, ShadowToast.getTextOfLatestToast());
    }
}
