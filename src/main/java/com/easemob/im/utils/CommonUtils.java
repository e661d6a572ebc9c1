package com.easemob.im.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {

	/** True when the device has a connected network. */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, so that case counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/** The app's versionCode from the manifest. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get 0 when the package lookup fails.
			return 0;
		}
	}

	/** The screen width in pixels. */
	public static int getScreenWidth(Context context) {
		// This is the width in the current orientation, so it changes when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
