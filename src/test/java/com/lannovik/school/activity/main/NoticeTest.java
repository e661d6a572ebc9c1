package com.lannovik.school.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannovik.school.R;
import com.lannovik.school.util.Constant;
import com.lannovik.school.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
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
		assertEquals("2", choose.getStringExtra("classes"));
		ClassSelectActivity classes = Robolectric.buildActivity(ClassSelectActivity.class, choose).setup().get();
		LinearLayout rows = classes.findViewById(R.id.inOutTeacherLayout);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("大一班", text(rows.getChildAt(0), R.id.addclasstext));
		rows.getChildAt(0).findViewById(R.id.addclasstext).performClick();
		assertTrue(classes.isFinishing());
		Intent write = shadowOf(classes).getNextStartedActivity();
		assertEquals(AddTzActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("1", write.getStringExtra("schoolClass"));

		AddTzActivity add = Robolectric.buildActivity(AddTzActivity.class, write).setup().get();
		((EditText) add.findViewById(R.id.msgTitle)).setText("亲子运动会");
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
		waitFor(() -> mine.getCount() > 1 && "亲子运动会".equals(text(row(mine, 1), R.id.tz_title)));

		signIn("parent1", "123456");
		TzActivity notices = Robolectric.buildActivity(TzActivity.class).setup().get();
		assertEquals(View.GONE, notices.findViewById(R.id.addbut).getVisibility());
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.tzlistview)).getRefreshableView();
		waitFor(() -> list.getCount() > 1 && "亲子运动会".equals(text(row(list, 1), R.id.tz_title)));
		View notice = row(list, 1);
		assertEquals("王老师", text(notice, R.id.tz_username));
		notice.findViewById(R.id.layout).performClick();

		TzInfoActivity info = Robolectric.buildActivity(TzInfoActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		View shown = info.getWindow().getDecorView();
		assertEquals("亲子运动会", text(shown, R.id.msgTitle));
		assertEquals("源自：王老师", text(shown, R.id.creator));
		assertEquals("\t\t周六上午在操场举行亲子运动会。", text(shown, R.id.msgContent));
		assertEquals(Constant.getDate(String.valueOf(System.currentTimeMillis())), text(shown, R.id.gmtCreate));
	}
}
