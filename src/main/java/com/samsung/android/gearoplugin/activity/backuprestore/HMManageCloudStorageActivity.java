/*
 * Shows the backups stored in the cloud for each device, as reported by the connected wearable,
 * and lets the user check some of them and delete them. The flow starts in onCreate, which sends a
 * bnr_restore_get_devices_list_info request through HostManagerInterface and registers mReceiver.
 * The receiver routes each reply by its msgId to the list, delete-result, progress and cancel
 * handlers. Deleting runs from the delete button through a network check, a confirmation dialog
 * and processDelete, which sends bnr_delete_device and opens a progress dialog. mDeviceItemsList
 * and the adapter's selectedList share indexes, so every change to the list also rebuilds
 * selectedList.
 */
package com.samsung.android.gearoplugin.activity.backuprestore;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.BackupUtils;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HMManageCloudStorageActivity extends BaseFragment implements ActionBarHelper.ActionBarListener, IBackPressListener {

    public static final String TAG = HMManageCloudStorageActivity.class.getSimpleName();
    private HMManageCloudStorageListAdapter hmManageCloudStorageListAdapter;
    private List<DeviceItem> mDeviceItemsList;
    private ListView mDeviceListView;
    private CheckBox selectAllCheckBox;
    private View selectAllView;
    /**
     * Last value chosen by a select-all click; it is true when that click checked every row and
     * false when it cleared them.
     */
    private boolean selectedAllStatus = false;
    /**
     * The delete progress, the cancelling and the initial loading dialogs; the receiver dismisses
     * each one when the matching reply arrives.
     */
    private CommonDialog deleteProgressDialog, cancelDeleteDevicesProgress, showRestoreDevicesProgress;
    private View mDeleteView, emptyListView;
    private Context mContext;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Id of the current device, resolved once in onCreate; every outgoing request is addressed to
     * it.
     */
    private String mDeviceId = null;
    /**
     * Carries the two-minute loading timeout posted in onCreateView; the receiver removes its
     * pending callbacks once a reply is parsed.
     */
    private Handler dlgDismissHandler;
    private DataConnectionDialog mDataConnectionDialog = null;
    /**
     * Set when the device list reply arrives; it outlives view rebuilds, so a rebuilt view does
     * not show the loading dialog again.
     */
    private boolean mDeviceListReceived = false;

    /**
     * Runs when a delete reply carries error_code 1, with the same three outcomes as
     * checkNetworkStatusBeforeDeletingBackup, but OK and the connected case only log; Retry enters
     * the full delete flow again, confirmation included.
     */
    private void checkNetworkStatusIfNetworkError(){

        boolean canDoRestore = DataConnectionDialog.canDisplayBNRActivity(mContext);
        boolean needToDisplayDataConnectDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);

        if (needToDisplayDataConnectDialog) {
            mDataConnectionDialog = new DataConnectionDialog(mContext);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "For bnr_delete_device errorcode 1");
                }
            });
            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetworkStatusBeforeDeletingBackup();
                }
            });
            mDataConnectionDialog.showDataConnectionDialog();
        } else if (canDoRestore) {
            Log.d(TAG, "For bnr_delete_device errorcode 1");
        } else {
            String msg = getResources().getString(R.string.cloud_nowifi_error_restore);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only the restore-items message type. Its payload is a JSON array whose first object
     * holds msgId, and for most kinds an items array. A JSONException in any branch skips the
     * rest, including clearing the timeout.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onRecieve broadcast");
            int what = intent.getIntExtra("what",-1);
            // Messages are ignored while the fragment is not attached to an activity, because the
            // handlers use resources and views.
            if(isAdded()) {
                if (what == GlobalConst.JSON_MESSAGE_RESPONSE_RESTORE_ITEMS_FROM_GEAR) {
                    Log.i(TAG,"JSON_MESSAGE_RESPONSE_RESTORE_ITEMS_FROM_GEAR");
                    String data = intent.getStringExtra("restore_items");
                    Log.d(TAG, "data : "+data);
                    JSONArray items;
                    try {
                        JSONArray array = new JSONArray(data);
                        JSONObject obj = array.getJSONObject(0);
                        String msgid = obj.getString("msgId");
                        Log.d(TAG, "msgid :: " + msgid);
                        // List reply: rebuild the list from the items, then close the loading
                        // dialog.
                        if (msgid.equals("bnr_restore_get_devices_list_info")) {
                            mDeviceListReceived = true;
                            items = obj.getJSONArray("items");
                            Log.d(TAG, "items :: " + items);
                            if(items != null) {
                                // Getting data from Wear
                                updateUIAsPerResponse(items.toString());
                            }

                            // On receiving the devices to show to user, dismiss the loading screen.
                            if (showRestoreDevicesProgress != null && showRestoreDevicesProgress.isShowing()) {
                                showRestoreDevicesProgress.dismiss();
                            }

                        }else if(msgid.equals("bnr_delete_device")){
                            Log.d(TAG, "For bnr_delete_device");
                            items = obj.getJSONArray("items");
                            int errorcode = obj.getInt("error_code");
                            Log.d(TAG, "For bnr_delete_device errorcode : " +errorcode);
                            if(errorcode==1){
                                checkNetworkStatusIfNetworkError();
                            }
                            if(items!=null){
                                updateUIAfterDelete(items);
                            }
                            if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
                                deleteProgressDialog.dismiss();
                            }
                            if (cancelDeleteDevicesProgress != null && cancelDeleteDevicesProgress.isShowing()) {
                                cancelDeleteDevicesProgress.dismiss();
                            }
                        }else if(msgid.equals("bnr_delete_progress")){
                            items = obj.getJSONArray("items");
                            updateProgressForDelete(items);
                        }else if(msgid.equals("bnr_delete_cancel")) {
                            items = obj.getJSONArray("items");
                            updateUIAfterCancel(items);
                            if (cancelDeleteDevicesProgress != null && cancelDeleteDevicesProgress.isShowing()) {
                                cancelDeleteDevicesProgress.dismiss();
                            }
                            if (deleteProgressDialog != null && deleteProgressDialog.isShowing()) {
                                deleteProgressDialog.dismiss();
                            }
                        }
                        // Any reply parsed this far means the wearable answered, so the pending
                        // two-minute timeout is no longer needed.
                        dlgDismissHandler.removeCallbacksAndMessages(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Walks the list from the end so removals do not shift entries that are still to be checked.
     * For each device it compares device_id, ignoring case, against every reply entry and stops at
     * the first match. Example: list [A,B,C] with reply ids [b] becomes [A,C], and selectedList
     * becomes two unchecked flags.
     */
    private void updateUIAfterCancel(JSONArray deleteResponse) {
        for (int i = mDeviceItemsList.size() - 1; i >= 0; i--) {
            DeviceItem devItem = mDeviceItemsList.get(i);
            for (int j = 0; j < deleteResponse.length(); j++) {
                try {

                    JSONObject curParsingDeviceJSON = deleteResponse.getJSONObject(j);
                    if (devItem.mDeviceId.equalsIgnoreCase(curParsingDeviceJSON.getString("device_id"))) {
                        mDeviceItemsList.remove(devItem);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A fresh array sized to the remaining list clears every checkmark and keeps its indexes
        // aligned with mDeviceItemsList.
        hmManageCloudStorageListAdapter.selectedList = new boolean[mDeviceItemsList.size()];
        prepare();
    }

    /**
     * Percentage of reply entries whose status is "success", ignoring case, using integer
     * division. Example: three entries with two successes gives 200/3 = 66. An entry missing
     * status counts toward the total but not as deleted. It uses deleteProgressDialog directly, so
     * showDeleteProgress must have created it.
     */
    private void updateProgressForDelete(JSONArray items) {
        int total = 0, deleted = 0;
        for(int i = 0; i < items.length(); ++i) {
            total++;
            try {
                if("success".equalsIgnoreCase(items.getJSONObject(i).getString("status")))
                    deleted++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"total="+total+" deleted="+deleted);
        deleteProgressDialog.setProgressForProgressBar((deleted*100)/total);
    }

    /**
     * Builds the view each time it is created, including after the detach/attach in
     * onConfigurationChanged. Fields such as the adapter and mDeviceListReceived persist, so data
     * that has already arrived is shown again instead of requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        setHasOptionsMenu(true);
        mContext = getActivity();
        View view = inflater.inflate(R.layout.activity_manage_cloud_storage, container,
                false);
        getActivity().setTitle(R.string.manage_cloud_storage);
        mDeviceListView = view.findViewById(R.id.cloudDeviceList);
        mDeleteView = view.findViewById(R.id.deleteButton);
        emptyListView = view.findViewById(R.id.emptyListView);
        selectAllCheckBox = view.findViewById(R.id.item_checkbox);
        selectAllView = view.findViewById(R.id.item_select_all_layout);
        // show loading until data is there
        if (!mDeviceListReceived) {
            showRestoreItemsProgressDialog();
        }
        dlgDismissHandler = new Handler();
        // If no list arrives within 120000 ms (two minutes), the loading dialog is closed and the
        // empty text is shown, so the screen does not stay blocked.
        dlgDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "dlgDismissHandler()");
                if (showRestoreDevicesProgress != null && showRestoreDevicesProgress.isShowing()) {
                    showRestoreDevicesProgress.dismiss();

                    // To display the text
                    emptyListView.setVisibility(View.VISIBLE);
                    mDeviceListView.setEmptyView(emptyListView);

                }
            }
        }, 120000);

        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Row position indexes selectedList directly, because the adapter was built from
                // mDeviceItemsList in the same order.
                hmManageCloudStorageListAdapter.selectedList[position] = !hmManageCloudStorageListAdapter.selectedList[position];
                updateSelectionMenu();
                hmManageCloudStorageListAdapter.notifyDataSetChanged();
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkNetworkStatusBeforeDeletingBackup();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Select-all toggle: if any row is unchecked, it checks all of them, otherwise it
                // clears all of them. Example: 3 of 5 checked gives all 5 checked, and 5 of 5
                // checked gives none checked.
                int totalCount = hmManageCloudStorageListAdapter.selectedList.length;
                int count = getCountChecked();

                if (totalCount > count) {
                    selectedAllStatus = true;
                } else {
                    selectedAllStatus = false;
                }
                selectAllCheckBox.setChecked(selectedAllStatus);
                for(int i = 0; i < totalCount; i++) {
                    hmManageCloudStorageListAdapter.selectedList[i] = selectedAllStatus;
                }

                hmManageCloudStorageListAdapter.notifyDataSetChanged();
                updateSelectionMenu();
            }
        });
        // A rebuilt view reuses the list that has already arrived.
        if (hmManageCloudStorageListAdapter != null) {
            mDeviceListView.setAdapter(hmManageCloudStorageListAdapter);
            selectAllView.setVisibility(View.VISIBLE);
            prepare();
        } else if (mDeviceListReceived) {
            emptyListView.setVisibility(View.VISIBLE);
        }
        final ActionBar settingsActionBar = getActivity().getActionBar();
        settingsActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.daynight_dark_theme_background)));
        return view;
    }

    /**
     * Enables selection in the list and refreshes the select-all checkbox
     * and the delete button according to the checked items.
     */

    private void prepare() {
        Log.d(TAG, "prepare() starts, ");
        hmManageCloudStorageListAdapter.selectionEnabled = true;
        hmManageCloudStorageListAdapter.notifyDataSetChanged();
        updateSelectionMenu();
    }

    /**
     * Swaps the action bar for a custom view with its own select-all checkbox. selectAllCheckBox
     * and selectAllView are reassigned, so updateSelectionMenu from then on drives this checkbox
     * instead of the one in the layout. The click logic matches the layout's select-all toggle.
     */
    public void changeActionBar(int currentState) {
        customizeActionBar();
        ActionBar mActionBar = getActivity().getActionBar();

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mCustomView = mInflater.inflate(R.layout.actionbar_checkbox_view,
                null);

        selectAllCheckBox = (CheckBox) mCustomView
                .findViewById(R.id.select_all_checkbox);
        selectAllView = mCustomView.findViewById(R.id.custom_layout);

        selectAllCheckBox.setOnClickListener(new View.OnClickListener()

        {

            @Override
            public void onClick(View view) {

                int totalCount = hmManageCloudStorageListAdapter.selectedList.length;
                int count = getCountChecked();

                if (totalCount > count) {
                    selectedAllStatus = true;
                } else {
                    selectedAllStatus = false;
                }

                selectAllCheckBox.setChecked(selectedAllStatus);
                for (int i = 0; i < totalCount; i++) {
                    hmManageCloudStorageListAdapter.selectedList[i] = selectedAllStatus;
                }
                hmManageCloudStorageListAdapter.notifyDataSetChanged();
                updateSelectionMenu();
            }
        });

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Syncs the select-all checkbox and the delete button with the checked count. With no adapter
     * both counts are 0, so select-all shows as checked and delete is disabled. Delete is enabled
     * only when at least one row is checked, and is dimmed to 0.4 alpha otherwise.
     */
    public void updateSelectionMenu() {
        int totalCount = 0;
        int checkedCount = 0;
        if(hmManageCloudStorageListAdapter != null && hmManageCloudStorageListAdapter.selectedList != null){
            totalCount = hmManageCloudStorageListAdapter.selectedList.length;
            checkedCount = getCountChecked();
        }
        Log.d(TAG, "updateSelectionMenu() starts ... totalCount : "+totalCount+" checkedCount : "+checkedCount);
        if (checkedCount == totalCount) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        if(checkedCount == 0 ) {
            mDeleteView.setEnabled(false);
            mDeleteView.setAlpha(0.4f);
        }else{
            mDeleteView.setEnabled(true);
            mDeleteView.setAlpha(1f);
        }
    }

    /**
     * Requires a non-null adapter; callers reach it only after the list has been built.
     */
    private int getCountChecked() {
        int count = 0;
        for(boolean flag : hmManageCloudStorageListAdapter.selectedList) {
            if(flag == true) {
                count++;
            }
        }
        return count;
    }

    private void showRestoreItemsProgressDialog() {
        Log.i(TAG, "showBackupItemsProgressDialog()");
        // A new loading dialog is created only when none is showing, so repeated calls do not
        // stack dialogs. It cannot be cancelled, so the user waits for the list or for the
        // timeout.
        if (showRestoreDevicesProgress == null || !showRestoreDevicesProgress.isShowing()) {
            showRestoreDevicesProgress = new CommonDialog(mContext, 0, 4, 0);
            showRestoreDevicesProgress.createDialog();
            showRestoreDevicesProgress.setMessage(getResources().getString(R.string.ss_loading_ing_abb));
            showRestoreDevicesProgress.setCanceledOnTouchOutside(false);
            showRestoreDevicesProgress.setCancelable(false);
        }
    }
    /**
     * Opens the delete progress dialog with the bar at 0, using the plural or singular message by
     * selection count. Its cancel button sends bnr_delete_cancel and replaces it with a cancelling
     * dialog. That dialog stays up until the receiver gets bnr_delete_cancel or bnr_delete_device.
     */
    private void showDeleteProgress() {
        Log.i(TAG, "showBackupItemsProgressDialog()");
        deleteProgressDialog = new CommonDialog(mContext, 0, 5, 2);
        deleteProgressDialog.createDialog();
        if (getNumberOfItemsSelected() > 1)
            deleteProgressDialog.setMessage(getResources().getString(R.string.info_delete_progress_multiple));
        else
            deleteProgressDialog.setMessage(getResources().getString(R.string.info_delete_progress_one));
        deleteProgressDialog.setProgressBarBgTint(R.color.progress_bg_color);
        deleteProgressDialog.setCanceledOnTouchOutside(false);
        deleteProgressDialog.setProgressForProgressBar(0);
        deleteProgressDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonToCancelDelete = new JSONObject();
                try {
                    jsonToCancelDelete.put("msgId", "bnr_delete_cancel");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "delete cancel JSONEXception occured, it is unexpected situation");
                }
                mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_DELETE_CANCEL, mDeviceId, 8003, jsonToCancelDelete.toString());
                //close this progress and show view for cancel deletion
                cancelDeleteDevicesProgress = new CommonDialog(mContext, 0, 4, 0);
                deleteProgressDialog.dismiss();
                cancelDeleteDevicesProgress.createDialog();
                cancelDeleteDevicesProgress.setMessage(getResources().getString(R.string.info_cancel_deletion));
                cancelDeleteDevicesProgress.setCanceledOnTouchOutside(false);
            }
        });

    }

    /**
     * For each reply entry it scans the list from the end and removes every item whose device_id
     * matches exactly, unless that entry's result is "failed", ignoring case. A JSONException
     * stops the remaining entries, but the selection is still reset and the view refreshed below.
     */
    private void updateUIAfterDelete(JSONArray deleteResponse) {
        try {
            for (int i = 0; i < deleteResponse.length(); ++i) {
                JSONObject deletedOBject = (JSONObject) deleteResponse.get(i);
                Log.d(TAG, "delete json " + deletedOBject.getString("device_id"));
                for (int j = mDeviceItemsList.size() - 1; j >= 0; --j) {
                    Log.d(TAG, "scan item at" + j + " " + mDeviceItemsList.get(j).mDeviceId);
                    if (deletedOBject.getString("device_id").equals(mDeviceItemsList.get(j).mDeviceId)) {
                        if (deletedOBject.getString("result").equalsIgnoreCase("failed")) {
                            continue;
                        }
                        Log.d(TAG, "delete item at" + j + " " + mDeviceItemsList.get(j).mDeviceId);
                        mDeviceItemsList.remove(j);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hmManageCloudStorageListAdapter.selectedList = new boolean[mDeviceItemsList.size()];
        prepare();
    }

    /**
     * Parsing is done by BackupUtils. A non-empty result creates a new adapter, logs the backup
     * count and enables selection. A null or empty result drops the adapter and shows the empty
     * text, so later selection handlers have no adapter to use.
     */
    private void updateUIAsPerResponse(String data) {

        mDeviceItemsList = BackupUtils.getBackupDeviceListFromJSON(data);
        if(mDeviceItemsList != null && mDeviceItemsList.size() > 0){
            SALogUtil.insertSALog("712", 7013L, "The total number of backups " + mDeviceItemsList.size());
            hmManageCloudStorageListAdapter = new HMManageCloudStorageListAdapter(mContext, mDeviceItemsList);
            mDeviceListView.setAdapter(hmManageCloudStorageListAdapter);
            selectAllView.setVisibility(View.VISIBLE);
            prepare();
        } else{
            hmManageCloudStorageListAdapter = null;
            emptyListView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Requests the device list once per fragment instance, before any view exists, so the reply
     * may arrive before or after onCreateView. The receiver is registered with a permission, so
     * only senders that hold it can deliver. It stays registered until onDestroy, across view
     * rebuilds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        if(mDeviceId==null){
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }

        JSONObject jsonToRequestDeviceData = new JSONObject();
        try {
            jsonToRequestDeviceData.put("msgId","bnr_restore_get_devices_list_info");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_RESTORE_GET_DEVICES_LIST_INFO,mDeviceId, 8003,jsonToRequestDeviceData.toString());
        // Registering broadcast

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.hostmanager.SYSTEM_SCLOUD_RESTORE_THROUGH_GEAR");
        getActivity().registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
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
     * Clears the timeout and the loading dialog before unregistering. An IllegalArgumentException,
     * thrown when the receiver is not registered, is logged and ignored.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (dlgDismissHandler != null)
            dlgDismissHandler.removeCallbacksAndMessages(null);
        if (showRestoreDevicesProgress != null && showRestoreDevicesProgress.isShowing()){
            showRestoreDevicesProgress.dismiss();
            showRestoreDevicesProgress = null;
        }
        try {
            if (mReceiver != null) {
                Log.d(TAG, "inside onPause() unregister the receiver");
                getActivity().unregisterReceiver(mReceiver);
            }
        }catch (IllegalArgumentException e) {
            Log.d(TAG, "catching IllegalArgumentException in onDestroy()");
            e.printStackTrace();
        }
        mContext = null;
        super.onDestroy();
    }

    /**
     * Detaching and reattaching destroys and rebuilds only the view, through onCreateView, while
     * the fragment keeps its fields. commitAllowingStateLoss lets the commit proceed even after
     * the state has been saved.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-layout in place by detaching and reattaching this fragment
        getFragmentManager().beginTransaction().detach(this).attach(this)
                .commitAllowingStateLoss();

    }

    @Override
    protected void customizeActionBar() {
        super.customizeActionBar();

        mActionBarHelper.setActionBarTitle(R.string.manage_cloud_storage);

    }

    /**
     * Three outcomes: when a data-connection prompt is needed it is shown, with OK going on to
     * confirmation and Retry checking again. When BNR is allowed it goes straight to confirmation.
     * Otherwise a no-Wi-Fi toast is shown and nothing is sent.
     */
    private void checkNetworkStatusBeforeDeletingBackup(){
        boolean canDoRestore = DataConnectionDialog.canDisplayBNRActivity(mContext);
        boolean needToDisplayDataConnectDialog = DataConnectionDialog.needToDisplayDataConnectionDialog(mContext);

        if (needToDisplayDataConnectDialog) {
            mDataConnectionDialog = new DataConnectionDialog(mContext);
            mDataConnectionDialog.setOnOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAndDelete();
                }
            });
            mDataConnectionDialog.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetworkStatusBeforeDeletingBackup();
                }
            });
            mDataConnectionDialog.showDataConnectionDialog();
        } else if (canDoRestore) {
            confirmAndDelete();
        } else {
            String msg = getResources().getString(R.string.cloud_nowifi_error_restore);
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The message uses the plural resource with the selected count, so one item and several items
     * read differently. Only OK starts the deletion; cancel just closes the dialog.
     */
    private void confirmAndDelete() {
        final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 4);
        commonDialog.createDialog();

        int numOfselected = getNumberOfItemsSelected();
        int qDeleteId = R.plurals.delete_backup_item;

        commonDialog.setMessage(getActivity().getResources().getQuantityString(qDeleteId, numOfselected, numOfselected));
        commonDialog.setTextToCancelBtn(mContext.getString(R.string.cancel));
        commonDialog.setOkBtnEnable(true);
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processDelete();
                commonDialog.dismiss();
            }
        });
    }

    /**
     * Collects the device-id JSON of each checked row by index into mDeviceItemsList, which relies
     * on selectedList being aligned with that list. It sends them in one bnr_delete_device message
     * and then opens the progress dialog that later replies update.
     */
    private void processDelete(){
        JSONArray jsonSelectedDevices = new JSONArray();
        for (int i = 0; i < hmManageCloudStorageListAdapter.selectedList.length; i++) {
            Log.d(TAG, " " + i + " " + hmManageCloudStorageListAdapter.selectedList[i]);
            if (hmManageCloudStorageListAdapter.selectedList[i]) {
                jsonSelectedDevices.put(mDeviceItemsList.get(i).getDeviceIdJSSON());
            }
        }
        SALogUtil.insertSALog("713", 7012L, "Delete", "" +jsonSelectedDevices.length());
        Log.d(TAG, "onOptionsItemSelected() data count to delete : " + jsonSelectedDevices.length());
        JSONObject jsonToDeleteDevices = new JSONObject();
        try {
            jsonToDeleteDevices.put("msgId", "bnr_delete_device");
            jsonToDeleteDevices.put("data", jsonSelectedDevices);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "onOptionsItemSelected() JSONEXception occured, it is unexpected situation");
        }
        mHostManagerInterface.sendJSONDataFromApp(GlobalConst.BNR_DELETE_DEVICE, mDeviceId, 8003, jsonToDeleteDevices.toString());
        showDeleteProgress();
    }
    /**
     * Counts the same checked flags as getCountChecked; it is used for message wording and plural
     * choice.
     */
    private int getNumberOfItemsSelected() {
        int ln = hmManageCloudStorageListAdapter.selectedList.length;
        int numberOfItemsSelected = 0;
        for (int i = 0; i < ln; ++i) {
            numberOfItemsSelected += hmManageCloudStorageListAdapter.selectedList[i] ? 1 : 0;
        }
        return numberOfItemsSelected;
    }

    @Override
    public void closeScreen() {
        getActivity().finish();
    }

    /**
     * Finishes the host activity and returns true to mark the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        Log.d(TAG,"onBackPressed() starts : ");
        getActivity().finish();
        return true;
    }
}
