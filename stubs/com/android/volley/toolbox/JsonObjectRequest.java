// Stand-in for the Volley variant the app calls: a small working replacement with only the
// members the app uses.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose answer is a JSON object. With a body it is sent as a JSON POST, without one as
 * GET. An empty answer (e.g. 304 Not Modified) gives a null result.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject body;

    public JsonObjectRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /** Parses the UTF-8 body; throws IllegalStateException when it is not a JSON object. */
    @Override
    protected Response<JSONObject> parseNetworkResponseUnpacked(NetworkResponse response) {
        String text = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return new Response<>(null);
        }
        try {
            return new Response<>(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalStateException("Answer is not a JSON object", e);
        }
    }
}
