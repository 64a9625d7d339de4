/*
 * Drives DetailActivity, which gets a type, a position and a game id as extras. It shows the
 * matching entry from the lists held by the application object, so loadTabs must fill those lists
 * first. Collecting an entry and closing the screen leads, once the started service runs, to the
 * favourite on the server and its local row marked cloud. Setting a reminder enables alarm 1 as a
 * daily alarm whose intent starts AlarmService, which posts a notification with the entry's title.
 * A missing extra closes the screen with a toast, and an unknown game id hides the channel tip.
 */
package com.obrator.knownall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obrator.knownall.AppTestBase;
import com.obrator.knownall.R;
import com.obrator.knownall.alarm.bean.Alarms;
import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.service.AlarmService;
import com.obrator.knownall.service.GameDatabaseUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {

	/** The main screen's state after the 礼包 and 活动 tabs of game 101 loaded. */
	private static void loadTabs() {
		// followGames returns the game list that is handed to the application. The Libao and
		// Huodong calls each return an array whose element 0 is cast to the ArrayList the screen
		// reads.
		app().setGameList(followGames(101));
		// The IMEI is read once and passed to both list calls.
		String imei = app().getImei();
		app().setLibaoList((ArrayList<Libao>) app().getDataService().getLibaoLists(app().getSharedPreferences(), 101,
				imei, null, false)[0]);
		app().setHuodongList((ArrayList<Huodong>) app().getDataService().getHuodongLists(
				app().getSharedPreferences(), 101, imei, null, false)[0]);
	}

	private static ActivityController<DetailActivity> detail(int type, int position) {
		// Game 101 is the game loadTabs follows and loads.
		return detail(type, position, 101);
	}

	private static ActivityController<DetailActivity> detail(int type, int position, int gameId) {
		Intent intent = new Intent(app(), DetailActivity.class).putExtra(DetailActivity.EXTRA_TYPE, type)
				.putExtra(DetailActivity.EXTRA_POSITION, position).putExtra(DetailActivity.EXTRA_GAME_ID, gameId);
		// setup() runs create, start and resume, so the views exist when this returns.
		return Robolectric.buildActivity(DetailActivity.class, intent).setup();
	}

	private static String text(DetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void collectThenCloseUploadsTheFavouriteAndJoinOpensItsPage() throws Exception {
		loadTabs();
		// Type 1 selects a Libao and position 1 the second one of game 101, named "至尊礼包".
		ActivityController<DetailActivity> controller = detail(1, 1);
		DetailActivity activity = controller.get();
		assertEquals("至尊礼包", text(activity, R.id.name));
		assertEquals(activity.getString(R.string.small_tips_content_null, "官方", "刀塔传奇"),
				text(activity, R.id.small_tips_content));

		activity.findViewById(R.id.collect).performClick();
		// One click flips the button to its uncollect label. The upload is checked only after the
		// screen is destroyed and the started service is run.
		assertEquals(activity.getString(R.string.uncollect), text(activity, R.id.collectText));
		activity.findViewById(R.id.join).performClick();
		Intent join = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		// The join intent opens a page whose path ends in 202, the same id the favourite upload
		// carries as NEWS_ID.
		assertEquals("http://127.0.0.1/gift/202", join.getDataString());

		controller.pause().stop().destroy();
		runStartedService();
		waitFor(() -> ngrss("/ngrss/favorite?imei=" + app().getImei()).contains("\"NEWS_ID\":202"));
		// The row found by id "202" and type 1 has its cloud flag set only after the server
		// accepted it.
		assertTrue(GameDatabaseUtil.getFavoriteInfo(app().getDatabase(), "202", 1).isCloud());
	}

	@Test
	public void reminderArmsAlarmOneAtTheSavedTimeAndTheAlertListsTheTitles() throws Exception {
		loadTabs();
		// Type 2 with position 0 is the first Huodong, whose title "双倍经验周" later becomes the
		// notification text.
		ActivityController<DetailActivity> controller = detail(2, 0);
		DetailActivity activity = controller.get();
		activity.findViewById(R.id.setAlarm).performClick();
		assertEquals(activity.getString(R.string.cancel_alarm_clock), text(activity, R.id.setAlarmText));
		controller.pause().stop().destroy();

		assertTrue(Alarms.getAlarm(app().getContentResolver(), 1).enabled);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm armed = alarms.getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(armed.triggerAtTime);
		// Alarm 1 is armed at 21:00, the default time the alarm settings screen shows, and repeats
		// every day.
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, armed.interval);

		// The pending intent's saved intent names AlarmService. Building the service with it and
		// calling startCommand does by hand what the alarm would do.
		Intent alert = shadowOf(armed.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), alert.getComponent().getClassName());
		Robolectric.buildService(AlarmService.class, alert).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("双倍经验周", shadowOf(notification).getContentText().toString());

		// A new screen on the same Huodong finds the reminder already set, so one click cancels
		// it. The result is a toast, alarm 1 disabled and nothing left scheduled.
		ActivityController<DetailActivity> again = detail(2, 0);
		again.get().findViewById(R.id.setAlarm).performClick();
		assertEquals(again.get().getString(R.string.cancel_alarm_success), ShadowToast.getTextOfLatestToast());
		again.pause().stop().destroy();
		assertFalse(Alarms.getAlarm(app().getContentResolver(), 1).enabled);
		assertEquals(null, alarms.getNextScheduledAlarm());
	}

	@Test
	public void aMissingExtraSaysItFailedToOpenAndClosesAnUnknownGameOpensWithoutTheChannelTip() {
		loadTabs();
		// Only EXTRA_TYPE is given, so position and game id are absent. During setup the screen
		// shows failed_to_open and finishes.
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app(), DetailActivity.class).putExtra(DetailActivity.EXTRA_TYPE, 1)).setup().get();
		assertEquals(activity.getString(R.string.failed_to_open), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// Game 999 is not among the followed games, yet the Libao still opens by position; only
		// the channel tip layout is GONE.
		DetailActivity unknown = detail(1, 1, 999).get();
		assertEquals("至尊礼包", text(unknown, R.id.name));
		assertEquals(View.GONE, unknown.findViewById(R.id.small_tips_layout).getVisibility());
	}
}
