/*
 * Asks the system connectivity, location and Wi-Fi services yes/no questions about the network,
 * and shows a toast when no connection exists. The connection checks share one lookup of the
 * active network, and all of them return false when no network is active.
 */
package com.app.util.net;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

public class NetworkUtils {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** 当前有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network can be active while not yet connected, so both conditions are required.
		return info != null && info.isConnected();
	}

	/** GPS 已打开 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports only whether the GPS provider is switched on, not whether a position fix exists.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 当前连接为移动网络 */
	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Looks only at the type of the active network and does not test isConnected, so it can be
		// true while that network is still connecting.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** Wi-Fi 已打开 */
	public static boolean isWifiEnabled(Context context) {
		// Uses the application context for the Wi-Fi service; true means the radio is on, whether
		// or not it is connected.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	/** 当前连接为 Wi-Fi */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 没有网络时提示 */
	public static void networkCheck(Context context) {
		if (!isNetworkAvailable(context))
			Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
	}
}
