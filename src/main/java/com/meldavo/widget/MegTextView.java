package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that uses the app font ("fonts/normal" + font style + ".ttf") unless the app's font
 * style is "Default", in which case it keeps the system font.
 */
public class MegTextView extends TextView {

    public MegTextView(Context context) {
        super(context);
        TypefaceSpan.applyAppTypeface(this);
    }

    public MegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceSpan.applyAppTypeface(this);
    }

    public MegTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypefaceSpan.applyAppTypeface(this);
    }
}
