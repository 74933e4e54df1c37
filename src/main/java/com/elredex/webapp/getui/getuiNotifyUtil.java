/*
 * Posts a tappable notification that reopens MainActivity on a given url and bumps the launcher
 * badge. showNotify takes one timestamp-based id and uses it both as the notification id and as
 * the PendingIntent request code. It builds the notification and then raises the badge count
 * stored through SharedUtils by one. Only after that does it post the notification.
 */
package com.elredex.webapp.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.qualebex.webapp.R;
import com.elredex.webapp.MainActivity;
import com.elredex.webapp.SharedUtils;
import com.elredex.webapp.appConfig;

import me.leolin.shortcutbadger.ShortcutBadger;

public class getuiNotifyUtil {

    public static void showNotify (Context context, String ticker, String title, String content, String url)
    {
        // The id is the time in milliseconds, so two notifications in the same second keep apart.
        int notifyId = (int) System.currentTimeMillis ();

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens MainActivity in a new task, or resets the existing task if needed. The url
        // and source extras tell the web view what to show and where the request came from.
        Intent resultIntent = new Intent(context, MainActivity.class);

        resultIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 最主要的两个参数
        resultIntent.putExtra (appConfig.webViewUrlExtra, url);
        // The fixed source "notification" lets MainActivity tell this launch apart from other
        // entry points.
        resultIntent.putExtra (appConfig.webViewSourceExtra, "notification");

        // The id is also the request code, so each notification keeps its own url extra.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With auto-cancel on and ongoing off, the notification can be swiped away and disappears
        // once tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setWhen (System.currentTimeMillis ())
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setContentIntent(resultPendingIntent)
                .setWhen(System.currentTimeMillis ())
                .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_push_notification_default_large_icon))
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(4)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .build();

        // The count is read back as an Integer with default 0, so the first notification sets the
        // badge to 1. Each later one adds 1, for example 3 becomes 4. Nothing in this method
        // lowers the count.
        Integer badgeCount = (Integer)SharedUtils.getParam (context, "badgeCount", 0);
        badgeCount = badgeCount + 1;
        SharedUtils.setParam (context, "badgeCount", badgeCount);
        ShortcutBadger.applyCount(context, badgeCount);

        // Posting under notifyId means notifications with different ids stack rather than replace
        // each other.
        mNotificationManager.notify (notifyId, notification);
    }
}
