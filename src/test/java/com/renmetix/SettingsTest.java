/*
 * Exercises the Setting screen and the screens it opens (SOS number, step target, feedback,
 * agreement) under Robolectric against the stub server. The static watch helper puts a watch into
 * the server store, logs in and writes the current-watch preferences, so screens built afterwards
 * load that watch. Tests then change the returned Store.Watch or read it back to see what the app
 * sent. waitFor covers screens that fill in or finish after a server round trip; settle runs
 * before checks that follow a click.
 */
package com.renmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.AppTestBase;
import com.util.HelpTools;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class SettingsTest extends AppTestBase {
	/** A watch of this class's own, bound to number, made current as the home screen leaves it. */
	public static Store.Watch watch(String resId, String number) {
		// These values are checked later. Battery 5 and todaySteps 1500 appear in the settings
		// summary line, and targetFootStep 3000 fills the first star of the three-star group in
		// stepTarget.
		Store.Watch w = new Store.Watch();
		w.resId = resId;
		w.name = "小杰";
		w.battery = 5;
		w.isOnline = 1;
		w.todaySteps = 1500;
		w.weekSteps = new int[] { 3000, 4000, 5000, 2000, 1000, 6000, 7000 };
		w.targetFootStep = 3000;
		// The store is shared with the stub server, so the watch is inserted under its lock.
		synchronized (server.store()) {
			server.store().watches.put(resId, w);
		}
		loggedIn(number, resId);
		// These preferences stand in for what the home screen would write, so screens opened
		// without a home screen still see this watch as current and this user as its main number.
		HelpTools.insertXml(HelpTools.CurrentWatchId, resId);
		HelpTools.insertXml(HelpTools.CurrentWatchName, w.name);
		HelpTools.insertXml(HelpTools.IsHasDevice, "2");
		HelpTools.insertXml(HelpTools.isMainNumber, "true");
		return w;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource the ImageView's image was created from, so tests can tell
	 * filled stars (img_has_star) from the other state (img_has_star_2).
	 */
	private static int star(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsScreen() {
		watch("3520017601", "13760000001");
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// The summary line stays empty until the watch data comes back from the server.
		waitFor(() -> text(s, R.id.text_two).length() > 0);
		assertEquals("小杰", text(s, R.id.text_one));
		// The battery part is built with the app's own getBatteryInfo for level 5, so only the
		// status and step parts are fixed text here.
		assertEquals("电量:" + HelpTools.getBatteryInfo(s, 5) + "  状态:在线  今日活动量:1500步", text(s, R.id.text_two));
		// Parallel arrays of nine entries each: clicking rows[i] must start exactly screens[i].
		int[] rows = { R.id.layout_contacts, R.id.layout_sos, R.id.layout_sport, R.id.layout_safeArea, R.id.layout_msg,
				R.id.layout_equipment, R.id.layout_feedBack, R.id.layout_agreement, R.id.layout_equipment_details };
		Class<?>[] screens = { Set_Contacts.class, Set_SOS.class, Set_ManageSport.class, Set_SafeAreaList.class, Set_Msg.class,
				Set_MageEquipment.class, Set_FeedBack.class, Set_Agreement.class, Set_MageEquipment_Details.class };
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(s).getComponent().getClassName());
		}
		// With a watch bound, none of the nine clicks showed a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void entriesNeedingAWatchWithoutOne() {
		// Logs in without a watch id.
		loggedIn("13760000002");
		Setting s = Robolectric.buildActivity(Setting.class).setup().get();
		// Each of these five rows shows a dialog offering to add a watch by PIN and starts no
		// activity. Cancelling it makes getLatestDialog return the next row's dialog.
		for (int row : new int[] { R.id.layout_contacts, R.id.layout_sos, R.id.layout_sport, R.id.layout_safeArea,
				R.id.layout_equipment_details }) {
			s.findViewById(row).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("输入PIN码添加", ((TextView) d.findViewById(R.id.tbt_left)).getText().toString());
			assertNull(next(s));
			d.cancel();
		}
		// Feedback does not need a watch and opens directly.
		s.findViewById(R.id.layout_feedBack).performClick();
		assertEquals(Set_FeedBack.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void sosNumber() {
		Store.Watch w = watch("3520017603", "13760000003");
		// Set on the store object, which Set_SOS loads on setup.
		w.SOSPhoneNum = "13760000031";
		Set_SOS s = Robolectric.buildActivity(Set_SOS.class).setup().get();
		waitFor(() -> text(s, R.id.text_phoneNumber).equals("13760000031"));
		s.findViewById(R.id.layout_sos).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edit = d.findViewById(R.id.edit_phone);
		assertEquals("13760000031", edit.getText().toString());
		// A 7-digit number is rejected with a toast and the dialog stays open. The 11-digit number
		// is accepted and the dialog closes.
		edit.setText("1376000");
		d.findViewById(R.id.tbt_left).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		edit.setText("13760000032");
		d.findViewById(R.id.tbt_left).performClick();
		assertFalse(d.isShowing());
		s.findViewById(R.id.bt_confirm).performClick();
		// The screen finishes only after the server reply, so the test waits for it.
		waitFor(s::isFinishing);
		assertEquals("SOS号码设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13760000032", w.SOSPhoneNum);

		// A second screen reloads the saved number. The store is then changed without the app
		// knowing. Confirming the unedited number finishes the screen at once, and after settle
		// the store still holds the newer value.
		Set_SOS again = Robolectric.buildActivity(Set_SOS.class).setup().get();
		waitFor(() -> text(again, R.id.text_phoneNumber).equals("13760000032"));
		w.SOSPhoneNum = "13760000033";
		again.findViewById(R.id.bt_confirm).performClick();
		assertTrue(again.isFinishing());
		settle();
		assertEquals("13760000033", w.SOSPhoneNum);
	}

	@Test
	public void stepTarget() {
		Store.Watch w = watch("3520017604", "13760000004");
		Set_ManageSport s = Robolectric.buildActivity(Set_ManageSport.class).setup().get();
		// The initial target of 3000 fills the first star of the three-star group.
		waitFor(() -> star(s, R.id.img_three_0) == R.drawable.img_has_star);
		int[] stars = { R.id.img_one_0, R.id.img_two_0, R.id.img_two_1, R.id.img_three_0, R.id.img_three_1, R.id.img_three_2 };
		// Choosing the first option sets 1000, fills the one-star group and leaves the other five
		// stars unfilled.
		s.findViewById(R.id.layout_one).performClick();
		waitFor(() -> star(s, R.id.img_one_0) == R.drawable.img_has_star);
		assertEquals(1000, w.targetFootStep);
		assertEquals("运动量设置成功！", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i < 6; i++)
			assertEquals(R.drawable.img_has_star_2, star(s, stars[i]));
		// Choosing the second option sets 2000 and fills only stars[1] and stars[2], the two-star
		// group.
		s.findViewById(R.id.layout_two).performClick();
		waitFor(() -> star(s, R.id.img_two_0) == R.drawable.img_has_star);
		assertEquals(2000, w.targetFootStep);
		for (int i = 0; i < 6; i++)
			assertEquals(i == 1 || i == 2 ? R.drawable.img_has_star : R.drawable.img_has_star_2, star(s, stars[i]));
		// The third option opens an input dialog prefilled with the current 2000. Entering 4500
		// fills the three-star group (checked through its last star) and unfills the first three
		// stars.
		s.findViewById(R.id.layout_three).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText edit = d.findViewById(R.id.edit_phone);
		assertEquals("2000", edit.getText().toString());
		edit.setText("4500");
		d.findViewById(R.id.tbt_left).performClick();
		waitFor(() -> star(s, R.id.img_three_2) == R.drawable.img_has_star);
		assertEquals(4500, w.targetFootStep);
		for (int i = 0; i < 3; i++)
			assertEquals(R.drawable.img_has_star_2, star(s, stars[i]));
	}

	@Test
	public void feedBack() {
		watch("3520017605", "13760000005");
		Set_FeedBack f = Robolectric.buildActivity(Set_FeedBack.class).setup().get();
		// Empty content only shows a toast; the screen does not finish.
		f.findViewById(R.id.bt_confirm).performClick();
		settle();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.text_content)).setText("定位很准，希望增加夜间模式。");
		f.findViewById(R.id.bt_confirm).performClick();
		// With content, the screen finishes after the server accepts the feedback.
		waitFor(f::isFinishing);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreement() {
		Set_Agreement a = Robolectric.buildActivity(Set_Agreement.class).setup().get();
		// text_center is read through its field, not by id.
		assertEquals("安装许可协议", a.text_center.getText().toString());
		assertTrue(text(a, R.id.text_agreement).startsWith("用户许可协议"));
	}
}
