/*
 * Robolectric tests of ContactsActivity. Opened without extras, it lists students on its left tab
 * and teachers on its right tab, each under a letter header. A sidebar jumps between letters, and
 * a search row sits at position 0. A tapped row starts ContactInfoActivity. Opened with type 2, it
 * lists only teachers and returns the tapped one as its result.
 */
package com.lannovik.school.activity.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannovik.school.ServerTestCase;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.view.Sidebar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ContactsTest extends ServerTestCase {

	@Test
	public void browseByLetterSearchAndOpenContact() {
		signIn("parent1", "123456");
		// IndexFragment's contact tile: no extras
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(LannovikApplication.getInstance(), ContactsActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.tongxunlistview);
		Sidebar sidebar = (Sidebar) activity.findViewById(R.id.sidebar);

		// students of the class, without the user; row 0 is the search bar
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("刘小红", text(row(list, 1), R.id.name));
		assertEquals("L", text(row(list, 1), R.id.header));

		activity.findViewById(R.id.tab_tv_right).performClick();
		// Three rows, ordered by header letter, so L comes before W.
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 1);
		View second = row(list, 2);
		assertEquals("李老师", text(first, R.id.name));
		assertEquals("L", text(first, R.id.header));
		assertEquals("王老师", text(second, R.id.name));
		assertEquals("W", text(second, R.id.header));
		assertEquals(View.VISIBLE, second.findViewById(R.id.header).getVisibility());
		// The sections hold only the letters that have contacts.
		assertArrayEquals(new Object[] { "L", "W" }, ((SectionIndexer) list.getAdapter()).getSections());

		// the sidebar moves the list to a letter's first row
		sidebar.layout(0, 0, 24, 270);
		long now = SystemClock.uptimeMillis();
		float w = 22 * 10 + 5; // "W" is the 23rd of 27 letters, 10 px each
		// A touch down and up at y 225, inside W's band from 220 to 230, selects W's first row,
		// position 2.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, w, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, w, 0));
		assertEquals(2, list.getSelectedItemPosition());

		// searching narrows the rows and hides the sidebar; a row still opens its own contact
		View searchRow = row(list, 0);
		((EditText) searchRow.findViewById(R.id.query)).setText("王");
		// Typing 王 narrows the list to the search row and 王老师.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("王老师", text(row(list, 1), R.id.name));
		assertEquals(View.GONE, sidebar.getVisibility());
		// Row 1 of the narrowed list must open 王老师, not 李老师, who was row 1 before the search.
		tap(list, 1);
		ShadowActivity shadow = shadowOf(activity);
		Intent info = shadow.getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
		// A teacher opens with i "1", and the avatar file name and user name are passed along as
		// extras.
		assertEquals("1", info.getStringExtra("i"));
		assertEquals("101", info.getStringExtra("userid"));
		assertEquals("avatar_t101.png", info.getStringExtra("head"));
		assertEquals("王老师", info.getStringExtra("username"));

		// Clearing the search brings back all three rows and the sidebar.
		searchRow.findViewById(R.id.search_clear).performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, sidebar.getVisibility());

		activity.findViewById(R.id.tab_tv_left).performClick();
		tap(list, 1);
		info = shadow.getNextStartedActivity();
		// A student opens with i "0".
		assertEquals("0", info.getStringExtra("i"));
		assertEquals("202", info.getStringExtra("userid"));
	}

	@Test
	public void pickModeReturnsTheTeacher() {
		signIn("parent1", "123456");
		// AddQjsqActivity: type 2, for result
		Intent intent = new Intent(LannovikApplication.getInstance(), ContactsActivity.class);
		intent.putExtra("type", 2);
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		// Pick mode titles the screen 老师列表 and hides the tabs.
		assertEquals("老师列表", ((TextView) activity.findViewById(R.id.tab_tv_center)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.tongxunlistview);
		assertEquals(3, list.getAdapter().getCount());

		// Row 1 is 李老师, first under L; tapping it finishes the screen with RESULT_OK and that
		// teacher's id and name.
		tap(list, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("102", result.getStringExtra("teacherid"));
		assertEquals("李老师", result.getStringExtra("teachername"));
	}
}
