package com.lannovik.school.activity.quan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lannovik.school.ServerTestCase;

/** The class circle's tests: rows of a list as shown, and a finger's pull on a list. */
public abstract class QuanTestCase extends ServerTestCase {

	/** The row the list shows at position (header rows count), laid out as on a tall screen. */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger put down at fromY on view, moved to toY in steps and lifted. */
	protected static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 6; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 6, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
