package com.meldavo;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.message.MessageManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.user_database.UserDatabaseHelper;
import com.meldavo.utils.KMShortcutsManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test helper: writes config/events.json into the app's storage and opens an event of it.
 */
public class TestEvents {

    /**
     * Drops the app's singletons after a test: Robolectric keeps static fields across tests, and
     * they hold the last test's context, files and event.
     */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] { EventsManager.class, ApplicationManager.class, FavoritesManager.class,
                NotesManager.class, SessionReminderManager.class, KMShortcutsManager.class, MessageManager.class,
                UserDatabaseHelper.class, NativeNetworkingManager.class, NetworkStateManager.class,
                AccessCodeAuthenticationFragment.class }) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static void write(String eventsJson) throws Exception {
        File config = new File(MultiEventsApplication.getInstance().getExternalAppConfigStoragePath());
        config.mkdirs();
        try (FileWriter writer = new FileWriter(new File(config, "events.json"))) {
            writer.write(eventsJson);
        }
    }

    /** Writes the events and makes the one at the index current. */
    public static Event open(String eventsJson, int index) throws Exception {
        write(eventsJson);
        Event event = EventsManager.getInstance().getEvents().get(index);
        EventsManager.getInstance().openEvent(RuntimeEnvironment.getApplication(), event);
        return event;
    }
}
