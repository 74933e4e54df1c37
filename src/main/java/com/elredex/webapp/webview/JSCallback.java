/*
 * Loads a URL, such as a javascript: snippet, into the activity's webview100 WebView from any
 * thread by posting the load to the UI thread.
 */
package com.elredex.webapp.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.qualebex.webapp.R;

public class JSCallback {

    public static void call(final Context context, final String fn) {
        new Thread() {
            public void run() {
                try {
                    // The context must be an Activity; if it is not, the cast fails and the
                    // exception is dropped without notice.
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            WebView webview = activity.findViewById(R.id.webview100);
                            webview.loadUrl(fn);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();
    }
}
