/*
 * Handles push broadcasts with action 10001 by decoding the payload bytes as JSON into a
 * ReceiveMsgBean and filling an empty record time or message from its GPS time or alarm text. Only
 * actions listed in MSGTYPE go further. Except for location messages, each one is saved to the
 * database, and a positive position for the selected watch is saved to preferences. It then sends
 * the bean to a Handler that MyApp finds by name, or posts a notification when the main view is
 * not showing, and plays a sound.
 */
package com.task.receive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bean.ReceiveMsgBean;
import com.ralnolio.R;
import com.google.gson.reflect.TypeToken;
import com.main.Main_View;
import com.main.MyApp;
import com.renmetix.Set_Msg;
import com.task.data.DownVoiceTask;
import com.util.DataBaseMine;
import com.util.HelpTools;
import com.util.ParmsJson;
import com.util.PlaySound;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收透传消息
 */
public class PushReceiver extends BroadcastReceiver {
	/**
	 * Exact, case-sensitive names; a payload with any other action is parsed and then dropped.
	 */
	private final String[] MSGTYPE = { "location", // 获取手表定位
			"blueToothDisconnect", // 蓝牙断开
			"fenceAlarm", // 穿越围栏报警
			"lowBatteryWarn",
			"sosAlarm",// SOS
			"downloadRecordVoice" // 录音
	};
	/**
	 * Cleared for every handled message and set true only when a downloadRecordVoice message
	 * reaches a registered "newVoiceData" handler.
	 */
	public static Boolean isHasVoice = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		// 透传消息
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			// Decoded with the platform default charset.
			String data = new String(payload);
			ReceiveMsgBean bean = ParmsJson.stringToGson(data,
					new TypeToken<ReceiveMsgBean>() {
					}.getType());
			// 处理特殊数据
			if (TextUtils.isEmpty(bean.getRecordTime())) {
				bean.setRecordTime(bean.getGpsTime());
			}
			if (TextUtils.isEmpty(bean.getMsg())) {
				bean.setMsg(bean.getAlarmMsg());
			}
			// 筛选自己处理的消息类型
			Boolean isMyType = false;
			for (int i = 0; i < MSGTYPE.length; i++) {
				if (MSGTYPE[i].equals(bean.getAction())) {
					isMyType = true;
				}
			}
			if (isMyType) {
				if (!"location".equals(bean.getAction())) {
					// location的消息不保存，不闹通知
					// 蓝牙断开处理
					if ("blueToothDisconnect".equals(bean.getAction())) {
						// Built after the time fallback, so a missing recordTime shows the GPS
						// time here.
						bean.setMsg("您的宝贝【" + bean.getName() + "】于【"
								+ bean.getRecordTime() + "】"
								+ "脱离您的身边，发生近身防丢告警!");
					}

					// 插入数据库
					new DataBaseMine(context).saveDataList(bean);
				}
				// One bundle is shared by whichever branch below sends a message.
				Bundle returnBundle = new Bundle();
				// 保存设备定位信息
				if (bean.getLatitude() > 0
						&& bean.getLongitude() > 0
						&& bean.getResId().equals(
								HelpTools.getXml("currentWatchId"))) {
					HelpTools.insertXml(
							"lastPosition",
							bean.getLatitude() + "&" + bean.getLongitude());
					// Only null is replaced with the current time; an empty time from both fields
					// passes through unchanged.
					if (bean.getRecordTime() == null) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						bean.setRecordTime(sdf.format(new Long(new Date()
								.getTime())));
					}
					HelpTools.insertXml("currentPositionTime",
							bean.getRecordTime());
					HelpTools.insertXml("currentAction", bean.getAction());
					HelpTools.insertXml("currentUrl", bean.getUrl());
				}
				isHasVoice = false;
				// 不同action做出相应处理
				if ("location".equals(bean.getAction())) {
					Message msg = new Message();
					returnBundle.putSerializable("babyLocation", bean);
					msg.setData(returnBundle);
					// A missing "babyLocation" handler drops the location silently.
					Handler handler = MyApp.getMg().getHandler("babyLocation");
					if (handler != null) {
						MyApp.getMg().getHandler("babyLocation")
								.sendMessage(msg);
					}

				} else if ("downloadRecordVoice".equals(bean.getAction())) {
					// 下载语音
					new DownVoiceTask(MyApp.getMg()).execute(bean.getUrl());
					// 通知新语音数据的接收界面
					if (MyApp.getMg().getHandler("newVoiceData") != null) {
						Message msg = new Message();
						returnBundle.putSerializable("MsgBean", bean);
						msg.setData(returnBundle);
						MyApp.getMg().getHandler("newVoiceData")
								.sendMessage(msg);
						isHasVoice = true;
					}
					// 发通知
					fenCeAlarmNotice(context, bean, "录音信息提醒",
							"您请求的宝贝录音信息回来了！");
					playVoice(context);
				} else if ("fenceAlarm".equals(bean.getAction())) {
					// In the main view the alert goes to its handler instead of a notification,
					// and the sound plays in both cases.
					if (Main_View.isCurrentView) {
						MyApp.getMg().getHandler("fenceAlarm")
								.sendEmptyMessage(1);
					} else {
						fenCeAlarmNotice(context, bean, "围栏信息提醒",
								bean.getAlarmMsg());
					}
					playVoice(context);
				} else if ("sosAlarm".equals(bean.getAction())) {
					if (Main_View.isCurrentView) {
						MyApp.getMg().getHandler("sosAlarm")
								.sendEmptyMessage(1);
					} else {
						fenCeAlarmNotice(context, bean, "SOS提醒", bean.getMsg());
					}
					playVoice(context);
				} else if ("lowBatteryWarn".equals(bean.getAction())) {
					fenCeAlarmNotice(context, bean, "低电量提醒", bean.getMsg());
					playVoice(context);
				} else if ("blueToothDisconnect".equals(bean.getAction())) {
					// Only a bluetooth state of -1 or 1 raises the alert; any other state produces
					// neither alert nor sound.
					if (Main_View.blueToothState == -1
							|| Main_View.blueToothState == 1) {
						if (Main_View.isCurrentView) {
							MyApp.getMg().getHandler("noticeBlueTooth")
									.sendEmptyMessage(1);
						} else {
							fenCeAlarmNotice(context, bean, "蓝牙断开提醒",
									bean.getMsg());
						}
						// Uses the PlaySound player instead of the default notification ringtone
						// used by the other alerts.
						PlaySound.getIntence().play();//播放声音
					}
				}

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Every alert uses the fixed id 123244, so a new notification replaces the previous one
	 * instead of stacking. Tapping it opens Set_Msg and dismisses it.
	 */
	private void fenCeAlarmNotice(Context context, ReceiveMsgBean bean,
			String title, String content) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		int notificationFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK;
		mBuilder.setContentIntent(getDefalutIntent(context, notificationFlags));
		mBuilder.setContentTitle(title).setContentText(content).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_VIBRATE)// 设置震动
				.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.build().flags = -1;
		mNotificationManager.notify(123244, mBuilder.build());
	}

	public PendingIntent getDefalutIntent(Context context, int flags) {
		// Request code 1 with no flags means repeated calls give the same pending intent for
		// Set_Msg.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				new Intent(context, Set_Msg.class).addFlags(flags), 0);
		return pendingIntent;
	}

	private void playVoice(Context mContext) {
		// Plays the device's default notification sound once per call.
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(mContext, notification);
		r.play();
	}

}
