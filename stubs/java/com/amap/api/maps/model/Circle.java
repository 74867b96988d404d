// Stand-in for the map SDK (com.amap.api): a circle on an AMap (radius in metres).
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private final List<Circle> onMap;
	private final LatLng center;
	private final double radius;

	// Made by AMap.addCircle, which keeps it in onMap.
	public Circle(List<Circle> onMap, CircleOptions options) {
		this.onMap = onMap;
		this.center = options.getCenter();
		this.radius = options.getRadius();
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void setVisible(boolean visible) {
	}

	public void remove() {
		onMap.remove(this);
	}
}
