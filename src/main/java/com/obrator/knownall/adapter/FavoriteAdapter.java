/*
 * Adapts a caller-owned list of FavoriteInfo records into rows showing an icon loaded through the
 * supplied ImageLoader, a game name, a title and a short time stamp. getView reuses a recycled row
 * through the ViewHolder kept in its tag, then hands filling to bindViewWithValue. An edit flag,
 * set by setEdit or toggleEditState, shows or hides each row's delete area. The delete listener
 * finds its row through the position stored in that area's tag. addItem and both remove methods
 * change the shared list in place and never call notifyDataSetChanged, so the caller has to
 * refresh the list view itself.
 */
package com.obrator.knownall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.util.JDateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class FavoriteAdapter extends BaseAdapter {
	ArrayList<FavoriteInfo> mArrayList;

	LayoutInflater inflater;
	Context mContext;
	
	boolean isEdit = false;
	
    ImageLoader mImageLoader;
    DisplayImageOptions mImageOptions;	

	public FavoriteAdapter(Context mContext, ArrayList<FavoriteInfo> list, ImageLoader imageLoader, DisplayImageOptions imgOptions) {
		this.mContext = mContext;
		mArrayList = list;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = imageLoader;
		mImageOptions = imgOptions;
	}	
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public FavoriteInfo getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    
    	ViewHolder aViewHolder = null;
    
    	// A recycled view that carries no ViewHolder tag is handled like a missing view and
    	// inflated afresh instead of being cast.
    	if(convertView == null || convertView.getTag() == null) {
    		convertView = inflater.inflate(R.layout.favorite_item, null);
    		aViewHolder = new ViewHolder();
    		aViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
    		aViewHolder.name = (TextView) convertView.findViewById(R.id.name);
    		aViewHolder.time = (TextView) convertView.findViewById(R.id.time);
    		aViewHolder.title = (TextView) convertView.findViewById(R.id.title);
    		aViewHolder.delete = (LinearLayout) convertView.findViewById(R.id.delete);
    		
    		convertView.setTag(aViewHolder);
    	}
    	else {
    		aViewHolder = (ViewHolder) convertView.getTag();
    	}
    	
		item = getItem(position);
	    if(item != null) {
	    	bindViewWithValue(aViewHolder, item, position);
		}

    	return convertView;
    }
    
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}	  

	private void bindViewWithValue(ViewHolder aViewHolder, FavoriteInfo item, int position) {
	    mImageLoader.displayImage(item.getIcon(),
                aViewHolder.icon, mImageOptions);
		aViewHolder.name.setText(item.getGameName());
		aViewHolder.title.setText(item.getTitle());
		// INVISIBLE rather than GONE keeps the delete area's space, so rows keep the same layout
		// in and out of edit mode.
		aViewHolder.delete.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
		
		// The position is stored in the delete area's tag so one shared listener can tell which
		// row was tapped. The tag is only refreshed while a listener is set.
		if(mOnDeleteListener != null) {
			aViewHolder.delete.setTag(position);
			aViewHolder.delete.setOnClickListener(mOnDeleteListener);
		}
		
		try {
			String dateString = item.getDate();
		
			// Cleared first so a recycled row never keeps the previous item's time when this
			// item's date is empty or fails to parse.
			aViewHolder.time.setText("");
			if(TextUtils.isEmpty(dateString)) {
				
				return;
			}
			
			Date date = JDateUtil.parseDateDetailType(item.getDate());
			// A date from today shows hour and minute, and any other date shows month and day.
			if(JDateUtil.isToday(date)) {
				aViewHolder.time.setText(JDateUtil.getHHmmFormmatedTime(date));
			}
			else {
				aViewHolder.time.setText(JDateUtil.getMMddFormmatedTime(date));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	FavoriteInfo item;	

    class ViewHolder {
    	ImageView icon;
    	TextView name;
    	TextView title;
    	TextView time;
    	LinearLayout delete;
    }

	public void addItem(ArrayList<FavoriteInfo> result) {
		mArrayList.addAll(result);
	}

	public void toggleEditState() {
		isEdit = !isEdit;
	}

	public boolean isEdit() {
		return isEdit;
	}
    View.OnClickListener mOnDeleteListener;
    
	public void setOnDeleteListener(View.OnClickListener mOnDeleteListener) {
		this.mOnDeleteListener = mOnDeleteListener;
	}
	
	public void remove(FavoriteInfo favoriteInfo) {
		mArrayList.remove(favoriteInfo);
	}

	/**
	 * A position below zero or at or past getCount is ignored instead of throwing.
	 */
	public void remove(int position) {
		if(position >= 0 && position < getCount()) {
			mArrayList.remove(position);
		}
	}	
}
