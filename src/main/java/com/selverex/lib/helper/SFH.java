/*
 * Static helpers that move between three forms of a day. The first is a string of year, month and
 * day joined by hyphens, with the month zero-based as in Calendar's month field; the second is a
 * Calendar object; the third is localized display text built from string-array resources. Week
 * helpers find the start of the week containing a day, using the week-start setting, and turn it
 * into an ID with no hyphens. GetDateStr writes the text form "weekday ordinal-day month year" and
 * GetDateFromString reads it back by splitting on spaces, so the two must change together. Every
 * weekday lookup indexes its array with Monday first.
 */
package com.selverex.lib.helper;

import android.content.Context;
import android.content.res.Resources;

import com.selverex.lib.R;
import com.selverex.lib.home.HomeScreenUtils;
import com.selverex.lib.settings.SettingsUtil;

import java.util.Calendar;

public class SFH {

    /**
     * Strips the hyphens from the week-start string, so a week starting at yyyy-02-09 gets the ID
     * yyyy0209; the ID keeps the zero-based month and whatever padding zeroPadded gives.
     */
    public static String GetWeekID(String date, Context context) {
        String weekDate = GetWeekDate(date, context);
        String weekID = weekDate.split("-")[0] + weekDate.split("-")[1] +
                weekDate.split("-")[2];
        return weekID;
    }

    /**
     * Returns the ID of the week containing the given day and the ID of the week after it.
     */
    public static String[] Get2WeekID(String weekdate, Context context) {
        String[] IDs = new String[2];

        IDs[0] = GetWeekID(weekdate, context);

        Calendar week = GetDate(weekdate);

        // Seven days on from any day of a week always lands in the following week, so there is no
        // need to move to the week start first.
        week.add(Calendar.DATE, 7);

        IDs[1] = GetWeekID(GetDateFromCalendar(week), context);

        return IDs;
    }

