/*
 * Drives the history-trace screen end to end against the stub server, which serves a fixed trace
 * for the chosen range. open() logs in and starts the screen, whose range dialog shows at once.
 * query() fills that dialog's start and end pickers through pick() and submits it. Playback then
 * runs on the main looper, so play() and until() advance virtual time, and at() reads the shown
 * time and the last marker's latitude to check progress. Each test needs the range dialog to be
 * the latest shown dialog when it calls query().
 */
package com.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.AppTestBase;
import com.amap.api.maps.model.Marker;
import com.util.HelpTools;
import com.wheel.WheelView;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class HistoryMapTest extends AppTestBase {
	/**
	 * Watch id used for login and as the current watch in every test here.
	 */
	static final String W = "3520010002";

	/**
	 * Kept so a test can drive the screen's lifecycle after setup().
	 */
	private ActivityController<HistoryMap> screen;

	private HistoryMap open() {
		loggedIn("13740000002", W);
		// The screen reads the current watch from preferences, so this must be set before the
		// activity is built.
		HelpTools.insertXml("currentWatchId", W);
		screen = Robolectric.buildActivity(HistoryMap.class).setup();
		return screen.get();
	}

	/** Yesterday at the given time of day. */
	private static Calendar yesterday(int h, int m) {
		// Only hour and minute are set, so seconds and milliseconds keep the current clock's
		// values.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		return c;
	}

	/** Picks the time on the wheels of the field's picker. */
	private static void pick(Dialog range, int field, Calendar c) {
		range.findViewById(field).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		// Wheel indices, not values: the year wheel starts at 1950, months are already zero-based,
		// and days start at 1, so day 5 at 16:00 gives day index 4, hour 16, minute 0.
		int[] v = { c.get(Calendar.YEAR) - 1950, c.get(Calendar.MONTH), c.get(Calendar.DATE) - 1,
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) };
		for (int i = 0; i < ids.length; i++)
			((WheelView) p.findViewById(ids[i])).setCurrentItem(v[i]);
		// Confirms the picker, which writes the time back into the range dialog's field.
		p.findViewById(R.id.tbt_left).performClick();
	}

	private static String at(HistoryMap h) {
		List<Marker> m = h.aMap.getMapScreenMarkers();
		// The regex drops the first word and its space, leaving the time, e.g. "X 16:30:00"
		// becomes "16:30:00", then the latitude of the newest marker is appended.
		return ((TextView) h.findViewById(R.id.text_historyTime)).getText().toString().replaceAll("^\\S+ ", "") + " "
				+ m.get(m.size() - 1).getPosition().latitude;
	}

	private static String start(HistoryMap h) {
		return ((TextView) h.findViewById(R.id.bt_start)).getText().toString();
	}

	private static void tap(HistoryMap h, int id) {
		h.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void play(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits for the trace, letting playback time pass. */
	private static void until(BooleanSupplier c) {
		waitFor(() -> {
			// Each poll moves virtual time 100 ms, so timed playback steps can fire while waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	private static void query(Dialog d, Calendar from, Calendar to) {
		pick(d, R.id.text_startTime, from);
		pick(d, R.id.text_endTime, to);
		// Submits the range dialog after both fields are set.
		d.findViewById(R.id.tbt_left).performClick();
	}

	@Test
	public void replay() {
		// The fence is added under the store lock because the stub server reads the store from
		// another thread.
		Store.Fence f = new Store.Fence();
		f.fenceName = "学校";
		f.state = 1;
		f.radius = 300;
		synchronized (server.store()) {
			server.store().watches.get(W).fences.add(f);
		}
		loggedIn("13740000002", W);
		// Cleared so the home screen loads its data afresh instead of reusing what an earlier test
		// left.
		Main_View.isHasData = false;
		Main_DataModel m = Robolectric.buildActivity(Main_DataModel.class).setup().get();
		waitFor(() -> m.bFence != null);
		m.findViewById(R.id.layout_historyActivity).performClick();
		HistoryMap h = Robolectric.buildActivity(HistoryMap.class, next(m)).setup().get();
		waitFor(() -> h.aMap.getCircles().size() == 1);
		// Index 1 is the fence's marker once its circle is drawn.
		Marker fm = h.aMap.getMapScreenMarkers().get(1);
		h.aMap.performMarkerClick(fm);
		assertEquals("围栏名称：学校", ((TextView) fm.getInfoWindow().findViewById(R.id.text_name)).getText().toString());
		// Removed once drawn so later tests see the watch without it.
		synchronized (server.store()) {
			server.store().watches.get(W).fences.remove(f);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		query(d, yesterday(16, 0), yesterday(18, 0));
		assertFalse(d.isShowing());
		// The first trace point is shown and the button reads the pause label while playing.
		until(() -> at(h).equals("16:30:00 22.54038"));
		assertEquals("暂停", start(h));
		// One second of virtual time is enough for playback to step to the next point.
		play(1);
		assertEquals("16:42:00 22.53805", at(h));
		// Pausing stops stepping: three more seconds leave the same point shown.
		tap(h, R.id.bt_start);
		assertEquals("播放", start(h));
		play(3);
		assertEquals("16:42:00 22.53805", at(h));
		tap(h, R.id.bt_next);
		assertEquals("16:54:00 22.53521", at(h));
		tap(h, R.id.bt_back);
		assertEquals("16:42:00 22.53805", at(h));
		// Manual stepping keeps the fence circle on the map.
		assertEquals(1, h.aMap.getCircles().size());
		tap(h, R.id.bt_start);
		play(3);
		assertEquals("16:54:00 22.53521", at(h));
		assertEquals("播放", start(h));
		tap(h, R.id.bt_next);
		assertEquals("已经是最后一条轨迹信息了", ShadowToast.getTextOfLatestToast());
		// Steps back at most four times, stopping as soon as the first-point toast appears.
		for (int i = 0; i < 4 && !"已经是第一条轨迹信息了".equals(ShadowToast.getTextOfLatestToast()); i++)
			tap(h, R.id.bt_back);
		assertEquals("已经是第一条轨迹信息了", ShadowToast.getTextOfLatestToast());
		assertEquals("16:30:00 22.54038", at(h));
		List<Marker> markers = h.aMap.getMapScreenMarkers();
		// Once back at the start, two markers remain on the map; index 1 is the child at the first
		// point.
		assertEquals(2, markers.size());
		Marker child = markers.get(1);
		h.aMap.performMarkerClick(child);
		assertTrue(((TextView) child.getInfoWindow().findViewById(R.id.text_time)).getText().toString().endsWith(" 16:30:00"));
	}

	@Test
	public void rangeRules() {
		HistoryMap h = open();
		Dialog d = ShadowDialog.getLatestDialog();
		// A start later than the end is rejected with a toast.
		query(d, yesterday(18, 0), yesterday(16, 0));
		settle();
		assertEquals("开始时间不能早于结束时间", ShadowToast.getTextOfLatestToast());
		// Today at 16:01 against yesterday at 16:00 is one minute over 24 hours.
		Calendar today = yesterday(16, 1);
		today.add(Calendar.DATE, 1);
		query(d, yesterday(16, 0), today);
		settle();
		// Lets timed work run before reading the toast.
		play(2);
		assertEquals("查询时间间隔不能大于24小时", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Neither query ran, so the dialog stays open and no trace time is shown.
		assertEquals("", ((TextView) h.findViewById(R.id.text_historyTime)).getText().toString());
	}

	@Test
	public void leavingDropsTheQueuedPlayback() {
		HistoryMap h = open();
		query(ShadowDialog.getLatestDialog(), yesterday(16, 0), yesterday(18, 0));
		// What 0 is the queued playback step; waiting for it ensures playback is pending before
		// the screen goes away.
		waitFor(() -> h.mHandler.hasMessages(0));
		screen.pause().stop().destroy();
		play(3);
		// Three seconds after destroy the button still shows the play label, so playback did not
		// resume.
		assertEquals("播放", start(h));
	}

	@Test
	public void playbackStopsAtTheEndAndRestarts() {
		HistoryMap h = open();
		query(ShadowDialog.getLatestDialog(), yesterday(16, 0), yesterday(18, 0));
		// 16:54:00 is the last point of this trace.
		until(() -> at(h).startsWith("16:54:00"));
		play(3);
		assertEquals("播放", start(h));
		assertEquals("16:54:00 22.53521", at(h));
		// Pressing play at the end restarts from the first point and switches the button to pause.
		tap(h, R.id.bt_start);
		assertEquals("已经为您从头开始播放", ShadowToast.getTextOfLatestToast());
		assertEquals("16:30:00 22.54038", at(h));
		assertEquals("暂停", start(h));
	}
}
