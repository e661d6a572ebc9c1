/*
 * Puts MyFragment in a host activity with show and checks the signed-in name, the newer-version
 * label, the screen each row opens, and that logout goes to sign-in and clears the stored login.
 * Each test sets host before calling click.
 */
package com.lannovik.school.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lannovik.school.ServerTestCase;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LoginActivity;
import com.lannovik.school.activity.main.TzActivity;
import com.lannovik.school.activity.my.AboutActivity;
import com.lannovik.school.activity.my.ContactInfoActivity;
import com.lannovik.school.activity.my.SendMsgActivity;
import com.lannovik.school.activity.my.SetPasswordActivity;
import com.lannovik.school.activity.my.SettingsActivity;
import com.lannovik.school.activity.my.UpdateVersionActivity;
import com.lannovik.school.db.LightDBHelper;

import org.junit.Test;

public class MyFragmentTest extends ServerTestCase {

	private FragmentActivity host;

	/**
	 * Returns the next started intent, or null if the click started nothing, in which case the
	 * chained getComponent calls throw.
	 */
	private Intent click(int id) {
		host.findViewById(id).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensAndNewerVersionIsMarked() {
		signIn("parent1", "123456");
		host = show(new MyFragment()).get();
		TextView name = (TextView) host.findViewById(R.id.touxiang_text);
		assertEquals("张小明", name.getText().toString());
		// the server's version 2 against the manifest's versionCode 1
		TextView version = (TextView) host.findViewById(R.id.me_version_text);
		// The version label changes to the newer-version text once the server's answer arrives.
		waitFor(() -> "有新版本".equals(version.getText().toString()));

		Intent profile = click(R.id.touxianglayout);
		assertEquals(ContactInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile row passes the same i and userid extras as the home header.
		assertEquals("2", profile.getStringExtra("i"));
		assertEquals("201", profile.getStringExtra("userid"));
		assertEquals(SetPasswordActivity.class.getName(), click(R.id.me_update_password).getComponent().getClassName());
		assertEquals(SendMsgActivity.class.getName(), click(R.id.me_fankuilayout).getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), click(R.id.me_settinglayout).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), click(R.id.me_about_us).getComponent().getClassName());
		assertEquals(TzActivity.class.getName(), click(R.id.my_notify).getComponent().getClassName());
		assertEquals(UpdateVersionActivity.class.getName(), click(R.id.me_updatelayout).getComponent().getClassName());
	}

	@Test
	public void logoutSignsOutToTheSignInScreen() {
		signIn("parent2", "123456");
		host = show(new MyFragment()).get();
		Intent login = click(R.id.btn_logout);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LannovikApplication app = LannovikApplication.getInstance();
		// The login check runs only after the password is gone, so the stored login must be
		// cleared by then too.
		waitFor(() -> app.getPassword() == null);
		assertFalse(LightDBHelper.isLogin(app));
	}
}
