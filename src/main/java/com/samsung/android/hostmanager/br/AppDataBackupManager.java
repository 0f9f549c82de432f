/*
 * Walks the removable packages of the watch's app list and asks the backup manager to back up each
 * one in turn, on the calling thread. readRemovablePackages supplies the list from the device-type
 * folder. initAppBackup loops over that list, reports per-package progress, and then sends one
 * completion carrying only the packages the manager accepted. The listener must be set before
 * initAppBackup runs for any callback to be heard.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.utils.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Backs up the data of the watch apps one by one: every removable app of the watch's
 * wapplist.xml is asked to back up through the backup manager, and the listener hears the
 * progress and, at the end, the packages that were asked.
 */
public class AppDataBackupManager {
    private static final String TAG = AppDataBackupManager.class.getSimpleName();
    /** "where" of the listener callbacks of this step. */
    public static final int BNR_FROM_APP_DATA_BACKUP = 9;

    private final Context mContext;
    private final IBackupRestoreManager mIBackupRestoreManager;
    /**
     * May stay null; every callback checks it first and is skipped when it is.
     */
    private BackupRestoreListener mListener;

    public AppDataBackupManager(Context context, IBackupRestoreManager bnrManager) {
        mContext = context;
        mIBackupRestoreManager = bnrManager;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setListenter(BackupRestoreListener listener) {
        mListener = listener;
    }

    /** backupOption is passed on to every app (isDefault of the request). */
    public void initAppBackup(String deviceID, int backupOption) throws RemoteException {
        // A missing or unparsable list yields an empty list, so the loop does nothing and only
        // onProgressComplete fires, with an empty list.
        ArrayList<String> packages = readRemovablePackages(
                BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) + "wapplist.xml");
        Log.d(TAG, "initAppBackup " + deviceID + " apps : " + packages.size());
        ArrayList<String> done = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            String pkg = packages.get(i);
            // A RemoteException from this call leaves the method at once, so neither the later
            // packages nor onProgressComplete are reached.
            if (mIBackupRestoreManager.backupWearable(deviceID, pkg, backupOption)) {
                done.add(pkg);
            } else {
                Log.d(TAG, "backup refused : " + pkg);
            }
            if (mListener != null) {
                // Progress counts refused packages too and is an integer percent of packages
                // handled: with 3 packages it goes 33, 66, 100. The loop only runs when size is
                // above zero, so the division never sees zero.
                mListener.onUpdate(pkg, (i + 1) * 100 / packages.size());
            }
        }
        if (mListener != null) {
            mListener.onProgressComplete(BNR_FROM_APP_DATA_BACKUP, done);
        }
    }

    private ArrayList<String> readRemovablePackages(String filePath) {
        ArrayList<String> packages = new ArrayList<String>();
        File file = new File(filePath);
        if (!file.exists()) {
            return packages;
        }
        try (InputStream in = new FileInputStream(file)) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList items = doc.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                NodeList pkg = item.getElementsByTagName("PackageName");
                NodeList removable = item.getElementsByTagName("IsRemovable");
                // A package counts when it has a PackageName and either no IsRemovable tag or one
                // whose text is "true" in any case. Items without a PackageName are skipped.
                if (pkg.getLength() > 0 && (removable.getLength() == 0
                        || "true".equalsIgnoreCase(removable.item(0).getTextContent()))) {
                    packages.add(pkg.item(0).getTextContent());
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and the packages gathered so far are returned; that list is
            // empty when the parse itself fails.
            Log.e(TAG, "readRemovablePackages() : " + e);
        }
        return packages;
    }
}
