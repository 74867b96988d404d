// Stand-in for the map SDK (com.amap.api): the map view draws nothing; it only owns the AMap
// that keeps what the app puts on the map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null)
			map = new AMap();
		return map;
	}

	// The lifecycle calls the screens forward have nothing to render or save here.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	// A touch on the view is a touch on the map.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getMap().performMapTouch(event);
		return true;
	}
}
