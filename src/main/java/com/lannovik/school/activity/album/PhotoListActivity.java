/*
 * Shows one album's photos in a grid, fetched by album id from the listPhoto endpoint through the
 * application's Volley queue. photoItems is the list shared with PhotoListAdappter, so each reload
 * clears and refills it, then notifies the adapter. A tap opens ImagePagerActivity with full-size
 * URLs built from each item's avatar key. A long press offers deletion, and a successful delete
 * reloads the grid. The upload button opens PhotoUploadActivity. The grid reloads when the
 * upload-result broadcast arrives; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.lannovik.school.activity.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lannovik.school.R;
import com.lannovik.school.util.Constant;
import com.lannovik.school.view.photoview.ImagePagerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lannovik.school.LannovikApplication;

public class PhotoListActivity extends Activity implements OnClickListener {

	private GridView photoGridView;
	private TextView uploadImg;
	private ImageView back;
	private TextView title;

	private String albumid;
	private String albumname;
	private String classid;

	private List<NetPhotoItem> photoItems;
	private PhotoListAdappter photoListAdappter;
	private RequestQueue mQueue;

	/**
	 * Kept as a field so the same instance that is registered in onCreate can be unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver lannovikNotifyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lannovik.notify.uploadphoto.result".equals(intent.getAction())) {
				getPhotoListRequest();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);

		// init must run before the request because it reads albumid, which the list URL uses.
		init();
		// The queue has to be set before getPhotoListRequest, which adds to it right away.
		mQueue = LannovikApplication.getInstance().getRequestQueue();
		getPhotoListRequest();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lannovik.notify.uploadphoto.result");
		// The receiver is registered only after mQueue is set, since its callback calls
		// getPhotoListRequest.
		registerReceiver(lannovikNotifyReceiver, intentFilter);
	}

	public void init() {
		albumid = getIntent().getStringExtra("albumid");
		albumname = getIntent().getStringExtra("albumname");
		classid = getIntent().getStringExtra("classid");

		photoGridView = (GridView) findViewById(R.id.net_photo_gridview);
		back = (ImageView) findViewById(R.id.backbut);
		back.setOnClickListener(this);
		uploadImg = (TextView) findViewById(R.id.commit_upload_img);
		uploadImg.setOnClickListener(this);
		title = (TextView) findViewById(R.id.phpto_list_title);
		// When the name extra is missing or empty, the title set in the layout stays.
		if (!TextUtils.isEmpty(albumname)) {
			title.setText(albumname);
		}

		photoItems = new ArrayList<NetPhotoItem>();
		photoListAdappter = new PhotoListAdappter(this, photoItems);
		photoGridView.setOnItemClickListener(gvItemClickListener);
		photoGridView.setAdapter(photoListAdappter);
		photoGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is captured when the press happens, so the delete targets that photo
				// even if a reload changes the list before the user picks an option.
				final NetPhotoItem item = photoItems.get(position);
				new AlertDialog.Builder(PhotoListActivity.this).setItems(new String[]{"删除照片", "取消"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the delete entry; choosing "取消" (index 1) only closes the
						// dialog.
						if(which == 0){
							delPhotoRequest(item.getId());
						}
					}
				}).create().show();
				// Returning true consumes the long press, so the normal item click that opens the
				// pager does not also fire.
				return true;
			}
		});
	}

	/**
	 * Results from PhotoUploadActivity are ignored here; the refresh after an upload comes only
	 * from the broadcast receiver.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// One URL is built per item, in list order, so the tapped position points to the same
			// photo in the pager; with three photos, tapping the second passes index 1 and three
			// URLs.
			String[] urls = new String[photoItems.size()];
			for (int i = 0; i < photoItems.size(); i++) {
				urls[i] = "http://photos.school-app.example/" + photoItems.get(i).getAvatarKey();
			}
			imageBrower(position, urls);
		}
	};

	/**
	 * 删除照片
	 * 
	 * @param photoId
	 */
	public void delPhotoRequest(Integer photoId) {
		// The photo id goes in the "str" query parameter; with a null JSON body, Volley's
		// JsonObjectRequest sends a GET.
		String url = "http://www.school-app.example/phone/rpc/PhotoRpc/deletePhoto.json?str=" + photoId;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Codes other than success give no feedback, and the grid is left as
							// it is.
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								getPhotoListRequest();
								Toast.makeText(PhotoListActivity.this, "删除成功！",Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "请求失败！",Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！",Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonRequest);
	}

	public void getPhotoListRequest() {
		String url = "http://www.school-app.example/phone/rpc/PhotoRpc/listPhoto.json?fileId=" + albumid;
		System.out.println(url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == Constant.CODE.SUCCESS) {
								Gson gson = new Gson();
								Type listType = new TypeToken<List<NetPhotoItem>>() {}.getType();
								// "object" is read with getString, which returns the array's JSON
								// text, and Gson then parses that text into NetPhotoItem objects.
								List<NetPhotoItem> datas = gson.fromJson(response.getString("object"),listType);
								photoItems.clear();
								if (datas != null) {
									photoItems.addAll(datas);
								}
								photoListAdappter.notifyDataSetChanged();
							} else if (response.getInt("code") == Constant.CODE.PARAM_UNCOMPLETE) {
								photoItems.clear();
								photoListAdappter.notifyDataSetChanged();
								Toast.makeText(PhotoListActivity.this,"该相册还未上传照片！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "请求失败！",Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "请求失败！",Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonRequest);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (uploadImg == v) {
			// 上传图片
			Intent intent = new Intent(this, PhotoUploadActivity.class);
			intent.putExtra("albumid", albumid);
			intent.putExtra("classid", classid);
			// Request code 0 is passed, but onActivityResult is empty, so the result is not used.
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(lannovikNotifyReceiver);
	}
}
