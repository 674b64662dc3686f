package com.meldavo.listview;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.FragmentUtils;

/**
 * The default row tap: opens the detail of the tapped row, "meglink://&lt;ALIAS&gt;/&lt;uuid&gt;", with
 * the row's index in its own list and that list's query provider; a document row opens the
 * document and a brand row its booths. Taps on rows that are not
 * entity rows (footers, rows of adapters without an entity) do nothing.
 */
public class ListViewItemClickListenerImpl implements ListViewItemClickListener
{
	@Override
	public void onItemClick(FragmentActivity activity, AdapterView<?> adapterView, View view, int position, String[] searchQuery)
	{
		if (activity == null || adapterView == null || position < 0)
		{
			return;
		}

		Adapter adapter = adapterView.getAdapter();

		if (adapter instanceof HeaderViewListAdapter)
		{
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}

		if (adapter == null || position >= adapter.getCount())
		{
			return;
		}

		MEGAdapter itemAdapter;
		int index;

		if (adapter instanceof MultiAdapter)
		{
			itemAdapter = ((MultiAdapter) adapter).getAdapterWithItemIndex(position);
			index = ((MultiAdapter) adapter).decodeAdapterIndex(position);
		}
		else if (adapter instanceof MEGAdapter)
		{
			itemAdapter = ((MEGAdapter) adapter).getAdapterWithItemIndex(position);
			index = ((MEGAdapter) adapter).decodeAdapterIndex(position);
		}
		else
		{
			return;
		}

		if (!(itemAdapter instanceof MegCursorAdapter))
		{
			return;
		}

		MegCursorAdapter cursorAdapter = (MegCursorAdapter) itemAdapter;
		ListViewFragment.ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
		Object item = cursorAdapter.getItem(index);

		if (queryProvider == null || queryProvider.entity == null || !(item instanceof Cursor))
		{
			return;
		}

		Cursor cursor = (Cursor) item;
		int uuidColumn = cursor.getColumnIndex(EntityColumns.UUID);
		String uuid = uuidColumn >= 0 ? cursor.getString(uuidColumn) : null;

		if (TextUtils.isEmpty(uuid))
		{
			return;
		}

		// Documents and brands have no detail: as in a detail's related rows, a document opens and
		// a brand shows its booths.
		switch (queryProvider.entity)
		{
			case DOCUMENT:
				FragmentUtils.downloadDocument(activity, uuid);
				break;
			case BRAND:
				FragmentUtils.handleBrandsListClickListener(activity, uuid);
				break;
			default:
				String meglink = "meglink://" + queryProvider.entity.name() + "/" + uuid;
				FragmentLauncher.handleMeglink(activity, null, meglink, index, queryProvider);
		}
	}
}
