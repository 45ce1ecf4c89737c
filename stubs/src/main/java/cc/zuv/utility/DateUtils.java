/*
 * Stand-in for the maker's utility library (not served): date helpers.
 */
package cc.zuv.utility;

import cc.zuv.ZuvException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/** The current time in milliseconds. */
	public static long curstamp() {
		return System.currentTimeMillis();
	}

	public static Date curdate() {
		return new Date();
	}

	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Parses text written in the pattern. */
	public static Date format(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new ZuvException("日期格式错误", e);
		}
	}

	/** A key made of the current time down to the millisecond. */
	public static String renderDateKey() {
		return format(new Date(), "yyyyMMddHHmmssSSS");
	}

}
