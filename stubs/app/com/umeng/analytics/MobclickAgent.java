/*
 * Stand-in for the Umeng SDK (vendor analytics, update and feedback services), which no package
 * registry serves: the members this app calls, doing nothing.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Unlike Umeng, no session or error is ever recorded or sent.
 */
public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
