package com.easemob.im.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {

	/**
	 * Shows the image at url (http:// or file://) in imageView through the image loader that
	 * LannovikApplication sets up.
	 */
	public static void loadNetImage(String url, ImageView imageView) {
		// The image loader must be initialised before this runs, or it throws
		// IllegalStateException.
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
