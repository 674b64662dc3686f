package com.meldavo.listview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.utils.MeglinkUtils;

/**
 * Builds the list screens of the entities: a ListViewFragment showing one entity's rows (see
 * AdapterFactory.adapterForId for the query, order and sections), and the favourites list of an
 * entity.
 */
public class ListViewFragmentFactory
{
	/**
	 * The row layout of filter spinners and of the action bar list: a TextView android.R.id.text1
	 * beside a colour box (R.id.spinnerColor in R.id.spinnerColorContainer, hidden by default).
	 */
	public static int getSpinnerLayout()
	{
		return R.layout.list_spinner_item;
	}

	/**
	 * The list of the alias' rows matching query (the visible rows when it is empty), titled with
	 * the entity's name. The list's filters follow from its entity (see ListViewFragment: the track
	 * filter of booths and sessions where the event has tracks for them, the location filter of
	 * booths); session lists jump to the current day while the event runs, and the bottom banner
	 * shows when the event has one.
	 *
	 * @param showSearchBox whether the search box above the list is shown
	 */
	public static BaseFragment getListViewFragment(FragmentActivity activity, DatabaseEntityAliases alias, String query, boolean showSearchBox, String meglink)
	{
		ListViewFragment fragment = createListViewFragment(activity, alias, query, showSearchBox, meglink);

		fragment.setIsScrollToTimeEnabled(alias == DatabaseEntityAliases.SESSION);
		fragment.setBottomAdViewEnabled(CurrentEventConfigurationProvider.getBottomBannerAdsImage() != null);

		return fragment;
	}

	/**
	 * The favourites list of the alias: the rows matching query (the favourites' query), sorted and
	 * sectioned as filterType says (null: the entity's default, e.g. sessions by start time). In
	 * the KM app a sessions list has a sort spinner above it.
	 *
	 * @param showSearchBox whether the search box above the list is shown
	 */
	public static BaseFragment getFavoritesListFragment(Activity activity, DatabaseEntityAliases alias, String query, boolean showSearchBox, String meglink, FavoritesFilterType filterType)
	{
		if (alias == DatabaseEntityAliases.ATTENDEES)
		{
			return AttendeesListFragment.newInstance(query);
		}

		ListViewFragment fragment = createListViewFragment(activity, alias, query, showSearchBox, meglink);
		fragment.setIsFavoritesList(true);
		fragment.filterType = filterType;
		fragment.setEmptyListText(LocalizationManager.getString("empty_myPlan_text"));

		String sectionColumn = DatabaseEntityHelper.getSectionColumnFromFilterType(alias, filterType);

		for (CustomSimpleCursorAdapter adapter : fragment.getQueryProviderVector())
		{
			ListViewFragment.ListQueryProvider queryProvider = adapter.getQueryProvider();
			queryProvider.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(alias, filterType);
			queryProvider.sectionColumnName = sectionColumn;
			queryProvider.showSections = sectionColumn != null;

			adapter.setIsFavoritesAdapter(true);
			adapter.setDisplaySection(queryProvider.showSections, sectionColumn);
		}

		if (EventsManager.getInstance().isKMApp() && alias == DatabaseEntityAliases.SESSION)
		{
			fragment.setFilterAdapter(getFavoritesFilterAdapter(activity));
		}

		return fragment;
	}

	/**
	 * The sort choices of favourites lists (alphabetically, chronologically, recommended first),
	 * whose items are FavoritesFilterItems, for a spinner or the action bar list.
	 */
	public static MultiAdapter getFavoritesFilterAdapter(Context context)
	{
		FavoritesFilterItem[] items = new FavoritesFilterItem[] {
				new FavoritesFilterItem(LocalizationManager.getString("sort_alphabetically"), FavoritesFilterType.ALPHABETICALLY),
				new FavoritesFilterItem(LocalizationManager.getString("sort_chronologically"), FavoritesFilterType.CHRONOLOGICALLY),
				new FavoritesFilterItem(LocalizationManager.getString("recommendation"), FavoritesFilterType.RECOMMENDED)
		};

		MultiAdapter filterAdapter = new MultiAdapter();
		filterAdapter.addAdapter(new MEGArrayAdapter<FavoritesFilterItem>(context, getSpinnerLayout(), android.R.id.text1, items));

		return filterAdapter;
	}

	private static ListViewFragment createListViewFragment(Context context, DatabaseEntityAliases alias, String query, boolean showSearchBox, String meglink)
	{
		ListViewFragment fragment = ListViewFragment.newInstance(meglink);
		CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(context, alias);

		if (!TextUtils.isEmpty(query))
		{
			adapter.getQueryProvider().query = query;
		}

		fragment.setEntity(alias);
		fragment.setShowSearchBox(showSearchBox);
		fragment.setTitle(MeglinkUtils.getTitleForEntity(alias, null));
		fragment.addListQueryProvider(adapter);
		fragment.addAdapter(adapter);

		return fragment;
	}
}
