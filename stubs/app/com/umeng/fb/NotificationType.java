/*
 * Stand-in for the Umeng SDK (vendor analytics, update and feedback services), which no package
 * registry serves: the members this app calls, doing nothing.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
