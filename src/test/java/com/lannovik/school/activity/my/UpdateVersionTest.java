/*
 * Tests the update flow. The update screen compares the installed version with the server's and
 * shows the notes on a second screen. It downloads the package while reporting progress through
 * the notification with id 100, and shown renders that notification's custom view to read a text.
 * One test runs a full download whose file is kept but not installed. One feeds a progress message
 * straight to the handler and opens the notes with a null extra. One installs a matching version,
 * so no update is offered.
 */
package com.lannovik.school.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lannovik.school.ServerTestCase;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.FileHelper;
import com.lannovik.school.activity.NotifyHandler;
import com.lannovik.school.util.SystemSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import schoolserver.SchoolServer;

public class UpdateVersionTest extends ServerTestCase {

	/** The text a view of the notification's layout shows. */
	private static String shown(Notification notification, int id) {
		// contentView is a RemoteViews, so its texts can be read only after apply inflates it
		// against the application context.
		View view = notification.contentView.apply(LannovikApplication.getInstance(), null);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionIsDownloadedAndAFileOfAnotherAppRefused() throws Exception {
		// Storage is marked mounted before the screen is built, so the download in this test can
		// write its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateVersionActivity update = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		// the server's version 2 is newer than the manifest's versionName 1
		waitFor(() -> update.findViewById(R.id.isupdate).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, update.findViewById(R.id.notupdate).getVisibility());
		assertTrue(update.findViewById(R.id.upversionbut).isEnabled());

		update.findViewById(R.id.upvesionmsg).performClick();
		Intent notes = shadowOf(update).getNextStartedActivity();
		assertEquals(UpdateVersionInfoActivity.class.getName(), notes.getComponent().getClassName());
		UpdateVersionInfoActivity info = Robolectric.buildActivity(UpdateVersionInfoActivity.class, notes).setup().get();
		assertEquals("1. 新增班级圈\n2. 修复已知问题", ((TextView) info.findViewById(R.id.updateinfo)).getText().toString());

		ShadowNotificationManager notifications = shadowOf((NotificationManager) LannovikApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE));
		update.findViewById(R.id.upversionbut).performClick();
		waitFor(() -> notifications.getNotification(100) != null);
		assertEquals("正在下载", notifications.getNotification(100).tickerText.toString());

		// the stand-in's file is downloaded whole, but it is no package of this app: no installer
		waitFor(() -> "下载失败".equals(shown(notifications.getNotification(100), R.id.progresscounttv)));
		// The saved file must match the served resource byte for byte. This shows the failure text
		// follows a complete download, not a cut-off one.
		File apk = new File(SystemSettings.getTempPath(), "lannovik.apk");
		try (InputStream served = SchoolServer.class.getResourceAsStream("files/school-2.apk")) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// The auto-cancel flag on the final notification means a tap dismisses it.
		assertTrue((notifications.getNotification(100).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void largeDownloadShowsItsShareAndNotesMayBeMissing() {
		LannovikApplication app = LannovikApplication.getInstance();
		NotifyHandler handler = new NotifyHandler(app);
		// 30 MB total with 25 MB done: 25/30 is 83.3%, shown as 83%. At these sizes done×100 is
		// about 2.6 billion, above int's maximum. A percentage computed that way in int would not
		// give 83.
		handler.setFilelength(30 * 1024 * 1024);
		handler.setDownloadFileLength(25 * 1024 * 1024);
		// The handler runs on the main looper, so the looper is idled before the notification is
		// read.
		FileHelper.sendMsg(1, handler);
		shadowOf(getMainLooper()).idle();
		Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(100);
		assertEquals("83%", shown(progress, R.id.progresscounttv));

		// a version record without notes: UpdateVersionActivity passes its null updates
		Intent notes = new Intent(app, UpdateVersionInfoActivity.class).putExtra("updates", (String) null);
		UpdateVersionInfoActivity info = Robolectric.buildActivity(UpdateVersionInfoActivity.class, notes).setup().get();
		// A null updates extra must show as empty text.
		assertEquals("", text(info, R.id.updateinfo));
	}

	@Test
	public void sameVersionNeedsNoUpdate() throws Exception {
		LannovikApplication app = LannovikApplication.getInstance();
		// The installed package is reinstalled with version 2, so it equals the server's. The
		// screen must then disable the update button and show the no-update view.
		PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		installed.versionName = "2";
		installed.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(installed);
		UpdateVersionActivity update = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
		waitFor(() -> !update.findViewById(R.id.upversionbut).isEnabled());
		assertEquals(View.VISIBLE, update.findViewById(R.id.notupdate).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.isupdate).getVisibility());
	}
}
