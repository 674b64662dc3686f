/*
 * Keeps notes in memory as a table from entity alias to a table of object uuid to Note, fills it
 * from the current event's per-entity JSON files, and writes it back on a background AsyncTask.
 * Add, remove and delete only change memory and set notesModified; storeNotesToDisk then writes
 * every table in noteEntities, running one task at a time and using storeNotesAgain to ask for one
 * more write. The tables stay empty until loadNotesForCurrentEvent reads the files, and
 * migrateNotesFromSharedPreferences merges older preference-stored notes into tables that are
 * already loaded. Query helpers turn the uuids that have notes into an SQL "in (...)" clause.
 */
package com.meldavo.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesManager {
    /**
     * Passed to the file-creation helper so each entity's notes file gets this suffix.
     */
    public static final String NOTES_FILE_SUFFIX = "_notes.json";
    /**
     * Created lazily by getInstance and keeps the first Context it was given; later contexts
     * passed to getInstance are ignored.
     */
    private static NotesManager instance;
    /**
     * Only read by canEntityHaveNotes; loading, storing, counting and clearing walk noteEntities
     * instead.
     */
    String[] canHaveNotesEntities = new String[]{DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(), DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(), DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(), DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(), DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name(), DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE.name(), DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR.name(), DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS.name(), DatabaseEntityHelper.DatabaseEntityAliases.TOP_SPONSOR.name()};
    private Context context;
    private StoreNotesToDiskTask storeNotesToDiskTask;
    /**
     * Set when a store is requested while a task is pending or running; onPostExecute consumes it
     * and starts one more write.
     */
    private boolean storeNotesAgain;

    /**
     * A missing key means that entity was never loaded or added to, and writeNotesToFile skips it;
     * a present empty table is written as an empty JSON object.
     */
    private Hashtable<DatabaseEntityHelper.DatabaseEntityAliases, Hashtable<String, Note>> notes = new Hashtable<>(); // Uses the entity to store the Object UUIDs and Note Bodies
    /**
     * Set by every change, cleared in onPreExecute and set again if a write fails;
     * storeNotesToDisk does nothing while it is false.
     */
    private boolean notesModified = false;

    /**
     * The six entities whose notes are loaded, stored, counted and cleared.
     */
    private String[] noteEntities = new String[]{
            DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.BOOTH.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT.name(),
            DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name()
    };

    /**
     * Public, so instances apart from the singleton can exist, each with its own tables and write
     * task.
     */
    public NotesManager(Context context) {
        this.context = context;
    }

    public static NotesManager getInstance(Context context) {
        if(instance == null) {
            instance = new NotesManager(context);
        }

        return instance;
    }

    /**
     * Concatenates each entity's uuids in noteEntities order; a uuid noted under two entities
     * appears twice, and order within one entity follows Hashtable iteration.
     */
    public ArrayList<String> getNotesUUIDs() {
        List<String> entities = Arrays.asList(noteEntities);
        ArrayList<String> allUuids = new ArrayList<>();

        for(String entity : entities) {
            ArrayList<String> listOfUuids = getUuidsWithNotesForEntity(DatabaseEntityHelper.resolveToDatabaseEntity(entity));

            for(String uuid : listOfUuids) {
                allUuids.add(uuid);
            }
        }

        return allUuids;
    }

    /**
     * Example: an alias with notes on "a" and "b'c" gives "<alias>.uuid in ('a','b''c') and
     * <ACCESS> = '1'", with "UUID" in place of "uuid" and no access clause for ATTENDEES.
     */
    public String getAllNoteUuidsQueryForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity.name());
        ArrayList<String> uuidsWithNotes = getUuidsWithNotesForEntity(alias);

        StringBuilder b = new StringBuilder();

        if (alias == null) {
            b.append(" uuid in (");
        } else if (alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            b.append(alias + ".UUID in (");
        } else {
            b.append(alias + ".uuid in (");
        }

        for (String uuid : uuidsWithNotes) {
            // Empty uuids are left out so no '' literal enters the list.
            if (!TextUtils.isEmpty(uuid)) { // Make sure there is a valid uuid
                // Doubling single quotes keeps each uuid a single SQL string literal.
                b.append("'").append(uuid.replace("'", "''")).append("',");
            }
        }

        // With no uuids the last character is "(", so nothing is chopped and the result is "in
        // ()".
        if (b.toString().substring(b.length() - 1, b.length()).equals(",")) { // Chop off the last comma, if exist
            b.deleteCharAt(b.length() - 1);
        }

        b.append(")"); // close the list braces

        if (alias != null && alias.equals(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES)) {
            // Attendees are not filtered by the access column
            b.append("");
        } else { // All other entities are filtered by the access column
            b.append(" and " + EntityColumns.ACCESS + " = '1'");
        }

        return b.toString();
    }

    /**
     * Compares the enum name directly, without resolving it to a database entity as the other
     * methods do.
     */
    public boolean canEntityHaveNotes(DatabaseEntityHelper.DatabaseEntityAliases entityToCheck) {
        List<String> list = new ArrayList<>(Arrays.asList(canHaveNotesEntities));
        return list.contains(entityToCheck.name());
    }

    /**
     * Counts across all note entities, so a uuid noted under two entities counts twice.
     */
    public int getNotesCount() {
        return getNotesUUIDs().size();
    }

    /**
     * Returns 0 when the alias does not resolve or the entity has no table yet.
     */
    public int getNotesCountForEntity(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity.name());

        if(alias != null && notes != null) {
            ArrayList<String> listOfUuids = getUuidsWithNotesForEntity(alias);
            if(listOfUuids != null) {
                return listOfUuids.size();
            }
        }

        return 0;
    }

    /**
     * Looks up the resolved alias, so an alias that resolves to a note entity finds that entity's
     * notes.
     */
    public boolean objectHasNote(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity.name());

        if(alias != null && notes != null) {
            Hashtable<String, Note> uuidsWithNotes = notes.get(alias);
            if(uuidsWithNotes != null) {
                return uuidsWithNotes.containsKey(uuid);
            }

        }

        return false;
    }

    /**
     * Null when the alias does not resolve, the entity has no table or the uuid has no note.
     */
    public Note getNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity.name());

        if(alias != null && notes != null) {
            Hashtable<String, Note> uuidsWithNotes = notes.get(alias);
            if(uuidsWithNotes!= null) {
                return uuidsWithNotes.get(uuid);
            }
        }

        return null;
    }

    /**
     * Null whenever getNoteForItem finds no note.
     */
    public String getNoteBodyForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String uuid) {
        String bodyToReturn = null;
        Note noteObj = getNoteForItem(entity, uuid);

        if(noteObj != null) {
            bodyToReturn = noteObj.getBody();
        }

        return bodyToReturn;
    }

    /**
     * Marks the notes modified whenever the alias resolves, even if no note was removed, so the
     * next store still writes.
     */
    public void removeNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String UUID) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity.name());

        if(alias != null && notes != null) {
            Hashtable<String, Note> uuidsWithNotes = notes.get(alias);

            if(uuidsWithNotes != null) {
                uuidsWithNotes.remove(UUID);

                if(uuidsWithNotes.size() == 0) { // No Notes to Save
                    notes.put(alias, new Hashtable<String, Note>());
                }
            }

            notesModified = true;
        }
    }

    /**
     * Creates the entity's table if missing and replaces any existing note for the same uuid.
     */
    public void addNoteForItem(DatabaseEntityHelper.DatabaseEntityAliases entity, String UUID, String noteTitle, String noteBody) {
        DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity.name());

        if(alias != null && notes != null) {
            Hashtable<String, Note> notesForAlias = notes.get(alias);

            if(notesForAlias == null) {
                notesForAlias = new Hashtable<>();
                notes.put(alias, notesForAlias);
            }

            Note note = new Note(noteTitle, noteBody);
            notesForAlias.put(UUID, note);
            notesModified = true;
        }
    }

    /**
     * Tables are emptied, not removed, so the next write overwrites each entity's file with an
     * empty object instead of skipping it.
     */
    public void deleteNotes() {
        List<String> entities = Arrays.asList(noteEntities);

        for (String entity : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);

            if(alias != null && notes != null) {
                notes.put(alias, new Hashtable<String, Note>());
            }
        }

        notesModified = true;
    }

    /**
     * Only one write task runs at a time. A request made while a task is pending or running is
     * kept, and that task writes once more when it is done.
     */
    public void storeNotesToDisk() {
        // Nothing is written unless a change was made since the last task started.
        if (isNotesModified()) {
            if (storeNotesToDiskTask != null) {
                // An AsyncTask can execute only once, so a finished task is replaced with a new
                // one.
                if (storeNotesToDiskTask.getStatus() == AsyncTask.Status.FINISHED) {
                    storeNotesToDiskTask = new StoreNotesToDiskTask();
                    storeNotesToDiskTask.execute();
                } else {
                    // The running task reads the tables when it runs, so it only needs to be told
                    // to write again afterwards.
                    storeNotesAgain = true;
                }
            } else {
                storeNotesToDiskTask = new StoreNotesToDiskTask();
                storeNotesToDiskTask.execute();
            }
        }
    }

    /**
     * Replaces each entity's table with the file contents, dropping unsaved in-memory changes for
     * those entities; notesModified is left as it was.
     */
    public void loadNotesForCurrentEvent() {
        List<String> entities = Arrays.asList(noteEntities);

        for (String aliasString : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(aliasString);
            loadCurrentEvenNotesFromDiskForEntity(alias);
        }
    }

    public void migrateNotesFromSharedPreferences() {
        SharedPreferences notesData = EventsManager.getEventNotesSharedPreferences(context);

        // Every preference key is tried as a uuid against each entity; the helper keeps only those
        // that match a row of that entity.
        List<String> uuidsOfNotesInSharedPreferences = new ArrayList<>(notesData.getAll().keySet());
        List<String> entities = Arrays.asList(noteEntities);

        for (String aliasString : entities) {
            DatabaseEntityHelper.DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(aliasString);
            Hashtable<String, Note> uuidAndNotesInPreferences = getNotesForEntityFromSharedPreferences(alias, uuidsOfNotesInSharedPreferences);
            Hashtable<String, Note> uuidAndNotesInDisk = notes.get(alias);

            // An entity without a loaded table gets none of the preference notes.
            if(uuidAndNotesInDisk != null) {
                for(String uuid : uuidAndNotesInPreferences.keySet()) {
                    if(!uuidAndNotesInDisk.containsKey(uuid)) { // If the Note does not exist on disk, add it.
                        Note note = uuidAndNotesInPreferences.get(uuid);
                        uuidAndNotesInDisk.put(uuid, note);
                    } // If the Note already exists on disk, do not overwrite data.
                }

                notes.put(alias, uuidAndNotesInDisk); // Store the new Hashtable back into the main Hashtable
            }
        }

        // The preferences are cleared for all entities once the loop ends.
        EventsManager.getEventNotesSharedPreferences(context).edit().clear().commit(); // Remove the Shared Preferences, they are now stored on Disk.
        notesModified = true; // Notes have been modified, so they need to be stored to disk.
        storeNotesToDisk(); // Store notes to disk.
    }

    /**
     * Builds a fresh table, so a missing or empty file leaves the entity with an empty table
     * rather than none.
     */
    private void loadCurrentEvenNotesFromDiskForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        Hashtable<String, Note> uuidsWithNotes = new Hashtable<>();
        JSONObject jsonObject = getNoteJsonObjectForEntity(alias);

        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();

            while (iter.hasNext()) {
                try {
                    String uuid = iter.next();
                    // A key whose value cannot be read is skipped and the loop goes on with the
                    // next key.
                    Object result = jsonObject.get(uuid);

                    Note note = null;

                    if(result instanceof String) { // A plain string value holds only the Note's body
                        note = new Note(null, (String) result);
                    } else if(result instanceof JSONObject) { // An object value holds Title and Body.
                        note = new Note((JSONObject) result);
                    }

                    // Values that are neither a string nor an object, such as numbers, are
                    // ignored.
                    if(note != null) {
                        uuidsWithNotes.put(uuid, note); // Add the note to the Hashtable
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        notes.put(alias, uuidsWithNotes); // Add the notes Hashtable for that Entity to the main Hashtable
    }

    /* ----------- Helper Methods ------------ */
    private JSONObject getNoteJsonObjectForEntity(DatabaseEntityHelper.DatabaseEntityAliases alias) {
        JSONObject jsonObject = new JSONObject();

        try {
            File file = JsonStorageUtils.getCurrentEventNotesFileForEntity(alias);
            if (file != null) {
                jsonObject = FileUtils.getJSONObjectFromJSONFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Runs one database query per preference key for this entity; a key is kept only when a row
     * with that uuid exists, and its note gets a null title and the stored string as body.
     */
    private Hashtable<String, Note> getNotesForEntityFromSharedPreferences(DatabaseEntityHelper.DatabaseEntityAliases alias, List<String> notesUuids) {
        Hashtable<String, Note> uuidAndNotesInPreferences = new Hashtable<>();

        for (String noteUuid : notesUuids) {
            ContentValues contentValues = DBQueriesProvider.getFirstRowQueryForEntity(context,
                    alias,
                    EntityColumns.UUID,
                    noteUuid, false)
                    .toContentValues(context);

            if (contentValues != null) {
                String noteBody = EventsManager.getEventNotesSharedPreferences(context).getString(noteUuid, "");
                Note note = new Note(null, noteBody);
                uuidAndNotesInPreferences.put(noteUuid, note);
            }
        }

        return uuidAndNotesInPreferences;
    }

    private boolean isNotesModified() {
        return notesModified;
    }

    /**
     * Returns a new list copied from the keys, never null; empty when the entity has no table.
     */
    private ArrayList<String> getUuidsWithNotesForEntity(DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
        Hashtable<String, Note> uuidsWithNotes = notes.get(entityAlias);
        ArrayList<String> listOfUuids = new ArrayList<>();

        if(uuidsWithNotes != null) {
            Set<String> uuids =  uuidsWithNotes.keySet();
            listOfUuids = new ArrayList<>(uuids);
        }

        return listOfUuids;
    }


    /* ------ AsyncTask Classes --------- */

    public class StoreNotesToDiskTask extends AsyncTask<Void, Void, Void> {

        /**
         * Clears the flag before the tables are read, so a change made during the write stays
         * marked.
         */
        @Override
        protected void onPreExecute() {
            notesModified = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and reads the same tables the main thread changes; each
            // Hashtable call is synchronized on its own.
            writeAllEntitiesNotesToFile();
            return null;
        }

        /**
         * Runs on the main thread once the background write has returned, and writes again when a
         * store was requested meanwhile.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so reading and clearing storeNotesAgain here does not race
            // with storeNotesToDisk.
            super.onPostExecute(aVoid);
            if (storeNotesAgain) {
                storeNotesAgain = false;
                storeNotesToDiskTask = new StoreNotesToDiskTask();
                storeNotesToDiskTask.execute();
            }
        }

        /**
         * Each entity's file is made sure to exist first, and only entities whose file exists are
         * written.
         */
        private void writeAllEntitiesNotesToFile() {
            List<String> entities = Arrays.asList(noteEntities);

            for (String alias : entities) {
                boolean notesFileForEntityExists = JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias, NOTES_FILE_SUFFIX);

                if (notesFileForEntityExists) { // File exists. Write notes to the file.
                    writeNotesToFile(DatabaseEntityHelper.resolveToDatabaseEntity(alias));
                }
            }
        }

        private void writeNotesToFile(DatabaseEntityHelper.DatabaseEntityAliases alias) {
            // The file is taken to exist, because writeAllEntitiesNotesToFile only calls this
            // after the file check succeeded.
            String notesFilePath = JsonStorageUtils.getCurrentEventNotesFileForEntity(alias).getAbsolutePath();
            Hashtable<String, Note> uuidsWithNotes = notes.get(alias);

            if(uuidsWithNotes != null) {
                JSONObject jsonObject = JsonStorageUtils.getJsonObjectFromHashTable(uuidsWithNotes);

                try {
                    // A FileWriter without append truncates the file, so the file holds exactly
                    // the current table.
                    FileWriter file = new FileWriter(notesFilePath);
                    try {
                        file.write(jsonObject.toString());
                        System.out.println("Successfully Copied Note JSON Object to " + alias + " File...");
                        file.flush();
                    } finally {
                        file.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    notesModified = true; // Still unsaved, so the next store writes it again.
                }
            }
        }
    }
}
