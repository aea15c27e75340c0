/*
 * Wraps one named, app-private SharedPreferences file for boolean flags; each getInstance call
 * builds a new wrapper over that file. A missing key reads as false.
 */
package com.app.service.push;

import android.content.Context;
import android.content.SharedPreferences;

/** 按名称取 SharedPreferences 的读写 */
public class SPManager {

	private SharedPreferences sp;

	private SPManager(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SPManager getInstance(Context context, String name) {
		return new SPManager(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously and blocks the caller until the value is stored.
		sp.edit().putBoolean(key, value).commit();
	}
}
