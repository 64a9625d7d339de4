package com.obrator.knownall.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlarmService extends Service {

	private AlarmManager mAlarmManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
