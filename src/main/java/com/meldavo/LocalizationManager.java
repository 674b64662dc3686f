package com.meldavo;

import android.content.Context;
import android.text.TextUtils;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Texts by key from the asset localization/&lt;lang&gt;.json. The language is the current event's
 * default language, else the app's R.string.language.
 */
public class LocalizationManager {

    private static final HashMap<String, JSONObject> texts = new HashMap<String, JSONObject>();

    /** The text for the key in the current language; the key itself when it has none. */
    public static String getString(String key) {
        return getTexts().optString(key, key);
    }

    private static synchronized JSONObject getTexts() {
        Context context = MultiEventsApplication.getAppContext();
        String language = CurrentEventConfigurationProvider.getDefaultLanguageId();
        if (TextUtils.isEmpty(language)) {
            language = context.getString(R.string.language);
        }
        JSONObject result = texts.get(language);
        if (result == null) {
            try {
                result = new JSONObject(ApplicationManager.getApplicationConfigJsonFromAssets("localization/" + language + ".json", context));
            } catch (Exception e) {
                e.printStackTrace();
                result = new JSONObject();
            }
            texts.put(language, result);
        }
        return result;
    }
}
