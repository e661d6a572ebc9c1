package com.lannovik.school.activity.my;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.ServerTestCase;

import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The "my" screens check the network by its type name (util.NetworkStatus), which Robolectric's
 * default network leaves null: these tests run on a connected Wi-Fi network.
 */
public abstract class MyTestCase extends ServerTestCase {

	@Before
	public void connectWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) LannovikApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}
}
