/*
 * Collects the phone number on the first sign-in screen and asks the server, through
 * VerifyUserTask, whether it belongs to an existing account. The result picks the mode for
 * LoginPutInfo: retCode 0 opens it for registration with MyConfig.LoginType[0], and retCode 1
 * opens it for login with MyConfig.LoginType[1]. Both carry the number and a title.
 */
package com.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.main.MyApp;
import com.task.data.OnfinishDataListener;
import com.task.data.VerifyUserTask;
import com.util.HelpTools;
import com.util.MyConfig;

import util.MyRegExpUtil;

public class LoginPutNumber extends BaseActivity {

	private Button bt_confirm;
	private EditText edit_phone;

	@Override
	public Object getChildView() {
		return R.layout.login_putnumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_center.setText("欢迎使用圈圈橙关爱平台");
		// Added to the app-wide list so that goHome in LoginPutInfo finishes this screen after a
		// successful login.
		MyApp.getMg().getmList().add(this);
		initView();
	}

	private void initView() {
		text_left.setVisibility(View.INVISIBLE);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		bt_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPhoneNumber();

			}
		});
		findViewById(R.id.img_reset).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						edit_phone.setText("");

					}
				});

	}

	/**
	 * Empty input and numbers failing checkMobile each get their own toast, and nothing is sent.
	 */
	private void sendPhoneNumber() {
		if (TextUtils.isEmpty(edit_phone.getText())) {
			HelpTools.ShowByStr(LoginPutNumber.this, "请输入您的手机号码！");
		} else {
			final String phoneNumber = String.valueOf(edit_phone.getText());
			if (!MyRegExpUtil
					.checkMobile(phoneNumber)) {
				HelpTools.ShowByStr(LoginPutNumber.this, "请输入正确的手机号码！");
			} else {
				Progress.createDialog(R.string.progress_chekNumber);
				new VerifyUserTask(LoginPutNumber.this,
						new OnfinishDataListener() {

							@Override
							public void OnFinishData(String tag, Object beanData) {
								// The dialog is closed first in every case. A null bean or a
								// retCode other than 0 or 1 leaves the user on this screen with no
								// message.
								Progress.close();
								CommenBean bean = (CommenBean) beanData;
								Intent intent = new Intent(LoginPutNumber.this,
										LoginPutInfo.class);
								Bundle bundle = new Bundle();
								if (bean != null) {
									if (bean.getRetCode() == 0) {// register
										bundle.putInt("LoginType",
												MyConfig.LoginType[0]);
										bundle.putString("phoneNumber",
												phoneNumber);
										bundle.putString("title", "用户注册");
										startActivity(intent.putExtras(bundle));
									} else if (bean.getRetCode() == 1) {// login
										bundle.putInt("LoginType",
												MyConfig.LoginType[1]);
										bundle.putString("title", "用户登录");
										bundle.putString("phoneNumber",
												phoneNumber);
										startActivity(intent.putExtras(bundle));
									}
								}

							}
						}).start("", phoneNumber);
			}

		}
	}
}
