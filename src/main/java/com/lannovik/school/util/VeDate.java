/*
 * Turns epoch-millisecond strings into display text. friendly_time compares the time with now and
 * picks a phrase: minutes or hours within today, calendar days up to 10, and otherwise a
 * yyyy-MM-dd date from formatDateStr. Null or empty input gives an empty string; other non-numeric
 * text makes Long.parseLong throw NumberFormatException.
 */
package com.lannovik.school.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间显示：参数为毫秒数的字符串
 */
@SuppressLint("SimpleDateFormat")
public class VeDate {

	/**
	 * 友好时间：刚刚、x分钟前、x小时前（今天），昨天、前天、x天前（10天内），更早显示日期
	 */
	public static String friendly_time(String milSecond) {
		if (milSecond == null || milSecond.length() == 0) {
			return "";
		}
		long time = Long.parseLong(milSecond);
		long now = System.currentTimeMillis();
		long diff = now - time;

		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);

		// Future times, where diff is negative, skip both relative branches and fall through to
		// the date.
		if (diff >= 0 && isSameDay(today, then)) {
			// Whole minutes rounded down: 59 seconds counts as just now, and 200 minutes gives
			// 200/60 = 3 hours.
			long minutes = diff / 60000;
			if (minutes < 1) {
				return "刚刚";
			}
			if (minutes < 60) {
				return minutes + "分钟前";
			}
			return (minutes / 60) + "小时前";
		}
		if (diff >= 0) {
			// Counts calendar days between midnights, not 24-hour spans, so 23:50 yesterday read
			// at 00:10 today is 1 day.
			int days = daysBetween(then, today);
			if (days == 1) {
				return "昨天";
			}
			if (days == 2) {
				return "前天";
			}
			// 3 to 10 days give the count; 11 or more fall through to the date.
			if (days <= 10) {
				return days + "天前";
			}
		}
		return formatDateStr(milSecond, "yyyy-MM-dd");
	}

	/**
	 * 按 pattern 格式化毫秒数
	 */
	public static String formatDateStr(String milSecond, String pattern) {
		if (milSecond == null || milSecond.length() == 0) {
			return "";
		}
		// A new formatter per call, using the default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(Long.parseLong(milSecond)));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static int daysBetween(Calendar from, Calendar to) {
		Calendar a = (Calendar) from.clone();
		a.set(Calendar.HOUR_OF_DAY, 0);
		a.set(Calendar.MINUTE, 0);
		a.set(Calendar.SECOND, 0);
		a.set(Calendar.MILLISECOND, 0);
		Calendar b = (Calendar) to.clone();
		b.set(Calendar.HOUR_OF_DAY, 0);
		b.set(Calendar.MINUTE, 0);
		b.set(Calendar.SECOND, 0);
		b.set(Calendar.MILLISECOND, 0);
		// Rounds rather than truncates, because a daylight-saving change makes a
		// midnight-to-midnight span 23 or 25 hours; for example, 71 hours / 24 = 2.96 gives 3.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
	}
}
