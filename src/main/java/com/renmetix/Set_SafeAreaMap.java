/*
 * Shows one fence read-only on a map: a translucent circle of the fence radius, a marker at the
 * centre and a text panel with radius and address. onCreate reads "latlng", "addressName" and
 * "radius" from rootBundle; init then gets the AMap and sets up the panel, and changeCircle draws
 * the overlays and animates the camera to the centre. The MapView lifecycle calls are forwarded
 * from the matching activity callbacks, and the location callbacks do nothing.
 */
package com.renmetix;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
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
import com.amap.api.maps.model.MarkerOptions;
import com.common.BaseActivity;

/**
 * 描述 地图打开
 */
public class Set_SafeAreaMap extends BaseActivity implements AMapLocationListener {

    private MapView mapView;// 地图控件
    public AMap aMap;// 地图对象

    /**
     * These defaults are overwritten in onCreate; if the bundle lacks "radius", getInt gives 0.
     */
    private double[] latlng={0,0};//(纬度，经度)
    private String addressName="未知地址";
    private int radius=100;

    private TextView text_content;//显示内容

    @Override
    public Object getChildView() {

        return R.layout.set_fence_map;
    }

    /**
     * 地图的浏览
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        text_center.setText("中心点");

        mapView = (MapView) findViewById(R.id.map);
        // Must run before init, which calls mapView.getMap().
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        // Callers must supply "latlng", because changeCircle reads latlng[0] and latlng[1];
        // Set_SafeArea_Details passes all three keys.
        latlng = rootBundle.getDoubleArray("latlng");
        addressName = rootBundle.getString("addressName");
        radius = rootBundle.getInt("radius");
        init();
        changeCircle();
    }

    /**
     * 初始化
     */
    private void  init(){

        findViewById(R.id.layout_extra).setVisibility(View.GONE);

        // The null check makes setUpMap run only once per activity.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();//初始化UI
        }

        findViewById(R.id.img_help).setVisibility(View.GONE);
        text_content= (TextView) findViewById(R.id.text_content);
        text_content.setVisibility(View.VISIBLE);
        // With radius 200, for example, the panel shows the radius line followed by the address on
        // a second line.
        text_content.setText("安全半径："+radius+"米\n"+"详细地址："+addressName);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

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
    protected void  onPause() {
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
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


    /**
     * Built once and reused by changeCircle; later calls change only centre, radius and marker
     * position.
     */
    private CircleOptions circleOptions;
    private MarkerOptions markerOptions;

    private void changeCircle() {

        // Clearing first removes the previous circle and marker, so repeated calls do not stack
        // overlays.
        aMap.clear();
        if (circleOptions == null) {
            circleOptions = new CircleOptions();
            // Colours are ARGB: an opaque red stroke and a fill with alpha 0x4b, so the map stays
            // visible under the circle.
            circleOptions.strokeColor(0xffba0000);
            circleOptions.strokeWidth(0.1f);
            circleOptions.fillColor(0x4bfc3c07);
        }
        circleOptions.center(new LatLng(latlng[0], latlng[1]));
        circleOptions.radius(radius);
        aMap.addCircle(circleOptions);
        // Camera target is the fence centre at zoom 18 with zero tilt and bearing.
        changeCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latlng[0], latlng[1]), 18, 0, 0))
                , null);
        if(markerOptions==null) {
            markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ball__pink));
            markerOptions.draggable(false);
        }
        markerOptions.position(new LatLng(latlng[0], latlng[1]));
        aMap.addMarker(markerOptions);

    }


    /**
     * 改变默认的动画到制定的动画
     */
    public void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Animates over 1000 ms; callback may be null, as changeCircle passes.
        aMap.animateCamera(update, 1000, callback);
    }
}
