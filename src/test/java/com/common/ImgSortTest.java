/*
 * Checks ImgSort against the replacement server, which serves a stored 24x16 PNG. The first view
 * gets the launcher icon at once and the decoded picture later. A view whose last request was an
 * empty address keeps the icon after its earlier download ends. A later request for the same
 * address gets the very same Bitmap object, and an empty address shows the icon straight away.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.AppTestBase;
import com.ralnolio.R;
import com.util.MyConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** ImgSort shows the default picture, then the loaded one; a second call takes it from the cache. */
public class ImgSortTest extends AppTestBase {

	@Test
	public void defaultThenLoadedThenCached() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO writes a real PNG so the app's decoder has readable bytes; the 24x16 size is
		// what the check after loading compares.
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		synchronized (server.store()) {
			server.store().files.put("head_3520010001.png", png.toByteArray());
		}
		String url = MyConfig.SERVICE + "download/head_3520010001.png";
		ImgSort imgSort = new ImgSort(RuntimeEnvironment.getApplication());
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		imgSort.loadImageViews(url, first, true);
		assertEquals(R.drawable.ic_launcher, shadowOf(first.getDrawable()).getCreatedFromResId());
		// a row view reused for an entry without a picture keeps the default when the load ends
		ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
		imgSort.loadImageViews(url, reused, true);
		imgSort.loadImageViews("", reused, true);
		// Once first has changed, the download has finished, so the check on reused below runs
		// after its pending load came back.
		waitFor(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
		assertEquals(R.drawable.ic_launcher, shadowOf(reused.getDrawable()).getCreatedFromResId());
		Bitmap loaded = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertTrue(loaded.getWidth() == 24 && loaded.getHeight() == 16);
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		imgSort.loadImageViews(url, second, true);
		// assertSame rather than equals: the second view must get the cached object, not a fresh
		// download.
		assertSame(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());
		ImageView none = new ImageView(RuntimeEnvironment.getApplication());
		imgSort.loadImageViews("", none, true);
		assertEquals(R.drawable.ic_launcher, shadowOf(none.getDrawable()).getCreatedFromResId());
	}
}
