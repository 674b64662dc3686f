/*
 * Answers each getter from the current event's JSON configuration, looked up afresh on every call,
 * so opening another event changes the results without any reset. Private helpers read a key as a
 * string, flag, colour, string array or asset path, and the public getters pass them a key and,
 * where needed, a default. With no current event an empty object is read, so every getter returns
 * its default, null, false or an empty array.
 */
package com.meldavo.eventsmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.meldavo.MultiEventsApplication;
import com.meldavo.menu.MenuShortcutItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The current event's configuration: its entry in events.json and the image files in its assets
 * folder. Without a current event the defaults are returned.
 */
public class CurrentEventConfigurationProvider {

    private static JSONObject configuration() {
        // Read on each call rather than cached, so the value follows
        // EventsManager.setCurrentEvent.
        Event event = EventsManager.getInstance().getCurrentEvent();
        return event == null ? new JSONObject() : event.getConfiguration();
    }

    private static String string(String key) {
        // Null, not an empty string, when the key is absent, so callers and the helpers below can
        // tell a missing setting apart.
        return configuration().optString(key, null);
    }

    private static boolean flag(String key) {
        return configuration().optBoolean(key);
    }

    private static int color(String key, int defaultColor) {
        String value = string(key);
        // Only a missing key uses the default; a value Color.parseColor cannot read, such as
        // "blue-ish", throws IllegalArgumentException instead.
        return value == null ? defaultColor : Color.parseColor(value);
    }

    private static String[] array(String key) {
        JSONArray array = configuration().optJSONArray(key);
        // A missing key or a value that is not an array gives a zero-length array, so the loop
        // runs zero times and array is never dereferenced while null.
        String[] result = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    private static String assetPath(String key) {
        String name = string(key);
        // The configured file name is appended to the event's asset folder, so "logo.png" becomes
        // the assets storage path plus "/logo.png".
        return name == null ? null : MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + name;
    }

    private static Bitmap image(String key) {
        String path = assetPath(key);
        // Decodes the file again on every call, returning a new Bitmap each time, and null when
        // the file is missing or cannot be decoded.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static int getEventPrimaryColor() {
        return color("primary_color", Color.rgb(0x1E, 0x5A, 0x96));
    }

    public static int getEventSecondaryColor() {
        return color("secondary_color", Color.rgb(0xE6, 0xEB, 0xF0));
    }

    public static int getEventFontColor() {
        return color("font_color", Color.WHITE);
    }

    public static Bitmap getHomeScreenEventImage() {
        return image("home_image");
    }

    public static Bitmap getEventIcon() {
        return image("icon");
    }

    public static String getEventIconFilePath() {
        return assetPath("icon");
    }

    public static Bitmap getBottomBannerAdsImage() {
        return image("banner_image");
    }

    public static String getBottomBannerAdsLink() {
        return string("banner_link");
    }

    public static String getGoogleAnalyticsKey() {
        return string("ga_key");
    }

    public static String getEventDisplayName() {
        // Falls back to "name" when "display_name" is absent, and to an empty string when both are
        // absent.
        return configuration().optString("display_name", configuration().optString("name"));
    }

    /** "de", "en" or "fr". */
    public static String getDefaultLanguageId() {
        // Null when the event sets no default language.
        return string("default_language");
    }

    public static ArrayList<MenuShortcutItem> getHomeJson() {
        ArrayList<MenuShortcutItem> items = new ArrayList<MenuShortcutItem>();
        JSONArray home = configuration().optJSONArray("home");
        // The null check sits in the loop condition, so a missing "home" array yields an empty
        // list.
        for (int i = 0; home != null && i < home.length(); i++) {
            JSONObject item = home.optJSONObject(i);
            // Fields that are absent become empty strings, except style, which becomes "standard".
            items.add(new MenuShortcutItem(item.optString("id"), item.optString("title"), item.optString("location"),
                    item.optString("style", "standard"), item.optString("icon"), item.optString("icon_highlighted")));
        }
        return items;
    }

    public static String[] getDetailScreensExhibitorTabs() {
        return array("detail_exhibitor_tabs");
    }

    public static String[] getDetailScreensPersonTabs() {
        return array("detail_person_tabs");
    }

    public static String[] getDetailScreensProductTabs() {
        return array("detail_product_tabs");
    }

    public static String[] getDetailScreensSessionTabs() {
        return array("detail_session_tabs");
    }

    public static String[] getDetailScreensLocationTabs() {
        return array("detail_location_tabs");
    }

    public static String[] getDetailScreensMoreTabs() {
        return array("detail_more_tabs");
    }

    public static String[] getDetailScreensAttendeesTabs() {
        return array("detail_attendees_tabs");
    }

    public static String[] getFavoritesListTabsOrderArray() {
        return array("favorites_tabs_order");
    }

    /** Minutes before a favourite session's start at which its reminder shows. */
    public static int getSessionReminderInterval() {
        // Fifteen minutes when the event gives no reminder_minutes.
        return configuration().optInt("reminder_minutes", 15);
    }

    public static boolean isActionBarIconEnabled() {
        // Each flag is false unless the event's configuration sets it.
        return flag("action_bar_icon");
    }

    public static boolean isDeleteFavoritesEnabled() {
        return flag("delete_favorites");
    }

    public static boolean isDocumentListIconsEnabled() {
        return flag("document_list_icons");
    }

    public static boolean isExhibitorLocationFilterEnabled() {
        return flag("exhibitor_location_filter");
    }

    public static boolean isMapFavoritesEnabled() {
        return flag("map_favorites");
    }

    public static boolean isMapNavigationEnabled() {
        return flag("map_navigation");
    }

    public static boolean isSectionHeaderShadingEnabled() {
        return flag("section_header_shading");
    }

    public static boolean isSessionRemindersEnabled() {
        return flag("session_reminders");
    }

    public static boolean isShowSpeakersInListEnabled() {
        return flag("show_speakers_in_list");
    }
}
