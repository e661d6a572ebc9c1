/*
 * Robolectric tests of ContactInfoActivity, which these tests open with two extras: "userid" and
 * "i". Here "i" is "1" for a teacher, "0" for a student and "2" for the signed-in user's own
 * profile. Another person's profile shows the chat and call bar and no edit icon. The own profile
 * shows the edit icon, which opens UpdateUserActivity. Saved values must appear both when the
 * profile resumes and when it is opened again.
 */
package com.lannovik.school.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.easemob.im.activity.ChatActivity;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ContactInfoTest extends ServerTestCase {

	/**
	 * Runs the whole setup from create to resume and returns the activity; the tests read its
	 * fields right after, without waiting.
	 */
	private static ContactInfoActivity open(String i, String userid) {
		Intent intent = new Intent(LannovikApplication.getInstance(), ContactInfoActivity.class);
		intent.putExtra("i", i);
		intent.putExtra("userid", userid);
		return Robolectric.buildActivity(ContactInfoActivity.class, intent).setup().get();
	}

	@Test
	public void anotherPersonCanBeCalledAndChattedWith() {
		signIn("parent1", "123456");
		ContactInfoActivity info = open("1", "101");
		assertEquals("王老师", text(info, R.id.usernametext));
		assertEquals("13800000101", text(info, R.id.userphone));
		assertEquals("阳光路1号", text(info, R.id.useraddress));
		assertEquals(View.GONE, info.findViewById(R.id.bianjiiv).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.userinfo_bottom).getVisibility());

		ShadowActivity shadow = shadowOf(info);
		info.findViewById(R.id.userinfo_chat).performClick();
		Intent chat = shadow.getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat id is the user id with a leading t, here for teacher 101, and the chat type is
		// 1.
		assertEquals("t101", chat.getStringExtra("userId"));
		assertEquals(1, chat.getIntExtra("chatType", 0));

		info.findViewById(R.id.cell_phone).performClick();
		Intent call = shadow.getNextStartedActivity();
		// Tapping the phone row starts a direct call to the number shown.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000101", call.getDataString());

		// a student of the class
		info = open("0", "202");
		assertEquals("刘小红", text(info, R.id.usernametext));
		assertEquals("花园小区5栋", text(info, R.id.useraddress));
	}

	/** The user's own profile as MyFragment's and IndexFragment's header open it, once fetched again. */
	private ActivityController<ContactInfoActivity> ownProfile() {
		// Kind "2" with the signed-in user's own id; the test counts the own profile as loaded
		// only once the edit icon becomes visible.
		Intent intent = new Intent(LannovikApplication.getInstance(), ContactInfoActivity.class)
				.putExtra("i", "2").putExtra("userid", LannovikApplication.getInstance().getUserid());
		ActivityController<ContactInfoActivity> profile = Robolectric.buildActivity(ContactInfoActivity.class, intent)
				.setup();
		waitFor(() -> profile.get().findViewById(R.id.bianjiiv).getVisibility() == View.VISIBLE);
		return profile;
	}

	/** 编辑: the form it opens. */
	private static UpdateUserActivity edit(ContactInfoActivity info) {
		// The edit icon starts UpdateUserActivity, which is built from the intent it was started
		// with.
		info.findViewById(R.id.bianjiiv).performClick();
		Intent edit = shadowOf(info).getNextStartedActivity();
		assertEquals(UpdateUserActivity.class.getName(), edit.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateUserActivity.class, edit).setup().get();
	}

	/**
	 * Sets one field, saves, and waits until the form finishes with the success toast.
	 */
	private void save(UpdateUserActivity update, int field, String value) {
		((EditText) update.findViewById(field)).setText(value);
		update.findViewById(R.id.savebut).performClick();
		waitFor(() -> update.isFinishing());
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownProfileIsEditedAndSaved() {
		signIn("teacher2", "123456");
		ActivityController<ContactInfoActivity> profile = ownProfile();
		ContactInfoActivity info = profile.get();
		assertEquals("李老师", text(info, R.id.usernametext));
		assertEquals("13800000102", text(info, R.id.userphone));
		assertEquals(View.GONE, info.findViewById(R.id.userinfo_bottom).getVisibility());

		UpdateUserActivity update = edit(info);
		// The profile is paused and stopped while the form covers it, so the later restart and
		// resume make it fetch the profile again.
		profile.pause().stop();
		assertEquals("李老师", text(update, R.id.upusername));
		assertEquals("13800000102", text(update, R.id.upuserphone));
		// For a teacher the upf button starts checked and the upuserp field is hidden.
		assertTrue(((RadioButton) update.findViewById(R.id.upf)).isChecked());
		assertEquals(View.GONE, update.findViewById(R.id.upuserp).getVisibility());
		((EditText) update.findViewById(R.id.upuserphone)).setText("13700000102");
		// The phone edit above has no save of its own; this single save sends both the phone and
		// the address.
		save(update, R.id.upuseraddress, "阳光路22号");

		// back on the profile, and when it is opened again: the saved values
		profile.restart().resume();
		waitFor(() -> "阳光路22号".equals(text(info, R.id.useraddress)));
		assertEquals("13700000102", text(info, R.id.userphone));
		// A freshly opened profile for user 102 also shows the new address, so the change was
		// stored on the server, not only on the open screen.
		assertEquals("阳光路22号", text(open("2", "102"), R.id.useraddress));
	}

	@Test
	public void parentsNameStartsTheFormAndStaysOnTheServer() {
		signIn("parent2", "123456");
		UpdateUserActivity update = edit(ownProfile().get());
		// For a parent the upuserp field is shown and filled with 刘芳.
		assertEquals("刘芳", text(update, R.id.upuserp));
		save(update, R.id.upuserphone, "13700000202");

		// A new profile and form opened after the save show the new phone, and 刘芳 is unchanged.
		update = edit(ownProfile().get());
		assertEquals("13700000202", text(update, R.id.upuserphone));
		assertEquals("刘芳", text(update, R.id.upuserp));
	}
}
