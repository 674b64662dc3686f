/*
 * Robolectric test that a session reminder produces a notification with the session's title and
 * that tapping it from a fresh start opens the event on that session's detail screen. AsyncTasks
 * run on the calling thread, so background work finishes before the next line runs. The test
 * schedules a reminder and replays the saved alarm intent through SessionNotificationReceiver. It
 * then replays the notification's content intent through EventsListActivity and the MainActivity
 * it starts. The events JSON and several helpers come from FavoritesTest.
 */
package com.meldavo.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldavo.R;
import com.meldavo.TestEvents;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesTest;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.EventsListActivity;
import com.meldavo.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SessionNotificationReceiverTest {

    @Before
    public void runTasksInPlace() {
        // Every AsyncTask executes at once on the thread that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    @Test
    public void reminderShowsTheSessionsNameAndItsTapOpensTheSession() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The start time is one hour (3,600,000 ms) from now, so the reminder lies in the future.
        // The content row is written before the event is opened.
        FavoritesTest.content("INSERT INTO SESSION (uuid, title, start_time_epoch) VALUES ('s1', 'Keynote', '"
                + (System.currentTimeMillis() + 3600000) + "')");
        TestEvents.open(FavoritesTest.EVENTS, 0);
        SessionReminderManager.getInstance(app).createSessionReminders("s1");

        // The first scheduled reminder's PendingIntent holds the intent the alarm would fire, and
        // delivering it to onReceive replays the alarm.
        Intent alarm = shadowOf(FavoritesTest.reminders().get(0).operation).getSavedIntent();
        new SessionNotificationReceiver().onReceive(app, alarm);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Keynote", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // A tap from a fresh start: the event opens on the session.
        TestEvents.reset();
        // The notification's PendingIntent is launched into EventsListActivity, which must pick
        // the event and start MainActivity itself.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class, tap).setup().get();
        Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("fair", EventsManager.getInstance().getCurrentEvent().getIdentifier());

        // The started intent is replayed in a new MainActivity, and FavoritesTest.idle lets the
        // session's fragment reach the container.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        FavoritesTest.idle();
        BaseFragment shown = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(DetailViewWithSectionsFragment.class, shown.getClass());
        assertEquals("meglink://SESSION/s1", shown.getFragmentMegLink());
    }
}
