package com.meldavo.adapters;

import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

/**
 * Hands a DetailViewAdapter to DetailViewFloatingGroupExpandableListView, which shows its groups
 * (the sections) through this wrapper.
 */
public class DetailViewWrapperExpandableListAdapter extends WrapperExpandableListAdapter {

    public DetailViewWrapperExpandableListAdapter(DetailViewAdapter adapter) {
        super(adapter);
    }
}
