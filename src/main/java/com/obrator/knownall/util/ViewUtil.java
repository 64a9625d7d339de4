/*
 * Builds small rating views and converts dp to pixels, and turns a start/end date pair into a
 * localized range label. The range label picks one of four strings depending on which parsed date
 * is non-empty; getLibaoTime also puts a district name in front of the label.
 */
package com.obrator.knownall.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrator.knownall.R;

import java.text.ParseException;

public class ViewUtil {

	private ViewUtil() {
		
	}
	
	/**
	 * The star is limited by the rateView dimens, and adjustViewBounds keeps its aspect ratio
	 * within those maximums.
	 */
	public static ImageView createRateView(Context context) {
		ImageView imageView = new ImageView(context);
		
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setMaxHeight((int) context.getResources().getDimension(R.dimen.rateView_maxHeight));
		imageView.setMaxWidth((int) context.getResources().getDimension(R.dimen.rateView_maxWidth));
		imageView.setImageResource(R.drawable.star);
		imageView.setAdjustViewBounds(true);
		
		return imageView;
	}
	
	/**
	 * Uses screen density, so 10 dp at density 2.0 gives 20.0 pixels; the result is not rounded.
	 */
	public static float getDp(Context context,int dp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
	}
	
	public static String getHuodongTime(Context context,String startdate,String enddate) {
		
		// Returned unchanged when both parsed dates are empty or parsing throws.
		String showDate = context.getString(R.string.no_limit);
		
		try {
			String startDate = JDateUtil.parseDetailToMM_dd_2(startdate);
			String endDate = JDateUtil.parseDetailToMM_dd_2(enddate);
			
			if(TextUtils.isEmpty(startDate)) {
				if(TextUtils.isEmpty(endDate)) {
					showDate = context.getString(R.string.no_limit);
				} else {
					showDate = context.getString(R.string.limit_enddate, endDate);
				}
			} else {
				if(TextUtils.isEmpty(endDate)) {
					showDate = context.getString(R.string.limit_startdate,startDate);
				} else {
					showDate = context.getString(R.string.limit_time, startDate, endDate);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return showDate;
	}
	
	public static String getLibaoTime(Context context,String district,String startdate,String enddate) {
		String showDate = context.getString(R.string.no_limit);
		
		// An empty or null district becomes the all-district string; it is then trimmed and given
		// one trailing space to separate it from the date text.
		district = TextUtils.isEmpty(district) ? context.getString(R.string.libao_all_district) : district;
		district = district.trim() + " ";
		
		try {
			String startDate = JDateUtil.parseDetailToMM_dd_2(startdate);
			String endDate = JDateUtil.parseDetailToMM_dd_2(enddate);
			
			if(TextUtils.isEmpty(startDate)) {
				if(TextUtils.isEmpty(endDate)) {
					// showDate still holds the no_limit text at this point.
					showDate = district + showDate;
				} else {
					showDate = district + context.getString(R.string.limit_enddate, endDate);
				}
			} else {
				if(TextUtils.isEmpty(endDate)) {
					showDate = district + context.getString(R.string.limit_startdate,startDate);
				} else {
					showDate = district + context.getString(R.string.limit_time, startDate, endDate);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// Unlike getHuodongTime, a parse failure still returns the district prefix before the
			// no_limit text.
			showDate = district + showDate;
		}
		
		return showDate;
	}
}
