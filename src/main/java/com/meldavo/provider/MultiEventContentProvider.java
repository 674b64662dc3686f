package com.meldavo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.user_database.UserDatabaseHelper;

import java.io.File;

/**
 * Serves the current event's content.sqlite by alias: content://&lt;authority&gt;/&lt;ALIAS&gt; queries
 * the table of that name; ATTENDEES is answered from the user database (UserDatabaseHelper). The
 * optional query parameters "join" (appended to the table) and "group_by" carry the rest of a list
 * query. The schema asset content_schema.sql is applied when an event's database is opened. Read only.
 */
public class MultiEventContentProvider extends ContentProvider {

    public static final String PARAMETER_JOIN = "join";
    public static final String PARAMETER_GROUP_BY = "group_by";

    private static final int ALIAS = 1;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteDatabase database;
    private String databasePath;

    /** Registers the alias URIs of this app's authority; called from the Application's onCreate. */
    public static void addContentProviderURI() {
        uriMatcher.addURI(MultiEventsApplication.getInstance().getContentProvider(), "*", ALIAS);
    }

    @Override
    public boolean onCreate() {
        // Runs before the Application's onCreate: the database is opened on the first query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) != ALIAS) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String join = uri.getQueryParameter(PARAMETER_JOIN);
        builder.setTables(join == null ? uri.getLastPathSegment() : uri.getLastPathSegment() + " " + join);
        try {
            SQLiteDatabase db = DatabaseEntityAliases.ATTENDEES.name().equals(uri.getLastPathSegment())
                    ? UserDatabaseHelper.getInstance(getContext()).getReadableDatabase() : getDatabase();
            Cursor cursor = builder.query(db, projection, selection, selectionArgs,
                    uri.getQueryParameter(PARAMETER_GROUP_BY), null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (SQLiteException e) {
            // An unknown alias or a bad query: the caller gets no cursor.
            e.printStackTrace();
            return null;
        }
    }

    private synchronized SQLiteDatabase getDatabase() {
        String path = MultiEventsApplication.getInstance().getExternalEventContentStoragePath() + "/"
                + EventsManager.getInstance().getCurrentEvent().getIdentifier() + "/content.sqlite";
        if (database == null || !path.equals(databasePath)) {
            if (database != null) {
                database.close();
            }
            new File(path).getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(path, null);
            databasePath = path;
            try {
                String schema = ApplicationManager.getApplicationConfigJsonFromAssets("content_schema.sql", getContext());
                for (String statement : schema.split(";")) {
                    if (statement.trim().length() > 0) {
                        database.execSQL(statement);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return database;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The event content is read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The event content is read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The event content is read only");
    }
}
