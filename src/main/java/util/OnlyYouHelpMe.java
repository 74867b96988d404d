/*
 * Static helpers for network state, empty strings, and reading or writing images in
 * ConfigManager.path. Both image methods build their paths from that directory, so it has to be
 * set before they are called.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

public class OnlyYouHelpMe {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 读取ConfigManager.path下的图片，按2的幂缩小到不超过maxPixels个像素；文件不存在时返回null
	 */
	public static Bitmap revitionImageSize(String name, int maxPixels) {
		String filePath = ConfigManager.path + name;
		if (!new File(filePath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		// Doubles the sample size until the decoded pixel count fits. E.g. a 4000x3000 file with
		// maxPixels 1,000,000 gives 12,000,000 at 1, then 3,000,000 at 2, then 750,000 at 4, so 4
		// is used. The long cast keeps the product from overflowing int.
		while ((long) (options.outWidth / sampleSize)
				* (options.outHeight / sampleSize) > maxPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 把图片以JPEG保存到ConfigManager.path下
	 */
	public static void saveImege(String name, Bitmap bitmap) {
		File dir = new File(ConfigManager.path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
	}
}
