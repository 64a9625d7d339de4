/*
 * Shows a paged list of Huodong items with a loading header, a "more" footer and an empty-state
 * text. The first time the view is created, onShow starts a LoadHuodongTask. That task's
 * onPreExecute fills the adapter from the cached list, so rows appear before the network answers.
 * doInBackground then fetches a page from the data service, and onPostExecute replaces or extends
 * the rows. Refresh, load-more and game changes all run through the same task. They share the
 * mLastId cursor, the mRemainTotal count and the isLoading flag, which keeps two loads from
 * overlapping.
 */
package com.obrator.knownall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.adapter.HuodongAdapter;
import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.main.DetailActivity;
import com.obrator.knownall.main.MainApplication;
import com.obrator.knownall.service.JsonDataService;
import com.obrator.knownall.util.CacheDao;

import java.util.ArrayList;

public class HuodongFragment extends Fragment {
	private ListView mListView;
	private HuodongAdapter mAdapter;
	private MainApplication mApplication;
	/**
	 * Written from results[1] of the cache parse and of each fetch; a positive value makes
	 * onPostExecute show the "more" footer.
	 */
	private int mRemainTotal;
	/**
	 * Paging cursor sent to getHuodongLists: the id of the last shown item for load-more, reset to
	 * "" for any other load.
	 */
	private String mLastId;
	private boolean isLoading = false;
	/**
	 * Stays true until onShow runs, so only the first onCreateView starts a load; later view
	 * recreations reattach the existing adapter.
	 */
	private boolean isFirstShow = true;
	private LoadHuodongTask mHuodongTask;
	private Activity mActivity;
	private View mHeadLayout;
	private View mFootLayout, mFootViewText;
	private LayoutInflater mInflater;
	/**
	 * The footer receives this listener in onCreateView, so setLoadMoreListener only takes effect
	 * if it is called before the view is created.
	 */
	private View.OnClickListener loadMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second tap while a page loads would fetch the same page again.
			if (!isLoading) {
				mHuodongTask = new LoadHuodongTask(true);
				mHuodongTask.execute();
			}
		}
	};
	private TextView mEmptyView;

	public void setLoadMoreListener(View.OnClickListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mInflater = inflater;
		mApplication = (MainApplication) mActivity.getApplication();
		View view = inflater.inflate(R.layout.huodong, null);
		mListView = (ListView) view.findViewById(R.id.listView);
		mEmptyView = (TextView) view.findViewById(R.id.empty);
		mEmptyView.setText(R.string.no_huodong);
		mEmptyView.setVisibility(View.GONE);

		View moreView = mInflater.inflate(R.layout.morelayout, null);
		mFootLayout = moreView.findViewById(R.id.moreLayout_parent);
		mFootLayout.setOnClickListener(loadMoreListener);
		mFootLayout.setVisibility(View.GONE);

		View loadingView = mInflater.inflate(R.layout.loading_layout, null);
		mHeadLayout = loadingView.findViewById(R.id.loadingLayout);
		mHeadLayout.setVisibility(View.GONE);

		// Header and footer are added before any adapter is set, as older ListView versions
		// require. They shift item positions by one, which onItemClick corrects.
		mListView.addHeaderView(loadingView);
		mListView.addFooterView(moreView);

		if (isFirstShow) {
			onShow();
		} else {
			mListView.setAdapter(mAdapter);
		}

		mListView.requestFocus();
		mListView.setItemsCanFocus(false);

		// On a recreated view the adapter already exists, so the empty text follows its current
		// count at once.
		if (mAdapter != null) {
			if (mAdapter.getCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
			} else {
				mEmptyView.setVisibility(View.GONE);
			}
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position 0 is the loading header, so the item index is position - 1. The header
				// and the footer, at getCount() + 1, are filtered out.
				if (position > 0 && position <= mAdapter.getCount()) {
					Intent intent = new Intent(mActivity, DetailActivity.class);
					intent.putExtra(DetailActivity.EXTRA_POSITION, position - 1);
					intent.putExtra(DetailActivity.EXTRA_TYPE, 2);
					intent.putExtra(DetailActivity.EXTRA_GAME_ID, mApplication.getObraTor().getId());
					startActivity(intent);
				}
			}
		});
		return view;
	}

	/**
	 * Called from doInBackground on the worker thread; a missing active network counts as
	 * disconnected.
	 */
	public boolean isNetConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sets isLoading before the task starts, so a second refresh in the meantime is ignored; it
	 * scrolls to the top because the rows will be replaced.
	 */
	public void refresh() {
		if (!isLoading) {
			isLoading = true;
			mLastId = "";
			if (mAdapter != null) {
				mListView.setSelection(0);
			}
			mHuodongTask = new LoadHuodongTask(false);
			mHuodongTask.execute();
		}
	}

	/**
	 * Later calls do nothing, so the initial load runs once per fragment instance.
	 */
	public void onShow() {
		if (isFirstShow) {
			isFirstShow = false;
			mHuodongTask = new LoadHuodongTask(false);
			mHuodongTask.execute();
		}
	}

	public boolean isFirst() {
		return isFirstShow;
	}

	/**
	 * Any running task is cancelled so its result cannot overwrite the new game's list. The
	 * cancelled task's onCancelled leaves isLoading to the new task.
	 */
	public void changeGame() {
		if (mHuodongTask != null) {
			mHuodongTask.cancel(true);
		}
		mHuodongTask = new LoadHuodongTask(false);
		mHuodongTask.setChangeGame(true);
		mHuodongTask.execute();
	}

	/**
	 * onPreExecute prepares the UI and the cursor on the main thread, doInBackground fetches a
	 * page, and onPostExecute merges it. isLoadMore chooses between appending and replacing.
	 */
	class LoadHuodongTask extends AsyncTask<Void, Void, ArrayList<Huodong>> {
		boolean isNetAvailable;
		boolean isLoadMore;
		boolean isChangeGame = false;

		public LoadHuodongTask(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}

		/**
		 * Only the task still held in mHuodongTask clears the flag, so a task cancelled by
		 * changeGame cannot reset isLoading while its replacement runs.
		 */
		protected void onCancelled() {
			super.onCancelled();
			if (mHuodongTask == this) {
				isLoading = false;
			}
		}

		protected void onPreExecute() {
			isLoading = true;
			// Load more asks for the page after the last shown item; any other load starts over.
			mLastId = isLoadMore ? mAdapter.getItem(mAdapter.getCount() - 1).getId() : "";
			// A refresh or first load shows the header spinner; load-more hides it, because the
			// request starts from the footer at the bottom.
			if (isLoadMore) {
				mHeadLayout.setVisibility(View.GONE);
			} else {
				mHeadLayout.setVisibility(View.VISIBLE);
			}

			mEmptyView.setVisibility(View.GONE);
			// First run only: the cached JSON is parsed into a list (results[0]) and a remaining
			// count (results[1]). The adapter is built on the application's list, so the cached
			// rows show at once.
			if (mAdapter == null) {
				// display cached data when the huodong list is first shown
				Object[] results = JsonDataService.parseHuodongList(CacheDao.getHuodongCache(mApplication
						.getSharedPreferences()));
				mApplication.setHuodongList((ArrayList<Huodong>) results[0]);
				mRemainTotal = (Integer) results[1];
				mAdapter = new HuodongAdapter(mActivity, mApplication.getHuodongList(), mApplication.getImageLoader(), mApplication.getImageOptions());
				mListView.setAdapter(mAdapter);
			}
		}

		protected ArrayList<Huodong> doInBackground(Void... params) {
			isNetAvailable = isNetConnected();
			// A null result with isNetAvailable false makes onPostExecute show connect_failed and
			// leave the rows untouched.
			if (!isNetAvailable) {
				return null;
			}

			// The cursor and the game-change flag set before execute decide which page is fetched;
			// mRemainTotal is written here on the worker thread.
			Object[] results = mApplication.getDataService().getHuodongLists(mApplication.getSharedPreferences(),
					mApplication.getObraTor().getId(), mApplication.getImei(), mLastId, isChangeGame);
			mRemainTotal = (Integer) results[1];
			return (ArrayList<Huodong>) results[0];
		}

		protected void onPostExecute(ArrayList<Huodong> result) {
			isLoading = false;
			mHeadLayout.setVisibility(View.GONE);
			mFootLayout.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);

			if (!isNetAvailable) {
				Toast.makeText(mActivity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			// A null result while the network was up is reported as a server failure.
			if (result != null && !isCancelled()) {
				// An empty page clears the rows only after a game change. A refresh or load-more
				// that returns nothing keeps the old rows, and the empty text appears only when
				// the adapter holds none.
				if (result.size() == 0) {
					if (isChangeGame) {
						mAdapter.clear();
					}
					mAdapter.notifyDataSetChanged();
					if (mAdapter.getCount() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// Example: a refresh returning 10 items with mRemainTotal 25 replaces the rows
					// with those 10 and shows the footer; a later load-more appends after them.
					if (!isLoadMore) {
						mAdapter.clear();
					}
					mAdapter.addItem(result);
					if (mRemainTotal > 0) {
						mFootLayout.setVisibility(View.VISIBLE);
					} else {
						mFootLayout.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(mActivity, R.string.connect_server_failed, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Must be set before execute, because doInBackground passes it to the data service.
		 */
		public void setChangeGame(boolean isChangeGame) {
			this.isChangeGame = isChangeGame;
		}
	}
}
