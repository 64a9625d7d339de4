/*
 * Shows the channel list kept by MainApplication in a ListView with a team section as footer, and
 * closes on the back button.
 */
package com.obrator.knownall.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obrator.knownall.R;
import com.obrator.knownall.adapter.ChannelAdapter;

public class AboutActivity extends BActivity implements View.OnClickListener{
	private ListView mListView;
	private ChannelAdapter mAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BActivity's onCreate sets mActivity and mApplication, so it must run before they are
		// used below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		mListView = (ListView)findViewById(R.id.listView);
		View footView = LayoutInflater.from(mActivity).inflate(R.layout.about_team, null);
		mAdapter = new ChannelAdapter(mActivity, mApplication.getChanelList(), mApplication.getImageLoader(), 
				mApplication.getImageOptions());
		mListView.addFooterView(footView);
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
	}
}
