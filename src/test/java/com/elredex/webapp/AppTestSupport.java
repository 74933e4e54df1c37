/*
 * Helpers shared by the Robolectric tests. startMain builds MainActivity and flushes the main
 * looper. webView, bridge and lastUrl read the screen's web view, its BFBJS object and its last
 * loaded URL. waitUntil lets work from background threads reach the looper. Backend is an embedded
 * HTTP server on a free local port that records each request and gives every path the same answer.
 */
package com.elredex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import com.elredex.webapp.webview.JSInterface;
import com.elredex.webapp.webview.ehWebView;
import com.qualebex.webapp.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared test helpers: the main screen as the app opens it, its bridge, and a backend on this machine. */
public class AppTestSupport {

    public static MainActivity startMain(Intent intent) {
        // setup runs create, start, resume and visible; idle then runs what was posted meanwhile,
        // such as the first page load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static MainActivity startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static ehWebView webView(Activity activity) {
        // The cast relies on the webview100 view in the layout being an ehWebView.
        return (ehWebView) activity.findViewById(R.id.webview100);
    }

    /** The object the page sees as BFBJS. */
    public static JSInterface bridge(Activity activity) {
        return (JSInterface) shadowOf(webView(activity)).getJavascriptInterface("BFBJS");
    }

    public static String lastUrl(Activity activity) {
        // Idles first, so loads posted to the main looper are counted before the shadow's last URL
        // is read.
        idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper; delayed posts wait until the clock
        // is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post back to it). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds of wall time and checks about every 20 ms. The sleep gives
        // background threads time to post their work between looper runs.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Reports the timeout as an AssertionError, so JUnit counts it as a test failure rather
        // than an error.
        throw new AssertionError("condition not reached");
    }

    /**
     * A backend on 127.0.0.1 answering every path with status and body; requests (method, URI and
     * body) are kept.
     */
    public static class Backend implements HttpHandler {
        public final HttpServer server;
        /**
         * Filled on server threads under a lock on the list itself.
         */
        public final List<String> requests = new ArrayList<String>();
        /**
         * volatile, so the values set by answer are seen by the server threads.
         */
        public volatile int status = 200;
        public volatile byte[] body = new byte[0];

        public Backend() throws IOException {
            // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
            // system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            server.start();
        }

        public Backend answer(int status, String body) throws IOException {
            this.status = status;
            this.body = body.getBytes("UTF-8");
            return this;
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        public void stop() {
            server.stop(0);
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the whole request body so that POST content can be recorded too.
            while ((n = in.read(buffer)) != -1) {
                received.write(buffer, 0, n);
            }
            synchronized (requests) {
                // Entries look like "GET /wl " plus the body. An empty body leaves a trailing
                // space, which is why tests match with startsWith.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + received.toString("UTF-8"));
            }
            // An empty body is sent with length -1, meaning no body follows; otherwise the exact
            // length is declared before the write.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }
}
