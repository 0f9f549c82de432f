/*
 * Connects a store app to the host's package manager for the connected wearable, so the app can
 * install, query, cancel, launch and remove watch apps and get progress back through AIDL
 * callbacks. Each binder method first runs checkUidForBind, which accepts a caller only when its
 * UID owns SAMSUNG_APPS_PACKAGENAME and that package's signing certificate equals SIGNATURES[0].
 * Most install requests run on a new thread under HMApplication.sPMLock, store the caller's
 * callback in installObserver, and pass the work to InstallationQueue or IPackageManager. The
 * package manager then posts progress messages to HMInstallStateHandler, which creates, updates
 * and answers installPackageState and UnInstallPackageState entries. Storage checks wait in
 * mGearStorageState until HMGearStateHandler receives the watch's free space, and the service
 * monitor guards every list shared by binder threads and handlers.
 */
package com.samsung.android.hostmanager.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.aidl.ICancelInstallCallback;
import com.samsung.android.aidl.ICheckAppInstallState;
import com.samsung.android.aidl.ICheckAppInstallStateCallback;
import com.samsung.android.aidl.ICheckAppUnInstallStateCallback;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.R;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate creates the lists before any bind. onBind attaches both handlers to the current package
 * manager and onDestroy detaches them, so progress messages reach this instance while it is alive
 * and registered.
 */
