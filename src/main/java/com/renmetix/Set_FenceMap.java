/*
 * Lets the user place a circular fence on an AMap map, set its radius, and pass the result to the
 * fence-details screen. The centre comes from the launching bundle's "latlng". If that is missing,
 * it comes from the app's current position, and a search screen can replace it later. Each change
 * goes through changeCircle, which clears the map and redraws one circle and one draggable marker.
 * Dragging the marker writes the new position into the shared latlng array, and the seek bar sets
 * the radius in 100-metre steps. The MapView needs every lifecycle call forwarded from the
 * activity.
 */
package com.renmetix;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bean.FenceBean;
import com.common.BaseActivity;
import com.main.MyApp;
import com.util.HelpTools;
import com.widget.DialogNotice;

public class Set_FenceMap extends BaseActivity implements AMapLocationListener, AMap.OnMarkerDragListener, View.OnClickListener {

	/**
	 * Obtained once in init from mapView, so it is only valid after mapView.onCreate has run.
	 */
	public AMap aMap;
	private MapView mapView;
	private int radius;
	private TextView text_currentRadius;
	private SeekBar seek_fence;
	/**
	 * Holds latitude at index 0 and longitude at index 1. It stays null until a position is known,
	 * and both drawing and saving require it to be non-null.
	 */
	private double[] latlng;

	/**
	 * onActivityResult accepts the search result only when both this request code and
	 * MAP_RESULTCODE match.
	 */
	public static int MAP_REQUESTCODE = 5102;
	public static int MAP_RESULTCODE = 2015;

