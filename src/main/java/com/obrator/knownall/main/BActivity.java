/*
 * Base for plain activities: removes the title bar, keeps references to itself and to
 * MainApplication for subclasses, and checks whether the active network is connected.
 */
package com.obrator.knownall.main;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;

/**
 * 基类Activity,实现通用网络判断方法
 *
 */
public class BActivity extends Activity{
	protected Activity mActivity;
	protected MainApplication mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes first and
		// subclasses call setContentView afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mActivity = this;
		mApplication = (MainApplication)getApplication();
	}
	
	public boolean isNetConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager)mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if(info!=null && info.isConnected()){
			return true;
		}else
			return false;
	}
}
