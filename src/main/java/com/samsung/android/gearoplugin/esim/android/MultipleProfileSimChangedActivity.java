/*
 * Shows the eSIM profiles of one watch in a list and lets the user open a profile's settings, turn
 * a profile on, or add a network, first asking to reset or replace when an existing profile
 * requires it. onCreateView reads the device id and the "from" origin from the host activity's
 * intent, builds the list adapter and wires the click handlers. Requests go out through eSIMUtil
 * behind a non-cancellable progress dialog. Results come back as messages to MultiProfileHandler,
 * which onStart registers as the activation setup listener; it dismisses that dialog and calls
 * update() to re-read the list. A disconnect broadcast finishes the host activity, and onDestroy
 * unregisters the receiver that onCreateView registered.
 */
package com.samsung.android.gearoplugin.esim.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileListViewAdapter;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultipleProfileSimChangedActivity extends BaseFragment implements IBackPressListener {
    private static final String TAG = MultipleProfileSimChangedActivity.class.getName();

    /**
     * One handler instance serves two registrations: onStart makes it the activation setup
     * listener, and onCreateView may also make it the wait-for-operator-info handler. Both message
     * streams therefore arrive in the same handleMessage.
     */
    private final MultiProfileHandler mMultiProfileHandler = new MultiProfileHandler(this);

    private ProfileListViewAdapter mProfileListViewAdapter;
    /**
     * Replaced by every update(). onCreateView turns a null result into an empty list. update()
     * instead finishes the activity on null, so code that calls size() must run only after one of
     * these checks.
     */
    ArrayList<ProfileInfo> profileList;

    private TextView mSubHeader;
    private RelativeLayout mAddNetwork;

    /**
     * A new dialog is built each time a reset, replace or enable request is confirmed. The field
     * is never cleared after dismiss, so a later result message dismisses it again and still
     * triggers update().
     */
    private CommonDialog mProgressDialog;
    /**
     * When equal to "oobe", this value keeps onBackPressed from returning true, switches to the
     * full-screen layout, finishes network setup after message 6106, and is passed as a flag to
     * the delete and reset requests.
     */
    private String mFrom;
    private String mDeviceId;
    private boolean isSimChangedScenario;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Created only when the SIM-changed scenario has no operator info yet. Messages 7797 and 7798
     * dismiss it. If it is still showing when back is pressed, the host activity is finished.
     */
    private CommonDialog commonDialogWaiting;
    /**
     * Set just before prepareReplaceDialog runs. That method copies it into a final local, so a
     * later assignment does not change which profile an already open dialog deletes.
     */
    private ProfileInfo mReplaceProfile;

    @Override
    protected void customizeActionBar() {
        EsimLog.d(TAG, "customizeActionBar()");
        mActionBarHelper.setActionBarTitle(R.string.setting_mobile_network);
    }

    /**
     * Finishes the host activity only while the operator-info waiting dialog is visible. The
     * return value is true for every origin except exactly "oobe"; for example, a null mFrom gives
     * true.
     */
    @Override
    public boolean onBackPressed() {
        EsimLog.d(TAG, "onBackPressed()");
        if (commonDialogWaiting != null && commonDialogWaiting.isShowing()) {
            getActivity().finish();
        }
        return !"oobe".equals(mFrom);
    }

    /**
     * Declared static and holds the fragment through a WeakReference, so a queued message does not
     * keep a destroyed fragment reachable.
     */
    private static class MultiProfileHandler extends Handler {
        private final WeakReference<MultipleProfileSimChangedActivity> mActivity;


        public MultiProfileHandler(MultipleProfileSimChangedActivity activity) {
            mActivity = new WeakReference<MultipleProfileSimChangedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultipleProfileSimChangedActivity activity = mActivity.get();
            if (activity == null) {
                EsimLog.e(TAG, "MultiProfileHandler::handleMessage()- activity is null.");
            } else if (!activity.isAdded()) {
                EsimLog.d(TAG, "MultiProfileHandler::handleMessage() - Not attached to activity");
                HostManagerInterface.getInstance().setESimActivationSetupListener(null);
            } else {
                EsimLog.d(TAG, "MultiProfileHandler::handleMessage() - message id : " + msg.what);

                // Message ids not listed below are only logged.
                switch (msg.what) {
                    // The refresh runs only if a progress dialog was ever created. The oobe
                    // completion steps run regardless of that and send "complete" for this device.
                    case 6106:
                        if (null != activity.mProgressDialog) {
                            activity.mProgressDialog.dismiss();
                            activity.update();
                        }
                        if ("oobe".equalsIgnoreCase(activity.mFrom)) {
                            EsimLog.d(TAG, "MultiProfileHandler::handleMessage() - " +
                                    "Finish Network setup for enabled profile");
                            eSIMUtil.sendFinishNetworkSetup(activity.mDeviceId, "complete");
                            eSIMUtil.launchCompleteActivity(activity.getActivity(),
                                    activity.mDeviceId);
                        }

                        break;
                    // These two ids only close the progress dialog and refresh the list.
                    case 6107:
                    case 6109:
                        if (null != activity.mProgressDialog) {
                            activity.mProgressDialog.dismiss();
                            activity.update();
                        }
                        break;
                    // profile delete result
                    case 6108:
                        if (null != activity.mProgressDialog) {
                            activity.mProgressDialog.dismiss();
                        }
                        // Reads the "result" and "profileId" keys. Any result that is not
                        // "success" in some letter case, including a missing one, takes the
                        // failure branch.
                        Bundle bun = msg.getData();
                        String deleteResult = bun.getString("result");
                        String profileId = bun.getString("profileId");
                        EsimLog.d(TAG, "MESSAGE_JSON_PROFILE_DELETE_RES deleteResult: "
                                + deleteResult + " profileId: " + profileId);

                        if (null != activity.mProgressDialog) {
                            activity.mProgressDialog.dismiss();
                        }

                        if ("success".equalsIgnoreCase(deleteResult)) {
                            EsimLog.d(TAG, "Deletion of the profile was successful");
                            // On success the mobile network screen is launched with a false flag
                            // before this list is refreshed.
                            eSIMUtil.launchMobileNetworkActivity(activity.getActivity(),
                                    activity.mDeviceId, activity.mFrom, false);
                            activity.update();
                        } else {
                            // The profile is looked up by id so that its display name can go into
                            // the error title. An unknown id is only logged.
                            ProfileInfo profileInfo = eSIMUtil.getProfile(activity.mDeviceId, profileId);
                            if (profileInfo != null) {
                                EsimLog.d(TAG, "Deletion of the profile was NOT successful");
                                final CommonDialog commonDialog =
                                        new CommonDialog(activity.getActivity(), 1, 0, 1);
                                commonDialog.createDialog();
                                commonDialog.setTitle(activity.getActivity().getString(R.string.replace_error_dialog_title, profileInfo.getDisplayName()));
                                commonDialog.setMessage(activity.getActivity().getString(R.string.sa_network_error_text));
                                commonDialog.setOkBtnListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commonDialog.dismiss();
                                    }
                                });
                            } else {
                                EsimLog.d(TAG, "Deletion of the profile was NOT successful - " +
                                        "cannot find profileId : " + profileId);
                            }
                        }
                        break;
                    // Only refreshes the list.
                    case 6125:
                        activity.update();
                        break;
                    // waiting for operator info has ended
                    case 7797:
                    case 7798:
                        // Clearing the registration first means the end of the operator-info wait
                        // is handled only once, even if both ids arrive.
                        HostManagerInterface.getInstance().setWaitForOperatorInfoHandler(null);
                        if (activity != null && activity.commonDialogWaiting != null) {
                            activity.commonDialogWaiting.dismiss();
                        } else {
                            EsimLog.d(TAG, "Something is null activity: " + activity);
                        }
                        break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_network_sim_change_multi_profile, container, false);

        // The intent extras must be read before anything below uses mDeviceId or mFrom. A missing
        // extra leaves the field null.
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            mDeviceId = intent.getStringExtra("deviceid");
            mFrom = intent.getStringExtra("from");
            isSimChangedScenario = intent.getBooleanExtra("issimchangedscenario", false);
        }

        // A null or empty id falls back to the connected device of type "Gear".
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");
            EsimLog.d(TAG, "device ID was null so applying new device id: " + mDeviceId);
        }

        // setStatusBarColor exists only from Lollipop on, hence the version check. The flags let
        // the layout extend behind a transparent status bar.
        if ("oobe".equals(mFrom) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        boolean isOperatorInfoAvailable = ICHostManager.getInstance().isOperatorInfoAvailable(mDeviceId);
        EsimLog.d(TAG, "isSimChangedScenario : " + isSimChangedScenario + " isOperatorInfoAvailable: " + isOperatorInfoAvailable);
        // The handler is registered before the dialog is shown, so the message that ends the wait
        // can reach it and dismiss the dialog.
        if (isSimChangedScenario && !isOperatorInfoAvailable) {
            HostManagerInterface.getInstance().setWaitForOperatorInfoHandler(mMultiProfileHandler);
            showWaitingDialog();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT");
        // Only broadcasts from senders holding this permission are delivered. The matching
        // unregister is in onDestroy.
        getActivity().registerReceiver(mReceiver, filter,
                "com.samsung.android.hostmanager.permission.ACCESS_UNIFIED_HOST_MANAGER", null);

        mSubHeader = (TextView) view.findViewById(R.id.sim_change_subhead_desc);
        mAddNetwork = (RelativeLayout) view.findViewById(R.id.add_network);

        profileList = eSIMUtil.getEsimProfileList(mDeviceId);
        if (null == profileList) {
            profileList = new ArrayList<ProfileInfo>();
        }

        ListView profileListView = (ListView) view.findViewById(R.id.profile_list);
        // The adapter's boolean is fixed here from the room left. With a maximum of 5, three
        // profiles give true and five give false. update() later swaps the list but does not
        // recreate the adapter.
        if (profileList.size() < eSIMUtil.getMaxProfileCount(mDeviceId)) {
            mProfileListViewAdapter = new ProfileListViewAdapter(mDeviceId, profileList, true);
        } else {
            mProfileListViewAdapter = new ProfileListViewAdapter(mDeviceId, profileList, false);
        }

        profileListView.setAdapter(mProfileListViewAdapter);

        mProfileListViewAdapter.setOnProfileSettingClickListener(new ProfileListViewAdapter.ProfileSettingClickListener() {
            @Override
            public void onProfileSettingClick(ProfileInfo selectedProfile) {
                launchProfileInfo(selectedProfile);
            }
        });

        mProfileListViewAdapter.setOnProfileClickListener(new ProfileListViewAdapter.ProfileClickListener() {
            @Override
            public void onProfileClick(ProfileInfo selectedProfile) {
                performProfileClick(selectedProfile);
            }
        });

        // Must run after mSubHeader, mAddNetwork and profileList are set, because updateContents
        // reads all three.
        updateContents();

        View selectNetworkHeader = view.findViewById(R.id.select_networkheader);
        TextView deviceHeaderTextView = (TextView) selectNetworkHeader.findViewById(R.id.subHeaderText);
        deviceHeaderTextView.setText(getResources().getText(R.string.text_select_network));
        // Appends ", Header" to the spoken description so accessibility services announce the row
        // as a header.
        selectNetworkHeader.setContentDescription(deviceHeaderTextView.getText() + ", Header");

        mAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the SIM-changed preference before deciding where to go. The profile list
                // is then fetched again rather than reusing profileList.
                resetSIMChangedPreference();
                ArrayList<ProfileInfo> profileList = eSIMUtil.getEsimProfileList(mDeviceId);
                if (profileList != null) {
                    // Profiles are checked in list order, and the first one matching either case
                    // decides and returns. The PPR test comes first for each profile, so a PPR
                    // profile triggers the reset dialog even if it would also match the
                    // same-carrier case.
                    for (ProfileInfo profileInfo : profileList) {
                        if (profileInfo != null) {
                            if (profileInfo.getPprType() == PprType.PPR1_ONLY
                                    || profileInfo.getPprType() == PprType.BOTH) {
                                EsimLog.d(TAG, "AddNetwork::onClick() - " +
                                        "Profile has ppr : " + profileInfo.getPprType());
                                String title = getString(R.string.reset_mobile_networks);
                                String carrierName = profileInfo.getCarrierName();
                                String message = getString(R.string.reset_gear_networks_ppr1_dialog_desc1, carrierName);
                                prepareResetDialog(title, message, carrierName);
                                return;
                            } else if (eSIMUtil.needInstallOnlyOneProfile(profileInfo) &&
                                    eSIMUtil.isProfileFromSameCarrier(getContext(), mDeviceId, profileInfo)) {
                                EsimLog.d(TAG, "AddNetwork::onClick() - " +
                                        "1 esim profile : " + profileInfo.getCarrierName() +
                                        " / enabled : " + profileInfo.getEnabled());
                                String carrierName = profileInfo.getCarrierName();
                                if (profileInfo.isEnabled()) {
                                    String title = getString(R.string.reset_mobile_networks);
                                    String message = getString(R.string.esim_carrier_exception_reset_dialog_body, carrierName);
                                    prepareResetDialog(title, message, carrierName);
                                } else {
                                    String title = getString(R.string.replace_dialog_title,
                                            profileInfo.getCarrierName());
                                    String message = getString(R.string.esim_replace_dialog_body, carrierName);
                                    // Must be assigned before prepareReplaceDialog, which captures
                                    // it when the dialog is built.
                                    mReplaceProfile = profileInfo;
                                    prepareReplaceDialog(title, message, carrierName);
                                }
                                return;
                            }
                        }
                    }
                    EsimLog.d(TAG, "AddNetwork::onClick() - Profile has no reset case - go to AddNetwork");
                } else {
                    EsimLog.d(TAG, "AddNetwork::onClick() - no profilelist - go to AddNetwork");
                }

                // Reached when the list is null or no profile matched either case.
                eSIMUtil.launchSelectMobileNetworkActivity(getActivity(), mDeviceId, mFrom);
            }
        });

        mHostManagerInterface = HostManagerInterface.getInstance();
        // When the host manager is not yet available, a connection is started and the list is
        // refreshed once it connects.
        if (!mHostManagerInterface.IsAvailable()) {
            connectHostManager();
        }

        return view;
    }

    private void showWaitingDialog() {
        EsimLog.d(TAG, "showWaitingDialog() as we dont have the data.");
        commonDialogWaiting = new CommonDialog(getContext(), 0, 4, 0);
        commonDialogWaiting.createDialog();
        // Outside touches cannot close it. Only the handler's 7797/7798 messages, or a back press
        // that finishes the activity, end it.
        commonDialogWaiting.setCanceledOnTouchOutside(false);
    }

    private void connectHostManager() {

        EsimLog.d(TAG, "connectHostManager()");
        mHostManagerInterface.init(HostManagerApplication.getAppContext());
        // The callback is queued on the interface and runs initAfterHostManagerConnected when the
        // connection is made.
        mHostManagerInterface.addConnCallbackToQ(
                new BaseHostManagerInterface.OnConnectedCb() {
                    @Override
                    public void onConnected() {
                        EsimLog.d(TAG, "HostManagerInterface: onConnected()");
                        initAfterHostManagerConnected();
                    }
                },
                0);
    }

    private void initAfterHostManagerConnected() {
        EsimLog.d(TAG, "initAfterHostManagerConnected()");
        // The connection callback can arrive after the fragment is detached. The isAdded guard
        // keeps update() from using getActivity() or resources in that state.
        if (!isAdded()) {
            EsimLog.d(TAG, "initAfterHostManagerConnected() not attached to activity");
        } else {
            profileList = eSIMUtil.getEsimProfileList(mDeviceId);
            update();
        }
    }

    private void prepareDeleteErrorDialog(String profileName) {
        final CommonDialog commonDialog =
                new CommonDialog(getContext(), 1, 0, 1);
        commonDialog.setTitle(getString(R.string.replace_dialog_error_title, profileName));
        commonDialog.setMessage(getString(R.string.esim_network_error_dialog_text));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsimLog.d(TAG, "setPrevBtnListener()::skip onClick()");
                eSIMUtil.skipESIMActivation(mDeviceId);
                eSIMUtil.launchCompleteActivity(getActivity(), mDeviceId);
                commonDialog.dismiss();
            }
        });
    }

    /**
     * The OK button stays disabled until the user ticks the confirmation box. The box is toggled
     * with setCheckCB, as the click listener also does, and is forced unchecked here to match the
     * disabled button.
     */
    private void prepareReplaceDialog(String title, String message, String carrierName) {
        // Captured now so the OK handler deletes the profile this dialog was built for.
        final ProfileInfo replaceProfile = mReplaceProfile;
        final CommonDialog commonDialog =
                new CommonDialog(getContext(), 1, 1, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(getString(R.string.replace_dialog_ok_btn_text));
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        if (commonDialog.isCheckedCB()) {
            commonDialog.setCheckCB();
        }
        commonDialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, carrierName));
        commonDialog.setOkBtnEnable(false);
        // Each tap toggles the box and makes the OK button's enabled state mirror it.
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.setCheckCB();
                if (commonDialog.isCheckedCB()) {
                    commonDialog.setOkBtnEnable(true);
                } else {
                    commonDialog.setOkBtnEnable(false);
                }
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                mProgressDialog = new CommonDialog(getContext(), 0, 4, 0);
                mProgressDialog.createDialog();
                mProgressDialog.setCancelable(false);
                // The target is the profile the dialog was prepared for. The progress dialog
                // cannot be cancelled and is closed by the handler.
                String name = replaceProfile.getDisplayName();
                mProgressDialog.setMessage(getString(R.string.deleting_network, name));
                // The oobe flag is sent with the request. The deletion result returns as message
                // 6108, whose handler closes the progress dialog.
                eSIMUtil.sendDeleteProfileRequest(mDeviceId, replaceProfile.getProfileId(), "oobe".equals(mFrom));
            }
        });
    }

    /**
     * Uses the same confirmation gating as the replace dialog, but OK sends a reset request for
     * the whole device instead of deleting one profile.
     */
    private void prepareResetDialog(String title, String message, String carrierName) {
        final CommonDialog commonDialog =
                new CommonDialog(getContext(), 1, 1, 3);
        commonDialog.createDialog();
        commonDialog.setTextToOkBtn(getString(R.string.reset));
        commonDialog.setTitle(title);
        commonDialog.setMessage(message);
        if (commonDialog.isCheckedCB()) {
            commonDialog.setCheckCB();
        }
        commonDialog.setTextToCheckBox(getString(R.string.reset_dialog_check_box_text, carrierName));
        commonDialog.setOkBtnEnable(false);
        commonDialog.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.setCheckCB();
                if (commonDialog.isCheckedCB()) {
                    commonDialog.setOkBtnEnable(true);
                } else {
                    commonDialog.setOkBtnEnable(false);
                }
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                mProgressDialog = new CommonDialog(getContext(), 0, 4, 0);
                mProgressDialog.createDialog();
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getString(R.string.reseting_gear_networks_progress_text));
                // The progress dialog cannot be cancelled and stays up until a handler result
                // message dismisses it.
                eSIMUtil.sendResetProfileRequest(mDeviceId, "oobe".equals(mFrom));
            }
        });
    }

    /**
     * Called from onResume, from the handler after results, and after the host manager connects. A
     * null list clears the activation listener and finishes the host activity. Otherwise the new
     * list is pushed into the adapter and the subheader is rebuilt.
     */
    private void update() {
        profileList = eSIMUtil.getEsimProfileList(mDeviceId);
        if (null == profileList) {
            EsimLog.d(TAG, "update() - profileList is null - finish activity");
            HostManagerInterface.getInstance().setESimActivationSetupListener(null);
            getActivity().finish();
        } else {
            EsimLog.d(TAG, "update() - profile count : "
                    + profileList.size());

            mProfileListViewAdapter.updateProfileList(profileList);
            mProfileListViewAdapter.notifyDataSetChanged();
            updateContents();
        }
    }

    /**
     * Builds the subheader as three paragraphs separated by blank lines. The middle one depends on
     * room: with a maximum of 5, two profiles add the available-to-add text and show Add network,
     * while five add the full text and hide it.
     */
    private void updateContents() {
        String subTextContent = getString(R.string.multiple_profile_subheader_direction_desc);
        if (profileList.size() < eSIMUtil.getMaxProfileCount(mDeviceId)) {
            subTextContent += "\n\n" + getString(R.string.multiple_profile_subheader_available_addnetwork_desc);
            mAddNetwork.setVisibility(View.VISIBLE);
        } else {
            subTextContent += "\n\n" + getString(R.string.multiple_profile_subheader_full_profile_desc);
            mAddNetwork.setVisibility(View.GONE);
        }

        subTextContent += "\n\n" + getString(R.string.sim_change_remove_profile_direction_desc);
        mSubHeader.setText(subTextContent);
    }

    @Override
    public void onResume() {
        // Refreshing on every resume picks up changes made in screens launched from here.
        EsimLog.d(TAG, "onResume()");
        super.onResume();
        update();
    }

    @Override
    public void onDestroy() {
        EsimLog.d(TAG, "onDestroy()");
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * The SIM-changed preference is cleared even when the profile is null. A non-null profile
     * opens its info screen in SETTING mode.
     */
    private void launchProfileInfo(ProfileInfo profileInfo) {
        resetSIMChangedPreference();
        if (profileInfo != null) {
            EsimLog.d(TAG, "launchProfileInfo() - going to launch profile info activity with mFrom: " + mFrom);
            eSIMUtil.launchProfileInfoActivity(getActivity(), mDeviceId, mFrom, profileInfo.getProfileId(), ProfileInfoActivity.Mode.SETTING);
        } else {
            EsimLog.d(TAG, "launchProfileInfo() - profileInfo is null!!");
        }
    }

    @Override
    public void onStart() {
        EsimLog.d(TAG, "onStart()");
        super.onStart();
        // Registered on every start, so results that arrive while the fragment is visible reach
        // the handler. The handler clears this registration itself when it finds the fragment
        // detached.
        HostManagerInterface.getInstance().setESimActivationSetupListener(mMultiProfileHandler);
    }

    private void resetSIMChangedPreference() {
        EsimLog.d(TAG, "resetSIMChangedPreference()");
        // Writes false to the SIM-changed value kept in preferences.
        ICHostManager.getInstance().updateSIMChangeValueToPreference(false);
    }

    /**
     * The checks run in order, and each one that fails shows a popup or screen and returns. Only a
     * profile that passes all of them is either reported as already enabled or offered to be
     * turned on.
     */
    private void performProfileClick(ProfileInfo profileInfo) {
        resetSIMChangedPreference();

        if (profileInfo == null) {
            EsimLog.d(TAG, "performProfileClick() - profileInfo is null!!");
        } else {
            // The no-enable checks apply only when the operator rule and split download support
            // are both true for this device.
            boolean no_enable = (eSIMUtil.isOperatorForNoEnabled(mDeviceId) && eSIMUtil.isSupportSplitDownload(mDeviceId));
            boolean onenumber_only = eSIMUtil.isOperatorForOneNumberOnly(mDeviceId);
            EsimLog.i(TAG, "performProfileClick() -"
                    + " no_enable : " + no_enable
                    + " / onenumber_only : " + onenumber_only
            );

            if (no_enable) {
                String activated = eSIMUtil.getNetworkActivated(mDeviceId, profileInfo.getProfileId());
                // A profile that is not a provisioning profile is sent to the mobile network
                // screen with origin "oobe_manageprofile" and a true flag.
                if (!eSIMUtil.isProvisioningProfile(getContext(), mDeviceId, profileInfo.getProfileId())) {
                    EsimLog.d(TAG, "performProfileClick() - profile need to provision");
                    eSIMUtil.launchMobileNetworkActivity(getContext(), mDeviceId, "oobe_manageprofile", true, profileInfo.getProfileId());
                    return;
                }
                // Only "ACTIVATED", in any case, gets past this block. "ACTIVATING" shows the
                // activating popup. Any other value, including null, shows the can't-connect
                // popup.
                if ("ACTIVATING".equalsIgnoreCase(activated)) {
                    EsimLog.d(TAG, "performProfileClick() - profile is activating for no_enable");
                    eSIMUtil.showActivatingPopup(getContext());
                    return;

                } else if ("DEACTIVATED".equalsIgnoreCase(activated) ||
                        !"ACTIVATED".equalsIgnoreCase(activated)) {
                    EsimLog.d(TAG, "performProfileClick() - profile is deactivated for no_enable");
                    eSIMUtil.showCantConnectPopup(getContext(), profileInfo.getCarrierName());
                    return;
                }
            }

            if (onenumber_only) {
                String onenumber = eSIMUtil.getOneNumberActivated(mDeviceId, profileInfo.getProfileId());
                // The match is case-sensitive, so "support" or null counts as not supported.
                if (!"SUPPORT".equals(onenumber)) {
                    EsimLog.d(TAG, "performProfileClick() - profile is not onenumber");
                    eSIMUtil.showCannotEnableDialog(getActivity(), profileInfo.getCarrierName());
                    return;
                }
            }

            // Touching an already enabled profile sends no request. It shows a toast and closes
            // the screen.
            if (profileInfo.isEnabled()) {
                EsimLog.d(TAG, "performProfileClick() " + "mDeviceId : " + mDeviceId);
                Toast.makeText(getContext(), getString(R.string.esim_enabled_profile_toast_popup, profileInfo.getCarrierName()), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                // The runnable only builds the non-cancellable progress dialog;
                // showTurnOnNetworkPopup decides when it runs. The handler closes that dialog when
                // a result message arrives.
                eSIMUtil.showTurnOnNetworkPopup(getContext(), mDeviceId, profileInfo.getProfileId(),
                        new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog = new CommonDialog(getContext(), 0, 4, 0);
                                mProgressDialog.createDialog();
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.setMessage(getString(R.string.enabling_network, profileInfo.getCarrierName()));
                            }
                        }
                );
            }
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only this disconnect action finishes the host activity; the filter registered in
            // onCreateView admits no other action.
            if ("com.samsung.android.app.watchmanager.widget.SAPDISCONNECT".equals(action)) {
                EsimLog.d(TAG, "onReceive() - Gear Disconnected");
                getActivity().finish();
            }
        }
    };

}
