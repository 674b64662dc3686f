/*
 * Robolectric test of the categories screen. It fills a fair with a two-level category tree and
 * three exhibitors, opens the categories meglink and checks the tabs and each tab's list. Lists
 * load asynchronously, so idleUntil polls, sleeping and draining the main looper, until a
 * condition holds or the attempts run out. page waits for a tab's cached fragment to finish
 * loading, then renders every adapter row to collect its title.
 */
package com.meldavo.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestContent;
import com.meldavo.TestEvents;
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
public class CategoriesListViewFragmentTest {

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    private static void idleUntil(BooleanSupplier condition) {
        // At most 50 rounds of a 20 ms sleep plus a looper drain, about one second. If the
        // condition still fails, the method returns quietly and the caller's assertions report the
        // failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The row titles of the tab's list, once its lists have loaded. */
    private static List<String> page(CategoriesListViewFragment screen, int position) {
        // Waits both for the cached fragment at position to exist and for its progress bar to be
        // hidden, which marks that tab's lists as loaded.
        idleUntil(() -> screen.getCachedFragment(position) != null && screen.getCachedFragment(position).getView()
                .findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ListView list = screen.getCachedFragment(position).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, and only its rowTitle text is kept.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.rowTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void categoryTabsShowEachCategorysSubcategoriesAndExhibitors() throws Exception {
        TestEvents.open("[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\"}]", 0);
        // Pipe-separated rows: Food and Tools have no parent, while Snacks hangs under Food and
        // Drills under Tools. Food lists booths b1 and b2, and Drills lists b3.
        TestContent.insert("PRODUCT_CATEGORY", "uuid|title|first_letter|parent_uuid|booths",
                "c1|Food|F||b1,b2", "c2|Tools|T||", "c3|Snacks|S|c1|", "c4|Drills|D|c2|b3");
        TestContent.insert("BOOTH", "uuid|title|first_letter", "b1|Acme|A", "b2|Bolt|B", "b3|Cargo|C");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentLauncher.handleMeglink(activity, null, "meglink://categories/collection", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        CategoriesListViewFragment screen = (CategoriesListViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.horizontalListView)).getChildAt(0);
        idleUntil(() -> tabs.getChildCount() > 0);

        // Only top-level categories become tabs. Food's page lists its subcategory Snacks before
        // its exhibitors Acme and Bolt.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Food", ((TextView) tabs.getChildAt(0).findViewById(R.id.radio)).getText().toString());
        assertEquals("Tools", ((TextView) tabs.getChildAt(1).findViewById(R.id.radio)).getText().toString());
        assertEquals(Arrays.asList("Snacks", "Acme", "Bolt"), page(screen, 0));

        // The Tools page holds only Drills, so Cargo, the exhibitor of the subcategory, is not
        // listed on the parent's tab.
        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Drills"), page(screen, 1));
    }
}
