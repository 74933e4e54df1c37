/*
 * Tests the WeChat login, mini-program, subscribe-message and payment flows. wx() imitates WeChat
 * opening one of the app's entry activities with a serialized request or response. installWx()
 * registers a WeChat package carrying the signature the SDK looks for, so that calls needing the
 * client can go ahead. Each test first checks the behaviour with WeChat absent, then feeds
 * messages through the entry activities and uses until() to wait for the URL and toast that
 * MainActivity shows. Where a test redirects network calls, login to a local HTTPS server and
 * subscribe to a Backend, it restores the replaced field and stops the server in finally.
 */
package com.elredex.webapp;

import static com.elredex.webapp.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.elredex.webapp.webview.JSInterface;
import com.elredex.webapp.weixin.authUtil;
import com.elredex.webapp.weixin.subscribeMessageUtil;
import com.qualebex.webapp.wxapi.WXEntryActivity;
import com.sun.net.httpserver.*;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.*;
import javax.net.ssl.*;
import okhttp3.*;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
    /**
     * U is the intent extra that carries a URL into MainActivity, and F is the common prefix of
     * the payment callbacks.
     */
    static final String U = "com.qualebex.webapp.url", F = "javascript:wxapppayResp.pay";
    Application app = RuntimeEnvironment.getApplication();

    // WeChat opening an activity: the message's bundle plus the SDK's own keys and checksum
    Activity wx(Class<? extends Activity> c, Object m) {
        Bundle e = new Bundle();
        // Requests and responses write themselves into the bundle through their own toBundle; any
        // other object fails the cast to BaseReq.
        if (m instanceof BaseResp) ((BaseResp) m).toBundle(e);
        else ((BaseReq) m).toBundle(e);
        Intent i = new Intent(app, c).putExtras(e).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "c").putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", b.a("c", 0, "com.tencent.mm"));
        // setup() takes the entry activity through create, start and resume, where it handles the
        // message; idle() then runs anything it posted.
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    // a WeChat package bearing the signature the SDK checks for
    void installWx() throws Exception {
        // The SDK class file is read as ISO-8859-1 so that each byte becomes one character, and
        // the first hex run with that prefix is taken as the signature.
        Matcher s = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(getClass().getClassLoader()
                .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes(), "ISO-8859-1"));
        // If there is no match, group() below throws IllegalStateException.
        s.find();
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature(s.group())};
        ApplicationInfo i = p.applicationInfo = new ApplicationInfo();
        i.packageName = p.packageName;
        i.metaData = new Bundle();
        i.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    static void until(final Activity a, final String u, final String t) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return (u == null || u.equals(lastUrl(a))) && t.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void login() throws Exception {
        MainActivity m = startMain();
        bridge(m).loginByWeixin();
        idle();
        // Without a WeChat package, login must stop at the not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The nickname ends in an escaped quote, which tests escaping on its way to the page.
        Backend b = new Backend().answer(200, "{\"code\":0,\"userinfo\":{\"openid\":\"o\",\"nickname\":\"N\\\"\"}}");
        // www.exam-app.example over TLS on this machine: a certificate for it, and the login's client trusting it
        File p = new File("target/wx.p12");
        // The old store is deleted first because keytool refuses to generate a key under an alias
        // that already exists in the store.
        p.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-keystore", p.getPath(),
                "-storepass", "secret", "-dname", "CN=www.exam-app.example", "-ext", "san=dns:www.exam-app.example").start().waitFor();
        KeyStore k = KeyStore.getInstance("PKCS12");
        k.load(new FileInputStream(p), "secret".toCharArray());
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
        km.init(k, "secret".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
        // The same store also serves as the trust store, so the client trusts the self-signed
        // certificate.
        tm.init(k);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        // Port 443 is the port a plain https URL with no port number reaches.
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", b);
        s.start();
        Field f = authUtil.class.getDeclaredField("mHttpClient");
        f.setAccessible(true);
        OkHttpClient c = (OkHttpClient) f.get(authUtil.getInstance());
        // authUtil's private client is replaced by one that trusts the generated certificate and
        // resolves every host to loopback, so the login request reaches this server. The original
        // client is kept in c and put back in finally.
        f.set(authUtil.getInstance(), c.newBuilder().sslSocketFactory(tls.getSocketFactory(), (X509TrustManager) tm.getTrustManagers()[0]).dns(new Dns() {
            public List<InetAddress> lookup(String h) {
                return Arrays.asList(InetAddress.getLoopbackAddress());
            }
        }).build());
        try {
            SendAuth.Resp r = new SendAuth.Resp();
            r.code = "C";
            // The entry activity must finish once it has handed the code on.
            assertTrue(wx(WXEntryActivity.class, r).isFinishing());
            // The nickname's quote arrives with its backslash doubled inside the single-quoted
            // JavaScript string, and a sex field of 0 is present although the answer has none.
            until(m, "javascript:BFBCallBackGetUserInfoComplete('{\"openid\":\"o\",\"nickname\":\"N\\\\\"\",\"sex\":0}')", "微信授权登录成功N\"");
            // The request must be a GET to the code-exchange servlet carrying the app id and the
            // code C.
            assertTrue(b.requests.get(0).matches("GET /servlet/com.elredex.weixin.api.open.getAuthUserInfoByCode\\?appid=.*&code=C "));
            // An answer with code 1 must give the failure toast.
            b.answer(200, "{\"code\":1,\"msg\":\"x\"}");
            wx(WXEntryActivity.class, r);
            until(m, null, "微信授权登录失败了");
            // The SDK's BaseResp.ErrCode defines -2 as user cancel and -4 as auth denied; both
            // toasts are checked right after idle(), without polling.
            r.errCode = -2;
            wx(WXEntryActivity.class, r);
            assertEquals("微信授权登录取消了", ShadowToast.getTextOfLatestToast());
            r.errCode = -4;
            wx(WXEntryActivity.class, r);
            assertEquals("微信授权登录失败了", ShadowToast.getTextOfLatestToast());
        } finally {
            f.set(authUtil.getInstance(), c);
            s.stop(0);
            b.stop();
        }
    }

    @Test
    public void miniProgram() throws Exception {
        MainActivity m = startMain();
        bridge(m).weixinMiniProgram("gh_1", "p");
        idle();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        WXLaunchMiniProgram.Resp r = new WXLaunchMiniProgram.Resp();
        // extMsg holds an apostrophe, a backslash and a newline, and each must be escaped in the
        // single-quoted callback.
        r.extMsg = "a'b\\c\n";
        wx(WXEntryActivity.class, r);
        until(m, "javascript:BFBCallBackMiniProgram('a\\'b\\\\c\\n')", "微信小程序回调成功");
    }

    @Test
    public void subscribe() throws Exception {
        installWx();
        // A one-slot array lets the anonymous cursor hand back the selection arguments of the
        // query it receives.
        final String[][] q = new String[1][];
        // The content resolver answers queries with this cursor, which records the selection
        // arguments; close does nothing.
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            public void setQuery(Uri u, String[] p, String s, String[] a, String o) {
                q[0] = a;
            }

            public void close() {
            }
        });
        bridge(startMain()).sendSubscribeMessage("Ti", "Co", "T1");
        appConfig c = appConfig.getInstance();
        // With WeChat installed, sending goes to the content resolver as a query whose selection
        // arguments must be exactly these, with the app id first and the template id fourth.
        assertEquals("[" + c.getWEIXIN_APPID() + ", 1, 1, T1, 1]", Arrays.toString(q[0]));
        c.setWEIXIN_APPID("A");
        c.setWEIXIN_APPSECRET("S");
        Backend b = new Backend().answer(200, "{\"access_token\":\"K\"}");
        Field f = subscribeMessageUtil.class.getDeclaredField("apiBase");
        f.setAccessible(true);
        Object base = f.get(null);
        // apiBase is static, so pointing it at the backend redirects the token and send calls; the
        // saved value is put back in finally.
        f.set(null, b.url(""));
        try {
            ShowMessageFromWX.Req r = new ShowMessageFromWX.Req();
            r.openId = "O";
            r.message = new WXMediaMessage();
            // Three messages are delivered: one with no ext, a bare subscribemessage, and one with
            // confirm. The assertion below expects exactly two requests, the token fetch and one
            // send.
            wx(WXEntryActivity.class, r);
            r.message.messageExt = "subscribemessage";
            Activity n = wx(WXEntryActivity.class, r);
            r.message.messageExt = "subscribemessage confirm";
            Activity y = wx(WXEntryActivity.class, r);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return b.requests.size() > 1;
                }
            });
            // Token K from the first answer must be used in the send, whose data carries the
            // title, content and template given to the bridge.
            assertEquals(Arrays.asList("GET /cgi-bin/token?grant_type=client_credential&appid=A&secret=S ",
                    "POST /cgi-bin/message/template/subscribe?access_token=K {\"touser\":\"O\",\"template_id\":\"T1\",\"url\":\"\",\"scene\":1,\"title\":\"Ti\",\"data\":{\"content\":{\"value\":\"Co\"}}}"), b.requests);
            // Both activities stay open right after handling and must finish within one second of
            // main-looper time.
            assertFalse(n.isFinishing() || y.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(n.isFinishing() && y.isFinishing());
        } finally {
            f.set(null, base);
            b.stop();
        }
    }

    @Test
    public void pay() throws Exception {
        JSInterface j = bridge(startMain());
        // "0" is expected while no WeChat package is installed.
        assertEquals("0", j.isWXAppInstalledAndSupported());
        installWx();
        String o = "{'appid':'A','partnerid':'P','prepayid':'W','noncestr':'N','timestamp':'1','package':'K','sign':'S'}";
        // Renaming the sign key leaves the order with no signature, so no pay request may be
        // started.
        j.weixinAppPay(o.replace("sign", "x"));
        assertNull(shadowOf(app).getNextStartedActivity());
        j.weixinAppPay(o);
        // The pay request is started as an activity whose extras carry the prepay id W.
        assertEquals("W", shadowOf(app).getNextStartedActivity().getStringExtra("_wxapi_payreq_prepayid"));
        appConfig.getInstance().setWXPAY_RETURNURL("https://r.example/");
        // Both pay entry classes are driven the same way; only the qualebex one returns the
        // configured return URL, and the other returns a fixed URL.
        for (Class c : new Class[]{com.qualebex.webapp.wxapi.WXPayEntryActivity.class, com.elredex.bfyikao.wxapi.WXPayEntryActivity.class}) {
            String[] want = {F + "Ok()", F + "Fail(-1,\"支付失败了！\")", F + "Fail(-2,\"支付取消了！\")",
                    c.getName().startsWith("com.q") ? "https://r.example/" : "https://m.shop.example"};
            for (int k = 0; k < 4; k++) {
                PayResp r = new PayResp();
                // errCode values 0, -1 and -2 map in turn to the success, failure and cancel
                // callbacks, and -3 falls through to the return URL.
                r.errCode = -k;
                Activity a = wx(c, r);
                Intent i = shadowOf(a).getNextStartedActivity();
                assertEquals(want[k], i.getStringExtra(U));
                assertTrue(a.isFinishing() && i.getComponent().getClassName().equals(MainActivity.class.getName()));
            }
            // A response that is not a PayResp brings up a dialog, and confirming it must send
            // Fail(-2).
            Activity a = wx(c, new SendAuth.Resp());
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(F + "Fail(-2)", shadowOf(a).getNextStartedActivity().getStringExtra(U));
        }
    }
}
