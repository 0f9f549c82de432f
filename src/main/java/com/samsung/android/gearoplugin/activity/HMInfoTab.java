/*
 * Hosts the info tab: it inflates a layout, puts a card-list child fragment into its frame
 * container, and shows or hides a top border strip based on connection type and UPS mode as
 * reported by the presenter. Lifecycle callbacks drive the presenter in a fixed order: prepare on
 * start, start on resume and cleanup on stop; activity results are also passed to it. The card
 * list is rebuilt when the "is_refresh_needed" shared preference reads "true" or after
 * showFullSyncStatus has set the FOTA flag, and each rebuild resets that preference to "false". A
 * legal-notice dialog is also built here; its accept button stores and sends consent, then checks
 * or turns on phone location before opening the find-wearable screen.
 */
package com.samsung.android.gearoplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearoplugin.activity.infocards.fragments.RecyclerVerticalCardsListFragment;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.RetainBaseFragment;

/**
 * View side of InfoTab; the presenter is injected through setPresenter, and the lifecycle
 * callbacks skip it while it is null.
 */
public class HMInfoTab extends RetainBaseFragment implements InfoTab.View {
    /**
     * Tag under which the card list is registered in the child fragment manager; add and remove
     * both find it by this tag.
     */
    private static final String CARDS_FRAGMENT_TAG = "info_fragment";
    private static final String TAG = HMInfoTab.class.getSimpleName();

    /**
     * HM interface handler object to communicate with WMS for getting preference value
     */
    private HostManagerInterface mHostManagerInterface = null;

    /**
     * Kept across calls so that a request made while the dialog is already showing reuses it
     * instead of building a second one.
     */
    private CommonDialog mFMGLegalNoticeDialog;

    /**
     * Value that turnLocationOnOffForSamsungDevice compares against; any other string means off.
     */
    private static final String LOCATION_ON = "on";
    /**
     * Request code for the system location settings screen; the result comes back through
     * onActivityResult and goes on to the presenter.
     */
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 2231;
    /**
     * Assigned only in showConnectedStatus; until then addCardsFragment has no preference object
     * and cannot reset the refresh flag.
     */
    SharedPreferences preference;
    View rootView;
    View topBorderView;
    private InfoTab.Presenter mPresenter;

    /**
     * Set by showFullSyncStatus so that the next showConnectedStatus rebuilds the card list even
     * when the preference flag is "false"; onResume clears it only after the presenter's start has
     * run.
     */
    private boolean isFotaConnect = false;

    /**
     * Copy of the "is_refresh_needed" preference; it stays null until showConnectedStatus reads
     * it, and only the exact string "true" counts as a pending refresh.
     */
    private String needToRefreshCards = null;

    /**
     * Captured when the view is created; handleTopBorderLayoutWhenConnected uses it to look up
     * this device's connection type.
     */
    private String mDeviceId = null;

    public static HMInfoTab newInstance() {
        return new HMInfoTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView starts");
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        topBorderView = rootView.findViewById(R.id.top_border_layout);
        mDeviceId = HostManagerUtils.getCurrentDeviceID(getActivity());
        // On first creation no tagged child exists, so the list is added; if the child manager
        // restored one, the guard in addCardsFragment skips adding again unless a refresh is
        // pending.
        addCardsFragment();
        Log.d(TAG, "onCreateView ends");
        return rootView;
    }

