/*
 * Shared string keys, intent actions, screen and category labels, action labels and link prefixes
 * used across the app, with one int. Interface fields are implicitly public, static and final, so
 * any class can read them as compile-time constants, either by name or by implementing the
 * interface.
 */
package com.meldavo;

public interface Constants {

    String CMS_HOST = "https://cms.conference-app.example";

    /**
     * The same link is kept with and without a trailing slash; equals on one string never matches
     * the other, so code checking a link must compare against the form it expects.
     */
    String MEGLINK_TO_EVENTS_LIST = "meglink://events";
    String MEGLINK_TO_EVENTS_LIST_WITH_SLASH = "meglink://events/";

    /**
     * Ends with a slash, so text appended to it lands after the path separator.
     */
    String MESSAGE_DETAIL_VIEW_MEGLINK = "meglink://message/";

    String HOME_ITEM_ACTION = "Home Item";

    String MENU_ITEM_ACTION = "Menu Item";
    String MENU_FOOTER_ACTION = "Menu Footer";
    /**
     * The only int in this interface; every other member is a String. Code comparing a result or
     * request code against it must use this same constant.
     */
    int DETAIL_VIEW_SEND_EMAIL_RESULT = 12345;

    String KM_APP_TYPE = "KM";

    String APP_CODE_VERSION = "application_code_version";

    /**
     * Screen labels. Several of them carry exactly the same text as the category labels below.
     */
    String HOME_ACTION = "Home";
    String FAVORITES_SCREEN = "Favorites screen";
    String MENU_SCREEN = "Menu screen";
    String MAP_SCREEN = "Map screen";
    String SETTINGS_SCREEN = "Settings screen";
    String HOME_SCREEN = "Home screen";
    String INBOX_SCREEN = "Inbox screen";
    String CONTACT_MEG_SCREEN = "Contact MEG screen";
    String TIMETABLE_SCREEN = "Timetable screen";
    String DETAIL_VIEW_SCREEN = "Detail view";
    String LIST_VIEW_SCREEN = "List view";
    String NOTE_SCREEN = "Note screen";
    String EVENTS_LIST_SCREEN = "Events List Screen";


    /**
     * Most categories equal a screen label above, for example HOME_SCREEN_CATEGORY and HOME_SCREEN
     * are both "Home screen", so a string comparison cannot tell them apart. CONTACT_MEG_CATEGORY
     * is the exception: it lacks the " screen" suffix that CONTACT_MEG_SCREEN has.
     */
    String HOME_SCREEN_CATEGORY = "Home screen";
    String FAVORITES_SCREEN_CATEGORY = "Favorites screen";
    String NOTE_SCREEN_CATEGORY = "Note screen";
    String MENU_SCREEN_CATEGORY = "Menu screen";
    String MAP_SCREEN_CATEGORY = "Map screen";
    String LIST_VIEW_CATEGORY = "List view";
    String DETAIL_VIEW_CATEGORY = "Detail view";
    String SHORTCUT_CATEGORY = "Shortcut";
    String BASE_SCREEN_CATEGORY = "Base screen";
    String CONTACT_MEG_CATEGORY = "Contact MEG";

    String ALL_EVENTS_ACTION = "All Events";

    /**
     * Key values mix cases: some are lower-case words, others repeat the upper-case constant name.
     * Any data written under a value is only found again with that exact value, so changing one of
     * these strings orphans what was stored under the old one.
     */
    String APPLICATION_RATE_APP_LAUNCH_COUNTER = "application_rate_app_launch_counter";
    String EVENT_RATE_APP_LAUNCH_COUNTER = "EVENT_RATE_APP_LAUNCH_COUNTER";
    String EVENT_LAUNCH_COUNTER = "EVENT_LAUNCH_COUNTER";
    String MULTI_EVENT_LAUNCH_EVENTS_LIST = "MULTI_EVENT_LAUNCH_EVENTS_LIST";
    String MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK = "MULTI_EVENT_LAUNCH_EVENTS_LIST_MEGLINK";

    String APPLICATION_LAUNCHED_FIRST_TIME = "application_launched_for_first_time";
    String EVENT_LAUNCHED_FIRST_TIME = "EVENT_LAUNCHED_FIRST_TIME";

