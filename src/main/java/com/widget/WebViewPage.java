package com.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The page view of LoadUrlPage: links open inside the view.
 */
public class WebViewPage extends WebView {

	public WebViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
	}

	/**
	 * GET loads url as it is. POST sends params, "name=value" pairs joined by "&", as a form body
	 * with each name and value url-encoded (UTF-8).
	 */
	public void startLoadView(String url, boolean isGet, String params) {
		if (isGet) {
			loadUrl(url);
		} else {
			postUrl(url, encodeParams(params).getBytes());
		}
	}

	private String encodeParams(String params) {
		StringBuilder body = new StringBuilder();
		if (TextUtils.isEmpty(params)) {
			return body.toString();
		}
		try {
			for (String pair : params.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return body.toString();
	}
}
