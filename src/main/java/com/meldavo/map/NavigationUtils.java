package com.meldavo.map;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.regex.Pattern;

/**
 * Finds the navigation nodes (rows of NODE) that navigation meglinks name as their destination.
 * A node marks a place on a map through its annotation.
 */
public class NavigationUtils {

    /** A navigation node: its uuid, its annotation and its label ("de|en|fr" translations). */
    public static class Node {
        private final String uuid;
        private final String annotationUuid;
        private final String label;

        Node(String uuid, String annotationUuid, String label) {
            this.uuid = uuid;
            this.annotationUuid = annotationUuid;
            this.label = label;
        }

        /** Null for the node returned when an annotation has none. */
        public String getUuid() {
            return uuid;
        }

        public String getAnnotationUuid() {
            return annotationUuid;
        }

        /**
         * The label in the app's language, else in the event's default language; null when it
         * has neither. The label holds the translations separated by "|" in the order de, en, fr.
         */
        public String getLabel(Context context) {
            if (label == null) {
                return null;
            }
            String[] labels = label.split(Pattern.quote("|"));
            String text = labelForLanguage(labels, context.getString(R.string.language));
            if (text == null) {
                text = labelForLanguage(labels, CurrentEventConfigurationProvider.getDefaultLanguageId());
            }
            return text;
        }

        private static String labelForLanguage(String[] labels, String language) {
            int index = -1;
            if ("de".equalsIgnoreCase(language)) {
                index = 0;
            } else if ("en".equalsIgnoreCase(language)) {
                index = 1;
            } else if ("fr".equalsIgnoreCase(language)) {
                index = 2;
            }
            if (index < 0 || index >= labels.length || TextUtils.isEmpty(labels[index])) {
                return null;
            }
            return labels[index];
        }
    }

    /**
     * The node placed on the annotation. Never null, since callers append its uuid to a
     * navigation meglink at once: when no node is on the annotation, a node with a null uuid is
     * returned, whose destination then opens the maps without a focus.
     */
    public static Node getNodeForAnnotation(Context context, String annotationUuid) {
        Node node = findNode(context, EntityColumns.ANNOTATION, annotationUuid);
        return node != null ? node : new Node(null, annotationUuid, null);
    }

    /** The node with this uuid, or null. */
    public static Node getNode(Context context, String nodeUuid) {
        return findNode(context, EntityColumns.UUID, nodeUuid);
    }

    private static Node findNode(Context context, String column, String value) {
        if (value == null) {
            return null;
        }
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.DatabaseEntityAliases.NODE;
        Cursor cursor = context.getContentResolver().query(DatabaseUtils.getContentUri(alias),
                new String[] { EntityColumns.UUID, EntityColumns.ANNOTATION, EntityColumns.LABEL },
                DatabaseEntityHelper.getTableName(alias) + "." + column + " = ?", new String[] { value },
                DatabaseEntityHelper.getSortOrder(alias));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return new Node(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
