/*
 * Each constant pairs a SQLite table name with its column list, and getCreateString turns the two
 * into a statement. Because the statement is CREATE TABLE IF NOT EXISTS, running it on a database
 * that already has the table changes nothing. That means editing a column list here does not alter
 * a table that was already created.
 */
package com.samsung.accessory.goproviders.sanotificationservice.data;

/**
 * The tables of the notification service database. The notification table's column order is the
 * one DBProvider reads by position.
 */
public enum DBTables {
    /**
     * By position, id is column 0, notification_id is 1, status is 9, window_id is 14 and color is
     * 15. Putting a new column anywhere but the end moves every column after it.
     */
    TABLE_NOTIFICATION("SANotificationServiceNotificationStatusDBProvider",
            "id INTEGER PRIMARY KEY AUTOINCREMENT, notification_id INTEGER, applicationPackage TEXT, time TEXT, "
                    + "line1 TEXT, line2 TEXT, thumbnailUrl TEXT, tag TEXT, urgentFlag INTEGER, status INTEGER, "
                    + "source INTEGER, bundleBlob TEXT, ns_id INTEGER, rich_uuid TEXT, window_id TEXT, color INTEGER"),
    TABLE_APPDATA("NotificationAppDataDBProvider",
            "id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, package_name TEXT, thumbnail TEXT, "
                    + "proto_version TEXT, device_id TEXT"),
    TABLE_RICH_NOTIFICATION_DYNAMIC_IMAGE("RichNotificationCacheImageDBProvider",
            "id TEXT PRIMARY KEY, image BLOB, image_type TEXT, expiry_time INTEGER"),
    /**
     * This table has no declared key, so SQLite gives each row only its implicit rowid, and the
     * same url can be stored in more than one row.
     */
    TABLE_RICH_NOTIFICATION_STATIC_IMAGE("RichNotificationStaticCachedImageDBProvider",
            "url TEXT, image BLOB, image_type TEXT, expiry_time INTEGER"),
    TABLE_IMAGE_CACHE("NotificationImageCacheDBProvider",
            "uri_id INTEGER PRIMARY KEY AUTOINCREMENT, incremental_id INTEGER, app_id TEXT, attribute_type INTEGER, "
                    + "hash TEXT, title TEXT, image BLOB, time INTEGER");

    private final String mName;
    private final String mColumns;

    DBTables(String name, String columns) {
        mName = name;
        mColumns = columns;
    }

    public String getName() {
        return mName;
    }

    /**
     * TABLE_APPDATA, for example, gives "CREATE TABLE IF NOT EXISTS NotificationAppDataDBProvider
     * (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, ...)".
     */
    public String getCreateString() {
        return "CREATE TABLE IF NOT EXISTS " + mName + " (" + mColumns + ")";
    }
}
