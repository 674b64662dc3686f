/*
 * A list adapter over a fixed list of shortcut items that inflates a fresh row on every getView
 * call instead of reusing convertView. Each item's title serves twice: as the key of its localized
 * label, and as the title passed with the item's location to FragmentLauncher.handleMeglink.
 * Favourites styling of a row is left to KMShortcutsManager, which gets the row and the item's
 * style and location.
 */
package com.meldavo.homescreen;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.menu.MenuShortcutItem;
import com.meldavo.utils.KMShortcutsManager;

import java.util.ArrayList;

/**
 * The home screen's shortcuts: icon, title and, for "badge" items, the favourites count. When
 * clickable, a tap opens the shortcut's meglink.
 */
public class HomeScreenAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<MenuShortcutItem> items;
    private final boolean clickable;

    public HomeScreenAdapter(Activity activity, ArrayList<MenuShortcutItem> items, boolean clickable) {
        this.activity = activity;
        this.items = items;
        this.clickable = clickable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuShortcutItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they stay stable only while the item list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // final so the click listener below can capture the item.
        final MenuShortcutItem item = items.get(position);
        View view = activity.getLayoutInflater().inflate(R.layout.km_shortcut, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.shortcut_image);
        image.setImageDrawable(item.getShortcutNormalDrawable(activity));
        TextView text = (TextView) view.findViewById(R.id.shortcut_text);
        text.setText(LocalizationManager.getString(item.getTitle()));
        text.setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
        KMShortcutsManager.getInstance(activity).customizeFavoritesShortcuts(view, item.getStyle(), item.getLocation());
        // Without clickable, rows get no listener and taps on them do nothing.
        if (clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast needs the adapter to have been built with a FragmentActivity. The 0
                    // and null are the index and query provider arguments, which a shortcut does
                    // not have.
                    FragmentLauncher.handleMeglink((FragmentActivity) activity, item.getTitle(), item.getLocation(), 0, null);
                }
            });
        }
        return view;
    }
}
