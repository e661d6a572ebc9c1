package com.lannovik.school.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.volley.Network;
import com.android.volley.NetworkDispatcher;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.activity.fragment.MyFragment;
import com.lannovik.school.activity.my.SettingsActivity;
import com.lannovik.school.activity.my.UpdateVersionActivity;
import com.lannovik.school.volley.HttpClientUtil;
import com.lannovik.school.volley.LannovikHttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The request layer against the server stand-in: the screens' request base (LannovikHttpFragment through
 * LannovikHttpTaskHandler; no parameters go as GET, parameters as a form POST, the envelope's code decides
 * what the screen gets) and the multipart upload (HttpClientUtil).
 */
public class HttpLayerTest extends ServerTestCase {
	/**
	 * The GET cases append the credentials to this address as a query string, and the POST cases
	 * send them as form parameters.
	 */
	private static final String LOGIN = "http://www.school.example/phone/rpc/LoginRpc/phoneLogin.json";

	/**
	 * Records what the request base hands the screen, so that each case can assert what was
	 * delivered and what was not.
	 */
	public static class ProbeFragment extends LannovikHttpFragment {
		String data;
		/**
		 * This is boxed so that null means nothing was delivered; the refusal cases assert it
		 * stays null, and the success cases wait for it to be set.
		 */
		Integer code;
		VolleyError error;
		String errorUrl;

		@Override
		public void onDataReceived(String response, int requestCode) {
			data = response;
			code = requestCode;
		}

		@Override
		public void onErrorReceived(VolleyError error, String url) {
			this.error = error;
			errorUrl = url;
			// Calling super keeps the base's own error toast, which the failed-request case
			// expects to be shown exactly once.
			super.onErrorReceived(error, url);
		}

		/**
		 * Each case must call this first; otherwise the previous case's code or toast would
		 * satisfy the next wait at once.
		 */
		void reset() {
			data = null;
			code = null;
			error = null;
			errorUrl = null;
			ShadowToast.reset();
		}
	}

	private static HashMap<String, String> login(String username, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		return params;
	}

