/*
 * Declares the notification operations a device manager hands out for one device. These cover a
 * list of notification apps addressed by app id, package name and app type, marking apps on or
 * off, reading and writing per-package notification settings, and lifecycle calls.
 * GearDeviceManager relies on isInitialized, destroy and restore to decide when to replace or
 * rebuild an instance.
 */
package com.samsung.android.hostmanager.manager;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.hostmanager.aidl.NotificationApp;
import com.samsung.android.hostmanager.aidl.NotificationInfo;
import com.samsung.android.hostmanager.aidl.NotificationSettings;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public interface INotificationManager {
    void updateAppName(Context aContext);

    void reset(Context aContext);

    String getDeviceId();

    void updateAppListAll();

    void updateGreyOutApps();

    NotificationApp isExistAndMarked(int appId, String packageName, int appType);

    void markAll(boolean checked);

    void updateAppList(int appId, boolean checked, int appType);

    int getMarkedAppsCount();

    ArrayList<NotificationApp> getNotificationList(int appType, boolean checked);

    String isContainsPackage(int appId, String packageName);

    String getPackageNameByAppId(int appId, Context aContext);

    NotificationApp getNotificationAppByAppId(int appId, Context aContext);

    String getPackageName(String appName, int appType);

    NotificationApp getNotificationApp(String packageName, int appType);

    void setNotificationAppList(int appType, ArrayList<NotificationApp> appList);

    boolean setGearAppMarked(String packageName, boolean checked);

    NotificationApp checkNormalNotification(NotificationApp app, boolean isRemovableApp);

    List<NotificationInfo> getNotificationInfo(int id, String packageName, int appType);

    boolean getDefaultSet(String packageName);

    /**
     * The per-package setters declare RemoteException, so callers must handle a failed remote
     * call.
     */
    void setSmartRelay(String packageName, boolean value) throws RemoteException;

    void setNotificationOnOff(String packageName, boolean value) throws RemoteException;

    void setShowWhileWearingGear(String packageName, boolean value) throws RemoteException;

    void setNotiIndication(String packageName, boolean value) throws RemoteException;

    void setNotificationScreenOnOff(String packageName, boolean value) throws RemoteException;

    boolean getShowWhileWearingGear(String packageName);

    void setDetailByGesture(String packageName, boolean value) throws RemoteException;

    void setNotificationSettings(NotificationSettings set) throws Exception;

    /**
     * GearDeviceManager.restoreNotificationManager calls this only on a newly created instance.
     */
    void restore();

    /**
     * Called before an instance is dropped, both when an uninitialized one is replaced and during
     * restore.
     */
    void destroy();

    boolean isListCreated();

    /**
     * A false result makes GearDeviceManager.getNotificationManager destroy this instance and
     * build a new one.
     */
    boolean isInitialized();

    boolean isDonePrepareAppList();

    void prepareAppList(boolean dataSync);

    NotificationSettings getNotificationSettings();

    boolean isNotificationEnabled(String packageName, int appId, String appName, int appType);

    void dumpNotificationData(PrintWriter writer);

    boolean setAppMarked(int appId, boolean checked, boolean isAppEnabled);

    void addToList(int appType, NotificationApp app);
}
