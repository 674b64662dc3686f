/*
 * Creating the fragment starts fetchAttendeeSections, whose parse step writes the sections into
 * the user database, and its onResponse then sends one AttendeeSectionContentRequest per section.
 * The view side is separate: onViewCreated builds the adapter, starts the loader on the SQL from
 * getAttendeesQuery, and listens on SECTION_INFO_OBSERVER until onDestroyView, so stored changes
 * rerun the loader through restartSearchQuery. The search condition lives in the parameters bundle
 * and is read again each time a loader is created. sectionsRequest is kept so onResponse can tell
 * the sections answer from the section-content answers, which reach the same listener.
 */
package com.meldavo.nativenetworking.list;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.database.AttendeeCursorLoader;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attendees kept in the user database, sorted by name, optionally narrowed by a WHERE
 * condition on the ATTENDEES table (the favourites screen passes "ATTENDEES.UUID IN (...)").
 * On creation it fetches the attendee sections and then each section's attendees from the
 * networking API (AttendeeSectionContentRequest stores them); the list reloads whenever the
 * stored sections change. A row opens meglink://ATTENDEES/&lt;uuid&gt;.
 */
public class AttendeesListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Id of the fragment's only loader; restartSearchQuery and onViewCreated must use the same id
     * to replace it.
     */
    private static final int ATTENDEES_LOADER = 0;
    private static final String PARAMETER_SEARCH_QUERY = "searchQuery";
    private static final String SECTION_TITLE_KEY = "menu_section_networking_attendees";

    private ListView listView;
    private TextView emptyTextView;
    private SimpleCursorAdapter adapter;
    /**
     * Compared by identity in onResponse, because `this` is also the listener of every
     * section-content request.
     */
    private JsonObjectRequest sectionsRequest;

    // UserDatabaseHelper calls onChange itself on the main thread, so no handler is needed.
    private final ContentObserver sectionsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Goes through restartSearchQuery so a change arriving while the fragment is detached
            // or before its adapter exists is ignored.
            restartSearchQuery();
        }
    };

    public AttendeesListFragment() {
        setLayout(R.layout.nn_attendees_list_fragment);
    }

    /** @param searchQuery a WHERE condition on ATTENDEES, or null for all attendees */
    public static AttendeesListFragment newInstance(String searchQuery) {
        AttendeesListFragment fragment = new AttendeesListFragment();
        // Kept in the parameters bundle, not a field; getAttendeesQuery reads it back on every
        // loader creation.
        fragment.setSearchQuery(searchQuery);
        return fragment;
    }

    /** Sets the WHERE condition on ATTENDEES (null or empty: all); restartSearchQuery applies it. */
    public void setSearchQuery(String searchQuery) {
        // Null is stored as is; getAttendeesQuery treats null and "" alike and adds no WHERE.
        getParameters().putString(PARAMETER_SEARCH_QUERY, searchQuery);
    }

    /** Reloads the list with the current search query (once the list's view exists). */
    public void restartSearchQuery() {
        // adapter is null until onViewCreated, and onLoadFinished would call swapCursor on it, so
        // no loader is started before then.
        if (isAdded() && adapter != null) {
            getLoaderManager().restartLoader(ATTENDEES_LOADER, null, this);
        }
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // The request parsers reach the helper through getInstance(null).
        UserDatabaseHelper.getInstance(getActivity().getApplicationContext());
        // Runs before the view exists; results only reach the list through the database and the
        // observer.
        fetchAttendeeSections();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.attendees_list);
        emptyTextView = (TextView) view.findViewById(R.id.attendees_empty_text);
        emptyTextView.setText(LocalizationManager.getString("empty_attendees_text"));

        // Columns FULL_NAME and SUBTITLE fill text1 and text2; the cursor stays null until the
        // first load finishes.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { "FULL_NAME", "SUBTITLE" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Paired with the unregister in onDestroyView, so the observer lives only while the
        // adapter it reloads is shown.
        UserDatabaseHelper.getInstance(getActivity().getApplicationContext())
                .registerContentObserver(UserDatabaseHelper.SECTION_INFO_OBSERVER, sectionsObserver);
        // initLoader keeps an existing loader with this id, so a recreated view gets the last
        // cursor without a new query.
        getLoaderManager().initLoader(ATTENDEES_LOADER, null, this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no change triggers a restart while the view is being torn
        // down.
        UserDatabaseHelper.getInstance(getActivity().getApplicationContext())
                .unregisterContentObserver(UserDatabaseHelper.SECTION_INFO_OBSERVER, sectionsObserver);
        super.onDestroyView();
    }

    private String getAttendeesQuery() {
        StringBuilder query = new StringBuilder();
        // rowid is aliased to _id because CursorAdapter requires that column. In SUBTITLE,
        // POSITION "Engineer" with COMPANY "Labs" gives "Engineer, Labs"; if either is NULL the
        // concatenation is NULL and COALESCE falls to the other; both NULL gives NULL.
        query.append("SELECT ATTENDEES.rowid AS _id, UUID, FULL_NAME, ")
                .append("COALESCE(POSITION || ', ' || COMPANY, POSITION, COMPANY) AS SUBTITLE FROM ATTENDEES");
        String searchQuery = getParameters().getString(PARAMETER_SEARCH_QUERY);
        if (!TextUtils.isEmpty(searchQuery)) {
            // The condition is pasted verbatim: "ATTENDEES.UUID IN ('a','b')" yields "... FROM
            // ATTENDEES WHERE (ATTENDEES.UUID IN ('a','b')) ORDER BY ...".
            query.append(" WHERE (").append(searchQuery).append(")");
        }
        query.append(" ORDER BY ").append(DatabaseEntityHelper.getSortOrder(DatabaseEntityAliases.ATTENDEES));
        return query.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A fresh loader each time, so the SQL reflects the search condition current at restart.
        return new AttendeeCursorLoader(getActivity(), getAttendeesQuery());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the previous cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
        // A null cursor counts as empty and shows the empty text.
        boolean empty = cursor == null || cursor.getCount() == 0;
        emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes that cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is its cursor, already moved to this row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
        FragmentLauncher.handleMeglink(getActivity(), SECTION_TITLE_KEY,
                "meglink://" + DatabaseEntityAliases.ATTENDEES.name() + "/" + uuid, position, null);
    }

    /**
     * Asks the API for the current event's sections; the answer is stored by the parse step and
     * onResponse then requests each section's attendees with the section's stored ETag.
     */
    @SuppressWarnings("unchecked")
    private void fetchAttendeeSections() {
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (event == null) {
            // Without an event nothing is fetched and the list shows only what is already stored.
            return;
        }
        NativeNetworkingManager manager = NativeNetworkingManager.getInstance(getActivity());
        // The event uuid is URL-encoded; host and key come from the manager.
        String url = String.format("%s/v1/networks/%s/attendee_sections?event_uuid=%s",
                manager.getApiHost(), manager.getApiKey(), Uri.encode(event.getUuid()));
        sectionsRequest = new JsonObjectRequest(url, null, this, this) {
            @Override
            protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
                // Storing happens here, so the sections are in the database before onResponse
                // reads their ETags.
                Response<JSONObject> parsed = super.parseNetworkResponseUnpacked(response);
                JSONArray sections = parsed.result == null ? null : parsed.result.optJSONArray("sections");
                if (sections != null) {
                    // getInstance(null) relies on the helper created in onCreate.
                    UserDatabaseHelper.getInstance(null).insertAttendeeSections(sections);
                }
                return parsed;
            }
        };
        // Not cached, so each creation asks the server for the current sections.
        sectionsRequest.setShouldCache(false);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(NetworkingConstants.HEADER_SESSION_TOKEN, manager.getSessionToken());
        sectionsRequest.setHeaders(headers);
        getVolley().sendJSONRequest(sectionsRequest);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Request request, Object responseData, Response response) {
        // Skips section-content answers, non-JSON data and answers arriving after the fragment
        // left its activity.
        if (request != sectionsRequest || !(responseData instanceof JSONObject) || getActivity() == null) {
            return;
        }
        JSONArray sections = ((JSONObject) responseData).optJSONArray("sections");
        if (sections == null) {
            return;
        }
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            if (section == null) {
                continue;
            }
            // optString gives "" for a missing label, and that "" is still looked up and
            // requested.
            String label = section.optString("label");
            ContentValues stored = UserDatabaseHelper.getInstance(null).getSection(label);
            // Null when nothing is stored for the label yet.
            String etag = stored == null ? null : stored.getAsString("ETAG");
            getVolley().sendJSONRequest(AttendeeSectionContentRequest.newRequest(getActivity(), label, etag, this, this));
        }
    }
}
