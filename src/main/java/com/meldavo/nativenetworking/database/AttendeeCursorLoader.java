/*
 * Loads attendee rows off the main thread by running a caller-supplied raw SQL string against the
 * attendee database from UserDatabaseHelper. A null or empty query yields a null cursor instead of
 * an error.
 */
package com.meldavo.nativenetworking.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.meldavo.user_database.UserDatabaseHelper;

public class AttendeeCursorLoader extends CursorLoader {

    private SQLiteDatabase attendeeDatabase;
    private String query;

    public AttendeeCursorLoader(Context context, String query) {
        super(context);
        this.query = query;
        this.attendeeDatabase = UserDatabaseHelper.getInstance(context).getAttendeeDatabase();
    }

    @Override
    public Cursor loadInBackground() {

        Cursor cursor = null;
        if(!TextUtils.isEmpty(query)){
            cursor = attendeeDatabase.rawQuery(query, null);
            if(cursor!=null) {
                // Positions the cursor on its first row before delivery; on an empty result
                // moveToFirst returns false and the cursor is still returned.
                cursor.moveToFirst();
            }
        }

        return cursor;
    }
}
