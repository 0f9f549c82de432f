/*
 * Names the database file, its one table, and the column definitions used to create that table.
 */
package com.samsung.accessory.goproviders.samusictransfer.provider;

public final class MusicTransferDBInfo {
    static final String PRIMARY_DATABASE_NAME = "music_transfer.db";

    public static final class MusicTransfer {
        static final String TABLE_NAME = "music_transfer";
        /**
         * Placed between the parentheses of CREATE TABLE. _id autoincrements, and the other four
         * columns hold text.
         */
        static final String SCHEMA_COLUMNS_DEFINITION =
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "source_id"
                        + " TEXT,"
                        + "title"
                        + " TEXT,"
                        + "album_id"
                        + " TEXT,"
                        + "status"
                        + " TEXT";
    }
}
