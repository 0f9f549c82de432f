package com.samsung.android.gearoplugin.activity.backuprestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.constant.Constants;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup and restore on the phone, for watches without cloud backup: "Back up" asks the watch to
 * start its backup (bnr_backup_start), whose answers come back as message 8002; "Restore" asks the
 * host manager to put the last backup back. The times of the last backup (when the watch answers
 * the start request without error) and restore are kept in the shared preferences and shown under
 * each row.
 */
public class HMBackupRestoreActivity extends BaseFragment {
    public static final String TAG = HMBackupRestoreActivity.class.getSimpleName();
    static final String PREF_NAME = "backup_restore_pref";

    private Context mContext;
    private String mDeviceId;
    private TextView mBackupTime;
    private TextView mRestoreTime;
    private View mRestoreLayout;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (Constants.ACTION_SYSTEM_BACKUP_COMPLETE.equals(action)) {
                saveTime(Constants.SHARED_PREF_BACKUP_TIME);
            }
            updateView();
        }
    };

    /** The watch's answers to the backup requests: a JSON array whose first item names the request. */
    private final Handler mBackupHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject answer = new JSONArray(msg.getData().getString("backup_items")).getJSONObject(0);
                Log.d(TAG, "backup answer " + answer);
                if ("bnr_backup_start".equals(answer.optString("msgId")) && answer.optInt("error_code", 0) == 0) {
                    saveTime(Constants.SHARED_PREF_BACKUP_TIME);
                    updateView();
                }
            } catch (JSONException | NullPointerException e) {
                Log.e(TAG, "unreadable backup answer " + e);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        View v = inflater.inflate(R.layout.activity_backup_restore, container, false);
        mBackupTime = (TextView) v.findViewById(R.id.backup_last_time);
        mRestoreTime = (TextView) v.findViewById(R.id.restore_last_time);
        mRestoreLayout = v.findViewById(R.id.restore_layout);
        v.findViewById(R.id.backup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "backup clicked");
                HostManagerInterface.getInstance().startBackup(mDeviceId, null);
            }
        });
        mRestoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "restore clicked");
                HostManagerInterface.getInstance().startSystemRestore(mDeviceId, Constants.SYSTEM_BACKUP_LOCAL);
                saveTime(Constants.SHARED_PREF_RESTORE_TIME);
                updateView();
            }
        });
        updateView();
        return v;
    }

    @Override
    protected void customizeActionBar() {
        mActionBarHelper.setActionBarTitle(R.string.backup_restore_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Constants.ACTION_SYSTEM_BACKUP_COMPLETE);
        filter.addAction(Constants.ACTION_SYSTEM_RESTORE_FAILED);
        // The host manager sends these from the app's other process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        HostManagerInterface.getInstance().setBackupHandlerListener(mBackupHandler);
        updateView();
    }

    @Override
    public void onPause() {
        HostManagerInterface.getInstance().setBackupHandlerListener(null);
        mContext.unregisterReceiver(mReceiver);
        super.onPause();
    }

    private void saveTime(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(key + "_" + mDeviceId, System.currentTimeMillis()).apply();
    }

    private void updateView() {
        if (mContext == null || mBackupTime == null) {
            return;
        }
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long backup = pref.getLong(Constants.SHARED_PREF_BACKUP_TIME + "_" + mDeviceId, 0);
        long restore = pref.getLong(Constants.SHARED_PREF_RESTORE_TIME + "_" + mDeviceId, 0);
        mBackupTime.setText(backup == 0 ? mContext.getString(R.string.backup_restore_never)
                : DateFormat.getDateFormat(mContext).format(backup) + " " + DateFormat.getTimeFormat(mContext).format(backup));
        mRestoreTime.setText(restore == 0 ? mContext.getString(R.string.backup_restore_never)
                : DateFormat.getDateFormat(mContext).format(restore) + " " + DateFormat.getTimeFormat(mContext).format(restore));
        // Restore is offered only once there is a backup to restore.
        mRestoreLayout.setEnabled(backup != 0);
    }
}
