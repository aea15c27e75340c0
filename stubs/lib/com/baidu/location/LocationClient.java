// Stand-in for Baidu's location SDK: hands registered listeners the device's last known location from Android's LocationManager, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	// 定时定位: scanSpan >= 1000 ms 时重复
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastKnownLocation();
			if (location != null)
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** The first fix is handed over when the main looper next runs. */
	public void start() {
		started = true;
		handler.removeCallbacks(scan);
		handler.post(scan);
	}

	public boolean isStarted() {
		return started;
	}

	/** Hands the last known location to onReceivePoi (poi stays null). */
	public void requestPoi() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = lastKnownLocation();
				if (location != null)
					for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
						listener.onReceivePoi(location);
			}
		});
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** The newest last known location of the enabled providers (GPS only when setOpenGps(true)), or null. */
	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps)
				continue;
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime()))
				best = location;
		}
		if (best == null)
			return null;
		BDLocation location = new BDLocation();
		location.setLatitude(best.getLatitude());
		location.setLongitude(best.getLongitude());
		location.setAltitude(best.getAltitude());
		location.setRadius(best.getAccuracy());
		location.setSpeed(best.getSpeed() * 3.6f);
		location.setDerect(best.getBearing());
		location.setCoorType("wgs84");
		return location;
	}
}
