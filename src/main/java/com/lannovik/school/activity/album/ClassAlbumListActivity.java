/*
 * Shows a class's photo albums in a list, loaded through the base activity's HTTP queue and loaded
 * again each time the screen restarts. init builds netAlbumList and binds it to the adapter, and
 * onDataReceived replaces that list's contents with the parsed reply and shows or hides the
 * empty-state image. Tapping an album opens PhotoListActivity with its id, name and class. The
 * new-album button is hidden for role "P" and shown for "T", and it opens NewClassAlbumActivity;
 * getAlbumListRequest takes the class id from the application for "P" and from this screen's
 * intent for "T".
 */
package com.lannovik.school.activity.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.school.LannovikApplication;
import com.lannovik.school.R;
import com.lannovik.school.activity.LannovikHttpActivity;
import com.lannovik.school.volley.LannovikHttpRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassAlbumListActivity extends LannovikHttpActivity implements OnClickListener {

	private ListView albumListview;
	private TextView newAlbum;
	private String classes;
	private ImageView back;
	private ImageView nodata;

	/**
	 * The adapter holds this same list instance, so updates must clear and refill it in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<NetAlbum> netAlbumList;
	private ClassAlbumAdapter classAlbumAdapter;
	//去读取相册列表
	private final static int REQ_CODE_ALBUMLIST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_album);
		// init must run first because it reads the "schoolClass" extra into classes, which the
		// teacher branch of the request sends as classId.
		init();
		getAlbumListRequest();
	}

	public void init() {
		netAlbumList = new ArrayList<NetAlbum>();
		newAlbum = (TextView) findViewById(R.id.new_album);
		newAlbum.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.backbut);
		back.setOnClickListener(this);
		nodata = (ImageView) findViewById(R.id.nodata);

		albumListview = (ListView) findViewById(R.id.album_listview);
		classAlbumAdapter = new ClassAlbumAdapter(this, netAlbumList);
		albumListview.setAdapter(classAlbumAdapter);

		albumListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassAlbumListActivity.this, PhotoListActivity.class);
				// The id is concatenated with "" to make a String, because PhotoListActivity reads
				// "albumid" with getStringExtra.
				intent.putExtra("albumid", "" + netAlbumList.get(position).getId());
				intent.putExtra("albumname", netAlbumList.get(position).getFileName());
				intent.putExtra("classid", classes);
				startActivity(intent);
			}

		});
		// A role other than "P" or "T" leaves the button at the visibility set in the layout.
		if (LannovikApplication.getInstance().getRole().equals("P")) {
			newAlbum.setVisibility(View.GONE);
		} else if (LannovikApplication.getInstance().getRole().equals("T")) {
			newAlbum.setVisibility(View.VISIBLE);
		}
		classes = getIntent().getStringExtra("schoolClass");

	}

	@Override
	public void onDataReceived(String responseString, int tag) {
		// A null response hides nothing and shows the empty-state image, and it keeps whatever
		// albums are already listed.
		if (responseString != null) {
			nodata.setVisibility(View.GONE);
			switch (tag) {
			case REQ_CODE_ALBUMLIST:
				// The anonymous TypeToken subclass keeps the generic type List<NetAlbum>, so Gson
				// builds NetAlbum objects instead of generic maps.
				Type listType = new TypeToken<List<NetAlbum>>() {
				}.getType();
				List<NetAlbum> datas = gson.fromJson(responseString,listType);
				// A null parse result is treated as an empty list, so the empty-state image shows
				// and the old albums are cleared below.
				if (datas == null) {
					datas = new ArrayList<NetAlbum>();
				}
				if (datas != null && datas.size() == 0) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					nodata.setVisibility(View.GONE);
				}
				netAlbumList.clear();
				netAlbumList.addAll(datas);
				classAlbumAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		} else {
			nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading here picks up changes made on screens opened from this one, such as an album
		// created in NewClassAlbumActivity, which finishes on success.
		getAlbumListRequest();
	}

	public void getAlbumListRequest() {
		String role = LannovikApplication.getInstance().getRole();
		LannovikHttpRequest listAlbum = new LannovikHttpRequest("http://www.school-app.example/phone/rpc/PhotoRpc/listPhotoFile.json",REQ_CODE_ALBUMLIST);
		// For any role other than "P" or "T", no params are set and the request is sent without a
		// classId.
		if ("P".equals(role)) {
			listAlbum.setParams(new HashMap<String, String>(){
				private static final long serialVersionUID = 1L;
				{
					put("classId",LannovikApplication.getInstance().getClassid());
				}
			});
		} else if ("T".equals(role)) {
			listAlbum.setParams(new HashMap<String, String>(){
				private static final long serialVersionUID = 1L;
				{
					put("classId",classes);
				}
			});
		}
		addHttpRequest(listAlbum);
	}

	@Override
	public void onClick(View v) {
		if (v == newAlbum) {
			// 创建新相册
			Intent intent = new Intent(this, NewClassAlbumActivity.class);
			intent.putExtra("classes", classes);
			startActivity(intent);
		} else if (v == back) {
			finish();
		}
	}

}
