/*
 * Replays a watch's recorded positions on an AMap map, showing one marker that moves from point to
 * point while the watch's fences are drawn around it. Trace points and fences arrive through
 * OnFinishData under the tags "traceList" and "fenceList". Playback runs through mHandler
 * messages: 0 toggles play and pause, 1 shows a point and schedules the next one, -1 steps
 * backwards in the same way, and 2 stops playback and resets the play button. The shared state is
 * beans, currentStep and isRun, which the click handler and the handler both read and change.
 * moveToTarget is the only place that draws the position marker and moves the camera.
 */
package com.main;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bean.FenceBean;
import com.bean.HistoryBean;
import com.bean.SafeAreaBean;
import com.common.BaseActivity;
import com.task.data.OnfinishDataListener;
import com.task.data.SafeAreaTask;
import com.util.HelpTools;
import com.util.ShowFence;
import com.widget.DialogNotice;
import com.widget.DialogSelectHistoryTime;

import java.util.ArrayList;

/**
 * Acts as the map's info window adapter and its marker and info window click listener, and
 * receives both data results from the tasks it starts.
 */
public class HistoryMap extends BaseActivity implements AMapLocationListener,OnClickListener,OnfinishDataListener,OnInfoWindowClickListener,InfoWindowAdapter,OnMarkerClickListener{

    private MapView mapView;
	public AMap aMap;
	
	public ShowFence bFence;//围栏
	private MarkerOptions markerOptions;
	private Marker marker;
	
	private TextView text_historyTime,bt_back,bt_start,bt_next;//记录的时间，上一个，播放，下一个
	
	private DialogSelectHistoryTime historyTimeDialog;
	
	/**
	 * Trace points in playback order, indexed by currentStep; OnFinishData replaces the whole list
	 * whenever a new trace list arrives.
	 */
	private ArrayList<HistoryBean.Trace> beans=new ArrayList<HistoryBean.Trace>();
	
	/**
	 * Delay in milliseconds between two steps of automatic playback.
	 */
	private final int PlayFrequency=1000;//播放的频率
	
	/**
	 * Latitude and longitude of the marker now shown; getInfoWindow reads these for the watch's
	 * own info window.
	 */
	private double[] currentPosition={0,0};
	private String currentTime="";
	/**
	 * While playing, this is the index of the next point to show; once paused, it is the index of
	 * the point on screen.
	 */
	private int currentStep=0;//循环播放的步骤
	/**
	 * True only while the message 1 or -1 loop keeps rescheduling itself; message 2 clears it, so
	 * any step message already queued does nothing when it arrives.
	 */
	private Boolean isRun=false;
	
	@Override
	public Object getChildView() {
		return R.layout.history_map;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("活动轨迹");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		
		markerOptions=new MarkerOptions();
		// Every position marker reuses these options, so each one gets the same icon: a rounded
		// bitmap built for the current watch id.
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(HelpTools.getRoundedCornerBitmap(this,HelpTools.getXml("currentWatchId"))));
		markerOptions.snippet("");
		aMap.setOnInfoWindowClickListener(this); 
		aMap.setInfoWindowAdapter(this); 
		
		// Until a trace loads, the marker shows the position held by MyApp.getMg() and the time
		// stored under currentPositionTime.
		currentPosition[0]=MyApp.getMg().getCurrentPosition()[0];
		currentPosition[1]=MyApp.getMg().getCurrentPosition()[1];
		LatLng latlng=new LatLng(currentPosition[0], currentPosition[1]);
		moveToTarget(latlng.latitude, latlng.longitude, HelpTools.getXml("currentPositionTime"));
		
