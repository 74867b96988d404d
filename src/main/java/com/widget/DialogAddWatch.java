/*
 * Builds a notice dialog saying a device must be added first, with a tappable link in its text and
 * two buttons. Each button closes the dialog and opens a different add-device screen, AddPutPIN or
 * AddByEWM, passing the same "title" extra. Call show() to display it.
 */
package com.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.zenridor.AddByEWM;
import com.zenridor.AddPutPIN;

public class DialogAddWatch {

	public MyDialog dialog;

	public DialogAddWatch(Context mContext) {
		initView(mContext);
	}

	private void initView(final Context mContext) {
		dialog = new MyDialog(mContext, R.layout.dialog_notice_addwatch);
		TextView tbt_left = (TextView) dialog.getView().findViewById(
				R.id.tbt_left);
		TextView tbt_right = (TextView) dialog.getView().findViewById(
				R.id.tbt_right);

		TextView text_des = (TextView) dialog.getView().findViewById(
				R.id.text_notice);
		// The HTML becomes spans, and LinkMovementMethod makes the anchor respond to taps; without
		// it the link would render but do nothing.
		String html = "只有设备开启并添加设备才能使用本应用。如果您还未购买产品，可以立即<a href=\"http://www.shop.example/\">在线订购</a>";
		text_des.setText(Html.fromHtml(html));
		text_des.setMovementMethod(LinkMovementMethod.getInstance());
		tbt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The new screen is started with whatever context the dialog was built from.
				Intent intent = new Intent(mContext, AddPutPIN.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "添加设备");
				mContext.startActivity(intent.putExtras(bundle));
			}
		});
		tbt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, AddByEWM.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "添加设备");
				mContext.startActivity(intent.putExtras(bundle));
			}
		});
	}

	public void show() {
		if (dialog != null) {
			dialog.showDialog();
		}
	}

}
