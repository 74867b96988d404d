/*
 * Requests the phone book of the current watch for the logged-in user and passes the parsed
 * ContactsBean, possibly null, to the listener unless the task has been closed.
 */
package com.task.data;

import android.content.Context;

import com.bean.ContactsBean;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;

public class ContactServiceTask extends BaseTask {
	public ContactServiceTask(Context mContext,
			OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);
	}

	/**
	 * The watch id and login name are read from local storage at call time, not passed in.
	 */
	public void start(String tag, Boolean isToAgain) {
		String[] params = new String[] {
				HelpTools.getUrl("configController/getPhoneBook"),
				"loginName,"+HelpTools.getXml("loginNumber"),
				"appType,1",
				"resId,"+HelpTools.getXml("currentWatchId"),
				"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg()) };
		loadDataTask(tag, params);
	}

	@Override
	void parmsJson(String tag,String result) {
		ContactsBean bean=ParmsJson.stringToGson(result, new TypeToken<ContactsBean>() {}.getType());
		if(onfinishDataListener!=null && !getIsStopTask()){
			onfinishDataListener.OnFinishData(tag, bean);
		}
	}
}
