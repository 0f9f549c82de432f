/*
 * Builds a settings card with three menu rows (send content to the watch, send SOS messages, find
 * the watch) and routes each tap to a screen or a dialog. onCreateView must run first: it stores
 * the context, creates the presenter, inflates the layout, looks up the rows and attaches their
 * listeners, and every later callback relies on that. Connection and mode callbacks from the
 * presenter recompute which rows are enabled through updateMenuStatus. The find row goes through a
 * legal-notice dialog and then a chain of location checks (getPhoneLocSetting,
 * isHighAccuracyLocationModeOn) that either opens the find screen or sends the user to the system
 * location settings, after which onActivityResult repeats the check.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.ActivityStackManager;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.findwearable.HMFindMyWearableActivity;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.HMSettingSendHelpMessage;
import com.samsung.android.gearoplugin.activity.setting.HMSettingSendHelpMessage_Solis;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Serves both as the card collection that supplies the card view and as the view side of the
 * settings presenter, which sends it connection and mode callbacks. The permission and
 * settings-for-result paths cast mContext to Activity, so the context passed to onCreateView must
 * be an Activity.
 */
public class SettingsCard3 extends GearCardCollection implements SettingsCardInterface.View,HostManagerConnectionInterface {
    private static final String TAG = SettingsCard3.class.getSimpleName();
    /**
     * The single card this collection returns; its cardView is filled in at the end of
     * onCreateView.
     */
    private final GearCard settingCard;
    /**
     * Created in onCreateView, started on resume and on backend connection, and torn down in
     * onDestroy.
     */
    private SettingsCardInterface.Presenter mPresenter;
    private RelativeLayout mSendMusicMenu;
    private RelativeLayout mSafetyMenu;
    private RelativeLayout mFindMyGearMenu;
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout settingsView;
    /**
     * Read once in initConnectedDeviceInfo with an empty-string default, so when nothing is stored
     * every click handler takes its generic logging branch.
     */
    private String device_type;
    private String mDeviceName;
    private String mDeviceId;
    /**
     * Kept across taps so a second tap on the find row while the notice is still showing reuses it
     * instead of building another dialog.
     */
    private CommonDialog mFMGLegalNoticeDialog;
    /**
     * Filled lazily; the legal dialog's OK handler and sendFMDFMGPreferenceValueToWMS dereference
     * it directly and rely on setOnClickListenerForViews having loaded it first.
     */
    private HostManagerInterface mHostManagerInterface;

    /**
     * Matched with equals in the location writer; any other status string writes the off value.
     */
    private static final String LOCATION_ON = "on";
    /**
     * Passed to startActivityForResult whenever either location dialog opens the system location
     * settings.
     */
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 2231;
    /**
     * Public action name; onResume only adds it to a local IntentFilter.
     */
    public static final String LOCATION_SETTINGS_REQUEST_CODE_ACTION="com.samsung.android.gearoplugin.cards.setting.LOCATION_SETTINGS_REQUEST_CODE";

