/*
 * Bridge object whose annotated methods a WebView page can call: __show toggles the panel with id
 * webview_linearlayout in the host Activity, and promotion and urlroute hand a URL to
 * MessagesRouteManager.urlRoute.
 */
package com.app.main.manager;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lanbetia.main.R;

/**
 * From Html Javascript Interface
 * 
 */
public class JavascriptInterface  {

	private Activity context;
	private LinearLayout webview_panel;
	int _height = 0;

	Handler handler;

	public JavascriptInterface(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	
	/**
	 * 是否显示广告
	 * @param data
	 */
	@android.webkit.JavascriptInterface
	public void __show(String data){
		// Payloads that are empty, shorter than 10 characters, or that contain 404.html or
		// 500.html hide the panel. Otherwise the panel is shown, then the show marker and the hide
		// marker are checked in that order, so a payload containing both ends hidden.
		if (TextUtils.isEmpty(data) || data.length() < 10 || data.contains("404.html") || data.contains("500.html")) {
			setWebViewVisibility(false);
		} else {
			//top_ad_banner_show 广告显示
			//top_ad_banner_hide 广告隐藏
			setWebViewVisibility(true);
			if(data.contains("top_ad_banner_show"))
				setWebViewVisibility(true);
			if(data.contains("top_ad_banner_hide"))
				setWebViewVisibility(false);
		}

	}

	public void setWebViewVisibility(boolean vis) {
		
		// The panel is looked up on every call, so nothing happens when the Activity's layout has
		// no such view.
		webview_panel = (LinearLayout) context.findViewById(R.id.webview_linearlayout);
		
		if (webview_panel != null) {
			if (vis) {
				webview_panel.setVisibility(View.VISIBLE);
			} else {
				webview_panel.setVisibility(View.GONE);
			}
		}
	}

	public void setAdHeight(int height) {
	}

	public void jsGoBack() {
		AppManager.getAppManager().finishAllActivity();
	}

	public void goBack() {
		Show.ToastMakeText(context, "back");
		AppManager.getAppManager().finishAllActivity();
	}

	//promotion
	@android.webkit.JavascriptInterface
	public void promotion(String url) {
		// 访问 url
		
		MessagesRouteManager.urlRoute(context, url);

	}
	
	@android.webkit.JavascriptInterface
	public void urlroute(String url) {
		// 访问 url
		MessagesRouteManager.urlRoute(context, url);
		
		// Unlike promotion, this also sends empty message 0 to the handler given to the
		// constructor, after routing.
		handler.sendEmptyMessage(0);

	}



}
