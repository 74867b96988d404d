/*
 * Edits the watch's nickname. createDialog first parses the cached "allWatchList" JSON. If there
 * is at least one related device, it opens an edit dialog prefilled with the current name. If
 * there are none, it shows DialogAddWatch. If the cache can't be parsed, it shows a retry toast
 * and starts WatchListTask to refresh it. sendName rejects empty input, skips the request when the
 * name is unchanged, and otherwise posts all attributes with the new name. On success it notifies
 * the context and updates the cached name in preferences and the local database.
 */
package com.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.bean.WatchListBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.OnfinishDataListener;
import com.task.data.WatchListTask;
import com.util.DataBaseMine;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.Callback;
import task.GetDataByPostTask;

public class DialogChangeName {

	public MyDialog dialog;
	Context mContext;
	OnfinishDataListener finishDataListener;

	public DialogChangeName(Context mContext) {
		this.mContext = mContext;
		// The cast throws ClassCastException unless the context implements OnfinishDataListener.
		finishDataListener = (OnfinishDataListener) mContext;
	}

	public void createDialog(final CommenBean tempBean) {
		String dataString = HelpTools.getXml("allWatchList");
		WatchListBean bean = ParmsJson.stringToGson(
				dataString, new TypeToken<WatchListBean>() {
				}.getType());
		if (bean != null && bean.getRelateRes().size() > 0) {
			dialog = new MyDialog(mContext, R.layout.dialog_one_edit);
			dialog.setCancelButton(R.id.tbt_right);
			TextView text_title = (TextView) dialog.getView().findViewById(
					R.id.text_title);
			final TextView edit_phone = (TextView) dialog.getView()
					.findViewById(R.id.edit_phone);
			text_title.setText("设置昵称");
			// The edit_phone field is reused for a name: its hint is cleared and its input type
			// set to plain text.
			edit_phone.setHint("");
			edit_phone.setInputType(InputType.TYPE_CLASS_TEXT);
			TextView tbt_left = (TextView) dialog.getView().findViewById(
					R.id.tbt_left);

			tbt_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On empty input the dialog stays open with a toast, so the user can type
					// again.
					sendName(String.valueOf(edit_phone.getText()), tempBean);
				}
			});
			edit_phone.setText(tempBean.getName());
			dialog.showDialog();
		} else if (bean != null && bean.getRelateRes().size() == 0) {
			DialogAddWatch addView = new DialogAddWatch(mContext);
			addView.show();
		} else {
			HelpTools.ShowByStr(mContext, "网络原因，请稍后重试！");
			new WatchListTask(mContext, null).start("allWatchList", true);
		}

	}

	private void sendName(final String name, final CommenBean tempBean) {
		if (TextUtils.isEmpty(name)) {
			HelpTools.ShowByStr(mContext, "请填写昵称后保存");
		} else {
			// An unchanged name is reported as saved without a request.
			if (name.equals(tempBean.getName())) {
				dialog.dismiss();
				HelpTools.ShowByStr(mContext, "昵称保存成功！");
			} else {
				String[] params = new String[] {
						HelpTools.getUrl("baseController/setWatchAttr"),
						"resId," + tempBean.getResId(), "appType,1",
						"birthday," + tempBean.getBirthday(),
						"sex," + tempBean.getSex(),
						"grade," + tempBean.getGrade(),
						"subsNumber," + tempBean.getSubsNumber(),
						"locateInterval," + tempBean.getLocateInterval(),
						"name," + name };
				new GetDataByPostTask(new Callback<Pair<String, String>>() {

					@Override
					public void onFinish(Pair<String, String> t) {

						CommenBean bean = ParmsJson.stringToGson(
								t.second, new TypeToken<CommenBean>() {
								}.getType());
						if (bean != null && bean.getRetCode() == 0) {
							dialog.dismiss();
							HelpTools.ShowByStr(mContext, bean.getRetMsg());
							// The preference and database updates sit inside this check, so they
							// run only when a listener is present.
							if (finishDataListener != null) {
								finishDataListener.OnFinishData("updateName",
										name);
								// Only when the edited watch matches the stored currentWatchId is
								// the cached display name replaced.
								if (tempBean.getResId().equals(
										HelpTools.getXml("currentWatchId"))) {
									HelpTools.insertXml("currentWatchName",
											name);
								}
								// 修改数据缓存
								DataBaseMine dataMine = new DataBaseMine(mContext);
								dataMine.changeAllValueByResId("name", name,
										tempBean.getResId());
							}
						} else {
							HelpTools.ShowByStr(mContext, "昵称保存失败！");
						}
					}
				}, mContext).execute(params);
			}
		}
	}

}
