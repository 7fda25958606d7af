package com.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. The stored (server) form is yyyy-MM-dd and the shown form is dd-MM-yyyy;
 * unpadded input such as "5-3-2024" is read too. Text that cannot be read comes back unchanged
 * (null as ""), a Date that cannot be read comes back null, and nothing here throws.
 */
public class ConvertDate {
    static final String YMD = "yyyy-MM-dd";
    static final String DMY = "dd-MM-yyyy";

    static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            // A trailing time part, e.g. "2024-03-05 10:30:00", is ignored.
            return format.parse(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    static String convert(String text, String from, String to) {
        Date date = parse(text, from);
        if (date == null) {
            return text == null ? "" : text;
        }
        return format(date, to);
    }

    /** "yyyy-MM-dd" with or without a time part to the date only, "dd-MM-yyyy". */
    public static String yyTOdd2(String text) {
        return convert(text, YMD, DMY);
    }

    /** "dd-MM-yyyy" or "d-M-yyyy" to "yyyy-MM-dd". */
    public static String ddTOyy2(String text) {
        return convert(text, DMY, YMD);
    }

    /** "d-M-yyyy" to the padded "dd-MM-yyyy". */
    public static String sameDMY(String text) {
        return convert(text, DMY, DMY);
    }

    /** "yyyy-M-d" to the padded "yyyy-MM-dd"; padded text stays the same. */
    public static String sameYMD(String text) {
        return convert(text, YMD, YMD);
    }

    /** Gives "yyyy-MM-dd", the form of the calendar keys built by sameYMD that it is compared with. */
    public static String yyTOdd3(String text) {
        return convert(text, YMD, YMD);
    }

    public static String getDateToYMD(Date date) {
        return format(date, YMD);
    }

    public static String getDateToDMY(Date date) {
        return format(date, DMY);
    }

    public static Date getDateFromDMY(String text) {
        return parse(text, DMY);
    }

    public static Date getDateFromYMD(String text) {
        return parse(text, YMD);
    }

    /** The "yyyy-MM-dd" date moved by the given number of days, e.g. ("2024-02-28", 2) gives "2024-03-01". */
    public static String getDayByValue(String text, int days) {
        Date date = parse(text, YMD);
        if (date == null) {
            return text == null ? "" : text;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), YMD);
    }

    /** Today as "dd-MM-yyyy". */
    public static String getCurrendDate() {
        return format(new Date(), DMY);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** "yyyy-MM-dd" to a header text such as "05 March 2024". */
    public static String yyTODayMonthYear(String text) {
        return convert(text, YMD, "dd MMMM yyyy");
    }

    /** "yyyy-MM-dd" to the weekday name, e.g. "Tuesday". */
    public static String yyTODayName(String text) {
        return convert(text, YMD, "EEEE");
    }
}
