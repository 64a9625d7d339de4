/*
 * Checks favourite and follow rules in GameDatabaseUtil, FavoriteService and MainService, with the
 * server stopped or running. A soft delete removes a favourite that was never uploaded. An
 * uploaded one stays flagged deleted and not cloud until the deletion is synced. A failing upload
 * is tried three times, counted by a static counter, before the service stops itself. For
 * favourites, a later sync and a later upload still work once the server is back.
 */
package com.obrator.knownall.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obrator.knownall.AppTestBase;
import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.main.GameScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ServiceRulesTest extends AppTestBase {

	/**
	 * Inserts a type-1 favourite straight into the local database with fixed title, game, channel
	 * and date. The caller chooses the cloud flag.
	 */
	private static FavoriteInfo favourite(int id, boolean cloud) {
		FavoriteInfo info = new FavoriteInfo();
		info.setId(id);
		info.setType(1);
		info.setTitle("新手礼包");
		info.setIcon("");
		info.setImei(app().getImei());
		info.setGameName("刀塔传奇");
		info.setChannelName("4399");
		info.setDate("2026-12-01 10:00:00");
		info.setCloud(cloud);
		GameDatabaseUtil.insertFavorite(app().getDatabase(), info);
		return info;
	}

	@Test
	public void aFavouriteNeverUploadedGoesForGoodAnUploadedOneWaitsToSyncItsDeletion() {
		SQLiteDatabase db = app().getDatabase();
		favourite(201, false);
		favourite(202, true);
		assertTrue(GameDatabaseUtil.deleteFavoriteSoft(db, 201, 1));
		assertTrue(GameDatabaseUtil.deleteFavoriteSoft(db, 202, 1));
		// Favourite 201 was never uploaded, so its soft delete left no row.
		assertNull(GameDatabaseUtil.getFavoriteInfo(db, "201", 1));
		FavoriteInfo kept = GameDatabaseUtil.getFavoriteInfo(db, "202", 1);
		assertTrue(kept.isDelete());
		assertFalse(kept.isCloud());
		// Element 1 of the id array is a comma-terminated list, here holding only the soft-deleted
		// 202.
		assertEquals("202,", GameDatabaseUtil.getFavoriteIds(db, "1")[1]);
		// The visible list leaves out rows flagged deleted, so it is empty although 202's row
		// remains.
		assertTrue(GameDatabaseUtil.getFavoriteList(db).isEmpty());
		assertTrue(GameDatabaseUtil.updateFavoriteState(db, "202", "1", true));
		// Updating 201 returns false because its row is gone.
		assertFalse(GameDatabaseUtil.updateFavoriteState(db, "201", "1", true));
	}

	@Test
	public void aFailingFavouriteUploadIsTriedThreeTimesThenStopsLeavingLaterSyncsAndUploadsWorking()
			throws Exception {
		favourite(201, false);
		server.stop();
		// threadCount is static and outlives earlier cases in the same JVM, so it is reset before
		// counting attempts.
		FavoriteService.threadCount.set(0);
		Intent upload = new Intent(app(), FavoriteService.class).setAction(FavoriteService.ACTION_UPLOADFAVORITE)
				.putExtra(GameDatabase.COLUMN_ID, "201").putExtra(GameDatabase.COLUMN_TYPE, "1");
		ServiceController<FavoriteService> service = Robolectric.buildService(FavoriteService.class, upload).create()
				.startCommand(0, 1);
		// Both three attempts and the self-stop are required. settle() then lets a possible fourth
		// attempt show before the exact count is checked.
		waitFor(() -> FavoriteService.threadCount.get() == 3 && shadowOf(service.get()).isStoppedBySelf());
		settle();
		assertEquals(3, FavoriteService.threadCount.get());
		assertFalse(GameDatabaseUtil.getFavoriteInfo(app().getDatabase(), "201", 1).isCloud());

		Robolectric.buildService(FavoriteService.class,
				new Intent(FavoriteService.ACTION_SYNCFAVORITE)).create().startCommand(0, 2);
		// Waits until isNewDay reports false for the shared preferences after the sync starts.
		waitFor(() -> !GameScanActivity.isNewDay(app().getSharedPreferences()));

		Robolectric.buildService(FavoriteService.class, upload).create().startCommand(0, 3);
		// The upload starts while the server is still down, so its success means it reached the
		// server restarted by startServer.
		Thread.sleep(500);
		startServer();
		waitFor(() -> GameDatabaseUtil.getFavoriteInfo(app().getDatabase(), "201", 1).isCloud());
	}

	@Test
	public void aFailingFollowUploadIsTriedThreeTimesThenTheServiceStops() {
		app().setGameList(followGames(101));
		// Element 1 of the game list is marked not cloud, giving MainService a follow change to
		// upload.
		app().getGameList().get(1).setCloud(false);
		server.stop();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class,
				new Intent(MainService.ACTION_UPDATEGAME)).create().startCommand(0, 1);
		// updateGameCount is a static field read directly. Three failures and a self-stop end the
		// service, and the game stays not cloud.
		waitFor(() -> MainService.updateGameCount == 3 && shadowOf(service.get()).isStoppedBySelf());
		settle();
		assertEquals(3, MainService.updateGameCount);
		assertFalse(app().getGameList().get(1).isCloud());
	}
}
