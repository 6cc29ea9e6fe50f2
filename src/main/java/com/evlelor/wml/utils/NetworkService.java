package com.evlelor.wml.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evlelor.wml.services.ApplicationSettings;

/**
 * Tells whether the device has a connected network, through the app's ConnectivityManager.
 */
public class NetworkService {

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) ApplicationSettings.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
