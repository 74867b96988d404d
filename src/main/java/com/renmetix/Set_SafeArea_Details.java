/*
 * Edits or adds a fence: name, radius, on/off state and the enter and leave alarms, then posts
 * them to the fenceAdd or fenceMod endpoint. onCreate reads the FenceBean and the isAddAction
 * flag; only with a bean does it fill the address through searchArea and bind the views in
 * initView. The radius dialog keeps the chosen value in text_radius's tag, onCheckedChanged keeps
 * the alarm switches consistent, and sendData reads both when building the request. On success the
 * screen closes and the home screen's fence handler is notified.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bean.CommenBean;
import com.bean.FenceBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.widget.MyDialog;

import task.Callback;
import task.GetDataByPostTask;

/**
 * 安全区域设置
 */
public class Set_SafeArea_Details extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private Switch sw_onOrOff,sw_leaveWaring,sw_enterWaring;
    private TextView text_centerPosition;
    private TextView text_radius;
    private EditText edit_areaName;
    private Button bt_summit;
    private FenceBean bean;//  围栏数据
    /**
     * The list screen never sets "isAddAction", so screens opened from it always use fenceMod.
     */
    private Boolean isAddAction=false;//是否是添加动作

    @Override
    public Object getChildView() {
        return R.layout.set_safe_area_details;
    }

    /*-------------------onCreate ------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (FenceBean) rootBundle.getSerializable("FenceListBean");
        isAddAction = rootBundle.getBoolean("isAddAction", false);

        // With no bean nothing is bound, so the buttons and switches get no listeners.
        if(bean!=null) {
            searchArea();
            initView();
        }

    }
    /**
     * 初始化界面
     */
    private void initView(){

        edit_areaName = (EditText)findViewById(R.id.edit_areaName);
        text_radius = (TextView)findViewById(R.id.text_radius);
        bt_summit = (Button)findViewById(R.id.bt_summit);
        sw_onOrOff= (Switch) findViewById(R.id.sw_onOrOff);
        sw_enterWaring= (Switch) findViewById(R.id.sw_enterWaring);
        sw_leaveWaring= (Switch) findViewById(R.id.sw_leaveWaring);
        text_centerPosition = (TextView) findViewById(R.id.text_centerPosition);

        edit_areaName.setText(bean.getFenceName());
        text_radius.setText(bean.getRadius() + "米");
        // The tag, not the text, holds the radius that sendData submits; the text adds the unit
        // for display.
        text_radius.setTag(bean.getRadius());//保存数据使用
        // In edit mode the name field gets a transparent background, and the enclosing layout is
        // made focusable, which can take focus instead of the field.
        if(!isAddAction){//修改数据的时候设置EditText 不可修改状态
            edit_areaName.setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.layout_babyName).setFocusable(true);
            findViewById(R.id.layout_babyName).setFocusableInTouchMode(true);
        }
        // Listeners are attached before the setChecked calls below, so setting the initial state
        // also runs onCheckedChanged. For example, with state 1 and alarm mode 1, turning the
        // master switch on first checks leave, then unchecking leave makes the handler check
        // enter, ending with enter only.
        sw_enterWaring.setOnCheckedChangeListener(this);
        sw_leaveWaring.setOnCheckedChangeListener(this);
        sw_onOrOff.setOnCheckedChangeListener(this);

        if(bean.getState()!=1){
            sw_enterWaring.setChecked(false);
            sw_leaveWaring.setChecked(false);
            sw_enterWaring.setClickable(false);
            sw_leaveWaring.setClickable(false);
            sw_onOrOff.setChecked(false);
        } else {
            sw_onOrOff.setChecked(true);
            // Alarm modes: 0 means leave only, 1 enter only, 2 both; sendData maps the switches
            // back to the same codes.
            if (bean.getIs_inout_fence_alarm() == 0) {
                sw_leaveWaring.setChecked(true);
                sw_enterWaring.setChecked(false);
            } else if (bean.getIs_inout_fence_alarm() == 1) {
                sw_leaveWaring.setChecked(false);
                sw_enterWaring.setChecked(true);
            } else if (bean.getIs_inout_fence_alarm() == 2) {
                sw_leaveWaring.setChecked(true);
                sw_enterWaring.setChecked(true);
            }
        }

        text_centerPosition.setText(bean.getAddressName());

        bt_summit.setOnClickListener(this);
        findViewById(R.id.layout_ridus).setOnClickListener(this);
        findViewById(R.id.layout_centerPoint).setOnClickListener(this);
    }
    /*------------------- 销毁 ------------------------*/
    @Override
    protected void onDestroy() {
        // Unregisters the "updateSafeDetails" handler from MyApp's registry when the screen is
        // destroyed.
        MyApp.getMg().removeHandler("updateSafeDetails");
        super.onDestroy();
    }
    /*-------------------安全半径 ------------------------*/
    private void creatAlertDialog(){
        // The shared one-field dialog layout is reused; the view called edit_phone is used here as
        // the radius input.
        final MyDialog dialog=new MyDialog(this, R.layout.dialog_one_edit);
        TextView tbt_cancel= (TextView) dialog.getView().findViewById(R.id.tbt_right);
        TextView tbt_confirm= (TextView) dialog.getView().findViewById(R.id.tbt_left);
        TextView text_title= (TextView) dialog.getView().findViewById(R.id.text_title);
        final TextView edit_phone= (TextView) dialog.getView().findViewById(R.id.edit_phone);
        text_title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        text_title.setText("选择围栏半径");
        edit_phone.setText(String.valueOf(bean.getRadius()));
        dialog.setCancelButton(tbt_cancel);

        tbt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty value or one below 100 shows a toast and keeps the dialog open;
                // entering 150 closes it, sets the text to "150米" and the tag to "150".
                if (TextUtils.isEmpty(edit_phone.getText())) {
                    HelpTools.ShowByStr(Set_SafeArea_Details.this, "请输入围栏半径！");
                } else if (Integer.valueOf(String.valueOf(edit_phone.getText())) < 100) {
                    HelpTools.ShowByStr(Set_SafeArea_Details.this, "围栏半径不能小于100米！");
                } else {
                    dialog.dismiss();
                    text_radius.setText(edit_phone.getText() + "米");
                    // The tag now holds the entered text instead of the int set by initView;
                    // sendData appends it to a string, so both give the same parameter, for
                    // example "radius,150".
                    text_radius.setTag(edit_phone.getText());
                }
            }
        });
        dialog.showDialog();
    }
    /*-------------------切换 ------------------------*/
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_summit:
                sendData();
                break;
            case R.id.layout_ridus:
                creatAlertDialog();
                break;
            case R.id.layout_centerPoint:
                Intent intent=new Intent(this,Set_SafeAreaMap.class);
                Bundle bundle=new Bundle();
                // The map screen gets the bean's stored centre, radius and address.
                bundle.putDoubleArray("latlng", new double[]{bean.getLatitude(), bean.getLongitude()});
                bundle.putInt("radius", bean.getRadius());
                bundle.putString("addressName",bean.getAddressName());
                startActivity(intent.putExtras(bundle));
                break;
            default:
                break;
        }

    }
    /*-------------------提交数据 ------------------------*/
    private void sendData() {
        if(TextUtils.isEmpty(edit_areaName.getText())){
            HelpTools.ShowByStr(Set_SafeArea_Details.this,"请填写围栏名称");
        } else {
            // Starts at 0, which also covers both alarms being off; that only happens when the
            // master switch is off, because onCheckedChanged re-checks one alarm otherwise.
            int isInoutFenceAlarm = 0;//---- 通知方式 

            if(sw_enterWaring.isChecked()&&!sw_leaveWaring.isChecked()){
                isInoutFenceAlarm=1;
            } else if (!sw_enterWaring.isChecked()&&sw_leaveWaring.isChecked()){
                isInoutFenceAlarm=0;
            } else if(sw_enterWaring.isChecked()&&sw_leaveWaring.isChecked()){
                isInoutFenceAlarm=2;
            }

            // Eleven entries: the URL, then ten key and value pairs joined by commas; the add
            // request sends the bean's fenceId as well.
            String[] params = new String[11];
            if(isAddAction){//添加数据
                params[0]=HelpTools.getUrl("locationController/fenceAdd");
            } else {//修改数据
                params[0]=HelpTools.getUrl("locationController/fenceMod");
            }
            params[1] = "resId," + HelpTools.getXml("currentWatchId");
            params[2] = "fenceId," + bean.getFenceId();
            params[3] = "fenceName," + edit_areaName.getText();
            params[4] = "state," + (sw_onOrOff.isChecked() ? 1 : 0);
            params[5] = "is_inout_fence_alarm," + isInoutFenceAlarm;
            params[6] = "longitude," + bean.getLongitude();
            params[7] = "latitude," + bean.getLatitude();
            // Reads the tag so the radius chosen in the dialog is sent, or the bean's original
            // radius if the dialog was never confirmed.
            params[8] = "radius," + text_radius.getTag();
            params[9] = "appType,1";
            params[10] = "clientId," + PushManager.getInstance().getClientid(MyApp.getMg());

            new GetDataByPostTask(new Callback<Pair<String, String>>() {
                @Override
                public void onFinish(Pair<String, String> tag) {
                    CommenBean bean = ParmsJson.stringToGson(tag.second, new TypeToken<CommenBean>() {
                    }.getType());

                    if (bean == null) {
                        HelpTools.ShowByStr(Set_SafeArea_Details.this, "网络连接失败！");
                        return;
                    }
                    if (bean.getRetCode() == 0) {//返回数据成功
                        // The screen closes before the home handler is sent message 1; the server
                        // message is still shown as a toast below, on success as well.
                        finish();
                        //更新主页的围栏信息
                        MyApp.getMg().getHandler("updateFence").sendEmptyMessage(1);
                    }
                    // For any non-zero retCode the screen stays open and only the server message
                    // is shown.
                    HelpTools.ShowByStr(Set_SafeArea_Details.this, bean.getRetMsg());
                }
            }, Set_SafeArea_Details.this)
                    .execute(params);
        }
    }
    /*-------------------Switch改变事件 ------------------------*/
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Master switch off clears and locks both alarms; master on unlocks them and defaults to
        // leave only. A change to an alarm while the master is off only keeps them locked, and
        // turning an alarm off while the master is on re-checks the other, so at least one stays
        // on. setChecked calls here re-enter this method; for example, unchecking enter while
        // leave is off checks leave, and that nested call matches no branch.
        if(buttonView.getId()==sw_onOrOff.getId()&&!isChecked){
            sw_leaveWaring.setChecked(false);
            sw_leaveWaring.setClickable(false);
            sw_enterWaring.setChecked(false);
            sw_enterWaring.setClickable(false);
        } else if(buttonView.getId()==sw_onOrOff.getId()&&isChecked){//如果打开时
            sw_leaveWaring.setClickable(true);
            sw_enterWaring.setClickable(true);
            sw_leaveWaring.setChecked(true);
            sw_enterWaring.setChecked(false);
        } else if(!sw_onOrOff.isChecked()) {
            sw_leaveWaring.setClickable(false);
            sw_enterWaring.setClickable(false);
        } else if(!isChecked&&sw_onOrOff.isChecked()){//不能全部都为false
            if(sw_enterWaring.getId()==buttonView.getId()&&!sw_leaveWaring.isChecked()){
                sw_leaveWaring.setChecked(true);
            } else if(sw_leaveWaring.getId()==buttonView.getId()&&!sw_enterWaring.isChecked()){
                sw_enterWaring.setChecked(true);
            }
        }

    }

    /*-----------------搜索查询-----------------------------*/
    private void searchArea(){
        // Only queries when the bean has no address; the list screen usually fills it in before
        // opening this screen.
        if(TextUtils.isEmpty(bean.getAddressName())) {
            GeocodeSearch geo = new GeocodeSearch(this);
            geo.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    //逆地理编码查询的回调函数
                    if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                            && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                        String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        // Storing the address on the bean means the map screen opened from here
                        // receives it.
                        bean.setAddressName(addressName);
                        text_centerPosition.setText(bean.getAddressName());
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }

            });
            LatLonPoint point = new LatLonPoint(bean.getLatitude(), bean.getLongitude());
            // Uses a fixed 100 m search range, unlike the list screen, which uses the fence
            // radius.
            RegeocodeQuery query = new RegeocodeQuery(point, 100.0f, GeocodeSearch.AMAP);
            geo.getFromLocationAsyn(query);
        }
    }


}
