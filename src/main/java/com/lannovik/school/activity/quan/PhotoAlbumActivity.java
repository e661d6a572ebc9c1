/*
 * Builds a list of local photo albums from the MediaStore and returns the one the user taps to the
 * calling activity, as a RESULT_OK intent holding the type TYPE_LOC_ALBUM and the album. The query
 * runs once in onCreate on the main thread, before the adapter is set. The results live in aibums,
 * which the inner adapter reads directly.
 */
package com.lannovik.school.activity.quan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.im.utils.ImageUtils;
import com.lannovik.school.R;
import com.lannovik.school.domain.PhotoAibum;
import com.lannovik.school.domain.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地相册列表：按文件夹列出手机里的照片，选中一个相册后返回给PhotoSelectActivity
 */
public class PhotoAlbumActivity extends Activity {

	private ListView albumListView;

	private ImageView back;

	/**
	 * Filled once by loadAibums; list view positions index straight into it.
	 */
	private List<PhotoAibum> aibums = new ArrayList<PhotoAibum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		back = (ImageView) findViewById(R.id.backbut);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		albumListView = (ListView) findViewById(R.id.album_listview);
		loadAibums();
		albumListView.setAdapter(new AibumAdapter());
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("type", PhotoSelectActivity.TYPE_LOC_ALBUM);
				data.putExtra("aibum", aibums.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * 读取手机中的jpg照片，按所在文件夹分组，新修改的在前
	 */
	private void loadAibums() {
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Returns only rows whose MIME type is image/jpeg, newest modification date first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg" },
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A LinkedHashMap keeps albums in the order their first row appeared, so with the
		// descending sort the place of an album follows its newest photo.
		Map<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
		// query can return null, and then the list stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				// Rows whose file is gone from storage are skipped, so a stale MediaStore entry
				// never shows.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// Albums are keyed by bucket display name, so folders with the same display name
				// fall into one album.
				PhotoAibum aibum = map.get(name);
				// An album is created only when a photo is added to it, so the list of every album
				// holds at least one item.
				if (aibum == null) {
					aibum = new PhotoAibum();
					aibum.setName(name);
					aibum.setBitList(new ArrayList<PhotoItem>());
					map.put(name, aibum);
				}
				PhotoItem item = new PhotoItem(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
				item.setPhotoPath(path);
				aibum.getBitList().add(item);
			}
			cursor.close();
		}
		aibums.addAll(map.values());
	}

	private class AibumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibums.size();
		}

		@Override
		public Object getItem(int position) {
			return aibums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.photoalbum_item, parent, false);
			}
			PhotoAibum aibum = aibums.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			// For example, an album named Camera with 12 photos reads Camera（12）.
			name.setText(aibum.getName() + "（" + aibum.getBitList().size() + "）");
			// get(0) always exists by the rule in loadAibums, and the sort order makes it the
			// newest photo; the path is turned into a file URI for the image loader.
			ImageUtils.loadNetImage("file://" + aibum.getBitList().get(0).getPhotoPath(), image);
			return convertView;
		}
	}
}
