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
import com.wheel.select_time.JudgeDate;
import com.wheel.select_time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import task.Callback;
import task.GetDataByPostTask;

/**
 * Birthday dialog: date wheels of select_timepicker without the time part; the date is saved as
 * "yyyy-MM-dd" and reported under "updateBirthday".
 */
public class DialogSelectBirthday {

	public MyDialog dialog;
	Context mContext;
	OnfinishDataListener finishDataListener;

	public DialogSelectBirthday(Context mContext) {
		this.mContext = mContext;
		finishDataListener = (OnfinishDataListener) mContext;
	}

	public void createDialog(final CommenBean tempBean) {
		dialog = new MyDialog(mContext, R.layout.select_timepicker);
		TextView text_title = (TextView) dialog.getView().findViewById(
				R.id.text_title);
		text_title.setText("设置宝贝生日");
		final WheelMain wheelMain = new WheelMain(dialog.getView(), false);

		// A stored birthday that is not a "yyyy-MM-dd" date leaves the wheels on today.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(tempBean.getBirthday(), "yyyy-MM-dd")) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd")
						.parse(tempBean.getBirthday()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0,
				0, 0);

		dialog.setCancelButton(R.id.tbt_right);
		dialog.getView().findViewById(R.id.tbt_left)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendData(wheelMain.getTime(), tempBean);
					}
				});
		dialog.showDialog();
	}

	private void sendData(final String birthday, final CommenBean bean) {
		// An unchanged birthday sends no request and reports success.
		if (birthday.equals(bean.getBirthday())) {
			dialog.dismiss();
			HelpTools.ShowByStr(mContext, "生日保存成功！");
		} else {
			// The full attribute set is resent with only the birthday replaced.
			String[] params = new String[] {
					HelpTools.getUrl("baseController/setWatchAttr"),
					"resId," + bean.getResId(), "appType,1",
					"birthday," + birthday, "sex," + bean.getSex(),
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
					// The dialog closes only on success, so a failed save can be retried.
					if (bean != null && bean.getRetCode() == 0) {
						dialog.dismiss();
						HelpTools.ShowByStr(mContext, bean.getRetMsg());
						if (finishDataListener != null) {
							finishDataListener.OnFinishData("updateBirthday",
									birthday);
						}
					} else {
						HelpTools.ShowByStr(mContext, "生日保存失败！");
					}
				}
			}, mContext).execute(params);
		}
	}
}
