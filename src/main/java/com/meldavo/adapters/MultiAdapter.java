package com.meldavo.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meldavo.imagesmanager.ImageServiceActivityComponent;

import java.util.Vector;

/**
 * Shows several MEGAdapters one after the other, in the order they were added, as one adapter of
 * a ListView, a Spinner or the action bar list. A change in any of them is passed on to the views
 * showing this adapter.
 */
public class MultiAdapter extends BaseAdapter
{
	private final Vector<MEGAdapter> adapters = new Vector<MEGAdapter>();
	private boolean adViewEnabled;

	/**
	 * Passes every change of a part on as a change of the whole. An invalidated part (for example a
	 * cursor adapter that lost its cursor) does not invalidate the other parts, so it counts as a
	 * change too.
	 */
	private final DataSetObserver partObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			MultiAdapter.super.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			MultiAdapter.super.notifyDataSetChanged();
		}
	};

	public MultiAdapter()
	{
	}

	public void addAdapter(MEGAdapter adapter)
	{
		if (adapter != null)
		{
			adapters.add(adapter);
			adapter.registerDataSetObserver(partObserver);
			notifyDataSetChanged();
		}
	}

	public Vector<MEGAdapter> getAdapters()
	{
		return adapters;
	}

	/**
	 * The part that holds the item at this position, or null when the position is out of range.
	 * For example, with parts of 3 and 5 items, position 4 is in the second part.
	 */
	public MEGAdapter getAdapterWithItemIndex(int position)
	{
		int index = getPartIndex(position);

		return index >= 0 ? adapters.get(index) : null;
	}

	/**
	 * The position inside the part returned by getAdapterWithItemIndex. With parts of 3 and 5
	 * items, position 4 is item 1 of the second part. -1 when out of range.
	 */
	public int decodeAdapterIndex(int position)
	{
		int index = getPartIndex(position);

		return index >= 0 ? position - getPartStart(index) : -1;
	}

	/**
	 * Hands the image service to every part, each with the number of list rows before its first
	 * item: the list's header views, the given topItems, and the items of the parts before it.
	 */
	public void setImageServiceComponents(ListView listView, ImageServiceActivityComponent activityComponent, int topItems)
	{
		int rowsBefore = topItems + (listView != null ? listView.getHeaderViewsCount() : 0);

		for (MEGAdapter adapter : adapters)
		{
			adapter.setImageServiceComponents(listView, activityComponent, rowsBefore);
			rowsBefore += adapter.getCount();
		}
	}

	/**
	 * Records whether rows may carry table banner ads. The event configuration names no table ad
	 * content, so the rows stay as the parts draw them.
	 */
	public void setAdViewEnabled(boolean adViewEnabled)
	{
		this.adViewEnabled = adViewEnabled;
	}

	@Override
	public int getCount()
	{
		int count = 0;

		for (MEGAdapter adapter : adapters)
		{
			count += adapter.getCount();
		}

		return count;
	}

	@Override
	public Object getItem(int position)
	{
		MEGAdapter adapter = getAdapterWithItemIndex(position);

		return adapter != null ? adapter.getItem(decodeAdapterIndex(position)) : null;
	}

	@Override
	public long getItemId(int position)
	{
		MEGAdapter adapter = getAdapterWithItemIndex(position);

		return adapter != null ? adapter.getItemId(decodeAdapterIndex(position)) : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getAdapterWithItemIndex(position).getView(decodeAdapterIndex(position), convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getAdapterWithItemIndex(position).getDropDownView(decodeAdapterIndex(position), convertView, parent);
	}

	/**
	 * One view type, as a Spinner requires. Rows of the first part are recycled among themselves;
	 * rows of the other parts are not recycled, so a part never receives another part's row.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		int index = getPartIndex(position);

		if (index == 0 && adapters.get(0).getViewTypeCount() == 1)
		{
			return adapters.get(0).getItemViewType(position);
		}

		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		for (MEGAdapter adapter : adapters)
		{
			if (!adapter.areAllItemsEnabled())
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		MEGAdapter adapter = getAdapterWithItemIndex(position);

		return adapter != null && adapter.isEnabled(decodeAdapterIndex(position));
	}

	private int getPartIndex(int position)
	{
		if (position < 0)
		{
			return -1;
		}

		int start = 0;

		for (int i = 0; i < adapters.size(); i++)
		{
			int count = adapters.get(i).getCount();

			if (position < start + count)
			{
				return i;
			}

			start += count;
		}

		return -1;
	}

	private int getPartStart(int partIndex)
	{
		int start = 0;

		for (int i = 0; i < partIndex; i++)
		{
			start += adapters.get(i).getCount();
		}

		return start;
	}
}
