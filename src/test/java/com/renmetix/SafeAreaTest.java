/*
 * Tests the fence screens against the stub server. It covers the list reached from settings, the
 * map for drawing a new fence, place search and the details form. It also checks how the home
 * map's circles follow fence changes. home logs in, loads the home screen and replays the server's
 * pushes for W as broadcasts so a current position is known. list and fenceMap get there through
 * real taps, and open checks that each intent targets the expected class before starting it.
 * noFences runs before and after every test, so W's fence list starts and ends empty.
 */
package com.renmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.AppTestBase;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.bean.FenceBean;
import com.google.gson.Gson;
import com.main.Main_DataModel;
import com.main.Main_View;
import com.main.MyApp;
import com.util.HelpTools;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class SafeAreaTest extends AppTestBase {
	/**
	 * The watch whose fence list every test uses and clears.
	 */
	static final String W = "3520010002";

	@Before
	@After
	public void noFences() {
		synchronized (server.store()) {
			server.store().watches.get(W).fences.clear();
		}
	}

	/** The home screen with the watch's position pushed to it. */
	private Main_DataModel home() {
		loggedIn("13740000001", W);
		Main_View.isHasData = false;
		Main_DataModel m = Robolectric.buildActivity(Main_DataModel.class).setup().get();
		// Pushes are replayed only once the home screen has its fence state and stored watch info.
		waitFor(() -> m.bFence != null && HelpTools.getXml("currentWatchInfo") != null);
		// takePushes drains the server's queued pushes; only those naming W are delivered, as
		// action 10001 broadcasts carrying the raw text bytes.
		for (String p : server.takePushes())
			if (p.contains(W))
				m.sendBroadcast(new Intent("com.igexin.sdk.action.prisavel").putExtra("action", 10001)
						.putExtra("payload", p.getBytes()));
		// A positive latitude shows that a position has arrived.
		waitFor(() -> MyApp.getMg().getCurrentPosition()[0] > 0);
		return m;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails fast if the screen under test fired an intent for some other class.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private Set_SafeAreaList list() {
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		s.findViewById(R.id.layout_safeArea).performClick();
		return open(Set_SafeAreaList.class, next(s));
	}

	private Set_FenceMap fenceMap() {
		Set_SafeAreaList l = list();
		l.text_right.performClick();
		return open(Set_FenceMap.class, next(l));
	}

	private static Set_SafeArea_Details details(FenceBean b) {
		// Opens details directly, without home or list; the updateFence handler and the current
		// watch id are set by hand instead.
		MyApp.getMg().setHandler("updateFence", new Handler());
		HelpTools.insertXml("currentWatchId", W);
		return Robolectric.buildActivity(Set_SafeArea_Details.class,
				new Intent().putExtra("FenceListBean", b).putExtra("title", b.getFenceName())).setup().get();
	}

	private static Store.Fence stored() {
		synchronized (server.store()) {
			List<Store.Fence> f = server.store().watches.get(W).fences;
			// null when no fence is stored, else the first one.
			return f.isEmpty() ? null : f.get(0);
		}
	}

	private static Store.Fence seed(String name, int state) {
		Store.Fence f = new Store.Fence();
		// Every seeded fence gets id 9001; addressAfterDelete changes the second one to 9002 so
		// the two differ.
		f.fenceId = 9001;
		f.fenceName = name;
		f.state = state;
		// This centre matches the place search returns for 深圳 and the address listShowsAndDeletes
		// expects.
		f.latitude = 22.5464;
		f.longitude = 114.0567;
		f.radius = 200;
		synchronized (server.store()) {
			server.store().watches.get(W).fences.add(f);
		}
		return f;
	}

	private static FenceBean bean(Store.Fence f) {
		// Converts the store record into the app's FenceBean by matching JSON field names.
		return new Gson().fromJson(new Gson().toJson(f), FenceBean.class);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	@Test
	public void listShowsAndDeletes() {
		seed("家", 1);
		Main_DataModel m = home();
		// The enabled seeded fence is drawn as one circle on the home map.
		assertEquals(1, m.aMap.getCircles().size());
		Set_SafeAreaList l = list();
		ListView lv = l.listView;
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(0);
		// The address is filled in by a later lookup, so the row is polled until it has text.
		waitFor(() -> text(row, R.id.text_two).length() > 0);
		assertEquals("家", text(row, R.id.text_one));
		assertEquals("广东省深圳市福田区福中一路2001号深圳图书馆", text(row, R.id.text_two));
		shadowOf(lv).performItemClick(0);
		// The bean passed on tap carries the address the row showed.
		FenceBean passed = (FenceBean) next(l).getSerializableExtra("FenceListBean");
		assertEquals(text(row, R.id.text_two), passed.getAddressName());

		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否删除当前围栏？", text(d.getWindow().getDecorView(), R.id.text_notice));
		tap(d, R.id.tbt_left);
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertNull(stored());
		// The home circle goes away after the store's fence is removed, so it is polled.
		waitFor(() -> m.aMap.getCircles().isEmpty());
	}

	/** A row's address lookup that answers after an earlier row was deleted lands on its own fence. */
	@Test
	public void addressAfterDelete() throws Exception {
		seed("家", 1);
		Store.Fence school = seed("学校", 1);
		school.fenceId = 9002;
		loggedIn("13740000001", W);
		HelpTools.insertXml("currentWatchId", W);
		MyApp.getMg().setHandler("updateFence", new Handler());
		Set_SafeAreaList l = Robolectric.buildActivity(Set_SafeAreaList.class).setup().get();
		ListView lv = l.listView;
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Deletes row 0 while address lookups for the rows may still be pending.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		tap(ShadowDialog.getLatestDialog(), R.id.tbt_left);
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 5 s for the main looper to get new work, i.e. the delete's answer; waitFor
		// does not fit, since the condition is the looper becoming busy.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10); // until the delete has answered
		// The school row is built at position 1 before the list shrinks; afterwards school is row
		// 0, and its bean must carry school's own address, not 家's.
		View row = lv.getAdapter().getView(1, null, lv);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		shadowOf(lv).performItemClick(0);
		FenceBean passed = (FenceBean) next(l).getSerializableExtra("FenceListBean");
		assertEquals("学校", passed.getFenceName());
		assertEquals(text(row, R.id.text_two), passed.getAddressName());
	}

	@Test
	public void mapRadiusAndDrag() {
		home();
		double[] at = MyApp.getMg().getCurrentPosition();
		Set_FenceMap map = fenceMap();
		// The new fence starts at the current position with radius 100, and the camera is centred
		// there.
		Circle c = map.aMap.getCircles().get(0);
		assertEquals(at[0], c.getCenter().latitude, 1e-9);
		assertEquals(100, c.getRadius(), 0);
		assertEquals(at[1], map.aMap.getCameraPosition().target.longitude, 1e-9);
		((SeekBar) map.findViewById(R.id.seek_fence)).setProgress(3);
		assertEquals("安全半径：300米", text(map, R.id.text_currentRadius));
		Marker mk = map.aMap.getMapScreenMarkers().get(0);
		// Dragging the marker moves the circle's centre and keeps the chosen radius.
		map.aMap.performMarkerDrag(mk, new LatLng(at[0] + 0.001, at[1]));
		c = map.aMap.getCircles().get(0);
		assertEquals(at[0] + 0.001, c.getCenter().latitude, 1e-9);
		assertEquals(300, c.getRadius(), 0);

		map.findViewById(R.id.img_help).performClick();
		assertEquals("帮助提醒：", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_title));
		map.text_right.performClick();
		assertEquals(Set_FenceMap.MAP_REQUESTCODE, shadowOf(map).getNextStartedActivityForResult().requestCode);
		// Submit finishes the map and passes a new, enabled fence with the dragged centre and
		// radius 300.
		map.findViewById(R.id.bt_summit).performClick();
		assertTrue(map.isFinishing());
		Intent i = next(map);
		assertTrue(i.getBooleanExtra("isAddAction", false));
		FenceBean b = (FenceBean) i.getSerializableExtra("FenceListBean");
		assertEquals(at[0] + 0.001, b.getLatitude(), 1e-9);
		assertEquals(300, b.getRadius());
		assertEquals(1, b.getState());
	}

	@Test
	public void searchReturnsPlace() {
		// Opened directly with only a latlng extra, without login or home.
		Set_FenceMap map = Robolectric.buildActivity(Set_FenceMap.class,
				new Intent().putExtra("latlng", new double[] { 39.9087, 116.3975 })).setup().get();
		map.text_right.performClick();
		Intent si = shadowOf(map).getNextStartedActivityForResult().intent;
		Set_SearchArea s = open(Set_SearchArea.class, si);
		s.findViewById(R.id.img_search).performClick();
		// Empty input only shows a toast; an unknown place shows a not-found toast.
		assertEquals("请输入内容后搜索！", ShadowToast.getTextOfLatestToast());
		EditText e = s.findViewById(R.id.edit_search_ex);
		e.setText("不存在的地方");
		s.findViewById(R.id.img_search).performClick();
		waitFor(() -> "没找到该地方!".equals(ShadowToast.getTextOfLatestToast()));
		e.setText("深圳");
		s.findViewById(R.id.img_search).performClick();
		waitFor(() -> s.listView.getAdapter() != null);
		// 深圳 gives six results, and row 1 is the address the seeded fences use.
		assertEquals(6, s.listView.getAdapter().getCount());
		shadowOf(s.listView).populateItems();
		View row = s.listView.getChildAt(1);
		assertEquals("所属省市：广东省深圳市", text(row, R.id.text_one));
		assertEquals("详细地址：广东省深圳市福田区福中一路2001号深圳图书馆", text(row, R.id.text_two));
		shadowOf(s.listView).performItemClick(1);
		assertTrue(s.isFinishing());
		// The search's result is handed back to the map by hand; the map then recentres on
		// 22.5464, 114.0567.
		shadowOf(map).receiveResult(si, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		Circle c = map.aMap.getCircles().get(0);
		assertEquals(22.5464, c.getCenter().latitude, 1e-9);
		assertEquals(114.0567, map.aMap.getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void addChangeAndSwitchOff() {
		Main_DataModel m = home();
		Set_FenceMap map = fenceMap();
		map.findViewById(R.id.bt_summit).performClick();
		Set_SafeArea_Details d = open(Set_SafeArea_Details.class, next(map));
		waitFor(() -> text(d, R.id.text_centerPosition).length() > 0);
		((EditText) d.findViewById(R.id.edit_areaName)).setText("学校");
		d.findViewById(R.id.layout_ridus).performClick();
		Dialog r = ShadowDialog.getLatestDialog();
		((EditText) r.findViewById(R.id.edit_phone)).setText("500");
		// The typed 500 replaces the radius shown on the form.
		tap(r, R.id.tbt_left);
		assertEquals("500米", text(d, R.id.text_radius));
		((Switch) d.findViewById(R.id.sw_enterWaring)).setChecked(true);
		d.findViewById(R.id.bt_summit).performClick();
		waitFor(d::isFinishing);
		assertEquals("围栏添加成功", ShadowToast.getTextOfLatestToast());
		Store.Fence f = stored();
		assertEquals("学校", f.fenceName);
		assertEquals(500, f.radius);
		assertEquals(1, f.state);
		assertEquals(2, f.is_inout_fence_alarm);
		// The home circle is polled until it shows the new 500 m fence.
		waitFor(() -> m.aMap.getCircles().size() == 1 && m.aMap.getCircles().get(0).getRadius() == 500);

		Set_SafeAreaList l = list();
		waitFor(() -> l.listView.getAdapter() != null && l.listView.getAdapter().getCount() == 1);
		shadowOf(l.listView).performItemClick(0);
		Set_SafeArea_Details e = open(Set_SafeArea_Details.class, next(l));
		assertTrue(((Switch) e.findViewById(R.id.sw_enterWaring)).isChecked());
		// The centre point opens a preview map showing the radius and address text and a 500 m
		// circle.
		e.findViewById(R.id.layout_centerPoint).performClick();
		Set_SafeAreaMap c = open(Set_SafeAreaMap.class, next(e));
		assertTrue(text(c, R.id.text_content).startsWith("安全半径：500米\n详细地址："));
		assertEquals(500, c.aMap.getCircles().get(0).getRadius(), 0);
		((Switch) e.findViewById(R.id.sw_onOrOff)).setChecked(false);
		e.findViewById(R.id.bt_summit).performClick();
		waitFor(e::isFinishing);
		assertEquals("围栏修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stored().state);
		waitFor(() -> m.aMap.getCircles().isEmpty());
	}

	@Test
	public void radiusNeverBelow100() {
		Set_FenceMap map = Robolectric.buildActivity(Set_FenceMap.class,
				new Intent().putExtra("latlng", new double[] { 39.9087, 116.3975 })).setup().get();
		SeekBar bar = map.findViewById(R.id.seek_fence);
		// Going through 5 makes setProgress(0) a real change, so the listener sees it.
		bar.setProgress(5);
		bar.setProgress(0);
		assertEquals("安全半径：100米", text(map, R.id.text_currentRadius));
		assertEquals(100, map.aMap.getCircles().get(0).getRadius(), 0);

		Set_SafeArea_Details d = details(bean(seed("家", 1)));
		d.findViewById(R.id.layout_ridus).performClick();
		Dialog r = ShadowDialog.getLatestDialog();
		EditText e = r.findViewById(R.id.edit_phone);
		// 99 and empty input are each rejected with a toast while the dialog stays open and the
		// form keeps 200; 100 is accepted and closes it.
		e.setText("99");
		tap(r, R.id.tbt_left);
		assertEquals("围栏半径不能小于100米！", ShadowToast.getTextOfLatestToast());
		e.setText("");
		tap(r, R.id.tbt_left);
		assertEquals("请输入围栏半径！", ShadowToast.getTextOfLatestToast());
		assertTrue(r.isShowing());
		assertEquals("200米", text(d, R.id.text_radius));
		e.setText("100");
		tap(r, R.id.tbt_left);
		assertFalse(r.isShowing());
		assertEquals("100米", text(d, R.id.text_radius));
	}

	@Test
	public void switchesFollowTheFence() {
		Set_SafeArea_Details d = details(bean(seed("家", 0)));
		Switch on = d.findViewById(R.id.sw_onOrOff), leave = d.findViewById(R.id.sw_leaveWaring),
				enter = d.findViewById(R.id.sw_enterWaring);
		// With the fence off, both alarm switches are unchecked and cannot be clicked.
		assertFalse(on.isChecked() || leave.isChecked() || enter.isChecked());
		assertFalse(leave.isClickable() || enter.isClickable());
		// Turning the fence on checks leave; in the taps below, each tap swaps which alarm switch
		// is checked.
		on.performClick();
		assertTrue(leave.isChecked());
		assertFalse(enter.isChecked());
		leave.performClick();
		assertTrue(enter.isChecked() && !leave.isChecked());
		enter.performClick();
		assertTrue(leave.isChecked() && !enter.isChecked());
		// Turning the fence off again clears and locks both alarm switches.
		on.performClick();
		assertFalse(leave.isChecked() || enter.isChecked() || leave.isClickable() || enter.isClickable());
	}

	@Test
	public void alarmCodeForEachPair() {
		Store.Fence f = seed("家", 1);
		// leave, enter, fence on -> state, code sent
		int[][] cases = { { 1, 0, 1, 1, 0 }, { 0, 1, 1, 1, 1 }, { 1, 1, 1, 1, 2 }, { 0, 0, 0, 0, 0 } };
		for (int[] k : cases) {
			// Set to 9 before each case, so the stored code can match k[4] only if this submit
			// wrote it.
			f.is_inout_fence_alarm = 9;
			Set_SafeArea_Details d = details(bean(f));
			((Switch) d.findViewById(R.id.sw_onOrOff)).setChecked(k[2] == 1);
			((Switch) d.findViewById(R.id.sw_enterWaring)).setChecked(k[1] == 1);
			((Switch) d.findViewById(R.id.sw_leaveWaring)).setChecked(k[0] == 1);
			d.findViewById(R.id.bt_summit).performClick();
			waitFor(d::isFinishing);
			assertEquals(k[3], stored().state);
			assertEquals(k[4], stored().is_inout_fence_alarm);
		}
	}
}
