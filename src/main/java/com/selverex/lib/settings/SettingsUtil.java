package com.selverex.lib.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.selverex.lib.R;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Reads the values the settings and holidays screens store, in the form their callers take.
 */
public class SettingsUtil {

	private static final String MAIN_SETTINGS = "MainSettings";
	private static final String MY_HOLIDAYS = "MyHolidays";

	private static SharedPreferences main(Context context) {
		return context.getSharedPreferences(MAIN_SETTINGS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences holidays(Context context) {
		return context.getSharedPreferences(MY_HOLIDAYS, Context.MODE_PRIVATE);
	}

	public static float getTax(Context context) {
		return main(context).getFloat("tax", 20f);
	}

	public static float getTaxOnCard(Context context) {
		return main(context).getFloat("taxOnCard", 7.5f);
	}

	public static float getTaxLimit(Context context) {
		return main(context).getFloat("taxLimit", 20f);
	}

	public static float getHolidaysPay(Context context) {
		return main(context).getFloat("holidaysPay", 6.08f);
	}

	public static float getHoursLeft(Context context) {
		return holidays(context).getFloat("hours_left", 0f);
	}

	public static float getSpentHours(Context context) {
		return holidays(context).getFloat("hours_spent", 0f);
	}

	public static void setSpentHours(Context context, float hours) {
		holidays(context).edit().putFloat("hours_spent", hours).commit();
	}

	/**
	 * The day number of the stored payday text: "31st" gives 31, which stands for the whole
	 * calendar month.
	 */
	public static int getPayday(Context context) {
		return Integer.parseInt(main(context).getString("payday", "31st").replaceAll("\\D", ""));
	}

	public static int getWeekStart(Context context) {
		return toCalendarDay(context, main(context).getString("week_start", "Monday"));
	}

	public static int getCalendarWeekStart(Context context) {
		return toCalendarDay(context, main(context).getString("calendar_week", "Monday"));
	}

	/**
	 * week_days lists Monday first, so index 0 is Calendar.MONDAY and index 6 Calendar.SUNDAY. An
	 * unknown name gives Monday.
	 */
	private static int toCalendarDay(Context context, String day) {
		int i = Arrays.asList(context.getResources().getStringArray(R.array.week_days)).indexOf(day);
		return i < 0 ? Calendar.MONDAY : (i + 1) % 7 + 1;
	}
}
