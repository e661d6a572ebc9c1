/*
 * Thin wrappers over android.util.Log at info level; url logs under the fixed tag lannovik-url.
 */
package com.lannovik.school.util;

import android.util.Log;

/**
 * 日志输出
 */
public class BkLog {
	private static final String TAG_URL = "lannovik-url";

	/** 打印请求地址 */
	public static void url(String url) {
		Log.i(TAG_URL, url);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
