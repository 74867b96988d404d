/*
 * Copies device contacts from a given cursor into the shared Contact_Main.contacts list on a
 * background thread, then tells the listener with a null tag and data. The cursor's columns are
 * read by position: 0 is the name, 1 the sort text, 2 a count that must be at least 1, and 3 the
 * contact id used to query phone numbers.
 */
package com.task.data;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.model.contacts.Contact_Bean;
import com.model.contacts.Contact_Main;

public class ContactNativeTask extends AsyncTask<String, String, String> {
	private Activity mContext;
	private Cursor cursor;
	private OnfinishDataListener onfinishDataListener;

	public ContactNativeTask(Activity mContext,
			OnfinishDataListener onfinishDataListener, Cursor cursor) {
		this.mContext = mContext;
		this.cursor = cursor;
		this.onfinishDataListener = onfinishDataListener;
	}

	@Override
	protected String doInBackground(String... params) {

		// A reload happens only when the cached count differs from the cursor's row count.
		// Matching sizes leave the list as it is.
		if (Contact_Main.contacts.size() != cursor.getCount()) {
			// Cleared before refilling, so the shared list briefly holds partial data while the
			// loop runs.
			Contact_Main.contacts.clear();
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getInt(2) >= 1) {
						Contact_Bean contact = new Contact_Bean();
						String name = cursor.getString(0);
						String sortKey = getSortKey(cursor.getString(1));
						contact.setName(name);
						contact.setSortKey(sortKey);
						int contact_id = cursor.getInt(3);

						Cursor phone = mContext
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										"contact_id = " + contact_id, null, null);
						if (phone.moveToFirst()) {
							do {
								String phoneString = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Example: "+86 123 4567" loses "+" and spaces to become
								// "861234567", then drops the leading "86" to become "1234567".
								phoneString = phoneString.replace("+", "").replace(" ", "");
								if(phoneString.startsWith("86")){
									phoneString=phoneString.substring(2);
								}
								
								// A contact with several numbers stores them joined by ";".
								if (!TextUtils.isEmpty(contact.getPhone())) {
									contact.setPhone(contact.getPhone() + ";"
								            + phoneString);
								} else {
									contact.setPhone(phoneString);
								}
								
							} while (phone.moveToNext());
						}
						Contact_Main.contacts.add(contact); 
						phone.close();
					}
				} while (cursor.moveToNext());
			}
			mContext.startManagingCursor(cursor);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Called even when no reload happened, so the listener reads the shared list either way.
		onfinishDataListener.OnFinishData(null,null);
	}

	 /**
	  * Takes the uppercased first character. Letters A to Z become the key, and anything else,
	  * such as a digit or a Chinese character, becomes "#". The input must not be empty.
	  */
	 private String getSortKey(String sortKeyString) { 
        String key = sortKeyString.substring(0, 1).toUpperCase(); 
        if (key.matches("[A-Z]")) { 
            return key; 
        } 
        return "#"; 
    } 
	
}
