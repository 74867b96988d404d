// Stand-in for the map SDK's location part (com.amap.api.location): the location manager. There
// is no device to locate, so it never gives a fix.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	// Nothing was requested, so there is nothing to stop.
	public void removeUpdates(AMapLocationListener listener) {
	}

	public void destroy() {
	}
}
