package com.meldavo.detailview;

import android.content.Context;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.utils.MeglinkUtils;

/**
 * The query of each detail view section that reads rows: the shown entity's own row (image, title,
 * header, session info, description), its contact details, its locations and its related items.
 * Related items are linked by the entity's own columns where it has one (a product's booth, a
 * session's location, the documents list, a category's booths, BRAND_BOOTH) and otherwise by the
 * RELATED_ITEM table (source: the shown entity, target: the item, section: the section name).
 */
public class DetailViewSectionQueryFactory {

    private static final String RELATED_ITEM_TABLE = "RELATED_ITEM";

    /**
     * The query of the section for the entity of the meglink ("meglink://ALIAS/uuid"), or null
     * for sections read from no rows (share, note) or that the entity does not have.
     */
    public static ListViewFragment.ListQueryProvider getQueryForDetailViewSection(Context context, String section, String meglink) {
        DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);

        if (section == null || alias == null || uuid == null) {
            return null;
        }

        String table = DatabaseEntityHelper.getTableName(alias);

        switch (section) {
            case "title":
            case "image_title":
            case "header":
                return getEntityRowQuery(alias, uuid, null);
            case "image":
                return getEntityRowQuery(alias, uuid, notEmpty(table + "." + EntityColumns.MEG_TABLE_IMAGE_FULL_URL));
            case "description":
                return getEntityRowQuery(alias, uuid, notEmpty(table + "." + EntityColumns.DESCRIPTION));
            case "session_info":
                if (alias != DatabaseEntityAliases.SESSION) {
                    return null;
                }
                return getEntityRowQuery(alias, uuid, notEmpty(table + "." + EntityColumns.SESSION.START_TIME_EPOCH));
            case "contact_details":
                return getContactDetailsQuery(context, alias, uuid);
            case "locations":
                return getLocationsQuery(alias, uuid);
            case "related_sessions":
                return getRelatedItemsQuery(DatabaseEntityAliases.SESSION, section, alias, uuid,
                        alias == DatabaseEntityAliases.LOCATION ? column(DatabaseEntityAliases.SESSION, EntityColumns.LOCATION) + " = " + escape(uuid) : null);
            case "related_people":
            case "contact_person":
                return getRelatedItemsQuery(DatabaseEntityAliases.PERSON, section, alias, uuid, null);
            case "related_products":
                return getRelatedItemsQuery(DatabaseEntityAliases.PRODUCT, section, alias, uuid,
                        alias == DatabaseEntityAliases.BOOTH ? column(DatabaseEntityAliases.PRODUCT, EntityColumns.PRODUCT.BOOTH) + " = " + escape(uuid) : null);
            case "related_companies":
                return getRelatedItemsQuery(DatabaseEntityAliases.BOOTH, section, alias, uuid,
                        alias == DatabaseEntityAliases.PRODUCT ? column(DatabaseEntityAliases.BOOTH, EntityColumns.UUID) + " = " + getColumnOfEntity(alias, EntityColumns.PRODUCT.BOOTH, uuid) : null);
            case "related_documents":
                // documents holds the comma separated uuids of the entity's documents
                return getRelatedItemsQuery(DatabaseEntityAliases.DOCUMENT, section, alias, uuid,
                        commaListContains("REPLACE(" + getColumnOfEntity(alias, EntityColumns.DOCUMENTS, uuid) + ", ' ', '')",
                                column(DatabaseEntityAliases.DOCUMENT, EntityColumns.UUID)));
            case "related_categories":
                // a category's booths holds the comma separated uuids of its booths
                return getRelatedItemsQuery(DatabaseEntityAliases.PRODUCT_CATEGORY, section, alias, uuid,
                        alias == DatabaseEntityAliases.BOOTH ? commaListContains("REPLACE(" + column(DatabaseEntityAliases.PRODUCT_CATEGORY, EntityColumns.PRODUCT_CATEGORY.BOOTHS) + ", ' ', '')", escape(uuid)) : null);
            case "brands":
                String brandBooth = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.BRAND_BOOTH);
                return getRelatedItemsQuery(DatabaseEntityAliases.BRAND, section, alias, uuid,
                        alias == DatabaseEntityAliases.BOOTH ? column(DatabaseEntityAliases.BRAND, EntityColumns.UUID) + " IN (SELECT " + brandBooth + "." + EntityColumns.BRAND
                                + " FROM " + brandBooth + " WHERE " + brandBooth + "." + EntityColumns.BOOTH + " = " + escape(uuid) + ")" : null);
            default:
                return null;
        }
    }

    /**
     * The shown entity's row, when it is visible and matches the condition (none when null).
     */
    private static ListViewFragment.ListQueryProvider getEntityRowQuery(DatabaseEntityAliases alias, String uuid, String condition) {
        return newQueryProvider(alias, null, and(column(alias, EntityColumns.UUID) + " = " + escape(uuid), visible(alias), condition));
    }

    /**
     * The contact details in the layout ContactDetailAdapter reads for the entity: the more tab
     * row itself, the attendee row itself, the session organizer's details in the KM app, and the
     * entity's CONTACT_DETAIL row otherwise.
     */
    private static ListViewFragment.ListQueryProvider getContactDetailsQuery(Context context, DatabaseEntityAliases alias, String uuid) {
        DBQuery query;

        if (alias == DatabaseEntityAliases.MORE_TAB || alias == DatabaseEntityAliases.ATTENDEES) {
            return getEntityRowQuery(alias, uuid, null);
        }
        else if (alias == DatabaseEntityAliases.SESSION && EventsManager.getInstance().isKMApp()) {
            query = DBQueriesProvider.getSessionOrganizerQuery(context, uuid);
        }
        else {
            query = DBQueriesProvider.getContactDetailsQuery(context, uuid);
        }

        ListViewFragment.ListQueryProvider queryProvider = newQueryProvider(query.getAlias(), query.getSelectPart(), query.getWherePart());
        queryProvider.sortOrder = query.getOrderByPart();
        return queryProvider;
    }

    /**
     * A booth's locations (BOOTH_LOCATION rows with the location's text, and for a product those
     * of its booth) or a session's location (SESSION_LOCATION). Each row has _id, uuid,
     * annotation and row_top (the location's row top, else its title); booth locations add
     * booth_number and location.
     */
    private static ListViewFragment.ListQueryProvider getLocationsQuery(DatabaseEntityAliases alias, String uuid) {
        String location = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.LOCATION);

        if (alias == DatabaseEntityAliases.BOOTH || alias == DatabaseEntityAliases.PRODUCT) {
            DatabaseEntityAliases boothLocationAlias = DatabaseEntityAliases.BOOTH_LOCATION;
            String boothUuid = alias == DatabaseEntityAliases.BOOTH ? escape(uuid) : getColumnOfEntity(alias, EntityColumns.PRODUCT.BOOTH, uuid);
            String[] projection = {
                    column(boothLocationAlias, EntityColumns._ID) + " AS " + EntityColumns._ID,
                    column(boothLocationAlias, EntityColumns.UUID) + " AS " + EntityColumns.UUID,
                    column(boothLocationAlias, EntityColumns.BOOTH_LOCATION.BOOTH) + " AS " + EntityColumns.BOOTH_LOCATION.BOOTH,
                    column(boothLocationAlias, EntityColumns.BOOTH_NUMBER) + " AS " + EntityColumns.BOOTH_NUMBER,
                    column(boothLocationAlias, EntityColumns.LOCATION) + " AS " + EntityColumns.LOCATION,
                    column(boothLocationAlias, EntityColumns.BOOTH_LOCATION.ANNOTATION) + " AS " + EntityColumns.ANNOTATION,
                    locationText(location) + " AS " + EntityColumns.ROW_TOP
            };
            ListViewFragment.ListQueryProvider queryProvider = newQueryProvider(boothLocationAlias, projection,
                    and(column(boothLocationAlias, EntityColumns.BOOTH_LOCATION.BOOTH) + " = " + boothUuid, visible(boothLocationAlias)));
            queryProvider.join = "LEFT JOIN " + location + " ON " + location + "." + EntityColumns.UUID + " = " + column(boothLocationAlias, EntityColumns.LOCATION);
            return queryProvider;
        }
        else if (alias == DatabaseEntityAliases.SESSION) {
            DatabaseEntityAliases sessionLocationAlias = DatabaseEntityAliases.SESSION_LOCATION;
            String sessionLocation = DatabaseEntityHelper.getTableName(sessionLocationAlias);
            String[] projection = {
                    EntityColumns._ID, EntityColumns.UUID, EntityColumns.ANNOTATION,
                    locationText(sessionLocation) + " AS " + EntityColumns.ROW_TOP
            };
            return newQueryProvider(sessionLocationAlias, projection,
                    and(column(sessionLocationAlias, EntityColumns.UUID) + " = " + getColumnOfEntity(alias, EntityColumns.LOCATION, uuid), visible(sessionLocationAlias)));
        }

        return null;
    }

    /**
     * The visible rows of rowsAlias listed for the shown entity in the RELATED_ITEM table under
     * the section, or matching link (an extra condition, when not null).
     */
    private static ListViewFragment.ListQueryProvider getRelatedItemsQuery(DatabaseEntityAliases rowsAlias, String section,
            DatabaseEntityAliases alias, String uuid, String link) {
        String related = column(rowsAlias, EntityColumns.UUID) + " IN (SELECT " + RELATED_ITEM_TABLE + ".target FROM " + RELATED_ITEM_TABLE
                + " WHERE " + RELATED_ITEM_TABLE + ".source = " + escape(uuid) + " AND " + RELATED_ITEM_TABLE + ".section = " + escape(section) + ")";

        if (link != null) {
            related = "(" + related + ") OR (" + link + ")";
        }

        return newQueryProvider(rowsAlias, null, and(related, visible(rowsAlias)));
    }

    private static ListViewFragment.ListQueryProvider newQueryProvider(DatabaseEntityAliases alias, String[] projection, String query) {
        ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
        queryProvider.entity = alias;
        queryProvider.setFilterColumns();
        queryProvider.projection = projection;
        queryProvider.query = query;
        queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(alias);
        return queryProvider;
    }

    /**
     * "(SELECT table.column FROM table WHERE table.uuid = 'uuid')": a column of the shown entity.
     */
    private static String getColumnOfEntity(DatabaseEntityAliases alias, String columnName, String uuid) {
        String table = DatabaseEntityHelper.getTableName(alias);
        return "(SELECT " + table + "." + columnName + " FROM " + table + " WHERE " + table + "." + EntityColumns.UUID + " = " + escape(uuid) + ")";
    }

    /** True when the comma separated list (an SQL expression) holds the value (an SQL expression). */
    private static String commaListContains(String list, String value) {
        return "(',' || " + list + " || ',') LIKE ('%,' || " + value + " || ',%')";
    }

    private static String locationText(String locationTable) {
        return "COALESCE(NULLIF(" + locationTable + "." + EntityColumns.ROW_TOP + ", ''), " + locationTable + "." + EntityColumns.TITLE + ")";
    }

    /** Attendees (user database) have no access column; other rows are visible with access '1'. */
    private static String visible(DatabaseEntityAliases alias) {
        if (alias == DatabaseEntityAliases.ATTENDEES) {
            return null;
        }
        return column(alias, EntityColumns.ACCESS) + " = '1'";
    }

    private static String notEmpty(String column) {
        return column + " IS NOT NULL AND " + column + " <> ''";
    }

    private static String column(DatabaseEntityAliases alias, String columnName) {
        return DatabaseEntityHelper.getTableName(alias) + "." + columnName;
    }

    private static String escape(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }

    /** The non-null parts, each in parentheses, joined by AND. */
    private static String and(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                if (builder.length() > 0) {
                    builder.append(" AND ");
                }
                builder.append("(").append(part).append(")");
            }
        }
        return builder.toString();
    }
}
