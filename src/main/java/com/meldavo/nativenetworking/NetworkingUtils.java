package com.meldavo.nativenetworking;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.meldavo.utils.ColorUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Helpers of the networking screens: lists of strings kept as separated text, and the button
 * background.
 */
public class NetworkingUtils {

    public static ArrayList<String> jsonArrayToArrayListOfStrings(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** Splits at the literal separator, e.g. "a|b" with "|" gives [a, b]. */
    public static ArrayList<String> stringToArrayList(String text, String separator) {
        return new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(separator))));
    }

    public static String arrayListToString(ArrayList<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /** The colour as the button's background, dimmed while pressed or disabled. */
    public static Drawable getNetworkingButtonSelector(int color) {
        StateListDrawable selector = new StateListDrawable();
        Drawable dimmed = new ColorDrawable(ColorUtils.getColorWithAlpha(color, 0.5f));
        selector.addState(new int[] { android.R.attr.state_pressed }, dimmed);
        selector.addState(new int[] { -android.R.attr.state_enabled }, dimmed);
        selector.addState(new int[] {}, new ColorDrawable(color));
        return selector;
    }
}
