/*
 * Robolectric tests, drawn with native graphics, of the maps screen and of reaching an exhibitor's
 * hall from the exhibitor's detail screen. Each test calls open, which loads one event, inserts
 * map, annotation, node and booth rows, writes two solid-colour PNGs for Hall A and Hall B, and
 * hands a meglink to FragmentLauncher; Hall C gets rows but no image file. The checks then take
 * the fragment in the container from shown and count the pixels of the drawn map view that have a
 * given colour. A hall is recognised by its fill colour and the booth's marker by MARK. The After
 * hook resets the events between tests.
 */
package com.meldavo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.TestContent;
import com.meldavo.TestEvents;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The event's maps: the maps screen, an exhibitor's place on its map, and navigation to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * One event whose map_navigation flag and detail_exhibitor_tabs list, which includes
     * locations, set up the exhibitor screen. The locations helper finds that screen's group by
     * the tab name.
     */
    static final String EVENTS = "[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"map_navigation\":true,"
            + "\"detail_exhibitor_tabs\":[\"title\",\"locations\"]}]";
    /**
     * The fill colours of the two hall images and the colour expected for the booth marker. pixels
     * counts exact int colour matches, so any blending or scaling that changes these values makes
     * the counts miss.
     */
    static final int HALL_A = Color.BLUE, HALL_B = Color.GREEN, MARK = 0xFFE53935;

    /**
     * Set by open and read by shown and by the navigation test, so it only holds a value after
     * open has run.
     */
    MainActivity activity;

    @After
    public void reset() throws Exception {
        // Runs after every test, whether it passed or failed, to undo TestEvents.open.
        TestEvents.reset();
    }

    /**
     * Hall A (blue) with annotation a1, Hall B (green) with a2, where booth b1 stands and node n2
     * lies; Hall C's image is missing. Then shows the meglink.
     */
    Fragment open(String meglink) throws Exception {
        // Opens the single event at index 0 before any rows or images are written.
        TestEvents.open(EVENTS, 0);
        // There are three halls. m3 has an image_file, but image is never called for hall_c.png,
        // and that is what makes the third tab show its empty text.
        TestContent.insert("MAP_LOCATION", "uuid|title|image_file", "m1|Hall A|hall_a.png", "m2|Hall B|hall_b.png",
                "m3|Hall C|hall_c.png");
        // a1 places a 40 by 40 box at (40, 40) on Hall A, and a2 places one at (300, 200) on Hall
        // B. Both boxes fit inside the 400 by 300 images.
        TestContent.insert("ANNOTATION", "uuid|map_location|x|y|width|height", "a1|m1|40|40|40|40", "a2|m2|300|200|40|40");
        TestContent.insert("NODE", "uuid|annotation", "n2|a2");
        TestContent.insert("BOOTH", "uuid|title", "b1|Acme");
        // Booth b1 is tied to Hall B only through this row: bl1 links it to annotation a2, which
        // lies on map m2, and node n2 also sits on a2.
        TestContent.insert("BOOTH_LOCATION", "uuid|booth|annotation", "bl1|b1|a2");
        // Only Halls A and B get image files.
        image("hall_a.png", HALL_A);
        image("hall_b.png", HALL_B);

        // The main activity is built and fully set up before the meglink is handled, because
        // handleMeglink places its fragment in this activity's container.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows the screen named by the meglink. shown then idles the main looper so that the
        // fragment transaction has run before the fragment is looked up.
        FragmentLauncher.handleMeglink(activity, null, meglink, 0, null);
        return shown();
    }

    /**
     * Writes a 400 by 300 PNG filled with one colour into the app's event assets folder under the
     * given name, creating the folder if needed. PNG is lossless, so every pixel keeps the exact
     * colour the pixel counts compare against.
     */
    static void image(String name, int color) throws Exception {
        File file = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Idles the main looper first so that pending fragment transactions and posted work are
     * applied, then returns whatever fragment now fills the container.
     */
    Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Polls the condition up to 150 times, sleeping 20 ms and idling the main looper each round,
     * which gives background work about three seconds to post its results. The final assertTrue
     * fails the test if the condition never held.
     */
    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the shown map to load, then counts the pixels of the drawn map that have the colour. */
    int pixels(int color) throws Exception {
        // The map view is fetched before the wait. The loading indicator turning GONE is the
        // signal that the map is ready to draw.
        View map = shown().getView().findViewById(R.id.mapView);
        await(() -> shown().getView().findViewById(R.id.mapLoading).getVisibility() == View.GONE);
        // Renders the view into an off-screen bitmap of the view's own size. Bitmap.createBitmap
        // throws if the width or height is zero, so the view must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        int count = 0;
        // Compares every pixel against the colour. For example, a 100 by 50 view means 5000
        // comparisons per call.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Hall B must be drawn and Hall A must not, which shows the right map alone, and the marker
     * colour must appear somewhere over it.
     */
    void assertHallBWithTheBoothMarked() throws Exception {
        assertTrue(shown() instanceof MapParentViewFragment);
        assertTrue(pixels(HALL_B) > 0);
        assertEquals(0, pixels(HALL_A));
        assertTrue(pixels(MARK) > 0);
    }

    /**
     * Opens booth b1's detail screen and waits until its adapter has a locations group, because
     * the sections fill in after the screen shows.
     */
    DetailViewWithSectionsFragment exhibitor() throws Exception {
        DetailViewWithSectionsFragment detail = (DetailViewWithSectionsFragment) open("meglink://BOOTH/b1");
        await(() -> locations(detail) >= 0);
        return detail;
    }

    /**
     * Each group of the expandable list is a MegCursorAdapter. Returns the index of the one whose
     * detail section is locations, or -1 while that section is not present.
     */
    static int locations(DetailViewWithSectionsFragment detail) {
        ExpandableListView list = (ExpandableListView) detail.getView().findViewById(R.id.detail_view_list);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if ("locations".equals(((MegCursorAdapter) list.getExpandableListAdapter().getGroup(i)).getDetailSection())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anExhibitorsLocationOpensItsMapWithTheBoothMarked() throws Exception {
        DetailViewWithSectionsFragment detail = exhibitor();
        // Taps child 0 of the locations group, the booth's only location. The view argument is
        // null and the ids are 0, so only the group and child positions carry information here.
        detail.onChildClick((ExpandableListView) detail.getView().findViewById(R.id.detail_view_list), null,
                locations(detail), 0, 0);
        assertHallBWithTheBoothMarked();
    }

    @Test
    public void navigatingToAnExhibitorOpensTheDestinationsMapWithItMarked() throws Exception {
        exhibitor();
        // With b1's detail still shown, builds the activity's options menu into a RoboMenu and
        // selects the navigationText item directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.navigationText));
        assertHallBWithTheBoothMarked();
    }

    @Test
    public void mapsScreenListsTheMapsAndATabShowsItsMap() throws Exception {
        open("meglink://maps/collection");
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mapTabs);
        // The three MAP_LOCATION rows give three tabs, with Hall B second.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Hall B", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The first tab, Hall A, shows on opening, and with no booth involved there is no marker.
        assertTrue(pixels(HALL_A) > 0);
        assertEquals(0, pixels(MARK));

        // Clicking the tab view switches the map. pixels waits again for loading to finish before
        // counting.
        tabs.getChildAt(1).performClick();
        assertTrue(pixels(HALL_B) > 0);
        assertEquals(0, pixels(HALL_A));

        // Hall C has no image file, so the empty text shows in place of a map.
        tabs.getChildAt(2).performClick();
        assertEquals(0, pixels(HALL_B));
        TextView empty = (TextView) activity.findViewById(R.id.mapEmptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("The map is not available", empty.getText().toString());
    }
}
