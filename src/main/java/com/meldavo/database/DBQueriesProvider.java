package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.listview.ListViewFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;

/**
 * Builds the queries the app runs against the event content provider. Values are put into the
 * where parts as SQL literals escaped with android.database.DatabaseUtils.sqlEscapeString, since
 * DBQuery passes no selection arguments.
 */
public class DBQueriesProvider
{
    private static final String ACCESSIBLE = " = '1'";

    /**
     * Rows of the alias matching where (all rows when it is null), in the given order or, when it
     * is null, the alias' default order.
     */
    public static DBQuery getQueryForEntity(Context context, DatabaseEntityAliases alias, String[] projection, String where, String order)
    {
        return new DBQuery(alias, projection, where, order != null ? order : DatabaseEntityHelper.getSortOrder(alias));
    }

    /**
     * The query of a list: the provider's query, its join and group by, and when given the search
     * patterns (each filter column is tested against each pattern, e.g. " like '%abc%'", and the
     * tests are ORed) and the filter, all ANDed. Without a sort order the alias' default is used.
     */
    public static DBQuery getQueryForListQueryProvider(Context context, ListViewFragment.ListQueryProvider queryProvider, String[] likePatterns, String filter)
    {
        DatabaseEntityAliases alias = queryProvider.entity;
        String search = null;

        if (likePatterns != null && likePatterns.length > 0)
        {
            String[] columns = queryProvider.filterColumns;

            if (columns == null || columns.length == 0)
            {
                columns = new String[] { queryProvider.filterColumn != null ? queryProvider.filterColumn : EntityColumns.TITLE };
            }

            StringBuilder searchBuilder = new StringBuilder();

            for (String column : columns)
            {
                if (TextUtils.isEmpty(column))
                {
                    continue;
                }

                // with a join, plain column names are qualified so they stay unambiguous
                String searchColumn = TextUtils.isEmpty(queryProvider.join) ? column : qualify(alias, column);

                for (String pattern : likePatterns)
                {
                    if (searchBuilder.length() > 0)
                    {
                        searchBuilder.append(" OR ");
                    }
                    searchBuilder.append(searchColumn).append(pattern);
                }
            }

            search = searchBuilder.toString();
        }

        String where = and(queryProvider.query, search, filter);
        String sortOrder = queryProvider.sortOrder != null ? queryProvider.sortOrder : DatabaseEntityHelper.getSortOrder(alias);

        if (TextUtils.isEmpty(queryProvider.join) && TextUtils.isEmpty(queryProvider.groupBy))
        {
            return new DBQuery(alias, queryProvider.projection, where, sortOrder);
        }

        return new JoinedDBQuery(alias, queryProvider.projection, where, sortOrder, queryProvider.join, queryProvider.groupBy);
    }

    /**
     * Rows of the alias whose column equals value; with accessibleOnly only rows with access '1'.
     * Callers read the first row.
     */
    public static DBQuery getFirstRowQueryForEntity(Context context, DatabaseEntityAliases alias, String column, String value, boolean accessibleOnly)
    {
        return getEqualsQuery(alias, null, column, value, accessibleOnly);
    }

    public static DBQuery getBoothQuery(Context context, String value, String column)
    {
        return getEqualsQuery(DatabaseEntityAliases.BOOTH, null, column, value, false);
    }

    /**
     * Booth locations whose column equals value. With a null value, column is taken as the whole
     * where part.
     */
    public static DBQuery getBoothLocationQuery(Context context, String value, String column, String[] projection)
    {
        if (value == null)
        {
            return new DBQuery(DatabaseEntityAliases.BOOTH_LOCATION, projection, column, DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH_LOCATION));
        }

