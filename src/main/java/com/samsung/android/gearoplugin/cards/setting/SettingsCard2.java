/*
 * Builds one settings card with three rows for the connected wearable: sound or vibration,
 * display, and advanced features. onCreateView inflates the layout, reads the device id, binds the
 * rows and their click handlers, and sets each row's visibility from whether a per-device-type
 * settings XML file exists. It also registers a receiver that asks for a full settings sync when a
 * wearable connects. The presenter then calls the connection and mode callbacks, which feed
 * per-state flags from the Settings entries into updateMenuStatus. The card counts as VISIBLE only
 * while all three rows are visible, and each change is reported to the card manager.
 */
package com.samsung.android.gearoplugin.cards.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.fullsetting.advancedfeatures.HMAdvancedFeaturesFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.displaysetting.HMDisplaySettingFragment;
import com.samsung.android.gearoplugin.activity.fullsetting.soundsetting.HMSoundSettingFragment;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCard;
import com.samsung.android.gearoplugin.activity.infocards.model.GearCardCollection;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.cards.CardsName;
import com.samsung.android.gearoplugin.cards.HostManagerConnectionInterface;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.uhm.framework.BaseHostManagerInterface;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as the presenter's view and takes backend connection callbacks. All the row views and
 * flags below belong to the single layout inflated in onCreateView.
 */
public class SettingsCard2 extends GearCardCollection implements SettingsCardInterface.View, HostManagerConnectionInterface {

    private static final String TAG = SettingsCard2.class.getSimpleName();
    /**
     * The only card this collection ever yields. onCreateView returns it, and
     * notifyCardVisibilityIfChanged reports it again after its visibility field is changed in
     * place.
     */
    private final GearCard settingCard = new GearCard(CardsName.SETTING_CARD2, 2200);
    private SettingsCardInterface.Presenter mPresenter;
    private Context mContext;
    private LinearLayout settingsView;
    private RelativeLayout mSoundMenu;
    private RelativeLayout mDisplayMenu;
    private RelativeLayout mAdvancedFeaturesMenu;
    private String mDeviceId;
    private LayoutInflater inflater;
    /**
     * Set by setSettingMirroringMenuVisibility from the speaker check. updateMenuStatus reads it
     * to pick the SOUND_AND_VIBRATION or VIBRATION entry for the first row, and it stays false
     * until a sound settings file is found.
     */
    private boolean soundSupported = false;
    private HostManagerInterface mHostManagerInterface;
    private String device_type;
    private String mDeviceName;
    /**
     * Holds the context the receiver was registered on, and is non-null exactly while a
     * registration is live. It lets a repeated onCreateView, and onDestroy, unregister from the
     * same context they registered with.
     */
    private Context mReceiverContext;

    @Override
    public Set<GearCard> onCreateView(Context context) {
        Log.d(TAG, "onCreateView: ");
        mContext = context;
        mPresenter = new SettingsCardPresenter(mContext, this);
        inflater = LayoutInflater.from(mContext);
        settingsView = (LinearLayout) inflater.inflate(getCardLayoutRes(), null);
        setCardName(CardsName.SETTING_CARD2);
        initConnectedDeviceInfo();
        initView();
        setOnClickListenerForViews();
        supportCapabilityCheck();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED");
        // If onCreateView runs again, the earlier registration is removed first, so the receiver
        // stays registered on only one context at a time.
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(mSettingCardPresenterReceiver);
        }
        mContext.registerReceiver(mSettingCardPresenterReceiver, filter);
        mReceiverContext = mContext;

