/*
 * Supplies the inbox cursor from the user database and ties reloads to the INBOX_OBSERVER channel,
 * so each notify on that channel, as MessageManager sends after storing or marking a message,
 * refreshes the inbox.
 */
package com.meldavo.message;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.meldavo.database.MEGCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

public class InboxLoader extends MEGCursorLoader {

    public InboxLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadCursor() {
        UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(getContext());
        return dbHelper.getInboxMessagesCursor();
    }

    @Override
    protected void registerObserver(ContentObserver observer) {
        UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(getContext());
        // Registering and unregistering use the same channel key, so the observer leaves the list
        // it joined.
        dbHelper.registerContentObserver(UserDatabaseHelper.INBOX_OBSERVER, observer);
    }

    @Override
    protected void unregisterObserver(ContentObserver observer) {
        UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(getContext());
        dbHelper.unregisterContentObserver(UserDatabaseHelper.INBOX_OBSERVER, observer);
    }
}
