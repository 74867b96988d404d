/*
 * Lets the user pick a child's grade on a wheel of labels from a string array and saves it to the
 * server. createDialog builds the wheel preset to the bean's grade. Confirm passes the wheel index
 * to sendData. If the index is unchanged, sendData reports success without a request; otherwise it
 * posts every watch attribute with the new grade. On a retCode of 0, the hosting context is told
 * "updateGrade" with the new index.
 */
package com.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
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

public class DialogChangeGrade {

	/**
	 * The wheel position and the stored grade are the same number, so grade 0 shows the first
	 * label.
	 */
	String[] array;
	public MyDialog dialog;
	Context mContext;
	RadioGroup rg;
	OnfinishDataListener finishDataListener;

	public DialogChangeGrade(Context mContext) {
		this.mContext = mContext;
		// The context must implement OnfinishDataListener, or this cast throws ClassCastException.
		finishDataListener = (OnfinishDataListener) mContext;
		array = mContext.getResources().getStringArray(R.array.gradeInfo);

	}

	public void createDialog(final CommenBean tempBean) {
		dialog = new MyDialog(mContext, R.layout.wheel_dialog);
		TextView tbt_cancel = (TextView) dialog.getView().findViewById(
				R.id.tbt_cancel);

		TextView tbt_confirm = (TextView) dialog.getView().findViewById(
				R.id.tbt_confirm);
		TextView text_title = (TextView) dialog.getView().findViewById(
				R.id.text_title);
		text_title.setText("设置宝贝年级");

		final WheelView wheel_select = (WheelView) dialog.getView()
				.findViewById(R.id.wheel_select);

		wheel_select.setWheelBackground(Color.parseColor("#00000000"));
		wheel_select.setWheelForeground(R.drawable.wheel_val_holo);
		wheel_select.setShadowColor(0, 0x88000000, 0);
		wheel_select.setViewAdapter(new MyWheelAdapter(mContext));

		// Relies on the bean's grade being a valid index into array.
		wheel_select.setCurrentItem(tempBean.getGrade());

		dialog.setCancelButton(tbt_cancel);

		tbt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The wheel index itself becomes the grade sent to the server.
				int id = wheel_select.getCurrentItem();
				sendData(id, tempBean);
			}
		});
		dialog.showDialog();
	}

	private void sendData(final int gradeId, final CommenBean bean) {
		// An unchanged grade skips the network call and is reported as saved.
		if (gradeId == bean.getGrade()) {
			dialog.dismiss();
			HelpTools.ShowByStr(mContext, "宝贝年级保存成功！");
		} else {
			// setWatchAttr receives every attribute, so the unchanged ones are copied from the
			// bean to keep their values; each entry after the URL is a "key,value" string.
			final String[] params = new String[] {
					HelpTools.getUrl("baseController/setWatchAttr"),
					"resId," + bean.getResId(), "appType,1",
					"birthday," + bean.getBirthday(),
					"sex," + bean.getSex(), "grade," + gradeId,
					"subsNumber," + bean.getSubsNumber(),
					"locateInterval," + bean.getLocateInterval(),
					"name," + bean.getName() };
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> t) {
					CommenBean bean = ParmsJson.stringToGson(
							t.second, new TypeToken<CommenBean>() {
							}.getType());
					// A null parse or a non-zero retCode both end in the failure toast.
					if (bean != null && bean.getRetCode() == 0) {
						dialog.dismiss();
						HelpTools.ShowByStr(mContext, bean.getRetMsg());
						if (finishDataListener != null) {
							finishDataListener.OnFinishData("updateGrade",
									gradeId);
						}

					} else {
						HelpTools.ShowByStr(mContext, "宝贝年级保存失败！");
					}
				}
			}, mContext).execute(params);
		}
	}

	/**
	 * Supplies the wheel's items from array, inflating wheel_item and writing each label into its
	 * city_name TextView.
	 */
	private class MyWheelAdapter extends AbstractWheelTextAdapter {

		protected MyWheelAdapter(Context context) {
			super(context, R.layout.wheel_item, 0);
			setItemTextResource(R.id.city_name);

		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return array.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return array[index];
		}
	}

}
