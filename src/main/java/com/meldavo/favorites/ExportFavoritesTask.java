/*
 * Builds an HTML summary of the items the user has favorited or annotated with notes, and hands it
 * to a send intent. The work runs off the main thread. doInBackground merges the note and favorite
 * uuids into one filter query. getExportDataForEntity then runs that query once per entity type,
 * numbering the rows and appending type-specific details and any note text. onPostExecute converts
 * the HTML with Html.fromHtml and sends it as ACTION_SEND text, with a subject built from the
 * current event's name. A null or empty result means nothing is sent.
 */
package com.meldavo.favorites;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.meldavo.LocalizationManager;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DBQuery;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.DatabaseUtils;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ExportFavoritesTask extends AsyncTask<Void, Void, String> {
	private Context context;
	/**
	 * Row number within the section being written. getExportDataForEntity resets it to 0 for each
	 * section, so numbering restarts at 1, and increments it before writing each row.
	 */
	private int counter = 0;
	/**
	 * Entity type to export. Null means booths, sessions, products and people, in that order.
	 */
	private DatabaseEntityAliases alias;

	public ExportFavoritesTask(Context context, DatabaseEntityAliases alias) {
		this.context = context;
		this.alias = alias;
	}

	public Context getContext() {
		return context;
	}

	@Override
	protected void onPostExecute(String result) {
		// TextUtils.isEmpty is true for both null (an exception in doInBackground) and "" (no
		// uuids). Either case skips sharing without any message to the user.
		if (!TextUtils.isEmpty(result)) {
			Event event = EventsManager.getInstance().getCurrentEvent();
			ContentValues eventCV = event.getSelectedEvent(context);
			String eventName = eventCV.getAsString(EntityColumns.NAME);
			final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, eventName + " - " + LocalizationManager.getString("menu_section_your_event_favorites"));
			// Html.fromHtml turns tags such as <h2>, <b> and <P> into styled text. The cast below
			// requires the context to be a FragmentActivity, and FavoritesManager.RESULT_EXPORT
			// tags the returned result.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(result));
			try {
				((FragmentActivity) context).startActivityForResult(intent, FavoritesManager.RESULT_EXPORT);
			} catch (ActivityNotFoundException e) {
				// Reached when no installed app accepts a text/plain ACTION_SEND intent.
				Toast.makeText(context, LocalizationManager.getString("compatible_application_not_found"), Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			StringBuilder exportBuilder = new StringBuilder();
			String query = null;
			ArrayList<String> favoritedUuids = FavoritesManager.getInstance(context).getFavoriteUuids();
			ArrayList<String> exportedUuids = NotesManager.getInstance(context).getNotesUUIDs();
			// The export covers every uuid that has a note as well as every favorite, so a noted
			// item is listed even when it is not favorited.
			exportedUuids.addAll(favoritedUuids);
			// The heading and the filter query are built only when there is at least one uuid;
			// otherwise there is nothing to export (a null query would select every row).
			if (exportedUuids.size() > 0) {
				exportBuilder.append("<h2>"+LocalizationManager.getString("menu_section_your_event_favorites") + "</h2>");
				exportBuilder.append("\n\n");
				query = DBQueriesProvider.getExportFavoritesQuery(exportedUuids);
			} else {
				return "";
			}
			// With a null alias only four types are exported, and BRAND is not among them. The
			// BRAND branch below is reached only when the task is created with that alias.
			if (alias == null) {
				exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.BOOTH, query, getSectionNameForEntity(DatabaseEntityAliases.BOOTH)));
				exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.SESSION, query, getSectionNameForEntity(DatabaseEntityAliases.SESSION)));
				exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.PRODUCT, query, getSectionNameForEntity(DatabaseEntityAliases.PRODUCT)));
				exportBuilder.append(getExportDataForEntity(DatabaseEntityAliases.PERSON, query, getSectionNameForEntity(DatabaseEntityAliases.PERSON)));
			} else {
				exportBuilder.append(getExportDataForEntity(alias, query, getSectionNameForEntity(alias)));
			}

			return exportBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a localization key, not display text; getExportDataForEntity resolves it. Aliases
	 * other than the five listed, such as DOCUMENT or ATTENDEES, give null.
	 */
	private String getSectionNameForEntity(DatabaseEntityAliases alias) {
		String section = null;
		switch (alias) {
		case BOOTH:
			section = "menu_section_your_event_exhibitors";
			break;
		case SESSION:
			section = "menu_section_your_event_sessions";
			break;
		case PRODUCT:
			section = "menu_section_your_event_products";
			break;
		case PERSON:
			section = "menu_section_meg_persons";
			break;
		case BRAND:
			section = "menu_section_your_event_brands";
			break;
		}
		return section;
	}

	/**
	 * Runs the uuid filter against one entity type and writes one numbered <P> block per matching
	 * row. Each block holds the row's title (or full name), type-specific details joined by ", ",
	 * and the item's note if it has one. Returns "" when nothing matches, so doInBackground adds
	 * no heading for that type.
	 */
	private String getExportDataForEntity(DatabaseEntityAliases alias, String query, String sectionNameString) {
		StringBuilder exportBuilder = new StringBuilder();
		String exportNoteLabel = LocalizationManager.getString("export_note");
		DBQuery queryObject = DBQueriesProvider.getQueryForEntity(getContext(), alias, null, query, null);
		Cursor cursor = queryObject.toCursor(getContext());

		// The <h3> section heading is written only when at least one row matches, so empty types
		// leave no trace in the output.
		if (cursor != null && cursor.getCount() > 0) {
			exportBuilder.append("<br>").append("<h3>" + LocalizationManager.getString(sectionNameString) + "</h3>").append("\n");
			counter = 0;
			while (cursor.moveToNext()) {
				counter++;
				switch (alias) {
				case BOOTH:

					// Each row starts like "<P> &nbsp;&nbsp;&nbsp;<b>3.</b> <b>T</b>" for the
					// third row titled T; the details below are appended after it, each behind ",
					// ".
					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter
							+ ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE)) + "</b>");

					// The booth's own uuid is used twice: to look up its location rows, and below
					// to fetch its contact details.
					String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
					if (!TextUtils.isEmpty(uuid)) {
						DBQuery boothLocationQuery = DBQueriesProvider.getBoothLocationQuery(context, uuid, EntityColumns.BOOTH, null);
						Cursor boothLocationCursor = boothLocationQuery.toCursor(context);
						// moveToFirst already returns false on an empty cursor, so the getCount
						// check adds nothing. Only the first booth-location row is read.
						if (boothLocationCursor != null && boothLocationCursor.moveToFirst() && boothLocationCursor.getCount() > 0) {
							ContentValues boothLocationValues = new ContentValues();
							DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocationValues);
							if (!TextUtils.isEmpty(boothLocationValues.getAsString(EntityColumns.BOOTH_NUMBER))) {
								if (!TextUtils.isEmpty(boothLocationValues.getAsString(EntityColumns.BOOTH_NUMBER))) {
									exportBuilder.append(", " + boothLocationValues.getAsString(EntityColumns.BOOTH_NUMBER));
								}

								// A location uuid is resolved to its location row, and only that
								// row's ROW_TOP text is shown, for example ", Hall 3" after the
								// booth number.
								if (!TextUtils.isEmpty(boothLocationValues.getAsString(EntityColumns.LOCATION))) {
									String locationUuid = boothLocationValues.getAsString(EntityColumns.LOCATION);
									DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true);
									Cursor locationCursor = locationQuery.toCursor(context);
									if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
										ContentValues locationValues = new ContentValues();
										DatabaseUtils.copyCursorToContentValues(locationCursor, locationValues);
										String rowTop = locationValues.getAsString(EntityColumns.ROW_TOP);
										if (!TextUtils.isEmpty(rowTop)) {
											exportBuilder.append(", " + rowTop);
										}
									}
									if (locationCursor != null)
										locationCursor.close();
								}
							}
						}
						if (boothLocationCursor != null)
							boothLocationCursor.close();
					}

					// Contact fields are appended in a fixed order: address, city, zip, country,
					// then every phone number, email address and website. Blank entries are
					// skipped, so a booth with only a city and one phone ends like ", Paris,
					// 0123".
					ContactDetail contactDetails = ContactDetail.getContactDetails(context, uuid);
					if (contactDetails != null) {
						if (contactDetails.getAddress() != null && !TextUtils.isEmpty(contactDetails.getAddress())) {
							exportBuilder.append(", " + contactDetails.getAddress());
						}
						if (contactDetails.getCity() != null && !TextUtils.isEmpty(contactDetails.getCity())) {
							exportBuilder.append(", " + contactDetails.getCity());
						}
						if (contactDetails.getZip() != null && !TextUtils.isEmpty(contactDetails.getZip())) {
							exportBuilder.append(", " + contactDetails.getZip());
						}
						if (contactDetails.getCountry() != null && !TextUtils.isEmpty(contactDetails.getCountry())) {
							exportBuilder.append(", " + contactDetails.getCountry());
						}
						if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
							for (Phone phone : contactDetails.getPhones()) {
								if (!TextUtils.isEmpty(phone.getNumber())) {
									exportBuilder.append(", " + phone.getNumber());
								}
							}
						}
						if (contactDetails.getEmail() != null && contactDetails.getEmail().size() > 0) {
							for (Email email : contactDetails.getEmail()) {
								if (!TextUtils.isEmpty(email.getAddress())) {
									exportBuilder.append(", " + email.getAddress());
								}
							}
						}
						if (contactDetails.getWebSites() != null && contactDetails.getWebSites().size() > 0) {
							for (String website : contactDetails.getWebSites()) {
								if (!TextUtils.isEmpty(website)) {
									exportBuilder.append(", " + website);
								}
							}
						}
					}

					break;
				case SESSION:

					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter
							+ ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE)) + "</b>");

					// Times are shown only when both the start and the end are present. A session
					// with just one of them gets no time text at all.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)))
							&& !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)))) {

						String timeFormat = "";
						// "hh:mm a" gives 09:05 AM on 12-hour devices. Android's "kk" is the 1-24
						// hour field, so the same time reads 09:05 on 24-hour devices.
						if (DateTimeUtils.is12HoursFormat(context)) {
							timeFormat = "hh:mm a";
						} else {
							timeFormat = "kk:mm";
						}

						Calendar startTime = DateTimeUtils.parseDatabaseTimeToCalendar(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.START_TIME_EPOCH)));
						Calendar endTime = DateTimeUtils.parseDatabaseTimeToCalendar(cursor.getString(cursor.getColumnIndex(EntityColumns.SESSION.END_TIME_EPOCH)));
						// The date comes from the start time alone. A session from 9:05 to 10:30
						// reads ", <date>, 09:05 - 10:30" even if the end time falls on a later
						// day.
						exportBuilder.append(", " + DateTimeUtils.getFormattedDate(context, startTime.getTimeInMillis()) + ", " + DateFormat.format(timeFormat, startTime)
								+ " - " + DateFormat.format(timeFormat, endTime));

					}

					// As with booths, the session's location uuid is resolved and only the ROW_TOP
					// of the first matching location row is appended.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION)))) {
						String locationUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.LOCATION));
						DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, true);
						Cursor locationCursor = locationQuery.toCursor(context);
						if (locationCursor != null && locationCursor.moveToFirst() && locationCursor.getCount() > 0) {
							ContentValues locationValues = new ContentValues();
							DatabaseUtils.copyCursorToContentValues(locationCursor, locationValues);
							String rowTop = locationValues.getAsString(EntityColumns.ROW_TOP);
							if (!TextUtils.isEmpty(rowTop)) {
								exportBuilder.append(", " + rowTop);
							}
						}
						if (locationCursor != null)
							locationCursor.close();
					}

					break;
				case PRODUCT:

					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter
							+ ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE)) + "</b>");

					// A product shows the title of the booth it belongs to, looked up by the booth
					// uuid stored on the product row.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH)))) {
						String boothUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.PRODUCT.BOOTH));
						DBQuery boothQuery = DBQueriesProvider.getBoothQuery(context, boothUuid, EntityColumns.UUID);
						Cursor boothCursor = boothQuery.toCursor(context);
						if (boothCursor != null && boothCursor.moveToFirst() && boothCursor.getCount() > 0) {
							ContentValues boothValues = new ContentValues();
							DatabaseUtils.copyCursorToContentValues(boothCursor, boothValues);
							String title = boothValues.getAsString(EntityColumns.TITLE);
							if (!TextUtils.isEmpty(title)) {
								exportBuilder.append(", " + title);
							}
						}
						if (boothCursor != null)
							boothCursor.close();
					}

					break;
				case PERSON:

					// Person rows have no TITLE column in use here; FULL_NAME heads the block,
					// followed by the position when present.
					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter
							+ ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.FULL_NAME)) + "</b>");
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION)))) {
						exportBuilder.append(", " + cursor.getString(cursor.getColumnIndex(EntityColumns.POSITION)));
					}
					break;
				case BRAND:

					// A brand block puts each of its booths and booth locations on separate <P>
					// lines instead of the ", " list used by the other types.
					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;<b>" + counter
							+ ".</b> <b>" + cursor.getString(cursor.getColumnIndex(EntityColumns.TITLE)) + "</b> <P>");

					// Brand Locations
					String brandUuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
					DBQuery brandsQuery = DBQueriesProvider.getBoothsForBrandQuery(context, brandUuid);
					Cursor boothsCursor = brandsQuery.toCursor(context);
					if (boothsCursor != null && boothsCursor.moveToFirst()) {

						try {
							// moveToFirst served only as a non-empty check. Moving back to -1 lets
							// the while loop start at the first row.
							boothsCursor.moveToPosition(-1);
							while (boothsCursor.moveToNext()) {

								ContentValues boothContentValues = new ContentValues();
								DatabaseUtils.copyCursorToContentValues(boothsCursor, boothContentValues);

								if (boothContentValues != null) {

									String boothUuid = boothContentValues.getAsString(EntityColumns.UUID);

									String boothTitle = boothContentValues.getAsString(EntityColumns.TITLE);

									exportBuilder.append(boothTitle + " <P> ");

									// Only the id, booth number and location columns are requested
									// for this lookup, unlike the booth export above, which passes
									// a null projection.
									String[] projection = { EntityColumns._ID, EntityColumns.BOOTH_NUMBER, EntityColumns.LOCATION };
									DBQuery boothLocationQuery = DBQueriesProvider.getBoothLocationQuery(context, boothUuid, EntityColumns.BOOTH, projection);
									Cursor boothLocationCursor = boothLocationQuery.toCursor(context);

									if (boothLocationCursor != null && boothLocationCursor.moveToFirst()) {
										boothLocationCursor.moveToPosition(-1);

										while (boothLocationCursor.moveToNext()) {
											// The current row is copied; the cursor stays open for the next one.
											ContentValues boothLocation = new ContentValues();
											DatabaseUtils.copyCursorToContentValues(boothLocationCursor, boothLocation);
											if (boothLocation != null) {
												String boothNumber = boothLocation.getAsString(EntityColumns.BOOTH_NUMBER);
												String locationUuid = boothLocation.getAsString(EntityColumns.LOCATION);
												DBQuery locationQuery = DBQueriesProvider.getLocationFirstRowQuery(context, locationUuid, EntityColumns.UUID, false);
												ContentValues location = locationQuery.toContentValues(context);
												if (location != null) {
													String locationTitle = location.getAsString(EntityColumns.ROW_TOP);

													StringBuilder sb = new StringBuilder();
													// Example: a ROW_TOP of "Hall 2" and a booth number
													// of "B7" give "Hall 2 / B7". Either value alone is
													// written bare, and when both are blank the line is
													// omitted.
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
														exportBuilder.append(sb.toString() + " <P> ");
													}

												}
											}

										}

									}
									if (boothLocationCursor != null)
										boothLocationCursor.close();

								}

							}
						} finally {
							// The finally block closes the booths cursor even if an inner query
							// throws. The outer catch in doInBackground then returns null.
							if (boothsCursor != null)
								boothsCursor.close();
						}
					} else if (boothsCursor != null) {
						boothsCursor.close();
					}

					break;

				// Other aliases still get a number, because counter was already incremented, but
				// no title line; only a note can be written for them.
				default:
					break;
				}
				// The note lookup uses this row's UUID column, so every exported type must provide
				// one. A row with a note gets an indented, italic label before the note body.
				String uuid = cursor.getString(cursor.getColumnIndex(EntityColumns.UUID));
				String noteBody = NotesManager.getInstance(context).getNoteBodyForItem(alias, uuid);
				if (!TextUtils.isEmpty(noteBody)) {
					exportBuilder.append("<P> &nbsp;&nbsp;&nbsp;&nbsp;"
							+ "&nbsp;&nbsp; -<i>" + exportNoteLabel + "</i> " + noteBody);
				}
			}
		}
		// The main cursor is closed after all rows are written, including when it was empty.
		if (cursor != null) {
			cursor.close();
		}

		return exportBuilder.toString();
	}
}
