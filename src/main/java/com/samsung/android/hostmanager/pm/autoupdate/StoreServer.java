package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.net.Uri;

/**
 * Address of the app store server: with the setting "store_server" of the preference file
 * "hm_servers" (a server on this machine for a run or a test), the scheme and host of the store urls
 * in the code are replaced by it and the path and query stay. Without it, each url keeps the
 * address the code names; a url that is only a path (the web store's) is on the store host of the
 * code's own store urls.
 */
public final class StoreServer {
    public static final String PREF_FILE = "hm_servers";
    public static final String KEY_STORE_SERVER = "store_server";
    private static final String CODE_SERVER = "https://vas.samsungapps.com";

    private StoreServer() {
    }

    public static String resolve(Context context, String url) {
        String base = null;
        if (context != null) {
            base = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_STORE_SERVER, null);
        }
        if (base == null) {
            return url.startsWith("/") ? CODE_SERVER + url : url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        Uri uri = Uri.parse(url);
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        return base + rest;
    }
}
