/*
 * Shows the installation licence agreement screen: the base activity inflates the set_agreement
 * layout named by getChildView, and onCreate only sets the title.
 */
package com.renmetix;

import android.os.Bundle;

import cn.com.prisavel.quanquancheng.R;

import com.common.BaseActivity;

/**
 * 安装许可协议
 */
public class Set_Agreement extends BaseActivity {
    @Override
    public Object getChildView() {
        return R.layout.set_agreement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text_center.setText("安装许可协议");

    }
}
