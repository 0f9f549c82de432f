package com.samsung.android.hostmanager.br.scloud.util;

import android.content.Context;

/**
 * Address of the cloud backup server, from the setting "scloud_server" of the preference file
 * "hm_servers"; without the setting it is the server on this machine.
 */
public class SCloudServer {
    public static final String PREF_FILE = "hm_servers";
    public static final String KEY_SCLOUD_SERVER = "scloud_server";
    private static final String DEFAULT_SERVER = "http://localhost:18081/scloud";

    public static String getBaseUrl(Context context) {
        String url = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .getString(KEY_SCLOUD_SERVER, DEFAULT_SERVER);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
