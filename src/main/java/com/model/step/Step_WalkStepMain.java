/*
 * Shows the walking screen, with today's steps against the daily target on the dial and one bar
 * and label per weekday plus the week's total. Each onResume posts a request carrying the watch id
 * and push client id, parses the reply into a StepBean and hands it to loadView, which fills the
 * views. Every setParams call is followed by invalidate so each view restarts its growth
 * animation. Tapping the dial opens the sport settings screen.
 */
package com.model.step;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.StepBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.renmetix.Set_ManageSport;
import com.util.HelpTools;
import com.util.ParmsJson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import task.Callback;
import task.GetDataByPostTask;

/**
 * 走步主界面
 */
public class Step_WalkStepMain extends BaseActivity {

	private Step_ScaleView step_TopView;
	private Step_HistogramView histogram_monday;
	private Step_HistogramView histogram_tuesday;
	private Step_HistogramView histogram_wednesday;
	private Step_HistogramView histogram_thursday;
	private Step_HistogramView histogram_friday;
	private Step_HistogramView histogram_saturday;
	private Step_HistogramView histogram_sunday;
	private TextView text_finishTsep;
	private TextView text_todayTarget;
	private TextView text_monday_b;
	private TextView text_tuesday_b;
	private TextView text_wednesday_b;
	private TextView text_thursday_b;
	private TextView text_friday_b;
	private TextView text_saturday_b;
	private TextView text_sunday_b;
	private TextView text_weekFinishTsep; // 此周总步数

	@Override
	public Object getChildView() {
		// Layout resource handed to BaseActivity through getChildView.
		return R.layout.walk_step_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are looked up once here; loading waits for onResume so the data refreshes each
		// time the screen returns.
		initView();
	}

