/*
 * Wraps one detail section's MegCursorAdapter in a single-item card. getView inflates the card
 * once, sets its margins and background by section name, and adds an optional footer and a bottom
 * shadow to an expanding list backed by the cursor adapter. Footer buttons carry the section name
 * as their tag. onClick reads that tag to route left and right presses to the
 * DetailViewActionListenerManager. setOnClickListenersManager must be called before any row or
 * footer button is clicked, because both handlers call the manager directly. Favourite state and
 * note existence are read from FavoritesManager and NotesManager when the footer is built.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.widget.ExpandableHeightListView;
import com.meldavo.widget.MegTextView;

/**
 * Shows a single detail section as a card.
 * <p/>
 * The content of the card is a list backed by the given MegCursorAdapter.
 * <p/>
 * Footer
 * <p/>
 * The footer is an optional section depending on the DetailSection type.
 * It can consist of one or two buttons.
 */
public class MegCardViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private Context context;
	/**
	 * Inner adapter that supplies the rows, the section name, and the entity and uuid that the
	 * footer and the click handlers use.
	 */
	private MegCursorAdapter cursorAdapter;
	/**
	 * Receives every row and footer-button action; it stays null until setOnClickListenersManager
	 * is called.
	 */
	private DetailViewActionListenerManager onClickListenersManager;

	public MegCardViewAdapter(Context context, MegCursorAdapter cursorAdapter)
	{
		this.context = context;
		this.cursorAdapter = cursorAdapter;
	}

	// the whole card is a single item
	@Override
	public int getCount()
	{
		return 1;
	}

	// always return null
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	// always return 0
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * A recycled convertView is returned unchanged, so layout, footer and adapter are set up only
	 * once for each created view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// configure views only if converView is null
		if (rowView == null)
		{
			rowView = inflater.inflate(R.layout.km_detail_view_card_layout, null);
			String section = cursorAdapter.getDetailSection();
			ViewGroup sectionLayout = (ViewGroup) rowView.findViewById(R.id.sectionLayout);
			configureSectionLayout(sectionLayout, section);

			ExpandableHeightListView listView = (ExpandableHeightListView) rowView.findViewById(R.id.card_view_list);
			// Only sections that enable a footer get one; the footer's content is chosen by the
			// section name in getCardViewFooterView.
			if(DetailViewSectionManager.isCardViewFooterEnabled(section))
			{
				View footerView = getCardViewFooterView(section);
				listView.addFooterView(footerView);
			}

			// add a bottom shadow when the section has neither footer nor shadow, and always for the header
			if ((!DetailViewSectionManager.isCardViewFooterEnabled(section) && !DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled(section)) || (section.equals("header")))
			{
				// Example: "header" gets this shadow even when its footer is enabled, while any
				// other section with a footer gets none.
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View shadow = layoutInflater.inflate(R.layout.km_detail_view_related_bottom_shadow, null);
				listView.addFooterView(shadow);
			}

			// Called after both footers are added, because ListView wraps the adapter to show
			// footers at this call, and older Android versions reject footers added after it.
			listView.setAdapter(cursorAdapter);
			listView.setOnItemClickListener(this);
			listView.setExpanded(true);
		}

		return rowView;
	}

	/**
	 * Forwards the clicked position together with the inner adapter so the manager can read that
	 * row; the manager must already be set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		onClickListenersManager.onListChildClickListener(getMegCursorAdapter(), position);
	}

	public MegCursorAdapter getMegCursorAdapter()
	{
		return cursorAdapter;
	}

	public void setOnClickListenersManager(DetailViewActionListenerManager manager)
	{
		onClickListenersManager = manager;
	}

	/**
	 * Used to configure the view based on which section you are under.
	 * Each section has its own layout "card" for the item and this method configures it for it's section.
	 */
	private void configureSectionLayout(ViewGroup sectionLayout, String section)
	{
		// margins: left/right, top/bottom
		if(section.equals("share") || section.equals("related_sessions") || section.equals("related_people"))
		{
			// Example: "related_people" gets 18 for left/right and 12 for top/bottom, while "note"
			// gets 0 and 12.
			sectionLayout.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(section,
					18, 12));
		}
		else
		{
			sectionLayout.setLayoutParams(DetailViewSectionManager.getCardViewLayoutParams(section,
					0, 12));
		}

		// set shadow to the view if the section is supposed to have a shadow
		if (DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled(section))
		{
			// Only sections with a body shadow get a drawable: "share" uses the no-header variant,
			// and every other section uses the body variant.
			Drawable drawable;
			if (section.equals("share"))
			{
				drawable = context.getResources().getDrawable(R.drawable.km_detail_section_no_header_background);
			}
			else
			{
				drawable = context.getResources().getDrawable(R.drawable.km_detail_section_body_background);
			}

			sectionLayout.setBackgroundDrawable(drawable);
		}
	}

