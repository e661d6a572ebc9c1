package com.lannovik.school.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The times the lists show: relative ones for posts and notices, fixed formats for leave dates. */
public class VeDateTest {

	private static String ms(long t) {
		return String.valueOf(t);
	}

	@Test
	public void friendlyTimeAndFormats() {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long midnight = c.getTimeInMillis();
		long sinceMidnight = now - midnight;

		assertEquals("刚刚", VeDate.friendly_time(ms(now)));
		// Within today: minutes, then hours; the same offsets before midnight fall on yesterday.
		assertEquals(sinceMidnight > 5 * 60000L + 1000 ? "5分钟前" : "昨天", VeDate.friendly_time(ms(now - 5 * 60000L - 1000)));
		assertEquals(sinceMidnight > 3 * 3600000L + 1000 ? "3小时前" : "昨天", VeDate.friendly_time(ms(now - 3 * 3600000L - 1000)));

		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(midnight);
		day.add(Calendar.DAY_OF_MONTH, -1);
		// Noon keeps the time clear of both midnights whatever the hour now; the next steps give 2
		// and then 5 days before today, at noon.
		day.set(Calendar.HOUR_OF_DAY, 12);
		assertEquals("昨天", VeDate.friendly_time(ms(day.getTimeInMillis())));
		day.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("前天", VeDate.friendly_time(ms(day.getTimeInMillis())));
		day.add(Calendar.DAY_OF_MONTH, -3);
		assertEquals("5天前", VeDate.friendly_time(ms(day.getTimeInMillis())));

		// Older than ten days: the date itself.
		Calendar old = Calendar.getInstance();
		// set keeps the current milliseconds; none of the checked formats show them.
		old.set(2015, Calendar.MARCH, 7, 8, 30, 0);
		assertEquals("2015-03-07", VeDate.friendly_time(ms(old.getTimeInMillis())));

		assertEquals("2015-03-07 08:30", VeDate.formatDateStr(ms(old.getTimeInMillis()), "yyyy-MM-dd HH:mm"));
		// Null and empty input give an empty string, not an exception.
		assertEquals("", VeDate.friendly_time(null));
		assertEquals("", VeDate.formatDateStr("", "MM/dd"));
	}
}
