package com.model.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.common.BaseActivity;
import com.main.MyApp;
import com.task.data.ContactNativeTask;
import com.task.data.OnfinishDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择联系人: the phone's contacts that have numbers, grouped by the first letter of their sort
 * key and filtered by the search box. A pick hands "phoneNumber" and "phoneName" to the
 * "updataContact" handler and closes the screen.
 */
public class Contact_Main extends BaseActivity implements OnfinishDataListener {
	/**
	 * Filled by ContactNativeTask, off the main thread; read here once the task has finished.
	 */
	public static List<Contact_Bean> contacts = new ArrayList<Contact_Bean>();

	private EditText edit_search_ex;
	private ListView listView;
	/**
	 * The rows shown: contacts matching the search text, in sort key order.
	 */
	private ArrayList<Contact_Bean> shows = new ArrayList<Contact_Bean>();
	private BaseAdapter adapter;

	@Override
	public Object getChildView() {
		return R.layout.contact_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("选择联系人");
		edit_search_ex = (EditText) findViewById(R.id.edit_search_ex);
		listView = (ListView) findViewById(R.id.contacts_list_view);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(Contact_Main.this).inflate(R.layout.contact_item, null);
				}
				Contact_Bean bean = shows.get(position);
				// The letter header heads each group: shown on a row whose letter differs from the
				// row above.
				View sort_key_layout = convertView.findViewById(R.id.sort_key_layout);
				if (position == 0 || !bean.getSortKey().equals(shows.get(position - 1).getSortKey())) {
					sort_key_layout.setVisibility(View.VISIBLE);
				} else {
					sort_key_layout.setVisibility(View.GONE);
				}
				((TextView) convertView.findViewById(R.id.sort_key)).setText(bean.getSortKey());
				((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
				((TextView) convertView.findViewById(R.id.phone)).setText(bean.getPhone().replace(";", "  "));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return shows.get(position);
			}

			@Override
			public int getCount() {
				return shows.size();
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickContact(shows.get(position));
			}
		});
		edit_search_ex.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showContacts(s.toString());
			}
		});

		// Columns in the order ContactNativeTask reads them: name, sort key, number count, id.
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.SORT_KEY_PRIMARY,
						ContactsContract.Contacts.HAS_PHONE_NUMBER,
						ContactsContract.Contacts._ID }, null, null,
				ContactsContract.Contacts.SORT_KEY_PRIMARY);
		if (cursor != null) {
			new ContactNativeTask(this, this, cursor).execute();
		}
	}

	@Override
	public void OnFinishData(String tag, Object result) {
		// A stable sort on the letter keeps the provider's order inside each group.
		Collections.sort(contacts, new Comparator<Contact_Bean>() {

			@Override
			public int compare(Contact_Bean lhs, Contact_Bean rhs) {
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}
		});
		showContacts(edit_search_ex.getText().toString());
	}

	/**
	 * Shows the contacts whose name or number contains key; an empty key shows them all.
	 */
	private void showContacts(String key) {
		shows.clear();
		for (Contact_Bean bean : contacts) {
			if (TextUtils.isEmpty(key) || String.valueOf(bean.getName()).contains(key)
					|| bean.getPhone().contains(key)) {
				shows.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A contact with several numbers asks which one to use.
	 */
	private void pickContact(final Contact_Bean bean) {
		final String[] numbers = bean.getPhone().split(";");
		if (numbers.length == 1) {
			sendContact(numbers[0], bean.getName());
			return;
		}
		new AlertDialog.Builder(this).setTitle(bean.getName())
				.setItems(numbers, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendContact(numbers[which], bean.getName());
					}
				}).show();
	}

	private void sendContact(String number, String name) {
		Handler handler = MyApp.getMg().getHandler("updataContact");
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("phoneNumber", number);
			bundle.putString("phoneName", name);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		finish();
	}
}
