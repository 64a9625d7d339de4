/*
 * Main screen with a tabbed pager, a custom action-bar title showing the current game, and a
 * sliding side menu. On creation it loads the channel and game lists from the database into
 * MainApplication, unless they are already cached there. It then restores the current game from
 * preferences and shows its name. Picking a game in the title popup, or a follow-state broadcast
 * that leaves the current game unfollowed, saves a new game, retitles the bar and passes the
 * change to the Kaifu, Libao and Huodong fragments through TabsAdapter. All game state lives in
 * MainApplication, so it survives this activity being recreated.
 */
package com.obrator.knownall.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obrator.knownall.R;
import com.obrator.knownall.adapter.GroupAdapter;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.fragment.HuodongFragment;
import com.obrator.knownall.fragment.KaifuFragment;
import com.obrator.knownall.fragment.LibaoFragment;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.util.ViewUtil;
import com.obrator.knownall.viewpager.TabPageIndicator;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Also the click listener for the menu button, the title and the refresh button. getSlidingMenu,
 * toggle and getSupportActionBar are inherited from BaseActivity or its parents.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;

    /**
     * Preference key holding the current game's id as a string, written by saveNowGame and read by
     * initNowGame.
     */
    public static final String KEY_LAST_GAME = "lastGame";

    /**
     * Tab positions in the pager: TabsAdapter, the refresh button and updateAllPage all expect the
     * Kaifu, Libao and Huodong fragments at 0, 1 and 2.
     */
    public static final int ID_KAIFU = 0;
    public static final int ID_LIBAO = 1;
    public static final int ID_HUODONG = 2;

    /**
     * Preference key holding the day-of-week number of the last update check.
     */
    public static final String PREF_UPDATE_DAY = "updateday";

    /**
     * Broadcast that makes this activity recheck the current game after a follow change; it is
     * received only between onCreate and onDestroy.
     */
    private static final String ACTION_FOLLOW_STATE_CHANGED = "com.obrator.knownall.main.ACTION_FOLLOW_STATE_CHANGED";

    private TextView mTextViewTitle;
    private String[] mTabTitles;

    private MainApplication mApplication;

    ViewPager mViewPager;
    TabsAdapter mTabsAdapter;
    private LinearLayout mRefreshLayout;
    private LinearLayout mTitleLayout;
    TabPageIndicator mPageIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (MainApplication) getApplication();
        setContentView(R.layout.maintabs);

        // Turns on error reporting for the analytics agent.
        MobclickAgent.onError(this);

        // A missing stored day defaults to a different day, so on first run the update check also
        // runs and markToday records the day.
        boolean isNewDay = isNewDay(mApplication.getSharedPreferences());
        if (isNewDay) {//每天一次检查更新
            UmengUpdateAgent.update(this);
            markToday(mApplication.getSharedPreferences());
        }

        // Replies to user feedback are shown as an alert dialog.
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

        mTabTitles = getResources().getStringArray(R.array.mainitems);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter creates each tab fragment up front, so getItem can hand them out before the
        // pager has shown them.
        mTabsAdapter = new TabsAdapter(this, getSupportFragmentManager(), mTabTitles);

        mViewPager.setAdapter(mTabsAdapter);
        mPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setCurrentItem(0);

        // The first tab starts selected, so the side menu opens from a swipe anywhere;
        // onPageSelected changes this per tab.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setBehindWidth((int) getResources().getDimension(R.dimen.sliding_menu_width));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        // Inflated with a null parent, so the layout params given below decide its size in the
        // action bar.
        View actionbarTitle = LayoutInflater.from(this).inflate(R.layout.head, null);
        mTitleLayout = (LinearLayout) actionbarTitle.findViewById(R.id.titleLayout);
        mTextViewTitle = (TextView) actionbarTitle.findViewById(R.id.title);
        mRefreshLayout = (LinearLayout) actionbarTitle.findViewById(R.id.main_refresh);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionbarTitle, params);
        actionBar.setDisplayShowCustomEnabled(true);

        //初始化数据，要传入数据库对象
        SQLiteDatabase db = mApplication.getDatabase();
        // Order matters: the game list is built from the channel list, and the current game is
        // picked from the game list.
        initChannel(db);
        initGame(db, mApplication.getChanelList());
        initNowGame(mApplication.getGameList(), db, mApplication.getChanelList());

        // Must follow both the title inflation and initNowGame, as it writes the current game's
        // name into mTextViewTitle.
        updateGameTitle(mApplication.getObraTor());

        // Runs after the title views are found, because it sets listeners on them.
        addEvent();

        // Paired with unregisterReceiver in onDestroy.
        IntentFilter intentFilter = new IntentFilter(ACTION_FOLLOW_STATE_CHANGED);
        intentFilter.setPriority(1000);
        registerReceiver(mFollowStateChangeReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking needs these matching onResume and onPause calls.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Converts dp to pixels and adds 0.5 for rounding, but returns the float without truncating;
     * for example 200 dp at density 1.5 gives 300.5.
     */
    private float getDp(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (float) (dp * dm.density + 0.5);
    }

    /**
     * Queries the database only when the cached channel list is null or empty, so a recreated
     * activity reuses the list.
     */
    public void initChannel(SQLiteDatabase db) {
        ArrayList<GameChannel> channelList = mApplication.getChanelList();
        if (channelList == null || channelList.size() == 0) {
            channelList = GameDatabaseUtil.getChannelList(db);
            mApplication.setChanelList(channelList);
        }
    }

    /**
     * Loads games only when the cached list is null; an empty list is kept as it is.
     */
    public void initGame(SQLiteDatabase db, ArrayList<GameChannel> channelList) {
        ArrayList<ObraTor> gameList = mApplication.getGameList();
        if (gameList == null) {
            gameList = GameDatabaseUtil.getGameList(db, channelList);
            mApplication.setGameList(gameList);
        }
    }

    /**
     * With no stored id the first game is chosen; otherwise the whole list is scanned, so with
     * duplicate ids the last match wins. With an empty list nothing is set.
     */
    public void initNowGame(ArrayList<ObraTor> gameList, SQLiteDatabase db, ArrayList<GameChannel> channelList) {
        String lastGame = mApplication.getSharedPreferences().getString(KEY_LAST_GAME, "");

        if (gameList.size() > 0) {
            ObraTor nGame = null;

            if (TextUtils.isEmpty(lastGame)) {
                nGame = gameList.get(0);
            } else {
                // The list's own instance, so that follow changes made on the list reach it.
                for (ObraTor game : gameList) {
                    if (String.valueOf(game.getId()).equals(lastGame)) {
                        nGame = game;
                    }
                }
            }

            mApplication.setObraTor(nGame);
        }
    }

    /**
     * Stores the id synchronously with commit, so the next initNowGame restores this game.
     */
    public void saveNowGame(ObraTor ngame) {
        mApplication.setObraTor(ngame);
        mApplication.getSharedPreferences()
                .edit()
                .putString(KEY_LAST_GAME, String.valueOf(ngame.getId()))
                .commit();
    }

    private void updateGameTitle(ObraTor nGame) {

        mTextViewTitle.setText(nGame.getName());

    }

    /**
     * Stops the shared image loader and removes the receiver added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mApplication.getImageLoader().stop();
        unregisterReceiver(mFollowStateChangeReceiver);
    }

    private void addEvent() {
        findViewById(R.id.main_menu_layout).setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Descendant focus is blocked while the page switches, so no focusable child takes
                // focus during the change; the previous setting is then restored.
                int descendantFocusability = mViewPager.getDescendantFocusability();
                mViewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                mViewPager.setCurrentItem(position);
                mViewPager.setDescendantFocusability(descendantFocusability);

                // On the first tab a swipe anywhere opens the menu; on the others only edge swipes
                // do, leaving horizontal swipes to the pager.
                switch (position) {
                case ID_KAIFU:
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                    break;

                default:
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The menu button toggles the side menu, the title opens the game popup below it, and
        // refresh reloads only the tab now shown.
        switch (v.getId()) {
        case R.id.main_menu_layout:
            MainActivity.this.toggle();
            break;

        case R.id.titleLayout:
            showWindow(findViewById(R.id.title));
            break;

        case R.id.main_refresh:
            // Positions other than 0 to 2 do nothing.
            switch (mViewPager.getCurrentItem()) {
            case MainActivity.ID_KAIFU:
                // getItem returns the fragment the pager shows, kept by instantiateItem, so this
                // refreshes the shown page.
                KaifuFragment k = (KaifuFragment) mTabsAdapter.getItem(ID_KAIFU);
                k.refresh();
                break;
            case MainActivity.ID_LIBAO:
                LibaoFragment l = (LibaoFragment) mTabsAdapter.getItem(ID_LIBAO);
                l.refresh();
                break;
            case MainActivity.ID_HUODONG:
                HuodongFragment h = (HuodongFragment) mTabsAdapter.getItem(ID_HUODONG);
                h.refresh();
                break;
            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    private View view;

    private ListView lv_group;

    private GroupAdapter mGroupAdapter;

    private PopupWindow pw;

    /**
     * Holds one instance of each tab fragment, the one the pager shows once it is instantiated.
     * Positions 0 to 2 map to the ID_ constants, and any other position gets an empty Fragment.
     */
    public static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Tab titles; their count sets the number of pages.
         */
        String[] titles;
        Context mContext;
        KaifuFragment kaifuFragment;
        LibaoFragment libaoFragment;
        HuodongFragment huodongFragment;

        public TabsAdapter(Context context, FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
            mContext = context;
            kaifuFragment = new KaifuFragment();
            libaoFragment = new LibaoFragment();
            huodongFragment = new HuodongFragment();

        }

        /**
         * Returns the held instance for positions 0 to 2, so repeated calls give the same
         * fragment; FragmentPagerAdapter calls this only when no fragment exists yet for a
         * position.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;

            switch (position) {
            case ID_KAIFU:
                f = kaifuFragment;
                break;

            case ID_LIBAO:
                f = libaoFragment;
                break;
            case ID_HUODONG:
                f = huodongFragment;
                break;

            default:
                f = new Fragment();
                break;
            }
            return f;
        }

        /**
         * After the activity is recreated the pager shows the restored fragments, not the ones
         * made in the constructor, so the shown ones are kept for getItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object f = super.instantiateItem(container, position);
            switch (position) {
            case ID_KAIFU:
                kaifuFragment = (KaifuFragment) f;
                break;
            case ID_LIBAO:
                libaoFragment = (LibaoFragment) f;
                break;
            case ID_HUODONG:
                huodongFragment = (HuodongFragment) f;
                break;
            default:
                break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the same array that sets getCount, so every page position is in range.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Builds the popup once and reuses it on later calls, refreshing the list each time. The width
     * is 200 converted by ViewUtil.getDp, and the height wraps the list.
     */
    private void showWindow(View parent) {

        if (pw == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.group_list, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            mGroupAdapter = new GroupAdapter(this, mApplication.getGameList());
            lv_group.setAdapter(mGroupAdapter);
            pw = new PopupWindow(view,  (int) ViewUtil.getDp(mApplication, 200),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mGroupAdapter.updateList();
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // With focus, outside touch and a background drawable set, tapping outside the popup
        // dismisses it.
        pw.setBackgroundDrawable(new BitmapDrawable());

        // Centres the popup under the title: a 400 px title and a 300 px popup give an x offset of
        // 200 - 150 = 50.
        int xPos = (parent.getWidth() / 2) - (pw.getWidth() / 2);

        pw.showAsDropDown(parent, xPos, 0);
        // The listener is set again on each showing; picking a game saves it, retitles the bar,
        // updates the tabs and closes the popup.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObraTor ngame = mGroupAdapter.getItem(position);
                saveNowGame(ngame);
                updateGameTitle(ngame);
                updateAllPage(ngame);
                if (pw != null) {
                    pw.dismiss();
                }

            }
        });
    }

    /**
     * The Kaifu tab is always set up with the new game; the other two get changeGame only when
     * isFirst returns false.
     */
    private void updateAllPage(ObraTor ngame) {
        KaifuFragment kaifuFragment = (KaifuFragment) mTabsAdapter.getItem(ID_KAIFU);

        kaifuFragment.setUp(ngame);

        LibaoFragment libaoFragment = (LibaoFragment) mTabsAdapter.getItem(ID_LIBAO);

        if (!libaoFragment.isFirst()) {
            libaoFragment.changeGame();
        }

        HuodongFragment huodongFragment = (HuodongFragment) mTabsAdapter.getItem(ID_HUODONG);

        if (!huodongFragment.isFirst()) {
            huodongFragment.changeGame();
        }
    }

    /**
     * Refreshes the popup list if it has been built. If the current game is no longer followed, it
     * switches to the first followed game in list order; if none is followed, the current game
     * stays.
     */
    BroadcastReceiver mFollowStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_FOLLOW_STATE_CHANGED.equals(action)) {

                if (mGroupAdapter != null) {
                    mGroupAdapter.updateList();
                    mGroupAdapter.notifyDataSetChanged();
                }

                ObraTor now = mApplication.getObraTor();

                if (!now.isFollowed()) {
                    ArrayList<ObraTor> list = mApplication.getGameList();
                    int size = list.size();

                    for (int i = 0; i < size; i++) {
                        ObraTor n = list.get(i);
                        if (n.isFollowed()) {
                            mApplication.setObraTor(n);

                            saveNowGame(n);
                            updateGameTitle(n);
                            updateAllPage(n);

                            break;
                        }
                    }
                }

            }
        }

    };

    /**
     * Compares Date.getDay, the weekday from 0 for Sunday to 6, with the stored weekday. With
     * nothing stored the default is today minus one, so on a Sunday it is -1, which never matches,
     * and the result is true.
     */
    public static boolean isNewDay(SharedPreferences sharedPreferences) {
        int today = new Date().getDay();//获取今天是星期几
        int lastDay = sharedPreferences.getInt(PREF_UPDATE_DAY, today - 1);

        if (lastDay == today) {
            return false;
        }

        return true;

    }

    /**
     * Stores today's weekday number with a synchronous commit.
     */
    private void markToday(SharedPreferences sharedPreferences) {
        int today = new Date().getDay();
        sharedPreferences.edit().putInt(PREF_UPDATE_DAY, today).commit();
    }

}
