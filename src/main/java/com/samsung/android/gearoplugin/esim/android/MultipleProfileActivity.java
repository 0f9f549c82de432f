/*
 * Shows the watch's eSIM profiles as a list and lets the user enable one, open its settings, add a
 * network, reset every network, or skip setup, behaving differently for the two entry points named
 * by the launch intent's "from" extra ("oobe" or "setting"). onCreateView reads the device id and
 * entry point, then builds the list adapter from eSIMUtil.getEsimProfileList. update() runs on
 * every onResume and on some handler messages: it re-fetches the list, rewrites the subheader,
 * toggles the add-network row and refreshes the menu. Requests sent to the watch show a shared
 * progress dialog (mPrgDialog), which MultiProfileHandler dismisses when replies arrive; the
 * handler is registered as the eSIM listener in onStart. Each deliberate exit sets
 * mIsExpectedDestroy first, so that onDestroy in OOBE does not cancel the subscription or skip
 * activation.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.SetupwizardBottomLayout;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileListViewAdapter;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragment whose host activity's launch intent supplies the device id and entry point; it
 * implements IBackPressListener so the host can ask it about back presses.
 */
public class MultipleProfileActivity extends BaseFragment implements IBackPressListener {
    private static final String TAG = MultipleProfileActivity.class.getName();

    public enum Mode {
        SETTING("mode_setting"),
        OOBE("mode_oobe"),
        SIM_CHANGED("mode_sim_changed");

        String key;

        private Mode(String key) {
            this.key = key;
        }

        /**
         * Linear search over the declared keys; an unknown key falls back to SETTING, and so does
         * null because equals(null) is false. For example get("mode_oobe") gives OOBE, but
         * get("oobe") gives SETTING because the keys carry the "mode_" prefix.
         */
        static Mode get(String key) {
            for (Mode e : Mode.values()) {
                if (e.key.equals(key)) {
                    return e;
                }
            }
            return Mode.SETTING;
        }
    }

    /**
     * Built with this fragment but holds it only through a WeakReference, so registering it with
     * the global HostManagerInterface does not keep the fragment alive.
     */
    private final MultiProfileHandler mMultiProfileHandler = new MultiProfileHandler(this);
    private ProfileListViewAdapter mProfileListViewAdapter;
    private String mDeviceId;
    private String mFrom;
    private RelativeLayout mAddNetwork;
    private TextView mSubText;
    private CommonDialog mPrgDialog;
    /**
     * Result of eSIMUtil.isOnlyInstalledOneProfile, computed once in onCreateView and only logged.
     */
    private boolean isInstalledProfile;
    /**
     * Snapshot taken once in onCreateView; update() fetches fresh lists and never writes this
     * field, so showResetNetworksPopup builds its operator names from the list as it was at
     * creation.
     */
    private ArrayList<ProfileInfo> mProfileInfoList;

    /**
     * Read only by onDestroy: while false in OOBE, destruction counts as abandoning setup and
     * triggers the cancel-subscription and skip-activation calls.
     */
    private boolean mIsExpectedDestroy = false;

    /**
     * Stay null until onCreateOptionsMenu runs in setting mode; updateMenus returns early while
     * either is null.
     */
    private MenuItem mAddNetworkMenu;
    private MenuItem mResetNetworkMenu;

