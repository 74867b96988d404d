/*
 * Feeds push payloads to the app's broadcast receiver the way the push SDK delivers them, then
 * checks the effects: the home map marker, preferences, the local message store, notifications,
 * alarm dialogs and sound. push, stored and msg are shared helpers that other test classes import.
 * home logs in and waits until Main_DataModel has loaded. Static flags on Main_View and
 * PushReceiver steer how a push is handled and outlive a test, so they are reset around each one.
 * fresh reads a flag's starting value to mimic a newly started process.
 */
package com.task.receive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import com.AppTestBase;
import com.bean.ReceiveMsgBean;
import com.google.gson.Gson;
import com.main.Main_DataModel;
import com.main.Main_View;
import com.main.MyApp;
import com.renmetix.Set_Msg;
import com.util.DataBaseMine;
import com.util.HelpTools;
import com.util.MyConfig;
import com.util.PlaySound;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;

public class PushReceiverTest extends AppTestBase {
	/**
	 * W1 is the watch bound at login; W2 is another watch whose pushes the home screen must
	 * ignore.
	 */
	static final String W1 = "3520010001", W2 = "3520010002";

	/** Delivers a payload the way the push SDK does. */
	public static void push(String json) {
		// The receiver reads the action code and the payload as bytes, so the JSON is converted to
		// bytes here.
		MyApp.getMg().sendBroadcast(new Intent("com.igexin.sdk.action.prisavel")
				.putExtra("action", 10001).putExtra("payload", json.getBytes()));
		// Idling the main looper runs the receiver and whatever it posted, so callers can assert
		// as soon as push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Every payload carries the same name and record time, and the tests compare against those
	 * values.
	 */
	static String msg(String action, String resId, double lat, double lng) {
		ReceiveMsgBean b = new ReceiveMsgBean();
		b.setAction(action);
		b.setResId(resId);
		b.setName("小明");
		b.setLatitude(lat);
		b.setLongitude(lng);
		b.setRecordTime("2026-12-18 09:30:00");
		return new Gson().toJson(b);
	}

	/**
	 * Reads all stored messages with a short-lived database connection. Tests treat index 0 as the
	 * newest.
	 */
	public static List<ReceiveMsgBean> stored() {
		DataBaseMine db = new DataBaseMine(MyApp.getMg());
		List<ReceiveMsgBean> l = db.getMsgData();
		db.close();
		return l;
	}

	/**
	 * Returns the notification posted under id 123244, or null if none. Every notification checked
	 * here is read from this id.
	 */
	static Notification notification() {
		NotificationManager nm = (NotificationManager) MyApp.getMg().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(123244);
	}

	/** The phone has a notification sound, and the home screens of earlier tests are gone. */
	@Before
	public void device() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Main_View.isHasData = false;
	}

	/** A home screen left shown by a test is gone for the next one. */
	@After
	public void restore() {
		Main_View.blueToothState = 0;
		Main_View.isCurrentView = false;
		PushReceiver.isHasVoice = false;
	}

	/** A static field as a process that has just started holds it: its class loaded afresh. */
	static Object fresh(Class<?> cls, String field) throws Exception {
		// Reads the class file through the app's loader and defines it again in a child loader, so
		// its static initialisers run anew. The field must be public and static, since it is read
		// with getField and get(null).
		ClassLoader app = cls.getClassLoader();
		byte[] b = app.getResourceAsStream(cls.getName().replace('.', '/') + ".class").readAllBytes();
		return new ClassLoader(app) {
			Class<?> load() {
				return defineClass(cls.getName(), b, 0, b.length);
			}
		}.load().getField(field).get(null);
	}

	static ActivityController<Main_DataModel> home(String number, String pin) {
		loggedIn(number, pin);
		ActivityController<Main_DataModel> c = Robolectric.buildActivity(Main_DataModel.class).setup();
		// The bFence field and the currentWatchInfo preference are the signs the tests use that
		// the home screen has loaded its watch.
		waitFor(() -> c.get().bFence != null && HelpTools.getXml("currentWatchInfo") != null);
		return c;
	}

	private static boolean alarmSounded() throws Exception {
		// Reads PlaySound's private static SoundPool and asks its shadow whether the warning sound
		// resource was played.
		java.lang.reflect.Field f = PlaySound.class.getDeclaredField("sound");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(R.raw.speaker_waring);
	}

