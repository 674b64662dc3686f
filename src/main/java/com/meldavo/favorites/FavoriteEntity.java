/*
 * Describes one favorites category for the list screen: an entity type, its display name and how
 * many items it holds. It also maps each type to a localized title and a drawable. Instances order
 * themselves by count, largest first, and FavoritesListViewAdapter relies on that when it sorts.
 */
package com.meldavo.favorites;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

public class FavoriteEntity implements Comparable<FavoriteEntity> {

	private DatabaseEntityAliases databaseEntityAlias;
	private String name;
	private int entityCount;

	/**
	 * Any alias without a case here yields an empty title instead of null.
	 */
	public static String databaseEntityToTitle(DatabaseEntityAliases dbEntityAlias) {
		String title;
		switch (dbEntityAlias) {
		case BOOTH:
			title = LocalizationManager.getString("menu_section_your_event_exhibitors");
			break;
		case SESSION:
			title =LocalizationManager.getString("menu_section_your_event_sessions");
			break;
		case DOCUMENT:
			title = LocalizationManager.getString("menu_section_your_event_documents");
			break;
		case PRODUCT:
			title = LocalizationManager.getString("menu_section_your_event_products");
			break;
		case PERSON:
			title = LocalizationManager.getString("menu_section_meg_persons");
			break;
                case ATTENDEES:
                title = LocalizationManager.getString("menu_section_networking_attendees");
                    break;

		case BRAND:
			title = LocalizationManager.getString("menu_section_your_event_brands");
			break;

		default:
			title = "";
		}
		return title;
	}

	/**
	 * Returns 0 for any alias without a case. ATTENDEES reuses the person icon.
	 */
	public int getIconId() {
		int icon = 0;
		switch (databaseEntityAlias) {
		case BOOTH:
			icon = R.drawable.km_favorites_list_exhibitor_icon;
			break;
		case SESSION:
			icon = R.drawable.km_favorites_list_session_icon;
			break;
		case DOCUMENT:
			icon = R.drawable.menu_icons_documents_normal;
			break;
		case PRODUCT:
			icon = R.drawable.km_favorites_list_product_icon;
			break;
		case PERSON:
			icon = R.drawable.menu_icons_person_normal;
			break;
                case ATTENDEES:
                    icon = R.drawable.menu_icons_person_normal;
                    break;
		case BRAND:
			icon = R.drawable.km_favorites_list_brand_icon;
			break;
		}
		return icon;
	}

	public FavoriteEntity(DatabaseEntityAliases alias, String name, int entityCount) {
		this.databaseEntityAlias = alias;
		this.name = name;
		this.entityCount = entityCount;
	}

	public String getName() {
		return name;
	}

	public DatabaseEntityAliases getDatabaseEntityAlias() {
		return databaseEntityAlias;
	}

	/**
	 * The badge text is capped: a count of 100 or more shows "99+", while 99 shows "99".
	 */
	public String getEntityCountAsString() {
		String prettyCount = null;
		if (entityCount > 99) {
			prettyCount = "99+";
		} else {
			prettyCount = String.valueOf(entityCount);
		}
		return prettyCount;
	}

	public int getEntityCount() {
		return entityCount;
	}

	/**
	 * Sorts descending by count. Comparing a count of 5 against 12 gives 12 - 5 = 7, which is
	 * positive, so the entity with 5 is placed after the one with 12.
	 */
	@Override
	public int compareTo(FavoriteEntity another) {
		return another.entityCount - entityCount; 
	}

}
