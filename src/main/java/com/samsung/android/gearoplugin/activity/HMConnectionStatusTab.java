/*
 * Shows the watch connection state on a tab and lets the user connect or turn off power saving
 * mode from it. The tab is the view half of a view–presenter pair. Lifecycle methods drive the
 * presenter: start and prepare in onStart, cleanup in onStop, disconnectHostManager in onDestroy.
 * The presenter calls back into showConnectedStatus, showDisconnectedStatus, showFullSyncStatus
 * and the popup methods. One button has two roles: it connects, or it opens a dialog that sends a
 * power-saving-off message. A progress bar replaces the button while work is pending, until the
 * presenter reports the next state.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.pm.usegearagain.UseGearAgainManager;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.RetainBaseFragment;

/**
 * setPresenter must run before onStart and before any click, because almost every method
 * dereferences mPresenter without a null check.
 */
public class HMConnectionStatusTab extends RetainBaseFragment implements CommonConnectionStatus.View{
    private final static String TAG = "GearOPlugin::"+HMConnectionStatusTab.class.getSimpleName();
    /**
     * Static, so one power-saving dialog is shared by every instance and outlives a single view.
     * Four paths set it back to null: the dialog's own buttons, the back key, onDestroyView and
     * setOffDialog.
     */
    private static CommonDialog mPSMDialog = null;
    private BaseHostManagerInterface.OnConnectedCb mConnectionListener;
    /**
     * Holds whatever showConnectedStatus last read from the capability preference. It stays false
     * on a new instance until that first runs, which is what the log in onCreateView prints.
     */
    private boolean isManagerPSMOffSupported;
    private TextView mConnectionInfo, mConnectionInfoButton;
    private final String MENU_TITLE_AUTO_SWITCH = "auto_switch";
    private RelativeLayout mConnectionInfoLayout;
    /**
     * Captured in onCreateView; establishedHMConnection reads its "switching" extra to decide
     * whether to connect automatically.
     */
    private Intent mIntent;
    private CommonConnectionStatus.Presenter mPresenter;
    private HostManagerInterface mHostManagerInterface = null;
    private Activity mActivity;
    /**
     * Static, so the watch face tab flag is shared process-wide and read or written only through
     * the two static accessors at the end.
     */
    private static boolean isWatchFaceTabSelcted = false;
    private ProgressBar mFullsyncProgress = null;
    private CommonDialog commonDialog = null;
    private CommonDialog resetDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        setHasOptionsMenu(true);
        // The launching intent is kept here because establishedHMConnection may run after the
        // activity's intent has been replaced.
        mIntent = getActivity().getIntent();
        Log.d(TAG, "onCreateView isManagerPSMOffSupported: " + isManagerPSMOffSupported);
        return inflater.inflate(R.layout.fragment_connection_status, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);

        mActivity = activity;

