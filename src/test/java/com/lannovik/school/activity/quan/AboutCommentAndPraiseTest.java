package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Others' comments and praises on the user's posts, as push types 6 and 5 open them. */
public class AboutCommentAndPraiseTest extends QuanTestCase {

	@Test
	public void commentsOnMyPostsOpenThePostOrAReply() {
		signIn("teacher1", "123456");
		AboutCommentActivity about = Robolectric.buildActivity(AboutCommentActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) about.findViewById(R.id.comment_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 1);
		View row = row(list, 1);
		assertEquals("张小明", ((TextView) row.findViewById(R.id.comment_name)).getText().toString());
		assertEquals("谢谢老师！", ((TextView) row.findViewById(R.id.comment_msg)).getText().toString());

		row.findViewById(R.id.content_item).performClick();
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Long.valueOf(51), ((QuanMessage) open.getSerializableExtra("msg")).getId());

		row.findViewById(R.id.huifu).performClick();
		Intent reply = shadowOf(about).getNextStartedActivity();
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, reply).setup().get();
		assertEquals("回复@张小明:", ((EditText) comments.findViewById(R.id.et_sendmessage)).getText().toString());

		about.findViewById(R.id.backbut).performClick();
		assertEquals(true, about.isFinishing());
	}

	@Test
	public void praisesOnMyPostsOpenThePost() {
		signIn("teacher1", "123456");
		AboutPraiseActivity about = Robolectric.buildActivity(AboutPraiseActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) about.findViewById(R.id.praise_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 1);
		View row = row(list, 1);
		assertEquals("刘小红", ((TextView) row.findViewById(R.id.praise_name)).getText().toString());

		row.findViewById(R.id.message_item).performClick();
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("今天大一班的小朋友们学会了折纸船！", ((QuanMessage) open.getSerializableExtra("msg")).getMsgContent());
	}
}
