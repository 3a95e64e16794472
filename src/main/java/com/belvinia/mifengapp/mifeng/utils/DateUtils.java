/*
 * Converts between Unix timestamps in seconds and Date objects or "yyyy-MM-dd" strings. Each call
 * makes a fresh SimpleDateFormat in the device's default time zone.
 */
package com.belvinia.mifengapp.mifeng.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Formats and re-parses at minute precision, which drops seconds and milliseconds. Example: 90
     * becomes 90000 ms and comes back as the Date at 60000 ms. A null input is treated as 0, the
     * epoch.
     */
    public static Date timestampToDate(Long time) {
        if (time == null)
            time = 0L;
        time = time * 1000;
        Date d = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (time != null) {
            try {
                d = sdf.parse(sdf.format(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * Null gives an empty string; otherwise seconds are scaled to milliseconds and shown as the
     * local calendar day.
     */
    public static String timestampToDateString(Long time) {
        String str = "";
        if (time != null) {
            time = time * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (time != null) {
                try {
                    str = sdf.format(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Integer division truncates to whole seconds, so 1500 ms gives 1.
     */
    public static Integer dateToTimestamp(Date date) {
        return date == null ? null : (int) (date.getTime() / 1000);
    }

    public static Integer dateStringToTimestamp(String dateStr) {
        Date date = parseDate(dateStr);
        return date == null ? null : dateToTimestamp(date);
    }

    /**
     * Returns null when the text does not begin with a parsable date. DateFormat.parse(String)
     * need not consume the whole string, so trailing text after a valid date is ignored.
     */
    public static Date parseDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

}
