/*
 * Drives the Bluetooth pairing screen under Robolectric with a shadow adapter that holds one
 * bonded device, a, and one device that can still be bonded, b. Each test checks list rows,
 * discovery state and connection status as devices are found and tapped. open builds this setup
 * and starts the activity, found delivers discovery broadcasts, nextSocket prepares the socket the
 * next connection gets, and row reads one cell. Every test calls open first, because it also logs
 * in and stores W as the current watch.
 */
package com.model.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AppTestBase;
import com.util.HelpTools;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.prisavel.quanquancheng.R;

public class BlueToothTest extends AppTestBase {
	/**
	 * Watch id used for the login and as the current watch; pairWithWatch also looks it up in the
	 * server store.
	 */
	static final String W = "3520010001";
	BluetoothAdapter ad;
	BluetoothDevice a, b;
	ActivityController<BlueToothMain> screen;

	/**
	 * Builds a shadow device with the address and name that the rows are expected to show.
	 */
	static BluetoothDevice device(String address, String name) {
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
		shadowOf(d).setName(name);
		return d;
	}

	/** The screen with "手表A" paired before and "手表B" in reach. */
	private BlueToothMain open(boolean enabled) {
		// loggedIn comes from AppTestBase; the current watch id is written to HelpTools' store
		// separately.
		loggedIn("13740000003", W);
		HelpTools.insertXml("currentWatchId", W);
		ad = BluetoothAdapter.getDefaultAdapter();
		a = device("00:11:22:33:44:55", "手表A");
		b = device("66:77:88:99:AA:BB", "手表B");
		// false makes the screen start with the adapter off, which is what enableDialog needs to
		// get its prompt.
		shadowOf(ad).setEnabled(enabled);
		shadowOf(a).setBondState(BluetoothDevice.BOND_BONDED);
		// Only a is reported as bonded, so before discovery it is the single row;
		// setCreatedBond(true) makes a later createBond call on b succeed.
		shadowOf(ad).setBondedDevices(Collections.singleton(a));
		shadowOf(b).setCreatedBond(true);
		// The controller is kept so pairWithWatch can destroy the activity at the end.
		screen = Robolectric.buildActivity(BlueToothMain.class).setup();
		return screen.get();
	}

	private static void found(BlueToothMain m, BluetoothDevice d) {
		// Running the main looper after the broadcast lets the receiver and any list refresh
		// finish before the caller asserts.
		m.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The socket that the next connection to d gets (Robolectric would reuse the last one). */
	private static BluetoothSocket nextSocket(BluetoothDevice d) throws Exception {
		// Clearing the shadow's static socket makes the next createRfcommSocket call build a new
		// socket instead of returning the last one.
		ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		BluetoothSocket s = d.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// Setting mDevice makes the socket report d as its remote device.
		ReflectionHelpers.setField(s, "mDevice", d);
		return s;
	}

	private static String row(BlueToothMain m, int i, int id) {
		ListView l = m.findViewById(R.id.list_devices);
		// Without populateItems the ListView has no child views under Robolectric, so
		// getChildAt(i) would be null.
		shadowOf(l).populateItems();
		return ((TextView) l.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void pairWithWatch() throws Exception {
		BlueToothMain m = open(true);
		// The store is read under its lock because the stub server may write it from another
		// thread; 1 is the flag the toast announces.
		waitFor(() -> "手表蓝牙已打开".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.store()) {
			assertEquals(1, server.store().watches.get(W).blueTooth);
		}
		// While scanning, the progress notice shows and the bonded device a is already row 0, not
		// connected.
		assertTrue(ad.isDiscovering());
		assertEquals(View.VISIBLE, m.findViewById(R.id.pro_notice).getVisibility());
		assertEquals("名称：手表A", row(m, 0, R.id.text_one));
		assertEquals("地址：00:11:22:33:44:55", row(m, 0, R.id.text_two));
		assertEquals("未连接", row(m, 0, R.id.text_three));
		found(m, b);
		// Ending discovery brings back the refresh button; b, found during the scan, becomes row
		// 1.
		m.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.img_refresh).getVisibility());
		assertEquals("名称：手表B", row(m, 1, R.id.text_one));
		assertEquals("未连接", row(m, 1, R.id.text_three));

		BluetoothSocket s = nextSocket(b);
		// Blocking the connect lets the test read the intermediate connecting status before the
		// link completes.
		shadowOf(s).blockConnect();
		shadowOf((ListView) m.findViewById(R.id.list_devices)).performItemClick(1);
		assertEquals("正在连接···", row(m, 1, R.id.text_three));
		shadowOf(s).unblockConnect();
		waitFor(() -> "已连接".equals(row(m, 1, R.id.text_three)));
		// createBond was called on b during the connect, and a's row stays unchanged.
		assertEquals(BluetoothDevice.BOND_BONDED, b.getBondState());
		assertEquals("未连接", row(m, 0, R.id.text_three));

		// another watch: the first link is closed, and the second when the screen goes
		BluetoothSocket s2 = nextSocket(a);
		shadowOf((ListView) m.findViewById(R.id.list_devices)).performItemClick(0);
		assertFalse(s.isConnected());
		waitFor(() -> "已连接".equals(row(m, 0, R.id.text_three)));
		screen.pause().stop().destroy();
		assertFalse(s2.isConnected());
	}

	@Test
	public void enableDialog() {
		BlueToothMain m = open(false);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该功能需要您打开手机蓝牙和手表蓝牙，是否打开？", ((TextView) d.findViewById(R.id.text_notice)).getText());
		d.findViewById(R.id.tbt_left).performClick();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, next(m).getAction());
		waitFor(() -> "手表蓝牙已打开".equals(ShadowToast.getTextOfLatestToast()));
		m.findViewById(R.id.img_refresh).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void deviceFoundTwiceListedOnce() {
		BlueToothMain m = open(true);
		// b found twice plus the already-bonded a found again still give two rows: one row per
		// device.
		found(m, b);
		found(m, b);
		found(m, a);
		assertEquals(2, ((ListView) m.findViewById(R.id.list_devices)).getAdapter().getCount());
	}

	@Test
	public void tapWhileConnectedStartsNone() {
		BlueToothMain m = open(true);
		found(m, b);
		// With an A2DP profile connected, tapping b must neither change its status nor start a
		// bond.
		shadowOf(ad).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		shadowOf((ListView) m.findViewById(R.id.list_devices)).performItemClick(1);
		assertEquals("未连接", row(m, 1, R.id.text_three));
		// settle runs before the bond check, so BOND_NONE cannot be a bond that simply has not
		// happened yet.
		settle();
		assertEquals(BluetoothDevice.BOND_NONE, b.getBondState());
	}
}
