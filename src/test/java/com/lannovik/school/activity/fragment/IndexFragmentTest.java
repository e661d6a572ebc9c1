/*
 * Checks MainActivity's home tab against server data for a parent and a teacher: the song and
 * story lists, header texts, and which screen each tile opens with which extras. home stores the
 * built activity in main, so open can click a view on it and read the next started intent; open
 * fails when a click starts nothing. One test detaches and reattaches the home fragment, found by
 * reflection, to check that its lists are refilled rather than appended to.
 */
package com.lannovik.school.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.activity.MainActivity;
import com.lannovik.school.activity.album.ClassAlbumListActivity;
import com.lannovik.school.activity.main.ClassSelectActivity;
import com.lannovik.school.activity.main.KcbActivity;
import com.lannovik.school.activity.main.MrcdActivity;
import com.lannovik.school.activity.main.SafetyManagementActivity;
import com.lannovik.school.activity.my.ContactInfoActivity;
import com.lannovik.school.activity.my.ContactsActivity;
import com.lannovik.school.activity.player.ChildrnMusicActivity;
import com.lannovik.school.activity.player.SongPlayActivity;
import com.lannovik.school.domain.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class IndexFragmentTest extends ServerTestCase {

	/**
	 * Set by home; open and the assertions use it, so home must run first in each test.
	 */
	private MainActivity main;

	private MainActivity home(String username) {
		signIn(username, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	/** Clicks the view and returns the screen it opened. */
	private Intent open(int id) {
		main.findViewById(id).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing opened", next);
		return next;
	}

	/**
	 * Reads the explicit component's class name; an intent without a component would throw here.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static String text(ViewGroup row) {
		return ((TextView) row.findViewById(R.id.song_name)).getText().toString();
	}

	@Test
	public void parentHomeShowsSchoolSongsStoriesAndOpensTiles() {
		home("parent1");
		final ViewGroup songs = (ViewGroup) main.findViewById(R.id.home_song_list);
		final ViewGroup stories = (ViewGroup) main.findViewById(R.id.home_story_list);
		// Each list must show its two items before any row is read or clicked.
		waitFor(() -> songs.getChildCount() == 2 && stories.getChildCount() == 2);
		assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.gx_title)).getText().toString());
		assertEquals("安全接送", ((TextView) main.findViewById(R.id.index_tv_kaoqin)).getText().toString());
		assertEquals("小星星", text((ViewGroup) songs.getChildAt(0)));
		assertEquals("三只小猪", text((ViewGroup) stories.getChildAt(0)));

		// The second song row must start the player with that row's Song object as the song extra.
		songs.getChildAt(1).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(SongPlayActivity.class.getName(), target(play));
		assertEquals("两只老虎", ((Song) play.getSerializableExtra("song")).getSongName());
		stories.getChildAt(0).performClick();
		play = shadowOf(main).getNextStartedActivity();
		assertEquals("三只小猪", ((Song) play.getSerializableExtra("song")).getSongName());

		assertEquals(MrcdActivity.class.getName(), target(open(R.id.index_iconbox_candian)));
		assertEquals(SafetyManagementActivity.class.getName(), target(open(R.id.index_iconbox_kaoqin)));
		assertEquals(ClassAlbumListActivity.class.getName(), target(open(R.id.index_iconbox_album)));
		assertEquals(KcbActivity.class.getName(), target(open(R.id.index_iconbox_kcb)));
		assertEquals(ContactsActivity.class.getName(), target(open(R.id.index_iconbox_contact)));
		Intent list = open(R.id.index_iconbox_story);
		assertEquals(ChildrnMusicActivity.class.getName(), target(list));
		// The story tile and the more-stories link pass type 0, and the music tile and the
		// more-music link pass type 1, into the same list screen.
		assertEquals(0, list.getIntExtra("type", -1));
		assertEquals(1, open(R.id.index_iconbox_childrenmusic).getIntExtra("type", -1));
		assertEquals(0, open(R.id.more_story).getIntExtra("type", -1));
		assertEquals(1, open(R.id.more_music).getIntExtra("type", -1));
		// The header opens the user's contact page with the string extras i and userid.
		Intent me = open(R.id.index_header_box);
		assertEquals(ContactInfoActivity.class.getName(), target(me));
		assertEquals("2", me.getStringExtra("i"));
		assertEquals("201", me.getStringExtra("userid"));
	}

	/** Detaching and attaching the home tab rebuilds its view on the kept layout and fetches again. */
	@Test
	public void rebuiltHomeViewShowsEachSongAndStoryOnce() {
		home("parent1");
		final ViewGroup songs = (ViewGroup) main.findViewById(R.id.home_song_list);
		final ViewGroup stories = (ViewGroup) main.findViewById(R.id.home_story_list);
		waitFor(() -> songs.getChildCount() == 2 && stories.getChildCount() == 2);
		final View song = songs.getChildAt(0), story = stories.getChildAt(0);
		// Reads the fragment from the private field mJzgxFragment, so renaming that field breaks
		// this test.
		Fragment home = ReflectionHelpers.getField(main, "mJzgxFragment");
		main.getSupportFragmentManager().beginTransaction().detach(home).commit();
		// Each commit is executed at once, so the detach has destroyed the view before the attach
		// builds it again.
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSupportFragmentManager().beginTransaction().attach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// The wait ends when both first rows are new views or when either list has grown past two,
		// so a doubled list fails the count assertions below.
		waitFor(() -> songs.getChildAt(0) != song && stories.getChildAt(0) != story
				|| songs.getChildCount() > 2 || stories.getChildCount() > 2);
		assertEquals(2, songs.getChildCount());
		assertEquals(2, stories.getChildCount());
		assertEquals("小星星", text((ViewGroup) songs.getChildAt(0)));
		assertEquals("三只小猪", text((ViewGroup) stories.getChildAt(0)));
	}

	@Test
	public void teacherTilesGoThroughClassSelection() {
		home("teacher1");
		assertEquals("考勤管理", ((TextView) main.findViewById(R.id.index_tv_kaoqin)).getText().toString());
		int[] tiles = { R.id.index_iconbox_album, R.id.index_iconbox_kaoqin, R.id.index_iconbox_kcb };
		// Expected classes extra for each tile in order: album "3", attendance "1", timetable "0";
		// each tile goes to ClassSelectActivity instead of its screen.
		String[] classes = { "3", "1", "0" };
		for (int i = 0; i < tiles.length; i++) {
			Intent select = open(tiles[i]);
			assertEquals(ClassSelectActivity.class.getName(), target(select));
			assertEquals(classes[i], select.getStringExtra("classes"));
		}
	}
}
