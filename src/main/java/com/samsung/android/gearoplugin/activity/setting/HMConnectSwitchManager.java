/*
 * Toggles the connection to a wearable identified by a Bluetooth address. `onClickConnection`
 * chooses between the disconnect path and the connect path. Disconnecting always goes through a
 * confirmation dialog before calling `ConnectionUtil.disconnectDevice`. Connecting records how the
 * request arrived, resets a stored time preference, optionally asks for confirmation and then
 * calls `ConnectionUtil.connectDevice`. Outcomes are posted as message codes to an optional caller
 * handler. The single `disconnect_dialog` field is shared by both paths and by
 * `dismissDisconnectDialog`.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Switch;
import android.widget.Toast;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ConnectionUtil;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.uhm.framework.appregistry.RegistryDbManagerWithProvider;
import com.samsung.android.uhm.framework.appregistry.data.DeviceRegistryData;

import java.util.ArrayList;

public class HMConnectSwitchManager {
    private static final String TAG = HMConnectSwitchManager.class.getSimpleName();

    /**
     * Connection state values, kept separate from the message codes below.
     */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;
    public static final int UNPAIRED = -1;

    /**
     * Values of `Message.what` posted to `mSwitchOperationHandler`. `CONNECT_SUCCESSFUL` and
     * `CONNECTION_FAILED` are not sent from this class, so they can only come from the handler
     * passed into `connectDevice`.
     */
    public static final int CONNECTION_FAILED = -1;
    public static final int DISCONNECT_SUCCESSFUL = 1;
    public static final int CONNECT_SUCCESSFUL = 2;
    public static final int CONNECT_CANCEL_CONFIRMED_BY_USER = 0;

    /**
     * Sources of a click request. `doConnect` maps `REQUEST_FROM_CONN_STATUS_TAB` and
     * `REQUEST_FROM_MOBILE_NETWORKS_SETUP` to no connect dialog. Every other value, including
     * `REQUEST_FROM_NOT_FROM_USER` (-1), reaches the default branch and shows it.
     */
    public static final int REQUEST_FROM_NOT_FROM_USER = -1;
    public static final int REQUEST_FROM_MORE_OPTION = 0;
    public static final int REQUEST_FROM_CONNECTIONS_GROUP = 1;
    public static final int REQUEST_FROM_CONN_STATUS_TAB = 2;
    public static final int REQUEST_FROM_MOBILE_NETWORKS_SETUP = 3;

    private HostManagerInterface mHostManagerInterface;
    private String mBTAddress;
    private Resources mResources;
    private Context mContext;
    private BluetoothAdapter mBTAdapter = null;
    private CommonDialog disconnect_dialog = null;
    private boolean mShowConnectDialog = true;
    private Switch mConnectionSwitch;
    private Handler mSwitchOperationHandler;

    /**
     * Without a handler or switch, no outcome codes are posted and no switch is re-enabled. The
     * click flows still run.
     */
    public HMConnectSwitchManager(Context context, final String BTAddress) {
        this(context, BTAddress, null, null);
    }

    public HMConnectSwitchManager(Context context, final String BTAddress, Handler switchOperationHandler, Switch connectionSwitch) {
        mContext = context;
        mBTAddress = BTAddress;
        // With a null context `mResources` stays null, so any later path that reads resources
        // would need a real context.
        if (mContext != null) {
            mResources = mContext.getResources();
        }
        mHostManagerInterface = HostManagerInterface.getInstance();
        mSwitchOperationHandler = switchOperationHandler;
        mConnectionSwitch = connectionSwitch;
    }

    public void setDeviceId(String deviceId) {
        mBTAddress = deviceId;
    }

    /**
     * Queries the registry for the device ID and returns only the first match. An empty result
     * returns null, and callers fall back to an alias name.
     */
    public static DeviceRegistryData getDeviceRegistryDataByDeviceId(final String deviceId, Context context) {
        Log.d(TAG, "getDeviceRegistryDataByDeviceId Id : " + deviceId);
        RegistryDbManagerWithProvider provider = new RegistryDbManagerWithProvider();
        ArrayList<DeviceRegistryData> device = (ArrayList) provider.queryDevicebyDeviceIdRegistryData(deviceId, context);
        if (device.size() == 0) {
            Log.e(TAG, "getDeviceRegistryDataByDeviceId has 0 value");
            return null;
        }
        return device.get(0);
    }

    /**
     * Only sets the checked state. The enabled state is handled separately by the click paths.
     */
    public void syncConnectSwitchwithConnectStatus(boolean isConnected, Switch connectionSwitch) {
        if (connectionSwitch == null) {
            Log.d(TAG, "connection switch null : return ");
            return;
        }

        Log.d(TAG, "syncConnectSwitch : " + isConnected);

        connectionSwitch.setChecked(isConnected);
    }

    /**
     * Safe to call when no dialog was ever created or it is already closed. It only dismisses a
     * dialog that is currently showing.
     */
    public void dismissDisconnectDialog() {
        Log.d(TAG, "dismissDisconnectDialog()::dialog = " + disconnect_dialog);
        if (disconnect_dialog != null && disconnect_dialog.isShowing()) {
            disconnect_dialog.dismiss();
        }
    }

    /**
     * Re-enables the switch before the dialog appears, so the user can still interact if they
     * cancel.
     */
    private void doDisconnect(final int request_from) {
        HostManagerInterface.getInstance().logging(TAG, "onClickConnection() - CONNECTED");

        Log.d(TAG, "ConnectionSwitch : set enabled");
        if (mConnectionSwitch != null) {
            mConnectionSwitch.setEnabled(true);
        }

        show_disconnect_dialog(new OnClickListener() {

            @SuppressLint("HandlerLeak")
            @Override
            public void onClick(View v) {
                // Only the more-options source writes a usage log entry. Other sources go straight
                // to disconnecting.
                switch (request_from) {
                    case REQUEST_FROM_MORE_OPTION:
                        LoggerUtil.insertLog(mContext, "C005"); // C005 : More - Disconnect
                        break;
                    default:
                        break;
                }

                // This callback translates the disconnect result. Only `what` 0 is forwarded to
                // the caller, as `DISCONNECT_SUCCESSFUL`. A timeout (1) is only logged.
                ConnectionUtil.disconnectDevice(mBTAddress, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // 0: disconnect succeeded, 1: disconnect timed out
                        switch (msg.what) {
                            case 0:
                                Log.d(TAG, "CM::Receive disconnect success!");
                                if(mSwitchOperationHandler!= null) {
                                    mSwitchOperationHandler.sendEmptyMessage(DISCONNECT_SUCCESSFUL);
                                }
                                break;
                            case 1:
                                Log.d(TAG, "CM::Receive disconnect fail(time out)!");
                                break;
                            default:
                                break;
                        }
                    }
                }, mContext);

                // Posted immediately after the disconnect request is issued, before its result.
                // The caller therefore first receives 0 and later possibly 1 from the callback
                // above.
                if (mSwitchOperationHandler != null) {
                    mSwitchOperationHandler.sendEmptyMessage(CONNECT_CANCEL_CONFIRMED_BY_USER);
                }
                disconnect_dialog.dismiss();
            }
        }, ConnectionUtil.getDeviceAliasName(mBTAddress));
    }

    /**
     * Sets `mShowConnectDialog` from the request source. For example, a request from the status
     * tab (2) sets it to false, which is then passed to `ConnectionUtil.setShowDialogFlag` inside
     * `connect`.
     */
    private void doConnect(final int request_from) {
        HostManagerInterface.getInstance().logging(TAG, "onClickConnection() - DISCONNECTED");

        switch (request_from) {
            case REQUEST_FROM_MORE_OPTION:
                LoggerUtil.insertLog(mContext, "C004"); // C004 : More - Connect to ...
                mShowConnectDialog = true;
                break;
            case REQUEST_FROM_CONN_STATUS_TAB:
                mShowConnectDialog = false;
                break;
            case REQUEST_FROM_MOBILE_NETWORKS_SETUP:
                mShowConnectDialog = false;
                break;
            default:
                mShowConnectDialog = true;
                break;
        }

        Log.d(TAG, "ConnectionSwitch : set enabled");
        // Writes -1 under "time" in the "smart_manager_pref" preferences before every connect
        // attempt. `apply` stores it asynchronously.
        SharedPreferences sp = mContext.getSharedPreferences("smart_manager_pref", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time", -1);
        editor.apply();

        if (mConnectionSwitch != null) {
            mConnectionSwitch.setEnabled(true);
        }

        String connectedWearable = ConnectionUtil.getConnectedWearable(mContext);
        // When the connected wearable reports this type string, the connection is only started
        // after the user confirms in the shared dialog. Otherwise it starts at once.
        if ("Wingtip".equals(connectedWearable)) {
            show_disconnect_dialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    connect(mShowConnectDialog);
                    disconnect_dialog.dismiss();
                }
            }, mResources.getString(R.string.gear_fit));
        } else {
            connect(mShowConnectDialog);
        }
    }

    /**
     * Decides the direction from the live `ConnectionManager` status. If it reports connected, the
     * click disconnects; otherwise it connects.
     */
    public void onClickConnection(final int request_from) {
        if (ConnectionManager.getInstance().getConnectionStatus()) {
            doDisconnect(request_from);
        } else {
            doConnect(request_from);
        }
    }

    /**
     * Trusts the caller's `isConnected` for disconnecting. For connecting, it first checks that
     * `ConnectionManager` does not already report a connection; if it does, the click is only
     * logged.
     */
    public void onClickConnection(final int request_from, boolean isConnected) {
        if (isConnected) {
            doDisconnect(request_from);
        } else {
            if( !ConnectionManager.getInstance().getConnectionStatus() ) {
                doConnect(request_from);
            } else {
                mHostManagerInterface.logging(TAG, "onClickConnection() currently connection process is ongoing");
            }
        }
    }

    /**
     * If a dialog is already showing, nothing happens and the new OK listener is not attached. A
     * repeated click therefore cannot stack dialogs. Each new dialog is built fresh with the
     * disconnect title, message and button text.
     */
    private void show_disconnect_dialog(OnClickListener OKlistnener, String deviceName) {
        if (disconnect_dialog == null || !disconnect_dialog.isShowing()) {
            disconnect_dialog = new CommonDialog(mContext, 1, 0, 3);
            disconnect_dialog.createDialog();
            disconnect_dialog.setTitle(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_title));
            disconnect_dialog.setTextToOkBtn(mContext.getResources().getString(R.string.popupmenu_disconnect));
            // Fills a missing address from the current device ID, so the OK listener's disconnect
            // or connect uses a real address.
            if (mBTAddress == null) {
                mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
            }
            disconnect_dialog.setMessage(mContext.getResources().getString(R.string.alertdialog_disconnect_popup_description));
            disconnect_dialog.setOkBtnListener(OKlistnener);
            disconnect_dialog.setCancelBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "disconnect canceled");
                    disconnect_dialog.dismiss();
                }
            });

            disconnect_dialog.show();
        }
    }

    @SuppressLint("HandlerLeak")
    private void connect(boolean showDialogFlag) {
        if (mBTAdapter != null && !mBTAdapter.isEnabled()) {
            mBTAdapter.enable();
            Log.d(TAG, "BT off...turn on BT by gearoplugin.");
        } else {
            ConnectionUtil.setShowDialogFlag(showDialogFlag);
            ConnectionUtil.connectDevice(mBTAddress, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The handler may run after setup changes, so it bails out when the interface
                    // reference is gone.
                    if (mHostManagerInterface == null) {
                        Log.d(TAG, "mHostManagerInterface is null. return this handler.");
                        return;
                    }
                    // 1: connected, 0: connection failed, -1: connection timed out
                    switch (msg.what) {
                        case 1:
                            Log.d(TAG, "CM::success to connect");
                            break;
                        // For a failed connection (0), the toast names the device from registry
                        // data, falling back to the alias name. The toast is skipped when the
                        // context is null.
                        case 0:
                            Log.d(TAG, "CM::call setConnectionText from connect fail");
                            String deviceName = null;
                            if (mContext != null) {
                                Resources resources = mContext.getResources();
                                DeviceRegistryData deviceData = getDeviceRegistryDataByDeviceId(mBTAddress, mContext);
                                if (deviceData == null) {
                                    deviceName = HostManagerUtils.getAliasName(mBTAddress);
                                } else {
                                    deviceName = deviceData.deviceName;
                                }
                                if (resources != null) {
                                    String connection_FailMsg = resources
                                            .getString(R.string.connection_failed_toast, deviceName);
                                    Toast.makeText(mContext, connection_FailMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case -1:
                            Log.d(TAG, "CM::HMConnectSwitchManager() : connection failed (timeout) ");
                            break;
                        default:
                            break;
                    }
                }
            }, mContext, mSwitchOperationHandler);
        }
    }
}
