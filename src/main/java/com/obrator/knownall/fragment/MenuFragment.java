/*
 * Inflates the left_menu layout and gives six of its items the click listener passed to the second
 * constructor, so the hosting activity decides what each item does.
 */
package com.obrator.knownall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.obrator.knownall.R;

public class MenuFragment extends SherlockFragment {
	private View.OnClickListener mOnMenuClickListener;
	private View menuView;

	/**
	 * With this constructor the listener stays null, and every item is bound to null.
	 */
	public MenuFragment(){
		
	}
	
	public MenuFragment(View.OnClickListener clickListener) {
		mOnMenuClickListener = clickListener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		menuView = inflater.inflate(R.layout.left_menu, null);
		return menuView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so menuView is already inflated.
		menuView.findViewById(R.id.menu_favorite).setOnClickListener(mOnMenuClickListener);
		menuView.findViewById(R.id.menu_about).setOnClickListener(mOnMenuClickListener);
		menuView.findViewById(R.id.menu_alarm).setOnClickListener(mOnMenuClickListener);
		menuView.findViewById(R.id.menu_exit).setOnClickListener(mOnMenuClickListener);
		menuView.findViewById(R.id.menu_gameset).setOnClickListener(mOnMenuClickListener);
		menuView.findViewById(R.id.menu_feedback).setOnClickListener(mOnMenuClickListener);
	}
	
}
