/*
 * Builds a request for one attendee section and, when its response is parsed, syncs the result
 * into the local user database before listeners see it. newRequest assembles the URL and headers
 * and records the ETag that was sent. The parse step compares ETags to decide whether anything
 * must be written. It then either rewrites the section's attendees or clears them, and notifies
 * observers keyed by the section label.
 */
package com.meldavo.nativenetworking.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeSectionContentRequest extends JsonObjectRequest {
    private final String sectionLabel;
    private String etag;

    public AttendeeSectionContentRequest(String url, String sectionLabel,
                                         Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {

        super(url, null, listener, errorListener);
        this.sectionLabel = sectionLabel;
        // Volley's own response cache is off, so whether a response is reused is decided only by
        // the ETag stored with the section.
        setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        Response<JSONObject> responseObj = super.parseNetworkResponseUnpacked(response);
        String etag = response.headers.get("ETag");
        ContentValues section = UserDatabaseHelper.getInstance(null).getSection(this.sectionLabel);
        JSONObject json = responseObj.result;
        // Nothing to store when the stored section already has this ETag
        if (!TextUtils.isEmpty((this.etag)) && section != null && etag != null && etag.equalsIgnoreCase(section.getAsString("ETAG"))) {
            return responseObj;
        }
        
        // Reached only for a known section whose response has a non-empty items array; anything
        // else goes to the else branch.
        if (section != null &&
                !json.isNull("items") &&
                json.optJSONArray("items").length() > 0) {
            // Update the section
            // First remove the ETAG.
            section.put("URL", json.optString("url"));
            // The count is stored as the server's string.
            section.put("ITEMS_COUNT", json.optString("count"));
            // While the attendees are rewritten, the section holds no ETag, so a partial write is
            // not treated as current. The ETag is put back once the attendees are written.
            section.putNull("ETAG");
            UserDatabaseHelper.getInstance(null).updateSection(section, this.sectionLabel, false);
            JSONArray attendeesArray = json.optJSONArray("items");
            try {
                UserDatabaseHelper.getInstance(null).insertAttendees(this.sectionLabel, attendeesArray, false);
            } catch (JSONException e) {
                e.printStackTrace();
                // A partly written section keeps no ETag, so it is fetched again.
                etag = null;
            }
            // Puts back the response ETag, or null when the insert failed, so a later request
            // sends no stale ETag for a broken section.
            section.put("ETAG", etag);
            UserDatabaseHelper.getInstance(null).updateSection(section, this.sectionLabel, true);
            UserDatabaseHelper.getInstance(null).notifyObserversOnUIThread(this.sectionLabel);
        } else {
            //Delete all attendees of this section
            UserDatabaseHelper.getInstance(null).deleteAttendees("LABEL="
                    + DatabaseUtils.sqlEscapeString(String.valueOf(this.sectionLabel)));
            if (section != null) {
                section.put("URL", json.optString("url"));
                // The section row is kept with a count of 0 and the new ETag, so an empty section
                // can also match on the next request.
                section.put("ITEMS_COUNT", 0);
                section.put("ETAG", etag);
                UserDatabaseHelper.getInstance(null).updateSection(section, this.sectionLabel, true);
            }
            UserDatabaseHelper.getInstance(null).notifyObserversOnUIThread(this.sectionLabel);
            // Section-info observers are notified only in this branch.
            UserDatabaseHelper.getInstance(null).notifyObserversOnUIThread("sectionInfo");
        }
        return responseObj;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    /**
     * Returns the ETag the request was sent with, not the one received.
     */
    public String getEtag() {
        return etag;
    }

    public static AttendeeSectionContentRequest newRequest(Context context, String sectionLabel, String etag,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        String apiHost = NativeNetworkingManager.getInstance(context).getApiHost();
        String apiKey = NativeNetworkingManager.getInstance(context).getApiKey();
        // Needs a current event to be set.
        String eventUuid = EventsManager.getInstance().getCurrentEvent().getUuid();
        // For example, the section "VIP Guests" is sent as section=VIP%20Guests.
        String urlString =
                String.format("%s/v1/networks/%s/attendees?event_uuid=%s&section=%s",
                        apiHost, apiKey, eventUuid, Uri.encode(sectionLabel));
        AttendeeSectionContentRequest attendeeRequest = new AttendeeSectionContentRequest(urlString, sectionLabel, listener, errorListener);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put(NetworkingConstants.HEADER_SESSION_TOKEN, NativeNetworkingManager
                .getInstance(context).getSessionToken());
        headers.put("If-None-Match", etag);
        // Kept on the request so the parse step can tell whether this was a conditional request.
        attendeeRequest.etag = etag;
        attendeeRequest.setHeaders(headers);
        return attendeeRequest;
    }
}