	private void initView() {
		// text_center is the title view inherited from BaseActivity.
		text_center.setText("走了几步");

		text_finishTsep = (TextView) findViewById(R.id.text_finishTsep);
		text_todayTarget = (TextView) findViewById(R.id.text_todayTarget);

		step_TopView = (Step_ScaleView) findViewById(R.id.step_TopView);
		step_TopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Step_WalkStepMain.this, Set_ManageSport.class));
			}
		});

		histogram_monday = (Step_HistogramView) findViewById(R.id.histogram_monday);
		text_monday_b = (TextView) findViewById(R.id.text_monday_b);

		histogram_tuesday = (Step_HistogramView) findViewById(R.id.histogram_tuesday);
		text_tuesday_b = (TextView) findViewById(R.id.text_tuesday_b);

		histogram_wednesday = (Step_HistogramView) findViewById(R.id.histogram_wednesday);
		text_wednesday_b = (TextView) findViewById(R.id.text_wednesday_b);

		histogram_thursday = (Step_HistogramView) findViewById(R.id.histogram_thursday);
		text_thursday_b = (TextView) findViewById(R.id.text_thursday_b);

		histogram_friday = (Step_HistogramView) findViewById(R.id.histogram_friday);
		text_friday_b = (TextView) findViewById(R.id.text_friday_b);

		histogram_saturday = (Step_HistogramView) findViewById(R.id.histogram_saturday);
		text_saturday_b = (TextView) findViewById(R.id.text_saturday_b);

		histogram_sunday = (Step_HistogramView) findViewById(R.id.histogram_sunday);
		text_sunday_b = (TextView) findViewById(R.id.text_sunday_b);

		text_weekFinishTsep = (TextView) findViewById(R.id.text_weekFinishTsep);
	}

	private void getData() {
		// The first entry is the endpoint URL; the rest are "name,value" request parameters, with
		// clientId given twice, once read with this activity as context and once with
		// MyApp.getMg().
		String[] params = {
				HelpTools.getUrl("interactiveController/showFootStep"),
				"resId," + HelpTools.getXml("currentWatchId"),
				"clientId," + PushManager.getInstance().getClientid(this),
				"appType,1",
				"clientId," + PushManager.getInstance().getClientid(MyApp.getMg()) };

		new GetDataByPostTask(new Callback<Pair<String, String>>() {
			@Override
			public void onFinish(Pair<String, String> t) {
				// The TypeToken gives Gson the StepBean type, and the reply text in t.second is
				// parsed into it.
				Type type = new TypeToken<StepBean>() {
				}.getType();
				StepBean bean = ParmsJson.stringToGson(t.second, type);

				loadView(bean);
			}
		}, this).execute(params);
	}

	// 加载界面
	private void loadView(StepBean bean) {
		// A null bean shows a retry message and leaves every view unchanged.
		if (bean == null) {
			HelpTools.ShowByStr(this, "获取数据失败，请重新尝试！");
		} else {
			// Code 1 shows a watch-connection hint and stops; codes other than 0 and 1 change
			// nothing on screen.
			if (bean.getRetCode() == 1) {
				HelpTools.ShowByStr(this, "请确保您的手表处于连线状态！");
				return;
			}

			if (bean.getRetCode() == 0) {
				text_finishTsep.setText(String.valueOf(bean.getFootStepNumToday()));// 当前步数
				text_todayTarget.setText("每日目标" + String.valueOf(bean.getFootStepNumTarget()) + "步");// 目标步数
				// setParams clears the dial's sweep, and the invalidate that follows starts its
				// new animation.
				step_TopView.setParams(bean.getFootStepNumToday(), bean.getFootStepNumTarget());// 当前步数
																								// 目标步数
				step_TopView.invalidate();

				// Collects each day's count string so getTotalStep can sum the week.
				ArrayList<String> total = new ArrayList<String>();

				// getStepDate's index 0 is the day's count and must parse as an integer, or
				// Integer.valueOf throws; index 1 is the text for the day's label.
				String[] mondayArray = HelpTools.getStepDate(bean.getMonday());
				total.add(mondayArray[0]);
				text_monday_b.setText(mondayArray[1]);
				histogram_monday.setParams(Integer.valueOf(mondayArray[0]));
				histogram_monday.invalidate();

				String[] tuesdayArray = HelpTools.getStepDate(bean.getTuesday());
				total.add(tuesdayArray[0]);
				text_tuesday_b.setText(tuesdayArray[1]);
				histogram_tuesday.setParams(Integer.valueOf(tuesdayArray[0]));
				histogram_tuesday.invalidate();

				String[] wednesdayArray = HelpTools.getStepDate(bean.getWednesday());
				total.add(wednesdayArray[0]);
				text_wednesday_b.setText(wednesdayArray[1]);
				histogram_wednesday.setParams(Integer.valueOf(wednesdayArray[0]));
				histogram_wednesday.invalidate();

				String[] thursdayArray = HelpTools.getStepDate(bean.getThursday());
				total.add(thursdayArray[0]);
				text_thursday_b.setText(thursdayArray[1]);
				histogram_thursday.setParams(Integer.valueOf(thursdayArray[0]));
				histogram_thursday.invalidate();

				String[] fridayArray = HelpTools.getStepDate(bean.getFriday());
				total.add(fridayArray[0]);
				text_friday_b.setText(fridayArray[1]);
				histogram_friday.setParams(Integer.valueOf(fridayArray[0]));
				histogram_friday.invalidate();

				String[] saturdayArray = HelpTools.getStepDate(bean.getSaturday());
				total.add(saturdayArray[0]);
				text_saturday_b.setText(saturdayArray[1]);
				histogram_saturday.setParams(Integer.valueOf(saturdayArray[0]));
				histogram_saturday.invalidate();

				String[] sundayArray = HelpTools.getStepDate(bean.getSunday());
				total.add(sundayArray[0]);
				text_sunday_b.setText(sundayArray[1]);
				// All seven counts are in the list at this point, so the total covers the whole
				// week.
				text_weekFinishTsep.setText(String.valueOf(getTotalStep(total)));// 该周总步数
				histogram_sunday.setParams(Integer.valueOf(sundayArray[0]));
				histogram_sunday.invalidate();
			}
		}
	}

	/**
	 * Sums the strings as ints: an empty list gives 0, a non-numeric entry throws
	 * NumberFormatException, and a sum beyond the int range wraps around.
	 */
	private int getTotalStep(ArrayList<String> total) {
		int dayStep, temp = 0;
		for (int i = 0; i < total.size(); i++) {
			dayStep = Integer.valueOf(total.get(i));
			temp += dayStep;
		}

		return temp;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refetches on every resume, including after returning from the settings screen opened
		// from the dial.
		getData();
	}
}
