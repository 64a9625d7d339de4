/*
 * Drives the first-use flow end to end under Robolectric, against the ngrss server that
 * AppTestBase starts. The flow covers the scan screen, the introduce screen, the start into the
 * main screen, and a later launch. Services do not run on their own: each test takes the next
 * started service with runStartedService, then waits for its database or server effect with
 * waitFor.
 */
package com.obrator.knownall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.main.GameScanActivity;
import com.obrator.knownall.main.IntroduceActivity;
import com.obrator.knownall.main.MainActivity;
import com.obrator.knownall.service.FavoriteService;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.service.MainService;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FirstUseTest extends AppTestBase {

	/**
	 * Registers an installed package with only a package name and a label, which is enough for the
	 * scan to match it to a game.
	 */
	private static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static GameScanActivity scan() {
		GameScanActivity activity = Robolectric.setupActivity(GameScanActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The adapter is set only after the game list has loaded, so its presence marks the scan
		// as ready.
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	private static ListView list(GameScanActivity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	@Test
	public void scanPutsInstalledGameFirstFollowedWithItsChannelAndNeedsOneFollowed() throws Exception {
		install("com.tencent.pao.m4399", "天天酷跑");
		// Stores gift pack 201 as a favourite on the server first, so that the download the scan
		// starts has something to fetch.
		ngrss("/ngrss/addfavorite?imei=" + app().getImei() + "&newstypeid=1&newsids=201");
		GameScanActivity activity = scan();

		// The installed game sorts to row 0, already followed and with its channel filled in.
		ObraTor first = (ObraTor) list(activity).getAdapter().getItem(0);
		assertEquals("天天酷跑", first.getName());
		assertTrue(first.isFollowed());
		assertEquals("4399", first.getChannel().getName());

		assertEquals(FavoriteService.ACTION_DOWNLOADFAVORITE, runStartedService().getAction());
		waitFor(() -> GameDatabaseUtil.getFavoriteInfo(app().getDatabase(), "201", 1) != null);

		// Clicking row 0 unfollows it and leaves no game followed, so the next step must show a
		// toast and keep the screen open.
		list(activity).performItemClick(null, 0, 0);
		assertFalse(first.isFollowed());
		activity.findViewById(R.id.nextStep_layout).performClick();
		assertEquals(activity.getString(R.string.no_game_followed), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Following row 1 is then enough to move on to the introduce screen.
		list(activity).performItemClick(null, 1, 1);
		activity.findViewById(R.id.nextStep_layout).performClick();
		assertEquals(IntroduceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanOfflineShowsRetryAndRetryLoads() {
		NetworkInfo online = goOffline();
		GameScanActivity activity = Robolectric.setupActivity(GameScanActivity.class);
		View retry = activity.findViewById(R.id.retry);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());

		setNetwork(online);
		retry.performClick();
		// Four rows, the same count of games the later tests find stored in the database.
		waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 4);
	}

	@Test
	public void startToUseStoresGamesAndUploadsTheFollows() throws Exception {
		install("com.tencent.pao", "天天酷跑");
		GameScanActivity scan = scan();
		list(scan).performItemClick(null, 1, 1);
		ObraTor followed = (ObraTor) list(scan).getAdapter().getItem(1);
		scan.findViewById(R.id.nextStep_layout).performClick();

		IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class,
				shadowOf(scan).getNextStartedActivity()).setup().get();
		assertEquals(4, ((ListView) introduce.findViewById(R.id.listView)).getAdapter().getCount());
		// Clears the services started during the scan, so the next one taken is the one the start
		// button asks for.
		shadowOf(app()).clearStartedServices();
		introduce.findViewById(R.id.start_to_use_layout).performClick();

		assertFalse(scanIsFirstUse());
		assertEquals(MainActivity.class.getName(),
				shadowOf(introduce).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainService.ACTION_INSERTGAME, runStartedService().getAction());
		SQLiteDatabase db = app().getDatabase();
		String id = String.valueOf(followed.getId());
		// cloud turns true only after the follow reaches the server, so this waits for the upload
		// and not just the insert.
		waitFor(() -> GameDatabaseUtil.getGameById(db, id, null) != null
				&& GameDatabaseUtil.getGameById(db, id, null).isCloud());
		assertEquals(4, GameDatabaseUtil.getGameList(db, null).size());
		assertTrue(GameDatabaseUtil.getGameById(db, id, null).isFollowed());
		String following = ngrss("/ngrss/obrator?imei=" + app().getImei());
		// The server's follow list, read directly, must hold both the picked game and the
		// installed one.
		assertTrue(following.contains("\"OBRATOR_ID\":" + id));
		assertTrue(following.contains("天天酷跑"));
	}

	private static boolean scanIsFirstUse() {
		// Defaults to true, so a fresh install counts as first use until the flag is written
		// false.
		return app().getSharedPreferences().getBoolean(app().getPackageName() + 1, true);
	}

	@Test
	public void laterLaunchOnANewDaySyncsGamesKeepingFollowsThenFavourites() throws Exception {
		SQLiteDatabase db = app().getDatabase();
		// Game 102 is stored under an old name, to show that the sync replaces the name but keeps
		// the follow.
		ObraTor game = new ObraTor();
		game.setId(102);
		game.setName("旧名字");
		game.setFollowed(true);
		game.setCloud(true);
		ArrayList<ObraTor> games = new ArrayList<ObraTor>();
		games.add(game);
		GameDatabaseUtil.insertGame(db, games);
		FavoriteInfo favorite = new FavoriteInfo();
		favorite.setId(301);
		favorite.setType(2);
		favorite.setTitle("双倍经验周");
		// Favourite 301 is stored only locally, so the sync must upload it and mark it cloud.
		favorite.setIcon("");
		favorite.setImei(app().getImei());
		favorite.setGameName("刀塔传奇");
		favorite.setChannelName("官方");
		favorite.setDate("2026-12-01 10:00:00");
		GameDatabaseUtil.insertFavorite(db, favorite);
		app().getSharedPreferences().edit().putBoolean(app().getPackageName() + 1, false).commit();

		GameScanActivity activity = Robolectric.setupActivity(GameScanActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainService.ACTION_SYNCGAME, runStartedService().getAction());
		// A newly queued service is taken as the sign that the game sync has ended and handed on
		// to the favourite sync.
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals(4, GameDatabaseUtil.getGameList(db, null).size());
		ObraTor synced = GameDatabaseUtil.getGameById(db, "102", null);
		assertEquals("我叫MT", synced.getName());
		assertTrue(synced.isFollowed());
		assertEquals(4, GameDatabaseUtil.getChannelList(db).size());

		assertEquals(FavoriteService.ACTION_SYNCFAVORITE, runStartedService().getAction());
		// isNewDay turns false once the day's sync is recorded, which the test takes as the end of
		// the favourite sync.
		waitFor(() -> !GameScanActivity.isNewDay(app().getSharedPreferences()));
		assertTrue(GameDatabaseUtil.getFavoriteInfo(db, "301", 2).isCloud());
		assertTrue(ngrss("/ngrss/favorite?imei=" + app().getImei()).contains("\"NEWS_ID\":301"));
	}
}
