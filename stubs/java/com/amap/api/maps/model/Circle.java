// Stand-in for the map SDK (com.amap.api): a circle on an AMap (radius in metres).
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private final List<Circle> onMap;
	private final LatLng center;
	private final double radius;
	private final int strokeColor;
	private final float strokeWidth;
	private final int fillColor;
	private boolean visible = true;

	// Made by AMap.addCircle, which keeps it in onMap.
	public Circle(List<Circle> onMap, CircleOptions options) {
		this.onMap = onMap;
		this.center = options.getCenter();
		this.radius = options.getRadius();
		this.strokeColor = options.getStrokeColor();
		this.strokeWidth = options.getStrokeWidth();
		this.fillColor = options.getFillColor();
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getFillColor() {
		return fillColor;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		onMap.remove(this);
	}
}
