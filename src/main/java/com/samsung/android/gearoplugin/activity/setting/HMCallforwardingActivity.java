/*
 * Shows and changes call forwarding from the phone to the connected wearable, in one of two modes
 * chosen in onCreateView: an auto mode with a single on/off switch, or a manual mode with separate
 * enable and disable buttons and a "requested" timestamp under the last recorded action. Enable
 * and disable clicks pass through an optional don't-show-again confirmation popup. On dual-SIM
 * models without the multi-SIM preference they then go through a SIM selection dialog, and they
 * end in sendJSONDataFromApp with a numeric request code. Replies and wearable-side changes arrive
 * as Messages on handlers registered with HostManagerInterface, which refresh the status text,
 * close progress dialogs or finish the screen. The static mCallForwardingSelected carries whether
 * an enable or a disable is pending from the request methods to the SIM selection handler.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.connection.ConnectionsGroupActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.commonui.CustomSwitch;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * Implements ActionBarListener so closeScreen receives the up button. Views, preferences and
 * listeners are bound in onCreateView, and the mode-specific click handling is wired in onStart,
 * which relies on fields that onCreateView has already set.
 */
public class HMCallforwardingActivity extends BaseFragment implements ActionBarHelper.ActionBarListener {

    private static final String TAG = HMCallforwardingActivity.class.getSimpleName();

    /**
     * Small integer constants used as request codes and stored state values rather than as array
     * positions: ZERO and ONE are the SIM1 enable/disable codes and the stored "requested" states,
     * TWO and THREE the SIM2 codes, and SEVEN and SIX the multi-SIM enable and disable codes.
     */
    private static final int COMMON_INDEX_ZERO = 0;
    private static final int COMMON_INDEX_ONE = 1;
    private static final int COMMON_INDEX_TWO = 2;
    private static final int COMMON_INDEX_THREE = 3;
    private static final int COMMON_INDEX_SIX = 6;
    private static final int COMMON_INDEX_SEVEN = 7;

    /**
     * Static, so it is shared by every instance of this screen; written by
     * checkConnectedstateManual and by SettingsHandler. The value 2 disables the enable button and
     * number row in manual mode and, when pushed by the wearable, finishes the screen.
     */
    private static int mMobileNetworkState;

    private CommonDialog mProgressDialog;
    private CommonDialog mProgressReadingDialog;

    private RelativeLayout linearMSwitch;
    private SettingSingleTextWithSwitchItem mSwitchLayout;
    /**
     * Each handler holds only a weak reference to this fragment, so a message delivered after the
     * fragment is gone is dropped instead of touching released views.
     */
    private final SettingsHandler mSettingsHandler = new SettingsHandler(this);
    private final CallForwardHandler mCallForwardHandler = new CallForwardHandler(this);
    private final DualSimCancelHandler mDualsimCancelHandler = new DualSimCancelHandler(this);
    private final DualSimSingleSelectHandler mDualsimSingleSelectHandler = new DualSimSingleSelectHandler(this);

    private CustomSwitch customSwitch = null;
    private TextView onOffTextView = null;

    private TextView mImageDescTextView = null;
    private LinearLayout mCallforwardingButtonLayout = null;
    private LinearLayout mButtonLayout = null;
    private Button mEnableButton = null;
    private Button mDisableButton = null;
    private LinearLayout mRequestedLayout = null;
    private TextView mEnableRequestedTextView = null;
    private TextView mDisableRequestedTextView = null;
    private SettingDoubleTextItem mGearNumberLayout = null;
    private SettingSingleTextItem mHelpLayout = null;

    /**
     * Read once in onCreateView; every preference lookup and every request sent to the wearable is
     * keyed by this identifier.
     */
    private String mDeviceId;
    private String mWearablePhoneNumber;

    private HostManagerInterface mHostManagerInterface;
    private CommonDialog mNotiRemoteConnection = null;
    private CustomDialog mDualSimSelectDialog = null;
    private Activity mContext = null;

    /**
     * Boxed values set in onCreateView; onStart, customizeActionBar and the click paths unbox
     * them, so they must not be read before onCreateView has run.
     */
    private Boolean mIsCheckMultiSIM = null;
    private Boolean mIsSupportPrimary = null;

    /**
     * mSupportAuto selects switch mode over button mode, mIsSwitchedAuto mirrors the switch
     * position, and mIsCDMA selects the alternate description text and analytics screen id.
     */
    private boolean mSupportAuto = false;
    private boolean mIsSwitchedAuto = false;
    private boolean mIsCDMA = false;

