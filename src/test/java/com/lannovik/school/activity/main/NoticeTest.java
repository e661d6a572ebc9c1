/*
 * Robolectric tests of notices in TzActivity. In the first test teacher1 picks a class in
 * ClassSelectActivity and writes the notice in AddTzActivity. The notice then heads the teacher's
 * reloaded list, and parent1 opens it in TzInfoActivity. In the second test pulls fail, first with
 * no network and then with the server unreachable. Paging must carry on after each failure and
 * again after the screen is resumed.
 */
package com.lannovik.school.activity.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovik.school.R;
import com.lannovik.school.util.Constant;
import com.lannovik.school.view.PullToRefreshListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Notices: a teacher sends one to a class; a parent of that class reads it. */
public class NoticeTest extends MainScreensTestCase {

	@Test
	public void teacherSendsNoticeToClassWhoseParentReadsIt() {
		signIn("teacher1", "123456");
		ActivityController<TzActivity> sent = Robolectric.buildActivity(TzActivity.class).setup();
		sent.get().findViewById(R.id.addbut).performClick();
		Intent choose = shadowOf(sent.get()).getNextStartedActivity();
		// TzActivity hands the selector a classes value of "2", and the selector then lists one
		// class, 大一班.
		assertEquals("2", choose.getStringExtra("classes"));
		ClassSelectActivity classes = Robolectric.buildActivity(ClassSelectActivity.class, choose).setup().get();
		LinearLayout rows = classes.findViewById(R.id.inOutTeacherLayout);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("大一班", text(rows.getChildAt(0), R.id.addclasstext));
		// Tapping the class finishes the selector and starts the form with that class's id, "1".
		rows.getChildAt(0).findViewById(R.id.addclasstext).performClick();
		assertTrue(classes.isFinishing());
		Intent write = shadowOf(classes).getNextStartedActivity();
		assertEquals(AddTzActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("1", write.getStringExtra("schoolClass"));

		AddTzActivity add = Robolectric.buildActivity(AddTzActivity.class, write).setup().get();
		((EditText) add.findViewById(R.id.msgTitle)).setText("亲子运动会");
		// With a title but no content the form is refused with a toast and stays open.
		add.findViewById(R.id.msgSave).performClick();
		assertEquals("请完善通知!", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		((EditText) add.findViewById(R.id.msgContent)).setText("周六上午在操场举行亲子运动会。");
		add.findViewById(R.id.msgSave).performClick();
		waitFor(add::isFinishing);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

		// back on the teacher's list, which reloads
		sent.pause().stop().restart().start().resume();
		ListView mine = ((PullToRefreshListView) sent.get().findViewById(R.id.tzlistview)).getRefreshableView();
		// On the reloaded list the newest notice is expected at row 1, just below the header.
		waitFor(() -> mine.getCount() > 1 && "亲子运动会".equals(text(row(mine, 1), R.id.tz_title)));

		signIn("parent1", "123456");
		TzActivity notices = Robolectric.buildActivity(TzActivity.class).setup().get();
		// The parent's list has no add button.
		assertEquals(View.GONE, notices.findViewById(R.id.addbut).getVisibility());
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.tzlistview)).getRefreshableView();
		waitFor(() -> list.getCount() > 1 && "亲子运动会".equals(text(row(list, 1), R.id.tz_title)));
		View notice = row(list, 1);
		assertEquals("王老师", text(notice, R.id.tz_username));
		// The click goes to the row's inner layout view, which opens the detail screen.
		notice.findViewById(R.id.layout).performClick();

		TzInfoActivity info = Robolectric.buildActivity(TzInfoActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		View shown = info.getWindow().getDecorView();
		assertEquals("亲子运动会", text(shown, R.id.msgTitle));
		assertEquals("源自：王老师", text(shown, R.id.creator));
		// The content is shown after two tab characters.
		assertEquals("\t\t周六上午在操场举行亲子运动会。", text(shown, R.id.msgContent));
		// The expected date comes from the app's own Constant.getDate applied to the current
		// millis, so it must format the same as the notice's creation time.
		assertEquals(Constant.getDate(String.valueOf(System.currentTimeMillis())), text(shown, R.id.gmtCreate));
	}

	@Test
	public void pullsEndAndPagesFollowOnAfterFailureAndReturn() throws Exception {
		// with the three seeded ones, parent1 has two pages of notices
		for (int i = 0; i < 8; i++)
			new URL("http://www.school.example/phone/t/rpc/Info/seaveMsgLog.json?sendId=101&acceptId=1&msgTitle=n"
					+ i + "&msgContent=c").openStream().close();
		signIn("parent1", "123456");
		ActivityController<TzActivity> screen = Robolectric.buildActivity(TzActivity.class).setup();
		PullToRefreshListView pull = screen.get().findViewById(R.id.tzlistview);
		ListView list = pull.getRefreshableView();
		// Eleven rows are the header and the first ten of the eleven notices.
		waitFor(() -> list.getCount() == 11);

		// With no active network, the pull must fail at once with 请检测当前网络！ and leave no refresh
		// running; connectWifi restores the network afterwards.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drag(pull, 300, 600);
		assertEquals("请检测当前网络！", ShadowToast.getTextOfLatestToast());
		assertFalse(pull.isRefreshing());
		connectWifi();

		// Selecting the last row lets an upward drag ask for the next page.
		list.setSelection(10);
		shadowOf(getMainLooper()).idle();
		pullUnreachable(pull, 50); // page 2 fails; the next pull up asks for it again
		drag(pull, 300, 50);
		waitFor(() -> list.getCount() > 11);
		// The row count with page 2 loaded, kept to compare with after the resume.
		int two = list.getCount();

		// back on the screen, which shows page 1 again: a pull up brings page 2
		screen.pause().stop().restart().start().resume();
		waitFor(() -> list.getCount() == 11);
		list.setSelection(10);
		shadowOf(getMainLooper()).idle();
		drag(pull, 300, 50);
		// Reaching the same count shows that page 2 was loaded again after the resume.
		waitFor(() -> list.getCount() == two);
	}
}
