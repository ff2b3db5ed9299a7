/*
 * Provides blank-string checks and formats milliseconds as an "HH : MM : SS" countdown.
 */
package me.thisone.app.util;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() < 1;
    }

    /**
     * Leftover milliseconds are dropped and hours do not wrap at 24. For example, 3,725,400 ms is
     * 3725 s, which gives "01 : 02 : 05".
     */
    public static String changeMillsToCountDownStr(long mills) {
        long seconds = mills / 1000;

        long toHour = seconds / 3600;
        long toMinute = (seconds % 3600) / 60;
        long toSecond = seconds % 60;

        return String.format("%02d : %02d : %02d", toHour, toMinute, toSecond);
    }
}
