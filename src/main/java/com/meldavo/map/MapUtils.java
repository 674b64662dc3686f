package com.meldavo.map;

import android.support.v4.app.FragmentActivity;

/**
 * Opens the maps on a place.
 */
public class MapUtils {

    /**
     * Opens the map holding the annotation, with the annotation marked.
     *
     * @param mapLocationUuid the map (MAP_LOCATION) of the annotation, or null to take the one the
     *                        annotation names
     */
    public static void showInMap(FragmentActivity activity, String mapLocationUuid, String annotationUuid) {
        MapParentViewFragment.focusAnnotation(activity, annotationUuid, mapLocationUuid);
    }
}
