/*
 * Covers the watch list screen and the watch details screen. It opens and deletes entries, edits
 * each detail row through its dialog and changes the head picture by camera or gallery. It also
 * checks what happens with unchanged values, a non-guardian account and deleting the current
 * watch. watch clones a seeded watch into a new, unbound record in the stub server store, and home
 * logs in and loads the home screen before any of the others are opened. list, details and delete
 * open screens and wait for the server's answers.
 */
package com.renmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.AppTestBase;
import com.google.gson.Gson;
import com.main.Main_DataModel;
import com.main.Main_View;
import com.util.HelpTools;
import com.util.MyConfig;
import com.wheel.WheelView;
import com.zenridor.AddPutPIN;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class MageEquipmentTest extends AppTestBase {
	/** A watch of these tests' own, like the seed's second one and bound to nobody. */
	public static Store.Watch watch(String pin) {
		synchronized (server.store()) {
			Gson g = new Gson();
			// The Gson round trip gives a deep copy, so editing the copy and clearing its lists
			// leaves the seeded watch untouched.
			Store.Watch w = g.fromJson(g.toJson(server.store().watch("3520010002")), Store.Watch.class);
			w.resId = pin;
			// subsNumber is 139 followed by the pin without its first two digits: 3520090011 gives
			// 13920090011.
			w.subsNumber = "139" + pin.substring(2);
			w.name = "乐乐";
			w.birthday = "2011-09-03";
			w.sex = 1;
			w.grade = 1;
			w.locateInterval = 5;
			// Cleared so no account is bound and no contacts or fences carry over from the seed.
			w.bound.clear();
			w.phoneBook.clear();
			w.fences.clear();
			server.store().watches.put(pin, w);
			return w;
		}
	}

	/** The home's static flag outlives the test as it would not outlive the app's process. */
	@After
	public void endProcess() {
		Main_View.isHasData = false;
	}

	/** Logged in with these watches and the home screen loaded; a new process starts without its static flag. */
	public static void home(String number, String... pins) {
		loggedIn(number, pins);
		Main_View.isHasData = false;
		Robolectric.buildActivity(Main_DataModel.class).setup();
		// Waits for isMainNumber to be stored; onlyGuardianChangesNumber reads it afterwards.
		waitFor(() -> HelpTools.getXml("isMainNumber") != null);
	}

	static Set_MageEquipment_Details details(Store.Watch w) {
		Set_MageEquipment_Details d = Robolectric.buildActivity(Set_MageEquipment_Details.class,
				new Intent().putExtra("resId", w.resId)).setup().get();
		// Waits until the stored name is shown, so the screen holds the server's values before any
		// edit.
		waitFor(() -> w.name.equals(text(d, R.id.text_babyName)));
		return d;
	}

	static Set_MageEquipment list(int rows) {
		Set_MageEquipment m = Robolectric.buildActivity(Set_MageEquipment.class).setup().get();
		// Waits for the count as well, because an adapter can exist before the server's rows
		// arrive.
		waitFor(() -> list(m).getAdapter() != null && list(m).getAdapter().getCount() == rows);
		return m;
	}

	static ListView list(Set_MageEquipment m) {
		// The ListView is found as layout_content's first child instead of by id.
		return (ListView) m.layout_content.getChildAt(0);
	}

	static void delete(Set_MageEquipment m, int row, int rowsLeft) {
		// A long press with a null view; the left button of the dialog that follows confirms.
		list(m).getOnItemLongClickListener().onItemLongClick(list(m), null, row, 0);
		assertEquals("确认要删除该设备吗？", ((TextView) dialog().findViewById(R.id.text_notice)).getText().toString());
		tap(R.id.tbt_left);
		waitFor(() -> list(m).getAdapter().getCount() == rowsLeft);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void tap(int id) {
		dialog().findViewById(id).performClick();
	}

	/** The phone's media store, which turns the file a camera shot goes to into a content Uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void listOpensAddsAndDeletes() {
		Store.Watch a = watch("3520090011"), b = watch("3520090012");
		home("13790001101", a.resId, b.resId);
		Set_MageEquipment m = list(2);
		// Tapping row 1 opens details for b and passes its pin as resId.
		list(m).performItemClick(null, 1, 0);
		assertEquals(b.resId, next(m).getStringExtra("resId"));
		m.text_right.performClick();
		// After text_right, the dialog's left button leads to AddPutPIN.
		tap(R.id.tbt_left);
		assertEquals(AddPutPIN.class.getName(), next(m).getComponent().getClassName());
		// Deleting b unbinds the account from it at the server, and a stays the current watch.
		delete(m, 1, 1);
		assertFalse(b.bound.contains("13790001101"));
		assertEquals(a.resId, HelpTools.getXml("currentWatchId"));
	}

	@Test
	public void detailsEditEveryRow() {
		Store.Watch w = watch("3520090021");
		home("13790001201", w.resId);
		Set_MageEquipment_Details d = details(w);
		// The clone has sex 1, which is shown as 女.
		assertEquals("女", text(d, R.id.text_sex));
		assertEquals("2011-09-03", text(d, R.id.text_birthday));

		d.findViewById(R.id.layout_babyName).performClick();
		((EditText) dialog().findViewById(R.id.edit_phone)).setText("小乐");
		tap(R.id.tbt_left);
		waitFor(() -> "小乐".equals(text(d, R.id.text_babyName)));
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("小乐", w.name);
		assertEquals("小乐", HelpTools.getXml("currentWatchName"));

		d.findViewById(R.id.layout_birthday).performClick();
		((WheelView) dialog().findViewById(R.id.year)).setCurrentItem(2012 - 1950);
		tap(R.id.tbt_left);
		waitFor(() -> "2012-09-03".equals(text(d, R.id.text_birthday)));
		assertEquals("2012-09-03", w.birthday);

		d.findViewById(R.id.layout_sex).performClick();
		((RadioButton) dialog().findViewById(R.id.radio0)).setChecked(true);
		tap(R.id.tbt_left);
		waitFor(() -> "男".equals(text(d, R.id.text_sex)));
		assertEquals(0, w.sex);

		d.findViewById(R.id.layout_grade).performClick();
		((WheelView) dialog().findViewById(R.id.wheel_select)).setCurrentItem(13);
		tap(R.id.tbt_confirm);
		waitFor(() -> "其他".equals(text(d, R.id.text_grade)));
		assertEquals(13, w.grade);

		d.findViewById(R.id.layout_phone).performClick();
		((EditText) dialog().findViewById(R.id.edit_phone)).setText("13912347777");
		tap(R.id.tbt_left);
		waitFor(() -> "13912347777".equals(text(d, R.id.text_phone)));
		assertEquals("13912347777", w.subsNumber);

		d.findViewById(R.id.layout_updateFrequency).performClick();
		((WheelView) dialog().findViewById(R.id.wheel_select)).setCurrentItem(4);
		tap(R.id.tbt_confirm);
		waitFor(() -> "60分钟".equals(text(d, R.id.text_updateFrequency)));
		assertEquals(60, w.locateInterval);

		// The camera path needs mounted external storage and the media provider in place before
		// the change-head dialog is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowActivity sa = shadowOf(d);
		d.findViewById(R.id.layout_changeHead).performClick();
		tap(R.id.text_one);
		// text_one is the camera: its result leads to a crop request on <pin>.jpg in external
		// storage, and the crop's data bitmap is saved under MyConfig.path and shown at 200 wide.
		Intent shot = sa.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		sa.receiveResult(shot, Activity.RESULT_OK, null);
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), w.resId + ".jpg")), crop.getData());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(new File(MyConfig.path, w.resId + ".jpg").exists());
		Bitmap shown = ((BitmapDrawable) d.img_head.getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());

		d.findViewById(R.id.layout_changeHead).performClick();
		// text_two is the gallery: the picked Uri is passed as data to the next request started
		// for a result.
		tap(R.id.text_two);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, sa.getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void unchangedNameSexGradeSendNothing() {
		Store.Watch w = watch("3520090031");
		home("13790001301", w.resId);
		Set_MageEquipment_Details d = details(w);
		// The store is changed under its lock after the screen has loaded, so if a confirm without
		// edits sent the shown values, the store would revert to 乐乐, 1 and 1.
		synchronized (server.store()) {
			w.name = "别名";
			w.sex = 0;
			w.grade = 7;
		}
		d.findViewById(R.id.layout_babyName).performClick();
		tap(R.id.tbt_left);
		assertEquals("昵称保存成功！", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.layout_sex).performClick();
		tap(R.id.tbt_left);
		assertEquals("性别保存成功！", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.layout_grade).performClick();
		tap(R.id.tbt_confirm);
		assertEquals("宝贝年级保存成功！", ShadowToast.getTextOfLatestToast());
		// settle lets any late request land before the store is checked for 别名, 0 and 7.
		settle();
		assertEquals("别名", w.name);
		assertEquals(0, w.sex);
		assertEquals(7, w.grade);
	}

	@Test
	public void onlyGuardianChangesNumber() {
		Store.Watch w = watch("3520090041");
		// The watch is first bound to another account, so the account used by home is not the main
		// number, as the next assertion checks.
		loggedIn("13790001401", w.resId);
		home("13790001402", w.resId);
		assertEquals("false", HelpTools.getXml("isMainNumber"));
		Set_MageEquipment_Details d = details(w);
		Dialog before = dialog();
		d.findViewById(R.id.layout_phone).performClick();
		assertEquals("仅有监护人账号才可以设置手表号码！", ShadowToast.getTextOfLatestToast());
		// The toast appears and no dialog opens: the latest dialog is the same object as before
		// the tap.
		assertSame(before, dialog());
	}

	@Test
	public void deletingCurrentWatchClearsIt() {
		Store.Watch a = watch("3520090051"), b = watch("3520090052");
		home("13790001501", a.resId, b.resId);
		assertEquals(a.resId, HelpTools.getXml("currentWatchId"));
		Set_MageEquipment m = list(2);
		delete(m, 0, 1);
		// Deleting the current watch a makes b current; deleting b then clears the current watch
		// and the watch list, and sets IsHasDevice to "1".
		waitFor(() -> b.resId.equals(HelpTools.getXml("currentWatchId")));
		delete(m, 0, 0);
		assertNull(HelpTools.getXml("currentWatchId"));
		assertNull(HelpTools.getXml("allWatchList"));
		assertEquals("1", HelpTools.getXml("IsHasDevice"));
	}
}
