package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.provider.MultiEventContentProvider;
import com.meldavo.utils.MeglinkUtils;

import java.util.Vector;

/**
 * Helpers around the event content provider: content URIs of aliases, copying cursor rows and
 * a few checks that need one query.
 */
public class DatabaseUtils
{
    /**
     * Copies every column of the cursor's current row, keyed by column name. Blobs are copied as
     * bytes, nulls as nulls and everything else as text.
     */
    public static void copyCursorToContentValues(Cursor cursor, ContentValues values)
    {
        String[] columns = cursor.getColumnNames();

        for (int i = 0; i < columns.length; i++)
        {
            int type = cursor.getType(i);

            if (type == Cursor.FIELD_TYPE_NULL)
            {
                values.putNull(columns[i]);
            }
            else if (type == Cursor.FIELD_TYPE_BLOB)
            {
                values.put(columns[i], cursor.getBlob(i));
            }
            else
            {
                values.put(columns[i], cursor.getString(i));
            }
        }
    }

    /**
     * content://&lt;authority&gt;/&lt;table of the alias&gt;; a null alias gives the bare content URI.
     */
    public static Uri getContentUri(DatabaseEntityHelper.DatabaseEntityAliases alias)
    {
        Uri baseUri = MultiEventsApplication.getInstance().getContentURI();

        if (alias == null)
        {
            return baseUri;
        }

        return Uri.withAppendedPath(baseUri, DatabaseEntityHelper.getTableName(alias));
    }

    /**
     * The alias' content URI carrying a join clause (appended to the table by the provider) and a
     * group by clause, each only when not empty.
     */
    static Uri getContentUri(DatabaseEntityHelper.DatabaseEntityAliases alias, String join, String groupBy)
    {
        Uri.Builder builder = getContentUri(alias).buildUpon();

        if (!TextUtils.isEmpty(join))
        {
            builder.appendQueryParameter(MultiEventContentProvider.PARAMETER_JOIN, join);
        }

        if (!TextUtils.isEmpty(groupBy))
        {
            builder.appendQueryParameter(MultiEventContentProvider.PARAMETER_GROUP_BY, groupBy);
        }

        return builder.build();
    }

    /**
     * "a, b,,c" gives [a, b, c]: parts are trimmed and empty ones dropped. Null gives an empty
     * vector.
     */
    public static Vector<String> getVectorFromCommaSeparatedString(String value)
    {
        Vector<String> vector = new Vector<String>();

        if (value != null)
        {
            for (String part : value.split(","))
            {
                String trimmed = part.trim();

                if (trimmed.length() > 0)
                {
                    vector.add(trimmed);
                }
            }
        }

        return vector;
    }

    /**
     * Whether the entity a detail view meglink ("meglink://ALIAS/uuid") points at still exists
     * with access '1'. Meglinks that name no content entity are accessible; an empty meglink is
     * not. When the database cannot be asked, the meglink counts as accessible.
     */
    public static boolean isMeglinkAccessible(Context context, String meglink)
    {
        if (TextUtils.isEmpty(meglink))
        {
            return false;
        }

        DatabaseEntityHelper.DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

        if (alias == null || TextUtils.isEmpty(uuid) || !hasContentTable(alias))
        {
            return true;
        }

        boolean accessible = true;
        Cursor cursor = DBQueriesProvider.getFirstRowQueryForEntity(context, alias, EntityColumns.UUID, uuid, true).toCursor(context);

        if (cursor != null)
        {
            accessible = cursor.getCount() > 0;
            cursor.close();
        }

        return accessible;
    }

    /**
     * Whether any track is used by the rows of the alias that match listQuery (all rows when it
     * is empty), so that a track filter has something to offer.
     */
    public static boolean isTracksForEntityEnabled(Context context, String listQuery, DatabaseEntityHelper.DatabaseEntityAliases alias)
    {
        boolean enabled = false;
        Cursor cursor = DBQueriesProvider.getTracksQueryForEntity(context, alias, listQuery).toCursor(context);

        if (cursor != null)
        {
            enabled = cursor.getCount() > 0;
            cursor.close();
        }

        return enabled;
    }

    /**
     * ATTENDEES is kept in the user database and the MY_* aliases are screens, not tables.
     */
    public static boolean hasContentTable(DatabaseEntityHelper.DatabaseEntityAliases alias)
    {
        switch (alias)
        {
            case ATTENDEES:
            case MY_FAVORITES:
            case MY_FAVORITES_ONLY:
            case MY_NOTES_FAVORITES:
            case MY_NOTES_ONLY:
                return false;
            default:
                return true;
        }
    }
}
