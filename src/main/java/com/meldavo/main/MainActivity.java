/*
 * Hosts the current event's screens. onCreate colours the action bar from the event configuration
 * and wires the drawer toggle. It builds the drawer from the event's home items plus an all-events
 * entry and shows the shortcuts bar in the KM app. On first creation only, it adds
 * HomeScreenFragment, starts the help overlay until it has been shown, and opens the intent's
 * EXTRA_URL through FragmentLauncher. The fragment shown in the container builds the options menu,
 * and a BROADCAST_UPDATE_MENU_ADAPTER broadcast makes it build the menu again. Drawer taps route
 * each item's location through FragmentLauncher, and favourites are stored on every pause.
 */
package com.meldavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldavo.Constants;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.homescreen.HomeScreenFragment;
import com.meldavo.homescreen.HomeScreenHelpOverlayActivity;
import com.meldavo.interfaces.OnAdsTitleBarListener;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.KMShortcutsManager;

import java.util.ArrayList;

/**
 * The host of the current event's screens: the fragment container with the home screen at its
 * root, the drawer menu, the action bar whose menu the shown BaseFragment builds and, in the KM
 * app, the shortcuts bar.
 */
public class MainActivity extends ActionBarActivity implements OnAdsTitleBarListener, AdapterView.OnItemClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    /**
     * Parallel to the drawer adapter's titles, so drawer position n is menuItems.get(n).
     */
    private final ArrayList<MenuShortcutItem> menuItems = new ArrayList<MenuShortcutItem>();

    /**
     * Each broadcast of that action invalidates the menu, so onCreateOptionsMenu runs again for
     * the shown fragment. The receiver is registered at the end of onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver menuBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            supportInvalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle drives the home icon from the drawer's state; it is synced in onPostCreate
        // and receives configuration changes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        menuItems.addAll(CurrentEventConfigurationProvider.getHomeJson());
        // Appended last; FragmentLauncher answers its link by restarting the application.
        menuItems.add(new MenuShortcutItem(null, "all_events", Constants.MEGLINK_TO_EVENTS_LIST, "standard", null, null));
        ArrayList<String> titles = new ArrayList<String>();
        for (MenuShortcutItem item : menuItems) {
            // Item titles are localization keys; the drawer shows their text.
            titles.add(LocalizationManager.getString(item.getTitle()));
        }
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(this);

        View shortcutsBar = findViewById(R.id.km_shortcuts_bar);
        if (EventsManager.getInstance().isKMApp()) {
            shortcutsBar.setVisibility(View.VISIBLE);
            KMShortcutsManager shortcutsManager = KMShortcutsManager.getInstance(this);
            // The manager comes from getInstance, so views kept from an earlier bar are cleared
            // before this activity's bar is attached.
            shortcutsManager.clearShortcutViews();
            shortcutsManager.setShortcutsLayoutView(shortcutsBar);
            shortcutsManager.customizeKMShortcutViews();
        }

        // After recreation the fragment manager restores the container. Repeating these steps
        // would stack a second home screen and open the link again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new HomeScreenFragment()).commit();
            // The overlay starts on every first creation until that preference is true; this
            // activity only reads the flag.
            if (!EventsManager.getEventSharedPreferences(this).getBoolean(HomeScreenHelpOverlayActivity.KEY_HOME_HELP_DISPLAYED, false)) {
                startActivity(new Intent(this, HomeScreenHelpOverlayActivity.class));
            }
            // A screen to open over the home screen, e.g. the session of a reminder.
            FragmentLauncher.handleMeglink(this, null, getIntent().getStringExtra(Constants.EXTRA_URL), 0, null);
        }
        registerReceiver(menuBroadcastReceiver, new IntentFilter(Constants.BROADCAST_UPDATE_MENU_ADAPTER));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(menuBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MultiEventsApplication.getInstance().setMainActivityVisible(true);
    }

    @Override
    protected void onPause() {
        // Favourites and notes are written on each pause, before the visibility flag is cleared.
        FavoritesManager.getInstance(this).storeFavoritesAndNotesToDisk();
        MultiEventsApplication.getInstance().setMainActivityVisible(false);
        super.onPause();
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    private Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The shown screen builds the menu, through its ActionBarMenu overload. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment fragment = getShownFragment();
        // Only a BaseFragment adds items. true is returned even when nothing was added.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onCreateOptionsMenu(new ActionBarMenu(menu), getMenuInflater());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle goes first, so the home icon opens and closes the drawer instead of reaching
        // the fragment.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        Fragment fragment = getShownFragment();
        if (fragment instanceof BaseFragment && fragment.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's title key becomes the section and its position the index passed to
        // FragmentLauncher.
        drawerLayout.closeDrawers();
        MenuShortcutItem item = menuItems.get(position);
        FragmentLauncher.handleMeglink(this, item.getTitle(), item.getLocation(), position, null);
    }

    /** Shows the action bar again when the list scrolls up. */
    @Override
    public void onUpScrolling() {
        getSupportActionBar().show();
    }

    /** Hides the action bar while the list scrolls down. */
    @Override
    public void onDownScrolling() {
        getSupportActionBar().hide();
    }
}
