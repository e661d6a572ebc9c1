package com.easemob.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.easemob.im.activity.ChatActivity;

/**
 * 语音电话广播: the app has no call screen, so it only tells the user who is calling.
 */
public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String from = intent.getStringExtra("from");
		// Shows the contact's name when it is known, and otherwise the caller's chat user name.
		Toast.makeText(context, ChatActivity.getContactName(from) + " 来电（语音通话）", Toast.LENGTH_LONG).show();
	}
}
