// Stand-in for the map SDK's search part (com.amap.api.services): one place a name query found.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Holds one geocoder match; its values are fixed once built, and only code in this package
 * (GeocodeSearch) can build one.
 */
public class GeocodeAddress {
	private final String province;
	private final String city;
	private final String formatAddress;
	private final LatLonPoint latLonPoint;

	GeocodeAddress(String province, String city, String formatAddress, LatLonPoint latLonPoint) {
		this.province = province;
		this.city = city;
		this.formatAddress = formatAddress;
		this.latLonPoint = latLonPoint;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
