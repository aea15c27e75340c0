/*
 * Shows one web page in a WebView, with the title and address taken from the static web field that
 * a caller sets before starting this activity. onCreate reads that field through getWeb, so a
 * subclass can supply a different page by overriding it. When no page is set, only a top banner
 * with no title is shown and nothing loads.
 */
package com.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.main.manager.AppGlobal;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeWebParam;

/**
 * 网页：标题与地址来自 web，在 WebView 中打开
 */
public class BaseWebActivity extends AActivity {

	/**
	 * This field is shared by every instance and nothing here clears it, so a later launch shows
	 * the last page set unless the caller replaces it first.
	 */
	public static ModeWebParam web;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._webview);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		ModeWebParam _web = getWeb();
		if (_web != null) {
			AppGlobal.getInstance().topBannerLeft(this, _web.getTitle(), null);
			webView.loadUrl(_web.getUrl());
		} else {
			AppGlobal.getInstance().topBannerLeft(this, null, null);
		}
	}

	/** 要打开的网页：链接在打开前设好的 web */
	protected ModeWebParam getWeb() {
		return web;
	}
}
