/*
 * Binds each cursor row to a recycled list row view and styles it with the current event's colors.
 * getView lets the base adapter fill the mapped columns, then runs a fixed chain of configure
 * steps: section header, title, favorite star, icon, location tint, track, row bottom, note and
 * attachments. Most steps skip their work when the layout lacks the child view. setDisplaySection
 * caches the column indexes these steps read, and changeCursor calls it again for each new cursor.
 * A click on the star toggles the favorite, syncs the plan and rebinds the list.
 */
package com.meldavo.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.imagesmanager.ImageServiceActivityComponent;
import com.meldavo.imagesmanager.ImageServiceAdapterComponent;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.ngn.services.SyncMyplanService;
import com.meldavo.service.LoadImageManager;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.CustomCursorAdapterUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.TextRotated;
import com.meldavo.widget.URLImageParser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Also serves as a MEGAdapter that stands alone: getAdapterWithItemIndex returns this adapter and
 * decodeAdapterIndex passes indexes through unchanged.
 */
public class CustomSimpleCursorAdapter extends MegCursorAdapter implements View.OnClickListener, MEGAdapter {

	/**
	 * Called at the end of each getView that finishes without an exception, after every configure
	 * step, so the listener sees the finished row.
	 */
	public interface OnViewListener {
		void onGetView(int position, View view);
	}

	/**
	 * Cursor column indexes refreshed by setDisplaySection. A value of -1 means the column is
	 * absent or no cursor is set, and the matching configure step then hides or skips its view.
	 */
	private int sectionColumnIndex = -1;
	private int thumbImageColumnIndex = -1;
	private int documentsColumnIndex = -1;
	/**
	 * No initializer, so these stay 0 until setDisplaySection runs; configureTrack treats any
	 * value of 0 or less as a missing column.
	 */
	private int trackColorColumnIndex;
	private int trackNameColumnIndex;
	/**
	 * setDisplaySection sets both fields from the same argument. sectionColumnName selects the
	 * column to read, and sectionName becomes the fixed header text for row 0 when that row has no
	 * category of its own.
	 */
	private String sectionColumnName;
	private String sectionName;
	/**
	 * sectionValue holds the last raw category stored while binding. The session row bottom parses
	 * it as a database time and compares it with scrollSectionInMillis, which the caller supplies.
	 */
	private String sectionValue;
	private long scrollSectionInMillis;
	
	/**
	 * Theme drawable ids for the favorite star in its on and off states, resolved once in the
	 * constructor.
	 */
	private int myplanOnDrawableResource;
	private int myplanOffDrawableResource;
	
	boolean isDocument;
	boolean isLocationListItem;
	/**
	 * In KM mode, hides the top shadow and top line of the header on row 0.
	 */
	boolean hideFirstSectionTopShadow = true;
	private boolean cellSwipeEnabled;
	
	boolean isTrackListItem;
	protected Handler mHandler;
	private boolean displaySection;
	private boolean isFavoritesAdapter;
	private String imageUrlColumn = EntityColumns.MEG_TABLE_IMAGE_FULL_URL;

	/**
	 * Thumbnail cache keyed by image URL, used only when no adapterComponent is set. Entries are
	 * added here and never removed.
	 */
	protected Hashtable<String, BitmapDrawable> bitmapdrawableTable;

	/**
	 * The row currently being bound. addMarginsInTextCellLayout reads this field instead of taking
	 * a parameter, so it only refers to the right row during getView.
	 */
	private View view;
	private boolean displayRowBottom = false;
	private ImageServiceActivityComponent activityComponent;
	protected ImageServiceAdapterComponent adapterComponent;
	private ImageLoader imageLoader;
	private boolean isInDetailView = false;
	private boolean isStarInListEnabled;
	private OnViewListener onViewListener;
	private Context mContext;
	
	/**
	 * The Handler is built on the main looper and passed to LoadImageManager.loadImage. The star
	 * drawables are read from the theme's app-list style.
	 */
	public CustomSimpleCursorAdapter(Context context, int resource, Cursor cursor, String[] from, int[] to) {
		super(context, resource, cursor, from, to, 0);
		mContext = context;
		bitmapdrawableTable = new Hashtable<String, BitmapDrawable>();
		mHandler = new Handler(context.getMainLooper());
		myplanOnDrawableResource = StylesAndThemesUtils.getAppListResourceId(mContext, R.styleable.MEGAppList_listMyplanIconOn);
		myplanOffDrawableResource = StylesAndThemesUtils.getAppListResourceId(mContext, R.styleable.MEGAppList_listMyplanIconOff);
	}
	
