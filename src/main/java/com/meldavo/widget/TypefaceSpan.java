package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import com.meldavo.ApplicationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Span that draws its text with a typeface loaded from the assets. Typefaces are cached by asset
 * path, because loading one from the assets is slow and each load allocates a new native font.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    private Typeface typeface;

    public TypefaceSpan(Context context, String assetPath) {
        typeface = getTypeface(context, assetPath);
    }

    /**
     * Returns the cached typeface for the asset, loading it on first use. Null when the asset
     * cannot be loaded.
     */
    static Typeface getTypeface(Context context, String assetPath) {
        synchronized (typefaceCache) {
            Typeface cached = typefaceCache.get(assetPath);
            if (cached == null && !typefaceCache.containsKey(assetPath)) {
                try {
                    cached = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed load is remembered as null so it is not retried for every view.
                typefaceCache.put(assetPath, cached);
            }
            return cached;
        }
    }

    /**
     * Gives the view the app font ("fonts/normal" + font style + ".ttf"), keeping a bold or italic
     * style set in the layout. Nothing changes when the font style is "Default" (the system font),
     * the font cannot be loaded, or in the layout editor, which has no app configuration to read.
     */
    static void applyAppTypeface(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        String fontStyle = ApplicationManager.getInstance(view.getContext()).getFontStyle();
        if (fontStyle == null || fontStyle.equalsIgnoreCase("Default")) {
            return;
        }
        Typeface typeface = getTypeface(view.getContext(), "fonts/normal" + fontStyle + ".ttf");
        if (typeface != null) {
            Typeface current = view.getTypeface();
            view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Subpixel positioning keeps the custom font's spacing even.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
