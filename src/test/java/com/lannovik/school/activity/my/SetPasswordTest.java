/*
 * Drives the password screen through its field checks and through two real changes against the
 * server. fill types the three fields and taps the button. change wraps a successful fill and
 * checks the sign-out that follows it. The test first runs the refusals: an empty new password, a
 * mismatch and a wrong old password. It then changes the password and changes it back, so the
 * seeded account is left as other tests expect.
 */
package com.lannovik.school.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lannovik.school.ServerTestCase;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LoginActivity;
import com.lannovik.school.db.LightDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetPasswordTest extends ServerTestCase {

	/**
	 * Builds a fresh activity on every call, so the caller reads only the intents that this
	 * instance started.
	 */
	private static SetPasswordActivity fill(String old, String pass, String again) {
		SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.oldpass)).setText(old);
		((EditText) activity.findViewById(R.id.upnewpass)).setText(pass);
		((EditText) activity.findViewById(R.id.upagpass)).setText(again);
		activity.findViewById(R.id.uppassbut).performClick();
		return activity;
	}

	/** Changes the password as the user does; on success the user is signed out to the sign-in screen. */
	private void change(String old, String pass) {
		// Reset so that the awaited success toast cannot be a leftover from an earlier change in
		// the same test.
		ShadowToast.reset();
		SetPasswordActivity activity = fill(old, pass, pass);
		waitFor(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The stored password is cleared after the sign-out, not at once, so it is awaited rather
		// than asserted directly.
		waitFor(() -> LannovikApplication.getInstance().getPassword() == null);
		assertFalse(LightDBHelper.isLogin(LannovikApplication.getInstance()));
	}

	@Test
	public void passwordIsChangedAfterTheChecks() {
		signIn("parent3", "123456");
		fill("123456", "", "");
		assertEquals("请完善信息！", ShadowToast.getTextOfLatestToast());
		SetPasswordActivity activity = fill("123456", "654321", "654320");
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		fill("111111", "654321", "654321");
		waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));

		change("123456", "654321");
		signIn("parent3", "654321");
		change("654321", "123456"); // the seeded password again, for the other tests
	}
}
