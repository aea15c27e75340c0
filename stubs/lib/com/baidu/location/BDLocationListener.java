// Stand-in for Baidu's location SDK: the callback that LocationClient hands locations to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** requestPoi() 的结果; 不需要时可以不实现 */
	default void onReceivePoi(BDLocation poiLocation) {
	}
}