	@Test
	public void envelopeCodes() throws Exception {
		final ProbeFragment f = new ProbeFragment();
		show(f);

		// 200 over GET: the envelope's object reaches the screen with the request code.
		f.addHttpRequest(new LannovikHttpRequest(LOGIN + "?username=parent1&password=123456", 7));
		waitFor(() -> f.code != null);
		assertEquals(7, f.code.intValue());
		assertEquals("201", new JSONObject(f.data).getString("userid"));

		// 200 over POST (the request has parameters).
		f.reset();
		LannovikHttpRequest post = new LannovikHttpRequest(LOGIN, 8);
		post.setParams(login("teacher1", "123456"));
		f.addHttpRequest(post);
		waitFor(() -> f.code != null);
		assertEquals(8, f.code.intValue());
		assertEquals("T", new JSONObject(f.data).getString("role"));

		// 303 over GET: a toast, nothing delivered.
		f.reset();
		f.addHttpRequest(new LannovikHttpRequest(LOGIN + "?username=parent1&password=bad", 9));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("参数不完整！", ShadowToast.getTextOfLatestToast());
		assertNull(f.code);

		// 303 over POST: the same toast.
		f.reset();
		post = new LannovikHttpRequest(LOGIN, 10);
		post.setParams(login("parent1", "bad"));
		f.addHttpRequest(post);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("参数不完整！", ShadowToast.getTextOfLatestToast());

		// 304 (the stand-in never answers it, so one envelope is served here), over GET and POST.
		f.reset();
		// This handler gets its own queue, so it answers the 304 envelope whatever the request
		// says, for both GET and POST.
		LannovikHttpTaskHandler handler = new LannovikHttpTaskHandler(f.getActivity(), f,
				queueAnswering("{\"code\":304,\"errorMsg\":\"系统错误\"}"));
		handler.noParamRequest(new LannovikHttpRequest(LOGIN, 11));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("服务器系统错误！", ShadowToast.getTextOfLatestToast());
		assertNull(f.code);
		f.reset();
		post = new LannovikHttpRequest(LOGIN, 12);
		post.setParams(login("parent1", "123456"));
		handler.postRequest(post);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("服务器系统错误！", ShadowToast.getTextOfLatestToast());

		// A failed request (the server has no such file): the error callback with the URL, and the
		// base's toast.
		f.reset();
		String missing = "http://files.campus-app.example/no-such-file.json.bak";
		f.addHttpRequest(new LannovikHttpRequest(missing, 13));
		waitFor(() -> f.error != null);
		assertEquals(missing, f.errorUrl);
		assertNull(f.code);
		assertEquals("网络访问出错了！", ShadowToast.getTextOfLatestToast());
		// A single toast shows that the error path toasts once, not once in the override and again
		// somewhere else.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Screens, fragments and adapters share the app's request queue: opening and closing them starts no dispatchers. */
	@Test
	public void screensShareOneRequestQueue() {
		signIn("parent1", "123456");
		int before = dispatchers();
		for (int i = 0; i < 3; i++) {
			Robolectric.buildActivity(UpdateVersionActivity.class).setup().destroy();
			Robolectric.buildActivity(SettingsActivity.class).setup().destroy();
			show(new MyFragment()).destroy();
		}
		// Volley starts four network dispatchers per queue by default. So one shared queue started
		// during the loop adds at most four, while a queue per screen would add more on every one
		// of the nine open and close cycles.
		assertTrue(dispatchers() - before <= 4);
	}

	/**
	 * Counts the live Volley network dispatcher threads in the whole JVM, whichever queue owns
	 * them.
	 */
	private static int dispatchers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof NetworkDispatcher && t.isAlive())
				n++;
		return n;
	}

	/** A queue whose network gives every request the same reply body. */
	private static RequestQueue queueAnswering(final String body) {
		// There is no cache, and the last argument gives one dispatcher thread. The
		// NetworkResponse byte constructor reports HTTP 200, so only the envelope's code decides
		// the outcome.
		RequestQueue queue = new RequestQueue(new NoCache(), new Network() {
			@Override
			public NetworkResponse performRequest(Request<?> request) {
				return new NetworkResponse(body.getBytes(StandardCharsets.UTF_8));
			}
		}, 1);
		// Without start no dispatcher picks up a request, and the toast waits would never end.
		queue.start();
		return queue;
	}

	@Test
	public void multipartUpload() throws Exception {
		File photo = File.createTempFile("photo", ".png");
		// Fills the bytes with i * 31 truncated to a byte, for example i = 9 gives 279, stored as
		// 23. The content is not uniform, so a shifted, truncated or re-encoded upload fails the
		// byte comparison.
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 31);
		Files.write(photo.toPath(), bytes);

		// The class circle's upload: the file alone; the reply's object is the stored key.
		JSONObject reply = new JSONObject(HttpClientUtil.fileUploadPost(
				"http://www.school-app.example/phone/rpc/InfantLoopRpc/fileUpload.json", photo));
		assertEquals(200, reply.getInt("code"));
		// The reply's object is a storage key; fetching it back and comparing the bytes checks the
		// file arrived intact.
		assertArrayEquals(bytes, get("http://images.school-app.example/" + reply.getString("object")));

		// The album upload: the file with its fields (Chinese text included).
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("schoolId", "1");
		params.put("userId", "101");
		params.put("username", "teacher1");
		params.put("content", "春游合影");
		params.put("fileId", "31");
		params.put("classId", "1");
		reply = new JSONObject(HttpClientUtil.fileUploadPostByParams(
				"http://www.school-portal.example/phone/rpc/PhotoRpc/savePhoto.json", photo, params));
		assertEquals(200, reply.getInt("code"));
		JSONObject saved = reply.getJSONObject("object");
		assertEquals("31", saved.getString("fileId"));
		assertEquals("春游合影", saved.getString("content"));
		assertArrayEquals(bytes, get("http://images.school-app.example/" + saved.getString("avatarKey")));

		// An HTTP failure throws.
		try {
			HttpClientUtil.fileUploadPost("http://www.school-app.example/no/such/upload", photo);
			fail("an HTTP error must throw");
		} catch (IOException expected) {
		}
		// The temporary file is removed only when every assertion above has passed.
		photo.delete();
	}

	/**
	 * Reads the whole body; disconnect runs in finally even when the read throws.
	 */
	private static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		} finally {
			conn.disconnect();
		}
	}
}