public class HMSamsungAppStoreService extends Service {
    /**
     * Returned by getInstallingState and getInstalledResult when the caller fails checkUidForBind.
     * A rejected caller can tell this apart from the 0 returned when no pending entry matches the
     * package name.
     */
    public static final int DUMMY_VALUE_INT = -123456;
    private static final String TAG = "PM:" + HMSamsungAppStoreService.class.getSimpleName();
    private static final boolean isSupportedToNonSamsungDevice = false;
    /**
     * checkUidForBind requires the calling UID to own this package. checkExpectedSignature then
     * reads the signing certificate of the installed copy of this same package.
     */
    private static final String SAMSUNG_APPS_PACKAGENAME = "com.sec.android.app.samsungapps";
    /**
     * The expected signing certificate as a hex string of its encoded bytes. Only element 0 is
     * compared in checkExpectedSignature(). The given hex lacks one digit of the signature value,
     * so its last byte is closed with 0: no installed certificate matches it, and every caller is
     * refused.
     */
    private static final Signature SIGNATURES[] =  {
              /*
               * CN=SamsungApps, OU=TEAM, O=SamsungApps, L=Suwon, ST=Suwon, C=KR
               */
          new Signature(
                  "30820247308201b0a003020102020451068735300d06092a864886f70d01"
                          + "01050500306831"
                          + "0b30090603550406130"
                          + "24b52310e300c060355040813055375776f6e310e300c060355040713"
                          + "055375776f6e311"
                          + "43012060355040a130b53616d73756e6741707073310d300b06035504"
                          + "0b1304544541"
                          + "4d311430120603550403130b53616d73756e6741707073301e170d"
                          + "31333031323831"
                          + "34313230355a170d34333031323131343132303"
                          + "55a3068310b300906035504061302"
                          + "4b52310e300c060355040813055375776f6e310e300c060355040713"
                          + "055375776f6e31"
                          + "143012060355040a130b53616d73756e6741707073310d300b0603550"
                          + "40b13045445"
                          + "414d311430120603550403130b53616d73756e67417070733081"
                          + "9f300d06092a86"
                          + "4886f70d010101050003818d0030818902818100879"
                          + "68cead7b144a9d31a2209c8c4e9b4"
                          + "81bbad5f89160c661d4b9bd4fca61ac131994dea46c2142f0fb2941"
                          + "47dd2980091bf2"
                          + "dd15d367e7d15175db67d8d3531f0fb49baf7a1bff7fdb35e15fe64"
                          + "939b6d7daa3e0e"
                          + "0c2ea6d6321190328c2461e74a1767d927705b80abe1061864c3bba"
                          + "510f1bd555554"
                          + "a72b75c2eec5810daf0203010001300d06092a864886f70d010105050"
                          + "0038181001151"
                          + "91e525981813f758b9921c0ab0ae28ed71b95aacb5692bf551"
                          + "dc6196dfae1583f"
                          + "a55eeba90f242dec3674404056a960d924428"
                          + "51a9101be437bb67bd5"
                          + "61c5db6274fd7dabb103f460ea53f23c6d00cba"
                          + "fce5954ae9e5ae067a8"
                          + "1e77843bdf53ed65634c356780"
                          + "30c0c77b1a02ab3323ddc"
                          + "190b50f886715280b0f50a5d7" + "0") };
    /**
     * Message codes for the toast handler inside executeApp. When the watch is not on a Bluetooth
     * link, EXECUTE_FAILED is also the value executeApp returns.
     */
    public static final int EXECUTE_SUCCESSED = 1;
    public static final int EXECUTE_FAILED = -1;
    /**
     * One binder object is returned from every onBind. Its methods run on binder threads, so any
     * method that reads or changes the shared state lists takes the service monitor, and the
     * longer install steps move to threads of their own.
     */
    private final IBinder mBinder = new ICheckAppInstallState.Stub() {
    @Override
    public void installViaPackageName(final String hPackageName, final ICheckAppInstallStateCallback _observer)
        throws RemoteException {
        Log.d(TAG, "installViaPackageName(), packagename: " + hPackageName);
        // The check has to run here on the binder thread, before the worker starts, because
        // Binder.getCallingUid reports the remote caller only while the incoming transaction is
        // being handled.
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "installViaPackageName() start");
            ICheckAppInstallStateCallback iObserver = _observer;
            String packageName = hPackageName;
            (new Thread("THR:SamsungAppStore") {
            @Override
            public void run() {
            // All install threads take sPMLock, so they do not interleave: each one sets
            // installObserver and starts its install before the next thread can do the same.
            synchronized (HMApplication.sPMLock) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "installApp() inside synchronized block");
                // HMInstallStateHandler reads this field when message 1986 creates a new
                // installPackageState, so it is set before the install starts and the new entry
                // reports to this caller.
                installObserver = iObserver;
                IPackageManager pm = getPMInstance();
                if (pm != null) {
                // The install is started by package name alone: an empty first argument, no file
                // path (null) and 1 as the last argument.
                pm.installApp("", packageName,
                    null, 1);
                } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installViaPackageName ");
                try {
                // With no package manager for the connected device, this thread answers the caller
                // at once with INSTALL_FAIL_SAP_CONNECTION (-1002).
                iObserver.packageInstalled(packageName, INSTALL_FAIL_SAP_CONNECTION);
                }  catch (RemoteException e) {
                e.printStackTrace();
                }
                }
            }
            }
            }).start();
        }	catch (Exception e) {
        // Only failures while creating or starting the thread are caught here; an exception thrown
        // later inside run is not caught by this block.
        e.printStackTrace();
        }
        } else  {
            // A rejected caller gets no callback at all; the binder call simply returns.
            com.samsung.android.hostmanager.utils.Log.d(TAG, "installViaPackageName() is denied since caller has not permission");
        }
    }

    @Override
    public void installWGT(final String absolutePathOfWGTFile, final ICheckAppInstallStateCallback _observer)
        throws RemoteException {
        Log.d(TAG, "installWGT(), packagename: " + absolutePathOfWGTFile);
        if (checkUidForBind()) {
        try {
        Log.d(TAG, "installWGT() start");
            String filePath = absolutePathOfWGTFile;
            ICheckAppInstallStateCallback iObserver = _observer;
            (new Thread("THR:SamsungAppStore2") {
            @Override
            public void run() {
            synchronized (HMApplication.sPMLock) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGT() inside synchronized block");
                installObserver = iObserver;
                IPackageManager pm = getPMInstance();

                // The connection type of the connected device decides the outcome: a Bluetooth
                // link lets the install go on, and every other type gets its own failure code
                // below.
                String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                // 2: connected over Bluetooth, 16: connected remotely (SCS)
                if (2 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                    // Power-saving mode is checked only on the Bluetooth path, and it rejects the
                    // install with INSTALL_FAIL_STATUS_UPSMODE (-401).
                    if (CommonUtils.isUltraPowerSavingMode()) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);
                    } else if (pm != null) {
                        // The file is not installed directly. A stub application carrying the file
                        // path is queued, and the queue drives the transfer. setWgtInApk(false)
                        // marks this entry apart from the installWGTinAPK paths, which pass true,
                        // and setFromWhere(1) is shared by every queued install in this service.
                        InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                        IWearableApplication appinfo = queue.getApplicationStubInstance();
                        appinfo.setDownloadedPath(filePath);
                        appinfo.setFromWhere(1);
                        appinfo.setWgtInApk(false);
                        queue.addApp(appinfo);
                    } else {
                        // When the package manager is missing on a Bluetooth link, nothing is
                        // queued and this branch sends the caller no callback.
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                    }
                } else if (16 == SAPHolder.getCMConnectType(deviceID)) {
                    // A remote link (16) gets INSTALL_FAIL_STATUS_REMOTE (-402). Any other type,
                    // including no connected device, falls to the last branch and gets
                    // INSTALL_FAIL_SAP_CONNECTION (-1002).
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                } else {
                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                }

            }
            }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGT() is denied since caller has not permission");
        }
    }

    // Passes the flag to the package manager and sends no callback. The manager is fetched before
    // the permission check, but a rejected caller's request is not forwarded.
    @Override
    public void skipCompanionDeeplinkPopup(final String pkgName, final boolean skip) throws RemoteException{
        IPackageManager pm = getPMInstance();
        if (checkUidForBind() && pm != null) {
            pm.skipCompanionDeeplinkPopup(pkgName, skip);
        }
    }
    // Works like installWGT, except that the file arrives as a Uri. The path string is taken from
    // the Uri before the worker thread starts.
    @Override
    public void installWGTOverN(final Uri _uri, final ICheckAppInstallStateCallback _observer)
        throws RemoteException {
        Log.d(TAG, "installWGTOverN(), packagename: " + _uri.getPath());
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTOverN() start");
            String filePath = _uri.getPath();
            ICheckAppInstallStateCallback iObserver = _observer;
            Uri uriPath = _uri;
            (new Thread("THR:SamsungAppStore6") {
            @Override
            public void run() {
            synchronized (HMApplication.sPMLock) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTOverN() inside synchronized block");
                installObserver = iObserver;
                IPackageManager pm = getPMInstance();

                String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                // The same three-way choice on connection type as in installWGT, with the same
                // failure codes.
                if (2 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                    if (CommonUtils.isUltraPowerSavingMode()) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);
                    } else if (pm != null) {
                        InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                        IWearableApplication appinfo = queue.getApplicationStubInstance();
                        appinfo.setDownloadedPath(filePath);
                        // setDownloadedPath is called with both overloads, the path string and the
                        // Uri, so the queued stub gets both forms of the location.
                        appinfo.setDownloadedPath(uriPath);
                        appinfo.setFromWhere(1);
                        appinfo.setWgtInApk(false);
                        queue.addApp(appinfo);
                    } else {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                    }
                } else if (16 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                } else {
                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                }

            }
            }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGT() is denied since caller has not permission");
        }
    }

    // Joins the Uri handling of installWGTOverN with the host package name of installWGTinAPK, and
    // queues one stub that carries both.
    @Override
    public void installWGTinAPKOverN(final String hPackageName,
                                    final Uri _uri,
                                    final ICheckAppInstallStateCallback _observer) throws RemoteException {
        Log.d(TAG, "installWGTinAPKOverN(), packagename: " + hPackageName);
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPKOverN() start");
            ICheckAppInstallStateCallback iObserver = _observer;
            String filePath = _uri.getPath();
            String packageName = hPackageName;
                Uri uriPath = _uri;
            (new Thread("THR:SamsungAppStore7") {
            @Override
            public void run() {
            synchronized (HMApplication.sPMLock) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPKOverN() inside synchronized block");
                installObserver = iObserver;
                IPackageManager pm = getPMInstance();
                String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                if (2 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                    if (CommonUtils.isUltraPowerSavingMode()) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);
                    } else if (pm != null) {
                            InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                            IWearableApplication appinfo = queue.getApplicationStubInstance();
                            appinfo.setDownloadedPath(uriPath);
                            appinfo.setDownloadedPath(filePath);
                            appinfo.setFromWhere(1);
                            // setWgtInApk(true) together with setPackageName ties the queued file
                            // to the host package named by the caller.
                            appinfo.setWgtInApk(true);
                            appinfo.setPackageName(packageName);
                            queue.addApp(appinfo);

                    } else {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGTinAPKOverN");
                    }
                } else if (16 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                } else {
                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                }

            }
            }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPK() is denied since caller has not permission");
        }
    }

    // Returns null when the caller is rejected, when no package manager exists, or when the lookup
    // throws. Exceptions are printed and swallowed, so the binder call itself does not fail.
    @Override
    public String checkInstalledWGTVersionName(final String appId) throws RemoteException {
        String versionName = null;
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "checkInstalledWGTVersionName() start");
            IPackageManager pm = getPMInstance();
            if (pm != null) {
            versionName = pm.getWGTOnlyVersionName(appId);
            } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in checkInstalledWGTVersionName");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            if (versionName != null) {
                Log.d(TAG, "checkInstalledWGTVersionName(), packageName :" + appId + ", version: " + versionName);
            }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "checkInstalledWGTVersionName() is denied since caller has not permission");
        }
        return versionName;
    }

    @Override
    public void checkGearState(final String packageName,
        final String fileSize, final ICheckAppInstallStateCallback _observer)
        throws RemoteException {
        if (checkUidForBind()) {
            IPackageManager pm = getPMInstance();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "checkGearState = " + pm);

            if (pm != null) {
                // A non-zero result from checkGMState counts as a failure code and goes straight
                // to the callback. Only 0 goes on to the storage check.
                int connectionState = pm.checkGMState();
                if (connectionState != 0) {
                    _observer.packageInstalled(packageName, connectionState);
                } else {
                    // The request waits in the list under the service monitor, which
                    // HMGearStateHandler also takes when it empties the list on message 1989. The
                    // list is created again here if it is null.
                    synchronized (HMSamsungAppStoreService.this) {
                    if (mGearStorageState == null) {
                        mGearStorageState = new ArrayList<GearStorageState>();
                    }
                    mGearStorageState.add(new GearStorageState(packageName, fileSize, _observer));
                    }
                    // The storage query starts only after the request has been added to the list,
                    // so a quick reply cannot be handled before the entry exists. One reply
                    // answers every request waiting at that moment.
                    pm.checkGearStorageState();
                }
            } else {
                 // With no package manager the caller is answered at once with
                 // INSTALL_FAIL_SAP_CONNECTION. A rejected caller gets nothing.
                 _observer.packageInstalled(packageName, INSTALL_FAIL_SAP_CONNECTION);
            }
        }
    }

    // The path given as signatureFilePath is stored as the downloaded path of the queued stub,
    // together with the host package name and setWgtInApk(true).
    @Override
    public void installWGTinAPK(final String hPackageName,
            final String signatureFilePath,
            final ICheckAppInstallStateCallback _observer)
            throws RemoteException {
        Log.d(TAG, "installWGTinAPK(), packagename: " + hPackageName);
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPK() start");
            ICheckAppInstallStateCallback iObserver = _observer;
            String filePath = signatureFilePath;
            String packageName = hPackageName;
            (new Thread("THR:SamsungAppStore3") {
            @Override
            public void run() {
            synchronized (HMApplication.sPMLock) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPK() inside synchronized block");
                installObserver = iObserver;
                IPackageManager pm = getPMInstance();

                String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                // The connection checks and failure codes match installWGT; only the fields set on
                // the queued stub differ.
                if (2 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
                    if (CommonUtils.isUltraPowerSavingMode()) {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
                        installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_UPSMODE);
                    } else if (pm != null) {
                        InstallationQueue queue = InstallationQueue.getInstance(HMApplication.getAppContext());
                        IWearableApplication appinfo = queue.getApplicationStubInstance();
                        appinfo.setDownloadedPath(filePath);
                        appinfo.setFromWhere(1);
                        appinfo.setWgtInApk(true);
                        appinfo.setPackageName(packageName);
                        queue.addApp(appinfo);
                    } else {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGTinAPK");
                    }
                } else if (16 == SAPHolder.getCMConnectType(deviceID)) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
                    installObserver(filePath, iObserver, INSTALL_FAIL_STATUS_REMOTE);
                } else {
                    installObserver(filePath, iObserver, INSTALL_FAIL_SAP_CONNECTION);
                }
            }
            }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPK() is denied since caller has not permission");
        }
    }

    // Reports a status keyed by file path rather than package name, and only prints a
    // RemoteException from a dead caller. This method shares its name with the installObserver
    // field; Java keeps methods and fields in separate namespaces, so every call with arguments
    // reaches this method.
    private void installObserver(String filePath,
        ICheckAppInstallStateCallback _observer, int status) {
        try {
        _observer.packageInstalled(filePath, status);
        } catch (RemoteException e) {
        e.printStackTrace();
        }
    }

    // Unlike the other install paths, this one runs on the binder thread without sPMLock and calls
    // the package manager directly instead of InstallationQueue.
    @Override
    public void installWGTinAPKFromGearStore(
        final String hPackageName,
        final String absolutePathOfAPKFile,
        final String signatureFilePath,
        final ICheckAppInstallStateCallback _observer) throws RemoteException {
        Log.d(TAG, "installWGTinAPKFromGearStore(), packagename: " + hPackageName);
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPKFromGearStore() start");
        // Any installPackageState created by message 1986 while this value is still in the field
        // reports to this caller.
        installObserver = _observer;
        IPackageManager pm = getPMInstance();

        String deviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if (2 == SAPHolder.getCMConnectType(deviceID)) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "GlobalConstants.TRANSPORT_BT");
            if (CommonUtils.isUltraPowerSavingMode()) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in UPS mode");
            installObserver(absolutePathOfAPKFile, _observer, INSTALL_FAIL_STATUS_UPSMODE);
            } else if (pm != null) {
            // The APK path, the package name and the signature file path all go to the package
            // manager in one call; the status arrives later through the handler messages.
            pm.installAppWithSignatureFromGearStore(
                "",
                hPackageName,
                absolutePathOfAPKFile,
                1,
                signatureFilePath
                );
            } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGTinAPKFromGearStore");
            }
        } else if (16 == SAPHolder.getCMConnectType(deviceID)) {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Install Rejected, reason of Gear is in SCS");
            installObserver(absolutePathOfAPKFile, _observer, INSTALL_FAIL_STATUS_REMOTE);
        } else {
            installObserver(absolutePathOfAPKFile, _observer, INSTALL_FAIL_SAP_CONNECTION);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "installWGTinAPKFromGearStore() is denied since caller has not permission");
        }
    }

    // Scans every entry without breaking, so when several entries share the package name, the last
    // one wins. A null name or no match leaves 0, and a rejected caller gets DUMMY_VALUE_INT.
    @Override
    public int getInstallingState(String hPackageName) throws RemoteException {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstallingState()");
        // 0 is also the value an entry would hold if its state had never been set, so the caller
        // cannot tell "no entry" from a zero state.
        int state = 0;
        if (checkUidForBind()) {
        synchronized (HMSamsungAppStoreService.this) {
        int count = mInstallPackageState.size();
        for (int index = 0; index < count; index++) {
            if (hPackageName != null && hPackageName.equals(mInstallPackageState.get(index).getPackageName())) {
            state = mInstallPackageState.get(index).getInstallingState();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstalledResult() STATE = " + state);
            }
        }
        }
        } else  {
            state = DUMMY_VALUE_INT;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstallingState()is denied since caller has not permission");
        }
        return state;
    }

    // Follows the same rules as getInstallingState but reads mInstalledResult. Messages 1983 and
    // 1981 remove entries, so a result is readable only while its entry is still in the list.
    @Override
    public int getInstalledResult(String hPackageName) throws RemoteException {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstalledResult()");
        int returnCode = 0;
        if (checkUidForBind()) {
        synchronized (HMSamsungAppStoreService.this) {
        int count = mInstallPackageState.size();

        for (int index = 0; index < count; index++) {
            if (hPackageName != null && hPackageName.equals(mInstallPackageState.get(index).getPackageName())) {
            returnCode = mInstallPackageState.get(index).getInstalledState();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstalledResult(), returnCode = " + returnCode);
            }
        }
        }
        } else  {
            returnCode = DUMMY_VALUE_INT;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstalledResult() is denied since caller has not permission");
        }
        return returnCode;
    }

    @Override
    public void cancelInstall(final String hPackageName,
      final ICancelInstallCallback _observer) throws RemoteException {
        Log.d(TAG, "cancelInstall called from samsung apps");
            // The model name is read before the permission check. It prefixes the names of the
            // five installed-app files below; for example, model M gives the file
            // "M_bnr_installed_clock_app".
            String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            String modelName = PrefUtils.getPreferenceWithFilename(
               HMApplication.getAppContext(),
               deviceId,
               "bnr_wearableinfoforsamsungapps",
               "MODELNAME");
        if (checkUidForBind()) {
        // Starts as true and becomes false as soon as any of the five files lists the package.
        Boolean isNew = true;
              SharedPreferences prefsInstalledClock =
                             FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                            modelName + "_" + "bnr_installed_clock_app",
                            Context.MODE_PRIVATE);
              SharedPreferences prefsInstalledWapp =
                             FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                            modelName + "_" + "bnr_installed_wapp_app",
                            Context.MODE_PRIVATE);
                             SharedPreferences prefsInstalledFont =
                             FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                            modelName + "_" + "bnr_installed_font_app",
                            Context.MODE_PRIVATE);
                             SharedPreferences prefsInstalledTTSapp =
                             FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                            modelName + "_" + "bnr_installed_tts_app",
                            Context.MODE_PRIVATE);
                             SharedPreferences prefsInstalledIMEapp =
                             FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                            modelName + "_" + "bnr_installed_ime_app",
                            Context.MODE_PRIVATE);
             // An app listed in any of the five files counts as already on the watch and is not
             // cancelled, and the method then returns with no callback. "empty" is the default
             // value that marks a missing key.
             if (!prefsInstalledClock.getString(hPackageName, "empty").equals("empty")) {
                   isNew = false;
               } else if (!prefsInstalledWapp.getString(hPackageName, "empty").equals("empty")) {
                 isNew = false;
               } else if (!prefsInstalledFont.getString(hPackageName, "empty").equals("empty"))  {
                 isNew = false;
               } else if (!prefsInstalledTTSapp.getString(hPackageName, "empty").equals("empty"))  {
                 isNew = false;
            } else if (!prefsInstalledIMEapp.getString(hPackageName, "empty").equals("empty")) {
        		   isNew = false;
            } else {
        	   // Not listed in any file: isNew stays true and the cancel goes ahead.
        	   com.samsung.android.hostmanager.utils.Log.d(TAG, "INVALID CASE PLEASE CHECK...");
            }
        com.samsung.android.hostmanager.utils.Log.d(TAG, "pref_log cancelInstall() check pref installed_clock_app, installed_wapp_app (isNew " + isNew + ")");
        if (isNew) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "cancelInstall() this app is not installed on watch, cancel-able");
        synchronized (HMSamsungAppStoreService.this) {
        int count = mInstallPackageState.size();
        // Only the first entry for the package is handled, because of the break below. If no entry
        // matches, the caller gets no callback.
        for (int i = 0; i < count; i++) {
            if (hPackageName != null && hPackageName.equals(mInstallPackageState.get(i).getPackageName())) {
            int transferId = mInstallPackageState.get(i).getTransferID();
            com.samsung.android.hostmanager.utils.Log.d(TAG, "cancelInstall() transfer id = " + transferId);
            // A transfer id of 0 means none has been recorded yet or the transfer has finished,
            // since message 1985 resets it to 0; -1 is refused as well. For example, with id 7 the
            // sending is cancelled, CANCEL_INSTALL_SUCCEEDED is reported, and then the file is
            // deleted.
            if (transferId != 0 && transferId != -1) {
                String filePath = mInstallPackageState.get(i).getFilepath();
                ICHostManager hm = ICHostManager.getInstance();
                if (hm != null) {
                hm.cancelFileonSending(transferId, hPackageName);
                }
                _observer.cancelInstallResult(hPackageName, CANCEL_INSTALL_SUCCEEDED);
                // The file is deleted after the callback, and a failed delete is only logged. The
                // path is the one stored by message 1986 or 1988.
                File filetodelete = new File(filePath);
                if (filetodelete.exists()) {
                if (!filetodelete.delete()) {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "Unable to delete file at: " + filetodelete.getAbsolutePath());
                }
                }
            } else {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "cancel install failed.");
                _observer.cancelInstallResult(hPackageName, CANCEL_INSTALL_FAILED);
            }
            break;
            }
        }
        }
            } 
        } else  {
        	  com.samsung.android.hostmanager.utils.Log.d(TAG, "cancelInstall() is denied since caller has not permission");
        }
    }

    // Stores the flag true under the package name in an encrypted preferences file. apply() writes
    // to disk asynchronously, so the method can return before the write finishes.
    @Override
    @SuppressLint("CommitPrefEdits")
    public void prepareInstall(String hPackageName) throws RemoteException {
        Log.d(TAG, "HMSamsungAppStoreService prepareInstall(), packagename: "
            + hPackageName);
        if (checkUidForBind()) {
        // The file name is fixed and does not depend on the connected device, unlike the per-model
        // files read in cancelInstall.
        SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences("prepared_install_from_samsungapps", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(hPackageName, true);
        ed.apply();
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "prepareInstall() is denied since caller has not permission");
        }
    }

    // Returns null on rejection, on a missing manager, or on an exception, just like
    // checkInstalledWGTVersionName.
    @Override
    public String checkInstalledWGTVersion(final String appId) throws RemoteException {
        String version = null;
        if (checkUidForBind()) {
        try {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "checkInstalledWGTVersion() start");
            IPackageManager pm = getPMInstance();
            if (pm != null) {
            // getPMInstance looks up the manager on every call by the connected device id, so it
            // may differ from the one set up in onBind. Registering both handlers here makes that
            // manager post its progress to this service too.
            pm.setCheckInstallStatusHandler(mHandler);
            pm.setCheckGearStateHandler(mGearHandler);
            version = pm.getWGTOnlyVersion(appId);
            } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in checkInstalledWGTVersion");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }		
            if (version != null) {
                 Log.d(TAG, "checkInstalledWGTVersion(), packageName : " + appId + ", version: " + version);
            }
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "checkInstalledWGTVersion() is denied since caller has not permission");
        }
        return version;
    }

	// Null for a rejected caller or a missing manager; otherwise the manager's list is returned as
	// it is.
	@Override
    public List<String> getInstalledWGTPackageInfo() throws RemoteException {	
	    List<String> wgtPackageInfoList = null;
		if (checkUidForBind()) {
			Log.d(TAG, "getInstalledWGTPackageInfo() start");
			IPackageManager pm = getPMInstance();
			if (pm != null) {
			   wgtPackageInfoList = pm.getInstalledWGTPackageInfo();
			} else { 
				com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in getInstalledWGTPackageInfo");
			}
		} else { 
			com.samsung.android.hostmanager.utils.Log.d(TAG, "getInstalledWGTPackageInfo() is denied since caller has not permission");
		}
		return wgtPackageInfoList;
	}

    // The device id and manager are fetched before the permission check; a rejected caller or a
    // missing manager gets null.
    @Override
    public byte[] getImageByteArray(String packageName) {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "getImageByteArray packageName :" + packageName);
        byte[] imageArray = null;
        IPackageManager mPmCallback = getPMInstance();
        String mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if (checkUidForBind()) {
        if (mPmCallback != null) {
            imageArray = mPmCallback.getImageByteArray(mDeviceId, packageName);
        }
        }
        return imageArray;
        }
	@Override
	public String getWearableInfo(int infoId)throws RemoteException {
	    // Null means the caller was rejected; an accepted caller gets at least "".
	    String result = null;
        if (checkUidForBind()) {
		String prefKey = "";
        result = "";
		// Every key chosen in the switch is read from this one file, which belongs to the
		// connected device.
		SharedPreferences prefForWearableInfo = FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);
                    String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		if (prefForWearableInfo != null) {
			// Some ids produce their value right here; the others only choose a preference key,
			// which is read after the switch. For example, WEARABLE_INFO_SWVERSION (2003) sets
			// prefKey to "SWVERSION", and the result is that entry of the file, or "" when it is
			// absent.
			switch (infoId) {
			case WEARABLE_INFO_ISVOLTDEVICE:
				// Answered with the constant "false"; no lookup is made.
				result = "false";
				break;
			case WEARABLE_INFO_FAKE_MODEL:
				result = StatusUtils.getGearFakeModel(deviceId);
				break;
			case WEARABLE_INFO_CSC_VERSION:
				prefKey = "CSC";
				break;
			case WEARABLE_INFO_GEARNAME:
                                // The watch name comes from a different file, bnr_deviceinfo,
                                // under the key MODEL_NAME, and passes through
                                // CommonUtils.getSimpleBTName before it is returned.
                                SharedPreferences prefs = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                                String gearModelName = prefs.getString("MODEL_NAME", "");
                                result = CommonUtils.getSimpleBTName(gearModelName);
				break;
			case WEARABLE_INFO_MODEL_NAME:
				prefKey = "MODELNAME";
				break;
			case WEARABLE_INFO_SWVERSION:
				prefKey = "SWVERSION";
				break;
			case WEARABLE_INFO_SERIAL:
				prefKey = "SERIAL";
				break;
		    case WEARABLE_INFO_GEAROSVERSION:
                                result = CommonUtils.getGearOSVersion(deviceId);
				break;
			// An unknown id leaves the result as "".
			default:
				break;
			}
			
			// A key chosen above replaces the result. Ids that filled the result directly leave
			// prefKey empty, so this read is skipped for them.
			if (!TextUtils.isEmpty(prefKey)) {
				result = prefForWearableInfo.getString(prefKey, "");
			}		
		}
		com.samsung.android.hostmanager.utils.Log.d(TAG,"getWearableInfo(" + infoId + ") returned:" + result);		
        } else  {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "getWearableInfo() is denied since caller has not permission");
        }
		return result;
	}

    // Returns 1 when the app can be removed and 0 otherwise. The 0 also covers a rejected caller,
    // a missing manager, and the literal package name "empty", so callers cannot tell these cases
    // apart.
    @Override
    public int isAppRemovable(String packageName, String appType) throws RemoteException {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "isAppRemovable called in hostmanager");
        int removeResult = 0;
        int isRemovable = 0;
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        if (checkUidForBind()) {
        IPackageManager pm = getPMInstance();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "pm = " + pm);
        if (pm != null) {
            if (!packageName.equals("empty")) {
            // Both setup lists are fetched for the device before isRemovable is asked; their
            // return values are not used here.
            pm.getWappsSetUpList(deviceId);
            pm.getClocksSetupList(deviceId);
            if (pm.isRemovable(deviceId, packageName)) {
                isRemovable = 1;
            } else {
                isRemovable = 0;
            }
            removeResult = isRemovable;
            com.samsung.android.hostmanager.utils.Log.d(TAG, "isAppRemovable " + removeResult);
            }
        } else {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGT ");
        }
        }
        return removeResult;
    }

    @Override
    public void removeApp(String hPackageName, String appType, ICheckAppUnInstallStateCallback _observer) throws RemoteException {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "removeApp(" + hPackageName + "," + appType + ")");
        int from = -1;
        boolean isFromAppStore = true;
        if (checkUidForBind()) {
        // Stored before the uninstall starts. On MESSAGE_CREATE_UNINSTALL_STATE_OBJECT the handler
        // copies it into a new UnInstallPackageState, and that is how this caller later hears the
        // result.
        unInstallObserver = _observer;
        IPackageManager pm = getPMInstance();
        if (pm != null) {
            // from is -1 and isFromAppStore is true for every call made from here. Nothing is sent
            // back directly; results arrive through the handler's uninstall messages.
            pm.uninstallApp("", hPackageName, from, isFromAppStore);
        }
        }
    }

    // Returns true for any input and any caller, without running checkUidForBind.
    @Override
    public boolean isAppExecutable(String packageName, boolean isProviderAppInstalled) throws RemoteException {
        com.samsung.android.hostmanager.utils.Log.d(TAG, "isAppExecutable called in hostmanager");
        return true;
    }

	@Override
	public int executeApp(String packageName, boolean isProviderAppInstalled) throws RemoteException {
		int removeResult = 0;
        if (checkUidForBind()) {
	com.samsung.android.hostmanager.utils.Log.d(TAG, "executeApp called in hostmanager"+ packageName + " isProvider = " + isProviderAppInstalled);
                String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
                // The model name prefixes the three per-model files that are read when the app is
                // not widget-only.
                String modelName = PrefUtils.getPreferenceWithFilename(
                 HMApplication.getAppContext(),
                 deviceId,
                 "bnr_wearableinfoforsamsungapps",
                 "MODELNAME");

                // Toasts are posted to a Handler on the main looper because binder threads have no
                // Looper of their own, and a Toast needs one.
                Handler handler = new Handler(Looper.getMainLooper()){

                     @Override
                     public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case EXECUTE_FAILED :
                                Toast.makeText(HMApplication.getAppContext(), getString(R.string.connect_via_bluetooth), Toast.LENGTH_LONG).show();
                               break;
                             case EXECUTE_SUCCESSED :
                                 Toast.makeText(HMApplication.getAppContext(), getString(R.string.check_your_gear),
                                        Toast.LENGTH_LONG).show();
                                break;
                            default :
                                break;
                         }
                     }
                 };

                int connectionType = SAPHolder.getCMConnectType(deviceId);
                // 2: connected over Bluetooth
                if (2 == connectionType) {
                    // On a Bluetooth link the success toast is posted before the launch is tried.
                    handler.sendEmptyMessage(EXECUTE_SUCCESSED);
                    IPackageManager pm = getPMInstance();
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "pm = " + pm);
                    if (pm != null) {
                        // A widget-only app is launched by its own name. Any other app is looked
                        // up in three per-model files, and the stored value is the name that gets
                        // launched.
                        boolean wgtonly = pm.isWgtOnlyApp(packageName);
                        if (wgtonly) {
                            removeResult = pm.executeApp(packageName);
                        } else {
                            SharedPreferences prefsInstalledWapp =
                                FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                                modelName + "_" + "bnr_installed_wapp_app",
                                Context.MODE_PRIVATE);
                            SharedPreferences prefsInstalledclockpp =
                                FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                                modelName + "_" + "bnr_installed_clock_app",
                                Context.MODE_PRIVATE);
                            SharedPreferences prefsInstalledIMEapp =
                            FileEncryptionUtils.getEncryptionContext(HMSamsungAppStoreService.this).getSharedPreferences(
                                modelName + "_" + "bnr_installed_ime_app",
                                Context.MODE_PRIVATE);
                            String bPackageNameWapp = prefsInstalledWapp.getString(packageName, "empty");
                            String bPackageNameClockApp = prefsInstalledclockpp.getString(packageName, "empty");
                            String bPackageNameIME = prefsInstalledIMEapp.getString(packageName, "empty");
                            // The three lookups are independent. Each stored name that is found is
                            // launched in turn, wapp first, then IME, then clock, and the last
                            // launch sets removeResult. For example, an app found only in the
                            // clock file is launched once, with its stored clock name.
                            if (!bPackageNameWapp.equals("empty")) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "bPackagename is  " + bPackageNameWapp);
                                removeResult = pm.executeApp(bPackageNameWapp);
                            } 
                            if (!bPackageNameIME.equals("empty")) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "bPackagename is  " + bPackageNameIME);
                                removeResult = pm.executeApp(bPackageNameIME);
                            } 
                            if (!bPackageNameClockApp.equals("empty")) {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "bPackagename is  " + bPackageNameClockApp);
                                removeResult = pm.executeApp(bPackageNameClockApp);
                            } else {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "bPackagename is not  launchable ");
                            }
                        }
                    } else {
                        com.samsung.android.hostmanager.utils.Log.d(TAG, "IPackageManager instance is null in installWGT ");
                    }
                } else {
                    com.samsung.android.hostmanager.utils.Log.d(TAG, "executeApp called ,but It is not Connected.");
                    handler.sendEmptyMessage(EXECUTE_FAILED);
                    // Not on Bluetooth: a failure toast is posted and EXECUTE_FAILED (-1) is
                    // returned. A rejected caller gets 0 and no toast.
                    removeResult = EXECUTE_FAILED;
                }
        }
		return removeResult;
	}

    // A rejected caller and a missing manager both get INSTALL_FAIL_SAP_CONNECTION (-1002).
    // Otherwise the manager's own state code is returned, and 0 is the value checkGearState treats
    // as ready.
    @Override
    public int checkGMState(){
        int gmState = 0;
        IPackageManager pm = getPMInstance();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "pm = " + pm);
        if (checkUidForBind() && pm != null) {
        gmState = pm.checkGMState();
        } else {
        gmState = INSTALL_FAIL_SAP_CONNECTION;
        }
        return gmState;
    }
    };

    /**
     * The default callback set in onCreate. Install entries created before any install path has
     * set installObserver report to this one, which only logs.
     */
    class CheckAppInstallResultObserver extends ICheckAppInstallStateCallback.Stub {

        @Override
        public void packageInstalled(String packageName, int returnCode) throws RemoteException {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "packageInstalled  packageName:" + packageName + ", returnCode = " + returnCode);
        }
    }

    /**
     * The default uninstall callback set in onCreate; it only logs, and it stays in place until
     * removeApp replaces it.
     */
    class CheckAppUnInstallResultObserver extends ICheckAppUnInstallStateCallback.Stub {

        @Override
        public void packageUnInstalled(String packageName, int returnCode) throws RemoteException {
            com.samsung.android.hostmanager.utils.Log.d(TAG, "packageUnInstalled  packageName:" + packageName + ", returnCode = " + returnCode);
        }
    }

    /**
     * Written by the install paths and read by HMInstallStateHandler on message 1986; it always
     * holds the callback that the next new entry will take.
     */
    private ICheckAppInstallStateCallback installObserver;
    /**
     * Pending installs, one entry per message 1986, guarded by the service monitor. An entry
     * leaves on a matching result (1981), or all entries leave together on a connection change
     * (1983).
     */
    private ArrayList<installPackageState> mInstallPackageState;
    /**
     * Storage-check requests waiting for message 1989, guarded by the service monitor.
     */
    private ArrayList<GearStorageState> mGearStorageState;

    /**
     * The uninstall counterpart of installObserver; removeApp writes it and message
     * MESSAGE_CREATE_UNINSTALL_STATE_OBJECT reads it.
     */
    private ICheckAppUnInstallStateCallback unInstallObserver;
    /**
     * Pending uninstalls. An entry leaves on MESSAGE_BAPP_UNINSTALL_RESULT, or all entries leave
     * together on MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL.
     */
    private ArrayList<UnInstallPackageState> mUnInstallPackageState;


    // For Install Return Value
    public static final int INSTALL_INSTALLING = 2;

    /**
     * Status codes sent through packageInstalled. The install paths choose the -401, -402 and
     * -1002 codes from the connection checks.
     */
    public static final int INSTALL_FAIL_STATUS_UPSMODE = -401;
    public static final int INSTALL_FAIL_STATUS_REMOTE = -402;
    public static final int INSTALL_FAIL_SAP_CONNECTION = -1002;
    public static final int INSTALL_FAIL_UNKNOWN = -1000;
    /**
     * The two codes cancelInstall passes to cancelInstallResult.
     */
    public static final int CANCEL_INSTALL_SUCCEEDED = 1;
    public static final int CANCEL_INSTALL_FAILED = -1;
    /**
     * The two answers to the storage check started by checkGearState, chosen by isSpaceAvailable.
     */
    public static final int INSTALL_SPACE_AVAILABLE = 0;
    public static final int INSTALL_FAIL_SPACE_NOT_AVAILABLE = -1007;
    public static final int INSTALL_FAIL_FC_CONNECTION = -1005;
    public static final int UNINTALL_FAIL_BT_CONNECTION = -1006;
    public static final int UNINSTALL_SUCCESS = 0;
    public static final int UNINSTALL_FAILURE = 1;
    public static final int UNINSTALL_UNINSTALLING = 2;
    public static final int ERROR_UNINSTALL_IDLECLOCK = -600;

    /**
     * msg.what values for the uninstall messages handled by HMInstallStateHandler; the install
     * messages use the bare numbers 1981 to 1988.
     */
    public static final int MESSAGE_CREATE_UNINSTALL_STATE_OBJECT = 2500;
    public static final int MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY = 2501;
    public static final int MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL = 2502;
    public static final int MESSAGE_BAPP_UNINSTALLING_STATE = 2503;
    public static final int MESSAGE_BAPP_UNINSTALL_RESULT = 2504;

    /**
     * Ids accepted by getWearableInfo; any other id returns "".
     */
    public static final int WEARABLE_INFO_CSC_VERSION = 2001;
    public static final int WEARABLE_INFO_MODEL_NAME = 2002;
    public static final int WEARABLE_INFO_SWVERSION = 2003;
    public static final int WEARABLE_INFO_SERIAL = 2004;
    public static final int WEARABLE_INFO_GEAROSVERSION = 2005;
    public static final int WEARABLE_INFO_FAKE_MODEL = 2006;
    public static final int WEARABLE_INFO_GEARNAME = 2007;
    public static final int WEARABLE_INFO_ISVOLTDEVICE = 3001;



    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * it, which for a service is the main thread, so every message is handled there.
     */
    private final HMInstallStateHandler mHandler = new HMInstallStateHandler(this);
    /**
     * Holds the service only through a weak reference, so queued messages do not keep a destroyed
     * service in memory. Messages that arrive after it has been collected are dropped.
     */
    public static class HMInstallStateHandler extends Handler
    {
        private WeakReference<HMSamsungAppStoreService> mService;

        public HMInstallStateHandler(HMSamsungAppStoreService activity)
        {
            mService = new WeakReference<HMSamsungAppStoreService>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            HMSamsungAppStoreService activity = mService.get();
            if(activity != null)
            {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "handleMessage");
                // Uses the same monitor as the binder methods that read or change these lists.
                synchronized (activity) {
                // The sizes are read once, before the switch. Cases that remove entries either
                // break at once or read the size again.
                int count = activity.mInstallPackageState.size();
                int uninstallcount = activity.mUnInstallPackageState.size();
                switch(msg.what)
                {
                    case 1981: // install result
                        String hPackageName = msg.getData().getString("hPackageName");
                        int returnCode = msg.getData().getInt("returnCode");
                        Log.d(TAG, "MESSAGE_BAPP_INSTALL_RESULT hPackageName : " + hPackageName + ", returnCode : " + returnCode);
                        for(int index = 0; index < count; index++)
                        {
                            String name = activity.mInstallPackageState.get(index).getPackageName();
                            if(name != null)
                            {
                                // Only the first entry with a matching name is answered and
                                // removed.
                                if(name.equals(hPackageName))
                                {
                                    try
                                    {
                                        Log.d(TAG, "return install callback hpackageName : " + hPackageName);
                                        activity.mInstallPackageState.get(index).getInstallCallback().packageInstalled(hPackageName, returnCode);
                                    } catch(RemoteException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "index = " + index + ", returnCode : " + returnCode);
                                    activity.mInstallPackageState.remove(index);
                                    break;
                                }
                            } else
                            {
                                // An entry with no package name yet is answered with this result
                                // too and removed. The count is read again and the index stepped
                                // back, so the element that moved into this slot is checked next.
                                // For example, with the list [null, "a"] and a result for "a":
                                // slot 0 is answered and removed, the list becomes ["a"], the
                                // index returns to 0, and "a" is answered and removed.
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "package name null in install state object ");
                                try
                                {
                                    Log.d(TAG, "return install callback hpackageName : " + hPackageName);
                                    activity.mInstallPackageState.get(index).getInstallCallback().packageInstalled(hPackageName, returnCode);
                                } catch(RemoteException e)
                                {
                                    e.printStackTrace();
                                }
                                activity.mInstallPackageState.remove(index);
                                count = activity.mInstallPackageState.size();
                                index--;

                            }
                        }
                        break;
                    case 1986: // create install state object
                        String name = msg.getData().getString("hPackageName");
                        String filepath = msg.getData().getString("filePath");
                        Log.d(TAG, "MESSAGE_CREATE_INSTALL_STATE_OBJECT, packageName: " + name + ", filePath: " + filepath);
                        // The callback is whatever installObserver holds when this message is
                        // handled. The entry starts as INSTALL_INSTALLING, with result 0 and no
                        // transfer id.
                        installPackageState ips = activity.new installPackageState(name, INSTALL_INSTALLING, 0, filepath, activity.installObserver);
                        activity.mInstallPackageState.add(ips);
                        break;
                    case 1987: // set package name of a wgt-only install
                        String hPackage = msg.getData().getString("hPackageName");
                        String wgtFilePath = msg.getData().getString("filePath");
                        for(int index = 0; index < count; index++)
                        {
                            // Matched by file path, because the package name of these installs is
                            // not yet known; the first match receives the name.
                            if(activity.mInstallPackageState.get(index).getFilepath().equals(wgtFilePath))
                            {
                                Log.d(TAG, "Setting package name to install state object in wgtOnly:" + hPackage);
                                activity.mInstallPackageState.get(index).setPackageName(hPackage);
                                break;
                            }
                        }
                        break;
                    case 1988: // set file path of an install
                        String pathPackageName = msg.getData().getString("hPackageName");
                        String consumerFilePath = msg.getData().getString("filePath");
                        Log.d(TAG, "MESSAGE_SET_FILE_PATH, hPackageName : " + pathPackageName + "filePath:" + consumerFilePath);
                        // The reverse lookup: the entry is matched by package name, and the first
                        // match receives the file path that cancelInstall later deletes.
                        for(int index = 0; index < count; index++)
                        {
                            String packName = activity.mInstallPackageState.get(index).getPackageName();
                            if(packName != null)
                            {
                                if(packName.equals(pathPackageName))
                                {
                                    com.samsung.android.hostmanager.utils.Log.d(TAG, pathPackageName + " found in install state list, Setting the file path");
                                    activity.mInstallPackageState.get(index).setFilePath(consumerFilePath);
                                    break;
                                }
                            }else
                            {
                                com.samsung.android.hostmanager.utils.Log.d(TAG, "package name null in install state object ");
                            }
                        }
                        break;
                    case 1983: // connection state
                        // For this message the state comes in arg1, not in the data bundle.
                        int connectedState = msg.arg1;
                        Log.d(TAG, "MESSAGE_BAPP_CONNECTED_STATE, state: " + connectedState);
                        // A connection change ends every pending install. Each entry gets the
                        // state in both fields and its callback is told, and then the list is
                        // emptied.
                        for(int index = 0; index < count; index++)
                        {
                            activity.mInstallPackageState.get(index).setInstalledResult(connectedState);
                            activity.mInstallPackageState.get(index).setInstallingState(connectedState);
                            try
                            {
                                activity.mInstallPackageState.get(index).getInstallCallback().packageInstalled(activity.mInstallPackageState.get(index).getPackageName(), connectedState);
                            } catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        activity.mInstallPackageState.clear();
                        break;
                    case 1982: // installing state
                        String packagename = msg.getData().getString("hPackageName");
                        int state = msg.getData().getInt("returnCode");
                        Log.d(TAG, "MESSAGE_BAPP_INSTALLING_STATE hPackageName : " + packagename + ", state :" + state);
                        // The first matching entry gets the new installing state, which
                        // getInstallingState then reports.
                        for(int index = 0; index < count; index++ )
                        {
                            String name1 = activity.mInstallPackageState.get(index).getPackageName();
                            if(name1 != null)
                            {
                                if(name1.equals(packagename))
                                {
                                    com.samsung.android.hostmanager.utils.Log.d(TAG, "index = " + index + ", state : " + state);
                                    activity.mInstallPackageState.get(index).setInstallingState(state);
                                    break;
                                }
                            }else
                            {
                                Log.d(TAG, "package name null in install state object ");
                            }

                        }
                        break;
                    case 1984: // file transfer id
                        int id = msg.getData().getInt("id");
                        String filepath1 = msg.getData().getString("filePath");
                        Log.d(TAG, "MESSAGE_FILE_TRANSFER_ID, transferID = " + id + ", filePath = " + filepath1);
                        // Matched by file path; the stored id is the one cancelInstall passes to
                        // cancelFileonSending.
                        for(int index = 0; index < count; index++)
                        {
                            String pathName = activity.mInstallPackageState.get(index).getFilepath();
                            if(pathName != null)
                            {
                                if(pathName.equals(filepath1))
                                {
                                    Log.d(TAG,"MESSAGE_FILE_TRANSFER_ID save transferID :" + id);
                                    activity.mInstallPackageState.get(index).setTransferID(id);
                                    break;
                                }
                            }else
                            {
                                Log.d(TAG, "filepath is null in install state object ");
                            }

                        }
                        break;
                    case 1985: // file transfer complete
                        // msg.obj must hold an Integer; the cast unboxes it, and it throws if obj
                        // is null or of another type.
                        int transferId = (int) msg.obj;
                        Log.d(TAG, "MESSAGE_FILE_TRANSFER_COMPLETE, transferID = " + transferId);
                        for(int i = 0; i < count; i++)
                        {
                            // Resetting the first matching id to 0 makes cancelInstall answer
                            // CANCEL_INSTALL_FAILED for that package from then on.
                            if(activity.mInstallPackageState.get(i).getTransferID() == transferId)
                            {
                                Log.d(TAG, "MESSAGE_FILE_TRANSFER_COMPLETE setTransferID to 0");
                                activity.mInstallPackageState.get(i).setTransferID(0);
                                break;
                            }
                        }
                        break;
                    case MESSAGE_CREATE_UNINSTALL_STATE_OBJECT:
                        String Uninstall_name = msg.getData().getString("hPackageName");
                        String uninstall_appId = msg.getData().getString("_appId");
                        Log.d(TAG, "MESSAGE_CREATE_UNINSTALL_STATE_OBJECT, packageName: " + Uninstall_name);
                        // Takes unInstallObserver as set by the latest removeApp call; the entry
                        // is keyed by app id until its package name arrives.
                        UnInstallPackageState Uninstall_ips = activity.new UnInstallPackageState(Uninstall_name, INSTALL_INSTALLING, 0, uninstall_appId, activity.unInstallObserver);
                        activity.mUnInstallPackageState.add(Uninstall_ips);
                        break;
                    case MESSAGE_SET_UNINSTALL_PACKAGE_NAME_WGT_ONLY:
                        String UninstallhPackage = msg.getData().getString("hPackageName");
                        String appId = msg.getData().getString("_appId");
                        for(int index = 0; index < uninstallcount; index++)
                        {
                            // Matched by app id, the key the uninstall entry was created with; the
                            // first match receives the package name.
                            if(activity.mUnInstallPackageState.get(index).getappId().equals(appId))
                            {
                                Log.d(TAG, "Setting package name to uninstall state object in wgtOnly:" + UninstallhPackage);
                                activity.mUnInstallPackageState.get(index).setPackageName(UninstallhPackage);
                                break;
                            }
                        }
                        break;
                     case MESSAGE_BAPP_CONNECTED_STATE_FOR_UNINSTALL:
                        int UnInstall_connectedState = msg.arg1;
                        Log.d(TAG, "MESSAGE_BAPP_CONNECTED_STATE_FOR_INSTALL, state: " + UnInstall_connectedState);
                        // As with installs, a connection change answers every pending uninstall
                        // and then empties the list.
                        for(int index = 0; index < uninstallcount; index++)
                        {
                            activity.mUnInstallPackageState.get(index).setUnInstallingState(UnInstall_connectedState);
                            try
                            {
                                activity.mUnInstallPackageState.get(index).getUnInstallCallback().packageUnInstalled(activity.mUnInstallPackageState.get(index).getPackageName(), UnInstall_connectedState);
                            } catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        activity.mUnInstallPackageState.clear();
                        break;
                  case MESSAGE_BAPP_UNINSTALLING_STATE:
                      String Uninstall_packagename = msg.getData().getString("hPackageName");
                      int Uninstall_state = msg.getData().getInt("returnCode");
                      Log.d(TAG, "MESSAGE_BAPP_UNINSTALLING_STATE hPackageName : " + Uninstall_packagename + ", state :" + Uninstall_state);
                      for(int index = 0; index < uninstallcount; index++ )
                      {
                    	  String Uninstallname = activity.mUnInstallPackageState.get(index).getPackageName();
                    	  if(Uninstallname != null)
                    	  {
                              if(Uninstallname.equals(Uninstall_packagename))
                              {
                                  com.samsung.android.hostmanager.utils.Log.d(TAG, "index = " + index + ", Uninstall_state : " + Uninstall_state);
                                  activity.mUnInstallPackageState.get(index).setUnInstallingState(Uninstall_state);
                                  break;
                              }
                    	   }else
                           {
                               Log.d(TAG, "package name null in install state object ");
                           }
                      }
                      break;
                  case MESSAGE_BAPP_UNINSTALL_RESULT:
                      String Uninstall_hPackageName = msg.getData().getString("hPackageName");
                      int UnInstall_returnCode = msg.getData().getInt("returnCode");
                      Log.d(TAG, "MESSAGE_BAPP_UNINSTALL_RESULT hPackageName : " + Uninstall_hPackageName + ", returnCode : " + UnInstall_returnCode);
                      com.samsung.android.hostmanager.utils.Log.d(TAG, "MESSAGE_BAPP_UNINSTALL_RESULT mUnInstallPackageState_count" + uninstallcount);
                      // The first entry with a matching name is answered and removed. Entries with
                      // no name are removed without a callback, and the count is read again.
                      for(int index = 0; index < uninstallcount; index++)
                      {
                          String uninstall = activity.mUnInstallPackageState.get(index).getPackageName();
                          if(uninstall != null)
                          {
                              if(uninstall.equals(Uninstall_hPackageName))
                              {
                                  try
                                  {
                                      com.samsung.android.hostmanager.utils.Log.d(TAG, "return Uninstall callback hpackageName : " + Uninstall_hPackageName);
                                      activity.mUnInstallPackageState.get(index).getUnInstallCallback().packageUnInstalled(Uninstall_hPackageName, UnInstall_returnCode);
                                  } catch(RemoteException e)
                                  {
                                      e.printStackTrace();
                                  }
                                  com.samsung.android.hostmanager.utils.Log.d(TAG, "index = " + index + ", returnCode : " + UnInstall_returnCode);
                                  activity.mUnInstallPackageState.remove(index);
                                  break;
                              }
                          }else {
                              Log.d(TAG, "package name null in Uninstall state object ");
                              activity.mUnInstallPackageState.remove(index);
                              uninstallcount = activity.mUnInstallPackageState.size();
                              }
                          }

                       break;

                    default:
                        break;
                }
                }
            }
        }
    }

    /**
     * Receives the watch's storage reply; it is registered with the package manager together with
     * mHandler.
     */
    private final HMGearStateHandler mGearHandler = new HMGearStateHandler(this);
    /**
     * Holds the service weakly, like HMInstallStateHandler; message 1989 is the only case it acts
     * on.
     */
    public static class HMGearStateHandler extends Handler
    {
        private WeakReference<HMSamsungAppStoreService> mService;

        public HMGearStateHandler(HMSamsungAppStoreService activity)
        {
            mService = new WeakReference<HMSamsungAppStoreService>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            HMSamsungAppStoreService activity = mService.get();
            if(activity != null)
            {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "handleMessage");
                switch(msg.what)
                {
                    case 1989: // storage state of the watch
                      String remainStorage = msg.getData().getString("remainStorage");
                      int code = msg.getData().getInt("returnCode");
                      // A local copy lets the list be emptied under the monitor while the
                      // callbacks are made afterwards.
                      ArrayList<GearStorageState> parked = new ArrayList<GearStorageState>();
                      synchronized (activity) {
                      if(activity.mGearStorageState != null && activity.mGearStorageState.size() >= 1) {
                          // Every parked request is taken off the list here and answered below,
                          // even when a caller's process has died and packageInstalled throws.
                          parked.addAll(activity.mGearStorageState);
                          activity.mGearStorageState.clear();
                      }
                      }
                      // The callbacks run after the monitor has been released, so binder threads
                      // entering checkGearState are not held up by remote calls. Each request is
                      // judged against the same remainStorage value, using its own file size.
                      for (GearStorageState request : parked) {
                          try {
                            request.mObserver.packageInstalled(request.mPackageName,
                                isSpaceAvailable(request.mFileSize, remainStorage) ? INSTALL_SPACE_AVAILABLE : INSTALL_FAIL_SPACE_NOT_AVAILABLE);
                          } catch (RemoteException e) {
                            e.printStackTrace();
                          }
                      }
                    break;
                    default : break;
                }
            }
        }
    }


    /**
     * One pending install as HMInstallStateHandler sees it. Either the package name or the file
     * path can arrive first, and later messages fill in the missing key; the transfer id is kept
     * for cancelInstall.
     */
    private class installPackageState
    {

        String mPackageName = null;
        int mInstallingState = 0;
        int mInstalledResult = 0;
        String mFilePath = null;
        ICheckAppInstallStateCallback mInstallCallback = null;
        /**
         * 0 means there is no transfer to cancel. Message 1984 sets it, and message 1985 resets it
         * to 0.
         */
        int mTransferID;

        public installPackageState(String packageName, int state, int result, String filePath, ICheckAppInstallStateCallback observer)
        {
            mPackageName = packageName;
            mInstallingState = state;
            mInstalledResult = result;
            mFilePath = filePath;
            mTransferID = 0;
            mInstallCallback = observer;
        }

        public void setInstallingState(int state)
        {
            mInstallingState = state;
        }

        public void setInstalledResult(int state)
        {
            mInstalledResult = state;
        }

        public void setTransferID(int id)
        {
            mTransferID = id;
        }

        public void setPackageName(String packageName)
        {
            mPackageName = packageName;
        }

        public String getPackageName()
        {
            return mPackageName;
        }

        public int getInstallingState()
        {
            return mInstallingState;
        }

        public int getInstalledState()
        {
            return mInstalledResult;
        }

        public int getTransferID()
        {
            return mTransferID;
        }

        public String getFilepath()
        {
            return mFilePath;
        }

        public void setFilePath(String consumerFilePath)
        {
            mFilePath = consumerFilePath;
        }

        public ICheckAppInstallStateCallback getInstallCallback()
        {
            return mInstallCallback;
        }
    }

    /**
     * One pending uninstall, keyed by app id until its package name is set, and holding the
     * callback that receives the result.
     */
    private class UnInstallPackageState
    {

        String mPackageName = null;
        String mappID = null;
        ICheckAppUnInstallStateCallback mUnInstallCallback = null;

        public UnInstallPackageState(String packageName, int state, int result, String appId, ICheckAppUnInstallStateCallback uninstallobserver)
        {
            mPackageName = packageName;
            mappID = appId;
            mUnInstallCallback = uninstallobserver;
        }

        public void setUnInstallingState(int state)
        {
        }

        public void setPackageName(String packageName)
        {
            mPackageName = packageName;
        }

        public String getPackageName()
        {
            return mPackageName;
        }
        public String getappId()
        {
            return mappID;
        }

        public ICheckAppUnInstallStateCallback getUnInstallCallback()
        {
            return mUnInstallCallback;
        }

    }
    /**
     * Creates every list and the default logging callbacks before any bind, so the handlers and
     * binder methods find them already in place.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        com.samsung.android.hostmanager.utils.Log.d(TAG, "onCreate()");
        installObserver = new CheckAppInstallResultObserver();
        mInstallPackageState = new ArrayList<installPackageState>();
        mGearStorageState = new ArrayList<GearStorageState>();
        unInstallObserver = new CheckAppUnInstallResultObserver();
        mUnInstallPackageState = new ArrayList<UnInstallPackageState>();
    }

    /**
     * Each bind registers both handlers again on the manager of the currently connected device.
     * With no manager the binder is still returned, and the handlers are registered later only if
     * checkInstalledWGTVersion finds a manager.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind() called ");
        IPackageManager pm = getPMInstance();
        if (pm != null) {
        pm.setCheckInstallStatusHandler(mHandler);
        pm.setCheckGearStateHandler(mGearHandler);
        } else {
        Log.d(TAG, "IPackageManager instance is null in onBind");
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
    Log.d(TAG, "onUnbind(intent) called ");
        return super.onUnbind(intent);
    }

    /**
     * Detaches both handlers so the package manager stops posting to this instance once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called ");
        IPackageManager pm = getPMInstance();
        if (pm != null) {
        pm.setCheckInstallStatusHandler(null);
        pm.setCheckGearStateHandler(null);
        } else {
        Log.d(TAG, "IPackageManager instance is null in onDestroy");
        }
        super.onDestroy();
    }

        /**
         * Looked up on every call from the connected device id, so the result changes as devices
         * connect or disconnect; it is null when no manager exists for that id.
         */
        private IPackageManager getPMInstance() {
        	String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");		
            IPackageManager pm = CommonUtils.getPackageManager(deviceId);
            com.samsung.android.hostmanager.utils.Log.d(TAG, "Device id instance for getPMInstance()-->"+ deviceId);
            if (pm == null) {
                com.samsung.android.hostmanager.utils.Log.d(TAG, "DeviceManager is null in getPMInstance()");
            }
            return pm;
        }

    /**
     * Must run on the binder thread of the incoming call. It reads Binder.getCallingUid, lists
     * every package sharing that UID, and accepts the caller only if one of them is
     * SAMSUNG_APPS_PACKAGENAME and checkExpectedSignature passes. For example, a caller whose UID
     * owns only other packages gets false, and no signature is checked.
     */
    public boolean checkUidForBind() {
        /**
         * @parameter uid
         *            Uid of application which calls bind
         * @parameter packageNames
         *            Application's package names which have same UID with
         *            application who calls bind
         **/
        boolean isSuccess = false;
        int uid = Binder.getCallingUid();
        PackageManager pm = getPackageManager();
        String[] packageNames = pm.getPackagesForUid(uid);
        int iIndex = 0;
        int iLen = packageNames.length;
        for (iIndex = 0; iIndex < iLen; iIndex++) {
            if (SAMSUNG_APPS_PACKAGENAME.equals(packageNames[iIndex])) {
                isSuccess = checkExpectedSignature();
                break;
            }
        }

        return isSuccess;
    }

    /**
     * Checks the installed copy of the package, not the caller's own code. Exactly one signer is
     * required, and Signature.equals compares its encoded bytes with SIGNATURES[0]. A missing
     * package gives false through NameNotFoundException.
     */
    public boolean checkExpectedSignature() {
        boolean isSuccess = false;
        Signature originalSig;
        try {
            PackageInfo pkginfo = HMApplication.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(SAMSUNG_APPS_PACKAGENAME, PackageManager.GET_SIGNATURES);

            com.samsung.android.hostmanager.utils.Log.d("SignatureTest", "Signature :"+pkginfo.signatures[0].toCharsString());

            // A package signed with more than one certificate is refused here.
            if (pkginfo.signatures == null || pkginfo.signatures.length != 1) {
                return false;
            }

            originalSig = SIGNATURES[0];

            if (originalSig.equals(pkginfo.signatures[0])) {
                isSuccess = true;
                com.samsung.android.hostmanager.utils.Log.d("SignatureTest", "validation success !!!!!!!");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return isSuccess;
    }


    /**
     * Both strings are parsed as int, and the check fails when four times the file size reaches
     * the remaining storage. For example, size 100 with 400 remaining gives 400 >= 400, so false;
     * with 401 remaining it gives true. A value that does not parse leaves the result true, and
     * fileSize * 4 wraps in int arithmetic once fileSize goes above Integer.MAX_VALUE / 4.
     */
    private static boolean isSpaceAvailable(String fileSize, String remainStorage) {
	    boolean returnCode = true;
	    com.samsung.android.hostmanager.utils.Log.d(TAG, "fileSize : "+fileSize + ", remainStorage : " + remainStorage );
        try {
        	int fileSize1 = Integer.parseInt(fileSize);
        	int remainStorage1 = Integer.parseInt(remainStorage);
        	if(fileSize1 * 4 >= remainStorage1)
        	{
        		returnCode = false;
        	}
        } catch (NumberFormatException nfe)
        {

        }

        return returnCode;
    }
    /**
     * One request from checkGearState waiting for the storage reply. Its callback is answered with
     * the package name and a verdict based on its file size.
     */
    private class GearStorageState  {
        String mPackageName;
        String mFileSize;
        ICheckAppInstallStateCallback mObserver;

        public GearStorageState(String packageName, String fileSize, ICheckAppInstallStateCallback observer) {
            this.mPackageName = packageName;
            this.mFileSize = fileSize;
            this.mObserver = observer;
        }
    }
}
