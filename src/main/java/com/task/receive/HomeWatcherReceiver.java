/*
 * Stops the alarm sound when the system closes its dialogs because the home key was pressed.
 */
package com.task.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.util.PlaySound;

/**
 * 监听home键：按下home键时停止报警声音
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// Putting the constant first means a missing reason (null) just fails the test instead
			// of throwing.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				PlaySound.getIntence().stop();
			}
		}
	}
}
