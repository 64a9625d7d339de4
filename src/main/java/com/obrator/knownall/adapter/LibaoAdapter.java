/*
 * Shows Libao gift packs in rows built from the huodong_item layout: an icon loaded through the
 * supplied ImageLoader, a title, a time text built by ViewUtil from district, start and end dates,
 * and one rating mark per rate point. getView inflates or reuses the row and its ViewHolder, then
 * bindViewWithValue fills it. clear and addItem change the caller's list in place without
 * notifying the adapter, so the caller has to refresh the list view after using them.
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
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.util.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LibaoAdapter extends BaseAdapter {
	ArrayList<Libao> mArrayList;

	LayoutInflater mInflater;
	Context mContext;
	
    ImageLoader mImageLoader;
    DisplayImageOptions mImageOptions;	
	
	String startTime, endTime;

	public LibaoAdapter(Context mContext, ArrayList<Libao> list, ImageLoader imageLoader, DisplayImageOptions imgOptions) {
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

	public void clear() {
		mArrayList.clear();
	}
	
	@Override
	public Libao getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    
    	ViewHolder aViewHolder = null;
    
    	// A recycled view that lacks a ViewHolder tag is inflated afresh instead of being cast.
    	if(convertView == null || convertView.getTag() == null) {
    		convertView = mInflater.inflate(R.layout.huodong_item, null);
    		aViewHolder = new ViewHolder();
    		aViewHolder.title = (TextView) convertView.findViewById(R.id.title);
    		aViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
    		aViewHolder.rateLayout = (LinearLayout) convertView.findViewById(R.id.huodong_item_rate_layout);
    		aViewHolder.time = (TextView) convertView.findViewById(R.id.time);
    		
    		convertView.setTag(aViewHolder);
    	}
    	else {
    		aViewHolder = (ViewHolder) convertView.getTag();
    	}
    	
		mItem = getItem(position);
	    if(mItem != null) {
	    	bindViewWithValue(aViewHolder, mItem);
		}

    	return convertView;
    }
    
	Libao mItem;

    class ViewHolder {
    	TextView title;
    	ImageView icon;
    	LinearLayout rateLayout;
    	TextView time;
    }
	private void bindViewWithValue(ViewHolder aViewHolder, Libao item) {
	    mImageLoader.displayImage(item.getIcon(),
                aViewHolder.icon, mImageOptions);
		aViewHolder.title.setText(item.getTitle());
		// The district is passed together with both dates, so the single time text can show where
		// the pack applies.
		aViewHolder.time.setText(ViewUtil.getLibaoTime(mContext, item.getDistrict(), item.getStartDate(), item.getEndDate()));
		
		// Old marks are removed first because a recycled row still holds them. A rate of 4 then
		// leaves four marks, and zero or a negative rate leaves none.
		aViewHolder.rateLayout.removeAllViews();
		int rate = item.getRate();
		for(int i = 0; i < rate; i++) {
			aViewHolder.rateLayout.addView(ViewUtil.createRateView(mContext));
		}
	}

	public void addItem(ArrayList<Libao> result) {
		mArrayList.addAll(result);
	}
}
