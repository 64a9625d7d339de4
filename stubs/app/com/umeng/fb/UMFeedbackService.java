/*
 * Stand-in for the Umeng SDK (vendor analytics, update and feedback services), which no package
 * registry serves: the members this app calls, doing nothing.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	/**
	 * Unlike Umeng, no new feedback replies are ever checked for or shown.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
