/*
 * Builds one settings card from the card_settings7 layout and decides which rows to show: account
 * and backup, email, social network sharing, sync phone settings, accessibility and auto lock.
 * onCreateView has to run first, because it sets mContext, inflates the layout, finds the rows,
 * wires their click handlers, runs the feature checks and only then computes the card's
 * visibility; every later callback reuses the views found there. Connection and mode callbacks
 * pass a show flag for each row to SettingsCardHelper, and row changes made here are reported to
 * the card manager only when the card's computed visibility actually flips. The auto lock switch
 * mirrors whether the phone's stored lock quality is smart unlock, and changing it opens the
 * system lock settings screen.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.accessory.goproviders.shealthproviders.util.FunctionUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.devicepolicy.DevicePolicyManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.settings.LockPatternFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.userhandle.UserHandleFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.fullsetting.accessibility.HMAccessilbilityFragment;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.HMAccountAndBackupFragment;
import com.samsung.android.gearoplugin.activity.setting.HMSyncPhoneSettingFragment;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithSwitchItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.pm.apprating.AppRatingSettings;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the presenter's view and receives host manager connection callbacks; all view fields
 * stay null until onCreateView has run.
 */
public class SettingsCard7 extends GearCardCollection implements SettingsCardInterface.View, HostManagerConnectionInterface {

    private final static String TAG = SettingsCard7.class.getSimpleName();
    private String mDeviceId;

    private Context mContext;
    private LayoutInflater inflater;
    private SettingsCardInterface.Presenter mPresenter;
    /**
     * The single card this collection hands out; onCreateView fills its view and visibility, and
     * notifyCardVisibilityIfChanged rewrites the visibility later.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD7, 2600);
    private LinearLayout settingsView;
    private RelativeLayout mAccountAndBackupMenu;
    private RelativeLayout mEmailMenu;
    private RelativeLayout mSocialNetworkMenu;
    private RelativeLayout mSyncPhoneSettingsMenu;
    private SettingDoubleTextItem mSyncPhoneSetting;
    private RelativeLayout mAccessibilityMenu;
    private RelativeLayout mAutoLockMenu;
    private SettingDoubleTextItem mAccessibility;
    private SettingDoubleTextWithSwitchItem mAutoLayout;
    private Switch mAutoLockSwitch;
    private String mDeviceName;
    private String device_type;

    private HostManagerInterface mHostManagerInterface;
    /**
     * Set by setMenuSubtext, either from live wearable feature checks or from the "featureSet"
     * preference cache; false until then.
     */
    private boolean soundSupported = false;
    private boolean syncDoNotDisturb = false;
    /**
     * Accepted by isSmartLock as a smart unlock quality alongside the value from
     * DevicePolicyManagerFactory.
     */
    private static final int KITKAT_SMART_UNLOCK = 37120;
    private static final String PACKAGE_NAME_SETTING = "com.android.settings";

