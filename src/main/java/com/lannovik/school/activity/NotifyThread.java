/*
 * Polls a NotifyHandler's download counters once a second and posts the matching code to it,
 * stopping after it reports failure (-1) or completion (the counter reaching filelength).
 */
package com.lannovik.school.activity;

import android.content.Context;

public class NotifyThread extends Thread {

	private NotifyHandler mNotifyHandler;

	public NotifyThread(Context context, NotifyHandler notifyHandler) {
		this.mNotifyHandler = notifyHandler;
	}

	@Override
	public void run() {
		// 出现异常后继续轮询
		while (true) {
			try {
				while (true) {
					if (mNotifyHandler.getDownloadFileLength() == -1) {
						FileHelper.sendMsg(-1, mNotifyHandler);
						return;
					} else if (mNotifyHandler.getDownloadFileLength() == 0){
						FileHelper.sendMsg(0, mNotifyHandler);
					} else if (mNotifyHandler.getDownloadFileLength() >= mNotifyHandler
							.getFilelength()) {
						// 结束
						FileHelper.sendMsg(2, mNotifyHandler);
						return;
					} else {
						FileHelper.sendMsg(1, mNotifyHandler);
					}
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
