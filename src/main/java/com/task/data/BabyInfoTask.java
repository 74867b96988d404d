/*
 * Fetches a watch's attributes from the server by resource id. When the answer still belongs to
 * the current watch, it caches the phone number and name locally, then passes the parsed bean to
 * the listener.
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

public class BabyInfoTask extends BaseTask {
	private String resId;

	public BabyInfoTask(Context mContext, OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);
	}

	public void start(String tag, String resId) {
		// An empty id sends no request, so the listener is never called.
		if (!TextUtils.isEmpty(resId)) {
			this.resId=resId;
			String[] params = new String[] {
					HelpTools.getUrl("baseController/getWatchAttr"),
					"resId,"+resId,
					"appType,1",
					"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg())};
			loadDataTask(tag, params);
		}
	}

	@Override
	void parmsJson(String tag,String result) {
		CommenBean bean=ParmsJson.stringToGson(result, new TypeToken<CommenBean>() {}.getType());
		// This skips the cache update when the user switched to another watch while the request
		// was running. The listener still gets the bean, which may be null.
		if(bean !=null && resId.equals(HelpTools.getXml("currentWatchId"))){
			HelpTools.insertXml("currentPhoneNumber", bean.getSubsNumber());
			HelpTools.insertXml("currentWatchName", bean.getName());
		}
		if(onfinishDataListener!=null && !getIsStopTask()){
			onfinishDataListener.OnFinishData(tag, bean);
		}
	}
}
