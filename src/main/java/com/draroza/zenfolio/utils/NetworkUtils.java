/*
 * Reports whether the active network is connected or still connecting, using the Android
 * connectivity service; a missing service or no active network both count as offline.
 */
package com.draroza.zenfolio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
			      context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isConnectedOrConnecting();
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
