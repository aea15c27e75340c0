/*
 * Formats a server timestamp for list display, relative to the device's current day.
 */
package com.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** created_at 如 "2026-12-15 10:20:30"：今天显示 HH:mm，昨天显示"昨天"，其余显示 MM-dd */
	public static String getCustomTimeString(String created_at) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(created_at);
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			// Days are compared as yyyyMMdd strings, so the time of day doesn't matter. A time
			// from late yesterday evening gives "昨天", while one from earlier today gives its
			// HH:mm.
			if (day.format(date).equals(day.format(new Date())))
				return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
			if (day.format(date).equals(day.format(yesterday.getTime())))
				return "昨天";
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		} catch (Exception e) {
			// Any parse failure, including a null input, returns the input unchanged.
			return created_at;
		}
	}
}
