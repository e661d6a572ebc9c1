package com.lannovik.school.activity;

import android.os.Handler;

/**
 * Posts the download state to the notification handler: 0 started, 1 progress, 2 finished, -1 failed.
 */
public class FileHelper {

	public static void sendMsg(int what, Handler handler) {
		// The state code travels as Message.what, with no payload or delay.
		handler.sendEmptyMessage(what);
	}
}
