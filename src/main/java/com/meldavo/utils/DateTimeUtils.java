package com.meldavo.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times of the content database. Stored times are epoch milliseconds; they are shown
 * in the current event's time zone, or the device's when no event is current.
 */
public class DateTimeUtils {

    private static final int[] DATE_STYLES = { DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT };

    /**
     * A Calendar in the event's time zone for a stored time in epoch milliseconds as text; null
     * when the text is empty or no number.
     */
    public static Calendar parseDatabaseTimeToCalendar(String epochMillis) {
        if (TextUtils.isEmpty(epochMillis)) {
            return null;
        }
        long millis;
        try {
            millis = Long.parseLong(epochMillis.trim());
        } catch (NumberFormatException e) {
            try {
                millis = (long) Double.parseDouble(epochMillis.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
        Calendar calendar = Calendar.getInstance(getEventTimeZone());
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** The day of the time in the event's time zone, written out in full for the locale. */
    public static String getFormattedDate(Context context, long millis) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, getLocale(context));
        dateFormat.setTimeZone(getEventTimeZone());
        return dateFormat.format(new Date(millis));
    }

    /** True when the device shows times with AM/PM. */
    public static boolean is12HoursFormat(Context context) {
        return !android.text.format.DateFormat.is24HourFormat(context);
    }

    /** The android.text.format.DateFormat pattern of a session's start or end time in lists. */
    public static String getSessionTimePattern(Context context) {
        return is12HoursFormat(context) ? "h:mm a" : "HH:mm";
    }

    /**
     * The android.text.format.DateFormat pattern of a session time section: the weekday and the
     * time, so equal texts mean the same section.
     */
    public static String getSessionSectionTimePattern(Context context) {
        return "EEEE, " + getSessionTimePattern(context);
    }

    /**
     * True when the whole text is a date in one of the locale's date formats (as getFormattedDate
     * writes), false for times, numbers and other text.
     */
    public static boolean isDateString(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String value = text.trim();
        for (int style : DATE_STYLES) {
            DateFormat dateFormat = DateFormat.getDateInstance(style, Locale.getDefault());
            dateFormat.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the calendar app's new-event screen with the title, the times and the row bottom
     * (the session's place) as location. Missing times are left for the user to fill in.
     */
    public static void addToCalendar(Context context, Calendar start, Calendar end, String title, String rowBottom) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        if (start != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTimeInMillis());
        }
        if (end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        }
        intent.putExtra(CalendarContract.Events.TITLE, title);
        if (!TextUtils.isEmpty(rowBottom)) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, rowBottom);
        }
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, getEventTimeZone().getID());
        Utils.startExternalActivity(context, intent);
    }

    private static TimeZone getEventTimeZone() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        TimeZone timeZone = event != null ? event.getTimeZone() : null;
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    private static Locale getLocale(Context context) {
        if (context != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }
}
