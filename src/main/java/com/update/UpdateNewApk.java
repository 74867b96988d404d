/*
 * Checks the server for a newer build and installs it. checkNewVersion posts to getNewVersion and
 * compares the reply's versionCode with the installed one; if the server's is higher, it shows a
 * dialog. Confirming starts DownApkTask, which saves the file under MyConfig.path off the main
 * thread and then opens the package installer.
 */
package com.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.google.gson.reflect.TypeToken;
import com.util.HelpTools;
import com.util.MyConfig;
import com.util.ParmsJson;
import com.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import task.Callback;
import task.GetDataByPostTask;

/**
 * 检查新版本：服务器的versionCode大于本应用的时提示更新，确认后下载安装包到MyConfig.path并打开安装
 */
public class UpdateNewApk {
	private Context mContext;

	public UpdateNewApk(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * @param isShowNotice 已是最新版本时是否提示
	 */
	public void checkNewVersion(final boolean isShowNotice) {
		String[] params = { HelpTools.getUrl("baseController/getNewVersion") };
		new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				VersionBean bean = ParmsJson.stringToGson(t.second,
						new TypeToken<VersionBean>() {
						}.getType());
				// A null bean (an unparsable reply) or a non-zero retCode ends the check with no
				// message, even when isShowNotice is true.
				if (bean == null || bean.retCode != 0) {
					return;
				}
				// Only a strictly larger code prompts: server 12 against installed 12 takes the
				// notice path, while 13 shows the dialog.
				if (bean.versionCode > getVersionCode()) {
					showUpdateDialog(bean);
				} else if (isShowNotice) {
					HelpTools.ShowByStr(mContext, "已是最新版本");
				}
			}
		}, mContext).execute(params);
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 when the app's own package is not found makes any positive server code
			// count as newer.
			return 0;
		}
	}

	private void showUpdateDialog(final VersionBean bean) {
		// A dialog cannot be shown on a finishing activity, so the prompt is dropped if the reply
		// arrives after the screen has started closing.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		final MyDialog dialog = new MyDialog(mContext, R.layout.update_apk_notice);
		TextView text_notice = (TextView) dialog.getView().findViewById(
				R.id.text_notice);
		text_notice.setText("发现新版本" + (bean.versionName == null ? "" : bean.versionName)
				+ "，是否立即更新？");
		dialog.setCancelButton(dialog.getView().findViewById(R.id.bt_cancle));
		dialog.getView().findViewById(R.id.bt_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						HelpTools.ShowByStr(mContext, "开始下载新版本…");
						new DownApkTask().execute(bean.url);
					}
				});
		dialog.showDialog();
	}

	/**
	 * 下载安装包，完成后打开安装界面
	 */
	private class DownApkTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				File dir = new File(MyConfig.path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The name is the URL path's last segment, and anything not ending in .apk becomes
				// update.apk. For example, /files/app.apk keeps app.apk, while /download?id=3
				// gives update.apk. An existing file with that name is overwritten.
				String name = new File(url.getPath()).getName();
				if (!name.endsWith(".apk")) {
					name = "update.apk";
				}
				File apkFile = new File(dir, name);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				conn.disconnect();
				return apkFile;
			} catch (Exception e) {
				// Any exception, including a timeout, yields null, as a non-200 status does above;
				// onPostExecute turns null into the failure message.
				return null;
			}
		}

		@Override
		protected void onPostExecute(File apkFile) {
			if (apkFile == null) {
				HelpTools.ShowByStr(mContext, "新版本下载失败！");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			// NEW_TASK lets the install screen start even when mContext is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * getNewVersion的返回
	 */
	private static class VersionBean {
		int retCode;
		int versionCode;
		String versionName;
		String url;
	}
}
