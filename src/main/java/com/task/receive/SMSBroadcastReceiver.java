/*
 * Joins the bodies of all PDUs of an incoming SMS in order, then hands the first run of exactly
 * six digits to the listener set by setOnReceivedMessageListener. Without a listener, the code is
 * found but dropped.
 */
package com.task.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接收短信，取出正文中第一个恰好6位的数字作为验证码交给监听者
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The lookarounds reject runs inside longer numbers: "1234567" gives no match, while "code
	 * 654321." gives 654321.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
	private MessageListener mMessageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = bundle.getString("format");
		StringBuilder content = new StringBuilder();
		// Joining the parts first lets a code that is split across two parts of a long message
		// still match.
		for (Object pdu : pdus) {
			SmsMessage sms;
			// From Android M the PDU format given with the broadcast is passed on; older versions,
			// or a missing format, use the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && format != null) {
				sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			} else {
				sms = SmsMessage.createFromPdu((byte[]) pdu);
			}
			if (sms != null && sms.getMessageBody() != null) {
				content.append(sms.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(content);
		if (matcher.find() && mMessageListener != null) {
			mMessageListener.onReceived(matcher.group());
		}
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}

	public interface MessageListener {
		void onReceived(String code);
	}
}
