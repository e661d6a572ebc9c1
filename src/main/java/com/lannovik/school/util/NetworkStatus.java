/*
 * Classifies the active network as Wi-Fi, mobile or unavailable, reading the legacy NetworkInfo
 * type name and connection state.
 */
package com.lannovik.school.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressLint("DefaultLocale")
public class NetworkStatus {

	/**
	 * Not in a network
	 */
	public static final int NETWORK_UNAVAILABLE = -1;

	/**
	 * Move network , type is wap
	 */
	public static final int NETWORK_TYPE_WAP = 0;

	/**
	 * Move network , type is net
	 */
	public static final int NETWORK_TYPE_NET = 1;

	/**
	 * wifi network
	 */
	public static final int NETWORK_TYPE_WIFI = 2;

	@SuppressLint("DefaultLocale")
	public static int getNetWorkStatus(Context pContext) {
		// Stays -1 when there is no active network, when it is not connected, or when its type is
		// neither "wifi" nor "mobile" (for example "ethernet").
		int netWorkState = NETWORK_UNAVAILABLE;
		ConnectivityManager lConnectivity = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (lConnectivity != null) {
			NetworkInfo lInfo = lConnectivity.getActiveNetworkInfo();
			if (lInfo != null) {
				// Lower-cased so that "WIFI" and "wifi" compare the same.
				String lTypeNameString = lInfo.getTypeName().toLowerCase();
				if (lTypeNameString.equals("wifi")) {
					if (lInfo.getState() == NetworkInfo.State.CONNECTED) {
						netWorkState = NETWORK_TYPE_WIFI;
					}
				} else if (lTypeNameString.equals("mobile")) {
					if (lInfo.getState() == NetworkInfo.State.CONNECTED) {
						// Every connected mobile network ends as NETWORK_TYPE_NET, whether or not
						// the extra info contains "wap".
						if (lInfo.getExtraInfo() != null) {
							if (lInfo.getExtraInfo().indexOf("wap") != -1) {
								netWorkState = NETWORK_TYPE_NET;
							} else {
								netWorkState = NETWORK_TYPE_NET;
							}
						} else {
							netWorkState = NETWORK_TYPE_NET;
						}
					}
				}
			}
		}
		return netWorkState;
	}
}
