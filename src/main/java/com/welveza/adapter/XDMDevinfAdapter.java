package com.welveza.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SemSystemProperties;

import com.welveza.XDMDmUtils;
import com.welveza.db.file.XDBFumoAdp;
import com.welveza.db.sql.XDMAccessoryDbSqlQuery;
import com.welveza.interfaces.XTPInterface;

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
        return XDBFumoAdp.xdbGetObjectSizeFUMO() > WIFI_ONLY_DOWNLOAD_SIZE
                && !com.sec.android.fota.common.Network.isWiFiNetworkConnected(XDMDmUtils.getContext());
    }

    /** The User-Agent the client sends to the device-management server. */
    public static String xdmDevAdpGetHttpUserAgent() {
        return XTPInterface.XTP_HTTP_DM_USER_AGENT;
    }

    /** The sales (carrier) code of the phone. */
    public static String xdmDevAdpGetSalesCode() {
        return SemSystemProperties.getSalesCode();
    }

    /**
     * False while the phone is on roaming mobile data (the client does not connect then); true
     * otherwise.
     */
    public static boolean xdmDevAdpCheckRoamingDataConnect() {
        Context context = XDMDmUtils.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
            return false;
        }
        return true;
    }
}
