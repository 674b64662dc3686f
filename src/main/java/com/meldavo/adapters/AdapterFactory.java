package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.MeglinkUtils;

import java.util.Calendar;

/**
 * Builds the adapters of the list screens: a cursor adapter per entity with the query that lists
 * it, the title rows of filter spinners, and the booth locations of the location dialogue.
 */
public class AdapterFactory
{
	/**
	 * A cursor adapter for a list of the alias, without a cursor yet. Its ListQueryProvider lists
	 * the visible rows (access '1') in the alias' default order, with the row layout and the
	 * sections of the list: sessions by day, alphabetically sorted entities by first letter, the
	 * others without sections. Booth and session rows also read their track colour and name where
	 * the event has tracks for the entity.
	 */
	public static CustomSimpleCursorAdapter adapterForId(Context context, DatabaseEntityAliases alias)
	{
		int layout = R.layout.list_view_item;
		String[] from = new String[] { EntityColumns.TITLE };
		int[] to = new int[] { R.id.rowTitle };

		CustomSimpleCursorAdapter adapter;

		if (alias == DatabaseEntityAliases.SESSION)
		{
			adapter = new SessionsCursorAdapter(context, layout, from, to);
		}
		else
		{
			adapter = new CustomSimpleCursorAdapter(context, layout, null, from, to);
		}

		ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
		queryProvider.entity = alias;
		queryProvider.setFilterColumns();
		queryProvider.entityTitle = MeglinkUtils.getTitleForEntity(alias, null);
		queryProvider.listItemLayout = layout;
		queryProvider.projection = getListProjection(context, alias);
		queryProvider.query = getVisibleRowsQuery(alias);
		queryProvider.sortOrder = DatabaseEntityHelper.getSortOrder(alias);
		queryProvider.sectionColumnName = getSectionColumn(alias);
		queryProvider.showSections = queryProvider.sectionColumnName != null;

		adapter.setQueryProvider(queryProvider);
		adapter.setDisplaySection(queryProvider.showSections, queryProvider.sectionColumnName);
		adapter.setDisplayRowBottom(true);
		adapter.setIsDocument(alias == DatabaseEntityAliases.DOCUMENT);
		// The star shows only for entities that can be favorited; the adapter checks that per row.
		adapter.setStarInListEnabled(true);

		return adapter;
	}

	/**
	 * An adapter of fixed texts, e.g. the "All tracks" row above the tracks of a filter spinner.
	 * The layout must hold a TextView with the id android.R.id.text1.
	 */
	public static MEGAdapter getArrayAdapterForFilterTitle(Context context, int layout, String[] titles)
	{
		return new MEGArrayAdapter<String>(context, layout, android.R.id.text1, titles);
	}

	/**
	 * An adapter showing the rows of the query provider (booth locations: booth number and the
	 * location's ROW_TOP), with its cursor already loaded.
	 */
	public static CustomSimpleCursorAdapter getLocationDialogueAdapter(Context context, ListViewFragment.ListQueryProvider queryProvider)
	{
		CustomSimpleCursorAdapter adapter = new CustomSimpleCursorAdapter(context, R.layout.location_dialogue_item, null,
				new String[] { EntityColumns.ROW_TOP, EntityColumns.BOOTH_NUMBER }, new int[] { R.id.rowTitle, R.id.rowBottom });
		adapter.setQueryProvider(queryProvider);

		Cursor cursor = DBQueriesProvider.getQueryForListQueryProvider(context, queryProvider, null, null).toCursor(context);
		adapter.changeCursor(cursor);

		return adapter;
	}

	/**
	 * All columns of the alias' table; booths and sessions add "trackColor" and "trackName" (the
	 * aliases CustomSimpleCursorAdapter reads) where the event has tracks for them. Null (all
	 * columns) otherwise.
	 */
	private static String[] getListProjection(Context context, DatabaseEntityAliases alias)
	{
		if ((alias == DatabaseEntityAliases.BOOTH || alias == DatabaseEntityAliases.SESSION)
				&& DatabaseUtils.isTracksForEntityEnabled(context, null, alias))
		{
			String table = DatabaseEntityHelper.getTableName(alias);
			String trackTable = DatabaseEntityHelper.getTableName(DatabaseEntityAliases.TRACK);
			String trackOfRow = " FROM " + trackTable + " WHERE " + trackTable + "." + EntityColumns.TRACK.UUID + " = " + table + "." + EntityColumns.TRACK_UUID + " LIMIT 1)";

			return new String[] {
					table + ".*",
					"(SELECT " + trackTable + "." + EntityColumns.TRACK.COLOR + trackOfRow + " AS trackColor",
					"(SELECT " + trackTable + "." + EntityColumns.TRACK.TITLE + trackOfRow + " AS trackName"
			};
		}

		return null;
	}

	/**
	 * The rows a list shows: those with access '1'. Aliases without an access column (attendees of
	 * the user database, the MY_* screens) get no condition.
	 */
	private static String getVisibleRowsQuery(DatabaseEntityAliases alias)
	{
		if (alias == null || !DatabaseUtils.hasContentTable(alias))
		{
			return null;
		}
		return DatabaseEntityHelper.getTableName(alias) + "." + EntityColumns.ACCESS + " = '1'";
	}

	/**
	 * The column whose value heads the sections, following DatabaseEntityHelper.getSortOrder:
	 * sessions (sorted by start time) by their start, converted to the day; lists sorted by first
	 * letter by it; lists in another order have no sections.
	 */
	private static String getSectionColumn(DatabaseEntityAliases alias)
	{
		if (alias == null)
		{
			return null;
		}

		switch (alias)
		{
			case SESSION:
				return EntityColumns.SESSION.START_TIME_EPOCH;
			case ANNOTATION:
			case ATTENDEES:
			case BOOTH_LOCATION:
			case BRAND_BOOTH:
			case CONTACT_DETAIL:
			case EVENT:
			case EVENT_NEWS:
			case MAP_LOCATION:
			case MORE_TAB:
			case MY_FAVORITES:
			case MY_FAVORITES_ONLY:
			case MY_NOTES_FAVORITES:
			case MY_NOTES_ONLY:
			case NODE:
			case TRACK:
				return null;
			default:
				return EntityColumns.FIRST_LETTER;
		}
	}

	/**
	 * Session rows: while the sections follow the start time, a section's value (epoch
	 * milliseconds) reads as the day of the session, so sessions are grouped by day.
	 */
	private static class SessionsCursorAdapter extends CustomSimpleCursorAdapter
	{
		private final Context context;
		private String sectionColumn;

		SessionsCursorAdapter(Context context, int layout, String[] from, int[] to)
		{
			super(context, layout, null, from, to);
			this.context = context;
		}

		@Override
		public void setDisplaySection(boolean displaySection, String sectionName)
		{
			this.sectionColumn = sectionName;
			super.setDisplaySection(displaySection, sectionName);
		}

		@Override
		public String convertSectionValue(String sectionValue)
		{
			if (EntityColumns.SESSION.START_TIME_EPOCH.equals(sectionColumn) && !TextUtils.isEmpty(sectionValue))
			{
				Calendar start = DateTimeUtils.parseDatabaseTimeToCalendar(sectionValue);

				if (start != null)
				{
					return DateTimeUtils.getFormattedDate(context, start.getTimeInMillis());
				}
			}

			return sectionValue;
		}
	}
}
