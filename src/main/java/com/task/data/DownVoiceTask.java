/*
 * Downloads the file at the URL in params[0] into the MyConfig.path directory, creating the
 * directory if needed. The file is named after the last segment of the URL path, and any existing
 * file with that name is overwritten.
 */
package com.task.data;

import android.content.Context;
import android.os.AsyncTask;

import com.util.HelpTools;
import com.util.MyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownVoiceTask extends AsyncTask<String, String, String> {
	private Context mContext;
	private Boolean isLoading=false;

	public DownVoiceTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			isLoading = true;
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			File file = new File(MyConfig.path);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Concatenated without a separator, so MyConfig.path must end with one. Example: a URL
			// ending in "/a/b/voice.amr" saves to MyConfig.path + "voice.amr".
			String voicePath = MyConfig.path
					+ new File(url.getFile()).getName();
			File voiceFile = new File(voicePath);
			FileOutputStream fos = new FileOutputStream(voiceFile);
			int numread = 0;
			byte buf[] = new byte[1024];
			// Copies in 1024-byte chunks and checks the loading flag after each write.
			while (((numread = is.read(buf)) > 0)) {
				fos.write(buf, 0, numread);
				if(!isLoading){
					break;
				}
			}
			isLoading = false;
			fos.close();
			is.close();
		} catch (Exception e) {
			// Any failure, from the connection to writing the file, shows one generic message and
			// returns null.
			HelpTools.ShowByStr(mContext, "下载文件异常");
		}
		return null;
	}

}
