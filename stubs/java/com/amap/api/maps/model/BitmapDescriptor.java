// Stand-in for the map SDK (com.amap.api): a marker's picture, as a drawable id or a bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	// 0 when made from a bitmap.

	// null when made from a resource.
	public Bitmap getBitmap() {
		return bitmap;
	}
}
