package com.meldavo.database;

import com.meldavo.database.generated.EntityColumns;
import com.meldavo.favorites.FavoritesFilterItem;

import java.util.Locale;

/**
 * Knows the entity aliases of the event content database: which table an alias reads, which
 * entity it stands for, and how its lists are sorted and sectioned.
 */
public class DatabaseEntityHelper
{
    /**
     * Every alias is also the name of its table (or view) in the content database, except the
     * MY_* screen aliases, which name no table. ATTENDEES lives in the user database.
     */
    public enum DatabaseEntityAliases
    {
        ANNOTATION,
        ATTENDEES,
        BOOTH,
        BOOTH_LOCATION,
        BRAND,
        BRAND_BOOTH,
        CONTACT_DETAIL,
        DOCUMENT,
        EVENT,
        EVENT_NEWS,
        LOCATION,
        MAP_LOCATION,
        MODERATOR,
        MORE_TAB,
        MY_FAVORITES,
        MY_FAVORITES_ONLY,
        MY_NOTES_FAVORITES,
        MY_NOTES_ONLY,
        NODE,
        PEOPLE,
        PERSON,
        PRODUCT,
        PRODUCT_CATEGORY,
        RELATED_MODERATORS,
        SESSION,
        SESSION_LOCATION,
        TOP_SPONSOR,
        TRACK
    }

    /**
     * Resolves an alias name (case is ignored) to the alias that holds its data. Aliases that are
     * other views of one entity resolve to it: PEOPLE, MODERATOR and RELATED_MODERATORS to PERSON,
     * TOP_SPONSOR to BOOTH, SESSION_LOCATION to LOCATION. Returns null for null or unknown names.
     */
    public static DatabaseEntityAliases resolveToDatabaseEntity(String aliasName)
    {
        if (aliasName == null)
        {
            return null;
        }

        DatabaseEntityAliases alias;

        try
        {
            alias = DatabaseEntityAliases.valueOf(aliasName.trim().toUpperCase(Locale.US));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }

        switch (alias)
        {
            case PEOPLE:
            case MODERATOR:
            case RELATED_MODERATORS:
                return DatabaseEntityAliases.PERSON;
            case TOP_SPONSOR:
                return DatabaseEntityAliases.BOOTH;
            case SESSION_LOCATION:
                return DatabaseEntityAliases.LOCATION;
            default:
                return alias;
        }
    }

    /**
     * The entity a detail view of this alias shows, or null when the alias has no detail view.
     */
    public static EntityColumns.Entities resolveEntity(DatabaseEntityAliases alias)
    {
        if (alias == null)
        {
            return null;
        }

        switch (alias)
        {
            case BOOTH:
            case TOP_SPONSOR:
                return EntityColumns.Entities.BOOTH;
            case PERSON:
            case PEOPLE:
            case MODERATOR:
            case RELATED_MODERATORS:
                return EntityColumns.Entities.PERSON;
            case PRODUCT:
                return EntityColumns.Entities.PRODUCT;
            case SESSION:
                return EntityColumns.Entities.SESSION;
            case LOCATION:
            case SESSION_LOCATION:
                return EntityColumns.Entities.LOCATION;
            case MORE_TAB:
                return EntityColumns.Entities.MORE_TAB;
            case ATTENDEES:
                return EntityColumns.Entities.ATTENDEES;
            default:
                return null;
        }
    }

    /**
     * The table (or view) an alias reads, which is the alias name. The content URI of the alias
     * ends with it, so it qualifies column names in the alias' queries.
     */
    public static String getTableName(DatabaseEntityAliases alias)
    {
        return alias == null ? null : alias.name();
    }

    public static boolean isPersonEntity(DatabaseEntityAliases alias)
    {
        EntityColumns.Entities entity = resolveEntity(alias);
        return entity == EntityColumns.Entities.PERSON || entity == EntityColumns.Entities.ATTENDEES;
    }

    /**
     * The default order of a list of the alias, with columns qualified by the table name so that
     * it also holds for joined queries. Null for the MY_* aliases.
     */
    public static String getSortOrder(DatabaseEntityAliases alias)
    {
        if (alias == null)
        {
            return null;
        }

        String table = getTableName(alias);

        switch (alias)
        {
            case SESSION:
                return table + "." + EntityColumns.SESSION.START_TIME_EPOCH + ", "
                        + table + "." + EntityColumns.SESSION.END_TIME_EPOCH + ", "
                        + table + "." + EntityColumns.TITLE + " COLLATE NOCASE";
            case EVENT_NEWS:
                return table + "." + EntityColumns.TIMESTAMP + " DESC";
            case TRACK:
                return table + "." + EntityColumns.TITLE + " COLLATE NOCASE";
            case NODE:
                return table + "." + EntityColumns.LABEL + " COLLATE NOCASE";
            case ATTENDEES:
                return "ATTENDEES.LAST_NAME COLLATE NOCASE, ATTENDEES.FIRST_NAME COLLATE NOCASE";
            case ANNOTATION:
            case BOOTH_LOCATION:
            case BRAND_BOOTH:
            case CONTACT_DETAIL:
            case EVENT:
            case MAP_LOCATION:
            case MORE_TAB:
                return table + "." + EntityColumns._ID;
            case MY_FAVORITES:
            case MY_FAVORITES_ONLY:
            case MY_NOTES_FAVORITES:
            case MY_NOTES_ONLY:
                return null;
            default:
                return getAlphabeticalSortOrder(alias);
        }
    }

    /**
     * The column whose value heads the sections of a favorites list, for the given filter; a null
     * filter gives the list's default sections (start time for sessions, first letter otherwise).
     * Null for ATTENDEES, whose table has no such column.
     */
    public static String getSectionColumnFromFilterType(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType)
    {
        if (alias == DatabaseEntityAliases.ATTENDEES)
        {
            return null;
        }

        if (alias == DatabaseEntityAliases.SESSION)
        {
            if (filterType == null || filterType == FavoritesFilterItem.FavoritesFilterType.CHRONOLOGICALLY)
            {
                return EntityColumns.SESSION.START_TIME_EPOCH;
            }
            else if (filterType == FavoritesFilterItem.FavoritesFilterType.RECOMMENDED)
            {
                return EntityColumns.SESSION.RECOMMENDED;
            }
        }

        return EntityColumns.FIRST_LETTER;
    }

    /**
     * The order of a favorites list for the given filter; a null filter gives getSortOrder.
     */
    public static String getFavoritesFilterSortOrder(DatabaseEntityAliases alias, FavoritesFilterItem.FavoritesFilterType filterType)
    {
        if (filterType == null || alias == null || alias == DatabaseEntityAliases.ATTENDEES)
        {
            return getSortOrder(alias);
        }

        if (alias == DatabaseEntityAliases.SESSION)
        {
            String table = getTableName(alias);

            if (filterType == FavoritesFilterItem.FavoritesFilterType.CHRONOLOGICALLY)
            {
                return getSortOrder(alias);
            }
            else if (filterType == FavoritesFilterItem.FavoritesFilterType.RECOMMENDED)
            {
                return table + "." + EntityColumns.SESSION.RECOMMENDED + " DESC, " + getSortOrder(alias);
            }
        }

        return getAlphabeticalSortOrder(alias);
    }

    private static String getAlphabeticalSortOrder(DatabaseEntityAliases alias)
    {
        String table = getTableName(alias);
        return table + "." + EntityColumns.FIRST_LETTER + " COLLATE NOCASE, " + table + "." + EntityColumns.TITLE + " COLLATE NOCASE";
    }
}
