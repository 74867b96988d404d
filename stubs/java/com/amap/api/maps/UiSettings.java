// Stand-in for the map SDK (com.amap.api): the map's controls; there is no button to draw here.
package com.amap.api.maps;

public class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
