/*
 * Shows a fixed layout explaining where to find a watch's PIN, with the title set through the
 * inherited text_center header view.
 */
package com.zenridor;

import android.os.Bundle;

import cn.com.prisavel.quanquancheng.R;

import com.common.BaseActivity;

public class AddWherePin extends BaseActivity
{
	@Override public Object getChildView() 
	{
		return R.layout.addwatch_where_pin;
	}
	
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		text_center.setText("PIN码位置");
	}
}