/*-----------------------------------Footer start------------------------------------------*/

	private View getCardViewFooterView(String section)
	{
		// Inflates the footer and tints both labels and the right icon with the event's primary
		// color, then fills the buttons by section. Visibility is only ever set to VISIBLE here,
		// so any button a case does not touch keeps the layout's default.
		int cardFooterTextColor = CurrentEventConfigurationProvider.getEventPrimaryColor();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View footerView = inflater.inflate(R.layout.km_detail_view_card_footer, null, false);

		View leftButton = footerView.findViewById(R.id.detail_view_card_footer_left_button);
		View rightButton = footerView.findViewById(R.id.detail_view_card_footer_right_button);
		// Same id as rightIcon below, but looked up from footerView instead of rightButton.
		ImageView rightButtonImage = (ImageView) footerView.findViewById(R.id.right_button_icon);
		MegTextView leftTextView = (MegTextView) leftButton.findViewById(R.id.left_button_text);
		MegTextView rightTextView = (MegTextView) rightButton.findViewById(R.id.right_button_text);
		View dividerView = footerView.findViewById(R.id.detail_view_card_footer_divider);

		leftTextView.setTextColor(cardFooterTextColor);
		rightTextView.setTextColor(cardFooterTextColor);

		ImageView rightIcon = (ImageView) rightButton.findViewById(R.id.right_button_icon);
		rightIcon.setColorFilter(cardFooterTextColor);

		// set on click listeners for both the left and right buttons, and set the section type in the tag value
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		// The tag carries the section, so onClick can dispatch without keeping any per-button
		// state.
		leftButton.setTag(section);
		rightButton.setTag(section);

		switch (section)
		{
			case "header":
				// determine which information to fill in for the left button, if any
				DatabaseEntityHelper.DatabaseEntityAliases megLinkCode = cursorAdapter.getDetailSectionEntity();
				FavoritesManager favoritesManager = FavoritesManager.getInstance(context);

				// check if it's favoritable section
				if (isFavoritable(favoritesManager, megLinkCode))
				{
					addFavoriteButton(favoritesManager, leftButton, leftTextView, megLinkCode);
				}

				// set the right button to be locate button if this section is for booth or product
				if(megLinkCode == DatabaseEntityHelper.DatabaseEntityAliases.BOOTH || megLinkCode == DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT)
				{
					// Booth and product headers show the locate button and the divider; onClick
					// turns this press into a booth uuid for the map.
					dividerView.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.VISIBLE);
					rightTextView.setText(LocalizationManager.getString("detail_view_button_locate"));
				}

				// A favouritable booth keeps the layout's label placement, while other
				// favouritable entities get their label centred in the parent.
				if(isFavoritable(favoritesManager, megLinkCode) && megLinkCode != DatabaseEntityHelper.DatabaseEntityAliases.BOOTH)
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftTextView.getLayoutParams();
					layoutParams.addRule(RelativeLayout.RIGHT_OF, RelativeLayout.TRUE);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					leftTextView.setLayoutParams(layoutParams);
				}

				break;
			case "share":
				rightButton.setVisibility(View.VISIBLE);
				rightButtonImage.setImageResource(R.drawable.action_share);
				rightTextView.setText(LocalizationManager.getString("share"));
				break;
			case "session_info":
				// has add to calendar only
				rightButton.setVisibility(View.VISIBLE);
				rightButtonImage.setImageResource(R.drawable.action_add_to_calendar);
				rightTextView.setText(LocalizationManager.getString("add_to_calendar"));
				break;
			case "note":
				// add_note -> view_notes
				DatabaseEntityHelper.DatabaseEntityAliases dbEntity = cursorAdapter.getDetailSectionEntity();
				String uuid = cursorAdapter.getUuid();
				NotesManager notesManager = NotesManager.getInstance(context);
				// Decided once when the footer is built: an existing note shows "view", otherwise
				// "add".
				boolean noteExists = notesManager.objectHasNote(dbEntity, uuid);
				if (noteExists)
				{
					rightButtonImage.setImageResource(R.drawable.km_view_note_icon);
					rightTextView.setText(LocalizationManager.getString("view_note"));
				}
				else
				{
					rightButtonImage.setImageResource(R.drawable.action_add_to_contacts);
					rightTextView.setText(LocalizationManager.getString("add_a_note"));
				}

				rightButton.setVisibility(View.VISIBLE);
				break;
			case "contact_details":
				// add to contacts only
				rightButton.setVisibility(View.VISIBLE);
				rightButtonImage.setImageResource(R.drawable.action_add_to_contacts);
				rightTextView.setText(LocalizationManager.getString("add_to_contacts"));
				break;
			case "locations":
				// Only booth locations get a navigate button; for other entities the right button
				// is left as the layout had it.
				if(cursorAdapter.getDetailSectionEntity() == DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION)
				{
					rightButton.setVisibility(View.VISIBLE);
					rightButtonImage.setImageResource(R.drawable.navigate_icon);
					rightTextView.setText(LocalizationManager.getString("detail_view_button_navigate"));
				}
				break;
		}

		return footerView;
	}

	/**
	 * Dispatches first by button id, then by the section read from the tag. Only the header's left
	 * button and the right buttons of the six listed sections trigger any action.
	 */
	@Override
	public void onClick(View v)
	{
		String section = (String) v.getTag();
		int cursorRefreshInd = -1;

		if (v.getId() == R.id.detail_view_card_footer_left_button)
		{
			switch (section)
			{
				case "header":
					cursorRefreshInd = 0;
					break;
				default:
					cursorRefreshInd = -1;
					break;
			}

			switch (cursorRefreshInd)
			{
				case 0:
					// add/remove to favorites
					ImageView favoritesIndicator = (ImageView) v.findViewById(R.id.myplanIndicator);
					TextView leftTextView = (TextView) v.findViewById(R.id.left_button_text);
					// The returned flag is taken as the new favourite state and drives both the
					// indicator and the label.
					boolean isFavorited = onClickListenersManager.onFavoritesClickListener();
					if (isFavorited)
					{
						favoritesIndicator.setVisibility(View.VISIBLE);
						leftTextView.setText(LocalizationManager.getString("unfavorite"));
					}
					else
					{
						favoritesIndicator.setVisibility(View.GONE);
						leftTextView.setText(LocalizationManager.getString("favorite"));
					}
					break;
			}
		}
		else if(v.getId() == R.id.detail_view_card_footer_right_button)
		{
			switch (section)
			{
				case "share":
					onClickListenersManager.onShareClickListener();
					cursorRefreshInd = 1;
					break;
				case "session_info":
					onClickListenersManager.onAddToCalendarClickListener();
					cursorRefreshInd = 2;
					break;
				case "note":
					onClickListenersManager.onNotesClickListener();
					cursorRefreshInd = 3;
					break;
				case "contact_details":
					onClickListenersManager.onAddToContactsClickListener();
					cursorRefreshInd = 4;
					break;
				case "locations":
					// Navigation needs the uuid taken from the meglink; without one, the press
					// does nothing.
					Cursor cursor = cursorAdapter.getCursor();
					String uuid = cursorAdapter.getUuid();
					if(uuid != null)
					{
						onClickListenersManager.onNavigationClickListenerNew(cursor, uuid);
					}
					cursorRefreshInd = 5;
					break;
				case "header":
					// Moves to the first row, then reads the booth's own uuid for a booth or its
					// BOOTH column for a product, so both open a booth on the map.
					cursor = cursorAdapter.getCursor();
					cursor.moveToFirst();
					uuid = null;
					if(cursorAdapter.getDetailSectionEntity().equals(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH))
					{
						uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
					}
					else if(cursorAdapter.getDetailSectionEntity().equals(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT))
					{
						uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.BOOTH));
					}

					if(uuid != null)
					{
						onClickListenersManager.onShowBoothInMapClickListener(uuid);
					}
					cursorRefreshInd = 0;
					break;
				default:
					cursorRefreshInd = -1;
					break;
			}
		}
	}

	/**
	 * A null entity counts as not favouritable, so the manager is never asked about null.
	 */
	private boolean isFavoritable(FavoritesManager fm, DatabaseEntityHelper.DatabaseEntityAliases entity)
	{
		return entity != null && fm.entityCanBeAddedToFavorites(entity);
	}

	/**
	 * Shows the left button and its favourite layout, sets the indicator and label from stored
	 * state, then tints the indicator.
	 */
	private void addFavoriteButton(FavoritesManager favoritesManager, View leftButton, TextView leftTextView, DatabaseEntityHelper.DatabaseEntityAliases megDatabaseSectionEntity)
	{
		ImageView indicator = (ImageView) leftButton.findViewById(R.id.myplanIndicator);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.findViewById(R.id.favoriteLayout).setVisibility(View.VISIBLE);

		setIndicatorState(favoritesManager, indicator, megDatabaseSectionEntity, leftTextView);

		indicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
	}

	/**
	 * The indicator is only made VISIBLE when the item is favourited; otherwise it keeps the
	 * layout's default until onClick sets it to GONE.
	 */
	private void setIndicatorState(FavoritesManager favoritesManager, ImageView indicator, DatabaseEntityHelper.DatabaseEntityAliases megDatabaseSectionEntity, TextView leftTextView)
	{
		if (favoritesManager.itemIsInFavorites(megDatabaseSectionEntity, cursorAdapter.getUuid()))
		{
			indicator.setVisibility(View.VISIBLE);
			leftTextView.setText(LocalizationManager.getString("unfavorite"));
		}
		else
		{
			leftTextView.setText(LocalizationManager.getString("favorite"));
		}
	}


}
