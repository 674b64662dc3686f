package com.meldavo.utils;

import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

/**
 * Reads detail view meglinks, "meglink://&lt;ALIAS&gt;/&lt;uuid&gt;" (also inside an event,
 * "meglink://events/&lt;id&gt;/&lt;ALIAS&gt;/&lt;uuid&gt;"): the uuid is the last path part and the
 * alias the one before it.
 */
public class MeglinkUtils {

    private static final String MEGLINK_SCHEME = "meglink://";

    /** The last path part of the meglink; null when it has fewer than two parts. */
    public static String getUuidFromDetailViewMeglink(String meglink) {
        String[] parts = getPathParts(meglink);
        return parts != null ? parts[parts.length - 1] : null;
    }

    /** The entity named by the part before the uuid; null when missing or unknown. */
    public static DatabaseEntityAliases getDatabaseEntityAliasFromDetailViewMeglink(String meglink) {
        String[] parts = getPathParts(meglink);
        return parts != null ? DatabaseEntityHelper.resolveToDatabaseEntity(parts[parts.length - 2]) : null;
    }

    /**
     * The screen title for an entity: the given title when it has one, otherwise the localized
     * name of the entity's section ("" when there is none).
     */
    public static String getTitleForEntity(DatabaseEntityAliases alias, String title) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (alias == null) {
            return "";
        }
        String key;
        switch (alias) {
            case BOOTH:
                key = "menu_section_your_event_exhibitors";
                break;
            case SESSION:
                key = "menu_section_your_event_sessions";
                break;
            case DOCUMENT:
                key = "menu_section_your_event_documents";
                break;
            case PRODUCT:
                key = "menu_section_your_event_products";
                break;
            case PERSON:
            case MODERATOR:
            case RELATED_MODERATORS:
                key = "menu_section_meg_persons";
                break;
            case ATTENDEES:
                key = "menu_section_networking_attendees";
                break;
            case BRAND:
                key = "menu_section_your_event_brands";
                break;
            case MY_FAVORITES:
            case MY_FAVORITES_ONLY:
                key = "menu_section_your_event_favorites";
                break;
            case MY_NOTES_FAVORITES:
            case MY_NOTES_ONLY:
                key = "menu_section_your_event_notes";
                break;
            default:
                return "";
        }
        return LocalizationManager.getString(key);
    }

    /**
     * The non-empty path parts after "meglink://", without any query; null when the meglink is
     * null or has fewer than two parts.
     */
    private static String[] getPathParts(String meglink) {
        if (meglink == null) {
            return null;
        }
        String path = meglink.trim();
        if (path.startsWith(MEGLINK_SCHEME)) {
            path = path.substring(MEGLINK_SCHEME.length());
        }
        int queryStart = path.indexOf('?');
        if (queryStart >= 0) {
            path = path.substring(0, queryStart);
        }
        path = path.replaceAll("^/+|/+$", "");
        String[] parts = path.split("/+");
        if (parts.length < 2) {
            return null;
        }
        return parts;
    }
}
