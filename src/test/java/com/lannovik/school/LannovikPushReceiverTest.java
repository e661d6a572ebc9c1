/*
 * Robolectric tests for how the app reacts to a push payload. While signed in, each JSON type
 * value opens a different screen; with no one signed in, every tested type opens LoginActivity.
 * push() delivers raw UTF-8 bytes, lets queued main-thread work run, then takes the activity the
 * application started, which must carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.lannovik.school;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.lannovik.school.activity.LoginActivity;
import com.lannovik.school.activity.fragment.ShowHtmlFromServerActity;
import com.lannovik.school.activity.main.InOutStudentActivity;
import com.lannovik.school.activity.main.QjsqListActivity;
import com.lannovik.school.activity.main.TzInfoActivity;
import com.lannovik.school.activity.quan.AboutCommentActivity;
import com.lannovik.school.activity.quan.AboutPraiseActivity;
import com.lannovik.school.domain.Tongzhi;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LannovikPushReceiverTest extends ServerTestCase {

	/**
	 * A type 1 payload with the fields copied into a Tongzhi. gmtCreate is kept as the same
	 * string, as the assertion on getMsgDate shows.
	 */
	private static final String NOTICE = "{\"type\":\"1\",\"gmtCreate\":\"1700000000000\",\"msgTitle\":\"放假通知\","
			+ "\"msgContent\":\"周五放假一天\",\"name\":\"王老师\"}";

	/** Delivers the payload through the push stand-in; returns the screen the receiver opened. */
	private Intent push(String payload) {
		LannovikApplication app = LannovikApplication.getInstance();
		PushManager.getInstance().pushPayload(app, payload.getBytes(StandardCharsets.UTF_8));
		// Idling the main looper runs work posted during delivery before the started activity is
		// read.
		shadowOf(getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing opened for " + payload, next);
		// An activity started from the application context needs FLAG_ACTIVITY_NEW_TASK, and this
		// check makes sure it is set.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return next;
	}

	/**
	 * Builds a payload carrying only a type; type("2") gives {"type":"2"}.
	 */
	private static String type(String type) {
		return "{\"type\":\"" + type + "\"}";
	}

	@Test
	public void eachTypeOpensItsScreen() {
		signIn("parent1", "123456");
		Intent notice = push(NOTICE);
		assertEquals(TzInfoActivity.class.getName(), notice.getComponent().getClassName());
		Tongzhi tz = (Tongzhi) notice.getSerializableExtra("tongzhi");
		assertEquals("放假通知", tz.getMsgTitle());
		assertEquals("周五放假一天", tz.getMsgContent());
		assertEquals("1700000000000", tz.getMsgDate());
		assertEquals("王老师", tz.getName());

		assertEquals(QjsqListActivity.class.getName(), push(type("2")).getComponent().getClassName());
		assertEquals(InOutStudentActivity.class.getName(), push(type("3")).getComponent().getClassName());
		assertEquals(AboutPraiseActivity.class.getName(), push(type("5")).getComponent().getClassName());
		assertEquals(AboutCommentActivity.class.getName(), push(type("6")).getComponent().getClassName());
		// The url type passes its url through unchanged as the htmlURL extra.
		Intent web = push("{\"type\":\"url\",\"url\":\"http://www.school.example/news/1.html\"}");
		assertEquals(ShowHtmlFromServerActity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.school.example/news/1.html", web.getStringExtra("htmlURL"));
	}

	@Test
	public void signedOutGoesToSignIn() {
		// There is no signIn here, so each typed payload must be routed to LoginActivity instead
		// of its own screen.
		for (String payload : new String[] { NOTICE, type("2"), type("3"), type("5"), type("6") }) {
			assertEquals(LoginActivity.class.getName(), push(payload).getComponent().getClassName());
		}
	}
}
