package com.meldavo.detailview;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.meldavo.LocalizationManager;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.ContactDetailAdapter;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.SessionReminderManager;
import com.meldavo.fragments.NoteFragment;
import com.meldavo.fragments.WebviewFragment;
import com.meldavo.listview.ListViewFragment;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.map.MapParentViewFragment;
import com.meldavo.map.MapUtils;
import com.meldavo.map.NavigationUtils;
import com.meldavo.utils.DateTimeUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.KMShortcutsManager;
import com.meldavo.utils.Utils;

import java.util.Calendar;

public class DetailViewActionListenerManager {

	/**
	 * Contact fields of the shown entity, read by the email, add to contacts and booth share
	 * paths; null until setContactDetails is called.
	 */
	ContactDetail contactDetails;

	Context context;
	DatabaseEntityHelper.DatabaseEntityAliases alias;
	String entityUuid;

	/**
	 * Row data of the shown entity; null until setContentValues is called, and the favorites,
	 * notes, email, contacts, calendar, map and share paths check it before using it.
	 */
	ContentValues contentValues;

	/**
	 * Constructor for DetailViewActionListenerManager.
	 * @param context The interface for global information about an application environment
	 * @param alias The database entity alias of the shown entity
	 * @param entityUuid The uuid of an entity
	 */
	public DetailViewActionListenerManager (Context context,
			DatabaseEntityHelper.DatabaseEntityAliases alias,
			String entityUuid) {
		this.context	= context;
		this.alias		= alias;
		this.entityUuid = entityUuid;
	}

	/**
	 * Sets contactDetails which represents the key/value fields for a contact
	 * @param contactDetails The key/value fields for a contact
	 */
	public void setContactDetails(ContactDetail contactDetails) {
		this.contactDetails = contactDetails;
	}

	/**
	 * Sets contentValues which represents the data of a list item
	 * @param contentValues The data of the shown entity
	 */
	public void setContentValues (ContentValues contentValues) {
		// Replacing the values changes what later share, note, email and calendar actions read,
		// because none of them cache a copy.
		this.contentValues = contentValues;
	}

