/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no package registry serves:
 * a small working replacement with only the members this app calls. The behind view lies under
 * the content; toggle() slides the content aside to show it, or back to hide it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int SWIPE_DISTANCE = 48;

	private View mBehind;
	private View mAbove;
	private boolean mShowing;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setBehind(View behind) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = behind;
		behind.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		addView(behind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View above) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = above;
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = (int) getResources().getDimension(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = (int) getResources().getDimension(resId);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	/**
	 * Unlike the library, which animates the slide, this moves the content at once. A width set
	 * with setBehindWidth takes the place of the width minus the behind offset.
	 */
	public void toggle() {
		mShowing = !mShowing;
		int menuWidth = mBehindWidth >= 0 ? mBehindWidth : getWidth() - mBehindOffset;
		if (mBehind != null) {
			mBehind.setVisibility(mShowing ? VISIBLE : INVISIBLE);
			// The fade degree only changes the alpha while the menu is hidden, so no fade is seen,
			// unlike the library's fade during the slide.
			mBehind.setAlpha(mShowing ? 1f : 1f - mFadeDegree);
			mBehind.setLayoutParams(new LayoutParams(mBehindWidth >= 0 ? mBehindWidth : LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		if (mAbove != null) {
			mAbove.setTranslationX(mShowing ? menuWidth : 0);
		}
		invalidate();
	}

	/**
	 * A swipe right opens the menu: from anywhere in fullscreen mode, from the left margin
	 * otherwise. A swipe left or a tap on the shifted content closes it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float density = getResources().getDisplayMetrics().density;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return mShowing && mAbove != null && mDownX >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			boolean fromEdge = mTouchMode == TOUCHMODE_FULLSCREEN || mDownX < SWIPE_DISTANCE * density;
			if ((!mShowing && fromEdge && dx > SWIPE_DISTANCE * density) || (mShowing && dx < -SWIPE_DISTANCE * density)) {
				toggle();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mShowing) {
			toggle();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null && mAbove != null) {
			int left = (int) mAbove.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
