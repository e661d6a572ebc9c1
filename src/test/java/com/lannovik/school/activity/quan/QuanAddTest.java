package com.lannovik.school.activity.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.QuanMessage;
import com.lannovik.school.service.LannovikService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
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
		assertEquals(0, pick.intent.getIntExtra("photoNum", -1));
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		waitFor(() -> add.findViewById(R.id.q_img_2).getVisibility() == View.VISIBLE);

		// seen by the class only
		add.findViewById(R.id.quan_add_rangselect).performClick();
		ShadowActivity.IntentForResult forRange = shadowOf(add).getNextStartedActivityForResult();
		RangeSelectActivity range = Robolectric.buildActivity(RangeSelectActivity.class, forRange.intent).setup().get();
		range.findViewById(R.id.range_select_class).performClick();
		shadowOf(add).receiveResult(forRange.intent, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
		assertEquals("班级联系人可见", ((TextView) add.findViewById(R.id.range_display_text)).getText().toString());

		((EditText) add.findViewById(R.id.q_edit_content)).setText("我们去春游啦");
		add.findViewById(R.id.q_tv_add).performClick();
		assertTrue(add.isFinishing());

		// MainActivity hands the fragment's request 6 to newLocMessage: the banner and a local post first
		assertEquals(QuanFragment.REQ_SEND_MESSAGE, forAdd.requestCode & 0xffff);
		feed.newLocMessage(forAdd.requestCode, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(View.VISIBLE, host.findViewById(R.id.q_tv_uploading).getVisibility());
		QuanMessage local = (QuanMessage) list.getAdapter().getItem(1);
		assertEquals("我们去春游啦", local.getMsgContent());
		assertEquals(photo.getPath(), local.getLocImgs()[0]);

		// the service uploads the photo, posts, and its commit broadcast reloads the feed
		waitWithClock(() -> host.findViewById(R.id.q_tv_uploading).getVisibility() == View.GONE
				&& !((QuanMessage) list.getAdapter().getItem(1)).isFileIsLoc());
		QuanMessage posted = (QuanMessage) list.getAdapter().getItem(1);
		assertEquals("IMG", posted.getLoopType());
		try (InputStream in = new URL("http://images.school-app.example/" + posted.getImgs().get(0).getLargeImg()).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
		}

		// seen by the class: parent3 of the other class does not get it
		signIn("parent3", "123456");
		FragmentActivity other = show(new QuanFragment()).get();
		final ListView otherList = feedList(other);
		waitFor(() -> otherList.getAdapter().getCount() > 1);
		assertEquals(-1, positionOf(otherList, "我们去春游啦"));
	}
}
