package com.meldavo.ngn.services;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the current event's plan (the favourite uuids of each entity) to the networking API when
 * the user is logged in, so the server keeps the same plan as the device. Each post carries the
 * whole plan and replaces the one sent before.
 */
public class SyncMyplanService {

    /** The entities whose favourites FavoritesManager keeps on disk; each is sent, empty or not. */
    private static final DatabaseEntityAliases[] PLAN_ENTITIES = new DatabaseEntityAliases[]{
            DatabaseEntityAliases.ATTENDEES, DatabaseEntityAliases.BOOTH, DatabaseEntityAliases.SESSION,
            DatabaseEntityAliases.DOCUMENT, DatabaseEntityAliases.PRODUCT, DatabaseEntityAliases.PERSON,
            DatabaseEntityAliases.BRAND};

    /**
     * POSTs {"event_uuid": "...", "myplan": {"SESSION": ["uuid", ...], "BOOTH": [...], ...}} to
     * &lt;api host&gt;/v1/networks/&lt;api key&gt;/myplan with the session token in X-Session-Token.
     * Does nothing when no user is logged in or no event is open. The answer is not used; a failure
     * is only logged.
     */
    public static void executePostMyPlanIfLoggedIn(Context context) {
        if (context == null) {
            return;
        }
        NativeNetworkingManager networkingManager = NativeNetworkingManager.getInstance(context);
        Event event = EventsManager.getInstance().getCurrentEvent();
        if (!networkingManager.isUserLoggedIn() || event == null) {
            return;
        }

        JSONObject body;
        try {
            body = getMyPlanJson(context, event);
        } catch (JSONException e) {
            LoggingUtils.logMessage("My plan not sent", e);
            return;
        }

        String url = networkingManager.getApiHost() + "/v1/networks/" + networkingManager.getApiKey() + "/myplan";
        JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(Request<JSONObject> request, JSONObject response, Response<JSONObject> rawResponse) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(Request request, VolleyError error) {
                LoggingUtils.logMessage("My plan not sent", error);
            }
        });
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(NetworkingConstants.HEADER_SESSION_TOKEN, networkingManager.getSessionToken());
        request.setHeaders(headers);
        request.setShouldCache(false);
        VolleyNetworkQueue.getInstance(context.getApplicationContext()).sendJSONRequest(request);
    }

    private static JSONObject getMyPlanJson(Context context, Event event) throws JSONException {
        FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        JSONObject myPlan = new JSONObject();
        for (DatabaseEntityAliases alias : PLAN_ENTITIES) {
            JSONArray uuids = new JSONArray();
            String uuidsString = favoritesManager.getFavoriteUuidsStringForEntity(alias);
            if (!TextUtils.isEmpty(uuidsString)) {
                for (String uuid : uuidsString.split(",")) {
                    uuids.put(uuid);
                }
            }
            myPlan.put(alias.name(), uuids);
        }
        JSONObject body = new JSONObject();
        body.put("event_uuid", event.getUuid());
        body.put("myplan", myPlan);
        return body;
    }
}
