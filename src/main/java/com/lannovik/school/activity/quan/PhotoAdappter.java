/*
 * Shows each PhotoItem of a shared list as a PhotoGridItem cell, with its picture and its checked
 * mark. The adapter reads the list the caller passes in and does not copy it. The caller changes
 * select flags in that list, and getView reflects them.
 */
package com.lannovik.school.activity.quan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannovik.school.domain.PhotoItem;
import com.lannovik.school.util.AsyncImageLoader;

import java.util.List;

public class PhotoAdappter extends BaseAdapter {
	
	
	
	private List<PhotoItem> photos;
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	
	public PhotoAdappter(Activity context,List<PhotoItem> photos){
		this.context = context;
		this.photos = photos;
		asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call and convertView is not used, so the checked state
		// always comes from the item's own select flag.
		PhotoGridItem item = new PhotoGridItem(context);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
		item.setLayoutParams(param);
		ImageView imageView = item.getmImageView();
		// Items without a path get no image request; the cell keeps its default picture but still
		// shows its checked state.
		if(photos.get(position).getPhotoPath()!=null)
		asyncImageLoader.imgExcute(imageView,
				new AsyncImageLoader.ImgCallBack() {
					
					@Override
					public void resultImgCall(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				}, photos.get(position).getPhotoPath());
		// The checked mark is set from the model, so cells rebuilt after scrolling keep the user's
		// selection.
		item.setChecked(photos.get(position).isSelect());
		return item;
	}




}
