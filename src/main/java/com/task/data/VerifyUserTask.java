/*
 * Asks the server whether a login name is registered, sending the push client id with the request,
 * and reports the reply parsed as a CommenBean to the listener. An empty phone skips the request,
 * so the caller still gets a callback for its tag, carrying whatever parsing null returns.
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

public class VerifyUserTask extends BaseTask {

	public VerifyUserTask(Context mContext,
			OnfinishDataListener onfinishDataListener) {
		super(mContext, onfinishDataListener);
	}

	public void start( String tag,String phone) {
		if (TextUtils.isEmpty(phone)) {
			// The listener is called synchronously here, before start returns.
			parmsJson(tag, null);
			return;
		}
		String[] params = new String[4];
		params[0] = HelpTools.getUrl("baseController/isLoginNameRegisted");
		params[1] = "loginName," + phone;
		params[2] = "appType,1";
		params[3] = "clientId,"
				+ PushManager.getInstance().getClientid(MyApp.getMg());
		loadDataTask(tag, params);
	}

	@Override
	void parmsJson(String tag, String result) {
		CommenBean bean;
		bean = ParmsJson.stringToGson(result, new TypeToken<CommenBean>() {
		}.getType());
		if (onfinishDataListener != null && !getIsStopTask()) {
			onfinishDataListener.OnFinishData(tag, bean);
		}

	}

}
