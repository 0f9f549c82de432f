/*
 * Runs a transfer of tracks to a connected device. A connecting dialog appears at once, and the
 * host manager is queried asynchronously. Depending on the connection type, the activity either
 * shows a message and closes, or resolves track ids from the launching intent (a single share, a
 * multiple share, or ACTION_MANUAL_SEND) and starts a manual send. While resumed, a send callback
 * dismisses the dialog on the first progress report. Broadcast receivers close the screen on
 * device disconnect or on a "samusictransfer_FINISHED" broadcast. onResume also closes it when
 * nothing is being sent and the dialog is gone.
 */
package com.samsung.accessory.goproviders.samusictransfer;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceConnectionReceiver;
import com.samsung.accessory.goproviders.samusictransfer.list.SendFragment;
import com.samsung.accessory.goproviders.samusictransfer.service.CHostManagerHelper;
import com.samsung.accessory.goproviders.samusictransfer.service.ICoreTransferService;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MediaDbUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.SAMTransferLogUtil;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;

import java.util.ArrayList;

public class SendActivity extends BaseActivity {

    private static final String TAG = SendActivity.class.getSimpleName();

    /**
     * Callers using this action pass the track ids as a long[] in "extra_send_track_ids".
     */
    public static final String ACTION_MANUAL_SEND =
            "com.samsung.accessory.goproviders.samusictransfer.MANUAL_SEND";
    /**
     * Same string values as Intent.ACTION_SEND and Intent.ACTION_SEND_MULTIPLE, so shares from
     * other apps are matched here.
     */
    private static final String ACTION_SEND = "android.intent.action.SEND";
    private static final String ACTION_SEND_MULTIPLE = "android.intent.action.SEND_MULTIPLE";

    /**
     * Both receivers are registered at the end of onCreate and unregistered in onDestroy; their
     * listeners only call finish().
     */
    private final DeviceConnectionReceiver mDeviceConnectionReceiver =
            new DeviceConnectionReceiver();
    private final FinishedReceiver mFinishedReceiver = new FinishedReceiver();
    /**
     * Added as lifecycle callbacks in onCreate and removed in onDestroy.
     */
    private GearMessageReceiver mGearMessageReceiver;

    private ProgressDialog mProgressDialog;

    private CHostManagerHelper mCHostManagerHelper;

    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        SAMTransferLogUtil.insertSALog("409");

        mGearMessageReceiver = new GearMessageReceiver(this);
        addActivityLifeCycleCallbacks(mGearMessageReceiver);

        // Shown before the layout is set, and it stays up until the first progress callback, user
        // cancel, or onDestroy.
        mProgressDialog = new TransferProgressDialog(this);
        mProgressDialog.show();

        setContentView(R.layout.music_transfer_activity_send);

        // Prepare ActionBar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.music_transfer_action_bar_title);
        View view = actionBar.getCustomView();
        TextView titleText = (TextView) view.findViewById(R.id.title);

        final Context context = getApplicationContext();
        String deviceName = UiUtils.getGearName(context);
        // The title string depends on whether the stored device name is a watch name.
        titleText.setText(UiUtils.isWatchString(deviceName)
                    ? R.string.add_tracks : R.string.music_transfer_tracks_actionbar);

