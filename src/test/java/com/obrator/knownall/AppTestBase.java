package com.obrator.knownall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.main.MainApplication;
import com.obrator.knownall.service.DataService;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.util.JHttpUtil;
import com.obrator.ngrss.NgrssServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test against a fresh ngrss stand-in on the address the build points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected NgrssServer server;

	@Before
	public void startServer() throws Exception {
		// Listens on the port of DataService.BASE_HOST, so the app's own requests reach the test
		// server. It is started before and stopped after each test, so no server state carries
		// over between tests.
		server = NgrssServer.start(URI.create(DataService.BASE_HOST).getPort(), dataFile());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String dataFile() throws Exception {
		// Override to serve another data file.
		return System.getProperty("ngrss.data");
	}

	protected static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs posted main-thread work, so replies from workers are handled before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// Gives worker threads time between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the last worker's reply arrive and be handled. */
	protected static void settle() {
		try {
			// A fixed pause. The condition that follows is always true, so it amounts to one idle
			// pass.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		waitFor(() -> true);
	}

	/** Starts the service the app last asked for, as the system would, and returns its intent. */
	protected static Intent runStartedService() throws Exception {
		// Each call takes the next queued intent, unlike peekNextStartedService. With none queued,
		// the intent is null and the next line throws.
		Intent intent = shadowOf(app()).getNextStartedService();
		Class<?> service = Class.forName(intent.getComponent().getClassName());
		// Created, then given one start command with flags 0 and start id 1.
		Robolectric.buildService((Class<android.app.Service>) service, intent).create().startCommand(0, 1);
		return intent;
	}

	/** Takes the network down and returns what was up, for setNetwork to bring back. */
	protected static NetworkInfo goOffline() {
		NetworkInfo online = connectivity().getActiveNetworkInfo();
		// A null active network is how offline looks to anything that reads getActiveNetworkInfo.
		setNetwork(null);
		return online;
	}

	protected static void setNetwork(NetworkInfo info) {
		shadowOf(connectivity()).setActiveNetworkInfo(info);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * A user past first use: the games and channels stored, the given games followed here and on
	 * the stand-in.
	 */
	protected static ArrayList<ObraTor> followGames(int... ids) {
		MainApplication app = app();
		ArrayList<ObraTor> games = app.getDataService().getGameLists();
		ArrayList<String> followed = new ArrayList<String>();
		ArrayList<String> channels = new ArrayList<String>();
		for (ObraTor game : games) {
			for (int id : ids) {
				if (game.getId() == id) {
					game.setFollowed(true);
					followed.add(String.valueOf(id));
					// One "-1" per followed id, so the two comma lists keep the same length.
					channels.add("-1");
				}
			}
		}
		// Stored with their followed flags already set.
		GameDatabaseUtil.insertGame(app.getDatabase(), games);
		GameDatabaseUtil.insertOrUpdateChannel(app.getDatabase(), app.getDataService().getChannelLists());
		app.getDataService().addFollow(app.getImei(), String.join(",", followed), String.join(",", channels));
		// False under the package name plus 1 marks first use as done; an unset key reads as first
		// use.
		app.getSharedPreferences().edit().putBoolean(app.getPackageName() + 1, false).commit();
		return games;
	}

	/** A GET on the stand-in, as the app's own HTTP helper makes it. */
	protected static String ngrss(String path) {
		return JHttpUtil.getResponseFromGet(DataService.BASE_HOST + path);
	}
}
