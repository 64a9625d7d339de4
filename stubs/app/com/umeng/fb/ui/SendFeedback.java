/*
 * Stand-in for the Umeng SDK (vendor analytics, update and feedback services), which no package
 * registry serves: the members this app calls, doing nothing.
 */
package com.umeng.fb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The feedback screen: a plain page that says the feedback service is not part of this build.
 */
public class SendFeedback extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText("意见反馈（此页面代替 Umeng 反馈服务，本版本不发送反馈）");
		setContentView(text);
	}
}
