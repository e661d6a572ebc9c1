/*
 * Signs in, then checks the feedback screen twice. A send with an empty message only raises a
 * toast. A send after text is typed waits for the success toast, which comes back from the server.
 */
package com.lannovik.school.activity.my;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lannovik.school.ServerTestCase;
import com.lannovik.school.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends ServerTestCase {

	@Test
	public void feedbackIsSent() {
		signIn("parent2", "123456");
		SendMsgActivity feedback = Robolectric.buildActivity(SendMsgActivity.class).setup().get();
		feedback.findViewById(R.id.sendmsgbut).performClick();
		assertEquals("请输入反馈信息！", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.sendmsg)).setText("希望增加午睡记录");
		feedback.findViewById(R.id.sendmsgbut).performClick();
		// The success toast is awaited rather than asserted at once, unlike the empty-text toast
		// above, because it depends on the server's reply.
		waitFor(() -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
