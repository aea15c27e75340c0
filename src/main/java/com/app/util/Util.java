/*
 * Static helpers for a yyyyMMdd date stamp, manifest meta-data lookups, and server and image
 * address resolution. Both meta-data lookups go through MainApplication.getInstance(), so that
 * instance must already be available when they run.
 */
package com.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.app.MainApplication;
import com.app.constants.Constants;

public class Util {

	/** 当天的日期戳，如 20261215 */
	public static String getShortTime() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	/** 渠道号：清单 meta-data UMENG_CHANNEL */
	public static String getChannel() {
		return getMetaData("UMENG_CHANNEL");
	}

	/** 服务器地址：系统属性 server.url，未设置时取清单 meta-data URL */
	public static String getUrl() {
		String url = System.getProperty("server.url");
		// An empty property is treated the same as an unset one, so both fall back to the manifest
		// value.
		if (url != null && !url.equals(""))
			return url;
		return getMetaData("URL");
	}

	/** 图片地址：相对路径补全为服务器地址，完整地址原样返回 */
	public static String getImagePath(String path) {
		if (path == null || path.equals("") || path.contains("://"))
			return path;
		return Constants.FixIP(path);
	}

	private static String getMetaData(String key) {
		try {
			MainApplication app = MainApplication.getInstance();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			// Returns null both when the manifest has no meta-data block and when the key is
			// absent; non-string values such as numbers come back through toString.
			if (info.metaData == null || info.metaData.get(key) == null)
				return null;
			return info.metaData.get(key).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
