package com.meldavo.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.lang.reflect.Field;

/**
 * Colour helpers: alpha, text colour against a background, section header shading and the
 * text cursor tint.
 */
public class ColorUtils {

    /** Alpha lost by each further section header when shading is on. */
    private static final int GROUP_ALPHA_STEP = 25;
    /** The faintest a shaded section header gets. */
    private static final int GROUP_ALPHA_MIN = 130;

    /** The colour with its alpha replaced; alpha runs from 0 (clear) to 1 (opaque). */
    public static int getColorWithAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Tints the text cursor of the field. Newer platforms take the drawable directly; older ones
     * are reached by reflection on the private cursor fields. Any failure leaves the cursor as it
     * is.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Drawable cursor = editText.getTextCursorDrawable();
                if (cursor != null) {
                    cursor = cursor.mutate();
                    cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    editText.setTextCursorDrawable(cursor);
                }
                return;
            }

            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            int drawableRes = resField.getInt(editText);
            if (drawableRes == 0) {
                return;
            }

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Drawable drawable = editText.getContext().getResources().getDrawable(drawableRes).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Field cursorField = editor.getClass().getDeclaredField("mDrawableForCursor");
                cursorField.setAccessible(true);
                cursorField.set(editor, drawable);
            } else {
                Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
                cursorField.setAccessible(true);
                cursorField.set(editor, new Drawable[] { drawable, drawable });
            }
        } catch (Throwable e) {
            // The platform keeps its own cursor colour.
        }
    }

    /**
     * The alpha of a shaded section header: the first header is opaque, each further one a step
     * fainter down to a minimum. Groups without a header are not counted.
     */
    public static int getGroupBackgroundAlpha(int groupPosition, int numberOfGroupsWithoutHeader) {
        int headerIndex = Math.max(0, groupPosition - numberOfGroupsWithoutHeader);
        return Math.max(GROUP_ALPHA_MIN, 255 - headerIndex * GROUP_ALPHA_STEP);
    }

    /**
     * A section header background: the event's primary colour at the given alpha (0-255) over
     * black, so fainter headers get darker and white titles stay readable.
     */
    public static LayerDrawable getGroupBackground(int alpha) {
        int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        Drawable base = new ColorDrawable(Color.BLACK);
        Drawable tint = new ColorDrawable(Color.argb(Math.max(0, Math.min(255, alpha)),
                Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor)));
        return new LayerDrawable(new Drawable[] { base, tint });
    }

    /**
     * Black or white, whichever reads better on the background. The colour is a decimal ARGB
     * number as stored in the database (e.g. "-16776961"), or "#RRGGBB"; white when it can't be
     * read.
     */
    public static int getMatchingForegroundColorForBackgroundColor(String backgroundColor) {
        int color;
        try {
            String value = backgroundColor.trim();
            if (value.startsWith("#")) {
                color = Color.parseColor(value);
            } else {
                color = (int) Long.parseLong(value);
            }
        } catch (Exception e) {
            return Color.WHITE;
        }
        // Perceived brightness (ITU-R BT.601 weights), 0-255.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness > 150 ? Color.BLACK : Color.WHITE;
    }
}
