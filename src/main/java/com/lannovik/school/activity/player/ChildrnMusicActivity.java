/*
 * Shows a paged, pull-to-refresh list of stories or children's songs, chosen by the "type" extra:
 * 0 for stories, anything else for songs. getMusicList sends a request through the inherited
 * addHttpRequest. onDataReceived parses the returned JSON array into Song objects, replacing the
 * list for page 1 and appending for later pages. The refresh listener resets or advances the
 * shared page counter before each request, and playOnClick opens SongPlayActivity for the tapped
 * song.
 */
package com.lannovik.school.activity.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.R;
import com.lannovik.school.domain.Song;
import com.lannovik.school.view.PullToRefreshBase;
import com.lannovik.school.view.PullToRefreshListView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildrnMusicActivity extends BaseSongListActivity implements View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private ListView playList;
	private List<Song> songs;
	private TextView playTitle;
	private ImageView backbut;
	//请求第几页
	private int page =1;
	//接受类型
	private int type;
	//真正的adapter
	private SongListAdapter songAdapter;
	
	public static final int REQ_CODE_STORY = 0;
	public static final int REQ_CODE_MUSIC = 1;
	
	// 刷新类型 1 为下拉刷新，2 为加载更多
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Type 1 (pull down) restarts at page 1, and type 2 (load more) advances, for example
			// from 3 to 4. Any other value sends no request.
			if(mPullRefreshListView.getRefreshType()==1){	
				page = 1;
				getMusicList(type);
			}
			else if(mPullRefreshListView.getRefreshType()==2){
				page++;
				getMusicList(type);
			}			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_list);
		initView();
		// initView must run first because it reads type and binds playTitle, which getMusicList
		// writes.
		getMusicList(type);
	}

	private void initView() {
		backbut =(ImageView) findViewById(R.id.backbut);
		backbut.setOnClickListener(this);
		type = getIntent().getIntExtra("type", 0);
		playTitle = (TextView) findViewById(R.id.play_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.play_list);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		
		playList = mPullRefreshListView.getRefreshableView();
		songs = new ArrayList<Song>();
		// The adapter gets the same list instance that onDataReceived clears and fills, so
		// notifyDataSetChanged is enough to redraw.
		songAdapter = new SongListAdapter(songs, this);
		mPullRefreshListView.setAdapter(songAdapter);

		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			}
		});
	}

	// 根据不同来源调取不同接口
	public void getMusicList(int type) {
		LannovikHttpRequest request = new LannovikHttpRequest();
		request.setUrl("http://www.school-app.example//phone/song/rpc/SongRpc/querySongInfo.json");
		if (type == 0) {// 从故事列表
			playTitle.setText("故事列表");
			request.setRequestCode(REQ_CODE_STORY);
			request.setParams(new HashMap<String, String>(){
				private static final long serialVersionUID = 1L;
				{
					put("type", "STORY");
					put("sortId", "1");
					// The current page is sent as a string along with a fixed page size of 20.
					put("page", String.valueOf(page));
					put("pagesize","20");
				}
			});
		} else {// 从儿歌列表
			playTitle.setText("儿歌列表");
			// Both branches tag the request with REQ_CODE_STORY, so onDataReceived handles either
			// list.
			request.setRequestCode(REQ_CODE_STORY);
			request.setParams(new HashMap<String, String>(){
				private static final long serialVersionUID = 1L;
				{
					put("type", "SONGS");
					put("sortId", "1");
					put("page", String.valueOf(page));
					put("pagesize","20");
				}
			});
		}
		addHttpRequest(request);
	}

	@Override
	public void onDataReceived(String jsonStr, int requestCode) {
		if(requestCode == REQ_CODE_STORY){
			Type listType = new TypeToken<List<Song>>() {
			}.getType();
			// Uses the gson instance inherited from the base activity.
			List<Song> pageSongs = gson.fromJson(jsonStr, listType);
			// page below 2 means a fresh load, so old items are cleared before page 1 is added.
			// Later pages append.
			if(page<2){
				this.songs.clear();
			}
			songs.addAll(pageSongs);
			songAdapter.notifyDataSetChanged();
			// Hides the refresh indicator for both pull-down and load-more.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void playOnClick(int position, View v) {
		// The position indexes songs directly, and the Song itself travels as the "song" extra.
		startActivity(new Intent(this, SongPlayActivity.class).putExtra("song",
				songs.get(position)));
	}

	@Override
	public void onClick(View arg0) {
		if(arg0 == backbut){
    		this.finish();
    	}
	}
}
