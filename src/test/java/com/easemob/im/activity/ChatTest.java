/*
 * Robolectric tests for the chat screen and the conversation list, each starting from
 * ServerTestCase.signIn. The first sends text and checks four things: blank input is dropped, the
 * sent row appears, the box empties, and the list shows the peer with no unread badge. The second
 * delivers messages, refreshes the list and checks badge counts and the single notification. It
 * then opens a chat from the list and checks that resuming clears that chat's badge and leaves the
 * other one.
 */
package com.easemob.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends ServerTestCase {

	/**
	 * Controller of the activity hosting the fragment, kept so a test can pause and resume that
	 * host around opening a chat.
	 */
	private ActivityController<FragmentActivity> host;

	/** The conversation list as MainActivity shows it. */
	private ChatAllHistoryFragment showConversations() {
		ChatAllHistoryFragment fragment = new ChatAllHistoryFragment();
		// host is replaced on every call, so only the latest fragment's activity can be paused or
		// resumed.
		host = show(fragment);
		return fragment;
	}

	private ChatActivity openChat(String userId) {
		Intent intent = new Intent(LannovikApplication.getInstance(), ChatActivity.class);
		intent.putExtra("userId", userId);
		// chatType 1 matches what the conversation list sends when it opens a chat, as the second
		// test asserts.
		intent.putExtra("chatType", 1);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void sentTextShowsInChatAndInConversationList() {
		signIn("parent1", "123456");
		ChatActivity chat = openChat("t101");
		assertEquals("王老师", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.list);
		EditText box = (EditText) chat.findViewById(R.id.et_sendmessage);

		// Whitespace-only text must not become a message, so the list stays empty.
		box.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(0, messages.getAdapter().getCount());

		box.setText("老师好，小明今天请假");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("老师好，小明今天请假", text(row(messages, 0), R.id.tv_chatcontent));
		// After a successful send the input box is cleared.
		assertEquals("", box.getText().toString());

		ListView list = (ListView) showConversations().getView().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("王老师", text(row, R.id.name));
		assertEquals("老师好，小明今天请假", text(row, R.id.message));
		// A conversation holding only the user's own message shows no unread badge.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.unread_msg_number).getVisibility());
	}

	@Test
	public void deliveredMessageIsUnreadUntilTheChatIsOpened() {
		signIn("parent1", "123456");
		ChatAllHistoryFragment fragment = showConversations();
		ListView list = (ListView) fragment.getView().findViewById(R.id.list);

		// Three messages from two peers. t101's two are the latest, so its conversation sorts
		// first with count 2, and t102's single message comes second with count 1.
		EMChatManager.getInstance().receiveTextMessage("t102", "下午三点开家长会");
		EMChatManager.getInstance().receiveTextMessage("t101", "明天带水彩笔");
		EMChatManager.getInstance().receiveTextMessage("t101", "别忘了");
		fragment.refresh(); // as MainActivity does on the new-message broadcast
		assertEquals(2, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("王老师", text(row, R.id.name));
		assertEquals("别忘了", text(row, R.id.message));
		assertEquals("2", text(row, R.id.unread_msg_number));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_msg_number).getVisibility());

		// the notification is the app's: its title, "name:text", a click opening the chat
		NotificationManager manager = (NotificationManager) LannovikApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three messages leave one notification, and its ticker shows the latest sender and text.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("贝萌", shadowOf(notification).getContentTitle().toString());
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertEquals("王老师:别忘了", notification.tickerText.toString());
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), click.getComponent().getClassName());
		assertEquals("t101", click.getStringExtra("userId"));

		// Pausing the host before the click and resuming it after the chat is built mirrors
		// returning from the chat; the assertions after resume show t101's messages as read.
		host.pause();
		// The click starts ChatActivity for t101 rather than opening it in place, so the test
		// captures that intent and builds the activity itself.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(host.get()).getNextStartedActivity();
		assertNotNull(open);
		assertEquals("t101", open.getStringExtra("userId"));
		assertEquals(1, open.getIntExtra("chatType", 0));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
		host.resume();
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.unread_msg_number).getVisibility());
		// t102's badge still shows 1 because only t101's chat was opened.
		assertEquals("1", text(row(list, 1), R.id.unread_msg_number));

		// a voice call: the app tells who is calling
		EMChatManager.getInstance().receiveVoiceCall("t102");
		// Idling the main looper runs the work queued by the incoming call before the toast is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("李老师 来电（语音通话）", ShadowToast.getTextOfLatestToast());
	}
}
