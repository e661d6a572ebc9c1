/*
 * Checks the settings screen's on/off switches, that they take effect and that they persist. Each
 * switch is shown as a pair of open/close icons, and assertSwitch checks which of the pair is
 * visible. The chat test flips switches and feeds in incoming chat text messages, then inspects
 * the notifications posted. It then rebuilds the screen to see the saved state. A second test
 * reads the name and version on the about screen.
 */
package com.lannovik.school.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class SettingsTest extends ServerTestCase {

	/**
	 * With on, the open icon must be VISIBLE and the close icon INVISIBLE; off is the reverse. A
	 * switch showing both icons or neither fails.
	 */
	private static void assertSwitch(SettingsActivity a, int open, int close, boolean on) {
		assertEquals(on ? View.VISIBLE : View.INVISIBLE, a.findViewById(open).getVisibility());
		assertEquals(on ? View.INVISIBLE : View.VISIBLE, a.findViewById(close).getVisibility());
	}

	@Test
	public void chatSettingsSwitchAndApply() {
		signIn("parent1", "123456");
		LannovikApplication app = LannovikApplication.getInstance();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Both notification and speaker start on before any click.
		assertSwitch(settings, R.id.iv_switch_open_notification, R.id.iv_switch_close_notification, true);
		assertSwitch(settings, R.id.iv_switch_open_speaker, R.id.iv_switch_close_speaker, true);

		// sound and vibration off: the message notification comes silent
		settings.findViewById(R.id.rl_switch_sound).performClick();
		settings.findViewById(R.id.rl_switch_vibrate).performClick();
		assertSwitch(settings, R.id.iv_switch_open_sound, R.id.iv_switch_close_sound, false);
		assertSwitch(settings, R.id.iv_switch_open_vibrate, R.id.iv_switch_close_vibrate, false);
		EMChatManager.getInstance().receiveTextMessage("t101", "明天春游");
		Notification silent = notifications.getAllNotifications().get(0);
		// defaults is a bit set, and masking it with sound|vibrate gives 0 only when neither bit
		// is set. A notification with sound alone would fail here.
		assertEquals(0, silent.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

		// notices off: no notification at all
		manager.cancelAll();
		settings.findViewById(R.id.rl_switch_notification).performClick();
		assertSwitch(settings, R.id.iv_switch_open_notification, R.id.iv_switch_close_notification, false);
		EMChatManager.getInstance().receiveTextMessage("t101", "记得带水壶");
		// A count of zero holds only because cancelAll removed the earlier silent notification
		// first.
		assertEquals(0, notifications.size());

		// Speaker goes off and sound goes back on, while notices and vibration stay off. The
		// reopened screen must reproduce this mix.
		settings.findViewById(R.id.rl_switch_speaker).performClick();
		settings.findViewById(R.id.rl_switch_sound).performClick();

		// kept: the screen opens again as it was left
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertSwitch(settings, R.id.iv_switch_open_notification, R.id.iv_switch_close_notification, false);
		assertSwitch(settings, R.id.iv_switch_open_sound, R.id.iv_switch_close_sound, true);
		assertSwitch(settings, R.id.iv_switch_open_vibrate, R.id.iv_switch_close_vibrate, false);
		assertSwitch(settings, R.id.iv_switch_open_speaker, R.id.iv_switch_close_speaker, false);
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("贝萌", ((TextView) about.findViewById(R.id.appname)).getText().toString());
		assertEquals("V1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}
