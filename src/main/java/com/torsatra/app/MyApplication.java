package com.torsatra.app;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.torsatra.map.LocationListener;

import java.util.List;

/**
 * The application object; it also hands out the device location to the one registered
 * LocationListener.
 */
public class MyApplication extends Application {

	/**
	 * Volatile because the listener is set on one thread and read by startLocation on a worker
	 * thread.
	 */
	private volatile LocationListener mLocationListener;

	public void setLocationListener(LocationListener listener) {
		mLocationListener = listener;
	}

	/**
	 * Reports one fix to the listener, synchronously on the calling thread: the device's last
	 * known location (GPS first when openGps, then any other provider that has one), or 0,0 when
	 * there is none. Every caller registers its listener and calls this from a worker thread, and
	 * the listener only queues a task, so nothing waits here.
	 */
	public void startLocation(boolean openGps) {
		// Read once into a local, so a listener cleared in the meantime cannot turn null between
		// the check and the call.
		LocationListener listener = mLocationListener;
		if (listener == null) {
			return;
		}
		BDLocation location = new BDLocation();
		Location last = getLastKnownLocation(openGps);
		if (last != null) {
			location.setLatitude(last.getLatitude());
			location.setLongitude(last.getLongitude());
		}
		listener.onReceiveLocation(location);
	}

	/**
	 * A fix is delivered within startLocation, so nothing is left running to stop; safe to call
	 * at any time and more than once.
	 */
	public void stopLocation() {
	}

	private Location getLastKnownLocation(boolean openGps) {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return null;
			}
			List<String> providers = lm.getProviders(true);
			// GPS first when it may be used, left out otherwise
			if (providers.remove(LocationManager.GPS_PROVIDER) && openGps) {
				providers.add(0, LocationManager.GPS_PROVIDER);
			}
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					return l;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
}
