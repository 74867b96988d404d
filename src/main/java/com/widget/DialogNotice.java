package com.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

/**
 * Notice dialog over dialog_exit: a title, a text, a confirm button (tbt_left) and a cancel
 * button (tbt_right). Callers override setParams to pass their texts to super.setParams and
 * get the button tapped in onclick.
 */
public abstract class DialogNotice {

	public MyDialog dialog;
	private TextView text_title, text_notice, tbt_left, tbt_right;

	public DialogNotice(Context mContext) {
		dialog = new MyDialog(mContext, R.layout.dialog_exit);
		text_title = (TextView) dialog.getView().findViewById(R.id.text_title);
		text_notice = (TextView) dialog.getView()
				.findViewById(R.id.text_notice);
		tbt_left = (TextView) dialog.getView().findViewById(R.id.tbt_left);
		tbt_right = (TextView) dialog.getView().findViewById(R.id.tbt_right);
		tbt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onclick(true);
			}
		});
		tbt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onclick(false);
			}
		});
	}

	/**
	 * A null button text hides that button.
	 */
	public void setParams(String title, String content, String positiveContent,
			String negative) {
		text_title.setText(title);
		text_notice.setText(content);
		setButton(tbt_left, positiveContent);
		setButton(tbt_right, negative);
	}

	private void setButton(TextView button, String text) {
		if (text == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param isPositive true for the confirm button, false for the cancel button
	 */
	public abstract void onclick(Boolean isPositive);

	public void show() {
		setParams("提示：", "", "确定", "取消");
		dialog.showDialog();
	}
}
