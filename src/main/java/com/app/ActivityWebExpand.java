/*
 * Shows ad HTML in a WebView panel of a host activity. initWebData takes markup that has already
 * been fetched, hides the panel, and makes it visible only if the markup passes the length and
 * error-page checks. initWebPannel instead builds a query string and loads a URL into a different
 * WebView. Both install the same clients and expose the JavascriptInterface to pages under the
 * name "ad". Both look views up by id, so they must run after the host has set its content view.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import com.app.service.push.NotifyDownloadService;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.app.constants.Constants;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.JavascriptInterface;
import com.app.main.manager.Logg;
import com.app.main.manager.MessagesRouteManager;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeVersion2;

public class ActivityWebExpand {
	Activity main;
	JavascriptInterface adjs;
	int height = 100;
	boolean adViewLoaded = false;
	boolean onReceivedError = false;
	
	WebView webView ;
	public ActivityWebExpand(Activity main,Handler handler){
		this.main = main;
		// The interface gets the host's handler; in the hosts shown, any message on that handler
		// hides the ad panel.
		adjs = new JavascriptInterface(main,handler);
	}
	
	LinearLayout webview_panel;
	String baseUrl;
	String adPage;
	@SuppressLint("SetJavaScriptEnabled") 
	public void initWebData(String result){
		
		webview_panel = (LinearLayout) main.findViewById(R.id.webview_linearlayout);
		// Hiding first means a rejected result or a missing view leaves the panel hidden, not
		// showing an older ad. The panel is looked up just before this so the call has a target.
		setWebViewVisibility(false);
		webView = (WebView) main.findViewById(R.id.webview_ad);
		if (webView == null || webview_panel == null)return;
		// 空内容或错误页不显示广告
		if( TextUtils.isEmpty(result) ||  result.length() < 10 || result.contains("404.html") || result.contains("500.html")  )
		{
			// Reached for null, empty or short markup and for error pages. Anything under 10
			// characters counts as short, e.g. "<p>hi</p>" with 9 characters. Markup containing
			// either error page name is also rejected.
			setWebViewVisibility(false);
			
		}
		else{
			setWebViewVisibility(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(true); 
	        webView.setWebChromeClient(new adWebChromeClient());  
	        webView.setWebViewClient(new adWebViewClient(main));			
			webView.addJavascriptInterface(adjs , "ad"); 
			// The markup is loaded from a string rather than fetched, but the client below still
			// receives onPageFinished and injects the __show call.
			webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void  initWebPannel(String url){
		
		String _version="";
		ModeVersion2 version = HeaderManager.getInstance().getVersion();
		if (version != null) {
			// Appended only when HeaderManager has version info; e.g. code 12 and name 1.2 give
			// "&versioncode=12&versionname=1.2".
			_version = "&versioncode=" + version.getVersionCode()+ "&versionname=" + version.getVersionName();
		}
		// The ad parameter is the host's fully qualified class name, e.g.
		// "?ad=com.app.BaseActivity&code=…", so the request tells which screen asked. It is
		// followed by sid, uid and the version part.
		String _param = "?ad=" + main.getClass().getName() + "&code=" + Constants._X_CODE + "&sid=" + UsersManager.getInstance().getSid() + "&uid=" + UsersManager.getInstance().getUid()+_version;
		
		String adUrl =  url+_param;
		
		webview_panel = (LinearLayout) main.findViewById(R.id.webview_linearlayout);
		webView = (WebView) main.findViewById(R.id.webview);
		if (webView == null || webview_panel == null)return;
		
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		// On this path the panel starts hidden, and nothing in this method makes it visible again.
		webview_panel.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true); 
        webView.setWebChromeClient(new adWebChromeClient());  
        webView.setWebViewClient(new adWebViewClient(main));			
		webView.addJavascriptInterface(adjs , "ad"); 
		webView.loadUrl(adUrl);
	}
	
	
	/**
	 * Does nothing until initWebData or initWebPannel has looked up the panel.
	 */
	public void setWebViewVisibility(boolean show){
		if (webview_panel == null)
			return;
		if (show) {
			webview_panel.setVisibility(View.VISIBLE);
		} else {
			webview_panel.setVisibility(View.GONE);
		}
	}

	
	private class adWebChromeClient extends WebChromeClient {  
        @Override   
        public void onProgressChanged (WebView view, int newProgress) {   
             super.onProgressChanged(view, newProgress);   
        }   
   }
	
	public class adWebViewClient extends WebViewClient {
		Context context;
		public adWebViewClient(Context context){
			this.context = context;
		}
		/**
		 * Returning true for every URL keeps the WebView itself from navigating. APK links are
		 * sent to NotifyDownloadService with the URL under the "path" extra, and all other links
		 * go to MessagesRouteManager with the host activity.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// apk 链接交给服务处理，其余链接按路由打开，不在带 ad 接口的 WebView 中打开
			if (url.endsWith(".apk")) {
				Intent it = new Intent(context, NotifyDownloadService.class);
				it.putExtra("path", url);
				context.startService(it);
			} else {
				MessagesRouteManager.urlRoute(main, url);
			}
			return true;
		}

		@SuppressLint("SetJavaScriptEnabled") 
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// JavaScript is turned on again before the injected call. That call passes the
			// rendered body HTML to the interface's __show.
			view.getSettings().setJavaScriptEnabled(true);
			view.loadUrl("javascript:window.ad.__show(document.body.innerHTML);");
			Logg.i("", " 广告 onPageFinished="+url);
		}

		@SuppressLint("SetJavaScriptEnabled") 
		@Override  
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
			view.getSettings().setJavaScriptEnabled(true); 
	        super.onPageStarted(view, url, favicon);   
	        Logg.i("", " 广告 onPageStarted="+url);
	        onReceivedError = false;
	    }
	
		
	}
	
}
