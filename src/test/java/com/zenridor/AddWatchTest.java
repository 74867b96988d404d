/*
 * Covers binding a further watch to a logged-in user by typing its PIN or by scanning a QR code,
 * plus the input checks on the PIN screen. Watches and the home screen come from MageEquipmentTest
 * helpers. confirm presses bind on AddPutPIN and checks five things: the screen finishes, the
 * toast, the details-screen intent, the main-number preference and the server's bound list. frame
 * renders a QR code, or a blank view, into an NV21 buffer that the shadow camera hands to the
 * scanner's preview callback.
 */
package com.zenridor;

import static com.renmetix.MageEquipmentTest.home;
import static com.renmetix.MageEquipmentTest.watch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.AppTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.main.Main_View;
import com.renmetix.Set_MageEquipment_Details;
import com.util.HelpTools;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class AddWatchTest extends AppTestBase {
	/** The home's static flag outlives the test as it would not outlive the app's process. */
	@After
	public void endProcess() {
		Main_View.isHasData = false;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly instead of typing key events.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Binds the watch whose PIN and number are on the screen and lands on its details. */
	static void confirm(AddPutPIN a, Store.Watch w, String number) {
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		Intent i = next(a);
		assertEquals(Set_MageEquipment_Details.class.getName(), i.getComponent().getClassName());
		assertEquals(w.resId, i.getStringExtra("resId"));
		assertEquals("true", HelpTools.getXml("isMainNumber"));
		assertTrue(w.bound.contains(number));
	}

	/** An NV21 preview frame of the camera's size; the QR code of text, or a blank view. */
	static byte[] frame(Camera cam, String text) throws Exception {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane:
		// 640x480 gives 640*480*3/2 = 460800 bytes. Only luminance is written here, so the chroma
		// bytes stay 0.
		byte[] f = new byte[size.width * size.height * 3 / 2];
		BitMatrix m = text == null ? new BitMatrix(size.width, size.height)
				: new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				f[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		return f;
	}

	@Test
	public void addByPin() {
		// first is bound at login and stays current; w is the watch being added.
		Store.Watch first = watch("3520090061"), w = watch("3520090062");
		home("13790001601", first.resId);
		AddPutPIN a = Robolectric.buildActivity(AddPutPIN.class).setup().get();
		a.findViewById(R.id.bt_where).performClick();
		AddWherePin where = Robolectric.buildActivity(AddWherePin.class, next(a)).setup().get();
		assertEquals("PIN码位置", where.text_center.getText().toString());
		type(a, R.id.edit_number, w.resId);
		// Moving focus to the phone field makes the screen look up the PIN and fill in the watch's
		// subscriber number from the server.
		a.findViewById(R.id.edit_PhoneNumber).requestFocus();
		waitFor(() -> w.subsNumber.equals(text(a, R.id.edit_PhoneNumber)));
		confirm(a, w, "13790001601");
		// After binding, the watch list preference gains w, but the current watch is still first.
		waitFor(() -> HelpTools.getXml("allWatchList").contains(w.resId));
		assertEquals(first.resId, HelpTools.getXml("currentWatchId"));
	}

	@Test
	public void addByQrCode() throws Exception {
		Store.Watch first = watch("3520090071"), w = watch("3520090072");
		home("13790001701", first.resId);
		AddByEWM s = Robolectric.buildActivity(AddByEWM.class).setup().get();
		// An empty scan result shows a toast and starts nothing.
		s.toEwmResult("");
		assertEquals("二维码信息为空！", ShadowToast.getTextOfLatestToast());
		// The scanner's camera is a private field, read by reflection.
		Camera cam = ReflectionHelpers.getField(s, "camera");
		// A blank frame contains no code, so nothing is started.
		shadowOf(cam).invokePreviewCallback(frame(cam, null));
		assertNull(next(s));
		// A frame with the QR code of the PIN finishes the scanner and passes the PIN on;
		// AddPutPIN shows it prefilled.
		shadowOf(cam).invokePreviewCallback(frame(cam, w.resId));
		assertTrue(s.isFinishing());
		AddPutPIN a = Robolectric.buildActivity(AddPutPIN.class, next(s)).setup().get();
		assertEquals(w.resId, text(a, R.id.edit_number));
		waitFor(() -> w.subsNumber.equals(text(a, R.id.edit_PhoneNumber)));
		confirm(a, w, "13790001701");
	}

	@Test
	public void badPinOrNumberSendsNothingAndUnknownPinShowsServerMessage() {
		Store.Watch w = watch("3520090081");
		loggedIn("13790001801");
		AddPutPIN a = Robolectric.buildActivity(AddPutPIN.class).setup().get();
		// A 5-digit PIN is rejected locally, and so is a 10-digit phone number; neither binds
		// anything.
		type(a, R.id.edit_number, "35201");
		type(a, R.id.edit_PhoneNumber, w.subsNumber);
		a.findViewById(R.id.bt_confirm).performClick();
		settle();
		assertEquals("请输入正确的手表PIN码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_number, w.resId);
		type(a, R.id.edit_PhoneNumber, "1391234000");
		a.findViewById(R.id.bt_confirm).performClick();
		settle();
		assertEquals("请输入正确的手表号码", ShadowToast.getTextOfLatestToast());
		assertTrue(w.bound.isEmpty());
		// An unknown 10-digit PIN passes the local checks. The server's error message is shown,
		// and the screen stays open.
		type(a, R.id.edit_number, "3529999999");
		type(a, R.id.edit_PhoneNumber, w.subsNumber);
		a.findViewById(R.id.bt_confirm).performClick();
		waitFor(() -> "PIN码不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
