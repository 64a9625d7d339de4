/*
 * Feeds a list view with one row per GameChannel from the list passed in, showing the channel icon
 * through the shared ImageLoader with the given display options, and the channel name. Rows are
 * recycled: a view is inflated only when there is none to reuse. Each call sets both the icon and
 * the name, so a reused row never keeps another channel's content.
 */
package com.obrator.knownall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.GameChannel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for channel rows: the channel's icon and name.
 */
public class ChannelAdapter extends BaseAdapter {
	/**
	 * The caller's list object is kept rather than copied, so later changes to it show once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<GameChannel> mArrayList;
	LayoutInflater mInflater;
	ImageLoader mImageLoader;
	DisplayImageOptions mImageOptions;

	public ChannelAdapter(Context mContext, ArrayList<GameChannel> list, ImageLoader imageLoader, DisplayImageOptions imgOptions) {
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
	public GameChannel getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a channel when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.channel_item, null);
		}
		GameChannel channel = getItem(position);
		mImageLoader.displayImage(channel.getIcon(), (ImageView) convertView.findViewById(R.id.icon), mImageOptions);
		((TextView) convertView.findViewById(R.id.name)).setText(channel.getName());
		return convertView;
	}
}
