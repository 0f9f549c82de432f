/*
 * Runs the reinstall phase of a restore. It builds a work list from the restored clock, watch app,
 * font and TTS list files and from per-model preferences, then installs the entries one at a time
 * on a background AsyncTask. RestoreStart creates that task and registers this object for install
 * and watch-face results. The task's onPreExecute fills mReInstallList and
 * mReInstallWatchFaceList. doInBackground queues each entry and blocks on the task's monitor until
 * a result callback calls notifyAsyncTask. Progress, cancel and completion go to the listener from
 * setListener, and setRestoreMode must be called before RestoreStart for the mode to affect the
 * scan.
 */
package com.samsung.android.hostmanager.br;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.scloud.SCloudBNRManager;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.homestyler.FontsInfo;
import com.samsung.android.hostmanager.homestyler.TTSAppsInfo;
import com.samsung.android.hostmanager.jsoncontroller.ClockSettingsJSONReceiver;
import com.samsung.android.hostmanager.jsoncontroller.PMJSONReceiver;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.ISetupManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.hostmanager.pm.autoupdate.InstallationQueue;
import com.samsung.android.hostmanager.pm.model.IWearableApplication;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One instance is both the sink for the task's progress, which it forwards to mListener, and the
 * receiver of install and watch-face results. The forwarding methods call mListener without a null
 * check, so setListener must run before any progress is reported.
 */
