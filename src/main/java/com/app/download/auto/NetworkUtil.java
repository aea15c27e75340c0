/*
 * Reports the ConnectivityManager type constant of the active network, such as TYPE_WIFI or
 * TYPE_MOBILE, or -1 when no network is active.
 */
package com.app.download.auto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** 当前网络类型（ConnectivityManager.TYPE_*），没有网络时为 -1 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is connected, which is the case
		// reported as -1.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return -1;
		return info.getType();
	}
}
