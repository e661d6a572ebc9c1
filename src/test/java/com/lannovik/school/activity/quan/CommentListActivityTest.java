/*
 * Drives a post's comment screen end to end against the server. The first test posts a fresh feed
 * item and eleven comments through the RPC endpoints, then opens the comments from the feed. It
 * pages the list, uses the emoji panel and sends a comment and a reply. It then goes back so the
 * feed reloads its count, and checks that a hand-typed reply prefix makes no reply. The second
 * test drives the bottom input dialog for a comment and a reply, and reads what the dialog
 * broadcasts to the feed.
 */
package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.Comment;
import com.lannovik.school.domain.LoopComment;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.view.BottomInputDialogActivity;
import com.lannovik.school.view.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A post's comments: paged, a new comment with emoji, a reply, and back to the feed. */
public class CommentListActivityTest extends QuanTestCase {

	@Test
	public void commentWithEmojiAndReply() throws Exception {
		// A fresh post means the comments added below are its only ones, so the counts checked
		// later are exact.
		post("/phone/rpc/InfantLoopRpc/addLoop.json", "userid", "101", "type", "T", "msgContent", "明天去春游", "visibleRange", "class");
		signIn("parent2", "123456");
		QuanFragment feed = new QuanFragment();
		FragmentActivity host = show(feed).get();
		final ListView posts = feedList(host);
		waitFor(() -> positionOf(posts, "明天去春游") > 0);
		Long loopId = ((QuanMessage) posts.getAdapter().getItem(positionOf(posts, "明天去春游"))).getId();
		// Eleven comments is one more than a page of 10. The first page shows ten, and pulling up
		// brings exactly one older comment, the first one posted.
		for (int i = 1; i <= 11; i++) {
			post("/phone/rpc/commentLoopRpc/addComment.json", "userid", "201", "type", "P", "loopId", "" + loopId, "commentMsg", "评论" + i);
			// Spaces the posts out in time, so their order by time is strict.
			Thread.sleep(5);
		}
		catchUpClock();

		// the comment count opens the post's comments (request 7 on the host)
		row(posts, positionOf(posts, "明天去春游")).findViewById(R.id.content_text_review).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
		assertEquals("明天去春游", ((TextView) comments.findViewById(R.id.content_message)).getText().toString());
		final ListView list = ((PullToRefreshListView) comments.findViewById(R.id.quan_comment_listive)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 12); // refresh header, post, a page of 10

		// pull up: the older comment
		scrollTo(list, list.getCount() - 1);
		// The list sits at its last row before the drag, so the upward pull acts at the load-more
		// end.
		drag(comments.findViewById(R.id.quan_comment_listive), 400, 100);
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Position 12 is the 13th entry: the header, the post, ten newer comments, then the
		// oldest.
		assertEquals("评论1", ((Comment) list.getAdapter().getItem(12)).getCommentMsg());

		// an empty comment is refused
		EditText edit = (EditText) comments.findViewById(R.id.et_sendmessage);
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals("回复消息不要为空哟！", ShadowToast.getTextOfLatestToast());

		// the emoji panel: a face goes in as its token, delete takes the whole token out
		comments.findViewById(R.id.iv_emoticons_normal).performClick();
		assertEquals(View.VISIBLE, comments.findViewById(R.id.ll_face_container).getVisibility());
		// The looper runs briefly so the emoji pages are laid out before the pager's children are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pager = (ViewPager) comments.findViewById(R.id.vPager);
		GridView faces = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView page = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
			// Pages are found by their first item rather than by index, since the pager holds only
			// the pages it has created.
			if ("ee_1".equals(page.getAdapter().getItem(0)))
				faces = page;
		}
		faces.performItemClick(null, 0, 0);
		assertEquals("[微笑]", edit.getText().toString());
		// One ImageSpan over the 4 characters of the token shows the face is drawn as an image,
		// not left as plain text.
		assertEquals(1, edit.getText().getSpans(0, 4, ImageSpan.class).length);
		// Position 20 acts as delete here. One press must remove all four characters of the token,
		// leaving the text empty.
		faces.performItemClick(null, 20, 20);
		assertEquals("", edit.getText().toString());
		faces.performItemClick(null, 0, 0);
		edit.append("好");
		comments.findViewById(R.id.btn_send).performClick();
		// sent at page 2: the list is reloaded from the first page, not appended
		waitWithClock(() -> list.getAdapter().getCount() == 12 && "[微笑]好".equals(((Comment) list.getAdapter().getItem(2)).getCommentMsg()));
		// Position 2, right after the header and the post, holds the newest comment, and its
		// sender is the signed-in account.
		assertEquals("刘小红", ((Comment) list.getAdapter().getItem(2)).getSendUserName());

