/*
 * Lists the current watch's saved fences and lets the user open, add or delete them. Each onResume
 * starts SafeAreaTask for the stored watch id, and the result comes back through OnFinishData,
 * which hands the fence list to loadAdapter when retCode is 0. Each row reverse-geocodes its fence
 * centre into an address and writes it both to the row and onto the FenceBean. A tap opens the
 * details screen with that bean, a long press confirms and posts a delete request, and the add
 * button opens the fence map at the app's current position.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bean.CommenBean;
import com.bean.FenceBean;
import com.bean.SafeAreaBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.task.data.OnfinishDataListener;
import com.task.data.SafeAreaTask;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.widget.MyDialog;

import java.util.ArrayList;

import task.Callback;
import task.GetDataByPostTask;

/**
 * 描述 安全区域设置
 */
public class Set_SafeAreaList extends BaseActivity implements OnfinishDataListener{

    /**
     * Created in getChildView and kept for the activity's life; loadAdapter and the delete
     * callback both reach the adapter through it.
     */
    ListView listView;
    @Override
    public Object getChildView() {

        // Returned as a View rather than a layout id, so BaseActivity uses this list directly as
        // the page content; margins are 20dp at the sides and 10dp top and bottom, converted to
        // pixels for the device density.
        listView = new ListView(this);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin= HelpTools.Dp2Px(this,20);
        lp.topMargin= HelpTools.Dp2Px(this,10);
        lp.bottomMargin= HelpTools.Dp2Px(this,10);
        lp.rightMargin= HelpTools.Dp2Px(this,20);
        listView.setLayoutParams(lp);
        listView.setDivider(null);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // An empty ColorDrawable as selector draws nothing, so pressed rows get no highlight.
        listView.setSelector(new ColorDrawable());
        // Must come after setDivider(null), because clearing the divider also resets the divider
        // height to zero; here the 10dp height is kept with no drawable, so rows are separated by
        // blank space.
        listView.setDividerHeight(HelpTools.Dp2Px(this, 10));
        return listView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text_center.setText("安全区域设置");
        text_right.setBackgroundResource(R.drawable.bt_add);
        text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fence starts from the position MyApp currently holds, passed as a double
                // array under "latlng".
                Bundle bundle=new Bundle();
                bundle.putString("title", "安全围栏设置");
                bundle.putDoubleArray("latlng", MyApp.getMg().getCurrentPosition());
                startActivity(new Intent(Set_SafeAreaList.this,Set_FenceMap.class).putExtras(bundle));
            }
        });
    }

    /**
     * Called by SafeAreaTask when the "fenceList" request ends; tag is not used. A null bean means
     * the request or parsing failed and shows a toast, while a non-zero retCode leaves the current
     * list untouched with no message.
     */
    @Override
    public void OnFinishData(String tag, Object beanData) {
        SafeAreaBean bean=(SafeAreaBean)beanData;
        if(bean==null){
            HelpTools.ShowByStr(this,"获取失败，请稍后重试！");
            return;
        }
        if(bean.getRetCode()==0) {
            //返回数据成功
            loadAdapter( bean.getFenceList());
        }
    }

    /**
     * The same beans list backs the adapter, both click listeners and the delete callback, so
     * removing an entry in deleteData changes what every one of them sees once
     * notifyDataSetChanged runs.
     */
    private void loadAdapter(final ArrayList<FenceBean> beans){
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every getView call, including those caused by
                // scrolling, inflates a new row and starts a new reverse-geocode query.
                View view= LayoutInflater.from(Set_SafeAreaList.this).inflate(R.layout.item_safearea,null);
                final FenceBean bean=beans.get(position);
                TextView text_one= (TextView) view.findViewById(R.id.text_one);
                final TextView text_two= (TextView) view.findViewById(R.id.text_two);
                text_one.setText(bean.getFenceName());
                GeocodeSearch geo = new GeocodeSearch(Set_SafeAreaList.this);
                geo.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        //逆地理编码查询的回调函数
                        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                                && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                            String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            text_two.setText( addressName);
                            // Storing the address on the bean lets the details screen skip its own
                            // lookup, since searchArea only queries when the address is empty.
                            bean.setAddressName(addressName);
                        } else {
                            // The placeholder is also stored on the bean, so the details screen
                            // shows it instead of searching again.
                            bean.setAddressName("未知围栏地址");
                            text_two.setText("未知围栏地址");
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    }
                });

                LatLonPoint point = new LatLonPoint(bean.getLatitude(), bean.getLongitude());
                // The fence radius is used as the search range of the query; GeocodeSearch.AMAP
                // selects the coordinate system of the point.
                RegeocodeQuery query = new RegeocodeQuery(point, bean.getRadius(), GeocodeSearch.AMAP);
                geo.getFromLocationAsyn(query);

                return view;
            }

            @Override
            public long getItemId(int position) {
                // Item id and item are not used; the click listeners index beans directly by
                // position.
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return beans.size();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                bundle.putString("title", beans.get(position).getFenceName());
                bundle.putSerializable("FenceListBean", beans.get(position));
                startActivity(new Intent(Set_SafeAreaList.this,Set_SafeArea_Details.class).putExtras(bundle));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so onItemClick does not also fire and
                // open the details screen.
                deleteData(beans,position);
                return true;
            }
        });

    }

    /*-------------------请求数据 ------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the map or details screens reloads the list
        // from the server for the watch id kept in stored settings.
        new SafeAreaTask(this,this).start("fenceList", HelpTools.getXml("currentWatchId"));
    }


    /*-------------------删除围栏 ------------------------*/
    private void deleteData(final ArrayList<FenceBean> beans, final int position){
        // The confirm layout is reused: the left button deletes and the right button only closes
        // the dialog.
        final MyDialog dialog=new MyDialog(this,R.layout.dialog_exit);
        TextView tbt_left= (TextView) dialog.getView().findViewById(R.id.tbt_left);
        TextView text_title= (TextView) dialog.getView().findViewById(R.id.text_title);
        TextView text_notice= (TextView) dialog.getView().findViewById(R.id.text_notice);
        text_title.setText("删除提示");
        text_notice.setText("是否删除当前围栏？");
        dialog.setCancelButton(R.id.tbt_right);
        tbt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The first entry is the request URL; each later entry is a key and value joined
                // by a comma.
                String[] params = new String[]{
                        HelpTools.getUrl("locationController/fenceDel"),
                        "resId," + HelpTools.getXml("currentWatchId"),
                        "fenceId," + beans.get(position).getFenceId(),
                        "appType,1",
                        "clientId," + PushManager.getInstance().getClientid(MyApp.getMg())
                };
                new GetDataByPostTask(new Callback<Pair<String, String>>() {
                    @Override
                    public void onFinish(Pair<String, String> tag) {
                        // tag.second holds the response body, parsed into CommenBean; a null
                        // result is dropped without any message.
                        CommenBean bean=ParmsJson.stringToGson(tag.second, new TypeToken<CommenBean>() {
                        }.getType());

                        if(bean!=null) {
                            if (bean.getRetCode() == 0) {
                                // The row is removed from the local list and the adapter
                                // refreshed, instead of fetching the list again.
                                beans.remove(position);
                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                //更新主页的围栏信息
                                MyApp.getMg().getHandler("updateFence").sendEmptyMessage(1);
                            } else {
                                HelpTools.ShowByStr(Set_SafeAreaList.this, "删除围栏失败！");
                            }
                        }
                    }
                }, Set_SafeAreaList.this).execute(params);

            }
        });
        dialog.showDialog();
    }
}