    /**
     * Handles the watch-disconnect broadcast by leaving the screen. Both branches set the flag and
     * detach the handler from HostManagerInterface before leaving, so onDestroy does not cancel
     * the subscription and no further eSIM messages reach this fragment.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                EsimLog.d(TAG, "onReceive() - Gear Disconnected");
               if ("oobe".equals(mFrom)) {
                    mIsExpectedDestroy = true;
                    HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                    eSIMUtil.launchCompleteActivity(MultipleProfileActivity.this.getActivity(), mDeviceId);
                } else {
                    mIsExpectedDestroy = true;
                    HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    protected void customizeActionBar() {
        EsimLog.d(TAG, "customizeActionBar()");

        if ("oobe".equals(mFrom)) {
            mActionBarHelper.hideActionBar();
        } else {
            mActionBarHelper.setActionBarTitle(R.string.setting_mobile_network);
            getActivity().setTitle(R.string.setting_mobile_network);
            getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.daynight_dark_theme_background)));
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        EsimLog.d(TAG, "onCreateOptionsMenu() - mFrom : " + mFrom);

        if ("setting".equals(mFrom)) {
            inflater.inflate(R.menu.menu_esim_profileinfo, menu);
            mAddNetworkMenu = menu.findItem(R.id.menu_add_network);
            mResetNetworkMenu = menu.findItem(R.id.menu_reset_network);

            mResetNetworkMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    SALogUtil.insertSALog("271", 2704L, "More_ResetMobileNetworks");
                    showResetNetworksPopup();
                    return true;
                }
            });

            updateMenus();

            // Each title is rewrapped in a SpannableString with a white ForegroundColorSpan
            // covering its full length.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem items = menu.getItem(i);

                SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
                spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0);
                items.setTitle(spanString);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onBackPressed() {
        EsimLog.d(TAG, "onBackPressed()");
        boolean rtnVal = true;

        if ("oobe".equals(mFrom)) {
            rtnVal = false;
        } else {
            mIsExpectedDestroy = true;
        }

        return rtnVal;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mobile_network_multi_profile, container, false);
        // The logo margin adjustment is wrapped so any exception is only printed and does not stop
        // the view from being built.
        try {
            HostManagerUtils.adjustLogoMargin(rootView.findViewById(R.id.app_logo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With no intent both fields stay null; every "oobe"/"setting" literal comparison is then
        // false, so the screen takes the non-OOBE paths and update() neither launches nor finishes
        // on a null list.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mDeviceId = intent.getStringExtra("deviceid");
            mFrom = intent.getStringExtra("from");
        }

        // On API 21 and above, OOBE lays the content out behind a transparent status bar.
        if ("oobe".equals(mFrom)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Only broadcasters holding the given permission can deliver to this receiver; it stays
        // registered until onDestroy unregisters it.
        getActivity().registerReceiver(mReceiver, filter, "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        View includedLayout = rootView.findViewById(R.id.select_networkheader);
        TextView deviceHeaderTextView = (TextView) includedLayout.findViewById(R.id.subHeaderText);
        deviceHeaderTextView.setText(getResources().getText(R.string.text_select_network));

        final CharSequence headerText = deviceHeaderTextView.getText();
        // Adds ", Header" to the spoken description so accessibility services announce the row as
        // a header.
        includedLayout.setContentDescription(headerText + ", Header");

        // When the list is null no adapter or click listeners are set, and mProfileListViewAdapter
        // stays null. update() then skips the adapter refresh, so profiles that show up later are
        // not listed.
        mProfileInfoList = eSIMUtil.getEsimProfileList(mDeviceId);
        if (mProfileInfoList != null) {
            ListView profileListView = (ListView) rootView.findViewById(R.id.profile_list);

            if ("oobe".equals(mFrom)) {
                // The boolean passed to the adapter is true only in OOBE.
                mProfileListViewAdapter = new ProfileListViewAdapter(mDeviceId, mProfileInfoList, true);
            } else {
                mProfileListViewAdapter = new ProfileListViewAdapter(mDeviceId, mProfileInfoList, false);
            }
            profileListView.setAdapter(mProfileListViewAdapter);
            // The gear-icon click logs an analytics event whose code depends on the entry point,
            // then opens that profile's info screen.
            mProfileListViewAdapter.setOnProfileSettingClickListener(new ProfileListViewAdapter.ProfileSettingClickListener() {
                @Override
                public void onProfileSettingClick(ProfileInfo profileInfo) {
                    if ("oobe".equalsIgnoreCase(mFrom)) {
                        SALogUtil.insertSALog("532", 5322L, "OOBE_eSIM_settings");
                    } else {
                        SALogUtil.insertSALog("271", 2712L, "2eSIM_settings");
                    }
                    launchProfileInfo(profileInfo);
                }
            });

            // Logs the chosen carrier with an entry-point-specific event, then runs the checks in
            // performProfileClick.
            mProfileListViewAdapter.setOnProfileClickListener(new ProfileListViewAdapter.ProfileClickListener() {
                @Override
                public void onProfileClick(ProfileInfo profileInfo) {
                    if ("oobe".equalsIgnoreCase(mFrom)) {
                        SALogUtil.insertSALog("532", 5321L, "OOBE_Select_network", profileInfo.getCarrierName());
                    } else {
                        SALogUtil.insertSALog("271", 2711L, "2eSIM_Select_network", profileInfo.getCarrierName());
                    }
                    performProfileClick(profileInfo);
                }
            });
        }

        mSubText = (TextView) rootView.findViewById(R.id.subsciption_text);

        isInstalledProfile = eSIMUtil.isOnlyInstalledOneProfile(mDeviceId, mProfileInfoList);
        EsimLog.d(TAG, "Required to hide the ADD_NETWORK_Button: " + isInstalledProfile);

        mAddNetwork = (RelativeLayout) rootView.findViewById(R.id.add_network);
        // Fetches the list again at click time. The first profile that matches a reset or replace
        // rule opens a dialog and ends the click. Only when none matches and the screen is in OOBE
        // does it go on to network selection. Outside OOBE this row is removed from the layout
        // further down.
        mAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SALogUtil.insertSALog("532", 5323L, "OOBE_Addnetwork");
                ArrayList<ProfileInfo> profileInfoList = eSIMUtil.getEsimProfileList(mDeviceId);

                if (profileInfoList != null) {
                    for (ProfileInfo profileInfo : profileInfoList) {
                        if (profileInfo != null) {
                            // A profile whose PPR type is PPR1_ONLY or BOTH forces a reset
                            // confirmation that names its carrier before another network can be
                            // added.
                            if (profileInfo.getPprType() == PprType.PPR1_ONLY || profileInfo.getPprType() == PprType.BOTH) {
                                EsimLog.d(TAG, "AddNetwork::onClick() - Profile has ppr : " + profileInfo.getPprType());
                                String title, message;
                                String operatorName = profileInfo.getCarrierName();

                                title = getString(R.string.reset_mobile_networks);
                                message = getString(R.string.reset_gear_networks_ppr1_dialog_desc1, operatorName);

                                prepareResetDialog(title, message, operatorName);
                                return;
                            } else if (eSIMUtil.needInstallOnlyOneProfile(profileInfo)
                                    && eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId, profileInfo)) {
                                EsimLog.d(TAG, "AddNetwork::onClick() - 1 esim profile : " + profileInfo.getCarrierName()
                                    + " / enabled : " + profileInfo.getEnabled());

                                String operatorName = profileInfo.getCarrierName();
                                String title, message;

                                // For single-profile carriers, an enabled profile asks for a
                                // reset, while a disabled one offers replacement; both dialogs end
                                // in the same reset request.
                                if (profileInfo.isEnabled()) {
                                    title = getString(R.string.reset_mobile_networks);
                                    message = getString(R.string.esim_carrier_exception_reset_dialog_body, operatorName);
                                    prepareResetDialog(title, message, operatorName);
                                } else {
                                    title = getString(R.string.replace_dialog_title, profileInfo.getCarrierName());
                                    message = getString(R.string.esim_replace_dialog_body, operatorName);
                                    prepareReplaceDialog(title, message, operatorName);
                                }
                                return;
                            }
                        }
                    }
                    EsimLog.d(TAG, "AddNetwork::onClick() - Profile has no reset case - go to AddNetwork");
                } else {
                    EsimLog.d(TAG, "AddNetwork::onClick() - no profilelist - go to AddNetwork");
                }

                // Outside OOBE, a click that matches no rule does nothing more.
                if ("oobe".equals(mFrom)) {
                    mIsExpectedDestroy = true;
                    eSIMUtil.launchSelectMobileNetworkActivity(getActivity(), mDeviceId, "oobe_manageprofile");
                }
            }
        });

        SetupwizardBottomLayout mLayout = (SetupwizardBottomLayout) rootView.findViewById(R.id.layout_bottom_button);
        mLayout.setButtonVisibility(View.VISIBLE, View.VISIBLE);
        // Button index 0 is the skip action.
        mLayout.setOnClickButtonListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EsimLog.d(TAG, "setPrevBtnListener()::skip onClick()");
                SALogUtil.insertSALog("532", 5324L, "Skip");

                // If a profile is enabled, its one-number state is sent to the watch first. The
                // flag is set before cancelling and launching the completion screen, so onDestroy
                // does not repeat the cancel and skip calls.
                String id = eSIMUtil.getEnabledProfileICCID(mDeviceId);
                if (id != null) {
                    boolean enabled = eSIMUtil.isOneNumberActivated(getContext(), mDeviceId, id);
                    eSIMUtil.sendOneNumberStateToGear(mDeviceId, id, enabled);
                }

                mIsExpectedDestroy = true;
                ICHostManager.getInstance().requestCancelSubscription();

                eSIMUtil.skipESIMActivation(mDeviceId);

                eSIMUtil.launchCompleteActivity(getActivity(), mDeviceId);
            }
        });

        // Outside OOBE the bottom buttons are made invisible (they keep their space), the
        // add-network row and setup text are removed, and the options menu is enabled. update()
        // still sets the visibility of the detached row, which has no visible effect.
        if (!"oobe".equals(mFrom)) {
            LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.layout_multi_profile_main);
            mLayout.setVisibility(View.INVISIBLE);
            mainLayout.removeView(mAddNetwork);
            rootView.findViewById(R.id.setup_text_layout).setVisibility(View.GONE);

            setHasOptionsMenu(true);
        }
        return rootView;
    }

    /**
     * Builds a confirmation dialog whose OK button stays disabled until the carrier checkbox is
     * ticked. Confirming dismisses it, sends a reset request flagged with whether this is OOBE,
     * and shows the progress dialog that the handler later dismisses.
     */
    private void prepareReplaceDialog(String title, String message, String operatorName) {
        final CommonDialog dialog = new CommonDialog(getContext(), 1, 1, 3);
        dialog.createDialog();
        dialog.setTextToOkBtn(getString(R.string.replace_dialog_ok_btn_text));
        dialog.setTitle(title);
        dialog.setMessage(message);

        // Resets the checkbox if it reports checked, so that the box and the disabled OK button
        // start out matching.
        if (dialog.isCheckedCB()) {
            dialog.setCheckCB();
        }

        dialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, operatorName));
        dialog.setOkBtnEnable(false);

        // The listener calls setCheckCB and then reads the state, so OK is enabled exactly when
        // the box ends up checked.
        dialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setCheckCB();
                if (dialog.isCheckedCB()) {
                    dialog.setOkBtnEnable(true);
                } else {
                    dialog.setOkBtnEnable(false);
                }
            }
        });

        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals(mFrom));
                showProgressDialog(getString(R.string.reseting_gear_networks_progress_text));
            }
        });
    }

    /**
     * Same flow as prepareReplaceDialog, with a "reset" label on the OK button.
     */
    private void prepareResetDialog(String title, String message, String operatorName) {
        final CommonDialog dialog = new CommonDialog(getContext(), 1, 1, 3);
        dialog.createDialog();
        dialog.setTextToOkBtn(getString(R.string.reset));
        dialog.setTitle(title);
        dialog.setMessage(message);

        if (dialog.isCheckedCB()) {
            dialog.setCheckCB();
        }

        dialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, operatorName));
        dialog.setOkBtnEnable(false);

        dialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setCheckCB();
                if (dialog.isCheckedCB()) {
                    dialog.setOkBtnEnable(true);
                } else {
                    dialog.setOkBtnEnable(false);
                }
            }
        });

        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals(mFrom));
                showProgressDialog(getString(R.string.reseting_gear_networks_progress_text));
            }
        });
    }

    /**
     * Dismisses any earlier progress dialog first, so mPrgDialog is the only one tracked and the
     * handler's dismiss reaches it. A null message picks a different dialog configuration with no
     * text. The dialog cannot be cancelled by back or by an outside touch, and it is shown only
     * while the activity is not finishing.
     */
    private void showProgressDialog(final String message) {
        EsimLog.d(TAG, "showProgressDialog() - message : " + message);

        if (mPrgDialog != null) {
            mPrgDialog.dismiss();
        }

        if (message != null) {
            mPrgDialog = new CommonDialog(getContext(), 0, 4, 0);
            mPrgDialog.createDialog();
            mPrgDialog.setMessage(message);
        } else {
            mPrgDialog = new CommonDialog(getContext(), 0, 12, 0);
            mPrgDialog.createDialog();
        }

        mPrgDialog.setCancelable(false);
        mPrgDialog.setCanceledOnTouchOutside(false);

        if (!getActivity().isFinishing()) {
            mPrgDialog.show();
        }
    }

    /**
     * On a null list the screen is left: OOBE goes to network selection and setting mode finishes,
     * each with the flag set; any other entry point stays. Otherwise the subheader is the
     * direction text plus a blank line and a second paragraph. With a maximum of 5 and 3 profiles,
     * 3 < 5 gives the add-network text; with 5 profiles it gives the full text.
     */
    private void update() {
        ArrayList<ProfileInfo> profileInfoList = eSIMUtil.getEsimProfileList(mDeviceId);

        if (profileInfoList == null) {
            if ("oobe".equals(mFrom)) {
                EsimLog.d(TAG, "update() - profileList is null - OOBE : go to add network");
                mIsExpectedDestroy = true;
                eSIMUtil.launchSelectMobileNetworkActivity(getActivity(), mDeviceId, "oobe_manageprofile");
            } else if ("setting".equals(mFrom)) {
                EsimLog.d(TAG, "update() - profileList is null - SETTING : finish activity");
                mIsExpectedDestroy = true;
                getActivity().finish();
            }
        } else {
            String text = getString(R.string.multiple_profile_subheader_direction_desc);
            if (profileInfoList.size() < eSIMUtil.getMaxProfileCount(mDeviceId)) {
                text = text + "\n\n" + getString(R.string.multiple_profile_subheader_available_addnetwork_desc);
            } else {
                text = text + "\n\n" + getString(R.string.multiple_profile_subheader_full_profile_desc);
            }
            mSubText.setText(text);

            // The adapter is null when no list existed at creation, and then only the texts and
            // the menu are refreshed.
            if (mProfileListViewAdapter != null) {
                mProfileListViewAdapter.updateProfileList(profileInfoList);
                mProfileListViewAdapter.notifyDataSetChanged();
            }

            // The add-network row is visible only in OOBE and only while the count is below the
            // device's maximum.
            if ("oobe".equalsIgnoreCase(mFrom)) {
                if (profileInfoList.size() < eSIMUtil.getMaxProfileCount(mDeviceId)) {
                    mAddNetwork.setVisibility(View.VISIBLE);
                } else {
                    mAddNetwork.setVisibility(View.GONE);
                }
            } else {
                mAddNetwork.setVisibility(View.GONE);
            }

            updateMenus();
        }
    }

    /**
     * Add-network is always hidden, and reset is shown only in setting mode. Its title depends on
     * whether the enabled profile's operator counts as North American. The operator-specific hide
     * check runs last, so it overrides the earlier visibility.
     */
    private void updateMenus() {
        if (mAddNetworkMenu == null || mResetNetworkMenu == null) {
            return;
        }

        mAddNetworkMenu.setVisible(false);

        if ("setting".equals(mFrom)) {
            mResetNetworkMenu.setVisible(true);
        } else {
            mResetNetworkMenu.setVisible(false);
        }

        ProfileInfo currentProfileInfo = eSIMUtil.getEnabledProfileInfo(mDeviceId);
        if (eSIMUtil.isProfileFromNorthAmericaOperator(currentProfileInfo)) {
            mResetNetworkMenu.setTitle(getString(R.string.reset_mobile_networks_wq));
        } else {
            mResetNetworkMenu.setTitle(getString(R.string.remove_all_wq));
        }

        if (eSIMUtil.shouldHideRemovingProfile(getContext(), mDeviceId, currentProfileInfo)) {
            EsimLog.d(TAG, "updateMenus() - hide reset menu for operator custom");
            mResetNetworkMenu.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        EsimLog.d(TAG, "onResume()");
        super.onResume();

        update();
    }

    private void launchProfileInfo(ProfileInfo profileInfo) {
        if (profileInfo != null) {
            // Passes the real entry point along but always opens the info screen in its SETTING
            // mode.
            eSIMUtil.launchProfileInfoActivity(getActivity(), mDeviceId, mFrom, profileInfo.getProfileId(), ProfileInfoActivity.Mode.SETTING);
        } else {
            EsimLog.d(TAG, "launchProfileInfo() - profileInfo is null!!");
        }
    }

    @Override
    public void onStart() {
        EsimLog.d(TAG, "onStart()");
        super.onStart();
        HostManagerInterface.getInstance().setESimActivationSetupListener(mMultiProfileHandler);
    }

    @Override
    public void onStop() {
        EsimLog.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        EsimLog.d(TAG, "onDestroy()");
        super.onDestroy();

        getActivity().unregisterReceiver(mReceiver);

        if (!mIsExpectedDestroy && "oobe".equals(mFrom)) {
            ICHostManager.getInstance().requestCancelSubscription();

            eSIMUtil.skipESIMActivation(mDeviceId);
        }
    }

    /**
     * Static, and it holds the fragment weakly, so queued messages do not keep a destroyed
     * fragment alive.
     */
    private static class MultiProfileHandler extends Handler {

        private final WeakReference<MultipleProfileActivity> mActivity;

        public MultiProfileHandler(MultipleProfileActivity activity) {
            mActivity = new WeakReference<MultipleProfileActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleProfileActivity activity = mActivity.get();
            if (activity == null) {
                EsimLog.e(TAG, "MultiProfileHandler() - activity is null.");
                return;
            }

            // A fragment that is alive but no longer added detaches the handler from
            // HostManagerInterface and drops the message.
            if (!activity.isAdded()) {
                EsimLog.d(TAG, "MultiProfileHandler::handleMessage() - Not attached to activity");
                HostManagerInterface.getInstance().setESimActivationSetupListener(null);
                return;
            }

            EsimLog.d(TAG, "MultiProfileHandler: handleMessage() - message id : " + msg.what);
            switch (msg.what) {

                // Only refreshes the list and menus.
                case 6125:
                    activity.update();
                    break;

                case 6106:
                {
                    // The refresh happens only when a progress dialog exists, which is the case
                    // after a request this screen sent.
                    if (activity.mPrgDialog != null) {
                        activity.mPrgDialog.dismiss();

                        activity.update();
                    }

                    // In OOBE, a "success" result (case ignored; a missing value does not match)
                    // with an enabled profile finishes setup through processOOBEEnabled.
                    if ("oobe".equalsIgnoreCase(activity.mFrom)) {
                        String errorType = msg.getData().getString(
                                "result");
                        if ("success".equalsIgnoreCase(errorType)) {
                            ProfileInfo enabledProfileInfo = eSIMUtil.getEnabledProfileInfo(activity.mDeviceId);

                            if (enabledProfileInfo != null) {
                                activity.processOOBEEnabled(enabledProfileInfo);
                            }
                        }
                    }
                    break;
                }

                case 6107:
                case 6108:
                case 6109:
                    // These three message ids share one path. In OOBE they dismiss any progress
                    // dialog and refresh; otherwise they set the flag, dismiss the dialog and
                    // finish the host activity.
                    if ("oobe".equals(activity.mFrom)) {
                        // OOBE
                        if (activity.mPrgDialog != null) {
                            activity.mPrgDialog.dismiss();
                            activity.update();
                        }
                    } else {
                        // Post-OOBE
                        if (activity != null) {
                            activity.mIsExpectedDestroy = true;
                            if (activity.mPrgDialog != null) {
                                activity.mPrgDialog.dismiss();
                            }

                            if (activity.getActivity() != null) {
                                activity.getActivity().finish();
                            } else {
                                EsimLog.d(TAG, "getActivity is null during MESSAGE_JSON_PROFILE_DELETE_RES");
                            }
                        } else {
                            EsimLog.d(TAG, "activity object is null during MESSAGE_JSON_PROFILE_DELETE_RES");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the profile's one-number state before setting the flag, then sends that state and a
     * "complete" finish to the watch and opens the completion screen. Setting the flag first keeps
     * onDestroy from cancelling the setup that was just completed.
     */
    private void processOOBEEnabled(ProfileInfo profile) {
        EsimLog.d(TAG, "processOOBEEnabled() - profileInfo : " + profile);

        boolean enabled = eSIMUtil.isOneNumberActivated(getContext(), mDeviceId, profile.getProfileId());

        mIsExpectedDestroy = true;

        eSIMUtil.sendOneNumberStateToGear(mDeviceId, profile.getProfileId(), enabled);
        eSIMUtil.sendFinishNetworkSetup(mDeviceId, "complete");
        eSIMUtil.launchCompleteActivity(getActivity(), mDeviceId);
    }

    /**
     * The gates run in order and each can stop the click. The no-enable gate applies only when the
     * operator uses no-enable and split download is supported, and the one-number-only gate
     * applies when the operator requires it. Only a profile that passes both is enabled, finished
     * or shown.
     */
    private void performProfileClick(final ProfileInfo profileInfo) {
        if (profileInfo == null) {
            EsimLog.e(TAG, "performProfileClick() - profileInfo is null!!");
        } else {
            boolean oobe = "oobe".equalsIgnoreCase(mFrom);
            boolean no_enable = eSIMUtil.isOperatorForNoEnabled(mDeviceId) && eSIMUtil.isSupportSplitDownload(mDeviceId);
            boolean onenumber_only = eSIMUtil.isOperatorForOneNumberOnly(mDeviceId);

            EsimLog.i(TAG, "performProfileClick() - oobe : " + oobe
                    + " / no_enable : " + no_enable + " / onenumber_only : " + onenumber_only);

            // With no-enable, a profile that is not provisioning goes to the mobile network
            // screen. Otherwise "ACTIVATING" shows the activating popup, and any value other than
            // "ACTIVATED" shows the cannot-connect popup, null included. Only "ACTIVATED",
            // compared ignoring case, falls through.
            if (no_enable) {
                String networkActivated = eSIMUtil.getNetworkActivated(mDeviceId, profileInfo.getProfileId());

                if (!eSIMUtil.isProvisioningProfile(getContext(), mDeviceId, profileInfo.getProfileId())) {
                    EsimLog.d(TAG, "performProfileClick() - profile need to provision");
                    eSIMUtil.launchMobileNetworkActivity(getContext(), mDeviceId, "oobe_manageprofile",
                            true, profileInfo.getProfileId());
                    return;
                } else if ("ACTIVATING".equalsIgnoreCase(networkActivated)) {
                    EsimLog.d(TAG, "performProfileClick() - profile is activating for no_enable");
                    eSIMUtil.showActivatingPopup(getContext());
                    return;
                } else if ("DEACTIVATED".equalsIgnoreCase(networkActivated)
                        || !"ACTIVATED".equalsIgnoreCase(networkActivated)) {
                    EsimLog.d(TAG, "performProfileClick() - profile is deactivated for no_enable");
                    eSIMUtil.showCantConnectPopup(getContext(), profileInfo.getCarrierName());
                    return;
                }
            }

            if (onenumber_only) {
                String onenumberActivated = eSIMUtil.getOneNumberActivated(mDeviceId, profileInfo.getProfileId());

                // The comparison is exact and case-sensitive, and null never equals "SUPPORT", so
                // a missing value blocks the profile too.
                if (!"SUPPORT".equals(onenumberActivated)) {
                    EsimLog.d(TAG, "performProfileClick() - profile is not onenumber");
                    eSIMUtil.showCannotEnableDialog(getActivity(), profileInfo.getCarrierName());
                    return;
                }
            }

            // In OOBE, an already enabled profile completes setup at once. A disabled one sends an
            // enable request and shows progress until the handler replies.
            if (oobe) {
                if (profileInfo.isEnabled()) {
                    EsimLog.d(TAG, "performProfileClick() - profile is enabled. from : oobe");
                    processOOBEEnabled(profileInfo);
                } else {
                    EsimLog.d(TAG, "performProfileClick() - profile is disabled. from : oobe");
                    eSIMUtil.sendEnableProfileRequest(mDeviceId, profileInfo.getProfileId(), "oobe".equals(mFrom));
                    showProgressDialog(getString(R.string.enabling_network, profileInfo.getCarrierName()));
                }
            } else {
                // After OOBE, an enabled profile only shows its details. A disabled one goes
                // through the turn-on popup, whose Runnable shows the progress dialog after the
                // user confirms.
                if (profileInfo.isEnabled()) {
                    EsimLog.d(TAG, "performProfileClick() - profile is enabled. from : post-oobe");
                    showProfileInfoClickDialog(profileInfo);
                } else {
                    EsimLog.d(TAG, "performProfileClick() - profile is disabled. from : post-oobe");
                    eSIMUtil.showTurnOnNetworkPopup(getContext(), mDeviceId, profileInfo.getProfileId(),
                            new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog(getString(R.string.enabling_network, profileInfo.getCarrierName()));
                        }
                    });
                }
            }
        }
    }

    /**
     * The operator text comes from at most the first two entries of the creation-time snapshot;
     * the second is added only if it differs ignoring case. So "A","a" gives "A", "A","B" gives
     * "A, B", a third entry is ignored, and a null list leaves the text empty.
     */
    private void showResetNetworksPopup() {
        EsimLog.i(TAG, "showResetNetworksPopup()");
        String operatorName = "";
        if (mProfileInfoList != null) {
            operatorName = mProfileInfoList.get(0).getCarrierName();

            if (mProfileInfoList.size() > 1) {
                String nextOperator = mProfileInfoList.get(1).getCarrierName();
                if (!nextOperator.equalsIgnoreCase(operatorName)) {
                    operatorName = operatorName + ", " + nextOperator;
                }
            }
        }

        final CommonDialog dialog = new CommonDialog(getActivity(), 1, 1, 7);
        dialog.createDialog();
        dialog.setTitle(getString(R.string.reset_mobile_networks));

        String messageStr = getString(R.string.esim_reset_dialog_body);
        dialog.setMessage(messageStr);
        dialog.setOkBtnEnable(false);

        if (dialog.isCheckedCB()) {
            dialog.setCheckCB();
        }
        dialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.setCheckCB();
                if (dialog.isCheckedCB()) {
                    dialog.setOkBtnEnable(true);
                } else {
                    dialog.setOkBtnEnable(false);
                }
            }
        });
        dialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, operatorName));
        // Sends the same reset request as the other reset dialogs, so its reply is handled the
        // same way.
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals(mFrom));
                showProgressDialog(getString(R.string.reseting_gear_networks_progress_text));
            }
        });

        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel uses cancel(), while the other dialogs close through dismiss().
                dialog.cancel();
            }
        });
    }

    /**
     * Builds a four-line message: the network header, the carrier name, a blank line, then the
     * ICCID label and the profile id. Nothing is shown when the activity is finishing or the
     * profile is null.
     */
    public void showProfileInfoClickDialog(ProfileInfo profileInfo) {
        EsimLog.d(TAG, "showProfileInfoClickDialog() - profileInfo : " + profileInfo);

        if (!getActivity().isFinishing() && profileInfo != null) {
            StringBuilder sb = new StringBuilder();
            String networkHeaderText = getString(R.string.profile_status_network_header);
            sb.append(networkHeaderText + "\n");

            sb.append(profileInfo.getCarrierName() + "\n\n");
            String iccidLabelText = getString(R.string.device_information_iccid_option_label);
            sb.append(iccidLabelText + "\n");
            sb.append(profileInfo.getProfileId());

            String dialogMsgStr = sb.toString();

            final CommonDialog dialog = new CommonDialog(getContext(), 0, 0, 1);
            dialog.createDialog();
            dialog.setMessage(dialogMsgStr);
            // OK only closes the dialog and sends nothing to the watch.
            dialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
