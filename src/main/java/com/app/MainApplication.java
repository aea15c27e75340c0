/*
 * Application subclass holding the process-wide instance, the foreground activity, the
 * AppDataManager store and the login state. onCreate optionally turns on StrictMode, then sets the
 * instance and starts Volley, the data manager, the image loader, the downloader and the map. It
 * also loads face-emoji data in the background and starts Umeng with the channel. Activities set
 * and clear the current activity from their lifecycle methods. The login helpers copy a ModeUser
 * into a stored ModeUserLogined record and update UsersManager and HeaderManager.
 */
package com.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.app.constants.Constants;
import com.app.download.IDCreator;
import com.app.download.util.DownloadConfig;
import com.app.download.util.DownloadManager;
import com.app.faceemoji.ChatFaceConversionUtil;
import com.app.main.manager.BaiduMapManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.MyVolley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.lanbetia.data.AppDataManager;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.model.UserMessagesStatus;

import java.io.File;

public class MainApplication extends Application {
	/**
	 * Set by the base activities in onResume and cleared by the same activity in onPause or
	 * onDestroy; null when none has set it.
	 */
	private Activity mCurrentActivity = null;

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}

	static MainApplication instance;

	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static MainApplication getInstance() {
		return instance;
	}
	

	protected void onResume() {}

	private AppDataManager dataManager;
	private UsersManager usersManager;

	private LoginStatus loginStatus;

	public boolean getStatus(String status) {
		// The key is uid + status + getShortTime(); e.g. uid "7", status "msg" and time "0301"
		// give "7msg0301", so the flag is read per user and per time value.
		String _status = UsersManager.getInstance().getUid() + status+ Util.getShortTime();
		return getDataMagager().getMessagesStatus(_status);
	}

	public void setStatus(String status) {
		// Builds the same key as getStatus, so a later getStatus with the same name and time value
		// finds this record.
		String _status = UsersManager.getInstance().getUid() + status + Util.getShortTime();
		UserMessagesStatus ums = new UserMessagesStatus();
		ums.setUid(UsersManager.getInstance().getUid());
		ums.setStatus(_status);
		getDataMagager().createMessagesStatus(ums);
	}

	/**
	 * Unlike getStatus, uses the given string as the key unchanged.
	 */
	public boolean getMessagesStatus(String status) {
		return getDataMagager().getMessagesStatus(status);
	}

	public void setMessagesStatus(UserMessagesStatus status) {
		getDataMagager().createMessagesStatus(status);
	}

	public void createMessagesStatus(UserMessagesStatus status) {
		getDataMagager().createMessagesStatus(status);
	}

	/**
	 * A null error is ignored. Only error code -100 makes HeaderManager fetch headers; every other
	 * code does nothing.
	 */
	public void errorCode(ModeError error, Context contetx) {
		if (error == null)
			return;
		else if (error != null && error.getError() == -100) {
			HeaderManager.getInstance().getHeaders();
		}
	}

	/**
	 * 保存登录用户并标记为已登录
	 **/
	public void createUserLogin(ModeUser _user) {

		// Runs only when the state is not already logined, so repeated calls do nothing. A null
		// user still moves the state to logined.
		if (getLoginStatus() != LoginStatus.logined) {
			if (_user != null) {
				ModeUserLogined loginuser = new ModeUserLogined();
				loginuser.setLogin_name(_user.getLogin_name());
				loginuser.setPassword(_user.getPassword());
				loginuser.setSid(_user.getSid());
				loginuser.setUid(_user.getUid());
				loginuser.setNickname(_user.getNickname());
				loginuser.setSex(_user.getSex());
				loginuser.setClient_version(Constants._X_CODE);
				getDataMagager().createLogined(loginuser);
				// An existing owner is kept, so only the first login sets it; the headers still
				// take the new sid.
				if (UsersManager.getInstance().getUserOwner() == null)UsersManager.getInstance().setUserOwner(_user);
				HeaderManager.getInstance().setHeadersData(_user.getSid());
				
			}
			setLoginStatus(LoginStatus.logined);
		}

	}

	/**
	 * 改变密码时 还原用户登录
	 */
	public void createUserLoginByChangePassword(ModeUser _user) {

		// Unlike createUserLogin, it ignores the login state and always replaces the owner. A null
		// user does nothing, and exceptions are printed and swallowed.
		if (_user != null) {
			try {
				ModeUserLogined loginuser = new ModeUserLogined();
				loginuser.setLogin_name(_user.getLogin_name());
				loginuser.setPassword(_user.getPassword());
				loginuser.setSid(_user.getSid());
				loginuser.setUid(_user.getUid());
				loginuser.setNickname(_user.getNickname());
				loginuser.setSex(_user.getSex());
				loginuser.setClient_version(Constants._X_CODE);
				getDataMagager().createLogined(loginuser);
				UsersManager.getInstance().setUserOwner(_user);
				HeaderManager.getInstance().setHeadersData(_user.getSid());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {

		// In developer mode on API 9 or later, thread-policy violations show a dialog and
		// VM-policy violations kill the process.
		if (Constants.DEVELOPER_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { // 严苛模式，开发模式检测当前线程，线程策略
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
					.penaltyDialog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
					.penaltyDeath() // 崩溃  严格执行
					.build());
		}

		super.onCreate();
		// Assigned right after super.onCreate, so the later setup steps and every activity can use
		// getInstance.
		instance = this;
		this.initVolley();
		// A data manager is created only if none has been set yet.
		if (getDataMagager() == null)
			dataManager = new AppDataManager(this);
		Log.d("universalimageloader", "---------------------------------------------");
		initImageLoader(getApplicationContext());
		// 下载
		initDownload();
		//百度地图启动
		BaiduMapManager.getInstance().startMap();
		
		// Face-emoji data loads on a plain background thread, so it may still be loading when the
		// first activity starts.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				ChatFaceConversionUtil.getInstace().getFileText(MainApplication.this);
			}
		}).start();
		
		//统计
		String chanel = Util.getChannel();
		// A non-empty channel replaces Constants._X_FR before that value is passed to Umeng as the
		// channel.
		if(!TextUtils.isEmpty(chanel)){
			Constants._X_FR = chanel;
		}
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, Constants.UmengKey, Constants._X_FR));
	}

	/** 初始化下载器 */
	private void initDownload() {
		DownloadManager downloadMgr = DownloadManager.getInstance();
		DownloadConfig.Builder builder = new DownloadConfig.Builder(this);
		String downloadPath = "";
		// Uses a download folder on external storage when it is mounted. Otherwise the path is
		// built under the data directory from the package name.
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 外储
			downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "download";
		} else {
			// 内存
			downloadPath = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data"
					+ File.separator + this.getPackageName() + File.separator + "download";
		}
		File downloadFile = new File(downloadPath);
		if (!downloadFile.isDirectory()) {
			// If the folder cannot be created, falls back to the app-private directory from
			// getDir, which Android creates and names with an app_ prefix.
			if (!downloadFile.mkdirs()) {
				// 外储建不了目录（如未授权）时用应用自己的目录
				downloadPath = getDir("download", MODE_PRIVATE).getAbsolutePath();
			}
		}
		builder.setDownloadSavePath(downloadPath);
		// Three download threads are configured, and IDCreator produces the task IDs.
		builder.setMaxDownloadThread(3);
		builder.setDownloadTaskIDCreator(new IDCreator());
		downloadMgr.init(builder.build());
	}

	/** 延迟6秒检查版本升级 */
	public void updateCheckLatestVersionStart() {
		Runnable r_update = new Runnable() {
			@Override
			public void run() {

				MainApplication.this.updateCheckLatestVersion(false);
				Log.i("", " __updateCheckLatestVersion ..........................");
			}
		};

		Handler handler = new Handler();
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread. After 6000 ms it runs
		// updateCheckLatestVersion(false).
		handler.postDelayed(r_update, 6000);
	}

	private void initVolley() {
		MyVolley.init(this);

	}

	public void appUpdateCallOnPause() {
	}

	public static void initImageLoader(Context context) {
		// Image loading runs two steps below normal thread priority and keeps one size per image
		// in memory. Disk cache file names are the MD5 of the URI, the disk cache holds 50 MB, and
		// the newest tasks run first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);
	}

	public AppDataManager getDataMagager() {
		return dataManager;
	}

	public ModeUserLogined getLastLogined() {
		return getDataMagager().getLastLogined();
	}

	public void setDataMagager(AppDataManager dataMagager) {
		this.dataManager = dataMagager;
	}

	public UsersManager getUsersManager() {
		return usersManager;
	}

	public void setUsersManager(UsersManager usersManager) {
		this.usersManager = usersManager;
	}

	public LoginStatus getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

	public void updateCheckLatestVersion(boolean show) {
	}

	public void updateCheckAndUpdateDirectly(boolean show) {
	}

	/**
	 * 0-idle，
	 * 1-logining正在登录，
	 * 2-logined 已经登录
	 * 3-loginout退出登录
	 */
	public static enum LoginStatus {
		idle, logining, logined, loginout
	}

	public void updatessCallOnResume() {

	}

	public void updatessCallOnPause() {
		

	}

	public void loginout() {
		// 有loginout状态 表示退出成功
		Log.i("", "流程 loginStatus = LoginStatus.loginout ;");
		// Only the state changes here; stored login records and UsersManager keep their data.
		this.loginStatus = LoginStatus.loginout;
	}
}
