/*
 * Lets the user pick a start and an end time, each through a wheel picker dialog, and then posts
 * them to fetch a trace history for the current watch. show fills empty times with defaults
 * (twelve hours ago and now) and opens the main dialog. Tapping a time field opens selectTime,
 * which writes the picked value back into the shared startTime/endTime fields and their TextViews.
 * The confirm button checks the span, closes the dialog and calls getData, whose parsed result
 * goes to the hosting context as an OnfinishDataListener. startTime and endTime keep their values
 * between shows, so a reopened dialog shows the last queried range.
 */
package com.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.HistoryBean;
import com.google.gson.reflect.TypeToken;
import com.task.data.OnfinishDataListener;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.wheel.select_time.JudgeDate;
import com.wheel.select_time.ScreenInfo;
import com.wheel.select_time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import task.Callback;
import task.GetDataByPostTask;

public class DialogSelectHistoryTime {

	private Context mContext;
	private TextView text_startTime,text_endTime;
	private MyDialog dialog;
	/**
	 * Minute-precision pattern shared by the text fields and the picker; getData appends the
	 * seconds for the server.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Empty until show, a pick or a query sets them; show treats an empty value as "use the
	 * default".
	 */
	public String startTime ="", endTime ="";
	private OnfinishDataListener onfinishDataListener;

	public DialogSelectHistoryTime(Context mContext ) {
		super();
		this.mContext = mContext;
		// The context must implement OnfinishDataListener, or this cast throws ClassCastException;
		// selectTime further needs it to be an Activity.
		onfinishDataListener = (OnfinishDataListener) mContext;
		initView(mContext);
	}

	private void initView(Context mContext) {
		dialog = new MyDialog(mContext, R.layout.dialog_select_historytime);
		text_startTime = (TextView) dialog.getView().findViewById(R.id.text_startTime);
		text_endTime = (TextView) dialog.getView().findViewById(R.id.text_endTime);

		// Both values are still empty here; show writes the real values before the dialog appears.
		text_startTime.setText(startTime);
		text_endTime.setText(endTime);
		
		dialog.setCancelButton(R.id.tbt_right);

		text_startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime(1);
			}
		});
		
		text_endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime(2);
			}
		});
		
		dialog.getView().findViewById(R.id.tbt_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Date startTime =  sdf.parse(String.valueOf(text_startTime.getText()));
					Date endTime = sdf.parse(String.valueOf(text_endTime.getText()));
					// Span in milliseconds; 12:00 to 13:30 on the same day gives 5,400,000, which
					// passes both checks below.
					long ret = endTime.getTime() -startTime.getTime();
					// A zero or negative span, meaning the end is not after the start, is rejected
					// and the dialog stays open.
					if( ret<=0){
						HelpTools.ShowByStr(mContext, "开始时间不能早于结束时间");
					}else if( ret>1000*60*60*24){
						HelpTools.ShowByStr(mContext, "查询时间间隔不能大于24小时");
					}else{
						dialog.dismiss();
						getData(String.valueOf(text_startTime.getText()),String.valueOf(text_endTime.getText()));
					}
				} catch (ParseException e) {}
			}
		});
	}

	public void show(){
		if(dialog!=null){
			// Adding -12 to Calendar.HOUR moves back twelve hours and crosses midnight when
			// needed, e.g. 08:30 becomes 20:30 of the previous day.
			if(TextUtils.isEmpty(startTime)){
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.HOUR,-12);
				startTime = sdf.format(cal.getTime());
			}
			if(TextUtils.isEmpty(endTime)){
				Date d = new Date();
			    endTime =sdf.format(d);
			}
			
			text_startTime.setText(startTime);
			text_endTime.setText(endTime);
			
			dialog.showDialog();
		}
	}
	
	private void selectTime(final int timeType) {
		// 时间选择器
		String currentTime = timeType ==1?startTime:endTime;
		Calendar calendar = Calendar.getInstance();
		// This local picker dialog shadows the field, so the confirm listener below dismisses only
		// the picker, not the range dialog.
		final MyDialog dialog = new MyDialog(mContext,R.layout.select_timepicker);
		final Activity mAct = (Activity) mContext;
		ScreenInfo screenInfo = new ScreenInfo(mAct);
		final WheelMain wheelMain = new WheelMain(dialog.getView());
		wheelMain.screenheight = screenInfo.getHeight();

		// A value that does not match the pattern, such as an empty one, leaves the calendar at
		// the current time.
		if (JudgeDate.isDate(currentTime, "yyyy-MM-dd HH:mm")) {
			try {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = format.parse(currentTime);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based and are passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		// Seconds start at zero because the displayed pattern carries no seconds.
		int s = 0;
		wheelMain.initDateTimePicker(year, month, day,h,m,s);

		TextView tbt_left = (TextView) dialog.getView().findViewById(R.id.tbt_left);
		dialog.setCancelButton(R.id.tbt_right);
		tbt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if(timeType ==1){
					// A pick only updates the field and its text; the span is checked later, on
					// the main confirm.
					startTime = wheelMain.getTime();
					text_startTime.setText(startTime);
				}else{
					endTime = wheelMain.getTime();
					text_endTime.setText(endTime);
				}
			}
		});
		dialog.showDialog();
	}

	private void getData(final String startTime,final String endTime) {
		// Storing the queried range here makes the next show reopen with it.
		this.startTime=startTime;
		this.endTime = endTime;
		// Each entry after the URL is a name and a value joined by a comma; ":00" turns
		// "yyyy-MM-dd HH:mm" into a seconds-precision time.
		String[] params = { HelpTools.getUrl("locationController/getHisTraceData"),
				"resId," + HelpTools.getXml("currentWatchId"),
				"startTime," + startTime +":00",
				"endTime," + endTime +":00",
				"appType,1" };

		new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				HistoryBean bean = ParmsJson.stringToGson(t.second, new TypeToken<HistoryBean>(){}.getType()); 
				// A null bean ends the callback with no message shown.
				if (bean != null){
					if(bean.getRetCode()!=0){
						HelpTools.ShowByStr(mContext, bean.getRetMsg());
					}else{
						// The trace list is delivered under the key "traceList".
						onfinishDataListener.OnFinishData("traceList", bean.getTraceDataList());
					}
				}
			}

		}, mContext).execute(params);
	}
}
