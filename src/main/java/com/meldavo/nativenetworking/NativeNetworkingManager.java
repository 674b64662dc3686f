package com.meldavo.nativenetworking;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldavo.ApplicationManager;
import com.meldavo.nativenetworking.NetworkingConstants.AccessCodeAuthenticationResult;
import com.meldavo.nativenetworking.list.VolleyNetworkQueue;
import com.meldavo.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's link to the networking API: its host and key (server_url and api_key of
 * app_config.json), the session token kept in the app preferences, and the access-code check.
 */
public class NativeNetworkingManager {

    /** Codes longer than this are refused without asking the server. */
    public static final int ACCESS_CODE_MAX_LENGTH = 50;

    private static final String PREFERENCE_SESSION_TOKEN = "SHARED_PREFERENCE_SESSION_TOKEN";

    private static NativeNetworkingManager instance;

    private final Context context;

    private NativeNetworkingManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NativeNetworkingManager getInstance(Context context) {
        if (instance == null) {
            instance = new NativeNetworkingManager(context);
        }
        return instance;
    }

    /** server_url of app_config.json, without a trailing slash. */
    public String getApiHost() {
        String host = ApplicationManager.getInstance(context).getServerUrl();
        if (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public String getApiKey() {
        return ApplicationManager.getInstance(context).getApiKey();
    }

    /** The token the API gave for the user's access code; null before that. */
    public String getSessionToken() {
        return ApplicationManager.getAppSharedPreferences(context).getString(PREFERENCE_SESSION_TOKEN, null);
    }

    public boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(getSessionToken());
    }

    private void setSessionToken(String sessionToken) {
        ApplicationManager.getAppSharedPreferences(context).edit()
                .putString(PREFERENCE_SESSION_TOKEN, sessionToken).commit();
    }

    /**
     * Checks the code against the API and sends BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED with
     * the result. An empty or too long code gives AuthenticationFailed and an offline device
     * RequestFailed, both without a request. The API answers 200 with "status" "accepted" or
     * "already_activated" (and a "session_token", which is kept), or 401 for an unknown code.
     */
    public void performAccessCodeAuthorization(String accessCode) {
        String code = accessCode == null ? "" : accessCode.trim();
        if (code.length() == 0 || code.length() > ACCESS_CODE_MAX_LENGTH) {
            sendResult(AccessCodeAuthenticationResult.AuthenticationFailed);
            return;
        }
        if (!NetworkUtils.isInternetActivated(context)) {
            sendResult(AccessCodeAuthenticationResult.RequestFailed);
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("access_code", code);
        } catch (JSONException e) {
            sendResult(AccessCodeAuthenticationResult.RequestFailed);
            return;
        }
        String url = String.format("%s/v1/networks/%s/access_code_authentication", getApiHost(), getApiKey());
        JsonObjectRequest request = new JsonObjectRequest(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(Request<JSONObject> request, JSONObject response, Response<JSONObject> rawResponse) {
                String status = response == null ? null : response.optString("status");
                AccessCodeAuthenticationResult result;
                if ("accepted".equals(status)) {
                    result = AccessCodeAuthenticationResult.AuthenticationSucceeded;
                } else if ("already_activated".equals(status)) {
                    result = AccessCodeAuthenticationResult.AccountAlreadyActivated;
                } else {
                    result = AccessCodeAuthenticationResult.AuthenticationFailed;
                }
                if (result != AccessCodeAuthenticationResult.AuthenticationFailed
                        && !response.isNull("session_token")) {
                    setSessionToken(response.optString("session_token"));
                }
                sendResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(Request request, VolleyError error) {
                boolean refused = error.networkResponse != null && error.networkResponse.statusCode == 401;
                sendResult(refused ? AccessCodeAuthenticationResult.AuthenticationFailed
                        : AccessCodeAuthenticationResult.RequestFailed);
            }
        });
        request.setShouldCache(false);
        VolleyNetworkQueue.getInstance(context).sendJSONRequest(request);
    }

    private void sendResult(AccessCodeAuthenticationResult result) {
        Intent intent = new Intent(NetworkingConstants.BROADCAST_ACCESS_CODE_AUTHENTICATION_FINISHED);
        intent.putExtra(NetworkingConstants.BROADCAST_PARAM_RESULT, result);
        context.sendBroadcast(intent);
    }
}
