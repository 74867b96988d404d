/*
 * Feedback screen: the confirm button sends the typed text, along with the current watch id and
 * phone number, to the advice endpoint and closes the screen once the server accepts it.
 */
package com.renmetix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.GetDataByPostTask;

/**
 * 意见反馈
 */
public class Set_FeedBack extends BaseActivity {

	Button bt_summit;
	EditText text_content;

	@Override
	public Object getChildView() {
		return R.layout.set_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("意见反馈");
		text_content = (EditText) findViewById(R.id.text_content);
		bt_summit = (Button) findViewById(R.id.bt_confirm);
		bt_summit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg();
			}
		});

	}

	/**
	 * 发送反馈内容
	 */
	private void sendMsg() {

		// Empty input only shows a notice; no request is sent.
		if (TextUtils.isEmpty(text_content.getText())) {
			HelpTools.ShowByStr(this, "内容不能为空！");
		} else {
			String[] params = new String[6];
			params[0] = HelpTools.getUrl("baseController/adviceResponse");
			params[1] = "resId," + HelpTools.getXml("currentWatchId");
			// The sender is the stored currentPhoneNumber value.
			params[2] = "loginName," + HelpTools.getXml("currentPhoneNumber");
			params[3] = "advice," + text_content.getText();
			params[4] = "appType," + "1";
			params[5] = "clientId,"+PushManager.getInstance().getClientid(MyApp.getMg());
			// The progress dialog opens before the request and is closed first in the callback,
			// before the reply is parsed.
			Progress.createDialog(R.string.progress_sendAdvice);
			new GetDataByPostTask(new task.Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					Progress.close();
					CommenBean bean = ParmsJson.stringToGson(t.second,
							new TypeToken<CommenBean>() {
							}.getType());
					// retCode 0 closes the screen; the server message is shown either way, and an
					// unparsed reply shows nothing.
					if (bean != null) {
						if (bean.getRetCode() == 0) {
							finish();
						}
						HelpTools.ShowByStr(Set_FeedBack.this,
								bean.getRetMsg());
					}
				}
			}, this).execute(params);

		}
	}

}