        settingCard.cardView = settingsView;
        // At this point the rows already carry the visibility the file check gave them. For
        // example, with sound and display files present but no advanced_features.xml, the card
        // starts GONE.
        settingCard.visibility = isAllMenuVisible() ? View.VISIBLE : View.GONE;
        // An anonymous HashSet subclass whose initializer adds the single card.
        return new HashSet<GearCard>() {
            {
                add(settingCard);
            }
        };
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // The presenter is started on every resume and again in onBackendConnected, so row states
        // are refreshed whenever either event happens.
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
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(mSettingCardPresenterReceiver);
            mReceiverContext = null;
        }
        // The receiver is unregistered and its context cleared before the presenter is torn down,
        // so a repeated onDestroy does not unregister twice.
        mPresenter.onDestroy();
    }

    @Override
    public void deviceConnected() {
        Log.d(TAG, "deviceConnected: ");
        // When connected, every row is requested visible, though SettingsCardHelper still decides
        // how each row is finally shown.
        updateMenuStatus(true, true, true);
    }

    @Override
    public void deviceDisconnected() {
        Log.d(TAG, "deviceDisconnected: ");
        // Each row's flag comes from its own Settings entry's rule for the disconnected state. The
        // first row always uses the SOUND_AND_VIBRATION flag, even when updateMenuStatus later
        // applies it as VIBRATION.
        updateMenuStatus(Settings.SOUND_AND_VIBRATION.shouldDisplayWhenDisconnected(), Settings.DISPLAY.shouldDisplayWhenDisconnected(), Settings.ADVANCED.shouldDisplayWhenDisconnected());
    }

    @Override
    public void upsModeOn() {
        Log.d(TAG, "upsModeOn: ");
        updateMenuStatus(Settings.SOUND_AND_VIBRATION.shouldDisplayInUPSMode(), Settings.DISPLAY.shouldDisplayInUPSMode(), Settings.ADVANCED.shouldDisplayInUPSMode());
    }

    @Override
    public void scsModeOn() {
        Log.d(TAG, "scsModeOn: ");
        updateMenuStatus(Settings.SOUND_AND_VIBRATION.shouldDisplayWhenRemotelyConnected(), Settings.DISPLAY.shouldDisplayWhenRemotelyConnected(), Settings.ADVANCED.shouldDisplayWhenRemotelyConnected());
    }

    @Override
    public void onBackendConnected() {
        Log.d(TAG, "onBackendConnected: ");
        mPresenter.start();
    }

    /**
     * Works out the device type from the host manager, falling back to the cached MODELNAME
     * preference. It shows each row only if its XML exists under filesDir/<deviceType>/. For
     * example, with type T, the sound row needs <filesDir>/T/sound_setting.xml. It ends by
     * reporting the card's visibility.
     */
    public void setSettingMirroringMenuVisibility() {
        String deviceType = HostManagerUtils.getDeviceType(mDeviceId);
        StringBuilder sb;
        // getActivity returns mContext, so this null check also covers a call made before
        // onCreateView has stored a context.
        Context activity = getActivity();
        if (activity != null) {

            SharedPreferences preferences = FileEncryptionUtils.getEncryptionContext(activity).getSharedPreferences("bnr_wearableinfoforsamsungapps", Context.MODE_PRIVATE);

            // The preference fallback applies only when the lookup returns null. An empty string
            // from the lookup skips it and ends in the "deviceType is null" log.
            if (deviceType == null && preferences != null) {
                deviceType = preferences.getString("MODELNAME", null);
            }

            if (!TextUtils.isEmpty(deviceType)) {
                String soundFilePath = FileEncryptionUtils.getEncryptionContext(activity).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "sound_setting.xml";
                String displayFilePath = FileEncryptionUtils.getEncryptionContext(activity).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "display_setting.xml";
                String advanceFilePath = FileEncryptionUtils.getEncryptionContext(activity).getFilesDir().getAbsolutePath() + File.separator + deviceType + File.separator + "advanced_features.xml";
                File mSounddir = new File(soundFilePath);
                if (mSounddir.exists()) {
                    if (mSoundMenu != null) mSoundMenu.setVisibility(View.VISIBLE);
                    if (settingsView.findViewById(R.id.soundDivider) != null)
                        settingsView.findViewById(R.id.soundDivider).setVisibility(View.VISIBLE);

                    sb = new StringBuilder();
                    SharedPreferences pref = activity.getSharedPreferences("featureSet", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = pref.edit();
                    BaseHostManagerInterface baseHostManagerInterface = BaseHostManagerInterface.getObject();
                    boolean isSupportSpeaker;
                    // Ask the wearable when connected and cache the answer; otherwise use the cached value
                    if (baseHostManagerInterface != null && baseHostManagerInterface.IsAvailable()) {
                        isSupportSpeaker = Utilities.isSupportFeatureWearable(mDeviceId, "speaker");
                        ed.putBoolean("speaker", isSupportSpeaker);
                        ed.apply();
                    } else {
                        isSupportSpeaker = pref.getBoolean("speaker", false);
                    }

                    if (settingsView.findViewById(R.id.menu_sound_name) != null) {
                        // Without a speaker, the row becomes vibration-only. Its title, icon and
                        // subtitle change, with the subtitle built from two string resources
                        // joined by ", ". soundSupported is cleared so later status updates use
                        // the VIBRATION entry.
                        if (!isSupportSpeaker) {
                            sb.append(mContext.getResources().getString(R.string.vibration_intensity_title))
                                    .append(", ")
                                    .append(mContext.getResources().getString(R.string.long_vibration_title));
                            ((SettingDoubleTextItem)settingsView.findViewById(R.id.menu_sound_name)).setText(R.string.vibration_menu_title);
                            ((SettingDoubleTextItem)settingsView.findViewById(R.id.menu_sound_name)).setSubText(sb.toString());
                            ((ImageView)settingsView.findViewById(R.id.menu_sound_icon)).
                                    setImageDrawable(mContext.getResources().getDrawable(R.drawable.gm_settings_list_ic_vibration));
                            soundSupported = false;
                        }else{
                            // With a speaker, the subtitle joins the sound mode, volume and
                            // ringtone strings, and soundSupported makes later status updates use
                            // SOUND_AND_VIBRATION.
                            sb.append(mContext.getResources().getString(R.string.sound_mode_title))
                                    .append(", ")
                                    .append(mContext.getResources().getString(R.string.volume))
                                    .append(", ")
                                    .append(mContext.getResources().getString(R.string.ringtone));
                            ((SettingDoubleTextItem)settingsView.findViewById(R.id.menu_sound_name)).setText(R.string.sound_and_vibration_menu_title);
                            ((SettingDoubleTextItem)settingsView.findViewById(R.id.menu_sound_name)).setSubText(sb.toString());
                            ((ImageView)settingsView.findViewById(R.id.menu_sound_icon)).
                                    setImageDrawable(mContext.getResources().getDrawable(R.drawable.gm_settings_list_ic_sound_vibration));
                            soundSupported = true;
                        }
                    }
                } else {
                    // A missing sound file hides both the row and its divider, which pushes the
                    // card to GONE through isAllMenuVisible.
                    if (mSoundMenu != null) mSoundMenu.setVisibility(View.GONE);
                    if (settingsView.findViewById(R.id.soundDivider) != null)
                        settingsView.findViewById(R.id.soundDivider).setVisibility(View.GONE);
                }
                File mDisplaydir = new File(displayFilePath);

                if (mDisplaydir.exists()) {
                    sb = new StringBuilder();
                    if (mDisplayMenu != null) mDisplayMenu.setVisibility(View.VISIBLE);
                    if (settingsView.findViewById(R.id.displayDivider) != null)
                        settingsView.findViewById(R.id.displayDivider).setVisibility(View.VISIBLE);
                    // The display subtitle is always the brightness and screen timeout titles.
                    // Only the row's visibility depends on the file.
                    sb.append(mContext.getResources().getString(R.string.brightness_title_text))
                            .append(", ")
                            .append(mContext.getResources().getString(R.string.screen_timeout_title));
                    if(settingsView.findViewById(R.id.menu_display_name) != null){
                        ((SettingDoubleTextItem)settingsView.findViewById(R.id.menu_display_name)).setSubText(sb.toString());
                    }
                } else {
                    if (mDisplayMenu != null) mDisplayMenu.setVisibility(View.GONE);
                    if (settingsView.findViewById(R.id.displayDivider) != null)
                        settingsView.findViewById(R.id.displayDivider).setVisibility(View.GONE);
                }

                File mAdvancedFeaturesdir = new File(advanceFilePath);
                if (mAdvancedFeaturesdir.exists()) {
                    sb = new StringBuilder();
                    // Unlike the other two rows, this row has no divider to toggle, so only the
                    // row itself is shown or hidden.
                    if (mAdvancedFeaturesMenu != null) mAdvancedFeaturesMenu.setVisibility(View.VISIBLE);
                    sb.append(mContext.getResources().getString(R.string.double_press_home_key_title_text))
                            .append(", ")
                            .append(mContext.getResources().getString(R.string.wake_up_gesture_title_text))
                            .append(", ")
                            .append(mContext.getResources().getString(R.string.do_not_disturb_title_text));
                    if(settingsView.findViewById(R.id.menu_advanced_features_name) != null){
                        ((SettingDoubleTextItem)settingsView.findViewById(R.id.menu_advanced_features_name)).setSubText(sb.toString());
                    }
                } else {
                    if (mAdvancedFeaturesMenu != null) mAdvancedFeaturesMenu.setVisibility(View.GONE);
                }


            } else {
                Log.d(TAG, "deviceType is null.");
            }
        } else {
            Log.d(TAG, "setSettingMirroringMenuVisibility(): mContext is null");
        }
        // This runs even when the context or device type was missing, so the card manager still
        // hears about whatever visibility the rows currently have.
        notifyCardVisibilityIfChanged();
    }

    private int getCardLayoutRes() {
        return R.layout.card_settings2;
    }

    /**
     * Requires initView to have assigned all three rows. One hidden row is enough to hide the
     * whole card.
     */
    private boolean isAllMenuVisible() {
        return mSoundMenu.getVisibility() == View.VISIBLE && mDisplayMenu.getVisibility() == View.VISIBLE && mAdvancedFeaturesMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * The first row is passed to the helper as SOUND_AND_VIBRATION or VIBRATION depending on the
     * last speaker check. The display and advanced rows always use fixed entries.
     */
    private void updateMenuStatus(boolean isVisibleSound, boolean isVisibleDisplay, boolean isVisibleAdvancedFeatures) {
        if(soundSupported){
            SettingsCardHelper.updateMenuStatus(mSoundMenu, isVisibleSound, Settings.SOUND_AND_VIBRATION, mContext);
        }else{
            SettingsCardHelper.updateMenuStatus(mSoundMenu, isVisibleSound, Settings.VIBRATION, mContext);
        }
        SettingsCardHelper.updateMenuStatus(mDisplayMenu, isVisibleDisplay, Settings.DISPLAY, mContext);
        SettingsCardHelper.updateMenuStatus(mAdvancedFeaturesMenu, isVisibleAdvancedFeatures, Settings.ADVANCED, mContext);
    }

    private void initConnectedDeviceInfo() {
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        // The device type is read from the host manager settings store with "" as the default, and
        // here it is only logged.
        device_type = com.samsung.android.hostmanager.provider.Settings.System.getString(mContext, "last_connnected_device_type", "");
        mDeviceName = HostManagerUtils.getBTName(mDeviceId);
        Log.d(TAG, "device_id : " + mDeviceId);
        Log.d(TAG, "mDeviceName : " + mDeviceName);
        Log.d(TAG, "device_type : " + device_type);
    }

    private void initView() {
        mSoundMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_sound);
        mDisplayMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_display);
        mAdvancedFeaturesMenu = (RelativeLayout) settingsView.findViewById(R.id.menu_advanced_features);
    }

    private void setOnClickListenerForViews() {
        // Called only to cache the host manager instance in mHostManagerInterface. The return
        // value is ignored.
        getmHostManagerInterface();
        mSoundMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Settings Tab Sound & Vibration Menu :: onClick");
                // Each row click first records a usage log event with its own event number and
                // label, and then opens the matching second-level settings fragment.
                SALogUtil.insertSALog("201", 2026L, "SET_Sound_Vibration");
                Navigator.startSecondLvlFragment(mContext, HMSoundSettingFragment.class);
            }
        });
        mDisplayMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Settings Tab Display Menu :: onClick");
                SALogUtil.insertSALog("201", 2027L, "SET_Display");
                Navigator.startSecondLvlFragment(mContext, HMDisplaySettingFragment.class);
            }
        });
        mAdvancedFeaturesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Settings Tab Advanced Features Menu :: onClick");
                SALogUtil.insertSALog("201", 2028L, "SET_Advanced features");
                Navigator.startSecondLvlFragment(mContext, HMAdvancedFeaturesFragment.class);
            }
        });

        // The inner name items are made non-focusable so that the enclosing row, which holds the
        // click listener, is the focus target.
        mSoundMenu.findViewById(R.id.menu_sound_name).setFocusable(false);
        mDisplayMenu.findViewById(R.id.menu_display_name).setFocusable(false);
        mAdvancedFeaturesMenu.findViewById(R.id.menu_advanced_features_name).setFocusable(false);
    }

    private void supportCapabilityCheck() {
        setSettingMirroringMenuVisibility();
    }

    private Context getContext() {
        return mContext;
    }

    private Context getActivity() {
        return mContext;
    }

    private HostManagerInterface getmHostManagerInterface() {
        // Lazily fetches the singleton and caches it on first use. Later calls return the cached
        // reference without asking again.
        if (mHostManagerInterface == null) {
            mHostManagerInterface = HostManagerInterface.getInstance();
        }
        return mHostManagerInterface;
    }

    private BroadcastReceiver mSettingCardPresenterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively. Only the filter's wearable-connected
            // action triggers a sync.
            if (intent.getAction().equalsIgnoreCase("com.samsung.android.wearable.action.WEARABLE_DEVICE_CONNECTED")) {
                requestGearSettingFullSync();
            }
        }
    };

    private void requestGearSettingFullSync() {
        android.util.Log.d(TAG, "requestGearSettingFullSync()");
        // Requests a "fullsync" of the wearable settings through a freshly fetched singleton, not
        // the cached field.
        HostManagerInterface.getInstance().settingSync(31, null, null, "fullsync");
    }

    /**
     * A hidden card is re-evaluated and always reported, even if it stays GONE. A visible card is
     * re-announced only when all rows are still visible. A visible card with a hidden row is
     * hidden and reported.
     */
    private void notifyCardVisibilityIfChanged(){
        Log.d(TAG, "notifyCardVisibilityIfChanged : " + settingCard.visibility);
        if(settingCard.visibility != View.VISIBLE){
            // When the card is not VISIBLE, it is re-evaluated. For example, if the last missing
            // file has now appeared, all rows are visible, so it becomes VISIBLE and is reported.
            settingCard.visibility = isAllMenuVisible()? View.VISIBLE : View.GONE;
            getCardManager().changedVisibility(new HashSet<GearCard>() {
                {add(settingCard);}
            });
        }
        else if(isAllMenuVisible()){
            // Hide and show again so the card manager refreshes the already visible card
            settingCard.visibility= View.GONE;
            getCardManager().changedVisibility(new HashSet<GearCard>() {
                {add(settingCard);}
            });
            settingCard.visibility= View.VISIBLE;
            getCardManager().changedVisibility(new HashSet<GearCard>() {
                {add(settingCard);}
            });
        }
        else {
            // A visible card in which at least one row is now hidden is switched to GONE and
            // reported once.
            settingCard.visibility = View.GONE;
            getCardManager().changedVisibility(new HashSet<GearCard>() {
                {add(settingCard);}
            });
        }
    }
}
