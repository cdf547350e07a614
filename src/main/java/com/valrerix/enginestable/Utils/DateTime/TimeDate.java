/*
 * Formats the current moment as 24-hour time followed by day, month and year, using the device's
 * default locale. The second variant uses hyphens instead of colons in the time part.
 */
package com.valrerix.enginestable.Utils.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDate {

    private static String dateFormat = "HH:mm:ss dd-MM-yyyy";
    private static String dateFormatNS = "HH-mm-ss dd-MM-yyyy";

    public static String getCurrentTime() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Date now = new Date();
        String strDate = null;
        strDate = sdf.format(now);
        return strDate;
    }

    public static String getCurrentTimeNonSpecialC() {
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormatNS, Locale.getDefault());
        Date now = new Date();
        String strDate = null;
        strDate = sdf.format(now);
        return strDate;
    }
}