	@Override
	public Object getChildView() {
		return R.layout.set_fence_map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = (MapView) findViewById(R.id.map);
		// Must come before init, because init calls mapView.getMap().
		mapView.onCreate(savedInstanceState);
		init();
		// 得到电子围栏关联的位置
		this.latlng = rootBundle.getDoubleArray("latlng");
		// Falls back to 100 metres when the bundle carries no radius.
		this.radius = rootBundle.getInt("radius", 100);
		text_currentRadius.setText("安全半径：" + String.valueOf(radius) + "米");
		// The bar counts hundreds of metres, and integer division drops the rest, so 250 gives
		// progress 2.
		seek_fence.setProgress(radius / 100);

		if (latlng != null) {
			changeCircle(true);
		} else {

			// A zero or negative coordinate is treated as "no position", so the fence starts
			// unplaced and the user is told to connect the watch.
			if (MyApp.getMg().getCurrentPosition()[0] > 0
					&& MyApp.getMg().getCurrentPosition()[1] > 0) {
				latlng = MyApp.getMg().getCurrentPosition();
				changeCircle(true);
			} else {

				HelpTools.ShowByStr(this, "请确保您的手表处于连线状态！");
			}
		}
		text_right.setBackgroundResource(R.drawable.bg_search);
		text_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Set_FenceMap.this,
						Set_SearchArea.class);
				startActivityForResult(intent, MAP_REQUESTCODE);
			}
		});
	}

	private void init() {
		
		seek_fence = (SeekBar) findViewById(R.id.seek_fence);
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		text_currentRadius = (TextView) findViewById(R.id.text_currentRadius);
		seek_fence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 is lifted to 1, so the radius never drops below 100 metres. Progress
				// 5 gives 500.
				radius = ((progress == 0) ? 1 : progress) * 100;
				text_currentRadius.setText("安全半径：" + String.valueOf(radius) + "米");
				// 尚无位置时只更新半径
				if (latlng != null) {
					changeCircle(false);
				}
			}
		});

		findViewById(R.id.bt_summit).setOnClickListener(this);
		findViewById(R.id.img_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogNotice(Set_FenceMap.this) {
					@Override
					public void setParams(String title, String content,
							String positiveContent, String cancelContent) {
						super.setParams(
								"帮助提醒：",
								"\t\t1. 长按地图上面的标柱2-3秒，拖动至您需要移动的位置，或者您也可以点击右上方的搜索按钮,直接搜索详细位置。\n\t\t2. 滑动安全半径所在的滚动条至合适的位置，然后点击\"保存安全区域\"按钮，保存当前位置信息。\n\t\t3. 在\"围栏添加\"界面，选择围栏开启状态\\关闭状态后，点击\"保存\"按钮，保存当前围栏信息。",
								"我知道了", null);
					}
					@Override
					public void onclick(Boolean isPositive) {
					}
				}.show();
			}
		});
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Turns on AMap's own location layer. The location callbacks in this class do nothing, so
		// no position is read from them.
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnMarkerDragListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

	}

	private CircleOptions circleOptions;
	private MarkerOptions markerOptions;

	private void changeCircle(Boolean isMoveTo) {

		// Removes every overlay first. Without this, each redraw would stack another circle and
		// marker on the map.
		aMap.clear();
		// The options object is built once and reused, so only the centre and radius are updated
		// on later calls.
		if (circleOptions == null) {
			circleOptions = new CircleOptions();
			circleOptions.strokeColor(0xffba0000);
			circleOptions.strokeWidth(0.1f);
			circleOptions.fillColor(0x4bfc3c07);
		}
		circleOptions.center(new LatLng(latlng[0], latlng[1]));
		circleOptions.radius(radius);
		aMap.addCircle(circleOptions);

		// Only changes from outside (bundle, current position, search) pass true. Drags and slider
		// moves pass false so the view does not jump.
		if (isMoveTo) {
			// Zoom 18, tilt 0, bearing 0, centred on the fence.
			changeCamera(CameraUpdateFactory
							.newCameraPosition(
									new CameraPosition(
											new LatLng(latlng[0],latlng[1]), 18,0, 0)),null);
		}

		// 添加marker
		if (markerOptions == null) {
			markerOptions = new MarkerOptions();
			markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ball__pink));
			markerOptions.draggable(true);
		}
		// The marker sits exactly on the circle's centre, so dragging it moves the fence.
		markerOptions.position(new LatLng(latlng[0], latlng[1]));
		aMap.addMarker(markerOptions);
	}

	/**
	 * 动画方式移动镜头，并可以设置最终回调的callback。 //地图移动成功后调用对应的CancelableCallback
	 * 
	 * @param update
	 * @param callback
	 */
	public void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 1000 ms. A null callback means nothing runs when the animation ends.
		aMap.animateCamera(update, 1000, callback);
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		// The array is updated in place. It is non-null here because a marker only exists after
		// changeCircle has drawn one.
		latlng[0] = marker.getPosition().latitude;
		latlng[1] = marker.getPosition().longitude;

		changeCircle(false);
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.bt_summit) {
			// Nothing is saved until a position exists.
			if (latlng == null) {
				return;
			}

			// Builds a new fence for the watch stored under "currentWatchId", with state 1, alarm
			// flag 0 and an empty name.
			FenceBean fen=new FenceBean();
			fen.setResId(HelpTools.getXml("currentWatchId"));
			fen.setFenceName("");
			fen.setState(1);
			fen.setIs_inout_fence_alarm(0);
			fen.setLatitude(latlng[0]);
			fen.setLongitude(latlng[1]);
			fen.setRadius(radius);
			// This screen closes and the details screen opens as a fresh activity that receives
			// the bean.
			finish();
			//重新传递bean到详细页
			Bundle bundle=new Bundle();
			bundle.putSerializable("FenceListBean", fen);
			bundle.putString("title", "围栏添加");
			bundle.putBoolean("isAddAction", true);
			
			startActivity(new Intent(this, Set_SafeArea_Details.class).putExtras(bundle));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MAP_REQUESTCODE && resultCode == MAP_RESULTCODE) {
			// The searched position replaces any current one. If the result carries no array,
			// latlng becomes null and nothing is drawn.
			latlng = data.getExtras().getDoubleArray("latlng");
			// Re-syncs the bar with the current radius after returning.
			seek_fence.setProgress(radius / 100);
			if (latlng != null) {
				changeCircle(true);
			}

		}

	}

}
