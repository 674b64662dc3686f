/*
 * Robolectric tests of the events list screen. With two events written through TestEvents, it
 * lists their names in order, and tapping one makes it the current event and starts MainActivity.
 * With nothing written, only the empty text shows. TestEvents.reset after each test clears what
 * was written.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestEvents;
import com.meldavo.eventsmanager.EventsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsListActivityTest {

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    @Test
    public void listsTheEventsAndOpensTheTappedOne() throws Exception {
        TestEvents.write("[{\"identifier\":\"fair\",\"uuid\":\"u1\",\"name\":\"Spring Fair\"},"
                + "{\"identifier\":\"expo\",\"uuid\":\"u2\",\"name\":\"Autumn Expo\"}]");
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.eventsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Spring Fair", list.getAdapter().getItem(0));
        assertEquals("Autumn Expo", list.getAdapter().getItem(1));

        // Position 1 is expo, the second entry; the tap makes it current and launches
        // MainActivity.
        list.performItemClick(null, 1, 1);

        assertEquals("expo", EventsManager.getInstance().getCurrentEvent().getIdentifier());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void showsTheEmptyTextWithoutEvents() {
        // Nothing is written to TestEvents here, so the adapter starts with no events.
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.eventsList);
        TextView empty = (TextView) activity.findViewById(R.id.eventsEmptyText);
        assertEquals(0, list.getAdapter().getCount());
        // The empty text is set as the list's empty view, which is why it is visible while the
        // adapter is empty.
        assertSame(empty, list.getEmptyView());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No events available", empty.getText().toString());
    }
}
