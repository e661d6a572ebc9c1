/*
 * Grid cell that inflates its layout into itself, stays square and implements Checkable so a list
 * in a choice mode can mark it. The check mark shows only while both the checked state and the
 * display flag are on, and both setters refresh it.
 */
package com.lannovik.school.activity.quan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lannovik.school.R;

/**
 * 相册网格中的一格：正方形的图片，可选中时右上角显示选中标记
 */
public class PhotoGridItem extends FrameLayout implements Checkable {

	private ImageView mImageView;

	private ImageView mCheckedView;

	private boolean mChecked;

	/**
	 * On by default; while off, the mark stays hidden whatever the checked state.
	 */
	private boolean mDisplaySelect = true;

	public PhotoGridItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, this);
		mImageView = (ImageView) findViewById(R.id.photo_img_view);
		mCheckedView = (ImageView) findViewById(R.id.checkedImageView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度跟随宽度，格子为正方形
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ImageView getmImageView() {
		return mImageView;
	}

	/**
	 * 是否显示选中标记
	 */
	public void displaySelect(boolean display) {
		mDisplaySelect = display;
		refreshCheckedView();
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		refreshCheckedView();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	private void refreshCheckedView() {
		// GONE rather than INVISIBLE, so a hidden mark takes no space.
		mCheckedView.setVisibility(mDisplaySelect && mChecked ? View.VISIBLE : View.GONE);
	}
}