        mCHostManagerHelper = new CHostManagerHelper(context);
        // The listener runs later, so the intent is read when the host manager answers, not during
        // onCreate.
        mCHostManagerHelper.getHostManagerAsync(new CHostManagerHelper.OnGetCHostManagerListener() {
            @Override
            public void onResult(ICHostManagerInterface hostManager) {
                int which = mCHostManagerHelper.getConnectedType(hostManager);
                int resId = -1;
                // Types -1, 2 and 3 each map to a message and close the screen; any other type
                // leaves resId at -1 and goes on to send.
                switch (which) {
                    case -1:
                        resId = R.string.try_again_later;
                        break;

                    case 2:
                        resId = R.string.remotely_conntected_to_gear;
                        break;

                    case 3:
                        resId = R.string.power_saving_mode_on_gear;
                        break;
                }

                if (resId != -1) {
                    iLog.d(TAG, "onResult - type:" + which);
                    Toast.makeText(SendActivity.this, resId, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Intent intent = getIntent();
                    // Without an intent nothing is sent, and the dialog stays until the user
                    // cancels it.
                    if (intent == null) {
                        return;
                    }

                    String action = intent.getAction();
                    Bundle bundle;
                    long[] audioIds = null;
                    if (ACTION_SEND.equals(action)) {
                        bundle = intent.getExtras();
                        if (bundle == null || !bundle.containsKey(Intent.EXTRA_STREAM)) {
                            return;
                        }

                        Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                        long audioId = MediaDbUtils.getAudioId(context, uri);
                        // An id of 0 means the URI lookup found nothing, so the file path taken
                        // from the URI is looked up instead and the first result used.
                        if (audioId == 0) {
                            String[] data = { uri.getPath() };
                            audioId = MediaDbUtils.getAudioIds(context, data)[0];
                        }
                        audioIds = new long[] { audioId };
                    } else if (ACTION_SEND_MULTIPLE.equals(action)) {
                        bundle = intent.getExtras();
                        if (bundle == null || !bundle.containsKey(Intent.EXTRA_STREAM)) {
                            return;
                        }

                        ArrayList<Uri> uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
                        audioIds = MediaDbUtils.getAudioIds(context, uris);
                        // Only the first id is tested; if it is 0, every URI is re-resolved by its
                        // path and the whole array replaced.
                        if (audioIds[0] == 0) {
                            String[] data = new String[uris.size()];
                            int index = 0;
                            for (Uri uri : uris) {
                                data[index++] = uri.getPath();
                            }
                            audioIds = MediaDbUtils.getAudioIds(context, data);
                        }
                    } else if (ACTION_MANUAL_SEND.equals(action)) {
                        // The ids come straight from the caller; if the extra is absent this is
                        // null and nothing is sent.
                        audioIds = intent.getLongArrayExtra("extra_send_track_ids");
                    }

                    iLog.d(TAG, "onResult - action:" + action + ", trackIds:"
                            + (audioIds != null ? audioIds.length : 0));
                    if (audioIds != null) {
                        // Same order as SearchActivity.send(): the transfer table is emptied
                        // before the manual send starts.
                        getContentResolver().delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);
                        ServiceSendUtils.sendFilesManual(context, audioIds);
                    }
                }
           }
        });

        // Replaced on every onCreate, including recreation, under SendFragment.TAG.
        getFragmentManager().beginTransaction()
                            .replace(R.id.list_content, new SendFragment(), SendFragment.TAG)
                            .commit();

        // Disconnection and finish listeners
        mDeviceConnectionReceiver.setOnDeviceDisconnectListener(
                new DeviceConnectionReceiver.OnDeviceDisconnectListener() {
                    @Override
                    public void onDisconnected() {
                        finish();
                    }
                });
        mFinishedReceiver.setOnFinishedListener(new FinishedReceiver.OnFinishedListener() {
            @Override
            public void onFinished() {
                finish();
            }
        });

        // Connection updates go to a receiver whose listener closes this screen on disconnect.
        registerReceiver(mDeviceConnectionReceiver,
                new IntentFilter("com.samsung.android.uhm.db.CONNECTION_UPDATED"));
        registerReceiver(mFinishedReceiver, new IntentFilter("samusictransfer_FINISHED"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so progress reaches this screen only while
        // it is in front.
        ServiceSendUtils.registerSendFilesCallback(this, mSendFilesCallback);

        int sendState = TransferPreferenceUtils.getSendState(this);
        // While the dialog is still up the screen stays open; once it is gone and the stored send
        // state is NONE, there is no transfer to show, so the screen closes.
        if (sendState == TransferPreferenceUtils.SendState.NONE && !mProgressDialog.isShowing()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        ServiceSendUtils.unregisterSendFilesCallback(this, mSendFilesCallback);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to a
        // destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        unregisterReceiver(mDeviceConnectionReceiver);
        unregisterReceiver(mFinishedReceiver);

        removeActivityLifeCycleCallbacks(mGearMessageReceiver);

        mCHostManagerHelper.release();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal Class
    ///////////////////////////////////////////////////////////////////////////
    private static class TransferProgressDialog extends ProgressDialog {
        private TransferProgressDialog(Context context) {
            super(context);

            String deviceName = UiUtils.getGearName(context);
            setMessage(context.getString(UiUtils.isWatchString(deviceName)
                            ? R.string.connecting_to_watch : R.string.connecting_to_gear));
            setCancelable(true);
            setCanceledOnTouchOutside(false);

            final Drawable drawable = context.getResources().getDrawable(R.drawable.progress_spinner);
            setIndeterminateDrawable(drawable);
        }
    }

    private final ICoreTransferService.IServiceSendFilesCallback mSendFilesCallback =
                            new ICoreTransferService.IServiceSendFilesCallback() {
        @Override
        public void onProgress(String filePath, int percent, int sentCnt, int totalCnt) {
            // Only the first progress report dismisses; later reports find the dialog hidden and
            // do nothing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onCompleted(int successCount, int totalCount, int result) {
            // not used
        }
    };
}
