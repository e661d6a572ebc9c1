/*
 * Keeps four on/off chat settings in one private SharedPreferences file. Each getter reads its key
 * with true as the default, so a setting never written counts as on. Each setter writes one key.
 */
package com.easemob.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat settings (new-message notice, sound, vibration, speaker playback); each is on by default. */
public class PreferenceUtils {

	private static final String PREFERENCE_NAME = "chat_settings";
	private static final String KEY_MSG_NOTIFICATION = "setting_msg_notification";
	private static final String KEY_MSG_SOUND = "setting_msg_sound";
	private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
	private static final String KEY_MSG_SPEAKER = "setting_msg_speaker";

	private final SharedPreferences mPreferences;

	/**
	 * The private constructor leaves getInstance as the only way to get an instance.
	 */
	private PreferenceUtils(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtils getInstance(Context context) {
		// Builds a new object on every call, on the application context so no activity is held.
		// All of them read the same stored file.
		return new PreferenceUtils(context.getApplicationContext());
	}

	public boolean getSettingMsgNotification() {
		return mPreferences.getBoolean(KEY_MSG_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean on) {
		// commit writes before returning, so a getter called right after sees the new value.
		mPreferences.edit().putBoolean(KEY_MSG_NOTIFICATION, on).commit();
	}

	public boolean getSettingMsgSound() {
		return mPreferences.getBoolean(KEY_MSG_SOUND, true);
	}

	public void setSettingMsgSound(boolean on) {
		mPreferences.edit().putBoolean(KEY_MSG_SOUND, on).commit();
	}

	public boolean getSettingMsgVibrate() {
		return mPreferences.getBoolean(KEY_MSG_VIBRATE, true);
	}

	public void setSettingMsgVibrate(boolean on) {
		mPreferences.edit().putBoolean(KEY_MSG_VIBRATE, on).commit();
	}

	public boolean getSettingMsgSpeaker() {
		return mPreferences.getBoolean(KEY_MSG_SPEAKER, true);
	}

	public void setSettingMsgSpeaker(boolean on) {
		mPreferences.edit().putBoolean(KEY_MSG_SPEAKER, on).commit();
	}
}
