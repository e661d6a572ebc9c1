package com.easemob.im.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageUtils {

	/**
	 * Shows the image at url (http:// or file://) in imageView through the image loader that
	 * LannovikApplication sets up. Before that set-up it leaves the view as it is.
	 */
	public static void loadNetImage(String url, ImageView imageView) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			return;
		}
		loader.displayImage(url, imageView);
	}
}
