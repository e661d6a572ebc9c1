/*
 * Tests LoginActivity as the launcher the system starts. A correct sign-in must finish it and
 * start MainActivity, leaving a session, a chat user, a push client id and both saved contact
 * lists behind. The refusal test covers an empty password, a wrong password and no network, and a
 * stored sign-in from ServerTestCase.signIn skips the form. The requests reach ServerTestCase's
 * server through the JVM proxy; one test wraps the default ProxySelector to record every address
 * the app asks for.
 */
package com.lannovik.school.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.easemob.im.db.DbOpenHelper;
import com.easemob.im.db.UserDao;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.db.LightDBHelper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestCase {

	/** The launcher as the system starts it. */
	private LoginActivity launch() {
		// launch() asserts that the manifest's launcher is LoginActivity, so a change of launcher
		// fails every test here.
		LannovikApplication app = LannovikApplication.getInstance();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", launcher);
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	private static void fill(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.login_et_username)).setText(username);
		((EditText) login.findViewById(R.id.login_et_password)).setText(password);
		// The click runs the screen's checks at once; only outcomes that wait for a server reply
		// need waitFor.
		login.findViewById(R.id.login_bt).performClick();
	}

	@Test
	public void signInOpensMainScreenWithSessionContactsAndChat() {
		// an earlier test's session may have left its contacts database open (a process-wide singleton)
		DbOpenHelper.getInstance(LannovikApplication.getInstance()).closeDB();
		final LoginActivity login = launch();
		// every address the app asks for, as the proxy sees it: the password goes in no URL
		final List<URI> asked = new CopyOnWriteArrayList<URI>();
		final ProxySelector proxies = ProxySelector.getDefault();
		// The wrapper records each URI and then delegates to the previous selector, so requests
		// still go through the proxy set by ServerTestCase.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			fill(login, "parent1", "123456");
			waitFor(() -> login.isFinishing());
		} finally {
			// The selector is restored in finally, so a timeout in waitFor does not leave the
			// wrapper in place for later tests.
			ProxySelector.setDefault(proxies);
		}
		assertTrue(asked.toString().contains("phoneLogin.json"));
		// The password value appears in no requested URI, so the sign-in must send it outside the
		// query string.
		assertFalse(asked.toString().contains("123456"));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		LannovikApplication app = LannovikApplication.getInstance();
		assertTrue(LightDBHelper.isLogin(app));
		assertEquals("201", app.getUserid());
		assertEquals("P", app.getRole());
		assertEquals("阳光幼儿园", app.getSchoolname());
		assertEquals("大一班", app.getClassname());
		assertEquals("p201", EMChatManager.getInstance().getCurrentUser());
		// the push service started with the app, so deviceAdd.json gets a client id
		assertNotNull(PushManager.getInstance().getClientid(app));
		// both lists, without oneself; saved for the next start
		waitFor(() -> new UserDao(app).getContactList("P").size() == 2
				&& new UserDao(app).getContactList("T").size() == 2);
		assertTrue(app.getStudentList().containsKey("p202"));
		// The signed-in user's own chat id is left out of the student map.
		assertFalse(app.getStudentList().containsKey("p201"));
		assertEquals("王老师", app.getTeacherList().get("t101").getName());
		// the name and password are remembered for the next start
		assertEquals("parent1", LightDBHelper.getUserMail(app));
	}

	@Test
	public void refusals() {
		LoginActivity login = launch();
		fill(login, "parent1", "");
		// No wait here: the empty-password toast is shown synchronously on the click.
		assertEquals("请输入正确的用户名和密码！", ShadowToast.getTextOfLatestToast());

		fill(login, "parent1", "654321");
		// A wrong password is judged by the server, so the toast is awaited; nothing is started
		// and no login is stored.
		waitFor(() -> "请输入正确的用户名或密码！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(LightDBHelper.isLogin(login));

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the toast is checked without waiting, so the network check comes
		// before any request.
		shadowOf(cm).setActiveNetworkInfo(null);
		fill(login, "parent1", "123456");
		assertEquals("当前网络不可用，请检查网络设置!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signedInUserGoesStraightToMainScreen() {
		// signIn stores the login flag, so the launched screen finishes at once and forwards to
		// MainActivity.
		signIn("teacher1", "123456");
		LoginActivity login = launch();
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
