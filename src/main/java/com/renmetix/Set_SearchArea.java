/*
 * Shows a search field whose text is geocoded with the AMap geocoder, lists the matching
 * addresses, and returns the coordinates of the tapped one to the screen that opened it. A tap on
 * the search image starts startSearch, whose asynchronous callback hands a non-empty address list
 * to loadAdapter. loadAdapter binds that list to the ListView built in getChildView and sets the
 * row click handler. The click handler puts the point into the result and finishes the activity.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.common.BaseActivity;
import com.util.HelpTools;

import java.util.List;

public class Set_SearchArea extends BaseActivity {
	private EditText edit_search_ex;
	private ImageView img_search;
	ListView listView;

	@Override
	public Object getChildView() {
		// Inflates the search bar into the shared content area, then builds the result list. The
		// list gets 20dp side margins, 10dp top and bottom margins and 10dp transparent gaps
		// between rows, with no divider line and an empty selector.
		layout_content.addView(LayoutInflater.from(this).inflate(
				R.layout.sub_search, null));
		listView = new ListView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = HelpTools.Dp2Px(this, 20);
		lp.topMargin = HelpTools.Dp2Px(this, 10);
		lp.bottomMargin = HelpTools.Dp2Px(this, 10);
		lp.rightMargin = HelpTools.Dp2Px(this, 20);
		listView.setLayoutParams(lp);
		listView.setDivider(null);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable());
		listView.setDividerHeight(HelpTools.Dp2Px(this, 10));
		return listView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("区域搜索");
		// The field and the button come from the sub_search layout inflated in getChildView.
		edit_search_ex = (EditText) findViewById(R.id.edit_search_ex);
		img_search = (ImageView) findViewById(R.id.img_search);

		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank field only shows a prompt, so the geocoder never receives an empty
				// query.
				if (TextUtils.isEmpty(edit_search_ex.getText())) {
					HelpTools.ShowByStr(Set_SearchArea.this, "请输入内容后搜索！");
				} else {
					startSearch(String.valueOf(edit_search_ex.getText()));
				}
			}
		});
	}

	private void startSearch(String content) {
		// Each search builds a new geocoder and listener, so only the list from the latest
		// callback stays bound to the view.
		GeocodeSearch geo = new GeocodeSearch(this);
		geo.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			// Left empty because this screen only runs forward geocoding and never triggers a
			// reverse lookup.
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				// A null result, a null list and an empty list all show the same "not found"
				// message, and any list already on screen stays as it is.
				if (result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					loadAdapter(result.getGeocodeAddressList());
				} else {
					HelpTools.ShowByStr(Set_SearchArea.this, "没找到该地方!");
				}
			}
		});
		// The query has no city, so the text is searched without a city filter.
		GeocodeQuery query = new GeocodeQuery(content, null);
		geo.getFromLocationNameAsyn(query);
	}

	private void loadAdapter(final List<GeocodeAddress> list) {
		// The adapter reads rows straight from the captured list. getItem and getItemId return
		// placeholders because the click handler indexes the list by position itself.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflates a row only when no recycled view is offered. Otherwise the old row
					// is reused and its two texts are overwritten.
					convertView = LayoutInflater.from(Set_SearchArea.this)
							.inflate(R.layout.item_safearea, null);
				}
				GeocodeAddress bean = list.get(position);

				TextView text_one = (TextView) convertView
						.findViewById(R.id.text_one);
				TextView text_two = (TextView) convertView
						.findViewById(R.id.text_two);

				// The province and city are joined with no separator after the label.
				text_one.setText("所属省市：" + bean.getProvince() + bean.getCity());
				text_two.setText("详细地址：" + bean.getFormatAddress());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return list.size();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This intent is never started. It only carries the result data back through
				// setResult.
				Intent intent = new Intent(Set_SearchArea.this,
						Set_FenceMap.class);
				Bundle bundle = new Bundle();
				LatLonPoint latlng = list.get(position).getLatLonPoint();
				// The point is stored as a two-element array, latitude first and longitude second,
				// under the key "latlng".
				bundle.putDoubleArray("latlng",
						new double[] { latlng.getLatitude(),
								latlng.getLongitude() });
				// The result code comes from Set_FenceMap, so the receiver can tell this result
				// from other returns.
				Set_SearchArea.this.setResult(Set_FenceMap.MAP_RESULTCODE,
						intent.putExtras(bundle));
				Set_SearchArea.this.finish();
			}
		});
	}
}
