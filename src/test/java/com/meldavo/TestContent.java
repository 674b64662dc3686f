package com.meldavo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.meldavo.eventsmanager.EventsManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: puts rows into the current event's content.sqlite, created with the app's schema
 * asset the way MultiEventContentProvider applies it.
 */
public class TestContent {

    /** Opens the event's content.sqlite (the event need not be current), creating it with the schema. */
    public static SQLiteDatabase open(String identifier) throws Exception {
        String path = MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + "/"
                + identifier + "/content.sqlite";
        new java.io.File(path).getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String statement : ApplicationManager.getApplicationConfigJsonFromAssets("content_schema.sql",
                RuntimeEnvironment.getApplication()).split(";")) {
            if (statement.trim().length() > 0) {
                database.execSQL(statement);
            }
        }
        return database;
    }

    /** Inserts rows into the table; the columns and each row are separated by "|", e.g. "uuid|title", "s1|Keynote". */
    public static void insert(String table, String columns, String... rows) throws Exception {
        SQLiteDatabase database = open(EventsManager.getInstance().getCurrentEvent().getIdentifier());
        String[] names = columns.split("\\|");
        for (String row : rows) {
            String[] values = row.split("\\|", -1);
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < names.length; i++) {
                contentValues.put(names[i], values[i]);
            }
            database.insertOrThrow(table, null, contentValues);
        }
        database.close();
    }
}
