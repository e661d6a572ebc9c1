/*
 * Tests MainActivity after ServerTestCase.signIn has set up a session without the sign-in screen.
 * It covers tab switching, the unread badge following received messages, a read receipt, the
 * update prompt leading to a download notification, the connection error bar, sign-out on a
 * conflict, and listener removal when the screen is relaunched. It also checks that a session
 * without an avatar key goes back to sign-in. Chat events are fed straight into EMChatManager, and
 * their effects arrive through the main looper, so waitFor polls for them.
 */
package com.lannovik.school.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.db.LightDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServerTestCase {

	/**
	 * Parallel arrays, as in Start: index i of TABS and LABELS is the same tab, in display order.
	 */
	private static final int[] TABS = { R.id.jzgxlayout, R.id.lylayout, R.id.yeqlayout, R.id.userlayout };
	private static final int[] LABELS = { R.id.jzgxl_iv_text, R.id.ly_iv_text, R.id.yeq_iv_text, R.id.user_iv_text };

	/** The four fragments sit in the frame in tab order; only the chosen one shows. */
	private static void assertTab(MainActivity main, int index) {
		// Without this idle the fragment transaction is still pending, and the visibility check
		// would see the previous tab.
		shadowOf(getMainLooper()).idle(); // the tab's fragment transaction
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.framelayout);
		// All four fragment views stay in the frame; unchosen ones must be GONE, not removed.
		assertEquals(4, frame.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("tab " + i, i == index ? View.VISIBLE : View.GONE, frame.getChildAt(i).getVisibility());
			int colour = ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor();
			// The chosen label has this colour and every other label is black.
			assertEquals(i == index ? Color.parseColor("#c71414") : Color.BLACK, colour);
		}
	}

	@Test
	public void tabsSwitchAndUnreadBadgeFollowsChat() {
		signIn("parent1", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTab(main, 0);
		// The click order 2, 3, 0 covers switches between non-adjacent tabs and the return to
		// home.
		for (int i : new int[] { 2, 3, 0 }) {
			main.findViewById(TABS[i]).performClick();
			assertTab(main, i);
		}

		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		// Before any message the badge is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		EMChatManager.getInstance().receiveTextMessage("t101", "明天带水彩笔");
		// Each received message raises the count by one, so the text goes from 1 to 2.
		waitFor(() -> "1".equals(badge.getText().toString()));
		EMChatManager.getInstance().receiveTextMessage("t101", "别忘了");
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Opening tab 1 hides the badge entirely, as GONE rather than INVISIBLE.
		main.findViewById(R.id.lylayout).performClick();
		assertTab(main, 1);
		assertEquals(View.GONE, badge.getVisibility());

		// the teacher reads the parent's reply: its read receipt marks it acked
		final EMMessage reply = EMMessage.createTxtSendMessage("收到", "t101");
		EMChatManager.getInstance().sendMessage(reply, null);
		// The receipt names the sent message's id; isAcked is polled because it is set
		// asynchronously.
		EMChatManager.getInstance().receiveAck("t101", reply.getMsgId());
		waitFor(() -> reply.isAcked);
	}

	@Test
	public void newerVersionAsksToDownload() {
		signIn("teacher1", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// For teacher1 the version check shows a prompt soon after startup, so its appearance is
		// awaited.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否更新?", shadowOf(prompt).getTitle().toString());

		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the download's notification; the seeded file is no package of this app: it ends in the failure state
		waitFor(() -> shadowOf(manager).getNotification(100) != null
				&& (shadowOf(manager).getNotification(100).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The positive button dismisses the prompt as well as starting the download.
		assertFalse(prompt.isShowing());
	}

	@Test
	public void lostConnectionShowsTheErrorBarAndAConflictSignsOut() {
		signIn("parent1", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View errorBar = main.findViewById(R.id.rl_error_item);
		// A disconnect with this code must show the error bar with the message checked next.
		EMChatManager.getInstance().disconnect(-1);
		waitFor(() -> errorBar.getVisibility() == View.VISIBLE);
		assertEquals("连接不到聊天服务器", ((TextView) main.findViewById(R.id.tv_connect_errormsg)).getText().toString());

		// signed in on another device: signed out, the notice shows and its button opens the sign-in form
		EMChatManager.getInstance().disconnect(-1014);
		final AlertDialog[] shown = new AlertDialog[1];
		// Every shown dialog is scanned, because the latest one may be the update prompt rather
		// than the notice.
		waitFor(() -> { // the update prompt may show too
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if ("下线通知".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
					shown[0] = (AlertDialog) dialog;
			return shown[0] != null;
		});
		AlertDialog notice = shown[0];
		assertEquals(main.getString(R.string.connect_conflict), shadowOf(notice).getMessage().toString());
		// The login flag and the chat user are already cleared before the notice's button is
		// pressed.
		assertFalse(LightDBHelper.isLogin(main));
		assertEquals(null, EMChatManager.getInstance().getCurrentUser());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler finish the screen and record the next started activity.
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertFalse(login.isFinishing());
		// With the flag cleared, the new sign-in screen stays open and forwards nowhere.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aRelaunchedMainScreenLeavesNoConnectionListenerBehind() {
		signIn("parent1", "123456");
		ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
		View oldBar = old.get().findViewById(R.id.rl_error_item);
		// The old screen goes through a full teardown. Its bar staying GONE after the disconnect
		// shows that its connection listener no longer reacts.
		old.pause().stop().destroy();
		View errorBar = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rl_error_item);
		EMChatManager.getInstance().disconnect(-1);
		waitFor(() -> errorBar.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, oldBar.getVisibility());
	}

	@Test
	public void sessionWithoutAvatarKeyGoesBackToSignIn() {
		signIn("parent2", "123456");
		// The field is cleared directly after signIn set it through setHeadkey, so only the avatar
		// key is missing.
		LannovikApplication.getInstance().headkey = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts LoadingActivity and clears the login flag; LoadingActivity then
		// starts LoginActivity and finishes.
		Intent loading = shadowOf(main).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertFalse(LightDBHelper.isLogin(main));
		LoadingActivity screen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
