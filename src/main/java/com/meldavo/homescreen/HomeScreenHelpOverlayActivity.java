/*
 * Shows a help overlay laid out like the home screen, with its tip texts taken from localized
 * strings and its icons tinted with the event's primary color. On API 11 and later the tips and
 * arrows fade in one after another. Any tap on the overlay's clickable regions, or pressing back,
 * records in the event's shared preferences that help has been shown and closes the activity.
 * onResume also records that flag on first display, so merely opening the overlay counts as seen.
 * The application-wide visibility flag is set true in onCreate and onStart and false in onStop.
 */
package com.meldavo.homescreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.widget.CenterLockHorizontalScrollview;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;

public class HomeScreenHelpOverlayActivity extends Activity implements View.OnClickListener {
   /**
    * Preference key in the event's shared preferences; it is false when never written and is set
    * true by setHelpDisplayed.
    */
   public static final String KEY_HOME_HELP_DISPLAYED = "homeHelpDisplayed";

    /**
     * Assigned only when the shortcut gallery is built; it stays null for the KM app or when
     * building the gallery throws.
     */
    HomeScreenAdapter adapter;
    Animation animFadein;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_help_overlay_activity);

        // Cleared in onStop rather than onDestroy, so the flag goes false as soon as the overlay
        // is no longer on screen, and set again in onStart when it returns.
        MultiEventsApplication.getInstance().setHomeScreenOverlayActivityVisible(true);

        configureHomeScreenShortcuts();
        final ImageView cancel_button = (ImageView) findViewById(R.id.cancel_button);
        cancel_button.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

        final ImageView search_icon = (ImageView) findViewById(R.id.search_icon);
        search_icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());


        // Every view registered here sends its click to onClick, which dismisses the overlay
        // whichever view was tapped.
        findViewById(R.id.home_screen_overlay).setOnClickListener(this);

        final View homeTitle = findViewById(R.id.home_screen_logo_layout);
        homeTitle.setOnClickListener(this);
        final ImageView homeScreenEventLogo = (ImageView) homeTitle.findViewById(R.id.homeScreenEventLogo);
        homeScreenEventLogo.setImageBitmap(CurrentEventConfigurationProvider.getHomeScreenEventImage());

        findViewById(R.id.drawer_help_overlay).setOnClickListener(this);
        findViewById(R.id.search_help_overlay).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);
        findViewById(R.id.gallery_help_overlay).setOnClickListener(this);
        findViewById(R.id.searchLeftBox).setOnClickListener(this);

        MegTextView help_menu_1 = (MegTextView) findViewById(R.id.help_menu_1);
        help_menu_1.setText(LocalizationManager.getString("home_screen_help_menu_button_tip1"));
        MegTextView help_menu_2 = (MegTextView) findViewById(R.id.help_menu_2);
        help_menu_2.setText(LocalizationManager.getString("home_screen_help_menu_button_tip2"));
        MegTextView help_search_1 = (MegTextView) findViewById(R.id.help_search_1);
        help_search_1.setText(LocalizationManager.getString("home_screen_help_search_bar_tip1"));
        MegTextView help_search_2 = (MegTextView) findViewById(R.id.help_search_2);
        help_search_2.setText(LocalizationManager.getString("home_screen_help_search_bar_tip2"));
        MegTextView help_gallery_1 = (MegTextView) findViewById(R.id.help_gallery_1);
        help_gallery_1.setText(LocalizationManager.getString("home_screen_help_actions_toolbar_tip1"));
        MegTextView help_gallery_2 = (MegTextView) findViewById(R.id.help_gallery_2);
        help_gallery_2.setText(LocalizationManager.getString("home_screen_help_actions_toolbar_tip2"));

        // View.setAlpha and ObjectAnimator need API 11 (Honeycomb); on older devices the tips are
        // never set to alpha 0, so they simply appear fully visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAnimations();
        }
    }

    private void configureHomeScreenShortcuts() {
        if (EventsManager.getInstance().isKMApp()) {
            // INVISIBLE rather than GONE keeps the gallery's space in the layout, so the views
            // around it do not shift.
            findViewById(R.id.gallery_layout).setVisibility(View.INVISIBLE);
        } else {
            // Any exception from loading the home JSON or building the adapter is printed and
            // swallowed, leaving the gallery with the visibility the layout gives it.
            try {
                ArrayList<MenuShortcutItem> homeScreenMenuItems = CurrentEventConfigurationProvider.getHomeJson();
                adapter = new HomeScreenAdapter(this, homeScreenMenuItems, false);
                findViewById(R.id.gallery_layout).setVisibility(View.VISIBLE);
                CenterLockHorizontalScrollview centerLockHorizontalScrollview = (CenterLockHorizontalScrollview) findViewById(R.id.scrollView);
                centerLockHorizontalScrollview.setAdapter(adapter);
                // Centers the strip on the middle item: with 5 items, 5 / 2 = 2 selects the third;
                // with 0 items it centers on 0.
                centerLockHorizontalScrollview.setCenter(adapter.getCount() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addAnimations() {
        // Every animated view starts hidden, so none shows before its own turn in the chain;
        // otherwise the later views would be fully visible until their animator started.
        findViewById(R.id.drawerIcon).setAlpha(0.0f);
        findViewById(R.id.iconOverlayArrow).setAlpha(0.0f);
        findViewById(R.id.help_menu_1).setAlpha(0.0f);
        findViewById(R.id.help_menu_2).setAlpha(0.0f);
        findViewById(R.id.help_search_1).setAlpha(0.0f);
        findViewById(R.id.help_search_2).setAlpha(0.0f);
        findViewById(R.id.searchOverlayArrow).setAlpha(0.0f);
        findViewById(R.id.galleryOverlayArrow).setAlpha(0.0f);
        findViewById(R.id.help_gallery_1).setAlpha(0.0f);
        findViewById(R.id.help_gallery_2).setAlpha(0.0f);

        final ObjectAnimator drawerIcon = ObjectAnimator.ofFloat(findViewById(R.id.drawerIcon), "alpha", 0, 1);
        final ObjectAnimator iconOverlayArrow = ObjectAnimator.ofFloat(findViewById(R.id.iconOverlayArrow), "alpha", 0, 1);
        final ObjectAnimator help_menu_1 = ObjectAnimator.ofFloat(findViewById(R.id.help_menu_1), "alpha", 0, 1);
        final ObjectAnimator help_menu_2 = ObjectAnimator.ofFloat(findViewById(R.id.help_menu_2), "alpha", 0, 1);
        final ObjectAnimator help_search_1 = ObjectAnimator.ofFloat(findViewById(R.id.help_search_1), "alpha", 0, 1);
        final ObjectAnimator help_search_2 = ObjectAnimator.ofFloat(findViewById(R.id.help_search_2), "alpha", 0, 1);
        final ObjectAnimator searchOverlayArrow = ObjectAnimator.ofFloat(findViewById(R.id.searchOverlayArrow), "alpha", 0, 1);
        final ObjectAnimator galleryOverlayArrow = ObjectAnimator.ofFloat(findViewById(R.id.galleryOverlayArrow), "alpha", 0, 1);
        final ObjectAnimator help_gallery_1 = ObjectAnimator.ofFloat(findViewById(R.id.help_gallery_1), "alpha", 0, 1);
        final ObjectAnimator help_gallery_2 = ObjectAnimator.ofFloat(findViewById(R.id.help_gallery_2), "alpha", 0, 1);

        // At 100 ms each, the ten fades take about 1000 ms in total.
        drawerIcon.setDuration(100);
        iconOverlayArrow.setDuration(100);
        help_menu_1.setDuration(100);
        help_menu_2.setDuration(100);
        help_search_1.setDuration(100);
        help_search_2.setDuration(100);
        searchOverlayArrow.setDuration(100);
        galleryOverlayArrow.setDuration(100);
        help_gallery_1.setDuration(100);
        help_gallery_2.setDuration(100);

        // Each play(x).after(y) starts x only when y ends, so the ten animators run strictly in
        // sequence from the drawer icon to the last gallery tip; the last one begins at about 900
        // ms.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(drawerIcon);
        animatorSet.play(iconOverlayArrow).after(drawerIcon);
        animatorSet.play(help_menu_1).after(iconOverlayArrow);
        animatorSet.play(help_menu_2).after(help_menu_1);
        animatorSet.play(help_search_1).after(help_menu_2);
        animatorSet.play(help_search_2).after(help_search_1);
        animatorSet.play(searchOverlayArrow).after(help_search_2);
        animatorSet.play(galleryOverlayArrow).after(searchOverlayArrow);
        animatorSet.play(help_gallery_1).after(galleryOverlayArrow);
        animatorSet.play(help_gallery_2).after(help_gallery_1);
        animatorSet.start();
    }

    @Override
    protected void onResume() {
        boolean display = EventsManager.getEventSharedPreferences(this).getBoolean(KEY_HOME_HELP_DISPLAYED, false);
        // The flag is written only on the first display; later resumes find it already true and
        // skip the write.
        if (!display) {
            setHelpDisplayed();
        }
        super.onResume();
    }

    private void setHelpDisplayed() {
        // commit writes synchronously, and its boolean result is ignored.
        EventsManager.getEventSharedPreferences(this).edit().putBoolean(KEY_HOME_HELP_DISPLAYED, true).commit();
    }

    @Override
    public void onClick(View v) {
        setHelpDisplayed();
        // Marks help as shown before closing, so a tap anywhere on the overlay both records the
        // flag and dismisses it.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like a tap: the flag is recorded, and finish is called instead of
        // super.onBackPressed.
        setHelpDisplayed();
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the flag that onStop cleared when the overlay comes back on screen.
        MultiEventsApplication.getInstance().setHomeScreenOverlayActivityVisible(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MultiEventsApplication.getInstance().setHomeScreenOverlayActivityVisible(false);
    }
}
