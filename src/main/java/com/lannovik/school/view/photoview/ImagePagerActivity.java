/*
 * Shows a swipeable pager of images described by the launching intent: an array of locations, a
 * start index and a type flag. onCreate reads the extras and installs an adapter that inflates one
 * page per location and loads that page's image. It then selects the start page and shows an
 * "n/total" counter, which the page-change listener keeps current as the user swipes.
 */
package com.lannovik.school.view.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.im.utils.ImageUtils;
import com.lannovik.school.R;

/**
 * 图片浏览：左右滑动查看一组图片，从image_index指定的那张开始。
 * image_type为1时image_urls是本地文件路径，否则是网络地址。
 */
public class ImagePagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_TYPE = "image_type";

	public static final int TYPE_LOCAL = 1;

	private ViewPager mPager;

	private TextView indicator;

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Callers must pass this extra, because getCount and showIndicator both read urls.length.
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		int type = getIntent().getIntExtra(EXTRA_IMAGE_TYPE, 0);

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter(type));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// ViewPager clamps the index to the page range, and onPageSelected may not fire when the
		// page is already current (index 0). So the counter is set directly from getCurrentItem;
		// index 5 with three images shows "3/3".
		mPager.setCurrentItem(index);
		showIndicator(mPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// With no images the counter text is left as it is rather than showing "1/0".
		if (urls.length > 0) {
			indicator.setText((position + 1) + "/" + urls.length);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private int type;

		public ImagePagerAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is its own view object, so isViewFromObject compares identity and
			// destroyItem removes exactly the view added here.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			if (type == TYPE_LOCAL) {
				ImageUtils.loadNetImage("file://" + urls[position], imageView);
			} else {
				ImageUtils.loadNetImage(urls[position], imageView);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
