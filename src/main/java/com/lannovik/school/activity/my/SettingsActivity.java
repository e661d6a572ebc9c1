/*
 * Shows four on/off rows for chat alerts, each drawn as a pair of open and closed icons stacked so
 * that only one is visible. init reads the stored values from the PreferenceUtils singleton and
 * paints every pair. onClick flips one stored value, pushes the same value into the chat SDK
 * options and repaints that pair. The preference store is the only state the rows share, so the
 * screen opens on whatever was last saved.
 */
package com.lannovik.school.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.im.utils.PreferenceUtils;

/**
 * 设置: the four chat settings (new-message notice, sound, vibration, speaker). A tap on a row
 * switches it, keeps it in PreferenceUtils and hands it to the chat options at once.
 */
public class SettingsActivity extends LannovikHttpActivity implements View.OnClickListener {
	private ImageView backbut;
	private View rlSwitchNotification;
	private View rlSwitchSound;
	private View rlSwitchVibrate;
	private View rlSwitchSpeaker;
	private View ivSwitchOpenNotification;
	private View ivSwitchCloseNotification;
	private View ivSwitchOpenSound;
	private View ivSwitchCloseSound;
	private View ivSwitchOpenVibrate;
	private View ivSwitchCloseVibrate;
	private View ivSwitchOpenSpeaker;
	private View ivSwitchCloseSpeaker;
	/**
	 * Obtained in init; onClick reads it before every toggle, so it has to be set before any
	 * listener can fire.
	 */
	private PreferenceUtils preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	private void init() {
		preferences = PreferenceUtils.getInstance(this);
		backbut = (ImageView) findViewById(R.id.backbut);
		rlSwitchNotification = findViewById(R.id.rl_switch_notification);
		rlSwitchSound = findViewById(R.id.rl_switch_sound);
		rlSwitchVibrate = findViewById(R.id.rl_switch_vibrate);
		rlSwitchSpeaker = findViewById(R.id.rl_switch_speaker);
		ivSwitchOpenNotification = findViewById(R.id.iv_switch_open_notification);
		ivSwitchCloseNotification = findViewById(R.id.iv_switch_close_notification);
		ivSwitchOpenSound = findViewById(R.id.iv_switch_open_sound);
		ivSwitchCloseSound = findViewById(R.id.iv_switch_close_sound);
		ivSwitchOpenVibrate = findViewById(R.id.iv_switch_open_vibrate);
		ivSwitchCloseVibrate = findViewById(R.id.iv_switch_close_vibrate);
		ivSwitchOpenSpeaker = findViewById(R.id.iv_switch_open_speaker);
		ivSwitchCloseSpeaker = findViewById(R.id.iv_switch_close_speaker);
		// The rows, not the icons, take the taps, so a tap anywhere on a row toggles it.
		backbut.setOnClickListener(this);
		rlSwitchNotification.setOnClickListener(this);
		rlSwitchSound.setOnClickListener(this);
		rlSwitchVibrate.setOnClickListener(this);
		rlSwitchSpeaker.setOnClickListener(this);
		// Initial paint from the saved values only; the chat options are not touched here, just on
		// a tap.
		show(ivSwitchOpenNotification, ivSwitchCloseNotification, preferences.getSettingMsgNotification());
		show(ivSwitchOpenSound, ivSwitchCloseSound, preferences.getSettingMsgSound());
		show(ivSwitchOpenVibrate, ivSwitchCloseVibrate, preferences.getSettingMsgVibrate());
		show(ivSwitchOpenSpeaker, ivSwitchCloseSpeaker, preferences.getSettingMsgSpeaker());
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of both icons in the layout, so swapping them
	 * does not shift the row; for either value exactly one of the pair is visible.
	 */
	private void show(View open, View close, boolean on) {
		open.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
		close.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Looked up on every click, the back button included, so the change goes to the options
		// object the chat manager holds at that moment.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		if (v == backbut) {
			finish();
		} else if (v == rlSwitchNotification) {
			// The new value is the stored one negated, for example stored true gives false; it is
			// saved first, then applied to the chat options, then shown.
			boolean on = !preferences.getSettingMsgNotification();
			preferences.setSettingMsgNotification(on);
			// The notification row drives the combined sound-and-vibrate switch of the SDK; the
			// sound and vibrate rows below set their own switches on their own.
			options.setNotifyBySoundAndVibrate(on);
			show(ivSwitchOpenNotification, ivSwitchCloseNotification, on);
		} else if (v == rlSwitchSound) {
			boolean on = !preferences.getSettingMsgSound();
			preferences.setSettingMsgSound(on);
			options.setNoticeBySound(on);
			show(ivSwitchOpenSound, ivSwitchCloseSound, on);
		} else if (v == rlSwitchVibrate) {
			boolean on = !preferences.getSettingMsgVibrate();
			preferences.setSettingMsgVibrate(on);
			options.setNoticedByVibrate(on);
			show(ivSwitchOpenVibrate, ivSwitchCloseVibrate, on);
		} else if (v == rlSwitchSpeaker) {
			boolean on = !preferences.getSettingMsgSpeaker();
			preferences.setSettingMsgSpeaker(on);
			options.setUseSpeaker(on);
			show(ivSwitchOpenSpeaker, ivSwitchCloseSpeaker, on);
		}
	}
}
