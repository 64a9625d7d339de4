/*
 * Shows the detail page of a libao or huodong entry and lets the user open its link, favorite it
 * and set an alarm for it. onCreate calls receiveDatas to check the intent extras and load the
 * game from the local database, then starts LoadDetailTask to fetch the detail over the network.
 * When the task finishes, onPostExecute fills the views through initLibaoData or initHuodongData,
 * then setOtherData reads the favorite and alarm state, and only then does addEvent attach the
 * click handlers. Favorite and alarm changes are written to the local database at once. onDestroy
 * asks FavoriteService to sync any favorite change that is not yet marked as in the cloud.
 */
package com.obrator.knownall.main;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.service.FavoriteService;
import com.obrator.knownall.service.GameDatabase;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.util.JDateUtil;
import com.obrator.knownall.util.ViewUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class NetDetailActivity extends BActivity implements View.OnClickListener {

	private static final boolean DEBUG = true;
	private static final String TAG = "NetDetailActivity";

	/**
	 * Serves two purposes: it is the default for any intent extra that is missing, and it is the
	 * result code finish sends back to FavoriteActivity.
	 */
	public static final int ERROR = -1;

	public static final String EXTRA_ID = "id";
	public static final String EXTRA_GAME_ID = "obratorId";
	public static final String EXTRA_TYPE = "type";
	/**
	 * Database rows use the type minus one, so TYPE_LIBAO is stored as 1 and TYPE_HUODONG as 2. No
	 * detail request exists for TYPE_KAIFU, so for that type the task returns null and the page
	 * closes.
	 */
	public static final int TYPE_KAIFU = 1;// 开服
	public static final int TYPE_LIBAO = 2;// 礼包
	public static final int TYPE_HUODONG = 3;// 活动

	private int mType;
	private int mId;
	private ObraTor mGame;
	LoadDetailTask mDetailTask;
	private TextView title;
	private TextView title_ShuoMing;
	private TextView name;
	private TextView outOfDate;
	private TextView content;
	private TextView time;
	private TextView collect;
	private LinearLayout rateLayout;
	private ImageView icon;
	private TextView smallTipsText;

	Libao libao;
	Huodong huodong;
	int netChannelId;
	String netChannelName;
	String favoriteId;
	boolean isSetAlarm;
	/**
	 * Kept in memory until onDestroy. isDelete() means "not favorited", and isCloud() false means
	 * the last change has not been uploaded yet.
	 */
	FavoriteInfo mFavoriteInfo;
	private int mRequestCode;

	private int mFavoritePostion;
	TextView setAlarmTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdetail_activity);
		// receiveDatas has already called finish when it returns false, so the views are never set
		// up for a page that is closing.
		if (receiveDatas()) {
			initView();
			findViewById(R.id.body).setVisibility(View.GONE);
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			findViewById(R.id.foot).setVisibility(View.INVISIBLE);
			mDetailTask = new LoadDetailTask();
			mDetailTask.execute();
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		// Cancelling the task stops onPostExecute from running and touching the views of a
		// destroyed activity.
		if (mDetailTask != null) {
			mDetailTask.cancel(true);
		}

		mDetailTask = null;

		// Each successful toggle in onClick flips the cloud flag. After one toggle it is false and
		// an upload is sent. After two toggles it is back to true and nothing is sent.
		if (mFavoriteInfo != null && !mFavoriteInfo.isCloud()) {
			Intent intent = new Intent(this, FavoriteService.class);
			intent.setAction(FavoriteService.ACTION_UPLOADFAVORITE);
			intent.putExtra(GameDatabase.COLUMN_ID, favoriteId);
			// True asks the service to upload the favorite, false asks it to remove the favorite.
			intent.putExtra(FavoriteService.EXTRA_UPLOAD, !mFavoriteInfo.isDelete());

			// Here the fallback is 2 (the huodong value). onClick and setOtherData fall back to 0
			// instead. For TYPE_LIBAO the extra is "1".
			int type = TYPE_HUODONG - 1;
			if (mType == TYPE_HUODONG) {
				type = TYPE_HUODONG - 1;
			} else if (mType == TYPE_LIBAO) {
				type = TYPE_LIBAO - 1;
			}

			intent.putExtra(GameDatabase.COLUMN_TYPE, String.valueOf(type));
			startService(intent);
		}

		// Runs whether or not an alarm was changed on this page, so the application's alarm state
		// is refreshed on every exit.
		mApplication.updateAlarmState();
	}

	public void finish() {
		// Hands the list position back only when the page was opened from the favorites list and
		// the entry was un-favorited here without a sync, so the caller can drop that row.
		// receiveDatas can call finish before mFavoriteInfo exists; the null check covers that
		// case.
		if (mFavoriteInfo != null && !mFavoriteInfo.isCloud()
				&& mRequestCode == FavoriteActivity.REQUEST_OPEN_FAVORITE && mFavoriteInfo.isDelete()) {
			Intent intent = new Intent();
			intent.putExtra(FavoriteActivity.EXTRA_POSITION, mFavoritePostion);
			setResult(ERROR, intent);
		}
		super.finish();
	}

	private boolean receiveDatas() {
		Intent intent = getIntent();
		mId = intent.getIntExtra(EXTRA_ID, ERROR);
		int gameId = intent.getIntExtra(EXTRA_GAME_ID, ERROR);
		mType = intent.getIntExtra(EXTRA_TYPE, ERROR);
		mRequestCode = intent.getIntExtra(FavoriteActivity.EXTRA_REQUESTCODE, ERROR);
		// A request from the favorites list must carry the row position; without it, finish could
		// not report which row to drop.
		if (mRequestCode == FavoriteActivity.REQUEST_OPEN_FAVORITE) {
			mFavoritePostion = intent.getIntExtra(FavoriteActivity.EXTRA_POSITION, ERROR);
			if (mFavoritePostion == ERROR) {
				Toast.makeText(mActivity, R.string.failed_to_open,
						Toast.LENGTH_SHORT).show();
				finish();
				return false;
			}
		}
		if (mType == ERROR || mId == ERROR || gameId == ERROR) {
			Toast.makeText(mActivity, R.string.failed_to_open,
					Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}
		ArrayList<GameChannel> channels = mApplication.getChanelList();
		// Falls back to reading the channels from the database when the application's cached list
		// is null or empty.
		if (channels == null || channels.size() == 0) {
			channels = GameDatabaseUtil
					.getChannelList(mApplication.getDatabase());
		}
		mGame = GameDatabaseUtil.getGameById(mApplication.getDatabase(),
				String.valueOf(gameId), channels);

		return true;
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_ShuoMing = (TextView) findViewById(R.id.title_shuoming);
		name = (TextView) findViewById(R.id.name);
		outOfDate = (TextView) findViewById(R.id.outOfDate);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		collect = (TextView) findViewById(R.id.collectText);
		smallTipsText = (TextView) findViewById(R.id.small_tips_content);
		rateLayout = (LinearLayout) findViewById(R.id.rateLayout);
		icon = (ImageView) findViewById(R.id.icon);
		outOfDate.setVisibility(View.INVISIBLE);
		setAlarmTextView = (TextView) findViewById(R.id.setAlarmText);
	}

	/**
	 * Returns true only when an active network exists and reports itself as connected. Any network
	 * type counts.
	 */
	public boolean isNetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mApplication
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean isNetAvailable = activeNetInfo != null
				&& activeNetInfo.isConnected();
		return isNetAvailable;
	}

	/**
	 * Must run before setOtherData, because it sets favoriteId, netChannelId and netChannelName,
	 * which setOtherData reads.
	 */
	public void initLibaoData() {
		title.setText(R.string.libao_detail);
		title_ShuoMing.setText(R.string.libao_shuoming);
		name.setText(libao.getTitle());

		time.setText(ViewUtil.getLibaoTime(mActivity, libao.getDistrict(),
				libao.getStartDate(), libao.getEndDate()));

		mApplication.getImageLoader().displayImage(libao.getIcon(), icon,
				mApplication.getImageOptions());

		outOfDate.setText(R.string.libao_out_of_date);
		content.setText(libao.getContent());

		// Clearing the layout first keeps the icons from adding up. One icon is added per rating
		// point, so a rate of 3 shows three icons and 0 shows none.
		rateLayout.removeAllViews();
		int rate = libao.getRate();
		for (int i = 0; i < rate; i++) {
			rateLayout.addView(ViewUtil.createRateView(mActivity));
		}

		String endTime = libao.getEndDate();
		// outOfDate starts INVISIBLE in initView. A past end date makes it VISIBLE, a future one
		// makes it GONE. An empty or unparsable end date leaves it INVISIBLE.
		if (!TextUtils.isEmpty(endTime)) {
			try {
				Date endDate = JDateUtil.parseDateDetailType(endTime);
				if (endDate != null) {
					Date currentDate = new Date();
					if (JDateUtil.isOutOfDate(currentDate, endDate)) {
						outOfDate.setVisibility(View.VISIBLE);
					} else {
						outOfDate.setVisibility(View.GONE);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		netChannelId = libao.getChannelId();
		netChannelName = libao.getChannelName();
		favoriteId = libao.getId();
	}

	/**
	 * Same steps as initLibaoData, applied to the huodong fields. huodong has no district, so its
	 * time text is built from the two dates only.
	 */
	public void initHuodongData() {
		title.setText(R.string.huodong_detail);
		title_ShuoMing.setText(R.string.huodong_shuoming);
		name.setText(huodong.getTitle());
		time.setText(ViewUtil.getHuodongTime(mActivity,
				huodong.getStartDate(), huodong.getEndDate()));

		mApplication.getImageLoader().displayImage(huodong.getIcon(), icon,
				mApplication.getImageOptions());

		outOfDate.setText(R.string.huodong_out_of_date);
		content.setText(huodong.getContent());

		rateLayout.removeAllViews();
		int rate = huodong.getRate();
		for (int i = 0; i < rate; i++) {
			rateLayout.addView(ViewUtil.createRateView(mActivity));
		}

		String endTime = huodong.getEndDate();
		if (!TextUtils.isEmpty(endTime)) {
			try {
				Date endDate = JDateUtil.parseDateDetailType(endTime);
				if (endDate != null) {
					Date currentDate = new Date();
					if (JDateUtil.isOutOfDate(currentDate, endDate)) {
						outOfDate.setVisibility(View.VISIBLE);
					} else {
						outOfDate.setVisibility(View.GONE);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		netChannelId = huodong.getChannelId();
		netChannelName = huodong.getChannelName();
		favoriteId = huodong.getId();
	}

	private void setOtherData() {
		// Maps the page type to the stored type: huodong gives 2, libao gives 1, and anything else
		// gives 0.
		int type = 0;
		if (mType == TYPE_HUODONG) {
			type = TYPE_HUODONG - 1;
		} else if (mType == TYPE_LIBAO) {
			type = TYPE_LIBAO - 1;
		}
		// 收藏
		mFavoriteInfo = GameDatabaseUtil.getFavoriteInfo(
				mApplication.getDatabase(), favoriteId, type);

		isSetAlarm = GameDatabaseUtil.isExistAlarm(mApplication.getDatabase(),
				favoriteId, String.valueOf(type));
		updateViewAlarmState(isSetAlarm);

		if (mFavoriteInfo != null) {
			if (mFavoriteInfo.isDelete()) {
				collect.setText(R.string.collect);
			} else {
				collect.setText(R.string.uncollect);
			}
		} else {
			// With no stored row, a new entry is built and marked deleted and in the cloud. That
			// means "not favorited, nothing to sync", so closing the page without tapping collect
			// starts no upload.
			mFavoriteInfo = new FavoriteInfo();
			// Every type other than huodong is filled from libao.
			if (type != TYPE_HUODONG - 1) {
				mFavoriteInfo.setChannelName(libao.getChannelName());
				mFavoriteInfo.setGameName(libao.getGameName());
				mFavoriteInfo.setIcon(libao.getIcon());
				mFavoriteInfo.setTitle(libao.getTitle());
				mFavoriteInfo.setType(TYPE_LIBAO - 1);
			} else {
				mFavoriteInfo.setChannelName(huodong.getChannelName());
				mFavoriteInfo.setGameName(huodong.getGameName());
				mFavoriteInfo.setIcon(huodong.getIcon());
				mFavoriteInfo.setTitle(huodong.getTitle());
				mFavoriteInfo.setType(TYPE_HUODONG - 1);
			}

			// favoriteId must be numeric text; otherwise Integer.valueOf throws a
			// NumberFormatException.
			mFavoriteInfo.setId(Integer.valueOf(favoriteId));
			mFavoriteInfo.setGameId(mGame.getId());
			mFavoriteInfo.setImei(mApplication.getImei());
			mFavoriteInfo.setDate(JDateUtil.getFormmatedCurrentTime());
			mFavoriteInfo.setCloud(true);
			mFavoriteInfo.setDelete(true);
			collect.setText(R.string.collect);
		}
		// 是否是自己选择的游戏频道
		if (mGame.getChannel() == null) {
			findViewById(R.id.small_tips_layout).setVisibility(View.VISIBLE);
			smallTipsText.setText(getString(R.string.small_tips_content_null,
					netChannelName, mGame.getName()));
		} else if (mGame.getChannel().getId() != netChannelId) {
			findViewById(R.id.small_tips_layout).setVisibility(View.VISIBLE);
			smallTipsText.setText(getString(R.string.small_tips_content,
					netChannelName, mGame.getName(), mGame.getChannel()
							.getName()));
		} else {
			findViewById(R.id.small_tips_layout).setVisibility(View.GONE);
		}
	}

	private void addEvent() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.join).setOnClickListener(this);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.setAlarm).setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void updateViewAlarmState(boolean result) {
		if (result) {
			setAlarmTextView.setText(R.string.cancel_alarm_clock);
			findViewById(R.id.setAlarm).setBackgroundColor(
					getResources().getColor(
							R.color.detailpage_set_alarm_pressed));
		} else {
			setAlarmTextView.setText(R.string.set_alarm);
			findViewById(R.id.setAlarm).setBackgroundResource(
					R.drawable.button_green_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.collect:
			// The flag is changed before the database write and put back if the write fails, so
			// the in-memory state always matches the database.
			if (mFavoriteInfo.isDelete()) {
				mFavoriteInfo.setDelete(false);
				// 写入收藏
				long result = GameDatabaseUtil.insertFavorite(
						mApplication.getDatabase(), mFavoriteInfo);
				// The insert counts as a success only for a positive row id.
				if (result > 0) {
					// The cloud flag is flipped, not set, so a favorite and an un-favorite in the
					// same visit cancel out and onDestroy uploads nothing.
					mFavoriteInfo.setCloud(!mFavoriteInfo.isCloud());
					collect.setText(R.string.uncollect);
					Toast.makeText(mActivity, R.string.collect_success,
							Toast.LENGTH_SHORT).show();
				} else {
					mFavoriteInfo.setDelete(true);
					Toast.makeText(mActivity, R.string.collect_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				int type = 0;
				if (mType == TYPE_HUODONG) {
					type = TYPE_HUODONG - 1;
				} else if (mType == TYPE_LIBAO) {
					type = TYPE_LIBAO - 1;
				}

				mFavoriteInfo.setDelete(true);
				// A soft delete keeps the row and only marks it deleted. onDestroy and the sync
				// service act on that mark.
				boolean result = GameDatabaseUtil.deleteFavoriteSoft(
						mApplication.getDatabase(), mFavoriteInfo.getId(), type);
				if (result) {
					mFavoriteInfo.setCloud(!mFavoriteInfo.isCloud());
					collect.setText(R.string.collect);
					Toast.makeText(mActivity, R.string.uncollect_success,
							Toast.LENGTH_SHORT).show();
				} else {
					mFavoriteInfo.setDelete(false);
					Toast.makeText(mActivity, R.string.uncollect_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.join:
			// Opens the entry's link in whatever app handles the URL. For a type other than libao
			// or huodong, the intent has no data.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (mType == TYPE_HUODONG) {
				intent.setData(Uri.parse(huodong.getUrl()));
			} else if (mType == TYPE_LIBAO) {
				intent.setData(Uri.parse(libao.getUrl()));
			}
			startActivity(intent);
			break;
		case R.id.setAlarm:
		{
			int type = 0;
			if (mType == TYPE_HUODONG) {
				type = TYPE_HUODONG - 1;
			} else if (mType == TYPE_LIBAO) {
				type = TYPE_LIBAO - 1;
			}

			boolean result = false;
			// isSetAlarm comes from setOtherData and is updated only when the database call
			// succeeds. A failed call leaves the button as it was and only shows a toast.
			if (isSetAlarm) {
				result = GameDatabaseUtil.deleteAlarm(
						mApplication.getDatabase(), favoriteId,
						String.valueOf(type));
				if (result) {
					isSetAlarm = false;
					updateViewAlarmState(false);
				}
				Toast.makeText(mActivity,
						result ? R.string.cancel_alarm_success
								: R.string.cancel_alarm_failed,
						Toast.LENGTH_SHORT).show();
			} else {
				// Every type other than huodong stores a libao alarm.
				if (type == TYPE_HUODONG - 1) {
					result = GameDatabaseUtil.insertHuodongAlarm(
							mApplication.getDatabase(), huodong);
				} else {
					result = GameDatabaseUtil.insertLibaoAlarm(
							mApplication.getDatabase(), libao);
				}

				if (result) {
					isSetAlarm = true;
					updateViewAlarmState(true);
				}
				Toast.makeText(mActivity,
						result ? R.string.set_alarm_success
								: R.string.set_alarm_failed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		default:
			break;
		}
	}

	class LoadDetailTask extends AsyncTask<Void, Void, Object> {

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order,
		 * so the value is set before it is read.
		 */
		boolean isNetAvailable;

		@Override
		protected void onPreExecute() {
			// Repeats the loading state that onCreate already shows, so running the task again
			// would hide stale content.
			findViewById(R.id.body).setVisibility(View.GONE);
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			findViewById(R.id.foot).setVisibility(View.INVISIBLE);
		}

		@Override
		protected Object doInBackground(Void... params) {
			isNetAvailable = isNetConnected();
			Object detail = null;

			// Without a connection, no request is made and onPostExecute reports it.
			if (!isNetAvailable) {
				// 无网络时返回null, 由onPostExecute提示
			} else {
				// Both requests identify the entry by the game id, the device IMEI and the entry
				// id. Any other type leaves detail null.
				if (mType == TYPE_LIBAO) {
					detail = mApplication.getDataService().getDetailLibao(
							String.valueOf(mGame.getId()),
							mApplication.getImei(), String.valueOf(mId));
				} else if (mType == TYPE_HUODONG) {
					detail = mApplication.getDataService().getDetailHuodong(
							String.valueOf(mGame.getId()),
							mApplication.getImei(), String.valueOf(mId));
				}
			}

			return detail;
		}

		@Override
		protected void onPostExecute(Object result) {
			findViewById(R.id.loading).setVisibility(View.GONE);
			// A null result covers a failed request, a missing connection and an unsupported type.
			// Each of these shows the connection-failed toast and closes the page.
			if (!isNetAvailable || result == null) {// 连接失败
				Toast.makeText(mActivity, R.string.connect_failed,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (result != null) {
					if (mType == TYPE_HUODONG) {
						huodong = (Huodong) result;
						initHuodongData();
					} else if (mType == TYPE_LIBAO) {
						libao = (Libao) result;
						initLibaoData();
					}
					// setOtherData depends on favoriteId and the channel fields set just above,
					// and the click handlers are attached only after that. So no button can act on
					// a mFavoriteInfo that has not been loaded.
					setOtherData();
					addEvent();
					findViewById(R.id.body).setVisibility(View.VISIBLE);
					findViewById(R.id.foot).setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
