/*
 * Handles two intent actions and ignores any other: a close action cancels the notification with
 * the given id, and a show action posts a reminder built from the intent's session and event
 * extras. The same integer id keys the notification and its pending intent.
 */
package com.meldavo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.meldavo.ApplicationManager;
import com.meldavo.Constants;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.main.EventsListActivity;

/**
 * Shows a favourite session's reminder when its alarm fires, and removes it on the close request.
 * Tapping the reminder opens the app on the session's meglink.
 */
public class SessionNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id defaults to 0, so such intents all share one notification slot.
        int id = intent.getIntExtra(Constants.NOTIFICATION_SESSION_ID, 0);
        if (Constants.NOTIFICATION_CLOSE_SESSION.equals(intent.getAction())) {
            manager.cancel(id);
        } else if (Constants.NOTIFICATION_SESSION_SHOW.equals(intent.getAction())) {
            Intent open = new Intent(context, EventsListActivity.class);
            open.setAction(Constants.NOTIFICATION_OPEN_SESSION);
            // The link is built from the event identifier and session uuid extras and read by
            // EventsListActivity under the open-session action.
            open.putExtra(Constants.EXTRA_URL, SessionReminderManager.getMeglinkFromUuid(
                    intent.getStringExtra(Constants.NOTIFICATION_SESSION_EVENT_IDENTIFIER),
                    intent.getStringExtra(Constants.NOTIFICATION_SESSION_UUID)));
            // The id doubles as the pending intent's request code, so each session keeps its own
            // intent and FLAG_UPDATE_CURRENT refreshes its extras.
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(ApplicationManager.getApplicationIconInt())
                    .setLargeIcon(BitmapFactory.decodeFile(intent.getStringExtra(Constants.NOTIFICATION_SESSION_EVENT_ICON)))
                    .setContentTitle(intent.getStringExtra(Constants.NOTIFICATION_SESSION_NAME))
                    .setContentText(intent.getStringExtra(Constants.NOTIFICATION_SESSION_EVENT_NAME))
                    .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build();
            // Posting under an id already shown replaces that reminder instead of adding a second
            // one.
            manager.notify(id, notification);
        }
    }
}
