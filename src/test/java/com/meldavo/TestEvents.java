package com.meldavo;

import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.io.File;
import java.io.FileWriter;

/**
 * Test helper: writes config/events.json into the app's storage and opens an event of it.
 */
public class TestEvents {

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
        EventsManager.getInstance().setCurrentEvent(event);
        return event;
    }
}
