/*
 * Each static method builds the adapter of one detail view section from a meglink and hands it
 * back unattached. Sections about the entity's own row only store the meglink, while the share and
 * note sections are single buttons whose clicks go to the adapter's click listeners manager. List
 * sections take their query and row entity from DetailViewSectionQueryFactory, so a section
 * without a query gets no adapter. The caller sets cursors and managers later; button clicks read
 * the manager only when they happen.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.view.View;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.sections.DescriptionInTextViewSectionAdapter;
import com.meldavo.detailview.sections.ImageSectionAdapter;
import com.meldavo.detailview.sections.ImageTitleSectionAdapter;
import com.meldavo.detailview.sections.SessionInfoSectionAdapter;
import com.meldavo.detailview.sections.SingleButtonAdapter;
import com.meldavo.detailview.sections.TitleSectionAdapter;
import com.meldavo.favorites.NotesManager;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.utils.MeglinkUtils;

/**
 * Builds the adapter of each detail view section for the entity of a meglink
 * ("meglink://ALIAS/uuid"). Adapters of the entity's own sections know the entity and uuid from
 * the meglink; list sections (locations, related items) know the entity of their rows.
 */
public class DetailViewSectionAdapterFactory {

    /**
     * The contact details of the entity (address, phones, fax, emails, websites; for attendees
     * also their social links), filled by ContactDetailAdapter.initContactDetails.
     */
    public static ContactDetailAdapter getContactDetailsSection(Context context, String meglink) {
        // The adapter starts with no cursor and empty column and view arrays, so it binds no
        // columns by name. What it shows depends on the elements set for the entity's alias below.
        ContactDetailAdapter adapter = new ContactDetailAdapter(context, R.layout.detail_view_contact_item, null, new String[0], new int[0], 0);
        adapter.setMeglink(meglink);
        DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        // A meglink that yields no alias still gets an adapter, but with no contact elements set.
        if (alias != null) {
            adapter.setContactDetailElements(alias);
        }
        return adapter;
    }

    public static DescriptionInTextViewSectionAdapter getDescriptionInTextViewSectionAdapter(Context context, String column) {
        return new DescriptionInTextViewSectionAdapter(context, column);
    }

    public static TitleSectionAdapter getTitleSection(Context context, String meglink) {
        // The title, session info, image and image title sections differ only in their adapter
        // class; each learns its entity and uuid from the meglink.
        TitleSectionAdapter adapter = new TitleSectionAdapter(context);
        adapter.setMeglink(meglink);
        return adapter;
    }

    public static SessionInfoSectionAdapter getSessionInfoSection(Context context, String meglink) {
        SessionInfoSectionAdapter adapter = new SessionInfoSectionAdapter(context);
        adapter.setMeglink(meglink);
        return adapter;
    }

    public static ImageSectionAdapter getImageSection(Context context, String meglink) {
        ImageSectionAdapter adapter = new ImageSectionAdapter(context);
        adapter.setMeglink(meglink);
        return adapter;
    }

    public static ImageTitleSectionAdapter getImageTitleSection(Context context, String meglink) {
        ImageTitleSectionAdapter adapter = new ImageTitleSectionAdapter(context);
        adapter.setMeglink(meglink);
        return adapter;
    }

    /** A share button that shares the entity (DetailViewActionListenerManager.onShareClickListener). */
    public static SingleButtonAdapter getShareSection(Context context, String meglink) {
        final SingleButtonAdapter adapter = new SingleButtonAdapter(context, LocalizationManager.getString("share"));
        adapter.setMeglink(meglink);
        adapter.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is looked up at click time, not when the section is built. A click
                // before a manager is set does nothing.
                if (adapter.getOnClickListenersManager() != null) {
                    adapter.getOnClickListenersManager().onShareClickListener();
                }
            }
        });
        return adapter;
    }

    /**
     * The entity's note, if it has one, above a button that opens the note editor
     * (DetailViewActionListenerManager.onNotesClickListener).
     */
    public static SingleButtonAdapter getNoteSection(Context context, String meglink) {
        DatabaseEntityAliases alias = MeglinkUtils.getDatabaseEntityAliasFromDetailViewMeglink(meglink);
        String uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        NotesManager notesManager = NotesManager.getInstance(context);
        // With no alias or uuid, hasNote is false and objectHasNote is never called. The button
        // then reads "add_a_note" and no note text is set.
        boolean hasNote = alias != null && uuid != null && notesManager.objectHasNote(alias, uuid);

        final SingleButtonAdapter adapter = new SingleButtonAdapter(context,
                LocalizationManager.getString(hasNote ? "view_note" : "add_a_note"));
        adapter.setMeglink(meglink);
        if (hasNote) {
            // The note body appears above the button only when a note exists; otherwise the
            // section is the button alone.
            adapter.setText(notesManager.getNoteBodyForItem(alias, uuid));
        }
        adapter.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getOnClickListenersManager() != null) {
                    adapter.getOnClickListenersManager().onNotesClickListener();
                }
            }
        });
        return adapter;
    }

    /**
     * The adapter of a list section: the locations (location text over booth number) or the
     * related items (rows like in the entity's list). Its rows' entity and query are the
     * section's (DetailViewSectionQueryFactory). Null for sections without rows of their own.
     */
    public static MegCursorAdapter getDetailViewSectionAdapter(Context context, String section, String meglink) {
        ListViewFragment.ListQueryProvider queryProvider = DetailViewSectionQueryFactory.getQueryForDetailViewSection(context, section, meglink);
        // No adapter is built when the section has no query. For example, the query factory
        // returns null for "share", "note", unknown sections and "session_info" of a non-session
        // entity.
        if (queryProvider == null || queryProvider.entity == null) {
            return null;
        }

        MegCursorAdapter adapter;
        if ("locations".equals(section)) {
            // Only BOOTH_LOCATION rows (the locations of a booth or product) have a booth_number
            // column. SESSION_LOCATION rows have just _id, uuid, annotation and row_top, so they
            // bind the title alone.
            if (queryProvider.entity == DatabaseEntityAliases.BOOTH_LOCATION) {
                adapter = new MegCursorAdapter(context, R.layout.detail_view_location_item, null,
                        new String[] { EntityColumns.ROW_TOP, EntityColumns.BOOTH_NUMBER }, new int[] { R.id.rowTitle, R.id.rowBottom }, 0);
            }
            else {
                adapter = new MegCursorAdapter(context, R.layout.detail_view_location_item, null,
                        new String[] { EntityColumns.ROW_TOP }, new int[] { R.id.rowTitle }, 0);
            }
        }
        else {
            // Related items reuse the list adapter of the rows' entity, with section headers
            // turned off and detail view mode on.
            CustomSimpleCursorAdapter listAdapter = AdapterFactory.adapterForId(context, queryProvider.entity);
            listAdapter.setQueryProvider(queryProvider);
            listAdapter.setDisplaySection(false, null);
            listAdapter.setIsInDetailView(true);
            adapter = listAdapter;
        }

        // Both branches keep the query and the rows' entity. For "related_products" of a booth,
        // for example, that entity is PRODUCT, not the booth shown.
        adapter.setQueryProvider(queryProvider);
        adapter.setDetailSectionEntity(queryProvider.entity);
        return adapter;
    }
}