        return getEqualsQuery(DatabaseEntityAliases.BOOTH_LOCATION, projection, column, value, false);
    }

    public static DBQuery getLocationFirstRowQuery(Context context, String value, String column, boolean accessibleOnly)
    {
        return getEqualsQuery(DatabaseEntityAliases.LOCATION, null, column, value, accessibleOnly);
    }

    public static DBQuery getAnnotationQuery(Context context, String value, String column, boolean accessibleOnly)
    {
        return getEqualsQuery(DatabaseEntityAliases.ANNOTATION, null, column, value, accessibleOnly);
    }

    public static DBQuery getSessionQuery(Context context, String[] projection, String value, String column)
    {
        return getEqualsQuery(DatabaseEntityAliases.SESSION, projection, column, value, false);
    }

    /**
     * The contact details of the entity with this uuid, selected in the order ContactDetail reads
     * them by position.
     */
    public static DBQuery getContactDetailsQuery(Context context, String uuid)
    {
        return getEqualsQuery(DatabaseEntityAliases.CONTACT_DETAIL, getContactDetailsProjection(null), EntityColumns.UUID, uuid, false);
    }

    /**
     * The contact details of the session's organizer (a booth or a person, SESSION.organizer),
     * followed by the booth title as "company" and the person's "full_name".
     */
    public static DBQuery getSessionOrganizerQuery(Context context, String sessionUuid)
    {
        String contactTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.CONTACT_DETAIL);
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String personTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PERSON);
        String sessionTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.SESSION);

        String company = "(SELECT " + boothTable + "." + EntityColumns.TITLE + " FROM " + boothTable
                + " WHERE " + boothTable + "." + EntityColumns.UUID + " = " + contactTable + "." + EntityColumns.UUID
                + ") AS " + EntityColumns.COMPANY;
        String fullName = "(SELECT " + personTable + "." + EntityColumns.FULL_NAME + " FROM " + personTable
                + " WHERE " + personTable + "." + EntityColumns.UUID + " = " + contactTable + "." + EntityColumns.UUID
                + ") AS " + EntityColumns.FULL_NAME;

        String where = contactTable + "." + EntityColumns.UUID + " IN (SELECT " + sessionTable + "." + EntityColumns.SESSION.ORGANIZER
                + " FROM " + sessionTable + " WHERE " + equalsLiteral(sessionTable + "." + EntityColumns.UUID, sessionUuid) + ")";

        return new DBQuery(DatabaseEntityAliases.CONTACT_DETAIL, getContactDetailsProjection(new String[] { company, fullName }), where,
                DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.CONTACT_DETAIL));
    }

    /**
     * More tab rows whose column equals value; accessibleOnly keeps rows with access '1' and
     * firstRowOnly keeps only the first of the matching rows.
     */
    public static DBQuery getMoreTabQuery(Context context, String column, String value, String[] projection, boolean accessibleOnly, boolean firstRowOnly)
    {
        DBQuery query = getEqualsQuery(DatabaseEntityAliases.MORE_TAB, projection, column, value, accessibleOnly);

        if (firstRowOnly)
        {
            String table = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.MORE_TAB);
            query.setWherePart(table + "." + EntityColumns._ID + " IN (SELECT " + table + "." + EntityColumns._ID + " FROM " + table
                    + " WHERE " + query.getWherePart() + " ORDER BY " + query.getOrderByPart() + " LIMIT 1)");
        }

        return query;
    }

    /**
     * The accessible booths of a brand, linked in BRAND_BOOTH.
     */
    public static DBQuery getBoothsForBrandQuery(Context context, String brandUuid)
    {
        String boothTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String linkTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BRAND_BOOTH);

        String where = and(boothTable + "." + EntityColumns.UUID + " IN (SELECT " + linkTable + "." + EntityColumns.BOOTH + " FROM " + linkTable
                + " WHERE " + equalsLiteral(linkTable + "." + EntityColumns.BRAND, brandUuid) + ")", accessible(DatabaseEntityAliases.BOOTH));

        return new DBQuery(DatabaseEntityAliases.BOOTH, null, where, DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.BOOTH));
    }

    /**
     * The tracks (_id, uuid, title, color) used by the rows of the alias that match listQuery,
     * or every track when the alias is null.
     */
    public static DBQuery getTracksQueryForEntity(Context context, DatabaseEntityAliases alias, String listQuery)
    {
        String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
        String[] projection = { EntityColumns._ID, EntityColumns.TRACK.UUID, EntityColumns.TRACK.TITLE, EntityColumns.TRACK.COLOR };
        String where = null;

        if (alias != null)
        {
            String table = DatabaseEntityHelper.getTableName(alias);
            where = trackTable + "." + EntityColumns.TRACK.UUID + " IN (SELECT " + table + "." + EntityColumns.TRACK_UUID + " FROM " + table
                    + (TextUtils.isEmpty(listQuery) ? "" : " WHERE " + listQuery) + ")";
        }

        return new DBQuery(DatabaseEntityAliases.TRACK, projection, where, DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.TRACK));
    }

    /**
     * One row (_id, location_title) per distinct non-empty location title of the booths that
     * match listQuery.
     */
    public static DBQuery getBoothLocationFilterQuery(Context context, String listQuery)
    {
        String table = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BOOTH);
        String locationTitle = table + "." + EntityColumns.LOCATION_TITLE;
        String[] projection = { EntityColumns._ID, EntityColumns.LOCATION_TITLE };

        String where = table + "." + EntityColumns._ID + " IN (SELECT MIN(" + table + "." + EntityColumns._ID + ") FROM " + table
                + " WHERE " + and(locationTitle + " IS NOT NULL AND " + locationTitle + " <> ''", listQuery)
                + " GROUP BY " + locationTitle + ")";

        return new DBQuery(DatabaseEntityAliases.BOOTH, projection, where, locationTitle + " COLLATE NOCASE");
    }

    /**
     * The accessible product categories matching siblingQuery, or the top level categories (no
     * parent) when it is empty.
     */
    public static DBQuery getProductCategoriesQuery(Context context, String siblingQuery)
    {
        String table = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.PRODUCT_CATEGORY);
        String parent = table + "." + EntityColumns.PRODUCT_CATEGORY.PARENT_UUID;
        String categories = TextUtils.isEmpty(siblingQuery) ? parent + " IS NULL OR " + parent + " = ''" : siblingQuery;

        return new DBQuery(DatabaseEntityAliases.PRODUCT_CATEGORY, null, and(categories, accessible(DatabaseEntityAliases.PRODUCT_CATEGORY)),
                DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.PRODUCT_CATEGORY));
    }

    /**
     * The where part of a list of the accessible booths among booths, comma separated uuids.
     */
    public static String getCategoryExhibitorsQuery(String booths)
    {
        return and(inList(qualify(DatabaseEntityAliases.BOOTH, EntityColumns.UUID), DatabaseUtils.getVectorFromCommaSeparatedString(booths)),
                accessible(DatabaseEntityAliases.BOOTH));
    }

    /**
     * The where part selecting the accessible rows whose uuid is among uuids, for any alias.
     */
    public static String getExportFavoritesQuery(ArrayList<String> uuids)
    {
        return and(inList(EntityColumns.UUID, uuids), EntityColumns.ACCESS + ACCESSIBLE);
    }

    /**
     * The where part selecting the favorites of the alias, e.g. "SESSION.uuid IN ('a','b') AND
     * SESSION.access = '1'" ("ATTENDEES.UUID IN (...)" for attendees, which have no access
     * column). With no favorites the list is empty and matches no row. Never null.
     */
    public static String getFavoriteUuidsQueryForEntity(DatabaseEntityAliases alias, Hashtable<DatabaseEntityAliases, Hashtable<String, String>> favorites)
    {
        Collection<String> uuids = getFavoriteUuids(alias, favorites);

        if (alias == null)
        {
            return and(inList(EntityColumns.UUID, uuids), EntityColumns.ACCESS + ACCESSIBLE);
        }
        else if (alias == DatabaseEntityAliases.ATTENDEES)
        {
            return inList(DatabaseEntityHelper.getTableName(alias) + ".UUID", uuids);
        }

        return and(inList(qualify(alias, EntityColumns.UUID), uuids), accessible(alias));
    }

    /**
     * The favorite uuids of the alias joined by ",", or "" when there are none.
     */
    public static String getFavoriteUuidsStringForEntity(DatabaseEntityAliases alias, Hashtable<DatabaseEntityAliases, Hashtable<String, String>> favorites)
    {
        return TextUtils.join(",", getFavoriteUuids(alias, favorites));
    }

    private static Collection<String> getFavoriteUuids(DatabaseEntityAliases alias, Hashtable<DatabaseEntityAliases, Hashtable<String, String>> favorites)
    {
        Collection<String> uuids = new ArrayList<String>();

        if (alias != null && favorites != null && favorites.get(alias) != null)
        {
            uuids.addAll(favorites.get(alias).keySet());
        }

        return uuids;
    }

    private static DBQuery getEqualsQuery(DatabaseEntityAliases alias, String[] projection, String column, String value, boolean accessibleOnly)
    {
        String where = equalsLiteral(qualify(alias, column), value);

        if (accessibleOnly)
        {
            where = and(where, accessible(alias));
        }

        return new DBQuery(alias, projection, where, DatabaseEntityHelper.getSortOrder(alias));
    }

    private static String[] getContactDetailsProjection(String[] extraColumns)
    {
        String[] columns = { EntityColumns._ID, EntityColumns.UUID, EntityColumns.COUNTRY, EntityColumns.CITY, EntityColumns.ZIP,
                EntityColumns.ADDRESS, EntityColumns.WEBSITES, EntityColumns.PHONE, EntityColumns.EMAIL };

        if (extraColumns == null)
        {
            return columns;
        }

        String[] projection = new String[columns.length + extraColumns.length];
        System.arraycopy(columns, 0, projection, 0, columns.length);
        System.arraycopy(extraColumns, 0, projection, columns.length, extraColumns.length);
        return projection;
    }

    /**
     * "table.column" for a plain column name; names already qualified or holding an expression
     * are kept.
     */
    private static String qualify(DatabaseEntityAliases alias, String column)
    {
        if (alias == null || column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*"))
        {
            return column;
        }

        return DatabaseEntityHelper.getTableName(alias) + "." + column;
    }

    private static String accessible(DatabaseEntityAliases alias)
    {
        // attendees (user database) have no access column: all of them are visible
        return alias == DatabaseEntityAliases.ATTENDEES ? null : qualify(alias, EntityColumns.ACCESS) + ACCESSIBLE;
    }

    private static String equalsLiteral(String column, String value)
    {
        if (value == null)
        {
            return column + " IS NULL";
        }

        return column + " = " + android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * "column IN ('a','b')" with each distinct non-empty value escaped; "column IN ()" when there
     * is none, which SQLite accepts and which matches no row.
     */
    private static String inList(String column, Collection<String> values)
    {
        StringBuilder builder = new StringBuilder(column).append(" IN (");
        boolean first = true;

        if (values != null)
        {
            for (String value : new LinkedHashSet<String>(values))
            {
                if (TextUtils.isEmpty(value))
                {
                    continue;
                }

                if (!first)
                {
                    builder.append(",");
                }
                builder.append(android.database.DatabaseUtils.sqlEscapeString(value));
                first = false;
            }
        }

        return builder.append(")").toString();
    }

    /**
     * The non-empty parts, each in parentheses, joined by AND; null when every part is empty.
     */
    private static String and(String... parts)
    {
        StringBuilder builder = new StringBuilder();

        for (String part : parts)
        {
            if (TextUtils.isEmpty(part) || part.trim().length() == 0)
            {
                continue;
            }

            if (builder.length() > 0)
            {
                builder.append(" AND ");
            }
            builder.append("(").append(part).append(")");
        }

        return builder.length() > 0 ? builder.toString() : null;
    }

    /**
     * A query whose URI also carries the list's join and group by clauses for the provider.
     */
    private static class JoinedDBQuery extends DBQuery
    {
        private final String join;
        private final String groupBy;

        JoinedDBQuery(DatabaseEntityAliases alias, String[] selectPart, String wherePart, String orderPart, String join, String groupBy)
        {
            super(alias, selectPart, wherePart, orderPart);
            this.join = join;
            this.groupBy = groupBy;
        }

        @Override
        public CursorLoader toCursorLoader(Context context)
        {
            CursorLoader cursorLoader = super.toCursorLoader(context);
            cursorLoader.setUri(DatabaseUtils.getContentUri(alias, join, groupBy));
            return cursorLoader;
        }

        @Override
        public Cursor toCursor(Context context)
        {
            return context.getContentResolver().query(DatabaseUtils.getContentUri(alias, join, groupBy), selectPart, wherePart, null, orderByPart);
        }
    }
}
