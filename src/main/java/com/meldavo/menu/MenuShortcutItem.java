package com.meldavo.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.meldavo.ApplicationManager;
import com.meldavo.MultiEventsApplication;

/**
 * A shortcut of the home screen or the KM shortcuts bar: a localization key for its title, the
 * meglink it opens and its icons, image files in the event's assets folder.
 */
public class MenuShortcutItem {

    private final String id;
    private final String titleKey;
    private final String location;
    private final String style;
    private final String normalIcon;
    private final String highlightedIcon;

    public MenuShortcutItem(String id, String titleKey, String location, String style, String normalIcon, String highlightedIcon) {
        this.id = id;
        this.titleKey = titleKey;
        this.location = location;
        this.style = style;
        this.normalIcon = normalIcon;
        this.highlightedIcon = highlightedIcon;
    }

    /** The localization key of the title. */
    public String getTitle() {
        return titleKey;
    }

    /** The meglink the shortcut opens. */
    public String getLocation() {
        return location;
    }

    public String getStyle() {
        return style;
    }

    public Drawable getShortcutNormalDrawable(Context context) {
        return getDrawable(context, normalIcon);
    }

    /** The icon file of the event's assets; the app icon when the file can't be read. */
    private Drawable getDrawable(Context context, String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/" + fileName);
        return bitmap == null ? ApplicationManager.getApplicationIcon(context) : new BitmapDrawable(context.getResources(), bitmap);
    }
}
