/*
 * Adapter that shows a grid of images whose entries are either web URLs or local file paths. Every
 * cell gets the same size, picked from the total number of entries: one image fills the width at
 * 260dp tall and is letterboxed on black, two or four images become half-width squares, and any
 * other count uses a fixed square dimension resource. Each image is then loaded into its cell,
 * with local paths given a file scheme first. Row views are recycled through a holder stored in
 * the view tag, and the entries can be replaced later through setFiles.
 */
package com.lannovik.school.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannovik.school.R;
import com.lannovik.school.util.AsyncImageLoader;
import com.lannovik.school.util.DisplayUtil;
import com.easemob.im.utils.CommonUtils;
import com.easemob.im.utils.ImageUtils;

public class MyGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * May stay null when the context-only constructor is used; getCount then reports 0 until
	 * setFiles supplies an array.
	 */
	private String[] files;
	private AsyncImageLoader asyncImageLoader;
	private Context context;

	public MyGridAdapter(String[] files, Context context) {
		this.files = files;
		mLayoutInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		this.context = context;
	}

	public MyGridAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the grid shows no cells rather than failing.
		return null == files ? 0 : files.length;
	}

	@Override
	public String getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder;
		// Inflates only when there is no recycled view; passing false for attachToRoot leaves
		// adding the view to the grid.
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}

		// The branch depends on the total count, not on position, so every cell in one grid gets
		// the same size and scale type.
		if (files.length == 1) {
			
			// Recycled views keep the params from their last use, so each branch sets both width
			// and height again before applying them.
			ViewGroup.LayoutParams linearParams = viewHolder.imageView.getLayoutParams(); // 取图片控件当前的布局参数
		
			linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			linearParams.height = DisplayUtil.getInstance(context).dip2px(260);
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.imageView.setLayoutParams(linearParams);
			viewHolder.imageView.setBackgroundColor(Color.BLACK);
		} else if (files.length == 2 || files.length == 4) {
			
			ViewGroup.LayoutParams linearParams = viewHolder.imageView.getLayoutParams(); // 取图片控件当前的布局参数
			// Half of the screen width less 30dp per cell; e.g. a 1080px screen at density 3 gives
			// 1080 - 90 = 990, so each cell is 495px square.
			int gridViewWidth = CommonUtils.getScreenWidth(context)-DisplayUtil.getInstance(context).dip2px(30);
			int width = gridViewWidth / 2;
			
			System.out.println("gridViewWidth->"+gridViewWidth);
			System.out.println("width->"+width);
			linearParams.width = width;
			linearParams.height = width;
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setLayoutParams(linearParams);
			viewHolder.imageView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			
			ViewGroup.LayoutParams linearParams = viewHolder.imageView.getLayoutParams(); // 取图片控件当前的布局参数
			
			// The dimension is read as a float and truncated, and the same value is used for both
			// sides so the cell is square.
			int height = (int) context.getResources().getDimension(R.dimen.quan_item_width);
			linearParams.height = (int) context.getResources().getDimension(R.dimen.quan_item_width);
			linearParams.width = height;
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setLayoutParams(linearParams);
			viewHolder.imageView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		final String url = getItem(position);
		
		if (url.startsWith("http://") || url.startsWith("https://")) {
			com.easemob.im.utils.ImageUtils.loadNetImage(url, viewHolder.imageView);
		} else {
			com.easemob.im.utils.ImageUtils.loadNetImage("file://"+url, viewHolder.imageView);
		}

		return convertView;
	}

	/**
	 * Makes the view visible, then loads the path through the async loader, whose callback puts
	 * the bitmap on the ImageView it hands back; a null view is ignored.
	 */
	public void attachBitmap(String path, ImageView iv) {
		if (null != iv) {
			iv.setVisibility(View.VISIBLE);
			asyncImageLoader.imgExcute(iv, new AsyncImageLoader.ImgCallBack() {

				@Override
				public void resultImgCall(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			}, path);
		}
	}

	/**
	 * Only swaps the array; the caller must call notifyDataSetChanged for the grid to redraw.
	 */
	public void setFiles(String[] files) {
		this.files = files;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
	}
}
