package com.meldavo.nativenetworking.messaging;

import android.content.ContentValues;
import android.database.Cursor;

import com.meldavo.message.Inboxable;
import com.meldavo.nativenetworking.database.Attendee;

import java.util.Arrays;
import java.util.List;

/**
 * An inbox item of attendee networking: a conversation (type 1) or a meeting (type 2) with a
 * remote attendee. Built from a row of the MESSAGES table, or of the inbox query, which adds the
 * remote attendee's columns as "ATTENDEES.&lt;column&gt;" and the meeting's as "MEETING.&lt;column&gt;".
 */
public class NetworkingMessage implements Inboxable {

    /** The columns of the MESSAGES table. */
    private static final String[] MESSAGE_COLUMNS = { "UUID", "REMOTE_PARTICIPANT_UUID", "DATE", "TEXT",
            "IS_INCOMING", "DELIVERY_STATUS", "READ", "EVENT_UUID", "RELATED_ENTITY_UUID", "TYPE",
            "MEETING_UUID", "MEETING_STATUS", "TITLE", "URL" };

    /** Every column of the row, under its exact name. */
    private final ContentValues values = new ContentValues();
    private final Attendee remoteAttendee;

    /** Reads the row the cursor stands on; the cursor is neither moved nor closed. */
    public NetworkingMessage(Cursor cursor) {
        // Columns are read by position: Cursor.getColumnIndex drops a "TABLE." prefix and would
        // find the MESSAGES column of the same name instead.
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(names[i]);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(names[i], cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(names[i], cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(names[i], cursor.getBlob(i));
                    break;
                default:
                    values.put(names[i], cursor.getString(i));
                    break;
            }
        }
        remoteAttendee = Attendee.initForInbox(values);
    }

    @Override
    public int getType() {
        Integer type = values.getAsInteger("TYPE");
        return type == null ? 0 : type;
    }

    @Override
    public String getUuid() {
        return values.getAsString("UUID");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues messageValues = new ContentValues(values);
        List<String> messageColumns = Arrays.asList(MESSAGE_COLUMNS);
        for (String column : values.keySet()) {
            if (!messageColumns.contains(column)) {
                messageValues.remove(column);
            }
        }
        return messageValues;
    }

    public String getMeetingUuid() {
        return values.getAsString("MEETING_UUID");
    }

    public String getRemoteParticipantUuid() {
        return values.getAsString("REMOTE_PARTICIPANT_UUID");
    }

    /** The remote attendee, with the names, company and image the inbox query joined in. */
    public Attendee getRemoteAttendee() {
        return remoteAttendee;
    }

    public String getText() {
        return values.getAsString("TEXT");
    }

    /** The message date in epoch milliseconds; 0 when unknown. */
    public long getDate() {
        Long date = values.getAsLong("DATE");
        return date == null ? 0 : date;
    }

    public boolean isRead() {
        Integer read = values.getAsInteger("READ");
        return read != null && read != 0;
    }
}
