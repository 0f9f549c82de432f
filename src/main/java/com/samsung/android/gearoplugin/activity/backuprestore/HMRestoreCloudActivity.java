/*
 * Fragment screen that lists cloud backups per device, lets the user pick a device and items, and
 * runs or cancels a restore to the watch. onCreate asks the host manager for the device list and
 * cloud backup info. Replies arrive as JSON broadcasts through mReceiver and as messages through
 * UIHandler, and both fill mDeviceItemsList and the list adapter. A restore takes one of two
 * paths: a phase-1 full restore through doCloudBNRRestore, or an item restore that may restore
 * settings first and then sends bnr_restore_start. currentStatus, isPhase1Restore and gmProgress
 * are shared by every callback and set the button text, the cancel behaviour and the progress
 * math.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.CloudBackupInfo;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on three views (device anchor, select-all row, restore button), action bar close
 * requests and back presses; the last two both go through handleCloseScreen, which may ask for
 * confirmation before leaving.
 */
public class HMRestoreCloudActivity extends BaseFragment implements View.OnClickListener, ActionBarHelper.ActionBarListener, IBackPressListener {
    /**
     * Values of currentStatus. NONE means idle; RESTORE_INITIATED means an item restore was sent;
     * CANCEL_INITIATED means a cancel was sent and the button stays disabled; GM_INITIATED means
     * the settings restore through doCloudBNRRestore is running.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_RESTORE_INITIATED = 1;
    private static final int STATUS_RESTORE_CANCEL_INITIATED = 2;
    private static final int STATUS_RESTORE_GM_INITIATED = 3;
    /**
     * JSON key under which processRestoreThroughGearButton puts the array of selected item names
     * inside the device object of the bnr_restore_start message.
     */
    public static final String RESTORE_KEY_ITEM_LIST = "restore_item_list";
    public static final String TAG = "[R]" + HMRestoreCloudActivity.class.getSimpleName();
    /**
     * Registered as the host manager restore listener in onCreate and again whenever a restore
     * starts; onDestroy clears that registration so no message reaches a destroyed fragment.
     */
    private final UIHandler mUIHandler = new UIHandler(this);

    private View mRootView;
    private ListView backedupListView;
    HMDeviceBackedupItemsAdapter hmDeviceBackedupItemsAdapter;
    AlertDialog.Builder mBuilderDeviceSelection;
    private BackupDeviceListAdapter mBackupDeviceListAdapter;
    private Context mContext;
    private Button restoreNow;
    private TextView restoreInfo, restoreInfo1;
    private View deviceSelctionAnchor, selectAllLayout, restoreDetails;
    private TextView selectedDeviceDisplayNameView;
    private TextView selectedDeviceBackedupDateView;
    private List<DeviceItem> mDeviceItemsList;
    private CommonDialog mStopRestoringDialog;
    private CommonDialog phase1restoredialog;
    private boolean selectAllStatus;
    /**
     * Set when the user presses restore or when a phase-1 restore is resumed;
     * processRestoreThroughGearButton sends nothing while it is false, and the start response or a
     * confirmed cancel clears it.
     */
    boolean needToRestore = false;
    private HostManagerInterface mHostManagerInterface;
    private String mDeviceId = null;
    /**
     * One flag per backup item, in the same order as the adapter rows; read from the adapter on
     * restore, or rebuilt from the host manager's stored JSON when the screen reopens during a
     * restore.
     */
    boolean[] selectedIndices;
    /**
     * Index into mDeviceItemsList; -1 means no device chosen yet, which makes
     * handleSelectedDeviceAndBackedupItems pick one by Bluetooth name or latest backup time.
     */
    private int selectedDeviceIndex = -1;
    /**
     * Count of checked items, recomputed by getNumOfSelectedItems and
     * processRestoreThroughGearButton; it divides the progress in updateProgress,
     * parseJSONAndProgressStatus and RESTORE_COMPLETE.
     */
    private int selectedItems = 0;
    private int currentStatus = 0;
    private DataConnectionDialog mDataConnectionDialog = null;
    /**
     * Share of the bar already taken by the settings stage; item progress is added on top of it,
     * e.g. 25 plus 45 shows 70.
     */
    private int gmProgress = 0;
    private int cdrProgress = 0;
    /**
     * True when the shown device name starts with "SM", meaning it comes from a phase-1 backup;
     * such devices get no select-all row, and the enable helpers leave that row alone.
     */
    private boolean iscdr = false;
    /**
     * Set once stage 2 of a phase-1 restore reports 100 so later stage-2 updates stop moving the
     * bar; reset whenever a phase-1 restore starts.
     */
    private boolean isStage2over = false;
    /**
     * True between gmrestore_pause and gmrestore_resume broadcasts; while set,
     * processRestoreThroughGearButton does not send the item restore request.
     */
    private boolean gmrestore_pause = false;
    /**
     * Set by a gmrestore_cancelled broadcast and cleared when a settings restore starts; UIHandler
     * uses it to ignore a later cloud error code 2.
     */
    private boolean wifiOffWhenGMRestore = false;
    ProgressBar  restoreProgressBar;
    static final int NO_ERROR = 0;
    static final int ERROR = 1;
    /**
     * Restore state read from the host manager in onCreate; onCreateView and
     * checkRestoreStatusAndUpdateUI compare it with GlobalConst values to rebuild the screen of a
     * restore that is already running.
     */
    private int currentRestoreStatus = -1;
    /**
     * Raw JSON copies of the host manager's last progress, start and selection data, taken from
     * broadcast extras so the screen can redraw an ongoing restore.
     */
    private String progressDataFromHM = "";
    private String restoreStartDataFromHM = "";
    private String indicesDataFromHM = "";
    private Handler dlgDismissHandler;
    private boolean isJapanModel = false;
    private boolean isUSModel = false;
    /**
     * True while the restore runs as a phase-1 restore of a whole backup file rather than item by
     * item; it changes how UIHandler maps stages to the bar and whether the item request is sent.
     */
    private boolean isPhase1Restore = false;
    /**
     * Stays true until checkRestoreStatusAndUpdateUI finds no restore in progress; while true,
     * SCLOUD_DATA_RECEIVED leaves the spinner up and does not build the device list.
     */
    private boolean loading = true;
    AdapterView.OnItemClickListener backedupListViewItemClickListener = null;
    /**
     * Cloud backup entries from SCLOUD_DATA_RECEIVED or broadcast extras; findDeviceList turns the
     * usable ones into extra device rows.
     */
    List<CloudBackupInfo> backupList = null;
    /**
     * Models added as phase-1 devices by findDeviceList, passed to BackupDeviceListAdapter;
     * deviceInfoList maps each model to its newest CloudBackupInfo.
     */
    private ArrayList<String> restoreDevices;
    private HashMap<String, CloudBackupInfo> deviceInfoList;
    /**
     * Static counts of phase-1 models in each of two name groups, reset and recounted in
     * findDeviceList; a count of 1 lets the device row show the short label without the model
     * code.
     */
    private static int s3count = 0;
    private static int s2count = 0;
    /**
     * Only cloud entries whose model is in this list can become phase-1 devices in findDeviceList.
     */
    private ArrayList<String> validGears = new ArrayList<>(Arrays.asList("SM-R720",
            "SM-R730A", "SM-R730S", "SM-R730T", "SM-R730V", "SM-R732", "SM-R735", "SM-R735A", "SM-R735S", "SM-R735T", "SM-R735V",
            "SM-R760", "SM-R765", "SM-R765A", "SM-R765F", "SM-R765T", "SM-R765V",
            "SM-R770", "SM-R775S"));

