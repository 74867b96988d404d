// Stand-in for the map SDK (com.amap.api): a marker on an AMap. Its info window is the view the
// map's InfoWindowAdapter gives when the window is shown; one window is open at a time.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

import java.util.List;

public class Marker {
	private final AMap map;
	private final List<Marker> onMap;
	private LatLng position;
	private final boolean draggable;
	private Object object;
	private View infoWindow;
	private boolean infoWindowShown;

	// Made by AMap.addMarker, which keeps it in onMap.
	public Marker(AMap map, List<Marker> onMap, MarkerOptions options) {
		this.map = map;
		this.onMap = onMap;
		this.position = options.getPosition();
		this.draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setVisible(boolean visible) {
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		for (Marker other : onMap) {
			if (other != this)
				other.hideInfoWindow();
		}
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		infoWindow = null;
		if (adapter != null) {
			infoWindow = adapter.getInfoWindow(this);
			if (infoWindow == null)
				infoWindow = adapter.getInfoContents(this);
		}
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	// The open info window's view (null when closed or when the map has no adapter).
	public View getInfoWindow() {
		return infoWindow;
	}

	public void remove() {
		hideInfoWindow();
		onMap.remove(this);
	}
}
