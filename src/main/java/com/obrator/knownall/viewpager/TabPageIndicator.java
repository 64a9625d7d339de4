/*
 * Draws one equal-width text tab per adapter page and keeps the highlighted tab in step with the
 * pager both ways. A tab click moves the pager, and a swipe repaints the tabs. The indicator
 * installs itself as the pager's page-change listener and passes each event on to the listener
 * given through setOnPageChangeListener. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged, since both use the pager. Tabs are rebuilt only when notifyDataSetChanged
 * runs.
 */
package com.obrator.knownall.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of the ViewPager, titled by the adapter's getPageTitle.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
	private static final int COLOR_SELECTED = Color.rgb(0x2e, 0x9e, 0x3c);
	private static final int COLOR_NORMAL = Color.rgb(0xec, 0xef, 0xf1);

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedIndex;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's index, set when notifyDataSetChanged built it.
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any listener already on the pager; other listeners must be registered through
		// setOnPageChangeListener instead.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 24, 0, 24);
			tab.setTag(i);
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 shares the row equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Keeps the selection on an existing tab when pages were removed. For example, index 3
		// with only 2 pages falls back to 0.
		if (mSelectedIndex >= count) {
			mSelectedIndex = 0;
		}
		updateSelection();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedIndex = item;
		mViewPager.setCurrentItem(item);
		updateSelection();
	}

	private void updateSelection() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == mSelectedIndex;
			tab.setSelected(selected);
			tab.setBackgroundColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTextColor(selected ? Color.WHITE : Color.BLACK);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tabs in step when the user swipes the pager.
		mSelectedIndex = position;
		updateSelection();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
