/*
 * Runs wearable app installs one at a time from a FIFO queue of IWearableApplication items.
 * addApps enqueues items and, when nothing is in progress, calls next. next routes the head item
 * through step1 (network check, then URL check via DownloadCheckURLTask), step2 (skip the download
 * if a path already exists) and step3 (DownloadApplicationTask), ending in mDownloadListener,
 * which hands the file to the wearable's package manager. The head stays queued until
 * installResponse is called, which deletes the temp file, sends notifications and broadcasts,
 * removes the head and calls next again. A lost connection goes to wearableDisconnected, which
 * reports and drops every queued item.
 */
package com.samsung.android.hostmanager.pm.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.RestoreInstallManager;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.pm.model.IWearableAppsCollection;
import com.samsung.android.hostmanager.pm.model.WGTApplication;
import com.samsung.android.hostmanager.pm.model.WearableAppsCollection;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class InstallationQueue
{
    private static final String TAG = "PM:"+InstallationQueue.class.getSimpleName();

    /**
     * Pending items, head first. The item being worked on stays at the head until installResponse
     * or clearUpdateQueue removes it. The queue is null when never used or after clearUpdateQueue,
     * and addApps creates it lazily.
     */
    private Queue<IWearableApplication> mDownloadQueue;
    /**
     * Set only by step3 and cleared only by installResponse, so it marks a download or install
     * that has started but not been answered. isAutoInstallationInProgress reads it.
     */
    private DownloadApplicationTask mDownloadTask;
    private Context mContext;
    private RestoreInstallManager.RestoreInstallListener mRestoreInstallListner;

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static InstallationQueue mInstallationQueue;

    /**
     * Status codes for installResponse: the connected status lets the queue advance, and any other
     * status aborts through wearableDisconnected.
     */
    public static final int INSTALL_PROCESS_DISCONNECTED = 0;
    public static final int INSTALL_PROCESS_CONNECTED = 1;
    /**
     * Result codes, a separate set from the status codes. INSTALL_SUCESS and
     * INSTALL_PROCESS_CONNECTED share the value 1 but are passed in different arguments.
     */
    public static final int INSTALL_SUCESS = 1;
    public static final int INSTALL_FAILURE = 2;
    public static final int DOWNLOAD_FAILURE = 3;


    /**
     * Creates the instance on the first call with that call's context; later calls return it and
     * ignore their context argument.
     */
    public static InstallationQueue getInstance(Context context) {
        if(mInstallationQueue == null) {
            mInstallationQueue = new InstallationQueue(context);
        }
        return mInstallationQueue;
    }

    public InstallationQueue(Context context) {
        this.mContext = context;
    }

    public void setRestoreListener(RestoreInstallManager.RestoreInstallListener restoreListener) {
        this.mRestoreInstallListner = restoreListener;
    }

    /**
     * Returns a placeholder WGTApplication built from fixed empty and zero arguments, without
     * touching the queue.
     */
    public IWearableApplication getApplicationStubInstance() {
        return new WGTApplication("", "", "", "0");
    }

    /**
     * Appends every item of the collection in iteration order. The in-progress check is taken
     * before anything is added. A call made while idle therefore starts processing, while a call
     * during an active install only appends and relies on installResponse calling next.
     */
    public void addApps(IWearableAppsCollection collection) {
        Log.d(TAG, "addApps");

        boolean shallStart = false;
        if (!isAutoInstallationInProgress()) {
            shallStart = true;
        }

        Log.d(TAG, "addApps, shallStart [" + shallStart + "]");

        if (collection != null) {
            final Iterator<IWearableApplication> iterator = collection.iterator();
            while (iterator.hasNext()) {
                final IWearableApplication application = iterator.next();
                Log.d(TAG, "" + application);
                // The list is created on the first add, since clearUpdateQueue leaves it null.
                if (mDownloadQueue == null) {
                    mDownloadQueue = new LinkedList<IWearableApplication>();
                }
                mDownloadQueue.add(application);
            }
        } else {
            Log.e(TAG, "nothing to download/install");
        }

        // Starting only when shallStart is set keeps a second next() from running the same head
        // item again while it is already in flight.
        if (mDownloadQueue != null && !mDownloadQueue.isEmpty() && shallStart) {
            next();
        }
    }

    /**
     * Wraps a single item in a collection so it goes through the same enqueue-and-start logic; a
     * null app is ignored.
     */
    public void addApp(IWearableApplication app) {
        Log.d(TAG, "addApp, app [" + app + "]");

        if (app != null) {
            final IWearableAppsCollection collection = new WearableAppsCollection();
            collection.add(app);

            addApps(collection);
        }
    }


    /**
     *
     * @return Returns true if there is an install in progress
     */
    public boolean isAutoInstallationInProgress() {
        Log.d(TAG, "isAutoInstallationInProgress starts");
        Log.d(TAG, "isAutoInstallationInProgress mDownloadQueue ["+mDownloadQueue+"], mDownloadTask ["+mDownloadTask+"]");
        boolean res = false;
        // Both branches reduce to one rule: the queue is idle only when it is null or empty and no
        // download task is recorded. For example, an empty queue with mDownloadTask still set
        // counts as in progress, and so does a queue holding one waiting item with no task.
        if ((mDownloadQueue == null && mDownloadTask == null) ||
            ((mDownloadQueue == null || mDownloadQueue.isEmpty()) && mDownloadTask == null)) {
            res = false;
        } else {
            res = true;
        }

        Log.d(TAG, "isAutoInstallationInProgress res ["+res+"]");

        return res;
    }


    /**
     * Drops every queued item, sending a notification for each one according to its source, then
     * sets the queue to null so the next addApps starts fresh.
     */
    private void clearUpdateQueue() {
        Log.d(TAG, "clearUpdateQueue");
        if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
            IWearableApplication currentElement;
            // Counts down from the size taken at entry and removes the head on each pass. With
            // three items the loop runs for i = 3, 2, 1, peeking at and removing each item once,
            // in order.
            for (int i = mDownloadQueue.size(); i > 0; i--) {
                Log.d(TAG, "clearUpdateQueue queue is not empty");

                currentElement = mDownloadQueue.peek();
                Log.d(TAG, "clearUpdateQueue, currentElement [" + currentElement + "]");

                // When the CommonUtils device check passes, source 1 items get a disconnected
                // response sent to the app store and source 6 items are recorded as failed.
                // Otherwise only web store items get a failure notification.
                if (CommonUtils.isSamsungDevice()){
                    if((currentElement != null ) && (currentElement.getFromWhere() == 1)) {
                        Log.d(TAG, "clearUpdateQueue in queue samsung app store install request is present");
                        // send disconnect response to app store
                        sendDisconnectedResponseToAppStore(currentElement);
                    }else if ((currentElement != null) && (currentElement.getFromWhere() == 6)) {
                        Log.d(TAG, "clearUpdateQueue in queue auto updatable app is presnet");
                        // Update an entry
                        AutoUpdateNotificationUtil.setInstalledAppNames(currentElement, InstallationQueue.INSTALL_FAILURE);
                    }

                    }else{
                    // Update an entry if it is the WebStore install request
                    if (currentElement != null && (AutoUpdateNotificationUtil.isWebStoreInstall(currentElement.getFromWhere()))) {
                        Log.d(TAG, "WEBSTORE:: Install Complete noticiation");
                        AutoUpdateNotificationUtil.showInstallCompleteNotifiction(currentElement,INSTALL_FAILURE);
                    }
                }
                mDownloadQueue.remove();
            }
            mDownloadQueue.clear();
        } else {
            Log.d(TAG, "clearUpdateQueue queue is empty or null");
        }
        // Set to null whether or not there were items, so isAutoInstallationInProgress sees the
        // null case and addApps recreates the list.
        mDownloadQueue = null;
    }

    /**
     * Looks at the head without removing it and picks the path. With neither a download URL nor a
     * downloaded path, the item first needs its URL checked (step1); otherwise it goes to download
     * or install (step2). An empty queue only logs, which leaves the instance idle.
     */
    private void next() {
        Log.d(TAG, "next");

        IWearableApplication currentElement = null;

        if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
            currentElement = mDownloadQueue.peek();

            if (currentElement == null) {
                Log.e(TAG, "next, currentElement is null");
            } else {
                if (TextUtils.isEmpty(currentElement.getDownloadURL()) && TextUtils.isEmpty(currentElement.getDownloadedPath()) ) {
                    step1(currentElement);
                } else {
                    step2(currentElement);
                }
            }
        } else {
            Log.e(TAG, "next, queue is empty");
        }
    }

    private void step1(IWearableApplication application) {
        Log.d(TAG, "step1");
        // Without Wi-Fi or mobile data the whole queue is abandoned through wearableDisconnected,
        // not just this item.
        if (!Utils.isWiFiConnected(mContext) && !Utils.isMobileConnected(mContext)) {
            wearableDisconnected(application);
        } else {
            // The check result comes back in mDownloadCheckListener, which clears this field and
            // then either continues with step2 or aborts.
            mDownloadCheckURLTask = new DownloadCheckURLTask();
            mDownloadCheckURLTask.setListener(mDownloadCheckListener);
            mDownloadCheckURLTask.execute(application);
        }
    }


    private void step2(IWearableApplication application) {
        Log.d(TAG, "step2");

        // An item that already has a downloaded path skips the download and is passed straight to
        // the install listener as a successful download.
        if (TextUtils.isEmpty(application.getDownloadedPath())) {
            step3(application);
        } else {
            Log.d(TAG, "Install Case : App is already downloaded and starting install");
            // The listener is called directly, so the install starts within this call.
            mDownloadListener.downloaded(true, application);
        }
    }


    private void step3(IWearableApplication application) {
        Log.d(TAG, "step3");

        Log.d(TAG, "Update Case : App is Downloading...");

        if (!Utils.isWiFiConnected(mContext) && !Utils.isMobileConnected(mContext)) {
            wearableDisconnected(application);
        } else {
            // The image path is stored on the item before the download so that later notifications
            // for it can use it.
            String imagePath = getImagePath(application.getFromWhere(), application.getPackageName());
            application.setImagePath(imagePath);
            // Recording the task here keeps isAutoInstallationInProgress true until
            // installResponse clears it.
            mDownloadTask = new DownloadApplicationTask(mContext);
            mDownloadTask.setListener(mDownloadListener);
            mDownloadTask.execute(application);
        }
    }


    /**
     * Called once the install of the head item is answered, or from the download listener when no
     * package manager is available. packagename, status and result go to the restore listener and
     * sendResult as given. The head item itself, not packagename, decides which temp file is
     * deleted, which notifications show and what is removed. With the connected status the head is
     * removed and next starts the following item; any other status aborts the whole queue.
     */
    public void installResponse(String packagename, int status, int result) {
        Log.d(TAG, "installResponse packageName ["+packagename+"], status ["+status+"], result ["+result+"]");
        // Cleared first, so from here on the in-progress check depends only on the queue.
        mDownloadTask = null;
        IWearableApplication currentElement;
        int fromWhere = 0;

        if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
            currentElement = mDownloadQueue.peek();
            if (currentElement != null) {
                final String path = currentElement.getDownloadedPath();
                // The downloaded file is deleted on success and on failure alike; the item keeps
                // its path string.
                if (!TextUtils.isEmpty(path)) {
                    final File file = new File(currentElement.getDownloadedPath());
                    boolean f_delete = file.delete();
                    Log.d(TAG, "file ["+file+"], was deleted ["+f_delete+"]");
                } else {
                    Log.d(TAG, "tmp file can not be deleted because it has value [" + path + "]");
                }
                // fromWhere stays 0 when there is no head item, so none of the source-specific
                // branches below run.
                fromWhere = currentElement.getFromWhere();
            } else{
                currentElement = null;
            }
        } else{
            currentElement = null;
        }

        // The restore listener receives every response, whatever the status.
        if (mRestoreInstallListner != null) {
            mRestoreInstallListner.downloadResult( packagename,  status,  result);
        }

        sendResult(packagename, status, result);

        // Worked case: with status 1, result 1 and a head item from source 6, the name is recorded
        // as installed and the final update notification is shown. With result 2, the failure is
        // recorded, the failure notification is shown and sendcancelEventIntent is called for the
        // item.
        if (status == INSTALL_PROCESS_CONNECTED) {
            if(fromWhere == 6 ) {
                if(result == INSTALL_SUCESS) {
                    AutoUpdateNotificationUtil.setInstalledAppNames(currentElement, result);
                    AutoUpdateNotificationUtil.showFinalUpdateNotification(true);
                } else {
                    AutoUpdateNotificationUtil.setInstalledAppNames(currentElement, result);
                    AutoUpdateNotificationUtil.showUpdateFailNotification(true, false);
                    if (currentElement != null) {
                        sendcancelEventIntent(currentElement.getFromWhere(), currentElement);
                    }
                }
            }
            Log.d(TAG, "installResponse mDownloadQueue [" + mDownloadQueue + "]");

            // For web store items, a success broadcasts the app ID as installed and a failure
            // broadcasts a cancel. DOWNLOAD_FAILURE only shows the completion notification.
            if(AutoUpdateNotificationUtil.isWebStoreInstall(fromWhere)) {
                //Show install complete notification.
                Log.d(TAG, "WEBSTORE:: Install Complete noticiation");
                AutoUpdateNotificationUtil.showInstallCompleteNotifiction(currentElement, result);
                if (result == INSTALL_SUCESS && currentElement != null) {
                    //send install complete broadcast to webstore shared plugin
                    final Intent intent  = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.setInstalled");
                intent.putExtra("appID", currentElement.getappID());
                BroadcastHelper.sendBroadcast(mContext, intent);
                } else if (result == INSTALL_FAILURE && currentElement != null) {
                    sendcancelEventIntent(currentElement.getFromWhere(), currentElement);
                }
            }
            // The head is removed only now so that every branch above can still read it.
            if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
                mDownloadQueue.remove();
            }
            // The final notifications are refreshed after every source 1 item, not only when the
            // queue has run dry.
            if ((currentElement != null && (currentElement.getFromWhere() == 1)) || (mDownloadQueue == null || mDownloadQueue.isEmpty())) {
                AutoUpdateNotificationUtil.showFinalUpdateNotification(false);
                AutoUpdateNotificationUtil.showUpdateFailNotification(false, true);
            }
            next();
        } else {
            // Any status other than connected is treated as a lost connection and drops the rest
            // of the queue.
            wearableDisconnected(currentElement);
        }
    }


    /**
     * Abort path used by both network checks, the URL check listener and installResponse. It
     * cancels the auto-update notification for source 6 and broadcasts a cancel for web store
     * items. It then clears the whole queue with its per-item notifications and reports
     * DOWNLOAD_FAILURE with the disconnected status to the restore listener. If app is null, only
     * the queue clearing and the final failure notification happen.
     */
    private void wearableDisconnected(IWearableApplication app) {
        Log.d(TAG, "Gear is disconnected case. So Stopping the auto update");
        if((app != null ) && (app.getFromWhere() == 6)){
            AutoUpdateNotificationUtil.cancelAutoUpdateInstallNotication();
        }
        if (app != null) {
            sendcancelEventIntent(app.getFromWhere(), app);
        }
        clearUpdateQueue();
        if (app != null && mRestoreInstallListner != null){
            mRestoreInstallListner.downloadResult(app.getPackageName(), INSTALL_PROCESS_DISCONNECTED,DOWNLOAD_FAILURE);
        }
        AutoUpdateNotificationUtil.showUpdateFailNotification(true, true);
    }

    public void clearWebStoreInstalledAppNames(){
        Log.d(TAG, "clearWebStoreInstalledAppNames");
        AutoUpdateNotificationUtil.clearWebStoreInstalledAppNames();
    }

    /**
     * Web store items always get one fixed file name under the AUTO_UPDATE folder of the files
     * directory. Other items ask the connected wearable's package manager for the icon, and the
     * result is null when no package manager exists.
     */
    public String getImagePath(int fromWhere, String packageName){
        String imagePath = null;
        final IPackageManager pm;
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        // For WebStore set the image path directly
        if(AutoUpdateNotificationUtil.isWebStoreInstall(fromWhere)){
            //This is for webstore install. We always use the fixed webstore image file name.

            imagePath = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath()
                        + File.separator + "AUTO_UPDATE" + File.separator + "webstore_imagefile_name.png" ;

        }
        else{
            pm  = CommonUtils.getPackageManager(deviceId);
            if (pm != null) {
                imagePath = pm.getAppIcon(packageName, deviceId);
            } else {
                Log.d(TAG, "getImagePath GearPackage Manager is null");
            }
        }

        return imagePath;
    }

    /**
     * Passes the item's downloaded path and source to the package manager; when none is available
     * it only logs.
     */
    private void sendDisconnectedResponseToAppStore(IWearableApplication application) {
        Log.d(TAG, "sendDisconnectedResponseToAppStore");
        String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
        IPackageManager pm = null;

        pm  = CommonUtils.getPackageManager(deviceId);
        if (pm != null) {
            pm.sendDisconnectedResToAppStore(application.getDownloadedPath(), application.getFromWhere());
        }else{
            Log.e(TAG, "sendDisconnectedResponseToAppStore, pm instance is null");
        }
    }

    /**
     * Only web store sources produce a cancel broadcast carrying the app ID; other sources are
     * ignored.
     */
    private void sendcancelEventIntent(int fromwhere, IWearableApplication application) {
        if(AutoUpdateNotificationUtil.isWebStoreInstall(fromwhere)) {
            final Intent intent = new Intent("com.samsung.android.gearOPlugin.WebViewUIControl.cancelInstalling");
            intent.putExtra("appID", application.getappID());
            BroadcastHelper.sendBroadcast(mContext, intent);
        }

    }


    /**
     * Only one fixed package name triggers the broadcast. It carries status and result and is
     * limited to holders of the host manager permission.
     */
    private void sendResult(String packageName, int status, int result) {
        if (packageName != null && packageName.equals("com.samsung.android.ecomanager")) {
            final Intent intent = new Intent();
            intent.setAction("com.samsung.android.hostmanager.INSTALL_RESPONSE");
            intent.putExtra("status", status);
            intent.putExtra("result", result);
            BroadcastHelper.sendBroadcast(mContext, intent, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER");
        }
    }



    /**
     * step2 calls this directly for items already downloaded, and step3 passes it to
     * DownloadApplicationTask.
     */
    interface IDownloadListener
    {
        void downloaded(boolean success, IWearableApplication application);
    }


    /**
     * Non-null only between step1 starting a URL check and mDownloadCheckListener receiving its
     * result.
     */
    private DownloadCheckURLTask mDownloadCheckURLTask;


    private DownloadCheckURLTask.DownloadCheckListener mDownloadCheckListener = new DownloadCheckURLTask.DownloadCheckListener() {

        @Override
        public void onDownloadChecked(boolean checked, IWearableApplication application) {
            Log.d(TAG, "onDownloadChecked [" + checked + "], application [" + application + "]");
            // The task reference and its listener are dropped before anything else, so a finished
            // check is not held.
            if (mDownloadCheckURLTask != null) {
                mDownloadCheckURLTask.setListener(null);
                mDownloadCheckURLTask = null;
            }

            // A failed check aborts the queue, as does a passed check when Utils reports no
            // connected wearable. A passed check with a null application does nothing further.
            if (checked) {
                if (application != null) {
                    Log.d(TAG, ""+application);
                    if (Utils.isGearConnected()) {
                        // A restore item (source 4) whose URL is still null tells the restore
                        // listener that the URL lookup failed, yet step2 still runs for it.
                        if(application.getDownloadURL() == null){
                            if((application.getFromWhere() == 4)) {
                                if(mRestoreInstallListner != null) {
                                    mRestoreInstallListner.downloadUrlResult(application.getPackageName(), false);
                                }
                            }
                        }
                        step2(application);
                    } else {
                        Log.e(TAG, "not in idle state, so can not proceed with installation");
                        wearableDisconnected(application);
                    }
                }
            } else {
                wearableDisconnected(application);
            }
        }

    };


    private IDownloadListener mDownloadListener = new IDownloadListener() {

        @Override
        public void downloaded(boolean success, IWearableApplication application) {


            Log.d(TAG, "downloaded success ["+success+"] for ["+application+"]");

            // The package manager is looked up on each call for the currently connected wearable.
            final String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            final IPackageManager pm = CommonUtils.getPackageManager(deviceId);


            // With no package manager nothing is installed; the item is reported as failed.
            if (pm == null) {
                Log.e(TAG, "ABNORMAL CASE, PM should not be NULL");
                installResponse(application.getPackageName(), INSTALL_PROCESS_CONNECTED, INSTALL_FAILURE);
            } else if (!success) {
                Log.d(TAG, "onPostExecute download failed, So skipping and updating the next app");
                // Update an entry if it is the WebStore install request
                if( AutoUpdateNotificationUtil.isWebStoreInstall(application.getFromWhere())) {
                    AutoUpdateNotificationUtil.showDownloadFailNotification(application);
                    sendcancelEventIntent(application.getFromWhere(), application);
                }
                // A failed download is reported to the package manager with DOWNLOAD_FAILURE; the
                // head stays queued until installResponse is called.
                pm.autoUpdateInstallResponse (application.getPackageName(), INSTALL_PROCESS_CONNECTED, DOWNLOAD_FAILURE);
            } else {
                Log.d(TAG, "onPostExecute downloadedFilePath ["+application.getDownloadedPath()+"]");

                // This flag chooses between installWGT and installAppWithSignature in every source
                // branch below.
                final boolean isWgtinApk = application.getWgtInAPk();
                Log.d(TAG, "Update Task onPostExecute() is isWgtinApk:"+isWgtinApk);

                if(pm != null) {
                    // Source 1 and source 4 prefer the downloaded URI and fall back to the path,
                    // and the source number is passed along to the install call.
                    if(application.getFromWhere() == 1) {
                        //for the installation case.
                        Log.d(TAG, "Install Request form Samsung App Store");

                        if(isWgtinApk == false) {
                            // When the CommonUtils device check fails, the notification builder is
                            // set and the name is recorded with the connected status. When it
                            // passes, pm.sendGearTransInfo is called instead.
                            if(!CommonUtils.isSamsungDevice()){
                                PMJSONReceiver.getInstance().setNotificationBuilder(application);
                                AutoUpdateNotificationUtil.setInstalledAppNames(application,InstallationQueue.INSTALL_PROCESS_CONNECTED);
                            }else {
                                pm.sendGearTransInfo(application);
                            }
                            if(application.getDownloadedUri() != null ) {
                                pm.installWGT(application.getDownloadedUri(), 1);
                            } else {
                                pm.installWGT(application.getDownloadedPath(), 1);
                            }
                        } else {
                            if(application.getDownloadedUri() != null) {
                                pm.installAppWithSignature( "", application.getPackageName(), 1,application.getDownloadedUri());
                            } else {
                                pm.installAppWithSignature( "", application.getPackageName(), 1,application.getDownloadedPath());
                            }
                        }
                    } else if (application.getFromWhere() == 4){
                        // Restore items install the same way as source 1 items, but without the
                        // notification or transfer-info step.
                        Log.d(TAG, "Install Request from Restore");
                        if(!isWgtinApk) {
                            if(application.getDownloadedUri() != null ) {
                                pm.installWGT(application.getDownloadedUri(), 4);
                            } else {
                            pm.installWGT(application.getDownloadedPath(), 4);
                        }
                    } else {
                            if (application.getDownloadedUri() != null) {
                                pm.installAppWithSignature( "", application.getPackageName(), 4,application.getDownloadedUri());
                            } else {
                                pm.installAppWithSignature("", application.getPackageName(), 4, application.getDownloadedPath());
                            }
                        }
                    } else {//Auto Update appcase
                        // Only the downloaded path is used here. A WGT packed in an APK is
                        // installed with its signature, as for the other sources.
                        Log.d(TAG, "Install Request form Auto Update");
                        // Any source other than 1 and 4 lands here and is installed as source 6.
                        PMJSONReceiver.getInstance().setNotificationBuilder(application);
                        if(isWgtinApk == false) {
                            pm.installWGT(application.getDownloadedPath(), 6);
                        } else {
                            pm.installAppWithSignature("", application.getPackageName(), 6, application.getDownloadedPath());
                        }
                    }
                }
            }
        }

    };
}
