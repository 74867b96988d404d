// Stand-in for the map SDK (com.amap.api): what a marker is made of; AMap.addMarker copies it.
package com.amap.api.maps.model;

public class MarkerOptions {
	private LatLng position;
	private boolean draggable;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