		//请求所有围栏
		new SafeAreaTask(this,this).start("fenceList", HelpTools.getXml("currentWatchId"));
	}
	private void init() {
		// The map is fetched and set up only once, even if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		text_historyTime=(TextView)findViewById(R.id.text_historyTime);
		bt_back=(TextView)findViewById(R.id.bt_back);
		bt_start=(TextView)findViewById(R.id.bt_start);
		bt_next=(TextView)findViewById(R.id.bt_next);
		
		bt_back.setOnClickListener(this);
		bt_start.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		findViewById(R.id.bt_history).setOnClickListener(this);//选择历史时间段
		
		historyTimeDialog = new DialogSelectHistoryTime(this);
		// The time dialog opens at once, so the user picks a period before there is anything to
		// play.
		historyTimeDialog.show();
		
		findViewById(R.id.img_help).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			new DialogNotice(HistoryMap.this){
				@Override
				public  void setParams(String title, String content,String positiveContent, String negative) {
					super.setParams("帮助提醒：","\t\t请您选择具体的时间段查看宝贝在时间段内的活动范围，" +
							"选择时间段后系统将自动播放时间段内每次定位的位置，您也可以点击“暂停“按钮，按”前进“或”后退“键进行人工查看。", "我知道了",null);
				}
			
				@Override
				public void onclick(Boolean isPositive) {
					
				}}.show();				
			}});
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// Any touch on the map closes the open info windows of the position marker and of all
		// fences.
		aMap.setOnMapTouchListener(new OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if(marker!=null && marker.isInfoWindowShown()){
					marker.hideInfoWindow();
				}
				if(bFence!=null){
					bFence.hideAllInfoWin();
				}
			}
		});
	}

	/**
	 * 方法必须重写
	 */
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
		mapView.onSaveInstanceState(outState);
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Example: while playing with point 3 on screen, currentStep is 4; the two decrements give
		// 2, so point 2 is shown. Message 2 is only queued here, so isRun is still true when
		// checked. At the first point the step is restored and a notice is shown instead.
		case R.id.bt_back://上一条
			mHandler.sendEmptyMessage(2);
			// While playing, currentStep is already one past the point shown.
			if(isRun){
				currentStep--;
			}
			currentStep--;
			if(currentStep>=0 && beans.size()>0){
				moveToTarget(beans.get(currentStep).getLatitude(), beans.get(currentStep).getLongitude(), beans.get(currentStep).getGpsTime());
			}else{
				currentStep++;
				HelpTools.ShowByStr(this, "已经是第一条轨迹信息了");
			}
			break;
		case R.id.bt_start://播放
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.bt_next://下一条
			// Example: playing with point 3 shown and currentStep 4, the decrement and increment
			// give 4, so point 4 is shown. Past the last point the step is put back and a notice
			// is shown.
			mHandler.sendEmptyMessage(2);
			if(isRun){
				currentStep--;
			}
			currentStep++;
			if(currentStep<beans.size()){
				moveToTarget(beans.get(currentStep).getLatitude(), beans.get(currentStep).getLongitude(), beans.get(currentStep).getGpsTime());
			}else{
				currentStep--;
				HelpTools.ShowByStr(this, "已经是最后一条轨迹信息了");
			}
			break;
		case R.id.bt_history://选择历史时间段
			// Playback is paused before the dialog opens so that a new period starts from a
			// stopped state.
			mHandler.sendEmptyMessage(2);
			if(historyTimeDialog!=null){
				historyTimeDialog.show();
			}
			break;
		}
	}
	public void changeCamera(CameraUpdate update, CancelableCallback callback) {
		// The camera moves in a 500 millisecond animation.
		aMap.animateCamera(update, 500, callback);
	}
	
	
	@Override
	public void OnFinishData(String tag, Object beanData) {
		// The old list is emptied and the step reset before the new list takes its place. One
		// second later message 0 starts playback, but only if the play button is not already
		// marked as playing.
		if("traceList".equals(tag)){
			if(beans!=null){
				beans.clear();
				currentStep=0;
			}
			beans=(ArrayList<HistoryBean.Trace>)beanData;
			if(beans.size()>0){
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}else{
				HelpTools.ShowByStr(this, "当前没有活动轨迹信息！");
			}
		}else if("fenceList".equals(tag)){
			SafeAreaBean b=(SafeAreaBean)beanData;
			if(b!=null){
				// Earlier fence markers are removed before the new ShowFence draws its own, so
				// fences are not drawn twice.
				if(bFence!=null){
					bFence.removeAllMarkers();
				}
				bFence=new ShowFence(aMap);
				bFence.setFenceBeans(b.getFenceList());
				bFence.showFenceList();
			}
		}
	}
	/**
	 * 将地图移动到定位点
	 * @param la 纬度
	 * @param lon 经度
	 * @param time 定位时间
	 */
	private void moveToTarget(double la,double lon,String time){
		currentPosition[0]=la;
		currentPosition[1]=lon;
		currentTime=time;
		text_historyTime.setText(time);
		// Only one position marker exists at a time, because the previous one is removed before each
		// one is added; the fences stay. The camera centres on it at zoom 18 with no tilt or bearing.
		if(marker!=null){
			marker.remove();
		}
		LatLng latlng=new LatLng(la, lon);
		markerOptions.position(latlng);
		marker=aMap.addMarker(markerOptions);
		changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markerOptions.getPosition(), 18, 0, 0)), null);
	}
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		if(bFence!=null){
			bFence.hideAllInfoWin();
		}
		// Returning true consumes the click, so the map's default marker handling does not run.
		return true;
	}
	@Override
	public void onInfoWindowClick(Marker clickedMarker) {
		clickedMarker.hideInfoWindow();
	}
	@Override
	public View getInfoWindow(Marker infoMarker) {
		// A new view is inflated on each call, and HelpTools.showAddress fills in the address
		// text.
		View v  = LayoutInflater.from(this).inflate(R.layout.marker_babinfo, null);
		TextView text_name=(TextView)v.findViewById(R.id.text_name);
		TextView text_time=(TextView)v.findViewById(R.id.text_time);
		TextView text_address=(TextView)v.findViewById(R.id.text_address);
		// A marker without an object shows the watch at currentPosition and currentTime. Any other
		// marker must carry a FenceBean as its object. Fence state 0 shows as not enabled, and any
		// other value as enabled.
		if(infoMarker.getObject()==null){
			text_name.setText(HelpTools.getXml("currentWatchName"));
			HelpTools.showAddress(this, currentPosition[0], currentPosition[1], text_address);
			text_time.setText(currentTime);
		}else{
			FenceBean fenceBean=(FenceBean)infoMarker.getObject();
			HelpTools.showAddress(this, fenceBean.getLatitude(), fenceBean.getLongitude(), text_address);
			text_name.setText("围栏名称："+fenceBean.getFenceName());
			text_time.setText("状态："+(fenceBean.getState()==0?"未启用":"已启用"));
		}
		return v;
	}
	@Override
	public View getInfoContents(Marker infoMarker) {
		// Returns null because getInfoWindow already supplies the whole window.
		return null;
	}
	
	@Override
	protected void onDestroy() {
		// Stops playback and drops queued messages, so nothing plays after destruction.
		isRun=false;
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * Created as an activity field, so it runs on the main thread and may touch views directly.
	 */
	final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){//播放或者暂停
				// The play button's tag, not isRun, decides whether message 0 starts or pauses
				// playback.
				if(bt_start.getTag()==null){
					//开始播放
					bt_start.setTag("isPlaying");
					Drawable d= getResources().getDrawable(R.drawable.record_pause);
					bt_start.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
					bt_start.setText("暂停");
					if(beans!=null && beans.size()>0){
						// Example: with 5 points, a finished run leaves currentStep at 5, so
						// playback restarts from 0 and the user is told so.
						if(currentStep<beans.size()){
							isRun=true;
							mHandler.sendEmptyMessageDelayed(1, 0);
						}else{//已经到最后一条轨迹信息，播放第一条
							isRun=true;
							currentStep=0;
							mHandler.sendEmptyMessageDelayed(1, 0);
							HelpTools.ShowByStr(HistoryMap.this, "已经为您从头开始播放");
						}
					}else{
						HelpTools.ShowByStr(HistoryMap.this, "当前没有轨迹信息，请选择历史时间段查询！");
						// With no points, the button is reset straight away so it does not stay in
						// its playing state.
						mHandler.sendEmptyMessage(2);
					}
				}else{
					//暂停
					// The paused point stays current, so "next" and "back" step from it.
					if(isRun){
						currentStep--;
					}
					mHandler.sendEmptyMessage(2);
				}
			}else if(-1==msg.what){//后退
				// Shows the point at currentStep, then moves back one step; the loop stops and
				// resets the button once currentStep reaches 0.
				if(isRun){
					if(currentStep>0){
						moveToTarget(beans.get(currentStep).getLatitude(), beans.get(currentStep).getLongitude(), beans.get(currentStep).getGpsTime());
						currentStep--;
						mHandler.sendEmptyMessageDelayed(-1, PlayFrequency);
					}else{
						isRun=false;
						mHandler.sendEmptyMessage(2);
					}
				}
			}else if(1==msg.what){//播放
				if(isRun){
					// Shows the point at currentStep and then advances the step. With 5 points,
					// showing index 4 leaves the step at 5, so the next tick stops playback and
					// resets the button.
					if(currentStep<beans.size()){
						moveToTarget(beans.get(currentStep).getLatitude(), beans.get(currentStep).getLongitude(), beans.get(currentStep).getGpsTime());
						currentStep++;
						mHandler.sendEmptyMessageDelayed(1, PlayFrequency);
					}else{
						isRun=false;
						mHandler.sendEmptyMessage(2);
					}
				}
			}else if(2==msg.what){//暂停
				// Clearing the tag marks the button as not playing, so the next message 0 starts
				// playback again.
				isRun=false;
				bt_start.setTag(null);
				Drawable d= getResources().getDrawable(R.drawable.record_open);
				bt_start.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				bt_start.setText("播放");
			}
		}
	};
}
