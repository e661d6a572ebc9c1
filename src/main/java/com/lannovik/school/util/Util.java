/*
 * Reads a local picture as bytes: either the file unchanged, or a small JPEG thumbnail whose
 * longest side is at most 240 pixels, built through BitmapUtils.getLocBitmapAndResize.
 */
package com.lannovik.school.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Util {
	/** 缩略图最长边 */
	private static final int THUMB_MAX_PX = 240;

	/**
	 * 读取本地图片的字节
	 * 
	 * @param original true 时返回文件原样的字节，false 时返回缩小后的 JPEG 字节（缩略图）
	 */
	public static byte[] decodeBitmap(String path, boolean original) {
		if (original) {
			return readFile(path);
		}
		Bitmap bitmap = BitmapUtils.getLocBitmapAndResize(path, THUMB_MAX_PX);
		// A file that cannot be decoded yields an empty array, not null, so callers check the
		// length.
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 90, higher than the 80 BitmapUtils uses for uploads.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		bitmap.recycle();
		return bos.toByteArray();
	}

	private static byte[] readFile(String path) {
		File file = new File(path);
		// Sized to the file length so the buffer need not grow; a missing file makes
		// FileInputStream throw FileNotFoundException, which is caught below, giving an empty
		// array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// A read error is only logged; the bytes read before it are still returned.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bos.toByteArray();
	}
}
