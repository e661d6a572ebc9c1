/*
 * Loads an image file into a Bitmap off the UI thread, keeping soft references in a per-instance
 * map keyed by path. A live cached bitmap is returned at once. Otherwise the method returns null,
 * decodes the file on a new thread, caches it, and passes the result to the callback on the
 * calling thread through a Handler.
 */
package com.lannovik.school.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 通过图片路径异步加载图片
 * 
 */
public class AsyncImageLoaderByPath {
	/**
	 * Soft references can be cleared under memory pressure, so a path that is present as a key can
	 * still miss and be decoded again.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private Context context;

	public AsyncImageLoaderByPath(Context context) {
		this.context = context;
	}

	public Bitmap loadBitmapByPath(final String imagePath,
			final ImageView imageView, final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imagePath)) {
			SoftReference<Bitmap> softReference = imageCache
					.get(imagePath);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		// A new Handler is made for each call on the calling thread, so that thread needs a
		// Looper, and the callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageView,
						imagePath);

			}
		};
		new Thread() {
			@Override
			public void run() {
				byte[] bitmapBytes = Util.decodeBitmap(imagePath, false);
				// 生成Bitmap
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0,
						bitmapBytes.length);
				// 将Bitmap 存入Cache
				imageCache.put(imagePath, new SoftReference<Bitmap>(bitmap));

				// 通过handler传回Bitmap
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
			}
		}.start();
		// Null tells the caller the bitmap will arrive through imageLoaded instead.
		return null;
	}

	// 回调
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
				String imgName);
	}
}
