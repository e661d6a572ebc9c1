package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.QuanMessage;

import org.junit.Test;

/** Praise on a post shows the new count and icon; share hands the post's text and link on. */
public class QuanPraiseShareTest extends QuanTestCase {

	private static final String FOLD = "今天大一班的小朋友们学会了折纸船！";

	@Test
	public void praiseCountsOnceAndShareOffersThePost() {
		signIn("parent1", "123456");
		FragmentActivity host = host();
		showFeed(host);
		final ListView list = feedList(host);
		waitFor(() -> positionOf(list, FOLD) > 0);
		final int p = positionOf(list, FOLD);
		TextView zan = (TextView) row(list, p).findViewById(R.id.content_text_zan);
		assertEquals("1", zan.getText().toString());
		assertEquals(R.drawable.quan_icon_normal, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());

		zan.performClick();
		waitFor(() -> Boolean.TRUE.equals(((QuanMessage) list.getAdapter().getItem(p)).getIs_praise()));
		zan = (TextView) row(list, p).findViewById(R.id.content_text_zan);
		assertEquals("2", zan.getText().toString());
		assertEquals(R.drawable.quan_icon_yizan, shadowOf(zan.getCompoundDrawables()[0]).getCreatedFromResId());

		row(list, p).findViewById(R.id.quan_tv_share).performClick();
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(FOLD + " http://www.school-app.example/loop.htm?loopid=51", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("贝萌分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
