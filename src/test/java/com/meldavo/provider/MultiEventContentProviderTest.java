/*
 * Robolectric tests of querying event content through the app's content provider by table alias.
 * Before each test, one event is opened and booths b1 and b2 are inserted. query appends the alias
 * to the application's content URI and asks the ContentResolver for the title column. The second
 * test also opens a list screen for an alias that has no content table, waits for its progress bar
 * to disappear, then checks the empty text.
 */
package com.meldavo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.TestContent;
import com.meldavo.TestEvents;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiEventContentProviderTest {

    @Before
    public void openEvent() throws Exception {
        TestEvents.open("[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\"}]", 0);
        TestContent.insert("BOOTH", "uuid|title", "b1|Acme", "b2|Bolt");
    }

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    private static Cursor query(String alias, String selection) {
        // The alias becomes the last path segment of the content URI, and the projection holds
        // only title, so getString(0) is the title.
        Uri uri = Uri.withAppendedPath(MultiEventsApplication.getInstance().getContentURI(), alias);
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "title" }, selection, null, null);
    }

    @Test
    public void answersAQueryByAliasFromTheEventsContent() {
        // The selection is passed as raw SQL text, and only b2 matches it.
        Cursor cursor = query("BOOTH", "uuid = 'b2'");

        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Bolt", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void anUnknownAliasGivesNoCursorAndItsListShowsTheEmptyText() {
        // An alias with no table gives null, not an empty cursor.
        assertNull(query("NO_SUCH_TABLE", null));

        // MY_FAVORITES names a screen, not a table of the content database
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseFragment list = ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityAliases.MY_FAVORITES, null, true, null);
        list.setEmptyListText("Nothing here");
        FragmentLauncher.addFragmentToBackStack(activity, list, null);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = list.getView();
        // Waits up to about one second, 50 rounds of 20 ms, idling the looper each round until the
        // progress bar is GONE. It does not assert itself; the checks below do.
        for (int i = 0; i < 50 && screen.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Nothing was loaded, so the adapter is empty and the text set with setEmptyListText
        // shows.
        assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
        TextView empty = screen.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nothing here", empty.getText().toString());
    }
}
