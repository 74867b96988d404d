/*
 * Checks mobile numbers against one precompiled pattern; null input returns false instead of
 * throwing.
 */
package util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class MyRegExpUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为11位手机号码：1开头，第二位3-9
	 */
	public static boolean checkMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		return MOBILE.matcher(mobile).matches();
	}
}
