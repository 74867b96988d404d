/*
 * Opens LoadUrlPage with GET and with POST extras and checks what its WebViewPage loads. A
 * replacement shadow records the address and body given to postUrl. That lets the POST case check
 * that nothing was loaded by GET and that the body was form-encoded.
 */
package com.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.AppTestBase;
import com.widget.WebViewPage;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import cn.com.prisavel.quanquancheng.R;

@Config(shadows = LoadUrlPageTest.PostingWebView.class)
public class LoadUrlPageTest extends AppTestBase {
	/** Robolectric's web view keeps no POST; this one keeps the last. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postUrl, postData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postUrl = url;
			// Decoded as UTF-8 so the test compares text rather than bytes.
			postData = new String(data, StandardCharsets.UTF_8);
		}
	}

	private static WebViewPage page(Intent i) {
		return Robolectric.buildActivity(LoadUrlPage.class, i).setup().get().findViewById(R.id.webViewPage);
	}

	@Test
	public void getOrPost() {
		WebViewPage w = page(new Intent().putExtra("url", "http://127.0.0.1/help.html").putExtra("title", "帮助"));
		assertEquals("http://127.0.0.1/help.html", shadowOf(w).getLastLoadedUrl());
		assertEquals("帮助", ((LoadUrlPage) w.getContext()).text_center.getText().toString());

		w = page(new Intent().putExtra("url", "http://127.0.0.1/form").putExtra("isGet", false)
				.putExtra("params", "name=小明&age=9"));
		PostingWebView s = Shadow.extract(w);
		// A POST must not also trigger a GET load.
		assertNull(s.getLastLoadedUrl());
		assertEquals("http://127.0.0.1/form", s.postUrl);
		// WebViewPage percent-encodes each name and value as UTF-8, so the two-character name
		// becomes six escaped bytes while the ASCII pair stays as it was.
		assertEquals("name=%E5%B0%8F%E6%98%8E&age=9", s.postData);
	}
}
