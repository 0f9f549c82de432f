/*
 * Launches an activity in another installed app on behalf of a remote device, taking the target
 * package, class, app id and data from intent extras. If the host manager is not yet available, it
 * connects first and sends the intent from the connection callback. The outcome goes back through
 * sendIntentRes as a status string plus an ERROR_CODE ordinal. When a reply is requested, the
 * target is started for a result and onActivityResult reports it; otherwise the activity finishes
 * right after launching. onDestroy disconnects only a connection this activity opened itself.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

public class CommonSendingIntentActivity extends Activity{

    private static String TAG = CommonSendingIntentActivity.class.getSimpleName();

    /**
     * Sent as ordinal(), so the declared order fixes the numbers the remote side receives:
     * ERROR_NONE 0, ERROR_PACKAGE_NAME 1, ERROR_CLASS_NAME 2, ERROR_USER_CANCEL 3. Reordering or
     * inserting constants changes them.
     */
    public enum ERROR_CODE {
        ERROR_NONE,
        ERROR_PACKAGE_NAME,
        ERROR_CLASS_NAME,
        ERROR_USER_CANCEL
    }

    /**
     * Device id, package, class, app id and extra data come from intent extras in onCreate; an
     * absent extra leaves its field null.
     */
    private String mDeviceId        = null;
    private String mHostPackageName = null;
    private String mHostClassName   = null;
    private String mRemoteAppId     = null;
    private String mRemoteClassName = null;
    private String mExtraData       = null;
    /**
     * Chooses between starting the target for a result and waiting, or starting it in a new task
     * and finishing at once.
     */
    private boolean mReplyRequested = false;
    /**
     * True only when this activity started the host-manager connection, so onDestroy disconnects
     * only in that case.
     */
    private boolean mIsConnectedHostmanagerFromHere = false;
    /**
     * Request code that onActivityResult matches to recognise the target's reply.
     */
    private static final int REQUEST_CODE_SEND_INTENT_TO_3RD_PARTY = 1991;
    /**
     * Set once a response has gone out, so the launch-failure and activity-result paths each send
     * only if nothing was sent yet.
     */
    private boolean mIsSentRes = false;

    public HostManagerInterface mHostManagerInterface;

    @Override
        protected void onCreate(Bundle arg0) {
            super.onCreate(arg0);
            Log.d(TAG, "onCreate");
            // Locks phones to portrait; tablets keep the default orientation.
            if (!HostManagerUtils.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (getWindow() != null) {
                // Lets the activity appear over the lock screen and dismiss a non-secure keyguard.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
            Intent intent = getIntent();
            if (intent.hasExtra("device_id")) {
                mDeviceId = intent.getStringExtra("device_id");
            }
            if (intent.hasExtra("host_package_name")) {
                mHostPackageName = intent.getStringExtra("host_package_name");
            }
            if (intent.hasExtra("host_class_name")) {
                mHostClassName = intent.getStringExtra("host_class_name");
            }
            if (intent.hasExtra("remote_app_id")) {
                mRemoteAppId = intent.getStringExtra("remote_app_id");
            }
            if (intent.hasExtra("extra_data")) {
                mExtraData = intent.getStringExtra("extra_data");
            }
            if (intent.hasExtra("reply_requested")) {
                mReplyRequested = intent.getBooleanExtra("reply_requested", false);
            }
            // With the host manager available, the intent goes out now. Otherwise it is sent from
            // the connection callback, and the flag records that this activity owns the
            // connection.
            if (BaseHostManagerInterface.getObject() != null
                    && BaseHostManagerInterface.getObject().IsAvailable()) {
                mHostManagerInterface = HostManagerInterface.getInstance();
                sendIntent();
            } else {
                mIsConnectedHostmanagerFromHere = true;
                connectHostManager();
            }
        }

    private void sendIntent() {
        // A missing or uninstalled package is answered with failure and ERROR_PACKAGE_NAME, and
        // the activity finishes without launching.
        if (mHostPackageName != null && HostManagerUtils.isExistPackage(this, mHostPackageName)) {
            try {
                Intent i = new Intent();
                // A new task is used only when no reply is wanted, because the platform returns
                // RESULT_CANCELED at once to an activity started for a result into a new task.
                if (!mReplyRequested) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                // A null class name is thrown as ActivityNotFoundException. It then takes the same
                // path as an unexported or unresolvable activity, answered with ERROR_CLASS_NAME.
                if (mHostClassName == null) {
                    throw new ActivityNotFoundException("No host class name");
                }
                ComponentName component = new ComponentName(mHostPackageName, mHostClassName);
                if (!isExportedActivity(component)) {
                    throw new ActivityNotFoundException("Activity not exported: " + component);
                }
                i.setComponent(component);
                // The target receives the remote device id, app id and extra data under remote_*
                // keys.
                i.putExtra("remote_device_id", mDeviceId);
                i.putExtra("remote_app_id", mRemoteAppId);
                i.putExtra("remote_extra_data", mExtraData);
                // With a reply requested, this activity stays open until onActivityResult answers
                // the remote side.
                if (mReplyRequested) {
                    startActivityForResult(i, REQUEST_CODE_SEND_INTENT_TO_3RD_PARTY);
                } else {
                    startActivity(i);
                    finish();
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                if(!mIsSentRes){
                    mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, "", "failure",
                            ERROR_CODE.ERROR_CLASS_NAME.ordinal());
                    mIsSentRes=true;
                }
                finish();
            }
        } else {
            mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, "", "failure",
                    ERROR_CODE.ERROR_PACKAGE_NAME.ordinal());
            finish();
        }
    }

    /**
     * Looks the component up with no flags; an unknown component, or one not exported, yields
     * false.
     */
    private boolean isExportedActivity(ComponentName component) {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void connectHostManager() {
        Log.d(TAG, "gearoplugin connectHostManager");
        // The callback is queued before init starts connecting, so it is in place to fetch the
        // interface and send the intent.
        HostManagerInterface.getInstance().addConnCallbackToQ(new BaseHostManagerInterface.OnConnectedCb() {
            @Override
            public void onConnected() {
                mHostManagerInterface = HostManagerInterface.getInstance();
                sendIntent();
            }
        }, 0);
        HostManagerInterface.getInstance().init(this);
    }

    @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE_SEND_INTENT_TO_3RD_PARTY) {
                switch (resultCode) {
                    case RESULT_OK:
                        // Stays null when the result has no data intent or no remote_extra_data.
                        String extraData = null;
                        // pass response back to gear2
                        if (data != null && data.hasExtra("remote_extra_data")) {
                            Log.d(TAG, "onActivityResult()::extra_data = " + data.getStringExtra("remote_extra_data"));
                            extraData = data.getStringExtra("remote_extra_data");
                        }
                        if(!mIsSentRes && mHostManagerInterface!=null){
                            mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, extraData, "success",
                                    ERROR_CODE.ERROR_NONE.ordinal());
                            mIsSentRes=true;
                        }
                        finish();
                        break;
                    // A target that finishes without setting a result also lands here, and is
                    // answered with failure and ERROR_USER_CANCEL.
                    case RESULT_CANCELED:
                        Log.d(TAG, "onActivityResult()::RESULT_CANCELD");
                        if(!mIsSentRes && mHostManagerInterface!=null){
                            mHostManagerInterface.sendIntentRes(mDeviceId, mRemoteAppId, "", "failure",
                                    ERROR_CODE.ERROR_USER_CANCEL.ordinal());
                            mIsSentRes=true;
                        }
                        finish();
                        break;
                    // Any other result code sends nothing and leaves this activity open.
                    default:
                        break;
                }
            }
        }

    /**
     * Closes without sending any response to the remote side.
     */
    public void OnClickCancelButton(View v) {
        Log.d(TAG, "OnClickCancelButton");
        finish();
    }

    @Override
        protected void onDestroy() {
            super.onDestroy();
            Log.d(TAG, "onDestroy()");
            // Resets the sent flag and releases a connection this activity opened; a connection
            // found already available is left alone.
            mIsSentRes=false;
            if(mIsConnectedHostmanagerFromHere){
                HostManagerInterface.getInstance().disconnect(this);
                mIsConnectedHostmanagerFromHere=false;
            }
        }
}
