/*
 * A lazily created singleton that turns a Drawable into a Bitmap. A BitmapDrawable's existing
 * bitmap is returned as is; any other drawable is drawn into a new bitmap.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片处理
 */
public class PicHelp {
	private static PicHelp instance;

	public static PicHelp getInstance() {
		if (instance == null) {
			instance = new PicHelp();
		}
		return instance;
	}

	/**
	 * Drawable转为Bitmap
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1
		// pixel; a plain color drawable thus becomes 1x1.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		// Anything not reported as fully opaque keeps an alpha channel; opaque drawables use the
		// smaller 565 format.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
