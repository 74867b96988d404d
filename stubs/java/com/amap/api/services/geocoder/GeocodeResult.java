// Stand-in for the map SDK's search part (com.amap.api.services): a name query's answer.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private final List<GeocodeAddress> addresses;

	GeocodeResult(List<GeocodeAddress> addresses) {
		this.addresses = addresses;
	}

	// Empty when nothing matched.
	public List<GeocodeAddress> getGeocodeAddressList() {
		return addresses;
	}
}
