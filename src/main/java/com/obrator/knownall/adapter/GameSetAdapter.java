/*
 * Turns a list of ObraTor games into rows with follow state, icon, name, a row of rating marks,
 * size, type and a description that can be expanded or collapsed. getView creates or reuses a row
 * and its ViewHolder, then bindViewWithValue fills every field from the game at that position.
 * Expansion is recorded in mExpandedItems and read back on each bind. The two toggle click
 * handlers change that set and call notifyDataSetChanged. Follow taps go to a listener supplied
 * from outside, which finds its row through the position stored in the follow area's tag.
 * newAction and getFollowedCount scan the whole list for summary facts.
 */
package com.obrator.knownall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

public class GameSetAdapter extends BaseAdapter {
	private ArrayList<ObraTor> mArrayList;

	private LayoutInflater mInflater;
	private Context mContext;
	
    ImageLoader mImageLoader;
    DisplayImageOptions mImageOptions;

	public GameSetAdapter(Context mContext, ArrayList<ObraTor> list, ImageLoader imageLoader, DisplayImageOptions imgOptions) {
		this.mContext = mContext;
		mArrayList = list;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = imageLoader;
		mImageOptions = imgOptions;
	}	
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public ObraTor getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    
    	ViewHolder aViewHolder = null;
    
    	// Only a null convertView triggers inflation. A recycled view is assumed to carry the
    	// ViewHolder tag that is set below.
    	if(convertView == null) {
    		convertView = mInflater.inflate(R.layout.gameset_activity_item, null);
    		aViewHolder = new ViewHolder();
    		aViewHolder.followStateText =  (TextView) convertView.findViewById(R.id.follow_state_text);
    		aViewHolder.followStateLayout =  (LinearLayout) convertView.findViewById(R.id.follow_state);
    		aViewHolder.icon =  (ImageView) convertView.findViewById(R.id.icon);
    		aViewHolder.name =  (TextView) convertView.findViewById(R.id.name);    		
    		aViewHolder.rateLayout =  (LinearLayout) convertView.findViewById(R.id.rateLayout);
    		aViewHolder.size =  (TextView) convertView.findViewById(R.id.size);
    		aViewHolder.summary =  (TextView) convertView.findViewById(R.id.summary);
    		aViewHolder.summary_detail = (TextView) convertView.findViewById(R.id.summary_detail);
    		aViewHolder.type =  (TextView) convertView.findViewById(R.id.type);
    		aViewHolder.detailLayout =  (LinearLayout) convertView.findViewById(R.id.game_detail);
    		aViewHolder.summaryLayout =  (LinearLayout) convertView.findViewById(R.id.game_summary);
    		
    		convertView.setTag(aViewHolder);
    	}
    	else {
    		aViewHolder = (ViewHolder) convertView.getTag();
    	}
    	
    	mItem = getItem(position);
	    if(mItem != null) {
	    	bindViewWithValue(aViewHolder, mItem, position);
		}

    	return convertView;
    }
    
	private ObraTor mItem;
	private View.OnClickListener mFollowStateClickListener;    
	// The games whose full description is shown, kept per game so a recycled row shows its own state.
	private HashSet<ObraTor> mExpandedItems = new HashSet<ObraTor>();
    class ViewHolder {
		TextView followStateText; 
    	LinearLayout followStateLayout;
    	ImageView icon;
    	TextView name;
    	LinearLayout rateLayout;
    	TextView size;
    	TextView summary;
    	TextView summary_detail;
    	TextView type;
    	LinearLayout detailLayout;
    	LinearLayout summaryLayout;
    }

	public void setOnFollowStateClickListener(
			View.OnClickListener onClickListener) {
		mFollowStateClickListener = onClickListener;
		
	}

	private void bindViewWithValue(final ViewHolder aViewHolder, final ObraTor obraTor, int position) {
		// The button text offers the opposite of the current state: a followed game shows the
		// unfollow label.
		aViewHolder.followStateText.setText(obraTor.isFollowed() ? R.string.unfollow : R.string.follow);
	    mImageLoader.displayImage(obraTor.getIcon(),
                aViewHolder.icon, mImageOptions);
	    aViewHolder.name.setText(obraTor.getName());
	    
		// Old marks are removed first because a recycled row still holds the previous game's
		// marks. A rate of 3 then adds exactly three views, and zero or a negative rate adds none.
		aViewHolder.rateLayout.removeAllViews();
		int rate = obraTor.getRate();
		for(int i = 0; i < rate; i++) {
			aViewHolder.rateLayout.addView(ViewUtil.createRateView(mContext));
		}
	    aViewHolder.size.setText(obraTor.getSize());
	    aViewHolder.summary.setText(obraTor.getDescription());
	    aViewHolder.summary_detail.setText(obraTor.getDescription());
	    // Both description views get the same text, and the expanded flag decides which one shows.
	    // When expanded, the full text and the collapse area show; when collapsed, the summary and
	    // the expand area show.
	    boolean expanded = mExpandedItems.contains(obraTor);
	    aViewHolder.summary_detail.setVisibility(expanded ? View.VISIBLE : View.GONE);
	    aViewHolder.summary.setVisibility(expanded ? View.GONE : View.VISIBLE);
	    aViewHolder.detailLayout.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
	    aViewHolder.summaryLayout.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
	    aViewHolder.type.setText(obraTor.getType());
	    
	    // The tag is written on every bind even without a listener, so a listener attached later
	    // still reads the current position.
	    aViewHolder.followStateLayout.setTag(position);
	    if(mFollowStateClickListener != null) {
	    	aViewHolder.followStateLayout.setOnClickListener(mFollowStateClickListener);
	    }
        // Each bind installs new listeners that capture this game and holder, replacing the ones
        // from the row's previous use.
        aViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The set is updated before notifyDataSetChanged, because the rebind that follows
				// reads visibility back from mExpandedItems. The direct visibility changes only
				// cover the moment before that rebind.
				mExpandedItems.add(obraTor);
				aViewHolder.summary_detail.setVisibility(View.VISIBLE);
				aViewHolder.summary.setVisibility(View.GONE);
				
				aViewHolder.detailLayout.setVisibility(View.INVISIBLE);
				aViewHolder.summaryLayout.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}
        	
        });
	    
        aViewHolder.summaryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mExpandedItems.remove(obraTor);
				aViewHolder.summary_detail.setVisibility(View.GONE);
				aViewHolder.summary.setVisibility(View.VISIBLE);
				
				aViewHolder.detailLayout.setVisibility(View.VISIBLE);
				aViewHolder.summaryLayout.setVisibility(View.INVISIBLE);
				notifyDataSetChanged();
			}
        	
        });		    
	}

	/**
	 * Returns true as soon as any game is not marked as cloud. A null or empty list, or one where
	 * every game is cloud, gives false.
	 */
	public boolean newAction() {
		if(mArrayList != null) {
			int size = mArrayList.size();
			
			for(int i = 0; i < size; i++) {
				ObraTor obraTor = mArrayList.get(i);
				
				if(!obraTor.isCloud()) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * A null or empty list gives zero.
	 */
	public int getFollowedCount() {
		int followedCount = 0;
		if(mArrayList != null) {
			int size = mArrayList.size();
			
			for(int i = 0; i < size; i++) {
				ObraTor obraTor = mArrayList.get(i);
				
				if(obraTor.isFollowed()) {
					followedCount++;
				}
			}
		}
		
		return followedCount;
	}

}
