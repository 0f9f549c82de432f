/*
 * Shows one blocking dialog for an eSIM notification action while the activity itself stays
 * invisible, and finishes when that dialog goes away. For TURN_ON_NETWORK it waits for the host
 * manager connection, then looks up the profile and shows a non-cancelable progress dialog. It
 * then sends an enable request and registers its handler as the activation-setup listener. Message
 * 6106, a disconnect broadcast, or destruction then dismisses the dialog and clears that listener.
 * For SHOW_ACTIVATING_MESSAGE it shows the activating popup and finishes on dismissal. The dialog
 * field is shared by the handler, the receiver and the lifecycle methods.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;

import java.lang.ref.WeakReference;

public class TransparentBackgroundDialogActivity extends Activity {

    private static final String TAG = TransparentBackgroundDialogActivity.class.getSimpleName();

    private CommonDialog mPrgDialog;
    /**
     * Both are created in the constructor so they exist before onCreate registers them; each
     * reaches back into this activity's dialog field.
     */
    private final EsimMessageHandler mEsimMessageHandler;
    private final BroadcastReceiver mReceiver;
    private String mDeviceId;

    /**
     * Static with a WeakReference so a queued message does not keep a finished activity alive;
     * once the activity is collected, messages are only logged and dropped.
     */
    private static class EsimMessageHandler extends Handler {
        private final WeakReference<TransparentBackgroundDialogActivity> mActivity;

        EsimMessageHandler(TransparentBackgroundDialogActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TransparentBackgroundDialogActivity activity = mActivity.get();

            if (activity == null) {
                EsimLog.d(TAG, "EsimMessageHandler::handleMessage() - activity is null");
            } else {
                EsimLog.d(TAG, "EsimMessageHandler::handleMessage() - msg : " + msg.what);
                switch (msg.what) {
                    // 6106 is the only code acted on, and only while a progress dialog exists: the
                    // setup listener is cleared, the dialog dismissed and the activity finished.
                    case 6106:
                        if (activity.mPrgDialog != null) {
                            HostManagerInterface.getInstance().setESimActivationSetupListener(null);

                            activity.mPrgDialog.dismiss();
                            activity.mPrgDialog = null;
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public TransparentBackgroundDialogActivity() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Closes the dialog the same way as message 6106, but finishes even when no dialog
                // is showing.
                if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                    EsimLog.d(TAG, "onReceive() - Gear Disconnected");
                    if (mPrgDialog != null) {
                        HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                        mPrgDialog.dismiss();
                        mPrgDialog = null;
                    }
                    finish();
                }
            }
        };

        mEsimMessageHandler = new EsimMessageHandler(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EsimLog.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        mDeviceId =  intent.getStringExtra("deviceid");

        // An unknown action or missing or empty profile_id finishes at once, but the receiver is
        // still registered below, so onDestroy's unregisterReceiver always has a matching
        // registration.
        if (!handleAction(intent)) {
            this.finish();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Only senders holding this host manager permission can deliver the disconnect broadcast.
        registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);

        if (mPrgDialog != null) {
            HostManagerInterface.getInstance().setESimActivationSetupListener(null);
            // Detaching the dismiss listener first keeps its finish() and field reset from running
            // during teardown; the cleanup is done directly here instead.
            mPrgDialog.setOnDismissListener(null);
            mPrgDialog.dismiss();
            mPrgDialog = null;
        }
    }

    /**
     * Returns true when the action is accepted; for TURN_ON_NETWORK this is decided before the
     * profile lookup, which runs later and finishes the activity itself if the profile is unknown.
     */
    boolean handleAction(Intent intent) {
        EsimLog.d(TAG, "handleAction() - action : " + intent.getAction());

        boolean result = false;

        if ("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.TURN_ON_NETWORK".equals(intent.getAction())) {
            if (!intent.hasExtra("profile_id")) {
                EsimLog.d(TAG, "handleAction() - no profileId parameter");
            } else {
                final String profileId = intent.getStringExtra("profile_id");
                // A profile_id extra that is present but null or empty is rejected, e.g.
                // profile_id="" logs an error and returns false.
                if (TextUtils.isEmpty(profileId)) {
                    EsimLog.e(TAG, "handleAction() - wrong profileId : " + profileId);
                } else {

                    // The lookup and enable request wait until the host manager is connected, so
                    // result becomes true before this runnable has run.
                    eSIMUtil.runWithHostManagerConnected(TransparentBackgroundDialogActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            ProfileInfo profileInfo = eSIMUtil.getProfile(mDeviceId, profileId);
                            if (profileInfo == null) {
                                EsimLog.e(TAG, "handleAction() - wrong profileId : " + profileId);
                                finish();
                            } else {
                                EsimLog.d(TAG, "handleAction() - target profileId : " + profileId);

                                // Any dialog already shown is dismissed before being replaced, so
                                // two are never stacked.
                                if (mPrgDialog != null) {
                                    mPrgDialog.dismiss();
                                }

                                mPrgDialog = new CommonDialog(TransparentBackgroundDialogActivity.this, 0, 4, 0);
                                mPrgDialog.createDialog();
                                mPrgDialog.setMessage(getString(R.string.enabling_network, profileInfo.getCarrierName()));
                                mPrgDialog.setCanceledOnTouchOutside(false);
                                mPrgDialog.setCancelable(false);
                                // Every dismissal but the one in onDestroy ends here, which
                                // clears the listener and finishes the activity.
                                mPrgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        mPrgDialog = null;
                                        HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                                        finish();
                                    }
                                });
                                eSIMUtil.sendEnableProfileRequest(mDeviceId, profileId, false);
                                // Registering the handler lets message 6106 close this dialog;
                                // each close path sets the listener back to null.
                                HostManagerInterface.getInstance().setESimActivationSetupListener(mEsimMessageHandler);
                            }
                        }
                    });

                    result = true;
                }
            }
        } else if ("com.samsung.android.hostmanager.eSimManager.notification.EsimNotification.SHOW_ACTIVATING_MESSAGE".equals(intent.getAction())) {
            // The popup is not kept in mPrgDialog, so the disconnect receiver only finishes the
            // activity and onDestroy leaves the popup untouched.
            eSIMUtil.showActivatingPopup(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            result = true;
        } else {
            EsimLog.d(TAG, "handleAction() - no defined action.");
        }

        return result;
    }
}
