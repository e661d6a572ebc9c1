package com.lannovik.school;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.im.db.DbOpenHelper;
import com.easemob.im.db.UserDao;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lannovik.school.db.LightDBHelper;
import com.lannovik.school.domain.SchoolUser;
import com.lannovik.school.domain.User;

import schoolserver.SchoolServer;

/**
 * Base of the tests that talk to the school server: starts the stand-in (stubs/server) once on a
 * free port and points the JVM's http proxy at it, so the app's URLs on the placeholder hosts reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	private static SchoolServer server;

	/**
	 * Synchronized and created once per JVM, so all test classes share one server; port 0 lets the
	 * OS pick a free port.
	 */
	protected static synchronized SchoolServer server() {
		if (server == null) {
			server = new SchoolServer().start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	public ServerTestCase() {
		// Constructing any test starts the server, so the proxy is set before @Before and the test
		// methods run.
		server();
	}

	/** util.NetworkStatus reads the network's type name, which Robolectric's default network lacks. */
	@Before
	public void connectWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	/** No network: the proxy points at a closed port until online() (after each test too). */
	protected static void offline() {
		// The socket is bound and then closed right away: its port is free and nothing listens on
		// it, so every request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void online() {
		// Runs after every test, so a test that calls offline() cannot leave the next one without
		// a network.
		System.setProperty("http.proxyPort", String.valueOf(server().port()));
	}

	/** A finger put down at fromY on view, moved to toY in steps and lifted: a pull down (toY > fromY) or up. */
	public static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Six moves 20 ms apart, lift at 140 ms. From 100 to 400 the moves reach 150, 200 … 400.
		for (int i = 1; i <= 6; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 6, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(getMainLooper()).idle();
	}

	/** The fragment in a support FragmentActivity, as MainActivity shows its tabs. */
	protected static ActivityController<FragmentActivity> show(Fragment fragment) {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// The commit is asynchronous; executing it now means the fragment's view exists when show
		// returns.
		host.get().getSupportFragmentManager().executePendingTransactions();
		shadowOf(getMainLooper()).idle();
		return host;
	}

	/** Row `position` of a list or grid (header rows count) as its adapter makes it. */
	protected static View row(AbsListView list, int position) {
		// Passing no convertView makes a fresh row each call. Changing it does not change what the
		// list shows.
		return list.getAdapter().getView(position, null, list);
	}

	/** A tap on row `position` of a list or grid. */
	protected static void tap(AbsListView list, int position) {
		// The position is passed as the row id too.
		list.performItemClick(row(list, position), position, position);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Idles the main looper and sleeps a little until done is true; fails after 10 s. */
	protected void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check, so a reply that has already come in is seen before the
			// deadline fails the test.
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the server's reply");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing, so callers can still see it.
				Thread.currentThread().interrupt();
				fail("interrupted");
			}
		}
	}

	/**
	 * Sets up the session as the sign-in screen does, without it: phoneLogin.json, the session in
	 * LannovikApplication, chat login, both contact lists fetched and saved through UserDao and
	 * LannovikApplication's lists, LightDBHelper.setIsLogin.
	 */
	protected void signIn(String username, String password) {
		LannovikApplication app = LannovikApplication.getInstance();
		try {
			JSONObject login = get("http://www.school.example/phone/rpc/LoginRpc/phoneLogin.json?username="
					+ Uri.encode(username) + "&password=" + Uri.encode(password));
			if (login.getInt("code") != 200)
				fail("sign-in refused: " + login);
			SchoolUser user = new Gson().fromJson(login.getString("object"), SchoolUser.class);
			app.setSchoolname(user.getSchoolName());
			app.setUserid(user.getUserid());
			app.setRole(user.getRole());
			app.setClassid(user.getClassid());
			app.setClassname(user.getClassName());
			app.setCurrentUserNick(user.getName());
			app.setSchoolid(user.getSchoolid());
			app.setUserName(user.getIm_code());
			app.setHeadkey(user.getImage());
			// the contacts database is the signed-in user's: drop one opened for an earlier session
			DbOpenHelper.getInstance(app).closeDB();

			final CountDownLatch chat = new CountDownLatch(1);
			// The im_code serves as both chat user and password. onError never counts down, so a
			// refused login shows as the 10 s timeout.
			EMChatManager.getInstance().login(user.getIm_code(), user.getIm_code(), new EMCallBack() {
				public void onSuccess() {
					chat.countDown();
				}

				public void onError(int code, String message) {
				}

				public void onProgress(int progress, String status) {
				}
			});
			if (!chat.await(10, TimeUnit.SECONDS))
				fail("chat login did not finish");
			app.setUserName(user.getIm_code());
			app.setPassword(user.getIm_code());
			EMChatManager.getInstance().updateCurrentUserNick(user.getName());

			app.setStudentList(contacts(app, "P"));
			app.setTeacherList(contacts(app, "T"));
			LightDBHelper.setIsLogin(app, true);
		} catch (Exception e) {
			throw new AssertionError("sign-in failed", e);
		}
	}

	/** One contact list as LoginActivity fetches and keeps it: saved whole, mapped without oneself. */
	private Map<String, User> contacts(LannovikApplication app, String type) throws Exception {
		// The URL follows the signed-in user's role; type chooses which list comes back.
		String url = ("T".equals(app.getRole()) ? "http://www.school.example/phone/t/rpc/TeacherInfo/teacher.json"
				: "http://www.school.example/phone/t/rpc/StudentInfo/student.json")
				+ "?userid=" + app.getUserid() + "&type=" + type;
		JSONObject response = get(url);
		if (response.getInt("code") != 200)
			fail("contact list refused: " + response);
		List<User> list = new Gson().fromJson(response.getString("object"), new TypeToken<List<User>>() {
		}.getType());
		Map<String, User> map = new HashMap<String, User>();
		for (User u : list) {
			// Skips oneself by numeric id; a userid that is not a number throws
			// NumberFormatException and fails sign-in.
			if (u.getId() != Integer.parseInt(app.getUserid())) {
				// The header is the first letter of the name's first pinyin, upper case, or "#"
				// when it is not a-z. An empty name throws from substring.
				String header = HanziToPinyin.getInstance().get(u.getName().substring(0, 1)).get(0).target
						.substring(0, 1).toUpperCase();
				char c = header.toLowerCase().charAt(0);
				u.setHeader(c < 'a' || c > 'z' ? "#" : header);
				u.setRole(type);
				map.put(u.getIm_code(), u);
			}
		}
		// Saves the whole list, oneself included, unlike the map it returns.
		new UserDao(app).saveContactList(list, type);
		return map;
	}

	private static JSONObject get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are decoded only once all are read, so a UTF-8 character split across two
			// reads stays intact.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
