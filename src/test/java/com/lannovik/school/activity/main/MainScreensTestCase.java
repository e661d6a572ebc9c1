package com.lannovik.school.activity.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.activity.my.ContactsActivity;
import com.lannovik.school.view.PullToRefreshBase;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests of activity/main share: reading icons, picking a date, filing a leave request. */
abstract class MainScreensTestCase extends ServerTestCase {

	static int icon(View view, int id) {
		// This gives the resource id the drawable was created from, to compare with R.drawable
		// ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a date field and sets the date in the dialog it opens. */
	static void pickDate(Activity activity, int field, int year, int month, int day) {
		activity.findViewById(field).performClick();
		// Idle so the date dialog is showing before it is read.
		shadowOf(getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so month 2 is March: (2027, 2, 1) shows as "2027-03-01".
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so the field shows the picked date before the caller reads it.
		shadowOf(getMainLooper()).idle();
	}

	/** Fills and sends the leave form: dates, 王老师 from the teacher picker, the remark. */
	void fileLeave(AddQjsqActivity add, String remark) {
		pickDate(add, R.id.starttime, 2027, 2, 1);
		pickDate(add, R.id.endtime, 2027, 2, 3);
		assertEquals("2027-03-01", text(add.getWindow().getDecorView(), R.id.starttime));
		assertEquals("2027-03-03", text(add.getWindow().getDecorView(), R.id.endtime));

		add.findViewById(R.id.qj_eidt_contact).performClick();
		IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(ContactsActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(ContactsActivity.TYPE_TEACHER, picker.intent.getIntExtra("type", 0));
		// The contacts screen is never run. Its result is delivered directly with 王老师's id and
		// name.
		shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra("teacherid", "101").putExtra("teachername", "王老师"));
		assertEquals("王老师", text(add.getWindow().getDecorView(), R.id.qj_eidt_contact));

		((EditText) add.findViewById(R.id.bztext)).setText(remark);
		add.findViewById(R.id.savebut).performClick();
		// Saving waits for the server, and the form finishes only when the save succeeds.
		waitFor(add::isFinishing);
		assertEquals("请假申请发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	/** Pulls view from 300 to toY while the server cannot be reached: the failure shows and the refresh ends. */
	void pullUnreachable(PullToRefreshBase<?> view, float toY) {
		offline();
		// Clear earlier toasts so one left over from before cannot end the wait early.
		ShadowToast.reset();
		drag(view, 300, toY);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !view.isRefreshing());
		// The server is reachable again for the rest of the test.
		online();
	}

	/** The list position of the leave request with this remark, -1 when it is not listed. */
	static int find(AbsListView list, String remark) {
		// Header rows have no item and are skipped. The first match wins.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) != null
					&& remark.equals(((com.lannovik.school.domain.Qjsq) list.getItemAtPosition(i)).getRemark()))
				return i;
		return -1;
	}
}
