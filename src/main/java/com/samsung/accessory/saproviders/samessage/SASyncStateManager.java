/*
 * Decides whether message data may be synced to the accessory, and caches the phone-use state that
 * this decision reads. Keyguard and screen flags are static snapshots. They are re-read from
 * system services only when the refresh flag is set, and only by isUsingDevice or
 * refreshUsingDeviceState. getSyncState combines several inputs into one yes/no answer: attachment
 * from SASapStatusManager, notification settings from SASapNotificationCheckManager, the stored
 * wear preference, the MssiChannel status, the Mdec value set from outside and the cover state.
 * The product name used by the cover-mode check is read once and cached.
 */
package com.samsung.accessory.saproviders.samessage;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.SAProvidersApp;
import com.samsung.accessory.saproviders.samessage.providers.SASettingsProvider;
import com.samsung.accessory.saproviders.samessage.sync.SASapNotificationCheckManager;
import com.samsung.accessory.saproviders.samessage.sync.SASapStatusManager;
import com.samsung.accessory.saproviders.samessage.utils.SAAccessoryPreference;
import com.samsung.accessory.saproviders.samessage.utils.SAOsUtil;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;

public class SASyncStateManager {

    private static final String TAG = "GM/SASyncStateManager";

    /**
     * Values compared against sMdecSupported: getBlockSyncUnderMdec looks for MDEC_SUPPORTED and
     * getSyncState refuses while the value is MDEC_NOT_DECIDED.
     */
    public static final String MDEC_SUPPORTED = "SUPPORTED";

    public static final String MDEC_NONE = "NONE";

    public static final String MDEC_NOT_SUPPORTED = "NOT_SUPPORTED";

    public static final String MDEC_NOT_DECIDED = "NOT_DECIDED";

    public static final int UNREACHABLE_HM = 1;

    public static final int MESSAGE_NOTI_ON = 0;

    public static final int MESSAGE_NOTI_OFF = 2;

    public static final String PREF_GEAR_WEAR_STATUS = "pref_gear_wear_status";

    /**
     * Public, so callers can write it directly as well as through setEnableSCoverView;
     * isSCoverClosed reads it to choose which cover state counts.
     */
    public static boolean sIsSupportScover = false;

    /**
     * Holds the "ro.product.name" property after the first project check reads it; all three
     * project checks share this one cached value.
     */
    private static String sBuildcarrier = null;

    /**
     * Starts true so the first isUsingDevice call reads real keyguard and screen state instead of
     * the defaults below.
     */
    private static boolean sNeedRefreshDeviceState = true;

    /**
     * Any string set through setMdecSupported; MDEC_NONE neither blocks sync nor counts as
     * undecided.
     */
    private static String sMdecSupported = MDEC_NONE;

    /**
     * Defaults to locked and screen off until a refresh runs; getSyncState reads these snapshots
     * without refreshing, so it sees whatever was last stored.
     */
    private static boolean sKeyguardLocked = true;

    private static boolean sScreenOff = true;

    /**
     * Setting true makes the next isUsingDevice call re-read the system state;
     * refreshUsingDeviceState sets it back to false after reading.
     */
    public static void setNeedRefreshDeviceState(boolean refresh) {
        Log.d(TAG, "setNeedRefreshDeviceState = " + refresh);
        sNeedRefreshDeviceState = refresh;
    }

    public static boolean getNeedRefreshDeviceState() {
        return sNeedRefreshDeviceState;
    }

    public static void setEnableSCoverView(boolean supportSCover) {
        sIsSupportScover = supportSCover;
    }

    public static boolean getEnableSCoverView() {
        return sIsSupportScover;
    }

    /**
     * True only when the status manager reports STATE_CONNECTED; getSyncState and getGearWearState
     * both use it to decide whether to consult the show-while-wearing setting.
     */
    public static boolean getAttachedState() {
        // State 1 means the accessory is available
        boolean attached = SASapStatusManager.getCurrentState() == SASapStatusManager.STATE_CONNECTED;
        Log.d(TAG, "getAttachedState = " + attached);
        return attached;
    }

    public static boolean isOneNumberServiceOn() {
        return SASapNotificationCheckManager.getInstance().isOneNumberServiceOn();
    }

