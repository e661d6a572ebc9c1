package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.service.LannovikService;
import com.lannovik.school.view.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A new post: text, a photo and who may see it; the service uploads the photo and posts it. */
public class QuanAddTest extends QuanTestCase {

	@Test
	public void postWithAPhotoGoesThroughTheService() throws Exception {
		signIn("parent1", "123456");
		Robolectric.buildService(LannovikService.class).create(); // MainActivity starts it
		QuanFragment feed = new QuanFragment();
		FragmentActivity host = show(feed).get();
		final ListView list = feedList(host);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// an older page asked for first: the post's commit still reloads the first page
		final PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.pullrefresh);
		scrollTo(list, list.getCount() - 1);
		drag(pull, 300, 0); // the first pull scrolls to the end of the last post, the next one loads
		drag(pull, 300, 0);
		waitFor(() -> !pull.isRefreshing());

		host.findViewById(R.id.q_btn_add).performClick();
		ShadowActivity.IntentForResult forAdd = shadowOf(host).getNextStartedActivityForResult();
		QuanAddActivity add = Robolectric.buildActivity(QuanAddActivity.class, forAdd.intent).setup().get();

		// nothing to send is refused
		add.findViewById(R.id.q_tv_add).performClick();
		assertEquals("发表内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// a photo from the album picker
		add.findViewById(R.id.q_img_1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// -1 is only the fallback, so this checks that the extra is present and is 0 before any
		// photo is picked.
		assertEquals(0, pick.intent.getIntExtra("photoNum", -1));
		File photo = File.createTempFile("photo", ".png");
		// Copying the launcher icon gives a real PNG, so the uploaded bytes can be compared at the
		// end.
		Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		waitFor(() -> add.findViewById(R.id.q_img_2).getVisibility() == View.VISIBLE);

		// seen by the class only
		add.findViewById(R.id.quan_add_rangselect).performClick();
		ShadowActivity.IntentForResult forRange = shadowOf(add).getNextStartedActivityForResult();
		RangeSelectActivity range = Robolectric.buildActivity(RangeSelectActivity.class, forRange.intent).setup().get();
		range.findViewById(R.id.range_select_class).performClick();
		// Robolectric does not carry results between built activities, so the range screen's
		// result is handed back by hand.
		shadowOf(add).receiveResult(forRange.intent, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
		assertEquals("班级联系人可见", ((TextView) add.findViewById(R.id.range_display_text)).getText().toString());

		((EditText) add.findViewById(R.id.q_edit_content)).setText("我们去春游啦");
		add.findViewById(R.id.q_tv_add).performClick();
		assertTrue(add.isFinishing());

		// MainActivity hands the fragment's request 6 to newLocMessage: the banner and a local post first
		assertEquals(QuanFragment.REQ_SEND_MESSAGE, forAdd.requestCode & 0xffff);
		// The full request code is passed, as MainActivity passes it.
		feed.newLocMessage(forAdd.requestCode, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(View.VISIBLE, host.findViewById(R.id.q_tv_uploading).getVisibility());
		// Item 1 is the first post after the refresh header. The local copy holds the photo's path
		// on the phone.
		QuanMessage local = (QuanMessage) list.getAdapter().getItem(1);
		assertEquals("我们去春游啦", local.getMsgContent());
		assertEquals(photo.getPath(), local.getLocImgs()[0]);

		// the service uploads the photo, posts, and its commit broadcast reloads the feed
		waitWithClock(() -> host.findViewById(R.id.q_tv_uploading).getVisibility() == View.GONE
				&& !((QuanMessage) list.getAdapter().getItem(1)).isFileIsLoc());
		QuanMessage posted = (QuanMessage) list.getAdapter().getItem(1);
		assertEquals("IMG", posted.getLoopType());
		// Equal bytes show the upload kept the photo unchanged.
		try (InputStream in = new URL("http://images.school-app.example/" + posted.getImgs().get(0).getLargeImg()).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
		}

		// seen by the class: parent3 of the other class does not get it
		signIn("parent3", "123456");
		FragmentActivity other = show(new QuanFragment()).get();
		final ListView otherList = feedList(other);
		waitFor(() -> otherList.getAdapter().getCount() > 1);
		// -1 means the post is not in that user's feed.
		assertEquals(-1, positionOf(otherList, "我们去春游啦"));
	}

	@Test
	public void aFailedPostLeavesNoPhotoAndAPhotoThatFailsLeavesTheText() throws Exception {
		signIn("parent3", "123456");
		Robolectric.buildService(LannovikService.class).create();
		final List<Intent> commits = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				commits.add(intent);
			}
		}, new IntentFilter(LannovikService.NOTIFY_COMMIT));
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));

		// the photo goes up, then the network drops before the post itself
		send(photo, "没发出去的");
		// The wait ends at the latest 10 seconds on, even if no reply arrives.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(20); // until the upload's reply is back
		Thread.sleep(100);
		// With the network down, ten rounds of idling at 50 ms each let the post attempt fail
		// before the network comes back.
		offline();
		for (int i = 0; i < 10; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		online();
		// The failed post sends no commit broadcast.
		assertTrue(commits.isEmpty());

		// the next post's photo is gone from the phone: its text goes, with no photo of the failed post
		send(new File(photo.getParent(), "gone-" + photo.getName()), "照片没了");
		waitFor(() -> commits.size() == 1);
		JSONObject mine = post("/phone/student/rpc/ShareListRpc/myShare.json", "userid", "203", "type", "P",
				"sendDatetime", "" + (System.currentTimeMillis() + 3000));
		JSONObject newest = mine.getJSONArray("object").getJSONObject(0);
		assertEquals("照片没了", newest.getString("msgContent"));
		// No images: neither the missing photo nor the one uploaded for the failed post.
		assertEquals(0, newest.getJSONArray("imgs").length());
	}

	/** What QuanAddActivity's send broadcasts to the service. */
	private static void send(File photo, String content) {
		// setPackage keeps the broadcast inside the app's own package.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(LannovikService.NOTIFY_QUANADD)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putStringArrayListExtra("photos", new ArrayList<String>(Arrays.asList(photo.getPath())))
				.putExtra("content", content).putExtra("range", "my"));
		// Idling delivers the broadcast to the service's receiver.
		shadowOf(getMainLooper()).idle();
	}
}
