/*
 * Runs delayed background work for the MainFrame activity: loading the owner's user data and
 * passing its top-advert value to initAD, and checking the server for a newer app version. The
 * version check reads the installed package version and the device record from HeaderManager,
 * posts them through HttpClientUtil, parses the JSON reply into ModeVersion with Gson, then either
 * has MainFrame download directly or opens UpdateVersionActivity. Instance methods use the
 * MainFrame given at construction or singleton managers.
 */
package com.lanbetia.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.app.UpdateVersionActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeVersion;
import com.lanbetia.tab5.user.UserCenterSetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class MainFrameDataManager {
	MainFrame main;

	public MainFrameDataManager(MainFrame main) {
		super();
		this.main =main;
	}
	/**
	 * Runs getUserDataAction after 2000 ms; new Handler() binds to the calling thread's Looper, so
	 * call this from a thread that has one, such as the main thread.
	 */
	public void delayGetUserData(){
		//delay
		Runnable getUserDataTask = new Runnable() {
            @Override
            public void run() {
            	getUserDataAction();
            }
        };
        //注意此处延迟的单位
        new Handler().postDelayed(getUserDataTask, 2000);
	}
    public void getUserDataAction(){
    	try {
    		// The owner is read from UsersManager only after a successful load; exceptions thrown
    		// synchronously by getUserData are caught and printed here.
    		UsersManager.getInstance().getUserData(main, new OnGetUserComplete() {

				@Override
				public void onComplete(boolean isSuccess) {
					if(isSuccess){
						ModeUser _user = UsersManager.getInstance().getUserOwner();
						initAD(_user.getAdvs_top());
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
   int _top_count = 0;
    public void initAD(String adurl){
    	Constants.getAd();
    	if(null!=adurl &&!adurl.equals("")){
    	}
    	
    }
    public void _downloadfile1(String file){
		
	}
    
   /**
    * Writes the bytes to the given path and returns the file, or null when writing fails.
    */
    public static File getFileFromBytes(byte[] b, String outputFile) {  
        File ret = null;  
        BufferedOutputStream stream = null;  
        try {  
            ret = new File(outputFile);  
            FileOutputStream fstream = new FileOutputStream(ret);  
            stream = new BufferedOutputStream(fstream);  
            stream.write(b);  
        } catch (Exception e) {  
            e.printStackTrace();  
            ret = null;
        } finally {  
            if (stream != null) {  
                try {  
                    stream.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                    // A failure while closing also yields null, because buffered bytes may not
                    // have reached the file.
                    ret = null;
                }  
            }  
        }  
        return ret;  
    }
    public void showBadgeMailDecrease(int number){	
    	main.showBadgeMailDecrease(number);
    }
    ///获取APP更新信息
	public void getlastVersion(boolean isDelay){
		// With isDelay true the request starts 3000 ms later on the calling thread's Looper;
		// otherwise it is sent at once.
		if(isDelay){
			//delay
			Runnable r_update = new Runnable() {
	            @Override
	            public void run() {
	            	requestLastVersion();
	            }
	        };
	        //注意此处延迟的单位
	        new Handler().postDelayed(r_update, 3000);
		}
        else{
        	requestLastVersion();
        }
	}
	public void requestLastVersion(){
		// Any exception here, such as a missing package entry or a null device record, silently
		// drops the whole check.
		try {
			PackageManager pm = main.getPackageManager();
			PackageInfo pkg = pm.getPackageInfo(main.getPackageName(), 0);
			int currentVersionCode = pkg.versionCode;
			String currentVersionName = pkg.versionName;
			
			
			ModeDeviceActive active = HeaderManager.getInstance().getActive();

			
			RequestParams params = new RequestParams();
			params.put("versionCode", currentVersionCode);
			params.put("versionName",  currentVersionName);
			params.put("fr",  active.getFr());
			params.put("platform",  active.getPlatform());
			params.put("platform_version",  active.getPlatform_version());
			params.put("code",  active.getCode());
			params.put("resolution",  active.getResolution());
			params.put("imei",  active.getImei());
			params.put("imsi",  active.getImsi());
			params.put("ua",  active.getUa());
			
			// Network flags sit in their own try so that a failure reading them still sends the
			// request, just without those fields.
			try {
				params.put("isGpsEnabled",  NetworkUtils.isGpsEnabled(main));
				params.put("is3G",  NetworkUtils.is3G(main));
				params.put("isWifiEnabled",  NetworkUtils.isWifiEnabled(main));
				params.put("isWifi",  NetworkUtils.isWifi(main));
			} catch (Exception e) {
			}
			
			HttpClientUtil.getlastversion(params, new AsyncHttpResponseHandler() {

				// Failed requests are ignored, with no retry or user message.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
					
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Decodes with the platform default charset.
					String result = new String(responseBody);
					onGetlastVersionResult(result);
					
				}
			});
		} catch (Exception e) {
		}
	}
	public void onGetlastVersionResult(String result) {
		try {
			// JSON syntax and parse errors are swallowed silently; Gson returns null for an empty
			// body, so the NullPointerException from getError is printed by the outer catch.
			try {
				Gson gson = new Gson();
				ModeVersion version = gson.fromJson(result, ModeVersion.class);
				// A negative error value skips all handling, so no update and no toast.
				if (version.getError() >= 0) {
					boolean update = comparedWithCurrentPackage(version);
					if (update) {
						AppManager.getAppManager().setVersion(version);
						if (version.isUpdate_directly()) {
							main.startDownloadNewVersion();
						} else {
							Intent it = new Intent(main.getApplicationContext(),
									UpdateVersionActivity.class);
							// Required because the activity is started from the application
							// context rather than from an Activity.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							main.getApplicationContext().startActivity(it);

						}
					} else {
						// 已经是最新
						Context _context = AppManager.getAppManager()
								.currentActivity();
						// The toast appears only when the current activity is exactly
						// UserCenterSetting, not a subclass, which is where a manual check is
						// started.
						if (_context != null
								&& _context.getClass() == UserCenterSetting.class) {
							Show.ToastMakeText(_context, "已经是最新版！");
						}
					}
				}

		
			} catch (JsonSyntaxException e) {

			} catch (JsonParseException e) {

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * No version numbers are compared; an update is signalled only when soft holds at least 10
	 * characters and is not the text "null". For example, a 9-character soft returns false, and a
	 * 25-character one returns true.
	 */
	boolean comparedWithCurrentPackage(ModeVersion version){
		if (version != null && null != version.getSoft()
				&& version.getSoft() != ""
				&& version.getSoft().length() >= 10
				&& !version.getSoft().equals("null")) {
			return true;
		}else{
			return false;
		}
	}
	
	public void getAppUpdate() {
	}

	

}
