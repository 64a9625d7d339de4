/*
 * Shows the detail page for one libao or huodong, chosen by list position from the application's
 * cached lists. From this page the user can favorite the item, set or cancel an alarm for it, or
 * open its URL. onCreate reads three int extras and finds the matching game. initView must run
 * before initHuodongData or initLibaoData, which fill the views and set netChannelId,
 * netChannelName and favoriteId. setOtherData runs after them because it reads those three fields
 * to load the favorite and alarm state. Favorite toggles are written to the local database at
 * once, and onDestroy passes any change not yet mirrored remotely to FavoriteService.
 */
package com.obrator.knownall.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.FavoriteInfo;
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

public class DetailActivity extends BActivity implements View.OnClickListener {
	private static final String TAG = "DetailActivity";
	private static final boolean DEBUG = true;

	/**
	 * Intent extra keys. Each must be present with a value other than ERROR, or the activity
	 * closes right away.
	 */
	public static final String EXTRA_POSITION = "POSITION";
	public static final String EXTRA_TYPE = "TYPE";
	public static final String EXTRA_GAME_ID = "GAME_ID";
	public static final int ERROR = -1;
	/**
	 * Game whose id matches the GAME_ID extra. It is used only for the channel tip.
	 */
	private ObraTor obraTor;
	int type;// 1是礼包，2是活动
	int position;
	int gameId;

	// libao or huodong
	TextView title, title_ShuoMing, name, time, content, outOfDate, collect,
			setAlarmTextView;

	/**
	 * Channel id and name of the shown item, compared with the game's own channel in setOtherData.
	 */
	int netChannelId;
	String netChannelName;
	ImageView icon;

	TextView smallTipsText;

	LinearLayout rateLayout;
	boolean isOutOfDate = false;
	/**
	 * Mirrors whether an alarm row exists for favoriteId and type. onClick flips it only after the
	 * database call succeeds.
	 */
	boolean isSetAlarm;
	FavoriteInfo mFavoriteInfo;// 用于采集的信息
	/**
	 * Id of the shown item, taken from the libao or huodong. It is the key for both favorite and
	 * alarm rows.
	 */
	String favoriteId;

	Date endDate;

	LinearLayout setAlarmLayout;

	Libao libao;
	Huodong huodong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity.setContentView(R.layout.detail_activity);
		Intent intent = getIntent();
		position = intent.getIntExtra(EXTRA_POSITION, ERROR);
		gameId = intent.getIntExtra(EXTRA_GAME_ID, ERROR);
		type = intent.getIntExtra(EXTRA_TYPE, ERROR);
		// A missing extra falls back to ERROR (-1), so the page shows a failure toast and finishes
		// before building views. onDestroy then skips the upload because mFavoriteInfo is still
		// null.
		if (type == ERROR || position == ERROR || gameId == ERROR) {
			Toast.makeText(mActivity, R.string.failed_to_open,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ArrayList<ObraTor> lists = mApplication.getGameList();
		int size = lists.size();
		// The loop does not break, so if several games share the id, the last match wins. If none
		// match, obraTor stays null and setOtherData shows no channel tip.
		for (int i = 0; i < size; i++) {
			if (lists.get(i).getId() == gameId) {
				obraTor = lists.get(i);
			}
		}

		// Order matters: the views must exist before the init methods fill them, and setOtherData
		// needs the fields those methods set.
		initView();
		if (type == 2) {
			initHuodongData();
		} else if (type == 1) {
			initLibaoData();
		}
		setOtherData();
		addEvent();

	}

	@Override
	protected void onDestroy() {
		// isCloud false means a toggle in onClick has not yet been mirrored remotely. Example: a
		// new favorite starts with cloud=true and delete=true; one collect tap sets delete=false
		// and cloud=false, so this uploads with EXTRA_UPLOAD true. A second tap sets cloud back to
		// true, and nothing is sent.
		if (mFavoriteInfo != null && !mFavoriteInfo.isCloud()) {
			Intent intent = new Intent(this, FavoriteService.class);
			intent.setAction(FavoriteService.ACTION_UPLOADFAVORITE);
			intent.putExtra(GameDatabase.COLUMN_ID, favoriteId);
			intent.putExtra(GameDatabase.COLUMN_TYPE, String.valueOf(type));
			intent.putExtra(FavoriteService.EXTRA_UPLOAD,
					!mFavoriteInfo.isDelete());
			startService(intent);
		}
		// Runs on every destroy, including after the early finish in onCreate.
		mApplication.updateAlarmState();
		super.onDestroy();
	}

	private void setOtherData() {
		// When a stored favorite exists, the collect label follows its deleted flag: a deleted row
		// shows "collect", a live row shows "uncollect".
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
			// With no stored row, a new one is built from the shown item with cloud=true and
			// delete=true, meaning not favorited and nothing to sync. Integer.valueOf throws
			// NumberFormatException unless favoriteId is a decimal integer string.
			mFavoriteInfo = new FavoriteInfo();
			if (type == 2) {
				mFavoriteInfo.setChannelName(huodong.getChannelName());
				mFavoriteInfo.setGameName(huodong.getGameName());
				mFavoriteInfo.setIcon(huodong.getIcon());
				mFavoriteInfo.setTitle(huodong.getTitle());
				mFavoriteInfo.setType(2);
			} else {
				mFavoriteInfo.setChannelName(libao.getChannelName());
				mFavoriteInfo.setGameName(libao.getGameName());
				mFavoriteInfo.setIcon(libao.getIcon());
				mFavoriteInfo.setTitle(libao.getTitle());
				mFavoriteInfo.setType(1);
			}
			mFavoriteInfo.setId(Integer.valueOf(favoriteId));
			mFavoriteInfo.setGameId(gameId);
			mFavoriteInfo.setImei(mApplication.getImei());
			mFavoriteInfo.setDate(JDateUtil.getFormmatedCurrentTime());
			mFavoriteInfo.setCloud(true);
			mFavoriteInfo.setDelete(true);
			collect.setText(R.string.collect);
		}

		// The tip is shown when the game has no channel, or when its channel differs from the one
		// this gift pack or event belongs to. It is hidden when the ids match or the game is unknown.
		if (obraTor == null) {
			findViewById(R.id.small_tips_layout).setVisibility(View.GONE);
		} else if (obraTor.getChannel() == null) {
			findViewById(R.id.small_tips_layout).setVisibility(View.VISIBLE);
			smallTipsText.setText(getString(R.string.small_tips_content_null,
					netChannelName, obraTor.getName()));
		} else if (obraTor.getChannel().getId() != netChannelId) {
			findViewById(R.id.small_tips_layout).setVisibility(View.VISIBLE);
			smallTipsText.setText(getString(R.string.small_tips_content,
					netChannelName, obraTor.getName(), obraTor.getChannel()
							.getName()));
		} else {
			findViewById(R.id.small_tips_layout).setVisibility(View.GONE);
		}

	}

