/*
 * Keeps every followed link inside the same WebView: it loads the URL itself and reports the load
 * as handled.
 */
package com.lannovik.school.activity.found;

import android.webkit.WebView;

/**
 * 网页内的链接在同一个 WebView 中打开，不交给外部浏览器
 */
public class WebViewClient extends android.webkit.WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
