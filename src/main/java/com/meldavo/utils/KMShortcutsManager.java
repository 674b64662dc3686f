/*
 * Runs a bar of five shortcut cells, kept in one shared instance whose context is replaced on each
 * getInstance call. customizeKMShortcutViews builds the five items from getKMShortcuts and binds
 * each to the view named "shortcut" plus its index inside the layout view. That layout view must
 * be set first. It registers each view by meglink, tints its icon and text, and shows the
 * separator lines "lineshortcut1" to "lineshortcut4". A click runs setShortcutSelected, which
 * restyles every registered view, hides the lines beside the chosen cell and refreshes the
 * favorites and notes badges.
 */
package com.meldavo.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KMShortcutsManager implements View.OnTouchListener, View.OnClickListener {

    /**
     * Package-visible single instance; it is created by the first getInstance call and reused
     * after that.
     */
    static KMShortcutsManager sharedInstance = null;

    /**
     * Meglinks for the five standard shortcuts; getPositionOfKMSelectedShortcut maps each one to
     * its cell index, from 0 for exhibitors to 4 for sessions.
     */
    public interface KMShortcutsMeglinks {
        String EXHIBITORS_MEGLINK = "meglink://booth/collection";
        String CATEGORIES_MEGLINK = "meglink://categories/collection";
        String MAPS_MEGLINK = "meglink://maps/collection";
        String FAVORITES_MEGLINK = "meglink://favorites/collection";
        String SESSIONS_MEGLINK = "meglink://session/collection";
    }

    Context context;
    View shortcutsLayoutView;
    /**
     * Registered cell views keyed by meglink; a second view with the same meglink replaces the
     * first, and only clearShortcutViews empties the map.
     */
    HashMap<String, View> shortcutViews = new HashMap<>();
    /**
     * Badge cells, set only by customizeFavoritesShortcuts for items with style "badge"; while a
     * field is null, its refresh method does nothing.
     */
    View shortcutFavoritesOnlyView;
    View shortcutNotesOnlyView;
    View shortcutFavoritesAndNotesView;
    View shortcutFavoritesView;
    int KM_SHORTCUTS_COUNT = 5;

    /**
     * Currently selected cell view; onTouch compares it by identity to decide whether a released
     * cell goes back to the selected or the default look.
     */
    View shortcutViewSelected = null;
    String shortcutMeglinkSelected;

    KMShortcutsManager(Context context) {
        setContext(context);
    }

    /**
     * Every later call overwrites the context, so resources, managers and the FragmentActivity
     * cast in onClick all use the context from the latest caller.
     */
    public static KMShortcutsManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new KMShortcutsManager(context);
        } else {
            sharedInstance.setContext(context);
        }

        return sharedInstance;
    }

    public void setContext(Context context) {
        this.context =  context;
    }

    public void setShortcutsLayoutView(View shortcutsLayoutView) {
        this.shortcutsLayoutView = shortcutsLayoutView;
    }

    public void addShortcutView(View shortcutView, String location){
        shortcutViews.put(location, shortcutView);
    }

    public void setShortcutFavoritesOnlyView(View shortcutFavoritesOnly) {
        this.shortcutFavoritesOnlyView = shortcutFavoritesOnly;
    }

    public void setShortcutNotesOnlyView(View shortcutNotesOnly) {
        this.shortcutNotesOnlyView = shortcutNotesOnly;
    }

    public void setShortcutFavoritesAndNotesView(View shortcutFavoritesAndNotes) {
        this.shortcutFavoritesAndNotesView = shortcutFavoritesAndNotes;
    }

    public void setShortcutFavoritesView(View shortcutFavorites) {
        this.shortcutFavoritesView = shortcutFavorites;
    }

    public void setShortcutViewSelected(View shortcutSelected) {
        this.shortcutViewSelected = shortcutSelected;
    }

    public View getShortcutViewSelected() {
        return shortcutViewSelected;
    }

    public void setShortcutMeglinkSelected(String shortcutMeglinkSelected) {
        this.shortcutMeglinkSelected = shortcutMeglinkSelected;
    }

    public String getShortcutMeglinkSelected() {
        return shortcutMeglinkSelected;
    }
    /**
     * Works in a fixed order: it clears the selected view, shows all lines, refreshes badges,
     * restyles each registered view, hides the lines beside the match and broadcasts a menu
     * refresh.
     */
    public void setShortcutSelected(String shortcutMeglinkSelected) {
        setShortcutMeglinkSelected(shortcutMeglinkSelected);
        // Resetting to null first means that when no registered meglink matches, including a null
        // argument, the selection stays null and hideKMShortcutLines later leaves every line
        // visible.
        setShortcutViewSelected(null);
        showKMShortcutLines();
        refreshKMShortcutsBarFavoritesItem();
        if (shortcutViews.size() > 0) {
            for (Map.Entry<String, View> entry : shortcutViews.entrySet()) {
                String shortcutMeglink = entry.getKey();
                View shortcutView = entry.getValue();
                // Keys are compared with equals, so only an exact meglink match gets the selected
                // look; every other cell is reset to the default look.
                if (!shortcutMeglink.equals(shortcutMeglinkSelected)) {
                    setShortcutDefaultState(shortcutView);
                }
                else {
                    setShortcutViewSelected(shortcutView);
                    setShortcutSelectedState(shortcutView);
                }
            }
        }
        // Runs after the loop so that it reads the selected view the loop just set.
        hideKMShortcutLines();
        FragmentUtils.sendRefreshMenuBroadcast(this.context);
    }


    /**
     * Builds a new list on each call, all with style "standard". The list index is also the layout
     * id suffix and the value from getPositionOfKMSelectedShortcut; for example, maps is index 2,
     * which binds "shortcut2" and maps MAPS_MEGLINK back to 2. Titles are localization keys.
     */
    public ArrayList<MenuShortcutItem> getKMShortcuts(){
        ArrayList<MenuShortcutItem> KMShortcuts = new ArrayList<>();

        // Shortcut 0 : Exhibitors
        MenuShortcutItem exhibitorsShortcut = new MenuShortcutItem(
                "1",
                "menu_section_your_event_exhibitors",
                KMShortcutsMeglinks.EXHIBITORS_MEGLINK,
                "standard",
                "km_menu_icons_exhibitors_normal.png",
                "km_menu_icons_exhibitors_highlighted.png");

        KMShortcuts.add(exhibitorsShortcut);

        // Shortcut 1 : Categories
        MenuShortcutItem categoriesShortcut = new MenuShortcutItem(
                "2",
                "menu_section_your_event_categories",
                KMShortcutsMeglinks.CATEGORIES_MEGLINK,
                "standard",
                "km_menu_icons_categories_normal.png",
                "km_menu_icons_categories_highlighted.png");

        KMShortcuts.add(categoriesShortcut);

        // Shortcut 2 : Maps
        MenuShortcutItem mapsShortcut = new MenuShortcutItem(
                "3",
                "menu_section_your_event_maps",
                KMShortcutsMeglinks.MAPS_MEGLINK,
                "standard",
                "km_menu_icons_maps_normal.png",
                "km_menu_icons_maps_highlighted.png");

        KMShortcuts.add(mapsShortcut);

        // Shortcut 3 : Favorites
        MenuShortcutItem favoritesShortcut = new MenuShortcutItem(
                "4",
                "menu_section_your_event_favorites",
                KMShortcutsMeglinks.FAVORITES_MEGLINK,
                "standard",
                "km_menu_icons_favorites_normal.png",
                "km_menu_icons_favorites_highlighted.png");

        KMShortcuts.add(favoritesShortcut);

        // Shortcut 4 : Sessions
        MenuShortcutItem sessionsShortcut = new MenuShortcutItem(
                "5",
                "menu_section_your_event_sessions",
                KMShortcutsMeglinks.SESSIONS_MEGLINK,
                "standard",
                "km_menu_icons_sessions_normal.png",
                "km_menu_icons_sessions_highlighted.png");

        KMShortcuts.add(sessionsShortcut);

        return KMShortcuts;
    }

    /**
     * Any exception, such as a missing cell view, is printed and stops the loop, so cells before
     * the failing one stay configured and the rest are skipped.
     */
    public void customizeKMShortcutViews() {
        try {
            ArrayList<MenuShortcutItem> KMShortcuts = getKMShortcuts();
            for (int i = 0; i < KMShortcuts.size(); i++) {
                MenuShortcutItem shortcut = KMShortcuts.get(i);
                customizeKMShortcut(shortcut, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the cell by resource name at runtime, so the layout must define ids shortcut0 to
     * shortcut4 for positions 0 to 4.
     */
    private void customizeKMShortcut(MenuShortcutItem shortcut,int position){
        String meglink = shortcut.getLocation();
        int shortcutID = context.getResources().getIdentifier("shortcut"+position,"id", context.getPackageName());
        View shortcutView = shortcutsLayoutView.findViewById(shortcutID);
        // The plain tag holds the item that is later read by the icon, text, click and line code;
        // the keyed tag stores the cell index.
        shortcutView.setTag(shortcut);
        shortcutView.setTag(R.id.shortcut,position);
        shortcutView.setOnTouchListener(this);
        shortcutView.setOnClickListener(this);
        shortcutView.setVisibility(View.VISIBLE);
        // Shortcut 0 has no line on its left.
        if(position!=0){
            // When a cell is already selected, this leaves the current line visibility as it is,
            // so the gaps beside the selection are kept.
            if (getShortcutViewSelected() == null) {//If no shortcut is selected we show all the lines.
                customizeShortcutLine(position, View.VISIBLE);
            }
        }

        // For the standard items built here, nothing is registered, because only the style "badge"
        // is handled.
        customizeFavoritesShortcuts(shortcutView, shortcut.getStyle(), meglink);


        addShortcutView(shortcutView, meglink); //add shortcut view to shortcut views list

        // The normal font color at 85% opacity; icon and text get it only while nothing is
        // selected.
        int fontColor = ColorUtils.getColorWithAlpha(this.context.getResources().getColor(R.color.km_shortcuts_font_color_normal), 0.85f);
        if (getShortcutViewSelected() == null) {
            configureShortcutIcon(shortcutView,fontColor);
            configureShortcutText(shortcutView, fontColor);
        }
    }

    /**
     * Stacks two color layers: the black background color at 35% opacity, then the event primary
     * color at 5% as a faint tint on top.
     */
    public Drawable getDefautlShortcutBackground() {
        Drawable[] layers = new Drawable[2];
        Drawable backgroundColor = new ColorDrawable(ColorUtils.getColorWithAlpha(this.context.getResources().getColor(R.color.km_shortcuts_black_background_color_normal),0.35f));
        Drawable backgroundTint = new ColorDrawable(ColorUtils.getColorWithAlpha(CurrentEventConfigurationProvider.getEventPrimaryColor(), 0.05f));
        layers[0] = backgroundColor;
        layers[1] = backgroundTint;
        return new LayerDrawable(layers);
    }

    /**
     * Default look: a transparent background, the dimmed 85% font color, and a badge with white
     * text on the event primary color.
     */
    public void setShortcutDefaultState(View shortcutView) {
        int fontColor = ColorUtils.getColorWithAlpha(this.context.getResources().getColor(R.color.km_shortcuts_font_color_normal), 0.85f);
        configureShortcutIcon(shortcutView, fontColor);
        configureShortcutText(shortcutView, fontColor);
        shortcutView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // Set Badge colors
        ((TextView) (shortcutView.findViewById(R.id.badgeText))).setTextColor(this.context.getResources().getColor(android.R.color.white));
        shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(CurrentEventConfigurationProvider.getEventPrimaryColor()));
    }

    /**
     * Pressed look: the same dimmed font with a one-layer 8% black overlay as background, and the
     * badge on its normal badge color.
     */
    public void setShortcutPressedState(View shortcutView){
        int fontColor = ColorUtils.getColorWithAlpha(this.context.getResources().getColor(R.color.km_shortcuts_font_color_normal), 0.85f);
        configureShortcutIcon(shortcutView, fontColor);
        configureShortcutText(shortcutView, fontColor);
        Drawable[] layers = new Drawable[1];
        Drawable backgroundColor = new ColorDrawable(ColorUtils.getColorWithAlpha(this.context.getResources().getColor(R.color.km_shortcuts_black_background_color_normal),0.08f));
        layers[0] = backgroundColor;
        shortcutView.setBackgroundDrawable(new LayerDrawable(layers));

        // Set Badge colors
        ((TextView) (shortcutView.findViewById(R.id.badgeText))).setTextColor(this.context.getResources().getColor(android.R.color.white));
        shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(this.context.getResources().getColor(R.color.km_shortcuts_badge_color_normal)));
    }

    /**
     * Selected look: the font color at full opacity on an event primary background. The badge is
     * inverted, with primary-colored text on the selected badge color.
     */
    public void setShortcutSelectedState(View shortcutView) {
        int fontColor = this.context.getResources().getColor(R.color.km_shortcuts_font_color_normal);
        configureShortcutIcon(shortcutView,fontColor);
        configureShortcutText(shortcutView, fontColor);

        shortcutView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        // Set Badge colors
        ((TextView) (shortcutView.findViewById(R.id.badgeText))).setTextColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        shortcutView.findViewById(R.id.shortcut_badge).setBackgroundDrawable(getBadgeBackground(this.context.getResources().getColor(R.color.km_shortcuts_badge_color_selected)));
    }

    /**
     * Returns a new oval drawable filled with one color on each call, so no badge shares its
     * background with another view.
     */
    private GradientDrawable getBadgeBackground(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setShape(GradientDrawable.OVAL);
        return shape;
    }

    private void removeFavoritesBadge(View favoritesView) {
        favoritesView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
        ((TextView) (favoritesView.findViewById(R.id.badgeText))).setVisibility(View.GONE);
    }

    /**
     * Shows the badge and caps its text at two digits: 42 shows "42", 99 shows "99" and 100 shows
     * "99+". Callers only pass counts above zero.
     */
    public void refreshFavoritesBadge(View favoritesView, int favoritesCount) {
        favoritesView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
        ((TextView) (favoritesView.findViewById(R.id.badgeText))).setText(favoritesCount<=99? Integer.toString(favoritesCount):"99+");
        ((TextView) (favoritesView.findViewById(R.id.badgeText))).setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes all four badge kinds; each one does nothing while its view is unset.
     */
    public void refreshKMShortcutsBarFavoritesItem() {
        refreshShortcutsBarFavoritesOnly();
        refreshShortcutsBarFavoritesAndNotes();
        refreshShortcutsBarFavorites();
        refreshShortcutsBarNotesOnly();
    }

    private void refreshShortcutsBarFavorites() {
        if (shortcutFavoritesView != null) {
            // This badge counts notes and favorites together; for example, 3 notes plus 98
            // favorites is 101, which shows "99+".
            int totalFavoritesCount = NotesManager.getInstance(context).getNotesCount() + FavoritesManager.getInstance(context).getFavoritesCount();

            if (totalFavoritesCount > 0) {
                refreshFavoritesBadge(shortcutFavoritesView, totalFavoritesCount);
            } else {
                removeFavoritesBadge(shortcutFavoritesView);
            }
        }
    }

    /**
     * Counts favorites only, with the same 99 cap as refreshFavoritesBadge applied inline.
     */
    private void refreshShortcutsBarFavoritesOnly() {
        if (shortcutFavoritesOnlyView != null) {
            int totalFavoritesCount = FavoritesManager.getInstance(context).getFavoritesCount();

            if (totalFavoritesCount > 0) {
                shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
                ((TextView) (shortcutFavoritesOnlyView.findViewById(R.id.badgeText))).setText(totalFavoritesCount<=99? Integer.toString(totalFavoritesCount):"99+");
                ((TextView) (shortcutFavoritesOnlyView.findViewById(R.id.badgeText))).setVisibility(View.VISIBLE);
            } else {
                shortcutFavoritesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
                ((TextView) (shortcutFavoritesOnlyView.findViewById(R.id.badgeText))).setVisibility(View.GONE);
            }
        }
    }

    /**
     * style must not be null, because equals is called on it. The location is matched by
     * substring, so any meglink that contains, for example, "notesOnly/collection" registers the
     * notes-only view. All badges are refreshed at once, so a newly registered view shows its
     * count right away.
     */
    public void customizeFavoritesShortcuts(View shortcutView, String style, String shortcutLocation) {
        if (style.equals("badge")) {
            if (shortcutLocation.contains("favoritesAndNotes/collection")){
                setShortcutFavoritesAndNotesView(shortcutView);
            } else if (shortcutLocation.contains("favorites/collection")) {
                setShortcutFavoritesView(shortcutView);
            } else if (shortcutLocation.contains("favoritesOnly/collection")) {
                setShortcutFavoritesOnlyView(shortcutView);
            } else if (shortcutLocation.contains("notesOnly/collection")) {
                setShortcutNotesOnlyView(shortcutView);
            }
            refreshKMShortcutsBarFavoritesItem();
        }
    }

    private void refreshShortcutsBarFavoritesAndNotes() {
        if (shortcutFavoritesAndNotesView != null) {
            int totalFavoritesCount = NotesManager.getInstance(context).getNotesCount() + FavoritesManager.getInstance(context).getFavoritesCount();

            if (totalFavoritesCount > 0) {
                refreshFavoritesBadge(shortcutFavoritesAndNotesView, totalFavoritesCount);
            } else {
                removeFavoritesBadge(shortcutFavoritesAndNotesView);
                // When the combined total is zero, this also clears the favorites cell badge.
                // refreshShortcutsBarFavorites then computes the same total and clears it again.
                if (shortcutFavoritesView != null) {
                    removeFavoritesBadge(shortcutFavoritesView);
                }
            }
        }
    }

    /**
     * Counts notes only; a count of zero hides both the badge and its text.
     */
    private void refreshShortcutsBarNotesOnly() {
        if (shortcutNotesOnlyView != null) {
            int totalNotesCount = NotesManager.getInstance(context).getNotesCount();

            if (totalNotesCount > 0) {
                shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.VISIBLE);
                ((TextView) (shortcutNotesOnlyView.findViewById(R.id.badgeText))).setText(totalNotesCount<=99? Integer.toString(totalNotesCount):"99+");
                ((TextView) (shortcutNotesOnlyView.findViewById(R.id.badgeText))).setVisibility(View.VISIBLE);
            } else {
                shortcutNotesOnlyView.findViewById(R.id.shortcut_badge).setVisibility(View.GONE);
                ((TextView) (shortcutNotesOnlyView.findViewById(R.id.badgeText))).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expects line to be 1 to 4, the line to the left of that cell. The background is reset to
     * white at 36% opacity on each call, and nothing happens while the layout view is null.
     */
    private void customizeShortcutLine(int line, int visibility){

        int lineShortcutID = this.context.getResources().getIdentifier("lineshortcut"+(line),"id", this.context.getPackageName());
        if(shortcutsLayoutView != null) {
            View shortcutLine = shortcutsLayoutView.findViewById(lineShortcutID);
            Drawable backgroundColor = new ColorDrawable(ColorUtils.getColorWithAlpha(this.context.getResources().getColor(R.color.km_shortcuts_white_background_color_normal),0.36f));
            shortcutLine.setBackgroundDrawable(backgroundColor);
            shortcutLine.setVisibility(visibility);
        }
    }

    /**
     * A null meglink or one that is not a standard shortcut gives -1, and hideKMShortcutLines then
     * hides no lines.
     */
    private int getPositionOfKMSelectedShortcut(String meglinkSelectedItem){
        int selectedShortcutPosition = -1;
        if (meglinkSelectedItem != null) {
            switch(meglinkSelectedItem){
                case KMShortcutsMeglinks.EXHIBITORS_MEGLINK:
                    selectedShortcutPosition = 0;
                    break;
                case KMShortcutsMeglinks.CATEGORIES_MEGLINK:
                    selectedShortcutPosition = 1;
                    break;
                case KMShortcutsMeglinks.MAPS_MEGLINK:
                    selectedShortcutPosition = 2;
                    break;
                case KMShortcutsMeglinks.FAVORITES_MEGLINK:
                    selectedShortcutPosition = 3;
                    break;
                case KMShortcutsMeglinks.SESSIONS_MEGLINK:
                    selectedShortcutPosition = 4;
                    break;
                default:
                    selectedShortcutPosition = -1;
                    break;
            }
        }
        return selectedShortcutPosition;
    }

    private void hideKMShortcutLines(){

        if (getShortcutViewSelected() != null) {
            // Relies on the tag set in customizeKMShortcut being a MenuShortcutItem.
            MenuShortcutItem selectedShortcut = (MenuShortcutItem) getShortcutViewSelected().getTag();
            int selectedShortcutPosition = getPositionOfKMSelectedShortcut(selectedShortcut.getLocation());

            if(selectedShortcutPosition == 0){
                customizeShortcutLine(selectedShortcutPosition + 1, View.INVISIBLE); //Hide line on right.
            }else if(selectedShortcutPosition >0 && selectedShortcutPosition <4  ){
                customizeShortcutLine(selectedShortcutPosition, View.INVISIBLE); //Hide middle line on left.
                customizeShortcutLine(selectedShortcutPosition + 1, View.INVISIBLE); //Hide middle line on right.
            } else if (selectedShortcutPosition == 4) {
                customizeShortcutLine(selectedShortcutPosition, View.INVISIBLE); //Hide line on left.
            }
        }
    }

    private void showKMShortcutLines(){
        for(int i = 1; i < KM_SHORTCUTS_COUNT; i++){
            customizeShortcutLine(i,View.VISIBLE); //Show all lines
        }
    }

    /**
     * Tints the item's normal icon with SRC_IN, which keeps the icon's shape but paints every
     * opaque pixel in fontColor.
     */
    private void configureShortcutIcon(View shortcutView,int fontColor){
        MenuShortcutItem shortcut = (MenuShortcutItem) shortcutView.getTag();
        Drawable image = shortcut.getShortcutNormalDrawable(this.context);
        image.setColorFilter(new PorterDuffColorFilter(fontColor, PorterDuff.Mode.SRC_IN));
        ((ImageView)shortcutView.findViewById(R.id.shortcut_image)).setBackgroundDrawable(image);
    }

    /**
     * The stored title is a key; the label shows the string that LocalizationManager returns for
     * it.
     */
    private void configureShortcutText(View shortcutView,int fontColor){
        MenuShortcutItem shortcut = (MenuShortcutItem) shortcutView.getTag();
        String text = shortcut.getTitle();
        text = LocalizationManager.getString(text);
        ((TextView)shortcutView.findViewById(R.id.shortcut_text)).setText(text);
        ((TextView)shortcutView.findViewById(R.id.shortcut_text)).setTextColor(fontColor);
    }

    /**
     * On touch down, all lines are shown and the pressed look is applied. On touch up or cancel,
     * the lines next to the selected cell are hidden again and the view returns to the selected or
     * default look depending on whether it is the current selection. Returning false leaves the
     * event unconsumed so the click listener still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only down, up and cancel are handled; a move leaves the pressed look and all lines shown
        // until the touch ends.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            showKMShortcutLines();
            setShortcutPressedState(v);

        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            hideKMShortcutLines();
            if (getShortcutViewSelected() == v) {
                setShortcutSelectedState(v);
            } else {
                setShortcutDefaultState(v);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Passed to the launcher as the parent menu index, since a shortcut has no parent menu
        // item.
        final int NO_PARENT_MENU_ITEM_INDEX = 0;
        MenuShortcutItem menuItem = (MenuShortcutItem) v.getTag();
        String location = menuItem.getLocation();
        String sectionID = menuItem.getTitle();
        // The selection is updated before logging and launching, so the bar already shows the new
        // state while the screen opens.
        setShortcutSelected(location);
        LoggingUtils.logEventInGA("Shortcut", "Shortcut Item", LocalizationManager.getString(sectionID));
        // The context last given to the manager must be a FragmentActivity, or this cast throws.
        FragmentLauncher.handleMeglink((FragmentActivity) this.context, sectionID, location, NO_PARENT_MENU_ITEM_INDEX, null);
    }

    /**
     * Only the meglink map is cleared; the badge views, selected view and selected meglink keep
     * their values.
     */
    public void clearShortcutViews() {
        this.shortcutViews.clear();
    }

}
