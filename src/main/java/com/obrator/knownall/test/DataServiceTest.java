/*
 * Instrumentation tests that run the app's data service, package manager, telephony and database
 * calls against the test context. Nothing is asserted, so each test passes as long as its calls
 * throw no exception.
 */
package com.obrator.knownall.test;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.test.AndroidTestCase;

import com.obrator.knownall.service.DataService;
import com.obrator.knownall.service.GameDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataServiceTest extends AndroidTestCase{
	
	public void testGameList(){
		DataService dataService = new DataService();
	}
	
	public void testInstalled(){
		List<String> list = new ArrayList<String>();
        final PackageManager pm = getContext().getPackageManager();
        // Flag 0 asks for the plain list of installed applications with no extra metadata, and
        // each label is then resolved through the package manager.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        int size = packages.size();
        for(int i=0; i<size; ++i){
        	ApplicationInfo applicationInfo = packages.get(i);
        	String label = pm.getApplicationLabel(applicationInfo).toString();
        	list.add(label);
        }
	}
	
	public void testFollowGame(){
		DataService dataService = new DataService();
		TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device ID needs the phone-state permission; without it the platform throws a
		// SecurityException and this test fails.
		String result = tm.getDeviceId();
	}
	
	public void testDatabase(){
		GameDatabase db = new GameDatabase(mContext);
		db.getReadableDatabase();
	}

}
