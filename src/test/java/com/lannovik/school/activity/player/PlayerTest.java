package com.lannovik.school.activity.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easemob.im.db.SongDao;
import com.lannovik.school.R;
import com.lannovik.school.ServerTestCase;
import com.lannovik.school.domain.Song;
import com.lannovik.school.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** Song and story lists, the player screen and its music service against the server stand-in. */
public class PlayerTest extends ServerTestCase {

	/**
	 * Media keys are played from URLs under this base, and media() registers each one under it.
	 */
	private static final String MEDIA = "http://media.school-app.example/";

	private Application app;
	private LannovikMusicService.LannovikMusicBinder binder;
	private ActivityController<SongPlayActivity> player;

	/**
	 * Runs before each test: signs in, registers the media lengths and hands out one binder for
	 * every bind.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		signIn("parent1", "123456");
		// ShadowMediaPlayer stands in for audio output: each seeded audio file gets its own length.
		media("song1.wav", 215000);
		media("song2.wav", 83000);
		media("story1.wav", 125000);
		media("story2.wav", 64000);
		// Binding under Robolectric hands out the binder registered for the service's component.
		LannovikMusicService service = Robolectric.setupService(LannovikMusicService.class);
		binder = (LannovikMusicService.LannovikMusicBinder) service.onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LannovikMusicService.class), binder);
	}

	@Test
	public void listsSongsAndStoriesByPagesAndOpensThePlayer() {
		ChildrnMusicActivity songs = list(1);
		assertEquals("儿歌列表", text(songs, R.id.play_title));
		ListAdapter adapter = adapter(songs);
		assertEquals(2, adapter.getCount());
		// The row's time is not the media length registered above, where 两只老虎 lasts 01:23.
		View row = adapter.getView(1, null, null);
		assertEquals("两只老虎", ((TextView) row.findViewById(R.id.play_title)).getText().toString());
		assertEquals("00:01", ((TextView) row.findViewById(R.id.play_time)).getText().toString());

		// Pulling up asks for page 2, which is empty here: the rows stay, none twice.
		PullToRefreshListView pull = (PullToRefreshListView) songs.findViewById(R.id.play_list);
		// A negative dy drags up, which asks for the next page.
		pull(pull, -400);
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		assertEquals(2, adapter.getCount());
		// Pulling down reloads page 1 in place of the rows.
		pull(pull, 400);
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		assertEquals(2, adapter.getCount());
		// Pulling down replaces the rows with page 1 rather than adding to them.
		assertEquals("小星星", ((Song) adapter.getItem(0)).getSongName());

		ChildrnMusicActivity stories = list(0);
		assertEquals("故事列表", text(stories, R.id.play_title));
		assertEquals("三只小猪", ((Song) adapter(stories).getItem(0)).getSongName());

		adapter(stories).getView(1, null, null).findViewById(R.id.play_btn).performClick();
		Intent open = shadowOf(stories).getNextStartedActivity();
		assertEquals(SongPlayActivity.class.getName(), open.getComponent().getClassName());
		Song song = (Song) open.getSerializableExtra("song");
		// Story row 1 carries id 24 and the key story2.wav.
		assertEquals(24, song.getId());
		assertEquals("story2.wav", song.getPlayKey());
	}

	@Test
	public void playsTheOpenedSongAndKeepsItInTheHistory() {
		SongPlayActivity player = open(1, 0);
		assertTrue(binder.isPlaying());
		assertEquals("小星星", text(player, R.id.playNameText));
		assertEquals("03:35", text(player, R.id.playTimeText));
		// The bar's maximum is the length in seconds: 215000 ms / 1000 = 215.
		assertEquals(215, ((SeekBar) player.findViewById(R.id.music_progress)).getMax());
		// Three seconds of main-looper time move the shown position and the bar to 3.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(player, R.id.currentTime));
		assertEquals(3, ((SeekBar) player.findViewById(R.id.music_progress)).getProgress());

		// Going back and opening a story while the song plays plays the story, from its start.
		SongPlayActivity second = open(0, 0);
		assertTrue(binder.isPlaying());
		assertEquals("三只小猪", text(second, R.id.playNameText));
		assertEquals("02:05", text(second, R.id.playTimeText));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:02", text(second, R.id.currentTime));
		// Both plays are kept, newest first: the story (23) before the song (21).
		List<Song> history = new SongDao(app).getSongHistoryList("2");
		assertEquals(2, history.size());
		assertEquals(23, history.get(0).getId());
		assertEquals(21, history.get(1).getId());
	}

	@Test
	public void movesToTheNextAndPreviousSongOfTheHistory() {
		open(1, 1);
		// Lets the first opening run before its screen is left.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		SongPlayActivity player = open(1, 0);
		ImageView cover = (ImageView) player.findViewById(R.id.songImageView);
		// The cover loads asynchronously.
		waitFor(() -> cover.getDrawable() != null); // 小星星's cover
		// History, newest first: 小星星, 两只老虎. Its songs carry no cover: the default image shows.
		player.findViewById(R.id.nextbtn).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("两只老虎", text(player, R.id.playNameText));
		assertEquals(R.drawable.default_header, shadowOf(cover.getDrawable()).getCreatedFromResId());
		assertEquals("01:23", text(player, R.id.playTimeText));
		assertTrue(binder.isPlaying());

		player.findViewById(R.id.frontbtn).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("小星星", text(player, R.id.playNameText));
		assertEquals("03:35", text(player, R.id.playTimeText));
		// Before the first comes the last.
		player.findViewById(R.id.frontbtn).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("两只老虎", text(player, R.id.playNameText));

		// A row's play button in the play list plays that row.
		ListAdapter rows = adapter(player);
		rows.getView(0, null, null).findViewById(R.id.play_btn).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("小星星", text(player, R.id.playNameText));
		// Only the playing row's button reads 正在播放.
		assertEquals("正在播放", ((TextView) rows.getView(0, null, null).findViewById(R.id.play_btn)).getText().toString());
		assertEquals("播放", ((TextView) rows.getView(1, null, null).findViewById(R.id.play_btn)).getText().toString());
	}

	@Test
	public void pausesResumesAndSeeks() {
		SongPlayActivity player = open(1, 1);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		ImageView play = (ImageView) player.findViewById(R.id.btn_online_play);
		play.performClick();
		// While paused, five seconds pass and the position stays at 00:03.
		assertFalse(binder.isPlaying());
		assertEquals(R.drawable.play_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("00:03", text(player, R.id.currentTime));

		play.performClick();
		assertTrue(binder.isPlaying());
		assertEquals(R.drawable.play_start, shadowOf(play.getDrawable()).getCreatedFromResId());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The position picks up again from the pause: 3 + 2 = 00:05.
		assertEquals("00:05", text(player, R.id.currentTime));

		// Dragging the bar to 60 s goes on from there.
		SeekBar bar = (SeekBar) player.findViewById(R.id.music_progress);
		// The listener is called directly with fromUser true, as a drag would. 60 is in seconds,
		// the bar's unit.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60, true);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Only the prefix is checked, so the exact tick after the seek does not matter.
		assertTrue(text(player, R.id.currentTime).startsWith("01:0"));
	}

	/**
	 * duration is in ms, registered for the URL of MEDIA plus key.
	 */
	private void media(String key, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + key), new MediaInfo(duration, 0));
	}

	/** The list screen of songs (type 1) or stories (type 0), as the home tab opens it, once loaded. */
	private ChildrnMusicActivity list(int type) {
		ChildrnMusicActivity activity = Robolectric.buildActivity(ChildrnMusicActivity.class,
				new Intent(app, ChildrnMusicActivity.class).putExtra("type", type)).setup().get();
		waitFor(() -> adapter(activity).getCount() > 0);
		return activity;
	}

	/**
	 * Opens the player from a row's play button of the list, as the user does, once playing; the
	 * player screen opened before is left first, as the user goes back to the list.
	 */
	private SongPlayActivity open(int type, int row) {
		// The earlier player goes through pause, stop and destroy, as going back does, before the
		// list is opened again.
		if (player != null) {
			player.pause().stop().destroy();
		}
		ChildrnMusicActivity list = list(type);
		adapter(list).getView(row, null, null).findViewById(R.id.play_btn).performClick();
		// Built from the intent the list started. Idling lets the screen bind and start playing.
		player = Robolectric.buildActivity(SongPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		shadowOf(getMainLooper()).idle();
		return player.get();
	}

	private static SongListAdapter adapter(Activity activity) {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.play_list);
		// The list view wraps its adapter for the pull header, so the SongListAdapter is unwrapped
		// to read its own positions.
		return (SongListAdapter) ((android.widget.HeaderViewListAdapter) view.getRefreshableView().getAdapter())
				.getWrappedAdapter();
	}

	/** A finger pulls the list by dy pixels (down when positive) and lets go. */
	private static void pull(View view, float dy) {
		// The gesture starts at the view's centre, and two moves 10 ms apart split the distance so
		// it reads as a drag.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
