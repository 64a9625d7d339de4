/*
 * Lists the channel list held by mApplication and completes first-run setup when the user taps
 * start. That tap writes the per-version flag that isFirstUse reads, registers push tags for the
 * followed games, asks MainService to insert games and opens MainActivity. The back button only
 * closes this screen and leaves the flag unset, so GameScanActivity runs setup again the next time
 * it starts.
 */
package com.obrator.knownall.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obrator.knownall.R;
import com.obrator.knownall.adapter.ChannelAdapter;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.service.MainService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class IntroduceActivity extends BActivity implements View.OnClickListener {

	private ChannelAdapter mAdapter;
	private ListView mListView;
	private ProgressDialog mProgressDialog;

	/**
	 * 推送标签
	 */
	private String pushtag = "obrator";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_activity);

		mListView = (ListView) findViewById(R.id.listView);

		mAdapter = new ChannelAdapter(mActivity, mApplication.getChanelList(),
				mApplication.getImageLoader(), mApplication.getImageOptions());
		mListView.setAdapter(mAdapter);

		findViewById(R.id.start_to_use_layout).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

	}

	// 保存布尔false至sharepreferences，代表不是第一次安装使用
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.start_to_use_layout:

			// markInuse runs before MainActivity opens so the flag is already written. If the
			// package lookup fails, the flag stays unset and setup appears again next time.
			markInuse();
			setTag();
			Intent intent = new Intent(this, MainService.class);
			intent.setAction(MainService.ACTION_INSERTGAME);
			startService(intent);
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	private void setTag() {

		ArrayList<ObraTor> list = mApplication.getGameList();
		// Each followed game gives a push tag of pushtag plus its id, for example id 12 gives
		// "obrator12". LinkedHashSet drops duplicates and keeps list order.
		Set<String> tags = new LinkedHashSet<String>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ObraTor game = list.get(i);
			if (game.isFollowed()) {
				tags.add(pushtag + game.getId());
			}
		}
		// The tags come from the followed flags on mApplication's game list, so the choices made
		// in GameScanActivity's checklist decide which tags are registered.
		JPushInterface.setAliasAndTags(mActivity, null, tags);
	}

	/**
	 * Writes false under the package name plus version code, the same key isFirstUse reads. commit
	 * writes synchronously and returns whether the write succeeded; a failed package lookup
	 * returns false without writing.
	 */
	public boolean markInuse() {
		boolean result = false;
		PackageInfo pInfo;
		try {
			pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			SharedPreferences sharedPreferences = mApplication.getSharedPreferences();
			SharedPreferences.Editor edit = sharedPreferences.edit();
			result = edit.putBoolean(getPackageName() + pInfo.versionCode, false).commit();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads channels from the data service while a progress dialog is shown, and on success
	 * replaces the adapter with a new ChannelAdapter built from the result.
	 */
	class LoadChannelTask extends AsyncTask<Void, Void, ArrayList<GameChannel>> {
		boolean isNetAvailable;

		@Override
		protected void onPreExecute() {

			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getText(R.string.loading));
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, so onPostExecute does not run and
					// the list stays as it was.
					cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<GameChannel> doInBackground(Void... params) {

			ArrayList<GameChannel> result = null;
			isNetAvailable = isNetConnected();
			if (!isNetAvailable) {
				cancel(true);
			} else {
				if (!isCancelled()) {
					result = mApplication.getDataService().getChannelLists();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<GameChannel> result) {
			mProgressDialog.dismiss();
			if (!isCancelled()) {
				if (result != null) {
					if (!isNetAvailable) {
						Toast.makeText(mActivity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
					} else {
						mAdapter = new ChannelAdapter(mActivity, result, mApplication.getImageLoader(), mApplication.getImageOptions());
						mListView.setAdapter(mAdapter);
					}
				}
			}
		}
	}

}
