/*
 * Static helpers for a notification listener that turn a posted notification into an alert bit
 * value (1 for vibrate, 2 for sound), decide whether the phone should ask the system to mute its
 * own notification effects, detect Do Not Disturb, turn RemoteInput objects into JSON and flag one
 * direct-boot case. getAlertType takes a channel alert value such as the one
 * getAlertTypeFromChannel returns, and uses it only for bits the notification does not set itself.
 * requestDisableNotiEffect reads shared state from the NotificationData and HMinterface
 * singletons. Before it decides, it writes the latest wear status back into NotificationData.
 */
package com.samsung.accessory.goproviders.sanotificationservice.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.RemoteInput;

import com.samsung.accessory.goproviders.sanotificationservice.data.NotificationData;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiUtil {
    private static final String TAG = "NotiUtil";

    /**
     * Passing 0 to requestListenerHints clears every listener hint, which matches the
     * currentStatus == 0 test used for "no hints active".
     */
    public static final int HINT_RECOVER_NORMAL = 0;

    /**
     * Tags that callers pass as strFrom to requestDisableNotiEffect; inside that method they only
     * show up in log lines.
     */
    public static final String FROM_NLS_STARTED = "NLS_STARTED";
    public static final String FROM_SOCKET_AVAILABLE = "SOCKET_AVAILABLE";
    public static final String FROM_WEAR_STATE_CHANGE = "WEAR_STATE_CHANGE";
    public static final String FROM_SAP_DISCONNECTED = "SAP_DISCONNECTED";
    public static final String FROM_UI_SETTINGS = "FROM_UI_SETTINGS";

    /**
     * JSON keys written by buildRemoteInput for each RemoteInput.
     */
    private static final String REMOTEINPUT_LABEL = "label";
    private static final String REMOTEINPUT_KEY = "key";
    private static final String REMOTEINPUT_ALLOW_FREE_INPUT = "allow_free_input";
    private static final String REMOTEINPUT_CHOICES = "choices";
    //Need to check, if it is really important level
    private static final int IMPORTANCE_DEFAULT = 3;

    /**
     * Returns a bit mask from 0 to 3, with bit 1 for vibrate and bit 2 for sound; a bit the
     * notification lacks is taken from channelAlert only on API 26 and above. Example: an all-zero
     * vibrate pattern, no defaults, a sound URI and channelAlert 3 on API 26 give 1 from the
     * channel plus 2 = 3; before API 26 the same input gives 2.
     */
    public static int getAlertType(final StatusBarNotification sbn, int channelAlert) {
        boolean bVibrate = false;
        boolean bSound = false;
        int iAlertType = 0;
        NSLog.v(TAG, "sbn.getNotification().defaults = " + sbn.getNotification().defaults );
        // A pattern made only of zeros does not count, so a non-zero entry is needed.
        if( sbn.getNotification().vibrate != null ) {
            for( int i = 0; i < sbn.getNotification().vibrate.length; i++ ) {
                if( sbn.getNotification().vibrate[i] != 0 ) {
                    NSLog.v(TAG, "vibrate pattern found");
                    bVibrate = true;
                    break;
                }
            }
        }
        if( (sbn.getNotification().defaults & Notification.DEFAULT_VIBRATE) != 0 ) {
            NSLog.v(TAG, "default vibration set");
            bVibrate = true;
        }
        // A URI whose string form is empty counts as no sound.
        if( sbn.getNotification().sound != null
                && sbn.getNotification().sound.toString().length() > 0 ) {
            NSLog.v(TAG, "sound URI found");
            bSound = true;
        }
        if( (sbn.getNotification().defaults & Notification.DEFAULT_SOUND) != 0 ) {
            NSLog.v(TAG, "default sound set");
            bSound = true;
        }
        if(bVibrate) {
            iAlertType++;
        } else if(isSupportChannelFeature()) {
            // The mask takes just the vibrate bit, so a channelAlert of 2 adds nothing here.
            iAlertType += channelAlert & 0x01;
            NSLog.d(TAG, "added from channel alert - bVibrate : " + iAlertType);
        }

        if(bSound) {
            iAlertType += 2;
        } else if(isSupportChannelFeature()) {
            iAlertType += channelAlert & 0x02;
            NSLog.d(TAG, "added from channel alert - bSound : " + iAlertType);
        }

        NSLog.d(TAG, "iAlertType = " + iAlertType);
        return iAlertType;
    }

    // Build number of oreo
    @TargetApi(Build.VERSION_CODES.O)
    public static int getAlertTypeFromChannel(NotificationListenerService.Ranking ranking) {
        int iAlertType = 0;
        if(isSupportChannelFeature()){
            boolean bVibrate = false;
            Uri uSound = null;
            int importance = IMPORTANCE_DEFAULT;
            NSLog.v(TAG, "getAlertTypeFromChannel - O OS call only");
            NotificationChannel notiChannel = ranking.getChannel();
            if(notiChannel != null){
                NSLog.v(TAG, "channel not null");
                uSound = notiChannel.getSound();
                bVibrate = notiChannel.shouldVibrate();
                importance = notiChannel.getImportance();
            }
            NSLog.d(TAG, "soundUri : "+uSound+" bShouldVibrate : "+bVibrate+" importance : "+importance);
            if(importance >= IMPORTANCE_DEFAULT) {
                if(bVibrate) {
                    NSLog.v(TAG, "vibrate is true for channel");
                    iAlertType++;
                }
                if(uSound != null && uSound.toString().length() > 0) {
                    NSLog.v(TAG, "sound URI "+uSound.toString());
                    iAlertType += 2;
                }
            }
        }
        return iAlertType;
    }

    /**
     * True on API 26 and above, the first level with notification channels.
     */
    public static boolean isSupportChannelFeature(){
        boolean supportChannel = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NSLog.v(TAG, "Device is OOS");
            supportChannel = true;
        }
        return supportChannel;
    }

    /**
     * Sends a listener hint only when the wanted state differs from the current one, since a
     * current hint value of 0 means no hints are active. It returns early before API 24, when no
     * listener is registered, or when HMinterface is not bound.
     */
    public static void requestDisableNotiEffect(String strFrom) {
        NSLog.d(TAG, "requestDisableNotiEffect - FROM_"+strFrom);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationData notiData = NotificationData.getInstance();
            NotificationListenerService listener = notiData.getNotificationListener();
            if(listener == null) {
                // Notification listener service is not enabled
                NSLog.d(TAG, "requestDisableNotiEffect - Listener is not enabled");
                return;
            }

            if(!HMinterface.getInstance().isServiceConnected()) {
                NSLog.d(TAG, "requestDisableNotiEffect - need bind");
                return;
            }

            boolean isPossibleUseMPA = HMinterface.getInstance().isPossibleUseMutePhoneAlert();

            //GEAR is onHand
            int isGearOnHand = HMinterface.getInstance().getGearWearOnOffStatus();
            NSLog.d(TAG, "from HMinterface [isGearOnHand]: " + isGearOnHand);
            if(isGearOnHand != -1) {
                notiData.setGearOnHand(isGearOnHand == 1);
            }

            int currentStatus = listener.getCurrentListenerHints();

            NSLog.d(TAG, "requestDisableNotiEffect - current:"+currentStatus
                    +"/isConnected:"+notiData.isSocketAvailable()
                    +"/Wear:"+notiData.isGearOnHand()
                    +"/MPA:"+isPossibleUseMPA);

            // Effects are muted only when the socket is available, the device is worn and muting
            // is allowed. In every other case any active hint is cleared back to normal.
            if(notiData.isSocketAvailable() && notiData.isGearOnHand()) {
                if(isPossibleUseMPA) {
                    if (currentStatus == 0) {
                        NSLog.m(TAG, "[HINT_HOST_DISABLE_NOTIFICATION_EFFECTS] : " + strFrom);
                        listener.requestListenerHints(NotificationListenerService.HINT_HOST_DISABLE_NOTIFICATION_EFFECTS);
                    }
                } else {
                    if (currentStatus != 0) {
                        NSLog.m(TAG, "[HINT_RECOVER_NORMAL] : " + strFrom);
                        listener.requestListenerHints(HINT_RECOVER_NORMAL);
                    }
                }
            } else {
                if(currentStatus != 0) {
                    NSLog.m(TAG, "[HINT_RECOVER_NORMAL] -: " + strFrom);
                    listener.requestListenerHints(HINT_RECOVER_NORMAL);
                }
            }
        }
    }

    /**
     * Counts the NONE and ALARMS interruption filters as Do Not Disturb, but not PRIORITY; below
     * API 23 it always returns false.
     */
    public static boolean isDNDEnabled(Context context) {
        NotificationManager notiManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isDNDMode = false;
            NSLog.i(TAG, "isDNDEnabled - notiManager.getCurrentInterruptionFilter() " + notiManager.getCurrentInterruptionFilter());
            if (notiManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE ||
                    notiManager.getCurrentInterruptionFilter() ==  NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                isDNDMode = true;
            }

            return isDNDMode;
        }
        return false;
    }

    /**
     * Null entries are skipped, so the output can be shorter than the input; the array itself must
     * not be null, or the loop throws.
     */
    public static JSONArray buildRemoteInputArray(RemoteInput[] remoteInputs) throws JSONException {
        JSONArray remoteInputArray = new JSONArray();
        for (RemoteInput aRemoteInput : remoteInputs) {
            if (aRemoteInput != null) {
                remoteInputArray.put(buildRemoteInput(aRemoteInput));
            }
        }
        return remoteInputArray;
    }

    /**
     * The label and choices keys are left out when their value is null; free-form input is written
     * as 1 or 0.
     */
    private static JSONObject buildRemoteInput(RemoteInput remoteInput) throws JSONException {
        JSONObject remoteInputJson = new JSONObject();
        if (remoteInput.getLabel() != null) {
            remoteInputJson.put(REMOTEINPUT_LABEL, remoteInput.getLabel().toString());
        }
        remoteInputJson.put(REMOTEINPUT_KEY, remoteInput.getResultKey());
        remoteInputJson.put(REMOTEINPUT_ALLOW_FREE_INPUT, remoteInput.getAllowFreeFormInput() ? 1 : 0);
        CharSequence[] choices = remoteInput.getChoices();
        if (choices != null) {
            JSONArray choiceArray = new JSONArray();
            for (CharSequence aChoice : choices) {
                choiceArray.put(aChoice.toString());
            }
            remoteInputJson.put(REMOTEINPUT_CHOICES, choiceArray);
        }
        return remoteInputJson;
    }

    /**
     * True only for the com.android.phone package while the user's storage is still locked, that
     * is before the first unlock after boot.
     */
    public static boolean isMessageSupport4DirectBoot(String pkgName, Context context) {
        if("com.android.phone".equals(pkgName) && !FileEncryptionUtils.isUserUnlocked(context)) {
            NSLog.d(TAG, "[FBE] isMessageSupport4DirectBoot - " + true);
            return true;
        }
        return false;
    }
}
