/*
 * Lets the user view and change the SOS phone number of the current watch. onCreate wires the
 * number row to an edit dialog, the confirm button to sendNumber and the right-hand icon to a help
 * notice, then fetches the current number from the server. A fetched number is kept in
 * currentNumber and stored under CurrentSosNumber. sendNumber compares against it, so an unchanged
 * number is not posted again. The edit dialog only validates a number and copies it into the text
 * view; nothing is sent until confirm is pressed.
 */
package com.renmetix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.widget.DialogNotice;
import com.widget.MyDialog;

import task.GetDataByPostTask;

import util.MyRegExpUtil;

public class Set_SOS extends BaseActivity {

	private TextView text_phoneNumber;
	/**
	 * Stays null until a fetch succeeds with a non-empty number; until then, any non-empty text
	 * leads to a server request.
	 */
	private String currentNumber = null;//记录当前SOS电话信息
	private Button bt_confirm;

	@Override
	public Object getChildView() {
		return R.layout.set_sos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text_phoneNumber = (TextView) findViewById(R.id.text_phoneNumber);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		text_center.setText("SOS设置");
		findViewById(R.id.layout_sos).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				creatDialog();
			}
		});
		
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendNumber();
			}
		});
		
		text_right.setBackgroundResource(R.drawable.help_safe_area2);
		text_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overridden setParams passes fixed title, text and button label to super,
				// whatever arguments it gets; the click does nothing more than close.
				new DialogNotice(Set_SOS.this) {
					
					@Override
					public void setParams(String title,
							String content, String positiveContent,
							String negative) {
						super.setParams(
								"帮助提醒：",
								"\t\t只有监护人（即第一位绑定设备的账户）才有修改SOS号码的权限。\n"
										+ "\t\tSOS号码设置后，手表端SOS按钮即刻生效，按下手表端SOS按钮，手表立即发出SOS求救信息，SOS号码将会收到求救短信，同时手表将会循环对SOS号码、爸爸号码、妈妈号码进行拨打求救，直到其中一个号码响应为止。\n"
										+ "\t\t请告诉您的孩子正确使用该按键。",
								"我知道了", null);
					}
					
					@Override
					public void onclick(Boolean isPositive) {
					}
				}.show();
			}
		});
		// Called after the listeners are set, so the user can edit before the reply comes; a later
		// successful reply then overwrites the shown number.
		getSoSNumber();
	}

	private void creatDialog() {
		final MyDialog dialog = new MyDialog(this, R.layout.dialog_one_edit);
		final TextView tbt_left = (TextView) dialog.getView()
				.findViewById(R.id.tbt_left);
		
		final EditText edit_phone = (EditText) dialog.getView().findViewById(
				R.id.edit_phone);
		// The dialog is prefilled with the number currently shown.
		if (!TextUtils.isEmpty(text_phoneNumber.getText())) 
			edit_phone.setText(text_phoneNumber.getText());
		dialog.setCancelButton(R.id.tbt_right);
		tbt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String numString = String.valueOf(edit_phone.getText());
				// An invalid number keeps the dialog open with a toast; a valid one closes it and
				// changes only the text view.
				if (!MyRegExpUtil.checkMobile(numString)) {
					HelpTools.ShowByStr(Set_SOS.this, "请输入正确的手机号码！");
				}else{
					dialog.dismiss();
					text_phoneNumber.setText(String.valueOf(edit_phone.getText()));
				}
			}
		});

		dialog.showDialog();
	}

	/**
	 * 获取SOS信息
	 */
	private void getSoSNumber(){
		// After the URL, each entry is a parameter name and value joined by a comma.
		String[] params = new String[] {
				HelpTools.getUrl("configController/getSOSPhoneNum"),
				"resId,"+HelpTools.getXml("currentWatchId"),
				"appType,1",
				"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg())};
		new GetDataByPostTask(new task.Callback<Pair<String, String>>() {

			@Override
			public void onFinish(Pair<String, String> t) {
				CommenBean bean = ParmsJson.stringToGson(t.second,
						new TypeToken<CommenBean>() {
						}.getType());
				// retCode 0 means success. A success with an empty number leaves the view and
				// currentNumber untouched; a nonzero code or an unparsable reply shows the error
				// toast.
				if (bean != null && bean.getRetCode() == 0) {
					if (!TextUtils.isEmpty(bean.getSOSPhoneNum())) {
						text_phoneNumber.setText(bean.getSOSPhoneNum());
						currentNumber = bean.getSOSPhoneNum();
						HelpTools.insertXml(HelpTools.CurrentSosNumber, currentNumber);
					}
				} else {
					HelpTools.ShowByStr(Set_SOS.this, "SOS号码获取失败，请稍后重试！");
				}
			}
		}, this).execute(params);
	}
	
	/**
	 * 发送SOS号码到服务器
	 */
	private void sendNumber() { 
		final String numString = String.valueOf(text_phoneNumber.getText());
		// Empty text gets a prompt. Text equal to currentNumber reports success and closes without
		// a request. Anything else is posted.
		if (TextUtils.isEmpty(numString)) {
			HelpTools.ShowByStr(Set_SOS.this, "请填写手机号码后保存");
		}else if (numString.equals(currentNumber)) {
			HelpTools.ShowByStr(Set_SOS.this, "SOS号码设置成功！");
			finish();
		}else {
			
			String[] params = new String[] {
					HelpTools.getUrl("configController/setSOSPhoneNum"),
					"resId,"+HelpTools.getXml("currentWatchId"),
					"appType,1",
					"SOSPhoneNum,"+numString,
					"clientId,"+PushManager.getInstance().getClientid(Set_SOS.this),
					"loginName,"+HelpTools.getXml("loginNumber"),
					"clientId,"+ PushManager.getInstance().getClientid(MyApp.getMg())};
			new GetDataByPostTask(new task.Callback<Pair<String, String>>() {

				@Override
				public void onFinish(Pair<String, String> t) {
					CommenBean bean = ParmsJson.stringToGson(t.second,
							new TypeToken<CommenBean>() {
							}.getType());
					// On retCode 0 the number is stored and the screen closes. The server's retMsg
					// is shown for every parsed reply, success or not; an unparsable reply shows
					// nothing.
					if (bean != null) {
						if (bean.getRetCode() == 0) {
							HelpTools.insertXml(HelpTools.CurrentSosNumber, numString);
							Set_SOS.this.finish();
						}
						HelpTools.ShowByStr(Set_SOS.this,bean.getRetMsg());
					}
				}
			}, this).execute(params);
		}
	}
}
