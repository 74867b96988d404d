/*
 * Sends a form POST off the main thread and hands (tag, reply) back on it. doInBackground builds a
 * UTF-8 urlencoded body from params[1] onwards, posts it to params[0] and reads the reply as
 * UTF-8. A status other than 200 or any exception gives null. onPostExecute then passes the pair
 * to the callback if one was given.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 以POST表单方式请求服务器。params[0]为地址，其余每项为"name,value"（在第一个逗号处分开），
 * 空的项跳过。回调在主线程收到(tag, 返回内容)，请求失败时返回内容为null。
 */
public class GetDataByPostTask extends AsyncTask<String, Integer, String> {
	private Callback<Pair<String, String>> callback;
	/**
	 * Passed back unchanged as the pair's first item, so one callback can tell several requests
	 * apart; it is null with the two-argument constructor.
	 */
	private String tag;

	public GetDataByPostTask(Callback<Pair<String, String>> callback, Context mContext) {
		this(callback, mContext, null);
	}

	public GetDataByPostTask(Callback<Pair<String, String>> callback, Context mContext, String tag) {
		this.callback = callback;
		this.tag = tag;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Starts at 1 because index 0 is the address; e.g. "phone,137,x" becomes
			// phone=137%2Cx, since only the first comma splits name from value.
			for (int i = 1; i < params.length; i++) {
				if (TextUtils.isEmpty(params[i])) {
					continue;
				}
				int index = params[i].indexOf(',');
				String name = index < 0 ? params[i] : params[i].substring(0, index);
				String value = index < 0 ? "" : params[i].substring(index + 1);
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known before sending, so it is streamed with a fixed
			// Content-Length rather than buffered by the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			// Any other status, such as 201 or 500, returns null just as a network failure does,
			// so the callback cannot tell the two apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread;
			while ((numread = is.read(buf)) != -1) {
				bos.write(buf, 0, numread);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback != null) {
			callback.onFinish(Pair.create(tag, result));
		}
	}
}
