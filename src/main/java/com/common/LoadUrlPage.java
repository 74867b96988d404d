/*
 * Activity that shows a WebViewPage and starts it with the "url", "isGet" and "params" extras from
 * the launching intent; isGet defaults to true when absent.
 */
package com.common;

import android.os.Bundle;

import cn.com.prisavel.quanquancheng.R;

import com.widget.WebViewPage;

/**
 * 用于页面跳转可以通过连接加载的地址的 Acitivity 是在 BaseActivity 的基础上封装的
 */
public class LoadUrlPage extends BaseActivity {
    WebViewPage webViewPage;

    @Override
    public Object getChildView() {
        return R.layout.loadurlpage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate, which has already inflated loadurlpage into the content
        // area.
        webViewPage = (WebViewPage) findViewById(R.id.webViewPage);
        webViewPage.startLoadView(rootBundle.getString("url"), rootBundle.getBoolean("isGet", true), rootBundle.getString("params"));
    }

}
