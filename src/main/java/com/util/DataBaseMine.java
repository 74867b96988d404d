/*
 * Keeps the current account's messages in a private SQLite database file named after the stored
 * login number, all in the PrepareFile.tableName table. Each message is one row that saveDataList
 * writes and getMsgData reads back column by column into a ReceiveMsgBean. Rows can be removed by
 * id or changed in bulk by resId. The constructor opens the database and close releases it, so
 * every call must come between the two.
 */
package com.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.ReceiveMsgBean;

import java.util.ArrayList;

/**
 * 当前账号的消息数据库（PrepareFile建立的tb_msg表）
 */
public class DataBaseMine {
	private SQLiteDatabase mSQLite;

	public DataBaseMine(Context mContext) {
		// The file name is the login number read at construction, so each account gets its own
		// file, and a login change needs a new instance.
		mSQLite = mContext.openOrCreateDatabase(
				HelpTools.getXml(HelpTools.LoginNumber), Context.MODE_PRIVATE,
				null);
	}

	/**
	 * 保存一条消息
	 */
	public void saveDataList(ReceiveMsgBean bean) {
		ContentValues values = new ContentValues();
		values.put("action", bean.getAction());
		values.put("recordTime", bean.getRecordTime());
		values.put("resId", bean.getResId());
		values.put("retCode", bean.getRetCode());
		values.put("url", bean.getUrl());
		values.put("latitude", bean.getLatitude());
		values.put("longitude", bean.getLongitude());
		values.put("addressInfo", bean.getAddressInfo());
		values.put("alarmMsg", bean.getAlarmMsg());
		values.put("msg", bean.getMsg());
		values.put("name", bean.getName());
		// No id is put, so the stored id comes from the table itself and is the value getMsgData
		// reads back. The row id returned by insert is ignored.
		mSQLite.insert(PrepareFile.tableName, null, values);
	}

	/**
	 * 取出全部消息，最新的在前
	 */
	public ArrayList<ReceiveMsgBean> getMsgData() {
		ArrayList<ReceiveMsgBean> beans = new ArrayList<ReceiveMsgBean>();
		// A null column list selects every column, and "id DESC" puts higher ids first.
		Cursor cursor = mSQLite.query(PrepareFile.tableName, null, null, null,
				null, null, "id DESC");
		while (cursor.moveToNext()) {
			ReceiveMsgBean bean = new ReceiveMsgBean();
			bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bean.setAction(cursor.getString(cursor.getColumnIndex("action")));
			bean.setRecordTime(cursor.getString(cursor
					.getColumnIndex("recordTime")));
			bean.setResId(cursor.getString(cursor.getColumnIndex("resId")));
			bean.setRetCode(cursor.getInt(cursor.getColumnIndex("retCode")));
			bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			bean.setLongitude(cursor.getDouble(cursor
					.getColumnIndex("longitude")));
			bean.setAddressInfo(cursor.getString(cursor
					.getColumnIndex("addressInfo")));
			bean.setAlarmMsg(cursor.getString(cursor.getColumnIndex("alarmMsg")));
			bean.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
			bean.setName(cursor.getString(cursor.getColumnIndex("name")));
			beans.add(bean);
		}
		cursor.close();
		return beans;
	}

	/**
	 * 按id删除一条消息
	 */
	public void deleteOneMsg(int id) {
		// The id is bound as a string argument, and an id that matches no row deletes nothing.
		mSQLite.delete(PrepareFile.tableName, "id=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * 把某个手表的全部消息的一列改为value
	 */
	public void changeAllValueByResId(String columnName, String value,
			String resId) {
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		// Every row with that resId is changed, and the value is stored as text, e.g. ("name",
		// "A", "7") renames all messages of resId "7".
		mSQLite.update(PrepareFile.tableName, values, "resId=?",
				new String[] { resId });
	}

	public void close() {
		// The check lets close be called more than once.
		if (mSQLite != null && mSQLite.isOpen()) {
			mSQLite.close();
		}
	}
}
