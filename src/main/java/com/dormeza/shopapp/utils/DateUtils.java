/*
 * Formats epoch times and Date values with SimpleDateFormat patterns and parses text back, using
 * yyyy-MM-dd when the format is null; the Long overload scales seconds to milliseconds and
 * delegates to the Date overload.
 */
package com.dormeza.shopapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String toString(Long time, String format) {
		String date = "";
		// Values of up to 10 digits are read as seconds (dates before 2001 have 9), e.g. 1500000000
		// becomes 1500000000000 ms. Zero or negative values give "".
		if(time > 0) {
			if(time < 10000000000L){
				time = time * 1000;
			}
			Date d = new Date(time);
			date = DateUtils.toString(d, format);
		}
		return date;
	}
	
	public static String toString(Date time, String format) {
		// A null date, or a format that fails, gives an empty string.
		if (time == null){
			return "";
		}
		if (format == null) {
			format = "yyyy-MM-dd";
		}
		String date = "";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			date = sdf.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Date toDate(String time, String format) {
		Date date = null;
		// Only an empty string returns null; text that fails to parse, including null, yields the
		// current time set below.
		if((time + "").equals("")) return date;
		if (format == null) {
			format = "yyyy-MM-dd";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		date = new Date();
		try {
			date = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static long getDateline(String time) {
		// Dividing milliseconds by 1000 truncates to whole seconds.
		return DateUtils.toDate(time, "yyyy-MM-dd").getTime() / 1000;
	}
}