    /**
     * The switch stays null until initView runs, so onResume and supportCapabilityCheck rely on
     * onCreateView having run before them.
     */
    public SettingsCard7(){
        mAutoLockSwitch = null;
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {

        Log.d(TAG, "onCreateView: ");

        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext, this);
        inflater = LayoutInflater.from(mContext);
        // Inflating with a null root returns the layout's root view without attaching it; the card
        // manager places it through settingCard.cardView.
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        this.setCardName(CardsName.SETTING_CARD7);
        // The order matters: mDeviceId must be read before the feature checks that use it, the
        // rows must be found before listeners and visibility changes touch them, and card
        // visibility is computed last so it sees the final row states.
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        supportCapabilityCheck();
        settingCard.cardView = settingsView;
        settingCard.visibility = checkForCardVisibility();

        // The double-brace set is an anonymous HashSet subclass that holds a reference to this
        // card collection.
        return new HashSet<GearCard>() {{
            add(settingCard);
        }};
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        mPresenter.start();
        // The listener is removed before syncing the switch with the real lock state, so this
        // programmatic setChecked does not call onChangeAutolockSwitch and open the lock settings
        // screen; the listener is attached again right after.
        mAutoLockSwitch.setOnCheckedChangeListener(null);
        mAutoLockSwitch.setChecked(isSmartLock());

        Log.d(TAG, "mAutoLockSwitch.setChecked :: "+mAutoLockSwitch.isChecked() +"  isSmartLock() :: "+ isSmartLock());
        mAutoLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                onChangeAutolockSwitch();
            }
        });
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
        // While connected, every row gets true; what each flag does to a row is decided inside
        // SettingsCardHelper.updateMenuStatus.
        updateMenuStatus(true, true, true, true, true);
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        // Each row's flag comes from its Settings entry's rule for the disconnected state; the
        // social network row reuses the email flag inside updateMenuStatus.
        updateMenuStatus(
                Settings.ACCOUNT_AND_BACKUP.shouldDisplayWhenDisconnected(),
                Settings.EMAIL.shouldDisplayWhenDisconnected(),
                Settings.SYNC_PHONE_SETTINGS.shouldDisplayWhenDisconnected(),
                Settings.ACCESSIBILITY.shouldDisplayWhenDisconnected(),
                Settings.AUTO_LOCK.shouldDisplayWhenDisconnected());
    }

    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        // Same pattern as deviceDisconnected, but each flag uses the Settings entry's rule for UPS
        // mode.
        updateMenuStatus(
                Settings.ACCOUNT_AND_BACKUP.shouldDisplayInUPSMode(),
                Settings.EMAIL.shouldDisplayInUPSMode(),
                Settings.SYNC_PHONE_SETTINGS.shouldDisplayInUPSMode(),
                Settings.ACCESSIBILITY.shouldDisplayInUPSMode(),
                Settings.AUTO_LOCK.shouldDisplayInUPSMode());
    }

    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        // Same pattern, using each Settings entry's rule for a remote connection.
        updateMenuStatus(
                Settings.ACCOUNT_AND_BACKUP.shouldDisplayWhenRemotelyConnected(),
                Settings.EMAIL.shouldDisplayWhenRemotelyConnected(),
                Settings.SYNC_PHONE_SETTINGS.shouldDisplayWhenRemotelyConnected(),
                Settings.ACCESSIBILITY.shouldDisplayWhenRemotelyConnected(),
                Settings.AUTO_LOCK.shouldDisplayWhenRemotelyConnected());
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");

        // Once the backend is connected the presenter is restarted and both subtexts are
        // refreshed, so setMenuSubtext can read live wearable features instead of the cache.
        mPresenter.start();
        changeSamsungAccountSubtextAsPerTheModel();
        setMenuSubtext();
    }

    private int getCardLayoutRes() {
        return R.layout.card_settings7;
    }

    private void supportCapabilityCheck(){
        // The social network row is shown only when the phone supports direct share and the
        // wearable reports the social network sharing feature; otherwise it is hidden along with
        // the email divider.
        if(FunctionUtil.isSupportDirectShare(getContext())
                && Utilities.isSupportFeatureWearable(mDeviceId,"support.health.socialnetworksharing")) {
            mSocialNetworkMenu.setVisibility(View.VISIBLE);
            Context activity = getActivity();
            // getActivity returns mContext, so this check only fails if the context was never set.
            if(activity!=null) {
                settingsView.findViewById(R.id.emailDivider).setVisibility(View.VISIBLE);
                settingsView.findViewById(R.id.socialnetworkSectionDivider).setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "activity is null");
            }
        }else{
            hideSocialNetwork();
        }
        // The auto lock row is shown only when the host supports "autolock" and the model is not
        // LDU; otherwise its visibility is left unchanged here.
        if(Utilities.isSupportFeatureHost("autolock") && !Utilities.isLDUModel()){
            enableAutoLock();
        }else{
            // No checked-change listener is attached yet at this point in onCreateView (onResume
            // attaches it), so this only syncs the switch and does not launch anything.
            mAutoLockSwitch.setChecked(isSmartLock());
        }
        // setAccessibilityMenuVisibility may set the accessibility subtext to the assistant text,
        // but setMenuSubtext runs after it and replaces that text with the sound-dependent one
        // whenever mAccessibility exists.
        setAccessibilityMenuVisibility();
        setMenuSubtext();
    }

    /**
     * Resolves the speaker and DND-sync features and rewrites the accessibility and sync subtexts.
     * Each live read is cached in the "featureSet" preferences so the same subtexts appear later
     * when the host manager is unavailable. For example, a live read with speaker true stores
     * true, and a later offline call still picks the with-sound text.
     */
    private void setMenuSubtext(){
        SharedPreferences pref = getContext().getSharedPreferences("featureSet", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        BaseHostManagerInterface baseHostManagerInterface= BaseHostManagerInterface.getObject();

        // Read from cache if MH is not available
        if(baseHostManagerInterface == null || !baseHostManagerInterface.IsAvailable()) {
            // With no cached value, both features default to false, which gives the without-sound
            // subtext and leaves the sync subtext untouched.
            soundSupported = pref.getBoolean("speaker", false);
            syncDoNotDisturb = pref.getBoolean("syncdnd", false);
        }
        else{
            // Read from MH API's if MH is available
            soundSupported = Utilities.isSupportFeatureWearable(mDeviceId, "speaker");
            syncDoNotDisturb = Utilities.isSupportFeatureWearable(mDeviceId, "support.dnd.sync");
            // Cache the result
            ed.putBoolean("syncdnd", syncDoNotDisturb);
            ed.putBoolean("speaker", soundSupported);
            // apply writes the cache asynchronously, and the fields are already set for the rest
            // of this call.
            ed.apply();
        }

        // update the text accordingly
        if(mAccessibility != null){
            if(soundSupported){
                mAccessibility.setSubText(mContext.getResources().getString(R.string.setting_accessibility_settings_subtext_with_sound));
            }else{
                mAccessibility.setSubText(mContext.getResources().getString(R.string.setting_accessibility_settings_subtext_without_sound));
            }
        }
        // The sync subtext changes only on a Samsung phone at API 28 or above whose wearable
        // supports DND sync; the result is the DND title and the usual sync subtext joined by ",
        // ". In every other case the existing subtext stays.
        if(HostManagerUtils.isSamsungDevice()&& android.os.Build.VERSION.SDK_INT >= 28) {
            if (syncDoNotDisturb) {
                StringBuilder sb = new StringBuilder();
                sb.append(mContext.getResources().getString(R.string.sync_do_not_disturb_title)).append(", ").append(mContext.getResources().getString(R.string.setting_sync_phone_settings_subtext));
                if(mSyncPhoneSetting != null) {
                    mSyncPhoneSetting.setSubText(sb.toString());
                }
            }
        }
    }

    /**
     * Applies one flag per row; the social network row has no parameter of its own and follows the
     * email flag.
     */
    private void updateMenuStatus(boolean accountAndBackup, boolean email, boolean syncPhone, boolean accessibility, boolean autoLock){
        SettingsCardHelper.updateMenuStatus(mAccountAndBackupMenu, accountAndBackup, Settings.ACCOUNT_AND_BACKUP, mContext);
        SettingsCardHelper.updateMenuStatus(mEmailMenu, email, Settings.EMAIL, mContext);
        SettingsCardHelper.updateMenuStatus(mSocialNetworkMenu, email, Settings.SOCIAL_NETWORK, mContext);
        SettingsCardHelper.updateMenuStatus(mSyncPhoneSettingsMenu, syncPhone, Settings.SYNC_PHONE_SETTINGS, mContext);
        SettingsCardHelper.updateMenuStatus(mAccessibilityMenu, accessibility, Settings.ACCESSIBILITY, mContext);
        SettingsCardHelper.updateMenuStatus(mAutoLockMenu, autoLock, Settings.AUTO_LOCK, mContext);
    }

    /**
     * device_type defaults to "" when nothing is stored, and the click handlers below choose their
     * log extra from it.
     */
    private void initConnectedDeviceInfo(){
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext,
                "last_connnected_device_type", "");
        mDeviceName =  HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    /**
     * Must run before any code that touches the rows. The auto lock switch is taken from the
     * custom SettingDoubleTextWithSwitchItem rather than found by id.
     */
    private void initView(){
        mAccountAndBackupMenu = settingsView.findViewById(R.id.menu_account_and_backup);
        mEmailMenu = settingsView.findViewById(R.id.menu_email);
        mSocialNetworkMenu = settingsView.findViewById(R.id.menu_socialnetwork);
        mSyncPhoneSettingsMenu = settingsView.findViewById(R.id.menu_sync_phone_settings);
        mSyncPhoneSetting = settingsView.findViewById(R.id.menu_sync_phone_settings_name);
        mAccessibilityMenu = settingsView.findViewById(R.id.menu_accessibility_settings);
        mAccessibility = settingsView.findViewById(R.id.menu_accessibility_settings_settings_name);
        mAutoLockMenu = settingsView.findViewById(R.id.menu_autolock);
        mAutoLayout = mAutoLockMenu.findViewById(R.id.menu_autolock_name);
        mAutoLockSwitch = mAutoLayout.getSwitch();
        changeSamsungAccountSubtextAsPerTheModel();
    }

    /**
     * Only Japan models get a different account and backup subtext; on other models the layout's
     * text stays. This runs again on backend connection, once the model check can use live data.
     */
    private void changeSamsungAccountSubtextAsPerTheModel() {

        SettingDoubleTextItem accountAndBackupSetting = mAccountAndBackupMenu.findViewById(R.id.menu_account_and_backup_name);

        if(HostManagerUtils.isJapanModel(mContext)){
            accountAndBackupSetting.setSubText(mContext.getResources().getString(R.string.setting_account_and_backup_subtext_jpn));
        }
    }
    /**
     * Reports to the card manager only on a change. For example, if the card is VISIBLE and all
     * five checked rows are now GONE, the visibility becomes GONE and changedVisibility receives a
     * set holding just this card.
     */
    private void notifyCardVisibilityIfChanged() {
        int currentVisibility = settingCard.visibility;
        int shouldBeVisible = checkForCardVisibility();

        if (currentVisibility != shouldBeVisible) {
            settingCard.visibility = shouldBeVisible;
            getCardManager().changedVisibility(new HashSet<GearCard>() {{
                add(settingCard);
            }});
        }
    }

    /**
     * The card is VISIBLE if any of the account, email, social network, accessibility or auto lock
     * rows is not GONE; the sync phone settings row is not part of this check.
     */
    private int checkForCardVisibility() {
        return ((View.GONE != mAccountAndBackupMenu.getVisibility()) || (View.GONE != mEmailMenu.getVisibility())|| (View.GONE != mSocialNetworkMenu.getVisibility())||(View.GONE != mAccessibilityMenu.getVisibility())||(View.GONE != mAutoLockMenu.getVisibility()))?
                View.VISIBLE : View.GONE;
    }
    private void setOnClickListenerForViews(){

        // Called to cache the HostManagerInterface singleton; the return value is not used.
        getmHostManagerInterface();
        mAccountAndBackupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(mContext, HMAccountAndBackupFragment.class);
            }
        });
        // The email row is made visible here only when HostManagerUtils.isATTModel and
        // isSamsungDevice both hold; otherwise its visibility is left to the layout and the
        // connection callbacks.
        if (HostManagerUtils.isATTModel(getContext()) && HostManagerUtils.isSamsungDevice()) {
            enableEmail();
        }
        mEmailMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2021L, "SET_Email");
                Context context = HostManagerApplication.getAppContext();
                // The log extra depends on device_type: "Gear C" or "Gear S3" logs "S3/Email",
                // "Gear S2" logs "S2/Email", and any other value, including "", logs "Email".
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("S3/Email").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("S2/Email").buildAndSend();
                } else {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("Email").buildAndSend();
                }
                AppRatingSettings.addCount(getActivity(),2,false);
                // The email settings screen is reached through an implicit intent that names only
                // an action, so the system picks the handling activity.
                Intent intent = new Intent("com.samsung.accessory.saproviders.saemail.saemailsettings");
                mContext.startActivity(intent);
            }
        });
        // The "Facebook" name is inserted into the social share subtext resource through its
        // format placeholder.
        String mSocialShareSubDesc = String.format(mContext.getResources().getString(R.string.tt_sub_social_share), "Facebook");
        SettingDoubleTextItem settingDoubleTextItem = mSocialNetworkMenu.findViewById(R.id.menu_socialnetwork_name);
        settingDoubleTextItem.setSubText(mSocialShareSubDesc);

        mSocialNetworkMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                SALogUtil.insertSALog("201", 2022L, "SET_Socialnetwork sharing");
                Context context = HostManagerApplication.getAppContext();
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("S3/Social network").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("S2/Social network").buildAndSend();
                } else {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("Social network").buildAndSend();
                }
                AppRatingSettings.addCount(getActivity(),2,false);
                // Social sharing is started by a broadcast rather than by opening an activity
                // directly.
                Intent intentDirectShare = new Intent("com.samsung.android.gearoplugin.launchhealthdirectshare");
                BroadcastHelper.sendBroadcast(getContext(), intentDirectShare);
            }
        });
        mSyncPhoneSettingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(mContext, HMSyncPhoneSettingFragment.class);
            }
        });
        mAccessibilityMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSecondLvlFragment(mContext, HMAccessilbilityFragment.class);
            }
        });
        mAutoLockMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Settings Tab Menu :: onClick");
                Context context = HostManagerApplication.getAppContext();
                if ("Gear C".equals(device_type) || "Gear S3".equals(device_type)) {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("S3/Auto lock").buildAndSend();
                } else if ("Gear S2".equals(device_type)) {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("S2/Auto lock").buildAndSend();
                } else {
                    LoggerUtil.Builder builder = new LoggerUtil.Builder(context,"G303");
                    builder.setExtra("Auto lock").buildAndSend();
                }
                // Toggling the switch triggers onChangeAutolockSwitch through its listener
                if (mAutoLockSwitch.isChecked()) {
                    // Turning the switch off logs "0", and turning it on logs "1000" with a
                    // different analytics event id.
                    mAutoLockSwitch.setChecked(false);
                    LoggerUtil.insertLog(getContext(), "G010", null, "0");
                    SALogUtil.insertSALog("201", 2023L, "SET_Autolock_Status");
                } else {
                    mAutoLockSwitch.setChecked(true);
                    LoggerUtil.insertLog(getContext(), "G010", null, "1000");
                    SALogUtil.insertSALog("201", 2015L, "SET_Autolock");
                }
            }
        });
        // Clicks on the inner switch item are forwarded to its parent view, mAutoLockMenu, so
        // tapping the item toggles the switch through the row handler above.
        mAutoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                parent.performClick();
            }
        });
        // Making the inner name item non-focusable leaves focus on the whole social network row.
        mSocialNetworkMenu.findViewById(R.id.menu_socialnetwork_name).setFocusable(false);
    }

    /**
     * Finds the row again if it is still null, hides it together with the email divider, and then
     * recomputes the card visibility even when no context was available.
     */
    private void hideSocialNetwork(){
        Context activity = getActivity();
        if(activity != null) {
            if(mSocialNetworkMenu == null) {
                mSocialNetworkMenu = settingsView.findViewById(R.id.menu_socialnetwork);
            }
            mSocialNetworkMenu.setVisibility(View.GONE);
            settingsView.findViewById(R.id.emailDivider).setVisibility(View.GONE);
        } else {
            Log.d(TAG, "activity is null");
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * Shows the email row and its divider, then recomputes the card visibility, which can make a
     * hidden card visible.
     */
    private void enableEmail(){
        Context activity = getActivity();
        if(activity != null) {
            settingsView.findViewById(R.id.emailDivider).setVisibility(View.VISIBLE);
            mEmailMenu.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "activity is null");
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * Shows the auto lock row and its divider, then recomputes the card visibility.
     */
    private void enableAutoLock(){
        Context activity = getActivity();
        if(activity != null) {
            settingsView.findViewById(R.id.autolockDivider).setVisibility(View.VISIBLE);
            mAutoLockMenu.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "activity is null");
        }
        notifyCardVisibilityIfChanged();
    }

    /**
     * Returns true only when the phone's lock is secure for the current user and the stored
     * password quality equals either the factory's smart unlock value or KITKAT_SMART_UNLOCK. Any
     * exception from the factories is printed and gives false. The boxed Boolean is unboxed by
     * setChecked.
     */
    private Boolean isSmartLock() {
        int checkVal;
        Boolean isSmartLock = false;
        Log.i(TAG, "isSmartLock()");
        try{
            if(LockPatternFactory.get().isSecure(getContext(), UserHandleFactory.get().myId())){
                checkVal=LockPatternFactory.get().getKeyguardStoredPasswordQuality(getContext(),UserHandleFactory.get().myId());
                Log.d(TAG, "PasswordQuality :"+checkVal);
                if(checkVal == DevicePolicyManagerFactory.get().PASSWORD_QUALITY_SMARTUNLOCK() || checkVal == KITKAT_SMART_UNLOCK){
                    Log.d(TAG, "lock type = smart unlock!!!!!");
                    isSmartLock = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "isSmartLock : " + isSmartLock);
        return isSmartLock;
    }

    /**
     * Called only by the switch listener, after the switch has already flipped, so isChecked is
     * the new state the user asked for.
     */
    private void onChangeAutolockSwitch()
    {
        Log.d(TAG, "onChangeAutolockSwitch:isChecked=" + mAutoLockSwitch.isChecked());

        ComponentName cn;
        Intent intent;
        Log.d(TAG, "onClickAutolock Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        // The settings screen depends on the API level: above 24 (for example, 28) it opens
        // SetNewPasswordActivity with SET_NEW_PASSWORD, and at 24 or below it opens
        // ChooseLockGeneric with ACTION_MAIN.
        if (Build.VERSION.SDK_INT > 24) {
            cn = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.password.SetNewPasswordActivity");
            intent = new Intent("android.app.action.SET_NEW_PASSWORD");
        }

        else
        {
            cn = new ComponentName(PACKAGE_NAME_SETTING, "com.android.settings.ChooseLockGeneric");
            intent = new Intent(Intent.ACTION_MAIN);
        }

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);

        Log.d(TAG, "isSmartLock() :: "+ isSmartLock());
        Log.d(TAG, "mAutoLockSwitch.isChecked() :: "+ mAutoLockSwitch.isChecked());
        // When smart unlock is already set and the switch is now on, no extra is added, so the
        // settings screen opens without a turn-on or turn-off hint. In every other case it gets
        // "turn-on" or "turn-off" set to true, matching the new switch state.
        if( isSmartLock()  && mAutoLockSwitch.isChecked()){
            Log.d(TAG, "onChangeAutolockSwitch isSmartLock and mAutoLockSwitch are true need to launch the verifer screen");
        }else{
            intent.putExtra(mAutoLockSwitch.isChecked() ? "turn-on" : "turn-off", true);
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Returns the same context as getContext; callers null-check it to make sure onCreateView has
     * set it.
     */
    private Context getActivity() {
        return mContext;
    }

    /**
     * Fetches the singleton once and reuses it for later calls.
     */
    private HostManagerInterface getmHostManagerInterface() {
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        return mHostManagerInterface;
    }

    /**
     * The device type comes from HostManagerUtils, falling back to "MODELNAME" in the encrypted
     * "bnr_wearableinfoforsamsungapps" preferences. The accessibility row and its divider are
     * shown only if files/<deviceType>/accessibility.xml exists under the encryption context. For
     * example, type "X" checks files/X/accessibility.xml. An empty type leaves the row untouched,
     * and a size change is reported in every case rather than a visibility recheck.
     */
    public void setAccessibilityMenuVisibility() {
        String deviceType = HostManagerUtils.getDeviceType(mDeviceId);
        Context activity = getActivity();
        if (activity != null) {
            SharedPreferences prefs =
                    FileEncryptionUtils.getEncryptionContext(activity).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);

            if (deviceType == null && prefs != null) {
                deviceType = prefs.getString("MODELNAME", null);

            }

            if (!TextUtils.isEmpty(deviceType)) {
                String accessbilityPath = FileEncryptionUtils.getEncryptionContext(activity).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "accessibility.xml";
                File file = new File(accessbilityPath);
                if (file.exists()) {
                    mAccessibilityMenu.setVisibility(View.VISIBLE);
                    String string = activity.getResources().getString(R.string.assistant_menu_subtext);
                    mAccessibility.setSubText("" + string);
                    settingsView.findViewById(R.id.menu_sync_phone_settings_divider).setVisibility(View.VISIBLE);
                } else {
                    mAccessibilityMenu.setVisibility(View.GONE);
                    settingsView.findViewById(R.id.menu_sync_phone_settings_divider).setVisibility(View.GONE);
                }
            } else {
                Log.d(TAG, "deviceType is null.");
            }
        }
        notifyCardSizeChanged();
    }
}
