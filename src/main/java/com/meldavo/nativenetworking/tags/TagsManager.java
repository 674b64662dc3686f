package com.meldavo.nativenetworking.tags;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * An attendee's tags as the text stored and shown for them.
 */
public class TagsManager {

    public static final String TAGS_SEPARATOR = ", ";

    /**
     * The API's "tags" value (a JSON array such as ["cloud","ai"], or plain text) as one text with
     * the tags joined by ", ": "cloud, ai". Null or empty input gives null.
     */
    public static String getSeparatedTags(String tags) {
        if (TextUtils.isEmpty(tags) || TextUtils.isEmpty(tags.trim())) {
            return null;
        }
        String text = tags.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    String tag = array.optString(i, "").trim();
                    if (tag.length() > 0) {
                        list.add(tag);
                    }
                }
                return list.isEmpty() ? null : TextUtils.join(TAGS_SEPARATOR, list);
            } catch (JSONException e) {
                // not an array: kept as plain text
            }
        }
        return text;
    }
}
