/*
 * Binds a watch to the logged-in account from its PIN and phone number. The number field is filled
 * from a lookup keyed by the PIN. That lookup starts when a PIN arrives in the extras or when the
 * number field gains focus, and its answer comes back through OnFinishData under the babyInfo tag.
 * On confirm, addWatchTask checks the input and posts the binding. On success it asks
 * IsMainNumberTask whether this user is the guardian, stores that flag, opens the device details
 * screen and finishes.
 */
package com.zenridor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bean.CommenBean;
import com.common.BaseActivity;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.main.MyApp;
import com.renmetix.Set_MageEquipment_Details;
import com.task.data.BabyInfoTask;
import com.task.data.IsMainNumberTask;
import com.task.data.OnfinishDataListener;
import com.task.data.WatchListTask;
import com.util.HelpTools;
import com.util.ParmsJson;

import task.GetDataByPostTask;

import util.MyRegExpUtil;

public class AddPutPIN extends BaseActivity implements View.OnClickListener, OnfinishDataListener{
	
	private EditText edit_number,edit_PhoneNumber;
	private ImageView img_reset,img_reset2;

	@Override
	public Object getChildView()
	{
		return cn.com.prisavel.quanquancheng.R.layout.addwatch;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{

		edit_number = (EditText) findViewById(cn.com.prisavel.quanquancheng.R.id.edit_number);
		edit_PhoneNumber=(EditText)findViewById(cn.com.prisavel.quanquancheng.R.id.edit_PhoneNumber);
		img_reset=(ImageView) findViewById(cn.com.prisavel.quanquancheng.R.id.img_reset);
		img_reset2=(ImageView) findViewById(cn.com.prisavel.quanquancheng.R.id.img_reset2);
		
		img_reset.setOnClickListener(this);
		img_reset2.setOnClickListener(this);
		
		findViewById(cn.com.prisavel.quanquancheng.R.id.bt_confirm).setOnClickListener(this);
		findViewById(cn.com.prisavel.quanquancheng.R.id.bt_where).setOnClickListener(this);
		
		// When this is empty the field starts blank and no lookup runs until the number field
		// gains focus.
		String PINNumber=rootBundle.getString("PINNumber");
		if(!TextUtils.isEmpty(PINNumber))
		{
			edit_number.setText(PINNumber);
			//此处在请求一次
			new BabyInfoTask(this,this).start("babyInfo",String.valueOf(edit_number.getText()));
		}
		
		edit_PhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 // Every focus gain re-runs the lookup with the current PIN text, empty text
				 // included.
				 if(hasFocus==true){
					 new BabyInfoTask(AddPutPIN.this,AddPutPIN.this).start("babyInfo",String.valueOf(edit_number.getText()));
				 }
			}
		}); 
		
		
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case cn.com.prisavel.quanquancheng.R.id.img_reset:
			edit_number.setText("");
			break;
		case cn.com.prisavel.quanquancheng.R.id.img_reset2:
			edit_PhoneNumber.setText("");
			break;
		case cn.com.prisavel.quanquancheng.R.id.bt_confirm:
			addWatchTask(String.valueOf(edit_number.getText()),String.valueOf(edit_PhoneNumber.getText()));
			break;
		case cn.com.prisavel.quanquancheng.R.id.bt_where:
			startActivity(new Intent(this,AddWherePin.class));
			break;
		}
	}

	private void addWatchTask(final String PINNumber,String phoneNumber)
	{
		// The PIN must be non-empty and at least 6 characters long; for example, "12345" fails
		// here and shows the PIN toast. The phone number is checked only after the PIN passes.
		if(!TextUtils.isEmpty(PINNumber)&&PINNumber.length()>=6)
		{
			if(!MyRegExpUtil.checkMobile(phoneNumber))
			{	
				HelpTools.ShowByStr(AddPutPIN.this, "请输入正确的手表号码");
			}
			else
			{
				// After the URL, each entry joins one name and its value with a comma. The client
				// id comes from the push SDK.
				final String[] params = {HelpTools.getUrl("baseController/relateWatch"),"loginName,"+HelpTools.getXml("loginNumber"),
											"resId,"+PINNumber,"appType,1",
											"subsNumber,"+phoneNumber,"clientId,"+PushManager.getInstance().getClientid(MyApp.getMg())};
				Progress.createDialog(cn.com.prisavel.quanquancheng.R.string.progress_addWatch);
				new GetDataByPostTask(new task.Callback<Pair<String,String>>() 
				{
					@Override
					public void onFinish(Pair<String,String> t)
					{
						// The dialog is closed before parsing, so it goes away on every outcome,
						// including a null bean.
						Progress.close();
						CommenBean bean=ParmsJson.stringToGson(t.second, new TypeToken<CommenBean>(){}.getType());
						if(bean==null)
							HelpTools.ShowByStr(AddPutPIN.this, "网络问题，请稍后再试！");
						else
						{
							// A retCode of 0 means the watch was bound: the PIN is recorded, the
							// guardian check runs and the watch list is refreshed. The server's
							// retMsg is shown for success and failure alike.
							if(bean.getRetCode()==0)
							{
								HelpTools.updateResId(PINNumber, false);
								checkIsMainNumber(HelpTools.getXml("loginNumber"),PINNumber);
								new WatchListTask(AddPutPIN.this,AddPutPIN.this).start("allWatchList",true);
							}
							HelpTools.ShowByStr(AddPutPIN.this,bean.getRetMsg());
						}
					}
				},this).execute(params);
			}
		}
		else
			HelpTools.ShowByStr(AddPutPIN.this, "请输入正确的手表PIN码");
	}

	/**
	 * 查询是否为主号码，成功后进入设备详情
	 */
	public void checkIsMainNumber(String loginName,final String PINNumber)
	{
		new IsMainNumberTask(this,new OnfinishDataListener() 
		{
			@Override
			public void OnFinishData(String tag, Object beanData) 
			{
				CommenBean bean=(CommenBean)beanData;
				if(bean==null)
					HelpTools.ShowByStr(AddPutPIN.this, "网络问题，请稍后再试！");
				else
				{
					// The guardian flag is stored before the details screen opens with the PIN as
					// resId. On a null result the user stays on this screen.
					HelpTools.insertXml("isMainNumber", bean.getIsWatchGuardian());
					Intent intent=new Intent(AddPutPIN.this,Set_MageEquipment_Details.class);
					Bundle bundle=new Bundle();
					bundle.putString("resId", PINNumber);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		}).start("",PINNumber);
	}

	@Override
	public void OnFinishData(String tag, Object beanData)
	{
		// Only the babyInfo lookup is handled here; the allWatchList result started after binding
		// is ignored. The phone field is overwritten only when the lookup returns a non-empty
		// number.
		if("babyInfo".equals(tag))
		{
			CommenBean bean=(CommenBean)beanData;
			if(bean!=null&&!TextUtils.isEmpty(bean.getSubsNumber()))
				edit_PhoneNumber.setText(bean.getSubsNumber());
		}
	}

}
