/*
 * Shows one database entity, named by a meglink that yields its uuid and alias, as an expandable
 * list of sections plus an action-bar menu. On resume it restarts one loader (id 1000) that copies
 * the entity's first row into ContentValues and contact details for the shared
 * DetailViewActionListenerManager. It also starts one loader per queried section, whose id is that
 * section's index in the title list; share and note sections are built at once without a loader.
 * Each finished section cursor is wrapped in a section adapter chosen by the section name and
 * added to DetailViewAdapter at its index. All groups are then expanded and the menu is rebuilt,
 * so items that need the loaded row appear once it arrives. A receiver, live between onResume and
 * onPause, reloads the sections when the localization package updates, or pops the view when the
 * meglink is no longer accessible.
 */
package com.meldavo.detailview;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.DetailViewAdapter;
import com.meldavo.adapters.DetailViewWrapperExpandableListAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.database.generated.EntityColumns.Entities;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;

import java.util.List;

/**
 * Acts as its own loader callback and as the list's group and child click listener, so all loading
 * and all clicks pass through this one instance and its shared fields.
 */
public class DetailViewWithSectionsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Holds one group adapter per section at that section's index; the list shows it through
     * wrapperAdapter, and child clicks read groups back from it.
     */
    DetailViewAdapter detailViewAdapter;
    DetailViewWrapperExpandableListAdapter wrapperAdapter;
    DetailViewFloatingGroupExpandableListView listView;
    /**
     * Section names in display order. A name's index is both its group position in
     * detailViewAdapter and the id of its loader. The list is fetched once per view and then
     * extended in place by addImageOrTitleSection.
     */
    List<String> detailViewSectionTitlesList;
    DatabaseEntityAliases alias;
    String uuid;
    /**
     * Copy of the entity's first row. It is null until the entity loader delivers, and the MyPlan,
     * share and location menu items stay hidden until then.
     */
    private ContentValues contentValues;
    /**
     * Booth-location count cursor from the latest menu build, kept so the navigate menu action can
     * reuse it.
     */
    private Cursor locationCursor;

    /**
     * Display title set by setTitle, already passed through getTitleForEntity; title and
     * image-title sections read it when their loader finishes.
     */
    private String title;

    /**
     * Receives the loaded row and the contact details, and performs the menu and child-click
     * actions.
     */
    DetailViewActionListenerManager onClickListenersManager;

    /**
     * Loader id of the entity row query. Section loaders use list indexes instead, and
     * onCreateLoader and onLoadFinished tell the two kinds apart by comparing against this value.
     */
    int LOAD_CURSOR_VALUES_FOR_ENTITY = 1000;
    /**
     * Stays null until setContactDetails runs with a non-empty uuid; addToContactsMenu fills it on
     * demand if the entity loader has not done so yet.
     */
    ContactDetail contactDetails = null;
    /**
     * Count read from the first column of locationCursor; the navigate item is shown only when it
     * is above zero.
     */
    int locationCount = 0;

    String meglink;

    public DetailViewWithSectionsFragment() {
    }

    /**
     * Derives uuid and alias from the meglink. The no-argument constructor leaves all three fields
     * null until restoreInstanceState sets them.
     */
    public DetailViewWithSectionsFragment(String _meglink) {

        this.meglink = _meglink;
        this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(_meglink);
        this.alias = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(_meglink);
    }

    /**
     * Builds the fragment from a meglink; uuid and alias are then set again from the same meglink,
     * which gives the same values the constructor already derived.
     */
    public static DetailViewWithSectionsFragment getInstance(String meglink) {

        DetailViewWithSectionsFragment detailViewWithSectionsFragment = new DetailViewWithSectionsFragment(meglink);
        detailViewWithSectionsFragment.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        detailViewWithSectionsFragment.alias = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        return detailViewWithSectionsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up button as soon as the fragment is created; onResume repeats this each time
        // the fragment comes back.
        StylesAndThemesUtils.configureAndDisplayUpButtonInActionBar(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a view named by the alias and uuid each time the fragment starts.
        LoggingUtils.logViewInGA("Detail view (" + alias.name() + "):" + uuid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = View.inflate(getActivity(), R.layout.detail_view_fragment, null);

        // The listener manager is created per view with the alias and uuid; later loads push the
        // row and the contact details into it.
        onClickListenersManager = new DetailViewActionListenerManager(getActivity(), alias, uuid);
        detailViewSectionTitlesList = DetailViewSectionManager.getDetailViewSectionTitlesList(alias);

        // KM apps get a footer shadow, no floating group header and no group indicator, and in
        // onGroupClick their groups do not collapse when clicked.
        boolean kmApp = EventsManager.getInstance().isKMApp();
        detailViewAdapter = new DetailViewAdapter(getActivity(), kmApp);
        detailViewAdapter.setOnClickListenersManager(onClickListenersManager);
        wrapperAdapter = new DetailViewWrapperExpandableListAdapter(detailViewAdapter);
        listView = (DetailViewFloatingGroupExpandableListView) v.findViewById(R.id.detail_view_list);
        listView.setCacheColorHint(Color.TRANSPARENT);

        // The footer is added before setAdapter, which older Android ListView versions require.
        if (EventsManager.getInstance().isKMApp())
        	listView.addFooterView(getDetailViewFooterView());
        
        // The list shows the wrapper built around detailViewAdapter, so groups added to
        // detailViewAdapter later appear after its notifyDataSetChanged.
        listView.setAdapter(wrapperAdapter);
        listView.setFastScrollEnabled(true);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        listView.setItemsCanFocus(false);
        listView.setOnAdsTitleBarListener(getAdsTitleBarListener());
        listView.setContext(getActivity());
        if (EventsManager.getInstance().isKMApp()) {
            listView.setFloatingGroupEnabled(false);
            listView.setGroupIndicator(null);
        }

        return v;
    }

    @Override
    public void onResume() {
        // Order matters here: the image and title sections are inserted first, so the indexes used
        // below as loader ids and group positions already include them.
        addImageOrTitleSection();
        // Restarting rather than initializing the loader rereads the entity row on every resume.
        getLoaderManager().restartLoader(LOAD_CURSOR_VALUES_FOR_ENTITY, null, this);
        startLoadersForSections();

        // Registered here and unregistered in onPause, so localization updates are handled only
        // while the fragment is resumed.
        registerBroadcastReceivers();
        StylesAndThemesUtils.configureAndDisplayUpButtonInActionBar(getActivity());
        super.onResume();

        // Sets the activity title after super.onResume, from the stored title passed through
        // getTitleForEntity for this alias.
        getActivity().setTitle(MeglinkUtils.getTitleForEntity(alias, title));
    }

    @Override
    public void onPause() {
        unregisterBroadcastReceivers();
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when the id is not the entity loader and the section has no query provider.
        CursorLoader loader = null;
        if (id == LOAD_CURSOR_VALUES_FOR_ENTITY) {
            // Entity loader: the first row of the alias's table whose UUID column equals uuid.
            loader = DBQueriesProvider.getFirstRowQueryForEntity(getActivity(), alias,
                    EntityColumns.UUID, uuid, true).toCursorLoader(getActivity());
        }
        else {
            // Any other id is an index into the section list; for example, id 2 with the list
            // [image, title, description] queries the description section.
            String section = detailViewSectionTitlesList.get(id);

            ListViewFragment.ListQueryProvider queryProvider = DetailViewSectionQueryFactory.getQueryForDetailViewSection(getActivity(),
                    section, meglink);

            if (queryProvider != null) {
                loader = DBQueriesProvider.getQueryForListQueryProvider(getActivity(),
                        queryProvider, null, null).toCursorLoader(getActivity());
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        // A null or empty cursor adds nothing, so a section with no rows gets no group. The groups
        // are still expanded and the menu rebuilt below.
        if ((c != null) && (c.getCount() > 0)) {

            int position = loader.getId();

            if (position == LOAD_CURSOR_VALUES_FOR_ENTITY) {
                if (c.moveToFirst()) {

                    // The row is copied before the contact details are resolved; both end up in
                    // the listener manager for the menu actions.
                    setContentValues(c);
                    setContactDetails();
                }
            }
            else {

                try {
                    // The loader id is the section index. The group title comes from the
                    // localization key tab_title_ followed by the section name, for example
                    // tab_title_description.
                    String section = detailViewSectionTitlesList.get(position);
                    String sectionTitle = LocalizationManager.getString("tab_title_" + section);

                    // Names are matched ignoring case. A header section reuses the image-title
                    // adapter, and any name not listed goes to the generic cursor section, which
                    // adds nothing if the factory returns no adapter.
                    if (section.equalsIgnoreCase("image_title")) {
                        addImageTitleSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else if (section.equalsIgnoreCase("image")) {
                        addImageSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else if (section.equalsIgnoreCase("title")) {
                        addTitleSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else if (section.equalsIgnoreCase("header")) {
                        addImageTitleSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else if (section.equalsIgnoreCase("session_info")) {
                        addSessionInfoSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else if (section.equalsIgnoreCase("description")) {
                        addDescriptionInTextViewSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else if (section.equalsIgnoreCase("contact_details")) {
                        addContactDetailsSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                    else {
                        addSimpleCursorSectionAdapterInDetailViewAdapter(c, section, position, sectionTitle);
                    }
                } catch (Exception e) {
                    // A failing section is logged and skipped, so the code below still expands the
                    // groups and rebuilds the menu.
                    e.printStackTrace();
                }
            }
        }

        // Expands every group, including the one just added, and invalidates the menu so
        // onCreateOptionsMenu sees the newly loaded contentValues and contact details.
        expandSections();
        getActivity().supportInvalidateOptionsMenu();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Outside KM apps the groups are toggled here by hand; in KM apps a click does nothing, so
        // the sections stay expanded.
        if(!EventsManager.getInstance().isKMApp()) {
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            }
            else {
                parent.expandGroup(groupPosition);
            }    
        }
        return true; //let ExpandableListView not handle clicking
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // The group at groupPosition is that section's adapter. The manager chooses the action
        // from it and the child position, and its result tells the list whether the click was
        // handled.
        MegCursorAdapter cursorAdapter = detailViewAdapter.getGroup(groupPosition);
        return onClickListenersManager.onListChildClickListener(cursorAdapter, childPosition);
    }

    @Override
    public void setTitle(String title) {

        // Stores the title after getTitleForEntity for this alias; onResume passes this stored
        // value through getTitleForEntity again when it sets the activity title.
        this.title = MeglinkUtils.getTitleForEntity(alias, title);
    }

    public String getUuid() {
        return uuid;
    }

    private void setContactDetails() {

        // Does nothing for a null or empty uuid, leaving contactDetails as it was.
        if (!TextUtils.isEmpty(uuid)) {
            // MORE_TAB entities use their own contact lookup, KM sessions use the organizer's
            // details, and every other case uses the general lookup by uuid.
            if (alias.equals(DatabaseEntityAliases.MORE_TAB))
                contactDetails = ContactDetail.getMoreTabContactDetails(getActivity(), uuid);
            // for a session, the contact details must be the organizer details, in case of km
            else if (alias.equals(DatabaseEntityAliases.SESSION) && EventsManager.getInstance().isKMApp())
                contactDetails = ContactDetail.getSessionOrganizerContactDetails(getActivity(), uuid);
            else
                contactDetails = ContactDetail.getContactDetails(getActivity(), uuid);
            // Whatever the lookup returned is handed to the listener manager for the contacts and
            // email actions.
            onClickListenersManager.setContactDetails(contactDetails);
        }
    }

    private void setContentValues(Cursor crs) {
        // A fresh ContentValues is made on every load, so the listener manager receives a new
        // object rather than a changed one.
        contentValues = new ContentValues();
        DatabaseUtils.copyCursorToContentValues(crs, contentValues);
        onClickListenersManager.setContentValues(contentValues);
    }

    private void addImageOrTitleSection() {
        // Skipped when the list is null and in KM apps. The contains checks stop repeated resumes
        // from inserting the same names again into the kept list. For example, a booth list
        // [description, share] becomes [image, title, description, share], and a person list
        // [description] becomes [image_title, description].
        if (detailViewSectionTitlesList != null) {
            if (EventsManager.getInstance().isKMApp() == false) {
                if (alias.name().equalsIgnoreCase(DatabaseEntityAliases.PERSON.name())) {
                    if (detailViewSectionTitlesList.contains("image_title") == false)
                        detailViewSectionTitlesList.add(0, "image_title");
                }
                else {
                    if (detailViewSectionTitlesList.contains("image") == false)
                        detailViewSectionTitlesList.add(0, "image");
                    // Title goes to index 1 even when image was already present at another
                    // position in the list.
                    if (detailViewSectionTitlesList.contains("title") == false)
                        detailViewSectionTitlesList.add(1, "title");
                }
            }
        }
    }

    private void startLoadersForSections() {
        // Existing groups are cleared first, so a rerun from onResume or updateFragment rebuilds
        // the groups instead of adding to them.
        detailViewAdapter.clearAllChildAdapters();

        if (detailViewSectionTitlesList != null) {

            for (String section : detailViewSectionTitlesList) {
                try {
                    // indexOf returns the first match, so a name listed twice gets the position of
                    // its first occurrence.
                    int sectionPosition = detailViewSectionTitlesList.indexOf(section);
                    String sectionTitle;

                    // Share and note sections have no query, so their adapters are added directly
                    // at their index; every other section starts a loader whose id is its index.
                    if (section.equals("share")) {
                        sectionTitle = LocalizationManager.getString("tab_title_share");
                        addShareSectionAdapterInDetailViewAdapter(section, sectionPosition, sectionTitle);
                    }
                    else if (section.equals("note")) {
                        sectionTitle = LocalizationManager.getString("tab_title_note");
                        addNoteSectionAdapterInDetailViewAdapter(section, sectionPosition, sectionTitle);
                    }
                    else
                        getLoaderManager().restartLoader(sectionPosition, null, this);
                    // section title in the cursor loader is set when the loader is
                    // finished
                } catch (Exception e) {
                    // An exception skips only this section; the loop goes on with the next name.
                    e.printStackTrace();
                }
            }
        }
    }

    private void expandSections() {
        // Expands every current group. It runs after each load, so groups that are already open
        // are expanded again.
        for (int i = 0; i < detailViewAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

    }
    
    private View getDetailViewFooterView() {
        // Inflated with no parent so the view can be passed straight to addFooterView.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.km_list_category_bottom_shadow, null, false);
        return footerView;
    }
    

    @Override
    public void updateFragment() {

        // Reached from the localization broadcast; checks whether the meglink can still be shown.
        boolean detailViewAccessible = DatabaseUtils.isMeglinkAccessible(getActivity(), meglink);

        if (detailViewAccessible == false) {

            // Only the fragment currently in the container is checked, and it is removed only when
            // it is a detail view of this class.
            BaseFragment lastFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(
                    R.id.fragment_container);
            if (lastFragment instanceof DetailViewWithSectionsFragment) {
                FragmentUtils.removeLastFragmentFromStack(getActivity());
            }

        }
        else {
            try {
                // Otherwise the sections reload, which reads their localized titles again; the
                // entity loader is not restarted here.
                startLoadersForSections();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void addContactDetailsSectionAdapterInDetailViewAdapter(Cursor c, String section, int sectionPosition,
            String sectionTitle) {

        // Unlike the other sections, the contact adapter reads the cursor through
        // initContactDetails together with the alias, and is tagged with the CONTACT_DETAIL
        // entity.
        ContactDetailAdapter adapter = DetailViewSectionAdapterFactory.getContactDetailsSection(getActivity(), meglink);
        adapter.initContactDetails(c, alias);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        adapter.setDetailSectionEntity(DatabaseEntityAliases.CONTACT_DETAIL);
        // Like every add method here, it inserts at the section's index and then notifies, so the
        // wrapped list refreshes.
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();

    }

    private void addDescriptionInTextViewSectionAdapterInDetailViewAdapter(Cursor c, String section,
            int sectionPosition, String sectionTitle) {

        DescriptionInTextViewSectionAdapter adapter = DetailViewSectionAdapterFactory
                .getDescriptionInTextViewSectionAdapter(getActivity(), EntityColumns.DESCRIPTION);
        adapter.swapCursor(c);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addTitleSectionAdapterInDetailViewAdapter(Cursor c, String section, int sectionPosition,
            String sectionTitle) {

        TitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getTitleSection(getActivity(), meglink);
        adapter.swapCursor(c);
        // Uses the stored title as it is when this loader finishes; a later setTitle call only
        // changes the field, not the value this adapter already received.
        adapter.setTitle(title);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();

    }

    private void addSessionInfoSectionAdapterInDetailViewAdapter(Cursor c, String section, int sectionPosition,
            String sectionTitle) {

        SessionInfoSectionAdapter adapter = DetailViewSectionAdapterFactory
                .getSessionInfoSection(getActivity(), meglink);
        adapter.swapCursor(c);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();

    }

    private void addImageSectionAdapterInDetailViewAdapter(Cursor c, String section, int sectionPosition,
            String sectionTitle) {

        // Image section, which addImageOrTitleSection prepends for entities other than PERSON
        // outside KM apps.
        ImageSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageSection(getActivity(), meglink);
        adapter.swapCursor(c);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();

    }

    private void addImageTitleSectionAdapterInDetailViewAdapter(Cursor c, String section, int sectionPosition,
            String sectionTitle) {

        // Serves both the image_title and the header sections; the section name passed in keeps
        // them apart.
        ImageTitleSectionAdapter adapter = DetailViewSectionAdapterFactory.getImageTitleSection(getActivity(), meglink);
        adapter.swapCursor(c);
        adapter.setTitle(title);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();

    }

    private void addSimpleCursorSectionAdapterInDetailViewAdapter(Cursor c, String section, int sectionPosition,
            String sectionTitle) {

        // The factory picks the adapter by section name and may return null, in which case no
        // group is added.
        MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getDetailViewSectionAdapter(getActivity(), section,
                meglink);
        if (adapter != null) {
            adapter.changeCursor(c);
            adapter.setDetailSectionTitle(sectionTitle);
            adapter.setDetailSection(section);
            // A query provider is set only on cursor-backed list sections: the section's own
            // query, which a child click (onChildClick) hands on with the row it opens.
            adapter.setQueryProvider(DetailViewSectionQueryFactory.getQueryForDetailViewSection(getActivity(), section, meglink));
            adapter.setUuidFromMeglink(meglink);
            detailViewAdapter.addGroup(sectionPosition, adapter);
            detailViewAdapter.notifyDataSetChanged();
        }

    }

    private void addShareSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {

        // Share and note adapters get no cursor, so they are added as soon as
        // startLoadersForSections runs, before any loader finishes.
        SingleButtonAdapter adapter = DetailViewSectionAdapterFactory.getShareSection(getActivity(), meglink);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    private void addNoteSectionAdapterInDetailViewAdapter(String section, int sectionPosition, String sectionTitle) {

        // The note adapter is typed MegCursorAdapter but receives no cursor here.
        MegCursorAdapter adapter = DetailViewSectionAdapterFactory.getNoteSection(getActivity(), meglink);
        adapter.setDetailSectionTitle(sectionTitle);
        adapter.setDetailSection(section);
        detailViewAdapter.addGroup(sectionPosition, adapter);
        detailViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // KM apps add nothing here. Other apps get items chosen by the entity resolved from the
        // alias; a null resolution or an entity not listed adds nothing.
        if (!EventsManager.getInstance().isKMApp()) {
            Entities entity = DatabaseEntityHelper.resolveEntity(alias);
            if (entity != null) {
                switch (entity) {
                case BOOTH:
                    configureBoothMenu(menu);
                    break;
                case SESSION:
                    configureSessionMenu(menu);
                    break;
                case PRODUCT:
                    configureProductMenu(menu);
                    break;
                case MORE_TAB:
                    configureMoreTabMenu(menu);
                    break;
                case PERSON:
                    configurePersonMenu(menu);
                    break;
                case LOCATION:
                    configureLocationMenu(menu);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemActionPerformed = false;
        // Home goes back; each recognised id runs its manager action, and any other item falls
        // through to BaseFragment.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.myplanIndicator) {
            onClickListenersManager.onFavoritesClickListener();
            // Rebuilds the menu so the MyPlan icon shows the toggled favorite state.
            getActivity().supportInvalidateOptionsMenu();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.note_indicator) {
            onClickListenersManager.onNotesClickListener();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.email) {
            onClickListenersManager.onEmailClickListener();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.share) {
            onClickListenersManager.onShareClickListener();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.add_to_contacts) {
            onClickListenersManager.onAddToContactsClickListener();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.add_to_calendar) {
            onClickListenersManager.onAddToCalendarClickListener();
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.navigationText) {
            // Passes the cursor kept by addMapNavigationMenu, that is, the count cursor from the
            // latest menu build.
            onClickListenersManager.onNavigationClickListenerNew(locationCursor, uuid);
            itemActionPerformed = true;
        }
        else if (item.getItemId() == R.id.location_holder) {
            onClickListenersManager.onAnnotationClickListener();
            itemActionPerformed = true;
        }

        if (itemActionPerformed == false) {
            itemActionPerformed = super.onOptionsItemSelected(item);
        }
        return itemActionPerformed;

    }

    /**
     * Booth: the base items, navigate when annotated booth locations exist, and the contact and
     * email items.
     */
    private void configureBoothMenu(ActionBarMenu menu) {
        addBasicMenu(menu);
        addMapNavigationMenu(menu);
        addToContactsMenu(menu);
    }

    /**
     * Session: MyPlan, notes, home outside KM, share and calendar, with no contact items.
     */
    private void configureSessionMenu(ActionBarMenu menu) {
        addMyPlanItem(menu);
        addNotesMenuItem(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (EventsManager.getInstance().isKMApp() == false)
            addHomeMenuItem(menu);
        addShareItem(menu);
        addCalendarMenu(menu);
    }

    private void configureProductMenu(ActionBarMenu menu) {
        addBasicMenu(menu);
        addToContactsMenu(menu);
    }

    private void configureMoreTabMenu(ActionBarMenu menu) {
        if (EventsManager.getInstance().isKMApp() == false)
            addHomeMenuItem(menu);
    }

    private void configurePersonMenu(ActionBarMenu menu) {
        addBasicMenu(menu);
    }

    /**
     * Location: the annotation item only when the loaded row has an ANNOTATION, plus home outside
     * KM.
     */
    private void configureLocationMenu(ActionBarMenu menu) {
        addAnnotationMenu(menu);
        if (EventsManager.getInstance().isKMApp() == false)
            addHomeMenuItem(menu);
    }

    /**
     * Base items: MyPlan, notes, share, and home outside KM apps.
     */
    private void addBasicMenu(ActionBarMenu menu) {
        addMyPlanItem(menu);
        addNotesMenuItem(menu, MenuItem.SHOW_AS_ACTION_ALWAYS);
        addShareItem(menu);
        if (EventsManager.getInstance().isKMApp() == false)
            addHomeMenuItem(menu);
    }

    private int getNoteColor() {
        int color;
        int primary_color = CurrentEventConfigurationProvider.getEventPrimaryColor();
        int secondary_color = CurrentEventConfigurationProvider.getEventSecondaryColor();
        // Equal colours are treated as unconfigured: the result is yellow, or blue if that shared
        // colour is yellow. Otherwise a yellow secondary maps to blue, white maps to yellow, and
        // any other secondary is used as is. For example, red primary with green secondary gives
        // green, while yellow for both gives blue.
        if (secondary_color == primary_color) { // not configured correctly
            if (secondary_color != Color.YELLOW)
                color = Color.YELLOW;
            else
                color = Color.BLUE;
        }
        else { // configured correctly
            if (secondary_color == Color.YELLOW)
                color = Color.BLUE;
            else if (secondary_color == Color.WHITE)
                color = Color.YELLOW;
            else
                color = secondary_color;
        }
        return color;
    }

    private void addNotesMenuItem(ActionBarMenu menu, int action) {
        String title = LocalizationManager.getString("menu_section_meg_mynotes");
        // Added only for aliases that can have notes; an existing note tints the icon with
        // getNoteColor, and otherwise the plain icon is used.
        if (NotesManager.getInstance(getActivity()).canEntityHaveNotes(alias)) {
            if (NotesManager.getInstance(getActivity()).objectHasNote(alias, uuid)) {
                menu.add(1, R.id.note_indicator, 1, title)
                        .setIcon(R.drawable.action_note, getNoteColor()).setTitle(title).setShowAsAction(action);
            }
            else
                menu.add(1, R.id.note_indicator, 1, title)
                        .setIcon(R.drawable.action_note).setTitle(title).setShowAsAction(action);
        }
    }

    private void addMyPlanItem(ActionBarMenu menu) {
        // Needs the loaded row, so a menu built before the entity loader finishes shows no MyPlan
        // item; onLoadFinished then rebuilds the menu.
        if (contentValues != null) {
            if (FavoritesManager.getInstance(getActivity()).entityCanBeAddedToFavorites(alias)) {
                boolean showFavorite = true;
                // don't display "MyPlan" for people, when dealing with KM App
                if (EventsManager.getInstance().isKMApp()
                        && (alias.name().equalsIgnoreCase(DatabaseEntityAliases.PEOPLE.name()) || alias.name()
                                .equalsIgnoreCase(DatabaseEntityAliases.PERSON.name())))
                    showFavorite = false;

                if (showFavorite) {
                    // The icon reflects the current favorite state; a click toggles it and
                    // rebuilds the menu.
                    boolean isFavorited = FavoritesManager.getInstance(getActivity()).itemIsInFavorites(alias, uuid);
                    String title = LocalizationManager.getString("menu_section_meg_myplan");

                    menu.add(1, R.id.myplanIndicator, 1, title)
                            .setIcon(isFavorited ? R.drawable.action_myplan_on : R.drawable.action_myplan_off).setTitle(title)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
    }

    private void addShareItem(ActionBarMenu menu) {
        // Share appears only once the row is loaded and its TITLE value is not null.
        if (contentValues != null && contentValues.get(EntityColumns.TITLE) != null) {
            String shareTitle = LocalizationManager.getString("share");
            menu.add(1, R.id.share, 1, shareTitle)
                    .setIcon(R.drawable.action_share).setTitle(shareTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    private void addToContactsMenu(ActionBarMenu menu) {
        // Resolves the contact details on demand if the entity loader has not yet; with an empty
        // uuid they stay null and no item is added.
        if (contactDetails == null)
            setContactDetails();
        if (contactDetails != null) {
            String contactsTitle = LocalizationManager.getString("add_to_contacts");
            menu.add(1, R.id.add_to_contacts, 1, contactsTitle)
                    .setIcon(R.drawable.action_add_to_contacts).setTitle(contactsTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            // The email item appears only when the contact has at least one email.
            if (((contactDetails.getEmail() != null) && (contactDetails.getEmail().size() > 0))) {
                String mailTitle = LocalizationManager.getString("email");
                menu.add(1, R.id.email, 1, mailTitle).setIcon(R.drawable.action_email)
                        .setTitle(mailTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
        }
    }

    private void addMapNavigationMenu(ActionBarMenu menu) {
        boolean mapNavigationEnabled = CurrentEventConfigurationProvider.isMapNavigationEnabled();
        if (mapNavigationEnabled) {
            // A single aggregate column; the count is read from column 0 of the first row.
            String[] projectionForLocations = { "count(uuid), uuid, annotation" };
            // quotes in the uuid are doubled so it stays a single SQL string literal
            String where = EntityColumns.BOOTH + "='" + String.valueOf(uuid).replace("'", "''") + "' and "
                    + EntityColumns.BOOTH_LOCATION.ANNOTATION + " not null";
            // The cursor is kept in a field because the navigation click in onOptionsItemSelected
            // reuses it; the one of the previous menu is closed.
            if (locationCursor != null) locationCursor.close();
            locationCursor = DBQueriesProvider.getBoothLocationQuery(getActivity(), null, where, projectionForLocations)
                    .toCursor(getActivity());
            if (locationCursor != null && locationCursor.moveToFirst()) {
                // For example, two annotated booth locations for this uuid give locationCount 2,
                // and the navigate item is added.
                locationCount = locationCursor.getInt(0);
                if (locationCount > 0) {
                    menu
                            .add(1, R.id.navigationText, 1, LocalizationManager.getString("navigate"))
                            .setIcon(R.drawable.action_navigation).setTitle(LocalizationManager.getString("navigate"))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
    }

    private void addCalendarMenu(ActionBarMenu menu) {
        String addToCalendarTitle = LocalizationManager.getString("add_to_calendar");
        menu.add(1, R.id.add_to_calendar, 1, addToCalendarTitle)
                .setIcon(R.drawable.action_add_to_calendar).setTitle(addToCalendarTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    private void addAnnotationMenu(ActionBarMenu menu) {
        if (contentValues != null) {
            // Shown only when the loaded row has a non-empty ANNOTATION value.
            String annotation = contentValues.getAsString(EntityColumns.ANNOTATION);
            if (!TextUtils.isEmpty(annotation)) {
                String title = LocalizationManager.getString("location");
                menu.add(1, R.id.location_holder, 1, title)
                        .setIcon(R.drawable.action_location).setTitle(title).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    private void registerBroadcastReceivers() {
        // Listens for a custom action string, which onReceive checks again.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED"));
    }

    private void unregisterBroadcastReceivers() {
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only an update of the localization package triggers updateFragment; other package
            // names are ignored.
            if (intent.getAction().equals("BROADCAST_EVENT_PACKAGE_UPDATE_INSTALLED")) {
                String packageName = intent.getStringExtra("BROADCAST_PARAM_PACKAGE_NAME");
                if (packageName.equals("android_i18n")) { //localization package
                    updateFragment();
                }
            }
        }
    };

    @Override
    public void saveInstanceState(Bundle outState) {
        // Stores the meglink, the alias name and the uuid; restoreInstanceState reads back the
        // same three keys.
        outState.putString("meglink", meglink);
        outState.putString("alias", alias.name());
        outState.putString("uuid", uuid);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // With no saved state, the fields keep whatever the constructor set.
        if (savedInstanceState != null) {
            meglink = savedInstanceState.getString("meglink");
            uuid = savedInstanceState.getString("uuid");
            String alString = savedInstanceState.getString("alias");
            // The alias is stored by name and resolved back to the enum, while meglink and uuid
            // are restored as plain strings.
            alias = DatabaseEntityHelper.resolveToDatabaseEntity(alString);
        }
    }

}
