/*
 * Shows the payment page for the order held in AppGlobal. onCreate reads that order, titles the
 * top banner with it, and loads its web_url after passing it through Constants.FixIP. The order
 * must already be set in AppGlobal when this activity starts.
 */
package com.lanbetia.products;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeProductOrders;

/**
 * 支付页：显示 AppGlobal 中的订单（标题与支付地址）
 */
public class PaymentWeb extends AActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._webview);
		ModeProductOrders order = AppGlobal.getInstance().get_product_order();
		String actionid = null;
		// actionid is optional: without extras it stays null and is passed on to the banner as
		// null.
		if (getIntent().getExtras() != null)
			actionid = getIntent().getExtras().getString("actionid");
		AppGlobal.getInstance().topBannerLeft(this, order.getTitle(), actionid);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link and redirect navigation inside this WebView
		// instead of handing it to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.FixIP(order.getWeb_url()));
	}
}