	// 活动详情页初始化数据
	private void initHuodongData() {
		// position indexes the application's current huodong list. get throws
		// IndexOutOfBoundsException when position is past its end.
		huodong = mApplication.getHuodongList().get(position);
		title.setText(R.string.huodong_detail);
		title_ShuoMing.setText(R.string.huodong_shuoming);
		name.setText(huodong.getTitle());
		time.setText(ViewUtil.getHuodongTime(mActivity,
				huodong.getStartDate(), huodong.getEndDate()));
		mApplication.getImageLoader().displayImage(huodong.getIcon(), icon,
				mApplication.getImageOptions());
		outOfDate.setText(R.string.huodong_out_of_date);
		content.setText(huodong.getContent());
		// Clears old views, then adds one rate view per point: a rate of 3 gives three views, and
		// zero or a negative rate gives none.
		rateLayout.removeAllViews();
		int rate = huodong.getRate();
		for (int i = 0; i < rate; i++) {
			rateLayout.addView(ViewUtil.createRateView(mActivity));
		}

		// The label stays INVISIBLE from initView when the end date is empty, parses to null, or
		// throws ParseException, which is only printed. Otherwise it is VISIBLE when
		// isOutOfDate(now, end) holds, and GONE if not.
		String endTime = huodong.getEndDate();
		if (!TextUtils.isEmpty(endTime)) {
			try {
				Date date = JDateUtil.parseDateDetailType(endTime);
				if (date != null) {
					if (JDateUtil.isOutOfDate(new Date(), date)) {
						outOfDate.setVisibility(View.VISIBLE);
					} else {
						outOfDate.setVisibility(View.GONE);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// setOtherData reads these three fields right after this method returns.
		netChannelId = huodong.getChannelId();
		netChannelName = huodong.getChannelName();
		favoriteId = huodong.getId();
	}

	// 礼包详情页初始化数据
	private void initLibaoData() {
		// Mirrors initHuodongData, except that the time text also includes the district.
		libao = mApplication.getLibaoList().get(position);
		title.setText(R.string.libao_detail);
		title_ShuoMing.setText(R.string.libao_shuoming);
		name.setText(libao.getTitle());
		time.setText(ViewUtil.getLibaoTime(mActivity, libao.getDistrict(),
				libao.getStartDate(), libao.getEndDate()));
		mApplication.getImageLoader().displayImage(libao.getIcon(), icon,
				mApplication.getImageOptions());
		outOfDate.setText(R.string.libao_out_of_date);
		content.setText(libao.getContent());
		rateLayout.removeAllViews();
		int rate = libao.getRate();
		for (int i = 0; i < rate; i++) {
			rateLayout.addView(ViewUtil.createRateView(mActivity));
		}
		// Same visibility outcome as for huodong: INVISIBLE when the date is empty or unparseable,
		// otherwise VISIBLE or GONE.
		String endTime = libao.getEndDate();
		if (!TextUtils.isEmpty(endTime)) {
			try {
				Date date = JDateUtil.parseDateDetailType(endTime);
				if (date != null) {
					if (JDateUtil.isOutOfDate(new Date(), date)) {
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

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_ShuoMing = (TextView) findViewById(R.id.title_shuoming);
		name = (TextView) findViewById(R.id.name);
		outOfDate = (TextView) findViewById(R.id.outOfDate);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		rateLayout = (LinearLayout) findViewById(R.id.rateLayout);
		collect = (TextView) findViewById(R.id.collectText);
		smallTipsText = (TextView) findViewById(R.id.small_tips_content);
		icon = (ImageView) findViewById(R.id.icon);
		// Hidden until an init method has checked the end date. INVISIBLE keeps its space in the
		// layout.
		outOfDate.setVisibility(View.INVISIBLE);

		setAlarmTextView = (TextView) findViewById(R.id.setAlarmText);
	}

	private void addEvent() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.join).setOnClickListener(this);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.setAlarm).setOnClickListener(this);
	}

	/**
	 * true shows the cancel label on the pressed colour. false restores the set label and the
	 * green drawable.
	 */
	private void updateViewAlarmState(boolean alarmResult) {
		if (alarmResult) {
			setAlarmTextView.setText(R.string.cancel_alarm_clock);
			findViewById(R.id.setAlarm).setBackgroundColor(
					getResources().getColor(R.color.detailpage_set_alarm_pressed));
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
			// The delete flag is flipped before the insert and restored if it returns 0 or less,
			// so memory matches the table. Each success toggles isCloud, so two successful taps
			// cancel out and onDestroy uploads nothing.
			if (mFavoriteInfo.isDelete()) {
				mFavoriteInfo.setDelete(false);
				if (GameDatabaseUtil.insertFavorite(mApplication.getDatabase(),
						mFavoriteInfo) > 0) {
					mFavoriteInfo.setCloud(!mFavoriteInfo.isCloud());
					collect.setText(R.string.uncollect);
					Toast.makeText(mActivity, R.string.collect_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					mFavoriteInfo.setDelete(true);
					Toast.makeText(mActivity, R.string.collect_failed, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Soft delete by id and type. If it fails, the flag returns to false and the label
				// stays "uncollect".
				mFavoriteInfo.setDelete(true);
				boolean result = GameDatabaseUtil.deleteFavoriteSoft(
						mApplication.getDatabase(), mFavoriteInfo.getId(), type);
				if (result) {
					mFavoriteInfo.setCloud(!mFavoriteInfo.isCloud());
					collect.setText(R.string.collect);
					Toast.makeText(mActivity, R.string.uncollect_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					mFavoriteInfo.setDelete(false);
					Toast.makeText(mActivity, R.string.uncollect_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.join:
			// Opens the item's URL with whatever app handles ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (type == 2) {
				intent.setData(Uri.parse(huodong.getUrl()));
			} else if (type == 1) {
				intent.setData(Uri.parse(libao.getUrl()));
			}
			startActivity(intent);
			break;
		case R.id.setAlarm:
			// The flag and button change only when the database call succeeds, and a toast reports
			// either outcome. Insertion takes the whole item, while deletion uses favoriteId and
			// type.
			boolean alarmResult = false;
			if (isSetAlarm) {
				alarmResult = GameDatabaseUtil.deleteAlarm(
						mApplication.getDatabase(),
						favoriteId, String.valueOf(type));
				if (alarmResult) {
					updateViewAlarmState(false);
					isSetAlarm = false;
				}
				Toast.makeText(
						mActivity,
						alarmResult ? R.string.cancel_alarm_success
								: R.string.cancel_alarm_failed, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (type == 2) {
					alarmResult = GameDatabaseUtil.insertHuodongAlarm(
							mApplication.getDatabase(), huodong);
				} else {
					alarmResult = GameDatabaseUtil.insertLibaoAlarm(
							mApplication.getDatabase(), libao);
				}
				if (alarmResult) {
					updateViewAlarmState(true);
					isSetAlarm = true;
				}
				Toast.makeText(
						mActivity,
						alarmResult ? R.string.set_alarm_success
								: R.string.set_alarm_failed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

}
