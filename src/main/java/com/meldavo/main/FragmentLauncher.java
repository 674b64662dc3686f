/*
 * Turns a meglink string into the screen it names and pushes that screen onto the activity's
 * fragment back stack through BaseFragment.pushFragmentToBackStack. handleMeglink tests the link
 * against its branches top to bottom, and the first match wins. openCollection, openFavorites and
 * openEventItem take the collection, favourites and event-prefixed links. openEventItem makes the
 * link's event current and re-enters handleMeglink with the link cut down to alias and uuid. A
 * null link, or one that matches no branch, opens nothing. The events-list link restarts the
 * application instead of pushing a screen.
 */
package com.meldavo.main;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.favorites.FavoritesListViewFragment;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.FavoritesTabViewFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.message.InboxFragment;
import com.meldavo.message.MessageDetailViewFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

/**
 * Opens the screen of a meglink:
 * <ul>
 * <li>http(s) addresses: a web page;</li>
 * <li>meglink://events[/]: the events list; meglink://events/&lt;id&gt;/&lt;ALIAS&gt;/&lt;uuid&gt;: an item of
 * that event;</li>
 * <li>meglink://message/&lt;uuid&gt;: a message; meglink://message/collection: the inbox;
 * meglink://attendees/collection: the attendees, after the access-code sign-in;</li>
 * <li>meglink://&lt;alias&gt;/collection: the list of an entity, the categories, the maps, the
 * favourites (favoritesOnly, notesOnly, favoritesAndNotes: the My plan tabs of them);
 * meglink://favorites/&lt;ALIAS&gt;: the favourites of one entity;</li>
 * <li>meglink://PRODUCT_CATEGORY/&lt;uuid&gt;: a category's subcategories and exhibitors;
 * meglink://&lt;ALIAS&gt;/&lt;uuid&gt;: the item's detail;</li>
 * <li>meglink://navigation?origin=..&amp;destination=&lt;node&gt;: the map of the destination.</li>
 * </ul>
 */
public class FragmentLauncher {

    private static final String COLLECTION = "collection";