public class RestoreInstallManager implements BackupRestoreListener,
		PMJSONReceiver.ClockInstallResultReceiver,
		PMJSONReceiver.WappsInstallResultReceiver,
		PMJSONReceiver.FontInstallResultReceiver,
		PMJSONReceiver.TTSInstallResultReceiver,
		ClockSettingsJSONReceiver.WatchFaceModifyResultReceiver {

	private static final String TAG = RestoreInstallManager.class
			.getSimpleName();
	private Context mContext;
	private IBackupRestoreManager mIBackupRestoreManager;
	private BackupRestoreListener mListener = null;
	/**
	 * Position reported with each progress update. It starts at 1, so the first entry reports "1",
	 * and it is only ever incremented, after each handled entry in doInBackground.
	 */
	private long mInstalledPackage_count = 1;
	/**
	 * Sum of both work-list sizes, computed in onPreExecute. A value of zero or less marks a run
	 * with nothing to install.
	 */
	private int mLenghOfTotalFile = 0;
	/**
	 * Work entries from clocks, watch apps, fonts and TTS apps. Each entry holds a display name,
	 * the value read back by getPackageName() and the value read back by getbPackageName().
	 */
	private ArrayList<ReinstallInfo> mReInstallList;
	private ArrayList<WatchAppsInfo> mRestoreAppsList;
	/**
	 * One DetailedSetting per clock in the backup clock list. doInBackground acts only on the
	 * pre-watchface types among them.
	 */
	private ArrayList<DetailedSetting> mReInstallWatchFaceList;
	/**
	 * Partner names of entries whose install succeeded, resolved through mPackageNameInfo by
	 * addBPackageList.
	 */
	private ArrayList<String> mInstalledBPackageList = new ArrayList<String>();
	/**
	 * Pairs recorded on each successful install result. Each pair holds the installing entry's
	 * package name and the name reported by the result.
	 */
	private ArrayList<PackageNameInfo> mPackageNameInfo = new ArrayList<PackageNameInfo>();

	/**
	 * Set by doInBackground before each entry is queued. The result callbacks read it to pair the
	 * installed package with the entry that was being processed.
	 */
	private String mCurInstallingPackageName;
	private String mCurBInstallingPackageName;

	private Handler mHMHandler;
	/**
	 * Public and static, so it is shared by all instances. setRestoreMode sets it and the end of
	 * doInBackground clears it. It changes how reInstallCount treats preloaded removable apps and
	 * whether onWappsInstallFailed clears data.
	 */
	public static boolean mRestoreAfterReset = false;	
	/**
	 * True while the worker runs. After every wake-up the worker checks it. If it finds it false,
	 * the worker stops and onPostExecute reports a failure.
	 */
	public static boolean mRestoreInstallProgress = false;
	/**
	 * Static and overwritten by every constructor call. When it is true and isCDR is false,
	 * onPreExecute builds no work lists.
	 */
	private static boolean mSCloudBNRPHS2Supported = false;
	private RestoreInstallProgress mRestoreProgress;
	/**
	 * True from RestoreStart until onPostExecute or onCancelled runs.
	 */
	private boolean mIsRestoreRunning = false;
	/**
	 * Display names, not package names, of entries that reInstallCount dropped. It is recreated on
	 * each scan and stays null if reInstallCount never reached its creation.
	 */
	private ArrayList<String> mDeletedPackageList = null;

	/**
	 * Set when a listed package has no local package file and mRestoreMode is 5, 6 or 7.
	 */
	private boolean mDownloadGearPackages = false;

	/**
	 * Mode passed to setRestoreMode. The values 5, 6 and 7 make a missing package file count as
	 * present during the scans.
	 */
	private int mRestoreMode = 0;
	private boolean isCDR = false;
	/**
	 * The two failure flags are set by mInstallListener when a download fails. onPostExecute maps
	 * them to completion codes 6, 7 or 8.
	 */
	private boolean isFailedApps = false;
	private boolean isFailedWatch = false;
	/**
	 * Guarded by the mRestoreProgress monitor. A result that arrives before the worker reaches
	 * wait() sets it, and the worker then skips the wait instead of blocking on a notify it
	 * already missed.
	 */
	private boolean mResultReceived = false;

	/**
	 * Evaluates the phase-two feature flag for the restore device and caches the result of
	 * checkCrossDeviceRestoration. onPreExecute checks that result again.
	 */
	public RestoreInstallManager(Context ctx, IBackupRestoreManager iBnR) {
		mContext = ctx;
		mIBackupRestoreManager = iBnR;
		mSCloudBNRPHS2Supported = StatusUtils.isSupportFeatureWearable(mIBackupRestoreManager.mDeviceId,"support.scloudbackup.phase2");
		isCDR=SCloudBNRManager.getInstance().checkCrossDeviceRestoration();
		Log.d(TAG,"reInstallCount : isCDR: "+isCDR);
	}

	public void setListener(BackupRestoreListener listener) {
		mListener = listener;
	}

	/**
	 * The handler receives a single failure message from sendRestoreFail. sendRestoreFail then
	 * drops the reference.
	 */
	public void setHandler(Handler handler) {
		mHMHandler = handler;
	}

	/**
	 * Computes mRestoreAfterReset from the mode and the device state. For example, mode 6 on an
	 * initialed device gives true, mode 99 on a device that is not initialed gives false, and mode
	 * 5 always gives false.
	 */
	public void setRestoreMode(int mode) {
		Log.d(TAG, "setRestoreMode mode: " + mode);
		mRestoreAfterReset = false;
		boolean isInitialedGear = ICHostManager.getInstance().isGearInitialed(mIBackupRestoreManager.mDeviceId);
		Log.d(TAG, "ResetStart isInitialedGear:" + isInitialedGear);
		mRestoreAfterReset = (isInitialedGear &&
				((mode == 99) ||
						(mode == 6)));

		// store the mode
		mRestoreMode = mode;
	}

	/**
	 * Starts a run. AsyncTask invokes onPreExecute synchronously inside executeOnExecutor on this
	 * calling thread, so the work lists are built before this method returns. The thread-pool
	 * executor keeps the worker from queuing behind other serial AsyncTasks.
	 */
	public void RestoreStart() {
		Log.d(TAG, "RestoreStart");
		mIsRestoreRunning = true;
		mRestoreProgress = new RestoreInstallProgress(mContext);
		mRestoreProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		// These registrations route the result callbacks to this object. notifyAsyncTask in those
		// callbacks is what releases the waiting worker.
		PMJSONReceiver.getInstance().registerClockInstallResultReceiver(this);
		PMJSONReceiver.getInstance().registerWappsInstallResultReceiver(this);
		PMJSONReceiver.getInstance().registerFontInstallResultReceiver(this);
		PMJSONReceiver.getInstance().registerTTSInstallResultReceiver(this);
		ClockSettingsJSONReceiver.getInstance().registerWatchFaceModifyResultReceiver(this);
	}

	/**
	 * Unregisters every result receiver by registering null, then runs the task's cancel path.
	 * That path calls cancel(true), which interrupts a worker blocked in wait(). The worker
	 * swallows the interrupt, sees isCancelled() and returns.
	 */
	public void onForceStop() {
		Log.d(TAG, "onForceStop");

		PMJSONReceiver.getInstance().registerClockInstallResultReceiver(null);
		PMJSONReceiver.getInstance().registerWappsInstallResultReceiver(null);
		PMJSONReceiver.getInstance().registerFontInstallResultReceiver(null);
		PMJSONReceiver.getInstance().registerTTSInstallResultReceiver(null);
		ClockSettingsJSONReceiver.getInstance().registerWatchFaceModifyResultReceiver(null);

		if (mRestoreProgress != null) {
			mRestoreProgress.onForceStop();
		}
	}

	/**
	 * Each of the progress methods below passes its arguments to mListener unchanged. The task
	 * itself uses stage code 2 for where.
	 */
	@Override
	public void onProgressComplete(int where, ArrayList<String> deletePackage) {
		mListener.onProgressComplete(where, deletePackage);
	}

	@Override
	public void onProgressRetry(int where) {
		mListener.onProgressRetry(where);
	}

	@Override
	public void onProgressError(int where, int error) {
		mListener.onProgressError(where, error);
	}

	@Override
	public void onProgressCancel(int where) {
		Log.d(TAG, "onProgressCancel");
		mListener.onProgressCancel(where);
	}

	public boolean isRunning() {
		return mIsRestoreRunning;
	}

	/**
	 * Fills mReInstallList from clocklist.xml and wapplist.xml. Entries that are not kept are
	 * removed from both the in-memory list and the file on disk, and their display names go to
	 * mDeletedPackageList. The whole scan sits in one try block, so any exception ends it at that
	 * point and keeps only the entries gathered so far.
	 */
	private void reInstallCount() {
		try {
			Log.d(TAG, "reInstallCount()");
			String fileName = null;
			fileName = "clocklist.xml";
			String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext,mIBackupRestoreManager)
					+ File.separator + fileName;
			ArrayList<ClocksSetup> restoreClockList = null;
			// If this returns null, size() throws below and the outer catch ends the whole scan,
			// watch-app part included.
			restoreClockList = ClockUtils.readClockListXML(filePath);
			// The preference prefix comes from the connected device found by type. Other lookups
			// in this method use mIBackupRestoreManager.mDeviceId.
			String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
			// The model name is the prefix of every per-model preference file read below.
			String modelName = PrefUtils.getPreferenceWithFilename(mContext,
					deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
			String type = getDeviceType(mIBackupRestoreManager.mDeviceId);

			Log.d(TAG, "reInstallCount : isCDR: "+isCDR);
			IPackageManager pm = CommonUtils.getPackageManager(deviceId);


			// The list is reused when it exists. onPreExecute has already cleared it, and the font
			// and TTS scans append to it later.
			if (mReInstallList == null) {
				mReInstallList = new ArrayList<>();
			}
			mDeletedPackageList = new ArrayList<String>();
			// The count is kept in a local so removals in the loop can shrink it.
			int restoreClockList_count = restoreClockList.size();
			for (int j = 0; j < restoreClockList_count; j++) {
				// Non-preloaded clocks of type "3rd" are either kept for reinstall or dropped.
				// Every other clock goes to the else branch, which only checks whether it is
				// eligible to be restored.
				if (!restoreClockList.get(j).getPreloadedState() && restoreClockList.get(j).getClockType().equals("3rd")) {
					// The preference maps each package name to its partner, under both keys, which
					// is why both keys are removed together below. A missing key reads back as
					// "empty".
					SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).
							getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", 0);
					String bPackageName = restoreClockList.get(j).getPackageName();
					String hPackageName = prefsInstalledClock.getString(bPackageName, "empty");
					Log.d(TAG, "pref_log reInstallCount() check pref installed_clock_app " + bPackageName + " " + hPackageName);
					boolean isWgtFileExists = isWgtFileExists(bPackageName, type);
					// In modes 5, 6 and 7 a missing package file is treated as present, so the
					// entry can still qualify and the file is left to the download.
					if (!isWgtFileExists && ((mRestoreMode == 5) ||
							(mRestoreMode == 6) ||
							(mRestoreMode == 7))) {
						mDownloadGearPackages = true;
						isWgtFileExists = true;
					}
					boolean isWgtOnlyApp = false;
					if(pm!= null) {
						isWgtOnlyApp = pm.isWgtOnlyApp(bPackageName);
					}
					boolean isWgtOnlyAppInstalled  = false;
					if(pm!= null) {
						isWgtOnlyAppInstalled = pm.isWgtOnlyAppInstalled(bPackageName);
					}
                    Log.d(TAG,"reInstallCount() isWgtOnlyApp: "+isWgtOnlyApp+", isWgtOnlyAppInstalled: "+isWgtOnlyAppInstalled+", isWgtFileExists: "+isWgtFileExists);
					// The entry is dropped only when three things hold: the partner is not
					// installed on the phone, the wgt-only case (listed as wgt-only, installed as
					// such, file present) fails, and isCDR is false. For example, a clock with no
					// preference entry looks up "empty", which the phone normally does not know,
					// so it is dropped unless the wgt-only case or isCDR applies.
					if (!isInstalledApplication(hPackageName) && !(isWgtOnlyApp && isWgtOnlyAppInstalled && isWgtFileExists) && !isCDR) {
						// Provider app absent: remove the entry from the list and the XML file
						String deletePackageName = restoreClockList.get(j).getPackageName();
						String deleteAppName = restoreClockList.get(j).getClockName();
						// Stepping j back and shrinking the count keeps the next element, which
						// has just shifted into slot j, from being skipped. For example, removing
						// A from [A,B,C] at j=0 sets j to -1, and the loop's increment lands on B
						// at index 0.
						restoreClockList.remove(j);
						j--;
						restoreClockList_count--;
						mDeletedPackageList.add(deleteAppName);
						Log.d(TAG, "mDeletedPackageList size " + mDeletedPackageList.size());

						InputStream is = null;
						// The file is parsed again for each dropped entry, so removals already
						// written back for earlier entries are included.
						try {
							is = new BufferedInputStream(new FileInputStream(filePath));

							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							DocumentBuilder builder = dbf.newDocumentBuilder();
							Document document = builder.parse(is);
							NodeList nl = document.getElementsByTagName("item");
							int nl_count = nl.getLength();
							for (int k = 0; k < nl_count; k++) {
								Element dom = (Element) nl.item(k);
								String packageName = dom.getElementsByTagName("PackageName").item(0).getTextContent();
								// The match uses the item's PackageName text. The preference pair
								// is removed only when a partner name was stored.
								if (packageName.equals(deletePackageName)) {
									SharedPreferences.Editor edInstalledClock = prefsInstalledClock.edit();
									if (!(hPackageName.equals("empty"))) {
										edInstalledClock.remove(hPackageName);
										edInstalledClock.remove(bPackageName);
										edInstalledClock.apply();
										Log.d(TAG,"pref_log reInstallCount() edit pref installed_clock_app");
									}
									// Drops the item from the parsed document, then clears any
									// wgt-only preference data kept for the package.
									dom.getParentNode().removeChild(dom);
									removeWGTApp(bPackageName);
									// Stops at the first item with this package name.
									break;
								}
							}
							// Writes the edited document back over the same file, so later reads
							// in this run and any later run see the shorter list.
							try {
								TransformerFactory tf = TransformerFactory
										.newInstance();
								Transformer transformer = tf
										.newTransformer();
								DOMSource source = new DOMSource(document);
								StreamResult result = new StreamResult(
										new File(filePath));
								transformer.transform(source, result);
							} catch (RuntimeException rt) {

								rt.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (ParserConfigurationException e) {
							Log.e(TAG, "ParserConfigurationException e = " + e);
							e.printStackTrace();
						} catch (Exception e) {
							Log.e(TAG, "Exception e = " + e);
							e.printStackTrace();
						} finally {
							if (is != null) {
								is.close();
							}
						}
						// Skips the add below for a dropped entry.
						continue;
					}
					Log.d(TAG,"reInstallCount() downloaded_App_onGear size = 0 or initialed Gear, new clock need to install on Gear");
					ReinstallInfo reInstallInfo = new ReinstallInfo(	restoreClockList.get(j).getClockName(), hPackageName, bPackageName);
					mReInstallList.add(reInstallInfo);
				} else
				{
					// This branch adds a preloaded or non-"3rd" clock only when a partner name is
					// stored and the device package manager reports it eligible. With no package
					// manager the clock is never added.
					String bPackageName = restoreClockList.get(j).getPackageName();
					Log.i(TAG, "clk:reInstallCount check for preloaded updated case!!! bPackageName = " + bPackageName);
					SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext).
							getSharedPreferences(modelName + "_" + "bnr_installed_clock_app", 0);
					String hPackageName = prefsInstalledClock.getString(bPackageName, "empty");

					boolean isClkwgtappinstalled = false;
					if (pm == null) {
						Log.d(TAG, "Restore ClockList getPreloadState() != true pm object is null");
					} else {
						isClkwgtappinstalled = pm.isEligibleForRestore(hPackageName, bPackageName);
					}
					if (!(hPackageName.equals("empty")) && isClkwgtappinstalled) {
						Log.i(TAG, "clk:reInstallCount bPackageName = " + bPackageName + " is preloaded but updated");
						ReinstallInfo reInstallInfo = new ReinstallInfo(
								restoreClockList.get(j).getClockName(), hPackageName,
								bPackageName);
						mReInstallList.add(reInstallInfo);
					} else {
						Log.i(TAG, "clk:reInstallCount bPackageName = " + bPackageName + " is preloaded but not updated");
					}
				}
			}

			fileName = "wapplist.xml";
			filePath = BackupRestoreUtils
					.getInternalPathForDeviceType(mContext,mIBackupRestoreManager) + File.separator + fileName;
			// A fresh list on each scan. If wapplist.xml does not exist, readWappListXML leaves it
			// empty.
			mRestoreAppsList = new ArrayList<WatchAppsInfo>();
			readWappListXML(filePath,mRestoreAppsList);
			int restoreAppsList_count = mRestoreAppsList.size();
			com.samsung.android.hostmanager.log.Log.d(TAG, "restoreAppsList_count =" + restoreAppsList_count);
			for (int j = 0; j < restoreAppsList_count; j++) {
				// Removable apps are kept, ignored or dropped by the test below. Non-removable
				// apps go to the eligibility check in the else branch.
				if (mRestoreAppsList.get(j).getIsRemovable() == true) {
					Log.d(TAG, "reInstallCount() not preload app");
					SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(mContext).
							getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", 0);
					String bPackageName = mRestoreAppsList.get(j).getPackageName();
					String hPackageName = prefsInstalledWapp.getString(bPackageName, "empty");
					Log.d(TAG, "pref_log reInstallCount() check pref installed_wapp_app " + bPackageName + " " + hPackageName);
					boolean isWgtFileExists = isWgtFileExists(bPackageName, type);
					if (!isWgtFileExists && ((mRestoreMode == 5) ||
							(mRestoreMode == 6) ||
							(mRestoreMode == 7))) {
						mDownloadGearPackages = true;
						isWgtFileExists = true;
					}
					boolean isWgtOnlyApp = false;
					if (pm != null) {
						isWgtOnlyApp = pm.isWgtOnlyApp(bPackageName);
					}
					boolean isWgtOnlyAppInstalled = false;
					if (pm != null) {
						isWgtOnlyAppInstalled = pm.isWgtOnlyAppInstalled(bPackageName);
					}
					Log.d(TAG,"reInstallCount() isWgtOnlyApp: "+isWgtOnlyApp+", isWgtOnlyAppInstalled: "+isWgtOnlyAppInstalled+", isWgtFileExists: "+isWgtFileExists);
						// The app is queued when any one of four things holds: it is preloaded and
						// no reset is in effect; its partner is not installed on the phone; the
						// wgt-only case holds; or isCDR is set and the app is not preloaded.
						// Unlike the clock branch, a missing partner here leads to a reinstall.
						if ((mRestoreAppsList.get(j).getPreloadState() && !mRestoreAfterReset)
								|| !isInstalledApplication(hPackageName)
								|| (isWgtOnlyApp && isWgtOnlyAppInstalled && isWgtFileExists) || (isCDR && !mRestoreAppsList.get(j).getPreloadState())) {
							Log.d(TAG,"reInstallCount() downloaded_App_onGear size = 0 or initialed Gear, new wapp need to install on Gear");
							ReinstallInfo reInstallInfo = new ReinstallInfo(mRestoreAppsList.get(j).getName(), hPackageName, bPackageName);
							mReInstallList.add(reInstallInfo);
						} else {
							// Reached only when none of the four conditions holds. A preloaded app
							// in a reset restore is left alone. Otherwise the entry is dropped,
							// for example a non-preloaded app whose partner is installed on the
							// phone, with no wgt-only match and isCDR false.
							if(mRestoreAppsList.get(j).getPreloadState() && (mRestoreAfterReset)) {
								Log.d(TAG, "reInstallCount() reset case for preloaded+ removable apps");
							} else {
								// No reset case and provider not present: remove the entry from the list and the XML file
								Log.d(TAG,"reInstallCount() provider app absent");
								String deletePackageName = mRestoreAppsList.get(j).getPackageName();
								String deleteAppName = mRestoreAppsList.get(j).getName();
								// Same index correction as in the clock loop, so the shifted next
								// element is still visited.
								mRestoreAppsList.remove(j);
								j--;
								restoreAppsList_count--;
								mDeletedPackageList.add(deleteAppName);
								Log.d(TAG, "mDeletedPackageList size " + mDeletedPackageList.size());

								InputStream is = null;
								try {
									is = new BufferedInputStream(new FileInputStream(filePath));

									DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
									DocumentBuilder builder = dbf.newDocumentBuilder();
									Document document = builder.parse(is);
									NodeList nl = document.getElementsByTagName("item");
									int nl_count = nl.getLength();
									for (int k = 0; k < nl_count; k++) {
										Element dom = (Element) nl.item(k);
										String packageName = dom.getElementsByTagName("PackageName").item(0).getTextContent();
										if (packageName.equals(deletePackageName)) {
											// The editor belongs to the watch-app preference file,
											// despite its variable name.
											SharedPreferences.Editor edInstalledClock = prefsInstalledWapp.edit();
											if (!(hPackageName.equals("empty"))) {
												edInstalledClock.remove(hPackageName);
												edInstalledClock.remove(bPackageName);
												edInstalledClock.apply();
												Log.d(TAG,"pref_log reInstallCount() edit pref installed_wapp_app");
											}
											dom.getParentNode().removeChild(dom);
											removeWGTApp(bPackageName);

										}
									}
									// Writes the edited document back over wapplist.xml.
									try {
										TransformerFactory tf = TransformerFactory
												.newInstance();
										Transformer transformer = tf
												.newTransformer();
										DOMSource source = new DOMSource(document);
										StreamResult result = new StreamResult(
												new File(filePath));
										transformer.transform(source, result);
										is.close();
									} catch (RuntimeException rt) {

										rt.printStackTrace();
									} catch (Exception e) {
										Log.d("Settings", "XML file Close FAIL!!!");
									}
								} catch (ParserConfigurationException e) {
									Log.e(TAG, "ParserConfigurationException e = " + e);
									e.printStackTrace();
								} catch (Exception e) {
									Log.e(TAG, "Exception e = " + e);
									e.printStackTrace();
								} finally {
									if (is != null) {
										is.close();
									}
								}
							}
						}
				}
				else
				{
					// Non-removable apps are queued only if a partner name is stored and the
					// device package manager reports them eligible for restore.
					String bPackageName = mRestoreAppsList.get(j).getPackageName();
					Log.i(TAG, "wapp:reInstallCount check for preloaded updated case!!! bPackageName = " + bPackageName);
					SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(mContext).
							getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", 0);
					String hPackageName = prefsInstalledWapp.getString(bPackageName, "empty");

					boolean iswappwgtappinstalled = false;
					if (pm == null) {
						Log.d(TAG, "WappList getPreloadState() != true else part pm object is null");
					} else {
						iswappwgtappinstalled = pm.isEligibleForRestore(hPackageName, bPackageName);
					}
					if (!(hPackageName.equals("empty")) && iswappwgtappinstalled) {
						Log.i(TAG, "wapp:reInstallCount bPackageName = " + bPackageName + " is preloaded but updated");
						ReinstallInfo reInstallInfo = new ReinstallInfo(
								mRestoreAppsList.get(j).getName(), hPackageName,
								bPackageName);
						mReInstallList.add(reInstallInfo);
					} else {
						Log.v(TAG, "wapp:reInstallCount bPackageName = " + bPackageName + " is preloaded but not updated");
					}
				}
			}

		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Copies every clock in the backup-side clocklist.xml into mReInstallWatchFaceList, without
	 * filtering. The path is joined with no separator. All these clocks count toward
	 * mLenghOfTotalFile, while doInBackground filters by clockType.
	 */
	private void reInstallWatchFaceCount() {
		try {
			String fileName = "clocklist.xml";
			String filePath = BackupRestoreUtils.getInternalPathForDeviceTypeBackup(mContext,mIBackupRestoreManager) + fileName;
			Log.i(TAG, "reInstallWatchFaceCount() - filePath : " + filePath);
			if (mReInstallWatchFaceList == null) {
				mReInstallWatchFaceList = new ArrayList<>();
			}
			ArrayList<ClocksSetup> restoreClockList = ClockUtils.readClockListXML(filePath);
			int reInstallClockList_count = restoreClockList.size();
			com.samsung.android.hostmanager.log.Log.d(TAG, "reInstallClockList_count =" + reInstallClockList_count);
			for (int j = 0; j < reInstallClockList_count; j++) {
				DetailedSetting reInstallClock = new DetailedSetting();

				reInstallClock.PackageName = restoreClockList.get(j).getPackageName();
				reInstallClock.settingFileName = restoreClockList.get(j).getSettingFileName();
				reInstallClock.appName = restoreClockList.get(j).getClockName();
				reInstallClock.clockType = restoreClockList.get(j).getClockType();

				mReInstallWatchFaceList.add(reInstallClock);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Asks the phone's own PackageManager about the name. NameNotFoundException is the only case
	 * that yields false.
	 */
	private boolean isInstalledApplication(String packageName) {
		PackageManager context = mContext.getPackageManager();
		try {
			context.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * On success it pairs the entry being processed with the installed clock's package name, then
	 * records the partner through addBPackageList. Success and failure both wake the worker.
	 */
	@Override
	public void onClockInstallResultReceived(boolean isInstalled,
			ClocksSetup clocksSetup) {
		if(isInstalled)
		{
			com.samsung.android.hostmanager.log.Log.d(TAG,"onClockInstallResultReceived --> clocksSetup.getPackageName():"	+ clocksSetup.getPackageName());
			PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName,clocksSetup.getPackageName());
			mPackageNameInfo.add(info);
			addBPackageList(mCurInstallingPackageName);
		}else{
			com.samsung.android.hostmanager.log.Log.d(TAG,"Clock app installation failed.");
		}
		notifyAsyncTask();
	}

	/**
	 * Setting the flag inside the same monitor as notify() closes the gap between queuing an
	 * install and calling wait(). It requires RestoreStart to have created mRestoreProgress,
	 * because synchronizing on null throws.
	 */
	private void notifyAsyncTask(){
		Log.d(TAG, "notifyAsyncTask()");
		synchronized (mRestoreProgress) {
			mResultReceived = true;
			mRestoreProgress.notify();
		}
	}

	/**
	 * Asks the connected device to uninstall the package, passing 2 and false unchanged. Preloaded
	 * packages and a missing package manager are skipped.
	 */
	private void uninstallApp(String packageName) {
		String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		boolean isPreloaded = StatusUtils.isPreloadedPackageWearable(deviceId, packageName);
		if (!isPreloaded) {
			IPackageManager pm = CommonUtils.getPackageManager(deviceId);
			if (pm != null) {
				pm.uninstallApp(deviceId, packageName, 2, false);
			}
		}
	}

	/**
	 * Same pattern as the clock result: pair on success, then always wake the worker.
	 */
	@Override
	public void onWappsInstallResultReceived(boolean isInstalled,
			WatchAppsInfo wappInfo) {
		if(isInstalled) {
			com.samsung.android.hostmanager.log.Log.d(TAG,"onWappsInstallResultReceived --> wappInfo.getPackageName():"	+ wappInfo.getPackageName());
			PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName,wappInfo.getPackageName());
			mPackageNameInfo.add(info);
			addBPackageList(mCurInstallingPackageName);
		}else{
			com.samsung.android.hostmanager.log.Log.d(TAG,"Watch app installation failed.");
		}
		notifyAsyncTask();
	}

	/**
	 * Font result, handled like the clock and watch-app results.
	 */
	@Override
	public void onFontInstallResultReceived(boolean isInstalled,
			FontsInfo fontInfo) {
		if(isInstalled){
			com.samsung.android.hostmanager.log.Log.d(TAG,"onFontInstallResultReceived()-->fontInfo.getPackageName():"	+ fontInfo.getPackageName());
			PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName,fontInfo.getPackageName());
			mPackageNameInfo.add(info);
			addBPackageList(mCurInstallingPackageName);
		}else{
			com.samsung.android.hostmanager.log.Log.d(TAG,"Font app installation failed.");
		}
		notifyAsyncTask();
	}

	/**
	 * TTS result, handled like the other install results.
	 */
	@Override
	public void onTTSInstallResultReceived(boolean isInstalled,
			TTSAppsInfo ttsInfo) {
		if(isInstalled){
			com.samsung.android.hostmanager.log.Log.d(TAG,"onTTSInstallResultReceived()-->ttsInfo.getPackageName():"	+ ttsInfo.getPackageName());
			PackageNameInfo info = new PackageNameInfo(mCurInstallingPackageName,ttsInfo.getPackageName());
			mPackageNameInfo.add(info);
			addBPackageList(mCurInstallingPackageName);
		}else{
			com.samsung.android.hostmanager.log.Log.d(TAG,"TTS app installation failed.");
		}
		notifyAsyncTask();
	}

	/**
	 * Any watch-face result wakes the worker. The clock details are only logged.
	 */
	@Override
	public void onWatchFaceModifyResultReceived(ClocksSetup clocksSetup) {
		Log.d(TAG, "onWatchFaceModifyResultReceived() - getPackageName() : " + clocksSetup.getPackageName());

		notifyAsyncTask();
	}

	/**
	 * Removes from the parsed wapplist.xml document each non-preloaded item whose stored partner
	 * equals hPackageName. When the reverse key exists it also clears both preference keys.
	 */
	private void reMakeWappXML(String hPackageName) {

		Log.d(TAG, "reMakeWappXML hPackageName = "+hPackageName);
		String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		String modelName = PrefUtils.getPreferenceWithFilename(mContext,	deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		String fileName = "wapplist.xml";
		String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext,mIBackupRestoreManager) + fileName;

		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(filePath));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(is);
			NodeList nl = document.getElementsByTagName("item");
			int nl_count = nl.getLength();

			for (int i = 0; i < nl_count; i++) {

				Element dom = (Element) nl.item(i);
				String preLoad = dom.getElementsByTagName("PreLoad").item(0).getTextContent();
				if (preLoad.equalsIgnoreCase("false")) {
                    SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(mContext)
                            .getSharedPreferences(modelName + "_" + "bnr_installed_wapp_app", 0);
                    String bPackageName = dom.getElementsByTagName("PackageName").item(0).getTextContent();
                    String hPackageNamePref = prefsInstalledWapp.getString(bPackageName, "empty");
                    Log.d(TAG, "reMakeWappXML hPackageNamePref = " + hPackageNamePref);
                    if (hPackageNamePref.equals(hPackageName)) {
                        // A reverse lookup: the preference also stores partner to package, and
                        // that gives the second key to remove.
                        bPackageName = prefsInstalledWapp.getString(hPackageName, "empty");
                        SharedPreferences.Editor edInstalledWapp = prefsInstalledWapp.edit();
                        if (!(bPackageName.equals("empty"))) {
                            edInstalledWapp.remove(hPackageName);
                            edInstalledWapp.remove(bPackageName);
                            edInstalledWapp.apply();
                            Log.d(TAG, "pref_log reInstallCount() edit pref installed_wapp_app bPackageName = " + bPackageName);
                        }
                        dom.getParentNode().removeChild(dom);
                    }
                }
			}
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "ParserConfigurationException e = " + e);
		} catch (Exception e) {
			Log.e(TAG, "Exception e = " + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches the item's PackageName directly against hPackageName. It removes the preference pair
	 * when a reverse entry exists, drops the item, and writes the file back.
	 */
	private void reMakeClockXML(String hPackageName) {

		Log.d(TAG, "reMakeClockXML hPackageName = "+hPackageName);
		String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
		String modelName = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		String fileName = "clocklist.xml";
		String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext,mIBackupRestoreManager) + fileName;

		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(filePath));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(is);
			NodeList nl = document.getElementsByTagName("item");
			int nl_count = nl.getLength();
			for (int i = 0; i < nl_count; i++) {
				Element dom = (Element) nl.item(i);
				String packageName = dom.getElementsByTagName("PackageName").item(0).getTextContent();
				if (packageName.equals(hPackageName)) {
					SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(mContext)
							.getSharedPreferences(modelName + "_" +	"bnr_installed_clock_app", 0);
					// A reverse lookup through the clock preference. The pair is removed only when
					// it finds a stored name.
					String bPackageName = prefsInstalledClock.getString(hPackageName, "empty");
					SharedPreferences.Editor edInstalledClock = prefsInstalledClock.edit();
					if (!(bPackageName.equals("empty"))) {
						edInstalledClock.remove(hPackageName);
						edInstalledClock.remove(bPackageName);
						edInstalledClock.apply();
						Log.d(TAG,"pref_log reMakeClockXML() edit pref installed_clock_app bPackageName = "+bPackageName);
					}
					dom.getParentNode().removeChild(dom);
				}
			}
			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				DOMSource source = new DOMSource(document);
				StreamResult result = new StreamResult(new File(filePath));
				transformer.transform(source, result);
				is.close();
			} catch (RuntimeException rt) {

				rt.printStackTrace();
			} catch (Exception e) {
				Log.d("Settings", "XML file Close FAIL!!!");
			}
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "ParserConfigurationException e = " + e);
		} catch (Exception e) {
			Log.e(TAG, "Exception e = " + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one WatchAppsInfo per item to wAppList and leaves the list unchanged if the file is
	 * missing. Every tag except PreCheckSettingsCondition and AppCategory must be present. A
	 * missing one makes item(0) null, the generic catch logs it, and items already read stay in
	 * the list.
	 */
	private void readWappListXML(String filePath,ArrayList<WatchAppsInfo> wAppList)  throws Exception
	{

		File file = new File(filePath);
		Log.d(TAG, "readXML file = "+file);


		// if the file exists, parse it and fill the given list
		if (file.exists()) {
			// use DocumentBuilder to parse XML
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(file));

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dbf.newDocumentBuilder();
				Document document = builder.parse(is);
				NodeList nl = document.getElementsByTagName("item");
				Log.d(TAG, "nodelist size = " + nl.getLength());

				int nl_count = nl.getLength();
				for (int i = 0; i < nl_count; i++) {

					Element dom = (Element) nl.item(i);
					String appname = dom.getElementsByTagName("AppName").item(0).getTextContent();
					String className = dom.getElementsByTagName("ClassName").item(0).getTextContent();
					String packageName = dom.getElementsByTagName("PackageName").item(0).getTextContent();
					String thumbnailImageFileName = dom.getElementsByTagName("ImageFileName").item(0).getTextContent();
					String settingFileName = dom.getElementsByTagName("SettingFileName").item(0).getTextContent();
					String preLoad = dom.getElementsByTagName("PreLoad").item(0).getTextContent();
					String version = dom.getElementsByTagName("Version").item(0).getTextContent();
					String AppWidgetcheck = dom.getElementsByTagName("IsAppWidget").item(0).getTextContent();

					// Any text other than "true", ignoring case, reads as false.
					boolean Preload = preLoad.equalsIgnoreCase("true") ? true : false;
					boolean AppWidget = AppWidgetcheck.equalsIgnoreCase("true") ? true : false;
					NodeList preCheckSettingsCondition_list = dom.getElementsByTagName("PreCheckSettingsCondition");
					boolean PreCheckSettingsCondition = false;
					if (preCheckSettingsCondition_list.getLength() > 0) {
						String preCheckSettingConditionStr = preCheckSettingsCondition_list.item(0).getTextContent();
						PreCheckSettingsCondition = "true".equalsIgnoreCase(preCheckSettingConditionStr) ? true : false;
					}
					// Optional tag. "unused" stays when the item has no AppCategory.
					String appCategory = "unused";
					NodeList appCategory_list = dom.getElementsByTagName("AppCategory");
					if (appCategory_list != null && appCategory_list.getLength() > 0 && appCategory_list.item(0) != null) {
						appCategory = dom.getElementsByTagName("AppCategory").item(0).getTextContent();
					}
					String isRemovable = dom.getElementsByTagName("IsRemovable").item(0).getTextContent();
					boolean IsRemovable = isRemovable.equalsIgnoreCase("true") ? true : false;

					WatchAppsInfo app = new WatchAppsInfo(appname, packageName, className, thumbnailImageFileName, settingFileName,
							AppWidget, Preload, PreCheckSettingsCondition, version,appCategory,IsRemovable);

					wAppList.add(app);
				}

				Log.d(TAG, "readXML() installedClockList size = " + wAppList.size());
				is.close();
			} catch (ParserConfigurationException e) {
				Log.e(TAG, "ParserConfigurationException e = " + e);
			} catch (Exception e) {
				Log.e(TAG, "Exception e = " + e);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * Records the partner of an installed entry. Nothing is added when no pair matches.
	 */
	private void addBPackageList(String hPackageName){
		String bPkgName = getBPackageName(hPackageName);
		if (bPkgName != null) {
			mInstalledBPackageList.add(bPkgName);
		}
	}

	/**
	 * A linear search that returns the partner from the first pair whose package name matches, or
	 * null. hPackageName must not be null because equals is called on it.
	 */
	private String getBPackageName(String hPackageName){
		String bPackageName = null;
		int size = mPackageNameInfo.size();
		for(int i=0;i<size;i++){
			if(hPackageName.equals(mPackageNameInfo.get(i).getHPackageName())){
				bPackageName = mPackageNameInfo.get(i).getBPackageName();
				break;
			}
		}
		return bPackageName;
	}

	@Override
	public void onUpdate(String desc, int file_count) {
		mListener.onUpdate(desc, file_count);
	}

	/**
	 * An inner class that shares the outer fields. Its own instance is the monitor that the worker
	 * waits on and that notifyAsyncTask notifies.
	 */
	class RestoreInstallProgress extends AsyncTask<String, String, String> {
		/**
		 * Set when the worker wakes and finds mRestoreInstallProgress cleared.
		 */
		boolean bRestoreFail = false;
		boolean isNoInstallApp = false;

		private static final int DOWNLOAD_FAILURE = 3;
		/**
		 * Given to InstallationQueue for each queued entry. A missing download URL or a failed
		 * download uninstalls the package, sets the failure flag (watch if it is in the watch-face
		 * list, apps otherwise) and wakes the worker. Other results are ignored here.
		 */
		private RestoreInstallListener mInstallListener = new RestoreInstallListener() {
			@Override
			public void downloadUrlResult(String packageName, boolean downloadUrlExists) {
				Log.d(TAG, "downloadUrlResult packageName :" + packageName + ",downloadUrlExists:" + downloadUrlExists);
				if (!downloadUrlExists) {
                    uninstallApp(packageName);
					if (isWatchApps(packageName)) {
						isFailedWatch = true;
					} else {
						isFailedApps = true;
					}
					notifyAsyncTask();
				}
			}

			@Override
			public void downloadResult(String packageName, int status, int result) {
				if (result == DOWNLOAD_FAILURE) {
					com.samsung.android.hostmanager.log.Log.d(TAG,"InstallationQueue download has failed! ["+ packageName + "]");
					uninstallApp(packageName);
					if (isWatchApps(packageName)) {
						isFailedWatch = true;
					} else {
						isFailedApps = true;
					}
					notifyAsyncTask();
				}
			}
		};

		/**
		 * Assigns the outer mContext, replacing the context from the outer constructor.
		 */
		public RestoreInstallProgress(Context ctx) {
			mContext = ctx;
		}

		/**
		 * Runs on the caller's thread before the worker starts. It clears the state left by an
		 * earlier run, rebuilds the work lists unless the phase-two case applies, and sizes the
		 * job.
		 */
		protected void onPreExecute() {

			mInstalledBPackageList.clear();
			mPackageNameInfo.clear();
			if (mReInstallList != null) {
				mReInstallList.clear();
			}

			if(mReInstallWatchFaceList != null){
				mReInstallWatchFaceList.clear();
			}
			isCDR=SCloudBNRManager.getInstance().checkCrossDeviceRestoration();
			// For example, with the phase-two flag on and isCDR false, no list is built and any
			// cleared lists stay empty.
			if (mSCloudBNRPHS2Supported && !isCDR) {
				Log.d(TAG, "No restore in case or GM side restore in Phase 2!!");
			}
			else {
				// reInstallCount runs first because it creates mReInstallList. The font and TTS
				// scans append to that list without checking it for null.
				reInstallCount(); reInstallWatchFaceCount();
				updateFontAppList();
				updateTTSAppList();
			}

			// mLenghOfTotalFile is updated only when both lists exist.
			if (mReInstallList != null && mReInstallWatchFaceList != null) {
				mLenghOfTotalFile = mReInstallList.size() + mReInstallWatchFaceList.size();
			}
			Log.d(TAG, "Total Reinstall = " + mLenghOfTotalFile);
			if(mLenghOfTotalFile <= 0 ){
				isNoInstallApp = true;
			}
			super.onPreExecute();		}

		@Override
		protected String doInBackground(String... arg) {
			Thread.currentThread().setName("AST:RestoreInstallProgress");
			mRestoreInstallProgress = true;
			// Entries in the work list are processed only when the total is positive. The
			// watch-face loop below runs in any case.
			if(mLenghOfTotalFile > 0){
			int reInstallAppsList_count = mReInstallList.size();
			for (int i = 0; i < reInstallAppsList_count; i++) {

					com.samsung.android.hostmanager.log.Log.d(TAG, "Reinstall Start = "
							+ mReInstallList.get(i).getName());

					mCurInstallingPackageName = mReInstallList.get(i).getPackageName();
					mCurBInstallingPackageName = mReInstallList.get(i).getbPackageName();
					Log.i(TAG, "HPackage "+ mCurInstallingPackageName +" BPackage ="+ mCurBInstallingPackageName);
					int result = -1;
					// Two package names are not downloaded. Each is paired with a fixed partner
					// name and counted as installed at once, so result 1 skips the wait.
					if(mCurInstallingPackageName.equals("kr.co.rightbrain.RetailModeB2Provider")){
						PackageNameInfo info = new PackageNameInfo(
								mCurInstallingPackageName,
								"E7ySa6930D");
						mPackageNameInfo.add(info);
						addBPackageList("kr.co.rightbrain.RetailModeB2Provider");
						result = 1;
					} else if(mCurInstallingPackageName.equals(CommonUtils.getRetailPackageName())){
						PackageNameInfo info = new PackageNameInfo(
								mCurInstallingPackageName,
								"com.samsung.retailmodeplayer");
						mPackageNameInfo.add(info);
						addBPackageList(CommonUtils.getRetailPackageName());
						result = 1;
					} else {
						// Other entries are queued for download. The stub carries the partner name
						// as both app and package name, with source value 4.
						Log.d(TAG, "Add app to download");
						InstallationQueue instQ = InstallationQueue.getInstance(HMApplication.getAppContext());
						instQ.setRestoreListener(mInstallListener);
						IWearableApplication app = instQ.getApplicationStubInstance();
						app.setAppName(mCurBInstallingPackageName);
						app.setPackageName(mCurBInstallingPackageName);
						app.setFromWhere(4);
						// The flag is cleared before addApp, so a result that arrives right after
						// queuing is still seen by the wait below.
						synchronized (mRestoreProgress) {
							mResultReceived = false;
						}
						instQ.addApp(app);
					}

					Log.i(TAG, "Result of Restore App Case " + result);

					// Publishes the entry name and its 1-based position. For example, the first
					// entry reports "1" and the third reports "3".
					publishProgress(new String[] {
							mReInstallList.get(i).getName(),
							mInstalledPackage_count + "" });
					// Waits at most once per entry. Any notifyAsyncTask call, whether for success,
					// failure or a failed download, releases it.
					if (result != 1) {
						synchronized (mRestoreProgress) {
							try {
								Log.i(TAG, "doInBackground() Wait for install response");
								if (!mResultReceived) {
									mRestoreProgress.wait();
								}
								mResultReceived = false;
								if(!mRestoreInstallProgress){
									Log.i(TAG, "STOP Install");
									bRestoreFail = true;
									Thread.currentThread().setName("AST:BNR");
									return null;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					Log.i(TAG, "doInBackground() proceed to install next app");
					mInstalledPackage_count++;
					if (isCancelled()) {
						Log.i(TAG, "Cancelled. Exit the DoInBackground method");
						Thread.currentThread().setName("AST:BNR");
						return null;
					}

			}
		}
			// Only the two pre-watchface types are restored here. An entry also needs a settings
			// file containing a settings tag, and other entries are skipped without counting.
			if (mReInstallWatchFaceList != null) {

				int reInstallWatchFaceList_count = mReInstallWatchFaceList.size();
				Log.d(TAG, "reInstallWatchFaceList_count : " + reInstallWatchFaceList_count);

				for (int i = 0; i < reInstallWatchFaceList_count; i++) {

					if ("pre-watchface".equals(mReInstallWatchFaceList.get(i).clockType)
							||"pre-watchface-single".equals(mReInstallWatchFaceList.get(i).clockType)) {
						// If the device is not supported the manager stays null, result stays -1,
						// and the worker waits for a watch-face result.
						ISetupManager setupmanager = null;
						try {
							setupmanager = WearableDeviceFactory.getInstance()
									.getDeviceManager(mIBackupRestoreManager.mDeviceId)
									.getSetupManager();
						} catch (DeviceNotSupportedException e) {
							e.printStackTrace();
						}

						String path = BackupRestoreUtils
								.getInternalPathForDeviceType(mContext, mIBackupRestoreManager)
								+ File.separator
								+ mReInstallWatchFaceList.get(i).settingFileName;
						if (ClockUtils.hasSettingsTag(path)) {

							int result = -1;

							// Cleared before the restore call so a result delivered during the
							// call is not lost.
							synchronized (mRestoreProgress) {
								mResultReceived = false;
							}
							if (setupmanager != null) {
								result = setupmanager
									.restoreClockSettingsForPreType(mIBackupRestoreManager.mDeviceId,
											mReInstallWatchFaceList.get(i).appName,
											mReInstallWatchFaceList.get(i).PackageName,
											mReInstallWatchFaceList.get(i).settingFileName,
											mReInstallWatchFaceList.get(i).clockType);
							}
							String name = mReInstallWatchFaceList.get(i).appName;
							// Falls back to the package name when the clock has no display name.
							publishProgress(new String[]{((name == null || name.isEmpty()) ? mReInstallWatchFaceList.get(i).PackageName : name),
																				mInstalledPackage_count + ""});

							if (result != 1) {
								synchronized (mRestoreProgress) {
									try {
										Log.i(TAG, "doInBackground() Wait for install response");
										if (!mResultReceived) {
											mRestoreProgress.wait();
										}
										mResultReceived = false;
										if (!mRestoreInstallProgress) {
											Log.i(TAG, "STOP Install");
											bRestoreFail = true;
											Thread.currentThread().setName("AST:BNR");
											return null;
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							Log.i(TAG, "doInBackground() proceed to install next app");
						}
						// Counted for each pre-watchface entry, including entries whose settings
						// file has no settings tag.
						mInstalledPackage_count++;
						if (isCancelled()) {
							Log.d(TAG, "Cancelled. Exit the DoInBackground");
							Thread.currentThread().setName("AST:BNR");
							return null;
						}
					}

				}
			}
			// Reached only on a normal finish. It clears the shared static flags.
			mRestoreAfterReset = false;
			mRestoreInstallProgress = false;
			Thread.currentThread().setName("AST:BNR");
			return null;
		}

		/**
		 * Runs on the main thread. The position arrives as a string and is parsed back to an int
		 * for onUpdate.
		 */
		protected void onProgressUpdate(String... progress) {
			Log.d(TAG, "onProgressUpdate() - progress[0] : " + progress[0]
					+ " / progress[1] : " + Integer.parseInt(progress[1]));
			onUpdate(progress[0], Integer.parseInt(progress[1]));
		}

		/**
		 * Called by AsyncTask after a cancel and directly by onForceStop. super.cancel(true)
		 * interrupts a blocked worker. The method then reports cancel at stage 2, clears the
		 * failure flags and drops the download listener.
		 */
		@Override
		protected void onCancelled() {
			super.cancel(true);
			Log.d(TAG, "onCancelled()");
			onProgressCancel(2);
			mIsRestoreRunning = false;
			isFailedWatch = false;
			isFailedApps = false;
			mInstallListener = null;
		}

		/**
		 * Runs after a normal finish. It unregisters all receivers and reports one outcome:
		 * cancel, failure message, or completion. For example, a failed app download with no
		 * failed watch face gives code 7, both failing gives 8, and no failures gives 2.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			PMJSONReceiver.getInstance().registerClockInstallResultReceiver(null);
			PMJSONReceiver.getInstance().registerWappsInstallResultReceiver(null);
			PMJSONReceiver.getInstance().registerFontInstallResultReceiver(null);
			PMJSONReceiver.getInstance().registerTTSInstallResultReceiver(null);
			ClockSettingsJSONReceiver.getInstance().registerWatchFaceModifyResultReceiver(null);
			mIsRestoreRunning = false;
			mRestoreInstallProgress = false;
			com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute bRestoreFail = "+ bRestoreFail+ " isCancelled() = "+ isCancelled()+"isNoInstallApp : "+isNoInstallApp);
			if (isCancelled()) {
				onProgressCancel(2);
			}else if (bRestoreFail) {
				Log.d(TAG, "bRestoreFail = true");
				sendRestoreFail();
			} else if(isNoInstallApp){
				// With nothing to install, the dropped names are still reported, or null when none
				// were dropped.
				if(mDeletedPackageList != null && mDeletedPackageList.size() >0) {
					onProgressComplete(2, mDeletedPackageList);
				} else {
					onProgressComplete(2, null);
				}
			}else {
				com.samsung.android.hostmanager.log.Log.d(TAG, "onPostExecute isFailedApps = "
						+ isFailedApps+" isFailedWatch = " + isFailedWatch);
				if (isFailedApps && isFailedWatch) {
					onProgressComplete(8, mDeletedPackageList);
				} else if (isFailedApps && !isFailedWatch) {
					onProgressComplete(7, mDeletedPackageList);
				} else if (!isFailedApps && isFailedWatch) {
					onProgressComplete(6, mDeletedPackageList);
				} else {
					onProgressComplete(2, mDeletedPackageList);
				}
			}
		}

		public void onForceStop() {
			mRestoreProgress.onCancelled();
		}

		/**
		 * Membership test by package name against the watch-face list. packageName must not be
		 * null.
		 */
		private boolean isWatchApps(String packageName){
			if(mReInstallWatchFaceList != null) {
				for (int i = 0; i < mReInstallWatchFaceList.size(); i++) {
					if (packageName.equals(mReInstallWatchFaceList.get(i).PackageName))
						return true;
				}
			}
			return false;
		}

		/**
		 * Sends message 6004 with desc "Error" and progress -1, then drops the handler, so at most
		 * one such message goes out until setHandler runs again.
		 */
		private void sendRestoreFail() {
			Log.d(TAG, "sendRestoreFail()");
			if (mHMHandler != null) {
				Message message = Message.obtain(mHMHandler, 6004);
				Bundle b = new Bundle();
				b.putString("desc", "Error");
				b.putInt("progress", -1);
				message.setData(b);
				message.sendToTarget();
				mHMHandler = null;
			}
		}
	}

	/**
	 * One package name paired with the name reported for it by a successful install result.
	 */
	private static class PackageNameInfo {
		private String mHPkgName;
		private String mBPkgName;

		public PackageNameInfo(String hpackageName, String bPackageName) {
			mHPkgName = hpackageName;
			mBPkgName = bPackageName;
		}

		public String getHPackageName() {
			return mHPkgName;
		}

		public String getBPackageName() {
			return mBPkgName;
		}
	}

	/**
	 * Download outcomes that InstallationQueue reports for entries queued during restore.
	 */
	public interface RestoreInstallListener {
		void downloadUrlResult(String packageName, boolean downloadUrlExists);
		void downloadResult(String packageName, int state, int result);
	}

	/**
	 * Clock details copied from the backup clock list for the watch-face pass.
	 */
	private static class DetailedSetting {

		public String PackageName;
		public String settingFileName;
		public String appName;
		public String clockType;

	}

	/**
	 * Clears the stored data of a wgt-only package from the per-model wgt-only preference file. It
	 * does nothing when the device package manager is missing or does not list the package as
	 * wgt-only.
	 */
	private void removeWGTApp(String bPackageName){
		String deviceId = WearableDeviceFactory.getInstance()
				.getConnectedDeviceIdByType("Gear");
		String modelName = PrefUtils.getPreferenceWithFilename(mContext,
				deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		SharedPreferences wgtOnlyPref = FileEncryptionUtils
				.getEncryptionContext(mContext).getSharedPreferences(
						modelName + "_bnr_installed_wgt_only_app", 0);
		IPackageManager pm = CommonUtils.getPackageManager(deviceId);
		boolean isWgtOnlyApp = false;
		if(pm!= null) {
			isWgtOnlyApp = pm.isWgtOnlyApp(bPackageName);
		}
		if (isWgtOnlyApp) {
			SharedPreferences.Editor wgtOnlyEditor;
			wgtOnlyEditor = wgtOnlyPref.edit();

			// Keys are formed as the package name plus a suffix. For example, the package
			// com.example.face gives com.example.face_appId.
			String AppId = bPackageName+"_appId";
			String AppVersion = bPackageName+"_appVersion";
			String AppIsNew = bPackageName+"_isNew";
			String AppUpdateVersion = bPackageName+"_appUpdateVersion";
			String AppUpdateVersionName = bPackageName+"_appUpdateVersionName";
			String AppVersionName = bPackageName+"_appVersion";
			String installedAppName = bPackageName+"_installedAppName";

			if (wgtOnlyPref.contains(AppId)) {
				Log.d(TAG,"removeWGTApp removed: "+AppId);
				wgtOnlyEditor.remove(AppId);
			}
			if (wgtOnlyPref.contains(AppVersion)) {
				Log.d(TAG,"removeWGTApp removed: "+AppVersion);
				wgtOnlyEditor.remove(AppVersion);
			}
			if (wgtOnlyPref.contains(AppVersionName)) {
				Log.d(TAG,"removeWGTApp removed: "+AppVersionName);
				wgtOnlyEditor.remove(AppVersionName);
			}
			if (wgtOnlyPref.contains(AppIsNew)) {
				Log.d(TAG,"removeWGTApp removed: "+AppIsNew);
				wgtOnlyEditor.remove(AppIsNew);
			}
			if (wgtOnlyPref.contains(AppUpdateVersion)) {
				Log.d(TAG,"removeWGTApp removed: "+AppUpdateVersion);
				wgtOnlyEditor.remove(AppUpdateVersion);
			}
			if (wgtOnlyPref.contains(AppUpdateVersionName)) {
				Log.d(TAG,"removeWGTApp removed: "+AppUpdateVersionName);
				wgtOnlyEditor.remove(AppUpdateVersionName);
			}
			if (wgtOnlyPref.contains(installedAppName)) {
				Log.d(TAG,"removeWGTApp removed: "+installedAppName);
				wgtOnlyEditor.remove(installedAppName);
			}
			// A single apply() commits all queued removals together, asynchronously.
			wgtOnlyEditor.apply();
		}
	}

	/**
	 * Returns the device type from StatusUtils, or "" when it is null, so callers never get null.
	 * The context fallback does not affect the result.
	 */
	private String getDeviceType(String deviceId) {
		Log.d(TAG, "getDeviceType(" + deviceId + ")");
		String type = "";

		if(mContext == null) {
			mContext = HMApplication.getAppContext();
		}

		type = StatusUtils.getDeviceType(deviceId);
		if (type == null) {
			type = "";
		}
		Log.d(TAG, "getDeviceType()-->" + type);
		return type;
	}

	/**
	 * True only when the device package manager exists, returns a path, and a file exists at that
	 * path.
	 */
	private boolean isWgtFileExists(String bPackageName, String type) {
		Log.d(TAG, "isWgtFileExists bPackageName : " + bPackageName);
		Log.d(TAG, "isWgtFileExists deviceType : " + type);

		if (type != null) {
			IPackageManager pm = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
			String wgtpath = null;
			if(pm != null) {
				wgtpath = pm.getWgtFilePath(bPackageName, type);
			}

			File wgtfile = null;
			if (wgtpath != null) {
				Log.d(TAG, "isWgtFileExists wgtpath : " + wgtpath);
				wgtfile = new File(wgtpath);
			} else {
				Log.d(TAG, "isWgtFileExists wgtpath null!!!");
			}
			if ((wgtfile != null) && (wgtfile.exists())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends fonts from fontlist.xml to mReInstallList. The two-part condition reduces to: file
	 * present, not preloaded, name not "empty", and either listed as wgt-only or isCDR set. The
	 * provider name here is the font's own package name, not a preference value.
	 */
	private void updateFontAppList() {
		Log.d(TAG, "updateFontAppList()");
		String fileName = "fontlist.xml";
		String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) +
				File.separator + fileName;

		List<FontsInfo> fontAppList = BackupRestoreUtils.parseFontList(filePath);
		System.gc();
		String type = getDeviceType(mIBackupRestoreManager.mDeviceId);
		String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
				"Gear");
		PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		// A fresh local query that shadows the isCDR field for this scan.
		boolean isCDR = SCloudBNRManager.getInstance().checkCrossDeviceRestoration();
		Log.d(TAG,"updateFontAppList isCDR:"+isCDR);
		IPackageManager pm = CommonUtils.getPackageManager(deviceId);
		if ((fontAppList != null) && (fontAppList.size() > 0) && (pm != null)) {
			Log.d(TAG, "updateFontAppList Font app count: "
					+ fontAppList.size());
			for (final FontsInfo info : fontAppList) {
				boolean isWgtFileExists = isWgtFileExists(info.getPackageName(), type);
				if (!isWgtFileExists && ((mRestoreMode == 5) ||
						(mRestoreMode == 6) ||
						(mRestoreMode == 7))) {
					mDownloadGearPackages = true;
					isWgtFileExists = true;
				}

				String ProviderPackageName = info.getPackageName();

				boolean iswgtpfontappinstalled = pm.isWgtOnlyApp(info.getPackageName());
				Log.d(TAG, "updateFontAppList isWgtOnlyAppInstalled<"+iswgtpfontappinstalled+">"+"  isWgtFileExists<"+isWgtFileExists+">"+"  ProviderPackageName<"+ProviderPackageName+">"+
		        "  ConsumerPackageName<"+	info.getPackageName()+">"+"  getPreloadState<"+info.getPreloadState()+">");
				if ((iswgtpfontappinstalled && isWgtFileExists && !(ProviderPackageName.equals("empty")) && !(info.getPreloadState()))
						|| (isCDR && !iswgtpfontappinstalled && isWgtFileExists && !(ProviderPackageName.equals("empty")) && !(info.getPreloadState()))) {
					Log.d(TAG,"inside reinstall updatefont ");
					ReinstallInfo reInstallInfo = new ReinstallInfo(info.getName(), ProviderPackageName, info.getPackageName());
					mReInstallList.add(reInstallInfo);
				}
			}
		} else {
			Log.e(TAG, "updateFontAppList FONT APP LIST IS EMPTY!!!");
		}
	}

	/**
	 * Appends TTS apps from ttslist.xml. The provider name comes from the per-model TTS
	 * preference. An app qualifies only if it is installed as wgt-only, its file is present, a
	 * provider is stored, and it is not preloaded.
	 */
	private void updateTTSAppList() {
		Log.d(TAG, "updateTTSAppList()");
		String fileName = "ttslist.xml";
		String filePath = BackupRestoreUtils.getInternalPathForDeviceType(mContext, mIBackupRestoreManager) +
				File.separator + fileName;

		List<TTSAppsInfo> ttsAppsInfoList = BackupRestoreUtils.parseTTSAPPList(filePath);
		System.gc();
		String type = getDeviceType(mIBackupRestoreManager.mDeviceId);
		IPackageManager pm = CommonUtils.getPackageManager(mIBackupRestoreManager.mDeviceId);
		if((ttsAppsInfoList != null) && (ttsAppsInfoList.size() > 0) && (pm != null)) {
			Log.d(TAG, "updateTTSAppList Font app count: " + ttsAppsInfoList.size());
			String deviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType(
					"Gear");
			String modelName = PrefUtils.getPreferenceWithFilename(mContext,deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
			for (final TTSAppsInfo info : ttsAppsInfoList) {
				boolean isWgtFileExists = isWgtFileExists(info.getPackageName(), type);
				if (!isWgtFileExists && ((mRestoreMode == 5) ||
						(mRestoreMode == 6) ||
						(mRestoreMode == 7))) {
					mDownloadGearPackages = true;
					isWgtFileExists = true;
				}

				SharedPreferences ttsAppsPreference = FileEncryptionUtils.getEncryptionContext(mContext).
						getSharedPreferences(modelName + "_" +	"bnr_installed_tts_app", 0);
				String ProviderPackageName = ttsAppsPreference.getString(info.getPackageName(), "empty");

				boolean iswgtpfontappinstalled = pm.isWgtOnlyAppInstalled(info.getPackageName());
				Log.d(TAG, "updateTTSAppList isWgtOnlyAppInstalled<"+iswgtpfontappinstalled+">"+"  isWgtFileExists<"+isWgtFileExists+">"+"  ProviderPackageName<"+ProviderPackageName+">"+
						"  ConsumerPackageName<"+	info.getPackageName()+">");
				if (iswgtpfontappinstalled && isWgtFileExists && !(ProviderPackageName.equals("empty")) && !(info.getPreloadState())) {
					ReinstallInfo reInstallInfo = new ReinstallInfo(info.getName(),	ProviderPackageName, info.getPackageName());
					mReInstallList.add(reInstallInfo);
				}
			}
		} else {
			Log.e(TAG, "updateTTSAppList FONT APP LIST IS EMPTY!!!");
		}
	}

	/**
	 * Clears the data of a failed package only during a reset restore. The clock, watch-app, font
	 * and TTS preferences are checked in that order, the first stored partner wins, and its type
	 * code 1 to 4 goes to the uninstall update. In every case it wakes the worker.
	 */
	@Override
	public void onWappsInstallFailed(String bPackageName, String deviceId) {
		Log.e(TAG, "onWappsInstallFailed(" + bPackageName + ", " + deviceId
				+ ")");
		String modelName = PrefUtils.getPreferenceWithFilename(mContext, deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
		if (mRestoreAfterReset) {
			Log.e(TAG, "onWappsInstallFailed(), Remove failed app entry");
			String clockHpackageName;
			String wappHPackageName;
			String fontHPackageName;
			String ttsHPackageName;
			SharedPreferences prefsInstalledClock = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).
					getSharedPreferences(modelName + "_bnr_installed_clock_app", 0);
			SharedPreferences prefsInstalledWapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).
					getSharedPreferences(modelName + "_bnr_installed_wapp_app", 0);
			SharedPreferences prefsInstalledFont = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
					.getSharedPreferences(modelName + "_bnr_installed_font_app", 0);
			SharedPreferences prefsInstalledTTSapp = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext())
					.getSharedPreferences(modelName + "_bnr_installed_tts_app", 0);
			clockHpackageName = prefsInstalledClock.getString(bPackageName, "empty");
			wappHPackageName = prefsInstalledWapp.getString(bPackageName, "empty");
			fontHPackageName = prefsInstalledFont.getString(bPackageName, "empty");
			ttsHPackageName = prefsInstalledTTSapp.getString(bPackageName, "empty");
			if(!clockHpackageName.equals("empty")) {
				PMJSONReceiver.getInstance().removeWgtData(deviceId, clockHpackageName, false);
				PMJSONReceiver.getInstance().updateAppListOnUninstalled(7, bPackageName,
						1, deviceId);
			} else if (!wappHPackageName.equals("empty")) {
				PMJSONReceiver.getInstance().removeWgtData(deviceId, wappHPackageName, false);
				PMJSONReceiver.getInstance().updateAppListOnUninstalled(7, bPackageName,
						2, deviceId);
			} else if (!fontHPackageName.equals("empty")) {
				PMJSONReceiver.getInstance().removeWgtData(deviceId, fontHPackageName, false);
				PMJSONReceiver.getInstance().updateAppListOnUninstalled(7, bPackageName,
						3, deviceId);
			} else if (!ttsHPackageName.equals("empty")) {
				PMJSONReceiver.getInstance().removeWgtData(deviceId, ttsHPackageName, false);
				PMJSONReceiver.getInstance().updateAppListOnUninstalled(7, bPackageName,
						4, deviceId);
			}
			IPackageManager pm = CommonUtils.getPackageManager(deviceId);
			if (pm != null) {
				boolean result = pm.removeWgtOnlyAppData(bPackageName);
				Log.d(TAG, "onWappsInstallFailed(), Removing wgtOnly data, result = " + result);
			} else {
				Log.d(TAG, "onWappsInstallFailed(), PackageManager instance is null.");
			}
		}
		notifyAsyncTask();
	}
}
