package com.meldavo.ngn.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 time stamps, as the networking API exchanges them.
 */
public class ISO8601 {

    /** The current time in UTC, e.g. "2026-05-04T09:30:00Z". */
    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
