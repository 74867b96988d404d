package com.renmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AppTestBase;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.main.Main_DataModel;
import com.util.HelpTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class SafeAreaTest extends AppTestBase {

	private Main_DataModel home(String number) {
		loggedIn(number, "3520010002");
		Main_DataModel m = Robolectric.buildActivity(Main_DataModel.class).setup().get();
		waitFor(() -> m.bFence != null);
		return m;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void addFoundBySearch() {
		Main_DataModel m = home("13740000001");
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.layout_safeArea).performClick();
		Set_SafeAreaList list = open(Set_SafeAreaList.class, next(s));
		list.text_right.performClick();
		Set_FenceMap map = open(Set_FenceMap.class, next(list));
		System.out.println("CIRCLES " + map.aMap.getCircles().size() + " cam " + map.aMap.getCameraPosition());
		map.text_right.performClick();
		Intent si = next(map);
		Set_SearchArea search = open(Set_SearchArea.class, si);
		search.findViewById(R.id.img_search).performClick();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_search_ex)).setText("深圳");
		search.findViewById(R.id.img_search).performClick();
		waitFor(() -> search.listView.getAdapter() != null);
		System.out.println("COUNT " + search.listView.getAdapter().getCount());
		shadowOf(search.listView).performItemClick(1);
		System.out.println("RES " + shadowOf(search).getResultCode() + " " + shadowOf(search).getResultIntent().getExtras());
		shadowOf(map).receiveResult(si, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		Circle c = map.aMap.getCircles().get(0);
		System.out.println("CIRCLE " + c.getCenter() + " " + c.getRadius() + " cam " + map.aMap.getCameraPosition());
		((SeekBar) map.findViewById(R.id.seek_fence)).setProgress(3);
		System.out.println("RAD " + ((TextView) map.findViewById(R.id.text_currentRadius)).getText() + " " + map.aMap.getCircles().get(0).getRadius());
		map.findViewById(R.id.bt_summit).performClick();
		Set_SafeArea_Details d = open(Set_SafeArea_Details.class, next(map));
		waitFor(() -> ((TextView) d.findViewById(R.id.text_centerPosition)).length() > 0);
		System.out.println("ADDR " + ((TextView) d.findViewById(R.id.text_centerPosition)).getText());
		((EditText) d.findViewById(R.id.edit_areaName)).setText("学校");
		d.findViewById(R.id.bt_summit).performClick();
		waitFor(() -> d.isFinishing());
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		waitFor(() -> m.aMap.getCircles().size() > 0);
		System.out.println("HOME " + m.aMap.getCircles().get(0).getCenter());
	}
}