	@Test
	public void locationPushMovesHomeMarker() {
		Main_DataModel home = home("13777000001", W1).get();
		// Replays the W1 location pushes the server queued at login, which moves the marker to the
		// server's position.
		for (String p : server.takePushes())
			if (p.contains(W1) && p.contains("\"location\""))
				push(p);
		assertEquals(39.983612, home.marker.getPosition().latitude, 1e-6);
		// A W1 location push moves the marker and saves its record time as the current position
		// time.
		push(msg("location", W1, 39.99, 116.33));
		assertEquals(39.99, home.marker.getPosition().latitude, 1e-6);
		assertEquals("2026-12-18 09:30:00", HelpTools.getXml("currentPositionTime"));
		// another watch, and an action the app doesn't handle: the marker stays
		push(msg("location", W2, 22.54, 113.93));
		push(msg("watchOff", W1, 40.5, 117.0));
		assertEquals(39.99, home.marker.getPosition().latitude, 1e-6);
		// lastPosition stores the last handled location as latitude&longitude: 39.99 and 116.33
		// give 39.99&116.33.
		assertEquals("39.99&116.33", HelpTools.getXml("lastPosition"));
		// Location pushes are not stored as messages and post no notification.
		assertTrue(stored().isEmpty());
		assertNull(notification());
	}

	@Test
	public void alarmsOnHomeAndElsewhere() throws Exception {
		// a process started by the push itself: no home screen has been shown
		Main_View.isCurrentView = (Boolean) fresh(Main_View.class, "isCurrentView");
		loggedIn("13777000002", W1);
		// With no home screen shown, the SOS alarm posts a notification.
		push(server.raiseAlarm(W1, "sosAlarm"));
		Notification away = notification();
		assertEquals("SOS提醒", away.extras.getString(Notification.EXTRA_TITLE));

		// Once the home screen is up, the same alarm shows a dialog instead. The notification
		// under the id is still the same object, so no new one was posted.
		ActivityController<Main_DataModel> c = home("13777000002", W1);
		push(server.raiseAlarm(W1, "sosAlarm"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("点击按钮停止警报声音！", ((TextView) d.findViewById(R.id.text_notice)).getText().toString());
		assertSame(away, notification());
		d.findViewById(R.id.tbt_left).performClick();
		assertFalse(d.isShowing());

		// With blueToothState 1, the bluetooth alarm shows a dialog and plays the warning sound.
		// Its stored text is built from the name and record time.
		Main_View.blueToothState = 1;
		push(server.raiseAlarm(W1, "blueToothDisconnect"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(alarmSounded());
		assertEquals("您的宝贝【小明】于【" + stored().get(0).getRecordTime() + "】脱离您的身边，发生近身防丢告警!",
				stored().get(0).getMsg());
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_left).performClick();

		// Pausing the home screen makes the next alarms post notifications again, each opening
		// Set_Msg.
		c.pause();
		push(server.raiseAlarm(W1, "fenceAlarm"));
		Notification n = notification();
		assertEquals("围栏信息提醒", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("离开了"));
		assertEquals(Set_Msg.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		push(server.raiseAlarm(W1, "lowBatteryWarn"));
		assertEquals("低电量提醒", notification().extras.getString(Notification.EXTRA_TITLE));

		// All five alarms are stored whatever screen was shown, newest first.
		List<ReceiveMsgBean> l = stored();
		assertEquals(5, l.size());
		assertEquals("lowBatteryWarn", l.get(0).getAction());
		// a fence alarm carries only alarmMsg: msg falls back to it
		assertEquals(l.get(1).getAlarmMsg(), l.get(1).getMsg());
		assertEquals("sosAlarm", l.get(4).getAction());
	}

	@Test
	public void voicePushIsDownloadedStoredAndNotified() {
		Main_DataModel home = home("13777000003", W1).get();
		// Drops the pushes queued so far, so the next takePushes returns only those caused by the
		// record request.
		server.takePushes();
		home.findViewById(R.id.menu1).performClick();
		home.findViewById(R.id.layout_record).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("录音指令已发送"));
		String voice = null;
		for (String p : server.takePushes())
			if (p.contains(W1) && p.contains("downloadRecordVoice"))
				voice = p;
		push(voice);
		String url = new Gson().fromJson(voice, ReceiveMsgBean.class).getUrl();
		// The file is saved in MyConfig.path under the last path segment of the URL.
		File file = new File(MyConfig.path + url.substring(url.lastIndexOf('/') + 1));
		// Waits for the download to reach the full length of the server's file.
		waitFor(() -> file.length() == 56);
		assertEquals(url, stored().get(0).getUrl());
		assertEquals("录音信息提醒", notification().extras.getString(Notification.EXTRA_TITLE));
		// The voice push also opens the home marker's info window.
		assertTrue(home.marker.isInfoWindowShown());
	}

	@Test
	public void recordTimeFallsBackToGpsTime() {
		loggedIn("13777000004", W1);
		ReceiveMsgBean b = new ReceiveMsgBean();
		b.setAction("lowBatteryWarn");
		b.setResId(W1);
		// The payload has no recordTime: the stored message takes gpsTime instead, and msg is kept
		// as sent.
		b.setGpsTime("2026-12-18 07:00:00");
		b.setMsg("电量低");
		push(new Gson().toJson(b));
		assertEquals("2026-12-18 07:00:00", stored().get(0).getRecordTime());
		assertEquals("电量低", stored().get(0).getMsg());
	}
}
