/*
 * The settings screen shows the current watch's name, battery, online state and step count, and
 * opens the feature screens. Each onResume reloads the head image and starts a WatchInfoTask
 * tagged "watchInfo". Its answer comes back through OnFinishData, which fills the two header
 * texts. Most menu entries go through checkIsHasDevice, which opens the add-watch dialog when no
 * device is bound. Logging out tells the server to drop this client's online status, then moves to
 * login.
 */
package com.renmetix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.task.data.OnfinishDataListener;
import com.task.data.WatchInfoTask;
import com.util.HelpTools;
import com.widget.CircleImageView;
import com.widget.DialogAddWatch;
import com.widget.MyDialog;

import task.GetDataByPostTask;

public class Setting extends BaseActivity implements View.OnClickListener, OnfinishDataListener {
	private CircleImageView img_head;
	private DialogAddWatch addWatch;

	@Override
	public Object getChildView() {
		return R.layout.setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
	}

	/**
	 * Runs on every return to this screen, so the header reflects changes made in the screens
	 * opened from here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Bitmap bm = HelpTools.getBitmapByResId(HelpTools.getXml("currentWatchId"));
		if (bm != null) {
			img_head.setImageBitmap(bm);
		}
		// The tag must match the one OnFinishData checks, or the answer is ignored.
		new WatchInfoTask(this,this).start("watchInfo", true, HelpTools.getXml("currentWatchId"));
	}

	private void initView() {
		text_center.setText("设置");
		img_head = (CircleImageView) findViewById(R.id.img_head);
		findViewById(R.id.layout_contacts).setOnClickListener(this);
		findViewById(R.id.layout_sport).setOnClickListener(this);
		findViewById(R.id.layout_safeArea).setOnClickListener(this);
		findViewById(R.id.layout_msg).setOnClickListener(this);
		findViewById(R.id.layout_equipment).setOnClickListener(this);
		findViewById(R.id.layout_sos).setOnClickListener(this);
		findViewById(R.id.layout_feedBack).setOnClickListener(this);
		findViewById(R.id.bt_exit).setOnClickListener(this);
		findViewById(R.id.layout_agreement).setOnClickListener(this);
		findViewById(R.id.layout_equipment_details).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The SOS, details, contacts, sport and safe-area entries need a bound device. Equipment
		// management, agreement, messages and feedback open without that check.
		case R.id.layout_sos:
			if (checkIsHasDevice()) {
				startActivity(new Intent(this, Set_SOS.class));
			}
			break;
		case R.id.layout_equipment_details:
			if(checkIsHasDevice()){
				String resId=HelpTools.getXml("currentWatchId");
				// This check runs after the device check, so a device is required before the
				// network warning can appear.
				if(!HelpTools.checkIsNet()){
					HelpTools.ShowByStr(this, "请开启网络！");
					break;
				}
				// An empty stored watch id makes the tap do nothing, with no message.
				if (!TextUtils.isEmpty(resId)) {
					Bundle bundle=new Bundle();
					bundle.putString("resId",resId);
					startActivity(new Intent(this, Set_MageEquipment_Details.class)
							.putExtras(bundle));
				}
			}
			break;
		case R.id.layout_contacts:
			if(checkIsHasDevice()){
				startActivity(new Intent(this, Set_Contacts.class));
			}
			break;
		case R.id.layout_sport:
			if(checkIsHasDevice()){
				startActivity(new Intent(this, Set_ManageSport.class));
			}
			break;
		case R.id.layout_equipment:
			startActivity(new Intent(this, Set_MageEquipment.class));
			break;
		case R.id.layout_agreement:
			startActivity(new Intent(this, Set_Agreement.class));
			break;
		case R.id.layout_safeArea:
			if(checkIsHasDevice()){
				startActivity(new Intent(this, Set_SafeAreaList.class));
			}
			break;
		case R.id.layout_msg:
			startActivity(new Intent(this, Set_Msg.class));
			break;
		case R.id.layout_feedBack:
			startActivity(new Intent(this, Set_FeedBack.class));
			break;
		case R.id.bt_exit:
			createExitDialog();
			break;
		}
	}
	
	// Returns false only when there is no device and the add-watch dialog had to be shown
	private Boolean checkIsHasDevice(){
		Boolean b=true;
		if(!HelpTools.checkIsHasDevice(true)){
			// A new dialog is created only when none is showing, so repeated taps don't stack
			// dialogs.
			if(addWatch == null || !addWatch.dialog.dg.isShowing()){
				addWatch=new DialogAddWatch(this);
				addWatch.show();
				b=false;
			}
		}
		return b;
	}
	
	private void createExitDialog(){
		// The right button only cancels. The left button logs out.
		final MyDialog dialog=new MyDialog(this,R.layout.dialog_exit);
		TextView tbt_left=(TextView)dialog.getView().findViewById(R.id.tbt_left);
		dialog.setCancelButton(R.id.tbt_right);
		tbt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then sends the status request and leaves for login.
				dialog.dismiss();
				clearClientIds();
				HelpTools.skipLogin(Setting.this);
			}
		});
		dialog.showDialog();
	}
	
	private void clearClientIds(){
		// The URL comes first, and each later entry is a "key,value" pair, the same layout the
		// data tasks use. The push client id and the stored login name identify which online
		// record to delete.
		String[] params = new String[] {
				HelpTools.getUrl("baseController/deleteUserOnlineStatus"),
				"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg()),
				"loginName," + HelpTools.getXml("loginNumber"),"appType,1" };
		
		// Without a callback or context the request is fire-and-forget, and its response is never
		// read.
		new GetDataByPostTask(null, null).execute(params);
	}
	
	
	@Override
	public void finish() {
		// Drops the handler kept in the app object under this key, so it doesn't outlive the
		// screen.
		MyApp.getMg().removeHandler("updateHeadInSetting");
		super.finish();
	}

	@Override
	public void OnFinishData(String tag, Object beanData) {
		if("watchInfo".equals(tag)){
			// A null bean, such as an unparsed response, leaves the header unchanged.
			CommenBean bean=(CommenBean)beanData;
			if(bean == null){
				return;
			}
			TextView text_one=(TextView)findViewById(R.id.text_one);
			TextView text_two=(TextView)findViewById(R.id.text_two);
			// An online value of 1 shows "在线", and any other value, such as 0, shows "关机".
			text_two.setText("电量:" + HelpTools.getBatteryInfo(this,bean.getBattery()) + "  状态:"
					+ (bean.getIsOnline() == 1?"在线":"关机")
					+ "  今日活动量:" + bean.getFootsteps() + "步");
			// The name is read from local storage rather than from the bean.
			text_one.setText(HelpTools.getXml("currentWatchName"));
		}
	}
}
