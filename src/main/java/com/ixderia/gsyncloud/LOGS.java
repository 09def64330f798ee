/*
 * Static front for android.util.Log that drops messages while logging is off. Logging starts on
 * and stays so until isDebuggable sets it from the app's debuggable flag.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LOGS {
	/**
	 * True until isDebuggable runs, so messages before that call are still printed.
	 */
	private static boolean mIsEnabled =true;

	/**
	 * If the package lookup fails, debuggable stays false and logging is turned off.
	 */
	public static void isDebuggable(Context c) {
		PackageManager pm = c.getPackageManager();
		boolean debuggable = false;

		try {
			ApplicationInfo ai = pm.getApplicationInfo(c.getPackageName(), 0);
			/* 디버그 가능한 상태라면, FLAG 가 2로 설정되있음 */
			debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
		}

        // Uses Log.d directly, so this line prints even when logging is being switched off.
        Log.d( "LOGS" , "Log Visible : " + debuggable );

		mIsEnabled = debuggable;
	}

	public static void d(String tag, String msg) {
		if(mIsEnabled) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if(mIsEnabled) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if(mIsEnabled) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if(mIsEnabled) Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if(mIsEnabled) Log.v(tag, msg);
	}
}
