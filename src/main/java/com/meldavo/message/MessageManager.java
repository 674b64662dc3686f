/*
 * A process-wide singleton that wraps UserDatabaseHelper for message writes and turns inbox
 * cursors into Inboxable objects. storeMessage and markMessageAsRead notify INBOX_OBSERVER on the
 * UI thread, which is what makes InboxLoader reload. The database helper is fetched lazily from
 * the context saved by the first getInstance call.
 */
package com.meldavo.message;

import android.content.Context;
import android.database.Cursor;

import com.meldavo.nativenetworking.messaging.NetworkingMessage;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.MeglinkUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {

    static MessageManager instance;

    private Context context;
    private UserDatabaseHelper userDbHelper;

    public static MessageManager getInstance(final Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new MessageManager(context);
        }
        return instance;
    }

    private MessageManager(Context context) {
        this.context = context;
    }

    public void storeMessage(final Inboxable message) {
        getUserDb().storeMessage(message);
        getUserDb().notifyObserversOnUIThread(UserDatabaseHelper.INBOX_OBSERVER);
    }

    public void markMessageAsRead(String uuid) {
        getUserDb().markMessageAsRead(uuid);
        getUserDb().notifyObserversOnUIThread(UserDatabaseHelper.INBOX_OBSERVER);
    }

    public void markMessageAsReadByMeglink(String meglink) {
        markMessageAsRead(MeglinkUtils.getUuidFromDetailViewMeglink(meglink));
    }

    /**
     * A type 1 item removes the whole conversation, found by its remote participant's uuid; every
     * other type removes one row by its own uuid.
     */
    public void deleteMessage(final Inboxable message) {
        // Conversations are deleted as a whole by their remote participant.
        if (message.getType() == 1)
            getUserDb().deleteConversation(((NetworkingMessage) message).getRemoteParticipantUuid());
        else
            getUserDb().deleteMessage(message.getUuid());
    }

    public List<Inboxable> messageCursorToItems(Cursor cursor) {
        List<Inboxable> itemsList = new ArrayList<>();

        // A null or empty cursor yields an empty list; the cursor is left open for the caller to
        // close.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(cursor.getColumnIndex("TYPE"));

                // Meetings and conversations are networking messages, everything else is a generic message.
                Inboxable item;
                // The TYPE column of each row decides the class, and each constructor reads its
                // fields from the current row.
                if (type == 2 || type == 1)
                    item = new NetworkingMessage(cursor);
                else
                    item = new Message(cursor);

                itemsList.add(item);
            } while (cursor.moveToNext()) ;
        }

        return itemsList;
    }

    private UserDatabaseHelper getUserDb() {
        // The helper is looked up on first use and cached for later calls.
        return (userDbHelper == null) ? userDbHelper = UserDatabaseHelper.getInstance(context) : userDbHelper;
    }
}