    public SettingsCard3() {
        // The card is created once per instance, so repeated onCreateView calls reattach a new
        // view to the same GearCard.
        settingCard = new GearCard(CardsName.SETTING_CARD3, 2300);
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView: ");
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext,this);
        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        setCardName(CardsName.SETTING_CARD3);
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        settingCard.cardView = settingsView;
        return new HashSet<GearCard>() {{ add(settingCard); }};
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // onBackendConnected also calls start, so the presenter can be started more than once
        // while the card is visible.
        mPresenter.start();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOCATION_SETTINGS_REQUEST_CODE_ACTION);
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
        // Presenter teardown runs after the superclass; mPresenter is only set in onCreateView, so
        // that must have run first.
        mPresenter.onDestroy();
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected: ");
        // While connected every row is enabled; the other states ask each Settings entry whether
        // its row stays available.
        updateMenuStatus(true, true, true);
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        // Flags are passed in row order (content, SOS, find), each taken from the matching
        // Settings entry's disconnected rule.
        updateMenuStatus(Settings.ADD_CONTENT_TO_YOUR_WATCH.shouldDisplayWhenDisconnected(), Settings.SOS.shouldDisplayWhenDisconnected(), Settings.FIND_MY_WATCH.shouldDisplayWhenDisconnected());
    }

    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        // Same row order as deviceDisconnected, using each entry's UPS-mode rule.
        updateMenuStatus(Settings.ADD_CONTENT_TO_YOUR_WATCH.shouldDisplayInUPSMode(), Settings.SOS.shouldDisplayInUPSMode(), Settings.FIND_MY_WATCH.shouldDisplayInUPSMode());
    }

    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        // Same row order, using each entry's remote-connection rule.
        updateMenuStatus(Settings.ADD_CONTENT_TO_YOUR_WATCH.shouldDisplayWhenRemotelyConnected(), Settings.SOS.shouldDisplayWhenRemotelyConnected(), Settings.FIND_MY_WATCH.shouldDisplayWhenRemotelyConnected());
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");
        // Restarting the presenter here lets it reread state once the backend becomes reachable.
        mPresenter.start();
    }

    /**
     * Repeats the location check: if location is on and in high-accuracy mode the find screen
     * opens, if on but not high accuracy the accuracy dialog appears, and if off the settings
     * dialog appears, which can open the settings again and lead back here.
     */
    public void onActivityResult()
    {
        // getPhoneLocSetting returns 0, which equals LOCATION_MODE_OFF, when the mode can't be
        // read, so an unreadable setting takes the off branch.
        if (getPhoneLocSetting() != android.provider.Settings.Secure.LOCATION_MODE_OFF) {
            if (isHighAccuracyLocationModeOn() == false) {
                showHighLocationAccuracyCustomDialog();
            } else {
                Navigator.startSecondLvlFragment(mContext, HMFindMyWearableActivity.class);
            }
        } else {
            showCancelSettingDialog();
        }
    }

    private int getCardLayoutRes() {
        return R.layout.card_settings3;
    }
    /**
     * Flags map by position: item1 to the send-content row, item2 to the SOS row, item3 to the
     * find row, each paired with its Settings entry for SettingsCardHelper.
     */
    private void updateMenuStatus(boolean item1Status, boolean item2Status, boolean item3Status) {
        SettingsCardHelper.updateMenuStatus(mSendMusicMenu, item1Status, Settings.ADD_CONTENT_TO_YOUR_WATCH, mContext);
        SettingsCardHelper.updateMenuStatus(mSafetyMenu, item2Status, Settings.SOS, mContext);
        SettingsCardHelper.updateMenuStatus(mFindMyGearMenu, item3Status, Settings.FIND_MY_WATCH, mContext);
    }

    private void initConnectedDeviceInfo() {
        // The device id is read first because the Bluetooth name lookup below is keyed on it.
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        // An empty default keeps device_type non-null for the equals checks in the click handlers.
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext, "last_connnected_device_type", "");
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    private void initView() {
        // The casts assume these layout rows are RelativeLayouts; the fields stay null until this
        // runs, and all listeners and updateMenuStatus dereference them.
        mSendMusicMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_sendfiles);
        mSafetyMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_safety);
        mFindMyGearMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_findmygear);
    }

    private void setOnClickListenerForViews() {
        // Called only to fill mHostManagerInterface before the find-row and legal-dialog handlers
        // need it.
        getmHostManagerInterface();
        // On models matched by isATTModel the send-content row's subtitle is replaced with a
        // model-specific string.
        if (HostManagerUtils.isATTModel(getContext())) {
            String mSftAssistSubText = mContext.getResources()
                    .getString(R.string.menu_sendfiles_att);
            SettingDoubleTextItem mSFT = (SettingDoubleTextItem) mSendMusicMenu
                    .findViewById(R.id.menu_sendfiles_name);
            mSFT.setSubText(mSftAssistSubText);
        }

        mSendMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                // Each tap logs to two analytics paths: SALogUtil with a fixed event, then
                // LoggerUtil with an extra chosen by device type.
                SALogUtil.insertSALog("201", 2004L,
                        "SET_Transfer content to Watch");
                Context context = HostManagerApplication.getAppContext();
                // Two device type strings share one label and a third gets its own; any other
                // type, including the empty default, uses the unprefixed label.
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("S3/Send content to Gear").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("S2/Send content to Gear").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("Send content to Gear").buildAndSend();
                }
                // Opens the transfer screen through an implicit action string, with no extras
                // attached.
                final Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.SATransferActivity");
                mContext.startActivity(intent);
            }
        });

        // Only when the current wearable lacks the "support.hfp" feature does the SOS row get the
        // alternate subtitle; otherwise the layout's subtitle stays.
        boolean isGearHFPSupported = Utilities.isSupportFeatureWearable(HostManagerUtils
                .getCurrentDeviceID(getContext()), "support.hfp");
        if (!isGearHFPSupported) {
            SettingDoubleTextItem sendSos = (SettingDoubleTextItem) mSafetyMenu
                    .findViewById(R.id.menu_safety_name);
            sendSos.setSubText(getActivity().getResources()
                    .getString(R.string.menu_safety_sub));
        }

        mSafetyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                Context context = HostManagerApplication.getAppContext();
                SALogUtil.insertSALog("201", 2005L,
                        "SET_Send SOS request");
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("S3/Send SOS request").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("S2/Send SOS request").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("Send SOS request").buildAndSend();
                }
                // The permission check decides whether the SOS screen opens now or only after a
                // permission request.
                checkForWriteContactsPermission();
            }
        });

        mFindMyGearMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2006L,
                        "SET_Find my Watch");
                Context context = HostManagerApplication.getAppContext();
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("S3/Find my Gear").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("S2/Find my Gear").buildAndSend();
                } else {
                    new LoggerUtil.Builder(context, "G303")
                            .setExtra("Find my Gear").buildAndSend();
                }

                // Same lazy load as getmHostManagerInterface, kept in case the field is still null
                // when the row is tapped.
                if (mHostManagerInterface == null) {
                    mHostManagerInterface = HostManagerInterface.getInstance();
                }
                String mBTAddress = HostManagerUtils.getCurrentDeviceID(getContext());
                String isFmgAgreementAccepted = mHostManagerInterface.getPreference(mBTAddress, "FMD&FMG");
                Log.d(TAG, "isFmgAgreementAccepted = " + isFmgAgreementAccepted);
                // Only a non-null value other than "true" shows the notice: for example "false"
                // shows it, while "true" or null opens the find screen directly.
                if (isFmgAgreementAccepted != null && !"true".equals(isFmgAgreementAccepted)) {
                    // Passing false means declining the notice only closes the dialog and keeps
                    // the app's activities open.
                    showFMGLegalDialog(false ,getContext());
                } else {
                    Navigator.startSecondLvlFragment(getContext(), HMFindMyWearableActivity.class);
                }
            }
        });

        // The inner items are made non-focusable so focus falls on the row containers, which carry
        // the click listeners.
        mSendMusicMenu.findViewById(R.id.menu_sendfiles_name).setFocusable(false);
        mSafetyMenu.findViewById(R.id.menu_safety_name).setFocusable(false);
        mFindMyGearMenu.findViewById(R.id.menu_findmygear_name).setFocusable(false);

    }
    /**
     * Both getContext and getActivity return mContext, so any call through them needs onCreateView
     * to have run.
     */
    private Context getContext() {
        return mContext;
    }

    private Context getActivity() {
        return mContext;
    }

    /**
     * Fetches the shared HostManagerInterface once and caches it in the field for the handlers
     * below.
     */
    private HostManagerInterface getmHostManagerInterface() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        return mHostManagerInterface;
    }

    private void checkForWriteContactsPermission() {
        Log.d(TAG, "inside checkForWriteContactsPermission()");
        // Granted permission opens the SOS screen at once; otherwise the request path below runs.
        if (getContext().checkCallingOrSelfPermission(
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            onClickSafetyAssistance();
        } else {
            Log.d(TAG, "android.Manifest.permission.WRITE_CONTACTS not granted.Lets request");
            // When the system says a rationale should be shown, the explanation dialog appears
            // first and its OK button makes the request; otherwise the request goes out directly
            // with the same request code 127.
            if (((Activity) mContext).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                showAlertDialog(127);
            } else {
                ((Activity) mContext).requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS },
                        127);
            }
        }
    }

    private void onClickSafetyAssistance() {
        LoggerUtil.insertLog(getContext(), "G029",
                "Send SOS messages");
        // The wearable's "release.version" feature value, compared ignoring case to "solis",
        // chooses between the two help-message screens.
        if (HostManagerUtils.getSupportFeatureWearable(
                mDeviceId, "release.version").equalsIgnoreCase("solis")) {
            Navigator.startSecondLvlFragment(getContext(), HMSettingSendHelpMessage_Solis.class);
        } else {
            Navigator.startSecondLvlFragment(getContext(), HMSettingSendHelpMessage.class);
        }
    }

    /**
     * Builds the permission explanation dialog; the status value selects both the message and the
     * OK behaviour.
     */
    private void showAlertDialog(int status) {
        Log.d(TAG, "showAlertDialog() status:" + status);
        final CommonDialog commonDialog = new CommonDialog(getContext(),
                1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle("Permission");
        commonDialog.setCancelable(false);
        String mPermissionMessage = null;

        // Only 127 is handled; any other status leaves the message null and sets no OK listener.
        switch (status) {
            case 127:
                mPermissionMessage = "Need Contacts permission.";
                break;
        }

        commonDialog.setMessage(mPermissionMessage);
        switch (status) {
            case 127:
                // OK closes the dialog before requesting the permission, so the system prompt
                // isn't stacked over it.
                commonDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();

                        ((Activity) mContext).requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS },
                                127);
                    }
                });
                break;
        }

        // Cancel only closes the dialog; the permission stays ungranted and the SOS screen does
        // not open.
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                if (getContext() != null) {
                    Log.d(TAG, "Clicked cancel on exception dialog");
                }
            }
        });
    }

    /**
     * Shows the find-feature legal notice; isFinishRequired decides whether declining or pressing
     * back also closes every activity through ActivityStackManager.
     */
    private void showFMGLegalDialog(final boolean isFinishRequired, final Context context) {
        // A new dialog is built only when none exists or the previous one is closed; the cancel
        // and key listeners below are attached again on every call either way.
        if (mFMGLegalNoticeDialog == null || !mFMGLegalNoticeDialog.isShowing()) {
            // The GDPR check picks between a notice with a clickable privacy-policy link and a
            // plain-text notice.
            boolean isSupportGDPR = HostManagerUtils.isSupportGDPR(context);
            Log.d(TAG, "showFMGLegalDialog context  ::::: " + context+"  :::   getContext() ::::" +getContext());
            mFMGLegalNoticeDialog = new CommonDialog(context, 1,
                    0, 3);
            mFMGLegalNoticeDialog.createDialog();
            mFMGLegalNoticeDialog.setTitle(context.getResources().getString(R.string.title_eula));
            String fmgnfmd = context.getResources().getString(R.string.sa_FMG_and_FMP);
            if (isSupportGDPR) {
                final String fmdfmgLinkPp = context.getResources().getString(R.string.fmdfmg_privacy_policy);
                // The feature name fills two placeholders and the link text fills the third.
                String legalNotice = context.getResources().getString(R.string.privacypolicy_fmgfmd_gdpr, fmgnfmd, fmgnfmd, fmdfmgLinkPp);
                // Collapses a doubled low or high opening double quotation mark into one after
                // formatting.
                legalNotice = legalNotice.replaceAll("\u201e\u201e", "\u201e").replaceAll("\u201c\u201c", "\u201c");
                SpannableStringBuilder fmdfmgSpanLegalNotice = new SpannableStringBuilder(legalNotice);
                // The span covers exactly the link text: if it starts at index 40 and is 14
                // characters long, the span runs from 40 to 54. Tapping it opens the policy page
                // in a viewer, and updateDrawState colours and underlines it.
                fmdfmgSpanLegalNotice.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://account.samsung.com/membership/pp"));
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(context.getResources().getColor(R.color.eula_link_color));
                        ds.setUnderlineText(true);
                    }
                }, legalNotice.indexOf(fmdfmgLinkPp), legalNotice.indexOf(fmdfmgLinkPp)+ fmdfmgLinkPp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The GDPR variant labels OK as continue; the plain variant labels it agree.
                mFMGLegalNoticeDialog.setTextToOkBtn(context.getResources().getString(R.string.common_continue));
                mFMGLegalNoticeDialog.setMessage(fmdfmgSpanLegalNotice);
            } else {
                String legalNotice = String.format(context.getResources().getString(R.string.privacypolicy_fmgfmd), fmgnfmd, fmgnfmd);
                legalNotice = legalNotice.replaceAll("\u201e\u201e", "\u201e").replaceAll("\u201c\u201c", "\u201c");
                mFMGLegalNoticeDialog.setTextToOkBtn(context.getResources().getString(R.string.agree));
                mFMGLegalNoticeDialog.setMessage(legalNotice);
            }
            mFMGLegalNoticeDialog.setCancelable(false);

            // Accepting records consent, sends it to the watch, then applies the location rules
            // before opening the find screen.
            mFMGLegalNoticeDialog.setOkBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is written before sendFMDFMGPreferenceValueToWMS runs,
                    // because that method reads the value back to decide what to send.
                    mHostManagerInterface.updatePreference(HostManagerUtils.getCurrentDeviceID(
                            getActivity()), "FMD&FMG", "true");
                    sendFMDFMGPreferenceValueToWMS();
                    if (getPhoneLocSetting() != android.provider.Settings.Secure.LOCATION_MODE_OFF) {
                        if (isHighAccuracyLocationModeOn() == false) {
                            // On devices passing the manufacturer check, the handler writes the
                            // location mode itself and opens the find screen only when that write
                            // reports 1; other devices are sent to the accuracy dialog instead.
                            if (HostManagerUtils.isSamsungDevice()) {
                                Log.d(TAG, "is Samsung device....Turning location On");
                                int phoneLocSetting = turnLocationOnOffForSamsungDevice(LOCATION_ON);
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
                        // With location off, devices passing the manufacturer check get it
                        // switched on directly; others get the dialog that links to the system
                        // settings.
                        if (HostManagerUtils.isSamsungDevice()) {
                            Log.d(TAG, "is Samsung device....Turning location On");
                            int phoneLocSetting = turnLocationOnOffForSamsungDevice(LOCATION_ON);
                            if (phoneLocSetting == 1) {
                                Navigator.startSecondLvlFragment(context, HMFindMyWearableActivity.class);
                            }
                        } else {
                            showCancelSettingDialog();
                        }
                    }
                    // The notice is dismissed only after the location branch has run, so any
                    // dialog it opened appears while the notice is closing.
                    mFMGLegalNoticeDialog.dismiss();
                }
            });
        }

        // Cancel acts only while the dialog is showing, which stops a repeated tap from finishing
        // activities twice.
        mFMGLegalNoticeDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
                    mFMGLegalNoticeDialog.dismiss();
                    if (isFinishRequired) {
                        Log.d(TAG, "Legal notice declined....finishAllActivity");
                        ActivityStackManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
        mFMGLegalNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and handled like cancel; other keys return false so the dialog
                // handles them normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d(TAG, "FMG info dialog was canceled.");
                    if (mFMGLegalNoticeDialog != null && mFMGLegalNoticeDialog.isShowing()) {
                        mFMGLegalNoticeDialog.dismiss();
                        if (isFinishRequired) {
                            Log.d(TAG, "Legal notice pressed back....finishAllActivity");
                            ActivityStackManager.getInstance().finishAllActivity();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Sends the consent preference for the current device to the watch as "1" or "0" under the
     * user-agreement message type.
     */
    private void sendFMDFMGPreferenceValueToWMS() {
        Log.d(TAG, "sendFMDFMGPreferenceValueToWMS()");
        String prefValueOfMDFMG = mHostManagerInterface.getPreference(
                HostManagerUtils.getCurrentDeviceID(getActivity()),
                "FMD&FMG");
        String valueOfMDFMG = "1";
        // Any stored value containing "false" sends "0"; anything else, such as the "true" just
        // written, sends "1".
        if (prefValueOfMDFMG.contains("false")) {
            valueOfMDFMG = "0";
        }
        mHostManagerInterface.sendJSONDataFromApp(HostManagerUtils.getCurrentDeviceID(getActivity()),
                GlobalConst.JSON_MESSAGE_APP_USER_AGREEMENT_FMDFMG_REQ, valueOfMDFMG);
    }

    /**
     * Returns the phone's location mode as one of the LOCATION_MODE values, read directly on API
     * 19 and above and derived from the allowed providers below that.
     */
    private int getPhoneLocSetting() {
        // 0 equals LOCATION_MODE_OFF, so a missing setting or a null provider list counts as
        // location off.
        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level 19 or above");
            try {
                locationMode = android.provider.Settings.Secure.getInt(getActivity().getContentResolver(),
                        android.provider.Settings.Secure.LOCATION_MODE);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                Log.e(TAG, "LOCATION_MODE preference settings not available");
                e.printStackTrace();
            }
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            String jbp_locationMode = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),
                    android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Log.d(TAG, "jbp_locationMode = " + jbp_locationMode);

            if (jbp_locationMode != null) {
                // Derives the mode from the provider list: "gps,network" gives high accuracy,
                // "network" alone battery saving, "gps" alone sensors only, and a list with
                // neither gives off.
                if (jbp_locationMode.contains("gps") && jbp_locationMode.contains("network")) {
                    locationMode = android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (jbp_locationMode.contains("network")) {
                    locationMode = android.provider.Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                } else if (jbp_locationMode.contains("gps")) {
                    locationMode = android.provider.Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else {
                    locationMode = android.provider.Settings.Secure.LOCATION_MODE_OFF;
                }
            }
            Log.d(TAG, "System settings value for location is " + locationMode);
        }
        return locationMode;
    }

    /**
     * Reports whether location is in high-accuracy mode, which callers require before opening the
     * find screen.
     */
    private boolean isHighAccuracyLocationModeOn() {
        LocationManager manager;
        boolean isGpsEnabled;
        boolean isNetworkEnabled;
        boolean locationAccuracyOn = true;
        int accuracyMode = android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

        Log.d(TAG, "isHighAccuracyLocationModeOn()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level 19 or above");
            // The default is high accuracy, so when the setting is missing this check passes,
            // unlike getPhoneLocSetting, which treats a missing setting as off.
            accuracyMode = android.provider.Settings.Secure.getInt(getContext().getContentResolver(),
                    android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            if (accuracyMode != android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                locationAccuracyOn = false;
            }
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            isGpsEnabled = manager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = manager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Below API 19 both the GPS and network providers must be enabled; either one disabled
            // fails the check.
            if (!isGpsEnabled || !isNetworkEnabled) {
                locationAccuracyOn = false;
            }
        }
        else {
            locationAccuracyOn = false;
        }
        return locationAccuracyOn;
    }

    // Returns 1 once the location setting has been written.
    private int turnLocationOnOffForSamsungDevice(String status){
        // Maps the status string to a location value, writes it through the Settings.Secure API
        // that matches the SDK level, and reports success as 1; result stays 0 only if neither SDK
        // branch runs.
        Log.d(TAG, "turnLocationOnOffForSamsungDevice with status " + status);
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level 19 or above");
            int locationModeOnOff = android.provider.Settings.Secure.LOCATION_MODE_OFF;
            // "on" selects high-accuracy mode; any other status writes off.
            if(status.equals(LOCATION_ON))
                locationModeOnOff = android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

            android.provider.Settings.Secure.putInt(mContext.getContentResolver(),
                    android.provider.Settings.Secure.LOCATION_MODE,
                    locationModeOnOff);

            result = 1;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "APK level below 19");
            boolean mode = false;
            if(status.equals(LOCATION_ON))
                mode = true;
            // Below API 19 only the GPS provider is toggled, with status "on" enabling it.
            android.provider.Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                    LocationManager.GPS_PROVIDER,
                    mode);
            result = 1;
        }
        return result;
    }

    /**
     * Shows the location-off dialog; its OK button opens the system location settings for a result
     * under LOCATION_SETTINGS_REQUEST_CODE, and cancel just closes it.
     */
    private void showCancelSettingDialog() {
        final CommonDialog commonDialog = new CommonDialog(mContext,
                1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(mContext.getResources().getString(R.string.cmw_location));
        commonDialog.setMessage(mContext.getResources().getString(R.string.cmw_for_setting));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the settings screen starts so it doesn't remain
                // when the user returns.
                commonDialog.cancel();
                final Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) mContext).startActivityForResult(i,LOCATION_SETTINGS_REQUEST_CODE);
            }
        });

        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.cancel();
            }
        });

        // The OK label is set last, after the listeners, to the settings menu string.
        commonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.plugin_menu_settings));
    }

    /**
     * Same layout as showCancelSettingDialog, but shown when location is on without high accuracy,
     * asking the user to raise the accuracy in the system settings.
     */
    private void showHighLocationAccuracyCustomDialog() {
        final CommonDialog commonDialog = new CommonDialog(getContext(),
                1, 0, 3);
        commonDialog.createDialog();
        commonDialog.setTitle(
                getContext().getResources().getString(R.string.cmw_high_accuracy_dialog_title));
        commonDialog.setMessage(
                getContext().getResources().getString(R.string.cmw_high_accuracy_dialog_message));
        commonDialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.cancel();
                // Any exception from the cast or from starting the settings screen is only logged,
                // so the tap then does nothing further.
                try {
                    final Intent i = new Intent(
                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ((Activity) mContext).startActivityForResult(i,LOCATION_SETTINGS_REQUEST_CODE);
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
        commonDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.cancel();
            }
        });
        // As in the location-off dialog, OK is labelled with the settings menu string.
        commonDialog.setTextToOkBtn(getContext().getResources().getString(R.string.plugin_menu_settings));
    }
}
