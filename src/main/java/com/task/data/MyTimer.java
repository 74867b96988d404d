/*
 * Runs a 120-second countdown on a button, updating its text once a second through a Handler and
 * re-enabling it when the count ends. runTime starts a countdown and saves the start time under
 * "lastRequestCodeTime". checkIsRun uses that saved time to resume a countdown that has less than
 * 120 seconds elapsed. Call setShowButton before either method, because both disable the button.
 * close clears the button, so the next tick resets the state and stops the loop.
 */
package com.task.data;

import android.os.Handler;
import android.widget.Button;

import com.util.HelpTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import task.MyCloseable;

public class MyTimer implements MyCloseable {
	private String lastRequestTime;
	/**
	 * Static, so one flag is shared by every instance, and runTime will not start a second
	 * countdown while any countdown is running.
	 */
	public static Boolean isRuning = false;
	private final int secondCount = 120;
	private int recLen = secondCount;
	private Button bt_code;
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// From 120 the button shows 120 down to 0, and the following tick, at -1, resets the
			// count and restores the button.
			if (recLen < 0) {
				isRuning = false;
				recLen = secondCount;
				if (bt_code != null) {
					bt_code.setEnabled(true);
					bt_code.setText("重新获取");
				}
			} else {
				if (bt_code != null) {
					bt_code.setText(String.valueOf(recLen) + "秒");
					recLen--;
					handler.postDelayed(this, 1000);
				} else {
					// With no button, for example after close, the loop ends here without
					// rescheduling itself.
					isRuning = false;
					recLen = secondCount;
				}
			}
		}

	};

	public void setShowButton(Button bt_code) {
		this.bt_code = bt_code;
	}

	public Boolean checkIsRun() {
		if (isRuning) {
			return true;
		}
		lastRequestTime = HelpTools.getXml("lastRequestCodeTime");
		if (lastRequestTime == null) {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date d1;
		try {
			d1 = df.parse(lastRequestTime);
			Date d2 = new Date();
			// Whole seconds are compared, so a saved time of 10:00:00 and a current time of
			// 10:00:45 give 45, and the countdown resumes at 75.
			long diff = (d2.getTime() / 1000 - d1.getTime() / 1000);// 差值以秒计
			if (diff < secondCount) {
				recLen = (int) (secondCount - diff);
				handler.post(runnable);
				isRuning = true;
				bt_code.setEnabled(false);
				return true;
			}

		} catch (ParseException e) {
		}
		return false;

	}

	public void runTime() {
		if (!isRuning) {
			handler.post(runnable);
			isRuning = true;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			HelpTools.insertXml("lastRequestCodeTime", df.format(new Date()));
			bt_code.setEnabled(false);
		}
	}

	@Override
	public void close() {
		isRuning = false;
		recLen = secondCount;
		bt_code = null;
	}

}
