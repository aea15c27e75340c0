/*
 * Gets periodic location fixes from the Baidu location SDK and posts each fix to the server.
 * startMap either resends a stored location through updateLocation or schedules initMap five
 * seconds later on a Handler. initMap configures and starts the LocationClient with a
 * MyLocationListener. The handler field works as a pending flag: it is set when the delayed task
 * is posted and cleared when the task runs, so repeated startMap calls during the delay post only
 * one task. stop needs initMap to have created the client first.
 */
package com.app.main.manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.app.MainApplication;
import com.app.util.MyLocationListener;
import com.app.util.net.HttpClientUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 定位
 */
public class BaiduMapManager {
	private Handler handler;
	/**
	 * getInstance uses the no-argument constructor, so the shared instance has a null context.
	 */
	static BaiduMapManager instance;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = null;
	public BDLocation bdLocation = null;
	/**
	 * The last fix passed to updateLocation or setLocation; startMap checks it to decide between
	 * resending and initialising.
	 */
	private BDLocation location;

	public BaiduMapManager() {

	}

	private Context context;

	public BaiduMapManager(Context context) {
		this.context = context;
	}

	public static synchronized BaiduMapManager getInstance() {
		if (instance == null) {
			instance = new BaiduMapManager();
		}
		return instance;
	}

	public void initMap() {
		try {
			if (mLocationClient == null)
				mLocationClient = new LocationClient(MainApplication.getInstance().getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps

			option.setAddrType("all");
			option.setCoorType("bd09ll"); // 设置定位结果类型

			// 30000 ms is at least one second, so the client makes a fix every 30 seconds instead
			// of a single one.
			option.setScanSpan(30000); // 设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
			option.disableCache(true); // 禁止启用缓存定位
			option.setPoiNumber(5); // 最多返回POI个数
			option.setPoiDistance(1000); // poi查询距离
			option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
			mLocationClient.setLocOption(option);

			if (myListener == null)
				myListener = new MyLocationListener(mLocationClient);
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			mLocationClient.start();// 开始定位

			// requestPoi is sent only when the client reports that it has started.
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestPoi();
			if (mLocationClient != null && mLocationClient.isStarted())
				mLocationClient.requestPoi();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void updateLocation(BDLocation location) {
		// Stored before the request is built, so a later startMap can resend it. A null location
		// throws inside the try and is caught there.
		this.location = location;
		try {

			RequestParams params = new RequestParams();
			params.put("latitude", location.getLatitude());
			params.put("longitude", location.getLongitude());
			params.put("province", location.getProvince());
			params.put("city", location.getCity());
			params.put("citycode", location.getCityCode());

			params.put("coortype", location.getCoorType());

			params.put("district", location.getDistrict());

			params.put("street", location.getStreet());
			params.put("poi", location.getPoi());
			params.put("altitude", location.getAltitude());
			params.put("derect", location.getDerect());
			params.put("radius", location.getRadius());
			params.put("speed", location.getSpeed());
			Log.i("updateLocation", "baidu updateLocation" + location.getLatitude() + "," + location.getLongitude());
			HttpClientUtil.location(params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	Runnable r_map = new Runnable() {
		@Override
		public void run() {

			initMap();
			// Clearing the flag lets a later startMap schedule another initialisation if there is
			// still no location.
			handler = null;
			Log.i("", " BaiduMapManager.getInstance() ..........................");

		}
	};

	public void startMap() {
		try {

			if (getLocation() == null) {
				if (handler == null) {
					// new Handler() binds to the calling thread's Looper, so startMap must run on
					// a thread that has one. Otherwise the exception is caught and nothing is
					// scheduled.
					handler = new Handler();
					handler.postDelayed(r_map, 5000);
				}
			} else {
				updateLocation(location);
				Log.i("", "已经数据 BaiduMapManager.getInstance() ..........................");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void stop() {
		// mLocationClient is non-null only after initMap has run.
		mLocationClient.stop();
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

}
