/*
 * Checks what the application has prepared before any screen opens. Its SQLite database must hold
 * the four named tables. The IMEI must be non-empty and match the one the cache DAO holds, and
 * alarm 1 must start disabled. It then opens the game scan and waits for exactly four rows.
 */
package com.obrator.knownall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ListView;

import com.obrator.knownall.alarm.bean.Alarms;
import com.obrator.knownall.main.GameScanActivity;
import com.obrator.knownall.main.MainApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void startPreparesTheAppAndShowsTheGameScan() {
		MainApplication app = app();
		Cursor tables = app.getDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE name IN ('game', 'channel', 'favorite', 'alarm')", null);
		// Each table name appears once in sqlite_master, so a table that was never created lowers
		// the count below 4.
		assertEquals(4, tables.getCount());
		tables.close();
		assertFalse(TextUtils.isEmpty(app.getImei()));
		assertEquals(app.getImei(), app.getCacheDao().getImei());
		assertFalse(Alarms.getAlarm(app.getContentResolver(), 1).enabled);

		GameScanActivity activity = Robolectric.setupActivity(GameScanActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
	}
}
