/*
 * Lists Kaifu entries, one row per game name, each holding a nested list of KaifuItem server
 * openings that are inflated as child views on every bind. createKaifuServiceItemView parses each
 * opening's date. An opening dated today gets a today label and a highlight colour; any other
 * opening shows month, day and time in black. An empty opening list hides the nested layout and
 * shows the no-service text instead. setUp reorders the shared list in place so that a given game
 * comes first.
 */
package com.obrator.knownall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrator.knownall.R;
import com.obrator.knownall.bean.Kaifu;
import com.obrator.knownall.bean.KaifuItem;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.util.JDateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class KaifuAdapter extends BaseAdapter {
	ArrayList<Kaifu> mArrayList;

	LayoutInflater mInflater;
	Context mContext;

	public KaifuAdapter(Context mContext, ArrayList<Kaifu> list) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		mArrayList = list;
	}	
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Kaifu getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    
    	ViewHolder aViewHolder = null;
    
    	if(convertView == null || convertView.getTag() == null) {
    		aViewHolder = new ViewHolder();
    		convertView = mInflater.inflate(R.layout.kaifu_app, null);
    		aViewHolder.name = (TextView) convertView.findViewById(R.id.name);
    		aViewHolder.serviceLayout = (LinearLayout) convertView.findViewById(R.id.serviceLayout);
    		aViewHolder.noServiceText = (TextView) convertView.findViewById(R.id.noServiceText);
    		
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
    
	Kaifu mItem;
    class ViewHolder {
    	TextView name;
		LinearLayout serviceLayout;
		TextView noServiceText;

    }

	private void bindViewWithValue(ViewHolder aViewHolder, Kaifu item) {
		aViewHolder.name.setText(item.getName());
		ArrayList<KaifuItem> kaifuList = item.getKaifuList();

		final int kaifuListSize = kaifuList.size();
		// Child rows are rebuilt from scratch on each bind, so a recycled row never keeps another
		// game's openings.
		aViewHolder.serviceLayout.removeAllViews();
		if(kaifuListSize > 0) {
			aViewHolder.serviceLayout.setVisibility(View.VISIBLE);
			aViewHolder.noServiceText.setVisibility(View.GONE);
			for(int j = 0; j < kaifuListSize; j++) {
				aViewHolder.serviceLayout.addView(createKaifuServiceItemView(mInflater, kaifuList.get(j)));
			}
		}
		else {
			aViewHolder.serviceLayout.setVisibility(View.GONE);
			aViewHolder.noServiceText.setVisibility(View.VISIBLE);				
		}		
    }
    
    /**
     * Scratch field for the date parsed from each opening. It is reset to null on a parse failure,
     * so the previous opening's date is never shown again.
     */
    Date mDate;
    private View createKaifuServiceItemView(LayoutInflater inflater, KaifuItem item) {
		View aView = inflater.inflate(R.layout.kaifu_app_item, null);
		
		KaifuViewHolder aKaifuViewHolder = new KaifuViewHolder();
		aKaifuViewHolder.time = (TextView) aView.findViewById(R.id.time);
		aKaifuViewHolder.channelName = (TextView) aView.findViewById(R.id.channelName);
		aKaifuViewHolder.serviceName = (TextView) aView.findViewById(R.id.serviceName);
		
		// Black is the default. Only an opening dated today switches all three texts to the
		// highlight colour.
		int nowColor = mContext.getResources().getColor(R.color.black);
		
		try {
			mDate = JDateUtil.parseDateDetailType(item.getDate());
		} catch (ParseException e) {
			mDate = null;
			e.printStackTrace();
		}
		if(mDate != null) {
			if(JDateUtil.isToday(mDate)) {
				aKaifuViewHolder.time.setText(mContext.getString(R.string.today, JDateUtil.getHHmmFormmatedTime(mDate)));
				nowColor = mContext.getResources().getColor(R.color.today_kaifu);
			}
			else {
				aKaifuViewHolder.time.setText(JDateUtil.getMM_dd_HH_mmFormmatedTime(mDate));
			}
		}
		else {
			// An opening whose date cannot be parsed shows an empty time text.
			aKaifuViewHolder.time.setText("");
		}
		
		aKaifuViewHolder.serviceName.setText(item.getDistrict());
		aKaifuViewHolder.channelName.setText(item.getChannelName());
		aKaifuViewHolder.time.setTextColor(nowColor);
		aKaifuViewHolder.serviceName.setTextColor(nowColor);
		aKaifuViewHolder.channelName.setTextColor(nowColor);
		
		return aView;
	}

	class KaifuViewHolder {
		TextView serviceName;
		TextView time;
		TextView channelName;
	}

	public void clear() {
		mArrayList.clear();
	}

	public void add(ArrayList<Kaifu> result) {
		mArrayList.addAll(result);
	}

	/**
	 * Does nothing when the list is empty or already starts with the game. Otherwise a first entry
	 * without openings is moved to the end, then any entry whose name matches the game is moved to
	 * the front. Example: [A with no openings, B, G] with game G becomes [B, G, A] and then [G, B,
	 * A].
	 */
	public void setUp(ObraTor game) {
		if(mArrayList == null || mArrayList.size() == 0) {
			return;
		}
		Kaifu first = mArrayList.get(0);
		if(first.getName().equals(game.getName())) {
			return;
		}

		if(first.getKaifuList().size() == 0) {
			mArrayList.remove(first);
			mArrayList.add(first);
		}
		
		final int size = mArrayList.size();
		
		for(int i = 0; i < size; i++) {
			Kaifu item = mArrayList.get(i);
			if(item.getName().equals(game.getName())) {
				mArrayList.remove(item);
				mArrayList.add(0, item);
			}
		}
	}

}
