/*
 * Decides at launch whether the app needs first-run setup. If it does, it loads game channels and
 * games from the data service, puts games whose name matches an installed app's label first and
 * marks them followed, and shows a checklist for toggling follows. isFirstUse reads a flag stored
 * per app version; once that flag is set, the activity skips setup, asks MainService to sync when
 * isNewDay says so, and hands over to MainActivity. LoadGameTask does the network work off the
 * main thread and stores its results on mApplication. It also sets isNextStep, so the next-step
 * button either moves on to IntroduceActivity or reruns the load.
 */
package com.obrator.knownall.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.service.FavoriteService;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.service.MainService;
import com.obrator.knownall.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameScanActivity extends BActivity implements View.OnClickListener {
	private static final String TAG = "GameScanActivity";
	private static final boolean DEBUG = true;
	/**
	 * Dialog id used both by the showDialog calls and by onCreateDialog for the exit confirmation.
	 */
	private static final int ID_EXIT = 1;

	private ListView mListView;
	private ControlAdapter mAdapter;

	private LoadGameTask mLoadGameTask;
	private View mNextStepLayout;
	private TextView mNextStepText;
	/**
	 * True means the next-step button opens IntroduceActivity. LoadGameTask sets it false after a
	 * failed load, so the same button reruns the load instead.
	 */
	boolean isNextStep = true;

	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gamescan_activity);
		
		// These listeners are set before the first-use check, but mListView and the back listener
		// are set only in the first-use branch, because the other branch finishes at once.
		findViewById(R.id.nextStep_layout).setOnClickListener(this);
		findViewById(R.id.retry).setOnClickListener(this);
		mNextStepText = (TextView) findViewById(R.id.nextStepText);
		loadingView = findViewById(R.id.loadingLayout);
		mNextStepLayout = findViewById(R.id.nextStep_layout);

		if (isFirstUse()) {
			mListView = (ListView) findViewById(R.id.listView);
			findViewById(R.id.back).setOnClickListener(this);

			mLoadGameTask = new LoadGameTask();
			mLoadGameTask.execute();

			// The favorite download is started alongside LoadGameTask, and nothing here waits for
			// it.
			Intent downloadFavorIntent = new Intent(this, FavoriteService.class);
			downloadFavorIntent
					.setAction(FavoriteService.ACTION_DOWNLOADFAVORITE);
			startService(downloadFavorIntent);
		} else {
			// A returning user gets a MainService sync only when isNewDay reports a new day, then
			// goes straight to MainActivity.
			boolean isNew = isNewDay(mApplication.getSharedPreferences());
			if (isNew) {
				Intent intent = new Intent(this, MainService.class);
				intent.setAction(MainService.ACTION_SYNCGAME);
				startService(intent);
			}
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Date.getDay returns the weekday, from 0 for Sunday to 6, and compares it with the stored
	 * "day" value. The default of day - 1 can never equal day, so a missing key counts as a new
	 * day: on a Wednesday day is 3, the default is 2, and the result is true.
	 */
	public static boolean isNewDay(SharedPreferences preferences) {
		boolean isNew = false;
		int day = new Date().getDay();
		int oldDay = preferences.getInt("day", day - 1);
		if (oldDay != day) {
			isNew = true;
		}
		return isNew;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption stops a running load, and a cancelled AsyncTask does not
		// run onPostExecute, so no callback touches the views of a destroyed activity.
		if (mLoadGameTask != null) {
			mLoadGameTask.cancel(true);
			mLoadGameTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			showDialog(ID_EXIT);
			break;
		case R.id.retry:
			// Any earlier task is cancelled first so that its result can't later replace the
			// adapter built by the new task.
			if (mLoadGameTask != null) {
				mLoadGameTask.cancel(true);
			}
			mLoadGameTask = new LoadGameTask();
			mLoadGameTask.execute();
			break;
		case R.id.nextStep_layout:
			// While mAdapter is still null no check is made; once it exists, at least one followed
			// game is needed before moving on.
			if (mAdapter != null && mAdapter.getSelectedCount() == 0) {
				Toast.makeText(mActivity, R.string.no_game_followed, Toast.LENGTH_SHORT).show();
				break;
			}
			
			// isNextStep is false only after a failed load, so this click reloads instead of
			// moving on.
			if (isNextStep) {
				startActivity(new Intent(this, IntroduceActivity.class));
				finish();
			} else {
				if (mLoadGameTask != null) {
					mLoadGameTask.cancel(true);
				}
				mLoadGameTask = new LoadGameTask();
				mLoadGameTask.execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * isNetAvailable is written on the background thread and read in onPostExecute to choose which
	 * failure message to show.
	 */
	class LoadGameTask extends AsyncTask<Void, Void, ArrayList<ObraTor>> {
		boolean isNetAvailable;

		@Override
		protected void onPreExecute() {
			// The next-step button is disabled for the whole load so it can't act on a half-built
			// list; onPostExecute turns it back on.
			loadingView.setVisibility(View.VISIBLE);
			findViewById(R.id.retry).setVisibility(View.GONE);
			mNextStepLayout.setEnabled(false);
			mNextStepLayout.setClickable(false);
		}

		@Override
		protected ArrayList<ObraTor> doInBackground(Void... params) {

			ArrayList<ObraTor> result = null;
			isNetAvailable = isNetConnected();
			if (!isNetAvailable) {
				// 无网络时返回null, 由onPostExecute提示
			} else {
				if (!isCancelled()) {
					ArrayList<GameChannel> channelList = mApplication
							.getChanelList();
					if (channelList != null) {
						channelList.clear();
					}
					channelList = mApplication.getDataService()
							.getChannelLists();
					// Games are fetched only after a non-empty channel list arrives; that list is
					// stored, written to the database and passed to markGame. A null or empty
					// channel list leaves result null, which onPostExecute reports as a server
					// failure.
					if (channelList != null && channelList.size() != 0) {

						mApplication.setChanelList(channelList);
						GameDatabaseUtil.insertGameChannel(
								mApplication.getDatabase(),
								mApplication.getChanelList());

						result = mApplication.getDataService().getGameLists();
						markGame(result, channelList);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<ObraTor> result) {
			loadingView.setVisibility(View.GONE);
			mNextStepLayout.setEnabled(true);
			mNextStepLayout.setClickable(true);

			// There are three outcomes. No network gives a connection toast, loaded games build
			// the checklist, and a null or empty result gives a server toast; both failures show
			// the retry view and set isNextStep false.
			if (!isNetAvailable) {
				Toast.makeText(mActivity, R.string.connect_failed,
						Toast.LENGTH_SHORT).show();
				findViewById(R.id.retry).setVisibility(View.VISIBLE);
				isNextStep = false;
			} else {
				if (!isCancelled()) {
					if (result != null && result.size() != 0) {
						isNextStep = true;
						// The adapter wraps the same list object that was passed to setGameList,
						// so toggling a row changes the game objects held by mApplication.
						mApplication.setGameList(result);

						mAdapter = new ControlAdapter(result);
						mListView.setAdapter(mAdapter);
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										mAdapter.toggleItem(position);
									}
								});
					} else {
						Toast.makeText(mActivity,
								R.string.connect_server_failed,
								Toast.LENGTH_SHORT).show();
						findViewById(R.id.retry).setVisibility(View.VISIBLE);
						isNextStep = false;
					}
				}
			}
		}

	}

	/**
	 * Checks every installed app against the game list by its visible label and its package name.
	 * Each match is moved to index 0, so the game matched last ends up first.
	 */
	public void markGame(ArrayList<ObraTor> gameList,
			ArrayList<GameChannel> channelLists) {
		if (gameList == null || gameList.size() == 0) {
			return;
		}

		PackageManager pm = getPackageManager();
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(0);

		int size = listAppcations.size();
		for (int i = 0; i < size; i++) {

			ApplicationInfo applicationInfo = listAppcations.get(i);
			setGameFollowState(gameList, pm.getApplicationLabel(applicationInfo)
					.toString(), applicationInfo.packageName, channelLists);

		}

	}

	/**
	 * 渠道名为4399:cn.4399.chongchong。设备渠道为4399:cn.4399.chongchong.aaaa。
	 * 根据渠道名的分号分割对比keywords。
	 * 
	 * @param gameList
	 * @param name
	 * @param packageName
	 * @param channelLists
	 */
	public void setGameFollowState(ArrayList<ObraTor> gameList, String name,
			String packageName, ArrayList<GameChannel> channelLists) {
		// An app with an empty label can't match any game, so the method returns early.
		if (gameList == null || gameList.size() == 0 || TextUtils.isEmpty(name)) {
			return;
		}

		int size = gameList.size();
		for (int i = 0; i < size; i++) {
			ObraTor game = gameList.get(i);
			// The app label must equal the trimmed game name exactly, including case.
			if (name.equals(game.getName().trim())) {

				String officialPackageName = game.getOfficialPackageName();
				// Moving the match to the front keeps the index loop correct. Removing index i and
				// inserting at 0 shifts only the entries before i: [A, B, C] with B matched at i =
				// 1 becomes [B, A, C], and i = 2 still reaches C.
				gameList.remove(game);
				gameList.add(0, game);

				game.setFollowed(true);
				game.setCloud(false);

				// An app installed under the official package name gets no channel. Otherwise the
				// official name is removed from the installed package name and the remainder is
				// tested against each channel's semicolon-separated keywords. For example,
				// official com.example.game installed as com.example.game.uc leaves .uc, which
				// matches the keyword uc.
				if (!packageName.equals(officialPackageName)) {

					int length = channelLists.size();

					String compareName = packageName.replace(officialPackageName.trim(), "");

					for (int j = 0; j < length; j++) {
						GameChannel channel = channelLists.get(j);
						if (!TextUtils.isEmpty(channel.getKeywords())) {
							String[] keywords = channel.getKeywords()
									.split(";");
							int keywordsSize = keywords.length;
							for (int k = 0; k < keywordsSize; k++) {
								if (compareName.contains(keywords[k])) {
									game.setChannel(channel);
									// The break leaves only this channel's keyword loop; later
									// channels are still checked, so the last matching channel in
									// channelLists is the one kept.
									break;
								}
							}
						}

					}
				}

			}
		}

	}

	/**
	 * Checklist adapter over the loaded games. Row taps and the check box both go through
	 * toggleItem, and getSelectedCount decides whether the next-step button may proceed.
	 */
	class ControlAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		/**
		 * Holds the item of the row bound most recently by getView; it is used only within that
		 * call.
		 */
		private ObraTor mItem;
		
		private ArrayList<ObraTor> mArrayList;

		private ImageLoader mImageloader;
		private DisplayImageOptions mImageOptions;
		

		public ControlAdapter(ArrayList<ObraTor> arrayList) {
			mArrayList = arrayList;
			mInflater = getLayoutInflater();
			mImageloader = mApplication.getImageLoader();
			mImageOptions = mApplication.getImageOptions();
		}
		
		public int getSelectedCount() {
			int selectedCount = 0;
			int size = mArrayList.size();
			for (int i = 0; i < size; i++) {
				ObraTor game = mArrayList.get(i);
				if (game.isFollowed()) {
					selectedCount++;
				}
			}
			return selectedCount;
		}
		
		/**
		 * Flips followed and cloud together, so a game marked by markGame keeps the two flags
		 * opposite, then redraws the list so the check image updates.
		 */
		public void toggleItem(int position) {
			ObraTor item = getItem(position);
			item.setFollowed(!item.isFollowed());
			item.setCloud(!item.isCloud());
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public ObraTor getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A recycled view without a ViewHolder tag is inflated again instead of being cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.gamescan_activity_item, null);
				viewHolder = new ViewHolder();

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.rateLayout = (LinearLayout) convertView
						.findViewById(R.id.rateLayout);
				viewHolder.size = (TextView) convertView
						.findViewById(R.id.size);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.type);
				viewHolder.checkImage = (ImageView) convertView
						.findViewById(R.id.checkImage);
				viewHolder.checkLayout = (LinearLayout) convertView
						.findViewById(R.id.app_checklayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mItem = getItem(position);
			if (mItem != null) {
				bindViewWithValue(viewHolder, mItem, position);
			}

			return convertView;
		}
		
		public void bindViewWithValue(ViewHolder viewHolder, ObraTor item, int position) {
			mImageloader.displayImage(item.getIcon(),
					viewHolder.icon, mImageOptions);
			viewHolder.name.setText(item.getName());
			viewHolder.size.setText(item.getSize());
			viewHolder.type.setText(item.getType());

			viewHolder.checkImage
					.setImageResource(item.isFollowed() ? R.drawable.checkbox_checked
							: R.drawable.checkbox_nomal);
			// The row position is kept in the check layout's tag because one listener serves every
			// row. It is reset on each bind because a recycled view can show a different position.
			viewHolder.checkLayout.setTag(position);
			viewHolder.checkLayout.setOnClickListener(mItemCheckChangeListener);

			int count = item.getRate();

			// Recycled rows still hold the stars of their previous game, so the layout is cleared
			// before adding one rate view per point: a rate of 3 adds three views, and 0 or less
			// adds none.
			viewHolder.rateLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				viewHolder.rateLayout.addView(ViewUtil.createRateView(mActivity));
			}
		}

		private View.OnClickListener mItemCheckChangeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toggleItem(position);
			}
		};

		class ViewHolder {
			ImageView icon;
			TextView name;
			LinearLayout rateLayout;
			TextView size;
			TextView type;
			ImageView checkImage;
			LinearLayout checkLayout;
		}
	}

	/**
	 * The key is the package name joined with the version code, for example "com.obrator.knownall"
	 * + 12 gives "com.obrator.knownall12". A missing key means first use, so each new version code
	 * counts as first use again. IntroduceActivity.markInuse writes false under the same key. If
	 * the package lookup fails, this returns true.
	 */
	public boolean isFirstUse() {
		boolean result = true;
		PackageInfo pInfo;
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			SharedPreferences sharedPreferences = mApplication.getSharedPreferences();
			result = sharedPreferences.getBoolean(
					getPackageName() + pInfo.versionCode, true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 keeps a held back key from reopening the dialog. That back press is
		// consumed, so only the dialog can finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(ID_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case ID_EXIT:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.exit_confirm)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