    public static void handleMeglink(FragmentActivity activity, String section, String meglink, int index,
            ListViewFragment.ListQueryProvider queryProvider) {
        // Null is ordinary input: MainActivity passes its intent's EXTRA_URL, which is null when
        // the event was opened by a tap in the list.
        if (meglink == null) {
            return;
        }
        // section is a localization key, and its text becomes the title of screens that take one.
        // A null title lets factories such as MapParentViewFragment.newInstance choose their own.
        String title = section == null ? null : LocalizationManager.getString(section);
        Uri uri = Uri.parse(meglink);
        String host = uri.getHost();
        List<String> path = uri.getPathSegments();
        if (meglink.startsWith("http://") || meglink.startsWith("https://")) {
            addFragmentToBackStack(activity, WebviewFragment.newInstance(title, meglink, null), meglink);
        } else if (meglink.equals(Constants.MEGLINK_TO_EVENTS_LIST) || meglink.equals(Constants.MEGLINK_TO_EVENTS_LIST_WITH_SLASH)) {
            // With or without the trailing slash, the application restarts instead of pushing a
            // fragment.
            MultiEventsApplication.getInstance().restartApplication(activity);
        } else if ("events".equals(host) && path.size() == 3) {
            openEventItem(activity, section, path, index, queryProvider);
        } else if ("navigation".equals(host)) {
            // Only the destination query parameter is read; origin plays no part here.
            addFragmentToBackStack(activity, MapParentViewFragment.newNavigationInstance(title, uri.getQueryParameter("destination")), meglink);
        } else if (path.size() == 1 && COLLECTION.equals(path.get(0))) {
            openCollection(activity, host, title, meglink);
        } else if ("favorites".equals(host) && path.size() == 1) {
            openFavorites(activity, path.get(0), meglink);
        } else if (meglink.startsWith(Constants.MESSAGE_DETAIL_VIEW_MEGLINK) && path.size() == 1) {
            addFragmentToBackStack(activity, new MessageDetailViewFragment(meglink), meglink);
        } else if (path.size() == 1 && DatabaseEntityAliases.PRODUCT_CATEGORY.name().equals(host)) {
            CategoriesListViewFragment fragment = CategoriesListViewFragment.newInstance(meglink);
            // The list index and the caller's query go to the fragment along with the category
            // uuid; there is no query without a provider.
            fragment.setCategoryUuid(index, queryProvider == null ? null : queryProvider.query, path.get(0));
            addFragmentToBackStack(activity, fragment, meglink);
        } else if (path.size() == 1 && DatabaseEntityHelper.resolveEntity(MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink)) != null) {
            DetailViewWithSectionsFragment fragment = DetailViewWithSectionsFragment.getInstance(meglink);
            fragment.setTitle(title);
            addFragmentToBackStack(activity, fragment, meglink);
        }
    }

    private static void openCollection(FragmentActivity activity, String host, String title, String meglink) {
        // Hosts are compared in order. In the KM app "favorites" gets the flat favourites list;
        // elsewhere it shares the notes-and-favourites tabs with "favoritesAndNotes".
        if ("message".equals(host)) {
            addFragmentToBackStack(activity, new InboxFragment(), meglink);
        } else if ("attendees".equals(host)) {
            // Signed-in users see the attendee list. Everyone else gets the access-code screen,
            // which receives the meglink.
            BaseFragment fragment = NativeNetworkingManager.getInstance(activity).isUserLoggedIn()
                    ? AttendeesListFragment.newInstance(null) : AccessCodeAuthenticationFragment.newInstance(meglink);
            fragment.setTitle(title);
            addFragmentToBackStack(activity, fragment, meglink);
        } else if ("categories".equals(host)) {
            addFragmentToBackStack(activity, CategoriesListViewFragment.newInstance(meglink), meglink);
        } else if ("maps".equals(host)) {
            addFragmentToBackStack(activity, MapParentViewFragment.newInstance(title), meglink);
        } else if ("favorites".equals(host) && EventsManager.getInstance().isKMApp()) {
            addFragmentToBackStack(activity, new FavoritesListViewFragment(), meglink);
        } else if ("favorites".equals(host) || "favoritesAndNotes".equals(host)) {
            addFragmentToBackStack(activity, FavoritesTabViewFragment.newInstance(DatabaseEntityAliases.MY_NOTES_FAVORITES, meglink), meglink);
        } else if ("favoritesOnly".equals(host)) {
            addFragmentToBackStack(activity, FavoritesTabViewFragment.newInstance(DatabaseEntityAliases.MY_FAVORITES_ONLY, meglink), meglink);
        } else if ("notesOnly".equals(host)) {
            addFragmentToBackStack(activity, FavoritesTabViewFragment.newInstance(DatabaseEntityAliases.MY_NOTES_ONLY, meglink), meglink);
        } else {
            // Any other host is read as an entity alias. An unknown alias pushes nothing, and the
            // title is set only when one was given.
            DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(host);
            if (alias != null) {
                BaseFragment fragment = ListViewFragmentFactory.getListViewFragment(activity, alias, null, true, meglink);
                if (title != null) {
                    fragment.setTitle(title);
                }
                addFragmentToBackStack(activity, fragment, meglink);
            }
        }
    }

    private static void openFavorites(FragmentActivity activity, String aliasName, String meglink) {
        DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(aliasName);
        if (alias != null) {
            BaseFragment fragment = ListViewFragmentFactory.getFavoritesListFragment(activity, alias,
                    FavoritesManager.getInstance(activity).getFavoriteUuidsQueryForEntity(alias), false, meglink,
                    FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY);
            fragment.setTitle(LocalizationManager.getString("menu_section_your_event_favorites") + " / "
                    + MeglinkUtils.getTitleForEntity(alias, null));
            addFragmentToBackStack(activity, fragment, meglink);
        }
    }

    /** Makes the event of the path current, when it isn't, and opens the item. */
    private static void openEventItem(FragmentActivity activity, String section, List<String> path, int index,
            ListViewFragment.ListQueryProvider queryProvider) {
        for (Event event : EventsManager.getInstance().getEvents()) {
            if (event.getIdentifier().equals(path.get(0))) {
                Event current = EventsManager.getInstance().getCurrentEvent();
                // The event is opened only when it is not already current, so following a link
                // within the shown event does not reopen it.
                if (current == null || !current.getIdentifier().equals(event.getIdentifier())) {
                    EventsManager.getInstance().openEvent(activity, event);
                }
                handleMeglink(activity, section, "meglink://" + path.get(1) + "/" + path.get(2), index, queryProvider);
            }
        }
    }

    /**
     * Public, so other screens, for example MapParentViewFragment.focusAnnotation, push with the
     * same call.
     */
    public static void addFragmentToBackStack(FragmentActivity activity, BaseFragment fragment, String meglink) {
        BaseFragment.pushFragmentToBackStack(activity.getSupportFragmentManager(), fragment, meglink, activity);
    }
}
