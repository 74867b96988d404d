/*
 * Edits the watch's phone number. The dialog is prefilled with the current subsNumber. On save,
 * MyRegExpUtil.checkMobile checks the number, and a valid one is posted with all other attributes
 * to setWatchAttr. On a retCode of 0, the context, which must implement OnfinishDataListener,
 * receives "updatePhone" with the new number.
 */
package com.widget;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.OnfinishDataListener;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.Callback;
import task.GetDataByPostTask;

import util.MyRegExpUtil;

public class DialogChangePhone {

	public MyDialog dialog;
	Context mContext;
	OnfinishDataListener finishDataListener;

	public DialogChangePhone(Context mContext) {
		this.mContext = mContext;
		finishDataListener = (OnfinishDataListener) mContext;
	}

	public void createDialog(final CommenBean tempBean) {
		dialog = new MyDialog(mContext, R.layout.dialog_one_edit);
		dialog.setCancelButton(R.id.tbt_right);
		TextView text_title = (TextView) dialog.getView().findViewById(
				R.id.text_title);
		final TextView edit_phone = (TextView) dialog.getView().findViewById(
				R.id.edit_phone);
		text_title.setText("设置宝贝手表的手机号码");
		TextView tbt_left = (TextView) dialog.getView().findViewById(
				R.id.tbt_left);
		edit_phone.setText(tempBean.getSubsNumber());
		tbt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendNumber(String.valueOf(edit_phone.getText()), tempBean);
			}
		});
		dialog.showDialog();
	}

	private void sendNumber(final String number, final CommenBean tempBean) {
		// An invalid number leaves the dialog open with a toast; unlike the name and sex dialogs,
		// an unchanged valid number is still sent.
		if (!(MyRegExpUtil.checkMobile(number))) {
			HelpTools.ShowByStr(mContext, "请填写正确的手机号码！");
		} else {
			// The dialog closes before the request, so a failed save shows only a toast and the
			// user must reopen the dialog to retry.
			dialog.dismiss();
			// All other attributes are copied from tempBean so that only subsNumber changes on the
			// server.
			String[] params = new String[] {
					HelpTools.getUrl("baseController/setWatchAttr"),
					"resId," + tempBean.getResId(), "appType,1",
					"birthday," + tempBean.getBirthday(),
					"sex," + tempBean.getSex(), "grade,"
							+ tempBean.getGrade(), "subsNumber,"
							+ number, "locateInterval,"+tempBean.getLocateInterval(),
					"name," + tempBean.getName() };
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> t) {
					CommenBean bean = ParmsJson.stringToGson(
							t.second, new TypeToken<CommenBean>() {
							}.getType());
					if (bean != null && bean.getRetCode() == 0) {
						dialog.dismiss();
						HelpTools.ShowByStr(mContext, bean.getRetMsg());
						if (finishDataListener != null) {
							finishDataListener.OnFinishData("updatePhone",
									number);
						}
					} else {
						HelpTools.ShowByStr(mContext, "号码保存失败！");
					}
				}
			}, mContext).execute(params);
		}
	}

}
