/*
 * Formats the current time in the stored form, parses stored and RSS dates, and words a date
 * relative to now.
 */
package com.vallevex.soccer.player.wallpaper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DateUtils {

    /**
     * The stored form, which sorts as text in date order.
     */
    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String RSS_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private DateUtils() { }

    static String getCurrentDateString() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // digits and names the same on every device.
        return new SimpleDateFormat(STORED_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Reads the stored form and RSS dates; null for anything else.
     */
    static Date parseDate(String text) {
        for (String format : new String[] { STORED_FORMAT, RSS_FORMAT }) {
            try {
                // Each form is tried in order, the stored form first.
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException e) {
                // Try the next form.
            }
        }
        return null;
    }

    static String formatElapsed(Date date, Date now) {
        // Minute resolution: spans under a minute are not shown in seconds.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
