/*
 * Shows the stored alarm time and lets the user change it through a 24-hour time picker. onCreate
 * builds the picker listener, reads the saved hour and minute from the application's shared
 * preferences and shows them in the label. Tapping the set-alarm row opens the dialog with the
 * current values. Picking a time updates the fields and the label, writes the time to preferences
 * and to the application's Alarm object, and shows a toast.
 */
package com.obrator.knownall.alarm;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.alarm.bean.Alarm;
import com.obrator.knownall.main.BActivity;

public class AlarmSetActivity extends BActivity implements View.OnClickListener {

	/**
	 * Built once in onCreate and passed to every dialog that setAlarm opens.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener;
	private int alarmHour;
	private int alarmMinute;
	public static final String PREF_HOUR = "alarmHour";
	public static final String PREF_MINUTE = "alarmMinute";
	public static final String PREF_ALARM_STATE = "alarm_state";
	private TextView alarmTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The time is stored in two places: the preference keys, which onCreate reads back
				// on the next launch, and the Alarm object, which is saved through
				// mApplication.saveAlarm.
				SharedPreferences.Editor editor = mApplication.getSharedPreferences().edit();

				alarmHour = hourOfDay;
				alarmMinute = minute;
				setAlarmTimeText(alarmTime, alarmHour, alarmMinute);

				editor.putInt(PREF_HOUR, hourOfDay).putInt(PREF_MINUTE, minute).commit();
				Toast.makeText(mActivity, R.string.set_alarm_success, Toast.LENGTH_SHORT).show();

				Alarm alarm = mApplication.getAlarm();
				alarm.hour = alarmHour;
				alarm.minutes = alarmMinute;
				mApplication.saveAlarm(alarm);
			}
		};
		setContentView(R.layout.alarmset_activity);
		alarmTime = (TextView) findViewById(R.id.alarmTime);

		SharedPreferences sharedPreferences = mApplication.getSharedPreferences();
		// With nothing stored yet, the defaults 21 and 0 make the label read "21:00".
		alarmHour = sharedPreferences.getInt(PREF_HOUR, 21);
		alarmMinute = sharedPreferences.getInt(PREF_MINUTE, 0);

		setAlarmTimeText(alarmTime, alarmHour, alarmMinute);

		findViewById(R.id.setAlarmLayout).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Only the minutes are padded to two digits: hour 9 and minute 5 give "9:05", and hour 21 and
	 * minute 30 give "21:30".
	 */
	public void setAlarmTimeText(TextView alarmTime, int alarmHour, int alarmMinute) {
		String str = String.valueOf(alarmMinute);
		if (alarmMinute < 10) {
			str = "0" + alarmMinute;
		}

		alarmTime.setText(alarmHour + ":" + str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.setAlarmLayout:
			setAlarm();
			break;
		}

	}

	private void setAlarm() {
		// The dialog opens at the last picked or loaded time, and true selects the 24-hour view.
		TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity, mTimeSetListener, alarmHour,
				alarmMinute, true);
		timePickerDialog.show();
	}
}
