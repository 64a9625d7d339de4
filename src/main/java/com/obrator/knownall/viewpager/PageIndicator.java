package com.obrator.knownall.viewpager;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows the pages of a {@link ViewPager}.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Receives page change events passed on by this indicator.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void setViewPager(ViewPager view);

	/**
	 * Binds the pager and selects initialPosition at once.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

}
