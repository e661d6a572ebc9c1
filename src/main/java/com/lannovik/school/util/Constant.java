/*
 * Shared constants: the result codes compared with a server's "code" field, the SharedPreferences
 * file name and keys, and a mutable login flag. Two helpers turn a millisecond string into a date
 * or a time of day. Each helper makes a new SimpleDateFormat per call, so no formatter is shared
 * between threads.
 */
package com.lannovik.school.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常见的相关配置
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class Constant {
	/** 用户的登录状态 **/
	public static int islogin = 0;
	public static class Url {
	}

	/**
	 * These codes are compared with the "code" field of server JSON replies; SUCCESS is 200.
	 */
	public static class CODE {
		/** 得到的SUCCESS */
		public static int SUCCESS = 200;

		/** 必须的参数没有，导入失败 */
		public static int PARAM_UNCOMPLETE = 303;
		/** 获取失败 */
		public static int ERROR = 304;

		/** 联系人列表的请求码 **/
		public static int REQUEST_CODE_SELECT_CONTACT = 100;

	}

	// 将传递过来的毫秒数变成需要的时间格式
	@SuppressLint("SimpleDateFormat")
	public static String getDate(String milSecond) {
		SimpleDateFormat formats = new SimpleDateFormat("yyyy-MM-dd");

		// A non-numeric string throws NumberFormatException. The result uses the device's default
		// time zone, so "0" gives "1970-01-01" only where that zone is UTC or ahead of it.
		long time = Long.parseLong(milSecond);

		Date date = new Date();

		date.setTime(time);

		return formats.format(date);
	}

	/**
	 * 获取时间+时间
	 * 
	 * @param milSecond
	 * @return
	 */
	public static String getDateAll(String milSecond) {
		// Despite its name, only the time of day is produced; for example, "3600000" gives
		// "01:00:00" in UTC.
		SimpleDateFormat formats = new SimpleDateFormat("HH:mm:ss");

		long time = Long.parseLong(milSecond);

		Date date = new Date();

		date.setTime(time);

		return formats.format(date);
	}

	public static class sharedPreference {
		/** sharedpreference name **/
		public final static String sharedpreference_name = "school";
		/** 用户名 **/
		public final static String Key_USERID = "userid";
		/** 用户名 **/
		public final static String KEY_USERMAIL = "usermail";
		/** 用户的登录状态 **/
		public final static String KEY_ISLOGIN = "islogin";
		/** 用户登录密码 **/
		public final static String KEY_USERPASSWORD = "userpassword";
		/** 应用的标识 **/
		public final static String KEY_APPID = "appid";
		/** 应用的通道 **/
		public final static String KEY_ChannelId = "channelid";
		/** 初次登录 **/
		public final static String KEY_IsUserFirstLogin = "UserFirstLogin";
		/** 用户是否記住密码 **/
		public final static String KEY_USERISREMEMEBERPW = "userisrememeberpw";

	}

}