    String SEARCH_ACTION = "Search";
    String SAVE_ACTION = "Save";
    String SHARE_ACTION = "Share";
    String ADD_TO_FAVORITES_ACTION = "Add to favorites";
    String REMOVE_FROM_FAVORITES_ACTION = "Remove from favorites";
    String VOTING_LINK_ACTION = "Voting Link";
    String SURVEY_LINK_ACTION = "Survey Link";
    String QUESTION_LINK_ACTION = "Question Link";
    String ADD_A_NOTE_ACTION = "Add a note";
    String EXPORT_ALL_ACTION = "Export all";
    String DELETE_ACTION = "Delete";
    String SEND_EMAIL_ACTION = "Send email";
    String SHOW_IN_MAPS_ACTION = "Show in map";
    String OPEN_WEBSITE_ACTION = "Open website";
    String UPDATE_ACTION = "Update";
    String STREAMING_URL_ACTION = "Streaming Url";
    String SETTINGS_ACTION = "Settings";
    String EXIT_ACTION = "Exit";
    String NAVIGATION_ACTION = "Navigation";
    String ADD_TO_CALENDAR_ACTION = "Add to calendar";
    String PHONE_USA_ACTION = "Phone USA";
    String PHONE_GERMANY_ACTION = "Phone Germany";
    String DETAIL_IMAGE_ACTION = "Detail image";
    String CALL_ACTION = "Call";
    String HALLS_LIST_ACTION = "Halls list";
    String SHOW_DOCUMENT_ACTION = "Show document";
    String SHOW_IN_GOOGLE_MAPS_ACTION = "Show in Google maps";
    String SWITCH_FLOOR_ACTION = "Switch floor";
    String OMNI_SEARCH_ACTION = "Omni search";
    String ADD_TO_CONTACTS_ACTION = "Add to contacts";

    String AMIANDO_TICKET_RESPONSE = "amiando_ticket_response";

    String STARTUP_PASSWORD = "startupAuthenticate";
    String DOCUMENTS_AUTHENTICATED = "documentsAuthenticated";
    String EMAIL_ADD = "emailAdd";

    /**
     * The session action is camel-case text, while the two push actions below repeat their
     * constant names. None of the three carries a package prefix.
     */
    String SESSION_NOTIFICATION_INTENT_ACTION = "sessionReminderMessageReceived";
    String SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION =
            "SINGLE_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";
    String MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION =
            "MULTI_EVENT_PUSH_NOTIFICATION_INTENT_ACTION";

    String KEY_PARAMETER_LAYOUT = "layout";
    String KEY_PARAMETER_TITLE = "title";
    String UPDATE_MANUAL_ENABLED = "update_manual_enabled";

    // BITPLACES

    String BITPLACES_NOTIFICATION_SHOW_DIALOG = "bitplaces_notification_show_dialog";
    String BITPLACE_NOTIFICATION_CONTENT = "bitplace_notification_content";
    String BITPLACE_NOTIFICATION_MESSAGE_ID = "bitplace_notification_message_id";
    String BITPLACE_NOTIFICATION_FOREIGN_ID = "bitplace_notification_foreign_id";
    String BITPLACE_NOTIFICATION_OPEN = "bitplace_notification_open";
    String BITPLACE_NOTIFICATION_CANCEL = "bitplace_notification_cancel";
    String BITPLACE_NOTIFICATION_SHOW_PUSH = "bitplace_notification_show_push";

    String NOTIFICATION_SESSION_UUID = "NOTIFICATION_SESSION_UUID";
    String NOTIFICATION_SESSION_NAME = "NOTIFICATION_SESSION_NAME";
    /**
     * Unlike most notification keys here, this one and the open and close actions below carry the
     * package prefix "com.meldavo.".
     */
    String NOTIFICATION_SESSION_SHOW = "com.meldavo.NOTIFICATION_SESSION_SHOW";
    String NOTIFICATION_SESSION_EVENT_ICON = "NOTIFICATION_SESSION_EVENT_ICON";
    String NOTIFICATION_SESSION_EVENT_NAME = "NOTIFICATION_SESSION_EVENT_NAME";
    String NOTIFICATION_SESSION_EVENT_IDENTIFIER = "NOTIFICATION_SESSION_EVENT_IDENTIFIER";
    String NOTIFICATION_OPEN_SESSION = "com.meldavo.NOTIFICATION_OPEN_SESSION";
    String NOTIFICATION_CLOSE_SESSION = "com.meldavo.NOTIFICATION_CLOSE_SESSION";
    String NOTIFICATION_SESSION_ID = "NOTIFICATION_SESSION_ID";
    /**
     * A value stored under this key and read back elsewhere must use this exact text. Renaming the
     * value leaves earlier entries unreachable.
     */
    String SHARED_PREF_LOGGED_ATTENDEE = "SHARED_PREF_LOGGED_ATTENDEE";
    String DATA_VERSION = "dataVersion";

    String APP_OPENED_FOR_FIRST_TIME = "app_opened_for_first_time";
    String LOADING_SCREEN_DISPLAYED = "loading_screen_displayed";

    String DONT_SHOW_RATE_DIALOG = "dont_show_rate_dialog_again";
    /**
     * Uses the http scheme rather than the meglink scheme of the link constants above, so a check
     * for the meglink prefix does not match it.
     */
    String NO_LINK_MEGLINK = "http://nolink";

    String BROADCAST_MESSAGES_UPDATED = "BROADCAST_MESSAGES_UPDATED";
    String BROADCAST_ENTITY_ITEM_FAVORITED = "BROADCAST_ENTITY_ITEM_FAVORITED";
    String BROADCAST_UPDATE_MENU_ADAPTER = "BROADCAST_UPDATE_MENU_ADAPTER";
    /**
     * Extra names are short generic words. Each must be read back with the same constant that
     * wrote it.
     */
    String EXTRA_EVENT_UUID = "uuid";
    String EXTRA_URL = "url";
    String EULA_ACCEPTED = "eulaAccepted";


}
