/*
 * Creates the message table tb_msg in a database named after the stored login number, and can add
 * missing columns to it. The constructor opens the database, creates the table if absent and
 * closes it again, so an instance holds no open handle.
 */
package com.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PrepareFile {
	public static final String tableName = "tb_msg";

	public PrepareFile(Context mContext) {
		SQLiteDatabase mSQLite = mContext.openOrCreateDatabase(
				HelpTools.getXml(HelpTools.LoginNumber),
				Context.MODE_PRIVATE, null);
		String creatTab="CREATE TABLE if not exists "
				+ tableName
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT,action,recordTime,resId,retCode,url,latitude,longitude,addressInfo,alarmMsg,msg,name)";
		mSQLite.execSQL(creatTab);
		mSQLite.close();
	}

	/** 检查列是否存在，不存在则添加 **/
	private boolean createUnExistColumnName(SQLiteDatabase mSQLite,
			String columnName) {
		Cursor mCursor = null;
		boolean result = false;
		try {
			// LIMIT 0 reads no rows but still exposes the column names to getColumnIndex.
			mCursor = mSQLite.rawQuery(" SELECT * FROM " + tableName
					+ " LIMIT 0", null);
			result = mCursor != null && mCursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			result = false;
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		// A missing column is added as VARCHAR(10); the return value tells whether it existed
		// before.
		if (!result) {
			String createSQLTemp = " ALTER TABLE " + tableName + " ADD "
					+ columnName + " VARCHAR(10)";
			mSQLite.execSQL(createSQLTemp);
		}
		return result;
	}

}
