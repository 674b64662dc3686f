package com.meldavo.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.meldavo.R;

/**
 * Reads resources that the app theme names through the MEGAppList / MEGAppDetail styleables, and
 * sets up the action bar.
 */
public class StylesAndThemesUtils {

    /**
     * The resource id that the context's theme sets for the attribute at index in the styleable;
     * 0 when the theme leaves it unset.
     */
    public static int getStyleableResourceId(Context context, int[] styleable, int index) {
        if (context == null) {
            return 0;
        }
        TypedArray attributes = context.getTheme().obtainStyledAttributes(styleable);
        try {
            return attributes.getResourceId(index, 0);
        } finally {
            attributes.recycle();
        }
    }

    /** getStyleableResourceId for an attribute of R.styleable.MEGAppList. */
    public static int getAppListResourceId(Context context, int index) {
        return getStyleableResourceId(context, R.styleable.MEGAppList, index);
    }

    /** Shows the up arrow in the support action bar of the activity, when it has one. */
    public static void configureAndDisplayUpButtonInActionBar(FragmentActivity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }
}
