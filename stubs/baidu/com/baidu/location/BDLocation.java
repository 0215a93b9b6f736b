/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not available here: the
 * device location the SDK reports. Only what the app uses: one fix with its latitude and
 * longitude, made by com.torsatra.app.MyApplication from the device's last known location.
 */
package com.baidu.location;

/**
 * Unlike Baidu's class, only latitude and longitude are kept.
 */
public class BDLocation {
	private double mLatitude;
	private double mLongitude;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}
