/*
 * Shows scaled-down images from file paths in ImageViews, using a single worker thread. loadImage
 * records the latest path for each view. It serves a cached bitmap if one exists; otherwise it
 * shows a placeholder and pushes a request onto a stack shared with the worker. The worker pops
 * the newest request, decodes a small bitmap, caches it, and posts it to the Activity's UI thread
 * only if the view still wants that path. stop ends the worker; a Thread cannot be started twice,
 * so this loader does no more loading after that.
 */
package com.lannovik.school.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lannovik.school.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 照片显示
 * 
 */
public class LoadImage {
	// 本来照片路径
	private Map<ImageView, String> viewPath = Collections
			.synchronizedMap(new HashMap<ImageView, String>());
	/**
	 * Filled by the worker and read by loadImage on the UI thread.
	 */
	private MemoryCache cache = new MemoryCache();
	private PhotosStack photosStack = new PhotosStack();
	private LoadImageThread loadImageThread;

	public LoadImage(Activity activity) {
		loadImageThread = new LoadImageThread(activity);
		// 调整线程优先级
		loadImageThread.setPriority(Thread.NORM_PRIORITY);
	}

	public void loadImage(String path, ImageView iView) {
		// Records the most recent path for this view, so a slower, older load is not applied over
		// a newer one.
		viewPath.put(iView, path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null)
			iView.setImageBitmap(bitmap);
		else {
			iView.setImageResource(R.drawable.shape_default_null);
			// 锁住堆栈，同一时刻同一线程对象只能运行一个synchronized方法；移除和压入都在锁内，加载线程不会同时出栈
			synchronized (photosStack.stack) {
				// Drops an earlier pending request for the same view before pushing the new one.
				// Because the stack is last in, first out, the most recent requests load first.
				photosStack.remove(iView);
				photosStack.stack.push(new MyPhoto(path, iView));
				photosStack.stack.notifyAll();
			}
		}
		// 当线程刚被新建时
		if (loadImageThread.getState() == Thread.State.NEW)
			loadImageThread.start();
	}

	/**
	 * 结束加载线程，界面销毁时调用
	 */
	public void stop() {
		// Interrupting makes wait throw, or ends the isInterrupted loop, and the worker then
		// returns.
		loadImageThread.interrupt();
	}

	public Bitmap getSmallBitmap(String pathString) {
		// 获得图片的宽，高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathString, options);
		// 设置缩放比例
		int REQUIRE_SIZE = 80;
		int scare = 1;
		// Halves both sides until either is at most 80. For 1000x600: 500x300 (scale 2), 250x150
		// (4), then 125x75 (8) stops, so inSampleSize is 8. An unreadable file gives 0x0 and scale
		// 1.
		while (options.outWidth > REQUIRE_SIZE
				&& options.outHeight > REQUIRE_SIZE) {
			options.outWidth /= 2;
			options.outHeight /= 2;
			scare *= 2;
		}
		BitmapFactory.Options newoptions = new BitmapFactory.Options();
		newoptions.inSampleSize = scare;
		return BitmapFactory.decodeFile(pathString, newoptions);
	}

	class LoadImageThread extends Thread {
		Activity activity;

		public LoadImageThread(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					// The size is checked outside the lock. Only this thread pops, so a non-empty
					// stack stays non-empty until the pop.
					if (photosStack.stack.size() > 0) {
						MyPhoto photo;
						synchronized (photosStack.stack) {
							photo = photosStack.stack.pop();
						}
						// 保存照片到缓存
						cache.put(photo.path, getSmallBitmap(photo.path));
						String pathString = viewPath
								.get(photo.imageView);
						// The path is compared ignoring case against the view's latest path, so a
						// view that was reassigned keeps its newer image.
						if (pathString != null
								&& pathString.equalsIgnoreCase(photo.path)) {
							Runnable runableRunnable = new Runnable() {
								@Override
								public void run() {
									photo.imageView.setImageBitmap(getSmallBitmap(photo.path));
								}
							};
							this.activity.runOnUiThread(runableRunnable);
						}
					}
					// wait() 在其他线程调用对象的 notify 或者 notifyAll 方法前，导致当前线程等待；在锁内判断，通知不会丢失
					synchronized(photosStack.stack){
						if (photosStack.stack.size() == 0) {
							photosStack.stack.wait();
						}
					}
				} catch (InterruptedException e) {
					// 被中断（stop）时结束线程，不再持有 Activity
					return;
				}
			}

		}
	}

	class MyPhoto {
		public String path;
		public ImageView imageView;

		public MyPhoto(String path, ImageView imageView) {
			this.path = path;
			this.imageView = imageView;
		}
	}

	class PhotosStack {
		Stack<MyPhoto> stack = new Stack<MyPhoto>();

		/**
		 * Removes only the first entry whose view is the same object; loadImage calls this while
		 * holding the stack lock.
		 */
		public void remove(ImageView iView) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).imageView == iView) {
					stack.remove(i);
					break;
				}
			}
		}
	}
}
