/*
 * Stand-in for the Umeng SDK (vendor analytics, update and feedback services), which no package
 * registry serves: the members this app calls, doing nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/**
	 * The update check: there is never an update to offer.
	 */
	public static void update(Context context) {
	}
}