    /**
     * Reacts to host manager broadcasts: "what" carries the JSON replies from the watch,
     * "restore_status" carries settings restore and cancel events, and both may be handled for one
     * intent.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive broadcast");
            int what = intent.getIntExtra("what", -1);
            String restore_status = intent.getStringExtra("restore_status");
            Log.d(TAG, "onReceive broadcast restore_status : " + restore_status);
            // Views and resources are used below, so nothing is done once the fragment is
            // detached.
            if (!isAdded()) {
                return;
            }
            if (what == GlobalConst.JSON_MESSAGE_RESPONSE_RESTORE_ITEMS_FROM_GEAR) {
                Log.i(TAG, "JSON_MESSAGE_RESPONSE_RESTORE_ITEMS_FROM_GEAR");
                String data = intent.getStringExtra("restore_items");
                Log.d(TAG, "data : " + data);
                // An empty reply still resumes the UI when the host manager reports a phase-1
                // restore, because that path needs no item list from the watch.
                if (data == null || data.isEmpty()) {
                    Log.d(TAG, "data empty");
                    if (currentRestoreStatus == GlobalConst.BNR_CDR_RESTORE_START) {
                        checkRestoreStatusAndUpdateUI(intent);
                    }
                    return;
                }
                try {
                    JSONArray dataArr = new JSONArray(data);
                    JSONObject did = dataArr.getJSONObject(0);
                    String msgid = did.getString("msgId");
                    Log.d(TAG, "msgid :: " + msgid);
                    int error_code = 0;
                    if (did.has("error_code")) {
                        error_code = did.getInt("error_code");
                    }
                    // Only an idle screen takes the device list; the list is parsed into rows, and
                    // checkRestoreStatusAndUpdateUI then resumes any restore that was already
                    // running.
                    if (currentStatus == STATUS_NONE && msgid.equals("bnr_restore_get_devices_list_info")) {
                        if (error_code == 0) {
                            JSONArray items = did.getJSONArray("items");
                            Log.d(TAG, "items :: " + items);
                            if (items != null) {
                                updateUIAsPerResponse(items.toString());
                            }
                        } else {
                            Log.d(TAG, "Error code for bnr_restore_get_devices_list_info = " + error_code);
                        }
                        checkRestoreStatusAndUpdateUI(intent);
                    } else if ((currentStatus != STATUS_NONE) && msgid.equals("bnr_restore_start")) {
                        // Error codes 0, 6 and 7 are all taken as a finished restore; any other
                        // code opens the error dialog and hides the progress text.
                        if (error_code != 0 && error_code != 6 && error_code != 7) {
                            showDialog(error_code);
                        } else {
                            JSONArray items = did.getJSONArray("items");
                            Log.d(TAG, "items :: " + items);
                        }
                        if (mStopRestoringDialog != null) {
                            mStopRestoringDialog.dismiss();
                        }
                        // Whatever the outcome, the screen returns to idle: confirm dialog closed,
                        // bar hidden, list and device anchor enabled, button back to "restore
                        // now".
                        needToRestore = false;
                        if (restoreInfo1 != null) {
                            if (error_code != 0 && error_code != 6 && error_code != 7) {
                                restoreInfo1.setVisibility(View.GONE);
                            } else {
                                restoreInfo1.setText(getResources().getString(R.string.noti_desc_restore_completed));
                            }
                        }
                        restoreProgressBar.setVisibility(View.GONE);
                        currentStatus = STATUS_NONE;
                        setListAndDevieAnchorViewEnabled(true);
                        updateBottomBarText();
                    } else if ((currentStatus != STATUS_NONE) && msgid.equals("bnr_restore_progress")) {
                        // Each progress report is parsed into item percentages and then
                        // acknowledged with a bnr_restore_progress message whose data is
                        // {"status":"ok"}.
                        if (error_code == 0) {
                            JSONArray items = did.getJSONArray("items");
                            Log.d(TAG, "items :: " + items);
                            parseJSONAndProgressStatus(items);
                            String statusValue = "ok";
                            JSONObject status = new JSONObject();
                            status.put("status", statusValue);
                            JSONObject progressmsgid = new JSONObject();
                            try {
                                progressmsgid.put("msgId", "bnr_restore_progress");
                                progressmsgid.put("data", status);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_RESTORE_PROGRESS,
                                    mDeviceId, 8005,
                                    progressmsgid.toString());
                        } else {
                            Log.d(TAG, "Error code for bnr_restore_progress = " + error_code);
                        }
                    } else if ((currentStatus != STATUS_NONE) && msgid.equals("bnr_restore_cancel")) {
                        // A cancel reply clears the progress text and returns to idle; the button
                        // is enabled again even though CANCEL_INITIATED had disabled it.
                        if (error_code != 0 && error_code != 6 && error_code != 7) {
                            showDialog(error_code);
                        } else {
                            JSONArray items = did.getJSONArray("items");
                            Log.d(TAG, "items :: " + items);
                        }
                        if (restoreInfo1 != null) {
                            restoreInfo1.setVisibility(View.GONE);
                        }
                        enableResotreButton(true);
                        currentStatus = STATUS_NONE;
                        setListAndDevieAnchorViewEnabled(true);
                        updateBottomBarText();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This block runs after the "what" handling, so one intent can both answer a JSON
            // reply and change the restore state.
            if (restore_status != null && restore_status.equals("restore_cancelled")) {
                Log.d(TAG, "restore_cancelled");
                restoreProgressBar.setVisibility(View.GONE);
                if (restoreInfo1 != null) {
                    restoreInfo1.setVisibility(View.GONE);
                }
                showDialog(R.string.couldnt_restore_watch, R.string.message_couldnt_restore_data_watch, false);
            } else if (restore_status != null && restore_status.equals("gmrestore_cancelled")) {
                Log.d(TAG, "gmrestore_cancelled");
                restoreProgressBar.setVisibility(View.GONE);
                if (restoreInfo1 != null) {
                    restoreInfo1.setVisibility(View.GONE);
                }
                showDialog(R.string.couldnt_restore_watch, R.string.message_couldnt_restore_data_watch, false);
                gmrestore_pause = false;
                enableResotreButton(true);
                currentStatus = STATUS_NONE;
                Log.d(TAG, "gmrestore_cancelled gmrestore_pause= " + gmrestore_pause + " currentStatus : " + currentStatus);
                setListAndDevieAnchorViewEnabled(true);
                updateBottomBarText();
                wifiOffWhenGMRestore = true;
            } else if (restore_status != null && restore_status.equals("gmrestore_pause")) {
                gmrestore_pause = true;
            } else if (restore_status != null && restore_status.equals("gmrestore_resume")) {
                gmrestore_pause = false;
            } else if (restore_status != null && restore_status.equals("gmrestore_completed")) {
                int error = intent.getIntExtra("error_status", -1);
                Log.d(TAG, "gmrestore_completed error : " + error);
                if (error == ERROR) {
                    currentStatus = STATUS_RESTORE_GM_INITIATED;
                    HostManagerInterface.getInstance().doCloudBNRRestore(null, false);
                    HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
                    intimateBGProcAboutGMRestore();
                } else if (error == NO_ERROR) {
                    processRestoreThroughGearButton();
                }
            }
        }
    };
    /**
     * Builds the view once and keeps it in mRootView; onConfigurationChanged detaches and attaches
     * the fragment, and this early return hands back the same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        if (mRootView != null) {
            // Reattached after a configuration change: the views built before keep the list and progress.
            return mRootView;
        }
        Activity activity = getActivity();
        mContext = activity;
        setHasOptionsMenu(true);
        // The region flags choose the region-specific text for searching and for cloud connection
        // errors.
        isJapanModel = HostManagerUtils.isJapanModel(mContext);
        isUSModel = HostManagerUtils.isUSModel(mContext);

        View containerView = inflater.inflate(R.layout.activity_hostmanager_restore_cloud, container, false);

        activity.setTitle(R.string.button_restore);
        initSubHeaders(containerView);
        restoreDetails = containerView.findViewById(R.id.restoreDetails);
        restoreInfo = (TextView) containerView.findViewById(R.id.restoreInfo);
        restoreInfo1 = (TextView) containerView.findViewById(R.id.restoreInfo1);
        restoreProgressBar = (ProgressBar) containerView.findViewById(R.id.restore_progressbar);
        deviceSelctionAnchor = containerView.findViewById(R.id.deviceSelctionAnchor);
        selectedDeviceDisplayNameView = (TextView) containerView.findViewById(R.id.selectedDeviceDisplayName);
        Log.d(TAG, "selectedDeviceDisplayNameView=" + selectedDeviceDisplayNameView);
        selectedDeviceBackedupDateView = (TextView) containerView.findViewById(R.id.selectedDevicebackupDate);
        Log.d(TAG, "selectedDeviceBackedupDateView=" + selectedDeviceBackedupDateView);
        backedupListView = (ListView) containerView.findViewById(R.id.backedupList);
        selectAllLayout = containerView.findViewById(R.id.item_select_all_layout);
        restoreNow = (Button) containerView.findViewById(R.id.restoreNowButton);
        deviceSelctionAnchor.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
        restoreNow.setOnClickListener(this);

        ActionBar actionBar = activity.getActionBar();
        // The action bar takes the dark theme background colour.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        if (isJapanModel) {
            Log.d(TAG, "initInfoText() japan model");
            restoreInfo1.setText(getResources().getText(R.string.searching_backup_data_japan));
        }
        dlgDismissHandler = new Handler();
        // The loading spinner and its timeout are only set up when the host manager reports no
        // restore, cancel, pause or resume in progress; otherwise checkRestoreStatusAndUpdateUI
        // redraws that state.
        if ((currentRestoreStatus != GlobalConst.BNR_RESTORE_START) && (currentRestoreStatus != GlobalConst.BNR_RESTORE_CANCEL) && (currentRestoreStatus != GlobalConst.BNR_RESTORE_PAUSE) && (currentRestoreStatus != GlobalConst.BNR_RESTORE_RESUME) && (currentRestoreStatus != GlobalConst.BNR_RESTORE_CANCEL_DURING_PAUSE)) {
            showRestoreItemsProgressDialog();
            // After 120000 ms (two minutes), if the spinner is still indeterminate, the screen
            // builds the device list from cloud data, or closes with a "no backup" toast when no
            // cloud data came.
            dlgDismissHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((restoreProgressBar.getVisibility() == View.VISIBLE) && restoreProgressBar.isIndeterminate()) {
                        if (backupList != null) {
                            Log.d(TAG, "dlgDismissHandler postDelayed backupList =" + backupList);
                            restoreProgressBar.setVisibility(View.GONE);
                            if (isAdded()) {
                                findDeviceList();
                            }
                        } else {
                            handleEmptyList();
                        }
                    }
                }
            }, 120000);
            // The button stays disabled until a device and its items are shown by
            // handleSelectedDeviceAndBackedupItems.
            enableResotreButton(false);
            createDeviceListView();
        }
        mRootView = containerView;
        return containerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_bnr_backup_info, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem items = menu.getItem(i);

            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
            //make a spannable string from menu item text
            spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
            items.setTitle(spanString);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        // The info item opens the backup info screen; the event is logged first.
        if (item.getItemId() == R.id.backup_info) {
            SALogUtil.insertSALog("714", 7014L, "Info");
            Navigator.startSecondLvlFragment(mContext, HMBackuInfoActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    private void createDeviceListView() {
    }

    /**
     * The same progress bar serves two roles: indeterminate while loading lists, determinate (from
     * showRestoringDialog) while restoring.
     */
    private void showRestoreItemsProgressDialog() {
        Log.i(TAG, "showBackupItemsProgressDialog()");
        restoreProgressBar.setIndeterminate(true);
        restoreProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the bar to percent mode and starts the text at 0 percent; updateprogressbar moves
     * it from there.
     */
    private void showRestoringDialog() {
        Log.i(TAG, "showRestoringDialog()");
        restoreProgressBar.setIndeterminate(false);
        restoreProgressBar.setVisibility(View.VISIBLE);
        restoreInfo1.setVisibility(View.VISIBLE);
        updateprogressbar(0);
    }

    /**
     * Builds the stop-restore confirmation; OK clears needToRestore before cancelRestore so a late
     * completion does not send the item request.
     */
    private void cancelConfirmationFromUser() {
        mStopRestoringDialog = new CommonDialog(mContext, 0, 0, 3);
        mStopRestoringDialog.createDialog();
        mStopRestoringDialog.setMessage(getResources().getString(R.string.stop_restoring_your_data));
        mStopRestoringDialog.setCanceledOnTouchOutside(false);
        mStopRestoringDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStopRestoringDialog.dismiss();


            }
        });
        mStopRestoringDialog.setOkBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                needToRestore = false;
                mStopRestoringDialog.dismiss();
                cancelRestore();
            }
        });
    }

    /**
     * Cancelling first turns auto cloud backup off on the watch and in preferences when it was on,
     * and tells the user, then sends the cancel that fits the running stage.
     */
    private void cancelRestore() {
        String autoCloudBackupVal =  HostManagerInterface.getInstance().getPreference(mDeviceId,"auto_cloud_backup");
        boolean autoCloudBackup = Boolean.parseBoolean(autoCloudBackupVal);
        if (autoCloudBackup) {
            JSONObject autobackupOff = new JSONObject();
            try {
                autobackupOff.put("msgId", "bnr_auto_backup_set_off");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_AUTO_BACKUP_SET_OFF, mDeviceId, 8001, autobackupOff.toString());
            mHostManagerInterface.updatePreference(mDeviceId, "auto_cloud_backup", String.valueOf(false));
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.auto_backup_turned_off_to_prevent_data_loss), Toast.LENGTH_LONG).show();
        }
        Log.d(TAG, "cancelRestore currentStatus : " + currentStatus);
        // An item restore is cancelled with bnr_restore_cancel; a settings restore with
        // bnr_gm_restore_cancel and the user-cancel reason. Both then wait in CANCEL_INITIATED for
        // the reply.
        if (currentStatus == STATUS_RESTORE_INITIATED || currentStatus == STATUS_RESTORE_GM_INITIATED) {
            Log.d(TAG, "cancelRestore initiated");
            if (currentStatus == STATUS_RESTORE_INITIATED) {
                JSONObject cancelmsgid = new JSONObject();
                try {
                    cancelmsgid.put("msgId", "bnr_restore_cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_RESTORE_CANCEL, mDeviceId, 8003, cancelmsgid.toString());
            } else if (currentStatus == STATUS_RESTORE_GM_INITIATED) {
                JSONObject gmcancelmsgid = new JSONObject();
                try {
                    gmcancelmsgid.put("msgId", "bnr_gm_restore_cancel");
                    gmcancelmsgid.put("reason", GlobalConst.BNR_USER_INITIATED_CANCEL);
                    gmcancelmsgid.put("reasonDesc", "User Initiated Cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_GM_RESTORE_CANCEL, mDeviceId, 8006, gmcancelmsgid.toString());
            }
            currentStatus = STATUS_RESTORE_CANCEL_INITIATED;
            updateBottomBarText();
        } else if (currentStatus == STATUS_NONE) {
            setListAndDevieAnchorViewEnabled(true);
        }
        // The bar and text are hidden at once, whatever state the cancel was sent from.
        restoreProgressBar.setVisibility(View.GONE);
        if (restoreInfo1 != null) {
            restoreInfo1.setVisibility(View.GONE);
        }

    }

    /**
     * Used when the screen reopens during a restore: with no network the restore is treated as
     * failed and the screen reset; otherwise the bar, list and selection are redrawn and the state
     * becomes RESTORE_INITIATED.
     */
    private void continueRestore() {
        if (!HostManagerUtils.isMobileConnected(mContext) && !HostManagerUtils.isWiFiConnected(mContext)) {
            Log.d(TAG, "continueRestore mobile network is not connected!!");
            if (restoreProgressBar.getVisibility() == View.VISIBLE) {
                restoreProgressBar.setVisibility(View.GONE);
            }
            if (restoreInfo1 != null) {
                restoreInfo1.setVisibility(View.GONE);
            }

            enableResotreButton(true);
            currentStatus = STATUS_NONE;
            setListAndDevieAnchorViewEnabled(true);
            updateBottomBarText();
            showDialog(R.string.couldnt_restore_watch, R.string.message_couldnt_restore_data_watch, false);
        } else {

            showRestoringDialog();
            setListAndDevieAnchorViewEnabled(false);
            hmDeviceBackedupItemsAdapter.setSelectedList(selectedIndices);
            updateSelectAllLayoutBasedOnListItems();
            hmDeviceBackedupItemsAdapter.notifyDataSetChanged();
            // Refreshes selectedItems, which updateProgress and parseJSONAndProgressStatus divide
            // by.
            getNumOfSelectedItems();
            currentStatus = STATUS_RESTORE_INITIATED;
            updateBottomBarText();
        }
    }
    /**
     * With settings selected, the first half of one item's share counts as done: for 3 items
     * gmProgress = 100 / 6 = 16. Stored item progress, if any, is then added on top.
     */
    private void updateProgress() {
        if (isSettingItemSelectedForRestore()) {
            Log.d(TAG, "updateProgress settings!!");
            gmProgress = 100 / (selectedItems * 2);
            updateprogressbar(gmProgress);
            mHostManagerInterface.setSelectedList(String.valueOf(gmProgress), 1003);
        }
        if (!progressDataFromHM.isEmpty()) {
            try {
                JSONArray dataArr = new JSONArray(progressDataFromHM);
                JSONObject did = dataArr.getJSONObject(0);
                JSONArray items = did.getJSONArray("items");
                Log.d(TAG, "updateProgress items :: " + items);
                parseJSONAndProgressStatus(items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes the bar and the "restoring n%" text; skipped when detached because getResources would
     * fail.
     */
    private void updateprogressbar(int percent) {
        if (isAdded() == true) {
            restoreProgressBar.setProgress(percent);
            restoreInfo1.setText(String.format(getResources().getString(R.string.text_restoring_progress), percent));
        }

    }
    /**
     * Rebuilds the screen from the host manager's state and the broadcast extras: a running item
     * restore, a running settings or phase-1 restore, or a pending cancel; otherwise it only ends
     * loading.
     */
    private void checkRestoreStatusAndUpdateUI(Intent intent) {
        // Start, pause and resume of an item restore all lead to the final branch, which restores
        // selection and progress from the extras.
        if ((currentRestoreStatus != GlobalConst.BNR_RESTORE_START) && (currentRestoreStatus != GlobalConst.BNR_RESTORE_PAUSE) && (currentRestoreStatus != GlobalConst.BNR_RESTORE_RESUME)) {
            // A settings restore in progress is resumed like an item restore, but without progress
            // data from the broadcast.
            if (currentRestoreStatus == GlobalConst.BNR_GM_RESTORE_START) {
                indicesDataFromHM = intent.getStringExtra("restore_items_list");
                backupList = intent.getParcelableArrayListExtra("phase1_restore_data");

                Log.d(TAG, "BNR_GM_RESTORE_START checkRestoreStatusAndUpdateUI restoreStartDataFromHM :: " + restoreStartDataFromHM);
                findDeviceList();
                getSelectedIndicesListFromHMData();
                continueRestore();
                updateProgress();
            } else if (currentRestoreStatus == GlobalConst.BNR_CDR_RESTORE_START) {
                indicesDataFromHM = intent.getStringExtra("restore_items_list");
                backupList = intent.getParcelableArrayListExtra("phase1_restore_data");

                Log.d(TAG, "BNR_CDR_RESTORE_START checkRestoreStatusAndUpdateUI restoreStartDataFromHM :: " + restoreStartDataFromHM);
                findDeviceList();
                needToRestore = true;
                isPhase1Restore = true;
                getSelectedIndicesListFromHMData();
                handleSelectedDeviceAndBackedupItems();
                isStage2over = false;
                showRestoringDialog();
                setListAndDevieAnchorViewEnabled(false);
                enableResotreButton(false);
            } else if (currentRestoreStatus == GlobalConst.BNR_RESTORE_CANCEL || currentRestoreStatus == GlobalConst.BNR_RESTORE_CANCEL_DURING_PAUSE || currentRestoreStatus == GlobalConst.BNR_GM_RESTORE_CANCEL) {
                Log.d(TAG, "currentRestoreStatus bnr_restore_cancel");
                indicesDataFromHM = intent.getStringExtra("restore_items_list");
                restoreStartDataFromHM = intent.getStringExtra("restore_start_data");
                backupList = intent.getParcelableArrayListExtra("phase1_restore_data");
                findDeviceList();
                getSelectedIndicesListFromHMData();
                needToRestore = false;
                setListAndDevieAnchorViewEnabled(false);
                hmDeviceBackedupItemsAdapter.setSelectedList(selectedIndices);
                updateSelectAllLayoutBasedOnListItems();
                hmDeviceBackedupItemsAdapter.notifyDataSetChanged();
                getNumOfSelectedItems();
                restoreNow.setText(getResources().getText(R.string.cancel));
                currentStatus = STATUS_RESTORE_CANCEL_INITIATED;
                updateBottomBarText();
                restoreProgressBar.setVisibility(View.GONE);
                if (restoreInfo1 != null) {
                    restoreInfo1.setVisibility(View.GONE);
                }
            } else {
                loading = false;
            }
        } else {
            indicesDataFromHM = intent.getStringExtra("restore_items_list");
            restoreStartDataFromHM = intent.getStringExtra("restore_start_data");
            progressDataFromHM = intent.getStringExtra("restore_progress_data");
            backupList = intent.getParcelableArrayListExtra("phase1_restore_data");
            Log.d(TAG, "checkRestoreStatusAndUpdateUI restoreStartDataFromHM :: " + restoreStartDataFromHM);
            findDeviceList();
            getSelectedIndicesListFromHMData();
            continueRestore();
            updateProgress();
        }
    }
    /**
     * Parses the stored restore start data and logs its first device_id; no field is changed.
     */
    private void findSelectedDeviceIndex() {
        try {
            JSONObject dataObject = new JSONObject(restoreStartDataFromHM);
            Log.d(TAG, "findSelectedDeviceIndex dataObject" + dataObject);
            JSONArray data = dataObject.getJSONArray("data");
            Log.d(TAG, "findSelectedDeviceIndex data" + data);
            JSONObject did = data.getJSONObject(0);
            Log.d(TAG, "findSelectedDeviceIndex did" + did);
            String id = did.getString("device_id");
            Log.d(TAG, "findSelectedDeviceIndex id" + id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the two section header texts and gives each a content description made of the text plus
     * the header announcement for screen readers.
     */
    private void initSubHeaders(View parent) {
        View backupDeviceHeader = parent.findViewById(R.id.backupDeviceHeader);
        TextView deviceHeaderTextView = (TextView) backupDeviceHeader.findViewById(R.id.subHeaderText);
        CharSequence tvText = mContext.getResources().getText(R.string.select_device);
        deviceHeaderTextView.setText(tvText);
        CharSequence contentDescription = tvText + ", " + mContext.getResources().getText(R.string.text_header_tts);
        backupDeviceHeader.setContentDescription(contentDescription);
        View backupDataHeader = parent.findViewById(R.id.backupDataHeader);
        TextView dataHeaderTextView = (TextView) backupDataHeader.findViewById(R.id.subHeaderText);
        tvText = mContext.getResources().getText(R.string.backup_data);
        dataHeaderTextView.setText(tvText);
        contentDescription = tvText + ", " + mContext.getResources().getText(R.string.text_header_tts);
        backupDataHeader.setContentDescription(contentDescription);
    }

    /**
     * Maps a restore error code to a dialog: cloud connection errors get a region-specific message
     * with no title, network and storage errors get their own message, and anything else a general
     * one.
     */
    private void showDialog(int error_code) {
        int title;
        int message;
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.ThemeDeviceListDialog).create();
        if (error_code == ErrorCodeBackupRestore.CANT_CONNECT_TO_SAMSUNG_CLOUD_SERVER.getId() ||
                error_code == ErrorCodeBackupRestore.NOT_RESPONSE_FROM_SAMSUNG_CLOUD.getId()) {
            if (isJapanModel) {
                Log.d(TAG, "restore showDialog() japan model");
                message = R.string.couldnt_connect_to_galaxy_cloud_jp;
            } else if (isUSModel) {
                Log.d(TAG, "restore showDialog() US model");
                message = R.string.couldnt_connect_to_samsung_account_storage_us;
            } else {
                message = R.string.couldnt_connect_to_samsung_cloud;
            }

            alertDialog.setMessage(getString(message));
        } else if (error_code == ErrorCodeBackupRestore.CANT_CONNECT_WIFI_NETWORK.getId() ||
                error_code == ErrorCodeBackupRestore.CANT_CONNECT_NETWORK.getId()) {
            title = R.string.couldnt_restore_watch;
            message = R.string.no_network_connection_msg;
            alertDialog.setTitle(getString(title));
            alertDialog.setMessage(getString(message));
        } else if (error_code == ErrorCodeBackupRestore.NOT_ENOUGH_DEVICE_STORAGE.getId()) {
            title = R.string.couldnt_restore_watch;
            message = R.string.status_insufficient_watch_memory;
            alertDialog.setTitle(getString(title));
            alertDialog.setMessage(getString(message));
        } else {
            title = R.string.couldnt_restore_watch;
            message = R.string.something_went_wrong;
            alertDialog.setTitle(getString(title));
            alertDialog.setMessage(getString(message));
        }
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, getString(R.string.bnr_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Simple OK dialog with given title and body; isCancelable only controls dismissal by touching
     * outside.
     */
    private void showDialog(int titleId, int bodyId, boolean isCancelable) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.ThemeDeviceListDialog).create();
        alertDialog.setTitle(titleId);
        alertDialog.setMessage(getString(bodyId));
        alertDialog.setCanceledOnTouchOutside(isCancelable);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, getString(R.string.bnr_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Joins the names of checked items, each followed by a comma, e.g. "apps,settings,".
     */
    public String getNameStringOfSelectedItems() {
        String namesOfSelectedItems = "";
        for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
            if (hmDeviceBackedupItemsAdapter.selectedList[i] == true) {
                namesOfSelectedItems += ((BackupItem) hmDeviceBackedupItemsAdapter.getItem(i)).itemName + ",";
            }
        }
        return namesOfSelectedItems;
    }

    /**
     * Rebuilds mDeviceItemsList from the watch's JSON; if the cloud list came first and the
     * spinner is still loading, phase-1 devices are added and the spinner hidden.
     */
    private void updateUIAsPerResponse(String data) {
        mDeviceItemsList = BackupUtils.getBackupDeviceListFromJSON(data);
        if ((restoreProgressBar.getVisibility() == View.VISIBLE) && restoreProgressBar.isIndeterminate() && (backupList != null)) {
            findDeviceList();
            restoreProgressBar.setVisibility(View.GONE);
        }
        // Tapping a row flips its flag, then the select-all check and the button state follow the
        // new selection.
        backedupListView.setOnItemClickListener(backedupListViewItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hmDeviceBackedupItemsAdapter.selectedList[position] = !hmDeviceBackedupItemsAdapter.selectedList[position];
                Log.d(TAG, "onItemClick at " + position + " is " + hmDeviceBackedupItemsAdapter.selectedList[position]);
                updateSelectAllLayoutBasedOnListItems();
                updateBottomBarStatus();
                hmDeviceBackedupItemsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The select-all box is checked only when every item flag is true; an empty list counts as all
     * selected.
     */
    private void updateSelectAllLayoutBasedOnListItems() {
        Log.d(TAG, "updateSelectAllLayoutBasedOnListItems");
        if (hmDeviceBackedupItemsAdapter != null && hmDeviceBackedupItemsAdapter.selectedList != null) {
            selectAllStatus = true;
            for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
                if (false == hmDeviceBackedupItemsAdapter.selectedList[i]) {
                    selectAllStatus = false;
                    break;
                }
            }
            Log.d(TAG, "updateSelectAllLayoutBasedOnListItems = " + selectAllStatus);
            modifySelectAllStatus(selectAllStatus);

        }
    }

    /**
     * Shows one device's items with all of them selected; with an empty device list it leaves the
     * screen via handleEmptyList.
     */
    private void handleSelectedDeviceAndBackedupItems() {
        if (mDeviceItemsList != null && mDeviceItemsList.size() > 0) {
            restoreDetails.setVisibility(View.VISIBLE);
            restoreInfo.setText(getResources().getString(R.string.restore_caution));
            restoreInfo1.setVisibility(View.GONE);
            String currentDevice = HostManagerUtils.getOriginalBTName(mDeviceId, mContext);
            Log.d(TAG, "handleSelectedDeviceAndBackedupItems currentDevice " + currentDevice);
            // With no device chosen, the one whose name matches the watch's original Bluetooth
            // name is taken first.
            if (selectedDeviceIndex == -1) {
                for (int i = 0; i < mDeviceItemsList.size(); i++) {
                    DeviceItem mDeviceItem = mDeviceItemsList.get(i);
                    if (mDeviceItem.mDeviceName.equals(currentDevice)) {
                        Log.d(TAG, "handleSelectedDeviceAndBackedupItems mDeviceItem.mDeviceName " + mDeviceItem.mDeviceName);
                        selectedDeviceIndex = i;
                        break;
                    }
                }

                // Otherwise the newest backup wins, e.g. timestamps 100, 300, 200 give index 1; a
                // tie keeps the earlier index.
                if (selectedDeviceIndex == -1) {
                    selectedDeviceIndex = 0;
                    long latestBackupTime = mDeviceItemsList.get(0).mTimeStamp;
                    for (int i = 1; i < mDeviceItemsList.size(); i++) {
                        DeviceItem mDeviceItem = mDeviceItemsList.get(i);
                        if (mDeviceItem.mTimeStamp > latestBackupTime) {
                            Log.d(TAG, "handleSelectedDeviceAndBackedupItems mDeviceItem.mTimeStamp " + mDeviceItem.mTimeStamp);
                            latestBackupTime = mDeviceItem.mTimeStamp;
                            selectedDeviceIndex = i;
                        }
                    }
                }
            }
            Log.d(TAG, "handleSelectedDeviceAndBackedupItems selectedDeviceIndex " + selectedDeviceIndex);
            DeviceItem selectedDevice = mDeviceItemsList.get(selectedDeviceIndex);
            Log.d(TAG, "handleSelectedDeviceAndBackedupItems selectedDevice " + selectedDevice);
            selectAllStatus = true;
            iscdr = false;
            // Phase-1 rows show a group label taken from the model prefix; the model code is
            // appended in brackets only when more than one device of that group is listed.
            if (selectedDevice.mDeviceName.startsWith("SM")) {
                iscdr = true;
                String gearName = " Gear S2";
                if (selectedDevice.mDeviceName.startsWith("SM-R76") || selectedDevice.mDeviceName.startsWith("SM-R77")) {
                    gearName = " Gear S3";
                }
                gearName = gearName.trim();
                Log.d(TAG, "getView gearName : " + gearName + " GearS3count : " + s3count + " GearS2count : " + s2count);
                if (gearName.equalsIgnoreCase("Gear S3") && s3count == 1) {
                    Log.d(TAG, "getView only 1 S3");
                    selectedDeviceDisplayNameView.setText(gearName);
                } else if (gearName.equalsIgnoreCase("Gear S2") && s2count == 1) {
                    Log.d(TAG, "getView only 1 S2");
                    selectedDeviceDisplayNameView.setText(gearName);
                } else {
                    selectedDeviceDisplayNameView.setText(gearName + "(" + selectedDevice.mDeviceName + ")");
                }
            } else {
                selectedDeviceDisplayNameView.setText(selectedDevice.mDeviceName);
            }
            selectedDeviceBackedupDateView.setText(HostManagerUtils.getStringTime(mContext, selectedDevice.mTimeStamp));
            List<BackupItem> selectedDeviceBackupItemList = selectedDevice.mBackupItemList;
            Log.d(TAG, "handleSelectedDeviceAndBackedupItems selectedDeviceBackupItemList " + selectedDeviceBackupItemList);
            // A new adapter is made for each device switch, and every item is then marked
            // selected.
            hmDeviceBackedupItemsAdapter = new HMDeviceBackedupItemsAdapter(getActivity(), selectedDeviceBackupItemList, false);
            modifySelectedStatusOfAllItems(selectAllStatus);

            if (!iscdr) {
                modifySelectAllStatus(selectAllStatus);
            }
            backedupListView.setAdapter(hmDeviceBackedupItemsAdapter);
            if (!iscdr) {
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "handleSelectedDeviceAndBackedupItems selectAllLayout gone");
                selectAllLayout.setVisibility(View.GONE);
            }
            enableResotreButton(true);
            // The click listener is set only once; it reads hmDeviceBackedupItemsAdapter when
            // tapped, so it follows later adapter changes.
            if (backedupListViewItemClickListener == null) {
                backedupListView.setOnItemClickListener(backedupListViewItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        hmDeviceBackedupItemsAdapter.selectedList[position] = !hmDeviceBackedupItemsAdapter.selectedList[position];
                        Log.d(TAG, "onItemClick at " + position + " is " + hmDeviceBackedupItemsAdapter.selectedList[position]);
                        updateSelectAllLayoutBasedOnListItems();
                        updateBottomBarStatus();
                        hmDeviceBackedupItemsAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Logs the number of listed devices and sets the anchor's spoken description to the
            // chosen device name.
            new LoggerUtil.Builder(mContext, "G062").setExtra(Integer.toString(mDeviceItemsList.size())).buildAndSend();
            CharSequence contentDescription = mContext.getResources().getString(R.string.select_device) + "," + mContext.getResources().getString(R.string.text_dropdown_list_tts) + "," + selectedDevice.mDeviceName;
            deviceSelctionAnchor.setContentDescription(contentDescription);
        } else {
            handleEmptyList();
        }
    }

    /**
     * Shows the "no backup data" toast and goes back; does nothing when the fragment has no
     * activity.
     */
    private void handleEmptyList() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.status_no_backup_data), Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }
    }

    /**
     * Builds the single-choice device dialog with the current index checked; picking a row redraws
     * the items for it and closes the dialog. onClick shows the built dialog.
     */
    private void handleDeviceListDisplay() {
        mBackupDeviceListAdapter = new BackupDeviceListAdapter(getActivity(), mDeviceItemsList, selectedDeviceIndex);
        mBackupDeviceListAdapter.setCDRDeviceList(restoreDevices);
        mBuilderDeviceSelection = new AlertDialog.Builder(getActivity(), R.style.ThemeDeviceListDialog);
        mBuilderDeviceSelection.setSingleChoiceItems(mBackupDeviceListAdapter, selectedDeviceIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedDeviceIndex = which;
                handleSelectedDeviceAndBackedupItems();
                dialog.dismiss();
            }

        });
        mBuilderDeviceSelection.create();
        Log.d(TAG, "parseJSONAndSetAdapter " + mDeviceItemsList.size());
    }

    /**
     * For each progress entry, finds the matching selected item by name, stores its status and
     * percentage, and sums the percentages; settings count half because the settings stage holds
     * the other half.
     */
    private void parseJSONAndProgressStatus(JSONArray data) {
        BackupItem bcItem;
        int totalPercentage = 0;
        for (int i = 0; i < data.length(); i++) {
            try {
                String item = data.getJSONObject(i).getString("restore_item");
                for (int j = 0; j < selectedIndices.length; j++) {
                    if (selectedIndices[j]) {
                        bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(j);
                        if (item.equalsIgnoreCase(bcItem.itemName)) {
                            String status = data.getJSONObject(i).getString("status");
                            data.getJSONObject(i).getLong("timestamp");
                            int percentage = data.getJSONObject(i).getInt("percentage");
                            if (bcItem.itemName.equalsIgnoreCase("settings")) {
                                percentage = percentage / 2;
                            }
                            bcItem.status = status;
                            bcItem.percentage = percentage;
                            totalPercentage += percentage;
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The average goes on top of gmProgress, e.g. settings 80 (stored 40) and apps 50 give 90
        // / 2 = 45, plus gmProgress 25 shows 70.
        int percentOver = totalPercentage / selectedItems;
        Log.d(TAG, "totalPercentage : " + totalPercentage + " selectedItems : " + selectedItems + " percentOver : " + percentOver);
        updateprogressbar(gmProgress + percentOver);
        int restorePercent = percentOver + gmProgress;
        // The same total is handed to the host manager with the 1003 code, the same value given
        // after each progress step elsewhere in this class.
        mHostManagerInterface.setSelectedList(String.valueOf(restorePercent), 1003);
        hmDeviceBackedupItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the device id and restore state, registers the broadcast receiver under the host
     * manager permission, then asks for cloud info and the watch's device list; the replies reach
     * UIHandler and mReceiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        if (mHostManagerInterface != null) {
            // currentRestoreStatus is read here, before onCreateView, which checks it to decide
            // whether to show the loading spinner.
            currentRestoreStatus = mHostManagerInterface.getCurrentBNRStatus();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.SYSTEM_SCLOUD_RESTORE_THROUGH_GEAR");
        getActivity().registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
        HostManagerInterface.getInstance().getCloudBNRInfo();
        HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
        JSONObject msgid = new JSONObject();
        try {
            msgid.put("msgId", "bnr_restore_get_devices_list_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_RESTORE_GET_DEVICES_LIST_INFO, mDeviceId, 8003, msgid.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    /**
     * Clears the restore listener and unregisters the receiver; the IllegalArgumentException catch
     * covers a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        HostManagerInterface.getInstance().setRestoreListener(null);
        try {
            if (mReceiver != null) {
                Log.d(TAG, "inside onPause() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and attaching lays the view out again for the new configuration, with the views
        // onCreateView built before; commitAllowingStateLoss allows this even after state has been
        // saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    /**
     * The restore button starts a restore when idle and asks to cancel while an item or settings
     * restore runs; in CANCEL_INITIATED it is disabled.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == deviceSelctionAnchor.getId()) {
            handleDeviceListDisplay();
            mBuilderDeviceSelection.show();
        } else if (v.getId() == selectAllLayout.getId()) {
            selectAllStatus = !selectAllStatus;
            modifySelectAllStatus(selectAllStatus);
            modifySelectedStatusOfAllItems(selectAllStatus);
            updateBottomBarStatus();
            hmDeviceBackedupItemsAdapter.notifyDataSetChanged();
        } else if (v.getId() == restoreNow.getId()) {
            SALogUtil.insertSALog("715", 7018L, "Restore Now");
            isPhase1Restore = false;
            if (currentStatus == STATUS_NONE) {
                Log.d(TAG, "onClick restoreNow");
                needToRestore = true;
                // The selection is saved to the host manager before the network check, so a
                // reopened screen can show it.
                selectedIndices = hmDeviceBackedupItemsAdapter.getSelectedList();
                sendSelectedIndicesListToHM();
                checkNetworkStatusBeforeCloudRestore();
            } else if (currentStatus == STATUS_RESTORE_INITIATED || currentStatus == STATUS_RESTORE_GM_INITIATED) {
                cancelConfirmationFromUser();
            }
        }
    }

    /**
     * Sends the selection as a two-element array, e.g.
     * [{"apps":true,"settings":false},{"deviceid":"name","deviceindex":1}];
     * getSelectedIndicesListFromHMData reads it back in the same shape.
     */
    private void sendSelectedIndicesListToHM() {
        Log.d(TAG, "sendSelectedIndicesListToHM selectedIndices");
        JSONArray restoreData = new JSONArray();
        JSONObject selectedDevice = new JSONObject();
        JSONObject restoreItem = new JSONObject();
        BackupItem bcItem;
        for (int j = 0; j < selectedIndices.length; j++) {
            bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(j);
            try {
                restoreItem.put(bcItem.itemName, selectedIndices[j]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "sendSelectedIndicesListToHM restoreItem ; " + restoreItem.toString());
        DeviceItem item = mDeviceItemsList.get(selectedDeviceIndex);
        try {
            selectedDevice.put("deviceid", item.mDeviceName);
            selectedDevice.put("deviceindex", selectedDeviceIndex);
            restoreData.put(restoreItem);
            restoreData.put(selectedDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendSelectedIndicesListToHM restoreItem ; " + restoreData.toString());
        mHostManagerInterface.setSelectedList(restoreData.toString(), 1002);
    }

    /**
     * Rebuilds selectedIndices and selectedDeviceIndex from the JSON written by
     * sendSelectedIndicesListToHM; a null string leaves both unchanged.
     */
    private void getSelectedIndicesListFromHMData() {
        JSONArray restoreData;
        JSONObject restoreItem;
        BackupItem bcItem;
        boolean[] arr = null;
        try {
            if (indicesDataFromHM == null) {
                return;
            }
            restoreData = new JSONArray(indicesDataFromHM);
            JSONObject selectedDeviceData = restoreData.getJSONObject(1);
            String deviceID = selectedDeviceData.getString("deviceid");
            int previousIndex = selectedDeviceIndex;
            selectedDeviceIndex = selectedDeviceData.getInt("deviceindex");
            Log.d(TAG, "getSelectedIndicesListFromHMData deviceID ; " + deviceID + " selectedDeviceIndex : " + selectedDeviceIndex);
            DeviceItem selectedDevice = mDeviceItemsList.get(selectedDeviceIndex);
            List<BackupItem> selectedDeviceBackupItemList = selectedDevice.mBackupItemList;
            Log.d(TAG, "getSelectedIndicesListFromHMData selectedDeviceBackupItemList " + selectedDeviceBackupItemList);
            // When the stored device differs from the shown one, the item list is redrawn for the
            // stored device before flags are read.
            if (hmDeviceBackedupItemsAdapter != null && previousIndex != selectedDeviceIndex) {
                handleSelectedDeviceAndBackedupItems();
            }
            if (hmDeviceBackedupItemsAdapter == null) {
                hmDeviceBackedupItemsAdapter = new HMDeviceBackedupItemsAdapter(getActivity(), selectedDeviceBackupItemList, false);
            }
            Log.d(TAG, "getSelectedIndicesListFormHMData isPhase1Restore : " + isPhase1Restore);
            restoreItem = restoreData.getJSONObject(0);
            // Flags are read by item name in adapter row order, so a name missing from the stored
            // object raises JSONException.
            arr = new boolean[restoreItem.length()];
            for (int j = 0; j < restoreItem.length(); j++) {
                bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(j);
                arr[j] = restoreItem.getBoolean(bcItem.itemName);
                Log.d(TAG, "getSelectedIndicesListFromHMData bcItem.itemName ; " + bcItem.itemName + " value : " + arr[j]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedIndices = arr;
        Log.d(TAG, "getSelectedIndicesListFormHMData selectedIndices");
        for (int j = 0; j < selectedIndices.length; j++) {
            Log.d(TAG, "getSelectedIndicesListFormHMData index : " + j + " value ; " + selectedIndices[j]);
        }
    }

    /**
     * Three outcomes: show the data connection dialog (OK goes on, Retry checks again), restore
     * directly if phone storage fits, or a toast when restore is not allowed on this network.
     */
    private void checkNetworkStatusBeforeCloudRestore() {
        boolean needToDisplayDataConnectDialog;
        boolean canDoRestore = DataConnectionDialog.canDisplayBNRActivity(mContext);
        needToDisplayDataConnectDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);
        if (needToDisplayDataConnectDialog == true) {
            mDataConnectionDialog = new DataConnectionDialog(mContext);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleGMAndGearRestore();
                }
            });
            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetworkStatusBeforeCloudRestore();
                }
            });
            // The localized size string is split into number and unit, the comma made a dot and
            // the number rounded, e.g. "1,6 MB" becomes 2 with unit "MB".
            long size = totalSizeToBackup();
            String[] sizeValue = BackupUtils.getBackupSizeStringWithLocale(size).split(" ");
            DecimalFormat decimalFormat = new DecimalFormat("#");
            long sizeToDisplay = Long.parseLong(decimalFormat.format(Double.parseDouble(sizeValue[0].replace(',', '.'))));
            mDataConnectionDialog.showDataConnectionDialogOnClickRestoreThroughGear(sizeToDisplay, sizeValue[1]);

        } else if (canDoRestore) {
            long size = totalSizeToBackup();
            if (BackupUtils.hasEnoughStorage(getActivity(), size)) {
                handleGMAndGearRestore();
            } else {
                showDialog(R.string.couldnt_restore_watch, R.string.status_restore_fail_insufficient_phone_memory, true);
            }

        } else {
            String msg = getResources().getString(R.string.cloud_nowifi_error_restore);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    // closeScreen
    private void handleCloseScreen() {
        // Values 3 and 1 are STATUS_RESTORE_GM_INITIATED and STATUS_RESTORE_INITIATED; only while
        // one of them runs does leaving ask for confirmation, and OK cancels before finishing.
        if (currentStatus != 3 && currentStatus != 1) {
            getActivity().finish();
        } else {
            mStopRestoringDialog = new CommonDialog(mContext, 0, 0, 3);
            mStopRestoringDialog.createDialog();
            mStopRestoringDialog.setMessage(getActivity().getResources().getString(R.string.stop_restoring_your_data));
            mStopRestoringDialog.setOkBtnEnable(true);
            mStopRestoringDialog.setCancelBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mStopRestoringDialog.dismiss();
                }
            });
            mStopRestoringDialog.setOkBtnListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelRestore();
                    mStopRestoringDialog.dismiss();
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Runs after the network check. A device with a phase-1 backup restores its whole file;
     * otherwise the chosen items are restored, settings first when they are selected.
     */
    private void handleGMAndGearRestore() {

        DeviceItem selectedItem = mDeviceItemsList.get(selectedDeviceIndex);
        Log.d(TAG, "handleGMAndGearRestore selectedItem : " + selectedItem.mDeviceName + " present =" + deviceInfoList.containsKey(selectedItem.mDeviceName));
        if (deviceInfoList.containsKey(selectedItem.mDeviceName)) {
            isPhase1Restore = true;
            isStage2over = false;
            Log.d(TAG, "handleGMAndGearRestore isPhase1Restore : " + isPhase1Restore + " device : " + selectedItem.mDeviceName + " fileid : " + deviceInfoList.get(selectedItem.mDeviceName).getId());
            // The restore key is the backup file id and the model joined by a colon; the CDR start
            // message then tells the background process.
            HostManagerInterface.getInstance().doCloudBNRRestore(deviceInfoList.get(selectedItem.mDeviceName).getId() + ":" + selectedItem.mDeviceName, false);
            HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
            intimateBGProcAboutCDRRestore("bnr_cdr_restore_start", GlobalConst.BNR_CDR_RESTORE_START);

            showRestoringDialog();
            setListAndDevieAnchorViewEnabled(false);
            enableResotreButton(false);
        } else {

            // Builds the localized names of the checked items, joined by commas, and drops the
            // final comma before handing them over with the 1004 code.
            BackupItem bcItem;
            String selectedItemsTransString = "";
            for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
                if (hmDeviceBackedupItemsAdapter.selectedList[i] == true) {
                    bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(i);
                    selectedItemsTransString = selectedItemsTransString + BackupUtils.getDisplayString(mContext, bcItem.itemName) + ",";
                }
            }

            selectedItemsTransString = selectedItemsTransString.substring(0, selectedItemsTransString.length() - 1);
            mHostManagerInterface.setSelectedList(selectedItemsTransString, 1004);
            showRestoringDialog();

            setListAndDevieAnchorViewEnabled(false);
            gmProgress = 0;
            // Settings go through doCloudBNRRestore first; the gmrestore_completed broadcast later
            // leads to processRestoreThroughGearButton for the other items.
            if (isSettingItemSelectedForRestore()) {
                currentStatus = STATUS_RESTORE_GM_INITIATED;
                HostManagerInterface.getInstance().doCloudBNRRestore(null, false);
                HostManagerInterface.getInstance().setRestoreListener(mUIHandler);
                intimateBGProcAboutGMRestore();
            } else {
                processRestoreThroughGearButton();
            }
        }
        updateBottomBarText();
    }

    /**
     * Announces the settings restore start to the background process and clears the flag set by an
     * earlier settings cancel.
     */
    private void intimateBGProcAboutGMRestore() {
        wifiOffWhenGMRestore = false;
        JSONObject gmRestoremsgid = new JSONObject();
        try {
            gmRestoremsgid.put("msgId", "bnr_gm_restore_start");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_GM_RESTORE_START, mDeviceId, 8006, gmRestoremsgid.toString());
    }

    private void intimateBGProcAboutCDRRestore(String msgId, int actionMsgId) {
        JSONObject gmRestoremsgid = new JSONObject();
        try {
            gmRestoremsgid.put("msgId", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostManagerInterface.sendJSONDataFromApp(actionMsgId, mDeviceId, 8006, gmRestoremsgid.toString());
    }

    /**
     * Sums backupSize of the checked items; used for the data dialog and the storage check.
     */
    private long totalSizeToBackup() {
        long total_size = 0;
        BackupItem bcItem;
        for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
            if (hmDeviceBackedupItemsAdapter.selectedList[i] == true) {
                bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(i);
                total_size += bcItem.backupSize;
            }
        }
        return total_size;
    }

    private int getNumOfSelectedItems() {
        selectedItems = 0;
        for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
            if (hmDeviceBackedupItemsAdapter.selectedList[i] == true) {
                selectedItems++;
            }
        }
        return selectedItems;
    }

    /**
     * Sends bnr_restore_start for the checked items of the chosen device, but only when not
     * paused, a restore is wanted, it is not phase-1 and the fragment still has a context.
     */
    private void processRestoreThroughGearButton() {
        Log.d(TAG, "processRestoreThroughGearButton needToRestore : " + needToRestore + " isPhase1Restore : " + isPhase1Restore + " Context =" + mContext + " gmrestore_pause : " + gmrestore_pause);
        if (!gmrestore_pause && needToRestore && !isPhase1Restore && mContext != null) {
            // With no network the item stage is not sent and the screen returns to idle with an
            // error dialog.
            if (!HostManagerUtils.isMobileConnected(mContext) && !HostManagerUtils.isWiFiConnected(mContext)) {
                Log.d(TAG, "processRestoreThroughGearButton mobile network is not connected!!");
                if (restoreProgressBar.getVisibility() == View.VISIBLE) {
                    restoreProgressBar.setVisibility(View.GONE);
                }
                if (restoreInfo1 != null) {
                    restoreInfo1.setVisibility(View.GONE);
                }

                enableResotreButton(true);
                currentStatus = STATUS_NONE;
                setListAndDevieAnchorViewEnabled(true);
                updateBottomBarText();
                showDialog(R.string.couldnt_restore_watch, R.string.message_couldnt_restore_data_watch, false);
            } else {
                //Send request to restore
                Log.d(TAG, "processRestoreThroughGearButton net is connected!!");
                DeviceItem deviceItem = mDeviceItemsList.get(selectedDeviceIndex);
                BackupItem bcItem;
                JSONArray jsonArrayData = new JSONArray();
                // The device's id JSON gets the list of item name objects under
                // RESTORE_KEY_ITEM_LIST, and that object is wrapped in the "data" array of the
                // start message.
                JSONObject jsonObjectSelected = deviceItem.getDeviceIdJSSON();

                JSONArray restoreItemsSelected = new JSONArray();
                selectedItems = 0;
                String selectedItemsString = "";
                for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
                    if (hmDeviceBackedupItemsAdapter.selectedList[i] == true) {
                        selectedItems++;
                        bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(i);
                        restoreItemsSelected.put(bcItem.getNameJSONForRestore());
                        selectedItemsString = selectedItemsString + bcItem.itemName;
                    }
                }
                SALogUtil.insertSALog("715", 7018L, "Restore Now", selectedItemsString);
                try {
                    jsonObjectSelected.put(RESTORE_KEY_ITEM_LIST, restoreItemsSelected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArrayData.put(jsonObjectSelected);
                Log.d(TAG, "start REstore json=" + jsonArrayData);
                JSONObject jsonToStartRestore = new JSONObject();
                try {
                    jsonToStartRestore.put("msgId", "bnr_restore_start");
                    jsonToStartRestore.put("data", jsonArrayData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_RESTORE_START, mDeviceId, 8003, jsonToStartRestore.toString());
                // State becomes RESTORE_INITIATED; the reply handled in mReceiver later returns it
                // to NONE.
                currentStatus = STATUS_RESTORE_INITIATED;
                updateBottomBarText();
                Log.d(TAG, "slectedItemsString is" + selectedItemsString);
                new LoggerUtil.Builder(mContext, "G061").setExtra(selectedItemsString).buildAndSend();
            }
        }
    }

    /**
     * Enables or dims the list and the select-all row (alpha 0.4 when off);
     * setListAndDevieAnchorViewEnabled does the same and also covers the device anchor.
     */
    private void setListViewEnabled(boolean value) {
        backedupListView.setEnabled(value);
        backedupListView.setItemsCanFocus(value);
        if (!iscdr) {
            selectAllLayout.setEnabled(value);
        }
        float f = 1.0f;
        if (value) {
            f = 1.0f;
        } else {
            f = 0.4f;
        }
        backedupListView.setAlpha(f);
        if (!iscdr) {
            selectAllLayout.setAlpha(f);
        }
        backedupListView.setVerticalScrollBarEnabled(value);
    }
    private void setListAndDevieAnchorViewEnabled(boolean value) {
        backedupListView.setEnabled(value);
        backedupListView.setItemsCanFocus(value);
        if (!iscdr) {
            selectAllLayout.setEnabled(value);
        }
        float f = 1.0f;
        if (value) {
            f = 1.0f;
        } else {
            f = 0.4f;
        }
        backedupListView.setAlpha(f);
        if (!iscdr) {
            selectAllLayout.setAlpha(f);
        }
        backedupListView.setVerticalScrollBarEnabled(value);
        deviceSelctionAnchor.setEnabled(value);
        deviceSelctionAnchor.setAlpha(f);
    }
    /**
     * Sets the select-all checkbox, its highlight and its spoken state; phase-1 devices hide that
     * row, so nothing is changed for them.
     */
    private void modifySelectAllStatus(boolean selectAllStatus) {
        if (!iscdr) {
            CheckBox checkBoxSelectAll = ((CheckBox) selectAllLayout.findViewById(R.id.item_checkbox));
            checkBoxSelectAll.setChecked(selectAllStatus);
            String selectedDescription;
            if (selectAllStatus) {
                selectAllLayout.setBackgroundResource(R.color.list_selected_color);
                selectedDescription = getString(R.string.accs_opt_selected_tts);
            } else {
                selectAllLayout.setBackgroundResource(0);
                selectedDescription = getString(R.string.accs_opt_not_selected_tts);
            }
            selectAllLayout.setContentDescription(getActivity().getResources().getText(R.string.select_all_bnr) + ", " + selectedDescription);
        }
    }

    /**
     * Sets every item flag to the same value; no change when there is no adapter yet.
     */
    private void modifySelectedStatusOfAllItems(boolean status) {
        if (hmDeviceBackedupItemsAdapter != null && hmDeviceBackedupItemsAdapter.selectedList != null) {
            for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
                hmDeviceBackedupItemsAdapter.selectedList[i] = status;
            }
        }
    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();
        mActionBarHelper.setActionBarTitle(R.string.button_restore);
        mActionBarHelper.setActionBarListener(this);
    }

    /**
     * Button text follows currentStatus; CANCEL_INITIATED keeps the current text and only disables
     * the button.
     */
    private void updateBottomBarText() {
        switch (currentStatus) {
            case STATUS_NONE:
                restoreNow.setText(getResources().getText(R.string.restore_now));
                break;
            case STATUS_RESTORE_INITIATED:
            case STATUS_RESTORE_GM_INITIATED:
                restoreNow.setText(getResources().getText(R.string.cancel));
                break;
            case STATUS_RESTORE_CANCEL_INITIATED:
                enableResotreButton(false);
                break;
            default:
                break;
        }
    }

    /**
     * Restore is possible only with at least one item checked.
     */
    private void updateBottomBarStatus() {
        boolean atLeastOneItemSelected = false;
        boolean[] selectedArray = hmDeviceBackedupItemsAdapter.selectedList;

        for (int i = 0; i < selectedArray.length; i++) {
            if (selectedArray[i] == true) {
                atLeastOneItemSelected = true;
                break;
            }
        }
        enableResotreButton(atLeastOneItemSelected);
    }

    /**
     * Enabled buttons draw at 0.85 alpha, disabled ones at 0.28.
     */
    private void enableResotreButton(boolean enable) {
        restoreNow.setEnabled(enable);
        float f;
        if (enable) {
            f = 0.85f;
        } else {
            f = 0.28f;
        }
        restoreNow.setAlpha(f);
    }

    /**
     * Match on the item named "Settings", ignoring case, among checked items only.
     */
    public boolean isSettingItemSelectedForRestore() {
        boolean settingItemSelectedForRestore = false;
        BackupItem bcItem;

        for (int i = 0; i < hmDeviceBackedupItemsAdapter.selectedList.length; i++) {
            if (hmDeviceBackedupItemsAdapter.selectedList[i] == true) {
                bcItem = (BackupItem) hmDeviceBackedupItemsAdapter.getItem(i);
                if (bcItem.itemName.equalsIgnoreCase("Settings")) {
                    settingItemSelectedForRestore = true;
                    break;
                }

            }
        }

        return settingItemSelectedForRestore;
    }

    /**
     * Settings progress fills the first half of the bar, e.g. 60 shows 30; only stages 0 and 1 are
     * shown.
     */
    private void onProgressUpdate(int progress, String desc, int stage, int appCount, int appNumber) {
        Log.d(TAG, "progress=" + progress + " des=" + desc + " stage=" + stage + " appCount=" + appCount + " appNumber" + appNumber);
        if ((stage == 0) || (stage == 1)) {
            updateprogressbar(progress / 2);
            gmProgress = progress / 2;
            mHostManagerInterface.setSelectedList(String.valueOf(gmProgress), 1003);
        }
    }

    /**
     * Returning false leaves the default back handling to run after handleCloseScreen.
     */
    @Override
    public boolean onBackPressed() {
        handleCloseScreen();
        return false;
    }

    @Override
    public void closeScreen() {
        handleCloseScreen();
    }
    /**
     * Turns cloud backups into extra device rows: only listed models without a matching watch
     * backup, keeping the newest per model, each shown with one combined item.
     */
    private void findDeviceList() {
        restoreDevices = new ArrayList<>();
        Log.d(TAG, "findDeviceList backupList : " + backupList);
        deviceInfoList = new HashMap<>();
        if (backupList == null) {
            Log.d(TAG, "mBackupInfo is null !!");
        } else {
            Log.d(TAG, "findDeviceList data present");
            for (CloudBackupInfo data : backupList) {
                if (data.getGearModel() != null && validGears.contains(data.getGearModel())) {
                    Log.d(TAG, "data : " + data.getGearModel());
                    if (!isPhase2BackupAvailable(data)) {
                        Log.d(TAG, "phase1 backup size : " + data.getSize() + " device name : " + data.getDeviceName());
                        // keep only the latest phase1 backup per gear model
                        if (deviceInfoList.containsKey(data.getGearModel()) && deviceInfoList.get(data.getGearModel()).getTime() >= data.getTime()) {
                            continue;
                        }
                        // Entries for a model replace older ones, so each key holds the newest
                        // backup time.
                        deviceInfoList.put(data.getGearModel(), data);
                    }
                }
            }
            Log.d(TAG, "findDeviceList list : " + deviceInfoList);
            // Counts are reset here so each rebuild counts only the models found this time.
            s3count = 0;
            s2count = 0;
            for (String key : deviceInfoList.keySet()) {
                JSONObject jo = new JSONObject();
                JSONArray ja = new JSONArray();
                JSONObject bjo = new JSONObject();
                if (key.startsWith("SM-R76") || key.startsWith("SM-R77")) {
                    s3count++;
                } else {
                    s2count++;
                }
                Log.d(TAG, "findDeviceList s3count : " + s3count + " s2count : " + s2count);
                try {
                    // The synthetic row has one backup item with the file's time and size, in the
                    // JSON shape DeviceItem reads.
                    bjo.put("backup_item", "Settings, apps, and watch faces");
                    bjo.put("timestamp", deviceInfoList.get(key).getTime());
                    bjo.put("backup_size", deviceInfoList.get(key).getSize());
                    bjo.put("cid_list", null);
                    ja.put(bjo);
                    Log.d(TAG, "findDeviceList backup item  : " + ja + " jsonobj : " + bjo);
                    jo.put("device_name", key);
                    jo.put("device_id", deviceInfoList.get(key).getDeviceId());
                    jo.put("timestamp", deviceInfoList.get(key).getTime());
                    jo.put("backup_item_list", ja);
                    Log.d(TAG, "findDeviceList jo : " + jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DeviceItem di = new DeviceItem(jo);
                if (mDeviceItemsList == null) {
                    mDeviceItemsList = new ArrayList<>();
                }
                mDeviceItemsList.add(di);
                restoreDevices.add(key);
            }
            // The adapter is made once with index 0 and then gets the phase-1 model list on every
            // rebuild.
            if (mBackupDeviceListAdapter == null) {
                mBackupDeviceListAdapter = new BackupDeviceListAdapter(getActivity(), mDeviceItemsList, 0);
            }
            mBackupDeviceListAdapter.setCDRDeviceList(restoreDevices);
            mBackupDeviceListAdapter.notifyDataSetChanged();
            Log.d(TAG, "findDeviceList list : " + deviceInfoList);
            Log.d(TAG, "findDeviceList restoreDevices : " + restoreDevices);
            handleSelectedDeviceAndBackedupItems();
        }
    }
    /**
     * A cloud entry counts as already backed up by the watch when its device id matches, ignoring
     * case, a device from the watch's list.
     */
    private boolean isPhase2BackupAvailable(CloudBackupInfo mInfo) {
        if (mDeviceItemsList != null && mDeviceItemsList.size() > 0) {
            for (int i = 0; i < mDeviceItemsList.size(); i++) {
                Log.d(TAG, "isPhase2BackupAvailable mInfo.getDeviceId() : " + mInfo.getDeviceId() + "  mDeviceItemsList.get(i).mDeviceId ; " + mDeviceItemsList.get(i).mDeviceId);
                if (mInfo.getDeviceId().equalsIgnoreCase(mDeviceItemsList.get(i).mDeviceId)) {
                    Log.d(TAG, "isPhase2BackupAvailable ret : true");
                    return true;
                }
            }
        }
        Log.d(TAG, "isPhase2BackupAvailable ret : false");
        return false;
    }
    /**
     * Maps error codes 1, -1 and 2 to gear-disconnected, network and no-Wi-Fi messages; other
     * codes show nothing.
     */
    private void showErrorDialog(int errorCode) {
        switch (errorCode) {
            case 1:
                showDialog(R.string.cloud_restore_error, com.samsung.android.gearoplugin.R.string.cloud_bnr_error_gear_disconnected, false);
                break;
            case -1:
                showDialog(R.string.cloud_restore_error, com.samsung.android.gearoplugin.R.string.sa_network_error_text, false);
                break;
            case 2:
                showDialog(R.string.cloud_restore_error, R.string.cloud_nowifi_error_restore, false);
                break;
        }
    }



    /**
     * Receives host manager restore messages on the main thread; the weak reference lets it skip
     * work once the fragment is gone.
     */
    class UIHandler extends Handler {
        private final WeakReference<HMRestoreCloudActivity> mActivity;

        public UIHandler(HMRestoreCloudActivity activity) {
            mActivity = new WeakReference<HMRestoreCloudActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMRestoreCloudActivity activity = mActivity.get();
            Log.d(TAG, "handleMessage" + msg.what);
            if (activity != null) {
                switch (msg.what) {
                    case HostManagerInterface.RESTORE_SETTINGS_PROGRESS_UPDATE:
                        Bundle b = msg.getData();
                        String desc = b.getString("desc");
                        int progress = b.getInt("progress");
                        int stage = b.getInt("stage");
                        int appCount = b.getInt("app_count");
                        int appNumber = b.getInt("app_number");
                        // In an item restore, settings progress is divided by the number of
                        // checked items before being halved, e.g. 80 with 2 items shows 20.
                        if (!isPhase1Restore && hmDeviceBackedupItemsAdapter != null) {
                            // A settings error does not stop the flow; the item request is tried
                            // right away.
                            if (desc.equals("Error") && progress == -1) {
                                Log.d(TAG, "Error happend");
                                processRestoreThroughGearButton();
                                break;
                            }
                            if (restoreProgressBar.getVisibility() == View.VISIBLE) {
                                activity.onProgressUpdate(progress / getNumOfSelectedItems(), desc, stage, appCount, appNumber);
                            }
                        } else if (isPhase1Restore) {
                            // In a phase-1 restore an error only resets the screen so the user can
                            // try again.
                            if (desc.equals("Error") && progress == -1) {
                                Log.d(TAG, "Error happend");
                                if (restoreProgressBar.getVisibility() == View.VISIBLE) {
                                    restoreProgressBar.setVisibility(View.GONE);
                                }
                                if (restoreInfo1 != null) {
                                    restoreInfo1.setVisibility(View.GONE);
                                }

                                setListAndDevieAnchorViewEnabled(true);
                                enableResotreButton(true);
                                break;
                            }
                            if (restoreProgressBar.getVisibility() == View.VISIBLE) {
                                Log.d(TAG, "handleMessage isPhase1Restore appcount" + appCount + " progress : " + progress + " stage : " + stage);
                                // Three stages share the bar in thirds: stage 1 at 60 shows 20,
                                // stage 2 at 60 shows 53, stage 3 at 60 shows 86.
                                if (stage == 1) {
                                    updateprogressbar(progress / 3);
                                } else if (stage == 2) {
                                    if (!isStage2over) {
                                        updateprogressbar((progress + 100) / 3);
                                    }
                                    if (progress == 100) {
                                        isStage2over = true;
                                    }
                                } else if (stage == 3) {
                                    updateprogressbar((progress + 200) / 3);
                                }
                            }
                        }
                        break;
                    case HostManagerInterface.RESTORE_COMPLETE:
                        Log.d(TAG, "RestoreComplete");
                        Log.d(TAG, "currentStatus :" + currentStatus);
                        // Nothing is counted yet when no items were checked and this is not
                        // phase-1, so the message is ignored.
                        if (selectedItems == 0 && !isPhase1Restore) {
                            break;
                        }
                        // A finished phase-1 restore completes the bar, re-enables the screen and
                        // tells the background process.
                        if (isPhase1Restore) {
                            Log.d(TAG, "RestoreComplete phase1");
                            if (restoreProgressBar.getVisibility() == View.VISIBLE) {
                                updateprogressbar(100);
                                restoreProgressBar.setVisibility(View.GONE);
                            }
                            if (restoreInfo1 != null) {
                                restoreInfo1.setText(getResources().getString(R.string.noti_desc_restore_completed));
                            }
                            setListAndDevieAnchorViewEnabled(true);
                            enableResotreButton(true);
                            intimateBGProcAboutCDRRestore("bnr_cdr_restore_complete", GlobalConst.BNR_CDR_RESTORE_COMPLETE);
                        }
                        // After settings, half of one item's share counts as done, e.g. 4 items
                        // give 100 / 8 = 12; then the item request follows if still wanted.
                        if (selectedItems != 0) {
                            gmProgress = 100 / (selectedItems * 2);
                        } else {
                            gmProgress = 100;
                        }
                        updateprogressbar(gmProgress);
                        mHostManagerInterface.setSelectedList(String.valueOf(gmProgress), 1003);
                        processRestoreThroughGearButton();
                        break;
                    // Carries the cloud backup list and the backup chosen for restore; once
                    // loading is over the spinner is replaced by device rows.
                    case HostManagerInterface.SCLOUD_DATA_RECEIVED:
                        Log.d(TAG, "MSG_SCLOUD_BACKUP_INFO_RECEIVED");
                        Bundle b1 = msg.getData();
                        final CloudBackupInfo cloudInfo = (CloudBackupInfo) b1.getParcelable("backupToRestore");
                        backupList = b1.getParcelableArrayList("list");
                        if ((restoreProgressBar.getVisibility() == View.VISIBLE) && restoreProgressBar.isIndeterminate() && !loading) {

                            restoreProgressBar.setVisibility(View.GONE);
                            findDeviceList();
                        }
                        Log.d(TAG, "cloudInfo = " + cloudInfo);
                        // A missing result or any nonzero error code ends the settings or phase-1
                        // stage in one of the ways below.
                        if (cloudInfo == null || (cloudInfo != null && cloudInfo.getErrorCode() != 0)) {
                            Log.d(TAG, "error = " + (cloudInfo != null ? cloudInfo.getErrorCode() : " NO coudinfo"));
                            if ((restoreProgressBar.getVisibility() == View.VISIBLE) && restoreProgressBar.isIndeterminate() && !loading) {
                                restoreProgressBar.setVisibility(View.GONE);
                            }
                            if (cloudInfo == null) {
                                // With no result, a phase-1 restore goes back to idle while an
                                // item restore goes on to the watch items.
                                if (isPhase1Restore) {
                                    Log.d(TAG, "isPhase1Restore ");
                                    enableResotreButton(true);
                                    currentStatus = STATUS_NONE;
                                    setListAndDevieAnchorViewEnabled(true);
                                    updateBottomBarText();
                                } else {
                                    processRestoreThroughGearButton();
                                }
                            } else {
                                // A user cancel returns to idle.
                                if (cloudInfo.getErrorCode() == GlobalConst.BNR_USER_INITIATED_CANCEL) {
                                    Log.d(TAG, "errorcode is 3!! ");
                                    enableResotreButton(true);
                                    currentStatus = STATUS_NONE;
                                    setListAndDevieAnchorViewEnabled(true);
                                    updateBottomBarText();
                                } else if ((cloudInfo.getErrorCode() == 2) && wifiOffWhenGMRestore) {
                                    // wifi was turned off during GM restore; nothing more to do
                                } else {
                                    // Other errors during a settings restore count it as done (bar
                                    // value 100) and go on to the item request.
                                    if (currentStatus == STATUS_RESTORE_GM_INITIATED) {
                                        gmProgress = 100;
                                        processRestoreThroughGearButton();
                                    }
                                }

                            }
                        }
                        break;
                }
            }
        }
    }
}
