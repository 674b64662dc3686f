/*
 * Robolectric tests of the generic list screen on sessions, documents and exhibitors. They cover
 * day section headers, row taps, search, track and location filters, and row reuse in the km_app
 * layout. Each test opens an event and inserts content with TestContent. open then starts
 * MainActivity on a collection meglink and waits for the progress bar to hide. rows flattens the
 * adapter into bracketed section headers and row titles, which every assertion compares, and
 * filter changes are awaited by polling until rows differs from an earlier snapshot.
 */
package com.meldavo.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestContent;
import com.meldavo.TestEvents;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListViewFragmentTest {

    /**
     * Set by open, so tests reach the action bar, fragments and started intents of the most
     * recently built activity.
     */
    private MainActivity activity;

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    /** Three sessions of two days, stored out of order, in the tracks Science and Business. */
    private View openSessions() throws Exception {
        // The UTC time_zone fixes how start times are split into days, so the asserted day headers
        // do not depend on the machine's zone.
        TestEvents.open("[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"time_zone\":\"UTC\"}]", 0);
        TestContent.insert("TRACK", "uuid|title|color", "t1|Science|-16776961", "t2|Business|-65536");
        // Closing is inserted first, so the list's order comes from sorting by start time, not
        // from insertion order.
        TestContent.insert("SESSION", "uuid|title|first_letter|start_time_epoch|end_time_epoch|track_uuid",
                "s1|Closing|C|1903946400000|1903950000000|t2",
                "s2|Keynote|K|1903856400000|1903860000000|t1",
                "s3|Workshop|W|1903863600000|1903867200000|t2");
        return open("meglink://session/collection");
    }

    private View open(String meglink) {
        // Each call builds a new activity and replaces the field, so a second open in one test
        // works on a fresh activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentLauncher.handleMeglink(activity, null, meglink, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The fragment is looked up right after the looper drain, and the wait then covers only
        // its list loading.
        idleUntil(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    private static void idleUntil(BooleanSupplier condition) {
        // Same bounded poll as elsewhere: up to 50 rounds of a 20 ms sleep and a looper drain.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The rows the list shows: each row's title, after its section header when it has one. */
    private static List<String> rows(View screen) {
        ListView list = screen.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row carries its section header within it, shown only on a section's first row. The
            // first day's Keynote row, for example, yields its bracketed header and then
            // "Keynote".
            if (row.findViewById(R.id.list_category_item).getVisibility() == View.VISIBLE) {
                rows.add("[" + ((TextView) row.findViewById(android.R.id.text1)).getText() + "]");
            }
            rows.add(((TextView) row.findViewById(R.id.rowTitle)).getText().toString());
        }
        return rows;
    }

    private static void filterBy(View screen, List<String> before, String text) {
        ((EditText) screen.findViewById(R.id.searchEditBox)).setText(text);
        // Setting the text starts the filter asynchronously. The wait ends when the rows change or
        // the poll runs out, so a search that leaves the list unchanged uses up the whole wait.
        idleUntil(() -> !rows(screen).equals(before));
    }

    @Test
    public void sessionsOfTwoDaysShowDaySectionsInTimeOrder() throws Exception {
        View screen = openSessions();

        // Keynote and Workshop share the first day and Closing falls on the next, each day in
        // start-time order.
        assertEquals(Arrays.asList("[Wednesday, May 1, 2030]", "Keynote", "Workshop", "[Thursday, May 2, 2030]", "Closing"),
                rows(screen));
    }

    @Test
    public void aRowTapOpensThatItemsDetail() throws Exception {
        View screen = openSessions();
        ListView list = screen.findViewById(android.R.id.list);

        // Click positions count the list's header views, so adding getHeaderViewsCount addresses
        // data row 1, which is Workshop (s3).
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof DetailViewWithSectionsFragment);
        // The detail's meglink is built from the tapped row's entity type and uuid.
        assertEquals("meglink://SESSION/s3", ((BaseFragment) shown).getFragmentMegLink());

        // a document has no detail: its row opens the document
        TestContent.insert("DOCUMENT", "uuid|title|first_letter|url|filetype", "d1|Floor plan|F|http://127.0.0.1/plan.pdf|pdf");
        // This second open replaces activity, so getNextStartedActivity below reads the intent
        // started from the documents screen.
        ListView documents = open("meglink://document/collection").findViewById(android.R.id.list);
        documents.performItemClick(null, documents.getHeaderViewsCount(), 0);
        Intent document = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://127.0.0.1/plan.pdf"), document.getData());
        // A view intent carries the document's url as its data and a MIME type matching its pdf
        // filetype.
        assertEquals("application/pdf", document.getType());
    }

    @Test
    public void searchNarrowsTheListAndAnEmptyResultShowsTheEmptyText() throws Exception {
        View screen = openSessions();
        // A snapshot of the unfiltered rows, so filterBy can tell when the search has taken
        // effect.
        List<String> all = rows(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchBoxLayout).getVisibility());

        // "work" finds Workshop, so matching ignores case, and the day header stays above the one
        // remaining row.
        filterBy(screen, all, "work");
        assertEquals(Arrays.asList("[Wednesday, May 1, 2030]", "Workshop"), rows(screen));

        // The snapshot is now the filtered list, so the wait ends as soon as the no-match search
        // changes it.
        filterBy(screen, rows(screen), "nothing like it");
        // With no match, the list is hidden and emptyText shows the no-results string instead.
        assertEquals(View.GONE, screen.findViewById(android.R.id.list).getVisibility());
        TextView empty = screen.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No results", empty.getText().toString());
    }

    @Test
    public void choosingATrackKeepsOnlyItsSessions() throws Exception {
        View screen = openSessions();
        List<String> all = rows(screen);

        // the action bar list: All tracks, Business, Science
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        idleUntil(() -> !rows(screen).equals(all));

        // Index 2 is Science, so only Keynote (track t1) remains, still under its day header.
        assertEquals(Arrays.asList("[Wednesday, May 1, 2030]", "Keynote"), rows(screen));

        // back from a row's detail, the track stays chosen
        ListView list = screen.findViewById(android.R.id.list);
        // Opens the first data row's detail, then goes back to the list.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment back = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list fragment is looked up again after back. Waiting for two rows means it reloaded
        // with the track filter still applied, and the action bar keeps index 2 selected.
        idleUntil(() -> rows(back.getView()).size() == 2);
        assertEquals(Arrays.asList("[Wednesday, May 1, 2030]", "Keynote"), rows(back.getView()));
        assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void aKMSessionRowReusedForASessionWithoutSpeakersOrPlaceHidesThem() throws Exception {
        TestEvents.open("[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"time_zone\":\"UTC\",\"km_app\":true}]", 0);
        // s1 has a moderator and a row_bottom place, while s2 leaves both empty.
        TestContent.insert("SESSION", "uuid|title|first_letter|start_time_epoch|end_time_epoch|moderator_titles|row_bottom",
                "s1|Keynote|K|1903856400000|1903860000000|Ada Lovelace|Hall 1",
                "s2|Workshop|W|1903863600000|1903867200000||");
        ListView list = open("meglink://session/collection").findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        int keynote = list.getHeaderViewsCount();

        // The Keynote row is passed as convertView for Workshop, so the adapter must hide the
        // speaker and location views rather than keep Keynote's state.
        View row = adapter.getView(keynote + 1, adapter.getView(keynote, null, list), list);

        assertEquals("Workshop", ((TextView) row.findViewById(R.id.rowTitle)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.km_list_speakers_or_position).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.km_list_location).getVisibility());
    }

    @Test
    public void locationFilterKeepsOnlyThatHallsExhibitors() throws Exception {
        // exhibitor_location_filter gives the booth list a location choice in the action bar.
        TestEvents.open("[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"exhibitor_location_filter\":true}]", 0);
        TestContent.insert("BOOTH", "uuid|title|first_letter|location_title",
                "b1|Acme|A|Hall 1", "b2|Bolt|B|Hall 2", "b3|Cargo|C|Hall 1");
        View screen = open("meglink://booth/collection");
        List<String> all = rows(screen);

        // the action bar list: All locations, Hall 1, Hall 2
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        idleUntil(() -> !rows(screen).equals(all));

        // Index 1 is Hall 1, so Acme and Cargo remain, each under its first-letter header, while
        // Bolt in Hall 2 is dropped.
        assertEquals(Arrays.asList("[A]", "Acme", "[C]", "Cargo"), rows(screen));
    }
}
