package com.samsung.android.hostmanager.br.scloud.util;

import android.content.Context;

/**
 * Address of the cloud backup server, from the setting "scloud_server" of the preference file
 * "hm_servers" (a server on this machine for a run or a test). The code names no cloud server of
 * its own, so without the setting there is none (null) and a cloud request fails as unreachable.
 */
public class SCloudServer {
    public static final String PREF_FILE = "hm_servers";
    public static final String KEY_SCLOUD_SERVER = "scloud_server";

    public static String getBaseUrl(Context context) {
        String url = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
                .getString(KEY_SCLOUD_SERVER, null);
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
