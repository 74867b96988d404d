/*
 * Requests the fence query for one resId through loadDataTask, whose first parameter is the URL
 * and whose other parameters are comma-joined name and value pairs. parmsJson parses the reply
 * into a SafeAreaBean and passes it to the listener with the tag, unless the task has been
 * stopped.
 */
package com.task.data;

import android.content.Context;

import com.bean.SafeAreaBean;
import com.google.gson.reflect.TypeToken;
import com.util.HelpTools;
import com.util.ParmsJson;

public class SafeAreaTask extends BaseTask {

	public SafeAreaTask(Context mContext,
			OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);
	}

	public void start(String tag,String resId) {
		String[] params = new String[3];
		params[0] = HelpTools.getUrl("locationController/fenceQry");
		params[1] = "resId," + resId;
		params[2] = "appType,1";
		loadDataTask(tag, params);
	}

	@Override
	void parmsJson(String tag, String result) {
		SafeAreaBean bean = ParmsJson.stringToGson(result,
				new TypeToken<SafeAreaBean>() {
				}.getType());
		if (onfinishDataListener != null && !getIsStopTask()) {
			onfinishDataListener.OnFinishData(tag, bean);
		}

	}

}
