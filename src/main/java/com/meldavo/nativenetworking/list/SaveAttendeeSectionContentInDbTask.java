/*
 * Writes one attendee section and its attendees into the user database on an AsyncTask background
 * thread, with no result returned to the caller.
 */
package com.meldavo.nativenetworking.list;

import android.os.AsyncTask;

import com.meldavo.nativenetworking.database.AttendeeSection;
import com.meldavo.user_database.UserDatabaseHelper;

public class SaveAttendeeSectionContentInDbTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Package-private; holds the section given to the constructor until doInBackground reads it.
	 */
	AttendeeSection section;

	public SaveAttendeeSectionContentInDbTask(AttendeeSection section) {
		this.section = section;
	}

	@Override
	protected Void doInBackground(Void... params) {
		UserDatabaseHelper.getInstance(null).updateAttendeeSectionWithAttendees(section);
		return null;
	}

}
