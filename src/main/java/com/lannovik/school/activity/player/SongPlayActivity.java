/*
 * Plays songs from a locally saved history through a bound music service and shows the current
 * song, its progress and a playlist. onCreate saves the song passed in the intent as a history
 * entry (type 2), builds the views and the adapter, binds the service and registers a broadcast
 * receiver. When the service connects, the type-2 history is copied into the adapter's list and
 * handed to the binder, and the first entry starts playing. Broadcasts from the service then
 * update the seek bar, the time labels and the highlighted row. The play, next and previous
 * buttons, the seek bar and row taps all act through the binder, which stays null until the
 * service connects.
 */
package com.lannovik.school.activity.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.Song;
import com.lannovik.school.view.CircleImageView;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.easemob.im.db.SongDao;
import com.easemob.im.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SongPlayActivity extends BaseSongListActivity implements View.OnClickListener{
	
	public final static int REQ_CODE_STORY = 0;
	
	public final static int REQ_CODE_MUSIC = 1;
	private PullToRefreshListView mPullRefreshListView;
	private ListView playList; 		// 播放列表
	// 可以获取播放时间显示
	private TextView currentTime;
	private TextView playNameText;
	private TextView playTimeText;
	
	private ImageView nextBtn; // 下一首按钮
	private ImageView lastBtn; // 上一首按钮
	private ImageView btn_online_play; // 播放按钮
	private ImageView backup; // 返回按钮
	private CircleImageView songImageView; // 专辑图标
	private SeekBar musicProgress; // 进度条
	
	private Song playingSong; 		// 当前播放的song
	private List<Song> songs;
	private SongListAdapter songAdapter; // 播放列表适配器
	private LannovikMusicService.LannovikMusicBinder musicBinder; // 音乐播放控制binder
	
	private SongDao songDao;
	
	private int currentMusic; // 当前播放的歌曲 
	/**
	 * Last playback position in milliseconds taken from the progress broadcast; play() uses it as
	 * the offset to resume from.
	 */
	private int currentPosition; // 当前音乐的播放位置
	/**
	 * Track duration in milliseconds from the duration broadcast.
	 */
	private int currentMax;

	private int page = 1;
	
	// 音乐服务连接
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The history is loaded only here because loading it hands the list to the binder and
			// starts playback, which needs the binder.
			musicBinder = (LannovikMusicService.LannovikMusicBinder) service;
			loadLocHistoryMusic();

		}
	};
	/**
	 * Refresh type 1 resets page to 1 and type 2 advances it; both only redraw the list and close
	 * the refresh indicator.
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener(){

		@Override
		public void onRefresh() {
			if (mPullRefreshListView.getRefreshType() == 1) {
				page = 1;
				songAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
			} else if (mPullRefreshListView.getRefreshType() == 2) {
				page++;
				songAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_play_activity);
		songDao = new SongDao(this);
		init();
		// 连接到音乐播放服务
		Intent serviceIntent = new Intent(this, LannovikMusicService.class);
		// BIND_AUTO_CREATE starts the service if it is not running; onDestroy undoes the bind.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		// Calls the private no-argument registerReceiver below, not the framework method.
		registerReceiver();
	}
	
	/**
	 * 初始化数据和组件  
	 */
	private void init() {
		backup = (ImageView) findViewById(R.id.backbut);
		backup.setOnClickListener(this);
		playingSong = (Song)getIntent().getSerializableExtra("song");
		if (playingSong!=null) {
			// Type 2 with the current time is what loadLocHistoryMusic queries, so the opened song
			// becomes part of the history.
			playingSong.setType(2);
			playingSong.setUpdateTime(System.currentTimeMillis());
			songDao.saveSong(playingSong);
		}
		nextBtn = (ImageView) findViewById(R.id.nextbtn);
		nextBtn.setOnClickListener(this);
		lastBtn = (ImageView) findViewById(R.id.frontbtn);
		lastBtn.setOnClickListener(this);
		currentTime = (TextView) findViewById(R.id.currentTime);
		playNameText = (TextView) findViewById(R.id.playNameText);
		songImageView = (CircleImageView) findViewById(R.id.songImageView);
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		btn_online_play = (ImageView) findViewById(R.id.btn_online_play);
		playTimeText = (TextView) findViewById(R.id.playTimeText);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// 播放按钮监听事件
		btn_online_play.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.play_list);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		
		playList = mPullRefreshListView.getRefreshableView();
		songs = new ArrayList<Song>();
		songAdapter = new SongListAdapter(songs, this);
		mPullRefreshListView.setAdapter(songAdapter);
		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
			}
		});
		refreshPlayingSong();
	}
	
	private void refreshPlayingSong() {
		if (!TextUtils.isEmpty(playingSong.getImgeUrl())) {
			ImageUtils.loadNetImage(playingSong.getImgeUrl(), songImageView);
		} else {
			songImageView.setImageResource(R.drawable.default_header);
		}
		playNameText.setText(FormatHelper.formatTitle(playingSong.getSongName(), 10));
	}
	
	/**
	 * 初始化数据 
	 */
	public void loadLocHistoryMusic() {
		// The type "2" here matches the setType(2) used in init.
		List<Song> history = songDao.getSongHistoryList("2");
		System.out.println(history.toString());
		if (history != null && history.size() > 0) {
			System.out.println();
			// songs is the same list the adapter holds, so it is cleared and refilled in place
			// rather than replaced.
			this.songs.clear();
			this.songs.addAll(history);
			musicBinder.loadMusicList(history);
			// Starts the first history entry at offset 0. With an empty history the list and
			// binder are left unchanged, but the list is still redrawn and the refresh indicator
			// closed.
			musicBinder.startPlay(0, 0);
		}
		songAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration and the service bind made in onCreate.
		unregisterReceiver(progressReceiver);
		unbindService(serviceConnection);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_online_play) {
			// Toggles playback of the song at currentMusic, which the broadcast receiver or a row
			// tap keeps up to date.
			play(currentMusic);
		} else if (v == nextBtn) {
			musicBinder.toNext();
		} else if (v == lastBtn) {
			musicBinder.toPrevious();
		} else if (v == backup) {
			finish();
		}
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lannovik.school.update_progress");
		intentFilter.addAction("com.lannovik.school.update_duration");
		intentFilter.addAction("com.lannovik.school.update_current_music");
		registerReceiver(progressReceiver, intentFilter);
	}
	
	private void play(int position) {
		// The adapter's marked row is updated here without notifyDataSetChanged, so the rows
		// redraw only on a later refresh.
		songAdapter.setCurrentPlayingPosition(position);
		// 如果音乐正在播放
		if (musicBinder.isPlaying()) {
			musicBinder.stopPlay();
			btn_online_play.setImageResource(R.drawable.play_stop);
		} else {
			// Resumes from currentPosition, the last reported progress; after a progress broadcast
			// of 65000 ms, playback restarts at 65000 ms.
			musicBinder.startPlay(position, currentPosition);
			btn_online_play.setImageResource(R.drawable.play_start);
		}
	}

	// 当前播放时间变化的receiver
	BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lannovik.school.update_progress".equals(action)) {
				int currentTime = intent.getIntExtra("com.lannovik.school.update_progress", 0);
				// A reported progress of 0 is ignored, so currentPosition keeps its last value.
				// The seek bar works in seconds, so 65000 ms sets it to 65.
				if (currentTime > 0) {
					currentPosition = currentTime;
					musicProgress.setProgress(currentTime / 1000);
					SongPlayActivity.this.currentTime.setText(FormatHelper.formatDuration(currentTime));
				}
			} else if ("com.lannovik.school.update_current_music".equals(action)) {
				// 音乐发生变化的时候，修改显示图标和歌曲信息
				currentMusic = intent.getIntExtra("com.lannovik.school.update_current_music", 0);
				songAdapter.setCurrentPlayingPosition(currentMusic);
				playingSong = songs.get(currentMusic);
				refreshPlayingSong();
				songAdapter.notifyDataSetChanged();
			} else if ("com.lannovik.school.update_duration".equals(action)) {
				currentMax = intent.getIntExtra("com.lannovik.school.update_duration", 0);
				// Integer division drops the remaining milliseconds: 180500 ms gives a maximum of
				// 180 seconds.
				int max = currentMax / 1000;
				Log.v("song", "[Main ProgressReciver] Receive duration : " + max);
				musicProgress.setMax(currentMax / 1000);
				playTimeText.setText(FormatHelper.formatDuration(currentMax));
			}
		};
	};

	/**
	 * 滚动条变化事件 
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are passed on, so progress set by the receiver does not loop back
			// into the service; the value sent is in seconds, the seek bar's scale.
			if (fromUser) {
				musicBinder.changeProgress(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}

	@Override
	protected void playOnClick(int position, View v) {
		// Unlike the play button, a row tap always starts the chosen song from 0. Setting
		// currentMusic makes the play button act on this song afterwards.
		currentMusic = position;
		playingSong = songs.get(position);
		musicBinder.startPlay(currentMusic, 0);
		songAdapter.setCurrentPlayingPosition(position);
		songAdapter.notifyDataSetChanged();
	}
}
