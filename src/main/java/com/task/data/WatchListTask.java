/*
 * Loads the watches related to the logged-in user, either from the string stored under the tag or
 * from the network when isToAgain is set or nothing is stored. parmsJson also chooses the first
 * watch as the current one if none is recorded yet. It saves a non-empty list for later runs.
 */
package com.task.data;

import android.content.Context;
import android.text.TextUtils;

import com.bean.WatchListBean;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;

public class WatchListTask extends BaseTask {

	public WatchListTask(Context mContext, OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);

	}

	public void start(String tag, Boolean isToAgain) {
		String result = HelpTools.getXml(tag);
		if (!TextUtils.isEmpty(result) && !isToAgain) {
			// A stored list is reported with the tag "allWatchList", not the caller's tag.
			parmsJson("allWatchList", result);
		} else {
			String[] params = new String[4];
			params[0] = HelpTools.getUrl("baseController/getRelateWatchList");
			params[1] = "loginName," + HelpTools.getXml("loginNumber");
			params[2] = "appType,1";
			params[3] = "clientId,"
					+ PushManager.getInstance().getClientid(MyApp.getMg());
			loadDataTask(tag, params);
		}
	}

	@Override
	void parmsJson(String tag, String result) {
		WatchListBean bean = ParmsJson.stringToGson(result, new TypeToken<WatchListBean>() {
		}.getType());
		// 添加当前手表
		String currentWatchId = HelpTools.getXml("currentWatchId");
		String currentWatchName = HelpTools.getXml("currentWatchName");
		// Only when the saved id or name is empty. An existing selection is never replaced, even
		// if it is missing from the new list.
		if (TextUtils.isEmpty(currentWatchId) || TextUtils.isEmpty(currentWatchName)) {
			if (bean != null && bean.getRelateRes().size() != 0) {
				HelpTools.insertXml("currentWatchId", bean.getRelateRes().get(0).getResId());
				HelpTools.insertXml("currentWatchName", bean.getRelateRes().get(0).getName());
			}
		}
		// An empty list leaves the earlier stored list and the "IsHasDevice" value untouched.
		if(bean!=null && bean.getRelateRes().size()>0){
			HelpTools.insertXml("allWatchList", result);
			HelpTools.insertXml("IsHasDevice", "2");
		}
		if (onfinishDataListener != null && !getIsStopTask()) {
			onfinishDataListener.OnFinishData(tag, bean);
		}

	}

}
