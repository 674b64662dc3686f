/*
 * Lists the names of the events EventsManager holds, with a localized empty text when there are
 * none, and makes a tapped event current through EventsManager.openEvent before starting
 * MainActivity. When a session reminder starts it (action NOTIFICATION_OPEN_SESSION plus an
 * EXTRA_URL meglink), it picks the event named by the link's first path segment, opens it and
 * starts MainActivity with the same link. MainActivity then hands that link to FragmentLauncher.
 * onResume and onPause report this screen's visibility to the application.
 */
package com.meldavo.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.util.ArrayList;

/**
 * The launcher: lists the events of events.json. A tap makes the event current and opens it in
 * MainActivity.
 */
public class EventsListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Same order as the adapter's names, so list position n maps back to events.get(n).
     */
    private ArrayList<Event> events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list_activity);

        events = EventsManager.getInstance().getEvents();
        ArrayList<String> names = new ArrayList<String>();
        for (Event event : events) {
            names.add(event.getName());
        }
        ListView list = (ListView) findViewById(R.id.eventsList);
        TextView empty = (TextView) findViewById(R.id.eventsEmptyText);
        empty.setText(LocalizationManager.getString("empty_events_list"));
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);

        // A tapped session reminder: its event opens on the session.
        String meglink = getIntent().getStringExtra(Constants.EXTRA_URL);
        if (Constants.NOTIFICATION_OPEN_SESSION.equals(getIntent().getAction()) && meglink != null) {
            String identifier = Uri.parse(meglink).getPathSegments().get(0);
            for (Event event : events) {
                if (event.getIdentifier().equals(identifier)) {
                    EventsManager.getInstance().openEvent(this, event);
                    // The link travels on, so MainActivity opens the session over the home screen
                    // of the event that was just made current.
                    startActivity(new Intent(this, MainActivity.class).putExtra(Constants.EXTRA_URL, meglink));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so the flag is true only while this screen is in front.
        MultiEventsApplication.getInstance().setEventsListActivityVisible(true);
    }

    @Override
    protected void onPause() {
        MultiEventsApplication.getInstance().setEventsListActivityVisible(false);
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is opened before MainActivity starts, because MainActivity's onCreate reads
        // the action bar colour and menu from CurrentEventConfigurationProvider.
        EventsManager.getInstance().openEvent(this, events.get(position));
        startActivity(new Intent(this, MainActivity.class));
    }
}
