/*
 * Drives MainActivity under Robolectric through the detail screens of a session and an attendee:
 * each test writes an event and rows into its content database, opens a meglink, and polls until
 * the wanted section is built before it reads rows, taps menu items or taps the image. Menu items
 * are exercised by filling a fresh menu and passing an item to the activity, and started
 * activities are read back from the shadow. Loading runs off the main thread, so every check goes
 * through waitFor, which alternates short sleeps with draining the main looper.
 */
package com.meldavo.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestContent;
import com.meldavo.TestEvents;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.user_database.UserDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

    /**
     * One event, "fair", whose session detail has tabs for info, locations, note and share;
     * session reminders are on, which the favourite test needs for its alarm.
     */
    static final String EVENTS = "[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"time_zone\":\"UTC\",\"session_reminders\":true,"
            + "\"detail_session_tabs\":[\"session_info\",\"locations\",\"note\",\"share\"]}]";
    /**
     * END is 5,400,000 ms, that is 90 minutes, after START, which is why the session time reads
     * 14:00 - 15:30.
     */
    static final long START = 4102495200000L, END = START + 5400000L; // 2100-01-01 14:00 - 15:30 UTC

    /**
     * Kept so a test can pause and resume the same activity after the detail is open.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    DetailViewWithSectionsFragment openSession() throws Exception {
        // The image tests that open the session this way expect this address not to load and the
        // retry to appear.
        return openSession("http://127.0.0.1:9/keynote.png");
    }

    /** Opens the event with session s1 in place l1 ("Hall 3") and the image and shows the session's detail. */
    DetailViewWithSectionsFragment openSession(String image) throws Exception {
        TestEvents.open(EVENTS, 0);
        Context app = RuntimeEnvironment.getApplication();
        // Forces 24-hour time so the asserted times read "14:00 - 15:30" and not a 12-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        SQLiteDatabase db = TestContent.open("fair");
        db.execSQL("INSERT INTO EVENT (uuid, name) VALUES ('e1', 'Spring Fair')");
        db.execSQL("INSERT INTO LOCATION (uuid, title, row_top) VALUES ('l1', 'Hall 3', 'Hall 3')");
        db.execSQL("INSERT INTO SESSION (uuid, title, start_time_epoch, end_time_epoch, location, row_bottom, meg_table_image_full_url)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { "s1", "Keynote", String.valueOf(START), String.valueOf(END), "l1",
                        "Hall 3", image });
        db.close();
        final DetailViewWithSectionsFragment detail = open("meglink://SESSION/s1", "locations");
        // The menu and the sections fill in as data arrives, so this also waits for the share item
        // and the image section.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu().findItem(R.id.share) != null && section(detail, "image") >= 0;
            }
        });
        return detail;
    }

    /** Shows the meglink's detail once its section is there. */
    DetailViewWithSectionsFragment open(String meglink, final String section) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drains the activities started during setup, so getNextStartedActivity
        // later returns only those the test triggers.
        FragmentLauncher.handleMeglink(activity, null, meglink, 0, null);
        // shown() idles the looper first, so the fragment committed by handleMeglink is in place
        // before the cast.
        final DetailViewWithSectionsFragment detail = (DetailViewWithSectionsFragment) shown();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return section(detail, section) >= 0;
            }
        });
        return detail;
    }

    Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 150 rounds of 20 ms plus a looper drain, about 3 seconds; the final assert then
        // fails if the condition never became true.
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static int section(DetailViewWithSectionsFragment detail, String section) {
        // Returns the index of the first group whose detail section has this name, or -1 while it
        // is not built, which is what waitFor polls on.
        for (int i = 0; i < detail.detailViewAdapter.getGroupCount(); i++) {
            if (section.equals(detail.detailViewAdapter.getGroup(i).getDetailSection())) return i;
        }
        return -1;
    }

    /** The text of the view in the first row of the section. */
    static String text(DetailViewWithSectionsFragment detail, String section, int id) {
        // Builds the first child row of the section from the adapter with no view to reuse, then
        // reads the view with the given id.
        View row = detail.detailViewAdapter.getChildView(section(detail, section), 0, false, null, detail.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    Menu menu() {
        // A fresh menu is filled on each call, so items and icons reflect the current state, for
        // example after a favourite toggle.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    void select(int id) {
        // Idling afterwards lets the work the item posts, such as a fragment change, run before
        // the test checks.
        activity.onOptionsItemSelected(menu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    int icon(int id) {
        // Icons are compared by the drawable resource they were created from.
        return shadowOf(menu().findItem(id).getIcon()).getCreatedFromResId();
    }

    @Test
    public void sessionDetailShowsTitleTimeAndLocationAndAnAttendeeItsName() throws Exception {
        DetailViewWithSectionsFragment detail = openSession();
        assertEquals("Keynote", text(detail, "title", R.id.detail_title));
        assertEquals("14:00 - 15:30", text(detail, "session_info", R.id.session_time));
        assertEquals("Hall 3", text(detail, "locations", R.id.rowTitle));

        ContentValues attendee = new ContentValues();
        attendee.put("UUID", "a1");
        attendee.put("TITLE", "Dr.");
        attendee.put("FULL_NAME", "Dr. Ada Lovelace");
        // The attendee goes into the user database, not the event's content, and a new activity is
        // built for its meglink.
        UserDatabaseHelper.getInstance(activity).getWritableDatabase().insert("ATTENDEES", null, attendee);
        detail = open("meglink://ATTENDEES/a1", "title");
        assertEquals("Dr. Ada Lovelace", text(detail, "title", R.id.detail_title));
    }

    @Test
    public void favouriteToggleFlipsIconAndStateAndSetsTheReminder() throws Exception {
        openSession();
        // The session starts out of favourites; each select below flips the state and the icon.
        assertEquals(R.drawable.action_myplan_off, icon(R.id.myplanIndicator));

        select(R.id.myplanIndicator);
        assertTrue(FavoritesManager.getInstance(activity).itemIsInFavorites(DatabaseEntityAliases.SESSION, "s1"));
        assertEquals(R.drawable.action_myplan_on, icon(R.id.myplanIndicator));
        ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The reminder fires 15 minutes before the start: START minus 900,000 ms.
        assertEquals(START - 15 * 60000, alarm.getTriggerAtMs());
        assertEquals("s1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_SESSION_UUID"));

        select(R.id.myplanIndicator);
        assertFalse(FavoritesManager.getInstance(activity).itemIsInFavorites(DatabaseEntityAliases.SESSION, "s1"));
        assertEquals(R.drawable.action_myplan_off, icon(R.id.myplanIndicator));
    }

    @Test
    public void shareSendsTheSessionsText() throws Exception {
        openSession();
        select(R.id.share);
        // The started activity carries the send intent in EXTRA_INTENT; only its action and text
        // are checked.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and the end of the text are pinned, so whatever lies between the title
        // and the time range is not checked.
        assertTrue(text, text.startsWith("Shared from Spring Fair \nKeynote, \n") && text.endsWith(", 14:00 - 15:30, \nHall 3"));
    }

    @Test
    public void addToCalendarCarriesStartAndEnd() throws Exception {
        openSession();
        select(R.id.add_to_calendar);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(START, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(END, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Keynote", insert.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void noteSavedInTheEditorShowsInTheNoteSection() throws Exception {
        final DetailViewWithSectionsFragment detail = openSession();
        // Shows the note editor as the current fragment; the note is typed and saved there.
        select(R.id.note_indicator);
        View editor = shown().getView();
        ((EditText) editor.findViewById(R.id.note_body)).setText("Ask about the roadmap");
        editor.findViewById(R.id.note_save).performClick();

        // Saving returns to the same detail fragment instance, whose sections are then waited for
        // again.
        assertEquals(detail, shown());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return section(detail, "title") >= 0 && section(detail, "session_info") >= 0;
            }
        });
        assertEquals("Ask about the roadmap", text(detail, "note", R.id.single_button_text));
        // back from the editor, the sections keep their contents
        assertEquals("Keynote", text(detail, "title", R.id.detail_title));
        assertEquals("14:00 - 15:30", text(detail, "session_info", R.id.session_time));
    }

    /** Taps the detail's image and returns the image view once it shows retry. */
    Fragment showImageThatCannotBeLoaded(DetailViewWithSectionsFragment detail) throws Exception {
        // Builds the image row only to reach its image view and tap it.
        View image = detail.detailViewAdapter.getChildView(section(detail, "image"), 0, false, null, detail.listView);
        image.findViewById(R.id.detail_image).performClick();
        final Fragment imageView = shown();
        assertTrue(imageView instanceof DetailImageViewFragment);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Retry turning visible marks the failed load.
                return imageView.getView().findViewById(R.id.retry).getVisibility() == View.VISIBLE;
            }
        });
        return imageView;
    }

    @Test
    public void imageViewShowsRetryWhenTheImageCannotBeLoaded() throws Exception {
        showImageThatCannotBeLoaded(openSession());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewShowsTheImageThatCanBeLoadedWhenTheAppComesBack() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "keynote.png");
        // The image path names a file that is not written yet, so the first load fails and retry
        // shows.
        final Fragment imageView = showImageThatCannotBeLoaded(openSession(file.getPath()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pausing and resuming makes the image screen try again, now finding the file.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both loading and retry hidden means the image was loaded and is shown.
                return imageView.getView().findViewById(R.id.loading).getVisibility() == View.GONE
                        && imageView.getView().findViewById(R.id.retry).getVisibility() == View.GONE;
            }
        });
    }
}
