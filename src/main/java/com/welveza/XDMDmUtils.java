package com.welveza;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;
import com.welveza.db.file.XDB;
import com.welveza.db.file.XDBConRefInfo;

/**
 * Device services of the update client: the postpone alarm, the wake lock held while an
 * installation counts down, and whether a download waits for Wi-Fi.
 */
public class XDMDmUtils {
    /** Alarm type of the install/download postpone. */
    public static final int ALARM_POSTPONE = 1;
    private static final String ACTION_POSTPONED = "com.sec.android.fotaprovider.POSTPONED";

    private static final XDMDmUtils instance = new XDMDmUtils();

    private PowerManager.WakeLock mWakeLock;
    private int mWaitWifiConnectMode = 0;

    /** A downloaded package must come as application/octet-stream. */
    public boolean XDM_VALIDATION_CHECK = true;

    public static XDMDmUtils getInstance() {
        return instance;
    }

    public static Context getContext() {
        return FotaProviderApplication.getContext();
    }

    private PendingIntent postponeIntent() {
        Intent intent = new Intent(ACTION_POSTPONED);
        intent.setComponent(new ComponentName(getContext(), "com.welveza.receiver.XDMAlarmReceiver"));
        return PendingIntent.getBroadcast(getContext(), ALARM_POSTPONE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Wakes the device at the given wall-clock time (ms) to resume the postponed update.
     */
    public void xdmStartAlarm(long alarmTime) {
        Log.I("postpone alarm at " + alarmTime);
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, postponeIntent());
    }

    public void xdmStopAlarm(int alarmType) {
        if (alarmType != ALARM_POSTPONE) {
            Log.W("unknown alarm type " + alarmType);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(postponeIntent());
    }

    public synchronized void xdmWakeLockAcquire(String tag) {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // The countdown lasts 30 s; the lock cannot outlive a minute even if never released.
            mWakeLock.acquire(60 * 1000L);
        }
    }

    public synchronized void xdmWakeLockRelease() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    public void xdmSetWaitWifiConnectMode(int mode) {
        mWaitWifiConnectMode = mode;
    }

    /**
     * 1 while a download waits for Wi-Fi.
     */
    public int xdmGetWaitWifiConnectMode() {
        return mWaitWifiConnectMode;
    }

    public Object xdmGetServiceManager(String name) {
        Context context = getContext();
        return context == null ? null : context.getSystemService(name);
    }

    /** The folder of the client's files, ending in a separator. */
    public String xdmGetWelvezaPath() {
        return getContext().getFilesDir().getPath() + "/";
    }

    /**
     * Takes the phone's current proxy (none when the active network has none) into the network
     * account the transport connects through.
     */
    public void xdmGetProxyData() {
        ConnectivityManager cm = (ConnectivityManager) xdmGetServiceManager(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
        XDBConRefInfo conRef = XDB.xdbGetConRef();
        if (conRef == null) {
            return;
        }
        if (proxy != null && !TextUtils.isEmpty(proxy.getHost())) {
            conRef.PX.Addr = proxy.getHost();
            conRef.PX.nPortNbr = proxy.getPort();
            conRef.bProxyUse = true;
        } else {
            conRef.PX.Addr = null;
            conRef.PX.nPortNbr = 0;
            conRef.bProxyUse = false;
        }
        XDB.xdbSetConRef(conRef);
    }
}
