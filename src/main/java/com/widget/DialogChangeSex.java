/*
 * Edits the child's sex as 0 or 1 through a two-button RadioGroup. Like the name dialog,
 * createDialog checks the cached "allWatchList". If devices are present, it opens the dialog. If
 * there are none, it opens DialogAddWatch. If the cache can't be parsed, it shows a toast and
 * refreshes through WatchListTask. sendData skips the request when the value is unchanged, and
 * otherwise posts all attributes with the new value, telling the context "updateSex" on a retCode
 * of 0.
 */
package com.widget;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.bean.WatchListBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.OnfinishDataListener;
import com.task.data.WatchListTask;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.Callback;
import task.GetDataByPostTask;

public class DialogChangeSex {

	public MyDialog dialog;
	Context mContext;
	/**
	 * Set in createDialog and read in sendData, so sendData depends on the dialog having been
	 * built by the first branch.
	 */
	RadioGroup rg;
	OnfinishDataListener finishDataListener;

	public DialogChangeSex(Context mContext) {
		this.mContext = mContext;
		finishDataListener = (OnfinishDataListener) mContext;
	}

	public void createDialog(final CommenBean tempBean) {
		String dataString = HelpTools.getXml("allWatchList");
		WatchListBean bean = ParmsJson.stringToGson(
				dataString, new TypeToken<WatchListBean>() {
				}.getType());
		if (bean != null && bean.getRelateRes().size() > 0) {
			dialog = new MyDialog(mContext, R.layout.dialog_sex);
			dialog.setCancelButton(R.id.tbt_right);
			rg = (RadioGroup) dialog.getView().findViewById(R.id.rg);
			// Only sex 1 checks the second button; any other value leaves the buttons as the
			// layout inflates them.
			if (1 == tempBean.getSex()) {
				((RadioButton) rg.getChildAt(1)).setChecked(true);
			}
			TextView tbt_left = (TextView) dialog.getView().findViewById(
					R.id.tbt_left);
			tbt_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendData(tempBean);
				}
			});
			dialog.showDialog();
		} else if (bean != null && bean.getRelateRes().size() == 0) {
			DialogAddWatch addView = new DialogAddWatch(mContext);
			addView.show();
		} else {
			HelpTools.ShowByStr(mContext, "网络原因，请稍后重试！");
			new WatchListTask(mContext, null).start("allWatchList", true);
		}

	}

	private void sendData(final CommenBean bean) {
		int sex = 0;
		// A checked second child gives sex 1; otherwise sex stays 0, including when neither button
		// is checked.
		if (((RadioButton) rg.getChildAt(1)).isChecked()) {
			sex = 1;
		}
		if (sex == bean.getSex()) {
			dialog.dismiss();
			HelpTools.ShowByStr(mContext, "性别保存成功！");
		} else {
			// Copied into a final local so the anonymous callback can read it.
			final int newSex = sex;
			String[] params = new String[] {
					HelpTools.getUrl("baseController/setWatchAttr"),
					"resId," + bean.getResId(), "appType,1",
					"birthday," + bean.getBirthday(), "sex," + sex,
					"grade," + bean.getGrade(),
					"subsNumber," + bean.getSubsNumber(),
					"locateInterval," + bean.getLocateInterval(),
					"name," + bean.getName() };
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
							finishDataListener.OnFinishData("updateSex", newSex);
						}

					} else {
						HelpTools.ShowByStr(mContext, "性别保存失败！");
					}
				}
			}, mContext).execute(params);
		}
	}
}
