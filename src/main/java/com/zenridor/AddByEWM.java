/*
 * Scans a code through the inherited capture screen and passes a non-empty result to AddPutPIN as
 * the PIN, then closes itself. The header's left control closes this screen, and bt_where opens
 * the page that shows where the PIN is found.
 */
package com.zenridor;

import activity.ewm.CaptureActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.prisavel.quanquancheng.R;

import com.util.HelpTools;

public class AddByEWM extends CaptureActivity implements View.OnClickListener
{
	@Override 
	public void initView(View view) 
	{
		super.initView(view);
		findViewById(R.id.text_left).setOnClickListener(this);
		((TextView) findViewById(R.id.text_center)).setText("添加设备");
		findViewById(R.id.bt_where).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.text_left:
			finish();
			break;
		case R.id.bt_where:
			startActivity(new Intent(AddByEWM.this,AddWherePin.class));
			break;

		default:
			break;
		}
	}
	
	@Override 
	public void toEwmResult(String result)
	{
		super.toEwmResult(result);
		// An empty result only shows a toast and leaves this screen open.
		if(TextUtils.isEmpty(result))
			HelpTools.ShowByStr(AddByEWM.this, "二维码信息为空！");
		else
		{
			Intent intent=new Intent(this,AddPutPIN.class);
			Bundle bundle=new Bundle();
			// AddPutPIN reads the PINNumber key to fill its field and run the lookup.
			bundle.putString("PINNumber",result);
			bundle.putString("title","添加设备");
			startActivity(intent.putExtras(bundle));
			// Finishing here means going back from AddPutPIN skips this scanner.
			finish();
		}
		
	}
}
