/*
 * Shows the watch's upload interval as a wheel of fixed minute values and saves the chosen value.
 * createDialog builds the dialog and preselects the current interval. The confirm button passes
 * the chosen minutes to sendData, which either closes at once or posts the full watch attributes
 * and on retCode 0 closes and tells the hosting context. The context must implement
 * OnfinishDataListener, and createDialog must run before sendData because it sets the dialog
 * field.
 */
package com.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.OnfinishDataListener;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.wheel.AbstractWheelTextAdapter;
import com.wheel.WheelView;

import task.Callback;
import task.GetDataByPostTask;

/**
 * Upload interval dialog: a wheel of minutes; the choice is saved as locateInterval and reported
 * under "updateTime".
 */
public class DialogChangeUpdateTime {

	/**
	 * 可选的上传频率（分钟）
	 */
	private static final int[] TIMES = { 1, 5, 10, 30, 60 };
	public MyDialog dialog;
	Context mContext;
	OnfinishDataListener finishDataListener;

	public DialogChangeUpdateTime(Context mContext) {
		this.mContext = mContext;
		// A context that does not implement the listener throws ClassCastException here.
		finishDataListener = (OnfinishDataListener) mContext;
	}

	public void createDialog(final CommenBean tempBean) {
		dialog = new MyDialog(mContext, R.layout.wheel_dialog);
		TextView tbt_confirm = (TextView) dialog.getView().findViewById(
				R.id.tbt_confirm);
		TextView text_title = (TextView) dialog.getView().findViewById(
				R.id.text_title);
		text_title.setText("设置上传频率");

		final WheelView wheel_select = (WheelView) dialog.getView()
				.findViewById(R.id.wheel_select);
		wheel_select.setWheelBackground(Color.parseColor("#00000000"));
		wheel_select.setWheelForeground(R.drawable.wheel_val_holo);
		wheel_select.setShadowColor(0, 0x88000000, 0);
		wheel_select.setViewAdapter(new MyWheelAdapter(mContext));
		// An interval that is not in the list leaves the wheel on the first entry.
		for (int i = 0; i < TIMES.length; i++) {
			// E.g. a stored interval of 10 selects index 2.
			if (TIMES[i] == tempBean.getLocateInterval()) {
				wheel_select.setCurrentItem(i);
			}
		}

		dialog.setCancelButton(R.id.tbt_cancel);
		tbt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel index maps straight back into TIMES, e.g. index 2 sends 10.
				sendData(TIMES[wheel_select.getCurrentItem()], tempBean);
			}
		});
		dialog.showDialog();
	}

	private void sendData(final int time, final CommenBean bean) {
		// An unchanged interval sends no request and reports success.
		if (time == bean.getLocateInterval()) {
			dialog.dismiss();
			HelpTools.ShowByStr(mContext, "上传频率保存成功！");
		} else {
			// The full attribute set is resent with only the interval replaced.
			String[] params = new String[] {
					HelpTools.getUrl("baseController/setWatchAttr"),
					"resId," + bean.getResId(), "appType,1",
					"birthday," + bean.getBirthday(),
					"sex," + bean.getSex(), "grade," + bean.getGrade(),
					"subsNumber," + bean.getSubsNumber(),
					"locateInterval," + time, "name," + bean.getName() };
			// The first element is the URL and the others are "key,value" pairs.
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> t) {
					CommenBean bean = ParmsJson.stringToGson(
							t.second, new TypeToken<CommenBean>() {
							}.getType());
					// The dialog closes only on success, so a failed save can be retried.
					if (bean != null && bean.getRetCode() == 0) {
						dialog.dismiss();
						HelpTools.ShowByStr(mContext, bean.getRetMsg());
						if (finishDataListener != null) {
							// The minutes reach the listener as an Integer under the "updateTime"
							// key.
							finishDataListener.OnFinishData("updateTime", time);
						}
					} else {
						HelpTools.ShowByStr(mContext, "上传频率保存失败！");
					}
				}
			}, mContext).execute(params);
		}
	}

	private class MyWheelAdapter extends AbstractWheelTextAdapter {

		protected MyWheelAdapter(Context context) {
			// The text view id is set right after construction, before the wheel builds any row.
			super(context, R.layout.wheel_item, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public int getItemsCount() {
			return TIMES.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// E.g. index 1 shows "5分钟".
			return TIMES[index] + "分钟";
		}
	}
}
