/*
 * Holds app-wide settings: the server base URL, which the "watch.service" system property can
 * override, and the external-storage folder for downloaded files.
 */
package com.util;

import android.os.Environment;

import java.io.File;

public class MyConfig {
	public static final String SERVICE = System.getProperty("watch.service", "http://api.service.example/");
	public static String path = Environment.getExternalStorageDirectory()
			+ File.separator + "watchapp" + File.separator; // 文件存储路径
	public static final int[] LoginType={1,2,3};
}
