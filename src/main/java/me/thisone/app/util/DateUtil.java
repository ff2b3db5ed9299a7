/*
 * Converts between dates and strings using the shared Constants.birthdaySdf pattern, so formatting
 * and parsing here always agree on one format.
 */
package me.thisone.app.util;

import android.util.Log;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import me.thisone.app.common.Constants;

public class DateUtil {
    public final static String TAG = DateUtil.class.getSimpleName();

    /**
     * month is zero-based as Calendar expects, so (2000, 0, 15) is January 15. The time of day is
     * kept from the current moment.
     */
    public static String formateDateString(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return formateDateString(calendar);
    }

    public static String formateDateString(Calendar calendar) {
        return Constants.birthdaySdf.format(calendar.getTime());
    }

    public static String formateDateString(long ms) {
        Date date = new Date(ms);
        return Constants.birthdaySdf.format(date);
    }

    /**
     * If the string cannot be parsed, the error is logged and the returned calendar still holds
     * the current date and time.
     */
    public static Calendar parseDateStrToCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = Constants.birthdaySdf.parse(dateTime);
            Log.d(TAG, Constants.birthdaySdf.format(date));
            calendar.setTime(date);
        } catch (ParseException e) {
            Log.e(TAG, "date parse faled", e);
        }

        return calendar;
    }
}
