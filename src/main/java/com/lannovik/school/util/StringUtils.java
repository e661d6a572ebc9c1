/*
 * Builds camera file names from the current time.
 */
package com.lannovik.school.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class StringUtils {

	/**
	 * 拍照文件名：IMG_年月日_时分秒毫秒.jpg
	 */
	public static String getPhotoFileName() {
		// Milliseconds in the pattern make names taken within the same second differ; a new
		// formatter per call means no SimpleDateFormat is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmssSSS");
		return format.format(new Date()) + ".jpg";
	}
}
