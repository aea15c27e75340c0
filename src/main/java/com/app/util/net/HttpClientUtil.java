/*
 * Wraps one shared AsyncHttpClient with a 15-second timeout and exposes one static method per
 * server endpoint. Every path goes through Constants.FixIP before sending, either in get/post or
 * directly in the two delete calls. All requests are asynchronous, so results reach callers only
 * through the handler they pass in.
 */
package com.app.util.net;

import com.app.constants.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 全局共用的 AsyncHttpClient 与各接口调用；相对路径经 Constants.FixIP 补全为服务器地址。
 */
public class HttpClientUtil {

	/**
	 * One client serves every request in the app, so settings changed through getClient apply to
	 * all calls.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// Runs once when the class loads, before any request can be sent; 15 * 1000 milliseconds
		// is 15 seconds.
		client.setTimeout(15 * 1000);
	}

	/**
	 * Hands out the shared instance itself, so changes made to it affect all later requests sent
	 * through this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(Constants.FixIP(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(Constants.FixIP(url), params, handler);
	}

	/**
	 * Behaves exactly like post, including the FixIP step.
	 */
	public static void postData(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		post(url, params, handler);
	}

	public static void active(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_ACTIVE, params, handler);
	}

	public static void location(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_LOCATION, params, handler);
	}

	public static void register(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_USERREGISTER, params, handler);
	}

	public static void userLogin(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_USERLOGIN, params, handler);
	}

	public static void getlastversion(RequestParams params, AsyncHttpResponseHandler handler) {
		get(Constants.API_VERSION, params, handler);
	}

	/**
	 * The query is concatenated straight onto API_SEARCH with no separator or encoding added, so
	 * the caller supplies it in its final form.
	 */
	public static void search(String query, RequestParams params, AsyncHttpResponseHandler handler) {
		get(Constants.API_SEARCH + query, params, handler);
	}

	/**
	 * Sends null params, so only the fixed API_SEARCHNEXT path is requested.
	 */
	public static void searchNext(AsyncHttpResponseHandler handler) {
		get(Constants.API_SEARCHNEXT, null, handler);
	}

	/**
	 * uid is joined directly to API_USERS with nothing in between, unlike chatMessages and
	 * deletefollower, which insert a slash.
	 */
	public static void getOtherUser(String uid, RequestParams params, AsyncHttpResponseHandler handler) {
		get(Constants.API_USERS + uid, params, handler);
	}

	/**
	 * Posts to a caller-supplied path instead of a fixed constant; FixIP still applies inside
	 * post.
	 */
	public static void postReport(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		post(url, params, handler);
	}

	/**
	 * The caller builds the whole path; it is still resolved by FixIP inside get.
	 */
	public static void messages(String url, AsyncHttpResponseHandler handler) {
		get(url, null, handler);
	}

	/**
	 * delete does not pass through get or post, so FixIP is applied here explicitly.
	 */
	public static void deletemessages(String url, AsyncHttpResponseHandler handler) {
		client.delete(Constants.FixIP(url), handler);
	}

	public static void ignore(AsyncHttpResponseHandler handler) {
		post(Constants.API_MESSAGES_IGNORE, null, handler);
	}

	public static void chat(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_CHAT, params, handler);
	}

	/**
	 * Example: uid 42 requests API_MESSAGES + "/42".
	 */
	public static void chatMessages(String uid, AsyncHttpResponseHandler handler) {
		get(Constants.API_MESSAGES + "/" + uid, null, handler);
	}

	public static void greets(AsyncHttpResponseHandler handler) {
		get(Constants.API_GREETS, null, handler);
	}

	public static void followers(AsyncHttpResponseHandler handler) {
		get(Constants.API_FOLLOWERS, null, handler);
	}

	/**
	 * Builds API_FOLLOWERS + "/" + uid and resolves it through FixIP before sending the delete.
	 */
	public static void deletefollower(String uid, AsyncHttpResponseHandler handler) {
		client.delete(Constants.FixIP(Constants.API_FOLLOWERS + "/" + uid), handler);
	}

	public static void ring(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_RING, params, handler);
	}

	public static void follow(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_FOLLOW, params, handler);
	}

	public static void blacks(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_BLACKS, params, handler);
	}

	public static void getUserData(AsyncHttpResponseHandler handler) {
		get(Constants.API_USERDATA, null, handler);
	}

	public static void updateUser(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_USERUPDATE, params, handler);
	}

	public static void forgotPassword(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_FORGOTPASSWORD, params, handler);
	}

	public static void welcomePk(AsyncHttpResponseHandler handler) {
		get(Constants.API_WELCOMEPK, null, handler);
	}

	public static void orders(RequestParams params, AsyncHttpResponseHandler handler) {
		post(Constants.API_ORDERS, params, handler);
	}
}
