package com.widget;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.google.gson.reflect.TypeToken;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.Callback;
import task.GetDataByPostTask;

import util.MyRegExpUtil;

/**
 * Online listening: the current watch calls back the number in the edit field, which starts with
 * the number handed in.
 */
public class DialogOnlineListen {

	public MyDialog dialog;
	Context mContext;

	public DialogOnlineListen(Context mContext) {
		this.mContext = mContext;
	}

	public void createDialog(String phone) {
		dialog = new MyDialog(mContext, R.layout.dialog_online_listener);
		dialog.setCancelButton(R.id.tbt_right);
		final EditText edit_phone = (EditText) dialog.getView().findViewById(
				R.id.edit_phone);
		edit_phone.setText(phone);
		dialog.getView().findViewById(R.id.tbt_left)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendData(String.valueOf(edit_phone.getText()));
					}
				});
		dialog.showDialog();
	}

	private void sendData(String phoneNum) {
		// An invalid number keeps the dialog open for correction.
		if (!MyRegExpUtil.checkMobile(phoneNum)) {
			HelpTools.ShowByStr(mContext, "请输入正确的手机号码！");
		} else {
			dialog.dismiss();
			String[] params = { HelpTools.getUrl("interactiveController/onlineListen"),
					"resId," + HelpTools.getXml(HelpTools.CurrentWatchId),
					"phoneNum," + phoneNum };
			new GetDataByPostTask(new Callback<Pair<String, String>>() {
				@Override
				public void onFinish(Pair<String, String> t) {
					CommenBean bean = ParmsJson.stringToGson(
							t.second, new TypeToken<CommenBean>() {
							}.getType());
					// The server message is shown whatever the retCode; an unparseable reply
					// shows nothing.
					if (bean != null) {
						HelpTools.ShowByStr(mContext, bean.getRetMsg());
					}
				}
			}, mContext).execute(params);
		}
	}
}
