/*
 * Builds a debug screen of five buttons for inspecting and changing eSIM state on the current
 * device, plus a hidden gesture on the title bar. Each press either reads data from the host
 * manager or eSIMUtil, formats it as labelled plain text and passes it to
 * EsimSettingsDetailTestFragment through the TITLE_NAME and DATA extras, or opens
 * EsimSGCManualSettingTestFragment with a full_mode flag. The test-mode button switches the
 * "test_mode" string stored under "esim_activation" between "on" and "off" and relabels itself
 * from that same stored value. Views are bound in onCreateView, but the context and device ID are
 * only filled in onActivityCreated, so the click handlers depend on that later step having run.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.ICHostManager;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.esim.android.eSIMUtil;
import com.samsung.android.gearoplugin.esim.android.multiprofile.ProfileInfo;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.hostmanager.aidl.GetOperatorInfoResponse;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class EsimSettingsTestFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = EsimSettingsTestFragment.class.getSimpleName();

    /**
     * These are the intent extra keys read by the screens opened here. Each navigation puts the
     * screen title under TITLE_NAME, and the detail screens also get their formatted text under
     * DATA.
     */
    public static String TITLE_NAME = "title_name";
    public static String DATA = "data";

    /**
     * Holds state for the title-tap gesture. clickCount counts taps that each come no more than
     * 500 ms after the one before, and prevClickTime holds the last tap time in epoch
     * milliseconds. Because prevClickTime starts at 0, the first tap always begins a fresh count
     * of 1.
     */
    int clickCount = 0;
    long prevClickTime = 0;

    private Button mBtnSGCManualSetting;
    private Button mBtnProfileInfo;
    private Button mBtnSMDPAddress;
    private Button mBtnOtherError;
    private Button mBtnTestMode;

    private View mRootView;
    /**
     * Null until onActivityCreated runs. It holds the activity and is used for toasts, navigation
     * and the action-bar cast.
     */
    private Context mContext;
    /**
     * Names the device whose eSIM profiles the profile-info button lists, and is also set in
     * onActivityCreated.
     */
    private String mDeviceId;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before init() so the buttons can be looked up in it, and the same
        // view is returned as the fragment's content.
        mRootView = inflater.inflate(R.layout.esim_settings_test, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
    }

    /**
     * Binds every button to this fragment as their one shared listener, and onClick tells them
     * apart by view ID.
     */
    private void init() {
        mBtnSGCManualSetting = (Button) mRootView.findViewById(R.id.btn_esim_sgc_manual_setting);
        mBtnSGCManualSetting.setOnClickListener(this);
        mBtnProfileInfo = (Button) mRootView.findViewById(R.id.btn_esim_profile_info);
        mBtnProfileInfo.setOnClickListener(this);
        mBtnSMDPAddress = (Button) mRootView.findViewById(R.id.btn_esim_smdp_add);
        mBtnSMDPAddress.setOnClickListener(this);
        mBtnOtherError = (Button) mRootView.findViewById(R.id.btn_esim_other_error);
        mBtnOtherError.setOnClickListener(this);
        mBtnTestMode = (Button) mRootView.findViewById(R.id.btn_change_testmode);
        mBtnTestMode.setOnClickListener(this);
    }

    /**
     * Clears the helper's buttons, sets a fixed title and installs the hidden tap gesture on the
     * action bar's custom view. It casts mContext, so onActivityCreated must have stored the
     * activity first.
     */
    @Override
    protected void customizeActionBar() {
        if (null == mActionBarHelper) {
            Log.d(TAG, "customizeActionBar::mActionBarHelper is null.. return!!!");
            return;
        }

        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle("ESim Test Interface");

        ActionBar mActionBar = ((FragmentActivity)mContext).getActionBar();
        if (mActionBar != null) {
            // Five quick taps on the title open the lookup server setting in full mode
            mActionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps at 0, 300, 650, 900 and 1300 ms have gaps of 500 ms or less (the bound
                    // is inclusive), so the count goes 1, 2, 3, 4, 5. The fifth tap opens the
                    // screen and resets the count to 0. A gap of 501 ms or more restarts the count
                    // at 1, not 0, because that tap itself counts.
                    long currTime = Calendar.getInstance().getTimeInMillis();
                    if ((currTime - prevClickTime) <= 500) {
                        clickCount++;
                        if (clickCount == 5) {
                            clickCount = 0;
                            Log.d(TAG,"Lookup server manual setting (full mode)");
                            Navigator.startSecondLvlFragment(mContext,
                                    EsimSGCManualSettingTestFragment.class,
                                    new Navigator.IntentHandler() {
                                @Override
                                public void addDataToIntent(Intent intent) {
                                    intent.putExtra(TITLE_NAME, "Lookup server manual setting");
                                    intent.putExtra("full_mode", true);
                                }
                            });
                        }
                    } else {
                        clickCount = 1;
                    }
                    // Stored on every tap, counted or not, so each gap is measured from the tap
                    // just before it.
                    prevClickTime = currTime;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the IDs bound in init(), and an unknown ID does nothing.
        switch (v.getId()) {
        case R.id.btn_esim_sgc_manual_setting:
            Log.d(TAG, "Lookup server manual setting Button clicked");
            // Opens the same screen as the hidden gesture, but with full_mode false.
            Navigator.startSecondLvlFragment(mContext, EsimSGCManualSettingTestFragment.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(TITLE_NAME, "Lookup server manual setting");
                            intent.putExtra("full_mode", false);
                        }
                    });
            break;
        case R.id.btn_esim_profile_info:
            Log.d(TAG, "Profile Info Button clicked");

            // A null list makes showProfileInfoData show a toast instead of opening the detail
            // screen.
            ArrayList<ProfileInfo> profileInfos = eSIMUtil.getEsimProfileList(mDeviceId);
            showProfileInfoData(profileInfos);
            break;
        case R.id.btn_esim_other_error:
            Log.d(TAG, "eSIM Other Error Button clicked");

            // Reads the last stored download failure as a JSON string; null or empty means no
            // error was recorded.
            String data = HostManagerInterface.getInstance().getPreferenceStringFromCe(
                    "esim_activation", "last_download_error");
            Log.d(TAG,"Download error data: " + data);
            showProfileDownloadErrorData(data);

            break;
        case R.id.btn_esim_smdp_add:
            Log.d(TAG, "SMDP Address Button clicked");

            // The query runs synchronously inside the click, and showSMDPAddress turns a null
            // response into a toast.
            GetOperatorInfoResponse infoResponse = ICHostManager.getInstance().eSimTestGetOperatorInfo();
            Log.d(TAG,"SMDP address Info values: " + infoResponse);
            showSMDPAddress(infoResponse);
            break;
        case R.id.btn_change_testmode:
            Log.d(TAG, "change TestMode Clicked");

            // Any value other than "on", including null, counts as off, so a press from an unset
            // state always switches to "on".
            String testMode = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "test_mode");
            if ("on".equals(testMode)) {
                HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "test_mode", "off");
            } else {
                HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "test_mode", "on");
            }
            // Relabels the button from the value just written, then asks eSIMUtil to reset its
            // operator info.
            updateContents();
            eSIMUtil.resetOperatorInfo();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label on every resume, not only after a press, so the button shows the
        // stored value whenever the screen reappears.
        updateContents();
    }

    /**
     * Reads the preference again each time instead of keeping local state. A null value is written
     * back as "off", so the key exists from then on. Other values that are not "on" are shown as
     * off but left as stored. The null check on the button skips all of this if the method is
     * called before the views are bound.
     */
    private void updateContents() {
        if(mBtnTestMode != null) {
            String testmode = HostManagerInterface.getInstance().getPreferenceStringFromCe("esim_activation", "test_mode");
            if("on".equals(testmode)) {
                mBtnTestMode.setText("Current TestMode : on");
            } else {
                if(testmode == null) {
                    HostManagerInterface.getInstance().setPreferenceStringToCe("esim_activation", "test_mode", "off");
                }
                mBtnTestMode.setText("Current TestMode : off");
            }
        }
    }

    /**
     * Lays out the operator response as "label : value" blocks separated by blank lines. The SMDP
     * and ES address lists put each entry on its own line under their heading, so two SMDP
     * addresses a and b give "SmdpAddress : " followed by "\na\nb". A null response shows a toast
     * and opens nothing.
     */
    private void showSMDPAddress(final GetOperatorInfoResponse infoResponse) {
        if (null == infoResponse) {
            Toast.makeText(mContext, "SMDP Info response is not present", Toast.LENGTH_SHORT).show();
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("\n");
            sb.append("Es Support : ").append(infoResponse.getEsSupport());
            sb.append("\n");
            sb.append("\n");
            sb.append("Online Support : ").append(infoResponse.getOnlineSupport());
            sb.append("\n");
            sb.append("\n");
            sb.append("Qr Support : ").append(infoResponse.getQrSupport());
            sb.append("\n");
            sb.append("\n");
            sb.append("Offline Support : ").append(infoResponse.getOfflineSupport());
            sb.append("\n");
            sb.append("\n");
            sb.append("SmdpAddress : ");
            ArrayList<String> smdpAddressList = infoResponse.getSmdpAddress();
            for(String smdpAddress : smdpAddressList){
                sb.append("\n");
                sb.append(smdpAddress);
            }
            sb.append("\n");
            sb.append("\n");
            sb.append("Call forking : ").append(infoResponse.getCallforking());
            sb.append("\n");
            sb.append("\n");
            sb.append("ES Address : ");
            ArrayList<String> esAddressList = infoResponse.getESAddress();
            for(String esAddress : esAddressList){
                sb.append("\n");
                sb.append(esAddress);
            }
            // The text is copied into a final local so the anonymous IntentHandler can capture it.
            final String data = sb.toString();
            Log.d(TAG, " profile text: " + data);

            Navigator.startSecondLvlFragment(mContext, EsimSettingsDetailTestFragment.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(TITLE_NAME, "SMDP Details");
                            intent.putExtra(DATA, data);
                        }
                    });
        }
    }

    /**
     * Numbers profiles from 1 in list order and puts each field on its own line followed by a
     * blank line, with one more blank line between profiles. An empty list still opens the detail
     * screen, only with empty text; only a null list shows the toast.
     */
    private void showProfileInfoData(final ArrayList<ProfileInfo> profileInfoList) {
        if (profileInfoList == null) {
            Toast.makeText(mContext, "Profile info are not present!!", Toast.LENGTH_SHORT).show();
        } else {
            int counter = 1;
            StringBuffer profileText = new StringBuffer();
            for (ProfileInfo profile : profileInfoList) {
                String text = "Profile " + counter;
                profileText.append(text);
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("PROFILE ID : ").append(profile.getProfileId());
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("PROFILE NAME : ").append(profile.getProfileName());
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("CARRIER NAME : ").append(profile.getCarrierName());
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("MCC : ").append(profile.getMcc());
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("MNC : ").append(profile.getMnc());
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("PROFILE INFO ENABLED : ").append(profile.getEnabled());
                profileText.append("\n");
                profileText.append("\n");
                profileText.append("\n");
                counter++;
            }
            Log.d(TAG, "showProfileInfoData data: " + profileText.toString());

            final String data = profileText.toString();
            Navigator.startSecondLvlFragment(mContext, EsimSettingsDetailTestFragment.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(TITLE_NAME, "Profile Info");
                            intent.putExtra(DATA, data);
                        }
                    });
        }
    }

    /**
     * Pulls result, profileId and reason from the stored JSON, using the profile-download response
     * message type, and shows them as three labelled lines. Null or empty input shows a toast
     * instead of opening the detail screen.
     */
    void showProfileDownloadErrorData(final String profileDownloadRes) {
        String json = profileDownloadRes;

        if(TextUtils.isEmpty(json)) {
            Toast.makeText(mContext, "There is no past error!!", Toast.LENGTH_SHORT).show();
        } else {
            // result and profileId are cast to String and reason to Integer, so the JSON must hold
            // those types under these keys.
            String result = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_RES, json, "result");
            String profileId = (String)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_RES, json, "profileId");
            Integer reason = (Integer)JSONUtil.fromJSON(JSONUtil.HMMessage.MGR_ESIM2_PROFILE_DOWNLOAD_RES, json, "reason");
            Log.d(TAG,"Download Error data  : " + result + " " + profileId + " " + reason);

            StringBuffer result_sb = new StringBuffer();
            result_sb.append("Result : ").append(result);
            result_sb.append("\n");
            result_sb.append("\n");
            result_sb.append("Profile Id : ").append(profileId);
            result_sb.append("\n");
            result_sb.append("\n");
            result_sb.append("Reason : ").append(reason);
            result_sb.append("\n");
            result_sb.append("\n");

            final String data = result_sb.toString();
            Navigator.startSecondLvlFragment(mContext, EsimSettingsDetailTestFragment.class,
                    new Navigator.IntentHandler() {
                        @Override
                        public void addDataToIntent(Intent intent) {
                            intent.putExtra(TITLE_NAME, "Last Download Error");
                            intent.putExtra(DATA, data);
                        }
                    });
        }
    }
}