    /**
     * Walks back from the given day to the most recent day that matches the week-start setting,
     * returning the day itself when it already matches; the output uses the same zero-based month
     * form as the input.
     */
    public static String GetWeekDate(String sDate, Context context) {
        System.out.println("GetWeekDate from: " + sDate);
        Calendar.getInstance();
        // Compared directly with Calendar.DAY_OF_WEEK below, so the setting must use Calendar's
        // numbering, Sunday 1 through Saturday 7.
        int fdow = SettingsUtil.getWeekStart(context);
        Calendar c = GetDate(sDate);
        // The difference lies in -6..6, and a positive value would move forward, so 7 is taken off
        // to bring it into -6..0. With the week starting on Monday (2), a Thursday (5) gives -3,
        // three days back; a Sunday (1) gives 1, which becomes -6.
        int correction = fdow - c.get(Calendar.DAY_OF_WEEK);
        if (correction > 0) {
            correction = correction - 7;
        }
        // Calendar.add carries across month and year boundaries, so a week start that falls in the
        // previous month or year comes out right.
        c.add(Calendar.DATE, correction);
        return c.get(Calendar.YEAR) + "-" + HomeScreenUtils.zeroPadded(c.get(Calendar.MONTH)) + "-"
                + HomeScreenUtils.zeroPadded(c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Parses a hyphenated string into a Calendar. The middle field goes straight to Calendar.set
     * as a zero-based month, so "00" is January. The time of day stays at the current time because
     * the instance is never cleared. Fewer than three parts throw ArrayIndexOutOfBoundsException,
     * and non-numeric parts throw NumberFormatException.
     */
    public static Calendar GetDate(String date) {
        String[] temp = date.split("-");
        int mYear = Integer.parseInt(temp[0]);
        int mMonth = Integer.parseInt(temp[1]);
        int mDay = Integer.parseInt(temp[2]);
        Calendar c = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over; day 32, for example,
        // becomes a day of the next month.
        c.set(mYear, mMonth, mDay);
        return c;
    }

    /**
     * Inverse of GetDateStr(String): token 1 is the ordinal day, token 2 the full month name and
     * token 3 the year, while token 0, the weekday, is ignored. Fewer than four tokens throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String GetDateFromString(String date, Context context) {
        // date format: weekday, day, month name, year separated by spaces
        String[] temp = date.split(" ");
        for (int i = 0; i < temp.length; i++) {
            System.out.println(temp[i]);
        }
        String mYear = temp[3];
        // An unmatched month name gives "" here, producing a string like yyyy--05.
        String mMonth = GetMonthNumber(temp[2], context);
        // Recovers the number from the ordinal text, so "3rd" becomes "03".
        String mDay = GetDayNumber(temp[1]);
        return mYear + "-" + mMonth + "-" + mDay;
    }

    /**
     * Writes the same form that GetDate reads, with the month unshifted, so a day survives
     * GetDate(GetDateFromCalendar(c)).
     */
    public static String GetDateFromCalendar(Calendar cal) {
        return (cal.get(Calendar.YEAR) + "-" + HomeScreenUtils.zeroPadded(cal.get(Calendar.MONTH)) +
                "-" + HomeScreenUtils.zeroPadded(cal.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Builds "weekday ordinal month year" from a hyphenated string. For example, month "00" and
     * day "2" give the weekday name, "2" plus the second ordinal suffix, months[0] and the year.
     */
    public static String GetDateStr(String sDate, Context context) {
        String[] temp = sDate.split("-");
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        c.set(Calendar.MONTH, Integer.parseInt(temp[1]));
        c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
        String dayMonth = getDayOfMonthStr(Integer.parseInt(temp[2]), context);
        // Integer.parseInt drops leading zeros, so "05" selects months[5].
        String month = GetMonthStr(Integer.parseInt(temp[1]), context);
        String year = temp[0];
        // The weekday is worked out from the whole date, since it depends on year, month and day
        // together.
        String weekDay = GetWeekDayStr(sDate, context);

        return weekDay + " " + dayMonth + " " + month + " " + year;
    }

    /**
     * Gives the same text as the String overload, read from the Calendar's own fields; the month
     * field is already zero-based.
     */
    public static String GetDateStr(Calendar cal, Context context) {
        String dayMonth = getDayOfMonthStr(cal.get(Calendar.DAY_OF_MONTH), context);
        String month = GetMonthStr(cal.get(Calendar.MONTH), context);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String weekDay = GetWeekDayStr(cal.get(Calendar.DAY_OF_WEEK), context);

        return weekDay + " " + dayMonth + " " + month + " " + year;
    }

    /**
     * A shorter form without the weekday: ordinal day, short month name, year.
     */
    public static String GetDateStrShort(String sDate, Context context) {
        String[] temp = sDate.split("-");
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        c.set(Calendar.MONTH, Integer.parseInt(temp[1]));
        c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
        String dayMonth = getDayOfMonthStr(Integer.parseInt(temp[2]), context);
        String month = GetMonthStrShort(Integer.parseInt(temp[1]), context);
        String year = temp[0];

        return dayMonth + " " + month + " " + year;
    }

    /**
     * Uses the String overload of GetMonthStr, which matches only the exact two-character forms
     * "00" to "11"; a month part such as "3" gives null, which the concatenation prints as the
     * text null.
     */
    public static String GetMonthYearStr(String date, Context context) {
        String[] temp = date.split("-");
        String month = GetMonthStr(temp[1], context);
        String year = temp[0];

        return month + " " + year;
    }

    /**
     * Maps 0..11 to the matching entry of the months array, and any other value leaves null. The
     * array must hold at least twelve names in January-first order to agree with Calendar's
     * months.
     */
    public static String GetMonthStr(int month, Context context) {
        String sMonth = null;
        Resources res = context.getResources();
        String[] months = res.getStringArray(R.array.months);
        switch (month) {
            case 0:
                sMonth = months[0];
                break;
            case 1:
                sMonth = months[1];
                break;
            case 2:
                sMonth = months[2];
                break;
            case 3:
                sMonth = months[3];
                break;
            case 4:
                sMonth = months[4];
                break;
            case 5:
                sMonth = months[5];
                break;
            case 6:
                sMonth = months[6];
                break;
            case 7:
                sMonth = months[7];
                break;
            case 8:
                sMonth = months[8];
                break;
            case 9:
                sMonth = months[9];
                break;
            case 10:
                sMonth = months[10];
                break;
            case 11:
                sMonth = months[11];
                break;
        }
        return sMonth;
    }

    /**
     * Matches the exact strings "00" through "11"; unpadded or out-of-range text returns null.
     */
    public static String GetMonthStr(String month, Context context) {
        Resources res = context.getResources();
        String[] months = res.getStringArray(R.array.months);
        String sMonth = month.equals("00") ? months[0] : month.equals("01") ? months[1] :
                month.equals("02") ? months[2] : month.equals("03") ? months[3] :
                month.equals("04") ? months[4] : month.equals("05") ? months[5] :
                        month.equals("06") ? months[6] : month.equals("07") ? months[7] :
                                month.equals("08") ? months[8] : month.equals("09") ? months[9] :
                                        month.equals("10") ? months[10] : month.equals("11") ? months[11] :
                                                null;
        return sMonth;
    }

    /**
     * Same as GetMonthStr(int), but over the short month names array.
     */
    public static String GetMonthStrShort(int month, Context context) {
        String sMonth = null;
        Resources res = context.getResources();
        String[] months = res.getStringArray(R.array.months_short);
        switch (month) {
            case 0:
                sMonth = months[0];
                break;
            case 1:
                sMonth = months[1];
                break;
            case 2:
                sMonth = months[2];
                break;
            case 3:
                sMonth = months[3];
                break;
            case 4:
                sMonth = months[4];
                break;
            case 5:
                sMonth = months[5];
                break;
            case 6:
                sMonth = months[6];
                break;
            case 7:
                sMonth = months[7];
                break;
            case 8:
                sMonth = months[8];
                break;
            case 9:
                sMonth = months[9];
                break;
            case 10:
                sMonth = months[10];
                break;
            case 11:
                sMonth = months[11];
                break;
        }
        return sMonth;
    }

    /**
     * Reverse of GetMonthStr: finds the index of a full month name and returns it as "00".."11".
     * The match is exact and case-sensitive, and an unknown name returns "".
     */
    public static String GetMonthNumber(String month, Context context) {
        String nMonth = "";
        Resources res = context.getResources();
        String[] months = res.getStringArray(R.array.months);

        if (month.equals(months[0])) {
            nMonth = "00";
        } else if (month.equals(months[1])) {
            nMonth = "01";
        } else if (month.equals(months[2])) {
            nMonth = "02";
        } else if (month.equals(months[3])) {
            nMonth = "03";
        } else if (month.equals(months[4])) {
            nMonth = "04";
        } else if (month.equals(months[5])) {
            nMonth = "05";
        } else if (month.equals(months[6])) {
            nMonth = "06";
        } else if (month.equals(months[7])) {
            nMonth = "07";
        } else if (month.equals(months[8])) {
            nMonth = "08";
        } else if (month.equals(months[9])) {
            nMonth = "09";
        } else if (month.equals(months[10])) {
            nMonth = "10";
        } else if (month.equals(months[11])) {
            nMonth = "11";
        }
        return nMonth;
    }

    /**
     * Same reverse lookup over the short month names, so it pairs with GetMonthStrShort.
     */
    public static String GetMonthNumberShort(String month, Context context) {
        String nMonth = "";
        Resources res = context.getResources();
        String[] months = res.getStringArray(R.array.months_short);

        if (month.equals(months[0])) {
            nMonth = "00";
        } else if (month.equals(months[1])) {
            nMonth = "01";
        } else if (month.equals(months[2])) {
            nMonth = "02";
        } else if (month.equals(months[3])) {
            nMonth = "03";
        } else if (month.equals(months[4])) {
            nMonth = "04";
        } else if (month.equals(months[5])) {
            nMonth = "05";
        } else if (month.equals(months[6])) {
            nMonth = "06";
        } else if (month.equals(months[7])) {
            nMonth = "07";
        } else if (month.equals(months[8])) {
            nMonth = "08";
        } else if (month.equals(months[9])) {
            nMonth = "09";
        } else if (month.equals(months[10])) {
            nMonth = "10";
        } else if (month.equals(months[11])) {
            nMonth = "11";
        }
        return nMonth;
    }

    /**
     * Pulls the day number out of text like "21st" by testing each of 1..31 as a substring. The
     * last hit wins, and since i rises, that is the longest number present. For "21st" the hits
     * are 1, 2 and 21, giving "21"; for "3rd" only 3 matches, giving "03". Text with no digits
     * returns "".
     */
    public static String GetDayNumber(String day) {
        String mDay = "";
        for (int i = 1; i < 32; i++) {
            if (day.contains(String.valueOf(i))) {
                // Pads single digits to the two-digit day form used in the hyphenated strings.
                if (i < 10) {
                    mDay = "0" + String.valueOf(i);
                } else {
                    mDay = String.valueOf(i);
                }
            }
        }
        return mDay;
    }

    /**
     * Builds a Calendar from the string, with the month zero-based, and hands its day of week to
     * the int overload.
     */
    private static String GetWeekDayStr(String sDate, Context context) {
        // date format yyyy-mm-dd
        String[] temp = sDate.split("-");
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        c.set(Calendar.MONTH, Integer.parseInt(temp[1]));
        c.set(Calendar.YEAR, Integer.parseInt(temp[0]));
        return GetWeekDayStr(c.get(Calendar.DAY_OF_WEEK), context);
    }

    /**
     * Calendar numbers Sunday as 1, but the array is Monday-first, so Monday maps to index 0 and
     * Sunday to 6; any value outside 1..7 returns null.
     */
    private static String GetWeekDayStr(int day, Context context) {
        String weekday = null;
        Resources res = context.getResources();
        String[] days = res.getStringArray(R.array.week_days);
        switch (day) {
            case Calendar.MONDAY:
                weekday = days[0];
                break;
            case Calendar.TUESDAY:
                weekday = days[1];
                break;
            case Calendar.WEDNESDAY:
                weekday = days[2];
                break;
            case Calendar.THURSDAY:
                weekday = days[3];
                break;
            case Calendar.FRIDAY:
                weekday = days[4];
                break;
            case Calendar.SATURDAY:
                weekday = days[5];
                break;
            case Calendar.SUNDAY:
                weekday = days[6];
                break;
        }
        return weekday;
    }

    /**
     * Uses the same Monday-first mapping as GetWeekDayStr(int), but over the week_mon array.
     */
    public static String GetWeekDayShortStr(int day, Context context) {
        String weekday = null;
        Resources res = context.getResources();
        String[] days = res.getStringArray(R.array.week_mon);
        switch (day) {
            case Calendar.MONDAY:
                weekday = days[0];
                break;
            case Calendar.TUESDAY:
                weekday = days[1];
                break;
            case Calendar.WEDNESDAY:
                weekday = days[2];
                break;
            case Calendar.THURSDAY:
                weekday = days[3];
                break;
            case Calendar.FRIDAY:
                weekday = days[4];
                break;
            case Calendar.SATURDAY:
                weekday = days[5];
                break;
            case Calendar.SUNDAY:
                weekday = days[6];
                break;
        }
        return weekday;
    }

    /**
     * Works like the private GetWeekDayStr(String) chain, but takes names from rota_days, with
     * Monday at index 0 and Sunday at 6.
     */
    public static String GetWeekDayRota(String sDate, Context context) {
        String weekday = null;
        // date format yyyy-mm-dd
        String[] temp = sDate.split("-");
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        c.set(Calendar.MONTH, Integer.parseInt(temp[1]));
        c.set(Calendar.YEAR, Integer.parseInt(temp[0]));

        // localise days
        Resources res = context.getResources();
        String[] days = res.getStringArray(R.array.rota_days);

        int day = c.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.MONDAY:
                weekday = days[0];
                break;
            case Calendar.TUESDAY:
                weekday = days[1];
                break;
            case Calendar.WEDNESDAY:
                weekday = days[2];
                break;
            case Calendar.THURSDAY:
                weekday = days[3];
                break;
            case Calendar.FRIDAY:
                weekday = days[4];
                break;
            case Calendar.SATURDAY:
                weekday = days[5];
                break;
            case Calendar.SUNDAY:
                weekday = days[6];
                break;
        }
        return weekday;
    }

    /**
     * Takes a zero-based month as text and returns the one before it, wrapping January to
     * December: "00" gives 11 and "05" gives 4, each then passed through zeroPadded.
     */
    public static String getPrevMonthStr(String month) {
        // month starts at 0
        int n = dateToInt(month);
        if (n == Calendar.JANUARY) {
            n = Calendar.DECEMBER;
        } else {
            n--;
        }
        return HomeScreenUtils.zeroPadded(n);
    }

    public static int dateToInt(String date) {
        int n;
        if (date.trim().substring(0).equals("0")) {
            n = Integer.valueOf(date.trim().substring(1));
        } else {
            // Integer.valueOf accepts leading zeros, so "05" gives 5.
            n = Integer.valueOf(date);
        }
        return n;
    }

    /**
     * Returns the day part of a hyphenated string as an int, so a string ending in -07 gives 7.
     */
    public static int getDateFromFullDateStr(String date) {
        // date in YYYY-MM-DD
        return (dateToInt(date.split("-")[2]));
    }

    /**
     * Returns the zero-based month before the given one, wrapping 0 (January) to 11 (December);
     * there is no range check, so any other value just drops by one.
     */
    public static int getPrevMonth(int month) {
        if (month == Calendar.JANUARY) {
            month = Calendar.DECEMBER;
        } else {
            month--;
        }
        return month;
    }

    /**
     * Returns the zero-based month after the given one, wrapping 11 to 0; any other value rises by
     * one.
     */
    public static int getNextMonth(int month) {
        if (month == Calendar.DECEMBER) {
            month = Calendar.JANUARY;
        } else {
            month++;
        }
        return month;
    }

    /**
     * Get date number in ordinal style e.g. 1st, 2nd, 3rd, 4th...
     *
     * @param day
     * @return date formated with ordinal e.g. 1st
     */
    public static String getDayOfMonthStr(int day, Context ctx) {
        String dayMonth;
        Resources res = ctx.getResources();
        String[] ordinal = res.getStringArray(R.array.ordinal);

        // Suffix index 0 serves 1, 21 and 31, index 1 serves 2 and 22, and index 2 serves 3 and
        // 23. Index 3 covers every other value, including 11, 12 and 13, so 12 gives "12" plus
        // ordinal[3]. The array needs at least four entries, and zero or negative days also fall
        // to index 3.
        switch (day) {
            case 1:
                dayMonth = "1" + ordinal[0];
                break;
            case 2:
                dayMonth = "2" + ordinal[1];
                break;
            case 3:
                dayMonth = "3" + ordinal[2];
                break;
            case 21:
                dayMonth = day + ordinal[0];
                break;
            case 22:
                dayMonth = day + ordinal[1];
                break;
            case 23:
                dayMonth = day + ordinal[2];
                break;
            case 31:
                dayMonth = day + ordinal[0];
                break;
            default:
                dayMonth = day + ordinal[3];
                break;
        }

        return dayMonth;
    }

}
