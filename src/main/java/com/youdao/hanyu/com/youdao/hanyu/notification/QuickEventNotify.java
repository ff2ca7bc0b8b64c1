/*
 * Posts or removes a persistent quick-query notification, depending on a stored boolean setting.
 * The constructor fetches the system notification manager. showQuickDictNotify either builds a
 * custom-layout notification or cancels it. The notification body opens the quick query screen,
 * and its settings icon opens the settings screen. Both branches use one fixed ID, so each call
 * replaces or clears the same notification.
 */
package com.youdao.hanyu.com.youdao.hanyu.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.QuickQueryActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SettingConfigActivity;

public class QuickEventNotify {
    /**
     * notify and cancel share this ID, so a call made after the setting is turned off removes
     * exactly the notification posted earlier.
     */
    public static final int NOTIFICATION_ID = 123456;

    NotificationManager notificationManager;
    private Context context;

    public QuickEventNotify(Context context) {
        this.context = context;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showQuickDictNotify() {
        if(LocalStorage.isQuickQueryInNotification.getBoolean()) {
            Intent intent = new Intent(context, QuickQueryActivity.class);
            intent.putExtra("from_notify", true);

            // CLEAR_TASK only takes effect together with NEW_TASK; the pair starts the query
            // screen in a fresh task with its old stack dropped.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_quick_search);
            mBuilder.setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.drawable.toolbar_search)
                    .setContentTitle("")
                    .setContentText("")
                    .setContent(rv);

            Intent mintent = new Intent(context, SettingConfigActivity.class);
            rv.setOnClickPendingIntent(R.id.im_setting, PendingIntent.getActivity(context, 0, mintent, 0));

            Notification notification = mBuilder.build();
            // NO_CLEAR plus ONGOING_EVENT keep the user from swiping or clearing the notification,
            // so only the cancel branch removes it.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
