/*
 * Reports whether the device has an active network that is also available, using the application's
 * ConnectivityManager.
 */
package com.zalsabex.android.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalsabex.android.client.SkinApplication;

public class NetworkUtils {

	public static boolean isNetworkAvailable() {
		return getAvailableNetworkInfo() != null;
	}

	public static NetworkInfo getAvailableNetworkInfo() {
		
		NetworkInfo ni = null;
		// Any failure during the lookup is printed and treated as no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) SkinApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An active but unavailable network also yields null, so isNetworkAvailable returns false
		// for it.
		if (ni != null && ni.isAvailable()) {
			return ni;
		}

		return null;
	}
}
