/*
 * Exercises GameSetActivity, whose rows are ObraTor games with a follow toggle and two expandable
 * text areas. It also checks what happens after leaving the screen. Follow changes are saved
 * locally and sent by the MainService action that the destroyed screen starts. After that the
 * game's cloud flag is set again and the server's follow list for this IMEI reflects the change.
 * The last followed game cannot be unfollowed, and an open MainActivity moves to another game when
 * its current one is unfollowed.
 */
package com.obrator.knownall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrator.knownall.AppTestBase;
import com.obrator.knownall.R;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.service.MainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GameSetTest extends AppTestBase {

	private static int index(ListView list, String name) {
		// Looks a game up by exact name, so rows are found regardless of list order. A missing
		// name fails with that name as the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ObraTor) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	private static View row(ListView list, String name) {
		// No convertView is passed, so each call builds a row from the adapter's current state for
		// that game.
		return list.getAdapter().getView(index(list, name), null, list);
	}

	private static String followText(ListView list, String name) {
		return ((TextView) row(list, name).findViewById(R.id.follow_state_text)).getText().toString();
	}

	@Test
	public void unfollowingAndLeavingUploadsTheChangeAndMarksItUploaded() throws Exception {
		app().setGameList(followGames(101, 102));
		ActivityController<GameSetActivity> controller = Robolectric.buildActivity(GameSetActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listView);
		assertEquals(controller.get().getString(R.string.unfollow), followText(list, "我叫MT"));
		View row = row(list, "我叫MT");
		row.findViewById(R.id.game_detail).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.summary_detail).getVisibility());
		// Passing the expanded row as convertView for 刀塔传奇 checks that a recycled row resets
		// summary_detail to GONE. Otherwise it would carry over another game's expanded state.
		View recycled = list.getAdapter().getView(index(list, "刀塔传奇"), row, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.summary_detail).getVisibility());
		// A fresh row for 我叫MT is still expanded, so the adapter keeps the expanded state per
		// game, not in the view.
		row = row(list, "我叫MT");
		assertEquals(View.VISIBLE, row.findViewById(R.id.summary_detail).getVisibility());
		row.findViewById(R.id.game_summary).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.summary).getVisibility());

		// Game 102, 我叫MT, is switched from followed to not followed, and its label then offers
		// follow.
		row.findViewById(R.id.follow_state).performClick();
		assertEquals(controller.get().getString(R.string.follow), followText(list, "我叫MT"));
		controller.pause().stop().destroy();

		assertEquals(MainService.ACTION_UPDATEGAME, runStartedService().getAction());
		SQLiteDatabase db = app().getDatabase();
		// The cloud flag turns true only once the upload has gone through, so waiting on it puts
		// the database and server checks after the service's work.
		waitFor(() -> GameDatabaseUtil.getGameById(db, "102", null).isCloud());
		assertFalse(GameDatabaseUtil.getGameById(db, "102", null).isFollowed());
		String following = ngrss("/ngrss/obrator?imei=" + app().getImei());
		assertTrue(following.contains("刀塔传奇"));
		assertFalse(following.contains("我叫MT"));
	}

	@Test
	public void theLastFollowedGameCannotBeUnfollowed() {
		app().setGameList(followGames(101));
		GameSetActivity activity = Robolectric.setupActivity(GameSetActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// 刀塔传奇 is the only followed game, so the click is refused with the empty_follow toast.
		// Game 101 stays followed in the database.
		row(list, "刀塔传奇").findViewById(R.id.follow_state).performClick();
		assertEquals(activity.getString(R.string.empty_follow), ShadowToast.getTextOfLatestToast());
		assertTrue(GameDatabaseUtil.getGameById(app().getDatabase(), "101", null).isFollowed());
	}

	@Test
	public void theMainScreenMovesOffAnUnfollowedCurrentGame() {
		followGames(101, 102);
		// KEY_LAST_GAME holds the game id as a string. commit() writes it synchronously before
		// MainActivity starts.
		app().getSharedPreferences().edit().putString(MainActivity.KEY_LAST_GAME, "101").commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(101, app().getObraTor().getId());

		ActivityController<GameSetActivity> controller = Robolectric.buildActivity(GameSetActivity.class).setup();
		row((ListView) controller.get().findViewById(R.id.listView), "刀塔传奇").findViewById(R.id.follow_state)
				.performClick();
		controller.pause().stop().destroy();
		// Unfollowing 101 leaves 102 as the only followed game. The main screen switches to it,
		// stores "102" and puts 我叫MT in the action bar title.
		waitFor(() -> app().getObraTor().getId() == 102);
		assertEquals("102", app().getSharedPreferences().getString(MainActivity.KEY_LAST_GAME, ""));
		assertEquals("我叫MT", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title))
				.getText().toString());
	}
}
