// Stand-in for the map SDK's search part (com.amap.api.services): "where is this place",
// within city when one is given.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private final String locationName;
	private final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
