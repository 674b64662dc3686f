/*
 * Robolectric tests for the favourites, notes, session reminders and My plan screen of the "fair"
 * event. Each test opens an event through TestEvents, and the @After hook resets it. The @Before
 * hook runs AsyncTask work inline unless a test swaps the executor. The shared helpers build the
 * fair's content DB, drain the main looper, collect the scheduled show-reminder alarms and reach
 * the My plan view. Persistence is checked by resetting TestEvents, reopening the same event and
 * asking freshly fetched managers what they hold.
 */
package com.meldavo.favorites;

import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestContent;
import com.meldavo.TestEvents;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Two events: index 0, "fair", sets delete_favorites, session_reminders, a reminder_minutes of
     * 10 and a tab order of booth, session, product; index 1, "expo", sets none of these. Tests
     * pick one by passing its index to TestEvents.open.
     */
    public static final String EVENTS = "[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"delete_favorites\":true,"
            + "\"session_reminders\":true,\"reminder_minutes\":10,\"favorites_tabs_order\":[\"BOOTH\",\"SESSION\",\"PRODUCT\"]},"
            + "{\"identifier\":\"expo\",\"uuid\":\"e2\",\"name\":\"Autumn Expo\"}]";

    /**
     * Makes every AsyncTask's work run on the calling thread as soon as it is executed, so a save
     * or load is done before the next statement. The test about a save already in progress
     * replaces this executor with a queue.
     */
    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() throws Exception {
        // Also used in the middle of tests, before reopening the same event, so that the asserts
        // read what was stored rather than what a live manager still holds.
        TestEvents.reset();
    }

    /** Writes the "fair" event's content DB: its schema, then the statements. */
    public static void content(String... statements) throws Exception {
        // The statements run in the given order after the schema is in place, so each INSERT can
        // target the tables the helper created.
        SQLiteDatabase db = TestContent.open("fair");
        // A statement that fails throws out of this method before close is reached.
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.close();
    }

    public static void idle() {
        // In paused looper mode, posted UI work and callbacks are delivered only when the main
        // looper is drained like this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The show-reminder alarms scheduled now. */
    public static List<ScheduledAlarm> reminders() {
        // Collects only the alarms whose PendingIntent carries the show-session action. Other
        // alarms the app schedules therefore do not change the counts the tests assert.
        List<ScheduledAlarm> shows = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.meldavo.NOTIFICATION_SESSION_SHOW".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shows.add(alarm);
            }
        }
        return shows;
    }

    @Test
    public void favouritesAndNotesComeBackAfterARestartInTheirEventOnly() throws Exception {
        TestEvents.open(EVENTS, 0);
        idle();
        // setup() brings the activity to resumed, so the pause below can run its save, and the
        // idle lets that save finish before the reset.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FavoritesManager.getInstance(null).addItemToFavorites(SESSION, "s1");
        NotesManager.getInstance(null).addNoteForItem(BOOTH, "b1", "Acme", "Ask for samples");
        controller.pause();
        idle();

        // After the reset the managers are fetched again, so s1 and the note can only come back
        // from what the event stored.
        TestEvents.reset();
        TestEvents.open(EVENTS, 0);
        assertTrue(FavoritesManager.getInstance(null).itemIsInFavorites(SESSION, "s1"));
        assertEquals("Ask for samples", NotesManager.getInstance(null).getNoteBodyForItem(BOOTH, "b1"));

        // Index 1 opens expo, which must not see the fair's favourite or note.
        TestEvents.open(EVENTS, 1);
        assertFalse(FavoritesManager.getInstance(null).itemIsInFavorites(SESSION, "s1"));
        assertNull(NotesManager.getInstance(null).getNoteBodyForItem(BOOTH, "b1"));
    }

    @Test
    public void aFavouriteAndANoteAddedWhileTheSaveRunsAreSavedToo() throws Exception {
        // Each AsyncTask's background work is collected in writes instead of running, so the test
        // decides when each write happens.
        List<Runnable> writes = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        // the event's first opening saves its favourites and notes; their writes run, and the
        // tasks have not finished yet
        TestEvents.open(EVENTS, 0);
        // Runs and drops the writes from the first opening. Their results are still waiting on the
        // main looper, so that save counts as unfinished when s1 and the note are added.
        writes.forEach(Runnable::run);
        writes.clear();
        FavoritesManager.getInstance(null).addItemToFavorites(SESSION, "s1");
        NotesManager.getInstance(null).addNoteForItem(BOOTH, "b1", "Acme", "Ask for samples");
        // A second save starts while the first is unfinished. The idle lets the first tasks
        // complete and queues the new writes, which then run before a last idle delivers their
        // results.
        FavoritesManager.getInstance(null).storeFavoritesAndNotesToDisk();
        idle();
        writes.forEach(Runnable::run);
        idle();

        // The reopen must find both s1 and the note, so neither addition may be lost to the save
        // that was already under way.
        TestEvents.reset();
        TestEvents.open(EVENTS, 0);
        assertTrue(FavoritesManager.getInstance(null).itemIsInFavorites(SESSION, "s1"));
        assertEquals("Ask for samples", NotesManager.getInstance(null).getNoteBodyForItem(BOOTH, "b1"));
    }

    /** Opens My plan on a favourite session (with its reminder) and a favourite, noted exhibitor. */
    static MainActivity openMyPlan() throws Exception {
        // The session starts an hour ahead. With the fair's ten-minute lead its reminder falls at
        // now plus 3000000 ms, still in the future, so an alarm is scheduled.
        long start = System.currentTimeMillis() + 3600000;
        content("INSERT INTO EVENT (name) VALUES ('Spring Fair')",
                "INSERT INTO SESSION (uuid, title, start_time_epoch, end_time_epoch) VALUES ('s1', 'Keynote', '" + start + "', '" + (start + 3600000) + "')",
                "INSERT INTO BOOTH (uuid, title) VALUES ('b1', 'Acme')");
        TestEvents.open(EVENTS, 0);
        idle();
        FavoritesManager.getInstance(null).addItemToFavorites(SESSION, "s1");
        FavoritesManager.getInstance(null).addItemToFavorites(BOOTH, "b1");
        NotesManager.getInstance(null).addNoteForItem(BOOTH, "b1", "Acme", "Ask for samples");
        // Creates the one show-reminder alarm that the delete-all test later expects to be
        // cancelled.
        SessionReminderManager.getInstance(RuntimeEnvironment.getApplication()).createSessionReminders("s1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The favourites collection meglink shows My plan in fragment_container.
        FragmentLauncher.handleMeglink(activity, null, "meglink://favorites/collection", 0, null);
        idle();
        return activity;
    }

    static View myPlan(MainActivity activity) {
        // Root view of whichever fragment fills fragment_container, which is My plan once
        // openMyPlan has idled.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void myPlanHasATabPerFavouritedEntityAndDeleteAllEmptiesItAndCancelsTheReminders() throws Exception {
        MainActivity activity = openMyPlan();
        // The tab strip is the first child of horizontalListView. One tab appears per entity type
        // with favourites, in the fair's favorites_tabs_order, so PRODUCT, which has none, gets no
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) myPlan(activity).findViewById(R.id.horizontalListView)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Exhibitors", ((TextView) tabs.getChildAt(0).findViewById(R.id.radio)).getText().toString());
        assertEquals("Sessions", ((TextView) tabs.getChildAt(1).findViewById(R.id.radio)).getText().toString());
        assertEquals(1, reminders().size());
        // as after a restart: the reminder's alarm is found through the stored ids
        SessionReminderManager.instance = null;

        // Delete-all asks for confirmation, and pressing the dialog's positive button carries it
        // out.
        shadowOf(activity).clickMenuItem(R.id.deleteMyPlan);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // With nothing left, the empty message replaces the tabs and the favourite count is zero.
        // The alarm is also gone, although the reminder manager was replaced before deleting.
        assertEquals(View.VISIBLE, myPlan(activity).findViewById(R.id.emptyScreenMessage).getVisibility());
        assertEquals(View.GONE, myPlan(activity).findViewById(R.id.tabsScreen).getVisibility());
        assertEquals(0, FavoritesManager.getInstance(null).getFavoritesCount());
        assertEquals(0, reminders().size());
    }

    @Test
    public void exportSendsEachFavouritesTitleAndItsNote() throws Exception {
        MainActivity activity = openMyPlan();

        // Share starts an ACTION_SEND intent, and its text must hold each favourite's title plus
        // the exhibitor's note.
        shadowOf(activity).clickMenuItem(R.id.share);
        idle();

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Passing the whole text as the assertion message shows what was sent when a check fails.
        assertTrue(text, text.contains("Keynote"));
        assertTrue(text, text.contains("Acme"));
        assertTrue(text, text.contains("Ask for samples"));
    }

    @Test
    public void twoFavouriteSessionsGetTwoAlarmsAtStartMinusTheIntervalAndAPastOneNone() throws Exception {
        // Two sessions start two and three hours ahead, and s0 started an hour ago. For example,
        // s1 at now+7200000 expects an alarm at now+7200000-600000, since 600000 ms is the fair's
        // 10 reminder minutes.
        long now = System.currentTimeMillis(), first = now + 7200000, second = now + 10800000;
        content("INSERT INTO SESSION (uuid, title, start_time_epoch) VALUES ('s1', 'Keynote', '" + first + "')",
                "INSERT INTO SESSION (uuid, title, start_time_epoch) VALUES ('s2', 'Panel', '" + second + "')",
                "INSERT INTO SESSION (uuid, title, start_time_epoch) VALUES ('s0', 'Breakfast', '" + (now - 3600000) + "')");
        TestEvents.open(EVENTS, 0);

        // s0 goes through createSessionReminders too, so the count of 2 shows that a session
        // already started gets no alarm.
        for (String session : new String[] { "s1", "s2", "s0" }) {
            SessionReminderManager.getInstance(RuntimeEnvironment.getApplication()).createSessionReminders(session);
        }

        // Trigger times go into a set, so the comparison ignores the order in which the shadow
        // returns alarms.
        Set<Long> times = new HashSet<>();
        for (ScheduledAlarm alarm : reminders()) {
            times.add(alarm.triggerAtTime);
        }
        assertEquals(2, reminders().size());
        assertEquals(new HashSet<>(Arrays.asList(first - 600000, second - 600000)), times);
    }
}
