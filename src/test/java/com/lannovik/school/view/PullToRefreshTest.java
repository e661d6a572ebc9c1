package com.lannovik.school.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import static com.lannovik.school.ServerTestCase.drag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannovik.school.R;

/** A user's pulls on a list in an activity: down at the top refreshes (1), up at the end loads more (2). */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * Refresh types in the order onRefresh ran; shared by every show() in a test, so a grid's
	 * pulls append to a list's.
	 */
	private final List<Integer> refreshes = new ArrayList<Integer>();

	/** A list (or grid) of rows in an activity, laid out; each refresh records getRefreshType(). */
	private PullToRefreshBase<?> show(boolean grid, int rows) {
		// setup runs the activity through resume, so the content set later gets laid out.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshBase<?> view = grid ? new PullToRefreshGridView(activity) : new PullToRefreshListView(activity);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("item " + i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
		if (view instanceof PullToRefreshListView) {
			((PullToRefreshListView) view).setAdapter(adapter);
		} else {
			((PullToRefreshGridView) view).setAdapter(adapter);
		}
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes.add(view.getRefreshType());
			}
		});
		activity.setContentView(view);
		// Idling runs layout, so children exist for getChildAt and drags land on rows.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static String label(ViewGroup container) {
		// Child 0 is the header's or footer's content; a hidden one gives null.
		View content = container.getChildAt(0);
		return content.getVisibility() == View.VISIBLE
				? ((TextView) content.findViewById(R.id.pull_to_refresh_text)).getText().toString() : null;
	}

	@Test
	public void pullDownAtTopRefreshesAndCompletionAllowsTheNext() {
		PullToRefreshListView ptr = (PullToRefreshListView) show(false, 3);
		// Child 0 is the header row only while the list is at its top.
		ViewGroup header = (ViewGroup) ptr.getRefreshableView().getChildAt(0);

		// The refresh header is the list's one header row: row 1 is item 0.
		assertEquals("item 0", ptr.getRefreshableView().getItemAtPosition(1));
		assertEquals(null, label(header));

		// 100 to 400 is a full pull down; 100 to 150 below springs back.
		drag(ptr, 100, 400);
		assertEquals("[1]", refreshes.toString());
		assertEquals(1, ptr.getRefreshType());
		assertEquals("正在加载…", label(header));

		// A second pull while the first is running starts nothing.
		drag(ptr, 100, 400);
		assertEquals("[1]", refreshes.toString());

		// Completion resets the type to 0 and hides the header; only then does a pull refresh
		// again.
		ptr.onRefreshComplete();
		assertEquals(0, ptr.getRefreshType());
		assertEquals(null, label(header));

		// A short pull springs back without a refresh; a full one refreshes again.
		drag(ptr, 100, 150);
		assertEquals("[1]", refreshes.toString());
		assertEquals(null, label(header));
		drag(ptr, 100, 400);
		assertEquals("[1, 1]", refreshes.toString());
	}

	@Test
	public void pullUpLoadsMoreOnlyAtTheEnd() {
		PullToRefreshListView ptr = (PullToRefreshListView) show(false, 40);

		// At the top of a long list a pull up scrolls the list and loads nothing.
		drag(ptr, 400, 100);
		assertEquals("[]", refreshes.toString());
		// The list scrolled instead, so the wrapper did not take the pull.
		assertTrue(ptr.getRefreshableView().getFirstVisiblePosition() > 0);

		// In the middle a pull down scrolls back and refreshes nothing.
		ptr.getRefreshableView().setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		drag(ptr, 100, 200);
		assertEquals("[]", refreshes.toString());

		// With the header row at 0, position 40 is item 39, the last.
		ptr.getRefreshableView().setSelection(40);
		shadowOf(Looper.getMainLooper()).idle();
		drag(ptr, 400, 100);
		assertEquals("[2]", refreshes.toString());
		assertEquals(2, ptr.getRefreshType());
		// The footer is the wrapper's last child, not a list row.
		ViewGroup footer = (ViewGroup) ptr.getChildAt(ptr.getChildCount() - 1);
		assertEquals("正在加载…", label(footer));
		ptr.onRefreshComplete();
		assertEquals(null, label(footer));

		// A grid with its header above it: both pulls on a grid that shows all its cells.
		PullToRefreshBase<?> grid = show(true, 4);
		drag(grid, 400, 100);
		// Without completion the grid's next pull would start nothing.
		grid.onRefreshComplete();
		drag(grid, 100, 400);
		// The list's 2, then the grid's pull up and pull down: 4 cells fit, so the grid is at its
		// top and its end at once.
		assertEquals("[2, 2, 1]", refreshes.toString());
		assertEquals("正在加载…", label((ViewGroup) grid.getChildAt(0)));
	}
}
