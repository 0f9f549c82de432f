/*
 * Declares the content-provider contract for a search provider. A shared authority gives a base
 * content URI, and each nested entry class appends its table name to it to form its collection
 * URI. Each entry class also carries MIME types for multi-row and single-row results, its column
 * names and the columns in its display projection, and the saved-queries entry can build a row URI
 * from an id.
 */
package com.samsung.android.gearoplugin.searchable.db;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class Contract {
    public static final class IndexEntry implements BaseColumns {
        /**
         * The collection URI is the base URI followed by /prefs_index; reading BASE_CONTENT_URI
         * here initializes the outer class first, so its later declaration does not matter.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.TABLE_PREFS_INDEX).build();
        /**
         * The dir type describes a multi-row result and the item type a single row; both end with
         * the table name.
         */
        public static final String CONTENT_ITEMS_TYPE = "vnd.android.cursor.dir/com.samsung.android.GearP.searchprovider/prefs_index";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.samsung.android.GearP.searchprovider/prefs_index";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SUBTEXT = "subtext";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_FRAGMENT = "fragment";

        public static final String COLUMN_DEPTH = "depth"; /* Path depth */
        public static final String COLUMN_VALID = "valid"; /* Is this entry still valid */

        public static final String COLUMN_MENUTYPE = "menutype";
        public static final String COLUMN_MENUID = "menuid";
        public static final String COLUMN_STATE = "state";
        public static final String COLUMN_CLICK = "clickid";

        /**
         * Projection of the display columns; the _id column inherited from BaseColumns is not part
         * of it.
         */
        protected static final String[] sColumnsToDisplay = new String[]{
                COLUMN_TITLE,
                COLUMN_SUBTEXT,
                COLUMN_PATH,
                COLUMN_ICON,
                COLUMN_FRAGMENT,
                COLUMN_DEPTH,
                COLUMN_VALID,
                COLUMN_MENUTYPE,
                COLUMN_MENUID,
                COLUMN_STATE,
                COLUMN_CLICK
        };
    }

    public static final class SavedQueriesEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(Tables.TABLE_SAVED_QUERIES).build();
        public static final String CONTENT_ITEMS_TYPE = "vnd.android.cursor.dir/com.samsung.android.GearP.searchprovider/saved_queries";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.samsung.android.GearP.searchprovider/saved_queries";
        public static final String COLUMN_QUERY = "query";
        public static final String COLUMN_TIME_STAMP = "timestamp";

        static protected final String[] sColumnsToDisplay = new String[]{
                COLUMN_QUERY,
                COLUMN_TIME_STAMP
        };

        /**
         * Appends the id as a final path segment, so id 5 gives the saved_queries URI followed by
         * /5; the Long is unboxed, so a null id throws NullPointerException.
         */
        public static Uri buildUri(Long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Table names used to build the URIs above; as interface fields they are implicitly public,
     * static and final.
     */
    interface Tables {
        String TABLE_SAVED_QUERIES = "saved_queries";
        String TABLE_PREFS_INDEX = "prefs_index";
    }

    private static final String CONTENT_AUTHORITY = "com.samsung.android.GearP.searchprovider";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
}
