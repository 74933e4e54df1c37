/*
 * Shows or hides an activity's action bar and does nothing when the activity has none, so callers
 * need no null check of their own.
 */
package com.elredex.webapp.webview;

import android.app.ActionBar;
import android.app.Activity;

/**
 * 显示、隐藏标题栏
 */
public class ActionBarUtil {

    public static void hide(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public static void show(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
