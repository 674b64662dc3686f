/*
 * Extends SimpleCursorAdapter with the context a detail card needs: section name, title, entity,
 * uuid, query provider and click manager. setMeglink derives the entity and uuid from a meglink,
 * and setDetailSectionEntity can later replace the entity, so the order of calls decides which
 * value is used. hasDataToDisplay checks whether the first row has any non-empty mapped column.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.utils.MeglinkUtils;

public class MegCursorAdapter extends SimpleCursorAdapter
{
	String meglink;
	String detailSectionTitle;
	String detailSection;
	protected String uuid;
	protected DatabaseEntityHelper.DatabaseEntityAliases entity;
	/**
	 * Kept from the constructor so hasDataToDisplay inspects the same columns that are bound to
	 * views.
	 */
	private String[] from;
	ListViewFragment.ListQueryProvider queryProvider;
	DetailViewActionListenerManager onClickListenersManager;

	public MegCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
	{
		super(context, layout, c, from, to, flags);
		this.from = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return super.getView(position, convertView, parent);
	}

	public void setDetailSectionTitle(String title)
	{
		detailSectionTitle = title;
	}

	public void setMeglink(String currentMeglink)
	{
		meglink = currentMeglink;
		// Overwrites any entity set earlier through setDetailSectionEntity.
		entity = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);

		setUuidFromMeglink(meglink);
	}

	public String getDetailSectionTitle()
	{
		return detailSectionTitle;
	}

	public void setDetailSection(String section)
	{
		detailSection = section;
	}

	public String getDetailSection()
	{
		return detailSection;
	}

	public void setDetailSectionEntity(DatabaseEntityHelper.DatabaseEntityAliases megDatabaseSectionEntity)
	{
		entity = megDatabaseSectionEntity;
	}

	public DatabaseEntityHelper.DatabaseEntityAliases getDetailSectionEntity()
	{
		return entity;
	}

	public void setQueryProvider(ListViewFragment.ListQueryProvider qp)
	{
		queryProvider = qp;
	}

	public ListViewFragment.ListQueryProvider getQueryProvider()
	{
		return queryProvider;
	}

	/**
	 * Example: with from = {title, subtitle}, an empty title and a subtitle of "x" on the first
	 * row, the result is true. A null, closed or empty cursor, a null from, or columns missing
	 * from the cursor all give false. Only the first row is checked, and the cursor is left
	 * positioned on it.
	 */
	public boolean hasDataToDisplay()
	{
		boolean hasDataToDisplay = false;
		Cursor cursor = this.getCursor();
		int columnIndex;

		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0)
		{
			if (this.from != null)
			{
				if (cursor.moveToFirst())
				{
					for (String column : this.from)
					{
						columnIndex = cursor.getColumnIndex(column);
						if (columnIndex >= 0)
						{
							String value = cursor.getString(columnIndex);
							if (!TextUtils.isEmpty(value))
							{
								return true;
							}
						}
					}
				}
			}
		}

		return hasDataToDisplay;
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager listenerManager)
	{
		onClickListenersManager = listenerManager;
	}

	public DetailViewActionListenerManager getOnClickListenersManager()
	{
		return onClickListenersManager;
	}

	public String getUuid()
	{
		return uuid;
	}

	/**
	 * Changes only the uuid; the stored meglink and entity keep their current values.
	 */
	public void setUuidFromMeglink(String meglink)
	{
		uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
	}
}
