/*
 * Base activity that registers itself with AppManager, records itself as MainApplication's current
 * activity while resumed, and reports resume and pause to Umeng analytics. It can also show an ad
 * panel. initWebPannel asks UsersManager for the ad URL, getData fetches it and passes the markup
 * to ActivityWebExpand.initWebData, and the handler given to that helper hides the panel.
 */
package com.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.app.main.manager.AppManager;
import com.app.main.manager.UsersManager;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.main.OnGetDataComplete;
import com.lanbetia.main.R;

public class AActivity extends Activity {

	protected Context context;
	ActivityWebExpand awe ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		// The handler field is initialized when the object is constructed, so the helper and its
		// JavascriptInterface always get a non-null handler here.
		awe = new ActivityWebExpand(AActivity.this, handler);
	}

	public void getData(String url){
		try{
			UsersManager.getInstance().getAD(url, context, new  OnGetDataComplete(){
				@Override
				public void onComplete(String result) {
					awe.initWebData(result);
				}
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	@SuppressLint("SetJavaScriptEnabled") 
	public void  initWebPannel(String url){
		getData(UsersManager.getInstance().getAdUrl(context));
	}

	// 隐藏广告面板
	private android.os.Handler handler = new android.os.Handler() {
		private LinearLayout webview_panel;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message hides the panel, whatever its what code. The view is looked up on every
			// message, so nothing happens unless the current layout contains that id.
			webview_panel = (LinearLayout) findViewById(R.id.webview_linearlayout);
			if (webview_panel != null)
				webview_panel.setVisibility(View.GONE);
		}
	};
	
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
		// Clears the entry only while it still points at this activity, so a newer activity that
		// has already resumed keeps its entry.
		Activity currActivity = MainApplication.getInstance().getCurrentActivity();
		if (currActivity != null && currActivity.equals(this))
			MainApplication.getInstance().setCurrentActivity(null);
	}
	
}
