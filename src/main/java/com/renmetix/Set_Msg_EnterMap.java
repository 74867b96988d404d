/*
 * Shows the position carried by a message on an AMap map, titles the screen by the message's
 * action, and overlays the watch's fences once they load. onCreate reads the message bean from the
 * launch bundle, then builds the map once through init and setUpMap. It then places a marker with
 * a custom info window and animates the camera through moveTargetPosition, and starts
 * SafeAreaTask, whose result arrives in OnFinishData to rebuild the fence overlay. The activity's
 * lifecycle methods are forwarded to the MapView. The touch and marker-click listeners hide both
 * the target marker's window and the fence windows, so at most one window stays open.
 */
package com.renmetix;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bean.FenceBean;
import com.bean.ReceiveMsgBean;
import com.bean.SafeAreaBean;
import com.common.BaseActivity;
import com.main.MyApp;
import com.task.data.OnfinishDataListener;
import com.task.data.SafeAreaTask;
import com.util.HelpTools;
import com.util.ShowFence;

public class Set_Msg_EnterMap extends BaseActivity implements
		AMapLocationListener, OnfinishDataListener {
	public AMap aMap;
	private MapView mapView;
	private Marker marker;
	private MarkerOptions markerOptions;
	private ReceiveMsgBean msgBean;//记录消息界面点击消息传递的实体
	public ShowFence bFence;

	@Override
	public Object getChildView() {
		return R.layout.set_msg_map;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// msgBean may be null; then the title keeps its default, no marker is placed and no fence
		// list is requested.
		msgBean = (ReceiveMsgBean) rootBundle.getSerializable("msgBean");
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before init calls getMap on it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		if (msgBean != null) {
			if ("location".equals(msgBean.getAction())) {
				text_center.setText("宝贝位置信息");
			} else if ("downloadRecordVoice".equals(msgBean.getAction())) {
				text_center.setText("录音监听信息");
			}else if ("fenceAlarm".equals(msgBean.getAction())) {
				text_center.setText("围栏信息提醒");
				// Only fence alarms also put the alarm text into the right-hand title view.
				text_right.setText(msgBean.getAlarmMsg());
			}else if ("sosAlarm".equals(msgBean.getAction())) {
				text_center.setText("SOS信息提醒");
			}else if ("lowBatteryWarn".equals(msgBean.getAction())) {
				text_center.setText("低电量提醒");
			}
			// The map is cleared before the target marker is added; the fence list is requested
			// afterwards, and its result arrives later in OnFinishData.
			aMap.clear();
			moveTargetPosition(msgBean);
			new SafeAreaTask(this, this).start("fenceList", msgBean.getResId());
		}

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check means setUpMap, and its listeners, run only on the first call.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		// 显示定位图层
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// 设置定位的类型为定位模式
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {// 触摸地图时隐藏信息窗口
				// Any touch on the map closes the target marker's window and every fence window.
				if (marker != null && marker.isInfoWindowShown()) {
					marker.hideInfoWindow();
				}
				if (bFence != null) {
					bFence.hideAllInfoWin();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 此方法必须重写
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

	public void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 1000 ms; callback may be null, as moveTargetPosition passes.
		aMap.animateCamera(update, 1000, callback);
	}

	private void moveTargetPosition(ReceiveMsgBean bean) {//覆盖物设置
		if (bean == null) {
			bean = new ReceiveMsgBean();
			bean.setLatitude(MyApp.getMg().getCurrentPosition()[0]);
			bean.setLongitude(MyApp.getMg().getCurrentPosition()[1]);
			bean.setResId(HelpTools.getXml("currentWatchId"));
		}
		// Any coordinate at or below zero returns before a marker or camera move; an unset
		// latitude of 0.0 stops here.
		if (bean.getLatitude() <= 0 || bean.getLongitude() <= 0) {  
			return;
		}
		// A final copy lets the anonymous info-window adapter read the bean.
		final ReceiveMsgBean t = bean;

		// markerOptions is reused across calls; the icon, position and title are set again each
		// time.
		if (markerOptions == null)
			markerOptions = new MarkerOptions();
		markerOptions.icon(BitmapDescriptorFactory
				.fromBitmap(HelpTools.getRoundedCornerBitmap(this,
						bean.getResId())));
		final LatLng latLng = new LatLng(bean.getLatitude(),bean.getLongitude());
		markerOptions.position(latLng);
		markerOptions.title("");
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker clickedMarker) {

				View v = LayoutInflater.from(Set_Msg_EnterMap.this).inflate(
						R.layout.marker_babinfo, null);
				final TextView text_address = (TextView) v
						.findViewById(R.id.text_address);
				final TextView text_name = (TextView) v
						.findViewById(R.id.text_name);
				final TextView text_time = (TextView) v
						.findViewById(R.id.text_time);
				ImageView img_speaker = (ImageView) v.findViewById(R.id.img_speaker);
				// One adapter serves every marker: a marker with no attached object is the target,
				// and any other marker's object is cast to FenceBean.
				if (clickedMarker.getObject() == null) {
					// Without a stored address the lookup is asynchronous: the view is returned
					// with an empty address, and onRegeocodeSearched fills it in later. A null
					// result leaves it blank.
					if (t.getAddressInfo() == null) {
						GeocodeSearch geocodeSearch = new GeocodeSearch(
								Set_Msg_EnterMap.this);
						geocodeSearch
								.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

									@Override
									public void onRegeocodeSearched(
											RegeocodeResult result, int rCode) {
										if (result == null
												|| result.getRegeocodeAddress() == null
												|| result.getRegeocodeAddress()
												.getFormatAddress() == null) {
											return;
										}
										final String addressName = result
												.getRegeocodeAddress()
												.getFormatAddress();
										text_address.setText(addressName);
									}

									@Override
									public void onGeocodeSearched(
											GeocodeResult result, int rCode) {
									}
								});

						LatLonPoint point = new LatLonPoint(
								t.getLatitude(),
								t.getLongitude());
						// The query uses a 100 metre radius in AMap coordinates.
						RegeocodeQuery query = new RegeocodeQuery(point, 100,
								GeocodeSearch.AMAP);
						geocodeSearch.getFromLocationAsyn(query);
					} else
						text_address.setText(t.getAddressInfo());

					text_name.setText("宝贝："+t.getName());
					text_time.setText(t.getRecordTime());
					img_speaker.setVisibility(View.GONE);
				}else {//围栏信息显示
					FenceBean fenceBean = (FenceBean) clickedMarker.getObject();
					HelpTools.showAddress(Set_Msg_EnterMap.this, fenceBean.getLatitude(), fenceBean.getLongitude(), text_address);
					text_name.setText("围栏名称："+fenceBean.getFenceName());
					// State 0 shows as disabled; any other value shows as enabled.
					text_time.setText("状态："+(fenceBean.getState() == 0? "未启用":"已启用"));
				}
				return v;
			}

			@Override
			public View getInfoContents(Marker clickedMarker) {
				return null;
			}
		});
		
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker clickedMarker) {
				clickedMarker.hideInfoWindow();
			}
		});
		
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				if (bFence != null) {
					bFence.hideAllInfoWin();
				}
				clickedMarker.showInfoWindow();
				// Returning true consumes the click, so the map's default marker handling does not
				// run after the fence windows are hidden.
				return true;
			}
		});
		
		
		// The marker is kept so the touch listener can hide its window; the camera then zooms to
		// 18 with no tilt and no bearing.
		marker = aMap.addMarker(markerOptions);
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				latLng, 18, 0, 0)), null);// 缩放级别18
	}
	
	//加载围栏数据
	@Override
	public void OnFinishData(String tag, Object beanData) {
		// A null result leaves the current fence overlay unchanged. Old fence markers are removed
		// before the new ShowFence is built, so repeated results do not stack.
		SafeAreaBean b = (SafeAreaBean) beanData;
		if(b != null){
			if (bFence != null) {
				bFence.removeAllMarkers();
			}
			bFence = new ShowFence(aMap);
			bFence.setFenceBeans(b.getFenceList());
			bFence.showFenceList();
		}
	}
	


}
