/*
 * Exercises the home screen against the stub server: header text, map markers and fences, the two
 * menus, watch bluetooth, key handling, account checks and the update prompt. home() logs a number
 * in with its watch pins and starts the screen, waiting for the header to fill when pins are
 * given. Server pushes queue in the store and reach the screen only when deliverPushes() feeds
 * them to the push receiver, so tests control when locations arrive. Static flags and queued
 * pushes are reset before each test and this test's number is unbound from every watch afterwards,
 * because the server and the statics outlive a single test.
 */
package com.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.AppTestBase;
import com.amap.api.maps.model.Marker;
import com.login.LoginPutNumber;
import com.model.step.Step_WalkStepMain;
import com.task.receive.HomeWatcherReceiver;
import com.task.receive.PushReceiver;
import com.util.HelpTools;
import com.util.MyConfig;
import com.util.PlaySound;
import com.zenridor.AddPutPIN;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class HomeTest extends AppTestBase {
	/**
	 * Kept so tests can pause and resume the same screen.
	 */
	private ActivityController<Main_DataModel> ctl;
	private Main_DataModel m;
	/**
	 * The number last passed to home(), unbound from all watches after the test.
	 */
	private String number;

	@Before
	public void reset() {
		// These statics carry over between tests, so each test starts them from known values.
		Main_View.isHasData = false;
		Main_View.blueToothState = 0;
		PushReceiver.isHasVoice = false;
		// Drops pushes left by earlier tests so they are not delivered here.
		server.takePushes();
	}

	@After
	public void unbind() {
		synchronized (server.store()) {
			// Locked because the stub server uses the store from its own thread.
			for (Store.Watch w : server.store().watches.values())
				w.bound.remove(number);
		}
	}

	private void home(String number, String... pins) {
		this.number = number;
		loggedIn(number, pins);
		ctl = Robolectric.buildActivity(Main_DataModel.class).setup();
		m = ctl.get();
		// Without pins no watch data loads, so the battery label would never appear and the wait
		// would time out.
		if (pins.length > 0)
			waitFor(() -> text(R.id.text_info).startsWith("电量"));
	}

	private String text(int id) {
		return text(m.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** The showing dialog that holds a view with this id and text. */
	private static Dialog dialog(int id, String text) {
		// Returns the first match among shown dialogs still showing; null when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null && text(d.getWindow().getDecorView(), id).equals(text))
				return d;
		return null;
	}

	/** Delivers the queued pushes as the push SDK does. */
	private void deliverPushes() {
		// Each queued push becomes an intent with action 10001 and the JSON as UTF-8 bytes, handed
		// straight to the receiver.
		for (String p : server.takePushes())
			new PushReceiver().onReceive(m, new Intent().putExtra("action", 10001)
					.putExtra("payload", p.getBytes(StandardCharsets.UTF_8)));
		// Runs UI work the receiver posted so its effects can be asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the view's animation to its end, as drawing frames would. */
	private static void animated(View v) {
		if (v.getAnimation() != null)
			v.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, new Transformation());
	}

	@Test
	public void loadingFillsHeader() {
		home("13710000001", "3520010001");
		// Index 6 of the battery label array is the label expected for this watch's level.
		String[] battery = m.getResources().getStringArray(R.array.batteryInfo);
		assertEquals("小明(在线)", text(R.id.text_babyName));
		assertEquals("电量:" + battery[6] + " 运动量:3280步", text(R.id.text_info));
		// Loading also stores whether the login is the main number and the watch's phone number.
		assertNotNull(HelpTools.getXml(HelpTools.isMainNumber));
		assertEquals("13912340001", HelpTools.getXml(HelpTools.CurrentPhoneNumber));
		waitFor(() -> "定位成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void headerShowsWatchOff() {
		home("13710000002", "3520010003");
		assertEquals("豆豆(关机)", text(R.id.text_babyName));
	}

	@Test
	public void noWatchOffersAdding() {
		home("13710000003");
		// With no bound watch the screen offers adding one in a dialog.
		waitFor(() -> m.addView != null && m.addView.dialog.isShow());
		assertEquals("1", HelpTools.getXml(HelpTools.IsHasDevice));
		m.addView.dialog.getView().findViewById(R.id.tbt_left).performClick();
		assertEquals(AddPutPIN.class.getName(), next(m).getComponent().getClassName());
		// The spinner reopens the add dialog while there is still no watch.
		m.findViewById(R.id.layout_spinner).performClick();
		assertTrue(m.addView.dialog.isShow());
	}

	@Test
	public void mapShowsChildAndEnabledFences() {
		Store.Watch w = server.store().watch("3520010002");
		// only enabled fences are drawn
		Store.Fence on = fence(w, "学校", 1), off = fence(w, "公园", 0);
		try {
			home("13710000004", "3520010002");
			waitFor(() -> m.aMap.getCircles().size() > 0);
			assertEquals(1, m.aMap.getCircles().size());
			assertEquals(1, m.aMap.getMapScreenMarkers().size());
			assertEquals(400, (int) m.aMap.getCircles().get(0).getRadius());
			// Held back so the zero-position push can be delivered first and these later.
			List<String> located = server.takePushes();
			// a position of 0 moves no marker
			server.store().pushes.add("{\"action\":\"location\",\"resId\":\"3520010002\",\"latitude\":0,\"longitude\":0}");
			deliverPushes();
			assertNull(m.marker);
			assertNull(m.aMap.getCameraPosition());
			// Replays the held location pushes, which now place the child marker.
			server.store().pushes.addAll(located);
			deliverPushes();
			Marker child = m.marker;
			assertEquals(22.540503, child.getPosition().latitude, 1e-9);
			assertEquals(113.934528, child.getPosition().longitude, 1e-9);
			// A real fix moves the camera to zoom 18.
			assertEquals(18, m.aMap.getCameraPosition().zoom, 0);
			m.aMap.performMarkerClick(child);
			View win = child.getInfoWindow();
			assertEquals("宝贝：乐乐", text(win, R.id.text_name));
			assertEquals(HelpTools.getXml(HelpTools.CurrentPositionTime), text(win, R.id.text_time));
			waitFor(() -> text(win, R.id.text_address).length() > 0);
			Marker fm = m.bFence.markers.get(0);
			m.aMap.performMarkerClick(fm);
			assertEquals("围栏名称：学校", text(fm.getInfoWindow(), R.id.text_name));
			assertEquals("状态：已启用", text(fm.getInfoWindow(), R.id.text_time));
			// Opening the fence's window closes the child's.
			assertFalse(child.isInfoWindowShown());
		} finally {
			synchronized (server.store()) {
				w.fences.remove(on);
				w.fences.remove(off);
			}
		}
	}

	private static Store.Fence fence(Store.Watch w, String name, int state) {
		Store.Fence f = new Store.Fence();
		f.resId = w.resId;
		f.fenceName = name;
		f.state = state;
		// An enabled fence (state 1) is 0.001 degrees north of the watch with radius 400; a
		// disabled one (state 0) sits on the watch with radius 300, so the test can tell which
		// circle was drawn.
		f.latitude = w.latitude + 0.001 * state;
		f.longitude = w.longitude;
		f.radius = 400 - 100 * (1 - state);
		synchronized (server.store()) {
			// Ids 9001 and 9000 keep the two fences distinct.
			f.fenceId = 9000 + state;
			w.fences.add(f);
		}
		return f;
	}

	@Test
	public void selectChild() {
		home("13710000005", "3520010001", "3520010002");
		assertEquals("3520010001", HelpTools.getXml(HelpTools.CurrentWatchId));
		m.findViewById(R.id.layout_spinner).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Choosing the second row dismisses the list and makes its watch current.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(d.isShowing());
		assertEquals("3520010002", HelpTools.getXml(HelpTools.CurrentWatchId));
		waitFor(() -> text(R.id.text_babyName).equals("乐乐(在线)"));
		waitFor(() -> text(R.id.text_info).endsWith("1860步"));
	}

	@Test
	public void menuOne() {
		home("13710000006", "3520010001");
		// Drops the location pushes from loading so the next one comes from the online-location
		// request.
		server.takePushes();
		m.findViewById(R.id.menu0).performClick();
		View menu = m.findViewById(R.id.layout_menu_one);
		assertEquals(View.VISIBLE, menu.getVisibility());
		m.findViewById(R.id.layout_OnLineLocation).performClick();
		// The request makes the server queue a push; waiting for it before delivering avoids an
		// empty delivery.
		waitFor(() -> !server.store().pushes.isEmpty());
		deliverPushes();
		assertEquals(39.983612, m.marker.getPosition().latitude, 1e-9);
		// Hiding the menu waits on its animation, so it is run to the end first.
		animated(menu);
		assertEquals(View.GONE, menu.getVisibility());
		m.findViewById(R.id.menu0).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		m.findViewById(R.id.layout_historyActivity).performClick();
		assertEquals(HistoryMap.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void menuTwo() {
		home("13710000007", "3520010001");
		m.findViewById(R.id.menu1).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_menu_two).getVisibility());
		m.findViewById(R.id.layout_call).performClick();
		Intent call = next(m);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13912340001", call.getDataString());
		// Clearing the watch's phone number makes the call action show a toast instead of
		// dialling.
		HelpTools.insertXml(HelpTools.CurrentPhoneNumber, null);
		m.findViewById(R.id.layout_call).performClick();
		assertEquals("您还未绑定号码，请在设置-设备管理中绑定手表手机号码！", ShadowToast.getTextOfLatestToast());

		m.findViewById(R.id.layout_two).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The listen dialog is prefilled with the login number.
		assertEquals("13710000007", text(d.getWindow().getDecorView(), R.id.edit_phone));
		((EditText) d.findViewById(R.id.edit_phone)).setText("12345");
		d.findViewById(R.id.tbt_left).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		// With an SOS number stored, the reopened dialog submits without edits and the toast names
		// that number.
		HelpTools.insertXml(HelpTools.CurrentSosNumber, "13710000077");
		d.dismiss();
		m.findViewById(R.id.layout_two).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tbt_left).performClick();
		waitFor(() -> "监听指令已发送，手表将回拨13710000077".equals(ShadowToast.getTextOfLatestToast()));

		m.findViewById(R.id.layout_record).performClick();
		waitFor(() -> "录音指令已发送，请稍后在消息中心收听".equals(ShadowToast.getTextOfLatestToast()));
		m.findViewById(R.id.layout_totalStep).performClick();
		assertEquals(Step_WalkStepMain.class.getName(), next(m).getComponent().getClassName());
	}

	@Test
	public void watchBluetooth() {
		home("13710000008", "3520010001");
		Store.Watch w = server.store().watch("3520010001");
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// The first dialog offers switching the watch's bluetooth on.
		m.findViewById(R.id.menu2).performClick();
		dialog(R.id.tbt_left, "开启").findViewById(R.id.tbt_left).performClick();
		waitFor(() -> "手表蓝牙已经打开，等待适配···".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, w.blueTooth);
		// Turning it on also opens the phone's bluetooth settings for a result.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(m).getNextStartedActivityForResult().intent.getAction());
		connect(ba, true);
		m.findViewById(R.id.menu2).performClick();
		// Once linked, the dialog offers leaving instead; confirming turns the watch's bluetooth
		// off and the phone's adapter off.
		dialog(R.id.tbt_left, "退出").findViewById(R.id.tbt_left).performClick();
		waitFor(() -> "手表蓝牙已正常断开！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, w.blueTooth);
		assertFalse(ba.isEnabled());
	}

	/** The phone's bluetooth on and the watch linked (or not); the 2 s poll notices. */
	private static void connect(BluetoothAdapter ba, boolean linked) {
		// Sets the adapter and its A2DP state, then lets two seconds pass so the screen's poll
		// sees the change.
		shadowOf(ba).setEnabled(true);
		shadowOf(ba).setProfileConnectionState(BluetoothProfile.A2DP,
				linked ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Test
	public void alarmSoundsOncePerDrop() throws Exception {
		home("13710000009", "3520010001");
		// Reads the private static sound pool so its playbacks can be counted.
		java.lang.reflect.Field f = PlaySound.class.getDeclaredField("sound");
		f.setAccessible(true);
		ShadowSoundPool sound = shadowOf((android.media.SoundPool) f.get(null));
		// Clears plays made before this test.
		sound.clearPlayed();
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		connect(ba, true);
		assertEquals(1, Main_View.blueToothState);
		// A drop from linked raises a warning toast and plays the alarm.
		connect(ba, false);
		assertEquals("紧急通告，当前蓝牙断掉了···", ShadowToast.getTextOfLatestToast());
		// Further polls while still dropped do not play it again.
		connect(ba, false);
		connect(ba, false);
		assertEquals(1, sound.getResourcePlaybacks(R.raw.speaker_waring).size());
		// Relinking and dropping again plays it a second time, two in all.
		connect(ba, true);
		connect(ba, false);
		assertEquals(2, sound.getResourcePlaybacks(R.raw.speaker_waring).size());
	}

	/** The marker's picture of the child is the middle square of a landscape photo. */
	@Test
	public void headPictureFromTheMiddle() throws Exception {
		File head = new File(MyConfig.path, "3520019999.jpg");
		head.getParentFile().mkdirs();
		// A 60 by 40 landscape image.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", head);
		Bitmap round = HelpTools.getRoundedCornerBitmap(RuntimeEnvironment.getApplication(), "3520019999");
		// The crop side is the shorter edge, 40, centred horizontally: (60 - 40) / 2 gives left
		// 10, so Rect(10, 0 - 50, 40).
		assertTrue(shadowOf(round).getDescription(), shadowOf(round).getDescription()
				.endsWith(" at (10,0) with height=40 and width=40 taken from Rect(10, 0 - 50, 40)"));
	}

	@Test
	public void keysAndHelp() {
		home("13710000010", "3520010001");
		m.findViewById(R.id.img_help).performClick();
		Dialog help = dialog(R.id.text_title, "帮助提醒：");
		help.findViewById(R.id.tbt_left).performClick();
		assertFalse(help.isShowing());

		// A first back press starts nothing.
		back();
		assertNull(next(m));
		// After 2.1 s the next press again counts as a first press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back();
		assertNull(next(m));
		// A second press within 1.5 s sends the home intent while the activity keeps running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		back();
		assertTrue(next(m).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(m.isFinishing());
		assertTrue(homeKeyWatched());
		// Pausing unregisters the home-key receiver that was registered while resumed.
		ctl.pause();
		assertFalse(homeKeyWatched());
	}

	private boolean homeKeyWatched() {
		return shadowOf(m.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver instanceof HomeWatcherReceiver
						&& r.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private void back() {
		// Both down and up are sent, as a real key press would.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void unboundNumberGoesToLogin() {
		home("13710000011", "3520010001");
		// While the account exists, resuming leads nowhere.
		ctl.pause().resume();
		settle();
		assertNull(next(m));
		synchronized (server.store()) {
			// Removing the account makes the next resume's check find the number unbound.
			server.store().accounts.remove("13710000011");
		}
		ctl.pause().resume();
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals("您的手机号已经被解绑，需要联系监护人重新绑定！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginPutNumber.class.getName(), next(m).getComponent().getClassName());
		assertTrue(m.isFinishing());
		// Logging out clears the stored login number.
		assertNull(HelpTools.getXml(HelpTools.LoginNumber));
	}

	@Test
	public void updateCheck() {
		// The server's newest version is saved so it can be restored below.
		Store.Version newest = server.store().newestVersion, same = new Store.Version();
		same.versionCode = 1;
		same.versionName = "1.0";
		same.file = "watchapp-1.0.apk";
		synchronized (server.store()) {
			// A version with code 1 and name 1.0, for which the test expects no update prompt.
			server.store().setNewestVersion(same);
		}
		try {
			home("13710000012", "3520010001");
			settle();
			assertNull(dialog(R.id.bt_confirm, "立即更新"));
		} finally {
			synchronized (server.store()) {
				// Restored in finally so later tests get the real newest version even on failure.
				server.store().setNewestVersion(newest);
			}
		}
		// A fresh home screen checks again and now finds version 1.1.
		Main_DataModel h = Robolectric.buildActivity(Main_DataModel.class).setup().get();
		waitFor(() -> dialog(R.id.text_notice, "发现新版本1.1，是否立即更新？") != null);
		// Confirming starts the download, which ends in an install intent.
		dialog(R.id.bt_confirm, "立即更新").findViewById(R.id.bt_confirm).performClick();
		assertEquals("开始下载新版本…", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
		Intent install = next(h);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}
}
