/*
 * Shows favorite categories as a list and opens a filtered favorites list for the category that is
 * tapped. The adapter is built once in onCreate from the manager's category list, bound to the
 * ListView when the view is created, and refilled in onResume so that counts changed on other
 * screens show again. A tap builds a query from the category's favorited UUIDs, a meglink and a
 * title, then pushes the resulting list fragment onto the back stack together with that meglink.
 */
package com.meldavo.favorites;

import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.MY_FAVORITES;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.MeglinkUtils;

import java.util.List;

public class FavoritesListViewFragment extends BaseFragment implements OnItemClickListener {

    private FavoritesListViewAdapter adapter;
    private int listLayout = R.layout.favorites_list_view_fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here so that it exists both for onCreateView, which binds it, and
        // for onResume, which refills it.
        adapter = new FavoritesListViewAdapter(getActivity(), getEntityList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(listLayout, container, false);
        getActivity().setTitle(MeglinkUtils.getTitleForEntity(MY_FAVORITES, null));
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setItemsCanFocus(true); // Lets child views of the list items receive focus
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs each time the fragment comes back to the front. Replacing the list picks up
        // favorites that were added or removed elsewhere in the meantime.
        adapter.replaceEntityList(getEntityList());
    }

    private List<FavoriteEntity> getEntityList() {
        return FavoritesManager.getInstance(getActivity()).getFavoritedEntitiesKM();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavoriteEntity favoriteEntity = adapter.getItem(position);
        // The query is built from the manager's in-memory tables at tap time, so it holds only the
        // UUIDs that are favorited at that moment.
        String query = FavoritesManager.getInstance(getActivity()).getFavoriteUuidsQueryForEntity(favoriteEntity.getDatabaseEntityAlias());
        String meglink = "meglink://favorites/" + favoriteEntity.getDatabaseEntityAlias().name();
        FavoritesFilterItem.FavoritesFilterType filterType = FavoritesFilterItem.FavoritesFilterType.ALPHABETICALLY;
        // The title takes the form "<localized section name> / <entity title>", joined by a slash
        // with a space on each side.
        String title = LocalizationManager.getString("menu_section_your_event_favorites").concat(" / ").concat(MeglinkUtils.getTitleForEntity(favoriteEntity.getDatabaseEntityAlias(), null));
        BaseFragment fragment = ListViewFragmentFactory.getFavoritesListFragment(getActivity(), favoriteEntity.getDatabaseEntityAlias(), query, false, meglink, filterType);
        fragment.setTitle(title);
        FragmentLauncher.addFragmentToBackStack(getActivity(), fragment, meglink);
    }

}
