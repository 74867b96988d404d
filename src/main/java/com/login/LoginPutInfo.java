/*
 * Drives the second step of phone sign-in: one screen serves registration, login and password
 * reset, chosen by the integer LoginType in the launch bundle. initView reshapes the form for that
 * mode, and onClick routes the confirm and code buttons. Each server action is a POST through
 * GetDataByPostTask whose callback parses a CommenBean and shows its message. Registration and
 * reset both end by calling goToLogin with the bundle's phone number and the new password, and a
 * successful login ends in goHome. A static countdown timer is shared by every instance, and an
 * SMS receiver registered in onStart can fill in an incoming code.
 */
package com.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.igexin.sdk.PushManager;
import com.main.Main_DataModel;
import com.main.MyApp;
import com.task.data.MyTimer;
import com.task.receive.SMSBroadcastReceiver;
import com.task.receive.SMSBroadcastReceiver.MessageListener;
import com.util.HelpTools;
import com.util.MyConfig;
import com.util.ParmsJson;
import com.util.PrepareFile;

import task.Callback;
import task.GetDataByPostTask;

import util.MyRegExpUtil;

public class LoginPutInfo extends BaseActivity implements View.OnClickListener {

	private Button bt_confirm, bt_code;
	private EditText edit_phone, edit_pwd;
	private TextView text_topNotice;
	private final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	/**
	 * Branches test this against the literals 1 (register), 2 (login) and 3 (reset). onCreate
	 * replaces the initializer with the bundle value, and Bundle.getInt returns 0 when the key is
	 * absent.
	 */
	private int LoginType = MyConfig.LoginType[2];

	/**
	 * Static, so the resend countdown carries across instances of this screen. Each initView
	 * rebinds it to the newest code button, and getCode checks it before sending.
	 */
	private static MyTimer myTimer;

	@Override
	public Object getChildView() {
		return R.layout.login_putinfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the app-wide activity list so that goHome can finish this screen along
		// with the others after login.
		MyApp.getMg().getmList().add(this);
		LoginType = rootBundle.getInt("LoginType");
		initView();
	}

