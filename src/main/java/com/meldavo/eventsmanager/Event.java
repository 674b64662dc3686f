package com.meldavo.eventsmanager;

import android.content.ContentValues;
import android.content.Context;

import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;

import org.json.JSONObject;

import java.util.TimeZone;

/**
 * One event of config/events.json. The whole JSON object is kept as the event's configuration,
 * which CurrentEventConfigurationProvider reads.
 */
public class Event {

    private final JSONObject configuration;

    public Event(JSONObject configuration) {
        this.configuration = configuration;
    }

    /** The event's folder name under content/, also used in meglinks. */
    public String getIdentifier() {
        return configuration.optString("identifier");
    }

    public String getUuid() {
        return configuration.optString("uuid");
    }

    public String getName() {
        return configuration.optString("name");
    }

    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(configuration.optString("time_zone", TimeZone.getDefault().getID()));
    }

    public long getStart() {
        return configuration.optLong("start");
    }

    public long getEnd() {
        return configuration.optLong("end");
    }

    /**
     * The event's row of its content database (holds EntityColumns.NAME); without one, just the
     * event's name from events.json.
     */
    public ContentValues getSelectedEvent(Context context) {
        ContentValues values = new DBQuery(DatabaseEntityHelper.DatabaseEntityAliases.EVENT, null, null, null).toContentValues(context);
        if (values == null) {
            values = new ContentValues();
            values.put(EntityColumns.NAME, getName());
        }
        return values;
    }

    public JSONObject getConfiguration() {
        return configuration;
    }
}
