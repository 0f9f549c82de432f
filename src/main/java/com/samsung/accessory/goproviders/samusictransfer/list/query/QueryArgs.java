/*
 * Plain holder for the URI, projection, selection, selection args and sort order of one content
 * query; subclass constructors fill in the fields.
 */
package com.samsung.accessory.goproviders.samusictransfer.list.query;

import android.net.Uri;

public class QueryArgs {
    public static final String DEFAULT_SELECTION = "title != '' AND is_music=1";
    public String orderBy;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public Uri uri;
}
