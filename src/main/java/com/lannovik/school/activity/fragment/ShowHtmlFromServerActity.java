/*
 * Shows a web page inside the app: onCreate reads the address and heading from the starting
 * intent's "htmlURL" and "title" extras, sets up the WebView with scripts, zoom and larger text,
 * and loads the page once. The back image only closes the screen.
 */
package com.lannovik.school.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.activity.found.MyWebChromeClient;
import com.lannovik.school.activity.found.WebViewClient;

/**
 * 从服务器加载Html页面到activity中
 * */
@SuppressLint("SetJavaScriptEnabled")
public class ShowHtmlFromServerActity extends LannovikHttpActivity {

	private TextView titleTv;
	private ImageView back;
	/**
	 * Set in onCreate; null before then.
	 */
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showhtml);

		// 初始化
		titleTv = (TextView) findViewById(R.id.html_title);

		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.showHtmlWebView);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);// 可用JS
		webSetting.setSupportZoom(true);// 设置可以支持缩放
		// Both clients are attached before loadUrl below, so they are in place for the first page
		// load.
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webSetting.setTextSize(WebSettings.TextSize.LARGER);

		// Stays empty when there is no intent, and that empty address is what gets loaded.
		String url="";
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("htmlURL");
			String title = intent.getStringExtra("title");
			titleTv.setText(title);
		}
		// 加载需要显示的网页
		webView.loadUrl(url);

	}
}