	/*
	 * List Child onClickListener 
	 */
	/**
	 * Incoming from onChildClickListener on sections of DetailView
	 * @param cursorAdapter cursorAdapter
	 * @param childPosition childPosition
	 */
	public boolean onListChildClickListener(MegCursorAdapter cursorAdapter, int childPosition) {
		// The cast throws ClassCastException unless the context passed to the constructor is a
		// FragmentActivity.
		FragmentActivity activity 							  = (FragmentActivity) context;
		DatabaseEntityHelper.DatabaseEntityAliases entity 	  = cursorAdapter.getDetailSectionEntity();
		ListViewFragment.ListQueryProvider		   queryProvider = cursorAdapter.getQueryProvider();

		// Contact detail adapters hold ContactDetailItem objects rather than cursor rows, so they
		// are handled separately and never reach the cursor code below.
		if (cursorAdapter instanceof ContactDetailAdapter) {
			contactDetailClickListener(cursorAdapter, childPosition);
		} else {
			// A null item skips all handling, but the method still reports the click as handled.
			Cursor cursor = (Cursor) cursorAdapter.getItem(childPosition);
			if (cursor != null) {
				String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));

				// Location rows that have an annotation open the map, documents download and
				// brands use their own handler. Each of these returns at once; everything else
				// reaches the generic meglink below.
				switch (entity) {
				case BOOTH_LOCATION:
				case SESSION_LOCATION: {
					String annotationUuid  = cursor.getString(cursor.getColumnIndex(EntityColumns.ANNOTATION));

					if (!TextUtils.isEmpty(annotationUuid)) {
						MapUtils.showInMap(activity, null, annotationUuid);
						return true;
					}
				}
				// The break sits outside the if block, so a location row with an empty annotation
				// falls through to the generic meglink instead of returning.
				break;

				case DOCUMENT:
					FragmentUtils.downloadDocument(activity, uuid);
					return true;

				case BRAND:
					FragmentUtils.handleBrandsListClickListener(activity, uuid);
					return true;

				default:
					break;
				}

				String meglink = "meglink://" + entity.name() + "/" + uuid;
				FragmentLauncher.handleMeglink(activity, null, meglink, childPosition, queryProvider);
			}
		}
		// Always true, so the caller treats every child click as consumed.
		return true;
	}

	/*
	 * Favorites/Favorited onClickListener 
	 */
	/**
	 * Incoming from onFavoritesClickListener on ActionBar of DetailView
	 * @return true if the item has been added to the favorites
	 */
	public boolean onFavoritesClickListener() {
		// Stays false when contentValues is null, and in that case nothing is toggled or logged.
		boolean fav = false;

		if (contentValues != null) {
			// The state before the toggle: configureFavorites flips it, the reminders follow the
			// new state.
			boolean myPlan = FavoritesManager.getInstance(context).itemIsInFavorites(alias, entityUuid);

			configureFavorites(myPlan);

			boolean sessionReminders = SessionReminderManager.getInstance(context).isSessionRemindersEnabled();
			// The check uses contains, so any alias whose name includes "SESSION", such as
			// SESSION_LOCATION, also gets reminders. Passing !myPlan makes reminders get created
			// when the item was just added and deleted when it was just removed.
			if (alias.name().contains(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name()) && sessionReminders) {
				configureReminders(!myPlan);
			}

			// Runs after the toggle so the shortcut bar shows the new favorites state.
			KMShortcutsManager.getInstance(context).refreshKMShortcutsBarFavoritesItem();
			//Set fav to how myPlan has been changed
			fav = !myPlan;
		}

		return fav;
	}

	/*
	 * Share onClickListener
	 */
	/**
	 * Incoming from onShareClickListener on ActionBar of DetailView
	 */
	public void onShareClickListener() {
		LoggingUtils.logInAnalytics(context, "shared_info_using_activity|meglink://" + alias + "/" + entityUuid);
		LoggingUtils.logEventInGA("Detail view", "Share" , "(" + alias + "):" + entityUuid);

		Event 			  event 	 = EventsManager.getInstance().getCurrentEvent();
		// The selected event's name fills the localized template through String.format, and the
		// result is the lead text of every share string.
		ContentValues 	  eventCV 	 = event.getSelectedEvent(context);
		String			  shareString  = LocalizationManager.getString("sharing_main_text_with_event_title");
		String			  shareText  = String.format(shareString,
				eventCV.getAsString(EntityColumns.NAME));

		// Aliases outside the four cases below keep an empty text and subject and are still passed
		// to Utils.share.
		String		      share 	 = "";
		String			  subject	 = "";
		switch (alias) {
		case BOOTH:
			share	= getBoothShareDetails(shareText);
			subject = getSubject("detail_view_title_section_exhibitor");
			break;
		case SESSION:
			share	= getSessionShareDetails(shareText);
			subject = getSubject("detail_view_title_section_session");
			break;
		case PRODUCT:
			share	= getProductShareDetails(shareText);
			subject = getSubject("detail_view_title_section_product");
			break;
		case PERSON:
			share	= getPersonShareDetails(shareText);
			subject	= getSubject("detail_view_title_section_person");
			break;
		default:
			break;
		}
		// For BOOTH, SESSION and PRODUCT the share text is null when contentValues is null.
		Utils.share(context, share, subject);
	}


	/*
	 * Notes onClickListener 
	 */
	/**
	 * Incoming from onNotesClickListener on ActionBar of DetailView
	 */
	public void onNotesClickListener() {
		// The log call runs even when contentValues is null and no editor opens.
		LoggingUtils.logEventInGA("Detail view", "Add a note" , "(" + alias + "):" + entityUuid);
		if (contentValues != null) {
			// The note and its meglink use the entityUuid passed to the constructor: an attendee's
			// row (user database) has upper case columns, so contentValues holds no "uuid" for it.
			final String	   uuid	=	   entityUuid;
			final String	   title  =	   contentValues.getAsString(EntityColumns.TITLE);

			// The editor is keyed by uuid and alias, and the meglink below labels it on the back
			// stack.
			BaseFragment note    = NoteFragment.newNotesEditor((FragmentActivity) context, uuid, title, alias);
			String			  meglink = "meglink://" + alias + "/" + uuid;

			BaseFragment.pushFragmentToBackStack(
					((FragmentActivity) context).getSupportFragmentManager(),
					note, meglink, context);
		}
	}

	/*
	 * Email onClickListener 
	 */
	/**
	 * Incoming from onEmailClickListener on ActionBar of DetailView
	 */
	public void onEmailClickListener() {

		// All three must be non-null. The first address becomes the recipient when only one is
		// present.
		if (contentValues != null && contactDetails != null && contactDetails.getEmail() != null) {
			LoggingUtils.logEventInGA("Detail view", "Send email" , "(" + alias + "):" + entityUuid);
			String 			  email   = contactDetails.getEmail().firstElement().getAddress();
			String			  title   = contentValues.getAsString(EntityColumns.TITLE);

			Event			  event   = EventsManager.getInstance().getCurrentEvent();
			ContentValues	  eventCV = event.getSelectedEvent(context);

			// With no selected event the name stays empty, so the subject becomes ": Keynote";
			// with event "Expo" it would be "Expo: Keynote".
			String			  eventName = "";
			if (eventCV != null) {
				eventName = eventCV.getAsString(EntityColumns.NAME);
			}

			// A single address is mailed directly, several are offered in a dialog
			if (contactDetails.getEmail().size() == 1) {
				Utils.sendEmail(context, email, eventName + ": " + title, null);
			} else {
				Utils.showMultiEmailsDialog(context, contactDetails, eventName + ": " + title, null);
			}
		}
	}

	/*
	 * Add to Contacts onClickListener 
	 */
	/**
	 * Incoming from onAddToContactsClickListener on ActionBar of DetailView
	 */
	public void onAddToContactsClickListener() {
		if (contentValues != null && contactDetails != null) {
			LoggingUtils.logInAnalytics(context, "added_to_contacts|meglink://" + alias + "/" + entityUuid);
			LoggingUtils.logEventInGA("Detail view", "Add to contacts" , "(" + alias + "):" + entityUuid);
			String			  title = contentValues.getAsString(EntityColumns.TITLE);

			// The title is passed with the contact fields so the exported entry is named after the
			// shown entity.
			Utils.exportToAddressBook(context, contactDetails, title);
		}
	}

	/*
	 * Navigation onClickListener
	 */
	/**
	 * Display navigation
	 * @param locationCursor cursor containing locations
	 * @param boothUuid uuid of booth
	 */
	public void onNavigationClickListenerNew( Cursor locationCursor, String boothUuid ) {
		// get locations
		int count = locationCursor.getCount();
		String origin = "none";
		String navigationMeglink = "meglink://navigation?origin=" + origin + "&destination=";
		// With more than one location the user picks one in a dialog that carries the navigation
		// meglink, so the choice routes rather than focuses. With exactly one location it routes
		// directly, and with zero nothing happens.
		if (count > 1) {
			launchLocationDialogue(boothUuid, navigationMeglink);
		} else if (count == 1 ){
			locationCursor.moveToFirst(); // get a cursor focused on the first thing
			// find the nav node associated with that annotation; route to it
			String annotationUuid = locationCursor.getString(locationCursor.getColumnIndex(EntityColumns.ANNOTATION));
			// The destination is the navigation node linked to the location's annotation, not the
			// annotation itself.
			navigationMeglink += NavigationUtils.getNodeForAnnotation(context, annotationUuid).getUuid();
			FragmentLauncher.handleMeglink((FragmentActivity) context, null, navigationMeglink, 0, null);

		}
		// The cursor is closed here on every path, so callers must not use it afterwards. The
		// dialog path does not need it because it runs its own query.
		locationCursor.close();
	}



	/*
	 * Add to Calendar onClickListener 
	 */
	/**
	 * Incoming from onAddToCalendarClickListener on ActionBar of DetailView
	 */
	public void onAddToCalendarClickListener() {
		if (contentValues != null) {
			LoggingUtils.logInAnalytics(context, "added_to_calendar|meglink://" + alias + "/" + entityUuid);
			LoggingUtils.logEventInGA("Detail view", "Add to calendar" , "(" + alias + "):" + entityUuid);
			// The epoch columns are read as strings and turned into Calendars by DateTimeUtils
			// before the calendar entry is built.
			final String			 startTime	 = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
			final String			 endTime	 = contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

			final Calendar		 start		 = DateTimeUtils.parseDatabaseTimeToCalendar(startTime);
			final Calendar		 end		 = DateTimeUtils.parseDatabaseTimeToCalendar(endTime);

			// The ROW_BOTTOM text of the row is used as the calendar entry's extra text, after the
			// title.
			DateTimeUtils.addToCalendar(
					context,
					start,
					end,
					contentValues.getAsString(EntityColumns.TITLE),
					contentValues.getAsString(EntityColumns.ROW_BOTTOM));
		}
	}

	/*
	 * Show in Map onClickListener
	 */
	/**
	 * Incoming from onAnnotationClickListener on ActionBar of DetailView
	 */
	public void onAnnotationClickListener() {
		// Only LOCATION and SESSION_LOCATION aliases act; every other alias ignores the tap.
		switch (alias) {
		case LOCATION:
		case SESSION_LOCATION:
			if (contentValues != null) {
				String annotationUuid = contentValues.getAsString(EntityColumns.ANNOTATION);

				if (!TextUtils.isEmpty(annotationUuid)) {
					// The annotation row is looked up by uuid only to find its map location. The
					// map is focused only when both the annotation and its location are non-empty.
					ContentValues sessionAnnotation = DBQueriesProvider.
							getAnnotationQuery(context, annotationUuid, 
									EntityColumns.UUID, false)
									.toContentValues(context);

					if (sessionAnnotation != null) {
						final String locationUuid = sessionAnnotation.getAsString(EntityColumns.MAP_LOCATION);

						if (!TextUtils.isEmpty(locationUuid)) {
							MapParentViewFragment.focusAnnotation((FragmentActivity) context, annotationUuid, locationUuid);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Incoming from onShowBoothInMapClickListener on DetailViewBooths
	 * @param boothUuid uuid of booth
	 */
	public void onShowBoothInMapClickListener(final String boothUuid) {
		// get cursor for list of booth locations
		DBQuery boothLocations = DBQueriesProvider.getBoothLocationQuery(context, boothUuid, EntityColumns.BOOTH, null);

		// This cursor is closed at the end on every path, including when there are zero rows.
		final Cursor boothLocationsCursor = boothLocations.toCursor(context);
		final int	  boothLocationsCount  = boothLocationsCursor.getCount();

		if (boothLocationsCount > 1) {
			// A null meglink makes the dialog focus the chosen location on the map instead of
			// routing to it.
			launchLocationDialogue(boothUuid, null);
		} else if (boothLocationsCount == 1){
			boothLocationsCursor.moveToFirst(); // get a focused cursor

			// get data needed from booth location
			final ContentValues contentValues = new ContentValues();
			// This local ContentValues shadows the field, so the shown entity's data is left
			// unchanged.
			DatabaseUtils.copyCursorToContentValues(boothLocationsCursor, contentValues);
			final String annotationUuid	 = contentValues.getAsString(EntityColumns.ANNOTATION);
			final String locationUuid	 = contentValues.getAsString(EntityColumns.LOCATION);

			// focus the annotation
			if (!TextUtils.isEmpty(annotationUuid) && !TextUtils.isEmpty(locationUuid)) {
				MapParentViewFragment.focusAnnotation((FragmentActivity) context, annotationUuid, locationUuid);
			}
		}
		boothLocationsCursor.close();
	}

	/*
	 * Contact Detail onClickListener 
	 */
	private void contactDetailClickListener(MegCursorAdapter cursorAdapter, int childPosition) {
		// The item's type selects one of four actions; any other type does nothing.
		ContactDetailAdapter.ContactDetailItem contactDetailItem = (ContactDetailAdapter.ContactDetailItem) cursorAdapter.getItem(childPosition);

		switch (contactDetailItem.type) {
		case ADDRESS:
			try {
				LoggingUtils.logInAnalytics(context.getApplicationContext(), "viewed_location_in_google_maps|meglink://" + alias + "/" + entityUuid);
				LoggingUtils.logEventInGA("Detail view", "Show in Google maps" , "(" + alias + "):" + entityUuid);
				// A "geo:0,0?q=" URI asks a maps app to search for the address text. An exception,
				// such as no app handling the intent, is only printed.
				Intent addressIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("geo:0,0?q=" + contactDetailItem.value));
				((FragmentActivity) context).startActivity(addressIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case PHONE:
			// The number is extracted twice, once to check it is non-null and once to build the
			// "tel:" URI. ACTION_DIAL opens the dialer without placing the call.
			if (contactDetailItem.value != null && Utils.getPhoneNumber(contactDetailItem.value) != null) {
				LoggingUtils.logInAnalytics(context.getApplicationContext(), "attempted_phone_call|");
				LoggingUtils.logEventInGA("Detail view", "Call" , "(" + alias + "):" + entityUuid);
				try {
					((FragmentActivity) context).startActivity(
							new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Utils.getPhoneNumber(contactDetailItem.value)))
							);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case EMAIL:
			// The recipient goes in EXTRA_EMAIL as a one-element array, as ACTION_SEND expects.
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/html");
			mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { contactDetailItem.value });

			// Remember the entity the mail was started from
			EventsManager.getEventSharedPreferences(context).edit()
			.putString("alias", alias.name())
			.putString("uuid", entityUuid)
			.commit();

			((FragmentActivity) context).startActivityForResult(mailIntent, 12345);
			break;

		case WEBSITE:
			LoggingUtils.logInAnalytics(((FragmentActivity) context).getApplicationContext(), "visited_website|meglink://" + alias + "/" + entityUuid);
			LoggingUtils.logEventInGA("Detail view", "Open website" , "(" + alias + "):" + entityUuid);
			// The site opens in an in-app web view, pushed with the entity's meglink as its back
			// stack label.
			BaseFragment newFragment = WebviewFragment.newInstance(null, contactDetailItem.value, null);
			BaseFragment.pushFragmentToBackStack(((FragmentActivity) context).getSupportFragmentManager(),
					newFragment, "meglink://" + alias + "/" + entityUuid, context);
			break;
		default:
			break;
		}
	}

	//Share methods
	/*
	 * Share booth details
	 */
	private String getBoothShareDetails(String shareText) {
		// Returns null when contentValues is null, unlike the person share, which returns an empty
		// string.
		String		   share	   = null;

		if (contentValues != null) {
			final String	   title	   = contentValues.getAsString(EntityColumns.TITLE);

			if (!TextUtils.isEmpty(title)) {
				// For example, shareText "Visit us" and title "Acme" give "Visit us \nAcme"; with
				// no title the text just gets a trailing space.
				share = shareText.concat(" \n").concat(title);
			} else {
				share = shareText.concat(" ");
			}

			// The booth's own uuid is matched against the BOOTH column of booth locations, and
			// only the first returned row is used.
			String uuid	= contentValues.getAsString(EntityColumns.UUID);
			if (!TextUtils.isEmpty(uuid)) {
				final String boothUuid = contentValues.getAsString(EntityColumns.UUID);

				final Cursor boothLocationCursor = DBQueriesProvider.
						getBoothLocationQuery(context, boothUuid, 
								EntityColumns.BOOTH, null)
								.toCursor(context);

				if (boothLocationCursor != null && boothLocationCursor.moveToFirst() && boothLocationCursor.getCount() > 0) {
					final ContentValues boothLocationCV = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocationCV);

					String boothNumber		= boothLocationCV.getAsString(EntityColumns.BOOTH_NUMBER);
					if (!TextUtils.isEmpty(boothNumber)) {
						// The booth number is appended, and the location looked up, only when a
						// number is present. A location without a booth number adds nothing.
						share = share.concat(", \n").concat(boothNumber);

						String location		= boothLocationCV.getAsString(EntityColumns.LOCATION);
						if (!TextUtils.isEmpty(location)) {
							final String locationUuid		= boothLocationCV.getAsString(EntityColumns.LOCATION);

							final Cursor locationCursor = DBQueriesProvider.
									getLocationFirstRowQuery(context, locationUuid, 
											EntityColumns.UUID, true)
											.toCursor(context);

							if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
								final ContentValues locationCV = new ContentValues();
								DatabaseUtils.copyCursorToContentValues(locationCursor, locationCV);

								final String rowTop = locationCV.getAsString(EntityColumns.ROW_TOP);
								if (!TextUtils.isEmpty(rowTop)) {
									// The location's ROW_TOP follows after a comma, giving for
									// example "Visit us \nAcme, \nA12, Hall 3".
									share = share.concat(", ").concat(rowTop);
								} else {
									share = share.concat("");
								}
							}
							//Close cursor
							if (locationCursor != null) locationCursor.close();
						}

					}
				}
				//Close cursor
				if (boothLocationCursor != null) boothLocationCursor.close();

				// Contact fields are added only inside the booth uuid branch. Address, city, zip
				// and country share one line, and each phone, email and website then gets its own
				// line.
				if (contactDetails != null) {
					if (contactDetails.getAddress() != null) {
						share = share.concat(", \n").concat(contactDetails.getAddress());
					}
					if (contactDetails.getCity() != null) {
						share = share.concat(", ").concat(contactDetails.getCity());
					}
					if (contactDetails.getZip() != null) {
						share = share.concat(", ").concat(contactDetails.getZip());
					}
					if (contactDetails.getCountry() != null) {
						share = share.concat(", ").concat(contactDetails.getCountry());
					}
					if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
						for (final Phone phone : contactDetails.getPhones()) {
							share = share.concat(", \n").concat(phone.getNumber());
						}
					}
					if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
						for (final Email email : contactDetails.getEmail()) {
							share = share.concat(", \n").concat(email.getAddress());
						}
					}
					if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
						for (final String website : contactDetails.getWebSites()) {
							share = share.concat(", \n").concat(website);
						}
					}
				}
			}
		}
		return share;
	}

	/*
	 * Share session details
	 */
	private String getSessionShareDetails(String shareText) {
		// Returns null when contentValues is null, and the caller passes that on to Utils.share.
		String	   share = null;

		if (contentValues != null) {
			final String	   title = contentValues.getAsString(EntityColumns.TITLE);

			if (!TextUtils.isEmpty(title)) {
				share = shareText.concat(" \n").concat(title);
			} else {
				share = shareText.concat(" ");
			}

			final String startTimeString = contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH);
			final String endTimeString	= contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH);

			// The date and time part is added only when both epochs are present. Missing either
			// one skips it silently.
			if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {
				String timePattern;

				// The pattern follows the device's 12 or 24 hour setting, for example "09:30 AM"
				// against "09:30".
				if (DateTimeUtils.is12HoursFormat(context)) {
					timePattern = "hh:mm a";
				} else {
					timePattern = "kk:mm";
				}

				final Calendar startTime  = DateTimeUtils.parseDatabaseTimeToCalendar(contentValues.getAsString(EntityColumns.SESSION.START_TIME_EPOCH));
				final Calendar endTime	= DateTimeUtils.parseDatabaseTimeToCalendar(contentValues.getAsString(EntityColumns.SESSION.END_TIME_EPOCH));

				final String formattedDate = DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis());
				// The date comes from the start time only, followed by the two times, for example
				// "..., \n<date>, 09:30 AM - 10:15 AM".
				share = share.concat(", \n").concat(formattedDate).concat(", " + DateFormat.format(timePattern, startTime) + " - " + DateFormat.format(timePattern, endTime));
			}

			// The session's LOCATION column holds a location uuid, and the ROW_TOP of that
			// location's first row is appended on its own line.
			final String location = contentValues.getAsString(EntityColumns.LOCATION);
			if (!TextUtils.isEmpty(location)) {
				final String locationUuid = contentValues.getAsString(EntityColumns.LOCATION);
				final Cursor c = DBQueriesProvider.
						getLocationFirstRowQuery(context, locationUuid, 
								EntityColumns.UUID, true)
								.toCursor(context);

				if (c != null && c.moveToFirst() && c.getCount() > 0) {
					final ContentValues cv = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(c, cv);

					final String rowTop = cv.getAsString(EntityColumns.ROW_TOP);
					if (!TextUtils.isEmpty(rowTop)) {
						share = share.concat(", \n").concat(rowTop);
					} else {
						share = share.concat("");
					}
				}
				//Close cursor
				if (c != null) c.close();
			}
		}

		return share;
	}

	/*
	 * Share person details
	 */
	private String getPersonShareDetails(String shareText) {
		// Starts empty rather than null, so a null contentValues yields an empty share text.
		String share = "";
		if (contentValues != null) {
			String fullName = contentValues.getAsString(EntityColumns.FULL_NAME);
			String position	= contentValues.getAsString(EntityColumns.POSITION);

			// Full name "Ana Ruiz" and position "CTO" give shareText + "\nAna Ruiz, CTO"; with an
			// empty position only the name follows.
			share = shareText
					.concat("\n")
					.concat(TextUtils.join(", ", TextUtils.isEmpty(position) ? new String[] { fullName } : new String[]
							{ fullName, position }));
		}
		return share;
	}

	/*
	 * Share product details
	 */
	private String getProductShareDetails(String shareText) {
		// Returns null when contentValues is null.
		String		   share = null;

		if (contentValues != null) {
			final String	   title 	= contentValues.getAsString(EntityColumns.TITLE);
			final String	   booth 	= contentValues.getAsString(EntityColumns.PRODUCT.BOOTH);

			if (!TextUtils.isEmpty(title)) {
				share = shareText.concat(" \n").concat(title);
			} else {
				share = shareText.concat(" ");
			}

			// The product's BOOTH column holds a booth uuid, and that booth's TITLE is appended on
			// its own line.
			if (!TextUtils.isEmpty(booth)) {
				final String boothUuid = contentValues.getAsString(EntityColumns.PRODUCT.BOOTH);

				final Cursor c = DBQueriesProvider.
						getBoothQuery(context, boothUuid, 
								EntityColumns.UUID)
								.toCursor(context);

				if (c != null && c.moveToFirst() && c.getCount() > 0) {
					final ContentValues cv = new ContentValues();
					DatabaseUtils.copyCursorToContentValues(c, cv);

					final String boothTitle = cv.getAsString(EntityColumns.TITLE);
					if (!TextUtils.isEmpty(boothTitle)) {
						share = share.concat(", \n").concat(boothTitle);
					} else {
						share = share.concat("");
					}
				}
				//Close cursor
				if (c != null) c.close();
			}
		}

		return share;
	}

	// Share string used by all: subject plus event name
	private String getSubject(String entityTranslationKey) {
		// For event "Expo" and entity name "Session" the subject is "Expo, Session: " followed by
		// the localized email_subject_share text.
		final Event 					 event 	= EventsManager.getInstance().getCurrentEvent();
		ContentValues			 eventCV 	= event.getSelectedEvent(context);

		final String eventTitle = eventCV.getAsString(EntityColumns.NAME);
		String subject = "";
		final String entityName = LocalizationManager.getString(entityTranslationKey);
		subject += eventTitle;
		subject += ", " + entityName + ": ";

		return subject + LocalizationManager.getString("email_subject_share");
	}


	// Session Reminders
	private void configureReminders(boolean hasBeenMyPlanned) {
		// True means the session was just added to favorites, so reminders are created; false
		// means it was just removed, so they are deleted.
		if (hasBeenMyPlanned) {
			LoggingUtils.logEventInGA("Detail view", "Add to favorites" , "(" + alias + "):" + entityUuid);
			// Create session reminders in the native calendar
			SessionReminderManager.getInstance(context).createSessionReminders(entityUuid);
		} else {
			LoggingUtils.logEventInGA("Detail view", "Remove from favorites" , "(" + alias + "):" + entityUuid);
			// Delete session reminders from the native calendar
			SessionReminderManager.getInstance(context).deleteSessionReminder(entityUuid);
		}
	}

	// Favorites
	private void configureFavorites ( boolean hasBeenMyPlanned ) {
		// The argument is the state before the toggle: true logs and performs a removal, false an
		// addition.
		String logEventFormat = "%s|meglink://%s/%s";
		LoggingUtils.logInAnalytics(context, String.format(logEventFormat, hasBeenMyPlanned ? "removed_from_favorites" : "added_to_favorites", alias, entityUuid));

		if (!hasBeenMyPlanned) {
			FavoritesManager.getInstance(context).addItemToFavorites(alias, entityUuid);
		} else {
			FavoritesManager.getInstance(context).removeItemFromFavorites(alias, entityUuid);
		}
	}

	/**
	 * launchLocationDialogue takes a booth uuid and an optional navigation meglink
	 * and creates a popup menu that has the booth locations,
	 * with the booth number and the location on map.
	 * Without a navigation meglink the chosen annotation is focused on the map.
	 */
	private void launchLocationDialogue (final String boothUuid, final String navigationMeglink) {
		// create the query provider for booth locations
		final String locationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.LOCATION);
		// The location table is joined in so each dialog row can show the location's ROW_TOP
		// beside the booth number.
		final String boothLocationTable = DatabaseEntityHelper.getTableName(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION);
		final ListViewFragment.ListQueryProvider queryProvider = new ListViewFragment.ListQueryProvider();
		queryProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH_LOCATION;
		queryProvider.projection = new String[]{
				boothLocationTable + "._id",
				boothLocationTable + "." +  EntityColumns.UUID,
				boothLocationTable + "." +  EntityColumns.BOOTH_NUMBER,
				boothLocationTable + "." +  EntityColumns.ANNOTATION,
				boothLocationTable + "." +  EntityColumns.LOCATION,
				locationTable + "." + EntityColumns.ROW_TOP,
		};
		// quotes in the uuid are doubled so it stays inside the SQL literal
		queryProvider.query = EntityColumns.BOOTH_LOCATION.BOOTH + "='" + String.valueOf(boothUuid).replace("'", "''") + "'";
		// Booth locations join to locations on their LOCATION uuid, and the query keeps only rows
		// of this booth. For uuid "o'k" the filter reads BOOTH='o''k', and a null uuid becomes the
		// text "null".
		queryProvider.join  = "JOIN " + locationTable + " ON " + EntityColumns.LOCATION + " = " + locationTable + "." + EntityColumns.UUID;

		// The factory builds the adapter from the query provider, and the dialog lists its rows.
		final CustomSimpleCursorAdapter adapter = AdapterFactory.getLocationDialogueAdapter(context, queryProvider);
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row index, and the adapter returns its cursor at that row to
				// read the annotation and location.
				Cursor location = (Cursor) adapter.getItem(which);
				String annotationUuid = location.getString(location.getColumnIndex(EntityColumns.ANNOTATION));
				String locationUuid = location.getString(location.getColumnIndex(EntityColumns.LOCATION));

				// if we are routing, find the
				// nav node associated with annotation and navigate to it
				if (navigationMeglink != null) {
					// The navigation node of the chosen annotation completes the destination, as
					// in the single-location path.
					String meglink = navigationMeglink + NavigationUtils.getNodeForAnnotation(context, annotationUuid).getUuid();
					FragmentLauncher.handleMeglink((FragmentActivity) context, null, meglink, 0, null);
				} else {
					MapParentViewFragment.focusAnnotation((FragmentActivity) context,annotationUuid, locationUuid);
				}
			}
		})
		.create();
		// The dialog is shown at once, and its listener does all later work.
		dialog.show();
	}
}
