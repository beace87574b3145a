/*
 * Static date helpers built on SimpleDateFormat and Calendar, using the default locale and time
 * zone. They convert between strings and Date, read parts of today's date, reformat a date string,
 * and count the days between two dates.
 */
package com.telretor.foxinteraction.system.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Returns null when either argument is null or when the text does not parse with the format.
     */
    public static Date stringToDate(String date, String format) {
        Date dateConverted = null;

        if (date != null && format != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            try {
                dateConverted = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return dateConverted;
    }

    public static String dateToString(Date date, String format) {
        String dateFormatted = null;

        if (date != null && format != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            dateFormatted = sdf.format(date);
        }

        return dateFormatted;
    }

    public static Date currentDate() {
        return currentDate("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Month gets +1 because Calendar.MONTH counts from 0. No field is zero-padded, yet parsing
     * still accepts single digits. With the default pattern the trailing milliseconds are not
     * consumed, so the result keeps only whole seconds.
     */
    public static Date currentDate(String pattern) {
        Calendar calendar = Calendar.getInstance();

        String currentDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " +
                calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "." +
                calendar.get(Calendar.MILLISECOND);

        return stringToDate(currentDate, pattern);
    }

    public static String getDay() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day =calendar.get(Calendar.DAY_OF_MONTH);

        return String.valueOf(day);
    }

    public static String getMonth() {
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.getDefault(), "%tB", calendar);
    }

    /**
     * Calendar.MONTH runs from 0 to 11, so it indexes the table directly; for example, 8 gives
     * "09".
     */
    public static String getNumberMonth() {
        final String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        return months[month];
    }

    public static String getYear() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    public static String getDateTime(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * date must parse with oldFormat, because a null from stringToDate makes format throw.
     */
    public static String transformFormat(String date, String oldFormat, String newFormat) {
        Date dateParsed = DateUtils.stringToDate(date, oldFormat);
        SimpleDateFormat sdf = new SimpleDateFormat(newFormat);
        String dateFormatted = sdf.format(dateParsed);

        return dateFormatted;
    }

    /**
     * Whole days are truncated before one is added. Example: 36 hours apart gives 1 + 1 = 2, the
     * same instant gives 1, and date2 30 hours before date1 gives -1 + 1 = 0.
     */
    public static int getDifferenceDays(Date date1, Date date2) {
        long duration = date2.getTime() - date1.getTime();
        long days = TimeUnit.MILLISECONDS.toDays(duration);

        return (int)(days+1); //Add current day
    }
}
