/*
 * Shows a non-cancelable progress dialog while a device is being connected or disconnected.
 * createDialog inflates the layout, binds views through getResourceID, builds and shows the
 * AlertDialog, then fills the title and message in setContent according to the operation type. For
 * connect dialogs the cancel button starts disabled and is enabled one second later if the dialog
 * is still showing. Tapping it sends a cancel message to the handler given at construction.
 * Pressing Home sends a broadcast, opens the home screen and finishes all activities tracked by
 * ActivityStackManager.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

public class ConnectDialog extends CommonDialog {

    private static final String TAG = ConnectDialog.class.getSimpleName();
    private static int COMMONDIALOG_MESSAGE_TYPE_NONE = -1;
    /**
     * Operation types that setContent switches on; any other value leaves the title and message
     * unset, while createDialog treats every value except DISCONNECT_DIALOG as a connect for the
     * cancel-button logic.
     */
    public static final int CONNECT_DIALOG = 0;
    public static final int DISCONNECT_DIALOG = -1;

    private Context mContext;
    private Resources resources;
    private ImageView mGearIV;
    private String mDeviceName;
    private String mDeviceAliasName;
    private String mDeviceId;
    private Handler mCancelHandler;
    private TextView mMessageConnectingTV;
    private ImageView mCircleProgressIV;
    private LinearLayout mCancelBtnLayout, mPaddingLayout;

    private int mConnectOperationType;

    /**
     * Both public constructors chain through here, so the parent dialog is always configured with
     * the same arguments.
     */
    private ConnectDialog(Context context) {
        super(context, 1, COMMONDIALOG_MESSAGE_TYPE_NONE, 3);
    }

    /**
     * Defaults the operation to CONNECT_DIALOG and caches the context's resources for setContent.
     */
    public ConnectDialog(Context context, String deviceName, String aliasName, String deviceId, Handler cancelHandler) {
        this(context);
        mContext = context;
        mDeviceName = deviceName;
        mDeviceAliasName = aliasName;
        resources = mContext.getResources();
        mDeviceId = deviceId;
        mCancelHandler = cancelHandler;
        mConnectOperationType = CONNECT_DIALOG;
    }

    public ConnectDialog(Context context, String deviceName, String aliasName, String deviceId, Handler cancelHandler, int operationType) {
        this(context, deviceName, aliasName, deviceId, cancelHandler);
        // Replaces the CONNECT_DIALOG default set by the chained constructor.
        mConnectOperationType = operationType;
    }

    @Override
    public void createDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_connect_popup_progressbar, null);

        // Binds the views that setMessage, setContent and the cancel-button code use later, so it
        // has to run before them.
        getResourceID(dialogView);
        makeDialogForm(); //commondialog form
        // The theme is applied to the hosting activity before the builder reads the context; a
        // non-activity context keeps its own theme.
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).setTheme(R.style.Theme_AppCompat_DayNight);
        }
        mDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Back and outside touches cannot dismiss the dialog; only the Home handler or outside
        // code closes it.
        mDialog.setCancelable(false);
        setDialogWindowForm();
        setCancelBtnEnable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener returns true for every key, so all key events are consumed and only
                // Home triggers an action.
                if (keyCode == KeyEvent.KEYCODE_HOME) {
                    Log.i(TAG, "handling KEYCODE_HOME");
                    Intent exitApplication = new Intent();
                    exitApplication.setAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
                    BroadcastHelper.sendBroadcast(mContext, exitApplication);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivity(homeIntent);
                    mDialog.dismiss();
                    ActivityStackManager.getInstance().finishAllActivity();
                }
                return true;
            }
        });
        mDialog.show();
        setContent();
        // Disconnect dialogs get neither the delayed enable nor a cancel listener; setContent also
        // hides their button layout.
        if (mConnectOperationType != DISCONNECT_DIALOG) {
            // Handler() binds to the calling thread's looper, so createDialog must run on a looper
            // thread. The isShowing check keeps a dialog that was dismissed within the second from
            // re-enabling its button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        Log.d(TAG, "CM::CONNECTED_ALL timeout for 1 sec. setCancelConnectButton to true...");
                        setCancelBtnEnable(true);
                    }
                }
            }, 1000L);
            // The listener is attached at once, but taps have no effect until the timer enables
            // the button.
            setCancelBtnListener(cancelConnectListener());
        }
    }


    @Override
    protected void getResourceID(View view) {
        mTitleTV = (TextView) view.findViewById(R.id.textView_popuptitle);
        mMessageConnectingTV = (TextView) view.findViewById(R.id.textView_message);
        mCancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
        mCancelBtnLayout = (LinearLayout) view.findViewById(R.id.popup_button_layout);
        mPaddingLayout = (LinearLayout) view.findViewById(R.id.popup_padding_layout);
    }

    @Override
    public void setMessage(String message) {
        // Guards against calls made before createDialog has bound the message view.
        if (mMessageConnectingTV != null) {
            mMessageConnectingTV.setText(message);
        }
    }

    private void setContent() {
        // Normally set by the constructor; reloaded here only as a fallback.
        if (resources == null) {
            resources = mContext.getResources();
        }
        HostManagerUtils.setImageViewBackground(mGearIV, mDeviceName);
        startConnectUI();

        Configuration configuration = resources.getConfiguration();
        // In RTL layouts the message is wrapped between U+202B (right-to-left embedding) and
        // U+202C (pop directional formatting), so a Latin alias inside right-to-left text keeps
        // its position. In LTR layouts only the closing U+202C is appended.
        boolean rtlLocale = configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        String LRE = rtlLocale ? "\u202B" : "";
        String PDF = "\u202C";

        switch (mConnectOperationType) {
            case DISCONNECT_DIALOG:
                setTitle(resources.getString(R.string.popupmenu_disconnect));
                setMessage(LRE + resources.getString(R.string.disconnect_popup_content, mDeviceAliasName) + PDF);
                // A disconnect offers no cancel, so the button row is removed; a connect instead
                // drops the padding row that stands in for it.
                mCancelBtnLayout.setVisibility(View.GONE);
                break;
            case CONNECT_DIALOG:
                setTitle(resources.getString(R.string.title_activity_connect_popup));
                setMessage(LRE + resources.getString(R.string.connect_popup_content, mDeviceAliasName) + PDF);
                mPaddingLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void startConnectUI() { // Rotate the progress circle
        HostManagerInterface.getInstance().logging(TAG, "startConnectUI");
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
        // The rotation starts only when the progress view and the animation are both available;
        // otherwise nothing spins.
        if (mCircleProgressIV != null && animation != null) {
            animation.setFillAfter(true);
            animation.setRepeatMode(Animation.RESTART);
            mCircleProgressIV.startAnimation(animation);
            animation.setRepeatCount(Animation.INFINITE);
        }
    }

    private View.OnClickListener cancelConnectListener() { // Cancel connecting
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null handler the tap only disables the button. Disabling it after sending
                // prevents repeated taps from queueing extra cancel messages.
                if (mCancelHandler != null) {
                    mCancelHandler.sendEmptyMessage(ConnectionUtil.MSG_USER_CANCEL_DIALOG_FROM_USER);
                }
                setCancelBtnEnable(false);
            }
        };
    }
}
