/*
 * Shows the Kaifu list for the current ObraTor, with a loading header and a retry view.
 * onActivityCreated reuses the list kept by the application, or starts a LoadKaifuTask. The task
 * first binds an adapter, seeded from the cache when the application has no list, and then fetches
 * the channel list if missing and the Kaifu list. A successful non-empty fetch replaces the
 * adapter's rows. setUp rebinds the existing adapter to another ObraTor without reloading.
 */
package com.obrator.knownall.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.obrator.knownall.R;
import com.obrator.knownall.adapter.KaifuAdapter;
import com.obrator.knownall.bean.Kaifu;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.main.MainApplication;
import com.obrator.knownall.service.JsonDataService;
import com.obrator.knownall.util.CacheDao;

import java.util.ArrayList;

public class KaifuFragment extends SherlockFragment {
	private ListView mListView;
	private boolean isLoading = false;
	private Activity mActivity;
	private MainApplication mApplication;
	private LoadKaifuTask mKaifuTask;
	private KaifuAdapter mAdapter;
	private View mLoadingView;
	private View mRetryView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after onCreateView, so mListView already exists. A non-empty list held by the
	 * application is shown directly and no network load starts.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mApplication = (MainApplication) getActivity().getApplication();
		if (mApplication.getKaifuList() == null || mApplication.getKaifuList().size() == 0) {
			mKaifuTask = new LoadKaifuTask();
			mKaifuTask.execute();
		} else {
			mAdapter = new KaifuAdapter(mActivity, mApplication.getKaifuList());
			mAdapter.setUp(mApplication.getObraTor());
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.kaifu, null);
		mListView = (ListView) contentView.findViewById(R.id.listView);

		mRetryView = contentView.findViewById(R.id.retry);
		View loadingView = inflater.inflate(R.layout.kaifu_loading_layout, null);
		mLoadingView = loadingView.findViewById(R.id.loadingLayout);
		mLoadingView.setVisibility(View.GONE);

		mListView.addHeaderView(loadingView);

		// Shown only after a load found no network; a tap starts a new task without checking
		// isLoading.
		mRetryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKaifuTask = new LoadKaifuTask();
				mKaifuTask.execute();
			}
		});
		return contentView;
	}

	public boolean isNetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Ignored while a load is running; the top scroll shows the header spinner that onPreExecute
	 * makes visible.
	 */
	public void refresh() {
		if (!isLoading) {
			isLoading = true;
			if (mAdapter != null) {
				mListView.setSelection(0);
			}
			mKaifuTask = new LoadKaifuTask();
			mKaifuTask.execute();
		}
	}

	class LoadKaifuTask extends AsyncTask<Void, Void, ArrayList<Kaifu>> {
		boolean isNetAvailable;

		protected void onPreExecute() {
			mLoadingView.setVisibility(View.VISIBLE);
			mRetryView.setVisibility(View.GONE);

			// The adapter is built once; the cache is parsed only when the application has no
			// list, so an empty list held by the application is not replaced from cache.
			if (mAdapter == null) {
				if (mApplication.getKaifuList() == null) {
					mApplication.setKaifuList(JsonDataService.parseKaifuList(CacheDao.getKaifuCache(mApplication
							.getSharedPreferences())));
				}
				mAdapter = new KaifuAdapter(getActivity(), mApplication.getKaifuList());
				mAdapter.setUp(mApplication.getObraTor());
			}
			mListView.setAdapter(mAdapter);
		}

		protected ArrayList<Kaifu> doInBackground(Void... params) {
			isNetAvailable = isNetConnected();
			if (!isNetAvailable) {
				return null;
			}

			// The channel list is fetched only while the application holds none, so it is loaded
			// at most once per successful fetch.
			if (mApplication.getChanelList() == null) {
				mApplication.setChanelList(mApplication.getDataService().getChannelLists());
			}
			return mApplication.getDataService().getKaifuLists(mApplication.getSharedPreferences(), mApplication.getImei());
		}

		/**
		 * Cancellation clears the flag so a later refresh can start.
		 */
		protected void onCancelled() {
			super.onCancelled();
			isLoading = false;
		}

		protected void onPostExecute(ArrayList<Kaifu> result) {
			mLoadingView.setVisibility(View.GONE);
			isLoading = false;
			// With no network the old rows stay, and the retry view offers a new attempt.
			if (!isNetAvailable) {
				mRetryView.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
				return;
			}

			// Null or empty results keep the current rows. Otherwise the rows are replaced and the
			// adapter is rebound to the current ObraTor.
			if (result != null && !isCancelled() && result.size() != 0) {
				mAdapter.clear();
				mAdapter.add(result);
				mAdapter.setUp(mApplication.getObraTor());
			}
		}
	}

	/**
	 * Does nothing until a load or onActivityCreated has built the adapter; otherwise it scrolls
	 * to the top and redraws the rows for the given ObraTor.
	 */
	public void setUp(ObraTor obraTor) {
		if (mAdapter != null) {
			mListView.setSelection(0);
			mAdapter.setUp(obraTor);
			mAdapter.notifyDataSetChanged();
		}
	}
}
