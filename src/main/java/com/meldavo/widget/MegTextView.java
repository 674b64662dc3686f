package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that uses the app font ("fonts/normal" + font style + ".ttf") unless the app's font
 * style is "Default", in which case it keeps the system font.
 */
public class MegTextView extends TextView {

    public MegTextView(Context context) {
        super(context);
        applyAppFont(context);
    }

    public MegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont(context);
    }

    public MegTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAppFont(context);
    }

    private void applyAppFont(Context context) {
        // The layout editor has no app configuration to read.
        if (isInEditMode()) {
            return;
        }
        Typeface typeface = TypefaceSpan.getAppTypeface(context);
        if (typeface != null) {
            // Keeps a bold or italic style set in the layout.
            Typeface current = getTypeface();
            setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
