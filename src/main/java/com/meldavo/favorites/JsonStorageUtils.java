/*
 * Keeps per-event user files under the app's external user data directory, laid out as root, then
 * the current event's identifier, then alias plus suffix, and converts a table of notes to one
 * JSON object keyed by the same strings.
 */
package com.meldavo.favorites;

import com.meldavo.MultiEventsApplication;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStorageUtils {
	
	/**
	 * Returns true when the file already exists or is created; false when either directory cannot
	 * be made, there is no current event, or createNewFile throws.
	 */
	static boolean createFavoritesOrNotesJsonFileForCurrentEventForEntity(String alias, String suffix){
		boolean createdFile = false;
		File extUserDataStorage = new File(MultiEventsApplication.getInstance().getExternalUserDataStoragePath());
		boolean createdRootDir;
		if(!extUserDataStorage.exists()){
			createdRootDir = extUserDataStorage.mkdirs();			
		}else{
			createdRootDir = true;
		}
		
		if(createdRootDir){
			Event currentEvent = EventsManager.getInstance().getCurrentEvent();
			if(currentEvent != null){
				String identifier = currentEvent.getIdentifier();
				File file = new File(extUserDataStorage, identifier);
				
				boolean createdEventDir = false;
				if(!file.exists()){
					createdEventDir = file.mkdirs();		
				}else{
					createdEventDir = true;
				}
				
				if(createdEventDir){
					File favoritesFile = new File(file, alias + suffix);
					if(!favoritesFile.exists()){
						try {
							createdFile = favoritesFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						createdFile = true;
					}
				}
			}
		}
		
		return createdFile;
	}
	
	/**
	 * The path is joined by plain string concatenation, unlike the File(parent, child) form above,
	 * so both agree only when the storage path ends with a separator; returns null without a
	 * current event or file.
	 */
	public static File getCurrentEventNotesFileForEntity(DatabaseEntityAliases alias){
		String pathname = MultiEventsApplication.getInstance().getExternalUserDataStoragePath();

		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		if(currentEvent != null){
			String identifier = currentEvent.getIdentifier();
			File file = new File(pathname + identifier, alias + NotesManager.NOTES_FILE_SUFFIX);
			if(file.exists()){
				return file;
			}	
		}
		
		return null;
	}
	
	/**
	 * Each key maps to its note's JSON; a key whose put fails is printed and left out, and
	 * Hashtable key order is not fixed.
	 */
	public static JSONObject getJsonObjectFromHashTable(Hashtable<String, Note> allUuids){
		JSONObject notesJsonObject = new JSONObject();
		
		Enumeration<String> enumKey = allUuids.keys();
		String key;
		JSONObject noteJsonObject;
		while (enumKey.hasMoreElements()) {
			key = enumKey.nextElement();
			noteJsonObject = allUuids.get(key).toJSONObject();
			
			try {
				notesJsonObject.put(key, noteJsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return notesJsonObject;
	}
	
}
