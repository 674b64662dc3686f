package com.meldavo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.meldavo.Constants;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.user_database.UserDatabaseHelper;

import java.io.File;

/**
 * Back stack moves, the app's broadcasts, and screens opened from other screens.
 */
public class FragmentUtils {

    /** The DOCUMENT column holding the document's address (http(s) or a file path). */
    private static final String DOCUMENT_URL = "url";

    /** Back to the event's home screen: the whole back stack above it is dropped. */
    public static void homeButtonAction(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void removeLastFragmentFromStack(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    /** Asks the host to rebuild its menus (the drawer and the options menu). */
    public static void sendRefreshMenuBroadcast(Context context) {
        context.sendBroadcast(new Intent(Constants.BROADCAST_UPDATE_MENU_ADAPTER));
    }

    /** Tells the screens that an item's favourite state changed. */
    public static void sendFavoritesBroadcast(Context context) {
        context.sendBroadcast(new Intent(Constants.BROADCAST_ENTITY_ITEM_FAVORITED));
    }

    /** Opens the conversation with the attendee: the attendee's detail screen. */
    public static void openConversationScreen(FragmentActivity activity, String attendeeUuid) {
        FragmentLauncher.handleMeglink(activity, "menu_section_networking_attendees",
                "meglink://ATTENDEES/" + attendeeUuid, 0, null);
    }

    /**
     * Opens the meeting: the detail screen of the meeting's remote attendee. Nothing opens when
     * the user database holds no such meeting.
     */
    public static void openMeetingDetailViewScreen(FragmentActivity activity, String meetingUuid) {
        String remoteAttendeeUuid = null;
        Cursor cursor = UserDatabaseHelper.getInstance(activity).getReadableDatabase().query("MEETING",
                new String[] { "REMOTE_ATTENDEE_UUID" }, "UUID=?", new String[] { String.valueOf(meetingUuid) },
                null, null, null);
        if (cursor.moveToFirst()) {
            remoteAttendeeUuid = cursor.getString(0);
        }
        cursor.close();
        if (remoteAttendeeUuid != null) {
            openConversationScreen(activity, remoteAttendeeUuid);
        }
    }

    /** Opens the networking API's login page; the redirect meglink is kept on the page's fragment. */
    public static void openLoginScreen(FragmentActivity activity, String redirectMeglink) {
        openNetworkingWebPage(activity, "login", redirectMeglink);
    }

    /** Opens the networking API's sign-up page. */
    public static void openSignupScreen(FragmentActivity activity, String redirectMeglink) {
        openNetworkingWebPage(activity, "signup", redirectMeglink);
    }

    /** Opens the networking API's page that sends a new access code. */
    public static void openAccessCodeResendScreen(FragmentActivity activity, String redirectMeglink) {
        openNetworkingWebPage(activity, "access_code", redirectMeglink);
    }

    /** WebviewFragment on {@code <server_url>/v1/networks/<api_key>/<page>}. */
    private static void openNetworkingWebPage(FragmentActivity activity, String page, String redirectMeglink) {
        NativeNetworkingManager manager = NativeNetworkingManager.getInstance(activity);
        String url = String.format("%s/v1/networks/%s/%s", manager.getApiHost(), manager.getApiKey(), page);
        WebviewFragment fragment = WebviewFragment.newInstance(null, url, null);
        fragment.setRedirectMeglink(redirectMeglink);
        FragmentLauncher.addFragmentToBackStack(activity, fragment, url);
    }

    /**
     * Opens the document with this uuid (its url; an address or a file path) in an app that shows
     * its file type (pdf, video, image, audio). Nothing happens for an unknown or invisible
     * document or one without url.
     */
    public static void downloadDocument(FragmentActivity activity, String uuid) {
        ContentValues document = DBQueriesProvider.getFirstRowQueryForEntity(activity, DatabaseEntityAliases.DOCUMENT,
                EntityColumns.UUID, uuid, true).toContentValues(activity);
        String url = document != null ? document.getAsString(DOCUMENT_URL) : null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LoggingUtils.logEventInGA("Detail view", "Open document", "(" + DatabaseEntityAliases.DOCUMENT + "):" + uuid);

        Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        String fileType = document.getAsString(EntityColumns.FILETYPE);
        String mimeType = null;
        if ("pdf".equals(fileType)) {
            mimeType = "application/pdf";
        } else if ("video".equals(fileType) || "image".equals(fileType) || "audio".equals(fileType)) {
            mimeType = fileType + "/*";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        Utils.startExternalActivity(activity, intent);
    }

    /**
     * Opens the booths of a brand: the booth's detail view when there is one, the list of them
     * when there are several; nothing when there is none.
     */
    public static void handleBrandsListClickListener(FragmentActivity activity, String brandUuid) {
        DBQuery boothsQuery = DBQueriesProvider.getBoothsForBrandQuery(activity, brandUuid);
        Cursor booths = boothsQuery.toCursor(activity);
        if (booths == null) {
            return;
        }
        try {
            if (booths.getCount() == 1 && booths.moveToFirst()) {
                String boothUuid = booths.getString(booths.getColumnIndex(EntityColumns.UUID));
                FragmentLauncher.handleMeglink(activity, null, "meglink://" + DatabaseEntityAliases.BOOTH + "/" + boothUuid, 0, null);
            } else if (booths.getCount() > 1) {
                String meglink = "meglink://" + DatabaseEntityAliases.BRAND + "/" + brandUuid;
                BaseFragment boothsList = ListViewFragmentFactory.getListViewFragment(activity, DatabaseEntityAliases.BOOTH,
                        boothsQuery.getWherePart(), false, meglink);
                FragmentLauncher.addFragmentToBackStack(activity, boothsList, meglink);
            }
        } finally {
            booths.close();
        }
    }
}
