/*
 * Maps a Date to one of seven stored labels by its day of the week, using the default Calendar,
 * with Sunday first.
 */
package com.lannovik.school.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 获得星期
 * 
 * 
 */
public class Week {

	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u04bb",
				"\ufffd\ufffd\ufffd\u06b6\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Wednesday gives 4 - 1 = 3. The
		// clamp keeps the index at 0 or above.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}
}
