/*
 * Runs the app's real start under Robolectric and prints a plain-text report of the main screen.
 * It resolves the manifest's launcher activity, fills in and submits its sign-in form, then builds
 * MainActivity from the intent the sign-in screen started. Once the home lists have rows, it walks
 * the four tabs and collects their visible texts through the recursive texts(). While the flow
 * runs, the app's own console output goes into a buffer: only the report reaches the real stdout
 * on success, and the buffered output is printed only when something throws.
 */
package com.lannovik.school;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.school.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (see README): the server stand-in runs in-process (ServerTestCase), the
 * manifest's launcher activity runs under Robolectric, signs in as a seeded user and what the main
 * screen shows is printed: its tabs, the unread count and each tab's texts, the home tab first.
 *
 * <pre>
 * mvn -B -q test -Dtest=Start -Dstart.user=parent1 -Dsurefire.failIfNoSpecifiedTests=false
 * </pre>
 *
 * start.user (default parent1) and start.password (default 123456) choose the account. Not a test:
 * surefire's default patterns do not match this class.
 */
public class Start extends ServerTestCase {

	/**
	 * TABS and LABELS are parallel: index i of each belongs to the same tab, and their order is
	 * the order the report prints them, with index 0 the tab shown at startup.
	 */
	private static final int[] TABS = { R.id.jzgxlayout, R.id.lylayout, R.id.yeqlayout, R.id.userlayout };
	private static final int[] LABELS = { R.id.jzgxl_iv_text, R.id.ly_iv_text, R.id.yeq_iv_text, R.id.user_iv_text };

	@Test
	public void start() throws Exception {
		// Either property falls back to its default when unset, so a plain run signs in as parent1
		// with 123456.
		String username = System.getProperty("start.user", "parent1");
		String password = System.getProperty("start.password", "123456");
		// The real streams are kept here so the finally block can restore them and the report can
		// still reach the console.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream appLog = new ByteArrayOutputStream();
		System.setOut(new PrintStream(appLog, true, "UTF-8"));
		// This runs after setOut, so System.out is already the buffer and error output lands in
		// appLog too.
		System.setErr(System.out);
		try {
			Context app = RuntimeEnvironment.getApplication();
			// getLaunchIntentForPackage returns null when the manifest has no launcher; the next
			// line then throws, and the catch prints the captured log before rethrowing.
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() takes the activity through create, start and resume, so its views exist
			// before the form is filled.
			final Activity login = Robolectric.buildActivity(first, launcher).setup().get();
			((EditText) login.findViewById(R.id.login_et_username)).setText(username);
			((EditText) login.findViewById(R.id.login_et_password)).setText(password);
			login.findViewById(R.id.login_bt).performClick();
			// Either outcome ends the wait: a finishing activity means the sign-in was accepted,
			// and a toast means it was refused. If neither happens, waitFor fails after ten
			// seconds.
			waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
			if (!login.isFinishing())
				fail("sign-in as " + username + " refused: " + ShadowToast.getTextOfLatestToast());

			// MainActivity is built from the intent the sign-in screen actually started, so it
			// gets the same extras as in the app.
			Intent next = shadowOf(login).getNextStartedActivity();
			final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			final ViewGroup songs = (ViewGroup) main.findViewById(R.id.home_song_list);
			final ViewGroup stories = (ViewGroup) main.findViewById(R.id.home_story_list);
			// Both home lists need at least one child before anything is read; settle() then gives
			// the other tabs' requests a second to answer.
			waitFor(() -> songs.getChildCount() > 0 && stories.getChildCount() > 0);
			settle();

			LannovikApplication session = LannovikApplication.getInstance();
			StringBuilder report = new StringBuilder();
			report.append(app.getString(R.string.app_name)).append(": launcher ").append(first.getSimpleName())
					.append(", signed in as ").append(username).append(" (").append(session.getCurrentUserNick())
					.append(", role ").append(session.getRole()).append(", ").append(session.getClassname())
					.append(", ").append(session.getSchoolname()).append(")\n");
			report.append("Main screen: ").append(main.getClass().getSimpleName()).append('\n');
			report.append("Tabs:");
			for (int i = 0; i < TABS.length; i++) {
				TextView label = (TextView) main.findViewById(LABELS[i]);
				// A label counts as chosen when its text colour equals this value;
				// MainActivityTest asserts the same colour for the selected tab.
				boolean chosen = label.getCurrentTextColor() == Color.parseColor("#c71414");
				report.append(chosen ? "  [" : "  ").append(label.getText()).append(chosen ? "]" : "");
			}
			TextView unread = (TextView) main.findViewById(R.id.unread_msg_number);
			report.append("\nUnread messages: ")
					.append(unread.getVisibility() == View.VISIBLE ? unread.getText() : "0").append('\n');
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing is reported, not one already dismissed.
			if (dialog != null && dialog.isShowing())
				report.append("Dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
			ViewGroup frame = (ViewGroup) main.findViewById(R.id.framelayout);
			for (int i = 0; i < TABS.length; i++) {
				// Tab 0 is already chosen after startup, so only the later tabs are clicked, each
				// followed by settle() so its replies arrive.
				if (i > 0) {
					main.findViewById(TABS[i]).performClick();
					settle();
				}
				report.append("\n== ").append(((TextView) main.findViewById(LABELS[i])).getText()).append(" ==\n");
				// Only visible children of the frame are walked, so fragments of unchosen tabs
				// stay out of each section.
				for (int c = 0; c < frame.getChildCount(); c++)
					if (frame.getChildAt(c).getVisibility() == View.VISIBLE)
						texts(frame.getChildAt(c), report, "  ");
			}
			// The home tab is chosen again once every tab has been reported.
			main.findViewById(TABS[0]).performClick();
			out.print(report);
		} catch (Throwable e) {
			// On any failure the captured app output goes to the real stdout first, so the cause
			// shows; finally restores both streams either way.
			out.print(appLog.toString("UTF-8"));
			throw e;
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	/** Lets the other tabs' replies come in: idles the main looper for a second. */
	private void settle() {
		// The condition depends on time alone, so this only idles the main looper for a second;
		// that stays well inside waitFor's ten-second limit.
		final long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** The texts a user sees in view, in layout order, one line per row or group of texts. */
	private static void texts(View view, StringBuilder report, String indent) {
		// An invisible view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditText is a TextView subclass that holds input, so it is left out. Blank texts are
		// skipped and newlines are flattened, keeping each text on one line.
		if (view instanceof TextView && !(view instanceof EditText)) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				report.append(indent).append(text.toString().trim().replace('\n', ' ')).append('\n');
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// A list with no adapter adds nothing to the report.
			if (list.getAdapter() == null)
				return;
			// Each row is built fresh through getView(i, null, list), so rows off screen count
			// too. A row's texts go into a scratch builder with no indent and are then joined: a
			// row with texts A and B becomes "  - A | B".
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				List<String> row = new ArrayList<String>();
				StringBuilder cell = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), cell, "");
				for (String line : cell.toString().split("\n"))
					if (line.length() > 0)
						row.add(line);
				report.append(indent).append("- ").append(String.join(" | ", row)).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				texts(group.getChildAt(i), report, indent);
		}
	}
}
