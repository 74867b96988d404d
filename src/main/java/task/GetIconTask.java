/*
 * Downloads one image off the main thread and returns (url, bitmap) on the main thread. The URL
 * comes back as the first item so a caller can match the result to its request. A non-200 status,
 * an exception or an undecodable stream all leave the bitmap null.
 */
package task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按地址下载图片。回调在主线程收到(地址, 图片)，下载或解码失败时图片为null。
 */
public class GetIconTask extends AsyncTask<String, Integer, Pair<String, Bitmap>> {
	private Callback<Pair<String, Bitmap>> callback;

	public GetIconTask(Callback<Pair<String, Bitmap>> callback, Context mContext) {
		this.callback = callback;
	}

	@Override
	protected Pair<String, Bitmap> doInBackground(String... params) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// With any other status the stream is never read and the bitmap stays null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return Pair.create(params[0], bitmap);
	}

	@Override
	protected void onPostExecute(Pair<String, Bitmap> result) {
		if (callback != null) {
			callback.onFinish(result);
		}
	}
}
