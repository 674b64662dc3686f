/*
 * Robolectric tests of the message inbox: ordering, live updates, reading a message, multi-select
 * delete and the empty state. openInbox opens an event and builds the main activity through an
 * ActivityController, so a test can later pause and resume it. It then stores messages through
 * MessageManager, opens the message collection meglink and polls until the list count matches.
 * Messages are built from a one-row MatrixCursor in the shape the Message constructor reads.
 * Assertions read rows by asking the adapter for fresh views, and they check stored state with
 * direct queries on UserDatabaseHelper.
 */
package com.meldavo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestEvents;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.MainActivity;
import com.meldavo.user_database.UserDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    /**
     * Kept so that a test can drive the lifecycle (pause, stop, restart, resume) of the same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    /** Opens an event and the inbox with the given messages stored. */
    private ListView openInbox(Message... messages) throws Exception {
        TestEvents.open("[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\"}]", 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Messages are stored after the activity is set up but before the inbox opens, so the
        // first load already holds them.
        for (Message message : messages) {
            MessageManager.getInstance(activity).storeMessage(message);
        }
        FragmentLauncher.handleMeglink(activity, null, "meglink://message/collection", 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.lstVwMessages);
        // The list fills asynchronously, and the wait ends once the count matches. For an empty
        // inbox the expected count is zero, so the wait ends at once.
        until(() -> list.getCount() == messages.length);
        return list;
    }

    /** A generic message (type 3) as the server would send it. */
    private static Message message(String uuid, long date, String title, String url) {
        // Column names in the order the row values follow. READ 0 makes the message unread, and
        // the body is always "About " plus the title, which the detail test compares against.
        MatrixCursor cursor = new MatrixCursor(new String[] { "UUID", "TYPE", "DATE", "TITLE", "TEXT", "URL", "READ" });
        cursor.addRow(new Object[] { uuid, 3, date, title, "About " + title, url, 0 });
        // Positions the cursor on its single row before the constructor reads it.
        cursor.moveToFirst();
        Message message = new Message(cursor);
        cursor.close();
        return message;
    }

    /** Idles the main looper until the loader's result shows or a second has passed. */
    private static void until(Callable<Boolean> done) throws Exception {
        // Unlike MapTest.await, this loop never asserts. After 50 tries of 20 ms it returns
        // silently, and the caller's own assertions report any failure.
        for (int i = 0; i < 50 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading the list's children, which
        // need not be laid out. Passing null as convertView forces a new view.
        return list.getAdapter().getView(position, null, list);
    }

    private static int unreadMark(ListView list) {
        // The visibility of the unread mark on the first row only.
        return row(list, 0).findViewById(R.id.inboxItemUnreadMark).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int storedCount() {
        // Counts every row in MESSAGES. try-with-resources closes the cursor even if counting
        // throws.
        try (Cursor cursor = UserDatabaseHelper.getInstance(null).rawQuery("SELECT UUID FROM MESSAGES")) {
            return cursor.getCount();
        }
    }

    @Test
    public void storedMessagesShowNewestFirstAndANewOneAppearsAtOnce() throws Exception {
        // DATE 2000 is newer than 1000, so m2 ends up at row 0.
        final ListView list = openInbox(message("m1", 1000L, "Older", null), message("m2", 2000L, "Newer", null));
        assertEquals("Newer", text(row(list, 0), R.id.inboxItemTitle));
        assertEquals("Older", text(row(list, 1), R.id.inboxItemTitle));

        // Stored while the inbox is showing, and the list must pick it up without the screen being
        // reopened.
        MessageManager.getInstance(activity).storeMessage(message("m3", 3000L, "Newest", null));
        until(() -> list.getCount() == 3);
        assertEquals("Newest", text(row(list, 0), R.id.inboxItemTitle));

        // One stored while the app is in the background shows when it comes back.
        controller.pause().stop();
        MessageManager.getInstance(activity).storeMessage(message("m4", 4000L, "Latest", null));
        // Runs any work posted by the store while the activity is still stopped, before it is
        // brought back.
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        until(() -> list.getCount() == 4);
        assertEquals("Latest", text(row(list, 0), R.id.inboxItemTitle));
    }

    @Test
    public void openingAGenericMessageMarksItReadAndItsButtonFollowsTheLink() throws Exception {
        // The URL later becomes the target of the detail's button.
        ListView list = openInbox(message("m1", 1000L, "Hall opens", "http://127.0.0.1/hall"));
        assertEquals(View.VISIBLE, unreadMark(list));

        // Clicking row 0 opens the detail. By the time shown has idled, READ must already be 1 in
        // the database.
        list.performItemClick(row(list, 0), 0, 0);
        Fragment detail = shown();
        assertTrue(detail instanceof MessageDetailViewFragment);
        try (Cursor stored = UserDatabaseHelper.getInstance(null).getMessageCursor("m1")) {
            // This read relies on getMessageCursor returning a cursor already on the message's
            // row, because the test never moves it.
            assertEquals(1, stored.getInt(stored.getColumnIndex("READ")));
        }
        View view = detail.getView();
        assertEquals("Hall opens", text(view, R.id.messageTitle));
        assertEquals("About Hall opens", text(view, R.id.messageBody));
        // The time text must equal DateUtils formatting of the DATE value with both date and time
        // shown.
        assertEquals(DateUtils.formatDateTime(activity, 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                text(view, R.id.messageTime));

        // The URL button must open a web view whose meglink is the message's plain http URL.
        view.findViewById(R.id.messageUrlButton).performClick();
        Fragment page = shown();
        assertTrue(page instanceof WebviewFragment);
        assertEquals("http://127.0.0.1/hall", ((BaseFragment) page).getFragmentMegLink());

        // Back in the inbox, the message shows as read.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Two pops are needed: the first leaves the web view, the second leaves the message
        // detail.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The list is looked up again after returning instead of reusing the earlier reference.
        final ListView inbox = (ListView) activity.findViewById(R.id.lstVwMessages);
        // The reload after returning is asynchronous, so the test waits for the mark to become
        // INVISIBLE, not GONE.
        until(() -> unreadMark(inbox) == View.INVISIBLE);
        assertEquals(View.INVISIBLE, unreadMark(inbox));
    }

    @Test
    public void deletingTwoSelectedMessagesRemovesThemFromTheDatabase() throws Exception {
        final ListView list = openInbox(message("m1", 1000L, "One", null), message("m2", 2000L, "Two", null),
                message("m3", 3000L, "Three", null));

        InboxFragment inbox = (InboxFragment) shown();
        // Selecting the delete item first puts the list into choice mode, so the next two clicks
        // select rows instead of opening them.
        inbox.onOptionsItemSelected(new RoboMenuItem(R.id.deleteMyNotes));
        // Rows are newest first, so position 0 is Three and position 2 is One, which leaves Two.
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 2), 2, 2);
        // ListView keeps its action mode in a private field, so the test reads it by reflection
        // and triggers the mode's delete item directly.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.deleteMyNotes, 0);

        // Both the list and the MESSAGES table must drop to one message.
        until(() -> list.getCount() == 1);
        assertEquals(1, storedCount());
        assertEquals("Two", text(row(list, 0), R.id.inboxItemTitle));
    }

    @Test
    public void anEmptyInboxShowsItsText() throws Exception {
        // No messages are stored, so openInbox's wait ends at once.
        openInbox();
        View empty = activity.findViewById(R.id.txtVwNoMessages);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No messages", ((TextView) empty).getText().toString());
    }
}
