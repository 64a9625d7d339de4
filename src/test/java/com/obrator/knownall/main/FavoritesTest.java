/*
 * Covers FavoriteActivity with its edit mode and confirmed deletes, and NetDetailActivity opened
 * from a favourite row. savedFavourites adds two favourites to the server and runs the download
 * service, so each case starts with the same two rows on the server and in the local database. The
 * later one, 301, comes first. Deletes update the list at once, while the server learns of them
 * only after the screen is destroyed and the sync service runs. NetDetailActivity loads one entry
 * by id and finishes with connect_failed when the id is unknown or the network is down.
 */
package com.obrator.knownall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrator.knownall.AppTestBase;
import com.obrator.knownall.R;
import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.service.FavoriteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestBase {

	/** Favourites saved on the stand-in earlier, then downloaded as the first use does. */
	private static void savedFavourites() throws Exception {
		followGames(101);
		String imei = app().getImei();
		app().getDataService().addFavorite(imei, "1", "202");
		// Sleeping 1100 ms makes the second save time later by at least a full second, which fixes
		// the list order with 301 before 202.
		Thread.sleep(1100);
		app().getDataService().addFavorite(imei, "2", "301");
		app().startService(new Intent(app(), FavoriteService.class).setAction(FavoriteService.ACTION_DOWNLOADFAVORITE));
		runStartedService();
		// Both the server list and the local database must hold two favourites, so the download
		// has finished before any screen reads them.
		waitFor(() -> app().getDataService().getFavoriteList(imei).size() == 2
				&& com.obrator.knownall.service.GameDatabaseUtil.getFavoriteList(app().getDatabase()).size() == 2);
	}

	private static void confirmDelete(ListView list, int position) {
		// A null convertView builds a fresh row bound to that position. Its delete button opens
		// the dialog whose positive button confirms the removal.
		list.getAdapter().getView(position, null, list).findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void deleteAsksThenRemovesAndLeavingSyncsTheDeletion() throws Exception {
		savedFavourites();
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		FavoriteActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(301, ((FavoriteInfo) list.getAdapter().getItem(0)).getId());
		String time = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.time)).getText().toString();
		// Only hours and minutes are shown, two digits each. The message argument prints the
		// actual text if the match fails.
		assertTrue(time, time.matches("\\d\\d:\\d\\d"));

		activity.findViewById(R.id.edit).performClick();
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete).getVisibility());
		activity.findViewById(R.id.finish_edit).performClick();
		// Leaving edit mode makes the delete buttons INVISIBLE rather than GONE, so they still
		// take up space in each row.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.delete).getVisibility());
		activity.findViewById(R.id.edit).performClick();
		// Both deletes use position 0 because the first removal moves the remaining row up.
		confirmDelete(list, 0);
		confirmDelete(list, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_favorite).getVisibility());

		controller.pause().stop().destroy();
		// Destroying the screen started exactly the sync action, whose intent runStartedService
		// hands back.
		assertEquals(FavoriteService.ACTION_SYNCFAVORITE, runStartedService().getAction());
		// Once the deletions are synced, the server's favourite list for this IMEI is the empty
		// JSON array.
		waitFor(() -> "[]".equals(ngrss("/ngrss/favorite?imei=" + app().getImei())));
	}

	@Test
	public void aRowOpensNetDetailAndAnItemUncollectedThereIsDroppedOnReturn() throws Exception {
		savedFavourites();
		FavoriteActivity favorites = Robolectric.setupActivity(FavoriteActivity.class);
		ListView list = (ListView) favorites.findViewById(R.id.listView);
		// Position 1 is favourite 202, the Libao saved first, so the intent carries TYPE_LIBAO and
		// id 202.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(favorites).getNextStartedActivity();
		assertEquals(NetDetailActivity.TYPE_LIBAO, open.getIntExtra(NetDetailActivity.EXTRA_TYPE, -1));
		assertEquals(202, open.getIntExtra(NetDetailActivity.EXTRA_ID, -1));

		NetDetailActivity detail = Robolectric.buildActivity(NetDetailActivity.class, open).setup().get();
		// The body turns visible only after the entry has loaded, so the wait must come before the
		// name is read.
		waitFor(() -> detail.findViewById(R.id.body).getVisibility() == View.VISIBLE);
		assertEquals("至尊礼包", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		detail.findViewById(R.id.collect).performClick();
		assertEquals(detail.getString(R.string.collect),
				((TextView) detail.findViewById(R.id.collectText)).getText().toString());
		detail.findViewById(R.id.back).performClick();

		// The detail's result code and intent are delivered to the favourites screen by hand. The
		// uncollected 202 is then dropped and 301 stays.
		shadowOf(favorites).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(301, ((FavoriteInfo) list.getAdapter().getItem(0)).getId());
	}

	@Test
	public void netDetailOfflineOrUnknownIdSaysTheConnectionFailedAndCloses() {
		followGames(101);
		// Id 999 as a Huodong of game 101 names nothing the server knows.
		Intent unknown = new Intent(app(), NetDetailActivity.class).putExtra(NetDetailActivity.EXTRA_ID, 999)
				.putExtra(NetDetailActivity.EXTRA_GAME_ID, 101).putExtra(NetDetailActivity.EXTRA_TYPE,
						NetDetailActivity.TYPE_HUODONG);
		Activity detail = Robolectric.buildActivity(NetDetailActivity.class, unknown).setup().get();
		waitFor(detail::isFinishing);
		assertEquals(detail.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());

		// Resetting the toasts keeps the second check from passing on the toast left by the first
		// screen.
		ShadowToast.reset();
		goOffline();
		Activity offline = Robolectric.buildActivity(NetDetailActivity.class,
				new Intent(unknown).putExtra(NetDetailActivity.EXTRA_ID, 301)).setup().get();
		waitFor(offline::isFinishing);
		assertEquals(detail.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
	}
}
