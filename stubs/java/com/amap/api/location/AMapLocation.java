// Stand-in for the map SDK's location part (com.amap.api.location): a fix with its error state.
// Nothing makes one here (there is no device to locate); tests may.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	public AMapLocation(String provider, int errorCode) {
		super(provider);
		this.exception = new AMapLocException(errorCode);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
