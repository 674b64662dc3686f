package com.meldavo.adapters;

import android.content.ContentValues;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * An adapter that MultiAdapter can show next to others in one list, spinner or action bar list.
 */
public interface MEGAdapter extends ListAdapter, SpinnerAdapter
{
	/**
	 * The adapter that holds the item at this position; a single adapter returns itself.
	 */
	MEGAdapter getAdapterWithItemIndex(int position);

	/**
	 * The position of the item inside the adapter returned by getAdapterWithItemIndex.
	 */
	int decodeAdapterIndex(int index);

	/**
	 * Fills the adapter from a row's values and from objects it needs; adapters that take their
	 * data elsewhere ignore it.
	 */
	void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects);

	/**
	 * The title of the adapter's block, or null when it has none.
	 */
	String getTitle();

	/**
	 * Hands over the screen's image service. topItems is the number of rows of the adapter view
	 * before this adapter's first item.
	 */
	void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent activityComponent, int topItems);
}
