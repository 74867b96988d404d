/*
 * Draws geofences on an AMap: setFenceBeans keeps only beans whose state isn't 0, showFenceList
 * adds a circle and a marker for each kept bean, and the other methods remove, show or hide them.
 * markers and circles are filled together, so index i in both belongs to the same fence, and the
 * loops rely on their sizes staying equal.
 */
package com.util;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bean.FenceBean;

import java.util.ArrayList;

public class ShowFence {
	public ArrayList<Marker> markers = new ArrayList<Marker>();
	public ArrayList<Circle> circles = new ArrayList<Circle>();
	private AMap aMap;
	private ArrayList<FenceBean> fenceBeans;

	public ShowFence(AMap aMap) {
		this.aMap = aMap;
	}

	public  void setFenceBeans(ArrayList<FenceBean> fenceBeans) {
		ArrayList<FenceBean> temp = new ArrayList<FenceBean>();
		// A fence with state 0 is dropped; the stored list is a new copy holding the rest.
		for(int p = 0;p<fenceBeans.size();p++){
			if(fenceBeans.get(p).getState()==0){
				//doNothing...
			}else{
				temp.add(fenceBeans.get(p));
			}
		}
		this.fenceBeans = temp;
	}

	public void showFenceList() {
		if (fenceBeans == null || fenceBeans.size() <= 0 || aMap == null) {
		} else {
			// Clearing the lists does not take shapes already drawn off the map, so call
			// removeAllMarkers before drawing again.
			markers.clear();
			circles.clear();
			for (int i = 0; i < fenceBeans.size(); i++) {
				FenceBean fenceBean = fenceBeans.get(i);
				CircleOptions circleOptions = new CircleOptions();
				circleOptions.strokeColor(0xFFBA0000);
				circleOptions.strokeWidth(0.1f);
				circleOptions.fillColor(0x4BFC3C07);
				circleOptions.center(new LatLng(fenceBean.getLatitude(),
						fenceBean.getLongitude()));
				circleOptions.radius(fenceBean.getRadius());
				Circle circle = aMap.addCircle(circleOptions);
				circles.add(circle);
				MarkerOptions options = new MarkerOptions();
				BitmapDescriptor fromResource = BitmapDescriptorFactory
						.fromResource(R.drawable.ball__pink);
				options.icon(fromResource);
				options.draggable(false);
				options.position(new LatLng(fenceBean.getLatitude(), fenceBean
						.getLongitude()));
				options.title("");
				Marker marker = aMap.addMarker(options);
				// The bean is attached so code holding the marker can read back its fence.
				marker.setObject(fenceBean);
				markers.add(marker);
			}

		}

	}

	public void removeAllMarkers() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).remove();
			circles.get(i).remove();
		}
		markers.clear();
		circles.clear();
		// Call only after setFenceBeans, since fenceBeans is null until then.
		fenceBeans.clear();
	}

	public void showAllMakers() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).setVisible(true);
			circles.get(i).setVisible(true);
		}
	}

	public void hideAllMakers() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).setVisible(false);
			circles.get(i).setVisible(false);
		}
	}

	public void hideAllInfoWin() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).hideInfoWindow();
		}
	}
}
