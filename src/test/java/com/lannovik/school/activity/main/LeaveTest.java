/*
 * Robolectric tests of leave requests, run against the server that ServerTestCase provides. Each
 * test signs a user in, builds the screens with Robolectric and uses waitFor to wait for their
 * asynchronous loads. A parent files a request through AddQjsqActivity, reached from the safety
 * screen's second tab or from QjsqListActivity. A teacher then confirms it in QjsqListActivity or
 * signs it in QjsqInfoActivity. Results of activities started for result are handed back with
 * receiveResult, and a lifecycle cycle from pause to resume makes a list load again.
 */
package com.lannovik.school.activity.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovik.school.R;
import com.lannovik.school.view.PullToRefreshListView;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Leave requests: a parent files them, a teacher confirms them in the list or signs them in the detail. */
public class LeaveTest extends MainScreensTestCase {

	@Test
	public void parentFilesRequestFromSafetyScreenWhichReloads() throws Exception {
		// two pages of requests (to 李老师, whose list no other test reads)
		for (int i = 0; i < 11; i++)
			new URL("http://www.school.example/phone/t/rpc/addLeaveRpc/saveLeave.json?userid=201&teacherId=102"
					+ "&startDate=2027-04-01&endDate=2027-04-02&remark=r" + i).openStream().close();
		signIn("parent1", "123456");
		SafetyManagementActivity safety = Robolectric.buildActivity(SafetyManagementActivity.class).setup().get();
		PullToRefreshListView pull = safety.findViewById(R.id.ruyuanliyuan);
		ListView list = pull.getRefreshableView();
		// the child's punch records first (row 0 is the refresh header)
		waitFor(() -> list.getCount() >= 4);
		// Row 1 is a punch record whose state reads either 入园 or 离园.
		assertTrue(text(row(list, 1), R.id.cardState).matches("入园|离园"));
		// Before the tab switch, a pull-down on the records made while the server cannot be
		// reached must show a toast and stop refreshing.
		pullUnreachable(pull, 600);

		// The right tab swaps the punch-record line for the leave line but keeps the same list
		// view, so from here on list holds requests.
		safety.findViewById(R.id.atten_tab_right).performClick();
		assertEquals(View.VISIBLE, safety.findViewById(R.id.atten_askforleave_line).getVisibility());
		assertEquals(View.GONE, safety.findViewById(R.id.atten_inorout_line).getVisibility());
		// Twelve rows are the header, the new-request row and the first ten of the eleven requests
		// added above, so one request is left for page 2.
		waitFor(() -> list.getCount() == 12);
		// Scrolling to the last row first lets the upward drag in the next step ask for the next
		// page.
		list.setSelection(11);
		shadowOf(getMainLooper()).idle();
		drag(pull, 300, 50); // page 2; the new request will be on page 1
		waitFor(() -> list.getCount() > 12);
		row(list, 1).performClick(); // the "new request" row
		// The form is started for result, and its result is only handed back by the receiveResult
		// call below.
		IntentForResult started = shadowOf(safety).getNextStartedActivityForResult();
		assertEquals(AddQjsqActivity.class.getName(), started.intent.getComponent().getClassName());

		AddQjsqActivity add = Robolectric.buildActivity(AddQjsqActivity.class, started.intent).setup().get();
		// DatePicker months count from 0, so month 2 is March: a start of 2027-03-05 after an end
		// of 2027-03-01 must be refused with a toast, and the form must stay open.
		pickDate(add, R.id.starttime, 2027, 2, 5);
		pickDate(add, R.id.endtime, 2027, 2, 1);
		add.findViewById(R.id.savebut).performClick();
		assertEquals("请重新选择结束时间！", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());

		// fileLeave enters 2027-03-01 to 2027-03-03, picks 王老师 and waits for the form to finish
		// with RESULT_OK.
		fileLeave(add, "带孩子看牙医");
		// the request counts both ends of 03-01 to 03-03; only the stored request shows the count
		for (JsonElement saved : ((JsonObject) ReflectionHelpers.getField(server(), "store")).getAsJsonArray("leaves"))
			if ("带孩子看牙医".equals(saved.getAsJsonObject().get("remark").getAsString()))
				assertEquals("3", saved.getAsJsonObject().get("countDate").getAsString());
		// Giving the form's result code and intent to the safety screen is the step after which
		// the test expects the requests to reload.
		shadowOf(safety).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// Position 2, right after the header and the new-request row, shows that the list was
		// reloaded from page 1 even though page 2 had been loaded.
		waitFor(() -> find(list, "带孩子看牙医") == 2);
		View request = row(list, 2);
		assertEquals("接收人：", text(request, R.id.shenqing_tv));
		assertEquals("王老师", text(request, R.id.qj_name));
		// The date range shows both ends as month/day.
		assertEquals("03/01~03/03", text(request, R.id.qj_date));
		assertEquals("待确认", text(request, R.id.issign));
	}

