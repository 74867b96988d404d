/*
 * Drives the message centre (Set_Msg) and its map screen (Set_Msg_EnterMap) in Robolectric against
 * the stub server. Messages arrive through PushReceiverTest.push and are read back from the app's
 * store with stored(). fiveMessages logs in, puts a voice file on the server, pushes a voice
 * message and waits for its download, then pushes four alarms. Each test pushes its messages first
 * and builds the activity afterwards. The @Before hook collects every MediaPlayer the app creates,
 * so the tests can check playback state.
 */
package com.renmetix;

import static com.task.receive.PushReceiverTest.push;
import static com.task.receive.PushReceiverTest.stored;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.AppTestBase;
import com.amap.api.maps.model.Marker;
import com.bean.ReceiveMsgBean;
import com.google.gson.Gson;
import com.main.Main_View;
import com.util.MyConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class SetMsgTest extends AppTestBase {
	/**
	 * W1 is the watch bound in fiveMessages and W3 is the watch in the map test; both are used as
	 * the resId of pushed messages.
	 */
	static final String W1 = "3520010001", W3 = "3520010003";
	/**
	 * Holds every MediaPlayer created while a test runs, in creation order. The create listener
	 * set in away() fills it.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void away() {
		// Every data source reports a 1000 ms duration with no preparation delay, so players can
		// be prepared and started without real media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// This static flag outlives each test, so it is cleared to make pushed alarms behave as if
		// no home screen were shown.
		Main_View.isCurrentView = false;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a fresh row view (no convertView), so the text read always reflects the
	 * adapter's current data at position i.
	 */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/**
	 * Clicks through the ListView so its item-click listener runs with the same row view and
	 * position the app would get.
	 */
	private static void tap(ListView l, int i) {
		l.performItemClick(row(l, i), i, 0);
	}

	/**
	 * Checks the latest dialog's notice text, then presses its left button, which confirms the
	 * deletion in these tests.
	 */
	private static void confirm(String notice) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(notice, ((TextView) d.findViewById(R.id.text_notice)).getText().toString());
		d.findViewById(R.id.tbt_left).performClick();
	}

	/** Five messages, newest first: bluetooth, low battery, fence, SOS, voice. */
	private void fiveMessages(String number) {
		loggedIn(number, W1);
		// The store is shared with the stub server, so the file is added under its lock.
		synchronized (server.store()) {
			server.store().files.put("voice_" + number + ".amr", new byte[] { 1, 2, 3 });
		}
		ReceiveMsgBean v = new ReceiveMsgBean();
		v.setAction("downloadRecordVoice");
		v.setResId(W1);
		v.setName("小明");
		v.setRecordTime("2026-12-18 08:00:00");
		// Points the download at the bytes just stored, so the app's download writes exactly those
		// 3 bytes.
		v.setUrl(MyConfig.SERVICE + "download/voice_" + number + ".amr");
		push(new Gson().toJson(v));
		// Blocks until the download has written all 3 bytes, before any alarm is pushed.
		waitFor(() -> new File(MyConfig.path + "voice_" + number + ".amr").length() == 3);
		// Pushed in the order SOS, fence, low battery, bluetooth. Listed newest first, rows 0 to 3
		// become bluetooth, low battery, fence and SOS, and row 4 is the voice message.
		for (String action : new String[] { "sosAlarm", "fenceAlarm", "lowBatteryWarn", "blueToothDisconnect" })
			push(server.raiseAlarm(W1, action));
	}

	@Test
	public void messageCentreListsPlaysOpensAndDeletes() {
		fiveMessages("13777000011");
		Set_Msg a = Robolectric.buildActivity(Set_Msg.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.list);
		String[] titles = { "【近身防丢提醒】", "【低电量提醒】", "【围栏信息提醒】", "【SOS信息提醒】", "【录音信息提醒】" };
		for (int i = 0; i < 5; i++)
			assertEquals(titles[i], text(row(l, i), R.id.text_one));
		assertTrue(text(row(l, 0), R.id.text_right).contains("脱离您的身边"));
		assertEquals("点击播放    [小明]  的录音", text(row(l, 4), R.id.text_info));

		// Clearing first makes players.get(0) the player created by the first tap. The second tap
		// must leave that same player not playing.
		players.clear();
		tap(l, 4);
		assertTrue(players.get(0).isPlaying());
		tap(l, 4);
		assertFalse(players.get(0).isPlaying());

		// The bluetooth row opens nothing, so next returns null. The fence row starts the map
		// screen with the message as a Serializable extra under msgBean.
		tap(l, 0);
		assertNull(next(a));
		tap(l, 2);
		Intent map = next(a);
		assertEquals(Set_Msg_EnterMap.class.getName(), map.getComponent().getClassName());
		assertEquals("fenceAlarm", ((ReceiveMsgBean) map.getSerializableExtra("msgBean")).getAction());

		// A long press on row 3 (the SOS alarm) asks for confirmation. Once confirmed, the list
		// shrinks to 4 and no stored message is an SOS alarm.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 3), 3, 0);
		confirm("确认要删除该条消息吗？");
		assertEquals(4, l.getCount());
		for (ReceiveMsgBean b : stored())
			assertNotEquals("sosAlarm", b.getAction());
	}

	@Test
	public void batchDeleteRemovesExactlyTheCheckedRows() {
		fiveMessages("13777000012");
		Set_Msg a = Robolectric.buildActivity(Set_Msg.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.list);
		TextView right = (TextView) a.findViewById(R.id.text_right);
		// The first click enters select mode and reveals the select-all row. A second click with
		// nothing checked only shows a toast and deletes nothing.
		right.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_selectAll).getVisibility());
		right.performClick();
		assertEquals("至少选择一条消息!", ShadowToast.getTextOfLatestToast());

		// Select-all toggles: the first press checks all five rows and the label counts 5; the
		// second press unchecks them and the count falls back to 0.
		a.findViewById(R.id.layout_selectAll).performClick();
		assertEquals("删除(5)", right.getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.chekc_select)).isChecked());
		a.findViewById(R.id.layout_selectAll).performClick();
		assertEquals("删除(0)", right.getText().toString());

		// Rows 1 and 3 are low battery and SOS. After deletion the store keeps bluetooth, fence
		// and voice, newest first, and the button label returns to its select-mode text.
		tap(l, 1);
		tap(l, 3);
		assertEquals("删除(2)", right.getText().toString());
		right.performClick();
		confirm("确认要删除2条消息吗？");
		assertEquals("选择", right.getText().toString());
		List<String> left = new ArrayList<String>();
		for (ReceiveMsgBean b : stored())
			left.add(b.getAction());
		assertEquals(List.of("blueToothDisconnect", "fenceAlarm", "downloadRecordVoice"), left);
		assertEquals(3, l.getCount());
	}

	@Test
	public void messageMapShowsTheMessageAndFences() {
		loggedIn("13777000013", W3);
		// Counts the fences with state 1 across every fence of W3, including any the store already
		// held, so the expected circle count follows the store's own data.
		int enabled = 0;
		synchronized (server.store()) {
			Store.Fence f = new Store.Fence();
			f.resId = W3;
			f.fenceName = "学校";
			f.state = 1;
			f.radius = 200;
			f.latitude = 39.92;
			f.longitude = 116.44;
			// The store returns its live watch object, so the new fence is added to what the
			// server serves.
			server.store().watch(W3).fences.add(f);
			for (Store.Fence e : server.store().watch(W3).fences)
				enabled += e.state == 1 ? 1 : 0;
		}
		push(server.raiseAlarm(W3, "fenceAlarm"));
		Set_Msg list = Robolectric.buildActivity(Set_Msg.class).setup().get();
		// Row 0 is the only message, the fence alarm. The intent it starts is handed to the map
		// activity's builder.
		tap((ListView) list.findViewById(R.id.list), 0);
		Set_Msg_EnterMap a = Robolectric.buildActivity(Set_Msg_EnterMap.class, next(list)).setup().get();
		assertEquals("围栏信息提醒", ((TextView) a.findViewById(R.id.text_center)).getText().toString());
		// The right title shows the stored message's alarmMsg.
		assertEquals(stored().get(0).getAlarmMsg(), ((TextView) a.findViewById(R.id.text_right)).getText().toString());
		// The first screen marker is the message's position, and the camera is centred on the same
		// latitude.
		Marker m = a.aMap.getMapScreenMarkers().get(0);
		assertEquals(39.921986, m.getPosition().latitude, 1e-6);
		assertEquals(39.921986, a.aMap.getCameraPosition().target.latitude, 1e-6);
		// Clicking the marker opens its info window, whose name line is a prefix plus the stored
		// name.
		a.aMap.performMarkerClick(m);
		assertTrue(m.isInfoWindowShown());
		assertEquals("宝贝：" + stored().get(0).getName(), text(m.getInfoWindow(), R.id.text_name));
		final int n = enabled;
		// Fence circles appear asynchronously, so the test waits for one circle per enabled fence.
		// It then expects one more marker than circles, the extra one being the message's.
		waitFor(() -> a.aMap.getCircles().size() == n);
		assertEquals(n + 1, a.aMap.getMapScreenMarkers().size());
	}
}
