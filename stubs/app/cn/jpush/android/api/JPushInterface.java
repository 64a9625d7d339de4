/*
 * Stand-in for the JPush push SDK, which no package registry serves: the members this app calls,
 * doing nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Unlike the JPush SDK, these calls never register the device or receive pushes.
 */
public class JPushInterface {
	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
