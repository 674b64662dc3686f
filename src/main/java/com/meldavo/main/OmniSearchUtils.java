package com.meldavo.main;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;

/**
 * Which columns a list search looks in, per entity.
 */
public class OmniSearchUtils
{
	/**
	 * The columns whose text a search of the alias' list is matched against: besides the title,
	 * the texts its rows show (speakers and row bottom of sessions, name, position and company of
	 * persons, location of booths, label of nodes). A null or other alias searches the title only.
	 */
	public static String[] getFilterColumnsForEntity(DatabaseEntityAliases alias)
	{
		if (alias == null)
		{
			return new String[] { EntityColumns.TITLE };
		}

		switch (alias)
		{
			case SESSION:
				return new String[] { EntityColumns.TITLE, EntityColumns.SESSION.MODERATOR_TITLES, EntityColumns.SESSION.ROW_BOTTOM };
			case PERSON:
			case PEOPLE:
			case MODERATOR:
			case RELATED_MODERATORS:
				return new String[] { EntityColumns.TITLE, EntityColumns.FULL_NAME, EntityColumns.POSITION, EntityColumns.COMPANY };
			case BOOTH:
			case TOP_SPONSOR:
				return new String[] { EntityColumns.TITLE, EntityColumns.LOCATION_TITLE };
			case NODE:
				return new String[] { EntityColumns.TITLE, EntityColumns.LABEL };
			default:
				return new String[] { EntityColumns.TITLE };
		}
	}
}
