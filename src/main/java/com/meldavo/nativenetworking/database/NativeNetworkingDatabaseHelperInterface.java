/*
 * Declares one callback that receives attendee sections as an insertion-ordered map keyed by
 * string.
 */
package com.meldavo.nativenetworking.database;

import java.util.LinkedHashMap;

public interface NativeNetworkingDatabaseHelperInterface {

    public void updateAttendeeSections(LinkedHashMap<String, AttendeeSection> attendeeSections);

}
