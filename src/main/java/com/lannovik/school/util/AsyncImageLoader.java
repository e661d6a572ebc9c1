/*
 * Wraps AsyncImageLoaderByPath to load a bitmap from a local path and hand it to one ImgCallBack.
 * When loadBitmapByPath returns a bitmap, imgExcute passes it to the callback directly; the inner
 * ImageCallback forwards to the same callback any bitmap the loader passes to imageLoaded.
 */
package com.lannovik.school.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 按本地路径异步加载图片，加载由 AsyncImageLoaderByPath 完成
 */
public class AsyncImageLoader {
	private AsyncImageLoaderByPath loader = new AsyncImageLoaderByPath(null);

	public void imgExcute(ImageView imageView, final ImgCallBack callBack, String path) {
		Bitmap cached = loader.loadBitmapByPath(path, imageView, new AsyncImageLoaderByPath.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imgName) {
				callBack.resultImgCall(imageView, imageBitmap);
			}
		});
		// A non-null return is handed over at once; a null return leaves delivery to imageLoaded.
		if (cached != null) {
			callBack.resultImgCall(imageView, cached);
		}
	}

	public interface ImgCallBack {
		public void resultImgCall(ImageView imageView, Bitmap bitmap);
	}
}
