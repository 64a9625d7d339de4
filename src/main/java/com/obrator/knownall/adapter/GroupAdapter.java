/*
 * Shows only the games of the given list whose followed flag is set, one name per row. The rows
 * come from a separate filtered list that updateList rebuilds. If follow flags on the shared games
 * change, a caller must call updateList before the rows change. getCount, getItem and getView read
 * only the filtered list.
 */
package com.obrator.knownall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.ObraTor;

import java.util.ArrayList;

/**
 * Rows of the game-switch popup: the followed games of the list it was given, by name.
 */
public class GroupAdapter extends BaseAdapter {
	private ArrayList<ObraTor> mGameList;
	private ArrayList<ObraTor> mFollowedList = new ArrayList<ObraTor>();
	private LayoutInflater mInflater;

	public GroupAdapter(Context context, ArrayList<ObraTor> gameList) {
		mGameList = gameList;
		mInflater = LayoutInflater.from(context);
		// Fills the filtered list at once; without this call the adapter would show no rows until
		// updateList runs.
		updateList();
	}

	/**
	 * Rebuilds the rows from the game list, keeping only the followed games.
	 */
	public void updateList() {
		mFollowedList.clear();
		for (ObraTor game : mGameList) {
			if (game.isFollowed()) {
				mFollowedList.add(game);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFollowedList.size();
	}

	@Override
	public ObraTor getItem(int position) {
		return mFollowedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// getView casts the inflated root itself to TextView, so the group_item layout must be
			// a single TextView.
			convertView = mInflater.inflate(R.layout.group_item, null);
		}
		((TextView) convertView).setText(getItem(position).getName());
		return convertView;
	}
}
