/*
 * Replaces the stored attendee sections with the given list on an AsyncTask background thread. The
 * delete call runs once, then each section is inserted in list order; the task returns no result.
 */
package com.meldavo.nativenetworking.list;

import android.os.AsyncTask;

import com.meldavo.nativenetworking.database.AttendeeSection;
import com.meldavo.user_database.UserDatabaseHelper;

import java.util.ArrayList;

public class SaveAttendeeSectionsInfoInDbTask extends AsyncTask<Void, Void, Void> {

	private ArrayList<AttendeeSection> sectionsToSave;

	public SaveAttendeeSectionsInfoInDbTask(ArrayList<AttendeeSection> sectionsToSave) {
		this.sectionsToSave = sectionsToSave;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The delete runs before any insert, so a null list throws in the for loop only after the
		// delete has already run.
		UserDatabaseHelper.getInstance(null).deleteAttendeeDatabaseContents();
		for (AttendeeSection nextSection : sectionsToSave) {
			UserDatabaseHelper.getInstance(null).insertAttendeeSection(nextSection);
		}
		return null;
	}

}
