/*
 * Drives one download notification from the message codes posted to it, and starts the package
 * installer once a download finishes. Progress lives in two counters, filelength and
 * downloadFileLength, which are set from outside through setters and read by NotifyThread, which
 * turns them into codes 0 (start), 1 (progress), 2 (done) and -1 (failed). Every update reuses
 * notification id 100 and one RemoteViews layout. On completion the file is installed only if it
 * carries this app's package name and matching signatures; otherwise the failure text is shown.
 */
package com.lannovik.school.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.lannovik.school.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

public class NotifyHandler extends Handler {
	/**
	 * A single fixed id means each notify replaces the previous progress notice instead of adding
	 * a new one.
	 */
	private final int NotificationID = 100;
	/**
	 * Bytes downloaded so far; NotifyThread reads -1 as failure and 0 as not yet started.
	 */
	private int downloadFileLength;
	private int filelength;
	NotificationManager manager;
	Notification notification;
	private Context mContext;
	/**
	 * Optional view that is re-enabled whenever a download ends in success or failure; when it is
	 * null, that step is skipped.
	 */
	private View view;
	/**
	 * Must be set before code 2 arrives, because a null path fails the signature check and is
	 * shown as a failed download.
	 */
	private String localFilePath;

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getDownloadFileLength() {
		return downloadFileLength;
	}

	public void setDownloadFileLength(int downloadFileLength) {
		this.downloadFileLength = downloadFileLength;
	}

	public int getFilelength() {
		return filelength;
	}

	public void setFilelength(int filelength) {
		this.filelength = filelength;
	}

	public NotifyHandler(Context context) {
		// The notification is built once here; later messages only change its contentView and post
		// it again. FLAG_NO_CLEAR keeps the progress notice from being cleared by the user.
		this.mContext = context;
		notification = new Notification(R.drawable.ic_launcher,
				mContext.getString(R.string.download_file),
				System.currentTimeMillis());
		manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.contentView = new RemoteViews(mContext
				.getApplicationContext().getPackageName(),
				R.layout.notifyprogresslayout);
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

	}

	@Override
	public void handleMessage(Message msg) {
		// A message is ignored when the handling thread is interrupted, though super.handleMessage
		// still runs.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0:
				// Code 0 shows the bar with whatever the counters hold and a fixed 0% label.
				notification.contentView.setProgressBar(R.id.pb, filelength,
						downloadFileLength, false);
				notification.contentView.setTextViewText(R.id.progresscounttv,
						"0%");
				notification.contentView.setTextViewText(R.id.appname,
						mContext.getString(R.string.app_name));

				manager.notify(NotificationID, notification);
				break;
			case 1:
				notification.contentView.setProgressBar(R.id.pb, filelength,
						downloadFileLength, false);
				// filelength is assumed to be greater than zero here. For example, 512000 of
				// 2048000 bytes shows 25%. The multiply is done in long, so large files don't overflow.
				int countPrecent = (int) ((downloadFileLength * 100L) / filelength);
				notification.contentView.setTextViewText(R.id.progresscounttv,
						countPrecent + "%");
				// The app name gets the total size appended, e.g. 2048000 bytes shows as (1.95M).
				notification.contentView.setTextViewText(R.id.appname,
						mContext.getString(R.string.app_name) + "("
								+ getSize(filelength) + ")");
				manager.notify(NotificationID, notification);
				break;
			case 2:// 下载完成
				// A file that fails the package and signature check switches the notice to
				// auto-cancel and the failure text, then stops without ever starting the
				// installer.
				if (!isSameSignedPackage(localFilePath)) {
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView.setInt(R.id.pb, "setVisibility",
							View.GONE);
					notification.contentView.setTextViewText(R.id.progresscounttv,
							mContext.getString(R.string.file_download_failed));
					manager.notify(NotificationID, notification);
					if (null != view)
						view.setEnabled(true);
					break;
				}
				notification.contentView.setInt(R.id.pb, "setVisibility",
						View.GONE);
				notification.contentView.setTextViewText(R.id.progresscounttv,
						mContext.getString(R.string.file_download_success));
				manager.notify(NotificationID, notification);
				// The success text is posted and then cancelled at once, so the notice is gone by
				// the time the installer opens.
				manager.cancel(NotificationID);
				//安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW on a file URI with the APK MIME type opens the system package
				// installer for that file.
				intent.setDataAndType(Uri.fromFile(new File(localFilePath)),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);//安装目标apk
				if (null != view)
					view.setEnabled(true);
				break;
			case -1:// 下载失败
				// A failure switches to FLAG_AUTO_CANCEL so the notice can be dismissed, unlike
				// the no-clear flag used while the download is in progress.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentView.setInt(R.id.pb, "setVisibility",
						View.GONE);
				notification.contentView.setTextViewText(R.id.progresscounttv,
						mContext.getString(R.string.file_download_failed));
				manager.notify(NotificationID, notification);
				if (null != view)
					view.setEnabled(true);
				break;
			}
		}
		super.handleMessage(msg);
	}

	/**
	 * Reads the archive's package info together with its signatures, and accepts it only when its
	 * package name equals this app's and its signature array equals the installed one element by
	 * element. A null path, an unreadable archive, missing signatures or a failed lookup all give
	 * false.
	 */
	private boolean isSameSignedPackage(String archivePath) {
		if (archivePath == null) {
			return false;
		}
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && archive.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @Title:getSize
	 * @Description:格式化文件显示大小
	 * @param:@param bytes
	 * @param:@return
	 * @return:String
	 * @throws
	 */
	private String getSize(long bytes) {
		// Picks the largest unit, in powers of 1024, that the size reaches and rounds half-up to
		// two decimals, e.g. 1536 gives 1.5K, 1048576 gives 1.0M and 500 gives 500B; because the
		// value is printed as a double, 1.50 shows as 1.5.
		String retuenStr = "";
		if (bytes >= 1024 * 1024) {
			double m = (double) bytes / (1024 * 1024);
			BigDecimal b = new BigDecimal(m);
			m = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			retuenStr = m + "M";
		} else if (bytes < 1024 * 1024 && bytes >= 1024) {
			double k = (double) bytes / 1024;
			BigDecimal b = new BigDecimal(k);
			k = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			retuenStr = k + "K";
		} else if (bytes < 1024) {
			retuenStr = bytes + "B";
		}
		return retuenStr;
	}

}
