/*
 * Holds app-wide constants and shared mutable state: request header values, relative API paths,
 * runtime flags and the current server address. FixIP prefixes a relative path with whatever
 * address ResetIP last stored, so a URL built before ResetIP runs keeps the earlier address. The
 * public static flags and counters are read and written directly by other classes rather than
 * through methods.
 */
package com.app.constants;

import com.lanbetia.main.BadgeViewManager;

public class Constants {

	public static final boolean DEVELOPER_MODE = false;

	/** 服务器地址 */
	private static String _IP = "";

	public static final String _X_CODE = "10001";
	public static String _X_FR = "default";
	public static final String _X_API_VERSION = "1.0";
	public static final String UmengKey = "";

	public static final String IE = "http://www.app.example";
	public static final String COMPLANY = "lanbetia";

	// 接口地址
	public static final String API_ACTIVE = "/device/active";
	public static final String API_LOCATION = "/user/location";
	public static final String API_AD = "/ad";
	public static final String API_USERREGISTER = "/user/register";
	public static final String API_USERLOGIN = "/user/login";
	public static final String API_USERDATA = "/user";
	public static final String API_USERUPDATE = "/user/update";
	public static final String API_FORGOTPASSWORD = "/user/forgotpassword";
	public static final String API_WELCOMEPK = "/user/welcome";
	public static final String API_AVATAR = "/user/avatar";
	public static final String API_PHOTOS = "/user/photos";
	public static final String API_VERSION = "/version";
	public static final String API_SEARCH = "/search";
	public static final String API_SEARCHNEXT = "/search/next";
	/**
	 * The trailing slash lets a user id be appended directly to form a per-user path.
	 */
	public static final String API_USERS = "/users/";
	public static final String API_RING = "/ring";
	public static final String API_FOLLOW = "/follow";
	public static final String API_FOLLOWERS = "/followers";
	public static final String API_BLACKS = "/blacks";
	public static final String API_REPORT = "/report";
	public static final String API_MESSAGES = "/messages";
	public static final String API_MESSAGES_IGNORE = "/messages/ignore";
	public static final String API_GREETS = "/greets";
	public static final String API_CHAT = "/chat";
	public static final String API_ORDERS = "/orders";
	/**
	 * These paths end in "?sid=" so the caller appends the session id as the query value.
	 */
	public static final String REPLAY_MSG = "/products/replay?sid=";
	public static final String API_PRODUCT_GROUPS_WEB = "/products/groups?sid=";
	public static final String API_PRODUCT_VIP = "/products/vip?sid=";
	public static final String API_SERVICE_WEB = "/service?sid=";

	public static boolean ISAUTOINSTALL = true;
	public static boolean isRegister = false;
	public static boolean IsFirstLogin = false;
	public static boolean isAvateDialogShow = false;
	public static boolean isRefresh = true;
	/**
	 * UsersManager.Ring increments this after each greeting the server accepts.
	 */
	public static int CALL_COUNT = 0;
	public static long Regist_Time = 0;

	/** 未读信件数与其角标 */
	public static int current_badge_num = 0;
	public static BadgeViewManager badgeMail;

	public static String get_IP() {
		return _IP;
	}

	/**
	 * Affects every later FixIP call, including getAd, but not URLs that were already built.
	 */
	public static void ResetIP(String ip) {
		_IP = ip;
	}

	/** 相对接口路径补全为服务器地址 */
	public static String FixIP(String api) {
		// Example: FixIP("/user/login") returns the stored address followed by "/user/login", a
		// value already starting with "http" is returned unchanged, and null stays null.
		if (api == null || api.startsWith("http"))
			return api;
		return _IP + api;
	}

	/**
	 * Full ad endpoint URL; UsersManager.getAdUrl appends its query parameters to this.
	 */
	public static String getAd() {
		return FixIP(API_AD);
	}
}