	private void initView() {
		text_topNotice = (TextView) findViewById(R.id.text_topNotice);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		bt_code = (Button) findViewById(R.id.bt_code);

		// 验证码倒计时，所有实例共用
		if (null == myTimer)
			myTimer = new MyTimer();
		myTimer.setShowButton(bt_code);

		bt_confirm.setOnClickListener(this);
		// 注册用户
		if (LoginType == 1) {// register
			findViewById(R.id.img_reset).setVisibility(View.GONE);
			bt_code.setOnClickListener(this);
			edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			edit_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
			getCode(rootBundle.getString("phoneNumber"));
		}
		// 忘记密码
		else if (LoginType == 3) {// resetPwd
			text_topNotice.setVisibility(View.VISIBLE);
			bt_confirm.setText("重置密码并登陆");
			edit_phone.setHint("6位短信验证码");
			edit_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
			bt_code.setOnClickListener(this);
			edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			getCode(rootBundle.getString("phoneNumber"));

		} else {// login
			findViewById(R.id.img_reset).setVisibility(View.VISIBLE);
			findViewById(R.id.img_reset).setOnClickListener(this);
			text_topNotice.setVisibility(View.INVISIBLE);
			findViewById(R.id.bt_code).setVisibility(View.GONE);
			findViewById(R.id.text_forgetPwd).setVisibility(View.VISIBLE);
			findViewById(R.id.text_forgetPwd).setOnClickListener(this);
			edit_phone.setText(rootBundle.getString("phoneNumber"));
			edit_pwd.setHint("填写密码");
			edit_phone.setHint("请输入手机号码登陆");
			edit_phone.setInputType(InputType.TYPE_CLASS_PHONE);
			bt_confirm.setText("登陆");
			edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens a new instance of this screen in reset mode for the typed number, but only after
		// that number passes checkMobile.
		case R.id.text_forgetPwd:
			if (MyRegExpUtil.checkMobile(String.valueOf(edit_phone.getText()))) {
				Intent intent = new Intent(LoginPutInfo.this,
						LoginPutInfo.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("LoginType", MyConfig.LoginType[2]);
				bundle.putString("title", "密码找回");
				bundle.putString("phoneNumber", edit_phone.getText().toString());
				startActivity(intent.putExtras(bundle));
				
			} else {
				HelpTools.ShowByStr(LoginPutInfo.this, "请填入正确的手机号码找回密码!");
			}
			break;
		case R.id.img_reset:
			edit_phone.setText("");
			break;
		// A LoginType outside 1-3 matches no branch, so the tap does nothing.
		case R.id.bt_confirm:
			if (LoginType == 1) {// register
				registerAccount();
			} else if (LoginType == 2) {// login
				goToLogin(String.valueOf(edit_phone.getText()),
						String.valueOf(edit_pwd.getText()));
			} else if (LoginType == 3) {// resetPwd
				resetAndLogin();
			}
			break;

		case R.id.bt_code:
			// In register and reset modes the bundle number is used. Otherwise the typed number
			// must pass checkMobile first.
			if (LoginType == 3
					|| LoginType == 1) {
				getCode(rootBundle.getString("phoneNumber"));
			} else {
				if (MyRegExpUtil
						.checkMobile(String.valueOf(edit_phone.getText()))) {
					getCode(String.valueOf(edit_phone.getText()));
				} else {
					HelpTools.ShowByStr(LoginPutInfo.this, "请填入正确的手机号码!");

				}
			}

			break;

		default:
			break;
		}
	}

	// 获取验证码
	private void getCode(final String phoneNumber) {
		// While the shared countdown runs, no request is sent and only the notice is refreshed, so
		// repeated taps cannot trigger a second SMS.
		if (myTimer.checkIsRun()) {
			text_topNotice.setText("验证码已经发送至" + phoneNumber);
		} else {
			if (MyRegExpUtil.checkMobile(phoneNumber)) {
				// params[0] is the endpoint URL and each later entry is a name,value string.
				// Register mode asks for a sign-up code and every other mode for a reset code. The
				// loginName sent is always the bundle number, whatever phoneNumber holds.
				String[] params = new String[4];
				if (LoginType == 1) {
					params[0] = HelpTools.getUrl("baseController/getVerifyCode");
				} else {
					params[0] = HelpTools
							.getUrl("baseController/getVerifyCodeForResetPwd");
				}

				params[1] = "loginName," + rootBundle.getString("phoneNumber");
				params[2] = "appType,1";
				params[3] = "clientId,"
						+ PushManager.getInstance().getClientid(MyApp.getMg());

				new GetDataByPostTask(new Callback<Pair<String, String>>() {

					@Override
					public void onFinish(Pair<String, String> result) {
						// The response body in result.second is parsed with Gson, and a null bean
						// shows nothing. Only retCode 0 starts the countdown, but the server
						// message is shown whatever the code.
						CommenBean bean = ParmsJson
								.stringToGson(
										result.second,
										new com.google.gson.reflect.TypeToken<CommenBean>() {
										}.getType());
						if (bean != null) {
							if (bean.getRetCode() == 0) {
								text_topNotice.setText("验证码已发送至："
										+ phoneNumber);
								myTimer.runTime();
							}
							HelpTools.ShowByStr(LoginPutInfo.this,
									bean.getRetMsg());
						}
					}
				}, LoginPutInfo.this).execute(params);

			} else {
				HelpTools.ShowByStr(LoginPutInfo.this, "请填入正确的手机号码!");
			}

		}
	}

	/**
	 * Requires a code of exactly 6 characters and a password of 6-20 characters before posting.
	 * For example, a 5-digit code stops at the first toast and nothing is sent. On retCode 0 it
	 * logs in at once with the same password.
	 */
	private void registerAccount() {
		String codeNumberString = String.valueOf(edit_phone.getText());
		final String pwd = String.valueOf(edit_pwd.getText());
		if (TextUtils.isEmpty(codeNumberString)
				|| codeNumberString.length() > 6
				|| codeNumberString.length() < 6) {
			HelpTools.ShowByStr(LoginPutInfo.this, "验证码应为6位数!");
		} else if (TextUtils.isEmpty(pwd) || pwd.length() < 6
				|| pwd.length() > 20) {
			HelpTools.ShowByStr(LoginPutInfo.this, "密码应为6-20位字符!");
		} else {
			String[] params = new String[6];
			params[0] = HelpTools.getUrl("baseController/register");
			params[1] = "loginName," + rootBundle.getString("phoneNumber");
			params[2] = "verifyCode," + codeNumberString;
			params[3] = "password," + pwd;
			params[4] = "appType,1";
			params[5] = "clientId,"
					+ PushManager.getInstance().getClientid(MyApp.getMg());

			// The dialog is closed at the start of the callback, before goToLogin opens its own
			// login dialog.
			Progress.createDialog(R.string.progress_sendData);
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> result) {
					Progress.close();
					CommenBean bean = ParmsJson
							.stringToGson(
									result.second,
									new com.google.gson.reflect.TypeToken<CommenBean>() {
									}.getType());
					if (bean != null) {
						if (bean.getRetCode() == 0) {// register successful goto
														// autoLogin
							goToLogin(rootBundle.getString("phoneNumber"), pwd);
						}
						HelpTools.ShowByStr(LoginPutInfo.this,
								bean.getRetMsg());
					}
				}
			}, LoginPutInfo.this).execute(params);

		}

	}

	/**
	 * Follows the same flow as registerAccount against the reset endpoint, but the code is only
	 * checked for being non-empty, not for its length.
	 */
	private void resetAndLogin() {
		String code = String.valueOf(edit_phone.getText());
		final String pwd = String.valueOf(edit_pwd.getText());
		if (TextUtils.isEmpty(code)) {
			HelpTools.ShowByStr(LoginPutInfo.this, "请输入验证码!");
		} else if (TextUtils.isEmpty(pwd) || pwd.length() < 6
				|| pwd.length() > 20) {
			HelpTools.ShowByStr(LoginPutInfo.this, "密码应为6-20位字符!");
		} else {
			Progress.createDialog(R.string.progress_resetPw);
			String[] params = new String[6];
			params[0] = HelpTools.getUrl("baseController/resetPwd");
			params[1] = "loginName," + rootBundle.getString("phoneNumber");
			params[2] = "verifyCode," + code;
			params[3] = "appType,1";
			params[4] = "password," + pwd;
			params[5] = "clientId,"
					+ PushManager.getInstance().getClientid(MyApp.getMg());
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> result) {
					Progress.close();
					CommenBean bean = ParmsJson
							.stringToGson(
									result.second,
									new com.google.gson.reflect.TypeToken<CommenBean>() {
									}.getType());
					if (bean != null) {
						if (bean.getRetCode() == 0) {// modify successful goto
														// autoLogin
							goToLogin(rootBundle.getString("phoneNumber"), pwd);
						}
						HelpTools.ShowByStr(LoginPutInfo.this,
								bean.getRetMsg());
					}
				}
			}, LoginPutInfo.this).execute(params);

		}

	}

	/**
	 * Shared end point of all three modes. It revalidates both values even when called from
	 * registerAccount or resetAndLogin, so a bundle number failing checkMobile stops here with a
	 * toast. The clientId comes from the push SDK with this activity as context.
	 */
	private void goToLogin(final String phoneNumber, final String pwd) {
		if (!MyRegExpUtil.checkMobile(phoneNumber)) {
			HelpTools.ShowByStr(LoginPutInfo.this, "请输入正确的手机号码!");
		} else if (TextUtils.isEmpty(pwd) || pwd.length() < 6
				|| pwd.length() > 20) {
			HelpTools.ShowByStr(LoginPutInfo.this, "密码应为6-20位字符!");
		} else {
			Progress.createDialog(R.string.progress_login);
			String[] params = new String[5];
			params[0] = HelpTools.getUrl("baseController/loginIn");
			params[1] = "loginName," + phoneNumber;
			params[2] = "password," + pwd;
			params[3] = "appType,1";
			params[4] = "clientId,"
					+ PushManager.getInstance().getClientid(LoginPutInfo.this);
			new GetDataByPostTask(new Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> result) {
					Progress.close();
					CommenBean bean = ParmsJson
							.stringToGson(
									result.second,
									new com.google.gson.reflect.TypeToken<CommenBean>() {
									}.getType());
					// goHome runs before the message toast, so the toast appears while the home
					// screen is starting.
					if (bean != null) {
						if (bean.getRetCode() == 0) {
							goHome(phoneNumber);
						}
						HelpTools.ShowByStr(LoginPutInfo.this,
								bean.getRetMsg());
					}
				}
			}, LoginPutInfo.this).execute(params);
		}
	}

	// 账户验证成功，登录
	private void goHome(String phoneNumber) {
		// 持久化存储登录账号
		HelpTools.insertXml("loginNumber", phoneNumber);

		// 开始配置好应用运行所需文件
		new PrepareFile(LoginPutInfo.this);

		// 跳转首页
		Intent intent = new Intent(LoginPutInfo.this, Main_DataModel.class);
		startActivity(intent);
		// 结束所有Activity
		for (int i = 0; i < MyApp.getMg().getmList().size(); i++) {
			// Every activity in the app list is finished, this one and LoginPutNumber included,
			// since both add themselves in onCreate. Null entries are skipped.
			if (MyApp.getMg().getmList().get(i) != null)
				MyApp.getMg().getmList().get(i).finish();
		}

	}

	@Override
	protected void onDestroy() {
		// The timer is static, so closing it here acts on the countdown that a later instance
		// would reuse. The receiver registered in onStart is released before the superclass
		// teardown.
		myTimer.close();
		unregisterReceiver(mSMSBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver of an earlier start is replaced, not left registered.
		if (mSMSBroadcastReceiver != null)
			unregisterReceiver(mSMSBroadcastReceiver);
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Highest priority, so this receiver is offered the SMS broadcast ahead of lower-priority
		// receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new MessageListener() {
					@Override
					public void onReceived(final String code) {
						// Only a 6-character code is filled in, matching the length
						// registerAccount requires, and only where the field takes the code.
						if ((LoginType == 1 || LoginType == 3) && !TextUtils.isEmpty(code) && code.length() == 6) {
							edit_phone.setText(code);
						}
					}
				});
	}

}
