/*
 * List-based base activity with the same setup as BaseActivity. It registers through
 * AppManager.addActivityMain, tracks itself as the current activity while resumed, reports resume
 * and pause to Umeng, and loads ads. That runs from initWebPannel through getData into
 * ActivityWebExpand, whose handler hides the panel. It adds show and hide helpers for a progress
 * bar and a network error view.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.main.OnGetDataComplete;
import com.lanbetia.main.R;

public class BaseListActivity extends ListActivity {
	protected Context context;
	ActivityWebExpand awe ;
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context is set before anything else, and registration happens before super.onCreate
		// runs.
		context = this;
		AppManager.getAppManager().addActivityMain(this);
		super.onCreate(savedInstanceState);
		// Uses the handler field built at construction, so a non-null handler reaches the
		// JavascriptInterface.
		awe = new ActivityWebExpand(BaseListActivity.this, handler);
		
	}
	public void getData(String url){
		try{
			// The callback hands the fetched markup to the helper, which decides whether the panel
			// becomes visible.
			UsersManager.getInstance().getAD(url, context, new  OnGetDataComplete(){
				@Override
				public void onComplete(String result) {
					awe.initWebData(result);
				}
			});
		}
		catch(Exception ex){
			// A failure to start the request is only printed; the ad panel keeps its current
			// state.
			ex.printStackTrace();
		}
	}
	@SuppressLint("SetJavaScriptEnabled") 
	public void  initWebPannel(String url){
		// The ad URL always comes from UsersManager for this context.
		getData(UsersManager.getInstance().getAdUrl(context));
	}
	private LinearLayout webview_panel;
	WebView webview_ad;

	// 隐藏广告面板
	private android.os.Handler handler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Lookups run on every message, so the panel is hidden only if the current layout
			// holds it. Any message triggers the hide.
			webview_panel = (LinearLayout) findViewById(R.id.webview_linearlayout);
			webview_ad = (WebView) findViewById(R.id.webview_ad);
			if (webview_panel != null)
				webview_panel.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Each of these four helpers looks its view up again and does nothing when the layout lacks
	 * it. The show and hide calls for progressBar1 and for progress_network_error can be made in
	 * any order and repeated.
	 */
	public void setProgressBarHide(){
		ProgressBar progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		if(progressBar1 !=null){
			progressBar1.setVisibility(View.GONE);
		}
	}
	
	public void setProgressBarShow(){
		ProgressBar progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		if(progressBar1 !=null){
			progressBar1.setVisibility(View.VISIBLE);
		}
	}
	
	public void setErrorProgressBarHide(){
		LinearLayout networkError = (LinearLayout)findViewById(R.id.progress_network_error);
		if(networkError !=null){
			networkError.setVisibility(View.GONE);
		}
	}
	
	public void setErrorProgressBarShow(){
		LinearLayout networkError = (LinearLayout)findViewById(R.id.progress_network_error);
		if(networkError !=null){
			networkError.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key only triggers the close prompt. Returning false for every key means
			// this method never marks the event handled.
			Show.showClose(this, "再按一次退出程序");
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.getInstance().setCurrentActivity(this);
		 MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		clearReferences();
		super.onPause();
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		clearReferences();
		super.onDestroy();
	}

	private void clearReferences() {
		// Resets the stored activity only if it is still this one, so an activity that resumed in
		// between is not cleared.
		Activity currActivity = MainApplication.getInstance().getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			MainApplication.getInstance().setCurrentActivity(null);
	}

}
