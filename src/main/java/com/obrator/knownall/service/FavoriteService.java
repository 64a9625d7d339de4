/*
 * Runs three background jobs for the favorites list: adding or deleting favorites on the server,
 * pushing pending local changes to it, and downloading the server's list into the local database.
 * onHandleIntent picks the job from the intent action and starts one worker thread for it. Each
 * worker calls DataService, records the outcome in the shared SQLiteDatabase and posts a message
 * to mHandler. The handler stops the service, or after a failed upload starts a fresh upload
 * thread with the same arguments. The static threadCount, shared by every upload attempt, caps
 * these retries.
 */
package com.obrator.knownall.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.main.MainApplication;
import com.obrator.knownall.util.CacheDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class FavoriteService extends IntentService {
	private static final String TAG = "FavoriteService";
	private static final boolean DEBUG = true;
	private static final int ID_UPLOAD_FAVORITE = 1;
	private static final int ID_SYNC_FAVORITE = 2;
	private static final int ID_DOWNLOAD_FAVORITE = 3;
	public static final String ACTION_UPLOADFAVORITE = "com.obrator.knownall.service.ACTION_UPLOADFAVORITE";
	public static final String ACTION_SYNCFAVORITE = "com.obrator.knownall.service.ACTION_SYNCFAVORITE";
	public static final String ACTION_DOWNLOADFAVORITE = "com.obrator.knownall.service.ACTION_DOWNLOADFAVORITE";
	public static final String EXTRA_UPLOAD = "upload";
	public static final String EXTRA_RESULT = "result";
	private UploadFavorThread mUploadFavorThread;
	private SyncFavorThread mSyncFavorThread;
	private DownLoadThread mDownLoadThread;
	/**
	 * Raised by each upload worker and reset by each upload request, so it counts the attempts of
	 * the latest upload, retries included.
	 */
	static AtomicInteger threadCount = new AtomicInteger();
	public FavoriteService() {
		this("FavoriteService");
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * service, and worker replies are handled there rather than on the worker threads.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			// Once more than two upload attempts have been counted, an upload reply stops the
			// service, which ends the retry loop on repeated upload failure.
			if (msg.what == ID_UPLOAD_FAVORITE && threadCount.get() > 2) {
				stopSelf();
			} else {
				switch (msg.what) {
				case ID_UPLOAD_FAVORITE:
					Bundle bundle = msg.getData();
					boolean result = bundle.getBoolean(EXTRA_RESULT);
					if (result) {
						stopSelf();
						return;
					} else {
						// The retry is rebuilt entirely from the bundle the failed worker sent
						// back, and it passes this handler so that its reply returns here.
						MainApplication nApplication = (MainApplication) getApplication();
						String nTypeId = bundle.getString(GameDatabase.COLUMN_TYPE);
						String nFavoriteIds = bundle.getString(GameDatabase.COLUMN_ID);
						boolean upload = bundle.getBoolean(EXTRA_UPLOAD);
						mUploadFavorThread = new UploadFavorThread(nApplication.getDatabase(), nApplication.getDataService(),
								nApplication.getImei(), nTypeId, nFavoriteIds, this, upload);
						mUploadFavorThread.start();
					}
					break;
				// The day is recorded only after both favorite types have been pushed, since
				// SyncFavorThread sends this message last.
				case ID_SYNC_FAVORITE:
					MainApplication nApplication = (MainApplication) getApplication();
					markToday(nApplication.getSharedPreferences());
					stopSelf();
					mSyncFavorThread = null;
					break;
				case ID_DOWNLOAD_FAVORITE:
					stopSelf();
					mDownLoadThread = null;
					break;
				default:
					break;
				}
				super.dispatchMessage(msg);
			}

		}

	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public FavoriteService(String name) {
		super(name);
	}

	// 标记今天已经同步过网络收藏夹数据
	private void markToday(SharedPreferences preferences) {
		// Date.getDay() gives the day of the week, 0 for Sunday through 6, so the stored value
		// repeats every seven days.
		int day = new Date().getDay();
		preferences.edit().putInt("day", day).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or any other action starts no thread.
		if (intent != null) {
			final String action = intent.getAction();
			MainApplication nApplication = (MainApplication) getApplication();
			if (ACTION_UPLOADFAVORITE.equals(action)) {
				String nTypeId = intent.getStringExtra(GameDatabase.COLUMN_TYPE);
				String nFavoriteIds = intent.getStringExtra(GameDatabase.COLUMN_ID);
				// If the extra is missing, the request defaults to adding favorites rather than
				// deleting them.
				boolean upload = intent.getBooleanExtra(EXTRA_UPLOAD, true);
				// Resetting before the first attempt makes the retry cap count only this request's
				// attempts.
				threadCount.set(0);
				mUploadFavorThread = new UploadFavorThread(nApplication.getDatabase(), nApplication.getDataService(),
						nApplication.getImei(), nTypeId, nFavoriteIds, mHandler, upload);
				mUploadFavorThread.start();
			} else if (ACTION_SYNCFAVORITE.equals(action)) {
				mSyncFavorThread = new SyncFavorThread(nApplication.getDatabase(), nApplication.getDataService(),
						nApplication.getImei(), mHandler);
				mSyncFavorThread.start();
			} else if (ACTION_DOWNLOADFAVORITE.equals(action)) {
				mDownLoadThread = new DownLoadThread(nApplication.getDatabase(), nApplication.getDataService(),
						nApplication.getImei(), nApplication.getCacheDao(), mHandler);
				mDownLoadThread.start();
			}
		}
	}

	class UploadFavorThread extends Thread {
		SQLiteDatabase db;
		DataService mDataService;
		String imei;
		String typeId;
		String favoriteIds;
		boolean upload;
		Handler handler;

		public UploadFavorThread(SQLiteDatabase tDb, DataService tDataService, String tImei, String nTypeId,
				String nFavoriteIds, Handler nHandler, boolean nUpload) {
			db = tDb;
			mDataService = tDataService;
			imei = tImei;
			typeId = nTypeId;
			favoriteIds = nFavoriteIds;
			handler = nHandler;
			upload = nUpload;
		}

		public void run() {
			// The count rises before the network call, so the handler sees this attempt counted
			// when the reply arrives.
			threadCount.incrementAndGet();
			Object[] result;
			if (upload) {
				result = mDataService.addFavorite(imei, typeId, favoriteIds);
			} else {
				result = mDataService.deleteFavorite(imei, typeId, favoriteIds);
			}
			// The DataService result is read as a Boolean success flag at index 0 and a
			// comma-separated string of accepted ids at index 1.
			boolean isSuccess = (Boolean) result[0];
			String successIds = (String) result[1];
			// Only ids the server accepted are marked, even when the call as a whole failed. A
			// retry still resends the full original id list.
			markFavoriteDataCloud(db, typeId, successIds);
			Bundle bundle = new Bundle();
			bundle.putBoolean(EXTRA_RESULT, isSuccess);
			bundle.putString(GameDatabase.COLUMN_TYPE, typeId);
			bundle.putString(GameDatabase.COLUMN_ID, favoriteIds);
			bundle.putBoolean(EXTRA_UPLOAD, upload);
			Message message = handler.obtainMessage(ID_UPLOAD_FAVORITE);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	class SyncFavorThread extends Thread {
		SQLiteDatabase db;
		DataService mDataService;
		String imei;
		Handler handler;

		public SyncFavorThread(SQLiteDatabase tDb, DataService tDataService, String tImei, Handler nHandler) {
			db = tDb;
			mDataService = tDataService;
			imei = tImei;
			handler = nHandler;
		}

		/**
		 * Type "2" is synced before type "1", and the completion message is sent only after both
		 * calls return.
		 */
		public void run() {
			syncFavorite(db, imei, String.valueOf(2), mDataService);
			syncFavorite(db, imei, String.valueOf(1), mDataService);
			handler.sendEmptyMessage(ID_SYNC_FAVORITE);
		}

	}

	class DownLoadThread extends Thread {
		SQLiteDatabase db;
		DataService mDataService;
		String imei;
		CacheDao cacheDao;
		Handler handler;

		public DownLoadThread(SQLiteDatabase tDb, DataService tDataService, String tImei, CacheDao mCacheDao,
				Handler nHandler) {
			db = tDb;
			mDataService = tDataService;
			imei = tImei;
			handler = nHandler;
			cacheDao = mCacheDao;
		}

		public void run() {
			ArrayList<FavoriteInfo> favoriteInfos = mDataService.getFavoriteList(imei);
			// 下载收藏夹数据存入数据库
			GameDatabaseUtil.insertFavorite(db, favoriteInfos);
			// The IMEI is read from the first downloaded entry, so it is saved only when the list
			// is non-empty.
			if (favoriteInfos.size() > 0) {
				cacheDao.saveImei(favoriteInfos.get(0).getImei());
			}
			handler.sendEmptyMessage(ID_DOWNLOAD_FAVORITE);
		}
	}

	/**
	 * 标记网络收藏数据已保存
	 */
	public void markFavoriteDataCloud(SQLiteDatabase db, String type, String idValues) {

		// For example, "12,15" sets the cloud flag on favorites 12 and 15 of the given type. A
		// null or empty string changes nothing.
		if (!TextUtils.isEmpty(idValues)) {
			String[] ids = idValues.split(",");
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				GameDatabaseUtil.setFavoriteCloud(db, ids[i], type, true);
			}
		}
	}

	/**
	 * 同步收藏夹
	 */
	public void syncFavorite(SQLiteDatabase db, String imei, String tTypeId, DataService tDataService) {
		String successIds;
		Object[] result;
		// The returned array holds ids awaiting upload at index 0 and ids awaiting server deletion
		// at index 1, each as a comma-separated string. An empty entry skips that call.
		String[] ids = GameDatabaseUtil.getFavoriteIds(db, tTypeId);
		// 同步插入
		if (!TextUtils.isEmpty(ids[0])) {
			result = tDataService.addFavorite(imei, tTypeId, ids[0]);
			successIds = (String) result[1];
			markFavoriteDataCloud(db, tTypeId, successIds);
		}
		// 同步删除
		if (!TextUtils.isEmpty(ids[1])) {
			result = tDataService.deleteFavorite(imei, tTypeId, ids[1]);
			successIds = (String) result[1];
			// Deleted ids get the same cloud flag as added ones, which marks the change as applied
			// on the server.
			markFavoriteDataCloud(db, tTypeId, successIds);
		}

	}
}
