package com.meldavo.listview;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

/**
 * What a tap on a row of a ListViewFragment does.
 */
public interface ListViewItemClickListener
{
	/**
	 * @param position the tapped row's index among the list's items, header rows not counted
	 * @param searchQuery the search patterns in force, or null when the list is not searched
	 */
	void onItemClick(FragmentActivity activity, AdapterView<?> adapterView, View view, int position, String[] searchQuery);
}
