/*
 * Shows a list of Libao items, first from a cached JSON response and then from the network through
 * LoadLibaoTask. onCreateView adds a loading header and a load-more footer, then calls onShow,
 * whose first task builds the adapter from the cache. Each task either reloads the whole list or
 * appends a page after the last item's id. The fragment and its task share mLibaoTask, isLoading,
 * mRemainTotal and the adapter.
 */
package com.obrator.knownall.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.obrator.knownall.R;
import com.obrator.knownall.adapter.LibaoAdapter;
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.main.DetailActivity;
import com.obrator.knownall.main.MainApplication;
import com.obrator.knownall.service.JsonDataService;
import com.obrator.knownall.util.CacheDao;

import java.util.ArrayList;

public class LibaoFragment extends SherlockFragment{
	private MainApplication mApplication;
	private LibaoAdapter mAdapter;
	private ListView mListView; 
	private Activity mActivity;
	/**
	 * The most recently started task; onCancelled compares itself against it.
	 */
	private LoadLibaoTask mLibaoTask;
	private TextView mEmptyView;
	//对应接口的结构，是否还有剩余份数.
	private int mRemainTotal;
	/**
	 * Shown by onPreExecute for full reloads and hidden again in onPostExecute.
	 */
	private View mHeadLayout;
	/**
	 * Shown while a load more runs, and after a page only when mRemainTotal is above zero.
	 */
	private View mFootLayout;
	private boolean isLoading = false;
	/**
	 * Set false by the first onShow, so later onShow calls start no task.
	 */
	private boolean isFirstShow = true;
	/*
	 * 加载更多的监听器
	 */
	private View.OnClickListener loadMoreListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Load more starts from the id of the last adapter item, so this listener needs a
			// non-empty adapter. A second tap while a page loads would fetch the same page again.
			if(!isLoading){
				isLoading = true;
				mLibaoTask = new LoadLibaoTask(true);
				mLibaoTask.execute();
			}
		}
	};
	
	/**
	 * The footer takes the listener in onCreateView, so a listener set after that is never bound.
	 */
	public void setLoadMoreListener(View.OnClickListener listener){
		loadMoreListener = listener;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// The cast needs the app's Application class to be MainApplication.
		mApplication = (MainApplication)mActivity.getApplication();	
		
		View headView = inflater.inflate(R.layout.loading_layout, null);
		mHeadLayout = headView.findViewById(R.id.loadingLayout);
		mHeadLayout.setVisibility(View.GONE);
		//加载更多的，尾部布局
		View footView = inflater.inflate(R.layout.morelayout, null);
		mFootLayout = footView.findViewById(R.id.moreLayout_parent);
		mFootLayout.setVisibility(View.GONE);
		footView.findViewById(R.id.moreLayout).setOnClickListener(loadMoreListener);
		View view = inflater.inflate(R.layout.huodong, null);
		
		mEmptyView = (TextView)view.findViewById(R.id.empty);
		mEmptyView.setText(R.string.no_libao);
		mEmptyView.setVisibility(View.GONE);
		
		mListView =(ListView)view.findViewById(R.id.listView);
		// The header takes list position 0 and shifts every data row down by one; both are added
		// before onShow's task calls setAdapter in onPreExecute.
		mListView.addHeaderView(headView);
		mListView.addFooterView(footView);
		//如果页面是第一次的展示，加载数据
		onShow();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public boolean isNetConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager)mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if(info!=null && info.isConnected()){
			return true;
		}else
			return false;
	}

	/**
	 * A full reload: the new task has no last id, and its result replaces the adapter contents.
	 */
	public void refresh(){
		// isLoading is set here and by load more, so it guards against repeated refreshes and
		// load more, not first show.
		if(!isLoading){
			isLoading =true;
			// mAdapter stays null until the first task's onPreExecute, so before that there is no
			// list to scroll.
			if(mAdapter!=null){
				mListView.setSelection(0);
			}
			mLibaoTask = new LoadLibaoTask(false);
			mLibaoTask.execute();
		}
	}
	public void onShow(){
		if(isFirstShow){
			isFirstShow = false;
			mLibaoTask = new LoadLibaoTask(false);
			mLibaoTask.execute();
		}
	}
	
	public boolean isFirst(){
		return isFirstShow;
	}
	
	/**
	 * The task is flagged so the service gets isChangeGame and an empty result clears the list;
	 * this method neither checks nor sets isLoading.
	 */
	public void changeGame() {
		// cancel(true) interrupts the running task; its onPostExecute is then skipped and
		// onCancelled leaves isLoading to the new task.
		if (mLibaoTask != null) {
			mLibaoTask.cancel(true);
		}

		mLibaoTask = new LoadLibaoTask(false);
		mLibaoTask.setChangeGame(true);
		mLibaoTask.execute();

	}
	
	class LoadLibaoTask extends AsyncTask<Void, Void, ArrayList<Libao>>{
		//记录是否有网络
		boolean isNetAvailable;
		//是否是加载更多的.
		boolean isLoadMore;
		//记录加载更多的时候，最后一个项目ID
		String mLastId;
		
		//如果是按照按照游戏的时候，先清空adapter
		boolean isChangeGame = false;
		
		public LoadLibaoTask(boolean isLoadMore) {
			this.isLoadMore = isLoadMore;
		}
		@Override
		protected void onPreExecute() {
			if(isLoadMore){
				// mLastId is set only here; for other loads it stays null and is passed to the
				// service that way.
				Libao libao = mAdapter.getItem(mAdapter.getCount()-1);
				mLastId = libao.getId();
				//旧数据还在,所以展示 加载更多布局
				mHeadLayout.setVisibility(View.GONE);
				mFootLayout.setVisibility(View.VISIBLE);
			}else
				mHeadLayout.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			// Only the first task gets here: it parses the cached response on the main thread,
			// stores the list in MainApplication and builds the adapter, so cached rows show
			// before the network reply. result[0] holds the list and result[1] the remaining
			// count.
			if(mAdapter == null){
				String response = CacheDao.getLibaoCache(mApplication.getSharedPreferences());
				Object[] result = JsonDataService.parseLibaoList(response);
				mApplication.setLibaoList((ArrayList<Libao>)result[0]);
				mRemainTotal = (Integer)result[1];
				mAdapter = new LibaoAdapter(mActivity, mApplication.getLibaoList(), mApplication.getImageLoader(), 
						mApplication.getImageOptions());
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The header is position 0, so position-1 is the data index; the header
						// and the footer, at getCount()+1, are excluded here.
						if(position>0 && position<=mAdapter.getCount()){
							Intent intent = new Intent(mActivity,DetailActivity.class);
							intent.putExtra(DetailActivity.EXTRA_POSITION, position-1);
							intent.putExtra(DetailActivity.EXTRA_TYPE, 1);
							intent.putExtra(DetailActivity.EXTRA_GAME_ID,mApplication.getObraTor().getId());
							startActivity(intent);
						}
					}
				});
			}
		}
		
		@Override
		protected ArrayList<Libao> doInBackground(Void... params) {
			ArrayList<Libao> libaoLists = null;
			// Both fields written here are read in onPostExecute, which runs on the main thread
			// after this method.
			isNetAvailable = isNetConnected();
			if(!isNetAvailable){
				//无网络时返回null, 由onPostExecute提示
			}else{
				// The service returns the same pair as the cache parser: the list at index 0 and
				// the remaining count at index 1.
				Object[] result = mApplication.getDataService().getLibaoLists(mApplication.getSharedPreferences(),
						mApplication.getObraTor().getId(),mApplication.getImei(),
						mLastId, isChangeGame);
				mRemainTotal = (Integer)result[1];
				libaoLists = (ArrayList<Libao>)result[0];
			}
			return libaoLists;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onCancelled is delivered on the main thread after changeGame has stored the
			// replacement task, so a replaced task fails this test.
			if(mLibaoTask == this){
				isLoading = false;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Libao> result) {
			// Every outcome, offline included, ends the load and hides header, footer and empty
			// text; the footer comes back below only when more remain.
			isLoading = false;
			mHeadLayout.setVisibility(View.GONE);
			mFootLayout.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			if(!isNetAvailable){
				Toast.makeText(mActivity, R.string.connect_failed, Toast.LENGTH_SHORT).show();
			}else{
				if(result==null || isCancelled()){
					
				}else if(result.size()==0){
					if(isChangeGame){
						mAdapter.clear();
					}
					mAdapter.notifyDataSetChanged();
					if(mAdapter.getCount()==0)
						mEmptyView.setVisibility(View.VISIBLE);
				}else{
					//判断是否有更多
					if(mRemainTotal>0){
						mFootLayout.setVisibility(View.VISIBLE);
					}else
						mFootLayout.setVisibility(View.GONE);
					// Full reloads, changeGame included, replace the rows; load more appends them.
					if(!isLoadMore){
						mAdapter.clear();
					}
					mAdapter.addItem(result);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Call before execute, since doInBackground reads the flag.
		 */
		public void setChangeGame(boolean isChangeGame) {
			this.isChangeGame = isChangeGame;
		}
	}
}
