/*
 * Wraps one MenuItem so that its setters return this wrapper for chaining, with reads and writes
 * forwarded to the wrapped item. Show as action flags, action views, expand and collapse go
 * through MenuItemCompat rather than the framework item. Two extras sit on top: an icon setter
 * that tints a private copy of the drawable, and an expand listener setter that takes the compat
 * listener type.
 */
package com.meldavo.actionbar;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Wraps a real menu item so its setters can be chained, and routes the action view calls through
 * MenuItemCompat so they also work with the support action bar. Everything else is passed to the
 * real item.
 */
public class ActionBarMenuItem implements MenuItem {

    /**
     * The wrapped item; every call reads or writes its state, so this wrapper caches nothing and
     * stays in step with changes made to the same item elsewhere.
     */
    private MenuItem item;

    public ActionBarMenuItem(MenuItem item) {
        this.item = item;
    }

    @Override
    public int getItemId() {
        return item.getItemId();
    }

    @Override
    public int getGroupId() {
        return item.getGroupId();
    }

    @Override
    public int getOrder() {
        return item.getOrder();
    }

    @Override
    public ActionBarMenuItem setTitle(CharSequence title) {
        item.setTitle(title);
        // Returns this rather than the item's own return value, so a chain keeps the
        // ActionBarMenuItem type and can reach its extra overloads.
        return this;
    }

    @Override
    public ActionBarMenuItem setTitle(int title) {
        item.setTitle(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return item.getTitle();
    }

    @Override
    public ActionBarMenuItem setTitleCondensed(CharSequence title) {
        item.setTitleCondensed(title);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return item.getTitleCondensed();
    }

    @Override
    public ActionBarMenuItem setIcon(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    @Override
    public ActionBarMenuItem setIcon(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }

    /**
     * Sets the icon drawn in the given colour: its shape is kept and its colours are replaced.
     */
    public ActionBarMenuItem setIcon(int iconRes, int tintColor) {
        // Loading the resource first lets getIcon return the drawable built from it; when that is
        // null the tint is skipped and the item keeps whatever the resource call left.
        item.setIcon(iconRes);
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate so the tint does not change the drawable shared by other users of the resource
            icon = icon.mutate();
            // SRC_IN keeps the icon's alpha and paints the tint colour wherever the icon is
            // opaque: a black arrow on a transparent background tinted white becomes a white
            // arrow, and the background stays transparent.
            icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            // mutate returns the drawable to use from now on, so it is handed back to the item to
            // make sure the tinted instance is the one drawn.
            item.setIcon(icon);
        }
        return this;
    }

    @Override
    public Drawable getIcon() {
        return item.getIcon();
    }

    @Override
    public ActionBarMenuItem setIntent(Intent intent) {
        item.setIntent(intent);
        return this;
    }

    @Override
    public Intent getIntent() {
        return item.getIntent();
    }

    @Override
    public ActionBarMenuItem setShortcut(char numericChar, char alphaChar) {
        item.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public ActionBarMenuItem setNumericShortcut(char numericChar) {
        item.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return item.getNumericShortcut();
    }

    @Override
    public ActionBarMenuItem setAlphabeticShortcut(char alphaChar) {
        item.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return item.getAlphabeticShortcut();
    }

    @Override
    public ActionBarMenuItem setCheckable(boolean checkable) {
        item.setCheckable(checkable);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return item.isCheckable();
    }

    @Override
    public ActionBarMenuItem setChecked(boolean checked) {
        item.setChecked(checked);
        return this;
    }

    @Override
    public boolean isChecked() {
        return item.isChecked();
    }

    @Override
    public ActionBarMenuItem setVisible(boolean visible) {
        item.setVisible(visible);
        return this;
    }

    @Override
    public boolean isVisible() {
        return item.isVisible();
    }

    @Override
    public ActionBarMenuItem setEnabled(boolean enabled) {
        item.setEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return item.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return item.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        return item.getSubMenu();
    }

    @Override
    public ActionBarMenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        item.setOnMenuItemClickListener(menuItemClickListener);
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return item.getMenuInfo();
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        // MenuItem declares this method void, so it cannot chain; setShowAsActionFlags below makes
        // the same call and returns this.
        MenuItemCompat.setShowAsAction(item, actionEnum);
    }

    @Override
    public ActionBarMenuItem setShowAsActionFlags(int actionEnum) {
        MenuItemCompat.setShowAsAction(item, actionEnum);
        return this;
    }

    @Override
    public ActionBarMenuItem setActionView(View view) {
        MenuItemCompat.setActionView(item, view);
        return this;
    }

    @Override
    public ActionBarMenuItem setActionView(int resId) {
        MenuItemCompat.setActionView(item, resId);
        return this;
    }

    @Override
    public View getActionView() {
        // Read through MenuItemCompat like the setters above, so a view set by them is the one
        // returned here.
        return MenuItemCompat.getActionView(item);
    }

    @Override
    public ActionBarMenuItem setActionProvider(ActionProvider actionProvider) {
        // The framework ActionProvider goes straight to the item, not through MenuItemCompat,
        // unlike the action view calls around it.
        item.setActionProvider(actionProvider);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return item.getActionProvider();
    }

    @Override
    public boolean expandActionView() {
        // The result is the boolean MenuItemCompat returns for the expand request; collapse below
        // behaves the same way.
        return MenuItemCompat.expandActionView(item);
    }

    @Override
    public boolean collapseActionView() {
        return MenuItemCompat.collapseActionView(item);
    }

    @Override
    public boolean isActionViewExpanded() {
        return MenuItemCompat.isActionViewExpanded(item);
    }

    @Override
    public ActionBarMenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        // Takes the framework listener type and sets it directly on the item;
        // setOnActionExpandListenerCompact below is the compat route.
        item.setOnActionExpandListener(listener);
        return this;
    }

    /**
     * Sets the expand listener through MenuItemCompat, which the support action bar's items need.
     */
    public ActionBarMenuItem setOnActionExpandListenerCompact(MenuItemCompat.OnActionExpandListener listener) {
        MenuItemCompat.setOnActionExpandListener(item, listener);
        return this;
    }
}
