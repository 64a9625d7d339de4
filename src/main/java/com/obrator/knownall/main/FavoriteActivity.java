/*
 * Lists favorites stored in the local database. The user can open one in NetDetailActivity or, in
 * edit mode, soft delete it after a confirm dialog. A successful delete removes the row from both
 * the database and the adapter and sets isChange, which makes onDestroy start a favorite sync
 * through FavoriteService. When the list empties, updateAllView leaves edit mode and replaces the
 * edit controls with an empty placeholder. Result data returned from the detail page removes the
 * row at its returned position.
 */
package com.obrator.knownall.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrator.knownall.R;
import com.obrator.knownall.adapter.FavoriteAdapter;
import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.service.FavoriteService;
import com.obrator.knownall.service.GameDatabaseUtil;

import java.util.ArrayList;

//收藏夹
public class FavoriteActivity extends BActivity implements View.OnClickListener {

	private static final boolean DEBUG = true;

	private static final String TAG = "FavoriteActivity";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_REQUESTCODE = "requestcode";
	public static final int REQUEST_OPEN_FAVORITE = 127;

	private ListView mListView;
	private FavoriteAdapter mAdapter;
	/**
	 * Set only by a successful delete on this screen, and read in onDestroy.
	 */
	boolean isChange = false;

	private View.OnClickListener mOnDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row position comes from the clicked view's tag and is captured for the dialog
			// callback.
			final Integer position = (Integer) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("删除这条收藏吗？");
			builder.setPositiveButton(R.string.delete_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database delete runs first. The adapter row is removed only on
							// success; otherwise a toast appears and the list is unchanged.
							FavoriteInfo favoriteInfo = mAdapter.getItem(position);
							boolean result = GameDatabaseUtil.deleteFavoriteSoft(mApplication.getDatabase(),
											favoriteInfo.getId(), favoriteInfo.getType());
							if (result) {
								mAdapter.remove(favoriteInfo);
								isChange = true;
								mAdapter.notifyDataSetChanged();
								// Removing the last row switches the screen to its empty state.
								if(mAdapter.getCount()==0){
									updateAllView();
								}
							} else {
								Toast.makeText(mActivity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
							}
						}

					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_activity);

		mListView = (ListView) findViewById(R.id.listView);
		ArrayList<FavoriteInfo> favoriteList = GameDatabaseUtil.getFavoriteList(mApplication.getDatabase());
		mAdapter = new FavoriteAdapter(mActivity, favoriteList,
				mApplication.getImageLoader(), mApplication.getImageOptions());
		mListView.setAdapter(mAdapter);
		mAdapter.setOnDeleteListener(mOnDeleteListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps open the detail page only outside edit mode.
				if(!mAdapter.isEdit()){
					Intent intent=new Intent(mActivity, NetDetailActivity.class);

					FavoriteInfo favoriteInfo=mAdapter.getItem(position);
					int type=favoriteInfo.getType();
					// favorite type -> detail page type
					switch(type){
						// Type 1 maps to TYPE_LIBAO and 2 to TYPE_HUODONG. Any other value returns
						// without opening anything.
						case 1: type=NetDetailActivity.TYPE_LIBAO;break;
						case 2: type=NetDetailActivity.TYPE_HUODONG;break;
						default: return;
					}
					intent.putExtra(NetDetailActivity.EXTRA_GAME_ID, favoriteInfo.getGameId());
					intent.putExtra(NetDetailActivity.EXTRA_ID, favoriteInfo.getId());
					intent.putExtra(NetDetailActivity.EXTRA_TYPE, type);

					// onActivityResult reads EXTRA_POSITION from any returned data to remove that
					// row.
					intent.putExtra(EXTRA_POSITION, position);
					intent.putExtra(EXTRA_REQUESTCODE, REQUEST_OPEN_FAVORITE);
					startActivityForResult(intent, REQUEST_OPEN_FAVORITE);
				}
			}
		});

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.finish_edit).setOnClickListener(this);
		updateAllView();
	}

	@Override
	protected void onDestroy() {
		// Syncs only if at least one delete succeeded here.
		if(isChange){
			Intent intent=new Intent(this,FavoriteService.class);
			intent.setAction(FavoriteService.ACTION_SYNCFAVORITE);
			startService(intent);
		}
		super.onDestroy();
	}

	/**
	 * Handles only the empty case; a non-empty list keeps its current controls. The call at the
	 * end of onCreate shows the placeholder when the list starts empty.
	 */
	private  void updateAllView(){
		if(mAdapter.getCount()==0){
			mAdapter.setEdit(false);
			findViewById(R.id.finish_edit_parent).setVisibility(View.GONE);
			findViewById(R.id.edit).setVisibility(View.GONE);
			findViewById(R.id.empty_favorite).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.back:
			finish();
			break;
		case R.id.edit:
			// Both edit and finish_edit toggle the adapter state. The visibility swaps keep
			// exactly one of them on screen, so the two buttons alternate.
			mAdapter.toggleEditState();
			mAdapter.notifyDataSetChanged();
			findViewById(R.id.finish_edit_parent).setVisibility(View.VISIBLE);
			findViewById(R.id.edit).setVisibility(View.GONE);
			break;
		case R.id.finish_edit:
			mAdapter.toggleEditState();
			mAdapter.notifyDataSetChanged();
			findViewById(R.id.finish_edit_parent).setVisibility(View.GONE);
			findViewById(R.id.edit).setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result data removes the row at its EXTRA_POSITION, whatever the requestCode
		// or resultCode. The position defaults to -1 when the extra is absent.
		if(data!=null){
			int position = data.getIntExtra(EXTRA_POSITION, -1);
			if(mAdapter!=null){
				mAdapter.remove(position);
				mAdapter.notifyDataSetChanged();
				updateAllView();
			}
		}
	}

}
