/*
 * Fragment screen for backing up the connected watch's data to cloud storage: it lists the items
 * the watch reports, lets the user pick items, starts or cancels a backup, and switches auto
 * backup on or off. onCreate registers mReceiver and sends requests through HostManagerInterface.
 * The replies arrive as broadcasts, and mReceiver routes each one by its msgId and by the local
 * currentStatus field. currentStatus goes from STATUS_NONE to STATUS_BACKUP_INITIATED when a
 * backup starts, then to STATUS_BACKUP_CANCEL_INITIATED on cancel, and back to STATUS_NONE when
 * the final start or cancel reply arrives. If the host reports a backup already running when the
 * screen opens, the items reply rebuilds the selection and progress from data in that broadcast.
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
import android.text.SpannableString;
import android.text.TextUtils;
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
import android.widget.Switch;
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
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMBackupCloudActivity extends BaseFragment implements View.OnClickListener,
        ActionBarHelper.ActionBarListener, IBackPressListener {

    public static final String TAG = "[R]" + HMBackupCloudActivity.class.getSimpleName();

    /**
     * Local flow states kept in currentStatus. They are separate from the host-side status codes
     * held in currentBackupStatus.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_BACKUP_INITIATED = 1;
    private static final int STATUS_BACKUP_CANCEL_INITIATED = 2;

    private String mDeviceId = null;
    private Context mContext;
    /**
     * Decides which broadcast replies are accepted. An items list is accepted only at STATUS_NONE,
     * and start, progress and cancel replies only at other states. It also sets the label and
     * enabled state of the backup button.
     */
    private int currentStatus = STATUS_NONE;

    private View mRootView;
    private View backupAppHeader;
    private ListView backupAppListview;
    private HMDeviceBackedupItemsAdapter hmBackupItemsAdapter;
    private View emptyListView;
    private Button backupNow;
    private ProgressBar backupProgress;
    private String mAutobackupStateDescrtiption = "";

    private View selectAllLayout;
    private TextView totalSizeView;
    /**
     * Starts true, so the first items list loads with every row selected and the select-all header
     * checked.
     */
    private boolean selectAllStatus = true;
    /**
     * One flag per adapter row, in the adapter's row order. It is copied from the adapter when the
     * backup button is pressed, or rebuilt from host data when a running backup is resumed.
     * Progress, result and cancel replies update only the rows flagged here.
     */
    boolean[] selectedIndices;
    private HostManagerInterface mHostManagerInterface;
    private View mAutoBackupLayout;
    private Switch mAutoBackupSwitch;
    /**
     * Newest backup time seen so far, taken from items and result replies. It is only ever raised.
     * A value of 0 selects the "no backup history" text.
     */
    private long mLastBackedupTimeStamp = 0L;
    private TextView deviceHeaderTextView;

    private boolean isAutoBackupChecked = false;
    private boolean isJapanModel = false;
    private boolean isUSModel = false;
    private TextView currentWatchLastBackedupTime;
    private TextView currentWatchName;
    private CommonDialog backupCancelDialog;
    /**
     * Host-side backup status read once in onCreate. The value -1 stays if the host interface is
     * null. onCreate, onCreateView and checkBackupStatusAndUpdateUI each branch on it.
     */
    private int currentBackupStatus = -1;
    private int backupPercent = 0;
    private String progressDataFromHM = "";
    private String indicesDataFromHM = "";

    /**
     * Handles every reply the host forwards for this screen. It parses the first object of the
     * backup_items JSON array and dispatches on its msgId. Items, start, progress and cancel
     * replies also depend on currentStatus, while auto-backup replies are handled in any state.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive Broadcast");
            int what = intent.getIntExtra("what", -1);
            String backup_status = intent.getStringExtra("backup_status");
            // The handlers touch views and getResources, which need the fragment to be attached.
            // Broadcasts that arrive while it is detached are ignored.
            if (isAdded()) {
                if (what == GlobalConst.JSON_MESSAGE_RESPONSE_BACKUP_ITEMS_FROM_GEAR) {
                    Log.i(TAG, "JSON_MESSAGE_RESPONSE_BACKUP_ITEMS_FROM_GEAR");
                    String data = intent.getStringExtra("backup_items");
                    Log.d(TAG, "data : " + data);
                    JSONArray dataArray = null;
                    try {
                        dataArray = new JSONArray(data);
                        // Only the first element of the array is read. Any further elements are
                        // ignored.
                        JSONObject id = dataArray.getJSONObject(0);
                        String msgid = id.getString("msgId");
                        Log.d(TAG, "JSON_MESSAGE_RESPONSE_BACKUP_ITEMS_FROM_GEAR msgid : " + msgid +
                                " currentStatus : " + currentStatus);
                        //Handle the error cases
                        int error_code = 0;
                        // A reply without error_code counts as success (0).
                        if (id.has("error_code")) {
                            error_code = id.getInt("error_code");
                        }
                        // A list arriving while a backup is in progress would replace the adapter
                        // under the running job. For that reason it is accepted only when idle.
                        if (currentStatus == STATUS_NONE && msgid.equals("bnr_backup_get_items")) {
                            //this is the response from the Gear Device
                            if (error_code == 0) {
                                JSONArray items = id.getJSONArray("items");
                                Log.d(TAG, "items :: " + items);

                                if (items != null) {
                                    parseJSONAndSetAdapter(items.toString());
                                }
                            } else {
                                Log.d(TAG, "ErrorCode for Get items = " + error_code);
                            }
                            // Runs on success and on error alike. Auto backup becomes usable, and
                            // if the host reports a running or cancelling backup, the UI is
                            // switched to that state.
                            updateAutoBackupLayout(true);
                            checkBackupStatusAndUpdateUI(intent);
                        } else if (currentStatus != STATUS_NONE && msgid.equals("bnr_backup_start")) {
                            // Codes 6 and 7 take the same path as 0: the item results are applied.
                            // Every other code shows the error dialog.
                            if (error_code == 0 || error_code == 6 || error_code == 7) {
                                JSONArray items = id.getJSONArray("items");
                                Log.d(TAG, "items :: " + items);
                                // The bar is set to 100 before the per-item results are applied.
                                // It is hidden a few steps later.
                                backupProgress.setProgress(100);
                                if (items != null) {
                                    parseJSONAndUpdateStatus(items);
                                }
                            } else {
                                showDialog(error_code);
                            }
                            // Runs whatever the outcome, so that a failed backup also returns the
                            // screen to idle. The button, list and select-all header are
                            // re-enabled, and any open stop-backup dialog is closed.
                            enableBackupButton(true);
                            currentStatus = STATUS_NONE;
                            updateBottomBarText();
                            changeLayoutForBackup(true);
                             backupProgress.setVisibility(View.GONE);
                            if (backupCancelDialog != null && backupCancelDialog.isShowing()) {
                                backupCancelDialog.dismiss();
                            }
                        } else if (currentStatus != STATUS_NONE && msgid.equals("bnr_backup_progress")) {
                            if (error_code == 0) {
                                JSONArray items = id.getJSONArray("items");
                                Log.d(TAG, "items :: " + items);
                                // The overall percentage comes from the intent's progress extra,
                                // not from the JSON. The JSON items carry per-row status only.
                                int progress = intent.getIntExtra("progress", 0);
                                Log.d(TAG, "my progress = " + progress);
                                backupProgress.setProgress(progress);
                                // For example, progress 42 fills the text_backingup_progress
                                // format with 42 in place of the last-backup line.
                                currentWatchLastBackedupTime.setText(String.format(getResources().getString(R.string.text_backingup_progress), progress));
                                parseJSONAndProgressStatus(items);

                                // Each progress message is acknowledged by sending a
                                // bnr_backup_progress message back to the device with data
                                // {"status":"ok"}.
                                String statusValue = "ok";

                                //sendJSON message to the device with final data
                                JSONObject status = new JSONObject();
                                // A JSONException here is caught by the outer handler, and then no
                                // acknowledgement is sent.
                                status.put("status", statusValue);

                                JSONObject progressmsgid = new JSONObject();
                                try {
                                    progressmsgid.put("msgId", "bnr_backup_progress");
                                    progressmsgid.put("data", status);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_BACKUP_PROGRESS, mDeviceId,
                                        8005, progressmsgid.toString());

                            } else {
                                Log.d(TAG, "ErrorCode for bnr_backup_progress = " + error_code);
                            }

                        } else if (currentStatus != STATUS_NONE && msgid.equals("bnr_backup_cancel")) {

                            // As with the start reply, codes 6 and 7 are treated like success. The
                            // listed rows are marked as cancelled.
                            if (error_code == 0 || error_code == 6 || error_code == 7) {
                                JSONArray items = id.getJSONArray("items");
                                Log.d(TAG, "items :: " + items);
                                parseJSONAndCancel(items);
                            } else {
                                showDialog(error_code);
                            }
                            enableBackupButton(true);
                            currentStatus = STATUS_NONE;
                            updateBottomBarText();
                            changeLayoutForBackup(true);
                            // The progress text replaced the last-backup line during the backup.
                            // It is restored here from mLastBackedupTimeStamp.
                            String s;
                            if (mLastBackedupTimeStamp > 0) {
                                s = mContext
                                        .getResources()
                                        .getString(
                                                R.string.status_last_backedup,
                                                HostManagerUtils
                                                        .getStringTime(mContext, mLastBackedupTimeStamp));
                            } else {
                                s = mContext.getResources().getString(
                                        R.string.no_backup_history);
                            }
                            currentWatchLastBackedupTime.setText(s);
                            backupProgress.setVisibility(View.GONE);
                        } else if (msgid.equals("bnr_auto_backup_status")) {
                            if (error_code == 0) {
                                JSONArray items = id.getJSONArray("data");
                                Log.d(TAG, "items :: " + items);
                                if (items != null) {
                                    // Only the first object's auto_backup_status is read, compared
                                    // without regard to case. Values other than on and off leave
                                    // the switch and preference unchanged.
                                    JSONObject jobject = items.getJSONObject(0);
                                    String autoBackupStatus = jobject.getString("auto_backup_status");
                                    if (autoBackupStatus.equalsIgnoreCase("on")) {
                                        isAutoBackupChecked = true;
                                        mAutoBackupSwitch.setChecked(true);
                                        // The state is written both to the per-device preference
                                        // and to the host singleton. onCreateView reads the
                                        // preference back when a backup is already running.
                                        mHostManagerInterface
                                                .updatePreference(mDeviceId, "auto_cloud_backup", String.valueOf(true));
                                        HostManagerInterface hmi = mHostManagerInterface;
                                        HostManagerInterface.getInstance().setCloudBNRAutobackup(true);
                                        setAutoBackupLayoutBackground();
                                    } else if (autoBackupStatus.equalsIgnoreCase("off")) {
                                        mAutoBackupSwitch.setChecked(false);
                                        mHostManagerInterface
                                                .updatePreference(mDeviceId, "auto_cloud_backup", String.valueOf(false));
                                        HostManagerInterface hmi = mHostManagerInterface;
                                        HostManagerInterface.getInstance().setCloudBNRAutobackup(false);
                                    }
                                }
                            } else {
                                Log.d(TAG, "ErrorCode for auto_backup_status = " + error_code);
                            }
                        } else if (msgid.equals("bnr_auto_backup_set_off")) {
                            if (error_code == 0) {
                                JSONArray items = id.getJSONArray("data");
                                Log.d(TAG, "items :: " + items);
                            } else {
                                Log.d(TAG, "ErrorCode for bnr_auto_backup_set_off = " + error_code);
                            }
                        } else if (msgid.equals("bnr_auto_backup_set_on")) {
                            if (error_code == 0) {
                                JSONArray items = id.getJSONArray("data");
                                Log.d(TAG, "items :: " + items);
                            } else {
                                Log.d(TAG, "ErrorCode for bnr_auto_backup_set_on = " + error_code);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Checked for every broadcast, whatever its what value or msgId. A cancelled
                // backup_status shows the network error dialog, which is not dismissed by touching
                // outside it.
                if (backup_status != null && backup_status.equals("backup_cancelled")) {
                    showDialog(R.string.couldnt_back_up_watch, R.string.sa_network_error_text, false);
                }
            }
        }
    };
    private DataConnectionDialog mDataConnectionDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        if (mRootView != null) {
            // Reattached after a configuration change: the views built before keep the list and state.
            return mRootView;
        }
        // Needed for onCreateOptionsMenu to add the info menu.
        setHasOptionsMenu(true);
        Activity activity = this.getActivity();
        this.mContext = activity;

        // These region flags pick the wording of the cloud-connection error in showDialog(int).
        isJapanModel = HostManagerUtils.isJapanModel(mContext);
        isUSModel = HostManagerUtils.isUSModel(mContext);

        View v = inflater.inflate(R.layout.activity_hostmanager_backup_cloud, container, false);
        activity.setTitle(R.string.backup_settings);

        initSubHeaders(v);
        backupProgress = (ProgressBar) v.findViewById(R.id.backup_progressbar);
        mAutoBackupSwitch = (Switch) v.findViewById(R.id.switch_autobackup);
        backupAppListview = (ListView) v.findViewById(R.id.backupAppsList);
        backupNow = (Button) v.findViewById(R.id.backupNowButton);
        backupNow.setOnClickListener(this);
        emptyListView = v.findViewById(R.id.emptyListView);
        mAutoBackupLayout = v.findViewById(R.id.auto_backup_layout);
        currentWatchName = (TextView) v.findViewById(R.id.currentWatchName);
        currentWatchLastBackedupTime = (TextView) v.findViewById(R.id.currentWatchLastBackedupTime);
        // mDeviceId is set in onCreate, which runs before onCreateView.
        String currentDevice = HostManagerUtils.getOriginalBTName(mDeviceId, mContext);
        currentWatchName.setText(currentDevice);

        selectAllLayout = v.findViewById(R.id.item_select_all_layout);
        selectAllLayout.setOnClickListener(this);

        ActionBar actionBar = activity.getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        // A placeholder header shown until an items list arrives and
        // calculateAndUpdatesizeOfBackupItems replaces it with the selected size.
        updateSubHeaders(mContext.getString(R.string.selected_calculating));

        updateDeviceBackupInfoTextViewStyle();
        // Auto backup stays dimmed and disabled until the items reply arrives or the loading
        // timeout expires.
        updateAutoBackupLayout(false);

        // When the host reports a backup running, paused, resumed or being cancelled, there is no
        // list-loading spinner. The switch is restored from the stored preference, and the items
        // reply later restores progress. Otherwise the indeterminate spinner and its timeout are
        // started.
        if (currentBackupStatus == GlobalConst.BNR_BACKUP_START || currentBackupStatus == GlobalConst.BNR_BACKUP_CANCEL
                || currentBackupStatus == GlobalConst.BNR_BACKUP_PAUSE || currentBackupStatus == GlobalConst.BNR_BACKUP_RESUME
                || currentBackupStatus == GlobalConst.BNR_BACKUP_CANCEL_DUIRING_PAUSE) {

            String autobackupValue = mHostManagerInterface.getPreference(mDeviceId, "auto_cloud_backup");
            // The preference is stored as the text "true" or "false". A null value or any text
            // other than "true" leaves the switch off.
            if (autobackupValue != null && Boolean.valueOf(autobackupValue)) {
                isAutoBackupChecked = true;
                mAutoBackupSwitch.setChecked(true);
            }

        } else {
            showBackupItemsProgressDialog();
            enableBackupButton(false);
        }

        mAutoBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "onCheckedChanged() : isAutoBackupChecked : " + isAutoBackupChecked);
                // The click flips the switch locally first. The on or off request then goes to the
                // device, and the result is also written to the preference and the host singleton.
                isAutoBackupChecked = !isAutoBackupChecked;
                mAutoBackupSwitch.setChecked(isAutoBackupChecked);

                boolean isChecked = HMBackupCloudActivity.this.isAutoBackupChecked;
                // The previous and new states are logged as text, for example "false->true" when
                // the switch is turned on.
                SALogUtil.insertSALog("714",
                        7015L, "Auto Back up", "" +
                                !isChecked + "->" + isChecked);

                JSONObject msgid = new JSONObject();
                try {
                    if (isAutoBackupChecked) {
                        msgid.put("msgId", "bnr_auto_backup_set_on");
                        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_AUTO_BACKUP_SET_ON, mDeviceId,
                                8001, msgid.toString());
                    } else {
                        msgid.put("msgId", "bnr_auto_backup_set_off");
                        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_AUTO_BACKUP_SET_OFF, mDeviceId,
                                8001, msgid.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mHostManagerInterface.updatePreference(mDeviceId, "auto_cloud_backup", String.valueOf(isAutoBackupChecked));

                HostManagerInterface hmi = mHostManagerInterface;
                HostManagerInterface.getInstance().setCloudBNRAutobackup(isAutoBackupChecked);
                
                // Builds the spoken description from localized on and off texts plus the switch
                // hint, for example "<auto backup>, <on>, <switch>".
                mAutobackupStateDescrtiption = 
                        isAutoBackupChecked ?
                        mContext.getResources().getString(R.string.on_text).toString() :
                        mContext.getResources().getString(R.string.off_text).toString();

                mAutoBackupLayout
                        .setContentDescription(mContext.getResources()
                                .getString(R.string.cloud_auto_backup)
                                + ", "
                                + mAutobackupStateDescrtiption
                                + ", "
                                + mContext.getResources().getString(
                                        R.string.text_switch_tts));

                setAutoBackupLayoutBackground();
            }
        });

        // The button stays disabled until parseJSONAndSetAdapter receives a non-empty list.
        enableBackupButton(false);
        // The first description is built from the literal words On, Off and Switch. Later clicks
        // replace it with the localized texts.
        mAutobackupStateDescrtiption = isAutoBackupChecked ? "On" : "Off";
        mAutoBackupLayout
                .setContentDescription(getActivity().getResources()
                        .getString(R.string.cloud_auto_backup)
                        + ", "
                        + mAutobackupStateDescrtiption
                        + ", Switch");

        // Cached so that a later onCreateView returns these views unchanged.
        mRootView = v;
        return v;
    }

    /**
     * The enabled ripple background is used while auto backup is on, the plain one while it is
     * off.
     */
    private void setAutoBackupLayoutBackground() {
        mAutoBackupLayout
                .setBackground(isAutoBackupChecked ? getResources()
                        .getDrawable(
                                R.drawable.rounded_corner_ripple_effect_enabled) : getResources()
                        .getDrawable(R.drawable.rounded_corner_ripple_effect));
    }

    private void updateDeviceBackupInfoTextViewStyle() {
        currentWatchName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 scrolls without end. setSelected(true) is what lets the marquee of
        // a single-line TextView run without focus.
        currentWatchName.setMarqueeRepeatLimit(-1);
        currentWatchName.setSelected(true);

        currentWatchLastBackedupTime.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        currentWatchLastBackedupTime.setMarqueeRepeatLimit(-1);
        currentWatchLastBackedupTime.setSelected(true);
    }

    /**
     * this method updates the Backup Progress and Items on Gear
     * @param intent HostManager sent broadcast
     */
    private void checkBackupStatusAndUpdateUI(Intent intent) {
        // update the progress when any back up is going on.
        if (currentBackupStatus == GlobalConst.BNR_BACKUP_START || currentBackupStatus == GlobalConst.BNR_BACKUP_PAUSE
                || currentBackupStatus == GlobalConst.BNR_BACKUP_RESUME) {
            // The host sends the selection map, the last progress JSON and the overall percentage
            // as extras of the same items broadcast. continueBackup reads the fields filled here,
            // so they must be set before it is called.
            indicesDataFromHM = intent.getStringExtra("backup_items_list");
            progressDataFromHM = intent.getStringExtra("backup_progress_data");
            backupPercent = intent.getIntExtra("progress", 0);

            continueBackup();
            try {
                // progressDataFromHM is expected to be a JSON array whose first object holds an
                // items array, the same shape as a live progress reply.
                JSONArray items = new JSONArray(progressDataFromHM).getJSONObject(0).getJSONArray("items");
                Log.d(TAG, "items :: " + items);
                parseJSONAndProgressStatus(items);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            backupProgress.setVisibility(View.GONE);
        }

        // A cancel was already in progress before the screen opened. The selection is rebuilt and
        // the selected rows are marked as cancelling. The button shows the cancel label, and
        // updateBottomBarText then disables it, because STATUS_BACKUP_CANCEL_INITIATED only
        // disables.
        if (currentBackupStatus == GlobalConst.BNR_BACKUP_CANCEL || currentBackupStatus == GlobalConst.BNR_BACKUP_CANCEL_DUIRING_PAUSE) {
            // Backup in cancelling state.
            Log.d(TAG, "currentBackupStatus bnr_backup_cancel ");
            indicesDataFromHM = intent.getStringExtra("backup_items_list");

            getSelectedIndicesListFormHMData();
            hmBackupItemsAdapter.setSelectedList(selectedIndices);
            updateSelectAllLayoutBasedOnListItems();
            hmBackupItemsAdapter.notifyDataSetChanged();

            changeLayoutForBackup(false);
            updateCancellingStatus();
            backupNow.setText(getResources().getText(R.string.cancel));
            currentStatus = STATUS_BACKUP_CANCEL_INITIATED;
            updateBottomBarText();
        }
    }

    /**
     * this method is used to show the progress bar while loading the backup items
     */
    private void showBackupItemsProgressDialog() {
        Log.i(TAG, "showBackupItemsProgressDialog()");
        backupProgress.setVisibility(View.VISIBLE);
        backupProgress.setIndeterminate(true);

        // add handler to hide the progress after some time.
        dlgDismissHandler = new Handler();
        dlgDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (backupProgress.getVisibility() == View.VISIBLE && backupProgress.isIndeterminate()) {
                    backupProgress.setVisibility(View.GONE);
                    // Cannot get items, so will show empty message and disable backup button.
                    enableBackupButton(false);

                    emptyListView.setVisibility(View.VISIBLE);
                    backupAppListview.setEmptyView(emptyListView);
                }
                // Runs whether or not the timeout branch was taken, so auto backup is enabled
                // again after 120 seconds in any case.
                updateAutoBackupLayout(true);
            }
        }, 1000 * 120);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_bnr_backup_info, menu);

        // Each menu title is wrapped in a span that colours the whole text white.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SpannableString ss = new SpannableString(menu.getItem(i).getTitle().toString());
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), 0);
            mi.setTitle(ss);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        //handle overflow menu item selection here.
        int id = item.getItemId();
        // The info item opens the backup info screen as a second-level fragment. The call still
        // falls through to the superclass.
        if (id == R.id.backup_info) {
            SALogUtil.insertSALog("714",
                    7014L, "Info");
            Navigator.startSecondLvlFragment(mContext, HMBackuInfoActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * init the sub header in the page
     */
    private void initSubHeaders(View parent) {
        deviceHeaderTextView = (TextView) parent.findViewById(R.id.subHeaderText);
    }

    private void updateSubHeaders(String string) {
        Log.d(TAG, "updateSubHeaders string : " + string);
        deviceHeaderTextView.setText(string);
        // Screen readers hear the header text followed by the header suffix from resources.
        deviceHeaderTextView.setContentDescription(string + ", "
                + mContext.getResources().getText(R.string.text_header_tts));
    }

    /**
     * Turns a device error code into an alert. For the two cloud-connection codes, only a message
     * is shown, worded for the Japan or US model when those flags are set. Every other code gets
     * the couldnt_back_up_watch title with a specific message. For example,
     * NOT_ENOUGH_CLOUD_STORAGE gives no_storage_in_cloud_storage, and any unmatched code gives
     * something_went_wrong.
     */
    private void showDialog(int error_code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ThemeDeviceListDialog);
        AlertDialog alertDialog = builder.create();
        int message;
        int title;

        if (error_code == ErrorCodeBackupRestore.CANT_CONNECT_TO_SAMSUNG_CLOUD_SERVER.getId() || error_code == ErrorCodeBackupRestore.NOT_RESPONSE_FROM_SAMSUNG_CLOUD.getId()) {
            if (isJapanModel) {
                Log.d(TAG,"backup showDialog() japan model");
                message = R.string.couldnt_connect_to_galaxy_cloud_jp;
            } else if (isUSModel) {
                Log.d(TAG, "backup showDialog() US model");
                message = R.string.couldnt_connect_to_samsung_account_storage_us;
            } else {
                message = R.string.couldnt_connect_to_samsung_cloud;
            }
            alertDialog.setMessage(getString(message));
        } else {
            if (error_code == ErrorCodeBackupRestore.CANT_CONNECT_WIFI_NETWORK.getId() || error_code == ErrorCodeBackupRestore.CANT_CONNECT_NETWORK.getId()) {
                title = R.string.couldnt_back_up_watch;
                message = R.string.sa_network_error_text;
            } else if (error_code == ErrorCodeBackupRestore.NOT_ENOUGH_DEVICE_STORAGE.getId()) {
                title = R.string.couldnt_back_up_watch;
                message = R.string.status_insufficient_watch_memory;
            } else if (error_code == ErrorCodeBackupRestore.NOT_ENOUGH_CLOUD_STORAGE.getId()) {
                title = R.string.couldnt_back_up_watch;
                message = R.string.no_storage_in_cloud_storage;
            } else {
                title = R.string.couldnt_back_up_watch;
                message = R.string.something_went_wrong;
            }
            alertDialog.setTitle(getString(title));
            alertDialog.setMessage(getString(message));
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.bnr_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Used for the network-cancelled broadcast. The title is set from its resource id, the message
     * through getString. cancelOnOutsideTouch decides whether tapping outside closes the dialog.
     */
    private void showDialog(int title, int message, boolean cancelOnOutsideTouch) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.ThemeDeviceListDialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(getString(message));
        alertDialog.setCanceledOnTouchOutside(cancelOnOutsideTouch);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.bnr_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * this method sends cloud backup cancel request
     */
    private void sendCancelMessageToGear() {
        JSONObject cancelmsgid = new JSONObject();
        try {
            cancelmsgid.put("msgId", "bnr_backup_cancel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The device's result comes back as a bnr_backup_cancel reply, which mReceiver handles
        // only while currentStatus is not STATUS_NONE.
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_BACKUP_CANCEL, mDeviceId, 8001, cancelmsgid.toString());
    }

    @Override
    public boolean onBackPressed() {
        handleCloseScreen();
        return false;
    }

    @Override
    public void closeScreen() {
        Log.d(TAG, "closeScreen currentStatus = " + currentStatus);
        handleCloseScreen();
    }

    /**
     * During a running backup, leaving first asks whether to stop. OK sends the cancel request and
     * finishes the activity without waiting for the reply. The cancel button only dismisses the
     * dialog. In any other state, including while cancelling, the activity finishes at once.
     */
    private void handleCloseScreen() {
        if (currentStatus == STATUS_BACKUP_INITIATED) {
            backupCancelDialog = new CommonDialog(mContext, 0, 0, 3);
            backupCancelDialog.createDialog();
            backupCancelDialog.setMessage(getActivity().getResources().getString(
                    R.string.stop_backing_up_your_data));
            backupCancelDialog.setOkBtnEnable(true);
            // The dialog cannot be dismissed with back, so the user must choose one of its
            // buttons.
            backupCancelDialog.setCancelable(false);
            backupCancelDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backupCancelDialog.dismiss();
                }
            });
            backupCancelDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCancelMessageToGear();
                    backupCancelDialog.dismiss();
                    getActivity().finish();
                }
            });
        } else {
            this.getActivity().finish();
        }
    }

    /**
     * Builds a new adapter for each items reply and applies the current selectAllStatus to the
     * header and to every row. It also computes the header size and derives the last-backup time
     * from the newest item timestamp.
     */
    private void parseJSONAndSetAdapter(String data) {
        List<BackupItem> backupItemList = BackupUtils.getBackupItemsFromJSON(data);
        hmBackupItemsAdapter = new HMDeviceBackedupItemsAdapter(getActivity(), backupItemList, false);
        backupAppListview.setAdapter(hmBackupItemsAdapter);
        emptyListView.setVisibility(View.GONE);
        modifySelectAllStatus(selectAllStatus);
        modifySelectedStatusOfAllItems(selectAllStatus);
        selectAllLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "parseJSONAndSetAdapter setting adapter for list view"
                + " backupAppListview : " + backupAppListview);

        // Toggling a row rebuilds the list of selected items to recompute the header size. The
        // button is enabled only if at least one row is selected and their total size is above 0.
        // Selecting only rows of size 0 therefore leaves it disabled.
        backupAppListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Log.d(TAG, "onItemClick at " + pos + " is "
                        + hmBackupItemsAdapter.selectedList[pos]);
                hmBackupItemsAdapter.selectedList[pos] = !hmBackupItemsAdapter.selectedList[pos];

                ArrayList<BackupItem> backupItemList = new ArrayList<BackupItem>();
                boolean atLeastOneIsEnabled = false;
                boolean[] selectedArray = hmBackupItemsAdapter.selectedList;
                for (int i = 0; i < selectedArray.length; i++) {
                    if (selectedArray[i]) {
                        atLeastOneIsEnabled = true;
                        backupItemList.add((BackupItem) hmBackupItemsAdapter.getItem(i));
                    }
                }
                long sizeOfcurrentSelectedItems =
                        calculateAndUpdatesizeOfBackupItems(backupItemList);
                enableBackupButton(atLeastOneIsEnabled && sizeOfcurrentSelectedItems > 0);
                updateSelectAllLayoutBasedOnListItems();
                hmBackupItemsAdapter.notifyDataSetChanged();
            }
        });

        // The header is computed from every item in the list, which matches the selection when all
        // rows start selected.
        calculateAndUpdatesizeOfBackupItems(backupItemList);

        // An empty list leaves the button disabled, as set in onCreateView.
        if (backupItemList.size() > 0) {
            enableBackupButton(true);
        }
        // Keeps the largest lastBackupTimeStamp among the items. For items at 0, 1500 and 900, the
        // field becomes 1500 unless it already held more.
        for (int i = 0; i < backupItemList.size(); i++) {
            if (mLastBackedupTimeStamp < backupItemList.get(i).lastBackupTimeStamp) {
                mLastBackedupTimeStamp = backupItemList.get(i).lastBackupTimeStamp;
            }
        }

        String s;
        if (mLastBackedupTimeStamp > 0) {
            s = mContext
                    .getResources()
                    .getString(
                            R.string.status_last_backedup,
                            HostManagerUtils
                                    .getStringTime(mContext, mLastBackedupTimeStamp));
        } else {
            s = mContext.getResources().getString(
                    R.string.no_backup_history);
        }
        currentWatchLastBackedupTime.setText(s);

        Log.d(TAG, "parseJSONAndSetAdapter " + backupItemList.size() + currentWatchName
                + currentWatchLastBackedupTime);
    }

    /**
     * Adds up backupSize over the given items and writes the formatted total into the header. It
     * returns the raw sum. A null or empty list gives 0.
     */
    private long calculateAndUpdatesizeOfBackupItems(List<BackupItem> backupItemList) {
        long size = 0;
        if (backupItemList != null && backupItemList.size() > 0) {
            for (int i = 0; i < backupItemList.size(); i++) {
                size = size + backupItemList.get(i).backupSize;
            }
        }
        // The formatted size is expected to hold a number and a unit separated by one space. The
        // two parts fill the selected_size placeholders.
        String[] totalSize = BackupUtils.getBacupSizeString(size).split(" ");
        String text = mContext.getString(R.string.selected_size, totalSize[0], totalSize[1]);
        updateSubHeaders(text);
        return size;
    }

    /**
     * Sets the select-all header to checked only if every row flag is true. The first false flag
     * ends the scan. An empty flag array counts as all selected.
     */
    private void updateSelectAllLayoutBasedOnListItems() {
        Log.d(TAG, "updateSelectAllLayoutBasedOnListItems");
        if (hmBackupItemsAdapter != null && hmBackupItemsAdapter.selectedList != null) {
            selectAllStatus = true;
            for (int i = 0; i < hmBackupItemsAdapter.selectedList.length; i++) {
                if (hmBackupItemsAdapter.selectedList[i] == false) {
                    selectAllStatus = false;
                    break;
                }
            }
            Log.d(TAG, "updateSelectAllLayoutBasedOnListItems = " + selectAllStatus);
            modifySelectAllStatus(selectAllStatus);
        }
    }

    /**
     * Updates the header checkbox, the highlight background and the spoken text. Background
     * resource 0 removes the highlight.
     */
    private void modifySelectAllStatus(boolean selectAllStatus) {
        String selectedDescription;
        CheckBox checkBoxSelectAll = (CheckBox) selectAllLayout
                .findViewById(R.id.item_checkbox);
        checkBoxSelectAll.setChecked(selectAllStatus);
        if (selectAllStatus) {
            selectAllLayout.setBackgroundResource(R.color.list_selected_color);
            selectedDescription = getString(R.string.accs_opt_selected_tts);
        } else {
            selectAllLayout.setBackgroundResource(0);
            selectedDescription = getString(R.string.accs_opt_not_selected_tts);
        }
        selectAllLayout.setContentDescription(getActivity().getResources().getText(
                R.string.select_all_bnr)
                + ", " + selectedDescription);
    }

    /**
     * Overwrites every row flag in place but does not redraw. Callers invoke notifyDataSetChanged
     * afterwards, or build the adapter just before.
     */
    private void modifySelectedStatusOfAllItems(boolean status) {
        if (hmBackupItemsAdapter != null && hmBackupItemsAdapter.selectedList != null) {
            for (int i = 0; i < hmBackupItemsAdapter.selectedList.length; i++) {
                hmBackupItemsAdapter.selectedList[i] = status;
            }
        }
    }

    /**
     * Applies the final per-item results of a backup. Each entry raises mLastBackedupTimeStamp if
     * it is newer. The entry then updates only the first selected row whose name matches without
     * regard to case, setting its status, its time and stage 104. A malformed entry is skipped and
     * the rest are still applied.
     */
    private void parseJSONAndUpdateStatus(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            try {
                String status = items.getJSONObject(i).getString("result");
                String item = items.getJSONObject(i).getString("backup_item");
                long time = items.getJSONObject(i).getLong("timestamp");
                if (time > mLastBackedupTimeStamp) {
                    mLastBackedupTimeStamp = time;
                }
                for (int j = 0; j < selectedIndices.length; j++) {
                    if (selectedIndices[j]) {
                        BackupItem bcItem = (BackupItem) hmBackupItemsAdapter.getItem(j);
                        if (item.equalsIgnoreCase(bcItem.itemName)) {
                            bcItem.status = status;
                            bcItem.lastBackupTimeStamp = time;
                            bcItem.stage = 104;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hmBackupItemsAdapter.notifyDataSetChanged();

        String s;
        if (mLastBackedupTimeStamp > 0) {
            s = mContext
                    .getResources()
                    .getString(
                            R.string.status_last_backedup,
                            HostManagerUtils
                                    .getStringTime(mContext, mLastBackedupTimeStamp));
        } else {
            s = mContext.getResources().getString(
                    R.string.no_backup_history);
        }
        currentWatchLastBackedupTime.setText(s);
    }

    /**
     * Applies per-item progress to the matching selected rows. The status is always copied. The
     * timestamp is kept only for finished or success, and the percentage only while progressing.
     * totalCoun and totalPer are only logged: for example, two matched entries at 40 and 100 give
     * 2 and 140.
     */
    private void parseJSONAndProgressStatus(JSONArray items) {
        int i;
        int j;
        int totalPer = 0;
        int totalCoun = 0;
        for (i = 0; i < items.length(); i++) {
            try {
                String item = items.getJSONObject(i).getString("backup_item");
                for (j = 0; j < selectedIndices.length; j++) {
                    if (selectedIndices[j]) {
                        BackupItem bcItem = (BackupItem) hmBackupItemsAdapter.getItem(j);
                        if (item.equalsIgnoreCase(bcItem.itemName)) {
                            String status = items.getJSONObject(i).getString("status");
                            long time = items.getJSONObject(i).getLong("timestamp");
                            int per = items.getJSONObject(i).getInt("percentage");

                            bcItem.status = status;
                            if (bcItem.status.equalsIgnoreCase("finished") ||
                            bcItem.status.equalsIgnoreCase("success")) {
                                bcItem.lastBackupTimeStamp = time;
                            }
                            totalCoun++;
                            if (status.equalsIgnoreCase("progressing")) {
                                bcItem.percentage = per;
                            }
                            Log.d(TAG, "percentage for " + bcItem.itemName + " is " + per);
                            totalPer = totalPer + per;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "totalCoun=" + totalCoun + " totalPer=" + totalPer);
        hmBackupItemsAdapter.notifyDataSetChanged();
    }

    /**
     * For each cancelled entry, the selected rows are scanned in order. Every selected row
     * checked, up to and including the match, gets stage 104. The matching row also gets the
     * status "cancel".
     */
    private void parseJSONAndCancel(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            try {
                String item = items.getJSONObject(i).getString("backup_item");
                for (int j = 0; j < selectedIndices.length; j++) {
                    if (selectedIndices[j]) {
                        BackupItem bcItem = (BackupItem) hmBackupItemsAdapter.getItem(j);
                        bcItem.stage = 104;
                        if (item.equalsIgnoreCase(bcItem.itemName)) {
                            long time = items.getJSONObject(i).getLong("timestamp");
                            bcItem.status = "cancel";
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hmBackupItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // The order matters. The context and host interface are set up first, the receiver is
        // registered next, and the requests are sent last, so that no reply can arrive before
        // something is listening.
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();

        // A device id already set is kept. Otherwise the current device is used.
        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }

        if (mHostManagerInterface != null) {
            currentBackupStatus = mHostManagerInterface.getCurrentBNRStatus();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.SYSTEM_SCLOUD_BACKUP_THROUGH_GEAR");
        // Only broadcasts from senders holding this host manager permission reach mReceiver.
        mContext.registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        JSONObject msgid = new JSONObject();

        // The auto-backup state is requested only when no backup is running, paused, resumed or
        // being cancelled. In those states onCreateView takes it from the stored preference
        // instead.
        if (!(currentBackupStatus == GlobalConst.BNR_BACKUP_START || currentBackupStatus == GlobalConst.BNR_BACKUP_PAUSE
                || currentBackupStatus == GlobalConst.BNR_BACKUP_RESUME || currentBackupStatus == GlobalConst.BNR_BACKUP_CANCEL_DUIRING_PAUSE
                || currentBackupStatus == GlobalConst.BNR_BACKUP_CANCEL)) {
            Log.d(TAG, "onCreate() not BNR_BACKUP_START");

            try {
                msgid.put("msgId", "bnr_auto_backup_status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_AUTO_BACKUP_STATUS, mDeviceId,
                    8001, msgid.toString());
        }

        JSONObject msgid1 = new JSONObject();

        try {
            // The items list is always requested. Its reply fills the list and, for a running
            // backup, carries the progress data to resume from.
            msgid1.put("msgId", "bnr_backup_get_items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_BACKUP_GET_ITEMS, mDeviceId,
                8001, msgid1.toString());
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
     * Unregisters the receiver registered in onCreate. An IllegalArgumentException, thrown for a
     * receiver that is not registered, is caught so that destruction still completes. mContext is
     * cleared afterwards.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        try {
            if (mReceiver != null) {
                Log.d(TAG, "inside onPause() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "catching IllegalArgumentException in onDestroy()");
            ex.printStackTrace();
        }
        mContext = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and reattaching lays the screen out again for the new configuration. onCreate
        // does not run again to resend the requests, so onCreateView hands back the views already
        // built, with their list, switch and progress.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    private Handler dlgDismissHandler;

    @Override
    public void onClick(View v) {
        // Select-all flips every row together, then recomputes the size and the button state from
        // the new flags.
        if (v.getId() == selectAllLayout.getId()) {
            selectAllStatus = !selectAllStatus;
            modifySelectAllStatus(selectAllStatus);
            modifySelectedStatusOfAllItems(selectAllStatus);
            updateBottomBarStatus();
            hmBackupItemsAdapter.notifyDataSetChanged();
        } else if (v.getId() == backupNow.getId()) {
            SALogUtil.insertSALog("714",
                    7016L, "Back up Now");

            // At STATUS_NONE, the current row flags are copied into selectedIndices and stored
            // with the host before the network check. With no adapter yet, the click does nothing.
            if (currentStatus == STATUS_NONE) {
                Log.d(TAG, "clicked on button hmBackupItemsAdapter=" + hmBackupItemsAdapter);
                if (hmBackupItemsAdapter != null) {
                    selectedIndices = hmBackupItemsAdapter.getSelectedList();

                    sendSelectedIndicesListToHM();
                    checkNetworkStatusBeforeBackupThroughGear();
                }
            } else if (currentStatus == STATUS_BACKUP_INITIATED) {
                sendCancelMessageToGear();
                updateCancellingStatus();
                currentStatus = STATUS_BACKUP_CANCEL_INITIATED;
                updateBottomBarText();
            }
        }
    }

    /**
     * this method sends selected data indices to HM
     */
    private void sendSelectedIndicesListToHM() {
        Log.d(TAG, "sendSelectedIndicesListToHM selectedIndices");
        JSONObject backupIndices = new JSONObject();
        BackupItem bcItem;
        for (int j = 0; j < selectedIndices.length; j++) {
            bcItem = (BackupItem) hmBackupItemsAdapter.getItem(j);
            try {
                backupIndices.put(bcItem.itemName, selectedIndices[j]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "sendSelectedIndicesListToHM backupIndices ; " + backupIndices.toString());
        mHostManagerInterface.setSelectedList(backupIndices.toString(), 1001);
    }

    /**
     * this method gets the selected data indices from the hostmanager data
     */
    private void getSelectedIndicesListFormHMData() {
        JSONObject backupIndices = new JSONObject();
        BackupItem bcItem;
        selectedIndices = null;
        try {
            backupIndices = new JSONObject(indicesDataFromHM);
            selectedIndices = new boolean[backupIndices.length()];
            boolean ind;
            for (int j = 0; j < backupIndices.length(); j++) {
                bcItem = (BackupItem) hmBackupItemsAdapter.getItem(j);
                ind = backupIndices.getBoolean(bcItem.itemName);
                selectedIndices[j] = ind;

                Log.d(TAG, "getSelectedIndicesListFormHMData bcItem.itemName ; "
                        + bcItem.itemName + " value : " + selectedIndices[j]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getSelectedIndicesListFormHMData end !!");
    }

    /**
     * Marks every selected row with stage 103 and redraws the list.
     */
    private void updateCancellingStatus() {
        for (int j = 0; j < selectedIndices.length; j++) {
            BackupItem item = (BackupItem) hmBackupItemsAdapter.getItem(j);
            if (selectedIndices[j]) {
                BackupItem bcItem = (BackupItem) hmBackupItemsAdapter.getItem(j);
                Log.d(TAG, "will make stage as cancel started for" + bcItem.itemName);
                bcItem.stage = 103;
            }
        }
        hmBackupItemsAdapter.notifyDataSetChanged();
    }

    /**
     * During a backup, the list, select-all header and auto-backup row are dimmed to 0.4 alpha and
     * disabled. Passing true restores full opacity and input.
     */
    private void changeLayoutForBackup(boolean enabled) {
        float alpha = 0.4f;
        if (enabled) {
            alpha = 1;
        }

        backupAppListview.setAlpha(alpha);
        backupAppListview.setEnabled(enabled);
        selectAllLayout.setEnabled(enabled);
        selectAllLayout.setAlpha(alpha);

        // disable the item click
        backupAppListview.setItemsCanFocus(enabled);
        backupAppListview.setVerticalScrollBarEnabled(enabled);
        mAutoBackupLayout.setAlpha(alpha);
        mAutoBackupLayout.setEnabled(enabled);
    }

    /**
     * Affects only the auto-backup row. onCreateView dims it until the items reply or the loading
     * timeout.
     */
    private void updateAutoBackupLayout(boolean enabled) {
        float alpha = enabled ? 1 : 0.4f;
        mAutoBackupLayout.setAlpha(alpha);
        mAutoBackupLayout.setEnabled(enabled);

    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();
        // Registers this fragment as the action bar's listener.
        mActionBarHelper.setActionBarTitle(R.string.backup_settings);
        mActionBarHelper.setActionBarListener(this);
    }

    /**
     * Keeps the button label in step with currentStatus: "back up now" when idle and "cancel"
     * while running. In STATUS_BACKUP_CANCEL_INITIATED it only disables the button and keeps the
     * current text.
     */
    private void updateBottomBarText() {
        switch (currentStatus) {
            case STATUS_NONE:
                backupNow.setText(getResources().getText(R.string.backup_now));
                break;
            case STATUS_BACKUP_INITIATED:
                backupNow.setText(getResources().getText(R.string.cancel));
                break;
            case STATUS_BACKUP_CANCEL_INITIATED:
                enableBackupButton(false);
                break;

            default:
                break;
        }
    }

    /**
     * Applies the same rule as the row click handler. The button is enabled only when at least one
     * row is selected and their total size is above 0.
     */
    private void updateBottomBarStatus() {
        boolean atLeastOneIsEnabled = false;
        ArrayList<BackupItem> backupItemList = new ArrayList<BackupItem>();
        boolean[] selectedArray = hmBackupItemsAdapter.selectedList;
        for (int i = 0; i < selectedArray.length; i++) {
            if (selectedArray[i]) {
                atLeastOneIsEnabled = true;
                backupItemList.add((BackupItem) hmBackupItemsAdapter.getItem(i));
            }
        }
        long sizeOfcurrentSelectedItems = calculateAndUpdatesizeOfBackupItems(backupItemList);
        enableBackupButton(atLeastOneIsEnabled && sizeOfcurrentSelectedItems > 0);
    }

    private void enableBackupButton(boolean status) {
        backupNow.setEnabled(status);
        // The alpha values 0.85 and 0.28 give the enabled and disabled looks of the button.
        float alpha = status ? 0.85f : 0.28f;
        backupNow.setAlpha(alpha);
    }

    /**
     * Decides how a backup may start. If DataConnectionDialog asks for its dialog, OK starts the
     * backup and Retry runs this check again. Otherwise the backup starts directly when
     * canDisplayBNRActivity allows it, and a long toast is shown when it does not.
     */
    private void checkNetworkStatusBeforeBackupThroughGear() {
        boolean canDoRestore = DataConnectionDialog.canDisplayBNRActivity(mContext);
        boolean needToDisplayDataConnectDialog = DataConnectionDialog
                .needToDisplayDataConnectionDialog(mContext);

        if (needToDisplayDataConnectDialog) {
            mDataConnectionDialog = new DataConnectionDialog(mContext);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    processBackupThroughGearButton();
                }
            });
            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkNetworkStatusBeforeBackupThroughGear();
                }
            });
            long size = totalSizeToBackup();
            // The locale-formatted size is split on a space into number and unit, and only the
            // number is reshaped for the dialog.
            String size_of_backup = BackupUtils.getBackupSizeStringWithLocale(size);
            String[] sizeValue = size_of_backup.split(" ");
            DecimalFormat decimalFormat = new DecimalFormat("#");

            Log.d(TAG, "checkNetworkStatusBeforeCloudRestore size : "
                    + size + " size_of_backup = " + size_of_backup);
            // A decimal comma becomes a point before parsing, and the "#" pattern drops the
            // fraction using DecimalFormat's default half-even rounding. For example, "1,5"
            // becomes 1.5 and then 2, while "2,5" gives 2.
            long sizeToDisplay =
                    Long.parseLong(decimalFormat
                            .format(Double.parseDouble(sizeValue[0].replace(',', '.'))));
            Log.d(TAG,
                    "checkNetworkStatusBeforeCloudRestore sizeToDisplay "
                            + sizeToDisplay);
            mDataConnectionDialog.showDataConnectionDialogOnClickBackupThroughGear(sizeToDisplay,
                    sizeValue[1]);
        } else if (canDoRestore) {
            processBackupThroughGearButton();
        } else {
            String msg = getResources().getString(R.string.cloud_nowifi_error_restore);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sums backupSize over the rows whose adapter flag is set, not over selectedIndices.
     */
    private long totalSizeToBackup() {
        long total_size = 0;
        for (int i = 0; i < hmBackupItemsAdapter.selectedList.length; i++) {
            if (hmBackupItemsAdapter.selectedList[i]) {
                total_size = total_size + ((BackupItem) hmBackupItemsAdapter.getItem(i)).backupSize;
            }
        }
        return total_size;
    }

    /**
     * this method will show the backeup progress in case user receives the progress updates
     */
    private void continueBackup() {
        Log.d(TAG, "continueBackup");
        backupProgress.setIndeterminate(false);
        backupProgress.setVisibility(View.VISIBLE);
        backupProgress.setProgress(backupPercent);
        currentWatchLastBackedupTime.setText(String.format(getResources().getString(R.string.text_backingup_progress), backupPercent));
        changeLayoutForBackup(false);
        getSelectedIndicesListFormHMData();

        Log.d(TAG, "continueBackup currentStatus == GlobalConst.BNR_BACKUP_START");
        hmBackupItemsAdapter.setSelectedList(selectedIndices);
        updateSelectAllLayoutBasedOnListItems();
        hmBackupItemsAdapter.notifyDataSetChanged();
        BackupItem bcItem;
        for (int i = 0; i < selectedIndices.length; i++) {
            bcItem = (BackupItem) hmBackupItemsAdapter.getItem(i);
            if (selectedIndices[i]) {
                bcItem.stage = 102;
            }
        }
        // Setting STATUS_BACKUP_INITIATED lets later progress, result and cancel replies through
        // mReceiver, and turns the button into cancel.
        currentStatus = STATUS_BACKUP_INITIATED;
        updateBottomBarText();
    }

    /**
     * This method starts the backup.
     */
    private void processBackupThroughGearButton() {
        Log.d(TAG, "processBackupThroughGearButton");

        backupProgress.setIndeterminate(false);
        backupProgress.setVisibility(View.VISIBLE);
        backupProgress.setProgress(0);

        changeLayoutForBackup(false);

        String selectedItemsString = "";
        String selectedItemsTransString = "";

        JSONArray jsonSelectedItems = new JSONArray();
        for (int i = 0; i < selectedIndices.length; i++) {
            BackupItem bcItem = (BackupItem) hmBackupItemsAdapter.getItem(i);

            if (selectedIndices[i]) {
                bcItem.stage = 102;
                jsonSelectedItems.put(bcItem.getNameJSON());
                // Two comma-separated lists are built. The raw item names go to the LoggerUtil
                // event, and the localized display names go to the usage log and the start
                // message.
                selectedItemsString = selectedItemsString + bcItem.itemName + ",";
                selectedItemsTransString = selectedItemsTransString +
                        BackupUtils.getDisplayString(mContext, bcItem.itemName)
                        + ",";
                Log.d(TAG, bcItem.itemName + " is true");
            } else {
                Log.d(TAG, bcItem.itemName + " is false");
            }
        }
        SALogUtil.insertSALog("714",
                7016L, "Back up Now",
                        selectedItemsTransString);

        // Removes the trailing comma, for example "A,B," becomes "A,B".
        selectedItemsTransString = selectedItemsTransString.substring(0,
                selectedItemsTransString.length() - 1);
        Log.d(TAG, "processBackupThroughGearButton selectedItemsTransString" + selectedItemsTransString);

        JSONObject jsonToStartBackup = new JSONObject();

        try {
            jsonToStartBackup.put("msgId", "bnr_backup_start");
            jsonToStartBackup.put("data", jsonSelectedItems);
            jsonToStartBackup.put("selected_items_string", selectedItemsTransString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_BACKUP_START, mDeviceId,
                8001, jsonToStartBackup.toString());

        HostManagerInterface.getInstance().doCloudBNRBackup();

        hmBackupItemsAdapter.notifyDataSetChanged();
        currentStatus = STATUS_BACKUP_INITIATED;
        updateBottomBarText();

        // The preparing text stays until the first progress reply replaces it with the percentage.
        currentWatchLastBackedupTime.setText(getResources().getString(R.string.status_preparing));
        Log.d(TAG, "slectedItemsString is" + selectedItemsString);
        new LoggerUtil.Builder(mContext, "G060")
                .setExtra(selectedItemsString).buildAndSend();
    }
}
