/*
 * Thin pass-through to NetworkUtils.isNetworkAvailable for the push service code.
 */
package com.app.service.push;

import android.content.Context;

import com.app.util.net.NetworkUtils;

public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
