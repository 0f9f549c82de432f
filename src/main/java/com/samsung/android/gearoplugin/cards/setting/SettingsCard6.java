/*
 * Builds a settings card whose rows (eSIM, multi-SIM, call forwarding and auto call forwarding)
 * are shown, hidden, enabled or dimmed according to what the connected watch and the phone
 * support. onCreateView inflates the layout, reads the current device id and type, binds the rows
 * and click handlers, and then runs the capability check. That check decides the eSIM row, loads
 * the call-forwarding flags shared by later methods, and walks the call-forwarding decision chain.
 * Connection callbacks reapply each row's visibility through SettingsCardHelper. Row changes made
 * by this class's own show and enable methods end in notifyCardVisibilityIfChanged, which keeps
 * the single card's visibility in step with its rows and reports changes to the card manager.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.CallforwardingUtil;
import com.samsung.android.gearoplugin.activity.setting.items.SettingSingleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the view for SettingsCardPresenter and as the receiver of host connection events, and
 * contributes exactly one GearCard to the card manager.
 */
public class SettingsCard6 extends GearCardCollection implements SettingsCardInterface.View, HostManagerConnectionInterface {

    private static final String TAG = SettingsCard6.class.getSimpleName();
    /**
     * The single card returned from onCreateView; its visibility field is the cached value that
     * notifyCardVisibilityIfChanged compares against the current row states.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD6, 2500);
    private RelativeLayout mESimMenu;
    private RelativeLayout mMultiSimMenu;
    private RelativeLayout mCallforwardingMenu;
    private RelativeLayout mAutoCallforwardingMenu;
    private Switch mMultiSimSwitch;
    /**
     * Read once in initConnectedDeviceInfo and used by the eSIM and multi-SIM click handlers to
     * choose which extra string is sent with the usage log.
     */
    private String device_type;

    /**
     * These support flags are written only in supportCallforwarding, so they stay false when the
     * watch lacks the call-forwarding feature, and loadCallforwardingSetting then returns at its
     * first check.
     */
    private boolean isSupportCallForwarding = false;
    private boolean mIsSupportPrimaryNumber = false;
    private boolean mSupportAuto = false;
    private boolean mSupportMultiSim = false;
    /**
     * Written by supportCallforwarding and by loadCallforwardingSetting(int); a value of 2 makes
     * checkPrimaryNumberInMultiSim and enableCallForwardingLayout leave the plain call-forwarding
     * row disabled.
     */
    private int mMobileNetworkState;
    private LinearLayout settingsView;
    private String mDeviceId;
    private String mDeviceName;
    private Context mContext;
    private SettingsCardInterface.Presenter mPresenter;
    private LayoutInflater inflater;
    private HostManagerInterface mHostManagerInterface;

