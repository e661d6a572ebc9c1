/*
 * Adapter that draws each NetPhotoItem as a PhotoGridItem tile. It holds the caller's list by
 * reference, so when PhotoListActivity clears and refills that list and then calls
 * notifyDataSetChanged, the grid shows the new contents. Item ids are simply positions.
 */
package com.lannovik.school.activity.album;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannovik.school.R;
import com.lannovik.school.activity.quan.PhotoGridItem;
import com.easemob.im.utils.ImageUtils;

import java.util.List;

public class PhotoListAdappter extends BaseAdapter {

	private List<NetPhotoItem> photos;

	private Context context;

	public PhotoListAdappter(Activity context, List<NetPhotoItem> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int i) {
		return photos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		NetPhotoItem pitem = photos.get(i);
		PhotoGridItem item;
		// New tiles get match_parent layout params and have selection display turned off. The cast
		// below assumes recycled views are tiles created here.
		if (view == null) {
			item = new PhotoGridItem(context);
			item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			item.displaySelect(false);
		} else {
			item = (PhotoGridItem) view;
		}
		ImageView imageView = item.getmImageView();
		// The tag holds the full-size avatar key, while the image displayed is the small-key
		// thumbnail.
		imageView.setTag(photos.get(i).getAvatarKey());
		if (!TextUtils.isEmpty(pitem.getSmallKey())) {
			ImageUtils.loadNetImage("http://photos.school-app.example/"+ pitem.getSmallKey(), imageView);
		} else {
			// Items without a thumbnail key show the placeholder, which also replaces any image
			// left in a recycled tile.
			imageView.setImageResource(R.drawable.empty_photo);
		}
		return item;
	}

}
