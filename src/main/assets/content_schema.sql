-- Schema of an event's content.sqlite, applied by MultiEventContentProvider each time it opens
-- the database. One table per DatabaseEntityAliases alias, named like it, columns named like the
-- EntityColumns values. access '1' marks a visible row. Epoch columns hold milliseconds.
-- Comma separated uuid lists: PRODUCT_CATEGORY.booths, documents. The phone column holds
-- comma separated "number" or "type:number" entries (fax types contain "fax"), email and
-- websites comma separated values. Statements are separated by semicolons only.
CREATE TABLE IF NOT EXISTS EVENT (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    access TEXT DEFAULT '1',
    name TEXT
);

CREATE TABLE IF NOT EXISTS TRACK (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    color TEXT
);

CREATE TABLE IF NOT EXISTS BOOTH (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    track_uuid TEXT,
    location_title TEXT,
    top_sponsor INTEGER
);

CREATE TABLE IF NOT EXISTS SESSION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    start_time_epoch INTEGER,
    end_time_epoch INTEGER,
    location TEXT,
    track_uuid TEXT,
    moderator_titles TEXT,
    row_bottom TEXT,
    recommended INTEGER,
    organizer TEXT
);

CREATE TABLE IF NOT EXISTS PERSON (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    full_name TEXT,
    position TEXT,
    company TEXT
);

CREATE TABLE IF NOT EXISTS PRODUCT (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    booth TEXT
);

CREATE TABLE IF NOT EXISTS PRODUCT_CATEGORY (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    booths TEXT,
    parent_uuid TEXT
);

CREATE TABLE IF NOT EXISTS BRAND (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT
);

CREATE TABLE IF NOT EXISTS BRAND_BOOTH (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    access TEXT DEFAULT '1',
    brand TEXT,
    booth TEXT
);

CREATE TABLE IF NOT EXISTS DOCUMENT (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    filetype TEXT,
    url TEXT
);

CREATE TABLE IF NOT EXISTS EVENT_NEWS (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    image_url TEXT
);

CREATE TABLE IF NOT EXISTS LOCATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    row_top TEXT,
    annotation TEXT
);

CREATE TABLE IF NOT EXISTS BOOTH_LOCATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    access TEXT DEFAULT '1',
    booth TEXT,
    booth_number TEXT,
    location TEXT,
    annotation TEXT
);

-- image_file: the map's image, a file name in the event's assets folder
CREATE TABLE IF NOT EXISTS MAP_LOCATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    image_file TEXT
);

-- x, y, width, height: the annotation's area in pixels of its map's image file, from the top left
CREATE TABLE IF NOT EXISTS ANNOTATION (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    map_location TEXT,
    x REAL,
    y REAL,
    width REAL,
    height REAL
);

CREATE TABLE IF NOT EXISTS NODE (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    label TEXT,
    annotation TEXT
);

CREATE TABLE IF NOT EXISTS MORE_TAB (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    title TEXT,
    access TEXT DEFAULT '1',
    my_plan INTEGER,
    timestamp TEXT,
    first_letter TEXT,
    meg_table_image_full_url TEXT,
    documents TEXT,
    description TEXT,
    website TEXT,
    phone TEXT,
    email TEXT
);

-- uuid is the uuid of the booth, person, session or other entity the details belong to
CREATE TABLE IF NOT EXISTS CONTACT_DETAIL (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    access TEXT DEFAULT '1',
    country TEXT,
    city TEXT,
    zip TEXT,
    address TEXT,
    websites TEXT,
    phone TEXT,
    email TEXT
);

-- Related items of detail views that no column of the entity links: the entity with uuid source
-- lists the entity with uuid target in its detail section named section (related_people,
-- related_sessions, related_products, related_companies, related_documents, related_categories,
-- contact_person, brands)
CREATE TABLE IF NOT EXISTS RELATED_ITEM (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid TEXT,
    access TEXT DEFAULT '1',
    source TEXT,
    target TEXT,
    section TEXT
);

-- The aliases below are other views of the tables above and hold no rows of their own
CREATE VIEW IF NOT EXISTS PEOPLE AS SELECT * FROM PERSON;

CREATE VIEW IF NOT EXISTS MODERATOR AS SELECT * FROM PERSON;

CREATE VIEW IF NOT EXISTS RELATED_MODERATORS AS SELECT * FROM PERSON;

CREATE VIEW IF NOT EXISTS TOP_SPONSOR AS SELECT * FROM BOOTH WHERE top_sponsor = 1;

CREATE VIEW IF NOT EXISTS SESSION_LOCATION AS SELECT * FROM LOCATION;
