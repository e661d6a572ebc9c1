package com.lannovik.school;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/**
 * Base of the tests that talk to the school server: starts the stand-in (stubs/server) once on a
 * free port and points the JVM's http proxy at it, so the app's URLs on the placeholder hosts reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	private static SchoolServer server;

	protected static synchronized SchoolServer server() {
		if (server == null) {
			server = new SchoolServer().start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	public ServerTestCase() {
		server();
	}

	/** Idles the main looper and sleeps a little until done is true; fails after 10 s. */
	protected void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the server's reply");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				fail("interrupted");
			}
		}
	}
}
