/*
 * Lists the game list held by mApplication and lets the user follow or unfollow games. Each change
 * is written to the database before the in-memory game is changed. On destroy it asks MainService
 * to update games when the adapter's newAction returns true, and it broadcasts
 * ACTION_FOLLOW_STATE_CHANGED in either case.
 */
package com.obrator.knownall.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.adapter.GameSetAdapter;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.service.GameDatabaseUtil;
import com.obrator.knownall.service.MainService;

public class GameSetActivity extends BActivity implements View.OnClickListener {
	private static final String TAG = "GameSetActivity";
	private static final boolean DEBUG = true;

	public static final String ACTION_FOLLOW_STATE_CHANGED = "com.obrator.knownall.main.ACTION_FOLLOW_STATE_CHANGED";

	private GameSetAdapter mAdapter;

	private ListView mListView;

	private View.OnClickListener mFollowStateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int position = (Integer) view.getTag();
			ObraTor itemAtGame = mAdapter.getItem(position);

			// The last followed game can't be unfollowed: when the followed count is 1 and this
			// row is followed, only a toast is shown.
			if (mAdapter.getFollowedCount() == 1
					&& mAdapter.getItem(position).isFollowed()) {
				Toast.makeText(mActivity, R.string.empty_follow,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Both flags are inverted for the database write, and the in-memory item flips only if
			// that write succeeds, so the list and the database stay in step.
			boolean isSuccess = GameDatabaseUtil.updateFollowState(
					mApplication.getDatabase(), itemAtGame.getId(),
					!itemAtGame.isFollowed(), !itemAtGame.isCloud());
			if (isSuccess) {
				itemAtGame.setFollowed(!itemAtGame.isFollowed());
				itemAtGame.setCloud(!itemAtGame.isCloud());
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameset_activity);
		mListView = (ListView) findViewById(R.id.listView);

		mAdapter = new GameSetAdapter(mActivity, mApplication.getGameList(),
				mApplication.getImageLoader(), mApplication.getImageOptions());
		mAdapter.setOnFollowStateClickListener(mFollowStateClickListener);
		mListView.setAdapter(mAdapter);

		initView();
		addEvent();
	}

	private void initView() {

	}

	private void addEvent() {
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// The broadcast below is sent whether or not MainService was started here.
			if (mAdapter.newAction()) {
				Intent intent = new Intent(this, MainService.class);
				intent.setAction(MainService.ACTION_UPDATEGAME);
				startService(intent);
			}
			Intent intent = new Intent(ACTION_FOLLOW_STATE_CHANGED);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

}
