/*
 * Shows the user's saved items (favorites, notes, or both, chosen by the alias string) as one tab
 * per entity type that has at least one matching item, or an empty-message screen when none do.
 * Each resume runs refreshFavoritesView, which rebuilds the tab names from FavoritesManager and
 * NotesManager counts, recreates the tab adapter, switches between the empty and tabs views, and
 * pushes fresh queries into the cached page now on screen. getFragment builds each page's list
 * from the query that getFavoritesListQuery composes for the alias. A receiver registered from
 * onResume to onPause repeats the refresh when an item is favorited, and the action-bar spinner
 * sets filterType and is remembered across saved state.
 */
package com.meldavo.favorites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MEGArrayAdapter;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.TabsViewFragment;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesFilterItem.FavoritesFilterType;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.listview.ListViewFragment.ListQueryProvider;
import com.meldavo.listview.ListViewFragmentFactory;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.list.AttendeesListFragment;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class FavoritesTabViewFragment extends TabsViewFragment {
	
	private MEGArrayAdapter radioAdapter;
	/**
	 * Entity alias names, one per tab, in FavoritesManager order with ATTENDEES possibly appended;
	 * rebuilt on every refresh, and also checked by the menu to decide whether delete and export
	 * appear.
	 */
	String[] favoriteEntitiesTabNames;
    /**
     * Stays null until a spinner item is chosen; every page built by getFragment receives the
     * current value.
     */
    FavoritesFilterType filterType = null;
	/**
	 * Holds the enum constant's name; it is null after the no-argument constructor until
	 * onCreateView falls back to MY_FAVORITES_ONLY.
	 */
	private String alias;
	/**
	 * True right after a restore; while set, navigation callbacks for other positions do not
	 * overwrite spinnerItemSelected, so the restored choice survives until that position is
	 * reported.
	 */
	private boolean applyLastSelectedItem;
	private int spinnerItemSelected;
    /**
     * Kept so onResume can reapply the link after the delete dialog has cleared it with
     * setFragmentMegLink(null).
     */
    private String meglink;

	public FavoritesTabViewFragment(){
	}
	
	public FavoritesTabViewFragment(DatabaseEntityAliases alias, String megLink){
        super(megLink);
        this.meglink = megLink;
        this.alias = alias.name();
	}
	
	public static FavoritesTabViewFragment newInstance(DatabaseEntityAliases alias, String megLink){
		return new FavoritesTabViewFragment(alias, megLink);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place when the base class's onCreate
		// runs.
		setFavoritesFilterEnabled(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(alias == null){
			alias = DatabaseEntityAliases.MY_FAVORITES_ONLY.name();
		}
		// The layout must be set before super.onCreateView, which is the call that inflates it;
		// aliases other than these three keep whatever layout was set before.
		if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString()) 
				|| alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
			setLayout(R.layout.my_favorites_screen);
		}else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
			setLayout(R.layout.my_notes_screen);
		}
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Each layout has its own empty-message view id, so the lookup has to follow the same
		// alias branch as the layout choice above.
		if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString())
				|| alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
			MegTextView txtVwFavoritesEmptyListMessage = (MegTextView)view.findViewById(R.id.txtVwFavoritesEmptyListMessage);
			txtVwFavoritesEmptyListMessage.setText(LocalizationManager.getString("empty_myPlan_text"));
		}else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
			MegTextView txtVwNotesEmptyListMessage = (MegTextView)view.findViewById(R.id.txtVwNotesEmptyListMessage);
			txtVwNotesEmptyListMessage.setText(LocalizationManager.getString("empty_note_text"));
		}
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.logViewInGA("Favorites screen");
	}

	@Override
	public void onResume() {
		// The title is set before super.onResume; notes-only gets the notes title and every other
		// alias the favorites title.
		if(isTitleUpdateAllowed()){
			if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
				getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_notes"));
			} else {
				getActivity().setTitle(LocalizationManager.getString("menu_section_your_event_favorites"));
			}
		}
		super.onResume();
        setFragmentMegLink(meglink);
		// Registration here is paired with unregistration in onPause, so the receiver is never
		// registered twice; refreshFavoritesView then needs getView, which exists by the time
		// onResume runs.
		registerBroadcastReceivers();
		refreshFavoritesView();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterBroadcastReceivers();

	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Example: restored spinnerItemSelected is 2; a callback for position 0 keeps 2 because
		// the flag is set, and the later callback for position 2 clears the flag. The filter type
		// below still follows whichever position was reported.
		if(!applyLastSelectedItem){
			spinnerItemSelected = itemPosition;
		}else{
			if(itemPosition == spinnerItemSelected){
				applyLastSelectedItem = false;
				spinnerItemSelected = itemPosition;
			}
		}

		FavoritesFilterItem item = (FavoritesFilterItem)getFavoritesFilterAdapter().getItem(itemPosition);
		filterType = item.getFilterType();
		
		getFragment(getPageSelected());
		// Notifies the pager adapter so it can rebuild its pages with the new filterType.
		getViewPager().getAdapter().notifyDataSetChanged();
		return false;
	}
	
	/*
	 * 
	 * Refresh Methods
	 */
	
	private void updateSelectedCachedFragment(){
		// Only the page on screen is updated; other pages take new queries when getFragment builds
		// them again.
		Fragment fragment = getCachedFragment(getPageSelected());
		if(fragment != null){
			notifyDatasetChanged();
			// List pages get a fresh query for each cursor adapter's own entity, attendee pages
			// get a new search query that is then restarted, and any other page must be a
			// BaseFragment, which is cast and asked to update itself.
			if(fragment instanceof ListViewFragment){
				if(((ListViewFragment) fragment).getAdapter() != null){
					Vector<CustomSimpleCursorAdapter> queryProviderVector = ((ListViewFragment) fragment).getQueryProviderVector();
					for(CustomSimpleCursorAdapter adapter : queryProviderVector){
						ListQueryProvider lqp = adapter.getQueryProvider();
						lqp.query = getFavoritesListQuery(lqp.entity);
						adapter.notifyDataSetChanged();
					}
					((ListViewFragment) fragment).getAdapter().notifyDataSetChanged();
				}
			}else if(fragment instanceof AttendeesListFragment){
				((AttendeesListFragment) fragment).setSearchQuery(getFavoritesListQuery(DatabaseEntityAliases.ATTENDEES));
				((AttendeesListFragment) fragment).restartSearchQuery();
			}else {
				((BaseFragment)fragment).updateFragment();
			}
		}
	}
	
	@Override
	protected android.support.v4.app.Fragment getFragment(int page) {
		// With no tabs the fragment returns itself; radioAdapter must already exist, which
		// refreshFavoritesView ensures.
		Fragment fragment = this;
		if(radioAdapter.getCount() > 0)
		{
			String currentTag = (String) radioAdapter.getItem(page);
			// Tab items are enum constant names, so valueOf turns them back into the entity; a
			// name that is not a constant would throw IllegalArgumentException.
			DatabaseEntityAliases entity = DatabaseEntityAliases.valueOf(currentTag);
			String favoriteListQuery = getFavoritesListQuery(entity);
	
			fragment = ListViewFragmentFactory.getFavoritesListFragment(
					getActivity(),entity, favoriteListQuery, false, meglink, filterType);
		}
		return fragment;
	}
	
	@Override
	public void onCreateOptionsMenu(ActionBarMenu menu,
			MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		
		// Delete, export and home entries are added only when KM features are off; delete is also
		// hidden for the notes-only alias, and both delete and export need at least one tab.
		if(!EventsManager.getInstance().isKMFeaturesEnabled()){
			boolean isDeleteFavoritesEnabled = FavoritesManager.getInstance(getActivity()).isDeleteFavoritesEnabled();
			if(isDeleteFavoritesEnabled &&
					!alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString()) &&
					favoriteEntitiesTabNames != null && favoriteEntitiesTabNames.length > 0){
				menu.add(1, R.id.deleteMyPlan, 1, LocalizationManager.getString("settings_delete_button"))
				.setIcon(R.drawable.action_delete)
				.setTitle(LocalizationManager.getString("settings_delete_button"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			if(favoriteEntitiesTabNames != null && favoriteEntitiesTabNames.length > 0){
				menu.add(1, R.id.share, 1, LocalizationManager.getString("export_text"))
				.setIcon(R.drawable.action_email)
				.setTitle(LocalizationManager.getString("export_text"))
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			
			if(!EventsManager.getInstance().isKMApp()){
				this.addHomeMenuItem(menu);
			}
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemActionPerformed;
		if(item.getItemId() == R.id.deleteMyPlan){
			showDeleteFavoritesDialog().show();
			itemActionPerformed = true;
		}else if (item.getItemId() == R.id.share){
			LoggingUtils.logEventInGA("Favorites screen", "Export all", null);
			new ExportFavoritesTask(getActivity(), null).execute();
			itemActionPerformed = true;
		}else{
			itemActionPerformed = super.onOptionsItemSelected(item);
		}	
		return itemActionPerformed;
	}
	
	@Override
	public void saveInstanceState(Bundle bundle) {
		// Stored under the same key that restoreInstanceState reads back.
		bundle.putInt("spinnerItemSelected", spinnerItemSelected);
		super.saveInstanceState(bundle);
	}
	
	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		super.restoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			spinnerItemSelected = savedInstanceState.getInt("spinnerItemSelected");
			// Marks that the next navigation callbacks must honour the restored position rather
			// than overwrite it.
			applyLastSelectedItem = true;
		}

	}
	
	private BroadcastReceiver favoritesBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BROADCAST_ENTITY_ITEM_FAVORITED")){
				refreshFavoritesView();
			}
		}
	};
	
	private void registerBroadcastReceivers(){
		getActivity().registerReceiver(favoritesBroadcastReceiver, new IntentFilter("BROADCAST_ENTITY_ITEM_FAVORITED"));
	}
	
	private void unregisterBroadcastReceivers(){
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; such failures are only logged so onPause still completes.
		try{
			if(favoritesBroadcastReceiver != null){
				getActivity().unregisterReceiver(favoritesBroadcastReceiver);
			}
		} catch (Exception e){
			LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
		}
	}

	
	private void createRadioAdapter() {
		// The adapter lists favoriteEntitiesTabNames; getView maps each alias to its localized tab
		// label, leaves the label empty for aliases not in the switch, and tags the view with the
		// enum constant.
		radioAdapter = new MEGArrayAdapter(getActivity(), R.layout.detail_view_tab_button, R.id.radio,  favoriteEntitiesTabNames){
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				String currentTag = (String) getItem(position);
				DatabaseEntityAliases entityAlias = DatabaseEntityAliases.valueOf(currentTag);

				String text = "";
				switch (entityAlias) {
				case SESSION:
					text = LocalizationManager.getString("menu_section_your_event_sessions");
					break;
				case DOCUMENT:
					text = LocalizationManager.getString("menu_section_your_event_documents");
					break;
				case BOOTH:
					text = LocalizationManager.getString("menu_section_your_event_exhibitors");
					break;
				case PRODUCT:
					text = LocalizationManager.getString("menu_section_your_event_products");
					break;
				case PERSON:
					text = LocalizationManager.getString("menu_section_meg_persons");
					break;
				case ATTENDEES:
					text = LocalizationManager.getString("menu_section_networking_attendees");
					break;
				case BRAND:
					text = LocalizationManager.getString("menu_section_your_event_brands");
					break;
				default:
					break;
				}
				TextView tv = (TextView) view.findViewById(R.id.radio);
				tv.setText(text);
				
				view.setTag(entityAlias);
				return view;
			}
		};
		// Handing the new adapter to the base class replaces the tabs built by the previous
		// refresh.
		setTabsAdapter(radioAdapter);
	}

	/**
	 * Example for MY_NOTES_FAVORITES: SESSION with 3 favorites and 0 notes is kept, BOOTH with 0
	 * and 0 is dropped. The alias matches at most one of the three checks, so each entity is added
	 * at most once.
	 */
	private void setFavoriteEntitiesArray(){
		ArrayList<String> favoriteEntitiesList = new ArrayList<String>();
		String[] favoriteEntitiesTabsOrder = FavoritesManager.getInstance(getActivity()).getFavoriteEntitiesArray();
		favoriteEntitiesTabsOrder = addAttendeesToFavorites(favoriteEntitiesTabsOrder);
		for(String entity : favoriteEntitiesTabsOrder){
			int numberOfFavorites = FavoritesManager.getInstance(getActivity()).getFavoritesCountForEntity(
					DatabaseEntityHelper.resolveToDatabaseEntity(entity));
			int numberOfNotes = NotesManager.getInstance(getActivity()).getNotesCountForEntity(
					DatabaseEntityHelper.resolveToDatabaseEntity(entity));
			
			
			if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString()) && numberOfNotes > 0){
				favoriteEntitiesList.add(entity);
			}
			if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString()) && numberOfFavorites > 0){
				favoriteEntitiesList.add(entity);
			}
			if(alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString()) &&
					(numberOfFavorites > 0 || numberOfNotes > 0)){
				favoriteEntitiesList.add(entity);
			}
		}
		
		favoriteEntitiesTabNames = new String[favoriteEntitiesList.size()];
		favoriteEntitiesList.toArray(favoriteEntitiesTabNames);
	}

	/*
	 * Adds the ATTENDEES entity to the my plan list if there are any favorites or notes for it.
	 */
	private String[] addAttendeesToFavorites(String[] favoriteEntitiesTabsOrder) {
		String[] newFavoriteEntitiesTabsOrder;
		// ATTENDEES is considered only when attendee networking management is enabled and the user
		// is logged in to networking; otherwise it never gets a tab.
		if(EventsManager.getInstance().isNetworkingAttendeeManagementEnabled() &&
				NativeNetworkingManager.getInstance(getActivity()).isUserLoggedIn()){
			int numberOfAttendeeFavorites = FavoritesManager.getInstance(getActivity())
					.getFavoritesCountForEntity(DatabaseEntityAliases.ATTENDEES);
			int numberOfAttendeeNotes = NotesManager.getInstance(getActivity()).getNotesCountForEntity(
					DatabaseEntityAliases.ATTENDEES);
			
			if(numberOfAttendeeFavorites > 0 || numberOfAttendeeNotes > 0){
				List<String> favoritesListTabsOrderList = new ArrayList<String>(Arrays.asList(favoriteEntitiesTabsOrder));
				favoritesListTabsOrderList.add("ATTENDEES");
				newFavoriteEntitiesTabsOrder = new String[favoritesListTabsOrderList.size()];
				favoritesListTabsOrderList.toArray(newFavoriteEntitiesTabsOrder);
			}else{
				newFavoriteEntitiesTabsOrder = favoriteEntitiesTabsOrder;
			}
		}else{
			newFavoriteEntitiesTabsOrder = favoriteEntitiesTabsOrder;
		}
		
		return newFavoriteEntitiesTabsOrder;
	}

	/**
	 * Returns null for an alias outside the three handled ones; for favorites only or notes only
	 * it is the single manager's query.
	 */
	private String getFavoritesListQuery(DatabaseEntityAliases entity) {
		String favoriteListQuery = null;
		String entityType = DatabaseEntityHelper.getTableName(entity);
		if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString())){
			favoriteListQuery = FavoritesManager.getInstance(getActivity())
					.getFavoriteUuidsQueryForEntity(entity);
		}else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
			favoriteListQuery = NotesManager.getInstance(getActivity()).getAllNoteUuidsQueryForEntity(
					DatabaseEntityHelper.resolveToDatabaseEntity(entityType));
		}else if(alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
			favoriteListQuery = FavoritesManager.getInstance(getActivity())
					.getFavoriteUuidsQueryForEntity(entity);
			String notesQuery = NotesManager.getInstance(getActivity()).getAllNoteUuidsQueryForEntity(
					DatabaseEntityHelper.resolveToDatabaseEntity(entityType));
			
			// Example: favorites query F and notes query N give "F or N"; the " or " joiner is
			// added only when both parts are non-empty.
			if(!TextUtils.isEmpty(favoriteListQuery) && !TextUtils.isEmpty(notesQuery)){
				favoriteListQuery = favoriteListQuery.concat(" or ");
			}
			if(!TextUtils.isEmpty(notesQuery)){
				favoriteListQuery = favoriteListQuery.concat(NotesManager.getInstance(getActivity()).getAllNoteUuidsQueryForEntity(
						DatabaseEntityHelper.resolveToDatabaseEntity(entityType)));
			}
		}
		return favoriteListQuery;
	}
	
	private void refreshFavoritesView(){

		// Order matters: tab names first, then the adapter built from them, then the count check
		// that chooses between the empty and tabs views.
		setFavoriteEntitiesArray();
		createRadioAdapter();
		notifyDatasetChanged();
		View emptyMessageView = getView().findViewById(R.id.emptyScreenMessage);
		View tabsView = getView().findViewById(R.id.tabsScreen);
		if(radioAdapter.getCount() == 0){
			emptyMessageView.setVisibility(View.VISIBLE);
			tabsView.setVisibility(View.GONE);
			// With no tabs the action bar drops to standard navigation, so list navigation and its
			// filter spinner are no longer shown.
			if(isFavoritesFilterEnabled()){
				ActionBar actionBar = getActionBar(getActivity());
				if(actionBar != null){
					setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.setNavigationMode(getNavigationMode());
				}
			}
		}else{
			emptyMessageView.setVisibility(View.GONE);
			tabsView.setVisibility(View.VISIBLE);
		}
		refreshFilterAdapterAndActionBar();
		updateSelectedCachedFragment();
		// Rebuilds the options menu so delete and export follow the new tab list.
		getActivity().invalidateOptionsMenu();
	}	
	
	/**
	 * Builds but does not show the dialog; the caller calls show(), and cancel only dismisses it.
	 */
	private Dialog showDeleteFavoritesDialog() {
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		AlertDialog dialog = alertDialogBuilder.setTitle(LocalizationManager
				.getString("settings_delete_myplan_alert_title"))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(
						LocalizationManager
								.getString("settings_delete_myplan_alert_message"))
				.setPositiveButton(LocalizationManager.getString("yes"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								
								LoggingUtils.logEventInGA(
										"Favorites screen", "Delete", null);
								
								// Session reminders are cleared only together with favorites,
								// before them, since the reminders are found from the favorites.
								// Notes-only deletion leaves favorites and reminders untouched.
								if(alias.equals(DatabaseEntityAliases.MY_FAVORITES_ONLY.toString())){
									SessionReminderManager.getInstance(getActivity()).deleteSesssionReminders();
									deleteFavorites();
								}else if(alias.equals(DatabaseEntityAliases.MY_NOTES_ONLY.toString())){
									deleteNotes();
								}else if(alias.equals(DatabaseEntityAliases.MY_NOTES_FAVORITES.toString())){
									SessionReminderManager.getInstance(getActivity()).deleteSesssionReminders();
									deleteFavorites();
									deleteNotes();
								}
								
								// Pager and base adapters are notified before the refresh so pages
								// built from the deleted data are replaced.
								setFragmentMegLink(null);

								getViewPager().getAdapter().notifyDataSetChanged();
								notifyDatasetChanged();
								refreshFavoritesView();
					
							}

						}).setNegativeButton(LocalizationManager.getString("cancel"),
						null).create();
		return dialog;
	}
	
	private void deleteNotes(){
		NotesManager.getInstance(getActivity()).deleteNotes();
		KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
	}
	
	private void deleteFavorites(){
		FavoritesManager.getInstance(getActivity()).deleteFavorites();
		// After clearing local favorites the sync service is called, then the shortcuts bar
		// favorites item is refreshed as deleteNotes also does.
		SyncMyplanService.executePostMyPlanIfLoggedIn(getActivity());
		KMShortcutsManager.getInstance(getActivity()).refreshKMShortcutsBarFavoritesItem();
	}
	
	private void refreshFilterAdapterAndActionBar(){
		// re-select the remembered filter item once the list navigation is shown
		Handler handler = new Handler();
		// Posted to the handler so it runs after the current pass, once the navigation mode
		// changes made during the refresh have taken effect.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Checked at run time because the fragment may have lost its view or action bar
				// since the post.
				if (getView() != null && getActionBar(getActivity()) != null
						&& getActionBar(getActivity()).getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
					
					getActionBar(getActivity()).setSelectedNavigationItem(
							spinnerItemSelected);
				}
				
			}
		});
	}
}