    {
        // Starts as null; initView assigns the real switch before any code reads it.
        mMultiSimSwitch = null;
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView: " );
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext, this);
        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        setCardName(CardsName.SETTING_CARD6);
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        supportCapabilityCheck();
        settingCard.cardView = settingsView;
        settingCard.visibility = checkForCardVisibility();
        // Anonymous HashSet subclass filled with the one card in an instance initializer.
        return new HashSet<GearCard>() {{
            add(settingCard);
        }};
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        mPresenter.start();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected: ");
        updateMenuStatus(true, true, true);
    }

    @Override
    public void deviceDisconnected() {
        // Each row takes its visibility from its own Settings entry's rule for the disconnected
        // state instead of a single shared value.
        Log.d(TAG, "deviceDisconnected: ");
        updateMenuStatus(Settings.REGISTER_ESIM.shouldDisplayWhenDisconnected(), Settings.MULTI_SIM.shouldDisplayWhenDisconnected(),
                Settings.CALL_FORWARDING.shouldDisplayWhenDisconnected());
    }

    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        updateMenuStatus(Settings.REGISTER_ESIM.shouldDisplayInUPSMode(), Settings.MULTI_SIM.shouldDisplayInUPSMode(),
                Settings.CALL_FORWARDING.shouldDisplayInUPSMode());
    }

    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        updateMenuStatus(Settings.REGISTER_ESIM.shouldDisplayWhenRemotelyConnected(), Settings.MULTI_SIM.shouldDisplayWhenRemotelyConnected(),
                Settings.CALL_FORWARDING.shouldDisplayWhenRemotelyConnected());
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");
        mPresenter.start();
    }

    private int getCardLayoutRes(){
        return R.layout.card_settings6;
    }

    /**
     * The auto-call-forwarding row is driven by the CALL_FORWARDING entry and the same flag as the
     * plain row, so both rows follow one rule; this path does not call
     * notifyCardVisibilityIfChanged.
     */
    private void updateMenuStatus(boolean eSimVisible, boolean multiSimVisible, boolean callForwardingVisible) {
        SettingsCardHelper.updateMenuStatus(mESimMenu, eSimVisible, Settings.REGISTER_ESIM, mContext);
        SettingsCardHelper.updateMenuStatus(mMultiSimMenu, multiSimVisible, Settings.MULTI_SIM, mContext);
        SettingsCardHelper.updateMenuStatus(mCallforwardingMenu, callForwardingVisible, Settings.CALL_FORWARDING, mContext);
        SettingsCardHelper.updateMenuStatus(mAutoCallforwardingMenu, callForwardingVisible, Settings.CALL_FORWARDING, mContext);
    }


    /**
     * The eSIM phase is refreshed first so that both support queries see current data. The eSIM
     * row appears only with phase-1 support. The call-forwarding feature is examined only when
     * phase 2 is unsupported; otherwise isSupportCallForwarding stays false and the final load
     * exits at once.
     */
    private void supportCapabilityCheck() {
        eSIMUtil.updateSupporteSIMPhase(mContext, mDeviceId);
        if (eSIMUtil.getSupportEsim1(mContext, mDeviceId)) {
            enableEsim();
        }
        if (!eSIMUtil.getSupportEsim2(mContext, mDeviceId)) {
            checkCallforwardingMenu();
        }
        loadCallforwardingSetting();
    }

    /**
     * Only a real change is reported. For example, with the card GONE and all rows GONE,
     * enableEsim makes the eSIM row VISIBLE; the recomputed value is VISIBLE and differs, so the
     * cache is updated and the manager gets a one-card set. A repeat call with no row change sends
     * nothing.
     */
    private void notifyCardVisibilityIfChanged() {
        final int currentVisibility = settingCard.visibility;
        final int shouldBeVisible = checkForCardVisibility();
        if(currentVisibility != shouldBeVisible) {
            settingCard.visibility = shouldBeVisible;
            getCardManager().changedVisibility(new HashSet<GearCard>() {{
                                                   add(settingCard);
                                               }
                                               }
            );
        }
    }

    /**
     * 8 is the value of View.GONE. The card is VISIBLE when any of the four rows is not GONE, so
     * an INVISIBLE row also keeps the card showing; only all four GONE yields GONE.
     */
    private int checkForCardVisibility() {
        int visibility = (((8 != mESimMenu.getVisibility()) || (8 != mMultiSimMenu.getVisibility()) ||
                (8 != mCallforwardingMenu.getVisibility()) || (8 != mAutoCallforwardingMenu.getVisibility())) ?
                View.VISIBLE : View.GONE);
        return visibility;
    }

    /**
     * The device id is fetched first because the Bluetooth name lookup depends on it. The settings
     * key string is repeated verbatim in both call-forwarding click handlers, so all three uses
     * must stay identical.
     */
    private void initConnectedDeviceInfo() {
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                "last_connnected_device_type", "");

        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    /**
     * The switch's change listener is cleared, so the many setChecked calls in this class trigger
     * no callback; toggling is handled through the multi-SIM row's click listener instead.
     */
    private void initView()
    {
        mESimMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_eSim);
        mMultiSimMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_multi_sim);

        SettingSingleTextWithSwitchItem multiSimLayout = (SettingSingleTextWithSwitchItem) mMultiSimMenu.findViewById(R.id.menu_multi_sim_name);
        mMultiSimSwitch = multiSimLayout.getSwitch();
        mMultiSimSwitch.setOnCheckedChangeListener(null);

        mCallforwardingMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_call_forwarding);
        mAutoCallforwardingMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_auto_call_forwarding);
    }

    /**
     * Only the eSIM and multi-SIM rows get fixed listeners here; the two call-forwarding rows get
     * or lose theirs in enableCallForwardingLayout because their clickability depends on the
     * enabled state.
     */
    private void setOnClickListenerForViews()
    {

        // Makes sure the cached HostManagerInterface instance exists before the handlers are
        // wired.
        getmHostManagerInterface();
        mESimMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2016L, "SET_RegistereSIMprofile");

                Context context = HostManagerApplication.getAppContext();
                // Two device-type names share the "S3" prefix in the logged extra, one other name
                // gets "S2", and any other value, including an unset type, gets the bare label.
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S3/eSim").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S2/eSim").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303").setExtra("eSim").buildAndSend();
                }

                // With no profiles the setup flow starts. Otherwise, if activation is supported,
                // an informational dialog is shown; if not, the setup flow starts only when
                // phase-2 activation is supported, and nothing happens in the remaining case.
                int profileCount = eSIMUtil.getESIMProfileCount(mDeviceId);
                if (profileCount == 0 ) {
                    eSIMUtil.launchESIMFirstActivity(getContext(), mDeviceId, "setting");
                } else {
                    if (eSIMUtil.isSupportESIMActivation(mDeviceId)) {
                        final CommonDialog commonDialog = new CommonDialog(getContext(), 1, 0, 1);
                        commonDialog.createDialog();
                        // The dialog cannot be cancelled, so its only exit is the OK button, whose
                        // listener just dismisses it.
                        commonDialog.setCancelable(false);
                        commonDialog.setTitle(getContext().getResources().getString(R.string.esim_setting_already_sim_installed_title));
                        commonDialog.setMessage(getContext().getResources().getString(R.string.esim_setting_already_sim_installed_subtext));

                        commonDialog.setOkBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog.dismiss();
                            }
                        });

                    } else {
                        if (eSIMUtil.isSupportESIM2Activation(mDeviceId)) {
                            eSIMUtil.launchESIMFirstActivity(getContext(), mDeviceId, "setting");
                        }
                    }
                }
            }
        });

        mMultiSimMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                Context context = HostManagerApplication.getAppContext();
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S3/Multi SIM").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303").setExtra("S2/Multi SIM").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303").setExtra("Multi SIM").buildAndSend();
                }

                // The row click flips the switch itself before onClickMultiSim reads it. Checked
                // to unchecked logs one event and ends with state false being sent. Unchecked to
                // checked logs another event and may be reverted by onClickMultiSim if the
                // confirmation popup is needed.
                if (mMultiSimSwitch.isChecked()) {
                    mMultiSimSwitch.setChecked(false);
                    SALogUtil.insertSALog("201", 2024L, "SET_MultiSIM_Status");
                } else {
                    mMultiSimSwitch.setChecked(true);
                    SALogUtil.insertSALog("201", 2017L, "SET_MultiSIM");
                }
                onClickMultiSim();

            }
        });

        // Repeats initView's lookup, so the switch reference and its cleared listener are in place
        // after the click handlers are set up.
        SettingSingleTextWithSwitchItem multiSimLayout = (SettingSingleTextWithSwitchItem) mMultiSimMenu.findViewById(R.id.menu_multi_sim_name);
        mMultiSimSwitch = multiSimLayout.getSwitch();
        mMultiSimSwitch.setOnCheckedChangeListener(null);

        // These inner name items are made non-focusable, so they cannot take focus inside their
        // rows; the rows carry the click listeners.
        mESimMenu.findViewById(R.id.menu_eSim_name).setFocusable(false);
        mCallforwardingMenu.findViewById(R.id.menu_call_forwarding_name).setFocusable(false);
        mAutoCallforwardingMenu.findViewById(R.id.menu_auto_call_forwarding_name).setFocusable(false);
    }

    /**
     * Stores the new network state before reloading, so the enable decisions further down read the
     * updated value.
     */
    public void loadCallforwardingSetting(int mobileNetworkState) {
        mMobileNetworkState = mobileNetworkState;
        loadCallforwardingSetting();
    }

    /**
     * The first matching branch wins. No SIM in the phone or the watch hides both rows; the hidden
     * flag hides them and, with multi-SIM support, the multi-SIM row too; number sync or Tshare
     * hides them; multi-SIM support defers to controlMultiSimMenu; otherwise the preferred row is
     * shown and enabled. Example: all checks pass, mSupportMultiSim false and mSupportAuto true
     * gives an auto row that is VISIBLE and clickable, with the plain row GONE.
     */
    public void loadCallforwardingSetting() {
        Log.d(TAG, "loadCallforwardingSetting()");

        if (!isSupportCallForwarding) {
            Log.i(TAG, "Call forwarding is not supported.");
            return;
        }

        if (!CallforwardingUtil.hasPhoneSIM(mDeviceId) ||
                !CallforwardingUtil.getIsAttachedGearSim(getContext())) {
            Log.e(TAG, "Phone or Gear does not have SIM card.");
            showCallforwardingMenu(mSupportAuto, false);

        } else if (CallforwardingUtil.isHiddenCallforwarding(mDeviceId)) {
            Log.d(TAG, "Call forwarding menu is hidden for solis");
            showCallforwardingMenu(mSupportAuto, false);
            if (mSupportMultiSim) {
                showMultiSim(false);
            }

        } else if (CallforwardingUtil.hasNumberSyncFeature(mDeviceId) &&
                CallforwardingUtil.isEnableNumberSync(getContext())) {
            Log.d(TAG, "Number sync is enabled.");
            showCallforwardingMenu(mSupportAuto, false);

        } else if (CallforwardingUtil.isEnableTshare(getContext())) {
            Log.d(TAG, "Tshare is enabled.");
            showCallforwardingMenu(mSupportAuto, false);

        } else if (mSupportMultiSim) {
            controlMultiSimMenu();

        } else {
            showCallforwardingMenu(mSupportAuto, true);
            enableCallForwardingLayout(mSupportAuto, true);
        }
    }
    /**
     * getActivity returns mContext, so the divider and row are shown whenever a context was
     * supplied; the visibility notification runs in either case.
     */
    private void enableEsim() {
        Context context = getActivity();
        if (context != null) {
            settingsView.findViewById(R.id.eSimDivider).setVisibility(View.VISIBLE);
            mESimMenu.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "activity is null");
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * Both MCC and MNC of the phone and the watch must match for the multi-SIM row to appear. When
     * they differ, no row is changed, so the rows keep whatever visibility they already had.
     */
    private void controlMultiSimMenu() {
        Log.d(TAG, "controlMultiSimMenu()");

        String hostMCC = CallforwardingUtil.getMCC();
        String hostMNC = CallforwardingUtil.getMNC();
        String wearableMCC = CallforwardingUtil.getWearableMCC(mDeviceId);
        String wearableMNC = CallforwardingUtil.getWearableMNC(mDeviceId);
        Log.d(TAG, "hostMCC : " + hostMCC + ", hostMNC : " + hostMNC);
        Log.d(TAG, "wearableMCC : " + wearableMCC + ", wearableMNC : " + wearableMNC);

        if (CallforwardingUtil.compareValue(hostMCC, wearableMCC) &&
                CallforwardingUtil.compareValue(hostMNC, wearableMNC)) {

            String hostDeviceCarrier = Utilities.getSupportFeatureHost(mDeviceId,
                    "support.callforward.carrier");
            // When the phone's carrier feature equals "DT" and both numbers are known and
            // identical, call forwarding is hidden and the method returns early; the multi-SIM row
            // is left untouched, and the notification has already been sent by
            // showCallforwardingMenu.
            if (hostDeviceCarrier != null && "DT".equals(hostDeviceCarrier)) {
                Log.d(TAG, "Host Device carrier is : " + hostDeviceCarrier);
                String hostPhoneNumber = CallforwardingUtil.getPhoneNumber(getContext());
                String wearableNumber = CallforwardingUtil.getWearableNumber(mDeviceId);
                if (wearableNumber != null && hostPhoneNumber != null) {
                    if (wearableNumber.equals(hostPhoneNumber)) {
                        Log.d(TAG, "DT carrier::between host and wearable number value is Same."
                                + " So hide callforward layout");
                        showCallforwardingMenu(mSupportAuto, false);
                        return;
                    }
                }
            }

            Log.d(TAG, "between host and wearable MCC, MNC values are Same. So show multisim layout");
            showMultiSim(true);

            // Restores the saved multi-SIM choice. A saved "on" checks the switch before
            // evaluating; otherwise the evaluation uses the switch as it currently stands, which
            // this branch does not uncheck.
            if (CallforwardingUtil.getIsCheckedMultiSim(mDeviceId)) {
                doCheckMultiSim();
            } else {
                checkPrimaryNumberInMultiSim();
            }

        } else {
            Log.d(TAG, "between host and wearable MCC, MNC values are not Same. So hide multisim layout");
        }

        notifyCardVisibilityIfChanged();
    }

    /**
     * Runs after the row click has already flipped the switch. Turning on sends state true
     * directly when the popup was earlier marked to skip; otherwise the switch is reverted and the
     * popup decides. Turning off sends false and re-evaluates the call-forwarding rows.
     */
    private void onClickMultiSim()
    {
        Log.d(TAG, "onClickMultiSim() - mMultiSimSwitch.isChecked() : " + mMultiSimSwitch.isChecked());

        if (mMultiSimSwitch.isChecked()) {

            if (CallforwardingUtil.isSkippedMultiSimPopup(mDeviceId)) {
                doCheckMultiSim();
                CallforwardingUtil.sendMultiSimState(mDeviceId, true);

            } else {
                mMultiSimSwitch.setChecked(false);
                createMultiSimPopup();
            }

        } else {
            mMultiSimSwitch.setChecked(false);
            CallforwardingUtil.sendMultiSimState(mDeviceId, false);
            checkPrimaryNumberInMultiSim();
        }
    }

    /**
     * When the feature is present, only the flags are loaded here and the rows are left for
     * loadCallforwardingSetting. When it is absent, both rows are hidden; mSupportAuto is still
     * false at this point.
     */
    private void checkCallforwardingMenu() {

        if (CallforwardingUtil.checkCallforwardingFeature(mDeviceId)) {
            supportCallforwarding();

        } else {
            showCallforwardingMenu(mSupportAuto, false);
        }
    }

    /**
     * The checkbox in this dialog lets the user skip it next time. OK logs the checkbox state as
     * "1" or "0", persists the skip when it is ticked, then checks the switch and sends state
     * true, which is the same result as the skip path in onClickMultiSim. Cancel only logs and
     * dismisses, so the switch stays unchecked.
     */
    private void createMultiSimPopup()
    {
        Log.i(TAG, "createMultiSimPopup()");

        final CommonDialog multiSimDialog = new CommonDialog(getContext(), 1, 1, 3);

        multiSimDialog.createDialog();

        multiSimDialog.setTitle(mContext.getString(R.string.setting_multisim_popup_title));
        multiSimDialog.setMessage(mContext.getString(R.string.setting_multisim_popup_desc));
        multiSimDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiSimDialog.setCheckCB();
            }
        });
        multiSimDialog.setTextToOkBtn(mContext.getString(R.string.enable_more_notifications_enable));

        multiSimDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("608", 6027L, "Popup_Enable",
                        multiSimDialog.isCheckedCB() ? "1" : "0");

                if (multiSimDialog.isCheckedCB()) {
                    CallforwardingUtil.setSkipMultiSimPopup(mDeviceId);
                }
                doCheckMultiSim();
                CallforwardingUtil.sendMultiSimState(mDeviceId, true);
                multiSimDialog.dismiss();
            }
        });

        multiSimDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SALogUtil.insertSALog("608", 6026L, "Popup_Cancel");
                multiSimDialog.dismiss();
            }
        });
    }

    /**
     * The switch must be checked first because checkPrimaryNumberInMultiSim branches on its state.
     */
    private void doCheckMultiSim()
    {
        Log.d(TAG, "doCheckMultiSim()");
        mMultiSimSwitch.setChecked(true);
        checkPrimaryNumberInMultiSim();
    }

    /**
     * Switch on with primary-number support shows and enables the plain row and ignores the auto
     * setting. Switch on without it shows the preferred row but disables it. Switch off shows the
     * preferred row, enabled unless the network state is 2. Example: switch off, mSupportAuto
     * false and state 2 give a visible plain row with a dim icon and no click listener.
     */
    private void checkPrimaryNumberInMultiSim()
    {
        Log.d(TAG, "checkPrimaryNumberInMultiSim() - mIsSupportPrimaryNumber : " + mIsSupportPrimaryNumber
                + ", mMultiSimSwitch.isChecked() : " + mMultiSimSwitch.isChecked());

        if (mMultiSimSwitch.isChecked()) {

            if (mIsSupportPrimaryNumber) {
                showCallforwardingMenu(false, true);
                enableCallForwardingLayout(false, true);

            } else {
                showCallforwardingMenu(mSupportAuto, true);
                enableCallForwardingLayout(mSupportAuto, false);
            }

        } else {
            showCallforwardingMenu(mSupportAuto, true);

            if (mMobileNetworkState != 2) {
                enableCallForwardingLayout(mSupportAuto, true);
            } else {
                enableCallForwardingLayout(mSupportAuto, false);
            }
        }
    }

    /**
     * The main call-forwarding screen opens only after the user has agreed once; otherwise the
     * agreement screen opens first.
     */
    private void onClickCallForwarding()
    {
        Log.d(TAG, "onClickCallForwarding()");

        if (CallforwardingUtil.getCallForwardingAgreeState(mDeviceId)) {
            CallforwardingUtil.launchCallforwardingLayout(getContext());
        } else {
            CallforwardingUtil.launchAgreeCallforwardingLayout(getContext());
        }
    }

    /**
     * At most one of the two rows is visible at a time: the auto row when isSupportAuto is true,
     * otherwise the plain row; hiding sets both to GONE.
     */
    private void showCallforwardingMenu(boolean isSupportAuto, boolean visible)
    {
        Log.d(TAG, "showCallforwardingMenu() - isSupportAuto : " + isSupportAuto + ", visible : " + visible);
        if (visible) {
            if (isSupportAuto) {
                mCallforwardingMenu.setVisibility(View.GONE);
                mAutoCallforwardingMenu.setVisibility(View.VISIBLE);

            } else {
                mCallforwardingMenu.setVisibility(View.VISIBLE);
                mAutoCallforwardingMenu.setVisibility(View.GONE);
            }
        } else {
            mCallforwardingMenu.setVisibility(View.GONE);
            mAutoCallforwardingMenu.setVisibility(View.GONE);
        }

        notifyCardVisibilityIfChanged();
    }

    /**
     * Only the row chosen by isSupportAuto is touched. When enabled, it gets the normal icon and a
     * click listener; when disabled, it gets the dim icon and its listener is removed. setEnabled
     * is applied only to the plain row, and it is forced false when the network state is 2
     * whatever enabled says.
     */
    private void enableCallForwardingLayout(boolean isSupportAuto, boolean enabled)
    {
        Log.d(TAG, "enableCallForwardingLayout() - isSupportAuto : " + isSupportAuto + ", enabled : " + enabled);
        if (isSupportAuto) {

            if (enabled) {
                ((ImageView) mAutoCallforwardingMenu.findViewById(R.id.menu_auto_call_forwarding_icon))
                        .setImageResource(R.drawable.gm_settings_list_ic_callforwarding);

                mAutoCallforwardingMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "Settings Tab Menu :: onClick");
                        SALogUtil.insertSALog("201", 2019L, "SET_Autocallforwarding");

                        Context context = HostManagerApplication.getAppContext();
                        // The device type is re-read from settings at click time here, instead of
                        // using the value cached in device_type when the view was created.
                        String device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(getContext(),
                                "last_connnected_device_type", "");
                        if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                            new LoggerUtil.Builder(context, "G303").setExtra("S3/Auto call forwarding").buildAndSend();
                        } else if ("Gear S2".equals(device_type)) {
                            new LoggerUtil.Builder(context, "G303").setExtra("S2/Auto call forwarding").buildAndSend();
                        } else {
                            new LoggerUtil.Builder(context, "G303").setExtra("Auto call forwarding").buildAndSend();
                        }
                        onClickCallForwarding();
                    }
                });

            } else {
                ((ImageView) mAutoCallforwardingMenu.findViewById(R.id.menu_auto_call_forwarding_icon))
                        .setImageResource(R.drawable.gm_settings_list_ic_callforwarding_dim);
                mAutoCallforwardingMenu.setOnClickListener(null);
            }

        } else {
            if (mMobileNetworkState == 2) {
                mCallforwardingMenu.setEnabled(false);
            } else {
                mCallforwardingMenu.setEnabled(enabled);
            }

            if (enabled) {
                ((ImageView) mCallforwardingMenu.findViewById(R.id.menu_call_forwarding_icon))
                        .setImageResource(R.drawable.gm_settings_list_ic_callforwarding);

                mCallforwardingMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "Settings Tab Menu :: onClick");
                        SALogUtil.insertSALog("201", 2018L, "SET_Callforwarding");

                        Context context = HostManagerApplication.getAppContext();
                        String device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(getContext(),
                                "last_connnected_device_type", "");
                        if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                            new LoggerUtil.Builder(context, "G303").setExtra("S3/Call forwarding").buildAndSend();
                        } else if ("Gear S2".equals(device_type)) {
                            new LoggerUtil.Builder(context, "G303").setExtra("S2/Call forwarding").buildAndSend();
                        } else {
                            new LoggerUtil.Builder(context, "G303").setExtra("Call forwarding").buildAndSend();
                        }

                        onClickCallForwarding();
                    }
                });

            } else {
                ((ImageView) mCallforwardingMenu.findViewById(R.id.menu_call_forwarding_icon))
                        .setImageResource(R.drawable.gm_settings_list_ic_callforwarding_dim);
                mCallforwardingMenu.setOnClickListener(null);
            }
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * The divider is toggled together with the row; like enableEsim, the null guard checks
     * mContext, and the notification runs either way.
     */
    private void showMultiSim(boolean isShow)
    {
        Context context = getActivity();
        if (context != null) {
            if(isShow) {
                mMultiSimMenu.setVisibility(View.VISIBLE);
                settingsView.findViewById(R.id.multisimDivider).setVisibility(View.VISIBLE);
            } else {
                settingsView.findViewById(R.id.multisimDivider).setVisibility(View.GONE);
                mMultiSimMenu.setVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "activity is null");
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * Sets the flags read by every later call-forwarding method. Primary-number support is queried
     * only when multi-SIM is supported, so it otherwise stays false and
     * checkPrimaryNumberInMultiSim takes the non-primary branch.
     */
    private void supportCallforwarding()
    {
        Log.d(TAG, "supportCallforwarding()");
        isSupportCallForwarding = true;
        mSupportAuto = CallforwardingUtil.isSupportAutoCallForward(mDeviceId);
        mSupportMultiSim = Utilities.isSupportFeatureHost("support.callforward.multisim");

        if (mSupportMultiSim) {
            mIsSupportPrimaryNumber = Utilities.isSupportFeatureHost("support.callforward.primary");
        }

        mMobileNetworkState = CallforwardingUtil.getMobileNetworkState(mDeviceId);
        Log.d(TAG, "mSupportAuto : " + mSupportAuto + ", mSupportMultiSim : " + mSupportMultiSim
                + ", mMobileNetworkState : " + mMobileNetworkState);
    }

    /**
     * Both getContext and getActivity return the context given to onCreateView; they differ only
     * in name.
     */
    private Context getContext()
    {
        return mContext;
    }

    private Context getActivity()
    {
        return mContext;
    }
    /**
     * Fetches the singleton on first use and returns the cached instance on later calls.
     */
    private HostManagerInterface getmHostManagerInterface() {
        if(mHostManagerInterface == null){
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        return mHostManagerInterface;
    }

}
