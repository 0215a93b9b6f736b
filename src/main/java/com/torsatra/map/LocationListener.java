/*
 * Callback interface for receiving Baidu location and POI results.
 */
package com.torsatra.map;

import com.baidu.location.BDLocation;

public interface LocationListener {

	void onReceiveLocation(BDLocation location);
	
	void onReceivePoi(BDLocation location);
}
