/*
 * A started service (not bindable) that runs game-list work on background threads and gets results
 * back on a Handler. For the update and insert actions, UpdateGameListThread saves the game list
 * to SQLite and/or sends follow and unfollow ids to the network. The handler restarts it, keeping
 * the halves that already succeeded, until both succeed or three runs have been made. The sync
 * action fetches channels and games, reorders them and assigns channels by matching installed
 * apps, and saves them. It then starts FavoriteService. Each path ends with stopSelf.
 */
package com.obrator.knownall.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.main.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class MainService extends Service {
	private static final boolean DEBUG = true;
	private static final String TAG = "MainService";
	
	/**
	 * Intent actions read in onStart. Any other action, or a null intent, does nothing.
	 */
	public static final String ACTION_UPDATEGAME = "com.obrator.knownall.service.MainService_UPDATEGAME";
	public static final String ACTION_INSERTGAME = "com.obrator.knownall.service.MainService_INSERTGAME";
	public static final String ACTION_SYNCGAME = "com.obrator.knownall.service.MainService_SYNCGAME";
	
	/**
	 * Message.what codes that worker threads send to mHandler.
	 */
	static final int ID_UPDATEGAMELIST = 100;
	static final int ID_SYNCGAMELIST = 101;
	
	/**
	 * Number of UpdateGameListThread runs since the last update or insert request. It is static,
	 * so every instance shares it. Worker threads increment it in run, and the handler reads it
	 * when deciding whether to retry.
	 */
	static int updateGameCount = 0;
	
	/**
	 * Bundle keys that carry each run's local and network results back to the handler.
	 */
	static final String KEY_UPDATE_OBRATOR_LOCAL = "obrator_local";
	static final String KEY_UPDATE_OBRATOR_NET = "obrator_net";
	
	MainApplication mApplication;
	
	SyncGameThread mSyncGameThread;
	UpdateGameListThread mUpdateGameListThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mApplication = (MainApplication) getApplication();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mUpdateGameListThread = null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			
			// Every worker gets the application's shared list, database, DataService and IMEI
			// rather than copies made here.
			ArrayList<ObraTor> tList = mApplication.getGameList();
			SQLiteDatabase tDb = mApplication.getDatabase();
			DataService tService = mApplication.getDataService();
			String tImei = mApplication.getImei();
			
			if (ACTION_UPDATEGAME.equals(action)) {
				updateGameCount = 0;
				// Passing true as localResult skips the database insert, so this action only
				// pushes follow state to the network.
				mUpdateGameListThread = new UpdateGameListThread(tList, tDb, tService, tImei, true, false, mHandler);
				mUpdateGameListThread.start();
			} else if (ACTION_INSERTGAME.equals(action)) {
				updateGameCount = 0;
				// Both flags false: the run inserts into the database and also syncs follow state
				// to the network.
				mUpdateGameListThread = new UpdateGameListThread(tList, tDb, tService, tImei, false, false, mHandler);
				mUpdateGameListThread.start();
			} else if (ACTION_SYNCGAME.equals(action)) {
				// Ignores repeated sync requests while a sync thread is still referenced. The
				// reference is cleared when ID_SYNCGAMELIST is handled.
				if (mSyncGameThread == null) {
					mSyncGameThread = new SyncGameThread(tDb, tService, mHandler);
					mSyncGameThread.start();
				}
			}
			
		}
	}
	
	/**
	 * Created without a Looper, so it handles messages on the thread that constructs the service.
	 * Worker threads therefore never touch these fields or call stopSelf themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_UPDATEGAMELIST:
				Bundle bundle = msg.getData();
				boolean localResult = bundle.getBoolean(KEY_UPDATE_OBRATOR_LOCAL, false);
				boolean netResult = bundle.getBoolean(KEY_UPDATE_OBRATOR_NET, false);
				// retry until both local and net updates succeed, at most 3 attempts
				if (!localResult || !netResult) {
					// Trace: the request resets the count to 0. Run 1 makes it 1, fails, and a
					// retry follows. Run 2 makes it 2, fails, and a retry follows. Run 3 makes it
					// 3, and 3 < 3 is false, so the service stops.
					if (updateGameCount < 3) {
						ArrayList<ObraTor> tList = mApplication.getGameList();
						SQLiteDatabase tDb = mApplication.getDatabase();
						DataService tService = mApplication.getDataService();
						String tImei = mApplication.getImei();
						// Passing the previous results means a retry skips whichever half already
						// succeeded.
						mUpdateGameListThread = new UpdateGameListThread(tList, tDb, tService, tImei, localResult, netResult, mHandler);
						mUpdateGameListThread.start();
					} else {
						mUpdateGameListThread = null;
						
						stopSelf();
					}
				} else {
					mUpdateGameListThread = null;
					
					stopSelf();
				}
				break;
			case ID_SYNCGAMELIST:
				// A finished game sync is followed by a favorites sync, started before this
				// service stops.
				Intent intent = new Intent(MainService.this, FavoriteService.class);
				intent.setAction(FavoriteService.ACTION_SYNCFAVORITE);
				startService(intent);
				
				mSyncGameThread = null;
				
				stopSelf();
				break;
			}
		}
	};
	
	class UpdateGameListThread extends Thread {
		DataService dataService;
		SQLiteDatabase db;
		
		ArrayList<ObraTor> arrayList;
		
		boolean localResult = false;
		boolean netResult = false;
		
		Handler handler;
		
		String imei;
		
		public UpdateGameListThread(ArrayList<ObraTor> tList, SQLiteDatabase tDb, DataService tService, String tImei, boolean tLocalResult, boolean tNetResult, Handler tHandler) {
			arrayList = tList;
			db = tDb;
			dataService = tService;
			imei = tImei;
			localResult = tLocalResult;
			netResult = tNetResult;
			handler = tHandler;
		}
		
		public void run() {
			// Incremented at the start of each run, before the handler checks it against the
			// limit.
			updateGameCount++;
			
			if (!localResult) {
				localResult = GameDatabaseUtil.insertGame(db, arrayList);
			}
			
			if (!netResult) {
				int size = arrayList.size();
				String gameIdFollowList = "";
				String gameIdUnFollowList = "";
				String followChannelList = "";
				
				ObraTor item = null;
				
				// Only games not yet marked cloud are sent. Example: game 5 followed on channel 2,
				// game 7 followed with no channel, game 9 unfollowed. After the trailing commas
				// are cut, this gives follow "5,7", channels "2,-1" and unfollow "9", so the two
				// follow lists stay aligned by position.
				for (int i = 0; i < size; i++) {
					item = arrayList.get(i);
					if (!item.isCloud()) {
						if (item.isFollowed()) {
							gameIdFollowList += item.getId() + ",";
							if (item.getChannel() == null) {
								followChannelList += "-1,";
							} else {
								followChannelList += item.getChannel().getId() + ",";
							}
						} else {
							gameIdUnFollowList += item.getId() + ",";
						}
					}
				}
				
				// Start as true so that an empty follow or unfollow list counts as success and
				// does not block netResult.
				boolean followValue = true;
				boolean unFollowValue = true;
				
				if (!TextUtils.isEmpty(gameIdFollowList)) {
					gameIdFollowList = gameIdFollowList.substring(0, gameIdFollowList.length() - 1);
					followChannelList = followChannelList.substring(0, followChannelList.length() - 1);
					// addFollow and unFollow are expected to return {Boolean success, String
					// comma-separated ids}. The ids are marked as cloud in memory and in the
					// database, so later runs leave them out.
					Object[] objs = dataService.addFollow(imei, gameIdFollowList, followChannelList);
					followValue = (Boolean) objs[0];
					String markCloud = (String) objs[1];
					markDataCloud(db, arrayList, markCloud);
				}
				
				if (!TextUtils.isEmpty(gameIdUnFollowList)) {
					gameIdUnFollowList = gameIdUnFollowList.substring(0, gameIdUnFollowList.length() - 1);
					Object[] objs = dataService.unFollow(imei, gameIdUnFollowList);
					unFollowValue = (Boolean) objs[0];
					String markCloud = (String) objs[1];
					markDataCloud(db, arrayList, markCloud);
				}
				
				if (followValue && unFollowValue) {
					netResult = true;
				}
				
			}
			
			Message msg = handler.obtainMessage(ID_UPDATEGAMELIST);
			Bundle bundle = new Bundle();
			bundle.putBoolean(KEY_UPDATE_OBRATOR_LOCAL, localResult);
			bundle.putBoolean(KEY_UPDATE_OBRATOR_NET, netResult);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	class SyncGameThread extends Thread {
		SQLiteDatabase db;
		DataService dataService;
		Handler handler;
		
		public SyncGameThread(SQLiteDatabase tDb, DataService tService, Handler tHandler) {
			db = tDb;
			dataService = tService;
			handler = tHandler;
		}
		
		public void run() {
			ArrayList<GameChannel> channels = dataService.getChannelLists();
			ArrayList<ObraTor> gameList = dataService.getGameLists();
			markGame(gameList, channels);
			GameDatabaseUtil.insertOrUpdateGame(db, gameList);
			GameDatabaseUtil.insertOrUpdateChannel(db, channels);
			
			handler.sendEmptyMessage(ID_SYNCGAMELIST);
		}
	}
	
	/**
	 * For each id in markCloud, sets cloud on every game in the list with that id and updates the
	 * database row, passing the untrimmed piece. An entry that is not numeric after trimming
	 * throws NumberFormatException.
	 */
	public void markDataCloud(SQLiteDatabase db, ArrayList<ObraTor> arrayList, String markCloud) {
		if (arrayList != null && arrayList.size() != 0) {
			if (!TextUtils.isEmpty(markCloud)) {
				String[] arrayCloud = markCloud.split(",");
				
				int listSize = arrayList.size();
				int cloudSize = arrayCloud.length;
				
				for (int i = 0; i < cloudSize; i++) {
					for (int j = 0; j < listSize; j++) {
						ObraTor game = arrayList.get(j);
						if (game.getId() == Integer.valueOf(arrayCloud[i].trim())) {
							game.setCloud(true);
							GameDatabaseUtil.setGameCloud(db, arrayCloud[i], true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs over all installed applications and matches each app label against the game list by
	 * name. It does nothing when the game list is null or empty.
	 */
	public void markGame(ArrayList<ObraTor> gameList, ArrayList<GameChannel> channels) {
		if (gameList != null && gameList.size() != 0) {
			ApplicationInfo application = null;
			PackageManager packageManager = getPackageManager();
			List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
			int size = packages.size();
			for (int i = 0; i < size; i++) {
				application = packages.get(i);
				setGameFollowState(gameList, packageManager.getApplicationLabel(application).toString(), application.packageName, channels);
			}
		}
	}
	
	/**
	 * When label equals a game's trimmed name, that game is moved to the front. If the installed
	 * package differs from the official one, the official name is stripped from it and the rest is
	 * checked against each channel's ';'-separated keywords. Example: official "a.b" and installed
	 * "a.b.x" give ".x". A channel with keywords "x;y" matches, and a later matching channel would
	 * replace the earlier one.
	 */
	public void setGameFollowState(ArrayList<ObraTor> gameList, String label, String packageName, ArrayList<GameChannel> channels) {
		if (gameList != null && gameList.size() != 0 && !TextUtils.isEmpty(label)) {
			int length = gameList.size();
			for (int i = 0; i < length; i++) {
				ObraTor item = gameList.get(i);
				
				if (label.equals(item.getName().trim())) {
					String officialPackageName = item.getOfficialPackageName();
					gameList.remove(item);
					gameList.add(0, item);
					if (!packageName.equals(officialPackageName)) {
						int size = channels.size();
						String compareName = packageName.replace(officialPackageName.trim(), "");
						for (int j = 0; j < size; j++) {
							GameChannel channel = channels.get(j);
							if (!TextUtils.isEmpty(channel.getKeywords())) {
								String[] keywords = channel.getKeywords().split(";");
								int keywordsSize = keywords.length;
								for (int k = 0; k < keywordsSize; k++) {
									if (compareName.contains(keywords[k])) {
										item.setChannel(channel);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
