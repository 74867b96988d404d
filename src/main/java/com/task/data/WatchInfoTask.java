/*
 * Loads the info for one watch, from the string stored under the tag unless isToAgain forces a
 * network request. The parsed CommenBean is given to the listener. The raw reply is also stored as
 * "currentWatchInfo", but only when this resId is the currently selected watch.
 */
package com.task.data;

import android.content.Context;
import android.text.TextUtils;

import com.bean.CommenBean;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;

public class WatchInfoTask extends BaseTask {
	private String resId = null;

	public WatchInfoTask(Context mContext,
			OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);

	}

	public void start(String tag, Boolean isToAgain, String resId) {
		// An empty resId returns at once, with no callback for the tag.
		if (TextUtils.isEmpty(resId)) {
			return;
		}
		// Kept in a field because parmsJson runs later, after the request, and needs it to compare
		// against the selected watch.
		this.resId = resId;
		String result = HelpTools.getXml(tag);
		if (!TextUtils.isEmpty(result) && !isToAgain) {
			parmsJson(tag, result);
		} else {
			String[] params = new String[5];
			params[0] = HelpTools.getUrl("alarmController/getWatchInfo");
			params[1] = "resId," + resId;
			params[2] = "loginName," + HelpTools.getXml("loginNumber");
			params[3] = "clientId,"
					+ PushManager.getInstance().getClientid(MyApp.getMg());
			params[4] = "appType,1";
			loadDataTask(tag, params);
		}
	}

	@Override
	void parmsJson(String tag, String result) {
		CommenBean bean;
		bean = ParmsJson.stringToGson(result, new TypeToken<CommenBean>() {
		}.getType());
		// 用于判断是否当前选中的设备
		if (bean != null
				&& resId.equals(HelpTools.getXml("currentWatchId"))) {
			// The raw JSON is stored rather than the bean, so readers of this key parse it
			// themselves.
			HelpTools.insertXml("currentWatchInfo", result);
		}
		if (onfinishDataListener != null && !getIsStopTask()) {
			onfinishDataListener.OnFinishData(tag, bean);
		}

	}

}
