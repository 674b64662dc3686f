/*
 * Persists networking data in one SQLite file through a shared helper: attendee sections and their
 * attendees, chat and notification messages, and meetings. Writes go straight to the writable
 * database, often as update-then-insert upserts keyed by LABEL or UUID, and many of them then post
 * change notifications to the main thread. Those notifications reach ContentObservers registered
 * under a string key, which is a section label, an attendee, participant or meeting UUID, or one
 * of the observer constants. Reads return Cursors that callers must close, or rebuild Attendee
 * objects from the first matching row. ATTENDEE_SECTIONS is created before ATTENDEES, whose LABEL
 * references it.
 */
package com.meldavo.user_database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldavo.message.Inboxable;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.nativenetworking.database.AttendeeSection;
import com.meldavo.nativenetworking.messaging.NetworkingMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database helper for attendee sections, attendees, messages and meetings.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

    private static UserDatabaseHelper instance = null;
    /**
     * Context given to the constructor; used here only to send the timing broadcast in
     * updateAttendeeSectionWithAttendees.
     */
    private Context context;
    /**
     * Maps an observer key to the observers registered under it; changed by
     * register/unregisterContentObserver and read when a posted notification runs on the main
     * thread.
     */
    private Map<String, Set<ContentObserver>> contentObservers;

    /*
    Keys used to register and notify content observers,
    to be used with their respective section, uuid or view
    */
    public static final String SECTION_INFO_OBSERVER = "sectionInfo";
    public static final String ALL_MEETINGS_OBSERVER = "allMeetings";
    /**
     * Key notified after inbox-visible changes such as read flags, updated conversations and newly
     * inserted attendees.
     */
    public static final String INBOX_OBSERVER = "allConversations";
    public static final String CURRENT_CONVERSATION_OBSERVER = "conversation";

    /**
     * Creates the helper on the first call, with the file name from getNNDatabasePath and schema
     * version 2, and returns that same object afterwards; only the first call's Context is kept.
     * Raising the version number is what makes SQLiteOpenHelper run onUpgrade.
     */
    public static UserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDatabaseHelper(context,
                    getNNDatabasePath(),
                    null, 2);
        }
        return instance;
    }

    /**
     * A bare file name, so SQLiteOpenHelper places it in the app's default database directory.
     */
    public static String getNNDatabasePath() {
        return "native_networking.sqlite";
    }

    // quotes a value as an SQL string literal; null becomes 'null'
    private static String quote(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, so O'Neil
        // becomes 'O''Neil'; the string values this class concatenates into WHERE clauses pass
        // through here.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds a CREATE TABLE IF NOT EXISTS statement from a column-name-to-Java-type map, writing
     * the primary key first. The map passed in is modified, since the primary key entry is removed
     * from it, and the remaining columns follow the map's iteration order. Example: table
     * MESSAGES, key UUID (String) and one more column TEXT (String) gives CREATE TABLE IF NOT
     * EXISTS MESSAGES (UUID TEXT PRIMARY KEY ,TEXT TEXT ) .
     */
    public static String createTableQuery(String tableName,
                                          String primaryKey, boolean primaryKeyAutoincrement,
                                          Map<String, Class<?>> columns,
                                          String foreignKeyColumn,
                                          String referencesColumnTable) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        //add primary key first
        if (!TextUtils.isEmpty(primaryKey)) {
            //get and remove the primary column.
            Class<?> columnType = columns.remove(primaryKey);
            // When the named key is not in the map, no primary key column is written at all.
            if (columnType != null) {
                String typeString = columnTypeToString(columnType);
                sb.append(primaryKey).append(" ").append(typeString).append(" PRIMARY KEY ");
                //support autoincrement for integer ids
                if (primaryKeyAutoincrement && columnType == Integer.class) {
                    // AUTOINCREMENT is added only for Integer keys, since SQLite accepts it only
                    // on an INTEGER PRIMARY KEY; a String key with the flag set gets a plain
                    // PRIMARY KEY.
                    sb.append(" AUTOINCREMENT ");
                }
                sb.append(",");
            }
        } else {
            //add a default primary id
            sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
        }

        //add other columns
        for (Map.Entry<String, Class<?>> entry : columns.entrySet()) {
            // Each remaining column is written as NAME TYPE followed by a comma; the comma after
            // the last one is removed below.
            sb.append(entry.getKey()).append(" ");
            //type of columns
            Class<?> columnType = entry.getValue();
            String stringType = columnTypeToString(columnType);
            sb.append(stringType).append(",");
        }

        // The builder always holds the CREATE prefix, so this removes its final character; with at
        // least one column written, that is the comma after the last column.
        if (sb.length() > 0) //delete the last comma
            sb.deleteCharAt(sb.length() - 1);
        //add foreign key info
        if (!TextUtils.isEmpty(foreignKeyColumn)) {
            // The foreign key clause follows the column list, and referencesColumnTable is
            // appended as given, so it has to name table and column together, as in
            // ATTENDEE_SECTIONS(LABEL).
            sb.append(", FOREIGN KEY (").append(foreignKeyColumn).append(" )");
        }
        if (!TextUtils.isEmpty(referencesColumnTable)) {
            sb.append(" REFERENCES ").append(referencesColumnTable);
        }
        //close table.
        sb.append(" ) ");

        return sb.toString();
    }

    /**
     * Maps Integer to INTEGER, String to TEXT and Boolean to BOOLEAN; any other class, or null,
     * throws NullPointerException naming the class. SQLite gives a BOOLEAN column numeric
     * affinity, so flags are stored as numbers.
     */
    private static String columnTypeToString(Class<?> columnType) {
        String typeString;
        if (columnType == Integer.class) {
            typeString = "INTEGER";
        } else if (columnType == String.class){
            typeString = "TEXT";
        } else if (columnType == Boolean.class) {
            typeString = "BOOLEAN";
        } else {
            throw new NullPointerException(columnType + " has no mapping with Column Type");
        }
        return typeString;
    }

    /**
     * Starts with an empty observer map; SQLiteOpenHelper opens no database until
     * getReadableDatabase or getWritableDatabase is first called.
     */
    public UserDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.contentObservers = new HashMap<String, Set<ContentObserver>>();
    }

    /**
     * Runs when the database file is new, and again from onUpgrade. Sections come before attendees
     * because ATTENDEES declares a foreign key to ATTENDEE_SECTIONS(LABEL); every statement uses
     * IF NOT EXISTS, so tables that already exist are left as they are.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(attendeeSectionsCreateQuery());
        sqLiteDatabase.execSQL(getAttendeeTableCreateQuery());
        sqLiteDatabase.execSQL(getMessageTableCreateQuery());
        sqLiteDatabase.execSQL(getSpeedDatingTableCreateQuery());
    }

    /**
     * LABEL, not _id, is the primary key, so a second row with the same label is rejected; _id is
     * a plain nullable integer column.
     */
    private String attendeeSectionsCreateQuery() {
        String columns = "(_id INTEGER, LABEL TEXT PRIMARY KEY, DISPLAY_ORDER INTEGER, ITEMS_COUNT INTEGER, URL TEXT, ETAG TEXT, ITEMS_FETCHED INTEGER)";
        return "CREATE TABLE IF NOT EXISTS ATTENDEE_SECTIONS " + columns;
    }

    /**
     * Attendees are keyed by UUID and tied to their section through LABEL; DETAILS_FETCHED holds 0
     * for rows written from list data and 1 for rows written with full details.
     */
    private static String getAttendeeTableCreateQuery() {
        String columns = "(_id INTEGER, UUID TEXT PRIMARY KEY, LABEL TEXT, TITLE TEXT, FULL_NAME TEXT, FIRST_NAME TEXT, LAST_NAME TEXT, COMPANY TEXT, POSITION TEXT, TAGS TEXT, URL TEXT, TABLE_IMAGE_URL TEXT, IMAGE_URL TEXT, DETAIL_IMAGE_URL TEXT, ABOUT_ME TEXT, ABOUT_MY_COMPANY TEXT, PHONE TEXT, EMAIL TEXT, WEBSITES TEXT, TWITTER TEXT, XING TEXT, LINKEDIN TEXT, ETAG TEXT, DETAILS_FETCHED INTEGER, FOREIGN KEY(LABEL) REFERENCES ATTENDEE_SECTIONS(LABEL))";
        return "CREATE TABLE IF NOT EXISTS ATTENDEES " + columns;
    }

    /**
     * Drops and recreates only the two attendee tables; MESSAGES and MEETING keep their rows
     * because onCreate skips tables that exist. Coming from version 1, the kept MESSAGES table
     * gets TITLE and URL added afterwards, which is why the ALTER runs after onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, final int newVersion) {
        String section_drop_script = "DROP TABLE IF EXISTS ATTENDEE_SECTIONS";
        String attendee_drop_script = "DROP TABLE IF EXISTS ATTENDEES";

        sqLiteDatabase.execSQL(section_drop_script);
        sqLiteDatabase.execSQL(attendee_drop_script);

        //create the tables again.
        onCreate(sqLiteDatabase);

        if (oldVersion == 1) {
            addMessagesTitleAndUrl(sqLiteDatabase);
        }
    }

    /**
     * SQLite's ALTER TABLE adds one column per statement, so each new column needs its own execSQL
     * call.
     */
    private void addMessagesTitleAndUrl(SQLiteDatabase sqLiteDatabase) {
        String alterTable = "ALTER TABLE MESSAGES";
        String titleAddScript = " ADD COLUMN TITLE TEXT;";
        String urlAddScript = " ADD COLUMN URL TEXT;";
        sqLiteDatabase.execSQL(alterTable + titleAddScript);
        sqLiteDatabase.execSQL(alterTable + urlAddScript);
    }

    /**
     * Empties both attendee tables but keeps their schema; messages and meetings are not touched,
     * no observer is notified, and the result is always true.
     */
    public boolean deleteAttendeeDatabaseContents() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("ATTENDEE_SECTIONS", null, null);
        db.delete("ATTENDEES", null, null);
        return true;
    }

    /**
     * where is a raw SQL condition used as given, without bound arguments; a null where removes
     * every attendee row. Returns true only if at least one row was deleted.
     */
    public boolean deleteAttendees(String where) {
        SQLiteDatabase db = getWritableDatabase();
        int rowsAffected = db.delete("ATTENDEES", where, null);
        return rowsAffected > 0;
    }

    /**
     * Plain insert with no notification; ITEMS_FETCHED starts at 0 until attendees for the section
     * are stored.
     */
    public boolean insertAttendeeSection(AttendeeSection section) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("LABEL", section.getLabel());
        contentValues.put("DISPLAY_ORDER", section.getDisplayOrder());
        contentValues.put("ITEMS_COUNT", section.getItemsCount());
        contentValues.put("URL", section.getUrl());
        contentValues.put("ETAG", section.getEtag());
        contentValues.put("ITEMS_FETCHED", 0);

        // insert returns -1 on failure, for example when a section with that LABEL already exists.
        return db.insert("ATTENDEE_SECTIONS", null, contentValues) != -1;
    }

    /**
     * Upserts one row per JSON section, matched by LABEL, then sends a single
     * SECTION_INFO_OBSERVER notification. On update, columns not taken from JSON (ETAG,
     * ITEMS_FETCHED, _id) keep their stored values; on insert they stay null. Returns true in
     * every case.
     */
    public boolean insertAttendeeSections(JSONArray sections)
    {
        SQLiteDatabase db = getWritableDatabase();

        for(int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            ContentValues contentValues = getSectionContentValues(section);
            //set order according to the array.
            contentValues.put("DISPLAY_ORDER", i);
            // DISPLAY_ORDER is the array index, so the third section gets 2 and sections sort in
            // the array's order.
            insertOrReplace(db, "ATTENDEE_SECTIONS", contentValues, "LABEL=" + quote(contentValues.getAsString("LABEL")));
        }

        notifyObserversOnUIThread(SECTION_INFO_OBSERVER);
        return true;
    }

    /**
     * Generic insert into any table; returns the new row id, or -1 when SQLite rejects the row,
     * for example on a duplicate primary key.
     */
    public long insert(String tableName, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        return db.insert(tableName, null, values);
    }

    /**
     * Update-then-insert upsert: the where clause picks the existing row, and only when it matches
     * nothing are the same values inserted. An update overwrites only the given columns, so the
     * others keep their old data. The insert's result is not checked.
     */
    public void insertOrReplace(SQLiteDatabase writeableDB, String tableName, ContentValues contentValues, String whereClause) {
        int updateCount = writeableDB.update(tableName, contentValues, whereClause, null);
        if(updateCount <= 0) //nothing is updated, so insert one.
            writeableDB.insert(tableName, null, contentValues);
    }

    /**
     * Updates the section row by label; with notify set, observers are told even if no row
     * matched. Returns whether at least one row changed.
     */
    public boolean updateSection(ContentValues contentValues, String label, boolean notify) {
        SQLiteDatabase db = getWritableDatabase();
        int affectedRows = db.update("ATTENDEE_SECTIONS", contentValues, "LABEL=" + quote(label), null);
        if(notify) {
            notifyObserversOnUIThread(SECTION_INFO_OBSERVER);
        }

        return affectedRows >= 1;
    }

    /**
     * Returns the first row for the label as ContentValues, or null when no section has that
     * label; the cursor is closed either way.
     */
    public ContentValues getSection(String label) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("ATTENDEE_SECTIONS", null, "LABEL=" + quote(label), null, null, null, null);
        ContentValues cv = null;
        if(cursor != null && cursor.moveToFirst()) {
            cv = getContentValuesFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return cv;
    }

    /**
     * Copies every column of the cursor's current row: FLOAT columns become Float, INTEGER columns
     * are read with getInt, and every other type, NULL included, goes to getString. The cursor
     * must already be on a row, and its position is not changed.
     */
    public ContentValues getContentValuesFromCursor(Cursor cursor) {
        String[] columns = cursor.getColumnNames();

        ContentValues cv = new ContentValues();
        for(String col : columns) {
            int index = cursor.getColumnIndex(col);
            int type = cursor.getType(index);
            switch (type) {
                case Cursor.FIELD_TYPE_FLOAT:
                    cv.put(col, cursor.getFloat(index));
                    break;

                case Cursor.FIELD_TYPE_INTEGER:
                    cv.put(col, cursor.getInt(index));
                    break;

                default:
                    cv.put(col, cursor.getString(index));
                    break;
            }
        }
        return cv;
    }

    /**
     * Reads label, count and url from a section JSON object; optString gives an empty string for a
     * missing key, and count goes into ITEMS_COUNT as text. DISPLAY_ORDER is set by the caller.
     */
    public ContentValues getSectionContentValues(JSONObject section)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("LABEL", section.optString("label"));
        contentValues.put("ITEMS_COUNT", section.optString("count"));
        contentValues.put("URL", section.optString("url"));

        return contentValues;
    }

    /**
     * Syncs one section's attendee list: each JSON entry is parsed, reduced to list-level columns
     * and upserted by UUID, then every row of that label whose UUID was not in the array is
     * deleted. Example: label A with UUIDs u1 and u2 deletes with UUID NOT IN ( 'u1','u2') AND
     * LABEL='A'. An empty array deletes nothing, so the old rows stay.
     */
    public void insertAttendees(String label, JSONArray attendees, boolean cacheActivity) throws JSONException
    {
        SQLiteDatabase db = getWritableDatabase();
        StringBuilder deleteRemainingAttendeesClause = new StringBuilder();
        for(int i = 0; i < attendees.length(); i++) {
            Attendee attendee = Attendee.attendeeFromJSON(attendees.optJSONObject(i), null, label);
            //insert only the non-detailed parts.
            ContentValues contentValues = getContentValuesFromPartialAttendee(attendee);
            // Updates set DETAILS_FETCHED to 0 but leave detail-only columns such as ABOUT_ME
            // untouched, since the partial values lack them. With cacheActivity, each attendee's
            // UUID key is also notified.
            insertOrReplaceAttendee(db, contentValues, label, cacheActivity);
            deleteRemainingAttendeesClause.append(quote(attendee.getUuid())).append(",");
        }

        if(deleteRemainingAttendeesClause.length() > 0) {
            deleteRemainingAttendeesClause.deleteCharAt(deleteRemainingAttendeesClause.length() - 1); //remove trailing comma
            deleteAttendees("UUID NOT IN ( " + deleteRemainingAttendeesClause.toString()
                    + ") AND LABEL=" + quote(label));
        }

        // One label-keyed notification after the whole batch, in addition to the per-UUID ones
        // sent during it.
        if(cacheActivity) { //notify observers.
            notifyObserversOnUIThread(label);
        }
    }

    /**
     * Full-detail variant: writes every attendee column and marks DETAILS_FETCHED as 1.
     */
    public void insertOrReplaceFullAttendee(SQLiteDatabase db, Attendee attendee, String label, boolean cacheActivity) {
        insertOrReplaceAttendee(db, getContentValuesFromFullAttendee(attendee), label, cacheActivity);
    }

    /**
     * A null db opens the writable database. LABEL in contentValues is overwritten with label
     * before the upsert by UUID, so the caller's map is changed. The notification key is the
     * attendee's UUID.
     */
    public void insertOrReplaceAttendee(SQLiteDatabase db, ContentValues contentValues, String label, boolean cacheActivity) {
        SQLiteDatabase database = (db == null) ? getWritableDatabase() : db;
        contentValues.put("LABEL", label);
        insertOrReplace(database, "ATTENDEES", contentValues, "UUID=" + quote(contentValues.getAsString("UUID")));
        if(cacheActivity) { //notify observers.
            notifyObserversOnUIThread(contentValues.getAsString("UUID"));
        }
    }

    /**
     * Builds SELECT * FROM ATTENDEES  WHERE UUID='...' through query and converts only the first
     * row; returns null when nothing matches. The cursor is closed before returning.
     */
    public Attendee getAttendee(String attendeeUUID) {
        StringBuilder query = new StringBuilder();
        query.append(" WHERE ").append("UUID").append("=").append(quote(attendeeUUID));
        Cursor c = query("ATTENDEES", query.toString());
        Attendee attendee = null;
        if(c != null && c.moveToFirst()) {
            attendee = Attendee.attendeeFromCursor(c);
        }
        if (c != null) {
            c.close();
        }
        return attendee;
    }

    /**
     * Posts to the main looper, so observers run on the UI thread after this call returns, in the
     * set's iteration order. The set is looked up when the Runnable runs, not when it is posted,
     * so an observer registered in between still gets the call. onChange receives selfChange true.
     */
    public void notifyObserversOnUIThread(final String section) {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
            // notify if necessary
                Set<ContentObserver> observers = contentObservers.get(section);
                if (observers != null && observers.size() > 0) {
                    for (ContentObserver observer : observers) {
                        observer.onChange(true);
                    }
                }
            }
        });
    }

    /**
     * Replaces a section's attendee rows: updates its count, URL, ETAG and ITEMS_FETCHED, deletes
     * every attendee with its label, then inserts list-level rows for its items. A null getItems()
     * counts as not fetched and leaves the label with no attendees. Each item must be an Attendee,
     * and inserted rows take LABEL from the attendee, not the section. Ends with a debug broadcast
     * of the label and elapsed time, and always returns true.
     */
    public boolean updateAttendeeSectionWithAttendees(AttendeeSection section)
    {
        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();

        boolean itemsFetched = (section.getItems() != null);
        ContentValues values = new ContentValues();
        values.put("ITEMS_COUNT", section.getItemsCount());
        values.put("URL", section.getUrl());
        values.put("ETAG", section.getEtag());
        values.put("ITEMS_FETCHED", (itemsFetched ? 1 : 0));

        // Bound arguments here instead of quote; a missing section row just updates nothing, and
        // the delete still runs.
        db.update("ATTENDEE_SECTIONS", values, "LABEL = ? ", new String[]{section.getLabel()});
        db.delete("ATTENDEES", "LABEL = ? ", new String[]{section.getLabel()});

        if(itemsFetched) {
            for (Object item : section.getItems()) {
                Attendee attendee = (Attendee) item;
                values = getContentValuesFromPartialAttendee(attendee);
                db.insert("ATTENDEES", null, values);
            }
        }

        // Elapsed milliseconds over the update, delete and inserts, e.g. start 1000 and end 1250
        // gives 250.
        long endTime = System.currentTimeMillis();
        long interval = endTime - startTime;
        Intent intent = new Intent("DEBUG_BROADCAST_ATTENDEE_SECTION_CONTENT_SAVED_IN_DB");
        intent.putExtra("DEBUG_BROADCAST_PARAM_LABEL", section.getLabel());
        intent.putExtra("DEBUG_BROADCAST_PARAM_TIME", interval);
        context.sendBroadcast(intent);

        return true;
    }

    /**
     * Inserts full details; an existing row with the same UUID makes insert return -1, so this
     * returns false. On success INBOX_OBSERVER is notified, not the attendee's UUID key.
     */
    public boolean insertAttendee(Attendee attendee) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = getContentValuesFromFullAttendee(attendee);

        long id = db.insert("ATTENDEES", null, contentValues);
        if(id == -1) {
            return false;
        }else{
            notifyObserversOnUIThread(INBOX_OBSERVER);
            return true;
        }
    }

    /**
     * Updates by UUID with full details and no notification. WEBSITES is in the values only when
     * the attendee has websites, so a null list keeps the stored value.
     */
    public boolean updateAttendee(Attendee attendee) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = getContentValuesFromFullAttendee(attendee);
        int affectedRows = db.update("ATTENDEES", values, "UUID = ? ", new String[] {attendee.getUuid()});
        return (affectedRows != 0);
    }

    /**
     * Tries the update first and inserts only when no row had that UUID, which also sends the
     * inbox notification. Returns false only if both fail.
     */
    public boolean insertOrUpdateAttendee(Attendee attendee) {
        //try update first.
        boolean success = updateAttendee(attendee);
        if (!success) {
            //insert attendee if not inserted yet.
            success = insertAttendee(attendee);
        }
        return success;
    }

    /**
     * Same lookup as getAttendee through rawQuery; the finally block closes the cursor on the
     * early return and when attendeeFromCursor throws.
     */
    public Attendee retrieveAttendeeWithDetails(String attendeeUUID) {
        String selectAttendeeQuery = String.format("SELECT * FROM ATTENDEES WHERE UUID = %s", quote(attendeeUUID));
        Cursor cursor = getAttendeeDatabase().rawQuery(selectAttendeeQuery, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                //we found an attendee with the given UUID.
                return Attendee.attendeeFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Returns the readable database, which SQLiteOpenHelper may hand back as its writable
     * connection.
     */
    public SQLiteDatabase getAttendeeDatabase() {
        return getReadableDatabase();
    }

    /**
     * Adds the observer to the set for its key, creating the set on first use; registering the
     * same observer twice under one key keeps one entry. Keys must match the strings passed to
     * notifyObserversOnUIThread.
     */
    public void registerContentObserver(String section, ContentObserver mObserver) {
        Set<ContentObserver> contentObserverSet = contentObservers.get(section);
        if (contentObserverSet == null) {
            contentObserverSet = new HashSet<>();
            contentObservers.put(section, contentObserverSet);
        }
        contentObserverSet.add(mObserver);
    }

    /**
     * Removes the observer if present; an emptied set stays in the map, and unknown keys are
     * ignored.
     */
    public void unregisterContentObserver(String section, ContentObserver mObserver) {
        Set<ContentObserver> contentObserverSet = contentObservers.get(section);
        if (contentObserverSet != null) {
            contentObserverSet.remove(mObserver);
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }

    /**
     * whereClause is appended verbatim after the table name, so it can also carry ORDER BY, or be
     * empty to read all rows.
     */
    public Cursor query(String tableName, String whereClause) {
        String query = "SELECT * FROM "+tableName+" "+whereClause;
        return rawQuery(query);
    }

    /**
     * Returns the cursor already moved to its first row; when no message has the UUID the move
     * fails, so callers check the count before reading and must close the cursor.
     */
    public Cursor getMessageCursor(String uuid) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM MESSAGES");
        query.append(" WHERE UUID=").append(quote(uuid));
        Cursor cursor = rawQuery(query.toString());
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Messages with one participant, oldest first. With limitDate, only rows whose DATE is below
     * its millisecond value remain, e.g. 5000 adds AND DATE < 5000. Rows with empty or null TEXT
     * are dropped, since LENGTH gives 0 or NULL for them.
     */
    public Cursor getConversationsCursor(String remoteParticipantUUID, Date limitDate) {


        StringBuilder whereClause = new StringBuilder();
        whereClause.append("WHERE ").append("REMOTE_PARTICIPANT_UUID").append("=").append(quote(remoteParticipantUUID)).append(" ");
        if(limitDate != null) {
            whereClause.append(" AND ").append("DATE").append(" < ");
            whereClause.append(limitDate.getTime());
        }

        whereClause.append(" AND LENGTH(").append("TEXT").append(") > 0");
        whereClause.append(" ORDER BY ").append("DATE");

        return query("MESSAGES", whereClause.toString());
    }

    /**
     * Returns true only when a row was removed; no observer is notified.
     */
    public boolean deleteMessage(String messageUUID) {
        SQLiteDatabase db = getWritableDatabase();
        int rowsAffected = db.delete("MESSAGES", "UUID = " + quote(messageUUID), null);
        return rowsAffected > 0;
    }

    /**
     * Removes every message with that participant; true when at least one went, with no
     * notification.
     */
    public boolean deleteConversation(String remoteParticipantUuid) {
        SQLiteDatabase db = getWritableDatabase();
        int rowsAffected = db.delete(
                "MESSAGES",
                "REMOTE_PARTICIPANT_UUID = " + quote(remoteParticipantUuid),
                null
        );
        return rowsAffected > 0;
    }

    /**
     * Selects all message columns plus aliased attendee and meeting columns, then runs the grouped
     * inbox query over them.
     */
    public Cursor getInboxMessagesCursor() {
        StringBuilder selectedColumns = new StringBuilder();
        String messagesColumns = "MESSAGES.*";
        selectedColumns.append(messagesColumns).append(", ").append(attendeeColumns());
        selectedColumns.append(", ").append(meetingColumns());
        return rawQuery(inboxMessagesQuery(selectedColumns.toString()));
    }

    /**
     * The inner query LEFT JOINs each message to its remote attendee and its meeting, so unmatched
     * messages remain with null joined columns. The outer GROUP BY folds TYPE 1 messages into one
     * row per remote participant and keeps each other message as its own group by UUID. Groups
     * sort by DATE newest first, then unread before read. Bare UUID, DATE, TYPE and READ resolve
     * to message columns, because the joined columns carry table-prefixed aliases.
     */
    private String inboxMessagesQuery(String columns) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM (SELECT ").append(columns).append("\n FROM MESSAGES");
        sb.append("\n LEFT JOIN ").append("ATTENDEES").append(" ON MESSAGES.").append("REMOTE_PARTICIPANT_UUID");
        sb.append("=").append("ATTENDEES").append(".").append("UUID");
        sb.append("\n LEFT JOIN ").append("MEETING").append(" ON MESSAGES.").append("MEETING_UUID");
        sb.append("=").append("MEETING").append(".").append("UUID");
        sb.append("\n ORDER BY ").append("DATE").append(" ASC") .append(") ");
        sb.append("\n GROUP BY (CASE WHEN ").append("TYPE").append("=").append(1).append(" THEN ")
                .append("REMOTE_PARTICIPANT_UUID")
                .append(" ELSE ").append("UUID").append(" END)");
        sb.append("\n ORDER BY ").append("DATE").append(" DESC, ").append("READ").append(" ASC;");
        return sb.toString();
    }

    /**
     * Only these four meeting columns reach the inbox cursor, under names such as
     * MEETING.LOCATION.
     */
    private String meetingColumns() {
        List<String> columns = new LinkedList<String>();
        columns.add("END_DATE");
        columns.add("START_DATE");
        columns.add("LOCATION");
        columns.add("INITIATED_BY_REMOTE_ATTENDEE");
        return columns(columns, "MEETING");
    }

    /**
     * Attendee columns for inbox rows, read back under names such as ATTENDEES.FULL_NAME.
     */
    private String attendeeColumns() {
        List<String> columns = new LinkedList<String>();
        columns.add("UUID");
        columns.add("FULL_NAME");
        columns.add("FIRST_NAME");
        columns.add("LAST_NAME");
        columns.add("POSITION");
        columns.add("COMPANY");
        columns.add("TABLE_IMAGE_URL");
        columns.add("TITLE");
        return columns(columns, "ATTENDEES");
    }

    /**
     * Turns each column into table.column AS 'table.column', separated by commas, e.g. UUID with
     * ATTENDEES gives ATTENDEES.UUID AS 'ATTENDEES.UUID'. The alias keeps the prefix in the
     * cursor's column name, so joined columns don't clash with same-named MESSAGES columns. The
     * list must not be empty, since the last character is removed unconditionally.
     */
    private String columns(List<String> columns, String tableName) {
        StringBuilder sb = new StringBuilder();
        for(String column : columns) {
            String columnNotation = tableName + "." + column;
            sb.append(columnNotation + " AS '" + columnNotation + "',");
        }
        sb.deleteCharAt(sb.length() - 1); //remove the last comma.
        return sb.toString();
    }

    /**
     * When a message with the same primary key is already stored, CONFLICT_IGNORE drops the new
     * one and keeps the stored row. No observer is notified.
     */
    public void storeMessage(Inboxable item) {
        getWritableDatabase().insertWithOnConflict(
                "MESSAGES",
                null,
                item.toContentValues(),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Sets READ to 1 for one message without notifying anyone.
     */
    public void markMessageAsRead(String messageUUID) {
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        getWritableDatabase().update(
                "MESSAGES",
                values,
                "UUID=" + quote(messageUUID),
                null
        );
    }

    /**
     * Marks every message with that participant as read, then notifies both the inbox key and the
     * participant's key.
     */
    public void markAllConversationsAsRead(String remoteParticipantUUID) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        db.update(
                "MESSAGES",
                values,
                "REMOTE_PARTICIPANT_UUID=" + quote(remoteParticipantUUID),
                null
        );
        notifyObserversOnUIThread(INBOX_OBSERVER);
        notifyObserversOnUIThread(remoteParticipantUUID);
    }

    /**
     * Same update as markMessageAsRead, but inbox observers are notified.
     */
    public void markMeetingNotificationAsRead(String inboxItemUUID) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        db.update(
                "MESSAGES",
                values,
                "UUID=" + quote(inboxItemUUID),
                null
        );
        notifyObserversOnUIThread(INBOX_OBSERVER);
    }

    /**
     * The same UUID selects the inbox message and the meeting, so both rows get READ 1; observers
     * under the inbox key and the meeting UUID are notified.
     */
    public void markMeetingAsRead(String meetingUUID) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("READ", 1);
        db.update(
                "MESSAGES",
                values,
                "UUID=" + quote(meetingUUID),
                null
        );
        db.update(
                "MEETING",
                values,
                "UUID=" + quote(meetingUUID),
                null
        );
        notifyObserversOnUIThread(INBOX_OBSERVER);
        notifyObserversOnUIThread(meetingUUID);
    }

    /**
     * Overwrites the stored message with the message's own values, matched by its UUID;
     * notifications go out whether or not a row matched. Returns true when a row was updated.
     */
    public boolean updateConversation(NetworkingMessage networkingMessage) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "UUID=" + quote(networkingMessage.getUuid());
        int updatedRows = db.update("MESSAGES", networkingMessage.toContentValues(), where, null);
        notifyObserversOnUIThread(INBOX_OBSERVER);
        notifyObserversOnUIThread(networkingMessage.getRemoteParticipantUuid());
        return (updatedRows > 0);
    }

    /**
     * Outgoing messages (IS_INCOMING 0) still at DELIVERY_STATUS 0 and with a DATE, oldest first.
     */
    public Cursor getPendingConversations(Attendee remoteParticipant) {
        StringBuilder query = new StringBuilder();
        query
                .append("WHERE ").append("IS_INCOMING")
                .append("=0 AND ")
                .append("DELIVERY_STATUS")
                .append("=0 AND ")
                .append("DATE")
                .append(" NOT NULL ")
                .append(" ORDER BY ").append("DATE").append(" ASC ");
        return query("MESSAGES", query.toString());
    }

    /**
     * CONFLICT_REPLACE deletes any row with the same UUID and inserts the new one, so columns
     * missing from contentValues become null instead of keeping old data. insertWithOnConflict
     * returns -1 on failure, hence the >= 0 check.
     */
    public boolean insertMeetingRequest(ContentValues contentValues) {
        return getWritableDatabase().insertWithOnConflict(
                "MEETING",
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
        ) >= 0;
    }

    /**
     * Updates only the given columns of the meeting; with notify, observers keyed by the meeting
     * UUID are told even when nothing matched.
     */
    public boolean updateMeeting(ContentValues contentValues, String uuid, boolean notify) {
        SQLiteDatabase db = getWritableDatabase();
        int affectedRows = db.update(
                "MEETING",
                contentValues,
                "UUID=" + quote(uuid),
                null
        );
        if(notify) {
            notifyObserversOnUIThread(uuid);
        }
        return (affectedRows >= 1);
    }

    /**
     * List-level columns with DETAILS_FETCHED 0; detail columns are absent, so an update keeps any
     * details already stored.
     */
    private ContentValues getContentValuesFromPartialAttendee(Attendee attendee)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("UUID", attendee.getUuid());
        contentValues.put("LABEL", attendee.getLabel());
        contentValues.put("TITLE", attendee.getTitle());
        contentValues.put("FULL_NAME", attendee.getFullName());
        contentValues.put("FIRST_NAME", attendee.getFirstName());
        contentValues.put("LAST_NAME", attendee.getLastName());
        contentValues.put("COMPANY", attendee.getCompany());
        contentValues.put("POSITION", attendee.getPosition());
        contentValues.put("TAGS", attendee.getTags());
        contentValues.put("URL", attendee.getUrl());
        contentValues.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
        contentValues.put("DETAILS_FETCHED", 0);

        return contentValues;
    }

    /**
     * Every attendee column, with DETAILS_FETCHED 1; websites are joined with | by NetworkingUtils
     * into one text value.
     */
    private ContentValues getContentValuesFromFullAttendee(Attendee attendee)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("UUID", attendee.getUuid());
        contentValues.put("LABEL", attendee.getLabel());
        contentValues.put("TITLE", attendee.getTitle());
        contentValues.put("FULL_NAME", attendee.getFullName());
        contentValues.put("FIRST_NAME", attendee.getFirstName());
        contentValues.put("LAST_NAME", attendee.getLastName());
        contentValues.put("COMPANY", attendee.getCompany());
        contentValues.put("POSITION", attendee.getPosition());
        contentValues.put("URL", attendee.getUrl());
        contentValues.put("TABLE_IMAGE_URL", attendee.getTableImageUrl());
        contentValues.put("IMAGE_URL", attendee.getImageUrl());
        contentValues.put("DETAIL_IMAGE_URL", attendee.getDetailImageUrl());
        contentValues.put("ABOUT_ME", attendee.getAboutMe());
        contentValues.put("ABOUT_MY_COMPANY", attendee.getAboutMyCompany());
        contentValues.put("TAGS", attendee.getTags());
        contentValues.put("PHONE", attendee.getPhone());
        contentValues.put("EMAIL", attendee.getEmail());
        if(attendee.getWebSites() != null)
            contentValues.put("WEBSITES", NetworkingUtils.arrayListToString(attendee.getWebSites(),"|"));
        contentValues.put("TWITTER", attendee.getTwitter());
        contentValues.put("XING", attendee.getXing());
        contentValues.put("LINKEDIN", attendee.getLinkedInd());
        contentValues.put("ETAG", attendee.getEtag());
        contentValues.put("DETAILS_FETCHED", 1);

        return contentValues;
    }

    /**
     * Loads all sections ordered by DISPLAY_ORDER into a LinkedHashMap keyed by label, so
     * iteration follows display order. An empty table gives an empty map, because moveToFirst
     * fails and isAfterLast is then true. A nonzero ITEMS_FETCHED reads as true.
     */
    private LinkedHashMap<String, AttendeeSection> getAttendeeSections()
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM ATTENDEE_SECTIONS ORDER BY DISPLAY_ORDER", null);
        LinkedHashMap<String, AttendeeSection> attendeeSections = new LinkedHashMap<String, AttendeeSection>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String label = cursor.getString(cursor.getColumnIndex("LABEL"));
            int displayOrder = cursor.getInt(cursor.getColumnIndex("DISPLAY_ORDER"));
            int itemsCount = cursor.getInt(cursor.getColumnIndex("ITEMS_COUNT"));
            String url = cursor.getString(cursor.getColumnIndex("URL"));
            String etag = cursor.getString(cursor.getColumnIndex("ETAG"));
            boolean itemsFetched = cursor.getInt(cursor.getColumnIndex("ITEMS_FETCHED")) == 0 ? false : true;
            AttendeeSection section = new AttendeeSection(label, displayOrder, itemsCount, url, etag, itemsFetched);
            attendeeSections.put(label, section);
            cursor.moveToNext();
        }
        cursor.close();

        return attendeeSections;
    }

    /**
     * MESSAGES uses UUID as a TEXT primary key without autoincrement; DATE is INTEGER so
     * comparisons such as DATE < limit are numeric, and the three flags become BOOLEAN columns.
     * Column order in the statement follows HashMap iteration.
     */
    private String getMessageTableCreateQuery() {
        Map<String, Class<?>> columns = new HashMap<String, Class<?>>();
        columns.put("UUID", String.class); //need primary
        columns.put("REMOTE_PARTICIPANT_UUID", String.class);
        columns.put("DATE", Integer.class);
        columns.put("TEXT", String.class);
        columns.put("IS_INCOMING", Boolean.class);
        columns.put("DELIVERY_STATUS", Boolean.class);
        columns.put("READ", Boolean.class);
        columns.put("EVENT_UUID", String.class);
        columns.put("RELATED_ENTITY_UUID", String.class);
        columns.put("TYPE", Integer.class);
        columns.put("MEETING_UUID", String.class);
        columns.put("MEETING_STATUS", String.class);
        columns.put("TITLE", String.class);
        columns.put("URL", String.class);
        return createTableQuery("MESSAGES", "UUID", false, columns, null, null);
    }

    /**
     * MEETING is keyed by a TEXT UUID; unlike MESSAGES, its start and end dates are TEXT columns.
     */
    private String getSpeedDatingTableCreateQuery() {
        Map<String, Class<?>> columns = new HashMap<String, Class<?>>();
        columns.put("UUID", String.class);
        columns.put("END_DATE", String.class);
        columns.put("START_DATE", String.class);
        columns.put("REMOTE_ATTENDEE_UUID", String.class);
        columns.put("INITIATED_BY_REMOTE_ATTENDEE", Boolean.class);
        columns.put("STATUS", Integer.class);
        columns.put("LOCATION", String.class);
        columns.put("READ", Boolean.class);
        return createTableQuery("MEETING", "UUID", false, columns, null, null);
    }
}
