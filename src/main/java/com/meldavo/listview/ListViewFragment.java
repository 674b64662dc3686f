/*
 * Shows one or more database-backed lists in a single ListView, narrowed by search text and by a
 * track, location or favorites filter chosen from the action bar list or a header spinner. Each
 * CustomSimpleCursorAdapter in queryProviderVector gets a loader whose id is its index there.
 * onCreateLoader combines that adapter's ListQueryProvider with the current search_query and
 * filter. onLoadFinished hands the cursor back to the same adapter, which feeds the combined
 * MultiAdapter. Loader ids 999 and 1000 fill the track or location rows of filterAdapter instead.
 * Search edits, filter choices, onResume and broadcasts all end in restartListLoaders, which
 * reruns every list query.
 */
package com.meldavo.listview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGAdapter;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.ExportFavoritesTask;
import com.meldavo.favorites.FavoritesFilterItem;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.main.OmniSearchUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class ListViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener
{
	/**
	 * Loader id for the track filter cursor, kept apart from the list loaders, whose ids are their
	 * indexes in queryProviderVector.
	 */
	private static final int TRACK_FILTER_QUERY_ID = 999;
	/**
	 * Loader id for the booth location filter cursor; onCreateLoader and onLoadFinished test for
	 * both filter ids before treating any other id as a vector index.
	 */
	private static final int LOCATION_FILTER_QUERY_ID = 1000;

	/**
	 * Holds one list's query settings, which onCreateLoader passes to
	 * DBQueriesProvider.getQueryForListQueryProvider together with the search and filter strings.
	 */
	public static class ListQueryProvider
	{
		public String sortOrder;
		/**
		 * Base selection of the list. getListQueryProviderQuery reads it for the filter checks,
		 * saveInstanceState stores it, and favorites lists overwrite it with a favorite-uuid
		 * query.
		 */
		public String query;
		public DatabaseEntityHelper.DatabaseEntityAliases entity;
		public String[] projection;
		public boolean showSections;
		public String sectionColumnName;
		public int listItemLayout;
		public int listId;
		public String entityTitle;
		public boolean disableSearch;
		public String groupBy;
		public String join;

		/**
		 * Favorites lists replace this with the section column of the chosen filter type.
		 */
		public String filterColumn = EntityColumns.TITLE;

		/**
		 * Both constructors replace this value by calling setFilterColumns.
		 */
		public String[] filterColumns = new String[] { EntityColumns.TITLE };

		/**
		 * Runs while entity is still null, because fields are assigned only after construction;
		 * calling setFilterColumns after setting entity recomputes the columns for that entity.
		 */
		public ListQueryProvider()
		{
			setFilterColumns();
		}

		public void setFilterColumns()
		{
			filterColumns = OmniSearchUtils.getFilterColumnsForEntity(entity);
		}

		public String getQuery()
		{
			return query;
		}

		/**
		 * Copies another provider's settings by reference, so the projection array is shared.
		 * filterColumn is not copied and keeps its default, and filterColumns is recomputed from
		 * the copied entity. A null argument leaves every field at its default and skips
		 * setFilterColumns.
		 */
		public ListQueryProvider(ListQueryProvider queryProvider)
		{
			if (queryProvider != null)
			{
				this.query = queryProvider.query;
				this.entity = queryProvider.entity;
				this.sortOrder = queryProvider.sortOrder;
				this.projection = queryProvider.projection;
				this.showSections = queryProvider.showSections;
				this.sectionColumnName = queryProvider.sectionColumnName;
				this.listItemLayout = queryProvider.listItemLayout;
				this.listId = queryProvider.listId;
				this.entityTitle = queryProvider.entityTitle;
				this.disableSearch = queryProvider.disableSearch;
				this.groupBy = queryProvider.groupBy;
				this.join = queryProvider.join;
				setFilterColumns();
			}
		}
	}

	/**
	 * Filter choices: an "all" string entry followed by track or location rows from a cursor, or
	 * whatever setFilterAdapter supplies. handleSpinnerItemSelected reads the chosen position from
	 * it.
	 */
	private MultiAdapter filterAdapter;
	ListView listView;
	/**
	 * While true, a selection event at a position other than spinnerItemSelected does not
	 * overwrite it, so a restored choice survives the list's automatic first-item selection; the
	 * first event that matches clears it.
	 */
	private boolean applyLastSelectedItem;
	private TextView emptyTextView;
	private boolean bottomAdViewEnabled;
	/**
	 * Created in onCreate; posts and cancels unhideRunnable for the bottom ad.
	 */
	private Handler mHandler;

	private String title;

	/**
	 * List adapters whose index is also their loader id, so removing or reordering entries would
	 * route load results to the wrong adapter.
	 */
	private Vector<CustomSimpleCursorAdapter> queryProviderVector = new Vector<CustomSimpleCursorAdapter>();

    /**
     * Null when there is no search, otherwise two " like " clauses holding the lowercased and the
     * uppercased text; every list query receives it.
     */
    private String[] search_query;
	/**
	 * Combined adapter set on the ListView; onDestroy drops it to null.
	 */
	private MultiAdapter adapter = new MultiAdapter();
	private int listLayout = R.layout.list_view_fragment;
	private ListViewItemClickListener onItemClickListener = new ListViewItemClickListenerImpl();

	private String searchBoxHint;
	private boolean showSearchBox = true;
	private DatabaseEntityHelper.DatabaseEntityAliases entity;
	private CustomSimpleCursorAdapter tracksAdapter;
	private CustomSimpleCursorAdapter locationsAdapter;
	/**
	 * Position of the chosen filter item; it is saved and restored with the instance state.
	 */
	private int spinnerItemSelected;
	Spinner tracksOrLocationSpinner;
	/**
	 * Lets scroll events schedule unhideRunnable. It turns false while the hide animation starts
	 * and true again when that animation ends.
	 */
	boolean unhideAllowed;
	/**
	 * Blocks a second hide animation from starting while one is running.
	 */
	boolean outAnimRunning = false;
	boolean isFavoritesList = false;
	boolean disableActionBarList = false;

	boolean isScrollToTimeEnabled = false;
	/**
	 * SQL condition for the chosen track or location. It is null for the "all" entry and for
	 * favorites filters.
	 */
	private String filter;
	private boolean showToolbarSearch = true;
	/**
	 * True only after the empty-search or empty-favorites text is shown; onCreateOptionsMenu then
	 * leaves out the search and export items.
	 */
	private boolean isListEmpty;
	/**
	 * Null until a FavoritesFilterItem is chosen; updateFavoritesListQueryProviders derives
	 * section column and sort order from it.
	 */
	FavoritesFilterItem.FavoritesFilterType filterType = null;
	@SuppressLint("UseSparseArrays")
	Map<Integer, Long> sectionPositions = new HashMap<Integer, Long>();
    private String meglink;

	public ListViewFragment()
	{
	}
	
	/**
	 * Marks the fragment with meglink and hides the search box.
	 */
	public ListViewFragment(String meglink)
	{
	    super();
	    this.meglink = meglink;
	    setFragmentMegLink(meglink);
	    showSearchBox = false;
	}
	
	/**
	 * Repeats the assignments the constructor already makes, so the result matches calling the
	 * constructor directly.
	 */
	public static ListViewFragment newInstance(String meglink)
	{
	    ListViewFragment myFragment =  new ListViewFragment(meglink);
        myFragment.meglink = meglink;
        myFragment.setFragmentMegLink(meglink);
        myFragment.showSearchBox = false;
        return myFragment;
	}

	/**
	 * Copies list setup from a freshly built fragment into this one. Its cursor adapters are
	 * appended after any already held, so their indexes and loader ids shift by the current size,
	 * and its child adapters are appended to the combined adapter.
	 */
	protected void selfInit(ListViewFragment fragment)
	{
		queryProviderVector.addAll(fragment.queryProviderVector);

		for (MEGAdapter megAdapter : fragment.adapter.getAdapters())
		{
			adapter.addAdapter(megAdapter);
		}

		this.setSearchBoxHint(fragment.searchBoxHint);
		this.setTitle(fragment.title);
		this.setBottomAdViewEnabled(fragment.bottomAdViewEnabled);

		this.entity = fragment.entity;
		this.showSearchBox = fragment.showSearchBox;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Falls back to the localized "search" hint; the setters below reapply stored values now
		// that the view exists.
		if (TextUtils.isEmpty(searchBoxHint)) searchBoxHint = LocalizationManager.getString("search");
		setShowSearchBox(showSearchBox);
		setSearchBoxHint(searchBoxHint);
		setTitle(title);

		ActionBar actionBar = this.getActionBar(getActivity());

		if (actionBar != null)
		{
			// Standard mode wins whenever the action bar list is disabled or isKMApp is true; in
			// the isKMApp case onCreateView puts the filter in a header spinner instead.
			if (disableActionBarList || EventsManager.getInstance().isKMApp())
			{
				setStandardNavigationMode();
			}
			else if (isTrackFilterEnabled(getListQueryProviderQuery()) || isBoothLocationFilterEnabled())
			{
				// The action bar list uses filterAdapter, which onCreate built for whichever
				// filter applies.
				setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				actionBar.setNavigationMode(getNavigationMode());
				// Back from another screen, the new list selects its first item at once: the chosen
				// filter is kept until refreshFilterAdapterAndActionBar selects it again.
				applyLastSelectedItem = true;
				actionBar.setListNavigationCallbacks(filterAdapter, this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The handler is created before super.onCreate, so it exists before any scroll callback
		// can post unhideRunnable.
		this.mHandler = new Handler();
		super.onCreate(savedInstanceState);

		// Only one filter adapter is built, and tracks take precedence over locations.
		// getListQueryProviderQuery reads queryProviderVector, so the choice depends on the
		// adapters added before onCreate.
		if (isTrackFilterEnabled(getListQueryProviderQuery()))
		{
			createTracksAdapter();
		}
		else if (isBoothLocationFilterEnabled())
		{
			createLocationsAdapter();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; listLayout may be replaced through setListLayout before this
		// runs.
		final View view = View.inflate(this.getActivity(), this.listLayout, null);
		View listViewLayout = view.findViewById(R.id.list_view_layout);

		((EditText) view.findViewById(R.id.searchEditBox)).addTextChangedListener(this);

		this.listView = (ListView) view.findViewById(android.R.id.list);
		// Transparent cache hint and selector keep the background colour set below visible behind
		// rows and pressed items.
		this.listView.setCacheColorHint(Color.TRANSPARENT);
		this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);

		// Header and footer are added before setAdapter; older platform versions throw when
		// addHeaderView is called after an adapter is set.
		if (EventsManager.getInstance().isKMApp())
		{
			if (canDisplayKMListHeader())
			{
				// Passes the fragment's own filterAdapter, which was built in onCreate or supplied
				// through setFilterAdapter.
				addListViewHeader(filterAdapter);
			}

			listView.addFooterView(getKMListFooterView());
		}

		this.listView.setAdapter(getAdapter());

		// The background colours apply only to layouts that contain list_view_layout.
		if (listViewLayout != null)
		{
			if (EventsManager.getInstance().isKMApp())
			{
				view.setBackgroundColor(getActivity().getResources().getColor(R.color.km_background_color));
				listView.setBackgroundColor(getActivity().getResources().getColor(R.color.km_background_color));
			}
			else
			{
				view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			}
		}

		View adview = view.findViewById(R.id.adViewBottom);

		// The bottom ad is shown only when enabled and present in the layout; a click opens the
		// configured banner link.
		if (adview != null && bottomAdViewEnabled)
		{
			adview.setVisibility(View.VISIBLE);
			adview.setOnClickListener(this);
		}

		// Search icon and cancel button are tinted with the event's primary colour; the cancel
		// button clears the search box in onClick.
		ImageView searchIcon =(ImageView) view.findViewById(R.id.searchIcon);
		searchIcon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());

		ImageView searchCancelButton = (ImageView) view.findViewById(R.id.searchCancelButton);
		searchCancelButton.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		searchCancelButton.setOnClickListener(this);

		emptyTextView = (TextView) view.findViewById(R.id.emptyText);
		emptyTextView.setText(getEmptyListText());

		return view;
	}

	/**
	 * Stores the adapter before inflating the header, because getKMListHeaderView gives
	 * filterAdapter to the header spinner.
	 */
	public void addListViewHeader(MultiAdapter filterAdapter)
	{
		this.filterAdapter = filterAdapter;

		listView.addHeaderView(getKMListHeaderView());
	}

	public void setFilterAdapter(MultiAdapter filterAdapter)
	{
		this.filterAdapter = filterAdapter;
	}

	@Override
	public void onResume()
	{
		// Receivers registered here are unregistered in onPause, so the two stay paired across
		// resume and pause.
		this.registerBroadcastReceivers();

		if (emptyTextView != null)
		{
			emptyTextView.setVisibility(View.VISIBLE);
		}

		// Favorites queries are rebuilt before the loaders restart, so favorites changed elsewhere
		// show on return.
		if (isFavoritesList && EventsManager.getInstance().isKMApp())
		{
			updateFavoritesListQueryProviders();
		}

		// Restarts the filter loader, if any, and then every list loader.
		restartLoaders();

		super.onResume();
	}

	@Override
	public void onPause()
	{
		this.unregisterBroadcastReceivers();

	    if (searchMenuItem != null)
		{
			searchMenuItem.collapseActionView();
		}

		// A favorites list keeps its navigation mode on pause; other lists go back to standard
		// mode.
		if (!isFavoritesList)
		{
			setStandardNavigationMode();
		}

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// Clearing the vector empties the list shared with any fragment that copied it in
		// selfInit.
		if (queryProviderVector != null)
		{
			queryProviderVector.clear();
		}

		if (adapter != null)
		{
			adapter = null;
		}

		super.onDestroy();
	}

	/**
	 * Stores the entity name and the spinner position. Only when exactly one list adapter exists
	 * is that list's query stored under "filterApplied"; restoreInstanceState rebuilds from these
	 * keys.
	 */
	public void saveInstanceState(Bundle state)
	{
		if (this.entity != null)
		{
			state.putString("entity", entity.toString());
		}

		state.putInt("spinnerItemSelected", getSpinnerItemSelected());

		if (this.queryProviderVector.size() == 1)
		{
			String query = this.queryProviderVector.firstElement().getQueryProvider().query;

			if (!TextUtils.isEmpty(query))
			{
				state.putString("filterApplied", query);
			}
			else
			{
				// Removes a query that an earlier save left in the same bundle, so an empty query
				// is not restored as a stale one.
				state.remove("filterApplied");
			}
		}

		super.saveInstanceState(state);
	}

	/**
	 * Rebuilds the list setup through ListViewFragmentFactory for the saved entity and query and
	 * copies it in with selfInit. It then reapplies the saved spinner position, and
	 * applyLastSelectedItem keeps that position from being replaced by the first selection event.
	 * Nothing happens until the view exists.
	 */
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState)
	{
		super.restoreInstanceState(savedInstanceState);

		if (savedInstanceState != null && this.getView() != null)
		{
			String strEntity = savedInstanceState.getString("entity");
			String savedFilter = savedInstanceState.getString("filterApplied");

			if (!TextUtils.isEmpty(strEntity))
			{
				// Enum valueOf throws IllegalArgumentException when the stored name matches no
				// constant.
				DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.DatabaseEntityAliases.valueOf(strEntity);
				ListViewFragment listFragment = (ListViewFragment) ListViewFragmentFactory.getListViewFragment(this.getActivity(), entity, savedFilter, true, meglink);
				selfInit(listFragment);
			}

			setSpinnerItemSelected(savedInstanceState.getInt("spinnerItemSelected"));
			applyLastSelectedItem = true;
		}
	}

	private void setStandardNavigationMode()
	{
		ActionBar actionBar = this.getActionBar(getActivity());

		if (actionBar != null)
		{
			this.getActionBar(getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			this.getActionBar(getActivity()).setDisplayShowTitleEnabled(true);
		}
 	}

   	/**
   	 * True only for a BOOTH list that is not a favorites list and whose event enables the
   	 * exhibitor location filter; the name comparison ignores case.
   	 */
   	private boolean isBoothLocationFilterEnabled()
	{
		return entity != null && entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name()) && CurrentEventConfigurationProvider.isExhibitorLocationFilterEnabled() && !isFavoritesList;
	}

	/**
	 * The header shows when the action bar list is not disabled and either a track or location
	 * filter applies, or this is a favorites list that already has a filter adapter.
	 */
	private boolean canDisplayKMListHeader()
	{
		boolean displayHeader = false;

		if (!disableActionBarList)
		{
			if (isTrackFilterEnabled(getListQueryProviderQuery()) || isBoothLocationFilterEnabled())
			{
				displayHeader = true;
			}
			else if (isFavoritesList && filterAdapter != null)
			{
				displayHeader = true;
			}
		}

		return displayHeader;
	}

	/**
	 * Builds filterAdapter as an "all locations" string entry followed by one row per location.
	 * The cursor starts null and comes from the LOCATION_FILTER_QUERY_ID loader.
	 */
	private void createLocationsAdapter()
	{
		this.filterAdapter = new MultiAdapter();
		this.filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(this.getActivity(), ListViewFragmentFactory.getSpinnerLayout(), new String[] { LocalizationManager.getString("all_locations") }));

		this.locationsAdapter = new CustomSimpleCursorAdapter(this.getActivity(), ListViewFragmentFactory.getSpinnerLayout(), null, new String[] { EntityColumns.LOCATION_TITLE }, new int[] { android.R.id.text1 })
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);

				// Event colours are applied only outside isKMApp; isKMApp rows keep the layout's
				// own colours.
				if (!EventsManager.getInstance().isKMApp())
				{
					view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					((TextView) view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
				}
				
				// Location rows never show the colour swatch.
				View colorView = view.findViewById(R.id.spinnerColor);
				
				if (colorView != null)
				{
					colorView.setVisibility(View.GONE);
				}
				
				return view;
			}
		};

		this.filterAdapter.addAdapter(locationsAdapter);
	}

	/**
	 * Builds filterAdapter as an "all tracks" string entry followed by one row per track from the
	 * TRACK_FILTER_QUERY_ID cursor, each row with an optional colour swatch.
	 */
	private void createTracksAdapter()
	{
		this.filterAdapter = new MultiAdapter();
		this.filterAdapter.addAdapter(AdapterFactory.getArrayAdapterForFilterTitle(this.getActivity(), ListViewFragmentFactory.getSpinnerLayout(), new String[] { LocalizationManager.getString("all_tracks") }));

		this.tracksAdapter = new CustomSimpleCursorAdapter(this.getActivity(), ListViewFragmentFactory.getSpinnerLayout(), null, new String[] { EntityColumns.TRACK.TITLE }, new int[] { android.R.id.text1 })
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);

				if (!EventsManager.getInstance().isKMApp())
				{
					view.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
					((TextView) view.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
				}

				// Reads the colour column of the row at this position from the adapter's cursor.
				Cursor item = (Cursor) this.getItem(position);
                final String trackColor = item.getString(item.getColumnIndex(EntityColumns.TRACK.COLOR));
				View trackColorView = view.findViewById(R.id.spinnerColor);

                if (!TextUtils.isEmpty(trackColor))
                {
                	trackColorView.setVisibility(View.VISIBLE);
                	view.findViewById(R.id.spinnerColorContainer).setVisibility(View.VISIBLE);

                    // The stored colour is parsed as a decimal int, so "-65536" gives 0xFFFF0000,
                    // opaque red; a value that is not a decimal integer makes parseInt throw
                    // NumberFormatException.
                    trackColorView.setBackgroundColor(Integer.parseInt(trackColor));
				}
				else
				{
					trackColorView.setVisibility(View.GONE);
				}

				return view;
			}
		};

		this.filterAdapter.addAdapter(tracksAdapter);
	}

	/**
	 * At most one filter loader runs, chosen with the same track-before-location order as
	 * onCreate.
	 */
	private void restartLoaders()
	{
		if (isTrackFilterEnabled(getListQueryProviderQuery()))
		{
			this.getLoaderManager().restartLoader(TRACK_FILTER_QUERY_ID, null, this);
		}
		else if (isBoothLocationFilterEnabled())
		{
			this.getLoaderManager().restartLoader(LOCATION_FILTER_QUERY_ID, null, this);
		}

		restartListLoaders();
	}

	public void updateFragment()
	{
		if (adapter != null) this.adapter.notifyDataSetChanged();

		if (filterAdapter != null) this.filterAdapter.notifyDataSetChanged();
	}

	/**
	 * Any id other than the two filter ids is taken as an index into queryProviderVector. Because
	 * the list query reads search_query and filter here, those fields must be set before a
	 * restart.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader = null;

		if (id == TRACK_FILTER_QUERY_ID)
		{
			loader = DBQueriesProvider.getTracksQueryForEntity(getActivity(), getEntity(), getListQueryProviderQuery()).toCursorLoader(getActivity());
		}
		else if (id == LOCATION_FILTER_QUERY_ID)
		{
			loader = DBQueriesProvider.getBoothLocationFilterQuery(getActivity(), getListQueryProviderQuery()).toCursorLoader(getActivity());
		}
		else
		{
			ListQueryProvider queryProvider = queryProviderVector.get(id).getQueryProvider();
			loader = DBQueriesProvider.getQueryForListQueryProvider(this.getActivity(), queryProvider, search_query, filter).toCursorLoader(this.getActivity());
		}

		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Filter cursors update their adapter only if onCreate built it; the list is then
		// reselected from spinnerItemSelected.
		if (loader.getId() == TRACK_FILTER_QUERY_ID)
		{
			if (tracksAdapter != null)
			{
				this.tracksAdapter.changeCursor(cursor);
				refreshFilterAdapterAndActionBar();
			}
		}
		else if (loader.getId() == LOCATION_FILTER_QUERY_ID)
		{
			if (locationsAdapter != null)
			{
				this.locationsAdapter.changeCursor(cursor);
				refreshFilterAdapterAndActionBar();
			}
		}
		else
		{
			// The loader id is the vector index, so the cursor goes back to the adapter whose
			// provider built the query.
			CustomSimpleCursorAdapter cursorAdapter = queryProviderVector.get(loader.getId());
			cursorAdapter.changeCursor(cursor);
			// The rows have changed, so cached section positions are dropped and scrollToPosition
			// rebuilds them.
			sectionPositions.clear();

			updateTopViewsImageServiceInAdapters();
			adapter.notifyDataSetChanged();

			View view = this.getView();
			// The progress bar is hidden after any list load, even one that returns a null cursor.
			View progressBar = view.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.GONE);
		
			if (cursor != null)
			{
				if (cursor.getCount() == 0)
				{
					// The empty message appears only for an active search or an isKMApp favorites
					// list. A list that is empty without a search stays visible, and isListEmpty
					// is left unchanged.
					if ((emptyTextView != null && this.search_query != null) || (isFavoritesList && EventsManager.getInstance().isKMApp()))
					{
						view.findViewById(android.R.id.list).setVisibility(View.GONE);
						emptyTextView.setVisibility(View.VISIBLE);
	
						if (isFavoritesList && EventsManager.getInstance().isKMApp())
						{
							emptyTextView.setText(LocalizationManager.getString("empty_myPlan_text"));
						}
						else
						{
							emptyTextView.setText(LocalizationManager.getString("empty_search_text"));
						}
	
						isListEmpty = true;
					}
				}
				else
				{
					view.findViewById(android.R.id.list).setVisibility(View.VISIBLE);

					if (emptyTextView != null)
					{
						emptyTextView.setVisibility(View.GONE);
					}

					isListEmpty = false;
				}
			}
	
			// Rebuilding the options menu lets the export and search items follow the new
			// isListEmpty value.
			if (EventsManager.getInstance().isKMApp() && isFavoritesList)
			{
				getActivity().invalidateOptionsMenu();
			}
	
			// Auto-scroll runs only when enabled, while the current event is running, and outside
			// isKMApp.
			if (this.isScrollToTimeEnabled && EventsManager.getInstance().isCurrentEventRunningNow() && !EventsManager.getInstance().isKMApp())
			{
				scrollToPosition(cursorAdapter);
			}
		}
	}

	/**
	 * Notifies the filter list, then posts the reselect to run after the current message, so the
	 * navigation list holds the new rows before spinnerItemSelected is selected again. The posted
	 * check skips it once the view is gone or the mode is no longer list.
	 */
	private void refreshFilterAdapterAndActionBar()
	{
		this.filterAdapter.notifyDataSetChanged();
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (getView() != null && getActionBar(getActivity()) != null && getActionBar(getActivity()).getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
				{
					getActionBar(getActivity()).setSelectedNavigationItem(getSpinnerItemSelected());
				}
			}
		});
	}

	/**
	 * Selects the first section that matches the current time and tells the adapter which section
	 * that is; if none matches, the list stays at position 0.
	 */
	private void scrollToPosition(CustomSimpleCursorAdapter cursorAdapter)
	{
		if (listView != null)
		{
			listView.setSelection(0);

			if (listView.getAdapter() != null)
			{
				// sectionPositions is filled only while it is empty. onLoadFinished clears it when
				// a load changes the rows, so it is rebuilt once per load.
				if (sectionPositions.size() == 0)
				{
					// Each row is built through the combined adapter, and cursorAdapter's
					// getSectionValue is read right after, so the map takes whatever value that
					// call leaves; rows with an empty value are skipped.
					for (int position = 0; position < listView.getAdapter().getCount(); position++)
					{
						View listItemView = listView.getAdapter().getView(position, null, listView);

						if (listItemView != null)
						{
							String sectionValue = cursorAdapter.getSectionValue();

							if (!TextUtils.isEmpty(sectionValue))
							{
								// Section values are parsed as millis; a non-numeric value makes
								// parseLong throw NumberFormatException.
								sectionPositions.put(position, Long.parseLong(sectionValue));
							}
						}
					}
				}

				Calendar currentTimeCalendar = Calendar.getInstance(EventsManager.getInstance().getCurrentEvent().getTimeZone());
				long currentMillis = currentTimeCalendar.getTimeInMillis();
				// The TreeMap orders entries by ascending position, so the earliest matching row
				// wins.
				Map<Integer, Long> sortedSectionPositions = new TreeMap<Integer, Long>(sectionPositions);

				for (Map.Entry<Integer, Long> entry : sortedSectionPositions.entrySet())
				{
					long sectionValueMillis = entry.getValue();
					int position = entry.getKey();
					String sectionValueConverted = cursorAdapter.convertSectionValue(Long.toString(sectionValueMillis));

					// Date sections match when the current time formats to the same day text.
					if (DateTimeUtils.isDateString(sectionValueConverted))
					{
						String currentDateSection = cursorAdapter.convertSectionValue(Long.toString(currentMillis));

						if (sectionValueConverted.equalsIgnoreCase(currentDateSection))
						{
							listView.setSelection(position);
							cursorAdapter.setScrollSectionInMillis(sectionValueMillis);
							break;
						}
					}
					else
					{
						// Time sections match the first one at or after now; with sections at
						// 09:00 and 11:00 and a current time of 10:30, the 11:00 row is selected.
						if (currentMillis <= sectionValueMillis)
						{
							listView.setSelection(position);
							cursorAdapter.setScrollSectionInMillis(sectionValueMillis);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Nothing is released here; adapters keep their last cursor until the next changeCursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}

	/**
	 * Gives the combined adapter the list and activityComponent for image loading, and needs the
	 * view to exist.
	 */
	protected void updateTopViewsImageServiceInAdapters()
	{
	    ListView lv = (ListView)getView().findViewById(android.R.id.list);
	    adapter.setImageServiceComponents(lv, activityComponent, 0);
	}

	public void setIsScrollToTimeEnabled(boolean isScrollToTimeEnabled)
	{
		this.isScrollToTimeEnabled = isScrollToTimeEnabled;
	}
	
	/**
	 * Stores the title and shows it only when isTitleUpdateAllowed; string concatenation turns a
	 * null title into the text "null".
	 */
	public void setTitle(final String title)
	{
		this.title = title;

		if (isTitleUpdateAllowed())
		{
			getActivity().setTitle("" + title);
		}
	}

	public void setListLayout(int listLayout)
	{
		this.listLayout = listLayout;
	}

	public void setEntity(DatabaseEntityHelper.DatabaseEntityAliases entity)
	{
		this.entity = entity;
	}

	public DatabaseEntityHelper.DatabaseEntityAliases getEntity()
	{
		return entity;
	}

	/**
	 * Only BOOTH and SESSION lists can have a track filter, never favorites lists, and SESSION
	 * never under isKMApp; DatabaseUtils decides for the given query.
	 */
	public boolean isTrackFilterEnabled(String query)
	{
		boolean isTrackFilterEnabled = false;

		if (!isFavoritesList && entity != null)
		{
			switch (entity)
			{
				case BOOTH:
				{
					isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(this.getActivity(), query, DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);

					break;
				}
				case SESSION:
				{
					if (EventsManager.getInstance().isKMApp())
					{
						isTrackFilterEnabled = false;
					}
					else
					{
						isTrackFilterEnabled = DatabaseUtils.isTracksForEntityEnabled(this.getActivity(), query, DatabaseEntityHelper.DatabaseEntityAliases.SESSION);
					}

					break;
				}
				default:
				{
					break;
				}
			}
		}

		return isTrackFilterEnabled;
	}

	/**
	 * With one adapter, its query is used; with two or more, the second adapter's (index 1) is
	 * used; with none, null is returned.
	 */
	private String getListQueryProviderQuery()
	{
		String query = null;
		ListQueryProvider listQueryProvider = null;

		if (this.queryProviderVector != null && this.queryProviderVector.size() > 0)
		{
			if (this.queryProviderVector.size() <= 1)
			{
				listQueryProvider = this.queryProviderVector.get(0).getQueryProvider();
			}
			else
			{
				listQueryProvider = this.queryProviderVector.get(1).getQueryProvider();
			}
		}

		if (listQueryProvider != null)
		{
			query = listQueryProvider.query;
		}

		return query;
	}

	public void addAdapter(MEGAdapter adapter)
	{
		this.adapter.addAdapter(adapter);
	}

	public MultiAdapter getAdapter()
	{
		return this.adapter;
	}

	/**
	 * The loader id is the adapter's index, and indexOf returns the first occurrence, so adding
	 * the same adapter twice gives both entries the first index. Before the fragment is added, the
	 * loader starts later from onResume.
	 */
	public void addListQueryProvider(CustomSimpleCursorAdapter cursorAdapter)
	{
		queryProviderVector.add(cursorAdapter);

		int loaderId = queryProviderVector.indexOf(cursorAdapter);

		if (this.isAdded())
		{
			getLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	public Vector<CustomSimpleCursorAdapter> getQueryProviderVector()
	{
		return queryProviderVector;
	}

	public void setIsFavoritesList(boolean isFavoritesList)
	{
		this.isFavoritesList = isFavoritesList;
	}

	public void setDisableActionBarList(boolean disableActionBarList)
	{
		this.disableActionBarList = disableActionBarList;
	}

	public int getSpinnerItemSelected()
	{
		return spinnerItemSelected;
	}

	public void setSpinnerItemSelected(int spinnerItemSelected)
	{
		this.spinnerItemSelected = spinnerItemSelected;
	}

	@Override
	public void onClick(View v)
	{
		// Clearing the text fires onTextChanged, which drops search_query and reruns the lists.
		if (v.getId() == R.id.searchCancelButton)
		{
			EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
			et.setText(null);
			Utils.hideKeyBoard(getActivity(), et.getWindowToken());
		}
		else if (v.getId() == R.id.adViewBottom && !TextUtils.isEmpty(CurrentEventConfigurationProvider.getBottomBannerAdsLink()))
		{
			// Opens the banner link only when one is configured.
			FragmentLauncher.handleMeglink(getActivity(), null, CurrentEventConfigurationProvider.getBottomBannerAdsLink(), 0, null);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id)
	{
		handleSpinnerItemSelected(itemPosition);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		return handleSpinnerItemSelected(itemPosition);
	}

	/**
	 * Always resets filter first. It returns false only for an item that is none of String, Cursor
	 * or FavoritesFilterItem, and in that case no loader restarts.
	 */
	private boolean handleSpinnerItemSelected(int itemPosition)
	{
		boolean result = false;
		
		// With applyLastSelectedItem set and a saved position of 2, an automatic event at 0 keeps
		// 2 stored; the later reselect at 2 matches and clears the flag. The item at the event's
		// position is still applied below.
		if (!applyLastSelectedItem || itemPosition == getSpinnerItemSelected())
		{
			applyLastSelectedItem = false;
			setSpinnerItemSelected(itemPosition);
		}

		Object item = filterAdapter.getItem(itemPosition);

		filter = null;

		if (item instanceof String)
		{
			// do nothing ("All tracks" & "All locations" cases)
		}
		else if (item instanceof Cursor)
		{
			// Track rows filter on the entity table's track uuid column; location rows filter on
			// its location title column.
			if (isTrackFilterEnabled(getListQueryProviderQuery()))
			{
				String trackUuid = ((Cursor) item).getString(((Cursor) item).getColumnIndex(EntityColumns.TRACK.UUID));

				// single quotes are doubled so the value stays inside the SQL literal
				filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.TRACK_UUID + "='" + String.valueOf(trackUuid).replace("'", "''") + "'";
			}
			else if (isBoothLocationFilterEnabled())
			{
				String locationTitle = ((Cursor) item).getString(((Cursor) item).getColumnIndex(EntityColumns.LOCATION_TITLE));

				filter = DatabaseEntityHelper.getTableName(getEntity()) + "." + EntityColumns.LOCATION_TITLE + "='" + String.valueOf(locationTitle).replace("'", "''") + "'";
			}
		}
		else if (!(item instanceof FavoritesFilterItem))
		{
			return result;
		}
		else
		{
			FavoritesFilterItem filterItem = (FavoritesFilterItem) item;
			// Favorites choices set no SQL filter; they change the section column and sort order
			// through updateFavoritesListQueryProviders.
			filterType = filterItem.getFilterType();
		}

		if (isFavoritesList && EventsManager.getInstance().isKMApp())
		{
			updateFavoritesListQueryProviders();
		}

		restartListLoaders();
		return true;
	}

	public void setOnItemOnClickListener(ListViewItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	public ListViewItemClickListener getOnItemClickListener()
	{
		return onItemClickListener;
	}

	/**
	 * Subtracts the header count so the listener gets the row's index in the combined adapter;
	 * search_query is passed along.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View listItemView, int position, long id)
	{
		if (this.getView() != null)
		{
			Utils.hideKeyBoard(this.getActivity(), this.getView().getWindowToken());

			if (CurrentEventConfigurationProvider.isActionBarIconEnabled() && getActivity() != null && getActionBar(getActivity()) != null)
			{
				getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
			}
		}

		if (onItemClickListener != null)
		{
			onItemClickListener.onItemClick(this.getActivity(), adapterView, listItemView, position - listView.getHeaderViewsCount(), this.search_query);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		this.setTitle(title);
		// Reapplies the stored navigation mode each time the menu is rebuilt.
		this.getActionBar(this.getActivity()).setNavigationMode(this.getNavigationMode());

		// The search view is left out while the list shows its empty message.
		if (showToolbarSearch && !isListEmpty)
		{
			addSearchView(menu);
		}

		if (isFavoritesList && EventsManager.getInstance().isKMApp() && !isListEmpty)
		{
			menu.add(Menu.FIRST, R.id.share, Menu.FIRST, LocalizationManager.getString("export_text"))
				.setIcon(R.drawable.action_email).setTitle(LocalizationManager.getString("export_text"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}

		// The home item is added only outside isKMApp.
		if (!EventsManager.getInstance().isKMApp())
		{
			addHomeMenuItem(menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemActionPerformed;

		// The export item is added only for isKMApp favorites lists; it logs the event and exports
		// the favorites of this entity.
		if (item.getItemId() == R.id.share)
		{
			LoggingUtils.logEventInGA("Favorites screen", "Export all", null);
			new ExportFavoritesTask(getActivity(), entity).execute();

			itemActionPerformed = true;
		}
		else
		{
			itemActionPerformed = super.onOptionsItemSelected(item);
		}

		return itemActionPerformed;
	}

	/**
	 * Restores the icon and navigation mode, then drops the search and reruns every list query
	 * with no search text.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		if (CurrentEventConfigurationProvider.isActionBarIconEnabled())
		{
			getActionBar(getActivity()).setIcon(new BitmapDrawable(CurrentEventConfigurationProvider.getEventIcon()));
		}
		getActionBar(getActivity()).setNavigationMode(this.getNavigationMode());

		Utils.hideKeyBoard(this.getActivity(), this.getView().getWindowToken());
		
		search_query = null;
		restartListLoaders();
		
		return true;
	}
	
	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		super.onMenuItemActionExpand(item);
		
		return true;
	}

	public void setAdViewInListItemsEnabled(boolean enabled)
	{
		this.adapter.setAdViewEnabled(enabled);
	}

	public void setBottomAdViewEnabled(boolean bottomAdViewEnabled)
	{
    	this.bottomAdViewEnabled = bottomAdViewEnabled;
	}

	/**
	 * Every scroll callback cancels the pending unhide and, while allowed, reposts it 200 ms
	 * later, so the ad comes back only after callbacks have stopped for 200 ms.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (bottomAdViewEnabled && this.getView() != null && (this.getView().findViewById(R.id.adViewBottom) != null))
		{
			mHandler.removeCallbacks(unhideRunnable);
			if (unhideAllowed) mHandler.postDelayed(unhideRunnable, 200);
		}

		if (EventsManager.getInstance().isKMApp() && getAdsTitleBarListener() != null)
		{
			onDetectedListScroll(view, firstVisibleItem);
		}
	}


	/**
	 * Any scroll state change hides the keyboard of the search box.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState)
	{
		if (this.getView() != null)
		{
			View phoneSearchBox = this.getView().findViewById(R.id.searchEditBox);

			if (phoneSearchBox != null)
			{
				Utils.hideKeyBoard(this.getActivity(), phoneSearchBox.getWindowToken());
			}
		}

		if (bottomAdViewEnabled)
		{
			// Once scrolling starts, the ad image slides down by the ad view's height over 500 ms;
			// outAnimRunning stops a second slide from starting meanwhile.
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				if (this.getView() != null && (this.getView().findViewById(R.id.adViewBottom) != null))
				{
					mHandler.removeCallbacks(unhideRunnable);
					final View adView = this.getView().findViewById(R.id.adViewBottom);

					if (!outAnimRunning)
					{
						ImageView adVIewImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
						adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());

						outAnimRunning = true;
						unhideAllowed = false;

						final ViewPropertyAnimator animator = ViewPropertyAnimator.animate(adVIewImage);
						animator.y(adView.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener()
						{
							@Override
							public void onAnimationStart(Animator animation)
							{
							}

							@Override
							public void onAnimationRepeat(Animator animation)
							{
							}

							@Override
							public void onAnimationEnd(Animator animation)
							{
								// When the slide ends, the listener is removed, unhide is allowed
								// again and scheduled for 200 ms later.
								animator.setListener(null);
								if (outAnimRunning)
								{
									outAnimRunning = false;
									unhideAllowed = true;
									mHandler.postDelayed(unhideRunnable, 200);
								}
							}

							@Override
							public void onAnimationCancel(Animator animation)
							{
								// A cancelled slide clears outAnimRunning without allowing or
								// scheduling the unhide.
								outAnimRunning = false;
							}
						});

						animator.start();
					}

					if (unhideAllowed) mHandler.postDelayed(unhideRunnable, 200);
				}
			}
		}
	}

	/**
	 * Stores the flag and applies it at once if the view exists; onActivityCreated reapplies it
	 * otherwise.
	 */
	public void setShowSearchBox(boolean showSearchBox)
	{
		this.showSearchBox = showSearchBox;

		if (this.getView() != null && this.getView().findViewById(R.id.searchBoxLayout) != null)
		{
			this.getView().findViewById(R.id.searchBoxLayout).setVisibility(this.showSearchBox ? View.VISIBLE : View.GONE);
		}
	}

	public void setShowToolbarSearch(boolean showToolbarSearch)
    {
        this.showToolbarSearch = showToolbarSearch;
    }
	
	/**
	 * Stores the hint and applies it at once if the view exists; onActivityCreated reapplies it
	 * otherwise.
	 */
	@Override
	public void setSearchBoxHint(String searchBoxHint)
	{
		this.searchBoxHint = searchBoxHint;

		if (this.getView() != null && this.getView().findViewById(R.id.searchEditBox) != null)
		{
			EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
			et.setHint(this.searchBoxHint);
		}
	}

	/**
	 * Restarts loader i for each vector index i, skipping all of them while the fragment is
	 * hidden. Any exception is printed and dropped, so callers get no failure signal.
	 */
	public void restartListLoaders()
	{
		try
		{
			if (this.getQueryProviderVector() != null)
			{
				int queryProviderVectorSize = this.getQueryProviderVector().size();

				for (int i = 0; i < queryProviderVectorSize; i++)
				{
					if (!this.isHidden()) this.getLoaderManager().restartLoader(i, null, this);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Slides the ad image back to y = 0 over 500 ms and blocks further scheduling until the next
	 * hide animation ends.
	 */
	private Runnable unhideRunnable = new Runnable()
	{
		public void run()
		{
			if (getView() != null && getView().findViewById(R.id.adViewBottom) != null)
			{
				unhideAllowed = false;
				View adView = getView().findViewById(R.id.adViewBottom);
				ImageView adVIewImage = (ImageView) adView.findViewById(R.id.adViewBottomImage);
				adVIewImage.setImageBitmap(CurrentEventConfigurationProvider.getBottomBannerAdsImage());
				ViewPropertyAnimator.animate(adVIewImage).y(0).setDuration(500);
			}
		}
	};

	/**
	 * Refreshes both adapters when one of four named packages reports an installed update.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"))
			{
				String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");

				if (packageName.equals("android_i18n") || packageName.equals("android_table_banner_ads") ||
					packageName.equals("android_bottom_banner_ads") || packageName.equals("android_data"))
				{
					updateFragment();
				}
			}
		}
	};

	/**
	 * For isKMApp favorites lists, rebuilds the favorites queries, reruns the lists and refreshes
	 * the adapters when an item's favorite state changes.
	 */
	private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED") && isFavoritesList && EventsManager.getInstance().isKMApp())
			{
				updateFavoritesListQueryProviders();
				restartListLoaders();
				updateFragment();
			}
		}
	};

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/**
	 * Reads the search box rather than charSequence. Typing O'Neil gives " like '%o''neil%'" and "
	 * like '%O''NEIL%'", and empty text clears the search; every list query is rerun.
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
		EditText et = (EditText) getView().findViewById(R.id.searchEditBox);
		String text = et.getText().toString();
		boolean textEmpty = text.length() == 0;
		
		if (!textEmpty)
		{
			// single quotes are doubled so the search text stays inside the SQL literal
			this.search_query = new String[] { " like " + "'%" + text.toLowerCase().replace("'", "''") + "%'", " like " + "'%" + text.toUpperCase().replace("'", "''") + "%'"};
		}
		else
		{
            this.search_query = null;
        }
        
		restartListLoaders();
	}
	
	/**
	 * Clearing the toolbar query passes empty text through onQueryTextChange, which drops
	 * search_query; returning false leaves the default submit handling in place.
	 */
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		Utils.hideKeyBoard(getActivity(), this.getView().getWindowToken());
		
		if (searchView != null)
		{
			searchView.setQuery("", true);
		}
		
		return false;
	}

	/**
	 * Non-empty text expands the search item and builds the same pair of like clauses as
	 * onTextChanged, so searchMenuItem must be set.
	 */
	@Override
	public boolean onQueryTextChange(String text)
	{
		boolean textEmpty = TextUtils.isEmpty(text);
		
		if (!textEmpty)
		{
			searchMenuItem.expandActionView();
			this.search_query = new String[] { " like " + "'%" + text.toLowerCase().replace("'", "''") + "%'", " like " + "'%" + text.toUpperCase().replace("'", "''") + "%'"};
		}
		else
		{
			this.search_query = null;
		}

		restartListLoaders();
		
		return true;
	}

	/**
	 * Both receivers listen for custom action strings and are registered against the activity.
	 */
	private void registerBroadcastReceivers()
	{
		this.getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
		this.getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
	}

	private void unregisterBroadcastReceivers()
	{
		this.getActivity().unregisterReceiver(broadcastReceiver);

		if (favoritesBroadcastReceiver != null)
		{
			this.getActivity().unregisterReceiver(favoritesBroadcastReceiver);
		}
	}

	/**
	 * Rewrites every provider's query to its entity's favorite uuids; for favorites lists it also
	 * sets section column, sort order and filter column from filterType. Loaders must be restarted
	 * afterwards for the change to show.
	 */
	private void updateFavoritesListQueryProviders()
	{
		if (this.getQueryProviderVector() != null)
		{
			for (CustomSimpleCursorAdapter cursorAdapter : this.getQueryProviderVector())
			{
				ListQueryProvider queryProvider = cursorAdapter.getQueryProvider();
				queryProvider.query = FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(queryProvider.entity);

				if (isFavoritesList)
				{
					// Section column and sort order follow the provider's entity and filterType,
					// which stays null until a FavoritesFilterItem has been selected.
					queryProvider.sectionColumnName = DatabaseEntityHelper.getSectionColumnFromFilterType(queryProvider.entity, filterType);
					queryProvider.sortOrder = DatabaseEntityHelper.getFavoritesFilterSortOrder(queryProvider.entity, filterType);
					queryProvider.filterColumn = DatabaseEntityHelper.getSectionColumnFromFilterType(queryProvider.entity, filterType);
					cursorAdapter.setDisplaySection(true, DatabaseEntityHelper.getSectionColumnFromFilterType(queryProvider.entity, filterType));
				}

				cursorAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The footer is inflated without a parent, as addFooterView expects.
	 */
	private View getKMListFooterView()
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.km_list_footer, null, false);
	}

	/**
	 * Inflates the header, sets its title and icon, and attaches the spinner to filterAdapter with
	 * this fragment as the selection listener, so spinner choices go through
	 * handleSpinnerItemSelected.
	 */
	private View getKMListHeaderView()
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView =  inflater.inflate(R.layout.km_list_header, null, false);

		configureSpinnerHeaderView(headerView);

		tracksOrLocationSpinner = (Spinner) headerView.findViewById(R.id.tracks_or_location_spinner);

		if (tracksOrLocationSpinner != null)
		{
			tracksOrLocationSpinner.setOnItemSelectedListener(this);
			tracksOrLocationSpinner.setAdapter(filterAdapter);
		}

		ImageView imageView = (ImageView) headerView.findViewById(R.id.tracks_or_location_spinner_arrow);
		// The arrow drawable is tinted in place with the event's primary colour.
		imageView.getDrawable().setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);

		return headerView;
	}

	public Spinner getTracksOrLocationSpinner()
	{
		return tracksOrLocationSpinner;
	}

	/**
	 * Sets the header title in white, hides the separator, and shows a white-tinted icon only when
	 * the theme supplies one.
	 */
	private void configureSpinnerHeaderView(View headerView)
	{
		RelativeLayout layoutGroup = (RelativeLayout) headerView.findViewById(R.id.layoutGroup);
		MegTextView txtVwGroupTitle = (MegTextView) headerView.findViewById(R.id.txtVwGroupTitle);
		ImageView imgVwGroupSeparator = (ImageView) headerView.findViewById(R.id.imgVwGroupSeparator);
		ImageView imgVwHeaderIcon = (ImageView) headerView.findViewById(R.id.detail_view_header_image);

		txtVwGroupTitle.setText(getHeaderViewTitle());
		txtVwGroupTitle.setTextColor(getActivity().getResources().getColor(android.R.color.white));

		if (imgVwGroupSeparator != null)
		{
			imgVwGroupSeparator.setVisibility(View.GONE);
		}

		Drawable headerIcon = null;

		// A result of 0 means the theme gives no icon for that attribute, so the icon view is
		// hidden.
		int headerIconID = StylesAndThemesUtils.getAppListResourceId(getActivity(), getHeaderViewIcon());

		if (headerIconID != 0)
		{
			headerIcon = MultiEventsApplication.getAppContext().getResources().getDrawable(headerIconID);
			headerIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		}

		if (headerIcon != null)
		{
			imgVwHeaderIcon.setBackgroundDrawable(headerIcon);
		}
		else
		{
			imgVwHeaderIcon.setVisibility(View.GONE);
		}

		Drawable background = getActivity().getResources().getDrawable(R.drawable.km_detail_section_header_background);
		layoutGroup.setBackgroundDrawable(background);
	}

	/**
	 * Favorites lists use the sort icon attribute; every other list uses the filter icon
	 * attribute.
	 */
	private int getHeaderViewIcon()
	{
		int icon;

		if (isFavoritesList)
		{
			icon = R.styleable.MEGAppList_sortListSectionIcon;
		}
		else
		{
			icon = R.styleable.MEGAppList_filterListSectionIcon;
		}

		return icon;
	}

	/**
	 * Returns the empty string for entities other than BOOTH and SESSION, and for a BOOTH list
	 * with neither filter.
	 */
	private String getHeaderViewTitle()
	{
		String title = "";

		if (isFavoritesList)
		{
			title = LocalizationManager.getString("sort_list");
		}
		else if (entity != null)
		{
			switch (entity)
			{
				case BOOTH:
				{
					if (isTrackFilterEnabled(getListQueryProviderQuery()))
					{
						title = LocalizationManager.getString("track_select_title_caption_booth");
					}
					else if (isBoothLocationFilterEnabled())
					{
						title = LocalizationManager.getString("location_filter_title");
					}

					break;
				}
				case SESSION:
				{
					title = LocalizationManager.getString("date_filter_title");
					break;
				}
				default:
				{
					break;
				}
			}
		}

		return title;
	}
}
