package com.obrator.knownall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrator.knownall.main.MainApplication;
import com.obrator.knownall.service.DataService;
import com.obrator.knownall.util.JHttpUtil;
import com.obrator.ngrss.NgrssServer;

import java.net.URI;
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
		server = NgrssServer.start(URI.create(DataService.BASE_HOST).getPort(), dataFile());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String dataFile() throws Exception {
		return System.getProperty("ngrss.data");
	}

	protected static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the service the app last asked for, as the system would, and returns its intent. */
	protected static Intent runStartedService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		Class<?> service = Class.forName(intent.getComponent().getClassName());
		Robolectric.buildService((Class<android.app.Service>) service, intent).create().startCommand(0, 1);
		return intent;
	}

	protected static void goOffline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A GET on the stand-in, as the app's own HTTP helper makes it. */
	protected static String ngrss(String path) {
		return JHttpUtil.getResponseFromGet(DataService.BASE_HOST + path);
	}
}
