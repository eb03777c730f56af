package com.selverex.lib.home;

import com.selverex.lib.helper.SFH;

import java.util.Calendar;

/**
 * Dates for the home screen in the app's "yyyy-MM-dd" form with a zero-based month.
 */
public class HomeScreenUtils {

	public static String getToday() {
		return daysAgo(0);
	}

	public static String getYesterday() {
		return daysAgo(1);
	}

	public static String getDayBeforeYesterday() {
		return daysAgo(2);
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return SFH.GetDateFromCalendar(c);
	}

	/**
	 * Zero-based month, "00" for January.
	 */
	public static String getCurrentMonth() {
		return zeroPadded(Calendar.getInstance().get(Calendar.MONTH));
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static String zeroPadded(int n) {
		return String.format("%02d", n);
	}

	/**
	 * Text that is not a number, the empty string included, throws NumberFormatException.
	 */
	public static String zeroPadded(String n) {
		return zeroPadded(Integer.parseInt(n));
	}
}
