package com.lannovik.school.activity.quan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.view.PullToRefreshListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.Instant;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** The class circle's tests: the feed's list and posts, other users' posts, the clock. */
public abstract class QuanTestCase extends ServerTestCase {

	/**
	 * The feed's ListView sits inside the pull-to-refresh wrapper, so its positions count the
	 * wrapper's refresh header row ahead of the posts.
	 */
	protected static ListView feedList(FragmentActivity host) {
		return ((PullToRefreshListView) host.findViewById(R.id.pullrefresh)).getRefreshableView();
	}

	/** The list position of the post with this text, -1 when not shown. */
	protected static int positionOf(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// The adapter also counts header and footer rows, whose items are not QuanMessage (or
		// null); instanceof skips them, so the index returned is the list position, header
		// included.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof QuanMessage && text.equals(((QuanMessage) adapter.getItem(i)).getMsgContent()))
				return i;
		return -1;
	}

	/** A form POST to the server stand-in as another user's phone would send it (name, value pairs). */
	protected static JSONObject post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Params alternate name, value; an odd count throws on the last name. Only values are
		// encoded: post(p, "a", "x y") sends "a=x+y".
		for (int i = 0; i < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.school-app.example" + path).openConnection();
		// Writing to the output stream turns the default GET into a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// "\\A" makes the whole body one token; an empty body throws NoSuchElementException.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Robolectric's clock moves only when idled for a while: catch up with the server's. */
	protected static void catchUpClock() {
		// Example: wall clock 5000 ms ahead idles the main looper 5 s; a looper clock already
		// ahead is left as is.
		long lag = Instant.now().toEpochMilli() - ShadowSystem.currentTimeMillis();
		if (lag > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lag));
	}

	protected void waitWithClock(BooleanSupplier done) {
		waitFor(() -> {
			// Catching up on every poll lets timed main-looper work run while the wait goes on.
			catchUpClock();
			return done.getAsBoolean();
		});
	}

	protected static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		// The idle lets the layout pass after setSelection run, so the rows shown match the
		// position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Without network, pulls down at the first post (the first scrolls to the top, the next refreshes): the base's error toast shows and the refresh ends. */
	protected void pullOffline(final PullToRefreshListView pull) {
		offline();
		drag(pull, 100, 400);
		drag(pull, 100, 400);
		// Both must hold: the toast text must match the base's exactly, and a refresh still
		// running fails the wait.
		waitFor(() -> "网络访问出错了！".equals(ShadowToast.getTextOfLatestToast()) && !pull.isRefreshing());
	}

	/** A finger put down on the list's child view `child` and lifted, as a tap on what the list shows. */
	protected static void touch(ListView list, int child) {
		View row = list.getChildAt(child);
		// y is the row's middle in list coordinates; x 100 assumes a row wider than 100 px.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// The same downTime t makes the two events one gesture; 50 ms is well short of a long
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
	}
}
