/*
 * Plays audio for a list of Song entries over HTTP with one MediaPlayer and reports its state by
 * broadcast. Callers bind, hand over a list with loadMusicList and drive playback through the
 * binder. play either seeks inside the track that is already prepared, or resets the player and
 * prepares the new URL asynchronously, leaving onPrepared to seek and start. The flags prepared
 * and playing are shared by the binder, the player listeners and progressTask, and progress ticks,
 * seeks and starts are gated on them.
 */
package com.lannovik.school.activity.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lannovik.school.domain.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务：用 MediaPlayer 播放列表中歌曲在服务器上的音频，
 * 并广播播放进度、时长和当前歌曲（广播的 extra 名与 action 相同）。
 * 播放时服务同时处于启动状态，界面关闭后仍继续播放；暂停后随最后一个绑定解除而结束。
 */
public class LannovikMusicService extends Service {

	/**
	 * Each broadcast carries its int value in an extra whose key is the action string itself: a
	 * position or duration in milliseconds, or a list index.
	 */
	public static final String ACTION_UPDATE_PROGRESS = "com.lannovik.school.update_progress";
	public static final String ACTION_UPDATE_DURATION = "com.lannovik.school.update_duration";
	public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.lannovik.school.update_current_music";

	// 音频与歌曲图片在同一媒体服务器上，按 playKey 取
	private static final String MEDIA_URL = "http://media.school-app.example/";
	// 进度广播间隔（毫秒）
	private static final int PROGRESS_INTERVAL = 1000;

	private MediaPlayer mediaPlayer;
	private List<Song> musicList = new ArrayList<Song>();
	/**
	 * Index into musicList of the song last passed to play; toNext and toPrevious step from it.
	 */
	private int currentMusic;
	// 当前已设置给 MediaPlayer 的音频地址
	private String currentUrl;
	// 准备完成后开始播放的位置（毫秒）
	private int startPosition;
	/**
	 * True only between onPrepared and the next reset or error; seeks and progress reads go to the
	 * player only while it holds.
	 */
	private boolean prepared;
	/**
	 * Whether playback is wanted; it is set before preparation ends, so onPrepared knows whether
	 * to start.
	 */
	private boolean playing;
	private Handler handler = new Handler();
	private LannovikMusicBinder binder = new LannovikMusicBinder();

	/**
	 * Reposts itself every PROGRESS_INTERVAL ms and stops rescheduling as soon as either flag is
	 * false.
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (playing && prepared) {
				sendUpdate(ACTION_UPDATE_PROGRESS, mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				sendUpdate(ACTION_UPDATE_DURATION, mp.getDuration());
				// Applies an offset given to play or changeProgress before preparation finished;
				// zero needs no seek.
				if (startPosition > 0) {
					mp.seekTo(startPosition);
				}
				// If stop ran while preparing, the track stays prepared but silent until play is
				// called again.
				if (playing) {
					mp.start();
					startProgress();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播完自动下一首
				if (playing) {
					binder.toNext();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("LannovikMusicService", "play error " + what + " " + currentUrl);
				stop();
				prepared = false;
				// Clearing the URL makes the next play of this song reset and prepare again
				// instead of seeking.
				currentUrl = null;
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and skip to the next song.
				return true;
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(progressTask);
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * 播放列表中第 index 首，从 msec 毫秒处开始；同一音频已准备好时直接跳到该处继续
	 */
	private void play(int index, int msec) {
		if (index < 0 || index >= musicList.size()) {
			return;
		}
		String url = MEDIA_URL + musicList.get(index).getPlayKey();
		currentMusic = index;
		playing = true;
		// Starting the service, not only binding it, keeps it alive after the last client unbinds;
		// stop undoes this with stopSelf.
		startService(new Intent(this, LannovikMusicService.class));
		// Same prepared track: msec is applied directly, so a caller that resumes must pass the
		// current position, and 0 restarts the song.
		if (prepared && url.equals(currentUrl)) {
			mediaPlayer.seekTo(msec);
			mediaPlayer.start();
			startProgress();
		} else {
			handler.removeCallbacks(progressTask);
			prepared = false;
			startPosition = msec;
			currentUrl = url;
			// reset is needed before setDataSource on a player that already had a source.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				Log.e("LannovikMusicService", "cannot play " + url, e);
				stop();
				currentUrl = null;
			}
		}
		sendUpdate(ACTION_UPDATE_CURRENT_MUSIC, currentMusic);
	}

	private void stop() {
		playing = false;
		handler.removeCallbacks(progressTask);
		// pause keeps the position, so a later play of the same URL can resume by seeking.
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		stopSelf();
	}

	private void startProgress() {
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void sendUpdate(String action, int value) {
		Intent intent = new Intent(action);
		intent.putExtra(action, value);
		sendBroadcast(intent);
	}

	public class LannovikMusicBinder extends Binder {

		public void loadMusicList(List<Song> songs) {
			musicList = new ArrayList<Song>(songs);
		}

		public boolean isPlaying() {
			return playing;
		}

		public void startPlay(int index, int msec) {
			play(index, msec);
		}

		public void stopPlay() {
			stop();
		}

		public void toNext() {
			if (!musicList.isEmpty()) {
				// Wraps past the end: with 5 songs, index 4 goes to 0.
				play((currentMusic + 1) % musicList.size(), 0);
			}
		}

		public void toPrevious() {
			if (!musicList.isEmpty()) {
				// Adding the size keeps the operand non-negative: with 5 songs, index 0 gives
				// (0-1+5)%5 = 4.
				play((currentMusic - 1 + musicList.size()) % musicList.size(), 0);
			}
		}

		/**
		 * 跳到第 seconds 秒（进度条以秒为单位）
		 */
		public void changeProgress(int seconds) {
			if (prepared) {
				// The bar counts seconds and the player milliseconds: 90 becomes 90000.
				mediaPlayer.seekTo(seconds * 1000);
			} else {
				// Held until onPrepared seeks there.
				startPosition = seconds * 1000;
			}
		}
	}
}
