/*
 * Implements the Baidu location callback: every result, whatever it contains, is forwarded
 * unchanged to the BaiduMapManager singleton, so this class keeps no state of its own.
 */
package com.app.util;

import com.app.main.manager.BaiduMapManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/** 定位回调：每次定位结果交给 BaiduMapManager 上传 */
public class MyLocationListener implements BDLocationListener {

	public MyLocationListener(LocationClient locationClient) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		BaiduMapManager.getInstance().updateLocation(location);
	}
}
