package com.wheel.select_time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	/**
	 * True only when the whole text is a real date in the pattern, e.g. "2015-02-30" is not.
	 */
	public static boolean isDate(String date, String pattern) {
		if (TextUtils.isEmpty(date) || TextUtils.isEmpty(pattern)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.format(format.parse(date)).equals(date);
		} catch (ParseException e) {
			return false;
		}
	}
}
