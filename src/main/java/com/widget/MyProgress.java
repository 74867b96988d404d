/*
 * Shows one indeterminate progress dialog at a time, with a message from a string resource, and
 * closes it on request.
 */
package com.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgress {

	private ProgressDialog dialog;
	Context context;

	public MyProgress(Context context) {
		this.context = context;
	}

	/**
	 * 创建对话框
	 */
	public void createDialog(int id) {
		// Does nothing while a dialog is on screen, so repeated calls don't stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			String temp = context.getResources().getString(id);
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(temp);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * 关闭对话框
	 */
	public void close() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing it lets the next createDialog build a fresh one.
			dialog = null;
		}
	}
}
