package com.meldavo.database.generated;

/**
 * Column names of the event content database (see assets/content_schema.sql). The flat constants
 * are shared by several tables; the nested classes name the columns of one table. Nested classes
 * BOOTH and LOCATION do not exist, because BOOTH and LOCATION are column names here.
 */
public class EntityColumns
{
    public static final String _ID = "_id";
    public static final String UUID = "uuid";
    public static final String TITLE = "title";
    public static final String NAME = "name";
    public static final String ACCESS = "access";
    public static final String ANNOTATION = "annotation";
    public static final String BOOTH = "booth";
    public static final String BOOTH_NUMBER = "booth_number";
    public static final String BRAND = "brand";
    public static final String COMPANY = "company";
    public static final String DESCRIPTION = "description";
    public static final String DOCUMENTS = "documents";
    public static final String FILETYPE = "filetype";
    public static final String FIRST_LETTER = "first_letter";
    public static final String FULL_NAME = "full_name";
    public static final String IMAGE_URL = "image_url";
    public static final String LABEL = "label";
    public static final String LOCATION = "location";
    public static final String LOCATION_TITLE = "location_title";
    public static final String MAP_LOCATION = "map_location";
    public static final String MEG_TABLE_IMAGE_FULL_URL = "meg_table_image_full_url";
    public static final String MY_PLAN = "my_plan";
    public static final String POSITION = "position";
    public static final String ROW_TOP = "row_top";
    public static final String ROW_BOTTOM = "row_bottom";
    public static final String TIMESTAMP = "timestamp";
    public static final String TRACK_UUID = "track_uuid";

    /** Contact details, read by position in this order after _id and uuid. */
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String ZIP = "zip";
    public static final String ADDRESS = "address";
    public static final String WEBSITES = "websites";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";

    public static class SESSION
    {
        public static final String START_TIME_EPOCH = "start_time_epoch";
        public static final String END_TIME_EPOCH = "end_time_epoch";
        public static final String MODERATOR_TITLES = "moderator_titles";
        public static final String ROW_BOTTOM = "row_bottom";
        public static final String RECOMMENDED = "recommended";
        /** Uuid of the BOOTH or PERSON that organizes the session. */
        public static final String ORGANIZER = "organizer";
    }

    public static class PRODUCT
    {
        /** Uuid of the product's booth. */
        public static final String BOOTH = "booth";
    }

    public static class PRODUCT_CATEGORY
    {
        /** Comma separated uuids of the category's booths. */
        public static final String BOOTHS = "booths";
        public static final String PARENT_UUID = "parent_uuid";
    }

    public static class BOOTH_LOCATION
    {
        public static final String BOOTH = "booth";
        public static final String ANNOTATION = "annotation";
    }

    public static class TRACK
    {
        public static final String UUID = "uuid";
        public static final String TITLE = "title";
        /** Decimal ARGB int, e.g. "-16776961". */
        public static final String COLOR = "color";
    }

    public static class MORE_TAB
    {
        public static final String UUID = "uuid";
        public static final String WEBSITE = "website";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
    }

    /**
     * The kinds of entity a detail view can show.
     */
    public enum Entities
    {
        BOOTH, PERSON, PRODUCT, SESSION, LOCATION, MORE_TAB, ATTENDEES
    }
}
