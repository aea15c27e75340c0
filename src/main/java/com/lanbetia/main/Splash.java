/*
 * Startup screen that decides where the app goes first. onCreate adds a one-time launcher shortcut
 * and fills the device activation record, sending it if needed. It then either resumes the stored
 * login, attaching its sid header and running loginSuccess, or schedules the register screen. Each
 * of these navigations runs from a runnable posted 2000 ms later on the shared handler, which
 * onDestroy clears. The islogin flag stops loginHome and loginPK from navigating twice, and login,
 * when called, re-authenticates over HTTP before handing on to loginSuccess.
 */
package com.lanbetia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.user.login.UserLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;

public class Splash extends AActivity {
	ModeUserLogined lastLogin ;
	protected AlertDialog progress;
	int timerCount = 0;
	Timer timer =  null;
	String uid ="";
	String password ="";
	ModeUser user = null;
	/**
	 * Set by the first navigation; loginHome and loginPK return early once it is true, and the
	 * register runnable also sets it, so a later home or pk call does nothing.
	 */
	boolean islogin = false;
	// 延时跳转都经它发出，离开启动页时一并取消
	final Handler handler = new Handler();
	
    @Override
    protected void onDestroy() {
    	// A null token matches every pending runnable and message of this handler, so neither the
    	// register runnable nor either login runnable can open a screen after this point.
    	handler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._splash_activity);
        addShortcut();
    	lastLogin = MainApplication.getInstance().getLastLogined();
        // Activation runs before the branch below, so both the resumed-login path and the register
        // path start with the device record already filled.
        userActive();
        // A stored login is resumed only if sid, uid and password are all non-null and uid and
        // password are non-empty; an empty sid still passes.
        if(null != lastLogin && null != lastLogin.getSid() && null != lastLogin.getUid() && null != lastLogin.getPassword() && !lastLogin.getUid().equals("") && !lastLogin.getPassword().equals("") ){
        	// 此后每个请求都带上次登录的 sid
        	HttpClientUtil.getClient().addHeader("x-sid", lastLogin.getSid());
         	loginSuccess();
        }else{
        	delayRegister();
        }
    }
    
    /**
     * Collects the package name of every activity that answers the home intent, which is the list
     * isHome compares against.
     */
    private List<String> getHomes(){
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);//动作
        intent.addCategory(Intent.CATEGORY_HOME);//手机的桌面
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for(ResolveInfo ri: resolveInfo){
        	names.add(ri.activityInfo.packageName);
        	System.out.println(ri.activityInfo.packageName);
        }
        return names;
    }
    
    /**
     * True when the top activity of the most recent task belongs to one of the packages returned
     * by getHomes.
     */
    public boolean isHome(){
    	ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
    	return getHomes().contains(rti.get(0).topActivity.getPackageName());
    }
    
    /**
     * Returns the package of the top activity of the most recent task, the same value that isHome
     * tests.
     */
    public String Home(){
    	ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
    	return rti.get(0).topActivity.getPackageName();
    }
    
    /**
     * Opens home at most once, because islogin is shared with loginPK and the register runnable.
     */
    private void loginHome(){
    	if(islogin){
    		return;
    	}
    	islogin = true;
    	AppGlobal.getInstance().goHome(Splash.this);
    }
    
    /**
     * Same guard as loginHome, but it opens the pk screen instead.
     */
    private void loginPK(){
    	if(islogin){
    		return;
    	}
		islogin = true;
		AppGlobal.getInstance().goPk(Splash.this);

    }
    
    /**
     * Rebuilds a user record from the stored login (uid, sid, password, sex) and hands it to
     * createUserLogin; any exception is dropped, so the caller's navigation still runs.
     */
    private void loginLog(Activity main){
    	try {
        	ModeUser _user = new ModeUser();
        	_user.setUid(lastLogin.getUid());
        	_user.setSid(lastLogin.getSid());
        	_user.setPassword(lastLogin.getPassword());
        	_user.setSex(lastLogin.getSex());
        	MainApplication.getInstance().createUserLogin(_user);
		} catch (Exception e) {
		}
    }
    
    /**
     * Waits 2000 ms on the shared handler, then opens register and finishes the splash; onDestroy
     * cancels it if the activity goes away first.
     */
    public void delayRegister(){
    	 Runnable openRegister = new  Runnable(){   
             public  void  run(){
            	    islogin = true;
        			AppManager.getAppManager().transferRegister(Splash.this);
        			Splash.this.finish();
                    Log.i("", "" +" __updateCheckLatestVersion ..........................");     
             } 
         }; 
        handler.postDelayed(openRegister,  2000 ); 
    }
    
	/**
	 * Fills the shared activation record: resolution as width*height in pixels (a 1080x1920 screen
	 * gives "1080*1920"), wifi as the string "true" or "false", plus the telephony IMEI and IMSI.
	 * If any step throws, setActive is never reached.
	 */
	private void initActive() {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			String strPM = dm.widthPixels + "*" + dm.heightPixels;
			ModeDeviceActive active = HeaderManager.getInstance().getActive();
			active.setResolution(strPM);

			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = mTelephonyMgr.getSubscriberId();
			String imei = mTelephonyMgr.getDeviceId();

			boolean iswifi = NetworkUtils.isWifiEnabled(context);
			active.setWifi(iswifi + "");
			active.setImei(imei);
			active.setImsi(imsi);
			HeaderManager.getInstance().setActive(active);
		} catch (Exception e) {
		}
	}

	/**
	 * initActive runs first so that resolution, wifi, imei and imsi are in the record before its
	 * eleven fields are copied into the request, which is sent only while the data manager reports
	 * the device as not active.
	 */
	private void userActive() {
		initActive();
		try {
			if (!MainApplication.getInstance().getDataMagager().isActive()) {
				Log.i("", "启动激活设备......");
				ModeDeviceActive active = HeaderManager.getInstance().getActive();
				RequestParams params = new RequestParams();
				params.put("fr", active.getFr());
				params.put("platform", active.getPlatform());
				params.put("platform_version", active.getPlatform_version());
				params.put("code", active.getCode());
				params.put("version_code", active.getVersion_code());
				params.put("version_name", active.getVersion_name());
				params.put("resolution", active.getResolution());
				params.put("imei", active.getImei());
				params.put("imsi", active.getImsi());
				params.put("ua", active.getUa());
				params.put("wifi", active.getWifi());
				AppGlobal.getInstance().userActive(active, params);
			} else {
				Log.i("", "......设备已激活......");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The "shortcut" flag in the "yf" preferences is written before the broadcast, so the request
	 * is sent at most once, even if no launcher acts on it.
	 */
	private void addShortcut(){
		if(!SPManager.getInstance(this, "yf").getBoolean("shortcut")){
			SPManager.getInstance(this, "yf").putBoolean("shortcut", true);
		    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		    // Asks the launcher not to add a second copy if one already exists.
		    shortcut.putExtra("duplicate", false);
		    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		    // The shortcut relaunches this splash activity by its class name.
		    shortcutIntent.setClassName(this, this.getClass().getName());
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortcutIntent);
		    Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable._icon_144);
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		    sendBroadcast(shortcut);
		}
	}
    
    /**
     * Sends login_name and password, leaving out whichever one is null.
     */
    public void login(ModeUserLogined lastLogin){
    	RequestParams params = new RequestParams();
    	if(null != lastLogin.getUid()){
    		params.put("login_name", lastLogin.getUid());
    	}
    	if(null != lastLogin.getPassword()){
    		params.put("password", lastLogin.getPassword());
    	}
    	HttpClientUtil.userLogin(params, new AsyncHttpResponseHandler() {
    		
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Gson gson=new Gson();
				// The body is decoded as a ModeUser; a negative error sends the user to the login
				// screen and finishes the splash, otherwise the user becomes the owner and
				// loginSuccess runs.
				user = gson.fromJson(new String(responseBody), ModeUser.class);
				if(user.getError()<0){
					AppGlobal.getInstance().jump(Splash.this, 404 , UserLogin.class);
					Splash.this.finish();
				}else{
					UsersManager.getInstance().setUserOwner(user);
					loginSuccess();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,	Throwable error) {
				// A transport failure takes the same route as a rejected login.
				AppGlobal.getInstance().jump(Splash.this, 404 , UserLogin.class);
				Splash.this.finish();
			}
		});
    }
    
    /**
     * Picks the first screen after login from a per-day key, uid + "_daily_recommended" +
     * Util.getShortTime(), so uid 42 gives 42_daily_recommended followed by the short time. Both
     * branches wait 2000 ms, then send the user to the login screen if no network is available.
     */
    public void loginSuccess() {
		try {
			// check message status
			String uid = lastLogin.getUid();
			password = lastLogin.getPassword();
			String command = uid + "_daily_recommended" + Util.getShortTime();
			boolean _achance = MainApplication.getInstance().getDataMagager().getMessagesStatus(command);
			// The status is written when the runnable finds a network and opens pk, so a later call
			// with the same key takes the else branch.
			if (!_achance) {
				// first into pk
				UsersManager.getInstance().getWelcomePk();
				// Both loads start before the wait, and this first-time branch passes no context
				// to getUserData.
				UsersManager.getInstance().getUserData(null);
				Runnable r = new Runnable() {  // 等待2s后 再走后面的逻辑
					public void run() {
						if(!NetworkUtils.isNetworkAvailable(context)){
							AppGlobal.getInstance().jump(Splash.this, 404 , UserLogin.class);
							Splash.this.finish();
						}
						else{
							UserMessagesStatus status = new UserMessagesStatus();
							status.setUid(uid);
							status.setStatus(command);
							MainApplication.getInstance().getDataMagager().createMessagesStatus(status);
							// loginLog stores the resumed user before the pk screen opens.
							loginLog(null);
							loginPK();
						}
					}
				};
				handler.postDelayed(r, 2000);
			} else {
				// Here getUserData receives the context, unlike in the first-time branch.
				UsersManager.getInstance().getUserData(context);
				Runnable r = new Runnable() {  // 等待2s后 再走后面的逻辑
					public void run() {
						if(!NetworkUtils.isNetworkAvailable(context)){
							AppGlobal.getInstance().jump(Splash.this, 404 , UserLogin.class);
							Splash.this.finish();
						}
						else{
							loginLog(Splash.this);
							// An avatar auth of -1 or 2 leads to the avatar screen, always for sex
							// 0 and otherwise only the first time the owner's daily key is seen;
							// any other value goes home.
							if (UsersManager.getInstance().getAvatarAuth() == -1
									|| UsersManager.getInstance().getAvatarAuth() == 2) {
								if(UsersManager.getInstance().getUserOwner().getSex() == 0){
									AppGlobal.getInstance().goUpdateAvatar(Splash.this);
								}else{
									// This key uses the owner's uid from UsersManager, not
									// lastLogin's, and it is stored before the avatar screen
									// opens, so the screen appears at most once per key.
									String command = UsersManager.getInstance().getUserOwner().getUid() + "_daily_recommended" + Util.getShortTime();
									boolean _achance = MainApplication.getInstance().getDataMagager().getMessagesStatus(command);
									if (!_achance) {
										// first time today
										UserMessagesStatus status = new UserMessagesStatus();
										status.setUid(UsersManager.getInstance().getUserOwner().getUid());
										status.setStatus(command);
										MainApplication.getInstance().getDataMagager().createMessagesStatus(status);
										AppGlobal.getInstance().goUpdateAvatar(Splash.this);
									}else{
										loginHome();
									}
								}
							} else {
								loginHome();
							}
						}
					}
				};
				handler.postDelayed(r, 2000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			loginHome();
		}
	}
}
