package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Hashtable;

/**
 * An ArrayAdapter that MultiAdapter can show: each item's toString() is the text of the view with
 * textViewId in the given layout. Used for tab titles and for the fixed rows of filter spinners.
 */
public class MEGArrayAdapter<T> extends ArrayAdapter<T> implements MEGAdapter
{
	public MEGArrayAdapter(Context context, int layout, int textViewId, T[] items)
	{
		super(context, layout, textViewId, items);
	}

	/**
	 * A single adapter, so every index maps to itself.
	 */
	@Override
	public MEGAdapter getAdapterWithItemIndex(int position)
	{
		return this;
	}

	@Override
	public int decodeAdapterIndex(int index)
	{
		return index;
	}

	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects)
	{
		// the items are given to the constructor
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	@Override
	public void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent activityComponent, int topItems)
	{
		// text only, no images to load
	}
}
