/*
 * Lists class albums by file name, one row per NetAlbum in the list given at construction. The
 * adapter keeps that same list, so changes to it show after notifyDataSetChanged.
 */
package com.lannovik.school.activity.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannovik.school.R;

import java.util.List;

/**
 * 班级相册列表
 */
public class ClassAlbumAdapter extends BaseAdapter {

	private Context context;

	private List<NetAlbum> albums;

	public ClassAlbumAdapter(Context context, List<NetAlbum> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its title is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_album_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(albums.get(position).getFileName());
		return convertView;
	}
}
