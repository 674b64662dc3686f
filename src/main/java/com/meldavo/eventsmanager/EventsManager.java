package com.meldavo.eventsmanager;

import android.content.Context;
import android.content.SharedPreferences;

import android.text.TextUtils;

import com.meldavo.Constants;
import com.meldavo.MultiEventsApplication;
import com.meldavo.favorites.FavoritesManager;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the events of config/events.json from the app's storage and holds the one the user opened.
 */
public class EventsManager {

    private static EventsManager instance;

    private Event currentEvent;

    public static EventsManager getInstance() {
        if (instance == null) {
            instance = new EventsManager();
        }
        return instance;
    }

    /** The events of events.json in file order; empty when the file is missing or unreadable. */
    public ArrayList<Event> getEvents() {
        ArrayList<Event> events = new ArrayList<Event>();
        File file = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath(), "events.json");
        try {
            InputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            in.close();
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                events.add(new Event(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    public Event getCurrentEvent() {
        return currentEvent;
    }

    public void setCurrentEvent(Event currentEvent) {
        this.currentEvent = currentEvent;
    }

    /**
     * Makes the event current: its favourites and notes are loaded (on its first opening with its
     * preselected rows and old notes) and, with a beacon key, the beacon service is started.
     */
    public void openEvent(Context context, Event event) {
        setCurrentEvent(event);
        FavoritesManager favoritesManager = FavoritesManager.getInstance(context.getApplicationContext());
        favoritesManager.loadAllFavoritesAndNotesOfCurrentEvent();
        SharedPreferences preferences = getEventSharedPreferences(context);
        if (preferences.getBoolean(Constants.EVENT_LAUNCHED_FIRST_TIME, true)) {
            favoritesManager.copyFavoritesAndNotes();
            preferences.edit().putBoolean(Constants.EVENT_LAUNCHED_FIRST_TIME, false).apply();
        }
        if (!TextUtils.isEmpty(getBeaconApiKey())) {
            MultiEventsApplication.getInstance().initializeSensorbergBeacons();
        }
    }

    /** Preferences of the current event. */
    public static SharedPreferences getEventSharedPreferences(Context context) {
        return context.getSharedPreferences("event_" + getInstance().getCurrentEvent().getIdentifier(), Context.MODE_PRIVATE);
    }

    /** The old store of the current event's notes: note uuid -> note body. */
    public static SharedPreferences getEventNotesSharedPreferences(Context context) {
        return context.getSharedPreferences("event_notes_" + getInstance().getCurrentEvent().getIdentifier(), Context.MODE_PRIVATE);
    }

    public String getBeaconApiKey() {
        return currentEvent == null ? null : currentEvent.getConfiguration().optString("beacon_api_key", null);
    }

    public boolean isKMApp() {
        return flag("km_app");
    }

    public boolean isKMFeaturesEnabled() {
        return flag("km_features");
    }

    public boolean isAppLevelLoginEnabled() {
        return flag("app_level_login");
    }

    public boolean isNetworkingAttendeeManagementEnabled() {
        return flag("networking_attendee_management");
    }

    public boolean isCurrentEventRunningNow() {
        long now = System.currentTimeMillis();
        return currentEvent != null && currentEvent.getStart() <= now && now <= currentEvent.getEnd();
    }

    public int getPrimaryColor() {
        return CurrentEventConfigurationProvider.getEventPrimaryColor();
    }

    private boolean flag(String key) {
        return currentEvent != null && currentEvent.getConfiguration().optBoolean(key);
    }
}
