package com.lannovik.school.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.activity.quan.QuanMessageAdapter;
import com.lannovik.school.domain.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/** A post's article card opens the page with its title; the back arrow closes it. */
@RunWith(RobolectricTestRunner.class)
public class ShowHtmlFromServerActityTest {

	@Test
	public void articleCardOpensThePageAndBackCloses() {
		Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
		Article article = new Article();
		article.setUrl("http://www.school-app.example/article/1.htm");
		article.setTitle("秋季运动会");
		article.setThumbnail("运动会的安排");
		LinearLayout card = new LinearLayout(feed);
		new QuanMessageAdapter(new java.util.LinkedList<com.lannovik.school.domain.QuanMessage>(), feed).loadHtmlLyaout(article, card);
		assertEquals("运动会的安排", ((TextView) card.findViewById(R.id.quan_html_introduction)).getText().toString());
		card.getChildAt(0).performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();

		ShowHtmlFromServerActity page = Robolectric.buildActivity(ShowHtmlFromServerActity.class, open).setup().get();
		assertEquals("秋季运动会", ((TextView) page.findViewById(R.id.html_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.showHtmlWebView);
		assertEquals("http://www.school-app.example/article/1.htm", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// a link inside the page opens in the same view
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.school-app.example/article/2.htm"));
		assertEquals("http://www.school-app.example/article/2.htm", shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.title_back).performClick();
		assertTrue(page.isFinishing());
	}
}
