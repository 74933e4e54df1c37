/*
 * Handles taps on the action bar menu of the web-view screens by item ID: each item either
 * restarts MainActivity with URL and referer extras, opens the MQIntentBuilder chat screen, runs
 * the update check, shows the share board, or acts on the current activity's WebView. The home,
 * about and share values come from the appConfig singleton, which ApplicationUtil fills at
 * startup, so every click reads whatever was loaded then.
 */
package com.elredex.webapp;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.qualebex.webapp.R;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.elredex.webapp.share.shareUtil;
import com.elredex.webapp.update.UpdateUtil;

public class ActionBarMenuListener implements MenuItem.OnMenuItemClickListener {

    private Context context;
    private appConfig appconfig;

    /**
     * The context must be an Activity, because onMenuItemClick casts it in order to find the
     * WebView and start activities.
     */
    public ActionBarMenuListener(Context context) {
        this.context = context;
        appconfig = appConfig.getInstance();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final Activity activity = (Activity) this.context;
        Intent startAppIntent = new Intent(this.context, MainActivity.class);
        Bundle bundle = new Bundle();
        // Looked up in the activity that owns this listener; only the clear-cache, refresh and
        // copy-link items use it.
        WebView webview = activity.findViewById(R.id.webview100);
        switch (item.getItemId()) {
            case R.id.action_home:
                // Home loads the home URL and also reports it as the referer, while the about item
                // below loads the about page with the home URL as referer.
                bundle.putString(appConfig.webViewUrlExtra, appconfig.getWebViewHomeURL());
                bundle.putString(appConfig.webViewRefererExtra, appconfig.getWebViewHomeURL());
                startAppIntent.putExtras(bundle);
                this.context.startActivity(startAppIntent);
                break;
            case R.id.action_kefu:
                final Intent intent = new MQIntentBuilder(activity).build();
                activity.startActivity(intent);
                break;
            case R.id.action_checkupdate:
                UpdateUtil.checkUpdateApp(this.context, true);
                break;
            case R.id.action_share:
                final shareUtil shareutil = new shareUtil(activity);
                shareutil.showShareBoard(appconfig.getSHARE_TITLE(), appconfig.getSHARE_TEXT(), appconfig.getSHARE_URL(), appconfig.getSHARE_IMG_URL());
                break;
            case R.id.action_about:
                bundle.putString(appConfig.webViewUrlExtra, appconfig.getAPP_ABOUT_URL());
                bundle.putString(appConfig.webViewRefererExtra, appconfig.getWebViewHomeURL());
                startAppIntent.putExtras(bundle);
                this.context.startActivity(startAppIntent);
                break;
            case R.id.action_clearcache:
                // MainActivity is started with no extras. The current page's WebView then drops
                // its HTTP and drawing caches, wipes localStorage through a javascript: URL, and
                // navigates back to the home URL.
                activity.startActivity(startAppIntent);
                webview.clearCache(true);
                webview.destroyDrawingCache();
                webview.loadUrl("javascript:localStorage.clear()");
                webview.loadUrl(appconfig.getWebViewHomeURL());
                Toast.makeText(activity, "清除缓存完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_refresh:
                activity.startActivity(startAppIntent);
                webview.clearCache(true);
                webview.destroyDrawingCache();
                // Loads the address the WebView is currently showing again, after its cache has
                // been cleared.
                webview.loadUrl(webview.getUrl());
                Toast.makeText(activity, "刷新完成", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_copylink:
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(webview.getUrl());
                Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                break;
            case android.R.id.home:
                // Simulate a back key press off the UI thread
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            // sendKeyDownUpSync waits until both key events are delivered and
                            // cannot be called from the app's main thread. That is why it runs on
                            // a new thread; the back press then goes to the activity in front.
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            
                        }
                    }
                }.start();
                break;
        }
        // Every click returns true, including an ID with no case above, so all are reported as
        // handled.
        return true;
    }
}