    @Override
    public void setPresenter(InfoTab.Presenter presenter) {
        if (presenter == null) {
            Log.e(TAG, "presenter is null");
        } else {
            mPresenter = presenter;
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart() start");
        super.onStart();
        if (mPresenter != null) {
            mPresenter.prepare();
        }
        Log.d(TAG, "onStart() ends");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume starts");
        super.onResume();
        if (mPresenter != null) {
            mPresenter.start();
        }

        // Consumes the full-sync flag, so it affects only connected-status calls made before this
        // point.
        if(isFotaConnect) {
            isFotaConnect = false;
        }
        Log.d(TAG, "onResume ends");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    @Override
    public Context getViewContext() {
        return super.getContext();
    }

    @Override
    public void showConnectedStatus() {
        Log.d(TAG, "showConnectedStatus");
        // The preference is reread on every call and stored in the field, so addCardsFragment can
        // clear the flag after it rebuilds.
        preference = getContext().getSharedPreferences("smart_manager_pref", Context.MODE_PRIVATE);
        needToRefreshCards = preference.getString("is_refresh_needed", "false");
        Log.d(TAG," needToRefreshCards inside showConnectedStatus: " +needToRefreshCards);
        // Because && binds tighter than ||, this reads as (flag equals "true") or isFotaConnect;
        // for example, flag "false" with isFotaConnect true still rebuilds.
        if (needToRefreshCards != null && needToRefreshCards.equals("true" )||isFotaConnect) {
            Log.d(TAG,"needToRefreshCards is true inside showConnectedStatus");
            addCardsFragment();
        }
        // The border is updated after the card list, whether or not a rebuild happened.
        handleTopBorderLayoutWhenConnected();
    }

    private void handleTopBorderLayoutWhenConnected() {
        Log.d(TAG, "handleTopBorderLayoutWhenConnected start");
        // UPS mode wins over connection type. Otherwise the type stored for mDeviceId decides: BT
        // shows the border, SCS hides it, and any other value is treated like a disconnect, which
        // also hides it.
        if (mPresenter!=null && mPresenter.getUPSMode()) {
            showConnectedUPSStatus();
            Log.d(TAG, "handleTopBorderLayoutWhenConnected end. UPS on!");
        } else {
            int connType = HostManagerUtils.getConnectedTypeFromDB(getContext(), mDeviceId);
            if (connType == GlobalConst.CONNECT_TYPE_BT) {
                Log.d(TAG, "handleTopBorderLayoutWhenConnected BT");
                setTopBorderVisibility(View.VISIBLE);
            } else if (connType == GlobalConst.CONNECT_TYPE_SCS) {
                Log.d(TAG, "handleTopBorderLayoutWhenConnected SCS");
                setTopBorderVisibility(View.GONE);
            } else {
                Log.d(TAG, "handleTopBorderLayoutWhenConnected Unknown");
                //default case: connection status unsure
                showDisconnectedStatus();
            }
            Log.d(TAG, "handleTopBorderLayoutWhenConnected end");
        }
    }

    @Override
    public void showDisconnectedStatus() {
        Log.d(TAG, "showDisconnectedStatus");
        setTopBorderVisibility(View.GONE);
    }

    @Override
    public void showConnectedUPSStatus() {
        Log.d(TAG, "showUPSConnectedStatus");
        // Reads the mode again instead of trusting the caller: hidden in UPS mode, visible
        // otherwise.
        if(mPresenter.getUPSMode()) {
            Log.d(TAG, "showUPSConnectedStatus UPS on");
            setTopBorderVisibility(View.GONE);
        } else {
            Log.d(TAG, "showUPSConnectedStatus UPS off");
            setTopBorderVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFullSyncStatus() {
        Log.d(TAG, "inside showFullSyncStatus()");
        // Only records the state; the rebuild happens on the next showConnectedStatus.
        isFotaConnect = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult, requestCode [" + requestCode +
                "], resultCode [" + resultCode + "]" );
        // Forwarded before super so the presenter sees the LOCATION_SETTINGS_REQUEST_CODE result
        // from the settings screens opened by the dialogs below.
        if (mPresenter != null)
            mPresenter.result(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private FragmentManager getFM() {
        // The child manager ties the card fragment's lifetime to this fragment rather than to the
        // activity.
        return getChildFragmentManager();
    }

    private void addCardsFragment() {
        FragmentManager fm = getFM();

        Log.d(TAG, "addCardsFragment, fm [" + fm + "]");

        Fragment fragment = fm.findFragmentByTag (CARDS_FRAGMENT_TAG);
        Log.d(TAG,"fragment : " + fragment + " : " + needToRefreshCards+" isFotaConnect: "+isFotaConnect);
        // Skips the add only when a tagged fragment exists, no refresh is pending and no full sync
        // was signalled. Example: fragment present, flag "false", isFotaConnect false returns
        // here; the same with flag "true" falls through and replaces the fragment.
        if (fragment != null && !(needToRefreshCards != null && needToRefreshCards.equals("true")) && !isFotaConnect) {
            Log.e(TAG, "addCardsFragment, fragment already added");
            return;
        }
        Log.e(TAG, "addCardsFragment, going to attach the fragment");
        fragment = new RecyclerVerticalCardsListFragment(0);
        // replace swaps out any older instance in frame_container, so only one tagged fragment
        // remains; plain commit requires that this run before the host's state is saved.
        fm.beginTransaction().replace(R.id.frame_container, fragment, CARDS_FRAGMENT_TAG).commit();
        // The flag is reset after each rebuild so that the next connected status does not rebuild
        // again; when called from onCreateView before any connected status, preference is still
        // null and the flag is left unchanged.
        if(preference!= null) {
            Log.d(TAG,"preference is null so making the preference fasle");
            preference.edit().putString("is_refresh_needed", "false").apply();
        } else {
            Log.d(TAG,"preference is null so not refreshing the preference");
        }
    }

    private void removeCardsFragment() {
        Log.d(TAG, "removeCardsFragment");
        FragmentManager fm = getFM();

        Log.d(TAG, "removeCardsFragment, fm [" + fm + "]");

        Fragment fragment = fm.findFragmentByTag (CARDS_FRAGMENT_TAG);
        Log.d(TAG, "removeCardsFragment, fragment [" + fragment + "]");

        if (fragment != null) {
            // commitAllowingStateLoss is used because this runs from onDestroyView, which can come
            // after the state has been saved.
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();

        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        // The child is removed before the view is torn down; the next onCreateView then adds a
        // fresh one.
        removeCardsFragment();
        super.onDestroyView();
    }

    /**
     * @see Fragment#onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singleton is fetched lazily because the field is otherwise set only by the legal
        // dialog; both handlers are then cleared by passing null.
        if(mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setMainPageListener(null);
            mHostManagerInterface.setUpdateFOTABadgeCountHandler(null);
        }
    }

    /**
     * isFinishRequired decides whether declining finishes every activity; context supplies
     * resources and the navigation target. If the dialog is already showing, nothing new is built,
     * but the cancel and key listeners below are still attached again to the existing dialog.
     */
    public void showFMGLegalDialog(final boolean isFinishRequired,final Context context) {

        if (mFMGLegalNoticeDialog == null || !mFMGLegalNoticeDialog.isShowing()) {
            // The GDPR check picks the message variant: a notice with a clickable policy link and
            // a "continue" button, or plain text with an "agree" button.
            boolean isSupportGDPR = HostManagerUtils.isSupportGDPR(context);
            Log.d(TAG, "showFMGLegalDialog context  ::::: " +context+"  :::   getContext() ::::" +getContext());
            mFMGLegalNoticeDialog = new CommonDialog(context, 1, 0, 3);
            mFMGLegalNoticeDialog.createDialog();
            mFMGLegalNoticeDialog.setTitle(context.getResources().getString(R.string.title_eula));
            String fmgnfmd = context.getResources().getString(R.string.sa_FMG_and_FMP);
            if (isSupportGDPR) {
                String fmdfmgLinkPp = context.getResources().getString(R.string.fmdfmg_privacy_policy);

                // After formatting, any doubled low-9 or doubled left double quotation marks are
                // collapsed into single ones.
                String legalNotice = context.getResources().getString(R.string.privacypolicy_fmgfmd_gdpr, fmgnfmd, fmgnfmd, fmdfmgLinkPp).replaceAll("\u201e\u201e", "\u201e").replaceAll("\u201c\u201c", "\u201c");

                SpannableStringBuilder fmdfmgSpanLegalNotice = new SpannableStringBuilder(legalNotice);
                // The span covers the first occurrence of the link text inside the formatted
                // notice; tapping it opens the policy page through ACTION_VIEW.
                fmdfmgSpanLegalNotice.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent fmdfmgLinkPpIntent = new Intent(Intent.ACTION_VIEW);
                        fmdfmgLinkPpIntent.setData(Uri.parse("https://account.samsung.com/membership/pp"));
                        startActivity(fmdfmgLinkPpIntent);
                    }
                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        // Link colour and underline are applied at draw time, so the link stands
                        // out from the rest of the message.
                        textPaint.setColor(context.getResources().getColor(R.color.eula_link_color));
                        textPaint.setUnderlineText(true);
                    }
                }, legalNotice.indexOf(fmdfmgLinkPp), legalNotice.indexOf(fmdfmgLinkPp) + fmdfmgLinkPp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mFMGLegalNoticeDialog.setTextToOkBtn(context.getResources().getString(R.string.common_continue));
                mFMGLegalNoticeDialog.setMessage(fmdfmgSpanLegalNotice);
            } else {
                // Same two name slots as the GDPR text, but filled with String.format and without
                // a link argument.
                String legalNotice = String.format(context.getResources().getString(R.string.privacypolicy_fmgfmd), fmgnfmd, fmgnfmd);

                legalNotice = legalNotice.replaceAll("\u201e\u201e", "\u201e").replaceAll("\u201c\u201c", "\u201c");

                mFMGLegalNoticeDialog.setTextToOkBtn(context.getResources().getString(R.string.agree));
                mFMGLegalNoticeDialog.setMessage(legalNotice);
            }
            // Not cancelable, so only the buttons or the back-key handler below can close it.
            mFMGLegalNoticeDialog.setCancelable(false);
            mFMGLegalNoticeDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Accepting stores "true" under "FMD&FMG" for the current device; this write
                    // must come before the send below, which reads the value back.
                    if(mHostManagerInterface == null) {
                        mHostManagerInterface = HostManagerInterface.getInstance();
                    }
                    if(mHostManagerInterface != null) {
                        mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(getActivity()), "FMD&FMG", "true");
                    }
                    // Reads back the value just stored, so it normally sends "1".
                    sendFMDFMGPreferenceValueToWMS();
                    // With location on at any mode, high accuracy goes straight to the find
                    // screen. Otherwise, devices that pass isSamsungDevice are forced to high
                    // accuracy first, and other devices get a prompt. With location off, the same
                    // vendor check either turns it on or shows the settings prompt.
                    int phoneLocSetting = getPhoneLocSetting();

                    if (phoneLocSetting != 0) {
                        if (!isHighAccuracyLocationModeOn()) {
                            if (HostManagerUtils.isSamsungDevice()) {
                                Log.d(TAG, "is Samsung device....Turning location On");
                                phoneLocSetting = turnLocationOnOffForSamsungDevice(LOCATION_ON);
                                // turnLocationOnOffForSamsungDevice returns 1 on both of its SDK
                                // branches, so navigation follows whenever it runs.
                                if (phoneLocSetting == 1) {
                                    Navigator.startSecondLvlFragment(context, HMFindMyWearableActivity.class);
                                }
                            } else {
                                showHighLocationAccuracyCustomDialog();
                            }
                        } else {
                            Navigator.startSecondLvlFragment(context, HMFindMyWearableActivity.class);
                        }
                    } else {
                        if (HostManagerUtils.isSamsungDevice()) {
                            Log.d(TAG, "is Samsung device....Turning location On");
                            phoneLocSetting = turnLocationOnOffForSamsungDevice(LOCATION_ON);
                            if (phoneLocSetting == 1) {
                                Navigator.startSecondLvlFragment(context, HMFindMyWearableActivity.class);
                            }
                        } else {
                            showCancelSettingDialog();
                        }
                    }
                    // Dismissed after the location branch, including when a follow-up dialog or
                    // settings screen was started.
                    mFMGLegalNoticeDialog.dismiss();
                }
            });
        }
        // Set outside the guard above, so the listener is attached on every call.
        mFMGLegalNoticeDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Acts only while the dialog is showing, so a repeated tap cannot finish the
                // activities twice.
                if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
                    mFMGLegalNoticeDialog.dismiss();

                    if (isFinishRequired) {
                        Log.d(TAG, "Legal notice declined....finishAllActivity");
                        ActivityStackManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
        // The back key is always consumed, so default cancel handling never runs; onKey fires for
        // both key down and key up, and the isShowing check makes the second event do nothing.
        mFMGLegalNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean bRet = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d(TAG, "FMG info dialog was canceled.");
                    if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
                        mFMGLegalNoticeDialog.dismiss();

                        if (isFinishRequired) {
                            Log.d(TAG, "Legal notice pressed back....finishAllActivity");
                            ActivityStackManager.getInstance().finishAllActivity();
                        }
                    }
                    bRet = true;
                }
                return bRet;
            }
        });
    }

    private void sendFMDFMGPreferenceValueToWMS() {
        Log.d(TAG, "sendFMDFMGPreferenceValueToWMS()");
        // Returns quietly if no interface was obtained, so nothing is sent.
        if (mHostManagerInterface == null) {
            return;
        }
        // Any stored value containing "false" sends "0", and anything else sends "1"; for example,
        // "true" gives "1".
        String prefValueOfMDFMG = mHostManagerInterface.getPreference(HostManagerUtils.getCurrentDeviceID(getActivity()), "FMD&FMG");

        String valueOfMDFMG = "1";

        if(prefValueOfMDFMG.contains("false")) {
            valueOfMDFMG = "0";
        }

        mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()), GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_FMDFMG_REQ, valueOfMDFMG);
    }

    /**
     * From KITKAT on, returns the raw LOCATION_MODE, or 0 if the setting is missing. Below KITKAT,
     * the allowed-provider list is mapped onto the same scale: both providers give 3, network only
     * 2, gps only 1, and none or null 0. These match HIGH_ACCURACY, BATTERY_SAVING, SENSORS_ONLY
     * and OFF.
     */
    private int getPhoneLocSetting() {
        int retValue = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // APK versions over than KITKAT
            Log.d(TAG, "APK level 19 or above");
            try {
                retValue = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "LOCATION_MODE preference settings not available");
                e.printStackTrace();
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // APK versions under KITKAT
                Log.d(TAG, "APK level below 19");
                String jbp_locationMode = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                Log.d(TAG, "jbp_locationMode = " + jbp_locationMode);

                if (jbp_locationMode != null) {
                    if (jbp_locationMode.contains("gps") && jbp_locationMode.contains("network")) {
                        retValue = 3;
                    } else if (jbp_locationMode.contains("network")) {
                        retValue = 2;
                    } else if (jbp_locationMode.contains("gps")) {
                        retValue = 1;
                    } else {
                        retValue = 0; // All OFF
                    }
                } else {
                    retValue = 0; // All OFF
                }
            }

            Log.d(TAG, "System settings value for location is " + retValue);
        }
        return retValue;
    }

    private boolean isHighAccuracyLocationModeOn() {
        boolean mIsHighAccuarcyLocationOn = false;
        Log.d(TAG, "isHighAccuracyLocationModeOn()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // APK versions over than KITKAT
            Log.d(TAG, "APK level 19 or above");
            // The default is HIGH_ACCURACY, so a missing setting counts as high accuracy being on.
            int mode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            mIsHighAccuarcyLocationOn = (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) ? true : false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // APK versions under KITKAT
            Log.d(TAG, "APK level below 19");
            LocationManager myLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean mIsGPSEnabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean mIsNetworkEnabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Before KITKAT, high accuracy means both the GPS and the network providers are
            // enabled.
            mIsHighAccuarcyLocationOn = (mIsGPSEnabled && mIsNetworkEnabled) ? true : false;
        }
        return mIsHighAccuarcyLocationOn;
    }

    /**
     * Writes a secure setting: from KITKAT on, LOCATION_MODE becomes high accuracy or off; below
     * KITKAT, only the GPS provider is toggled. The two branches cover every SDK level, so the
     * result is 1 even when no activity was available and nothing was written.
     */
    private int turnLocationOnOffForSamsungDevice(String onOff) {
        Log.d(TAG, "turnLocationOnOffForSamsungDevice with status "+onOff);
        Activity activity = getActivity();
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // APK versions over than KITKAT
            Log.d(TAG, "APK level 19 or above");
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            if (onOff.equals(LOCATION_ON)) {
                mode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            }
            if (activity != null) {
                Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
            }
            result = 1;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // APK versions under KITKAT
            Log.d(TAG, "APK level below 19");
            boolean isOnMode;

            if (onOff.equals(LOCATION_ON)) {
                isOnMode = true;
            } else {
                isOnMode = false;
            }

            if (activity != null) {
                Settings.Secure.setLocationProviderEnabled(activity.getContentResolver(), LocationManager.GPS_PROVIDER, isOnMode);
            }
            result = 1;
        }
        return result;
    }

    private void showHighLocationAccuracyCustomDialog() {
        // Explains high-accuracy mode; OK opens the location source settings for a result, so the
        // return reaches onActivityResult and the presenter. Failure to start the screen is only
        // logged.
        CommonDialog customDialog = new CommonDialog(getContext(), 1, 0, 3);
        customDialog.createDialog();
        customDialog.setTitle(getContext().getResources().getString(R.string.cmw_high_accuracy_dialog_title));
        customDialog.setMessage(getContext().getResources().getString(R.string.cmw_high_accuracy_dialog_message));
        customDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.cancel();
                try {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(i, LOCATION_SETTINGS_REQUEST_CODE);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
        customDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.cancel();
            }
        });
        // Replaces the default OK label with the settings label.
        customDialog.setTextToOkBtn(getContext().getResources().getString(R.string.plugin_menu_settings));
    }

    private void showCancelSettingDialog() {
        // Same flow as the high-accuracy prompt, but for location being fully off.
        CommonDialog customDialog = new CommonDialog(getContext(), 1, 0, 3);
        customDialog.createDialog();
        customDialog.setTitle(getContext().getResources().getString(R.string.cmw_location));
        customDialog.setMessage(getContext().getResources().getString(R.string.cmw_for_setting));
        customDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, LOCATION_SETTINGS_REQUEST_CODE);
            }
        });
        customDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });
        customDialog.setTextToOkBtn(getContext().getResources().getString(R.string.plugin_menu_settings));
    }

    private void setTopBorderVisibility(int visibility) {
        // Depends on onCreateView having run, since topBorderView is bound there.
        topBorderView.setVisibility(visibility);
    }
}