    public static int getEnableMessageNotification() {

        int isNotiOn = SASapNotificationCheckManager.getInstance().getMessageNotificaionEnabled();

        Log.d(TAG, "getEnableMessageNotification isNotiOn = " + isNotiOn);

        return isNotiOn;
    }

    /**
     * Returns 0 both for a null context and for a missing key, and callers treat 0 as a worn
     * state. Reads go through the context returned by FileEncryptionUtils, not the plain one.
     */
    public static int getGearWearOnOffPref(Context context, String vlaueName) {
        if (context == null) {
            Log.d(TAG, "getGearWearOnOffPref :: Context is NULL");
            return 0;
        }

        Context encryptionContext = FileEncryptionUtils.getEncryptionContext(context);
        SharedPreferences prefs =
                encryptionContext.getSharedPreferences(PREF_GEAR_WEAR_STATUS,
                        Context.MODE_PRIVATE);
        return prefs.getInt(vlaueName, 0);
    }

    /**
     * When attached with show-while-wearing off, the preference is skipped and the result is true;
     * when detached the preference is always read.
     */
    public static boolean getGearWearState(Context context) {

        boolean hasGearWearFeature = true;

        boolean isAttached = getAttachedState();

        boolean showWhileWearingGear = isAttached ? SASapNotificationCheckManager.getInstance()
                .getShowWhileWearingGear() : true;

        if (showWhileWearingGear) {
            int wearStatusValue = getGearWearOnOffPref(context, "value");
            // Only 0 and 1 count as worn: a stored 1 gives true, a stored 2 gives false.
            hasGearWearFeature = (wearStatusValue == 0)
                    || (wearStatusValue == 1);
            Log.d(
                    TAG,
                    "getGearWearState value = " + wearStatusValue +
                            " isGearWear = " + hasGearWearFeature);
        }

        return hasGearWearFeature;
    }

    /**
     * Checks run in a fixed order: MssiChannel disable, then Mdec block, then the reset-device
     * match, then the wear state, then forceReSync, then the limit-notification rule. Example:
     * attached, limit on, screen on, unlocked, cover open and no force gives false; the same with
     * forceReSync true gives true.
     */
    public static boolean getSyncState(Context context, int syncReason, boolean forceReSync) {

        boolean possibleToSync = false;

        boolean isAttached = getAttachedState();

        boolean isLimitNotification = SASapNotificationCheckManager.getInstance()
                .getLimitNotificationSetting();

        boolean isGearWear = true;

        // Cached snapshots, not fresh reads; they reflect the last refreshUsingDeviceState.
        boolean isLocked = getKeyguardLocked();

        boolean isScreenOff = getScreenOff();

        boolean isSCoverClosed = isSCoverClosed();

        boolean showWhileWearingGear = isAttached ? SASapNotificationCheckManager.getInstance()
                .getShowWhileWearingGear() : true;

        if (showWhileWearingGear) {
            int wearStatusValue = getGearWearOnOffPref(context, "value");
            isGearWear = (wearStatusValue == 0)
                    || (wearStatusValue == 1);
            Log.d(
                    TAG,
                    "getSyncState value = " + wearStatusValue +
                            " isGearWear = " + isGearWear);
        }

        Log.d(TAG, "getSyncState syncReason = " + syncReason);

        // A disabled Mssi status wins over everything else, forceReSync included.
        if (MssiChannel.MSSI_DISABLESYNC == MssiChannel.getMssiStatus()) {
            Log.d(TAG, "MssiChannel.BLOCK possibleToSync = false");
            possibleToSync = false;
        } else if (getBlockSyncUnderMdec() == false
                && !MDEC_NOT_DECIDED.equals(SASyncStateManager.getMdecSupported())) {

            // Reached only when Mdec neither blocks sync nor is still undecided.
            if (SAAccessoryConfig.getEnableResetMsg()) {/*Reset feature should be enabled*/
                String currConnectedDevice = SAAccessoryConfig.getCurrentConnectedDevice();

                String lastConnectedDevice = SAAccessoryPreference.getLastConnectDevice(context);

                // A null current device skips this check; a mismatch returns at once, so the
                // summary logs below are not written.
                if (currConnectedDevice != null && !currConnectedDevice.equals(lastConnectedDevice)) {
                    Log.d(TAG, "block sync currDevice and lastDevice is not same");
                    possibleToSync = false;
                    return possibleToSync;
                }
            }

            // Reason 2 lets sync through even when the wear check failed; any other reason is
            // refused.
            if (!isGearWear && (syncReason != 2)) {
                Log.d(TAG, "isGearWear false possibleToSync = false");
                possibleToSync = false;
            } else if (forceReSync && isAttached) {
                Log.d(TAG, "forceReSync = " + forceReSync + " isAttached = " + isAttached);
                possibleToSync = true;
            } else {
                // With limited notifications, sync happens only while the phone is not in use:
                // screen off, locked or cover closed. Example: attached and locked gives true,
                // attached with screen on, unlocked and cover open gives false.
                if (isLimitNotification) {
                    if ((isScreenOff || isLocked || isSCoverClosed) && isAttached) {
                        possibleToSync = true;
                    }
                } else {
                    if (isAttached) {
                        possibleToSync = true;
                    }
                }
                Log.d(
                        TAG,
                        "isLimitNotification = " + isLimitNotification +
                                " isLocked = " + isLocked +
                                " isScreenOff = " + isScreenOff +
                                " isSCoverClosed = " + isSCoverClosed);
                Log.d(
                        TAG,
                        "forceReSync = " + forceReSync +
                                " isAttached = " + isAttached +
                                " possibleToSync = " + possibleToSync);
            }
        } else {/*Dont Sync under Mdec*/
            Log.d(
                    TAG,
                    "block sync message because of mdecSupport : " + SASyncStateManager.getMdecSupported());
            possibleToSync = false;
        }

        return possibleToSync;
    }

