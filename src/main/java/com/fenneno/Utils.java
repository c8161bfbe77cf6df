package com.fenneno;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers shared by the screens.
 */
public class Utils {

	/**
	 * True when the device has an active network that is connected. Screens post to the server
	 * only then, and otherwise keep the data locally.
	 */
	public static boolean isNetworkOn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
