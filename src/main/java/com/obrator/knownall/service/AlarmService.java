/*
 * Reads stored reminder rows from the application database each time the service is started, posts
 * one notification naming them, and then stops itself. Clients cannot bind to it because it
 * returns no binder.
 */
package com.obrator.knownall.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obrator.knownall.R;
import com.obrator.knownall.main.GameScanActivity;
import com.obrator.knownall.main.MainApplication;

import java.util.ArrayList;

public class AlarmService extends Service {

	private AlarmManager mAlarmManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	/**
	 * Started by the daily alert: posts one notification listing the reminder titles.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ArrayList<String[]> alarms = GameDatabaseUtil.getAlarm(((MainApplication) getApplication()).getDatabase());
		if (alarms.size() > 0) {
			ArrayList<String> titles = new ArrayList<String>();
			for (String[] alarm : alarms) {
				// Index 1 of each stored row supplies the text that is joined into the
				// notification body.
				titles.add(alarm[1]);
			}
			// Tapping the notification opens GameScanActivity.
			PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, GameScanActivity.class), 0);
			// The fixed notification id 1 means each run replaces the previous notification
			// instead of adding another. Auto-cancel removes the notification once it is tapped.
			Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon_defalut)
					.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
					.setContentText(TextUtils.join("、", titles)).setContentIntent(open).setAutoCancel(true)
					.getNotification();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
		}
		// Stopping with this startId keeps the service alive if a newer start arrived in the
		// meantime. START_NOT_STICKY stops the system from recreating the service after a kill
		// when no start is pending.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
