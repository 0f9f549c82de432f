package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.net.Uri;

/**
 * Address of the app store server: the scheme and host of the store urls in the code are replaced
 * by the setting "store_server" of the preference file "hm_servers" (the server on this machine
 * when the setting is missing); the path and query stay.
 */
public final class StoreServer {
    public static final String PREF_FILE = "hm_servers";
    public static final String KEY_STORE_SERVER = "store_server";
    private static final String DEFAULT_SERVER = "http://localhost:18080";

    private StoreServer() {
    }

    public static String resolve(Context context, String url) {
        String base = DEFAULT_SERVER;
        if (context != null) {
            base = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_STORE_SERVER, DEFAULT_SERVER);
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
