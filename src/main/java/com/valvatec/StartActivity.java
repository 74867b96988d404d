/*
 * Routes the app's first screen and then leaves the back stack: the guide on first run, otherwise
 * the home screen if a login number is stored, else the number entry screen.
 */
package com.valvatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.login.LoginPutNumber;
import com.main.Main_DataModel;
import com.util.HelpTools;

/**
 * 启动页：首次运行进入引导页，之后有登录号码进入首页，否则进入输入号码页
 */
public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> next = Main_DataModel.class;
		// A missing key reads as true, so a fresh install sees the guide.
		if (getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isFirstIn", true)) {
			next = GuideActivity.class;
		} else if (TextUtils.isEmpty(HelpTools.getXml(HelpTools.LoginNumber))) {
			next = LoginPutNumber.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
