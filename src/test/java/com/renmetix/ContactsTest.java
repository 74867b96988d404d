/*
 * Exercises the watch phone book screen and the phone-contact picker that feeds it, against a fake
 * contacts provider registered before each test. pick taps add, sets an identity on the wheel and
 * starts the picker from the intent the screen fired, then waits for its five rows. phoneBook
 * adds, edits and deletes one entry and checks both the list and the server store. contactPicker
 * checks grouping, number formatting and search, and the last test checks that a non-guardian
 * account gets no add button.
 */
package com.renmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.AppTestBase;
import com.model.contacts.Contact_Main;
import com.util.HelpTools;
import com.wheel.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import cn.com.prisavel.quanquancheng.R;
import stubserver.Store;

public class ContactsTest extends AppTestBase {
	/** The phone's contacts as the contacts provider answers: id, name, sort key, numbers. */
	public static class Phones extends ContentProvider {
		/**
		 * From index 3 on, each row lists zero or more numbers; 赵敏 has none, and the picker shows
		 * only the five other contacts.
		 */
		static final String[][] PEOPLE = { { "1", "110报警", "110报警", "110" },
				{ "2", "李娜", "LI 李 NA 娜", "+86 139 1234 5678" },
				{ "3", "王芳", "WANG 王 FANG 芳", "13612345678", "+86 137 1234 5678" },
				{ "4", "王强", "WANG 王 QIANG 强", "15012345678" },
				{ "5", "张伟", "ZHANG 张 WEI 伟", "138 0013 8000" },
				{ "6", "赵敏", "ZHAO 赵 MIN 敏" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A phone-number query names the contact in selection as "contact_id = N", and N - 1
			// indexes PEOPLE, so ids must stay 1 to 6 in order; "contact_id = 3" yields
			// 13612345678 and +86 137 1234 5678.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "data1" });
				String[] p = PEOPLE[Integer.parseInt(selection.replace("contact_id = ", "")) - 1];
				for (int i = 3; i < p.length; i++)
					c.addRow(new Object[] { p[i] });
				return c;
			}
			// Any other Uri gets the contact list, with values filled in projection order as name,
			// sort key, number count and id, so the caller's projection must name four columns in
			// that order; 王芳's count is 5 - 3 = 2.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] p : PEOPLE)
				c.addRow(new Object[] { p[1], p[2], p.length - 3, p[0] });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void phoneContacts() {
		// Registers Phones under the contacts authority, so queries to ContactsContract Uris reach
		// it.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps add, turns the identity wheel to position and opens the picker. */
	private static ListView pick(Set_Contacts c, int position) {
		// text_center_right is the add button; the wheel position becomes the contact's identity,
		// as phoneBook shows with position 3.
		c.text_center_right.performClick();
		((WheelView) dialog().findViewById(R.id.wheel_select)).setCurrentItem(position);
		dialog().findViewById(R.id.tbt_confirm).performClick();
		// The picker is built from the intent the screen fired, so its extras come along.
		Contact_Main m = Robolectric.buildActivity(Contact_Main.class, next(c)).setup().get();
		ListView rows = m.findViewById(R.id.contacts_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 5);
		return rows;
	}

	@Test
	public void phoneBook() {
		Store.Watch w = SettingsTest.watch("3520017611", "13760000011");
		Set_Contacts c = Robolectric.buildActivity(Set_Contacts.class).setup().get();
		ListView list = c.findViewById(R.id.list);
		// The adapter appears once the server's phone book has answered; this fresh watch has no
		// entries.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		c.text_right.performClick();
		assertEquals("帮助提醒：", ((TextView) dialog().findViewById(R.id.text_title)).getText().toString());
		dialog().dismiss();

		// Row 4 is 张伟, added with identity 3; the stored number has its spaces removed, so 138
		// 0013 8000 becomes 13800138000.
		shadowOf(pick(c, 3)).performItemClick(4);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Store.Contact added = w.phoneBook.get(0);
		assertEquals("张伟 13800138000 3", added.name + " " + added.phoneNum + " " + added.identity);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("手机号码: 13800138000", ((TextView) row.findViewById(R.id.text_two)).getText().toString());

		// Tapping the entry reopens the wheel at the saved identity 3; confirming 1 replaces the
		// adapter, which is why the wait compares adapter objects.
		shadowOf(list).performItemClick(0);
		WheelView wheel = dialog().findViewById(R.id.wheel_select);
		assertEquals(3, wheel.getCurrentItem());
		wheel.setCurrentItem(1);
		ListAdapter before = list.getAdapter();
		dialog().findViewById(R.id.tbt_confirm).performClick();
		waitFor(() -> list.getAdapter() != before);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, added.identity);
		assertFalse(dialog().isShowing());

		// A long press followed by the left button deletes the entry from the list and from the
		// store.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		dialog().findViewById(R.id.tbt_left).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(w.phoneBook.isEmpty());
	}

	@Test
	public void contactPicker() {
		Store.Watch w = SettingsTest.watch("3520017612", "13760000012");
		Set_Contacts c = Robolectric.buildActivity(Set_Contacts.class).setup().get();
		ListView rows = pick(c, 0);
		ListAdapter a = rows.getAdapter();
		String shown = "";
		// Only the first row of each letter group shows a header, and # heads 110报警; 王强 shares W
		// with 王芳, so it gets none.
		for (int i = 0; i < 5; i++) {
			View v = a.getView(i, null, rows);
			if (v.findViewById(R.id.sort_key_layout).getVisibility() == View.VISIBLE)
				shown += ((TextView) v.findViewById(R.id.sort_key)).getText() + ":";
			shown += ((TextView) v.findViewById(R.id.name)).getText() + " ";
		}
		assertEquals("#:110报警 L:李娜 W:王芳 王强 Z:张伟 ", shown);
		// Both numbers are shown, normalised to 11 digits with +86 and spaces dropped, and joined
		// by two spaces.
		assertEquals("13612345678  13712345678",
				((TextView) a.getView(2, null, rows).findViewById(R.id.phone)).getText().toString());

		((EditText) rows.getRootView().findViewById(R.id.edit_search_ex)).setText("王");
		assertEquals(2, a.getCount());
		shadowOf(rows).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> w.phoneBook.size() == 1);
		Store.Contact added = w.phoneBook.get(0);
		assertEquals("王芳 13712345678 0", added.name + " " + added.phoneNum + " " + added.identity);
	}

	@Test
	public void nonGuardianSeesNoAddButton() {
		Store.Watch w = SettingsTest.watch("3520017613", "13760000013");
		Store.Contact mum = new Store.Contact();
		mum.name = "妈妈";
		mum.phoneNum = "13760000014";
		mum.identity = 1;
		w.phoneBook.add(mum);
		// With isMainNumber false, the existing contact is still listed but the add button is
		// gone.
		HelpTools.insertXml(HelpTools.isMainNumber, "false");
		Set_Contacts c = Robolectric.buildActivity(Set_Contacts.class).setup().get();
		ListView list = c.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, c.text_center_right.getVisibility());
	}
}
