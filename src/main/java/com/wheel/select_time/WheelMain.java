package com.wheel.select_time;

import android.content.Context;
import android.view.View;

import cn.com.prisavel.quanquancheng.R;

import com.wheel.AbstractWheelTextAdapter;
import com.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month, day, hour and minute wheels of the layout select_timepicker. Without the time
 * part the hour and minute wheels are hidden and getTime gives the date only.
 */
public class WheelMain {

	private static final int START_YEAR = 1950, END_YEAR = 2100;

	private Context mContext;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasSelectTime;
	/**
	 * Screen height in pixels, set by the callers; the rows keep the size of wheel_item.
	 */
	public int screenheight;

	public WheelMain(View view) {
		this(view, true);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		mContext = view.getContext();
		this.hasSelectTime = hasSelectTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	/**
	 * month counts from 0 as in Calendar; seconds are not shown.
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m,
			int s) {
		wv_year.setViewAdapter(new NumberAdapter(START_YEAR, END_YEAR, "年"));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setViewAdapter(new NumberAdapter(1, 12, "月"));
		wv_month.setCurrentItem(month);
		updateDays();
		wv_day.setCurrentItem(day - 1);
		wv_hours.setViewAdapter(new NumberAdapter(0, 23, "时"));
		wv_hours.setCurrentItem(h);
		wv_mins.setViewAdapter(new NumberAdapter(0, 59, "分"));
		wv_mins.setCurrentItem(m);

		// The number of days follows the chosen year and month.
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.setOnWheelChangedListener(listener);
		wv_month.setOnWheelChangedListener(listener);
	}

	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setViewAdapter(new NumberAdapter(1,
				cal.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	/**
	 * "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without the time part.
	 */
	public String getTime() {
		String date = String.format(Locale.US, "%04d-%02d-%02d", START_YEAR
				+ wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1,
				wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date
				+ String.format(Locale.US, " %02d:%02d",
						wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	private class NumberAdapter extends AbstractWheelTextAdapter {
		private int minValue, maxValue;
		private String label;

		NumberAdapter(int minValue, int maxValue, String label) {
			super(mContext, R.layout.wheel_item, R.id.city_name);
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.label = label;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format(Locale.US, "%02d", minValue + index) + label;
		}
	}
}
