package com.meldavo.utils;

import android.view.View;
import android.widget.ImageView;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.EventsManager;

/**
 * Helpers for the rows of CustomSimpleCursorAdapter.
 */
public class CustomCursorAdapterUtils {

    /**
     * For rows that have no image: hides the icon and collapses its layout, so the text starts at
     * the row's edge. KM person rows keep the layout, which shows the circular placeholder.
     */
    public static void configureListIconHiddenState(ImageView icon, View iconLayout, DatabaseEntityAliases alias) {
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        if (iconLayout != null) {
            boolean keepPlaceholder = alias != null && EventsManager.getInstance().isKMApp()
                    && DatabaseEntityHelper.isPersonEntity(alias);
            iconLayout.setVisibility(keepPlaceholder ? View.VISIBLE : View.GONE);
        }
    }
}
