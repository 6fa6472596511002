/*
 * Turns dates into display texts in the device's date and time formats, reads the server's UTC
 * timestamps, and does the small date arithmetic that the caches and refresh throttles need. Every
 * formatter is created per call, so none is shared between threads.
 */
package fax.app;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts for the screens (in the user's date and time format) and the date steps the refresh
 * windows and caches use.
 */
public class DateFormatter {
    /** The server's date texts: UTC, e.g. "2024-05-01T08:30:00Z". */
    static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * The date and time in the device's formats; "" for null.
     */
    public static String format(Context context, Date date) {
        if (date == null) {
            return "";
        }
        DateFormat day = android.text.format.DateFormat.getDateFormat(context);
        DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
        // The result is the device's short date, one space, then its time, in the device's own
        // zone.
        return day.format(date) + " " + time.format(date);
    }

    /**
     * The plan's cut-off moment, date and time, in the given zone (e.g. "GMT+8").
     */
    public static String formatCutOffDate(Context context, Date date, String timeZone) {
        DateFormat day = android.text.format.DateFormat.getDateFormat(context);
        DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
        // Both formats need the zone. An unknown zone id makes TimeZone.getTimeZone fall back to
        // GMT rather than fail.
        day.setTimeZone(TimeZone.getTimeZone(timeZone));
        time.setTimeZone(TimeZone.getTimeZone(timeZone));
        return day.format(date) + " " + time.format(date);
    }

    /**
     * The calendar day of date in the given zone.
     */
    public static String formatDate(Context context, Date date, String timeZone) {
        DateFormat day = android.text.format.DateFormat.getDateFormat(context);
        day.setTimeZone(TimeZone.getTimeZone(timeZone));
        return day.format(date);
    }

    /**
     * Reads a server date text (UTC); null when text is null or not a date.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // The pattern has no zone letter, so a trailing "Z" is never read: parse stops after the
        // seconds and ignores the rest, and setting UTC gives the missing zone.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Milliseconds since 1970 as a Date.
     */
    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static Date addDays(Date date, int days) {
        // Calendar arithmetic in the default zone, so a day added across a daylight-saving change
        // keeps the wall-clock time rather than adding exactly 24 hours.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The step of the refresh throttles: minutes. */
    public static Date add(Date date, int minutes) {
        // Plain millisecond arithmetic with no calendar: 90 minutes adds 5,400,000 ms, and the
        // long multiplier keeps large minute counts from overflowing int.
        return new Date(date.getTime() + minutes * 60000L);
    }

    public static Date subtractDays(Date date, int days) {
        return addDays(date, -days);
    }

    /**
     * When something stored at updatedAt goes stale: seconds later (0: at once).
     */
    public static Date expiryDate(Date updatedAt, int seconds) {
        // The product is computed in long: 3600 seconds adds 3,600,000 ms, and negative seconds
        // give a moment before updatedAt.
        return new Date(updatedAt.getTime() + seconds * 1000L);
    }
}
