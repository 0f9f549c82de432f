/*
 * Declares the notification calls on the host manager: per-watch app lists that can be prepared,
 * updated and queried, marking of apps, on/off switches for notification options, and a few watch
 * status queries. Every method except getNotificationInfo and getConnectedWearableDeviceID takes
 * the watch id as its first parameter. Several methods repeat ICHostManagerInterface ones with the
 * same parameter types.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Binder contract of the host manager service (NSHostManagerInterface). The service object extends Stub; a client
 * in the same process gets that object itself back from asInterface, so every call runs directly.
 */
public interface NSHostManagerInterface extends IInterface {

    public static abstract class Stub extends Binder implements NSHostManagerInterface {
        /**
         * The one key that both attachInterface and queryLocalInterface use for this interface.
         */
        private static final String DESCRIPTOR = "com.samsung.android.hostmanager.aidl.NSHostManagerInterface";

        public Stub() {
            // Makes queryLocalInterface return this object, which asInterface relies on.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder or for a binder that does not hold this interface in this
         * process: calls are not marshalled across processes.
         */
        public static NSHostManagerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof NSHostManagerInterface) {
                return (NSHostManagerInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean isListCreated(String deviceID) throws RemoteException;
    boolean isDonePrepareAppList(String deviceID) throws RemoteException;
    /**
     * Names an app by userId, packageName and notiType, the same trio getNotificationInfo takes,
     * with the watch id in front.
     */
    boolean isNotificationEnabled(String deviceID, int userId, String packageName, int notiType) throws RemoteException;
    List<NotificationInfo> getNotificationInfo(int userId, String packageName, int notiType) throws RemoteException;
    boolean getShowWhileWearingGear(String deviceID) throws RemoteException;
    boolean setNotificationAppMarked(String deviceID, int appId, boolean marked, boolean fromUi) throws RemoteException;
    /**
     * Keys on a package name, while setNotificationAppMarked above keys on an int app id and also
     * takes fromUi.
     */
    boolean setNotificationGearAppMarked(String deviceID, String packageName, boolean marked) throws RemoteException;
    void setNotificationMarkAll(String deviceID, boolean isMarkCheck) throws RemoteException;
    void setNotificationSettings(String deviceID, NotificationSettings setting) throws RemoteException;
    NotificationSettings getNotificationSettings(String deviceID) throws RemoteException;
    String getPackageName(String deviceID, int nAppID) throws RemoteException;
    NotificationApp getNotificationAppByAppId(String deviceID, int appID) throws RemoteException;
    /**
     * packageName comes before userId here, the reverse of getNotificationInfo and
     * isNotificationEnabled.
     */
    NotificationApp getNotificationApp(String deviceID, String packageName, int userId) throws RemoteException;
    boolean getSilentPhoneAlert(String deviceID) throws RemoteException;
    List<String> getConnectedWearableDeviceID() throws RemoteException;
    /**
     * Each of these six setters takes only the watch id and one boolean.
     */
    void setNotificationScreenOnOff(String deviceID, boolean bScreenOnOff) throws RemoteException;
    void setDetailByGesture(String deviceID, boolean bDetailGesture) throws RemoteException;
    void setNotiIndication(String deviceID, boolean bNotiIndicate) throws RemoteException;
    void setNotificationOnOff(String deviceID, boolean bOnOff) throws RemoteException;
    void setShowWhileWearingGear(String deviceID, boolean showWhileWearingGear) throws RemoteException;
    void setSmartRelay(String deviceID, boolean smartRelay) throws RemoteException;
    DeviceInfo getWearableStatus(String deviceId) throws RemoteException;
    boolean isNumbersyncOn(String deviceID) throws RemoteException;
    boolean isGearInitialed(String deviceID) throws RemoteException;
    void prepareAppList(String deviceID, boolean isOOBE) throws RemoteException;
    void updateAppList(String deviceID, int appId, boolean marked, int fromWhere) throws RemoteException;
    void updateAppListAll(String deviceID) throws RemoteException;
    /**
     * flag is an int code and isNeedSorting is a separate switch; nothing here limits the values
     * of flag.
     */
    List<NotificationApp> getNotificationList(String deviceID, int flag, boolean isNeedSorting) throws RemoteException;
    boolean getGearWearOnOffStatus(String deviceId) throws RemoteException;
}
