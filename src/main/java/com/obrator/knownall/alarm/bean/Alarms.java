/*
 * Bridges Alarm objects and AlarmProvider rows, and drives AlarmManager from them. getAlarm reads
 * a row into a new Alarm. setAlarm writes an alarm back, then arms or cancels a daily repeating
 * wakeup that starts AlarmService. Both address the row as CONTENT_URI plus the alarm id. The same
 * id serves as the PendingIntent request code, so the alert that is set and the one that is
 * cancelled match.
 */
package com.obrator.knownall.alarm.bean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.obrator.knownall.alarm.AlarmProvider;
import com.obrator.knownall.service.AlarmService;

import java.util.Calendar;

/**
 * Reads and stores alarms through AlarmProvider, and arms or cancels the daily alert that starts
 * AlarmService.
 */
public final class Alarms {

	private Alarms() {
	}

	/**
	 * Returns null when no alarm has this id.
	 */
	public static Alarm getAlarm(ContentResolver contentResolver, int id) {
		Alarm alarm = null;
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, id), null, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm();
				alarm.id = id;
				alarm.hour = cursor.getInt(cursor.getColumnIndex(AlarmProvider.COLUMN_HOUR));
				alarm.minutes = cursor.getInt(cursor.getColumnIndex(AlarmProvider.COLUMN_MINUTES));
				// The column is written as 0 or 1; any other value reads as disabled.
				alarm.enabled = cursor.getInt(cursor.getColumnIndex(AlarmProvider.COLUMN_ENABLED)) == 1;
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * Stores the alarm, then arms the daily alert at its time when it is enabled, or cancels it.
	 */
	public static void setAlarm(Context context, Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(AlarmProvider.COLUMN_HOUR, alarm.hour);
		values.put(AlarmProvider.COLUMN_MINUTES, alarm.minutes);
		values.put(AlarmProvider.COLUMN_ENABLED, alarm.enabled ? 1 : 0);
		Uri uri = ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarm.id);
		context.getContentResolver().update(uri, values, null, null);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Built the same way in both branches, so cancel matches the PendingIntent that an earlier
		// setRepeating used.
		PendingIntent operation = PendingIntent.getService(context, alarm.id, new Intent(context, AlarmService.class), 0);
		if (alarm.enabled) {
			Calendar next = Calendar.getInstance();
			next.set(Calendar.HOUR_OF_DAY, alarm.hour);
			next.set(Calendar.MINUTE, alarm.minutes);
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			// For example, at 22:30 with an alarm at 21:00, today's 21:00 has passed, so the first
			// alert is tomorrow at 21:00. At 20:00 it would fire today.
			if (next.getTimeInMillis() <= System.currentTimeMillis()) {
				next.add(Calendar.DAY_OF_YEAR, 1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					operation);
		} else {
			alarmManager.cancel(operation);
		}
	}
}
