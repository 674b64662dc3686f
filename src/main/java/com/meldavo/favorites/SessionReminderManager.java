package com.meldavo.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.receiver.SessionNotificationReceiver;
import com.meldavo.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Schedules session reminders as AlarmManager broadcasts to SessionNotificationReceiver, which
 * also receives the matching close requests.
 */
public class SessionReminderManager {

    private static final String REMINDER_IDS = "session_reminder_ids";

    static SessionReminderManager instance;
    Context context;
    /**
     * Kept in the "session_reminder_ids" preferences too, so the ids of alarms set before a restart
     * are known and those alarms can be cancelled.
     */
    private HashMap<String, Integer> sessionReminderIDs = new HashMap<>(); // A HashMap to keep track of the notification id with each Session UUID

    public SessionReminderManager(Context context) {
        this.context = context;
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(REMINDER_IDS, Context.MODE_PRIVATE).getAll().entrySet()) {
            sessionReminderIDs.put(entry.getKey(), (Integer) entry.getValue());
        }
    }

    /**
     * Lazy and unsynchronized. The first context passed is kept.
     */
    public static SessionReminderManager getInstance(Context context) {
        if(instance == null) {
            instance = new SessionReminderManager(context);
        }

        return instance;
    }

    public boolean isSessionRemindersEnabled() {
        return CurrentEventConfigurationProvider.isSessionRemindersEnabled();
    }

    /**
     * The id must be stored before scheduling, because scheduling reads it back and unboxes it.
     * Ids fall in 0..999 and differ from the ids of the other sessions, since each is its alarm's
     * request code. Calling again replaces the id for that session.
     */
    public void createSessionReminders(String sessionUuid) {
        int id;
        do {
            id = new Random().nextInt(1000);
        } while (sessionReminderIDs.containsValue(id) && sessionReminderIDs.size() < 1000);
        sessionReminderIDs.put(sessionUuid, id);
        context.getSharedPreferences(REMINDER_IDS, Context.MODE_PRIVATE).edit().putInt(sessionUuid, id).apply();
        createScheduledSessionReminderNotification(sessionUuid);
    }

    /**
     * Expects comma-separated uuids. For each one it cancels the pending reminder alarm and
     * schedules a close broadcast carrying the stored notification id, which is null when no id is
     * known (then no alarm can be found).
     */
    public void deleteSessionReminder(String uuids) {
        String[] uuidsArray = uuids.split(",");

        for (String uuid : uuidsArray) {
            Intent removeIntent = new Intent(context, SessionNotificationReceiver.class);
            removeIntent.setAction("com.meldavo.NOTIFICATION_CLOSE_SESSION");
            removeIntent.putExtra("NOTIFICATION_SESSION_ID", sessionReminderIDs.get(uuid));
            removeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Integer id = sessionReminderIDs.get(uuid);
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id != null ? id : 0, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (id != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, id,
                        new Intent(context, SessionNotificationReceiver.class).setAction("com.meldavo.NOTIFICATION_SESSION_SHOW"), PendingIntent.FLAG_UPDATE_CURRENT));
            }
            long firstTime = 0;
            Calendar c = Calendar.getInstance();
            // The close broadcast is due one second from now.
            c.add(Calendar.SECOND, 1);
            firstTime = c.getTimeInMillis();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);
        }
    }

    /**
     * Covers every session currently marked as favorite.
     */
    public void deleteSesssionReminders() {
        String uuids = FavoritesManager.getInstance(context).getFavoriteUuidsStringForEntity(DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
        deleteSessionReminder(uuids);
    }

    /**
     * Only sessions that have not started get a reminder. START_TIME_EPOCH is compared with
     * currentTimeMillis, so it is read as milliseconds. The alarm fires the configured number of
     * minutes early: a 10:00 start with a 15-minute interval alarms at 09:45. A reminder time
     * already past fires immediately.
     */
    private void createScheduledSessionReminderNotification(String sessionUuid) {
        Cursor c = DBQueriesProvider.getSessionQuery(context, null, sessionUuid, EntityColumns.UUID).toCursor(context);

        if(c != null) {
            if(c.moveToFirst()) {
                ContentValues sessionValues = new ContentValues();
                DatabaseUtils.copyCursorToContentValues(c, sessionValues);
                String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
                String sessionName = c.getString(c.getColumnIndex(EntityColumns.TITLE));

                if(startTimeString != null && Long.parseLong(startTimeString) >= System.currentTimeMillis()) {
                    Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
                    startTime.add(Calendar.MINUTE, -CurrentEventConfigurationProvider.getSessionReminderInterval());
                    setSessionReminderAlarm(context, startTime.getTimeInMillis(), sessionName, sessionReminderIDs.get(sessionUuid), sessionUuid);
                }
            }

            c.close();
        }

    }

    /**
     * id is a primitive, so the caller's Integer must not be null.
     */
    private void setSessionReminderAlarm(final Context context, long millis, String sessionName, int id, String uuid) {
        Intent alarmIntent = new Intent(context, SessionNotificationReceiver.class);
        alarmIntent.putExtra("NOTIFICATION_SESSION_NAME", sessionName);
        alarmIntent.putExtra("NOTIFICATION_SESSION_ID", id);
        alarmIntent.putExtra("NOTIFICATION_SESSION_UUID", uuid);
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_NAME", CurrentEventConfigurationProvider.getEventDisplayName());
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_IDENTIFIER", EventsManager.getInstance().getCurrentEvent().getIdentifier());
        alarmIntent.putExtra("NOTIFICATION_SESSION_EVENT_ICON", CurrentEventConfigurationProvider.getEventIconFilePath());
        alarmIntent.setAction("com.meldavo.NOTIFICATION_SESSION_SHOW");

        // The per-session id is the request code, so each session keeps its own alarm.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, millis, mAlarmSender);
    }

    public static String getMeglinkFromUuid(String eventIdentifier, String uuid) {
        return "meglink://events/" + eventIdentifier + "/SESSION/" + uuid;
    }

}
