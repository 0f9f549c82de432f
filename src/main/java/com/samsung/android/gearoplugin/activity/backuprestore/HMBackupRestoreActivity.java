/*
 * Shows and records when the watch's data was last backed up to and restored from the phone.
 * Clicks on the two rows only send requests to the host manager. The outcome arrives later, a
 * backup as a broadcast and a restore as a handler message, and each success stores the current
 * time under a key that carries the device id. The receiver and handler are attached in onResume
 * and detached in onPause, so outcomes that arrive while the screen is paused are not recorded
 * here.
 */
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

/**
 * Backup and restore on the phone, for watches without cloud backup: "Back up" asks the host
 * manager to back the watch's data up on the phone; "Restore" asks it to put the last backup back.
 * The times of the last backup and restore (when the host manager reports them complete) are kept
 * in the shared preferences and shown under each row.
 */
public class HMBackupRestoreActivity extends BaseFragment {
    public static final String TAG = HMBackupRestoreActivity.class.getSimpleName();
    /**
     * One preference file holds the times of every watch, told apart by the device id appended to
     * each key after an underscore.
     */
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
            // A backup completion without the LAST_BACKUP_TIME extra stores nothing; the time
            // saved is the phone's clock at receipt, not the extra's value.
            if (Constants.ACTION_SYSTEM_BACKUP_COMPLETE.equals(action) && intent.hasExtra("LAST_BACKUP_TIME")) {
                saveTime(Constants.SHARED_PREF_BACKUP_TIME);
            }
            updateView();
            // Set after updateView so the failure text replaces the restore time it just wrote;
            // the stored restore time is left as it was.
            if (Constants.ACTION_SYSTEM_RESTORE_FAILED.equals(action)) {
                mRestoreTime.setText(R.string.status_couldnt_restore_data);
            }
        }
    };

    /** The host manager's restore messages: RESTORE_COMPLETE once the backup is back on the watch. */
    private final Handler mRestoreHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only RESTORE_COMPLETE is acted on; the time is saved before updateView so the label
            // shows the new restore.
            if (msg.what == HostManagerInterface.RESTORE_COMPLETE) {
                saveTime(Constants.SHARED_PREF_RESTORE_TIME);
                updateView();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Read once per view creation; every request and preference key uses this id, so the
        // screen follows the watch connected at that moment.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        View v = inflater.inflate(R.layout.activity_backup_restore, container, false);
        mBackupTime = (TextView) v.findViewById(R.id.backup_last_time);
        mRestoreTime = (TextView) v.findViewById(R.id.restore_last_time);
        mRestoreLayout = v.findViewById(R.id.restore_layout);
        v.findViewById(R.id.backup_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "backup clicked");
                // Only starts the backup; the label changes when ACTION_SYSTEM_BACKUP_COMPLETE
                // reaches the receiver.
                HostManagerInterface.getInstance().onSystemBackupRequest(mDeviceId, Constants.SYSTEM_BACKUP_LOCAL);
            }
        });
        mRestoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "restore clicked");
                HostManagerInterface.getInstance().startSystemRestore(mDeviceId, Constants.SYSTEM_BACKUP_LOCAL);
            }
        });
        // Fills the labels before the first resume; onResume refreshes them again after
        // registering.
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
        HostManagerInterface.getInstance().setRestoreListener(mRestoreHandler);
        updateView();
    }

    @Override
    public void onPause() {
        // Detached before the receiver is unregistered; unregistering a receiver that is not
        // registered throws, so onPause relies on the registration made in onResume.
        HostManagerInterface.getInstance().setRestoreListener(null);
        mContext.unregisterReceiver(mReceiver);
        super.onPause();
    }

    private void saveTime(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, while updateView reads the in-memory preferences,
        // so the new time shows at once.
        pref.edit().putLong(key + "_" + mDeviceId, System.currentTimeMillis()).apply();
    }

    private void updateView() {
        // Returns quietly when called before onCreateView has set the context and labels.
        if (mContext == null || mBackupTime == null) {
            return;
        }
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long backup = pref.getLong(Constants.SHARED_PREF_BACKUP_TIME + "_" + mDeviceId, 0);
        long restore = pref.getLong(Constants.SHARED_PREF_RESTORE_TIME + "_" + mDeviceId, 0);
        // A stored 0 (never saved) shows the "never" text; otherwise the time is shown in the
        // phone's date format, a space, then its time format.
        mBackupTime.setText(backup == 0 ? mContext.getString(R.string.backup_restore_never)
                : DateFormat.getDateFormat(mContext).format(backup) + " " + DateFormat.getTimeFormat(mContext).format(backup));
        mRestoreTime.setText(restore == 0 ? mContext.getString(R.string.backup_restore_never)
                : DateFormat.getDateFormat(mContext).format(restore) + " " + DateFormat.getTimeFormat(mContext).format(restore));
    }
}
