/*
 * Keeps the current event's favorites in memory, as one table per entity alias that maps each item
 * UUID to a timestamp string, and mirrors them to one JSON file per alias. Loading replaces each
 * table with its file's contents. Seeding merges database rows whose MY_PLAN column equals 1 into
 * the tables and then stores them. Add, remove and delete only change memory and set
 * favoritesModified, so storeFavoritesAndNotesToDisk has to be called to persist. It either starts
 * a background write or queues exactly one more. NotesManager is loaded, migrated and stored
 * alongside each of these steps.
 */
package com.meldavo.favorites;

import static com.meldavo.database.DBQueriesProvider.getQueryForEntity;
import static com.meldavo.database.DatabaseEntityHelper.resolveToDatabaseEntity;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.BRAND;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.DOCUMENT;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.MODERATOR;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PEOPLE;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PERSON;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.RELATED_MODERATORS;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.SESSION;
import static com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases.TOP_SPONSOR;
import static com.meldavo.utils.FileUtils.getJSONObjectFromJSONFile;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.ngn.services.ISO8601;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {

    /**
     * One shared instance, created on the first getInstance call.
     */
    private static FavoritesManager instance;
    /**
     * The alias name is prepended to this suffix, so SESSION reads and writes
     * "SESSION_favorites.json" inside the current event's folder.
     */
    private String FAVORITES_FILE_NAME = "_favorites.json";

    /**
     * The outer key is the resolved alias and the inner map is UUID to timestamp. The timestamp
     * comes from ISO8601.now() on add, from the TIMESTAMP column or "" when seeding, and from the
     * stored value on load.
     */
    private Hashtable<DatabaseEntityAliases, Hashtable<String, String>> favorites;
    /**
     * Set by every mutator and by seeding, cleared in the task's onPreExecute, and set again when
     * a file write fails.
     */
    private boolean favoritesModified;
    private Context context;
    private NotesManager notesManager;
    /**
     * The most recently started write task. Together with storeFavoritesAgain it lets at most one
     * write run at a time.
     */
    private StoreFavoritesToDiskTask storeFavoritesToDiskTask;
    private boolean storeFavoritesAgain;
    /**
     * deleteFavorites clears these aliases, and entityCanBeAddedToFavorites starts from this list.
     */
    String[] canBeFavoritedEntities = new String[]{ATTENDEES.name(), BOOTH.name(), SESSION.name(), DOCUMENT.name(), PRODUCT.name(), PERSON.name(), PEOPLE.name(), MODERATOR.name(), RELATED_MODERATORS.name(), TOP_SPONSOR.name(), BRAND.name()};
    /**
     * Only these aliases are loaded from disk, seeded from the database and written to files.
     * PEOPLE, MODERATOR, RELATED_MODERATORS and TOP_SPONSOR are not read or written under their
     * own names here.
     */
    private String[] favoriteEntities = new String[]{ATTENDEES.name(), BOOTH.name(), SESSION.name(), DOCUMENT.name(), PRODUCT.name(), PERSON.name(), BRAND.name()};
    public static final int RESULT_EXPORT = 1234;

    public FavoritesManager(Context context) {
        favorites = new Hashtable<DatabaseEntityAliases, Hashtable<String, String>>();
        favoritesModified = false;
        this.context = context;
        setNotesManager(NotesManager.getInstance(context));
    }

    /**
     * The Context from the first call is kept, and later calls ignore their argument.
     */
    public static FavoritesManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    public NotesManager getNotesManager() {
        return notesManager;
    }

    public void setNotesManager(NotesManager notesManager) {
        this.notesManager = notesManager;
    }

    public boolean isFavoritesModified() {
        return favoritesModified;
    }

    public boolean isDeleteFavoritesEnabled() {
        return CurrentEventConfigurationProvider.isDeleteFavoritesEnabled();
    }

    public boolean isMapFavoritesEnabled() {
        return CurrentEventConfigurationProvider.isMapFavoritesEnabled();
    }

    public String[] getFavoriteEntitiesArray() {
        return CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();
    }

    
    /**
     * Gives the fixed order of categories for the KM list. getFavoriteUuids also uses it in place
     * of the configured tabs when isKMApp is true.
     */
    public String[] getKMFavoritedEntitiesArray() {
        return new String[]{"BOOTH", "SESSION", "PRODUCT", "BRAND"};
    }

    
    
    /**
     * Each name is resolved to get its title and count. It is kept only if
     * entityCanBeAddedToFavorites accepts it. Outside the KM app BRAND is rejected, so three
     * entries come back. In the KM app all four pass.
     */
    public ArrayList<FavoriteEntity> getFavoritedEntitiesKM() {
        String[] favoriteEntityNames = getKMFavoritedEntitiesArray();
    
        ArrayList<FavoriteEntity> favoritedEntities = new ArrayList<>();
        for (String entityName : favoriteEntityNames) {
            DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entityName);
            String title = FavoriteEntity.databaseEntityToTitle(alias);
            int entityCount = getFavoritesCountForEntity(alias);
            if (entityCanBeAddedToFavorites(alias)) {
                favoritedEntities.add(new FavoriteEntity(alias, title, entityCount));
            }
        }
        return favoritedEntities;
    }

    /**
     * Every favoriteEntities table is replaced, and an alias with no file gets an empty table, so
     * earlier in-memory changes for those aliases are lost.
     */
    public void loadAllFavoritesAndNotesOfCurrentEvent() {
        loadCurrentEventFavoritesFromDisk();
        getNotesManager().loadNotesForCurrentEvent();
    }

    public void copyFavoritesAndNotes() {
        copyCurrentEventPreselectedFavoritesFromDB();
        getNotesManager().migrateNotesFromSharedPreferences();
    }

    /**
     * For each alias, existing favorites are copied first. Database rows are then added only when
     * their UUID is not already favorited, so existing timestamps win. For example, if SESSION
     * already holds A with time t1 and rows A and B match, the table ends as A=t1 and B=the row's
     * timestamp.
     */
    public void copyCurrentEventPreselectedFavoritesFromDB() {
        String query = EntityColumns.MY_PLAN + "= 1";
        List<String> entities = Arrays.asList(favoriteEntities);

        for (String aliasString : entities) {
            Hashtable<String, String> favoritesList = new Hashtable<>();
            DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(aliasString);
            Hashtable<String, String> favoritedHash = favorites.get(alias);

            if (favoritedHash != null) {
                ArrayList<String> favoritedUuids = new ArrayList<String>(favoritedHash.keySet());
                for (String favoritedUuid : favoritedUuids) {
                    favoritesList.put(favoritedUuid, favoritedHash.get(favoritedUuid));
                }
            }

            String[] projection = new String[] {
                    EntityColumns._ID,
                    EntityColumns.UUID,
                    EntityColumns.TIMESTAMP
            };

            // Columns are read by position, so index 1 is UUID and index 2 is TIMESTAMP, following
            // the projection order above. Reordering the projection would swap them.
            Cursor cursor = getQueryForEntity(context, alias, projection, query, null).toCursor(context);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String uuid = cursor.getString(1);
                    String timestamp = cursor.getString(2);
                    // Hashtable rejects null values, so a null timestamp has to be turned into ""
                    // before the put.
                    if (TextUtils.isEmpty(timestamp)) {
                        timestamp = "";
                    }
                    if (!itemIsInFavorites(alias, uuid)) {
                        favoritesList.put(uuid, timestamp);
                    }
                }
                cursor.close();
            }
            // The merged copy replaces the table. If the cursor is null, only the existing entries
            // remain.
            favorites.put(alias, favoritesList);
        }
        favoritesModified = true;
        storeFavoritesAndNotesToDisk();
    }

    public void storeFavoritesAndNotesToDisk() {
        storeFavoritesToDisk();
        getNotesManager().storeNotesToDisk();
    }

    public void addItemToFavorites(DatabaseEntityAliases alias, String uuid) {
        // The alias is re-resolved by name, so this method and the other resolving accessors read
        // and write under the same key.
        alias = DatabaseEntityHelper.resolveToDatabaseEntity(alias.name());
        if (alias != null && favorites != null) {
            Hashtable<String, String> favoritedUuids = favorites.get(alias);
            if (favoritedUuids == null) {
                favoritedUuids = new Hashtable<String, String>();
                favorites.put(alias, favoritedUuids);
            }
            // Adding a UUID that is already present overwrites its timestamp with the current
            // time. Nothing is written to disk until a store is requested.
            favoritedUuids.put(uuid, ISO8601.now());
            favoritesModified = true;
        }
    }

    public void removeItemFromFavorites(DatabaseEntityAliases alias, String uuid) {
        alias = DatabaseEntityHelper.resolveToDatabaseEntity(alias.name());
        if (alias != null && favorites != null) {
            Hashtable<String, String> favoritedUuids = favorites.get(alias);
            // The table is expected to exist already. Load and seeding create one for each
            // favoriteEntities alias.
            favoritedUuids.remove(uuid);
            if (favoritedUuids.size() == 0) {
                favorites.put(alias, new Hashtable<String, String>());
            }
            favoritesModified = true;
        }
    }

    /**
     * Every alias in canBeFavoritedEntities ends up with an empty table, including aliases that
     * never had one. The files change only on the next store.
     */
    public void deleteFavorites() {
        List<String> list = new ArrayList<>(Arrays.asList(canBeFavoritedEntities));
        for (String entity : list) {
            DatabaseEntityAliases alias = DatabaseEntityHelper.resolveToDatabaseEntity(entity);
            if (alias != null && favorites != null) {
                favorites.put(alias, new Hashtable<String, String>());
            }
        }
        favoritesModified = true;
    }

    /**
     * A UUID favorited under two aliases is counted twice, because getFavoriteUuids concatenates
     * the lists without removing duplicates.
     */
    public int getFavoritesCount() {
        return getFavoriteUuids().size();
    }

    
    public int getFavoritesCountForEntity(DatabaseEntityAliases alias) {
        alias = DatabaseEntityHelper.resolveToDatabaseEntity(alias.name());
        if (alias != null && favorites != null) {
            Hashtable<String, String> favoritedUuids = favorites.get(alias);
            if (favoritedUuids != null) {
                return favoritedUuids.size();
            }
        }
        return 0;
    }

    public String getFavoriteUuidsStringForEntity(DatabaseEntityAliases alias) {
        return DBQueriesProvider.getFavoriteUuidsStringForEntity(resolveToDatabaseEntity(alias.name()), favorites);
    }

    public ArrayList<String> getFavoriteUuids() {
        // The configured tab order decides which aliases are counted. The KM app replaces it with
        // the fixed four-name list.
        String[] aliases = CurrentEventConfigurationProvider.getFavoritesListTabsOrderArray();
        if(EventsManager.getInstance().isKMApp()){
            aliases = getKMFavoritedEntitiesArray();
        }
        ArrayList<String> allUuids = new ArrayList<>();

        // Aliases that have no table are skipped, so they contribute nothing rather than failing.
        for (String entity : aliases) {
            Hashtable<String, String> favoritedHash = favorites.get(resolveToDatabaseEntity(entity));
            if (favoritedHash != null){
                List<String> favoritedUuids = new ArrayList<>(favoritedHash.keySet());
                allUuids.addAll(favoritedUuids);
            }
        }
        return allUuids;
    }

   
    /**
     * The alias is resolved before it is handed to the query builder, together with the whole
     * favorites map.
     */
    public String getFavoriteUuidsQueryForEntity(DatabaseEntityAliases alias) {
        return DBQueriesProvider.getFavoriteUuidsQueryForEntity(resolveToDatabaseEntity(alias.name()), favorites);
    }

    /**
     * This returns false when the alias does not resolve, when it has no table, or when the UUID
     * is absent.
     */
    public boolean itemIsInFavorites(DatabaseEntityAliases alias, String uuid) {
        alias = DatabaseEntityHelper.resolveToDatabaseEntity(alias.name());
        if (alias != null && favorites != null) {
            Hashtable<String, String> favoritedUuids = favorites.get(alias);
            if (favoritedUuids != null) {
                return favoritedUuids.containsKey(uuid);
            }
        }
        return false;
    }
    
    /**
     * The alias name is compared as given, without resolving it. In the KM app the accepted names
     * are ATTENDEES, BOOTH, SESSION, PRODUCT, TOP_SPONSOR and BRAND. Elsewhere every entry of
     * canBeFavoritedEntities except BRAND is accepted.
     */
    public boolean entityCanBeAddedToFavorites(DatabaseEntityAliases alias) {
        List<String> list = new ArrayList<>(Arrays.asList(canBeFavoritedEntities));
        if(EventsManager.getInstance().isKMApp()){
            list.remove(DOCUMENT.name());
            list.remove(PEOPLE.name());
            list.remove(DatabaseEntityAliases.PERSON.name());
            list.remove(DatabaseEntityAliases.RELATED_MODERATORS.name());
            list.remove(MODERATOR.name());
        }else{
            list.remove(DatabaseEntityAliases.BRAND.name());
        }
        return list.contains(alias.name());
    }

    /**
     * Unlike the add path, the alias is not resolved here, and the update is silently dropped when
     * no table exists. favoritesModified is left unchanged, so this alone does not trigger a
     * write.
     */
    public void updateFavoriteTimestampForEntity(DatabaseEntityAliases alias, String uuid, String timestamp) {
        Hashtable<String, String> favoritedHash = favorites.get(alias);
        if (favoritedHash != null) {
            favoritedHash.put(uuid, timestamp);
        }
    }

    /**
     * This returns null when the alias has no table or the UUID is not favorited.
     */
    public String getFavoriteTimestampForEntity(DatabaseEntityAliases alias, String uuid) {
        String timestamp = null;
        Hashtable<String, String> favoritedHash = favorites.get(alias);
        if (favoritedHash != null) {
            timestamp = favoritedHash.get(uuid);
        }
        return timestamp;
    }

    private void loadCurrentEventFavoritesFromDisk(){
        List<String> entities = Arrays.asList(favoriteEntities);

        for (String aliasString : entities) {
            loadCurrentEventFavoritesFromDiskForEntity(resolveToDatabaseEntity(aliasString));
        }
    }

    /**
     * A fresh table is always stored, even when the file is missing, so the alias never keeps
     * stale entries after a load.
     */
    private void loadCurrentEventFavoritesFromDiskForEntity(DatabaseEntityAliases alias) {
        Hashtable<String, String> favoritesHash = new Hashtable<>();
        JSONObject jsonObject = getFavoriteJsonObjectForEntity(alias);
        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String uuid;
                try {
                    uuid = iter.next();
                    // A key whose get throws JSONException is skipped, and the remaining keys are
                    // still read.
                    String timestamp = (String)jsonObject.get(uuid);
                    favoritesHash.put(uuid, timestamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        favorites.put(alias, favoritesHash);
    }

    /**
     * Writes only when something changed. It starts no second task while one is still pending or
     * running; that task writes once more when it is done.
     */
    private void storeFavoritesToDisk() {
        if (isFavoritesModified()) {
            if (storeFavoritesToDiskTask != null) {
                if (storeFavoritesToDiskTask.getStatus() == AsyncTask.Status.FINISHED) {
                    storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
                    storeFavoritesToDiskTask.execute();
                } else {
                    storeFavoritesAgain = true;
                }
            } else {
                storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
                storeFavoritesToDiskTask.execute();
            }
        }
    }

    /**
     * Starts from an empty object, so a missing file or a read that throws yields no favorites
     * instead of an error. The caller still checks for null in case the file helper returns one.
     */
    private JSONObject getFavoriteJsonObjectForEntity(DatabaseEntityAliases alias) {
        JSONObject jsonObject = new JSONObject();
        try {
            File file = getCurrentEventFavoritesFileForEntity(alias);
            if (file != null) {
                jsonObject = getJSONObjectFromJSONFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The folder is the external user-data path directly followed by the event identifier.
     * Returning null when the file is absent tells the load path there is nothing to read.
     */
    private File getCurrentEventFavoritesFileForEntity(DatabaseEntityAliases alias) {
        String userDataPath = MultiEventsApplication.getInstance().getExternalUserDataStoragePath();
        String eventIdentifier = EventsManager.getInstance().getCurrentEvent().getIdentifier();
        File favoritesFile = new File(userDataPath + eventIdentifier, alias + FAVORITES_FILE_NAME);
        if (!favoritesFile.exists()) {
            favoritesFile = null;
        }
        return favoritesFile;
    }

    /**
     * Copies each UUID-to-timestamp entry into a JSON object keyed by UUID, which is the same
     * shape the load path reads back.
     */
    private JSONObject getJsonObjectFromHashTable(Hashtable<String, String> allUuids) {
        JSONObject jsonObject = new JSONObject();
        Enumeration<String> enumKey = allUuids.keys();
        while(enumKey.hasMoreElements()) {
            String uuid = enumKey.nextElement();
            String timestamp = allUuids.get(uuid);
            try {
                jsonObject.put(uuid, timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * The task is an inner class so it can read and update the manager's tables and flags
     * directly.
     */
    public class StoreFavoritesToDiskTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Cleared before the tables are read, so a change made during the write stays marked.
            favoritesModified = false;
        }

        /**
         * The write runs off the main thread and reads the live tables rather than a snapshot.
         */
        protected Void doInBackground(Void... params) {
            writeAllEntitiesFavoritesToFile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the write. Any number of store requests made during
            // the write collapse into this single extra run.
            if (storeFavoritesAgain) {
                storeFavoritesAgain = false;
                // An AsyncTask instance can execute only once, so every repeat needs a new
                // instance.
                storeFavoritesToDiskTask = new StoreFavoritesToDiskTask();
                storeFavoritesToDiskTask.execute();
            }
        }

        private void writeAllEntitiesFavoritesToFile() {
            List<String> entities = Arrays.asList(favoriteEntities);

            for (String alias : entities) {
                // A table is written only when the helper reports that the alias's file exists,
                // because writeFavoritesToFile looks the file up again and needs it to be present.
                boolean favoritesFileForEntityExists = JsonStorageUtils.createFavoritesOrNotesJsonFileForCurrentEventForEntity(alias, FAVORITES_FILE_NAME);
                if (favoritesFileForEntityExists) {
                    writeFavoritesToFile(DatabaseEntityHelper.resolveToDatabaseEntity(alias));
                }
            }
        }

        private void writeFavoritesToFile(DatabaseEntityAliases alias) {
            String favoritesFilePath = getCurrentEventFavoritesFileForEntity(alias).getAbsolutePath();
            Hashtable<String, String> favoritedHash = favorites.get(alias);
            // An alias with no table leaves its file untouched.
            if (favoritedHash != null) {
                JSONObject jsonObject = getJsonObjectFromHashTable(favoritedHash);

                try {
                    // FileWriter truncates the file, so each write replaces the alias's whole
                    // table on disk.
                    FileWriter file = new FileWriter(favoritesFilePath);
                    try {
                        file.write(jsonObject.toString());
                        System.out.println("Successfully Copied Favorite JSON Object to " + alias + " File...");

                        file.flush();
                    } finally {
                        // Closing in finally releases the file even when write or flush throws.
                        file.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Still unsaved, so the next store writes it again.
                    favoritesModified = true;
                }
            }
        }
    }
}
