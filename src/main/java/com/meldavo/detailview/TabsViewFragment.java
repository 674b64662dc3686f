package com.meldavo.detailview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.adapters.MultiAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.BaseFragment;
import com.meldavo.widget.CenterLockHorizontalScrollview;

/**
 * A screen of tabs: a row of tab titles (R.id.horizontalListView, one view of the tabs adapter
 * per tab) above a pager (R.id.viewPager) whose page at a position is getFragment(position).
 * Tapping a title or swiping selects the page. With the favourites filter enabled, the action bar
 * shows the favourites sort choices as its list, and a choice is passed to
 * onNavigationItemSelected. The layout is R.layout.tabs_view_fragment unless a subclass sets
 * another one holding the same two ids.
 */
public abstract class TabsViewFragment extends BaseFragment implements ActionBar.OnNavigationListener
{
	private ListAdapter tabsAdapter;
	private CenterLockHorizontalScrollview tabsView;
	private ViewPager viewPager;
	private TabsPagerAdapter pagerAdapter;
	private int pageSelected;
	private boolean favoritesFilterEnabled;
	private MultiAdapter favoritesFilterAdapter;

	public TabsViewFragment()
	{
		super();
		setLayout(R.layout.tabs_view_fragment);
	}

	public TabsViewFragment(String meglink)
	{
		this();
		setFragmentMegLink(meglink);
	}

	/**
	 * The page shown for the tab at this position.
	 */
	protected abstract Fragment getFragment(int position);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (favoritesFilterEnabled)
		{
			favoritesFilterAdapter = ListViewFragmentFactory.getFavoritesFilterAdapter(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The pager adapter outlives the view, so pages kept by the child fragment manager are
		// found again when the view is created anew.
		if (pagerAdapter == null)
		{
			pagerAdapter = new TabsPagerAdapter();
		}

		tabsView = (CenterLockHorizontalScrollview) view.findViewById(R.id.horizontalListView);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		if (tabsView != null && !EventsManager.getInstance().isKMApp())
		{
			tabsView.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}

		if (viewPager != null)
		{
			viewPager.setAdapter(pagerAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					pageSelected = position;
					updateTabs();
				}
			});

			if (pageSelected < pagerAdapter.getCount())
			{
				viewPager.setCurrentItem(pageSelected, false);
			}
		}

		updateTabs();

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		ActionBar actionBar = getActionBar(getActivity());

		if (favoritesFilterEnabled && favoritesFilterAdapter != null && actionBar != null && !EventsManager.getInstance().isKMApp())
		{
			setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(favoritesFilterAdapter, this);
		}
	}

	@Override
	public void onPause()
	{
		// The next screen must not inherit the favourites list navigation.
		if (favoritesFilterEnabled)
		{
			setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			ActionBar actionBar = getActionBar(getActivity());

			if (actionBar != null)
			{
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		}

		super.onPause();
	}

	/**
	 * The adapter whose views are the tab titles; one page per item.
	 */
	public void setTabsAdapter(ListAdapter tabsAdapter)
	{
		this.tabsAdapter = tabsAdapter;
		updateTabs();
	}

	/**
	 * Rebuilds the tab titles and the pages from the tabs adapter. Every page is built again
	 * through getFragment; the selected page is kept while it still exists.
	 */
	public void notifyDatasetChanged()
	{
		int selected = pageSelected;

		if (pagerAdapter != null)
		{
			pagerAdapter.notifyDataSetChanged();

			int count = pagerAdapter.getCount();
			pageSelected = count == 0 ? 0 : Math.min(selected, count - 1);

			if (viewPager != null && count > 0)
			{
				viewPager.setCurrentItem(pageSelected, false);
			}
		}

		updateTabs();
	}

	public int getPageSelected()
	{
		return pageSelected;
	}

	/**
	 * Selects the page; before the pages exist, it is selected once they do.
	 */
	public void setPageSelected(int pageSelected)
	{
		this.pageSelected = pageSelected;

		if (viewPager != null && pagerAdapter != null && pageSelected < pagerAdapter.getCount())
		{
			viewPager.setCurrentItem(pageSelected, false);
		}

		updateTabs();
	}

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * The page currently built for the position, or null when the pager holds none there.
	 */
	public Fragment getCachedFragment(int position)
	{
		return pagerAdapter != null ? pagerAdapter.pages.get(position) : null;
	}

	/**
	 * Must be set before onCreate, which builds the favourites filter adapter.
	 */
	public void setFavoritesFilterEnabled(boolean favoritesFilterEnabled)
	{
		this.favoritesFilterEnabled = favoritesFilterEnabled;
	}

	public boolean isFavoritesFilterEnabled()
	{
		return favoritesFilterEnabled;
	}

	/**
	 * The action bar list of favourites sort choices (FavoritesFilterItems), or null when the
	 * favourites filter is not enabled.
	 */
	public MultiAdapter getFavoritesFilterAdapter()
	{
		return favoritesFilterAdapter;
	}

	/**
	 * A choice of the action bar list. Not handled here.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		return false;
	}

	/**
	 * Fills the row of tab titles from the tabs adapter, marks the selected one and centres it.
	 */
	private void updateTabs()
	{
		if (tabsView == null || tabsAdapter == null)
		{
			return;
		}

		tabsView.setAdapter(tabsAdapter);

		ViewGroup row = (ViewGroup) tabsView.getChildAt(0);

		for (int i = 0; i < row.getChildCount(); i++)
		{
			final int position = i;
			View tab = row.getChildAt(i);
			View title = tab.findViewById(R.id.radio);

			if (title instanceof CompoundButton)
			{
				((CompoundButton) title).setChecked(position == pageSelected);
			}

			if (title instanceof TextView && !EventsManager.getInstance().isKMApp())
			{
				((TextView) title).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
			}

			tab.setAlpha(position == pageSelected ? 1f : 0.6f);
			tab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setPageSelected(position);
				}
			});
		}

		tabsView.setCenter(pageSelected);
	}

	/**
	 * Pages built by getFragment. Every page counts as changed on notifyDataSetChanged, so the
	 * pages are built again with the subclass' current state (e.g. a new favourites filter).
	 */
	private class TabsPagerAdapter extends FragmentStatePagerAdapter
	{
		private final SparseArray<Fragment> pages = new SparseArray<Fragment>();

		TabsPagerAdapter()
		{
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position)
		{
			return getFragment(position);
		}

		@Override
		public int getCount()
		{
			return tabsAdapter != null ? tabsAdapter.getCount() : 0;
		}

		@Override
		public int getItemPosition(Object object)
		{
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment page = (Fragment) super.instantiateItem(container, position);
			pages.put(position, page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if (pages.get(position) == object)
			{
				pages.remove(position);
			}

			super.destroyItem(container, position, object);
		}
	}
}
