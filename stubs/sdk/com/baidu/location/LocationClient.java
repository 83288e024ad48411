// Stand-in for the Baidu location SDK: start() reports one location to the listeners on the main
// thread. The address comes from the system properties location.province, location.city,
// location.district, location.street and location.streetNumber, else a plain default in Beijing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = new BDLocation(System.getProperty("location.province", "北京市"),
					System.getProperty("location.city", "北京市"),
					System.getProperty("location.district", "东城区"),
					System.getProperty("location.street", "东长安街"),
					System.getProperty("location.streetNumber", "1号"));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * This stub ignores the options, unlike the Baidu SDK, which applies them.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}
}
