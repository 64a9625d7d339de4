/*
 * Drives MainActivity's three tabs (kaifu, Libao, Huodong), the title popup that switches the
 * current game, the slide menu, the back-to-exit dialog and AboutActivity. open sets the followed
 * games and the last game id in shared preferences before starting the activity. Tab fragments
 * come from mTabsAdapter, and each ListView wraps its rows between a loading header and a more
 * footer, which rows and footer step around. Paging, refresh, offline reuse of the kaifu list and
 * the empty view are checked against the data file. In that file one opening date is moved to
 * today by dataFile.
 */
package com.obrator.knownall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrator.knownall.AppTestBase;
import com.obrator.knownall.R;
import com.obrator.knownall.util.JDateUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/** The sample data with game 102's opening moved to today. */
	@Override
	protected String dataFile() throws Exception {
		// Parses the base data file as UTF-8 JSON, rewrites one START_DATE, and saves the result
		// to a new temp file whose path is returned.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(super.dataFile())), "UTF-8"));
		// Index 3 is the fourth "servers" entry. Its date becomes today at 20:30:00 with the date
		// part from JDateUtil, and the kaifu case below reads it as game 102's opening.
		data.getJSONArray("servers").getJSONObject(3).put("START_DATE", JDateUtil.getFormmatedCurrentDate() + " 20:30:00");
		Path file = Files.createTempFile("ngrss", ".json");
		Files.write(file, data.toString().getBytes("UTF-8"));
		return file.toString();
	}

	private static MainActivity open(String currentGame, int... followed) {
		// Followed games are set before the current game is written, and setup() then runs the
		// activity up to resume so its tabs exist.
		followGames(followed);
		app().getSharedPreferences().edit().putString(MainActivity.KEY_LAST_GAME, currentGame).commit();
		return Robolectric.setupActivity(MainActivity.class);
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.listView);
	}

	/** The tab's own rows, without the loading header and "more" footer. */
	private static Adapter rows(Fragment fragment) {
		// The header and footer make the list's adapter a HeaderViewListAdapter. The wrapped
		// adapter gives only the tab's own count and items.
		return ((HeaderViewListAdapter) list(fragment).getAdapter()).getWrappedAdapter();
	}

	private static View footer(Fragment fragment) {
		ListView list = list(fragment);
		// The footer sits at the last position of the full adapter and is built fresh with no
		// convertView.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void tapMore(Fragment fragment) {
		View footer = footer(fragment);
		// performClick returns false when the view has no click listener. In that case the tap
		// falls back to the parent layout.
		if (!footer.findViewById(R.id.moreLayout).performClick()) {
			footer.findViewById(R.id.moreLayout_parent).performClick();
		}
	}

	private static TextView title(MainActivity activity) {
		return (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
	}

	@Test
	public void titlePopupSwitchesTheCurrentGameAndReloadsTheTabs() {
		MainActivity activity = open("101", 101, 102);
		assertEquals("刀塔传奇", title(activity).getText().toString());

		activity.getSupportActionBar().getCustomView().findViewById(R.id.titleLayout).performClick();
		// The popup lists the followed games, and position 1 picks the second one, game 102.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView games = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		assertEquals(2, games.getAdapter().getCount());
		games.performItemClick(null, 1, 1);

		assertEquals("102", app().getSharedPreferences().getString(MainActivity.KEY_LAST_GAME, ""));
		assertEquals("我叫MT", title(activity).getText().toString());
		Fragment libao = activity.mTabsAdapter.getItem(MainActivity.ID_LIBAO);
		// Switching reloads the Libao tab, and game 102 has exactly one Libao, "公测礼包".
		waitFor(() -> rows(libao).getCount() == 1 && "公测礼包".equals(((com.obrator.knownall.bean.Libao) rows(libao).getItem(0)).getTitle()));
	}

	@Test
	public void kaifuListsFollowedGamesCurrentFirstTodayInColourAndIsCachedForOffline() {
		MainActivity activity = open("102", 101, 102);
		Fragment kaifu = activity.mTabsAdapter.getItem(MainActivity.ID_KAIFU);
		Adapter rows = ((HeaderViewListAdapter) list(kaifu).getAdapter()).getWrappedAdapter();
		// Two followed games give two kaifu rows. With "102" current, 我叫MT comes first although it
		// was followed second.
		waitFor(() -> rows.getCount() == 2);
		View first = rows.getView(0, null, list(kaifu));
		assertEquals("我叫MT", ((TextView) first.findViewById(R.id.name)).getText().toString());
		TextView time = (TextView) ((LinearLayout) first.findViewById(R.id.serviceLayout)).getChildAt(0)
				.findViewById(R.id.time);
		// The opening moved to today by dataFile reads as today's text with 20:30 and uses the
		// today_kaifu colour. Other openings show month-day and time, as in "12-20 10:00".
		assertEquals(activity.getString(R.string.today, "20:30"), time.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.today_kaifu), time.getCurrentTextColor());
		View second = rows.getView(1, null, list(kaifu));
		TextView other = (TextView) ((LinearLayout) second.findViewById(R.id.serviceLayout)).getChildAt(0)
				.findViewById(R.id.time);
		assertEquals("12-20 10:00", other.getText().toString());

		// Clearing the application's kaifu list and going offline leaves the new activity only its
		// stored copy. It shows retry and still lists both rows.
		app().setKaifuList(null);
		goOffline();
		MainActivity offline = Robolectric.setupActivity(MainActivity.class);
		Fragment cached = offline.mTabsAdapter.getItem(MainActivity.ID_KAIFU);
		waitFor(() -> cached.getView().findViewById(R.id.retry).getVisibility() == View.VISIBLE);
		assertEquals(2, ((HeaderViewListAdapter) list(cached).getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void libaoMorePagesOnByTheLastIdAndAnEmptyAnswerShowsTheEmptyView() {
		MainActivity activity = open("101", 101, 103);
		Fragment libao = activity.mTabsAdapter.getItem(MainActivity.ID_LIBAO);
		// With games 101 and 103 followed, the first Libao page has 3 rows and the footer offers
		// more.
		waitFor(() -> rows(libao).getCount() == 3);
		assertEquals(View.VISIBLE, footer(libao).findViewById(R.id.moreLayout_parent).getVisibility());
		tapMore(libao);
		tapMore(libao);
		// Waiting for at least five rows and then settling lets any late load finish. The exact
		// count of 5 would then catch a page added twice by the double tap.
		waitFor(() -> rows(libao).getCount() >= 5);
		settle();
		assertEquals(5, rows(libao).getCount());
		// With no further page, the more layout is GONE.
		assertEquals(View.GONE, footer(libao).findViewById(R.id.moreLayout_parent).getVisibility());

		// The loading header takes list position 0, so list position 5 is the fifth row and the
		// intent carries position 4. Type 1 marks a Libao.
		list(libao).performItemClick(null, 5, 5);
		android.content.Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra(DetailActivity.EXTRA_POSITION, -1));
		assertEquals(1, detail.getIntExtra(DetailActivity.EXTRA_TYPE, -1));

		activity.getSupportActionBar().getCustomView().findViewById(R.id.titleLayout).performClick();
		((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup))
				.performItemClick(null, 1, 1);
		TextView empty = (TextView) libao.getView().findViewById(R.id.empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_libao), empty.getText().toString());
	}

	@Test
	public void huodongMorePagesOnAndRefreshStartsOver() {
		MainActivity activity = open("101", 101);
		activity.mPageIndicator.setCurrentItem(MainActivity.ID_HUODONG);
		// The Huodong fragment is read again only after its view exists, since rows() needs
		// getView().
		waitFor(() -> activity.mTabsAdapter.getItem(MainActivity.ID_HUODONG).getView() != null);
		Fragment huodong = activity.mTabsAdapter.getItem(MainActivity.ID_HUODONG);
		waitFor(() -> rows(huodong).getCount() == 3);
		tapMore(huodong);
		waitFor(() -> rows(huodong).getCount() == 4);
		// Position 0 is the loading header, so clicking it starts no activity.
		list(huodong).performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		activity.getSupportActionBar().getCustomView().findViewById(R.id.main_refresh).performClick();
		// Refresh starts over from the first page, so the count drops from 4 back to 3.
		waitFor(() -> rows(huodong).getCount() == 3);
	}

	@Test
	public void aRecreatedMainScreenRefreshesTheTabItShows() {
		followGames(101, 102);
		// recreate() destroys and rebuilds the activity. The kaifu fragment from the new
		// mTabsAdapter must be added, and refresh must fill it with both followed games.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		MainActivity activity = controller.get();
		Fragment kaifu = activity.mTabsAdapter.getItem(MainActivity.ID_KAIFU);
		assertTrue(kaifu.isAdded());
		activity.getSupportActionBar().getCustomView().findViewById(R.id.main_refresh).performClick();
		waitFor(() -> rows(kaifu).getCount() == 2);
	}

	@Test
	public void offlineTabsKeepTheirListAndSayTheConnectionFailed() {
		// goOffline returns the network info in use before, which setNetwork restores at the end.
		NetworkInfo online = goOffline();
		MainActivity activity = open("101", 101);
		Fragment libao = activity.mTabsAdapter.getItem(MainActivity.ID_LIBAO);
		waitFor(() -> activity.getString(R.string.connect_failed).equals(ShadowToast.getTextOfLatestToast())
				&& libao.getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		// The offline load ends with the connect_failed toast, the loading layout GONE and no
		// rows.
		assertEquals(0, rows(libao).getCount());
		setNetwork(online);
	}

	@Test
	public void menuSlidesAndOpensItsScreensAndBackAsksToExit() {
		MainActivity activity = open("101", 101);
		View menu = activity.findViewById(R.id.menu_frame);
		// The menu starts hidden. The menu button and the MENU key each open it, and opening a
		// screen from it hides it again.
		assertFalse(menu.isShown());
		activity.findViewById(R.id.main_menu_layout).performClick();
		assertTrue(menu.isShown());
		activity.findViewById(R.id.menu_favorite).performClick();
		assertEquals(FavoriteActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(menu.isShown());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isShown());
		activity.findViewById(R.id.menu_about).performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A full BACK press, down then up, opens the exit_confirm dialog instead of finishing.
		// Only the positive button finishes the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.exit_confirm), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
	}

	@Test
	public void aboutListsTheChannelsWithTheTeam() {
		followGames(101);
		app().setChanelList(app().getDataService().getChannelLists());
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		ListView list = (ListView) about.findViewById(R.id.listView);
		// Four channels plus one more row. Item 1 is the first channel, "4399", so the extra row
		// sits at position 0.
		assertEquals(4 + 1, list.getAdapter().getCount());
		assertEquals("4399", ((com.obrator.knownall.bean.GameChannel) list.getAdapter().getItem(1)).getName());
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}
}
