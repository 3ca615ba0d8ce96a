/*
 * Date helpers that format the current year or month and take the weekday label or the day of
 * month from "yyyy-MM-dd HH:mm:ss" strings, using the default time zone. A string that fails to
 * parse gives "" after its stack trace is printed.
 */
package sany.com.shouhuannew.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilsDate {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1 and Saturday
     * as 7.
     */
    private static String[] weeks = {"周天", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 当前年份,4位
     */
    public static String getNowYY() {
        return new SimpleDateFormat("yyyy").format(new Date());
    }

    /**
     * 当前月份,2位
     */
    public static String getNowMM() {
        return new SimpleDateFormat("MM").format(new Date());
    }

    /**
     * 记录日期(yyyy-MM-dd HH:mm:ss)是星期几,周天 周一 ... 周六
     */
    public static String getWeeks(String create_date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // DateFormat.parse(String) needs only a leading match, so text after the seconds is
            // ignored. An input with no date at its start throws.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(create_date));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // Example: DAY_OF_WEEK 1 (Sunday) gives index 0, and 7 (Saturday) gives index 6.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 记录日期(yyyy-MM-dd HH:mm:ss)是几号,01 到 31
     */
    public static String getday(String create_date) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(create_date);
            // Re-formats the parsed date with "dd", so day 5 comes back as "05".
            return new SimpleDateFormat("dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
