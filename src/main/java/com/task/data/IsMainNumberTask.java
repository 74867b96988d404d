/*
 * Asks the server whether the logged-in user is the guardian of a given watch.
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

// 验证是否是主号码
public class IsMainNumberTask extends BaseTask {
	/**
	 * The id is kept so the answer can be checked against the current watch when it arrives.
	 */
	private String resId;

	public IsMainNumberTask(Context mContext, OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);
	}

	public void start(String tag, String resId) {
		// An empty id sends no request, so the listener is never called.
		if (!TextUtils.isEmpty(resId)) {
			this.resId=resId;
			String[] params = new String[] { HelpTools.getUrl("baseController/isWatchGuardian"),"appType,1",
					"resId,"+resId,
					"loginName,"+HelpTools.getXml("loginNumber"),
					"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg())};
			loadDataTask(tag, params);
		}
	}

	@Override
	void parmsJson(String tag,String result) {
		CommenBean bean=ParmsJson.stringToGson(result, new TypeToken<CommenBean>() {}.getType());
		// Also refreshes the cached phone number and name, but only if the queried watch is still
		// the current one. The listener gets the bean, which may be null, whatever the outcome of
		// this check.
		if(bean !=null && resId.equals(HelpTools.getXml("currentWatchId"))){
			HelpTools.insertXml("currentPhoneNumber", bean.getSubsNumber());
			HelpTools.insertXml("currentWatchName", bean.getName());
		}
		if(onfinishDataListener!=null && !getIsStopTask()){
			onfinishDataListener.OnFinishData(tag, bean);
		}
	}
}
