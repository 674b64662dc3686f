package com.meldavo.favorites;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's note on an item: an optional title and the body. Stored as a JSON object.
 */
public class Note {

    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";

    private final String title;
    private final String body;

    public Note(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public Note(JSONObject json) {
        this(json.optString(KEY_TITLE, null), json.optString(KEY_BODY, null));
    }

    public String getBody() {
        return body;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TITLE, title);
            json.put(KEY_BODY, body);
        } catch (JSONException e) {
            // Only a null key throws here.
            e.printStackTrace();
        }
        return json;
    }
}