		// a tap on a comment replies to its writer; the bare prefix is refused
		Comment answered = (Comment) list.getAdapter().getItem(3);
		// The comment at this row is kept above, so the reply's quote id can be compared with its
		// id.
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("回复@张小明:", edit.getText().toString());
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals("回复消息不要为空哟！", ShadowToast.getTextOfLatestToast());
		edit.append("谢谢");
		comments.findViewById(R.id.btn_send).performClick();
		waitWithClock(() -> "谢谢".equals(((Comment) list.getAdapter().getItem(2)).getCommentMsg()));
		Comment reply = (Comment) list.getAdapter().getItem(2);
		// The reply stores the tapped comment's id as its quote. Its row shows the quoted writer's
		// name before the text.
		assertEquals(answered.getId(), reply.getQuoteId());
		assertEquals("回复 @张小明：谢谢", ((TextView) row(list, 2).findViewById(R.id.comment_content)).getText().toString());

		// the next comment is a plain one: nothing typed is wiped or cut off
		edit.append("好的");
		assertEquals("好的", edit.getText().toString());
		comments.findViewById(R.id.btn_send).performClick();
		waitWithClock(() -> "好的".equals(((Comment) list.getAdapter().getItem(2)).getCommentMsg()));
		// No quote id: the reply state ended with the previous send.
		assertNull(((Comment) list.getAdapter().getItem(2)).getQuoteId());

		// back returns RESULT_OK; MainActivity hands request 7 to the feed, which reloads the counts
		comments.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(comments.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
		// The result is passed on by hand with request code 7, as the host would pass it. The
		// count must reach 14: the eleven posted comments plus the three sent here.
		feed.refreshCommentView(7, Activity.RESULT_OK, null);
		waitFor(() -> "14".equals(((TextView) row(posts, positionOf(posts, "明天去春游")).findViewById(R.id.content_text_review)).getText().toString()));

		// "回复@" typed by hand, with no comment tapped, makes a plain comment
		CommentListActivity again = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
		// The same opening intent builds a fresh screen with no comment tapped, so the typed
		// prefix stays plain text.
		final PullToRefreshListView pull = (PullToRefreshListView) again.findViewById(R.id.quan_comment_listive);
		((EditText) again.findViewById(R.id.et_sendmessage)).setText("回复@大家:明天见");
		again.findViewById(R.id.btn_send).performClick();
		waitWithClock(() -> pull.getRefreshableView().getAdapter().getCount() > 2
				&& "回复@大家:明天见".equals(((Comment) pull.getRefreshableView().getAdapter().getItem(2)).getCommentMsg()));
		assertNull(((Comment) pull.getRefreshableView().getAdapter().getItem(2)).getQuoteId());

		// without network a pull still ends
		pullOffline(pull);
	}

	@Test
	public void bottomInputPostsACommentOrAReplyAndTellsTheFeed() {
		signIn("parent1", "123456");
		final List<Intent> told = new ArrayList<Intent>();
		// Collects the broadcasts the dialog sends to the feed; each finished send adds one
		// intent.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent);
			}
		}, new IntentFilter("com.lannovik.comment.notify"));

		// as the older feed's comment button starts it
		Intent comment = new Intent(RuntimeEnvironment.getApplication(), BottomInputDialogActivity.class)
				.putExtra("type", "TYPE_COMMENT").putExtra("position", 0).putExtra("loopId", Long.valueOf(52))
				.putExtra("acceptUserName", "张小明").putExtra("acceptUserId", Integer.valueOf(201));
		BottomInputDialogActivity input = Robolectric.buildActivity(BottomInputDialogActivity.class, comment).setup().get();
		input.findViewById(R.id.dialog_bottom_button_reply).performClick();
		// An empty send is refused with a toast, and nothing is broadcast, as the count of 1 below
		// confirms.
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.dialog_bottom_edit)).setText("真棒");
		input.findViewById(R.id.dialog_bottom_button_reply).performClick();
		waitFor(() -> told.size() == 1);
		// A successful send finishes the dialog and broadcasts the new comment under msg, with no
		// quote id.
		assertTrue(input.isFinishing());
		Comment sent = (Comment) told.get(0).getSerializableExtra("msg");
		assertEquals("真棒", sent.getCommentMsg());
		assertNull(sent.getQuoteId());

		// as a reply row starts it: the quoted comment's id comes as an int
		Intent reply = new Intent(RuntimeEnvironment.getApplication(), BottomInputDialogActivity.class)
				.putExtra("type", "TYPE_REPLY").putExtra("position", 0).putExtra("loopId", Long.valueOf(52))
				.putExtra("commentId", 62).putExtra("acceptUserName", "王老师").putExtra("acceptUserId", 101);
		// commentId is put as an int, unlike loopId, which is a Long. It must still arrive as
		// quote id 62 in the loopComment extra.
		input = Robolectric.buildActivity(BottomInputDialogActivity.class, reply).setup().get();
		((EditText) input.findViewById(R.id.dialog_bottom_edit)).setText("谢谢老师");
		input.findViewById(R.id.dialog_bottom_button_reply).performClick();
		waitFor(() -> told.size() == 2);
		LoopComment loopComment = (LoopComment) told.get(1).getSerializableExtra("loopComment");
		assertEquals(62, loopComment.getQuoteId());
	}
}
