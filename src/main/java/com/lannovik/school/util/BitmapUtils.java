/*
 * Prepares local pictures for upload and removes files. saveAndcompressImage decodes a picture
 * through getLocBitmapAndResize so its longest side is at most 1280 pixels, writes it through
 * savaBitmap as a JPEG at quality 80 into the temp folder, recycles the bitmap and returns the new
 * path, or null on failure. getLocBitmapAndResize returns its bitmap to the caller, who then owns
 * it.
 */
package com.lannovik.school.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片的缩放、压缩、保存与删除
 */
public class BitmapUtils {
	/** 压缩上传图片的最长边 */
	private static final int COMPRESS_MAX_PX = 1280;
	/**
	 * JPEG quality on the 0 to 100 scale, used by savaBitmap for every save.
	 */
	private static final int COMPRESS_QUALITY = 80;

	/**
	 * 把图片缩小并压缩成 JPEG，存到临时文件夹
	 * 
	 * @return 压缩后的文件路径，失败时为 null（调用方改用原图）
	 */
	public static String saveAndcompressImage(String path) {
		Bitmap bitmap = getLocBitmapAndResize(path, COMPRESS_MAX_PX);
		if (bitmap == null) {
			return null;
		}
		String name = new File(path).getName();
		// Drops the extension for the new name; dot > 0 keeps a name that only starts with a dot,
		// such as ".hidden", whole.
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		// The millisecond stamp makes names differ between calls at different times; for example
		// photo.png becomes photo_<millis>.jpg.
		File out = new File(SystemSettings.getLannovikTempPath(), name + "_" + System.currentTimeMillis() + ".jpg");
		boolean saved = savaBitmap(bitmap, out.getAbsolutePath());
		// Recycled whether or not the save worked, so only the path leaves this method.
		bitmap.recycle();
		return saved ? out.getAbsolutePath() : null;
	}

	/**
	 * 读取本地图片，最长边不超过 maxPx
	 */
	public static Bitmap getLocBitmapAndResize(String path, int maxPx) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size without allocating pixels; if the file cannot be
		// decoded the sizes stay non-positive and the method returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longest = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample while the image halved once more would still be at least maxPx. For
		// example, with longest 4000 and maxPx 1280: 4000/2 = 2000 >= 1280 gives 2, then 4000/4 =
		// 1000 < 1280 stops, so the decode is about 2000 pixels long.
		while (longest / (sample * 2) >= maxPx) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > maxPx) {
			// Brings the longest side to exactly maxPx and keeps the aspect ratio. For example,
			// 2000x1500 becomes 1280x960. Math.max(1, ...) stops a very thin picture from rounding
			// a side to 0, which createScaledBitmap rejects.
			float scale = (float) maxPx / longest;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// createScaledBitmap can return the same object when the size is unchanged; recycling
			// it then would destroy the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * The result of delete is ignored, so a failure is not reported.
	 */
	public static void deleteFile(File file) {
		file.delete();
	}

	/**
	 * 把 bitmap 以 JPEG 写到 path
	 */
	public static boolean savaBitmap(Bitmap bitmap, String path) {
		// A null bitmap means nothing is written, and the method reports false.
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Returns compress's own result, so an encoder failure gives false even without an
			// exception.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除文件夹下的所有文件
	 */
	public static void deletefiles(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// listFiles gives null when the path is not a folder or cannot be read, and then there is
		// nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Deletes only plain files; subfolders and their contents stay.
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
