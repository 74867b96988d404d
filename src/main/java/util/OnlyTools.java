/*
 * Two static helpers: one creates the configured file directory if it is missing, the other reads
 * the screen size from display metrics.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public class OnlyTools {

	/**
	 * 创建应用的文件目录ConfigManager.path
	 */
	public static void creatFilePath(Context context) {
		// Before ConfigManager.path is assigned this does nothing.
		if (ConfigManager.path == null) {
			return;
		}
		File file = new File(ConfigManager.path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 屏幕尺寸（像素），type为0取宽度，1取高度
	 */
	public static int getScreenInfo(Context context, int type) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (type == 0) {
			return dm.widthPixels;
		}
		return dm.heightPixels;
	}
}
