/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which no package registry
 * serves: an ActionBarSherlock fragment activity whose content sits above a sliding menu.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Wraps the content view and the behind view in one SlidingMenu, which becomes the activity's real
 * content view on the first such call.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setBehind(getLayoutInflater().inflate(layoutResID, null));
		attach();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
		attach();
	}

	private void attach() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu);
		}
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