	@Test
	public void requestsTabStartsAtItsFirstPageAfterPagingRecords() {
		signIn("parent2", "123456");
		SafetyManagementActivity safety = Robolectric.buildActivity(SafetyManagementActivity.class).setup().get();
		PullToRefreshListView records = safety.findViewById(R.id.ruyuanliyuan);
		// Drags up from 300 to 50 to load more records, then waits for that refresh to end so it
		// does not overlap the tab switch.
		drag(records, 300, 50); // load more punch records
		waitFor(() -> !records.isRefreshing());

		safety.findViewById(R.id.atten_tab_right).performClick();
		ListView list = records.getRefreshableView();
		// The requests tab must start at its own page 1, where parent2's request sits first at
		// position 2, whatever page the records had reached.
		waitFor(() -> find(list, "孩子发烧，在家休息") == 2);
		assertEquals("王老师", text(row(list, 2), R.id.qj_name));
	}

	@Test
	public void teacherConfirmsInListAndSignsInDetail() {
		signIn("parent1", "123456");
		ActivityController<QjsqListActivity> mine = Robolectric.buildActivity(QjsqListActivity.class).setup();
		// The add button starts the form; this list is reloaded later by the lifecycle cycle, not
		// by a returned result.
		mine.get().findViewById(R.id.addbut).performClick();
		Intent form = shadowOf(mine.get()).getNextStartedActivity();
		fileLeave(Robolectric.buildActivity(AddQjsqActivity.class, form).setup().get(), "回老家两天");
		mine.pause().stop().restart().start().resume();
		ListView own = ((PullToRefreshListView) mine.get().findViewById(R.id.qjsqlistview)).getRefreshableView();
		// Position 1 here, because this list has no new-request row.
		waitFor(() -> find(own, "回老家两天") == 1);
		assertEquals("接收人：", text(row(own, 1), R.id.shenqing_tv));

		signIn("teacher1", "123456");
		ActivityController<QjsqListActivity> inbox = Robolectric.buildActivity(QjsqListActivity.class).setup();
		QjsqListActivity teacher = inbox.get();
		// The teacher's list has no add button.
		assertEquals(View.GONE, teacher.findViewById(R.id.addbut).getVisibility());
		PullToRefreshListView pull = teacher.findViewById(R.id.qjsqlistview);
		ListView list = pull.getRefreshableView();
		// Waits for both the new request at the top and the other request further down before
		// pulling while offline.
		waitFor(() -> find(list, "回老家两天") == 1 && find(list, "孩子发烧，在家休息") > 1);
		pullUnreachable(pull, 600);
		// For the teacher the label reads 申请人, where the parent's rows read 接收人.
		assertEquals("申请人：", text(row(list, 1), R.id.shenqing_tv));
		assertEquals("张小明", text(row(list, 1), R.id.qj_name));

		// a row opens the detail, where the teacher signs
		list.performItemClick(row(list, 1), 1, 0);
		QjsqInfoActivity info = Robolectric.buildActivity(QjsqInfoActivity.class,
				shadowOf(teacher).getNextStartedActivity()).setup().get();
		// Detail texts start with two tab characters before the label.
		assertEquals("\t\t申请人：张小明", text(info.getWindow().getDecorView(), R.id.qjsqusername));
		assertEquals("\t\t申请内容：回老家两天", text(info.getWindow().getDecorView(), R.id.qjsqinfo));
		// Before signing only the sign button shows; after the sign request succeeds updateqjsqnot
		// appears and the sign button is hidden.
		assertEquals(View.GONE, info.findViewById(R.id.updateqjsqnot).getVisibility());
		info.findViewById(R.id.updateqjsq).performClick();
		waitFor(() -> info.findViewById(R.id.updateqjsqnot).getVisibility() == View.VISIBLE);
		assertEquals("签字成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, info.findViewById(R.id.updateqjsq).getVisibility());
		// Resuming the inbox reloads it, so the signed request's row should read 已确认.
		inbox.pause().stop().restart().start().resume();
		waitFor(() -> "已确认".equals(text(row(list, 1), R.id.issign)));

		// the other request is confirmed with the row's button
		Button confirm = row(list, find(list, "孩子发烧，在家休息")).findViewById(R.id.issign);
		assertEquals("待确认", confirm.getText().toString());
		// The row's button asks in a dialog first; its positive button sends the confirmation, and
		// the same button's text is then expected to change.
		confirm.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已确认".equals(confirm.getText().toString()));
		assertEquals("已确认", text(row(list, find(list, "孩子发烧，在家休息")), R.id.issign));
	}
}