	/**
	 * Returns 0 instead of propagating any exception thrown by the base lookup.
	 */
	@Override
	public long getItemId(int position) {
		long id = 0;
		try {
			id = super.getItemId(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * configureSectionForItem may move the shared cursor to the previous row, so each later step
	 * calls getItem(position) again before it reads columns.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			view = super.getView(position, convertView, parent);
			configureSectionForItem(view, position);
			configureTitleForItem(view, position);
			
			configureMyPlanForItem(view, position);
			// Document lists with icons enabled get a file-type icon. All other lists get a
			// thumbnail loaded from the image column.
			if (getIsDocument() && CurrentEventConfigurationProvider.isDocumentListIconsEnabled()) {
				configureIconImageForDocument(view, position);
			} else {
				configureIconImageForItem(view, position);
			}
			if (getIsLocationListItem()) {
				configureLocationListIconForItem(view);
			}
			configureTrackListBackgroundForItem(view);
			configureTrack(view, position);

			configureRowBottom(view, position);
			configureNote(view, position);
			// Attachment indicators are configured only outside KM mode.
			if (!EventsManager.getInstance().isKMApp()) {
				configureAttachments(view, position);
			}
			
			if (onViewListener != null) {
				onViewListener.onGetView(position, view);
			}
			return view;
		} catch (Exception e){
			e.printStackTrace();
		}
		return new View(mContext);	
	}
	
   	@Override
	public MEGAdapter getAdapterWithItemIndex(int position) {
		return this;
	}

	@Override
	public int decodeAdapterIndex(int index) {
		return index;
	}
	
	@Override
	public void initFrom(ContentValues cursorValues, Hashtable<String, Object> instanceObjects) {
		// do nothing
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Creates the image component only once, bound to R.id.icon. Later calls just update its
	 * top-item count and list view. A null activity component leaves any existing adapterComponent
	 * in place.
	 */
	@Override
   	public void setImageServiceComponents(AdapterView<?> listView, ImageServiceActivityComponent activityComponent, int topItems){
		this.activityComponent = activityComponent;
		if (activityComponent != null) {
			if(adapterComponent == null){
				adapterComponent = new ImageServiceAdapterComponent(activityComponent, listView, R.id.icon, topItems);
			}else{
				adapterComponent.setTopViews(topItems, listView);
			}
		}
	}

	/**
	 * The new cursor may have different columns, so every cached index is looked up again.
	 */
	@Override
    public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		setDisplaySection(displaySection, sectionColumnName);
    }
	
	/**
	 * The Integer position tag comes from configureMyPlanForItem. The current favorite state is
	 * read once, the icon is flipped right away, and the change is logged. Then exactly one of the
	 * add or remove branches runs, because both test the state from before the toggle.
	 */
	@Override
	public void onClick(View v){
		if (v.getId() == R.id.myplanIndicator || v.getId() == R.id.favoriteLayout) {
			Integer pos = (Integer) v.getTag();
			if (getQueryProvider() != null && getQueryProvider().entity != null && pos != null) {
				// getItem moves the adapter cursor to the clicked row before the UUID is read.
				Cursor c = (Cursor) getItem(pos);
				if (c != null && c.getCount() > 0) {
					try {
						String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
						boolean isFavorited = FavoritesManager.getInstance(mContext).itemIsInFavorites(getQueryProvider().entity, uuid);
						
						// The click can come from favoriteLayout, so the indicator is found
						// through the clicked view's parent.
						ImageView iv = (ImageView) ((ViewGroup) v.getParent()).findViewById(R.id.myplanIndicator);
						setMyPlanIcon(iv, !isFavorited);
						
						String[] uriParts=DatabaseUtils.getContentUri(getQueryProvider().entity).toString().split("/");
						String logEventFormat = "%s|meglink://%s/%s";
						LoggingUtils.logInAnalytics(mContext.getApplicationContext(), String.format(logEventFormat, !isFavorited ? "added_to_favorites" : "removed_from_favorites", uriParts[uriParts.length-1], uuid));

						if(!isFavorited){
				    		LoggingUtils.logEventInGA("List view", "Add to favorites", "(" + getQueryProvider().entity + "):" + uuid);
						}else{
				    		LoggingUtils.logEventInGA("List view", "Remove from favorites", "(" + getQueryProvider().entity + "):" + uuid);
						}

						if (!isFavorited) {
							FavoritesManager.getInstance(mContext).addItemToFavorites(getQueryProvider().entity, uuid);
							boolean sessionReminderEnabled = SessionReminderManager.getInstance(mContext).isSessionRemindersEnabled();
							// Reminders are tied to session entities, matched by whether the alias
							// name contains SESSION, and only when reminders are enabled.
							boolean isSessionEntity = getQueryProvider().entity.toString()
									.contains(DatabaseEntityAliases.SESSION.toString());

							if (isSessionEntity && sessionReminderEnabled) {
								SessionReminderManager.getInstance(mContext).createSessionReminders(uuid);
							}
						}
						
						if (isFavorited) {
							FavoritesManager.getInstance(mContext).removeItemFromFavorites(getQueryProvider().entity, uuid);

							boolean sessionReminderEnabled = SessionReminderManager.getInstance(mContext).isSessionRemindersEnabled();
							boolean isSessionEntity = getQueryProvider().entity.toString()
									.contains(DatabaseEntityAliases.SESSION.toString());
							if (isSessionEntity && sessionReminderEnabled) {
								SessionReminderManager.getInstance(mContext).deleteSessionReminder(uuid);
							}
						}

						// Pushes the plan if the user is logged in, refreshes the shortcuts bar,
						// then rebinds every row so all stars reflect the stored state. A
						// broadcast notifies other screens.
						SyncMyplanService.executePostMyPlanIfLoggedIn(mContext);
						KMShortcutsManager.getInstance(mContext).refreshKMShortcutsBarFavoritesItem();
						notifyDataSetChanged();

						FragmentUtils.sendFavoritesBroadcast(mContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
		} 
	}

	/**
	 * Runs only when setDisplayRowBottom(true) was called. Entities not listed in the switch leave
	 * their row-bottom views as they were last bound.
	 */
	private void configureRowBottom(View view, int position) {
		if (displayRowBottom) {
			Cursor c = (Cursor) getItem(position);
			switch (getQueryProvider().entity) {
				case BOOTH:
					configureRowBottomForBooth(view, c);
				break;
	
				case SESSION:
					configureRowBottomForSession(view, c);
				break;
	
				case RELATED_MODERATORS:
				case PERSON:
					configureRowBottomForPerson(view, c);
				break;
	
				case PRODUCT:
					configureRowBottomForProduct(view, c);
				break;
	
				case BRAND:
					configureRowBottomForBrand(view, c);
				break;
			}
		}
	}

	/**
	 * Counts locations across all booths of the brand. The text shows the first booth that has a
	 * location, and "more locations" appears when the total exceeds one. For example, two booths
	 * with one location each give a count of 2, so the subtext shows.
	 */
	private void configureRowBottomForBrand(View view, Cursor cursor) {
		int rowBottomId = R.id.rowBottomLocation;
		
		// Every part starts hidden because a recycled row keeps the state of its previous bind.
		View rowBottomLocationView = view.findViewById(R.id.km_list_location);
		TextView rowBottomTextView = (TextView) view.findViewById(rowBottomId);
		TextView rowBottomLocationSubtextTextView = (TextView) view.findViewById(R.id.rowBottomLocationSubtext);
		if (rowBottomLocationSubtextTextView != null) {
			rowBottomLocationSubtextTextView.setText(LocalizationManager.getString("more_locations"));
			rowBottomLocationSubtextTextView.setVisibility(View.GONE);
		}
		
		if (rowBottomLocationView != null) {
			rowBottomLocationView.setVisibility(View.GONE);
		}
		
		if (rowBottomTextView != null) {
			rowBottomTextView.setVisibility(View.GONE);
			
			String brandUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
			DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(mContext, brandUuid);
			Cursor boothsCursor = brandsQuery.toCursor(mContext);
			if (boothsCursor != null && boothsCursor.moveToFirst()) {
				int boothsCursorCount = 0;
				int locationCount = 0;
				try {
					// moveToFirst already consumed the first row, so the cursor is rewound to -1
					// and the while loop visits every booth.
					boothsCursor.moveToPosition(-1);
					while (boothsCursor.moveToNext()) {
						ContentValues boothContentValues = new ContentValues();
						DatabaseUtils.copyCursorToContentValues(boothsCursor, boothContentValues);
						if (boothContentValues != null) {
							String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);
							String[] projection = { EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION };
							DBQuery query = DBQueriesProvider.getBoothLocationQuery(mContext, boothUuid, EntityColumns.BOOTH, projection);
							Cursor locationCursor = query.toCursor(mContext);
							if (locationCursor != null && locationCursor.moveToFirst()) {
								locationCount += locationCursor.getCount();
								// Counts filled texts, not booths, so only the first booth with a
								// location sets the text.
								if (boothsCursorCount == 0) {
									ContentValues boothLocation = query.fromCursorToContentValues(locationCursor);
									configureRowBottomText(boothLocation, rowBottomTextView, rowBottomLocationView, cursor);
									boothsCursorCount++;
								}
							}
							// Each per-booth location cursor is closed inside the loop.
							if (locationCursor != null) {
								locationCursor.close();
							}
						}
					}
				} finally {
					if (boothsCursor != null) {
						boothsCursor.close();
					}
				}
				
				if (rowBottomLocationSubtextTextView != null && locationCount > 1) {
					rowBottomLocationSubtextTextView.setVisibility(View.VISIBLE);
				}
				boothsCursor.close();
			} else if (boothsCursor != null) {
				boothsCursor.close();
			}
		}
	}

	/**
	 * Builds "location title / booth number". For example, "Hall A" and "12" give "Hall A / 12",
	 * an empty title gives just "12", and if both are empty the text stays hidden. The entity,
	 * booth location values and row UUID are stored as view tags under end, booth_type and title.
	 */
	private void configureRowBottomText(ContentValues boothLocation, TextView rowBottomTextView, View rowBottomLocationView, Cursor c) {
		if (boothLocation != null) {
			String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
			String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
			ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(mContext, locationUuid, EntityColumns.UUID, false).toContentValues(mContext);
			if (location != null) {
				String locationTitle = location.getAsString(EntityColumns.ROW_TOP);
				StringBuilder sb = new StringBuilder();
				if (locationTitle != null && !TextUtils.isEmpty(locationTitle)) {
					sb.append(locationTitle);
				}
				
				if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
					if (!TextUtils.isEmpty(locationTitle)) {
						sb.append(" / ").append(boothNumber);
					} else {
						sb.append(boothNumber);
					}
				}
				
				if (sb.length() > 0) {
					rowBottomTextView.setText(sb.toString());
					rowBottomTextView.setVisibility(View.VISIBLE);
					if (rowBottomLocationView != null) {
						rowBottomLocationView.setVisibility(View.VISIBLE);
					}
					
					rowBottomTextView.setTag(R.id.end, getQueryProvider().entity);
					rowBottomTextView.setTag(R.id.booth_type, boothLocation);
					rowBottomTextView.setTag(R.id.title, c.getString(c.getColumnIndex(EntityColumns.UUID)));
				}
			}
		}
	}

	/**
	 * Outside KM mode, one text shows "start-end" plus row bottom, and a current-time marker may
	 * appear. KM mode fills separate speaker, time and location slots.
	 */
	private void configureRowBottomForSession(View view, Cursor c) {
		String time = null;
		Calendar startTime = null;
		String rowBottom = null;
		String speakers = null;
		
		if (c != null && !c.isClosed()) {
			if (!EventsManager.getInstance().isKMApp()) {
				// When speakers in lists are enabled, moderator titles replace the stored row
				// bottom text.
				if (CurrentEventConfigurationProvider.isShowSpeakersInListEnabled()) {
					rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.MODERATOR_TITLES));
				} else {
					rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.ROW_BOTTOM));
				}
			} else {
				rowBottom = c.getString(c.getColumnIndex(EntityColumns.SESSION.ROW_BOTTOM));
				speakers = c.getString(c.getColumnIndex(EntityColumns.SESSION.MODERATOR_TITLES));
			}
			
			String startTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH));
			String endTimeString = c.getString(c.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH));
			// A time range is built only when both epochs are present. With an hour-and-minute
			// pattern it reads, for example, "09:00-10:30".
			if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {
				startTime = DateTimeUtils.parseDatabaseTimeToCalendar(startTimeString);
				Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(endTimeString);
				StringBuilder sb = new StringBuilder();
				sb.append(DateFormat.format(DateTimeUtils.getSessionTimePattern(mContext), startTime)).append("-").append(DateFormat.format(DateTimeUtils.getSessionTimePattern(mContext), endTime));				
				time = sb.toString();
			}
		}

		if (!EventsManager.getInstance().isKMApp()) {
			TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
			
			// Without a time range the whole text hides, even when a row bottom value exists.
			if (rowBottomTextView != null && time != null) {
				rowBottomTextView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(rowBottom)) {
					time = time.concat(", ").concat(rowBottom);
				}
				rowBottomTextView.setText(time);
			} else if (rowBottomTextView != null) {
				rowBottomTextView.setVisibility(View.GONE);
			}
			
			// Any parse failure in this block is caught here and leaves the marker as it was.
			try {
				long currentTimeMillis = System.currentTimeMillis();
				String currentDate = DateTimeUtils.getFormattedDate(mContext, currentTimeMillis);
				
				if(startTime != null){
					long startDateMillis = startTime.getTimeInMillis();
					String startDate = DateTimeUtils.getFormattedDate(mContext, startDateMillis);
					
					// Both values are formatted with the section pattern so the row's section and
					// the scrolled-to section compare as equal strings.
					String sectionValueString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(mContext), DateTimeUtils.parseDatabaseTimeToCalendar(getSectionValue()));
					String scrollSectionValueString = (String) DateFormat.format(DateTimeUtils.getSessionSectionTimePattern(mContext), DateTimeUtils.parseDatabaseTimeToCalendar(Long.toString(getScrollSectionInMillis())));
					
					View currentTimeIndicator = view.findViewById(R.id.currentTimeIndicator);
					if (currentTimeIndicator != null) {
						currentTimeIndicator.setVisibility(View.GONE);
						// The marker shows when the session starts later today and its section
						// matches the scroll section.
						if (currentTimeMillis < startDateMillis && currentDate.equals(startDate) && sectionValueString.equals(scrollSectionValueString)) {
							currentTimeIndicator.setVisibility(View.VISIBLE);
							currentTimeIndicator.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
						}
					}
				}
			} catch(Exception e) {
				System.out.println("Invalid long");
			}
		} else {
			// KM mode has three slots, for speakers, time and location, each shown only for
			// non-empty text, and hidden otherwise, since a reused row view keeps the visibility
			// of its last bind. The top margin is added when any slot has text.
			if (!TextUtils.isEmpty(speakers) || !TextUtils.isEmpty(time) || !TextUtils.isEmpty(rowBottom)) {
				addTopMarginInRowBottomLayout(view);
			}
			
			View rowBottomSpeakerView = view.findViewById(R.id.km_list_speakers_or_position);
			if (rowBottomSpeakerView != null && !TextUtils.isEmpty(speakers)) {
				rowBottomSpeakerView.setVisibility(View.VISIBLE);
				TextView rowBottomSpeakerTextView = (TextView) view.findViewById(R.id.rowBottomSpeakerOrPosition);
				if (rowBottomSpeakerTextView != null) {
					rowBottomSpeakerTextView.setText(speakers);
				}
			} else if (rowBottomSpeakerView != null) {
				rowBottomSpeakerView.setVisibility(View.GONE);
			}
			
			View rowBottomTimeView = view.findViewById(R.id.km_list_time_or_company);
			if (rowBottomTimeView != null && !TextUtils.isEmpty(time)) {
				rowBottomTimeView.setVisibility(View.VISIBLE);
				TextView rowBottomTimeTextView = (TextView) view.findViewById(R.id.rowBottomTimeOrCompany);
				if (rowBottomTimeTextView != null) {
					rowBottomTimeTextView.setText(time);
				}
			} else if (rowBottomTimeView != null) {
				rowBottomTimeView.setVisibility(View.GONE);
			}
			
			View rowBottomLocationView = view.findViewById(R.id.km_list_location);
			if (rowBottomLocationView != null && !TextUtils.isEmpty(rowBottom)) {
				rowBottomLocationView.setVisibility(View.VISIBLE);
				TextView rowBottomLocationTextView = (TextView) view.findViewById(R.id.rowBottomLocation);
				if (rowBottomLocationTextView != null) {
					rowBottomLocationTextView.setText(rowBottom);
				}
			} else if (rowBottomLocationView != null) {
				rowBottomLocationView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The HTML description is converted to plain trimmed text and shown on up to two lines.
	 */
	private void configureRowBottomForProduct(View view, Cursor c) {
		TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
		String productDescription = null;
		if (c != null && !c.isClosed()) {
			productDescription = c.getString(c.getColumnIndex(EntityColumns.DESCRIPTION));
			if (productDescription != null) {
				String formattedDescription = Utils.getDescriptionToSupportedHtmlFormat(mContext, productDescription);
				formattedDescription = Utils.removeStyleFromDescription(formattedDescription);
				URLImageParser p = new URLImageParser(mContext, rowBottomTextView);
				CharSequence sequence = Html.fromHtml(formattedDescription, p, new HtmlToTextViewTagHandler());
				SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
				productDescription = strBuilder.toString().trim();
			}
		}
		if (rowBottomTextView != null && !TextUtils.isEmpty(productDescription) && !TextUtils.isEmpty(productDescription)) {
			rowBottomTextView.setVisibility(View.VISIBLE);
			rowBottomTextView.setText(productDescription);
			rowBottomTextView.setSingleLine(false);
			rowBottomTextView.setMaxLines(2);
			addTopMarginInRowBottomLayout(view);
		} else if (rowBottomTextView != null) {
			rowBottomTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Outside KM mode only the position shows. KM mode also reads the company and reuses the
	 * session slots with their speaker and time icons hidden.
	 */
	private void configureRowBottomForPerson(View view, Cursor c) {
		String rowBottom = "";
		String company = "";
		if (c != null && !c.isClosed()) {
			rowBottom = c.getString(c.getColumnIndex(EntityColumns.POSITION));
			try {
				if(EventsManager.getInstance().isKMApp()){
					company = c.getString(c.getColumnIndex(EntityColumns.COMPANY));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		if (!EventsManager.getInstance().isKMApp()) {
			TextView rowBottomTextView = (TextView) view.findViewById(R.id.rowBottom);
			
			if (rowBottomTextView != null && !TextUtils.isEmpty(rowBottom)) {
				rowBottomTextView.setVisibility(View.VISIBLE);
				rowBottomTextView.setText(rowBottom);
			} else if (rowBottomTextView != null) {
				rowBottomTextView.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(rowBottom) || !TextUtils.isEmpty(company)) {
				addTopMarginInRowBottomLayout(view);
			}

			View rowBottomPositionView = view.findViewById(R.id.km_list_speakers_or_position);
			if (rowBottomPositionView != null && !TextUtils.isEmpty(rowBottom)) {
				rowBottomPositionView.setVisibility(View.VISIBLE);
				
				ImageView speakerIcon = (ImageView) view.findViewById(R.id.speaker_icon);
				if (speakerIcon != null) {
					speakerIcon.setVisibility(View.GONE);
				}
				
				TextView rowBottomPositionTextView = (TextView) view.findViewById(R.id.rowBottomSpeakerOrPosition);
				if (rowBottomPositionTextView != null) {
					rowBottomPositionTextView.setText(rowBottom);
				}
			} else if (rowBottomPositionView != null) {
				rowBottomPositionView.setVisibility(View.GONE);
			}
			
			View rowBottomCompanyView = view.findViewById(R.id.km_list_time_or_company);
			if (rowBottomCompanyView != null && !TextUtils.isEmpty(company)) {
				rowBottomCompanyView.setVisibility(View.VISIBLE);
				
				ImageView timeIcon = (ImageView) view.findViewById(R.id.time_icon);
				if (timeIcon != null) {
					timeIcon.setVisibility(View.GONE);
				}
				
				TextView rowBottomCompanyTextView = (TextView) view.findViewById(R.id.rowBottomTimeOrCompany);
				if (rowBottomCompanyTextView != null) {
					rowBottomCompanyTextView.setText(company);
				}
			} else if (rowBottomCompanyView != null) {
				rowBottomCompanyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Outside KM mode the location text goes into rowBottom, and in KM mode into
	 * rowBottomLocation. "more locations" shows when the booth has more than one location row.
	 */
	private void configureRowBottomForBooth(View view, Cursor c) {
		int rowBottomId;
		if (!EventsManager.getInstance().isKMApp()) {
			rowBottomId = R.id.rowBottom;
		} else {
			rowBottomId = R.id.rowBottomLocation;
		}

		View rowBottomLocationView = view.findViewById(R.id.km_list_location);
		TextView rowBottomTextView = (TextView) view.findViewById(rowBottomId);
		TextView rowBottomLocationSubtextTextView = (TextView) view.findViewById(R.id.rowBottomLocationSubtext);
		if (rowBottomLocationSubtextTextView != null) {
			rowBottomLocationSubtextTextView.setText(LocalizationManager.getString("more_locations"));
			rowBottomLocationSubtextTextView.setVisibility(View.GONE);
		}

		if (rowBottomLocationView != null) {
			rowBottomLocationView.setVisibility(View.GONE);
		}

		if (rowBottomTextView != null) {
			rowBottomTextView.setVisibility(View.GONE);
			
			String boothUuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
			String[] projection = { EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION };
			DBQuery query = DBQueriesProvider.getBoothLocationQuery(mContext, boothUuid, EntityColumns.BOOTH, projection);
			Cursor locationCursor = query.toCursor(mContext);
			if (locationCursor != null && locationCursor.moveToFirst()) {
				boolean multipleLocations = locationCursor.getCount() > 1;
				if (rowBottomLocationSubtextTextView != null && multipleLocations){
					rowBottomLocationSubtextTextView.setVisibility(View.VISIBLE);
				}
			}
			
			ContentValues boothLocation = query.fromCursorToContentValues(locationCursor);
			if (locationCursor != null) {
				locationCursor.close();
			}
			
			if (boothLocation != null) {
				String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
				String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
				ContentValues location = DBQueriesProvider.getLocationFirstRowQuery(mContext, locationUuid, EntityColumns.UUID, false).toContentValues(mContext);
				if (location != null) {
					String locationTitle = location.getAsString(EntityColumns.ROW_TOP);
					StringBuilder sb = new StringBuilder();
					if (locationTitle != null && !TextUtils.isEmpty(locationTitle)) {
						sb.append(locationTitle);
					}

					if (boothNumber != null && !TextUtils.isEmpty(boothNumber)) {
						if (!TextUtils.isEmpty(locationTitle)) {
							sb.append(" / ").append(boothNumber);
						} else {
							sb.append(boothNumber);
						}
					}
					
					if (sb.length() > 0) {
						rowBottomTextView.setText(sb.toString());
						rowBottomTextView.setVisibility(View.VISIBLE);
						if (rowBottomLocationView != null) {							
							rowBottomLocationView.setVisibility(View.VISIBLE);
						}						

						rowBottomTextView.setTag(R.id.end, getQueryProvider().entity);
						rowBottomTextView.setTag(R.id.booth_type, boothLocation);
						rowBottomTextView.setTag(R.id.title, c.getString(c.getColumnIndex(EntityColumns.UUID)));
					}
				}
			}
		}
	}

	/**
	 * Tints the location icon with the event's primary color.
	 */
	private void configureLocationListIconForItem(View view) {
		ImageView location_image = (ImageView) view.findViewById(R.id.location_image);
		if (location_image != null) {
			location_image.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}
	}

	/**
	 * Paints the track item background with the event's primary color.
	 */
	private void configureTrackListBackgroundForItem(View view) {
		View trackListItem = view.findViewById(R.id.track_list_item);
		if (trackListItem != null) {
			trackListItem.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
		}
	}

	/**
	 * The attachment icon shows only when the documents column exists and is non-empty for the
	 * row.
	 */
	private void configureAttachments(View view, int position) {
		ImageView attachmentIndicator = (ImageView) view.findViewById(R.id.attachment_indicator);
		if (attachmentIndicator != null) {
			attachmentIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
			if (documentsColumnIndex >= 0) {
				Cursor c = (Cursor) getItem(position);
				String documents = c.getString(documentsColumnIndex);
				if (!TextUtils.isEmpty(documents)) {
					attachmentIndicator.setVisibility(View.VISIBLE);
				} else {
					attachmentIndicator.setVisibility(View.GONE);
				}
			} else {
					attachmentIndicator.setVisibility(View.GONE);
			}	
		}
	}

	/**
	 * Note visibility is left unchanged when the query has no entity.
	 */
	private void configureNote(View view, int position) {
		ImageView noteIndicator = (ImageView) view.findViewById(R.id.note_indicator);
		if (noteIndicator != null) {
			noteIndicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
			Cursor c = (Cursor) getItem(position);
			String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
			DatabaseEntityAliases entity = getQueryProvider().entity;
			if (entity != null) {
				if (NotesManager.getInstance(mContext).objectHasNote(entity, uuid)) {
					noteIndicator.setVisibility(View.VISIBLE);
				} else {
					noteIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The track color is stored as a decimal ARGB int string. For example, "-65536" is 0xFFFF0000,
	 * opaque red. A non-numeric value throws, and getView's catch then blanks the row.
	 */
	private void configureTrack(View view, int position) {
		View track = view.findViewById(R.id.trackColor);
		if (track != null) {
				Cursor c = (Cursor) getItem(position);

				String trackColor = null;
				if (trackColorColumnIndex > 0) {
					trackColor = c.getString(trackColorColumnIndex);
					if (TextUtils.isEmpty(trackColor)) {
						configureTrackHiddenState(track);
					} else {					
						track.setVisibility(View.VISIBLE);
						int color = Integer.parseInt(trackColor);
						track.setBackgroundColor(color);
					}
				}

				if (trackNameColumnIndex > 0) {
					String trackName = c.getString(trackNameColumnIndex);
					if (TextUtils.isEmpty(trackName)) {
						trackName = "";
					}
					// A rotated label gets text only when a color was read. Its foreground
					// contrasts with the track color, and KM mode always uses white.
					if (track instanceof TextRotated) {
						if (trackColor != null) {
							int color = ColorUtils.getMatchingForegroundColorForBackgroundColor(trackColor);
							if (EventsManager.getInstance().isKMApp()) {
								color = mContext.getResources().getColor(android.R.color.white);
							}
							((TextRotated) track).setText(trackName, color);
						}
					} else if (track instanceof TextView) {
						((TextView) track).setText(trackName);
					}
				}

				// If either track column is missing, the track is hidden, which overrides any
				// visibility set above.
				if (trackNameColumnIndex <= 0 || trackColorColumnIndex <= 0) {
					configureTrackHiddenState(track);
				}
		}
	}

	/**
	 * For KM sessions the track is INVISIBLE so it keeps its space and rows stay aligned.
	 * Everything else uses GONE.
	 */
	private void configureTrackHiddenState(View track) {
		if (!EventsManager.getInstance().isKMApp()) {
			track.setVisibility(View.GONE);
		} else {
			switch (getQueryProvider().entity) {
				case SESSION:
					track.setVisibility(View.INVISIBLE);
				break;
				default:
					track.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Maps the file type pdf, video, image or audio to a tinted icon. Any other or null type hides
	 * the icon.
	 */
	private void configureIconImageForDocument(View view, int position) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		if (icon != null) {
			Cursor c = (Cursor) getItem(position);
			int image = 0;
			String filetype = c.getString(getCursor().getColumnIndex(EntityColumns.FILETYPE));
			if (filetype != null) {
				if (filetype.equals("pdf")) {
					image = R.drawable.menu_icons_pdf;
				} else if (filetype.equals("video")) {
					image = R.drawable.menu_icons_video;
				} else if (filetype.equals("image")) {
					image = R.drawable.menu_icons_image;
				} else if (filetype.equals("audio")) {
					image = R.drawable.menu_icons_audio;
				}

				if(image != 0) {
					icon.setVisibility(View.VISIBLE);
					icon.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(), PorterDuff.Mode.SRC_IN);
					icon.setImageResource(image);
				} else {
					icon.setVisibility(View.GONE);
				}
			} else {
				icon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The icon starts hidden and appears only once an image is set. KM person rows get a 64dp icon
	 * with a circular mask over it.
	 */
	private void configureIconImageForItem(View view, int position) {
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		ImageView iconCircularMask = (ImageView) view.findViewById(R.id.icon_circular_mask);
		View iconLayout = view.findViewById(R.id.icon_layout);
		
		if (icon != null) {
			icon.setVisibility(View.GONE);
			if (iconLayout != null) {
				iconLayout.setVisibility(View.INVISIBLE);
			}
			
			DatabaseEntityAliases alias = getQueryProvider().entity;
			
			if (iconLayout != null && iconCircularMask != null && EventsManager.getInstance().isKMApp() && DatabaseEntityHelper.isPersonEntity(alias)) {
				iconLayout.setVisibility(View.VISIBLE);
				iconCircularMask.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(64, mContext), Utils.dpToPx(64, mContext));
				icon.setLayoutParams(iconLayoutParams);
				
				RelativeLayout.LayoutParams maskLayoutParams = new RelativeLayout.LayoutParams(Utils.dpToPx(64, mContext), Utils.dpToPx(64, mContext));
				iconCircularMask.setLayoutParams(maskLayoutParams);
			}

			if (thumbImageColumnIndex >= 0) {
				Cursor c = (Cursor) getItem(position);
				String imageUrl = c.getString(thumbImageColumnIndex);

				if (adapterComponent != null) {
					// When the component has no cached image for the URL, it queues a request tied
					// to this position.
					boolean applied = adapterComponent.applyCachedImage(imageUrl, view, alias);
					if (!applied) {
						adapterComponent.addManagedImageRequest(imageUrl, position);
					}
				} else {
					BitmapDrawable bitmapDrawable = null;
					if(!TextUtils.isEmpty(imageUrl)) {
						bitmapDrawable = bitmapdrawableTable.get(imageUrl);
					}
					if (bitmapDrawable == null) {
						// When loadImage returns null, the icon stays hidden for this bind.
						Bitmap bitmap = LoadImageManager.loadImage(mContext, imageUrl, mHandler, 0, true);
						if (bitmap != null) {
							bitmapDrawable = new BitmapDrawable(bitmap);
							bitmapdrawableTable.put(imageUrl, bitmapDrawable);
						}
					}
					
					if (bitmapDrawable != null) {
						icon.setVisibility(View.VISIBLE);
						if (iconLayout != null) {
							iconLayout.setVisibility(View.VISIBLE);
						}
						icon.setImageDrawable(bitmapDrawable);
					}
				}
			} else {
				// Without an image column, the shared helper decides the hidden state per entity.
				CustomCursorAdapterUtils.configureListIconHiddenState(icon, iconLayout, alias);
			}
		}
	}

    /**
     * Outside KM mode, titles are black. In KM mode the cell margins are adjusted, and NODE rows
     * get a localized label.
     */
    private void configureTitleForItem(View view, int position) {
		TextView titleTextView = (TextView) view.findViewById(R.id.rowTitle);
		if (titleTextView != null) {
			if (!EventsManager.getInstance().isKMApp()) {
				titleTextView.setTextColor(mContext.getResources().getColor(android.R.color.black));
			} else {
				
				DatabaseEntityAliases alias = getQueryProvider().entity;
				configureTextCellLayout(alias);
				
				switch (alias) {
				case NODE:
					configureNodeTitleForItem(position, titleTextView);
					break;

				}
			}
        }
	}

    /**
     * The label packs languages as "de|en|fr". Pattern.quote is needed because | is alternation in
     * a regex. For example, "Halle|Hall|Salle" with language "en" shows "Hall". If neither the app
     * language nor the default language matches, the title keeps its base-bound text.
     */
    private void configureNodeTitleForItem(int position, TextView titleTextView) {
    	Cursor c = (Cursor) getItem(position);
    	String label = c.getString(c.getColumnIndex(EntityColumns.LABEL));
    	String[] localizedLabels =label.split(Pattern.quote("|"));
    	HashMap<String, String> hashMapLabel = new HashMap<String, String>();
    	
    	if (localizedLabels.length > 0) {
    		hashMapLabel.put("de", localizedLabels[0]);
    	}
    	
    	if (localizedLabels.length > 1) {
    		hashMapLabel.put("en", localizedLabels[1]);
    	}
    	
    	if (localizedLabels.length > 2) {
    		hashMapLabel.put("fr", localizedLabels[2]);
    	}
    	
    	String currentLanguage = mContext.getResources().getString(R.string.language).toLowerCase();
    	if (hashMapLabel.containsKey(currentLanguage)) {
    		titleTextView.setText(hashMapLabel.get(currentLanguage));
    	} else {
    		if (hashMapLabel.containsKey(CurrentEventConfigurationProvider.getDefaultLanguageId())) {
    			titleTextView.setText(hashMapLabel.get(CurrentEventConfigurationProvider.getDefaultLanguageId()));
    		}
    	}
	}

	/**
	 * Applies 18/20dp margins when the star is disabled, and for news and product categories even
	 * when it is enabled.
	 */
	private void configureTextCellLayout(DatabaseEntityAliases alias) {
		if (!isStarInListEnabled()) {
			addMarginsInTextCellLayout(18, 20, 18, 20);
		} else {
			switch (alias) {
				case EVENT_NEWS:
				case PRODUCT_CATEGORY:
					addMarginsInTextCellLayout(18, 20, 18, 20);
					break;
			}
		}
	}
	
    /**
     * Adds a 6dp top margin. This assumes row_bottom_item sits in a LinearLayout.
     */
    public void addTopMarginInRowBottomLayout(View view){
    	View rowBottomLayout = view.findViewById(R.id.row_bottom_item);
		if (rowBottomLayout != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowBottomLayout.getLayoutParams();
			params.setMargins(0, Utils.dpToPx(6, mContext), 0, 0);
			rowBottomLayout.setLayoutParams(params);
		}
    }
	
	/**
	 * Works on the field view, the row being bound, and converts each dp value to pixels.
	 */
	private void addMarginsInTextCellLayout(int left, int top, int right, int bottom) {
		View cellTextLayout = view.findViewById(R.id.cell_text_layout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cellTextLayout.getLayoutParams();
		params.setMargins(Utils.dpToPx(left, mContext), Utils.dpToPx(top, mContext), Utils.dpToPx(right, mContext), Utils.dpToPx(bottom, mContext));
		cellTextLayout.setLayoutParams(params);
	}
	
    /**
     * Tags the favorite layout, icon and star with the position that onClick reads back. In KM
     * mode the star itself gets no listener, and its background image is shown.
     */
    private void configureMyPlanForItem(View view, int position) {
    	View favoriteView = view.findViewById(R.id.favoriteLayout);
		if (favoriteView != null) {
			favoriteView.setOnClickListener(this);
			favoriteView.setTag(Integer.valueOf(position));
		}
		ImageView myplanView = (ImageView) view.findViewById(R.id.myplanIndicator);
		ImageView myplanViewBackground = (ImageView) view.findViewById(R.id.myplanIndicatorBackground);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		
		if (getQueryProvider() != null && getQueryProvider().entity != null) {
			boolean canBeFavorited = FavoritesManager.getInstance(mContext).entityCanBeAddedToFavorites(getQueryProvider().entity);
			if (myplanView != null) {
				if (canBeFavorited) {
					if (isStarInListEnabled()) {
						Cursor c = (Cursor) getItem(position);
						String uuid = c.getString(c.getColumnIndex(EntityColumns.UUID));
						myplanView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
						
						boolean isFavorited = FavoritesManager.getInstance(mContext).itemIsInFavorites(getQueryProvider().entity, uuid);
						myplanView.setVisibility(View.VISIBLE);
						if (EventsManager.getInstance().isKMApp()) {
							myplanViewBackground.setVisibility(View.VISIBLE);
						}
						setMyPlanIcon(myplanView, isFavorited);
					
						icon.setOnClickListener(this);
						icon.setTag(Integer.valueOf(position));
						
						if (!EventsManager.getInstance().isKMApp()) {
							myplanView.setOnClickListener(this);
						}
						myplanView.setTag(Integer.valueOf(position));
					} else {		
						myplanView.setVisibility(View.GONE);
						if (favoriteView != null) {
							favoriteView.setVisibility(View.GONE);
						}
					}
				} else {
					myplanView.setVisibility(View.GONE);
					if (favoriteView != null) {
						favoriteView.setVisibility(View.GONE);
					}
				}
			}
		}
    }

	/**
	 * A header shows when the row's category differs from the previous row's, ignoring case. For
	 * example, rows "Mon", "Mon", "Tue" get headers at positions 0 and 2. For the recommended
	 * column, only row 0 shows the localized "recommendation" header.
	 */
	private void configureSectionForItem(View listItem, int position) {
		View listCategory = listItem.findViewById(R.id.list_category_item);
		View listItemDivider = listItem.findViewById(R.id.km_list_divider);
		String category = null;
		
		if (listCategory != null) {
			if (listItemDivider != null) {
				listItemDivider.setVisibility(View.VISIBLE);
			}
			
			if (!EventsManager.getInstance().isKMApp()) {
				listCategory.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
			} else {
				// In KM mode the header's top shadow and line hide on row 0 when
				// hideFirstSectionTopShadow is set.
				int topShadowVisibility = position == 0 && hideFirstSectionTopShadow ? View.GONE : View.VISIBLE; 
				listCategory.findViewById(R.id.km_list_category_top_shadow).setVisibility(topShadowVisibility);
				listCategory.findViewById(R.id.km_list_category_top_line).setVisibility(topShadowVisibility);
			}
			
			if (displaySection && !TextUtils.isEmpty(sectionColumnName) && sectionColumnIndex >= 0) {
				if (EntityColumns.SESSION.RECOMMENDED.equals(sectionColumnName)) {
					if (position == 0) {
						category = LocalizationManager.getString("recommendation");
					}
				} else {
					Cursor c = (Cursor) getItem(position);
					category = c.getString(sectionColumnIndex);
					if (!TextUtils.isEmpty(category)) {

						// Stores the raw value for the session current-time check that runs later
						// in the same getView.
						setSectionValue(category);
						category = convertSectionValue(category);
						
						String categoryPrev = "";
						if (position > 0) {
							// This moves the shared cursor to the previous row.
							Cursor previousCursor = (Cursor) getItem(position-1);
							categoryPrev = previousCursor.getString(sectionColumnIndex);
							if (!TextUtils.isEmpty(categoryPrev)) {
								categoryPrev = convertSectionValue(categoryPrev);
							}
						}
						
						if(category.equalsIgnoreCase(categoryPrev)) {
							category = null;
						}
					}
				}
			}

			if (TextUtils.isEmpty(category)) {
				// A row with no category still shows sectionName as a header on row 0, and hides
				// the divider there.
				if(!TextUtils.isEmpty(sectionName) && position == 0){
					listCategory.setVisibility(View.VISIBLE);
					if (listItemDivider != null) {
						listItemDivider.setVisibility(View.GONE);
					}
					((TextView) listCategory.findViewById(android.R.id.text1)).setText(convertSectionValue(sectionName));
					setSectionTextColor(listCategory);
				} else {
					listCategory.setVisibility(View.GONE);
					if (listItemDivider != null) {
						// In a detail view the first row shows no divider.
						if (getIsInDetailView() && position == 0) {
							listItemDivider.setVisibility(View.GONE);
						} else {
							listItemDivider.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				listCategory.setVisibility(View.VISIBLE);
				if (listItemDivider != null) {
					listItemDivider.setVisibility(View.GONE);
				}
				((TextView) listCategory.findViewById(android.R.id.text1)).setText(category);
				setSectionTextColor(listCategory);
			}
		}
	}

	private void setSectionTextColor(View listCategory) {
		if (!EventsManager.getInstance().isKMApp()) {
			((TextView) listCategory.findViewById(android.R.id.text1)).setTextColor(CurrentEventConfigurationProvider.getEventFontColor());
		} else {
			((TextView) listCategory.findViewById(android.R.id.text1)).setTextColor(mContext.getResources().getColor(R.color.km_list_header_font_color));
		}   
	}
	
    /**
     * In the off state outside KM mode, visibility is left unchanged. In KM mode the off star is
     * hidden instead.
     */
    private void setMyPlanIcon(ImageView v, boolean isMyPlan) {
		if (isMyPlan) {	
			v.setImageResource(myplanOnDrawableResource);
			v.setVisibility(View.VISIBLE);
		} else {
			if(!EventsManager.getInstance().isKMApp()){
				v.setImageResource(myplanOffDrawableResource);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The same string is both the column to read and the row-0 header text. The image column comes
	 * from setImageUrlColumn, so that setter must run before this call, except for news, which
	 * always uses IMAGE_URL.
	 */
	public void setDisplaySection(boolean displaySection, String sectionName) {
		this.displaySection = displaySection;
		this.sectionColumnName = sectionName;
		this.sectionName = sectionName;
		
		if (getCursor() != null) {
			if (displaySection && !TextUtils.isEmpty(sectionName)) {
				// sectionColumnIndex keeps its previous value when sections are turned off;
				// configureSectionForItem also checks displaySection.
				sectionColumnIndex= getCursor().getColumnIndex(sectionName);
			}

			if (getQueryProvider() != null) {
				if (getQueryProvider().entity.toString().equalsIgnoreCase(DatabaseEntityAliases.EVENT_NEWS.toString())) {
					thumbImageColumnIndex= getCursor().getColumnIndex(EntityColumns.IMAGE_URL);
				} else {
					thumbImageColumnIndex= getCursor().getColumnIndex(imageUrlColumn);
				}
			} else {
				thumbImageColumnIndex= getCursor().getColumnIndex(imageUrlColumn);
			}
			
			documentsColumnIndex = getCursor().getColumnIndex(EntityColumns.DOCUMENTS);
			trackColorColumnIndex = getCursor().getColumnIndex("trackColor");
			trackNameColumnIndex = getCursor().getColumnIndex("trackName");
		} else {
			sectionColumnIndex = -1;
			thumbImageColumnIndex = -1;
			documentsColumnIndex = -1;
			trackColorColumnIndex = -1;
			trackNameColumnIndex = -1;
		}
	}

	public void setIsDocument(boolean isDocument){
		this.isDocument = isDocument;
	}

	public boolean getIsDocument(){
		return isDocument;
	}
	
	public void setIsLocationListItem(boolean isLocationListItem){
		this.isLocationListItem = isLocationListItem;
	}
	
	public boolean getIsLocationListItem(){
		return isLocationListItem;
	}
	
	public void setCellSwipeEnabled(boolean cellSwipeEnabled){
		this.cellSwipeEnabled = cellSwipeEnabled;
	}
	
	public boolean isCellSwipeEnabled(){
		return cellSwipeEnabled;
	}
	
	/**
	 * Also set during binding by configureSectionForItem.
	 */
	public void setSectionValue(String section){
		this.sectionValue = section;
	}
	
	public String getSectionValue(){
		return this.sectionValue;
	}
	
	public void setScrollSectionInMillis(long millis){
		this.scrollSectionInMillis = millis;
	}
	
	public long getScrollSectionInMillis(){
		return this.scrollSectionInMillis;
	}
	
	public void setOnViewListener(OnViewListener onViewListener) {
		this.onViewListener = onViewListener;
	}
	
	public OnViewListener getOnViewListener() {
		return onViewListener;
	}
	
	public void setDisplayRowBottom(boolean displayRowBottom) {
		this.displayRowBottom = displayRowBottom;
	}
	
	public ImageServiceActivityComponent getActivityComponent() {
		return activityComponent;
	}

	/**
	 * Takes effect only at the next setDisplaySection or changeCursor.
	 */
	public void setImageUrlColumn(String imageUrlColumn) {
		this.imageUrlColumn = imageUrlColumn;
	}

	public void setStarInListEnabled(boolean isStarInListEnabled) {
		this.isStarInListEnabled = isStarInListEnabled;
	}
	
	public boolean isStarInListEnabled(){
		return isStarInListEnabled;
	}
	
	/**
	 * Subclasses can map raw section values to display text. It is applied to the current and
	 * previous categories before comparing them, and to the row-0 sectionName.
	 */
	public String convertSectionValue(String sectionValue) {
		return sectionValue;
	}

	public void setIsFavoritesAdapter(boolean isFavoritesAdapter) {
		this.isFavoritesAdapter = isFavoritesAdapter;

	}
	
	public boolean isFavoritesAdapter(){
		return isFavoritesAdapter;
	}

	public void setHideFirstSectionTopShadow(boolean hideFirstSectionTopShadow) {
		this.hideFirstSectionTopShadow = hideFirstSectionTopShadow;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public void setIsInDetailView(boolean isInDetailView) {
		this.isInDetailView = isInDetailView;
	}

	public boolean getIsInDetailView() {
		return isInDetailView;
	}

}
