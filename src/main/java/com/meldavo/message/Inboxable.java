package com.meldavo.message;

import android.content.ContentValues;

/**
 * An item of the inbox, stored as one row of the MESSAGES table. The type tells the kind: 1 a
 * conversation, 2 a meeting, 3 to 5 a generic message.
 */
public interface Inboxable {

    int getType();

    String getUuid();

    /** The MESSAGES columns of the item, as stored by UserDatabaseHelper.storeMessage. */
    ContentValues toContentValues();
}
