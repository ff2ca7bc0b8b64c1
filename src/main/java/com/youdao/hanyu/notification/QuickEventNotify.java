/*
 * Shows or removes a persistent notification that opens the quick-query screen, depending on the
 * Prop.isQuickQueryInNotification setting. When the setting is on, showQuickDictNotify builds the
 * notification from a custom layout. A tap on the notification opens QuickQueryActivity, and a tap
 * on the settings view opens SettingConfigActivity; the notification is then posted under
 * NOTIFICATION_ID. When the setting is off, the same id is cancelled, so calling the method after
 * the setting changes brings the bar into line with it.
 */
package com.youdao.hanyu.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.QuickQueryActivity;
import com.youdao.hanyu.activity.SettingConfigActivity;

public class QuickEventNotify {
	/**
	 * The same id is used by both notify and cancel, so a repeat post replaces the earlier
	 * notification and the cancel removes it.
	 */
	public static final int NOTIFICATION_ID = 123456;
	private Context context;
	NotificationManager notificationManager;

	public QuickEventNotify(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE );
	}

	public void showQuickDictNotify() {
		if (Prop.isQuickQueryInNotification.getBoolean()) {
			Intent notifyIntent = new Intent( context, QuickQueryActivity.class );
			notifyIntent.putExtra("from_notify", true);
			notifyIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
			// extras instead of keeping stale ones.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT );

			NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
			RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_quick_search);
			nb.setContentIntent(resultPendingIntent)
					.setSmallIcon(R.drawable.actionbar_search_ic)
					.setContentTitle("")
					.setContentText("")
					.setContent(view);
			Intent settingConfig = new Intent( context, SettingConfigActivity.class );
			view.setOnClickPendingIntent(R.id.im_setting, PendingIntent.getActivity(context, 0, settingConfig, 0));
			Notification note = nb.build();

			// 设定为常驻且不可删除
			note.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			notificationManager.notify( NOTIFICATION_ID, note );
		} else {
			// 通知栏快翻被关闭则取消通知栏
			notificationManager.cancel( NOTIFICATION_ID );
		}

	}

}