    /**
     * Static and shared with DualSimSingleSelectHandler: requestEnableCFWD sets it to 0 and
     * requestDisableCFWD to 1, so the handler knows which action the chosen SIM applies to. The
     * multi-SIM paths overwrite it with 7 or 6 before sending.
     */
    private static int mCallForwardingSelected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_setting_callforwarding, container, false);
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mHostManagerInterface = HostManagerInterface.getInstance();

        // Two specific sales codes mark this flag; it only swaps the description string and the
        // analytics screen id ("607" instead of "606").
        mIsCDMA = ("VZW".equals(Utilities.getSalesCode()) || "SPR".equals(Utilities.getSalesCode()));

        mSwitchLayout = v.findViewById(R.id.switchLayout);
        linearMSwitch = v.findViewById(R.id.switch_container);
        onOffTextView = v.findViewById(R.id.switch_text);
        customSwitch = v.findViewById(R.id.switch_btn);
        mImageDescTextView = v.findViewById(R.id.imageDescTextView);
        mCallforwardingButtonLayout = v.findViewById(R.id.callforwardingButtonLayout);
        mButtonLayout = v.findViewById(R.id.buttonLayout);
        mEnableButton = v.findViewById(R.id.enableButton);
        mDisableButton = v.findViewById(R.id.disableButton);
        mRequestedLayout = v.findViewById(R.id.requestedLayout);
        mEnableRequestedTextView = v.findViewById(R.id.enableRequestedTextView);
        mDisableRequestedTextView = v.findViewById(R.id.disableRequestedTextView);
        mGearNumberLayout = v.findViewById(R.id.GearNumberLayout);
        mGearNumberLayout.setSubTextLine(COMMON_INDEX_ONE);
        mGearNumberLayout.setEllipsize(TextUtils.TruncateAt.END);
        mGearNumberLayout.setSubTextColor(getResources().getColor(R.color.actionbar_save_cancel_btn_color));
        mHelpLayout = v.findViewById(R.id.HelpLayout);

        // Both listeners are registered before the reading request below is sent, so its
        // STOP_READING reply can reach CallForwardHandler.
        mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);
        mHostManagerInterface.setCallForwardingListener(mCallForwardHandler);
        // Boolean.valueOf(String) yields true only for "true" in any case; a missing or other
        // preference value gives false, which takes the single-SIM path and starts a settings
        // read.
        mIsCheckMultiSIM = Boolean.valueOf(mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "multisim_select_pref"));
        Log.d(TAG, "mIsCheckMultiSIM : " + mIsCheckMultiSIM);
        if (!mIsCheckMultiSIM) {
            // Shows the reading progress dialog, which stays up until CallForwardHandler receives
            // the matching stop-reading message.
            startReadingCFSettings();
        }

        mIsSupportPrimary = Utilities.isSupportFeatureHost("support.callforward.primary");
        Log.d(TAG, "mIsSupportPrimary : " + mIsSupportPrimary);

        // Auto mode is off when the host supports the primary-SIM feature and multi-SIM is
        // selected, or when auto forwarding is unsupported for this device. Example: primary true,
        // multi-SIM true gives false whatever the device supports; primary false, multi-SIM true
        // and auto supported gives true.
        mSupportAuto = (mIsSupportPrimary && mIsCheckMultiSIM || !CallforwardingUtil.isSupportAutoCallForward(mDeviceId)) ? false : true;
        Log.d(TAG, "mSupportAuto : " + mSupportAuto);

        return v;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        // Registered again on each start, in addition to onCreateView.
        mHostManagerInterface.setCallForwardingListener(mCallForwardHandler);

        // Re-read on every start, so the number shown reflects the stored value each time the
        // screen becomes visible, including after returning from the number settings screen.
        mWearablePhoneNumber = CallforwardingUtil.getWearableNumber(mDeviceId);
        // With multi-SIM selected the number row is disabled and no number text is set, so
        // setGearPhoneNumber's button enabling is skipped too.
        if (mIsCheckMultiSIM) {
            activateGearNumberLayout(false);
        } else { //Number "Device number"
            setGearPhoneNumber(mWearablePhoneNumber);
        }

        // Manual layout is shown exactly when auto mode is off; the two branches below wire the
        // matching controls.
        showCallForwardLayout(!mSupportAuto);
        if (mSupportAuto) { // Auto call forwarding (AUTO)
            mIsSwitchedAuto = CallforwardingUtil.isCheckedAutoCallForward(mDeviceId);
            // Without any connection the number row stays disabled; otherwise it is editable only
            // while auto forwarding is off, since an active auto setting already uses the stored
            // number.
            if (HostManagerUtils.getConnectedType(mDeviceId) == GlobalConst.CONNECT_TYPE_NONE) {
                activateGearNumberLayout(false);
            } else {
                activateGearNumberLayout(!mIsSwitchedAuto);
            }
            customSwitch.setChecked(mIsSwitchedAuto);
            updateAutoCallText(mIsSwitchedAuto);
            SALogUtil.registerPrefDetailSALog(mContext, "601", mIsSwitchedAuto ? 1L : 0L);
            // The click passes the opposite of the switch's current state; clickAutoSwitch decides
            // the final position and sets the switch itself, so a refused turn-on leaves it off.
            linearMSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAutoSwitch(!customSwitch.isChecked());
                }
            });
            mGearNumberLayout.setBackgroundWithRoundedCorner(2);
        } else { // Manual call forwarding (not AUTO)

            // Runs after setGearPhoneNumber above, so a missing connection or network state 2 can
            // disable buttons that the number check just enabled.
            checkConnectedstateManual();
            updateManualCallForwardingStatus();
            mEnableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exceptions from the click path are logged and swallowed so a failed request
                    // does not crash the screen.
                    try {
                        onClickActivateCFWD();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception e = " + e);
                    }
                }
            });
            mDisableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onClickDeactivateCFWD();
                    } catch (Exception e) {
                        Log.e(TAG, "Exception e = " + e);
                    }
                }
            });
            mGearNumberLayout.setBackgroundWithRoundedCorner(0);
        }

        // Must run after showCallForwardLayout, which sets the default description; in the other
        // order the CDMA text would be overwritten.
        if (mIsCDMA) {
            mImageDescTextView.setText(getResources().getString(R.string.call_forwarding_desc_vzw));
        }
        mGearNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i(TAG, "onClickNumberSettingLayout()");
                    // The analytics screen id follows the mode: "601" for auto, "607" for the CDMA
                    // manual screen, "606" otherwise.
                    if (mSupportAuto) {
                        SALogUtil.insertSALog("601", 6003L, "Number settings");
                    } else if (mIsCDMA) {
                        SALogUtil.insertSALog("607", 6025L, "Number settings");
                    } else {
                        SALogUtil.insertSALog("606", 6017L, "Number settings");
                    }
                    // Reuses the hosting activity's own intent with its extras, retargeted to the
                    // number settings screen and started in a new task.
                    Intent intent = mContext.getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(getContext(), HMNumberSettingActivity.class);
                    startActivity(intent);

                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });

        mHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.i(TAG, "onClickHelpLayout()");
                    // Only two screen ids are used here; the CDMA manual screen is logged under
                    // "606".
                    if (mSupportAuto) {
                        SALogUtil.insertSALog("601", 6004L, "Help");
                    } else {
                        SALogUtil.insertSALog("606", 6018L, "Help");
                    }
                    Navigator.startSecondLvlFragment(mContext, HMCallforwardingHelpActivity.class);
                } catch (Exception e) {
                    Log.e(TAG, "Exception e = " + e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case only logs; every item falls through to the base class handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d(TAG, "onOptionsItemSelected home");

                break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listeners are cleared first so no handler message is delivered to this destroyed screen,
     * then each of the four dialogs that may still be open is dismissed.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        if (mHostManagerInterface != null) {
            mHostManagerInterface.setSettingsSetupListener(null);
            mHostManagerInterface.setCallForwardingListener(null);
        }

        if (mNotiRemoteConnection != null) {
            mNotiRemoteConnection.dismiss();
        }
        if (mDualSimSelectDialog != null) {
            mDualSimSelectDialog.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mProgressReadingDialog != null) {
            mProgressReadingDialog.dismiss();
        }
    }

    /**
     * Action bar up button: logs the event under the current mode's screen id and finishes the
     * hosting activity.
     */
    @Override
    public void closeScreen() {
        if (mSupportAuto) {
            SALogUtil.insertSALog("601", 1000L, "Up button");
        } else if (mIsCDMA) {
            SALogUtil.insertSALog("607", 1000L, "Up button");
        } else {
            SALogUtil.insertSALog("606", 1000L, "Up button");
        }
        getActivity().finish();
    }

    /**
     * Derives the manual status from the two per-SIM preferences: an empty value becomes -1, a "1"
     * on either SIM wins over a "0", and both empty clears the text. A non-numeric stored value
     * would make Integer.valueOf throw.
     */
    private void updateManualCallForwardingStatus() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }

        String mGetActivateRequestedSim1 = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "cfwd_requested_pref");
        int isRequestedSim1 = TextUtils.isEmpty(mGetActivateRequestedSim1) ? -1 : Integer.valueOf(mGetActivateRequestedSim1);
        Log.d(TAG, "updateManualCallForwardingStatus() - isRequestedSim1 isRequested : " + isRequestedSim1);

        String mGetActivateRequestedSim2 = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "cfwd_requested_pref_sim2");
        int isRequestedSim2 = TextUtils.isEmpty(mGetActivateRequestedSim2) ? -1 : Integer.valueOf(mGetActivateRequestedSim2);
        Log.d(TAG, "updateManualCallForwardingStatus() - isRequestedSim2 isRequested : " + isRequestedSim2);
        // Example: SIM1 "0" and SIM2 "1" gives state 1, so the timestamp goes under the enable
        // button; SIM1 "0" and SIM2 empty gives state 0.
        if (isRequestedSim1 == 1 || isRequestedSim2 == 1) {
            setRequestedText(1);
        } else if (isRequestedSim1 == 0 || isRequestedSim2 == 0) {
            setRequestedText(0);
        } else {
            setRequestedText(-1);
        }
    }

    /**
     * In auto mode the request goes straight out; in manual mode the confirmation popup is shown
     * unless its don't-show-again preference holds "true".
     */
    private void onClickActivateCFWD() {
        Log.d(TAG, "onClickActivateCFWD is called. mIsCheckMultiSIM  " + mIsCheckMultiSIM);
        LoggerUtil.insertLog(mContext, "S008", "Enable");
        if (mIsCDMA) {
            SALogUtil.insertSALog("607", 6023L, "Turn on");
        } else {
            SALogUtil.insertSALog("606", 6015L, "Turn on");
        }
        if (mSupportAuto) {
            requestEnableCFWD();
        } else {
            // The preference key is used exactly as spelled; showEnablePopup writes the same key.
            String doNotAgainEnable = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "PrefSettings", "PrefEnalbeDialogDoNotAgain");
            Log.d(TAG, "doNotAgainEnable : " + doNotAgainEnable);
            if ("true".equalsIgnoreCase(doNotAgainEnable)) {
                requestEnableCFWD();
            } else {
                showEnablePopup();
            }
        }
    }

    /**
     * Resetting to 0 marks the pending action as enable before any SIM dialog opens, so
     * DualSimSingleSelectHandler sends 0 or 2 rather than a disable code.
     */
    private void requestEnableCFWD() {
        Log.d(TAG, "requestEnableCFWD()");
        mCallForwardingSelected = 0;
        // Dual-SIM models without the multi-SIM preference defer sending to the SIM selection
        // dialog; the request code is then chosen in DualSimSingleSelectHandler.
        if (!mIsCheckMultiSIM && CallforwardingUtil.isDualModel(mDeviceId)) {
            createDualSimSelectDialog();
        } else {
            // The multi-SIM request is sent with code 7 and no progress dialog; the single-SIM
            // request shows the progress dialog, which STOP_CALLFORWARDING later hides.
            if (mIsCheckMultiSIM) {
                mCallForwardingSelected = COMMON_INDEX_SEVEN;
            } else {
                showProgressDialog();
            }
            if (mHostManagerInterface == null) {
                mHostManagerInterface = HostManagerInterface.getInstance();
            }
            mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(mCallForwardingSelected));
        }
    }

    private void onClickDeactivateCFWD() {
        Log.d(TAG, "onClickDeactivateCFWD is called. mIsCheckMultiSIM " + mIsCheckMultiSIM);
        LoggerUtil.insertLog(mContext, "S008", "Disable");
        if (mIsCDMA) {
            SALogUtil.insertSALog("607", 6024L, "Turn off");
        } else {
            SALogUtil.insertSALog("606", 6016L, "Turn off");
        }
        if (mSupportAuto) {
            requestDisableCFWD();
        } else {
            String doNotAgainDisable = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "PrefSettings", "PrefDisableDialogDoNotAgain");
            Log.d(TAG, "doNotAgainDisable : " + doNotAgainDisable);
            if ("true".equalsIgnoreCase(doNotAgainDisable)) {
                requestDisableCFWD();
            } else {
                showDisablePopup();
            }
        }
    }

    /**
     * Mirrors requestEnableCFWD with 1 as the pending action and 6 as the multi-SIM code.
     */
    private void requestDisableCFWD() {
        Log.d(TAG, "requestDisableCFWD()");
        mCallForwardingSelected = 1;
        if (!mIsCheckMultiSIM && CallforwardingUtil.isDualModel(mDeviceId)) {
            createDualSimSelectDialog();
        } else {
            if (mIsCheckMultiSIM) {
                mCallForwardingSelected = COMMON_INDEX_SIX;
                mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(mCallForwardingSelected));
            } else {
                // In auto mode on a single-SIM path the disable is sent only when either SIM
                // preference records "1", so nothing goes out when no SIM is recorded as
                // forwarding.
                if (mSupportAuto) {
                    String mGetActivateRequestedSim1 = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "cfwd_requested_pref");
                    int isRequestedSim1 = TextUtils.isEmpty(mGetActivateRequestedSim1) ? -1 : Integer.valueOf(mGetActivateRequestedSim1);
                    String mGetActivateRequestedSim2 = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "cfwd_requested_pref_sim2");
                    int isRequestedSim2 = TextUtils.isEmpty(mGetActivateRequestedSim2) ? -1 : Integer.valueOf(mGetActivateRequestedSim2);
                    if (isRequestedSim1 == 1 || isRequestedSim2 == 1) {
                        showProgressDialog();
                        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(mCallForwardingSelected));
                    }
                } else {
                    showProgressDialog();
                    mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(mCallForwardingSelected));
                }
            }
        }
    }

    /**
     * Builds a confirmation dialog with a don't-show-again checkbox. OK logs the checkbox state,
     * stores "true" under the enable key when it is checked so later enables skip this popup, then
     * sends the request and dismisses.
     */
    private void showEnablePopup() {
        Log.i(TAG, "showEnablePopup()");
        final CommonDialog mNotiEnableDialog;
        mNotiEnableDialog = new CommonDialog(mContext, 1, 1, 1);

        mNotiEnableDialog.createDialog();
        mNotiEnableDialog.setTitle(getString(R.string.enable_popup_title));
        mNotiEnableDialog.setMessage(getString(R.string.call_forwarding_enable_msg));
        mNotiEnableDialog.setCheckCB();

        // The checkbox click calls setCheckCB again, the same call made when the dialog was built.
        mNotiEnableDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "showEnablePopup() -- setCheckBoxListener()");
                mNotiEnableDialog.setCheckCB();
            }
        });
        mNotiEnableDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "showEnablePopup() -- setOkBtnListener()");
                SALogUtil.insertSALog("606", 6019L, "Popup_1_OK", mNotiEnableDialog.isCheckedCB() ? "1" : "0");
                if (mNotiEnableDialog.isCheckedCB()) {
                    Log.d(TAG, "showEnablePopup() -- checkbox is selected.");
                    mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "PrefSettings", "PrefEnalbeDialogDoNotAgain", String.valueOf(true));

                }
                requestEnableCFWD();
                mNotiEnableDialog.dismiss();
            }
        });
    }

    /**
     * Same flow as showEnablePopup, using the disable title, message, analytics event and
     * don't-show-again key, and ending in requestDisableCFWD.
     */
    private void showDisablePopup() {
        Log.i(TAG, "showDisablePopup()");
        final CommonDialog mNotiDisableDialog;
        mNotiDisableDialog = new CommonDialog(mContext, 1, 1, 1);

        mNotiDisableDialog.createDialog();
        mNotiDisableDialog.setTitle(getString(R.string.disable_popup_title));
        mNotiDisableDialog.setMessage(getString(R.string.call_forwarding_disable_msg));
        mNotiDisableDialog.setCheckCB();

        mNotiDisableDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "showDisablePopup() -- setCheckBoxListener()");
                mNotiDisableDialog.setCheckCB();
            }
        });
        mNotiDisableDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "showDisablePopup() -- setOkBtnListener()");
                SALogUtil.insertSALog("606", 6020L, "Popup_2_OK", mNotiDisableDialog.isCheckedCB() ? "1" : "0");
                if (mNotiDisableDialog.isCheckedCB()) {
                    Log.d(TAG, "showDisablePopup() -- checkbox is selected.");
                    mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "PrefSettings", "PrefDisableDialogDoNotAgain", String.valueOf(true));
                }
                requestDisableCFWD();
                mNotiDisableDialog.dismiss();
            }
        });

    }

    /**
     * isManual true shows the buttons, requested-time row and manual description and hides the
     * switch row; false hides the manual parts and shows the auto description.
     */
    private void showCallForwardLayout(boolean isManual) {
        Log.d(TAG, "showCallForwardLayout() - isManual : " + isManual);
        if (isManual) {
            mCallforwardingButtonLayout.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mRequestedLayout.setVisibility(View.VISIBLE);
            mImageDescTextView.setText(getResources().getString(R.string.call_forwarding_desc));
            mSwitchLayout.setVisibility(View.GONE);
        } else {
            // The switch row's visibility is not touched in this branch, so it keeps the layout's
            // own setting.
            mCallforwardingButtonLayout.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.GONE);
            mRequestedLayout.setVisibility(View.GONE);
            mImageDescTextView.setText(getResources().getString(R.string.enable_auto_call_forwarding_msg1));
        }
    }

    /**
     * Offers SIM1 and SIM2 as a single-choice list; a slot whose phone type reads "none" is shown
     * disabled. The choice arrives on DualSimSingleSelectHandler and a cancel on
     * DualSimCancelHandler.
     */
    private void createDualSimSelectDialog() {
        Log.i(TAG, "createDualSimSelectDialog");
        String[] dualSimList = {getString(R.string.call_dualsim1), getString(R.string.call_dualsim2)};
        boolean[] isEnabledSimList = {true, true};

        if (CallforwardingUtil.getPhoneTypeSlot1(mDeviceId).equalsIgnoreCase("none")) {
            isEnabledSimList[0] = false;
        }
        if (CallforwardingUtil.getPhoneTypeSlot2(mDeviceId).equalsIgnoreCase("none")) {
            isEnabledSimList[1] = false;
        }

        // This stored selection is only logged; it does not preselect an item.
        String mGetSharedString = mHostManagerInterface.getPreference(mDeviceId, "dualsim_select_pref");
        int forLog = TextUtils.isEmpty(mGetSharedString) ? 0 : Integer.valueOf(mGetSharedString);
        Log.d(TAG, "forLog : " + forLog);

        // A dialog is built once and reused; both handlers null this field after dismissing, so
        // the next call builds a fresh one. A reused dialog that is hidden is shown again without
        // rebuilding its list.
        if (mDualSimSelectDialog == null) {
            mDualSimSelectDialog = new CustomDialog(mContext, 26);
            mDualSimSelectDialog.setCanceledOnTouchOutside(false);
            mDualSimSelectDialog.setTitleText(R.string.call_select_dualsim_title);
            mDualSimSelectDialog.setCancelHandler(mDualsimCancelHandler);
            mDualSimSelectDialog.setSingleSelectHandler(mDualsimSingleSelectHandler);
            mDualSimSelectDialog.show();
            // The list is attached after show() is called.
            mDualSimSelectDialog.setListAdapter(dualSimList, isEnabledSimList);
        } else {
            if (!mDualSimSelectDialog.isShowing()) {
                mDualSimSelectDialog.show();
            }
        }
    }

    /**
     * Besides the enabled flag, the enable button's text colour and alpha (1.0 or 0.4) change so a
     * disabled state is visible; the disable button below changes only its enabled flag.
     */
    private void activateEnableCFLayout(boolean activate) {
        mEnableButton.setEnabled(activate);
        if (activate) {
            mEnableButton.setTextColor(getResources().getColor(R.color.normal_text_color));
            mEnableButton.setAlpha(1.0f);
        } else {
            mEnableButton.setTextColor(getResources().getColor(R.color.disable_normal_text_color));
            mEnableButton.setAlpha(0.4f);
        }
    }

    private void activateDisableCFLayout(boolean activate) {
        mDisableButton.setEnabled(activate);
    }

    private void activateGearNumberLayout(boolean activate) {
        mGearNumberLayout.setEnabled(activate);
    }

    private void activateAutoCFLayout(boolean activate) {
        Log.d(TAG, "activateAutoCFLayout() - activate : " + activate);
        linearMSwitch.setEnabled(activate);
    }

    /**
     * Shows the formatted number and enables the controls of the current mode only when the number
     * counts as a device number; otherwise the switch row or both buttons are disabled.
     */
    private void setGearPhoneNumber(String number) {
        String formattedNumber;
        formattedNumber = CallforwardingUtil.getFormatGearPhoneNumber(mContext, number);
        mGearNumberLayout.setSubText(formattedNumber);
        if (CallforwardingUtil.hasDeviceNumber(number)) {
            if (mSupportAuto) {
                activateAutoCFLayout(true);
            } else {
                activateEnableCFLayout(true);
                activateDisableCFLayout(true);
            }
        } else {
            if (mSupportAuto) {
                activateAutoCFLayout(false);
            } else {
                activateEnableCFLayout(false);
                activateDisableCFLayout(false);
            }
        }
    }

    /**
     * Stores the current mobile network state in the shared static. With no connection only
     * disabling stays possible; with state 2 enabling and number editing are blocked and the
     * disable button keeps its previous state.
     */
    private void checkConnectedstateManual() {
        mMobileNetworkState = CallforwardingUtil.getMobileNetworkState(mDeviceId);
        if (HostManagerUtils.getConnectedType(mDeviceId) == GlobalConst.CONNECT_TYPE_NONE) {
            activateEnableCFLayout(false);
            activateDisableCFLayout(true);
            activateGearNumberLayout(false);
        } else if (mMobileNetworkState == 2) {
            activateEnableCFLayout(false);
            activateGearNumberLayout(false);
        }
    }

    /**
     * Reads the stored request time in milliseconds; null or empty gives an empty string,
     * otherwise it is formatted for the device's 12/24-hour setting. A non-numeric value would
     * make Long.valueOf throw.
     */
    private String getRequestedTime() {
        String time = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "PrefSettings", "time");
        String convertedTime = "";
        if (time != null) {
            if (time.length() == 0) {
                convertedTime = "";
            } else {
                convertedTime = CallforwardingUtil.getRequestedTime(Long.valueOf(time), DateFormat.is24HourFormat(mContext));
            }
        }
        return convertedTime;
    }

    /**
     * State 1 puts "Requested: <time>" under the enable button, 0 under the disable button, and
     * any other value clears both. If no time is stored the label is empty in every case.
     */
    private void setRequestedText(int state) {
        String curTime = getRequestedTime();
        if (!TextUtils.isEmpty(curTime)) {
            curTime = getResources().getString(R.string.requested) + ": " + curTime;
        }
        Log.d(TAG, "state : " + state);

        switch (state) {
            case 0: // Disabled status
                mEnableRequestedTextView.setText("");
                mDisableRequestedTextView.setText(curTime);
                break;
            case 1: // Enabled status
                mEnableRequestedTextView.setText(curTime);
                mDisableRequestedTextView.setText("");
                break;
            case -1: // initial status
            default:
                mEnableRequestedTextView.setText("");
                mDisableRequestedTextView.setText("");
                break;
        }
    }

    /**
     * The generic title is used only for primary-SIM support with multi-SIM selected; otherwise
     * the menu name comes from CallforwardingUtil for this device.
     */
    @Override
    protected void customizeActionBar() {
        mActionBarHelper.removeAllActionBarButtons();

        if (mIsSupportPrimary && mIsCheckMultiSIM) {
            mActionBarHelper.setActionBarTitle(getResources().getString(R.string.call_forwarding));
        } else {
            mActionBarHelper.setActionBarTitle(CallforwardingUtil.getCallForwardMenuName(mContext.getApplicationContext(), mDeviceId));
        }
    }

    /**
     * Hides any previous progress dialog first so at most one is tracked, then builds a new one
     * each time.
     */
    private void showProgressDialog() {
        hideProgressDialog();
        mProgressDialog = new CommonDialog(mContext, 0, 4, 0);
        mProgressDialog.createDialog();
        mProgressDialog.setMessage(getResources().getString(R.string.ss_forwarding_calls_to_gear_progress));
    }

    private void hideProgressDialog() {
        Log.d(TAG, "hideProgressDialog() - progressDialog = " + mProgressDialog);
        // The app rating count is added only when a visible dialog is closed, so each completed
        // request that showed progress counts once.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            AppRatingSettings.addCount(mContext, 1, false);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Separate from mProgressDialog so reading and request progress can be closed independently by
     * their own stop messages.
     */
    private void showReadingProgressDialog() {
        Log.i(TAG, "showReadingProgressDialog()");
        hideReadingProgressDialog();
        mProgressReadingDialog = new CommonDialog(mContext, 0, 4, 0);
        mProgressReadingDialog.createDialog();
        mProgressReadingDialog.setMessage(getResources().getString(R.string.ss_forwarding_calls_to_gear_reading_progress));
    }

    private void hideReadingProgressDialog() {
        Log.d(TAG, "hideReadingProgressDialog() mProgressReadingDialog : " + mProgressReadingDialog);

        if (mProgressReadingDialog != null && mProgressReadingDialog.isShowing()) {
            Log.d(TAG, "hide dialog");
            mProgressReadingDialog.dismiss();
        }
    }

    /**
     * Sends an empty payload; the result comes back as JSON_MESSAGE_STOP_READING_CALLFORWARDING,
     * which refreshes the status and closes this dialog.
     */
    private void startReadingCFSettings() {
        Log.d(TAG, "startReadingCFSettings()");
        showReadingProgressDialog();
        mHostManagerInterface.sendJSONDataFromApp(mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_READING_CALLFORWARD_SETTINGS_FROM_APPSIDE, "");
    }

    /**
     * Turning auto off over any connection type other than BT, including no connection, also sends
     * a manual disable; for BT, clickAutoSwitch uses disablePhoneToGear, which sends it only when
     * a SIM is recorded as forwarding.
     */
    private void sendAutoCallForward(boolean isEnable) {
        CallforwardingUtil.sendAutoCallForward(mContext, mDeviceId, isEnable);
        if (!isEnable && HostManagerUtils.getConnectedType(mDeviceId) != GlobalConst.CONNECT_TYPE_BT) {
            requestDisableCFWD();
        }
    }

    /**
     * Offers a shortcut to the connection settings; a new dialog is built only when none is
     * showing, so repeated calls do not stack popups.
     */
    private void showNotiRemoteConnectionPopup(final Context context) {
        Log.d(TAG, "showNotiRemoteConnectionPopup()");

        if (mNotiRemoteConnection == null || !mNotiRemoteConnection.isShowing()) {
            int buttonShape = 0;
            int buttonColor = 3;
            mNotiRemoteConnection = new CommonDialog(
                    context,
                    1,
                    buttonShape, buttonColor);
            mNotiRemoteConnection.createDialog();
            mNotiRemoteConnection.setTitle(context.getResources().getString(R.string.turn_on_remote_connection));
            mNotiRemoteConnection.setMessage(context.getResources().getString(R.string.dialog_enable_remote_connection_desc));
            mNotiRemoteConnection.setTextToOkBtn(context.getResources().getString(R.string.remote_connection_disabled_settings));

            // Both buttons dismiss and null the field, so the next call builds a new dialog.
            mNotiRemoteConnection.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SALogUtil.insertSALog("603", 6010L, "Popup_Settings");
                    mNotiRemoteConnection.dismiss();
                    mNotiRemoteConnection = null;
                    Navigator.startSecondLvlFragment(context, ConnectionsGroupActivity.class);
                }
            });

            mNotiRemoteConnection.setTextToCancelBtn(context.getResources().getString(R.string.bnr_cancel));
            mNotiRemoteConnection.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SALogUtil.insertSALog("603", 6009L, "Popup_Cancel");
                    mNotiRemoteConnection.dismiss();
                    mNotiRemoteConnection = null;
                }
            });
        }
    }

    /**
     * Turning on requires getThreeGSettingValue to be true and some connection; otherwise the
     * remote connection popup is shown and the switch ends up off. Turning off always sends the
     * change. The switch, on/off text and preference analytics are then synced to mIsSwitchedAuto.
     */
    private void clickAutoSwitch(boolean isSwitched) {
        Log.d(TAG, "clickAutoSwitch() - isSwitched : " + isSwitched);
        if (isSwitched == true) {
            if (mHostManagerInterface.getThreeGSettingValue(mDeviceId)) {
                if (HostManagerUtils.getConnectedType(mDeviceId) == GlobalConst.CONNECT_TYPE_NONE) {
                    showNotiRemoteConnectionPopup(mContext);
                    mIsSwitchedAuto = false;
                    return;
                }
                sendAutoCallForward(true);
                activateGearNumberLayout(false);
                mIsSwitchedAuto = true;
                AppRatingSettings.addCount(mContext, 2, false);
                SALogUtil.insertSALog("601", 6002L, "Auto call fwd", "Off->On");
            } else {
                showNotiRemoteConnectionPopup(mContext);
                mIsSwitchedAuto = false;
            }
        } else {
            // After turning off, the number row is editable only while a connection exists.
            sendAutoCallForward(false);
            if (HostManagerUtils.getConnectedType(mDeviceId) == GlobalConst.CONNECT_TYPE_NONE) {
                activateGearNumberLayout(false);
            } else {
                activateGearNumberLayout(true);
            }
            mIsSwitchedAuto = false;
            // Over BT a separate disable request is sent only when a SIM preference shows
            // forwarding as enabled.
            if (HostManagerUtils.getConnectedType(mDeviceId) == GlobalConst.CONNECT_TYPE_BT) {
                disablePhoneToGear();
            }
            SALogUtil.insertSALog("601", 6002L, "Auto call fwd", "On->Off");
        }
        customSwitch.setChecked(mIsSwitchedAuto);
        updateAutoCallText(mIsSwitchedAuto);
        SALogUtil.registerPrefDetailSALog(mContext, "601", mIsSwitchedAuto ? "1" : "0");
    }

    /**
     * Reads both SIM "requested" preferences the same way as updateManualCallForwardingStatus and
     * sends a disable only when either is "1".
     */
    private void disablePhoneToGear() {
        String mGetActivateRequestedSim1 = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "cfwd_requested_pref");
        int isRequestedSim1 = TextUtils.isEmpty(mGetActivateRequestedSim1) ? -1 : Integer.valueOf(mGetActivateRequestedSim1);
        Log.d(TAG, "disablePhoneToGear() - isRequestedSim1 isRequested : " + isRequestedSim1);
        String mGetActivateRequestedSim2 = mHostManagerInterface.getPreferenceWithFilename(mDeviceId, "gear_number_pref", "cfwd_requested_pref_sim2");
        int isRequestedSim2 = TextUtils.isEmpty(mGetActivateRequestedSim2) ? -1 : Integer.valueOf(mGetActivateRequestedSim2);
        Log.d(TAG, "disablePhoneToGear() - isRequestedSim2 isRequested : " + isRequestedSim2);

        if (isRequestedSim1 == 1 || isRequestedSim2 == 1) {
            requestDisableCFWD();
        }
    }

    /**
     * Only the label next to the switch changes here; the switch position is set by the callers.
     */
    private void updateAutoCallText(boolean isSwitchedAuto) {
        Log.d(TAG, "updateAutoCallText() - isSwitchedAuto : " + isSwitchedAuto);
        if (isSwitchedAuto) {
            onOffTextView.setText(getResources().getString(R.string.on_text));
        } else {
            onOffTextView.setText(getResources().getString(R.string.off_text));
        }
    }

    // Handler
    private static class SettingsHandler extends Handler {
        /**
         * Weak reference to the fragment; handleMessage drops messages once it has been collected.
         */
        private final WeakReference<HMCallforwardingActivity> mActivity;

        public SettingsHandler(HMCallforwardingActivity activity) {
            mActivity = new WeakReference<HMCallforwardingActivity>(activity);
        }

        /**
         * Handles three wearable-side changes: a new wearable number re-runs setGearPhoneNumber, a
         * forwarding flag updates the SIM1 requested state and label, and a mobile network state
         * of 2 closes the screen.
         */
        @Override
        public void handleMessage(Message msg) {
            HMCallforwardingActivity activity = mActivity.get();
            if (activity == null) {
                Log.d(TAG, "SettingsHandler() - activity is null");
                return;
            }
            Log.d(TAG, "SettingsHandler() - " + msg.what);

            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_GEAR_NUMBER_FROM_WEARABLE:
                    activity.mWearablePhoneNumber = msg.getData().getString("wearableNumber");
                    activity.setGearPhoneNumber(activity.mWearablePhoneNumber);
                    break;
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_CALL_FORWARDING_FROM_WEARABLE:
                    String callForwarding = msg.getData().getString("callForwarding");
                    if (callForwarding != null) {
                        Log.d(TAG, "SettingsHandler() - callForwarding : " + callForwarding);
                        // A null value is ignored entirely; an empty string counts as false, and
                        // anything other than "true" in any case also gives false.
                        Boolean CallForwardingValue = TextUtils.isEmpty(callForwarding) ? false : Boolean.valueOf(callForwarding);
                        if (CallForwardingValue) {
                            // Only the SIM1 preference is written, so a stored SIM2 "1" still wins
                            // in updateManualCallForwardingStatus.
                            activity.mHostManagerInterface.setPreferenceWithFilename(activity.mDeviceId, "gear_number_pref", "cfwd_requested_pref", String.valueOf(COMMON_INDEX_ONE));
                            activity.setRequestedText(COMMON_INDEX_ONE);
                        } else {
                            activity.mHostManagerInterface.setPreferenceWithFilename(activity.mDeviceId, "gear_number_pref", "cfwd_requested_pref", String.valueOf(COMMON_INDEX_ZERO));
                            activity.setRequestedText(COMMON_INDEX_ZERO);
                        }
                    }
                    break;
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_MOBILE_NETWORK_FROM_WEARABLE:
                    // Writes the shared static as well, so a later checkConnectedstateManual call
                    // sees the same value.
                    mMobileNetworkState = msg.getData().getInt("mobileNetwork");
                    if (mMobileNetworkState == 2) {
                        activity.getActivity().finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Handles request results and menu changes coming from the wearable through the call
     * forwarding listener.
     */
    private static class CallForwardHandler extends Handler {
        private final WeakReference<HMCallforwardingActivity> mActivity;

        public CallForwardHandler(HMCallforwardingActivity activity) {
            mActivity = new WeakReference<HMCallforwardingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMCallforwardingActivity activity = mActivity.get();
            if (activity == null) {
                Log.d(TAG, "CallForwardHandler() - activity is null");
                return;
            }
            Log.d(TAG, "CallForwardHandler() - " + msg.what);

            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_STOP_CALLFORWARDING:
                    // The status is refreshed before the progress dialog is hidden, so the new
                    // requested-time text is already in place when the dialog closes.
                    activity.updateManualCallForwardingStatus();
                    activity.hideProgressDialog();
                    break;
                // The menu being hidden or refreshed on the wearable closes this screen instead of
                // updating it.
                case GlobalConst.JSON_MESSAGE_CALL_FORWARDING_MENU_HIDDEN_STATE_FROM_WEARABLE:
                case GlobalConst.JSON_MESSAGE_CALL_FORWARDING_MENU_REFRESH:
                    activity.getActivity().finish();
                    break;
                case GlobalConst.JSON_MESSAGE_STOP_READING_CALLFORWARDING:
                    activity.updateManualCallForwardingStatus();
                    activity.hideReadingProgressDialog();
                    break;
                // Replays the stored auto setting through clickAutoSwitch, which sends the change
                // again and syncs the switch; the number row is then set from the stored value,
                // overriding what clickAutoSwitch chose.
                case GlobalConst.JSON_MESSAGE_CHANGE_SETTING_AUTO_CFD_FROM_WEARABLE:
                    boolean isCheckedAutoCallForward = CallforwardingUtil.isCheckedAutoCallForward(activity.mDeviceId);
                    activity.mIsSwitchedAuto = isCheckedAutoCallForward;
                    activity.clickAutoSwitch(activity.mIsSwitchedAuto);

                    activity.activateGearNumberLayout(!isCheckedAutoCallForward);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs when the SIM selection is cancelled: the dialog is dismissed and the field nulled, and
     * no request is sent.
     */
    private static class DualSimCancelHandler extends Handler {
        private final WeakReference<HMCallforwardingActivity> mActivity;

        public DualSimCancelHandler(HMCallforwardingActivity activity) {
            mActivity = new WeakReference<HMCallforwardingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "DualSimCancelHandler()");
            HMCallforwardingActivity activity = mActivity.get();
            if ((activity != null) && (activity.mDualSimSelectDialog != null)) {
                activity.mDualSimSelectDialog.dismiss();
                activity.mDualSimSelectDialog = null;
            }
        }
    }

    /**
     * Receives the SIM chosen in the selection dialog as msg.what (0 for SIM1, 1 for SIM2), closes
     * the dialog and sends the request for the pending action in mCallForwardingSelected.
     */
    private static class DualSimSingleSelectHandler extends Handler {
        private final WeakReference<HMCallforwardingActivity> mActivity;

        public DualSimSingleSelectHandler(HMCallforwardingActivity activity) {
            mActivity = new WeakReference<HMCallforwardingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HMCallforwardingActivity activity = mActivity.get();
            if (activity == null) {
                Log.e(TAG, "DualSimSingleSelectHandler() - activity is null");
                return;
            }
            if (activity.mDualSimSelectDialog != null) {
                activity.mDualSimSelectDialog.dismiss();
                activity.mDualSimSelectDialog = null;
            }
            Log.d(TAG, "DualSimSingleSelectHandler - msg.what : " + msg.what);
            // The progress dialog is shown before the index is checked; only indexes 0 and 1 send
            // a request.
            activity.showProgressDialog();

            // Codes sent: SIM1 enable 0, SIM1 disable 1, SIM2 enable 2, SIM2 disable 3. Example:
            // requestDisableCFWD set 1 and SIM2 is chosen, so "3" is sent.
            if (msg.what == 0) {
                SALogUtil.insertSALog("606", 6021L, "Popup_3_SIM1");
                if (mCallForwardingSelected == 0) {
                    activity.mHostManagerInterface.sendJSONDataFromApp(activity.mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(COMMON_INDEX_ZERO));
                } else {
                    activity.mHostManagerInterface.sendJSONDataFromApp(activity.mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(COMMON_INDEX_ONE));
                }
            } else if (msg.what == 1) {
                SALogUtil.insertSALog("606", 6022L, "Popup_3_SIM2");
                if (mCallForwardingSelected == 0) {
                    activity.mHostManagerInterface.sendJSONDataFromApp(activity.mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(COMMON_INDEX_TWO));
                } else {
                    activity.mHostManagerInterface.sendJSONDataFromApp(activity.mDeviceId, GlobalConst.JSON_MESSAGE_SETTING_CALLFORWARDING_ACTIVATE_FROM_APPSIDE, String.valueOf(COMMON_INDEX_THREE));
                }
            }
        }
    }
}
