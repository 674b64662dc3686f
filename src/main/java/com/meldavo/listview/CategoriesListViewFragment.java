/*
 * Shows product categories as tabs, each page listing a category's sub-categories and, when the
 * category has booths, its exhibitors. The tab row adapter is created in onActivityCreated with no
 * cursor. onResume restarts loader 0 with the current sibling query, and onLoadFinished swaps the
 * new cursor in and tells the base class the data changed. getFragment then builds each page from
 * the tab's cursor row. setCategoryUuid stores the sibling query and selects a page, and
 * saveInstanceState/restoreInstanceState carry categoryUuid and siblingQuery across recreation.
 */
package com.meldavo.listview;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.eventsmanager.EventsManager;

import java.util.Vector;

public class CategoriesListViewFragment extends TabsViewFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SimpleCursorAdapter adapter;
    private String categoryUuid;
    private String siblingQuery;
    private String meglink;

    public CategoriesListViewFragment() {
        super();
    }

    /**
     * Passes the link to the base class and also keeps its own copy, which getFragment hands to
     * each page.
     */
    public CategoriesListViewFragment(String meglink) {
        super(meglink);
        this.meglink = meglink;
    }

    public static CategoriesListViewFragment newInstance(String meglink) {
        final CategoriesListViewFragment categoriesListViewFragment = new CategoriesListViewFragment(meglink);
        categoriesListViewFragment.meglink = meglink;
        return categoriesListViewFragment;
    }

    @Override
    protected Fragment getFragment(int position) {
        // The cursor adapter's getItem moves the shared cursor to this position, so the uuid and
        // booths columns below are read from that tab's row.
        final Cursor item = (Cursor) adapter.getItem(position);
        final String uuid = item.getString(item.getColumnIndex(EntityColumns.UUID));
        final String booths = item.getString(item.getColumnIndex(EntityColumns.PRODUCT_CATEGORY.BOOTHS));
        final ListViewFragment list = ListViewFragment.newInstance(meglink);

        list.setEmptyListText(LocalizationManager.getString("empty_table_view_text_category_details"));

        addCategoriesAdapter(list, uuid);
        // With null or empty booths, the page lists only sub-categories.
        if (!TextUtils.isEmpty(booths)) {
            addExhibitorsAdapter(list, booths);
        }
        return list;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // These keys must match the ones read in restoreInstanceState.
        outState.putString("categoryUuid", categoryUuid);
        outState.putString("siblingQuery", siblingQuery);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // On a fresh start the bundle is null, and both fields keep their current values.
        if (savedInstanceState != null) {
            categoryUuid = savedInstanceState.getString("categoryUuid");
            siblingQuery = savedInstanceState.getString("siblingQuery");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Starts with no cursor, so no tabs show until onLoadFinished supplies one; each tab
        // button binds the TITLE column to R.id.radio.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.detail_view_tab_button, null, new String[]{EntityColumns.TITLE},
            new int[]{R.id.radio}, 0);

        setTabsAdapter(adapter);

        // In the KM app the horizontal tab strip is hidden.
        if (EventsManager.getInstance().isKMApp()) {
            getView().findViewById(R.id.horizontalListView).setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    private void addCategoriesAdapter(ListViewFragment list, String uuid) {
        final CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        final ListViewFragment.ListQueryProvider listQuery = adapter.getQueryProvider();
        listQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        // When the tab's uuid is empty, the query supplied by the adapter factory is left unchanged.
        if (!TextUtils.isEmpty(uuid)) {
            // Lists categories whose parent is this tab's category; for uuid abc the query is
            // PARENT_UUID + "='abc'". The uuid is placed inside the quotes as it is.
            listQuery.query = EntityColumns.PRODUCT_CATEGORY.PARENT_UUID + "='" + uuid + '\'';
        }

        // Section headers are grouped by the FIRST_LETTER column.
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);
        list.addListQueryProvider(adapter);
        list.addAdapter(adapter);
    }

    private void addExhibitorsAdapter(ListViewFragment list, String booths) {

        final CustomSimpleCursorAdapter adapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        final ListViewFragment.ListQueryProvider listQuery = adapter.getQueryProvider();
        listQuery.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        listQuery.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        adapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);

        // The exhibitor query is built from the tab's booths value.
        listQuery.query = DBQueriesProvider.getCategoryExhibitorsQuery(booths);
        list.addListQueryProvider(adapter);
        list.addAdapter(adapter);
        final Vector<Integer> vec = new Vector<Integer>();
        vec.add(R.id.view_in_maps);
        vec.add(R.id.add_a_note);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false leaves the navigation selection unhandled here.
        return false;
    }

    public void setCategoryUuid(int decodedPosition, String siblingQuery, String categoryUuid) {
        this.categoryUuid = categoryUuid;
        this.siblingQuery = siblingQuery;
        // The stored siblingQuery is read by onCreateLoader, so it affects the tabs once the
        // loader is next restarted in onResume.
        setPageSelected(decodedPosition);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // siblingQuery is null until setCategoryUuid or a restored state supplies it.
        return DBQueriesProvider.getProductCategoriesQuery(getActivity(), siblingQuery).toCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor; notifyDatasetChanged then lets the base class
        // rebuild tabs and pages.
        adapter.changeCursor(cursor);
        notifyDatasetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader, rather than initLoader, re-runs the query on every resume, so a
        // siblingQuery changed while paused is used.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The home menu item is added only outside the KM app.
        if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }
}
