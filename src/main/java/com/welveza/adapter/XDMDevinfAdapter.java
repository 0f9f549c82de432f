package com.welveza.adapter;

import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.sql.XDMAccessoryDbSqlQuery;

/**
 * Device information the update client reports: here the watch's software version.
 */
public class XDMDevinfAdapter {
    /**
     * The software version of the watch the update is for; null before the watch told it.
     */
    public static String xdmDevAdpGetFirmwareVersion() {
        return XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlGetSwVersion();
    }

    /** Packages above this size are downloaded over Wi-Fi only. */
    private static final long WIFI_ONLY_DOWNLOAD_SIZE = 100L * 1024L * 1024L;

    /**
     * True when the package is too big for a mobile-data download and must wait for Wi-Fi.
     */
    public static boolean xdmWifiDownloadSizeCheck() {
        return XDBFumoAdp.xdbGetObjectSizeFUMO() > WIFI_ONLY_DOWNLOAD_SIZE;
    }
}
