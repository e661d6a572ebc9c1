/*
 * Walks the attendance screens against server data. A teacher picks a class, reads the register
 * grid, switches to the leave-request tab and pages it, then submits morning arrivals and
 * afternoon departures; a parent reads the child's punch list; and an adapter test checks that a
 * reused cell falls back to the default avatar. The register grid and the leave list belong to one
 * activity, and the tests rely on a tab switch reloading the grid and sending the leave list back
 * to its first page.
 */
package com.lannovik.school.activity.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.adapter.InTeacherAdapter;
import com.lannovik.school.domain.PunchInOutInfo;
import com.lannovik.school.view.PullToRefreshGridView;
import com.lannovik.school.view.PullToRefreshListView;

import java.net.URL;
import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Attendance: the teacher's class register, and a parent's view of the child's punches. */
public class AttendanceTest extends MainScreensTestCase {

	/**
	 * Grid items are PunchInOutInfo objects; tests compare these object references to detect a
	 * reload.
	 */
	private static PunchInOutInfo child(GridView grid, int position) {
		return (PunchInOutInfo) grid.getAdapter().getItem(position);
	}

	@Test
	public void teacherPunchesChildrenInAndOut() {
		signIn("teacher1", "123456");
		ClassSelectActivity classes = Robolectric.buildActivity(ClassSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassSelectActivity.class).putExtra("classes", "1"))
				.setup().get();
		LinearLayout rows = classes.findViewById(R.id.inOutTeacherLayout);
		// Class "1" alone gives a single row, whose add-class text opens the register with
		// schoolClass "1".
		waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.addclasstext).performClick();
		Intent open = shadowOf(classes).getNextStartedActivity();
		assertEquals(AttendanceManagementActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("schoolClass"));
		AttendanceManagementActivity register = Robolectric.buildActivity(AttendanceManagementActivity.class, open)
				.setup().get();
		PullToRefreshGridView pull = register.findViewById(R.id.ruyuanliyuan_grid);
		GridView grid = pull.getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		pullUnreachable(pull, 600);
		// arrivals first: 张小明 came in this morning, 刘小红 has not
		assertEquals("张小明", text(row(grid, 0), R.id.user_name));
		// play_pre marks a child already punched and play_nor one not yet punched.
		assertEquals(R.drawable.play_pre, icon(row(grid, 0), R.id.Imageviews));
		assertEquals(R.drawable.play_nor, icon(row(grid, 1), R.id.Imageviews));
		register.findViewById(R.id.att_submit).performClick();
		// Submitting with no child selected only gives the select-a-student toast.
		assertEquals("请选择要签到的学生！", ShadowToast.getTextOfLatestToast());

		// the leave tab lists the requests to this teacher; a pull up asks for more
		register.findViewById(R.id.atten_tab_right).performClick();
		PullToRefreshListView requests = register.findViewById(R.id.ruyuanliyuan);
		// The leave tab shows the list and hides both the grid and the bottom submit bar.
		assertEquals(View.VISIBLE, requests.getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.ruyuanliyuan_grid).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.att_bottom_layout).getVisibility());
		ListView list = requests.getRefreshableView();
		// Data rows start at position 1 here, which is why the find check is > 0 and row 1 is
		// read; either status label is accepted.
		waitFor(() -> find(list, "孩子发烧，在家休息") > 0);
		assertEquals("申请人：", text(row(list, 1), R.id.shenqing_tv));
		assertTrue(text(row(list, 1), R.id.issign).matches("待确认|已确认"));
		// A drag from 300 to 50 pulls up to load more, and the wait holds until that refresh ends.
		drag(requests, 300, 50);
		waitFor(() -> !requests.isRefreshing());

		// back on the register, which reloads; 刘小红 arrives
		Object before = child(grid, 0);
		register.findViewById(R.id.atten_tab_left).performClick();
		waitFor(() -> child(grid, 0) != before);
		// A child who is already in cannot be selected, so the tap leaves isSelect false.
		tap(grid, 0); // already in: not selectable
		assertEquals(false, child(grid, 0).isSelect());
		tap(grid, 1);
		assertEquals(R.drawable.play_pre, icon(row(grid, 1), R.id.Imageviews));
		register.findViewById(R.id.att_submit).performClick();
		// The punch counts as saved only when the reloaded item shows is_punch "y".
		waitFor(() -> "y".equals(child(grid, 1).getIs_punch()));
		assertEquals("打卡信息提交成功！", ShadowToast.getTextOfLatestToast());

		// departures: nobody has left yet; 刘小红 leaves
		Button state = register.findViewById(R.id.att_state);
		Object arrived = child(grid, 1);
		// The state button switches to departures and reloads the grid; nobody has an afternoon
		// punch, so both icons show play_nor.
		state.performClick();
		assertEquals("离园", state.getText().toString());
		waitFor(() -> child(grid, 1) != arrived);
		assertEquals(R.drawable.play_nor, icon(row(grid, 0), R.id.Imageviews));
		assertEquals(R.drawable.play_nor, icon(row(grid, 1), R.id.Imageviews));
		tap(grid, 1);
		register.findViewById(R.id.att_submit).performClick();
		// Only the tapped child gets is_punchpm "y"; the other icon stays unpunched.
		waitFor(() -> "y".equals(child(grid, 1).getIs_punchpm()));
		assertEquals(R.drawable.play_pre, icon(row(grid, 1), R.id.Imageviews));
		assertEquals(R.drawable.play_nor, icon(row(grid, 0), R.id.Imageviews));
	}

	@Test
	public void parentSeesChildsPunchRecords() {
		signIn("parent1", "123456");
		InOutStudentActivity records = Robolectric.buildActivity(InOutStudentActivity.class).setup().get();
		PullToRefreshListView pull = records.findViewById(R.id.zhuriyuanlistview);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getCount() >= 4);
		pullUnreachable(pull, 600);
		// newest first: this morning's arrival, then yesterday's departure at 16:40
		View in = row(list, 1);
		assertEquals("入园", text(in, R.id.cardState));
		assertEquals(Color.parseColor("#B1D213"), ((TextView) in.findViewById(R.id.cardState)).getCurrentTextColor());
		View out = row(list, 2);
		assertEquals("离园", text(out, R.id.cardState));
		assertEquals("16:40:00", text(out, R.id.gmtCreatehhss));
		assertEquals(Color.parseColor("#FF5B5A"), ((TextView) out.findViewById(R.id.cardState)).getCurrentTextColor());
	}

	@Test
	public void leaveTabStartsAtItsFirstPageAgain() throws Exception {
		// two pages of requests to 李老师
		for (int i = 0; i < 11; i++)
			new URL("http://www.school.example/phone/t/rpc/addLeaveRpc/saveLeave.json?userid=203&teacherId=102"
					+ "&startDate=2027-05-10&endDate=2027-05-11&remark=s" + i).openStream().close();
		signIn("teacher2", "123456");
		AttendanceManagementActivity register = Robolectric.buildActivity(AttendanceManagementActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AttendanceManagementActivity.class).putExtra("schoolClass", "2"))
				.setup().get();
		register.findViewById(R.id.atten_tab_right).performClick();
		PullToRefreshListView requests = register.findViewById(R.id.ruyuanliyuan);
		ListView list = requests.getRefreshableView();
		waitFor(() -> list.getCount() == 11);
		// Scrolls to the last row and runs the main looper so the list is at its end before the
		// pull up.
		list.setSelection(10);
		shadowOf(getMainLooper()).idle();
		drag(requests, 300, 50);
		waitFor(() -> list.getCount() > 11);

		// Leaving and reopening the tab must go back to the 11 entries of the first page rather
		// than keep the extra ones.
		register.findViewById(R.id.atten_tab_left).performClick();
		register.findViewById(R.id.atten_tab_right).performClick();
		waitFor(() -> list.getCount() == 11);
	}

	@Test
	public void classGridRefreshEndsWhenServerUnreachable() {
		signIn("teacher1", "123456");
		InOutTeacherListActivity screen = Robolectric.buildActivity(InOutTeacherListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InOutTeacherListActivity.class).putExtra("schoolClass", "1"))
				.setup().get();
		PullToRefreshGridView pull = screen.findViewById(R.id.pull_refresh_grid);
		waitFor(() -> pull.getRefreshableView().getCount() == 2);
		pullUnreachable(pull, 600);
	}

	@Test
	public void childWithoutPhotoShowsDefaultInReusedCell() {
		// The first child has a photo key and the second has an empty one; both are unpunched, and
		// state 1 is set before any view is built.
		LinkedList<PunchInOutInfo> children = new LinkedList<PunchInOutInfo>();
		for (String avatar : new String[] { "avatar_p201.png", "" }) {
			PunchInOutInfo child = new PunchInOutInfo();
			child.setAvatarKey(avatar);
			child.setIs_punch("n");
			children.add(child);
		}
		InTeacherAdapter adapter = new InTeacherAdapter(children, RuntimeEnvironment.getApplication());
		adapter.setCurrentState(1);
		View cell = adapter.getView(0, null, null);
		// Waits until the first child's photo has replaced the default avatar in the new cell.
		waitFor(() -> icon(cell, R.id.user_iv) != R.drawable.touxiang); // the first child's photo shows
		// Rebinding the same cell to the child without a photo must reset it to the default
		// avatar, not keep the earlier photo.
		adapter.getView(1, cell, null);
		assertEquals(R.drawable.touxiang, icon(cell, R.id.user_iv));
	}
}