    /**
     * With the cover view enabled, a closed new-style cover decides; otherwise, including when
     * that cover is open, the result falls back to the old cover state.
     */
    public static boolean isSCoverClosed() {
        boolean isSCoverClosed = false;
        if (getEnableSCoverView() && !SAProvidersApp.isCoverOpened()) {
            isSCoverClosed = true;
        } else {
            isSCoverClosed = !SAProvidersApp.isOldCoverOpened();
        }
        return isSCoverClosed;
    }

    public static boolean isUsingDevice(Context context) {

        // A refresh happens only while the flag is set, so repeated calls reuse the snapshot until
        // someone sets the flag again.
        if (getNeedRefreshDeviceState()) {
            refreshUsingDeviceState(context);
        }

        // The device is in use when it is unlocked, the screen is on and the cover is not closed
        boolean isUsingDevice = !getKeyguardLocked() && !getScreenOff() && !isSCoverClosed();
        return isUsingDevice;
    }

    /**
     * Does nothing when the flag is already false; otherwise stores the screen state, then the
     * keyguard state, and clears the flag.
     */
    public static void refreshUsingDeviceState(Context context) {
        if (getNeedRefreshDeviceState()) {
            Log.d(TAG, "refreshUsingDeviceState");
            setScreenOff(isScreenOff(context));
            setKeyguardLocked(isKeyguardLocked(context));
            setNeedRefreshDeviceState(false);
        }
    }

    public static boolean getKeyguardLocked() {
        return sKeyguardLocked;
    }

    public static void setKeyguardLocked(boolean locked) {
        sKeyguardLocked = locked;
    }

    /**
     * A null context or a missing KeyguardManager reports unlocked (false), unlike isScreenOff,
     * whose fallback is true.
     */
    public static boolean isKeyguardLocked(Context contet) {
        boolean isLocked = false;
        if (contet == null) {
            Log.d(TAG, "isKeyguardLocked = " + isLocked);
            return isLocked;
        }

        KeyguardManager keyGuard = (KeyguardManager) contet.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyGuard == null) {
            Log.d(TAG, "isKeyguardLocked = " + isLocked);
            return isLocked;
        }