        // The host activity must implement OnConnectedCb; attaching to any other activity throws
        // at once, so establishedHMConnection can call the listener without a check.
        if (activity instanceof BaseHostManagerInterface.OnConnectedCb) {
            mConnectionListener = (BaseHostManagerInterface.OnConnectedCb) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement " +
                            BaseHostManagerInterface.OnConnectedCb.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mConnectionInfo = (TextView) view.findViewById(R.id.connection_info);
        mConnectionInfoLayout = (RelativeLayout) view.findViewById(R.id.menu_connection_info);
        mConnectionInfoButton = (TextView) view.findViewById(R.id.button_connect);
        mFullsyncProgress = (ProgressBar) view.findViewById(R.id.fullsync_progressbar);

        mConnectionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is the power-saving Off button only while the presenter reports both
                // a connection and power saving mode; in every other case a tap starts a
                // connection.
                if (mPresenter.getConnectionStatus() && mPresenter.getUPSMode()) {
                    Log.d(TAG, "on click Turn off button");
                    SALogUtil.insertSALog("101", 1052L, "PSM_TurnOff");
                    mFullsyncProgress.setVisibility(View.GONE);
                    // A dialog that is still showing is left alone, so repeated taps do not stack
                    // dialogs; a non-null but hidden dialog is replaced.
                    if (mPSMDialog == null || !mPSMDialog.isShowing()) {
                        mPSMDialog = new CommonDialog(getContext(), 0, 0, 5);
                        mPSMDialog.createDialog();
                        mPSMDialog.setFocusToButtons();
                        mPSMDialog.setTextToOkBtn(getString(R.string.common_off));
                        mPSMDialog.setCanceledOnTouchOutside(false);
                        // Back cancels the dialog and clears the shared field so the next tap
                        // builds a fresh one; other keys return false and get default handling.
                        mPSMDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                boolean isKeyHandled = false;
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    mPSMDialog.cancel();
                                    isKeyHandled = true;
                                    mPSMDialog = null;
                                }
                                return isKeyHandled;
                            }
                        });
                        mPSMDialog.setMessage(getString(R.string.popup_power_saving_off_title));
                        mPSMDialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SALogUtil.insertSALog("101", 1080L, "PSM_TurnOff");
                                // The "off" value goes to the current device. The progress bar
                                // then stays up until the presenter reports the new state through
                                // a show… method.
                                HostManagerInterface.getInstance().sendJSONDataFromApp(
                                        HostManagerUtils.getCurrentDeviceID(getContext()),
                                        GlobalConst.JSON_MESSAGE_SET_PSM_OFF_ON, "off");
                                mFullsyncProgress.setVisibility(View.VISIBLE);
                                mConnectionInfoButton.setVisibility(View.GONE);
                                mPSMDialog.dismiss();
                                mPSMDialog = null;
                            }
                        });

                        mPSMDialog.setCancelBtnListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                SALogUtil.insertSALog("101", 1079L,
                                        "PSM_Cancel");
                                mPSMDialog.cancel();
                                mPSMDialog = null;
                            }
                        });
                    }

                } else {
                    Log.d(TAG, "on click connect button");
                    startConnection();
                }
            }
        });

    }

    /**
     * Shared by the connect tap and the automatic path in establishedHMConnection. It swaps the
     * button for the progress bar before asking the presenter to connect, so a slow connect still
     * shows activity.
     */
    private void startConnection(){
        LoggerUtil.insertLog(getContext(), "H009");
        SALogUtil.insertSALog("101", 1029L, "Connect");
        mConnectionInfoButton.setVisibility(View.GONE);
        mFullsyncProgress.setVisibility(View.VISIBLE);
        mPresenter.connect(2);
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
        // The static dialog would otherwise stay on screen after its view is gone and keep a
        // reference to the old context.
        if (mPSMDialog != null) {
            mPSMDialog.dismiss();
            mPSMDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        mPresenter.disconnectHostManager();

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // start runs before prepare; onStop's cleanup is the counterpart.
        mPresenter.start();
        mPresenter.prepare();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The status is read straight from HostManagerUtils for the current device, not from the
        // presenter. The value 2 or 4 is treated as connected, 1 as disconnected, and any other
        // value leaves the screen as it was.
        int connStatus = HostManagerUtils.
                getConnectedByDeviceID(getContext(), HostManagerUtils.getCurrentDeviceID(getContext()));
        // Once AppRatingSettings reports an update, the crash flag is reset on every resume.
        if (getActivity() != null && AppRatingSettings.isGearManagerUpdated(getActivity())) {
            AppRatingSettings.setAppCrashFlag(getActivity(), false);
        }
        Log.d(TAG, "connStatus data value: " + connStatus);

        if (connStatus == 2
                || connStatus == 4) {
            showConnectedStatus();
            if (getActivity() != null) {
                // When the host manager object is already available, the rating popup is checked
                // now. Otherwise connectHostManager queues the same check for when the connection
                // comes up.
                if(BaseHostManagerInterface.getObject() != null && BaseHostManagerInterface.getObject().IsAvailable()) {
                    checkAppRatingPopUp();
                } else {
                    connectHostManager();
                }
            }
            // Mirrors the result into the process-wide ConnectionManager so other screens see the
            // same state.
            ConnectionManager.getInstance().setConnectionStatus(true);
        } else if (connStatus == 1) {
            showDisconnectedStatus();
            ConnectionManager.getInstance().setConnectionStatus(false);
        }

    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        mPresenter.cleanup();
    }

    @Override
    public Context getViewContext() {
        return super.getContext();
    }

    @Override
    public Window getViewWindow() {
        // Falls back to the activity saved in onAttach when getActivity() is null, and returns
        // null only if neither is set.
        return getActivity() != null ? getActivity().getWindow() : (mActivity != null ? mActivity.getWindow() : null);
    }

    @Override
    public void establishedHMConnection() {
        Log.d(TAG, "establishedHMConnection");
        // The host activity is told first, whether or not an automatic connect follows.
        mConnectionListener.onConnected();

        if (HostManagerUtils.isBluetoothEnable()) {
            // An automatic connect happens only when Bluetooth is on, the launching intent carried
            // switching=true, and the presenter is not already connected with type 1.
            if (mIntent.getBooleanExtra("switching", false)) {
                if (!mPresenter.getConnectionStatus()
                        || mPresenter.getConnectType() != 1) {

                    // The wait is a single blocking sleep on the calling thread. startConnection
                    // runs afterwards whether or not the proxy became ready.
                    if (!HostManagerInterface.getInstance().getConnectedCMProxyState()) {
                        HostManagerInterface.getInstance().logging(TAG,
                                "proxy is null...please wait for 1 sec...");
                        try {
                            // give the proxy a second to come up
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startConnection();
                }
            }
        }
    }

    @Override
    public void showConnectedStatus() {
        Log.d(TAG, "showConnectedStatus");
        int connectType = mPresenter.getConnectType();
        mFullsyncProgress.setVisibility(View.GONE);
        Activity activity = getActivity();
        if (activity != null) {
            activity.findViewById(R.id.welcome_layout).setVisibility(View.GONE);

            // Refreshed on every connected update, so a capability change takes effect the next
            // time the presenter reports a connection.
            isManagerPSMOffSupported = HostManagerUtils.getCapabilityPreference(activity, "pms_off_capability");

            // Type 1 shows the info row only in power saving mode; type 2 always shows it, with
            // either the power saving text or the remote text. Other types leave the row
            // untouched. In both cases the Off button appears only when power saving is on and the
            // capability allows it.
            switch (connectType) {
                case 1:
                    if(mPresenter.getUPSMode()) {
                        mConnectionInfoLayout.setVisibility(View.VISIBLE);
                        mConnectionInfo.setText(R.string.information_power_saving_mode);
                        if (isManagerPSMOffSupported) {
                            mConnectionInfoButton.setVisibility(View.VISIBLE);
                            mConnectionInfoButton.setText(R.string.common_off);
                        } else {
                            mConnectionInfoButton.setVisibility(View.GONE);
                        }
                    } else {
                        mConnectionInfoLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    mConnectionInfoLayout.setVisibility(View.VISIBLE);
                    if (mPresenter.getUPSMode()) {
                        mConnectionInfo.setText(R.string.information_power_saving_mode);
                        if (isManagerPSMOffSupported) {
                            mConnectionInfoButton.setVisibility(View.VISIBLE);
                            mConnectionInfoButton.setText(R.string.common_off);
                        } else {
                            mConnectionInfoButton.setVisibility(View.GONE);
                        }
                    } else {
                        mConnectionInfo.setText(R.string.information_remotely_connected);
                        mConnectionInfoButton.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            // Rebuilds the options menu so its items match the new connection state.
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        } else {
            Log.d(TAG, "showConnectedStatus(): getActivity() found null!");
        }
    }

    @Override
    public void showDisconnectedStatus() {
        Log.d(TAG, "showDisconnectedStatus");
        UseGearAgainManager uga = new UseGearAgainManager();
        mConnectionInfoLayout.setVisibility(View.VISIBLE);
        // The presenter must be a ConnectionPresenter here or the cast throws. A connection still
        // running in the background keeps the progress bar up instead of offering Connect again.
        if(((ConnectionPresenter)mPresenter).isConnecting()) {
            HostManagerInterface.getInstance().logging(TAG, "showDisconnectedStatus() connection is progressing on background");
            mConnectionInfoButton.setVisibility(View.GONE);
            mFullsyncProgress.setVisibility(View.VISIBLE);
        } else {
            mConnectionInfoButton.setVisibility(View.VISIBLE);
            mFullsyncProgress.setVisibility(View.GONE);
        }
        // The label is reset to Connect even when the button is hidden, so it is correct once
        // isConnecting ends.
        mConnectionInfoButton.setText(R.string.popupmenu_connect);

        Activity activity = getActivity();

        if (activity != null) {
            activity.invalidateOptionsMenu();

            // UseGearAgainManager decides between the plain disconnected text and the welcome-back
            // layout, which showConnectedStatus hides again.
            if (!uga.canShowWelcomeBackText(activity)) {
                mConnectionInfo.setText(R.string.information_disconnected);
            } else {
                activity.findViewById(R.id.welcome_layout).setVisibility(View.VISIBLE);
                mConnectionInfo.setText(R.string.welcome_back);
            }
        }
    }

    public boolean isFullSyncProgressbarVisible() {
        return (mFullsyncProgress.getVisibility() == View.VISIBLE) ? true : false;
    }

    @Override
    public void showFullSyncStatus() {
        Log.d(TAG, "showFullSyncStatus");

        mConnectionInfoLayout.setVisibility(View.VISIBLE);

        String description = getResources().getString(R.string.finishing_software_update) +
                                "\n" + getResources().getString(R.string.please_wait_until_done);
        // Multi-line mode lets the two strings joined by "\n" show on separate lines; nothing here
        // turns single-line mode back on.
        mConnectionInfo.setSingleLine(false);
        mConnectionInfo.setText(description);

        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the progress bar shows.
        mConnectionInfoButton.setVisibility(View.INVISIBLE);
        mFullsyncProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode [" + requestCode + "], resultCode [" + resultCode
                + "]");

        // The presenter sees the result before the base class.
        mPresenter.result(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public CommonConnectionStatus.Presenter getPresenter() {
        return mPresenter;
    }
    @Override
    public void setPresenter(CommonConnectionStatus.Presenter presenter) {
        // A null presenter is logged and ignored, so any earlier presenter stays in place.
        if (presenter == null) {
            Log.e(TAG, "presenter is null");
        } else {
            mPresenter = presenter;
        }
    }

    @Override
    public void showGearResetPopup() {
        Log.i(TAG, "RESET::showGearResetPopup()");
        // Shown only while HMRootActivity is on top. Because a non-null resetDialog blocks a
        // rebuild, later calls do nothing until OK or Cancel clears the field.
        if (HostManagerUtils.isTopActivity(getContext(), HMRootActivity.class.getName())) {
            if (resetDialog == null) {
                resetDialog = new CommonDialog(getContext(), 1, 0, 3);
                resetDialog.createDialog();
                resetDialog.setCancelable(false);
                resetDialog.setTitle(getString(R.string.bnr_reset_initialization));
                resetDialog.setMessage(getString(R.string.bnr_reset_your_watch));
                resetDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.resetGear();
                        resetDialog.dismiss();
                        resetDialog = null;
                    }
                });
                resetDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.cancelResetGear();
                        resetDialog.cancel();
                        resetDialog = null;
                    }
                });
            }
        }
    }

    @Override
    public void showFirstConnectionPopup() {
        Log.d(TAG, "showFirstConnectionPopup");
        // Unlike resetDialog, commonDialog is never set back to null, so only isShowing decides
        // whether a new popup is built.
        if (commonDialog != null && commonDialog.isShowing()) {
            Log.d(TAG, "CM::firstConnectionPopup is showing, then don't createDialog and just return");
        } else {
            commonDialog = new CommonDialog(getContext(), 0, 0, 3);
            commonDialog.createDialog();
            commonDialog.setCancelable(false);
            commonDialog.setMessage(getString(R.string.gear_reset_done_popup_content));
            commonDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setup wizard starts for the current device before the presenter is told
                    // to reconnect after the reset.
                    HostManagerUtils.startSetupwizardWithAddress(getContext(), HostManagerUtils.getCurrentDeviceID(getContext()));
                    mPresenter.connectAfterGearReset();
                    commonDialog.dismiss();
                }
            });
            commonDialog.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.cancelConnectAfterGearReset();
                    commonDialog.cancel();
                }
            });
        }
    }

    @Override
    public void showFotaProgressDialog() {
        // A new dialog is built on every call with no guard; it is non-cancelable, so only its OK
        // button closes it.
        CommonDialog fotaNoticeDialog = new CommonDialog(getContext(), 1, 0, 1);
        fotaNoticeDialog.createDialog();
        fotaNoticeDialog.setTitle(getString(R.string.tips_title_fota_update));
        fotaNoticeDialog.setCancelable(false);
        fotaNoticeDialog.setTextToOkBtn(getString(R.string.bnr_ok));
        fotaNoticeDialog.setMessage(getString(R.string.fota_update_popup_message));
        fotaNoticeDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotaNoticeDialog.dismiss();
            }
        });
    }

    @Override
    public void restartActivity(String deviceId){
        // FLAG_ACTIVITY_NEW_TASK lets the restart proceed from this non-activity context. Starting
        // goes through the overridden startActivity, so a failure is only logged.
        Intent i = new Intent(getActivity(), HMRootActivity.class);
        i.putExtra("deviceid", deviceId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void startActivity(Intent intent) {
        // Any exception from starting the activity is logged with the intent and swallowed; the
        // caller gets no signal that nothing was opened.
        try{
            super.startActivity(intent);
        } catch(Exception e){
            Log.e(TAG, "Unable to start Activity using Intent : " + intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int reqId){
        // The request goes through the activity, so its onActivityResult gets the result first.
        // While detached, the call does nothing.
        if(getActivity() != null){
            getActivity().startActivityForResult(intent, reqId);
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the contact-us URI with package, app id, app name and FAQ
     * link extras. It is sent through the overridden startActivity, so a missing handler is only
     * logged.
     */
    private void startSamsungMembers() {
        String packageName = HostManagerApplication.getTuhmPackageName();
        String appId = "YOUR_APP_ID";
        String appName = "Samsung Gear";
        MuseHelpFragmentActivity.getInstance();
        String faqUrl = MuseHelpFragmentActivity.makeMUSEUri("/faq/searchFaq.do");
        String url = "voc://view/contactUs";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("packageName", packageName);
        intent.putExtra("appId", appId);
        intent.putExtra("appName", appName);
        intent.putExtra("faqUrl", faqUrl);
        startActivity(intent);
    }

    /**
     * Static so other classes can close the shared power saving dialog without holding this
     * fragment.
     */
    public static void setOffDialog() {
        Log.d(TAG, "setOffDialog");
        // Dismisses and clears the field. The next tap sees it null and builds a new dialog.
        if (mPSMDialog != null && mPSMDialog.isShowing()) {
            Log.d(TAG, "mPSMDialog : " + mPSMDialog.isShowing());
            mPSMDialog.dismiss();
        }
        mPSMDialog = null;
    }

    public static boolean getIsWatchfaceTabSelected() {
        Log.d(TAG, "getIsWatchfaceTabSelected :isWatchFaceTabSelcted:" + isWatchFaceTabSelcted);
        return isWatchFaceTabSelcted;
    }

    public static void setWatchfaceTabSelected(boolean value) {
        Log.d(TAG, "setWatchfaceTabSelected: value:" + value);
        isWatchFaceTabSelcted = value;
    }

    /**
     * Pruning runs before the popup call; both use getActivity(), so this must run while the
     * fragment is attached.
     */
    private void checkAppRatingPopUp() {
        AppRatingSettings.deleteAppRatingCountIfOver30Days(getActivity());
        AppRatingSettings.showDialogPopup(getActivity(),
                AppRatingSettings.getLastImpactValue(getActivity()));
    }

    private void connectHostManager() {
        Log.d(TAG, "connectHostManager");
        // The callback is queued before init so it is in place when the connection completes and
        // the rating popup check can run.
        HostManagerInterface.getInstance().addConnCallbackToQ(
                new BaseHostManagerInterface.OnConnectedCb() {
                    @Override
                    public void onConnected() {
                        Log.d(TAG, "onConnected!");
                        checkAppRatingPopUp();
                    }
                }, 0);
        HostManagerInterface.getInstance().init(getActivity());
    }
}
