/*
 * Robolectric tests of MainActivity covering the home screen and item taps, the first-visit help
 * overlay, meglink routing, the km_app shortcut bar and the favourites badge. EVENTS defines a
 * fair with three home items and a km_app expo, and each test opens one by index. start builds the
 * activity, resumes it and drains the main looper. shown drains the looper again before reading
 * fragment_container, so transactions committed by a tap or meglink are applied before the check.
 */
package com.meldavo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.TestEvents;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailViewWithSectionsFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.FavoritesTabViewFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.homescreen.HomeScreenHelpOverlayActivity;
import com.meldavo.listview.CategoriesListViewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.message.InboxFragment;
import com.meldavo.message.MessageDetailViewFragment;
import com.meldavo.nativenetworking.login.AccessCodeAuthenticationFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fair's home items are exhibitors, favourites in badge style, and a web page. Their
     * titles are resource-style keys, which the home screen turns into text such as "Exhibitors".
     * expo sets only km_app.
     */
    static final String EVENTS = "[{\"identifier\":\"fair\",\"uuid\":\"e1\",\"name\":\"Spring Fair\",\"favorites_tabs_order\":[\"BOOTH\",\"SESSION\"],\"home\":["
            + "{\"id\":\"1\",\"title\":\"menu_section_your_event_exhibitors\",\"location\":\"meglink://booth/collection\"},"
            + "{\"id\":\"2\",\"title\":\"menu_section_your_event_favorites\",\"location\":\"meglink://favorites/collection\",\"style\":\"badge\"},"
            + "{\"id\":\"3\",\"title\":\"home\",\"location\":\"http://127.0.0.1/\"}]},"
            + "{\"identifier\":\"expo\",\"uuid\":\"e2\",\"name\":\"Autumn Expo\",\"km_app\":true}]";

    @After
    public void reset() throws Exception {
        TestEvents.reset();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static ViewGroup homeItems(MainActivity activity) {
        // The home items are the children of scrollView's single child, in the order of the
        // event's home list.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollView)).getChildAt(0);
    }

    @Test
    public void homeScreenShowsTheEventsItemsAndATapOpensItsScreen() throws Exception {
        TestEvents.open(EVENTS, 0);
        MainActivity activity = start();

        assertTrue(shown(activity) instanceof HomeScreenFragment);
        ViewGroup items = homeItems(activity);
        assertEquals(3, items.getChildCount());
        assertEquals("Exhibitors", ((TextView) items.getChildAt(0).findViewById(R.id.shortcut_text)).getText().toString());

        // The first item's booth collection meglink opens a list, and homeButtonAction then brings
        // the home screen back.
        items.getChildAt(0).performClick();
        assertTrue(shown(activity) instanceof ListViewFragment);

        FragmentUtils.homeButtonAction(activity);
        assertTrue(shown(activity) instanceof HomeScreenFragment);
    }

    @Test
    public void helpOverlayShowsOnTheFirstVisitOnly() throws Exception {
        TestEvents.open(EVENTS, 0);
        MainActivity first = start();
        // The first start launches the overlay activity, and its intent is reused below to build
        // that activity.
        Intent overlay = shadowOf(first).getNextStartedActivity();
        assertEquals(HomeScreenHelpOverlayActivity.class.getName(), overlay.getComponent().getClassName());

        HomeScreenHelpOverlayActivity help = Robolectric.buildActivity(HomeScreenHelpOverlayActivity.class, overlay).setup().get();
        // A tap on the overlay finishes it. The second MainActivity then starts nothing, so the
        // first visit was remembered.
        help.findViewById(R.id.home_screen_overlay).performClick();
        assertTrue(help.isFinishing());

        MainActivity second = start();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void meglinksReachTheirScreens() throws Exception {
        TestEvents.open(EVENTS, 0);
        MainActivity activity = start();

        // Each pair is a link and the fragment class it must produce. The loop also checks that
        // the fragment keeps the exact link it was opened with.
        String[][] cases = {
                { "http://127.0.0.1/page", WebviewFragment.class.getName() },
                { "meglink://session/collection", ListViewFragment.class.getName() },
                { "meglink://categories/collection", CategoriesListViewFragment.class.getName() },
                { "meglink://maps/collection", MapParentViewFragment.class.getName() },
                { "meglink://navigation?origin=a&destination=n1", MapParentViewFragment.class.getName() },
                { "meglink://favorites/collection", FavoritesTabViewFragment.class.getName() },
                { "meglink://favorites/SESSION", ListViewFragment.class.getName() },
                { "meglink://message/m1", MessageDetailViewFragment.class.getName() },
                { "meglink://message/collection", InboxFragment.class.getName() },
                { "meglink://attendees/collection", AccessCodeAuthenticationFragment.class.getName() },
                { "meglink://SESSION/s1", DetailViewWithSectionsFragment.class.getName() },
        };
        for (String[] meglinkAndScreen : cases) {
            FragmentLauncher.handleMeglink(activity, null, meglinkAndScreen[0], 0, null);
            Fragment fragment = shown(activity);
            // The link is the assertion message, so a failing case names itself.
            assertEquals(meglinkAndScreen[0], meglinkAndScreen[1], fragment.getClass().getName());
            assertEquals(meglinkAndScreen[0], ((BaseFragment) fragment).getFragmentMegLink());
        }

        // A link under events/expo switches the current event to expo.
        FragmentLauncher.handleMeglink(activity, null, "meglink://events/expo/SESSION/s1", 0, null);
        assertEquals("expo", EventsManager.getInstance().getCurrentEvent().getIdentifier());

        // The bare events link finishes MainActivity and starts the events list instead.
        FragmentLauncher.handleMeglink(activity, null, "meglink://events", 0, null);
        assertTrue(activity.isFinishing());
        assertEquals(EventsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kmAppSelectsTheShownScreensShortcut() throws Exception {
        // Index 1 opens expo, whose km_app flag makes the shortcuts bar visible.
        TestEvents.open(EVENTS, 1);
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.km_shortcuts_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // After the tap, shortcut4 opens a list screen and becomes the selected shortcut, and its
        // underline lineshortcut4 turns invisible.
        View sessions = bar.findViewById(R.id.shortcut4);
        sessions.performClick();

        assertTrue(shown(activity) instanceof ListViewFragment);
        assertSame(sessions, KMShortcutsManager.getInstance(activity).getShortcutViewSelected());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.lineshortcut4).getVisibility());
    }

    @Test
    public void favouritesBadgeCountsTheFavourites() throws Exception {
        TestEvents.open(EVENTS, 0);
        // Two favourites of different types are added before the activity starts, so the badge on
        // the second, badge-style home item reads 2.
        FavoritesManager.getInstance(null).addItemToFavorites(DatabaseEntityAliases.SESSION, "s1");
        FavoritesManager.getInstance(null).addItemToFavorites(DatabaseEntityAliases.BOOTH, "b1");
        MainActivity activity = start();

        View favourites = homeItems(activity).getChildAt(1);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.shortcut_badge).getVisibility());
        assertEquals("2", ((TextView) favourites.findViewById(R.id.badgeText)).getText().toString());
    }
}
