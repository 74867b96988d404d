/*
 * Supplies the current watch's location as a parsed CommenBean. When the local store already holds
 * a non-empty string under the tag and no refresh is forced, it reuses that string. Otherwise it
 * requests the location from the server.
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

public class LocationTask extends BaseTask {
	public LocationTask(Context mContext , OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);
	}

	public void start(String tag, Boolean isToAgain) {
		String result=HelpTools.getXml(tag);
		
		// Cached case: parmsJson runs synchronously, so the listener is called before start
		// returns. Without a cache or a stored watch id, no request is made and the listener is
		// never called.
		if(TextUtils.isEmpty(result) || isToAgain){
			String resId = HelpTools.getXml("currentWatchId");
			if (!TextUtils.isEmpty(resId)) {
				String[] params = new String[] {
						HelpTools.getUrl("locationController/location"),
						"resId,"+resId,
						"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg()),
						"appType,1",
						"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg())};
				loadDataTask(tag, params);
			}
		}else{
			parmsJson(tag, result);
		}

	}

	@Override
	void parmsJson(String tag,String result) {
		CommenBean bean=ParmsJson.stringToGson(result, new TypeToken<CommenBean>() {}.getType());
		if(onfinishDataListener!=null && !getIsStopTask()){
			onfinishDataListener.OnFinishData(tag,bean);
		}
	}
}
