/*
 * Opens the alarm settings screen, which shows 21:00 before any choice, sets the time picker to
 * 8:05 and confirms. It then checks the label, the success toast, and that alarm 1 in the content
 * resolver holds hour 8 and minute 5. Finally, a freshly opened screen must read 8:05 back from
 * storage.
 */
package com.obrator.knownall.alarm;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.obrator.knownall.AppTestBase;
import com.obrator.knownall.R;
import com.obrator.knownall.alarm.bean.Alarm;
import com.obrator.knownall.alarm.bean.Alarms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmSetTest extends AppTestBase {

	@Test
	public void pickingATimeShowsSavesAndStoresItInAlarmOne() {
		AlarmSetActivity activity = Robolectric.setupActivity(AlarmSetActivity.class);
		TextView time = (TextView) activity.findViewById(R.id.alarmTime);
		assertEquals("21:00", time.getText().toString());

		activity.findViewById(R.id.setAlarmLayout).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The hour has no leading zero, so 8:05 and not 08:05, while minutes keep two digits as in
		// 21:00.
		waitFor(() -> "8:05".equals(time.getText().toString()));
		assertEquals(activity.getString(R.string.set_alarm_success), ShadowToast.getTextOfLatestToast());
		Alarm alarm = Alarms.getAlarm(app().getContentResolver(), 1);
		assertEquals(8, alarm.hour);
		assertEquals(5, alarm.minutes);
		assertEquals("8:05", ((TextView) Robolectric.setupActivity(AlarmSetActivity.class).findViewById(R.id.alarmTime))
				.getText().toString());
	}
}