        isLocked = keyGuard.isKeyguardLocked();
        Log.d(TAG, "isKeyguardLocked = " + isLocked);
        return isLocked;
    }

    public static boolean getScreenOff() {
        return sScreenOff;
    }

    public static void setScreenOff(boolean screenOff) {
        sScreenOff = screenOff;
    }

    /**
     * A null context or a missing PowerManager reports the screen as off (true).
     */
    public static boolean isScreenOff(Context context) {
        boolean isScreenOff = true;
        if (context == null) {
            Log.d(TAG, "isScreenOff = " + isScreenOff);
            return isScreenOff;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            Log.d(TAG, "isScreenOff = " + isScreenOff);
            return isScreenOff;
        }

        isScreenOff = !pm.isScreenOn();
        Log.d(TAG, "isScreenOff = " + isScreenOff);
        return isScreenOff;
    }

    /**
     * False for products whose name starts with any prefix checked by the three helpers below,
     * true for every other name.
     */
    public static boolean isSupportSViewCoverMode() {
        boolean isSupport = true;
        if(isJProject() || isSerranoProject()
                        || isMeliusProject()) {
            isSupport = false;
            Log.d(TAG, "This model does not support Sview cover Detail Message View mode");
        }
        return isSupport;
    }

    private static boolean isJProject() {
        // The property is fetched on the first call only, and later calls reuse it.
        if (sBuildcarrier == null) {
            sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get(
                    "ro.product.name");
        }
        if (sBuildcarrier.startsWith("jflte") || sBuildcarrier.startsWith("ja3g")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isSerranoProject() {
        if (sBuildcarrier == null) {
            sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get(
                    "ro.product.name");
        }
        if (sBuildcarrier.startsWith("serrano")) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isMeliusProject() {
        if (sBuildcarrier == null) {
            sBuildcarrier = SystemPropertyFactory.getAndroidSystemProperty().get(
                    "ro.product.name");
        }
        if (sBuildcarrier.startsWith("melius")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnected means the "connected_wearable" setting reads as null or empty. On M and later
     * the read goes through SASettingsProvider with a non-empty default value; earlier versions
     * use Settings.System without one.
     */
    public static boolean isDisconnected(Context context) {
        String connectedWearable = null;
        if(SAOsUtil.isAtLeastM()) {
            connectedWearable = SASettingsProvider.System.getString(
                    context.getContentResolver(), "connected_wearable",
                    "GearS2");
        } else {
            connectedWearable = Settings.System.getString(
                    context.getContentResolver(), "connected_wearable");
        }
        Log.v(TAG, "connected_wearable = " + connectedWearable);
        return TextUtils.isEmpty(connectedWearable);
    }

    /**
     * Stored as given with no validation; only exact matches against the MDEC_ constants change
     * sync behaviour.
     */
    public static void setMdecSupported(String trueORfalse) {
        sMdecSupported = trueORfalse;
    }

    /**
     *
     * @return mdec supported or not
     */
    public static String getMdecSupported() {
        return sMdecSupported;
    }

    /**
     * Sync is blocked when transport type 1 is used and MDEC is supported.
     * @return should sync not performed under MDEC
     */
    public static boolean getBlockSyncUnderMdec() {
        // Example: transport type 0 with MDEC_SUPPORTED gives false, so sync is not blocked here.
        return (SAAccessoryConfig.getTransportType() == 1
                && MDEC_SUPPORTED.equals(sMdecSupported));
    }

    /**
     * Combines two channel flags with the transport type into a status; getSyncState only acts on
     * MSSI_DISABLESYNC.
     */
    public static class MssiChannel {

        public static int MSSI_NONE = 0; // Default None

        public static int MSSI_ENABLESYNC = 1;

        public static int MSSI_DISABLESYNC = 2;

        /**
         * Both flags start true, so the status is MSSI_NONE until a setter turns one of them off.
         */
        private static boolean mBtChannel = true;

        private static boolean mScsChannel = true;

        /**
         * mssi channel enable/disable
         *
         * @return mssi based merge status
         */
        public static int getMssiStatus() {
            int mTransportType = SAAccessoryConfig.getTransportType();
            if (mBtChannel && mScsChannel) {
                return MssiChannel.MSSI_NONE;
            }
            // Example: Bt on and Scs off with transport 0 gives ENABLESYNC, and with transport 1
            // gives DISABLESYNC. Bt off gives DISABLESYNC whatever the transport type.
            return (mBtChannel && mTransportType == 0) ? MssiChannel.MSSI_ENABLESYNC
                    : MssiChannel.MSSI_DISABLESYNC;
        }

        public static void setBtChannelEnabled(boolean status) {
            mBtChannel = status;
        }

        public static void setScsChannelEnabled(boolean status) {
            mScsChannel = status;
        }
    }
}
