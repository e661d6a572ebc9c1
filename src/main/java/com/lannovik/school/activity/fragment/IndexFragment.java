/*
 * Home screen fragment that shows the user's avatar, the school name, shortcut tiles that open
 * other screens, and two rows of songs and stories fetched over HTTP. The view is inflated once
 * and reused. init runs from onActivityCreated: it looks up widgets through the host activity,
 * refreshes the avatar, and sends two requests whose responses come back through onDataReceived,
 * keyed by request id. A receiver registered in onAttach and unregistered in onDestroy reloads the
 * avatar on a head-update broadcast, and onResume and onHiddenChanged reload it whenever the
 * fragment is shown. The role value "P" or "T" picks both the labels and the screens that the
 * tiles open.
 */
package com.lannovik.school.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpFragment;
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
import com.lannovik.school.view.CircleImageView;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.easemob.im.utils.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class IndexFragment extends LannovikHttpFragment implements View.OnClickListener {

	/**
	 * Set in onAttach, which runs before onActivityCreated, so init can use it for view lookups,
	 * intents and receiver registration.
	 */
	private Activity jzgxActivity;
	private View rootView;
	private CircleImageView indexHeader;
	private LinearLayout index_iconbox_kaoqin;
	private LinearLayout index_iconbox_candian;
	private LinearLayout index_iconbox_childrenmusic;
	private LinearLayout index_iconbox_album;
	private LinearLayout index_iconbox_contact;
	private LinearLayout index_iconbox_story;
	private LinearLayout index_iconbox_kcb;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lannovik.update.head".equals(intent.getAction())) {
				refreshHead();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated only the first time; later calls reuse the same view, so widgets and loaded
		// rows survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.jzgxfragment, null);
		}
		// A reused view may still be attached to the old container, and adding a view that already
		// has a parent throws, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.jzgxActivity = activity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannovik.update.head");
		// Registered on the host activity, so it has to be unregistered from that same activity in
		// onDestroy.
		jzgxActivity.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		jzgxActivity.unregisterReceiver(receiver);
	}
	
	/**
	 * Passed to LannovikHttpRequest and returned as the id in onDataReceived; REQ_CODE_USERINFO
	 * has no case there.
	 */
	public static final int REQ_CODE_USERINFO = 0;
	public static final int REQ_CODE_SONGS = 1;
	public static final int REQ_CODE_STORYS = 2;
	@Override
	public void onDataReceived(String data, int id) {
		Gson gson = new Gson();
		Type type;
		List<Song> songs;
		switch (id) {
		case REQ_CODE_SONGS:
			type = new TypeToken<List<Song>>() {
			}.getType();
			songs = gson.fromJson(data, type);
			loadIndexSongsView(songs);
			break;
		case REQ_CODE_STORYS:
			type = new TypeToken<List<Song>>() {
			}.getType();
			songs = gson.fromJson(data, type);
			loadIndexStoryView(songs);
			break;
		default:
			break;
		}
	}

	private void loadIndexSongsView(List<Song> songs) {

		// A null or empty result keeps whatever rows are already shown.
		if (songs == null || songs.size() <= 0) {
			return;
		}
		// The layout is kept when the view is recreated and init fetches again, so each response
		// replaces the rows already shown.
		home_song_list.removeAllViews();
		for (int i = 0; i < songs.size(); i++) {
			View view = LayoutInflater.from(jzgxActivity).inflate(R.layout.home_song_item, null);
			ImageView songImage = (ImageView) view.findViewById(R.id.song_image);
			TextView songName = (TextView) view.findViewById(R.id.song_name);
			if (songs.get(i).getImgeUrl() != null)
				ImageUtils.loadNetImage(songs.get(i).getImgeUrl(), songImage);
			songName.setText(songs.get(i).getSongName());
			// A final copy is captured by the click listener so each row opens its own song.
			final Song song = songs.get(i);
			home_song_list.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(jzgxActivity, SongPlayActivity.class).putExtra("song", song));
				}
			});
		}
	}

	/**
	 * Mirrors loadIndexSongsView for the story row; stories also open SongPlayActivity under the
	 * "song" extra.
	 */
	private void loadIndexStoryView(List<Song> songs) {

		if (songs == null || songs.size() <= 0) {
			return;
		}
		home_story_list.removeAllViews();
		for (int i = 0; i < songs.size(); i++) {
			View view = LayoutInflater.from(jzgxActivity).inflate(R.layout.home_song_item, null);
			ImageView songImage = (ImageView) view.findViewById(R.id.song_image);
			TextView songName = (TextView) view.findViewById(R.id.song_name);
			if (songs.get(i).getImgeUrl() != null)
				ImageUtils.loadNetImage(songs.get(i).getImgeUrl(), songImage);
			songName.setText(songs.get(i).getSongName());
			final Song story = songs.get(i);
			home_story_list.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(jzgxActivity, SongPlayActivity.class).putExtra("song", story));
				}
			});

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Widgets are found through the activity's hierarchy, which contains this fragment's
		// layout once the activity is created.
		init();

	}

	/**
	 * Records the last value from onHiddenChanged so that onResume skips the refresh while the
	 * fragment is hidden.
	 */
	private boolean hidden = false;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		System.out.println("onHiddenChanged");
		this.hidden = hidden;
		// isVisible also requires the fragment to be added and its view attached, so a show event
		// before the view exists does nothing.
		if (!hidden && isVisible()) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Only the avatar is refreshed here; the song and story rows are fetched only in init.
	 */
	public void refresh() {
		refreshHead();
	}

	public void refreshHead() {
		String headkey = LannovikApplication.getInstance().getHeadkey();
		// A null or empty key falls back to the bundled default image; a key "abc" loads the base
		// URL followed by "abc".
		if (!TextUtils.isEmpty(headkey)) {
			ImageUtils.loadNetImage("http://media-storage.example/" + headkey, indexHeader);
		} else {
			indexHeader.setImageResource(R.drawable.default_header);
		}
	}

	private LinearLayout home_song_list;
	private LinearLayout home_story_list;
	private TextView moreStory;
	private TextView moreMusic;
	private TextView title;
	private View indexHeaderBox;
	private TextView indexTvKaoqin;

	private void init() {
		indexTvKaoqin = (TextView) jzgxActivity.findViewById(R.id.index_tv_kaoqin);
		indexHeaderBox = jzgxActivity.findViewById(R.id.index_header_box);
		indexHeaderBox.setOnClickListener(this);
		// Role "P" gets one label for the attendance tile and every other role gets the other
		// label; onClick branches on the same role value.
		if ("P".equals(LannovikApplication.getInstance().getRole())) {
			indexTvKaoqin.setText("安全接送");
		} else {
			indexTvKaoqin.setText("考勤管理");
		}
		index_iconbox_candian = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_candian);
		index_iconbox_childrenmusic = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_childrenmusic);
		index_iconbox_album = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_album);
		index_iconbox_contact = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_contact);
		index_iconbox_story = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_story);
		index_iconbox_kcb = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_kcb);
		index_iconbox_kaoqin = (LinearLayout) jzgxActivity.findViewById(R.id.index_iconbox_kaoqin);

		indexHeader = (CircleImageView) jzgxActivity.findViewById(R.id.index_header);
		home_song_list = (LinearLayout) jzgxActivity.findViewById(R.id.home_song_list);
		home_story_list = (LinearLayout) jzgxActivity.findViewById(R.id.home_story_list);
		moreStory = (TextView) jzgxActivity.findViewById(R.id.more_story);
		moreMusic = (TextView) jzgxActivity.findViewById(R.id.more_music);
		

		title = (TextView) jzgxActivity.findViewById(R.id.gx_title);
		title.setText(LannovikApplication.getInstance().getSchoolname());

		index_iconbox_candian.setOnClickListener(this);
		index_iconbox_childrenmusic.setOnClickListener(this);
		index_iconbox_kaoqin.setOnClickListener(this);
		index_iconbox_album.setOnClickListener(this);
		index_iconbox_contact.setOnClickListener(this);
		index_iconbox_story.setOnClickListener(this);
		index_iconbox_kcb.setOnClickListener(this);
		moreStory.setOnClickListener(this);
		moreMusic.setOnClickListener(this);
		// The two requests run independently and may answer in either order, which is why
		// responses are routed by id and not by arrival order.
		refresh();
		getStorys();
		getSongs();
	}

	public void getSongs() {
		// Asks for page 1 with 10 items and sortId 0; only the type parameter, SONGS here and
		// STORY below, differs between the two requests.
		LannovikHttpRequest req = new LannovikHttpRequest("http://www.app-host.example//phone/song/rpc/SongRpc/querySongInfo.json",REQ_CODE_SONGS);
		// The double-brace initializer creates an anonymous HashMap subclass, and since HashMap is
		// Serializable it declares a serialVersionUID.
		req.setParams(new HashMap<String,String>(){private static final long serialVersionUID = 1L;{
			put("sortId", "0");
			put("type", "SONGS");
			put("page", "1");
			put("pagesize", "10");
		}});
		addHttpRequest(req);
	}
	
	public void getStorys() {
		LannovikHttpRequest req = new LannovikHttpRequest("http://www.app-host.example//phone/song/rpc/SongRpc/querySongInfo.json",REQ_CODE_STORYS);
		req.setParams(new HashMap<String,String>(){private static final long serialVersionUID = 1L;{
			put("sortId", "0");
			put("type", "STORY");
			put("page", "1");
			put("pagesize", "10");
		}});
		addHttpRequest(req);
	}

	@Override
	public void onClick(View v) {
		// One intent is shared, and only the branch for the clicked view fills it in.
		Intent intent = new Intent();
		if (v == index_iconbox_album) {
			// For the album and timetable tiles, a role other than P or T starts nothing.
			if (LannovikApplication.getInstance().getRole().equals("P")) {
				intent.setClass(jzgxActivity, ClassAlbumListActivity.class);
				startActivity(intent);
			} else if (LannovikApplication.getInstance().getRole().equals("T")) {
				intent.setClass(jzgxActivity, ClassSelectActivity.class);
				// Teachers first pick a class; the "classes" code is 3 for the album, 1 for
				// attendance and 0 for the timetable.
				intent.putExtra("classes", "3");
				startActivity(intent);
			}
		} else if (v == index_iconbox_kaoqin) {

			if (LannovikApplication.getInstance().getRole().equals("P")) {
				intent.setClass(jzgxActivity, SafetyManagementActivity.class);
			} else if (LannovikApplication.getInstance().getRole().equals("T")) {
				intent.putExtra("classes", "1");
				intent.setClass(jzgxActivity, ClassSelectActivity.class);
			}
			startActivity(intent);

		} else if (v == index_iconbox_candian) {
			intent.setClass(jzgxActivity, MrcdActivity.class);
			startActivity(intent);
		} else if (v == index_iconbox_kcb) {
			if (LannovikApplication.getInstance().getRole().equals("P")) {
				intent.setClass(jzgxActivity, KcbActivity.class);
				startActivity(intent);
			} else if (LannovikApplication.getInstance().getRole().equals("T")) {
				intent.setClass(jzgxActivity, ClassSelectActivity.class);
				intent.putExtra("classes", "0");
				startActivity(intent);
			}
		} else if (v == index_iconbox_story) {
			// Type 0 is used for the story tile and the more-story link, and type 1 for the music
			// tile and the more-music link.
			intent.setClass(jzgxActivity, ChildrnMusicActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (v == index_iconbox_childrenmusic) {
			intent.setClass(jzgxActivity, ChildrnMusicActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v == index_iconbox_contact) {
			intent.setClass(jzgxActivity, ContactsActivity.class);
			startActivity(intent);
		} else if (v == moreStory) {
			intent.setClass(jzgxActivity, ChildrnMusicActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (v == moreMusic) {
			intent.setClass(jzgxActivity, ChildrnMusicActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v == indexHeaderBox) {
			Intent contactsintent = new Intent(jzgxActivity, ContactInfoActivity.class);
			// Opens the contact page for the current user, passing "i" as "2" together with the
			// user id.
			contactsintent.putExtra("i", "2");
			contactsintent.putExtra("userid", LannovikApplication.getInstance().getUserid());
			startActivity(contactsintent);

		}

	}
}
