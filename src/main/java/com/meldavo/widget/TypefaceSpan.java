package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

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
     * Typeface of the app font ("fonts/normal" + font style + ".ttf"), or null when the font style
     * is "Default" (the system font) or the font cannot be loaded.
     */
    static Typeface getAppTypeface(Context context) {
        String fontStyle = ApplicationManager.getInstance(context).getFontStyle();
        if (fontStyle == null || fontStyle.equalsIgnoreCase("Default")) {
            return null;
        }
        return getTypeface(context, "fonts/normal" + fontStyle + ".ttf");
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
