/*
 * Checks the two screens that list reactions to the signed-in user's own posts. Each test waits
 * for the list to load, scans from position 1 for a known seeded entry, then clicks parts of its
 * row and checks the intent started. The post opens in CommentListActivity, and for a comment the
 * reply button opens it with a reply prefix filled in. Both tests end with an offline pull through
 * pullOffline from the base class.
 */
package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.AboutComment;
import com.lannovik.school.domain.AboutPraise;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Others' comments and praises on the user's posts (push types 6 and 5 open them without extras). */
public class AboutCommentAndPraiseTest extends QuanTestCase {

	@Test
	public void commentsOnMyPostsOpenThePostOrAReply() {
		signIn("parent1", "123456");
		AboutCommentActivity about = Robolectric.buildActivity(AboutCommentActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) about.findViewById(R.id.comment_listview)).getRefreshableView();
		// The count must be above 1 because position 0 is the pull-to-refresh header. Only a count
		// past it means a real row arrived.
		waitFor(() -> list.getAdapter().getCount() > 1);
		int p = 1;
		// The server decides the row order, so the entry is found by its content rather than by a
		// fixed position.
		while (!"小明今天表现很棒".equals(((AboutComment) list.getAdapter().getItem(p)).getCommentMsg()))
			p++;
		View row = row(list, p);
		assertEquals("王老师", ((TextView) row.findViewById(R.id.comment_name)).getText().toString());

		row.findViewById(R.id.content_item).performClick();
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Long.valueOf(52), ((QuanMessage) open.getSerializableExtra("msg")).getId());

		row.findViewById(R.id.huifu).performClick();
		// The reply intent is built into a real activity to check that the input is prefilled with
		// the comment writer's name.
		CommentListActivity reply = Robolectric.buildActivity(CommentListActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals("回复@王老师:", ((EditText) reply.findViewById(R.id.et_sendmessage)).getText().toString());

		// without network a pull still ends
		PullToRefreshListView pull = (PullToRefreshListView) about.findViewById(R.id.comment_listview);
		pullOffline(pull);

		about.findViewById(R.id.backbut).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void praisesOnMyPostsOpenThePost() {
		signIn("teacher1", "123456");
		AboutPraiseActivity about = Robolectric.buildActivity(AboutPraiseActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) about.findViewById(R.id.praise_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 1);
		int p = 1;
		while (!"刘小红".equals(((AboutPraise) list.getAdapter().getItem(p)).getPraiseName()))
			p++;
		View row = row(list, p);
		assertEquals("刘小红", ((TextView) row.findViewById(R.id.praise_name)).getText().toString());

		row.findViewById(R.id.message_item).performClick();
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
		// The praised post is identified here by its content rather than by its id.
		assertEquals("今天大一班的小朋友们学会了折纸船！", ((QuanMessage) open.getSerializableExtra("msg")).getMsgContent());

		// without network a pull still ends
		PullToRefreshListView pull = (PullToRefreshListView) about.findViewById(R.id.praise_listview);
		pullOffline(pull);
	}
}
