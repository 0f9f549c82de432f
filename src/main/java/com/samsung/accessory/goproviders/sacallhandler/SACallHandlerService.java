/*
 * Runs a phone-side accessory agent that mirrors call activity to connected peers on channel 104.
 * It listens to telephony call-state changes, broadcast intents and call-log changes, turns them
 * into JSON commands, and writes each one to every socket held in mConnectionsMap. Incoming socket
 * data is routed by substring match in onDataAvailableonChannel to handlers that reply with
 * contact data, change ringer or mute state, clear notifications, or hand work to
 * SACallJSONForNoModem. Messages that cannot be sent while no peer is connected wait in the static
 * mPendingString queue, or in mPendingMissedcall/mPendingVoicemail when held back by wear or
 * limitation settings, and are flushed on connection or on screen, dock, cover or wear changes.
 * Settings that gate call, missed-call and voicemail messages come from a bound host-manager
 * service, so work that needs them is wrapped in Task objects that run at once if bound or later
 * in onServiceConnected.
 */
package com.samsung.accessory.goproviders.sacallhandler;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.goproviders.sacallhandler.utils.SACallBluetoothManager;
import com.samsung.accessory.goproviders.sacallhandler.utils.SACallJSONForNoModem;
import com.samsung.accessory.goproviders.sacallhandler.utils.SACallSmsManager;
import com.samsung.android.app.watchmanager.plugin.libfactory.emergencymode.EmergencyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.app.watchmanager.plugin.libfactory.windowmanager.WindowManagerFactory;
import com.samsung.android.hostmanager.aidl.ICHostManagerInterface;
import com.samsung.android.hostmanager.aidl.IUHostManagerInterface;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.cover.Scover;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agent built on SAAgentV2 with SecCallHandlerProviderConnectionHandler as its socket class. It is
 * created with a Context instead of being started by the system, so the constructor calls onCreate
 * itself, and releaseAgent calls onDestroy before the SDK release. Most state is instance fields
 * touched from the main-thread handler, the broadcast receiver, the phone-state listener and
 * short-lived sender threads.
 */
public class SACallHandlerService extends SAAgentV2 {
    private static final String updateDate = "190228_2";
    /**
     * The log tag is the simple class name followed by the updateDate suffix. The same tag names
     * the wake lock and is copied into the inner socket class, so every log line from this agent
     * carries the suffix.
     */
    private static final String TAG = SACallHandlerService.class.getSimpleName() + updateDate;

    public static final String ACTION_ADD_DEVICE = "android.appcessory.device.ADD_DEVICE";
    public static final String ACTION_CALLHANDLER_TEST = "com.call.test.callhandler.ACTION_CALLHANDLER_TEST";
    public static final String ACTION_RAD_POPUP = "com.android.phone.ACTION_RAD_POPUP";
    public static final String ACTION_CNAP_INFO = "com.android.phone.CALLER_NAME";
    public static final String EXTRA_RAD_POPUP_SELECT = "android.phone.extra.RAD_POPUP_SELECT";
    public static final String ACTION_RAD_SELECT = "com.android.phone.ACTION_RAD_SELECT";
    public static final String ACTION_PROVIDER_RAD_POPUP = "com.samsung.appcessory.callhandlerprovider.ACTION_RAD_POPUP";
    public static final String ACTION_NEW_NAME_RAD_SELECT = "com.samsung.phone.ACTION_RAD_SELECT";
    public static final String ACTION_SEND_MISSEDCALL_ACTION = "com.samsung.appcessory.callhandlerprovider.ACTION_SEND_MISSEDCALL_ACTION";
    public static final String ACTION_HD_VOICE_CALL = "com.android.phone.ACTION_HD_VOICE_CALL";
    public static final String ACTION_ADD_VOICEMAIL = "com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL";
    public static final String ACTION_CLEAR_MISSED_CALLS = "com.android.phone.intent.CLEAR_MISSED_CALLS";
    /**
     * Not final: setMuteButtonStatus overwrites it with ACTION_CALL_MUTE_FOR_M or
     * ACTION_CALL_MUTE_FOR_L, chosen by SDK level, before every mute broadcast.
     */
    public static String ACTION_CALL_MUTE = "com.samsung.incallui.ACTION_CALL_MUTE_EXPORTED";
    public static final String ACTION_CALL_MUTE_FOR_L = "com.android.incallui.ACTION_CALL_MUTE_EXPORTED";
    public static final String ACTION_CALL_MUTE_FOR_M = "com.samsung.incallui.ACTION_CALL_MUTE_EXPORTED";
    public static final String EXTRA_CALL_MUTE = "EXTRA_CALL_MUTE";
    public static final String ACTION_ALERT_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_VM_NUMBER = "NOTIFICATION_VM_NUMBER";
    public static final String NOTIFICATION_VM_COUNT = "NOTIFICATION_VM_COUNT";
    public static final String NOTIFICATION_TIME = "NOTIFICATION_TIME";
    /**
     * Not final: onCreate sets it to 3 from Lollipop on and to 5 before, matching the _FOR_L and
     * _FOR_K constants. The receiver compares notification ids against this value to recognise the
     * voicemail notification.
     */
    public static int VOICEMAIL_NOTIFICATION = 3;
    public static final int VOICEMAIL_NOTIFICATION_NUM_FOR_K = 5;
    public static final int VOICEMAIL_NOTIFICATION_NUM_FOR_L = 3;
    public static final int WAIT_FACTOR = 2;
    public static final String SENT_SMS_NUMBER = "NUMBER";
    public static final String SENT_SMS_MESSAGE = "MESSAGE";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_VALUE = "value";
    public static final String ACTION_TELECOM_UPDATE = "com.samsung.server.telecom.action.TELECOM_UPDATE";
    public static final String SILENCE_RINGER_TO_GEAR = "SILENCE_RINGER_TO_GEAR";
    public static final String ACTION_SENT_SMS_ACTION = "com.samsung.appcessory.callhandlerprovider.ACTION.SENT_SMS_ACTION";

    public static final String GEAR_WEAR_ONOFF_SETTING_UPDATE = "android.intent.hostmanager.action.GEAR_WEAR_ONOFF_SETTING_UPDATE";

    public static final String ACTION_CHECK_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.CHECK_NOTIFICATION_ITEM";
    public static final String ACTION_UPDATE_NOTIFICATION_ITEM = "com.samsung.accessory.intent.action.UPDATE_NOTIFICATION_ITEM";
    private static final String ACTION_CHECK_MUTE_ITEM = "com.samsung.accessory.intent.action.ACTION_CHECK_MUTE_ITEM";
    public static String ACTION_CONTACT_ORIGINAL_IMAGE_RESULT = "com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT";
    /**
     * Every outbound payload, whether queued, held or sent at once, is written to peers on this
     * channel id.
     */
    private static final int CALL_HANDLER_CHANNEL_ID = 104;
    public static final String EXTRA_CANP_INCOM = "incoming";
    public static final String EXTRA_CANP_BACKGROUND = "background";
    public static final String EXTRA_CANP_ACTIVE = "active";
    private static final int GET_RINING_INFO = 100;

    private static final int SEND_MISSEDCALL_INFO = 105;

    private static final int SEND_COREAPPS_INFO = 110;
    private static final int SEND_SMARTCALL_ITEM_INFO = 116;
    /**
     * Static flag set by the static setSmartCallItem. It is consumed, and cleared, by
     * UPDATE_SMARTCALL_ITEM or the delayed SEND_SMARTCALL_ITEM_INFO message, and also cleared when
     * the call goes idle.
     */
    private static boolean mIsGetSmartCallInfo = false;

    private static final int SEND_MISSEDCALL_INFO_DELAY = 1000;

    private static final int SEND_SMARTCALL_ITEM_INFO_DELAY = 2000;

    public static final String ACTION_REMOVED_NOTIFICATION = "com.samsung.accessory.goproviders.sanotificationservice.ACTION_REMOVED_NOTIFICATION";

    /**
     * Static snapshot of the newest unread missed call's row id, with mMisssedCallCount holding
     * the unread row count. sendMissedCallInfoDelay sends a new list only when either value
     * differs from the fresh query, and resets both to 0 once no unread missed calls remain.
     */
    private static long mLastMisssedCallId = 0;
    private static int mMisssedCallCount = 0;

    /**
     * Static queue of JSON strings that could not be sent while no peer was connected. New entries
     * go to index 0, so flushing from the last index down sends the oldest first. It is null until
     * the first entry is queued and can be reset to null after too many failed flushes.
     */
    private static ArrayList<String> mPendingString = null;
    private static int mPendingRetryCount = 0;
    /**
     * mPendingRetryCount is incremented on each connection flush and reset to 0 once the flush
     * loop completes, so it only passes this limit when flushes keep ending early with an
     * exception; on the fourth such try the whole queue is dropped.
     */
    private static final int MAX_PENDING_RETRY = 3;

    /**
     * GED_* hold the standard CallLog.Calls.CONTENT_URI, and SAM_* the provider URIs used when
     * mIsSamsungDevice is true. onCreate picks one pair into mCurrentCallUri, which is observed
     * for changes, and mCurrentCallQueryUri, which is queried for unread missed calls.
     */
    private static Uri GED_CALL_LOG_URI = CallLog.Calls.CONTENT_URI;
    private static Uri SAM_CALL_LOG_URI = Uri.parse("content://logs/allcalls");
    private static Uri GED_CALL_LOG_QUERY_URI = CallLog.Calls.CONTENT_URI;
    private static Uri SAM_CALL_LOG_QUERY_URI = Uri.parse("content://logs/call");
    /**
     * Set on RINGING and cleared after IDLE has been handled. Call-state JSON is built only while
     * it is true, so a call that starts from idle with OFFHOOK and no ringing produces no state
     * messages.
     */
    private static boolean mStartedByIncominCall = false;
    /**
     * Public static wear state updated from GEAR_WEAR_ONOFF_SETTING_UPDATE: extra values 0 and 1
     * mean worn, and any other value means not worn. While not worn, and if the host says to show
     * only while worn, missed-call and voicemail JSON is held instead of sent.
     */
    public static boolean mIsWearOn = true;
    /**
     * Accessory address of the most recently connected peer, set in onServiceConnectionResponse
     * and read through getCurrentDeviceName.
     */
    private static String currentDeviceName = "";
    private static String mSmartCallName = "";
    private static String mSmartCallNumber = "";
    public int mLowBatteryWarningLevel;
    public static final int MISSED_CALL_NOTIFICATION = 1;

    /**
     * Sentinel kept in mLastSubscriptionId until updateLastSubscriptionId succeeds. It is passed
     * unchanged to SACallSmsManager.sendSms when no ringing call has set a real subscription id
     * yet.
     */
    public static final int WRONG_SUBSCRIPTIONID = -99;
    private TelephonyManager mTelephonyManager;
    private TelephonyManager mTelephonyManager2;
    private static final Class<SecCallHandlerProviderConnectionHandler> SASOCKET_CLASS = SecCallHandlerProviderConnectionHandler.class;
    /**
     * Open sockets keyed by mConnectionId. The closeConnection methods set the map to null when
     * its last entry is removed, so every reader checks both for null and for size 0.
     */
    private HashMap<Integer, SecCallHandlerProviderConnectionHandler> mConnectionsMap = null;
    /**
     * Instance field overwritten by requestCNAPInfo with the _FOR_M or _FOR_L action, chosen by
     * SDK level, before each request broadcast.
     */
    public String ACTION_REQ_CNAP_INFO = "com.samsung.phone.GET_CALLER_NAME";
    public static final String ACTION_REQ_CNAP_INFO_FOR_L = "com.android.phone.GET_CALLER_NAME";
    public static final String ACTION_REQ_CNAP_INFO_FOR_M = "com.samsung.phone.GET_CALLER_NAME";

    /**
     * Local binder handed out by onBind; its getService returns this agent to in-process clients.
     */
    private final IBinder mBinder = new LocalBinder();

    private static final int REQUEST_FIND_PEERS = 115;
    private static final int REQUEST_FIND_PEERS_DELAY = 5000;
    private static final int REQUEST_FIND_PEERS_REPEATE_DELAY = 20000;
    /**
     * Remaining automatic findPeers retries. Callers set it to 5 at start-up, or to 2 on ringing,
     * idle or missed-call events, and the REQUEST_FIND_PEERS handler counts it down.
     */
    private int mFindPeersRepeatCnt = 0;
    private IntentFilter mIntentFilter;
    /**
     * Set when SILENCE_RINGER is handled on devices where SACallHandlerUtils.overLos() is false or
     * mIsSamsungDevice is false. The next IDLE or OFFHOOK state then calls
     * returnToOriginalRingerMode and clears it.
     */
    private boolean mMuteRequest;
    private SACallBluetoothManager mSACallBluetoothManager;
    /**
     * HD voice flags, both reset on IDLE. mIsOutgoingHDVoice is set by ACTION_HD_VOICE_CALL on
     * non-isNAVender devices, and mIsHDVoice takes the HD_STATUS extra on isNAVender devices.
     */
    private boolean mIsOutgoingHDVoice = false;
    private boolean mIsHDVoice = false;
    private boolean mIsSmartCallRequested;

    /**
     * Inputs to isDeviceActive: the screen flag follows SCREEN_ON/SCREEN_OFF broadcasts, and the
     * dock flag follows ACTION_DOCK_EVENT.
     */
    private boolean mIsScreenOn = true;
    private boolean mIsDocked = false;
    private KeyguardManager mKeyguardManager = null;
    /**
     * Hold at most one missed-call JSON and one voicemail JSON that were kept back by wear or
     * limitation settings. sendPendingJson sends them and nulls them, and a newer message of the
     * same kind replaces the held one.
     */
    private String mPendingMissedcall = null;
    private String mPendingVoicemail = null;
    private boolean mIsSupportScover = false;
    private ScoverState mScoverState;
    private Scover mScover;
    private ScoverManager mCoverManager;
    private ScoverManager.ScoverStateListener mCoverStateListener;
    /**
     * Starts true, so isCoverClosed reports an open cover on devices without cover support or
     * before the first cover event.
     */
    private boolean sIsSCoverOpened = true;
    private boolean mMuteStatus = false;
    /**
     * Last call state seen by the listener. The initial 0 equals TelephonyManager.CALL_STATE_IDLE,
     * and the listener uses it to detect a second incoming call during OFFHOOK and a video call
     * ended by low battery.
     */
    private int mPrevCallState = 0;
    /**
     * Set when the battery turns low while a ringing or off-hook video call is in progress. The
     * next transition to IDLE clears it and sends REQ_CALL_END_BY_LOW_BAT to the peers.
     */
    private boolean mIsEndByLow = false;
    public boolean mIsBatteryLow = false;
    private boolean mIsSamsungDevice = true;
    private Uri mCurrentCallUri = null;
    private Uri mCurrentCallQueryUri = GED_CALL_LOG_QUERY_URI;
    /**
     * The receiver forwards ACTION_CNAP_INFO only while this is true and clears it at once, so
     * each REQ_CNAP_INFO request yields at most one CNAP reply.
     */
    private boolean mIsCNAPRequested = false;

    /**
     * Subscription used for reject-message SMS. It is refreshed from mTelephonyManager on each
     * RINGING state when overLos is true.
     */
    private int mLastSubscriptionId = WRONG_SUBSCRIPTIONID;

    private boolean mIsCHMBound = false;
    private boolean mIsConnectionOfMissedCall = false;
    private static final int GET_RINING_INFO_DELAY = 100;

    private Context mContext;
    /**
     * Handler created with no Looper argument, so it is tied to the looper of the thread that
     * constructs the agent. It runs the debounced missed-call query, the delayed smart-call reply,
     * the contact-image reply and the repeating peer search.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Handler : " + msg.what);
            switch(msg.what) {
                // Posted by sendMissedCallInfo one second after the latest call-log change, so
                // several changes in a burst cause one query.
                case SEND_MISSEDCALL_INFO:
                    sendMissedCallInfoDelay();
                    break;
                case SEND_SMARTCALL_ITEM_INFO:
                    // Reached two seconds after UPDATE_SMARTCALL_ITEM found no item yet; it
                    // replies only if setSmartCallItem has supplied one in the meantime.
                    Log.i(TAG, "SEND_SMARTCALL_ITEM_INFO info =" + mIsGetSmartCallInfo);
                    if(mIsGetSmartCallInfo){
                        sendSmartCallItem(mSmartCallName, mSmartCallNumber);
                        mIsGetSmartCallInfo = false;
                    }
                    mIsSmartCallRequested = false;
                    break;
                case SEND_COREAPPS_INFO:
                    sendCoreAppsInfo();
                    break;
                // Repeats the peer search while nothing is connected. Example: onCreate sets the
                // count to 5 and posts after 20 s; each run decrements it, calls findPeers and
                // reposts, giving searches at 20, 40, 60, 80 and 100 s, and the run at 120 s sees
                // 0 and stops without reposting.
                case REQUEST_FIND_PEERS:
                    if(mConnectionsMap == null || mConnectionsMap.size() == 0){
                        Log.d(TAG, "REQUEST_FIND_PEERS cnt =" + mFindPeersRepeatCnt);
                        if(mFindPeersRepeatCnt > 0) {
                            mFindPeersRepeatCnt--;
                            findPeers();
                            mHandler.removeMessages(REQUEST_FIND_PEERS);
                            mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
                        }
                    }else{
                        mFindPeersRepeatCnt = 0;
                        mHandler.removeMessages(REQUEST_FIND_PEERS);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The SDK super constructor receives TAG, the context and the socket class before mContext is
     * stored. Any exception from onCreate is printed, and the object is still returned.
     */
    public SACallHandlerService(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        try {
            mContext = context;
            onCreate();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the platform through reflection, calling the hidden TelephonyManager.from(Context) and
     * isVideoCall(). If any listed reflection exception occurs, the result stays false and the
     * call counts as voice.
     */
    private boolean isVideoCall(){
        boolean isVideoCall = false;
        try {
            Class<?> cClass = Class.forName("android.telephony.TelephonyManager");
            Method fromMethod = cClass.getDeclaredMethod("from", Context.class);
            Method isVideoCallMethod = cClass.getDeclaredMethod("isVideoCall");
            fromMethod.setAccessible(true);
            isVideoCallMethod.setAccessible(true);
            Object obj = fromMethod.invoke(cClass, getApplicationContext());
            isVideoCall = (Boolean) isVideoCallMethod.invoke(obj);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "NoSuchMethodException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.d(TAG, "InvocationTargetException");
            e.printStackTrace();
        }

        Log.i(TAG, "isVideoCall : " + isVideoCall);

        return isVideoCall;
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public int getLastSubscriptionId() {
        return mLastSubscriptionId;
    }

    /**
     * Runs only when overLos is true. It calls getSubId by reflection on the runtime class of the
     * given manager; on any failure the previous value, possibly WRONG_SUBSCRIPTIONID, is kept.
     */
    private void updateLastSubscriptionId(TelephonyManager telephonyManager) {

        if(telephonyManager != null && SACallHandlerUtils.overLos() == true) {
            try {
                Class<?> cClass2 = Class.forName(telephonyManager.getClass().getName());
                Method isEndCallMethod = cClass2.getDeclaredMethod("getSubId");
                isEndCallMethod.setAccessible(true);
                mLastSubscriptionId = (Integer) isEndCallMethod.invoke(telephonyManager);
            }catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "getSubId " + mLastSubscriptionId);
        }
    }

    /**
     * The primary TelephonyManager reports call state and message-waiting changes. A second
     * manager fetched under the service name "phone2" reports call state only, if that service
     * exists. Both feed the same mPhoneStateListener, so mPrevCallState reflects whichever manager
     * reported last.
     */
    private void registerPhoneStateListener() {
        Log.i(TAG, "registerPhoneStateListener");
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager2 = null;
        try{
            mTelephonyManager2 = (TelephonyManager) mContext.getSystemService("phone2");
        }catch(Exception e){
            e.printStackTrace();
        }
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
        if(mTelephonyManager2 != null) {
            mTelephonyManager2.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    /**
     * Start-up order: phone listener, receiver, call-log URI choice and observer, host-manager
     * bindings, cover listener, battery threshold, Bluetooth helper, then the first delayed peer
     * search. onDestroy undoes these steps and expects the receiver and observer to have been
     * registered here.
     */
    public void onCreate() {
        Log.i(TAG, "onCreate of SecCallHandlerProviderService");
        Context context = getApplicationContext();

        // From M on READ_PHONE_STATE is a runtime permission. Without it no listener is
        // registered, both managers stay null and a permission notification is raised.
        if(SACallHandlerUtils.overMos()) {
            if(context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                registerPhoneStateListener();
            }else{
                Log.i(TAG, "no permission for READ_PHONE_STATE");
                mTelephonyManager = null;
                mTelephonyManager2 = null;
                SACallPermissionsNoti.isShowNotification(context, android.Manifest.permission.READ_PHONE_STATE);
            }
        }else{
            registerPhoneStateListener();
        }

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_SENT_SMS_ACTION);
        mIntentFilter.addAction(ACTION_PROVIDER_RAD_POPUP);
        mIntentFilter.addAction(ACTION_SEND_MISSEDCALL_ACTION);
        mIntentFilter.addAction(ACTION_ALERT_NOTIFICATION_ITEM);
        mIntentFilter.addAction(ACTION_CHECK_NOTIFICATION_ITEM);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mIntentFilter.addAction(Intent.ACTION_DOCK_EVENT);
        mIntentFilter.addAction(ACTION_CHECK_MUTE_ITEM);
        mIntentFilter.addAction(ACTION_HD_VOICE_CALL);
        mIntentFilter.addAction(ACTION_CNAP_INFO);
        mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(ACTION_CONTACT_ORIGINAL_IMAGE_RESULT);
        mIntentFilter.addAction(ACTION_TELECOM_UPDATE);
        mIntentFilter.addAction(GEAR_WEAR_ONOFF_SETTING_UPDATE);
        mIntentFilter.addAction(ACTION_REMOVED_NOTIFICATION);

        // One receiver handles every action in the filter above; onReceive dispatches on the
        // action string.
        mContext.registerReceiver(mIntentReceiver, mIntentFilter);

        // When Build.MANUFACTURER matches the literal, changes are observed on SAM_CALL_LOG_URI
        // and queries go to GED_CALL_LOG_QUERY_URI, or to SAM_CALL_LOG_QUERY_URI when overLos is
        // true. Other devices observe and query the standard CallLog.Calls.CONTENT_URI.
        if (Build.MANUFACTURER.equals("samsung")) {
            mIsSamsungDevice = true;
            mCurrentCallUri = SAM_CALL_LOG_URI;
            mCurrentCallQueryUri = GED_CALL_LOG_QUERY_URI;
            if(SACallHandlerUtils.overLos()){
                mCurrentCallQueryUri = SAM_CALL_LOG_QUERY_URI;
            }
        }else{
            mIsSamsungDevice = false;
            mCurrentCallUri = GED_CALL_LOG_URI;
            mCurrentCallQueryUri = GED_CALL_LOG_QUERY_URI;
        }

        Log.d(TAG, "current uri :" + mCurrentCallUri + ", " + mCurrentCallQueryUri);

        try{
            // Registered with notifyForDescendants true, so a change to any row under the URI
            // triggers the debounced missed-call send.
            getApplicationContext().getContentResolver().registerContentObserver(
                    mCurrentCallUri, true, mCallLogContentObserver);
            bindHMService();
            bindCHMService();

            mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            mScover = new Scover();
            // initialize throwing IllegalArgumentException or SsdkUnsupportedException leaves
            // mIsSupportScover false. Only on success is the cover listener created and
            // registered.
            try {
                mScover.initialize(mContext);
                mIsSupportScover = true;
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "IllegalArgumentException occur!!! just return!!!!");
            } catch (SsdkUnsupportedException ex) {
                Log.w(TAG, "This device does not support S cover feature!!! just return!!!!");
                mIsSupportScover = false;
            }

            if (mIsSupportScover) {
                initScoverState();
                mCoverManager.registerListener(mCoverStateListener);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        Resources system = getApplicationContext().getResources();
        // Looks up the framework integer resource by name; the id is read into
        // mLowBatteryWarningLevel a few lines below.
        int id = system.getSystem().getIdentifier("config_lowBatteryWarningLevel",
                "integer", "android");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            VOICEMAIL_NOTIFICATION = 3;
        } else {
            VOICEMAIL_NOTIFICATION = 5;
        }

        system = getApplicationContext().getResources();
        // Threshold compared with the raw EXTRA_LEVEL in the battery-changed branch of the
        // receiver.
        mLowBatteryWarningLevel = system.getSystem().getInteger(id);
        mSACallBluetoothManager = new SACallBluetoothManager(getApplicationContext());

        Log.d(TAG, "mLowBatteryWarningLevel = " + mLowBatteryWarningLevel);

        // On a fresh agent no socket exists yet, so up to five peer searches are scheduled, the
        // first after REQUEST_FIND_PEERS_REPEATE_DELAY.
        if(mConnectionsMap == null || mConnectionsMap.size() == 0){
            Log.i(TAG, "REQUEST_FIND_PEERS");
            mFindPeersRepeatCnt = 5;
            if(mHandler != null){
                mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
            }
        }
    }

    /**
     * Debounce: any waiting SEND_MISSEDCALL_INFO is removed and a new one is posted 1000 ms later,
     * so the query runs once, one second after the last of several quick calls. It returns true on
     * every call.
     */
    public boolean sendMissedCallInfo() {
        Log.i(TAG, "message sendMissedCallInfo");
        mHandler.removeMessages(SEND_MISSEDCALL_INFO);
        mHandler.sendEmptyMessageDelayed(SEND_MISSEDCALL_INFO, SEND_MISSEDCALL_INFO_DELAY);
        return true;
    }

    /**
     * Runs the unread missed-call query and sends the list when it changed. Without READ_CALL_LOG
     * on M and later it raises the permission notification and returns. The query itself lives in
     * mMissedcallEnabledTask, which replaces any task still waiting for the binding.
     */
    public void sendMissedCallInfoDelay() {
        Context context = getApplicationContext();
        if(SACallHandlerUtils.overMos()) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "no permission for READ_CALL_LOG");
                SACallPermissionsNoti.isShowNotification(context, android.Manifest.permission.READ_CALL_LOG);
                return;
            }
        }

        // The enabled settings have to be read from the host manager before the action runs,
        // so the work is kept in a task that runs once the service is bound.
        boolean connected = bindHMService();

        mMissedcallEnabledTask = new Task() {
            public void action() {
                Log.i(TAG, "sendMissedCallInfoDelay"+mCurrentCallQueryUri.toString());
                // Selects rows that are missed calls and still marked new, newest first, so row 0
                // is the latest unread missed call.
                StringBuilder where = new StringBuilder();
                where.append(Calls.NEW + " = 1  AND ");
                where.append(Calls.TYPE + " = " + Calls.MISSED_TYPE);
                Cursor cursor = mContext.getContentResolver().query(mCurrentCallQueryUri,
                        new String[] {
                                Calls._ID,
                                Calls.NUMBER,
                                Calls.DATE,
                                Calls.CACHED_NAME
                        }, where.toString(), null, Calls.DATE + " DESC "); // added the sort order descendingly.
                if (cursor == null) {
                    Log.i(TAG, "cursor = null");
                    return;
                }

                ArrayList<String> missedCallList = new ArrayList<String>();
                ArrayList<String> missedCallNameList = new ArrayList<String>();
                ArrayList<Long> missedCallTimeList = new ArrayList<Long>();
                ArrayList<Long> missedCallIDList = new ArrayList<Long>();
                try {
                    // No unread rows while a previous id is still recorded means the user has read
                    // them. Queued missed-call messages are dropped, a clear command is sent, and
                    // the snapshot resets. If the snapshot is already 0, control falls through to
                    // moveToFirst, which fails on an empty cursor, so a clear is not sent again.
                    if (cursor.getCount() < 1  && mLastMisssedCallId != 0) {
                        //remove previous call info
                        if(mPendingString != null && !mPendingString.isEmpty()){
                            for(int i = mPendingString.size() - 1; i > -1; i--){
                                if(mPendingString.get(i) != null && mPendingString.get(i).startsWith("{\"missed_call_")){
                                    Log.i(TAG, "mPendingString remove exist missed call message");
                                    mPendingString.remove(i);
                                }
                            }
                        }

                        sendMissedCallNotificationClear();
                        mLastMisssedCallId = 0;
                        mMisssedCallCount = 0;
                        Log.i(TAG, "cursor = 0");
                        return;
                    }
                    if (!cursor.moveToFirst()) {
                        Log.i(TAG, "moveToFirst failed");
                        return;
                    }
                    String missedCallNumber;
                    String missedCallName;
                    // Taken from row 0 before the loop; because of the DESC order these are the
                    // newest call's id and date.
                    long curMissedCallNumberId = cursor.getLong(cursor
                            .getColumnIndexOrThrow(Calls._ID));
                    long curMissedCallTime = cursor.getLong(cursor
                            .getColumnIndexOrThrow(Calls.DATE));

                    // Fills four parallel lists in cursor order, so index i of the number, name,
                    // time and id lists describes the same call.
                    do {
                        missedCallName = cursor.getString(cursor
                                .getColumnIndexOrThrow(Calls.CACHED_NAME)); // real m call log contacts names
                        missedCallNameList.add(missedCallName);

                        missedCallNumber = cursor.getString(cursor
                                .getColumnIndexOrThrow(Calls.NUMBER));
                        missedCallList.add(missedCallNumber);

                        long missedCallTime = cursor.getLong(cursor
                                .getColumnIndexOrThrow(Calls.DATE));
                        missedCallTimeList.add(missedCallTime);

                        long missedCallID = cursor.getLong(cursor // missed call id
                                .getColumnIndexOrThrow(Calls._ID));
                        missedCallIDList.add(missedCallID);
                    } while (cursor.moveToNext());
                    Log.i(TAG, "mLastMisssedCallId " + mLastMisssedCallId);
                    Log.i(TAG, "curMissedCallNumberId " + curMissedCallNumberId);
                    Log.i(TAG, "cursor.getCount() " + cursor.getCount());
                    Log.i(TAG, "mMisssedCallCount " + mMisssedCallCount);

                    // Sends only when the set changed. Example: snapshot id 42 and count 2; a new
                    // call with id 43 changes the id, so it sends. If one of the two calls is
                    // marked read, the newest id stays 42 but the count drops to 1, so it sends
                    // again. If an unrelated call-log change keeps both values, nothing is sent.
                    if ((mLastMisssedCallId != curMissedCallNumberId) || (mMisssedCallCount != cursor.getCount())) {

                        Log.i(TAG, "missedCallNumber " + missedCallList.size());
                        sendMissedCallInformation(missedCallList, missedCallNameList, curMissedCallTime, missedCallTimeList, missedCallIDList);
                        mLastMisssedCallId = curMissedCallNumberId;
                        mMisssedCallCount = cursor.getCount();
                    }
                } finally {
                    cursor.close();
                }
            }
        };
        // Run now only when the host manager is already bound; otherwise it runs on connect.
        if(connected) {
            if (mMissedcallEnabledTask != null) {
                // The binding already exists, so onServiceConnected will not fire again; the
                // cached settings are refreshed here before the task reads them.
                isNotiMissedcallEnabled = isNotiMissedcallEnabled();
                isNotiLimitationEnabled = isNotiLimitationEnabled();
                mMissedcallEnabledTask.action();
                mMissedcallEnabledTask = null;
            }
        }
    }

    /**
     * Records the newest unread missed call's id without sending anything and without touching
     * mMisssedCallCount. It returns early when the query yields nothing.
     */
    public void setLastMissedCallId() {
        Log.i(TAG, "setLastMissedCallId");
        StringBuilder where = new StringBuilder();
        where.append(Calls.NEW + " = 1  AND ");
        where.append(Calls.TYPE + " = " + Calls.MISSED_TYPE);
        Cursor cursor = mContext.getContentResolver().query(mCurrentCallQueryUri,
                new String[] {
                        Calls._ID,
                        Calls.NUMBER,
                        Calls.DATE,
                        Calls.CACHED_NAME
                }, where.toString(), null, Calls.DATE + " DESC "); // added the sort order descendingly.

        if (cursor == null) {
            Log.i(TAG, "cursor = null");
            return;
        }
        try {
            if(!cursor.moveToFirst() || cursor.getCount() < 1) {
                Log.i(TAG, "moveToFirst failed");
                return;
            }
            long curMissedCallNumberId = cursor.getLong(cursor.getColumnIndexOrThrow(Calls._ID));

            Log.i(TAG, "mLastMisssedCallId " + mLastMisssedCallId);
            Log.i(TAG, "curMissedCallNumberId " + curMissedCallNumberId);

            mLastMisssedCallId = curMissedCallNumberId;

        }finally {
            cursor.close();
        }
    }

    /**
     * Runs the same unread missed-call query and closes the cursor without reading it. It is
     * called on IDLE and OFFHOOK; its return value is false on every path.
     */
    public boolean wakeupLogsDB() {
        Log.i(TAG, "wakeupLogsDB");
        Context context = getApplicationContext();
        if(SACallHandlerUtils.overMos()) {
            if (context.checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "no permission for READ_CALL_LOG");
                SACallPermissionsNoti.isShowNotification(context, android.Manifest.permission.READ_CALL_LOG);
                return false;
            }
        }

        Cursor cursor = null;
        try{
            StringBuilder where = new StringBuilder();
            where.append(Calls.NEW + " = 1  AND ");
            where.append(Calls.TYPE + " = " + Calls.MISSED_TYPE);
            cursor = context.getContentResolver().query(mCurrentCallQueryUri,
                    new String[] {
                            Calls._ID,
                            Calls.NUMBER,
                            Calls.DATE,
                            Calls.CACHED_NAME
                    }, where.toString(), null, Calls.DATE + " DESC "); // added the sort order descendingly.

        }catch(NullPointerException ex){
            Log.e(TAG, "Error mCurrentCallQueryUri", ex);
            return false;
        }
        if(cursor != null){
            cursor.close();
        }

        return false;
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action " + action);

            // A silenceRinger event from telecom is forwarded to peers only while a call is
            // ringing or active; in idle state it is ignored.
            if(ACTION_TELECOM_UPDATE.equals(intent.getAction())) {
                final String event = intent.getStringExtra(EXTRA_EVENT);
                final String value = intent.getStringExtra(EXTRA_VALUE);
                Log.i(TAG, "event= " + event + " value= " + value);
                if ("silenceRinger".equals(event)) {
                    if (mPrevCallState != TelephonyManager.CALL_STATE_IDLE) {
                        Log.i(TAG, "Send silenceRinger event to Watch only during call " + action);
                        sendSilenceRingerToGear();
                    }
                }
            } else if(ACTION_CONTACT_ORIGINAL_IMAGE_RESULT.equals(intent.getAction())) {
                coreAppsNumber = intent.getStringExtra("PHONENUMBER");
                if (!TextUtils.isEmpty(coreAppsNumber)) {
                    coreAppsImage = intent.getByteArrayExtra("extra_contact_image");
                    coreAppsName = intent.getStringExtra("extra_contact_name");
                    mHandler.removeMessages(SEND_COREAPPS_INFO);
                    mHandler.sendEmptyMessage(SEND_COREAPPS_INFO);
                } else {
                    Log.i(TAG, "ContactAgentReceiver number is empty ");
                    coreAppsNumber = null;
                }
            }else if(ACTION_SENT_SMS_ACTION.equals(intent.getAction())){
                int result = getResultCode();
                Log.d(TAG, "onReceive result " + result);
                switch (result) {
                    default:
                        break;
                }
            }else if(ACTION_PROVIDER_RAD_POPUP.equals(intent.getAction())){
                Log.d(TAG, "ACTION_PROVIDER_RAD_POPUP");
                sendLauchRADPopup();
            }else if(action.equals(ACTION_SEND_MISSEDCALL_ACTION)) {
                Log.d(TAG, "ACTION_SEND_MISSEDCALL_ACTION");
                final Intent missedcallIntent = new Intent(ACTION_SEND_MISSEDCALL_ACTION);
                mContext.removeStickyBroadcast(missedcallIntent);
                sendMissedCallInfo();
            }else if(action.equals(ACTION_ALERT_NOTIFICATION_ITEM) &&
                    intent.getIntExtra(NOTIFICATION_ID, 0) == VOICEMAIL_NOTIFICATION) {
                Log.d(TAG, "ACTION_ALERT_NOTIFICATION_ITEM voice mail");
                int vmCount = intent.getIntExtra(NOTIFICATION_VM_COUNT, 0);
                long vmTime = intent.getLongExtra(NOTIFICATION_TIME, 0);
                String vmNumber = intent.getStringExtra(NOTIFICATION_VM_NUMBER);
                sendVoicemailInformation(vmNumber, vmCount, vmTime, false);
            } else if(action.equals(ACTION_REMOVED_NOTIFICATION)) {
                boolean fromCall = false;
                String packageName = intent.getStringExtra("packageName");
                if(!TextUtils.isEmpty(packageName)) {
                    if(packageName.contains("phone")||packageName.contains("telecom")){
                        fromCall = true;
                    }
                    if(fromCall) {
                        Log.d(TAG, "ACTION_REMOVED_NOTIFICATION for " + packageName );
                        if(intent.getIntExtra("notificationId", 0) == MISSED_CALL_NOTIFICATION) {
                            sendMissedCallNotificationClear();
                        } else if(intent.getIntExtra("notificationId", 0) == VOICEMAIL_NOTIFICATION) {
                            sendVoicemailInformation("", 0, 0, true);
                        }
                    }
                }
            }else if(action.equals(ACTION_CHECK_NOTIFICATION_ITEM)) {
                boolean fromCall = false;
                String packageName = intent.getStringExtra("NOTIFICATION_PACKAGE_NAME");
                if(!TextUtils.isEmpty(packageName)) {
                    if(packageName.contains("phone")||packageName.contains("telecom")) {
                        fromCall = true;
                    }
                    if(fromCall) {
                        if(intent.getIntExtra(NOTIFICATION_ID, 0) == MISSED_CALL_NOTIFICATION) {
                            if(!hasLogInProcessHistory(context)){
                                sendMissedCallNotificationClear();
                            }
                        } else if(intent.getIntExtra(NOTIFICATION_ID, 0) == VOICEMAIL_NOTIFICATION) {
                            sendVoicemailInformation("", 0, 0, true);
                        }
                    }
                }
            }else if(action.equals(Intent.ACTION_SCREEN_OFF)){
                Log.d(TAG, "ACTION_SCREEN_OFF");
                mIsScreenOn = false;
                sendPendingJson(true);
                Log.d(TAG, "ACTION_SCREEN_OFF ends");
            }else if(action.equals(Intent.ACTION_SCREEN_ON)){
                mIsScreenOn = true;
            }else if(Intent.ACTION_DOCK_EVENT.equals(action)){
                Log.d(TAG, "ACTION_DOCK_EVENT");
                // EXTRA_DOCK_STATE 0 means undocked. Any other value, including the -1 used when
                // the extra is missing, counts as docked, which makes isDeviceActive false and
                // lets held messages go out.
                if(intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1) == 0){
                    mIsDocked = false;
                }else{
                    mIsDocked = true;
                }
                sendPendingJson(true);
            }else if(ACTION_CHECK_MUTE_ITEM.equals(action)) {
                boolean state = intent.getBooleanExtra("BUTTON_STATUS", false);
                mMuteStatus = state;
                sendMuteButtonStatus(state, null);
            }
            else if(ACTION_HD_VOICE_CALL.equals(action)){
                // isNAVender devices carry the HD state in the intent and report it in both
                // directions. Other devices only record that the outgoing call is HD and call
                // sendHDVoiceStatus, which sends only for isKorVender sales codes.
                if(isNAVender()) {
                    mIsHDVoice = intent.getBooleanExtra("HD_STATUS", false);
                    sendHDVoiceStatusVZW();
                }else{
                    mIsOutgoingHDVoice = true;
                    sendHDVoiceStatus();
                }
            }else if(ACTION_CNAP_INFO.equals(action) && mIsCNAPRequested){
                mIsCNAPRequested = false;
                String incom = intent.getStringExtra(EXTRA_CANP_INCOM);
                String active = intent.getStringExtra(EXTRA_CANP_ACTIVE);
                String cnap = intent.getStringExtra(EXTRA_CANP_BACKGROUND);

                sendCNAPInfo(incom, active, cnap);
            }else if(action.equals(Intent.ACTION_BATTERY_LOW)){
                if(!mIsBatteryLow){
                    mIsBatteryLow = true;
                    if((mPrevCallState == TelephonyManager.CALL_STATE_RINGING
                            || mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK) && isVideoCall()){
                        Log.i(TAG, "onCallStateChanged mIsEndByLow = true;");
                        mIsEndByLow = true;
                    }
                }
            }else if(action.equals(Intent.ACTION_BATTERY_CHANGED)){
                // If EXTRA_LEVEL is missing, the level falls back to EXTRA_SCALE, or 100. The raw
                // level is compared with the threshold without scaling. Example: threshold 15,
                // level 12, discharging sets the latch; if the device is charging or the level is
                // above 15, the latch is cleared and can fire again later.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
                        intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));

                if (level <= mLowBatteryWarningLevel
                        && status != BatteryManager.BATTERY_STATUS_CHARGING) {
                    //low battery charging = false
                    if(!mIsBatteryLow){
                        mIsBatteryLow = true;
                        if((mPrevCallState == TelephonyManager.CALL_STATE_RINGING
                                || mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK) && isVideoCall()){
                            Log.i(TAG, "onCallStateChanged mIsEndByLow = true2;");
                            mIsEndByLow = true;
                        }
                    }
                }else{
                    mIsBatteryLow = false;
                }
            }else if(action.equals(GEAR_WEAR_ONOFF_SETTING_UPDATE)) {
                // Values 0 and 1 mean the device is worn; held messages are then flushed without
                // the device-active check.
                int val = intent.getIntExtra(EXTRA_VALUE, 0);
                if((val == 0) || (val == 1)) {
                    mIsWearOn = true;
                    sendPendingJson(false);
                }else{
                    mIsWearOn = false;
                }
            }else if(action.equals("com.call.test.callhandler.ACTION_CALLHANDLER_TEST")){
                SACallJSONForNoModem.getJsonForRequestCall(context, "test");
            }
        }
    };

    /**
     * Sent on RINGING in this order: notification enable flag, caller image, contact name,
     * emergency or voicemail marker, reject-message list, phone type, SIM id and call type. Each
     * message is queued if no peer is connected, except the enable flag, which is not queued and
     * is skipped entirely for an SCS connection.
     */
    public void sendAllCallInformation(String number) {
        sendNotificationInfo();

        sendCallerImage(SACallHandlerUtils.getImageFromContact(getApplicationContext(), number)); // get the image of caller.
        sendContactName(number, SACallHandlerUtils.getContactName(getApplicationContext(), number, mIsSamsungDevice)); // get the name of caller.
        sendPreDefinedName(number);
        sendRejectMessageList(SACallHandlerUtils.getRejectMsgList(getApplicationContext())); // get reject message list.
        sendPhoneType();
        sendPhoneID();
        sendCallType();
    }

    @Override
    public void onLowMemory() {
        Log.e(TAG, "onLowMemory  has been hit better to do  graceful  exit now");
    }

    /**
     * Runs this agent's own teardown before the SDK releases the agent.
     */
    public void releaseAgent(){
        Log.i(TAG, "releaseAgent.");
        onDestroy();
        super.releaseAgent();
    }

    /**
     * Reverses onCreate: stops both phone listeners, unregisters the receiver and call-log
     * observer, cancels peer retries and the cover listener, and unbinds both host-manager
     * services. Unbind failures from a service that was never bound are caught so teardown
     * continues.
     */
    public void onDestroy() {
        Log.i(TAG, "Service Stopped.");
        if(mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
        }
        if(mTelephonyManager2 != null) {
            mTelephonyManager2.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mContext.unregisterReceiver(mIntentReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(mCallLogContentObserver);
        if(mHandler != null && mHandler.hasMessages(REQUEST_FIND_PEERS))
            mHandler.removeMessages(REQUEST_FIND_PEERS);
        if(mIsSupportScover && mCoverManager != null) {
            mCoverManager.unregisterListener(mCoverStateListener);
        }
        try {
            mContext.unbindService(mHMServiceConn);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mIUHostManager = null;
        if(mIsCHMBound) {
            try {
                mContext.unbindService(mConnetionHMServiceConn);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mIsCHMBound = false;
            mICHostManager = null;
        }
    }

    /**
     * Iterates over a copy of the keys so entries can be removed while looping. Each socket is
     * closed and removed, and the map becomes null afterwards, which makes later senders queue
     * instead of send.
     */
    public boolean closeConnection() {
        if(mConnectionsMap!=null){
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
            if(listConnections!=null){
                for(Integer s:listConnections){
                    Log.i(TAG,"KEYS found are" + s);
                    mConnectionsMap.get(s).close();
                    mConnectionsMap.remove(s);
                }
            }
            if (mConnectionsMap.size() == 0 )
                mConnectionsMap = null;
        }
        else{
            Log.e(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    /**
     * Closes and removes one socket by id, as called from onServiceConnectionLost. When it was the
     * last socket, the map is set to null.
     */
    public boolean closeConnection(int key) {
        if(mConnectionsMap!=null){
            {
                Log.i(TAG,"KEYS found are" + key);
                mConnectionsMap.get(key).close();
                mConnectionsMap.remove(key);
            }
            if (mConnectionsMap.size() == 0 )
                mConnectionsMap = null;
        }
        else{
            Log.e(TAG, "mConnectionsMap is null");
        }
        return true;
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {

        Log.d(TAG, getClass().getSimpleName() + " - onServiceConnectionResponse result = " + result);
        // Result 0 is a successful connection. The other codes are only logged under the names
        // shown in the log text.
        if (result == 0) { // connection success
            if (socket != null) {
                // Binding is checked first because the flush task below needs the missed-call and
                // voicemail settings from the host manager.
                boolean connected = bindHMService();
                SecCallHandlerProviderConnectionHandler myConnection = (SecCallHandlerProviderConnectionHandler) socket;

                if(mConnectionsMap == null) {
                    mConnectionsMap = new HashMap<Integer, SecCallHandlerProviderConnectionHandler>();
                }

                // The id is the low 8 bits of the current time, 0 to 255. Example: a time ending
                // in the byte 0x3A gives id 58. It keys the socket in mConnectionsMap and is
                // passed to closeConnection when the link is lost.
                myConnection.mConnectionId = (int)(System.currentTimeMillis()&0xFFL);
                Log.d(TAG, "onServiceConnection connectionID = " + myConnection.mConnectionId);
                mConnectionsMap.put(Integer.valueOf(myConnection.mConnectionId),myConnection);
                currentDeviceName = socket.getConnectedPeerAgent().getAccessory().getAddress();
                Log.d(TAG, "onServiceConnection currentDeviceName = " + currentDeviceName);

                // The reject-message list goes to each new peer at once, without waiting for the
                // host-manager settings.
                sendRejectMessageList(SACallHandlerUtils.getRejectMsgList(getApplicationContext()));

                mServiceConnectionResponseTask = new Task() {
                    public void action() {
                        // If a call is already ringing or active when the peer connects, it gets
                        // the notification flag and HD incoming status, unless the link is an SCS
                        // connection.
                        if(mPrevCallState != TelephonyManager.CALL_STATE_IDLE){
                            if(!isSCSconnection()) {
                                sendNotificationInfo();
                                sendHDVoiceIncomingStatus();
                            }
                        }

                        if(mPendingString != null && !mPendingString.isEmpty()){
                            Log.d(TAG, "onServiceConnectionResponse mPendingString " + mPendingString.size());
                            mPendingRetryCount++;
                            if(mPendingRetryCount > MAX_PENDING_RETRY){
                                mPendingString.clear();
                                mPendingString = null;
                                mPendingRetryCount = 0;
                                Log.d(TAG, "retry MAX");
                                return;
                            }

                            // Walks from the last index down, so the oldest queued message is sent
                            // first. Voicemail and missed-call entries are removed whether or not
                            // their setting allowed sending. Other entries are removed when
                            // sendString returns true, which it does whenever a socket is present.
                            for(int i = mPendingString.size() - 1; i > -1; i--){
                                if(mPendingString.get(i) != null && mPendingString.get(i).startsWith("{\"voicemail_request")){
                                    Log.i(TAG, "mPendingString isVoicemail");
                                    if(isNotiVoicemailEnabled)
                                        sendString(mPendingString.get(i), false);
                                    mPendingString.remove(i);
                                }else if(mPendingString.get(i) != null && mPendingString.get(i).startsWith("{\"identifier\":\"missed_call_")){
                                    Log.i(TAG, "mPendingString isMissedCall");
                                    if(isNotiMissedcallEnabled)
                                        sendString(mPendingString.get(i), false);
                                    mPendingString.remove(i);
                                }else if(sendString(mPendingString.get(i), false)){
                                    mPendingString.remove(i);
                                }
                            }
                            mPendingRetryCount = 0;
                        }
                        // A missed call held back by the limitation setting is retried here, but
                        // only if the device is inactive at this moment.
                        if(isNotiMissedcallEnabled && mPendingMissedcall != null)   sendPendingJson(true);
                    }
                };

                // Runs now only when the host manager is already bound; otherwise the task stays
                // in mServiceConnectionResponseTask and onServiceConnected runs it. Here
                // exceptions from the task are caught, so one failing send does not break the
                // callback.
                if (connected) {
                    if (mServiceConnectionResponseTask != null) {
                        isNotiVoicemailEnabled = isNotiVoicemailEnabled();
                        isNotiMissedcallEnabled = isNotiMissedcallEnabled();

                        try {
                            mServiceConnectionResponseTask.action();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mServiceConnectionResponseTask = null;
                    }
                }

            } else {
                Log.e(TAG,"SASocket object is null");
            }
        } else if (result == 1029) {
            Log.w(TAG, "CONNECTION_ALREADY_EXIST");
        } else if(result == 1031 || result == 1030) {
            Log.e(TAG,"CONNECTION_FAILURE_PEERAGENT_REJECTED, CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE");
        }else {
            Log.e(TAG, "onServiceConnectionResponse result error =" + result);
        }
    }

    /**
     * The JSON parse here only feeds the log line. Routing then tests the raw text with contains
     * in a fixed order and takes the first match, so a payload holding several keys goes to the
     * earliest branch. A call request first gets the emergency-number reply, then is passed to
     * SACallJSONForNoModem.
     */
    private void onDataAvailableonChannel(String connectedPeerId, long channelId, String data){

        try {
            JSONObject jsonCommand = new JSONObject(data);
            Log.i(TAG,"onDataAvailableonChannel incoming data on channel = " + channelId + ": from peer =" + connectedPeerId + " / msg = "
                    + jsonCommand.getString("identifier"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(data.contains("send_reject_message_request")){
            getRejectMessage(data);
        }
        else if(data.contains("check_contact_name")){
            checkContactName(data);
        }else if(data.contains("identifier_reject_call")) {
            SACallJSONForNoModem.getJsonForRejectCall(mContext, data, mTelephonyManager, mIsSamsungDevice);
        }else if(data.contains("identifier_request_call")) {
            sendIsEmergency(data);
            SACallJSONForNoModem.getJsonForRequestCall(mContext, data);
        }else if(data.contains("identifier_call_control_command")) {
            SACallJSONForNoModem.getJsonForCallControlCommand(mContext, data, mTelephonyManager);
        }else if(data.contains("general_command_id")){
            runGeneralCommand(data);
        }
    }

    /**
     * Parses a general command and dispatches on its command string; a command string that matches
     * no branch does nothing.
     */
    private void runGeneralCommand(String request){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();

        Log.i(TAG, "runGeneralCommand");
        try {
            gcj.fromJSON(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "runGeneralCommand command " + gcj.getCommand());
        SACallHandlerGeneralCommand gc = new SACallHandlerGeneralCommand();
        gc.command = gcj.getCommand();
        gc.extra = gcj.getExtra();
        // Handled once per call while mMuteRequest is false. The flag is set only where the ringer
        // mode must be restored later, and IDLE or OFFHOOK restores it.
        if("SILENCE_RINGER".equals(gc.command) && mMuteRequest == false){
            if(!SACallHandlerUtils.overLos() || !mIsSamsungDevice){
                mMuteRequest = true;
            }

            SACallHandlerUtils.runSilenceRinger(getApplicationContext(), mPrevCallState, mIsSamsungDevice);
        }else if("CLS_MISSED_NOTI_WITHOUT_DB".equals(gc.command)) {
            if(!SACallHandlerUtils.overLos()){
                removeMissedCallNotiWithoutUpdatingDB();
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
                    try{
                        telecomManager.cancelMissedCallsNotification();
                    }catch(Exception e){
                        e.printStackTrace();
                        removeMissedCallNotiWithoutUpdatingDB();
                    }
                }
            }
        }else if("GET_INFO_DURING_CALL".equals(gc.command)) {
            String number = gc.extra;
            sendContactName(number, SACallHandlerUtils.getContactName(getApplicationContext(), number, mIsSamsungDevice));
            sendPreDefinedName(number);
            sendPhoneType();
        }else if("GET_CALL_IMAGE".equals(gc.command)) {
            String number = gc.extra;
            sendCallerImage(SACallHandlerUtils.getImageFromContact(getApplicationContext(), number));
        }else if("GET_INFO_MAKE_CALL".equals(gc.command)) {
            String number = gc.extra;
            sendContactName(number, SACallHandlerUtils.getContactName(getApplicationContext(), number, mIsSamsungDevice));
            sendPreDefinedName(number);
            sendCallerImage(SACallHandlerUtils.getImageFromContact(getApplicationContext(), number));
            sendPhoneType();
        }else if("RSP_RAD_POPUP".equals(gc.command)) {
            responseRADPopup(gc.extra);
        }else if("RSP_VOICEMAIL".equals(gc.command)) {
            responseVoicemail(gc.extra);
        }else if("RSP_MISSEDCALL".equals(gc.command)) {
            updateMissedCallInfo();
        }else if("MUTE_BUTTON_STATUS".equals(gc.command)) {
            sendMuteButtonStatus(mMuteStatus, gc.extra);
        }
        else if("REQ_EMERGENCY_NUMBER".equals(gc.command)) {
            sendEmergencyModeNumber();
        }
        else if("REQ_HDVOICE_INCOMING_STATUS".equals(gc.command)){
            sendHDVoiceIncomingStatus();
            if(isNAVender()){
                sendHDVoiceStatusVZW();
            }
        }
        else if("REQ_HDVOICE_OUTGOING_STATUS".equals(gc.command)){
            sendHDVoiceStatus();
            if(isNAVender()){
                sendHDVoiceStatusVZW();
            }
        }
        else if("REQ_CNAP_INFO".equals(gc.command)){
            mIsCNAPRequested = true;
            requestCNAPInfo();
        }else if("REQ_REJECT_MSG_LIST".equals(gc.command)){
            Log.d(TAG, "Try to sendRejectMessageList by Request");
            sendRejectMessageList(SACallHandlerUtils.getRejectMsgList(getApplicationContext()));
        }else if ("CALLLOG_LAUNCH".equals(gc.command)){
            requestCallLogLaunch();
        }else if("UPDATE_SMARTCALL_ITEM".equals(gc.command)) {
            Log.i(TAG, "REQ_UPDATE_SMARTCALL_ITEM info=" + mIsGetSmartCallInfo);
            if(mIsGetSmartCallInfo){
                sendSmartCallItem(mSmartCallName, mSmartCallNumber);
                mIsGetSmartCallInfo = false;
            }else{
                mIsSmartCallRequested = true;
                mHandler.removeMessages(SEND_SMARTCALL_ITEM_INFO);
                mHandler.sendEmptyMessageDelayed(SEND_SMARTCALL_ITEM_INFO, SEND_SMARTCALL_ITEM_INFO_DELAY);
            }
        }
    }

    /**
     * Opens the recent-calls screen on the phone in a new task, waking the screen and dismissing
     * the keyguard first.
     */
    private void requestCallLogLaunch(){
        Log.d(TAG, "requestCallLogLaunch ");
        Intent showCallLog = new Intent();
        showCallLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showCallLog.setAction("com.android.phone.action.RECENT_CALLS");

        launchActivity(showCallLog);
    }

    /**
     * The wake lock has a 5 s timeout and a posted runnable releases it after 3 s, so the screen
     * stays on while the activity starts. A failure to start the activity is logged only.
     */
    private void launchActivity(Intent intent){
        WakeLock.acquire(mContext);
        mHandler.postDelayed( new Runnable(){
            public void run() {
                WakeLock.release();
            }
        }, 3 * 1000);
        dismissKeyguard();
        try {
            mContext.startActivity(intent);
        } catch (Exception activityNotFound) {
            activityNotFound.printStackTrace();
            Log.i(TAG, "startActivity : ActivityNotFoundException");
        }
    }

    private void dismissKeyguard() {
        Log.i(TAG, "dismissKeyguard()");
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        WindowManagerFactory.get().dismissKeyguard(km);
    }

    /**
     * Answers a peer's name lookup for a number; nothing is sent when no contact name is found.
     */
    private void checkContactName(String request){
        SACallHandlerCallModelImpl.ContactNameJson cnj = new SACallHandlerCallModelImpl.ContactNameJson();

        Log.i(TAG, "checkContactName");
        try {
            cnj.fromJSON(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SACallHandlerContactName cn = new SACallHandlerContactName();
        cn.mPhoneNumber =cnj.getNumber();
        sendContactName(cn.mPhoneNumber, SACallHandlerUtils.getContactName(getApplicationContext(), cn.mPhoneNumber, mIsSamsungDevice));
    }

    /**
     * Broadcasts an update for the phone app's notification items, passing a one-element int array
     * that holds 0 as the item ids.
     */
    private void updateMissedCallInfo(){
        Intent intent = new Intent();
        int[] missedCallogArray = new int[1];

        // set the info of intent and send BR
        intent.setAction(ACTION_UPDATE_NOTIFICATION_ITEM);
        intent.putExtra("NOTIFICATION_PACKAGE_NAME","com.android.phone");
        intent.putExtra("NOTIFICATION_ITEM_ID", missedCallogArray);

        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    /**
     * Sends the chosen reject message by SMS to the caller, using the subscription recorded on the
     * last RINGING state.
     */
    private void getRejectMessage(String request){
        SACallHandlerCallModelImpl.RejectMessageDataJson rmdj = new SACallHandlerCallModelImpl.RejectMessageDataJson();

        Log.i(TAG, "getRejectMessage");
        try {
            rmdj.fromJSON(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SACallHandlerRejectMessageData rmd = new SACallHandlerRejectMessageData();
        rmd.mPhoneNumber = rmdj.getRejectNumber();
        rmd.mRejectMessage = rmdj.getRejectMessage();
        SACallSmsManager.sendSms(getApplicationContext(), rmd.mPhoneNumber, rmd.mRejectMessage, mLastSubscriptionId);

    }

    /**
     * Returns true whenever a socket exists at call time, even though the actual write happens
     * later on a new thread that sends the same bytes to every socket. An IOException stops that
     * loop, so later sockets in the copy are skipped. With no socket, the string is queued only if
     * pending is true, and false is returned.
     */
    private boolean sendString(final String jsonString, boolean pending){
        boolean sent = true;
        if(mConnectionsMap!=null && mConnectionsMap.size()!= 0) {
            new Thread("THR:SACallHandlerService_2") {
                public void run() {
                    if(mConnectionsMap!=null){
                        try{
                            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
                            for(Integer s:listConnections){
                                Log.i(TAG,"mConnectionsMap found are" + s);
                                SecCallHandlerProviderConnectionHandler uHandler = mConnectionsMap.get(s);
                                uHandler.send(CALL_HANDLER_CHANNEL_ID, jsonString.getBytes());
                            }

                        }catch(IOException e){
                            Log.e(TAG,"I/O Error occured while send");
                            e.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }else{
            Log.i(TAG, "mConnectionsMap is null");
            if(pending) {
                Log.i(TAG, "mConnectionsMap is null and pending true");
                putJsonStringToQue(jsonString);
            }
            sent = false;
        }
        return sent;
    }

    /**
     * Nothing is sent for a null list. A JSON failure leaves an empty string, which is still sent.
     * Like most senders here, it sends nothing over an SCS connection and queues the message when
     * no peer is connected.
     */
    public void sendRejectMessageList(SACallHandlerRejectMessageList rejectList){
        Log.d(TAG, "sendRejectMessageList start ");
        if(rejectList == null){
            Log.d(TAG, "rejectList is null ");
            return;
        }

        SACallHandlerCallModelImpl.RejectMessageListJson rmlj = new SACallHandlerCallModelImpl.RejectMessageListJson();
        rmlj.setList(rejectList.getList());
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = rmlj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendRejectMessageList tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * An empty extra tells peers the dialled number is not an emergency number; sendIsEmergency
     * passes "" in that case.
     */
    public void sendEmergencyNumber(String number){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("EMERGECY_NUMBER");
        gcj.setExtra(number);

        Log.d(TAG, "sendEmergencyNumber start ");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEmergencyNumber tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * Queued when disconnected, but IDLE removes any queued copy, since the string contains
     * SILENCE_RINGER_TO_GEAR.
     */
    public void sendSilenceRingerToGear(){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("SILENCE_RINGER_TO_GEAR");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendSilenceRingerToGear tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    public void sendVoicemailNumber(String number){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("VOICEMAIL_NUMBER");
        gcj.setExtra(number);

        Log.d(TAG, "sendVoicemailNumber start ");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendVoicemailNumber tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * On multi-SIM configurations the type comes from getCurrentPhoneType by reflection:
     * MultiSimManager with the phone id before M, or the TelephonyManager class with the
     * subscription id from M on. Any failure falls back to the default manager's type. Example:
     * PHONE_TYPE_CDMA maps to "PHONE_TYPE_CDMA"; any value outside the four listed maps to
     * "PHONE_TYPE_UNKNOWN".
     */
    public void sendPhoneType() {
        String phoneType = null;
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int mType = telephonyManager.getPhoneType();
        if(SACallHandlerUtils.isMultiSimConfigEnabled() == true){
            int mPhoneId = 0;
            if(!SACallHandlerUtils.overMos()) {
                try {
                    mPhoneId = SACallHandlerUtils.getPhoneId();
                    Class<?> cClass = Class.forName("com.samsung.android.telephony.MultiSimManager");
                    Method isCurrentPhoneTypeMethod = cClass.getDeclaredMethod("getCurrentPhoneType", int.class);
                    isCurrentPhoneTypeMethod.setAccessible(true);
                    mType = (int) isCurrentPhoneTypeMethod.invoke(cClass, mPhoneId);
                    Log.i(TAG, "getMultiSimPhoneId, mPhoneId : " + mPhoneId);
                } catch (Exception e) {
                    Log.d(TAG, "Get correct phone type Exception happen:" + e);
                    mType = telephonyManager.getPhoneType();

                }
            }else{
                try {
                    Integer mSubId = Integer.valueOf(SACallHandlerUtils.getSubId(getApplicationContext()));
                    Class<?> cClass = Class.forName(telephonyManager.getClass().getName());
                    Method isCurrentPhoneTypeMethod = cClass.getDeclaredMethod("getCurrentPhoneType", int.class);
                    isCurrentPhoneTypeMethod.setAccessible(true);
                    mType = (int) isCurrentPhoneTypeMethod.invoke(cClass, mSubId);
                    Log.i(TAG, "getSubId, mSubId : " + mSubId);

                }catch (Exception e) {
                    Log.d(TAG, "Get correct phone type Exception happen:" + e);
                    mType = telephonyManager.getPhoneType();
                }
            }
            Log.i(TAG, "getCurrentPhoneType, phoneType : " + mType);
        }

        switch (mType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "PHONE_TYPE_CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneType = "PHONE_TYPE_SIP";
                break;
            case TelephonyManager.PHONE_TYPE_NONE:
                phoneType = "PHONE_TYPE_NONE";
                break;
            default:
                phoneType = "PHONE_TYPE_UNKNOWN";
                break;
        }
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("PHONE_TYPE");
        gcj.setExtra(phoneType);

        Log.d(TAG, "sendPhoneType start ");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendPhoneType tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * Sent only on multi-SIM configurations. Phone id 1 is reported as "1"; every other id,
     * including 0, is reported as "0".
     */
    private void sendPhoneID() {
        String extra = null;
        if(SACallHandlerUtils.isMultiSimConfigEnabled() == false)
            return;

        int mPhoneId = 0;
        if(!SACallHandlerUtils.overMos()){
            mPhoneId = SACallHandlerUtils.getPhoneId();
        }else{
            mPhoneId = SACallHandlerUtils.getPhoneId(getApplicationContext());
        }
        if(mPhoneId == 1) extra = "1";
        else extra = "0";

        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("PHONE_ID");
        gcj.setExtra(extra);

        Log.i(TAG, "sendPhoneID start =" + mPhoneId);
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * Forgets any held missed call, starts a two-try peer search when nothing is connected, and
     * queues the clear command. Unlike most senders, it does not check isSCSconnection.
     */
    public void sendMissedCallNotificationClear(){
        mPendingMissedcall = null;

        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("CLEAR_MISSED_CALL_NOTIFICATION");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "sendNotificationClearInformation");
        // If there is no connection, look for peers before trying to send.
        if(mConnectionsMap == null || mConnectionsMap.size() == 0){
            mFindPeersRepeatCnt = 2;
            findPeers();
            if(mHandler != null){
                mHandler.removeMessages(REQUEST_FIND_PEERS);
                mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
            }
        }
        sendString(uJsonStringToSend, true);
    }

    /**
     * Not queued: a RAD popup request is dropped when no peer is connected.
     */
    public void sendLauchRADPopup(){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("LAUNCH_RAD_POPUP");
        gcj.setExtra("1");

        Log.d(TAG, "sendLauchRADPopup");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendLauchRADPopup tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    /**
     * Each field holds at most one task waiting for the host-manager binding. A newer request
     * replaces an older waiting one, so only the latest runs in onServiceConnected.
     */
    private Task mCallEnabledTask = null;
    private Task mVoicemailEnabledTask = null;
    private Task mMissedcallEnabledTask = null;
    private Task mServiceConnectionResponseTask = null;
    /**
     * Cached host-manager settings. They default to enabled with no limitation and are refreshed
     * before tasks run, or on connection.
     */
    private boolean isCallEnabled = true;
    private boolean isNotiVoicemailEnabled = true;
    private boolean isNotiMissedcallEnabled = true;
    private boolean isNotiLimitationEnabled = false;
    /**
     * Arguments of the latest sendVoicemailInformation call, read when the task runs. A later call
     * overwrites them even if an earlier task is still waiting.
     */
    int mVoicemailEnabledTaskCount;
    String mVoicemailEnabledTaskNumber;
    long mVoicemailEnabledTaskTime;

    /**
     * Sends ENABLE_NOTIFICATION with "1" or "0" from isCallEnabled. The send is not queued, and
     * nothing happens over an SCS connection.
     */
    public void sendNotificationInfo(){
        if(!isSCSconnection()) {
            boolean connected = bindHMService();

            mCallEnabledTask = new Task() {
                public void action() {
                    SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
                    gcj.setCommand("ENABLE_NOTIFICATION");

                    if (isCallEnabled) {
                        gcj.setExtra("1");
                    } else {
                        gcj.setExtra("0");
                    }

                    String uJsonStringToSend = "";

                    try {
                        uJsonStringToSend = gcj.toJSON().toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendString(uJsonStringToSend, false);
                }
            };

            if (connected) {
                if (mCallEnabledTask != null) {
                    isCallEnabled = isCallEnabled();
                    mCallEnabledTask.action();
                    mCallEnabledTask = null;
                }
            }
        }
    }

    /**
     * Reports "VIDEO" when the reflective video-call check succeeds and returns true; otherwise
     * "VOICE".
     */
    public void sendCallType(){
        Log.d(TAG, "sendCallType");

        String extra = null;
        if(isVideoCall()) extra = "VIDEO";
        else extra = "VOICE";

        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("CALL_TYPE");
        gcj.setExtra(extra);

        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * Broadcasts the peer's selection under both the older and the newer action name, with the
     * same extra.
     */
    public void responseRADPopup(String extra){
        Log.d(TAG, "responseRADPopup " + extra);
        Intent intent = new Intent(ACTION_RAD_SELECT);
        intent.putExtra(EXTRA_RAD_POPUP_SELECT, extra);
        BroadcastHelper.sendBroadcast(mContext, intent);

        Intent newNameIntent = new Intent(ACTION_NEW_NAME_RAD_SELECT);
        newNameIntent.putExtra(EXTRA_RAD_POPUP_SELECT, extra);
        BroadcastHelper.sendBroadcast(mContext, newNameIntent);
    }

    /**
     * The target package depends on overLos; notificationId 1 matches MISSED_CALL_NOTIFICATION.
     * Receivers must hold the transport permission named in the call.
     */
    public void removeMissedCallNotiWithoutUpdatingDB(){

        String ACTION_CLEAR_NOTIFICATION_FROM_GEAR = "com.samsung.accessory.goproviders.sanotificationservice.ACTION_CLEAR_NOTIFICATION_FROM_GEAR";
        String PERMISSION_SEND_NOTIFICATION_ITEM = "com.samsung.accessory.permission.TRANSPORTING_NOTIFICATION_ITEM";
        String pkg = "com.android.phone";
        if (SACallHandlerUtils.overLos()) {
            pkg = "com.android.server.telecom";
        }

        Intent intent = new Intent(ACTION_CLEAR_NOTIFICATION_FROM_GEAR);
        intent.putExtra("packageName", pkg);
        intent.putExtra("notificationId", 1);
        Log.d(TAG, "removeMissedCallNotiWithoutUpdatingDB for " + pkg);
        BroadcastHelper.sendBroadcast(mContext, intent, PERMISSION_SEND_NOTIFICATION_ITEM);

    }

    /**
     * Only the extra "1" opens the voicemail number screen; any other value is ignored.
     */
    public void responseVoicemail(String extra){
        Log.d(TAG, "responseVoicemail " + extra);
        if(extra.equals("1")) {
            addVoiceMailNumberPanel();
        }
    }
    /**
     * Starts the call settings activity by explicit component in a new task, with the
     * add-voicemail action.
     */
    private void addVoiceMailNumberPanel(){
        Log.d(TAG, "addVoiceMailNumberPanel ");

        Intent intent = new Intent(ACTION_ADD_VOICEMAIL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setClassName("com.android.phone",
                "com.android.phone.callsettings.CallSettingsActivity");
        mContext.startActivity(intent);
    }

    /**
     * Sends exactly one EMERGECY_NUMBER message per call request: the number if it is an emergency
     * number, otherwise "". Multi-SIM devices check against the current phone id before M, or the
     * subscription id from M on. Any exception falls back to the single-argument PhoneNumberUtils
     * check.
     */
    public void sendIsEmergency(String request){
        SACallHandlerCallModelImpl.JsonRequestCall json = new SACallHandlerCallModelImpl.JsonRequestCall();
        try {
            json.fromJSON(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String number = json.getNumber();

        Log.i(TAG, "sendIsEmergency : ");
        boolean isMultiSimModel = SACallHandlerUtils.isMultiSimConfigEnabled();
        TelephonyManager systemService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if( isMultiSimModel ) {
            try {
                int mId = 0;
                if (!SACallHandlerUtils.overMos()) {
                    mId = SACallHandlerUtils.getPhoneId();
                } else {
                    mId = Integer.valueOf(SACallHandlerUtils.getSubId(getApplicationContext()));
                }

                Log.i(TAG, "getMultiSimPhoneId, mSubId : " + mId);
                if (isEmergencyNumber(mId, number)) {
                    sendEmergencyNumber(number);
                } else {
                    sendEmergencyNumber("");
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                if (PhoneNumberUtils.isEmergencyNumber(number)) {
                    sendEmergencyNumber(number);
                } else {
                    sendEmergencyNumber("");
                }
            }
        } else {
            if (PhoneNumberUtils.isEmergencyNumber(number)) {
                sendEmergencyNumber(number);
            } else {
                sendEmergencyNumber("");
            }
        }
    }

    /**
     * Emergency takes precedence over voicemail, and nothing is sent when the number is neither.
     * On multi-SIM the voicemail number of the current phone id, or of the subscription id from M
     * on, is read by reflection and compared exactly. Any exception falls back to the
     * PhoneNumberUtils checks.
     */
    @SuppressLint("NewApi")
    public void sendPreDefinedName(String number){
        boolean isMultiSimModel = SACallHandlerUtils.isMultiSimConfigEnabled();
        TelephonyManager systemService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String isVoiceMailNumber;

        if( isMultiSimModel ) {
            try {
                int mId = 0;
                if (!SACallHandlerUtils.overMos()) {
                    mId = SACallHandlerUtils.getPhoneId();
                    Class<?> cClass = Class.forName("com.samsung.android.telephony.MultiSimManager");
                    Method isVoiceMailNumberMethod = cClass.getDeclaredMethod("getVoiceMailNumber", int.class);
                    isVoiceMailNumberMethod.setAccessible(true);
                    isVoiceMailNumber = (String) isVoiceMailNumberMethod.invoke(cClass, mId);
                } else {
                    mId = Integer.valueOf(SACallHandlerUtils.getSubId(getApplicationContext()));
                    Class<?> cClass = Class.forName(systemService.getClass().getName());
                    Method isVoiceMailNumberMethod = cClass.getDeclaredMethod("getVoiceMailNumber", int.class);
                    isVoiceMailNumberMethod.setAccessible(true);
                    isVoiceMailNumber = (String) isVoiceMailNumberMethod.invoke(cClass, mId);
                }
                Log.i(TAG, "SACallHandlerUtils.getId, mId : " + mId);
                Log.i(TAG, "getVoiceMailNumber, isVoiceMailNumber : " + isVoiceMailNumber);
                if (isEmergencyNumber(mId, number)) {
                    sendEmergencyNumber(number);
                } else if(number != null && number.equals(isVoiceMailNumber)) {
                    sendVoicemailNumber(number);
                }
            }catch (Exception e){
                Log.d(TAG, e.toString());
                if (PhoneNumberUtils.isEmergencyNumber(number)) {
                    sendEmergencyNumber(number);
                } else if (PhoneNumberUtils.isVoiceMailNumber(number)) {
                    sendVoicemailNumber(number);
                }
            }
        }else{
            if(PhoneNumberUtils.isEmergencyNumber(number)) {
                sendEmergencyNumber(number);
            } else if(PhoneNumberUtils.isVoiceMailNumber(number)) {
                sendVoicemailNumber(number);
            }
        }
    }

    /**
     * A null or empty name sends nothing, so peers keep whatever name they already show.
     */
    public void sendContactName(String number, String contactName) {
        Log.d(TAG, "sendContactName start ");
        if(contactName==null){
            Log.d(TAG, "contactName is null ");
            return;
        }
        if(contactName.equals("")){
            Log.d(TAG, "contactName is none ");
            return;
        }

        SACallHandlerCallModelImpl.ContactNameJson cnj = new SACallHandlerCallModelImpl.ContactNameJson();
        cnj.setNumber(number);
        cnj.setContactName(contactName);
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = cnj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendContactName tb  response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * Copies number, size, image data and an existence flag into the JSON; a null structure sends
     * nothing.
     */
    public void sendCallerImage(SACallHandlerImageStructure imageStructure) {
        Log.d(TAG, "sendCallerImage start ");
        if(imageStructure == null){
            Log.d(TAG, "ImageStructure is null ");
            return;
        }

        SACallHandlerCallModelImpl.ImageStructureJson isj =
                new SACallHandlerCallModelImpl.ImageStructureJson(imageStructure.getPhoneNumber(),
                        imageStructure.getWidth(), imageStructure.getHeight(),
                        imageStructure.getData(), imageStructure.getCallerImageExists());
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = isj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendCallerImage width = " + imageStructure.getWidth());
        Log.d(TAG, "sendCallerImage tb  response  message  size = " + uJsonStringToSend.length());
        if(!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    /**
     * Copies the call and phone fields field by field into the JSON model objects and sends them,
     * queued if disconnected.
     */
    public void sendCallInfo(SACallHandlerCallData callData, SACallHandlerPhoneInfo phoneInfo) {
        SACallHandlerCallModelImpl.CallInfoJson cij =
                new SACallHandlerCallModelImpl.CallInfoJson();
        SACallHandlerCallModelImpl.PhoneInfoJson pij = new SACallHandlerCallModelImpl.PhoneInfoJson();
        pij.setPhoneType(phoneInfo.getPhoneType());
        pij.setPhoneState(phoneInfo.getPhoneState());
        cij.setPhoneInfoJson(pij);
        SACallHandlerCallModelImpl.CallDataJson cdj = new SACallHandlerCallModelImpl.CallDataJson();
        cdj.mCallState = callData.mCallState;
        cdj.mCallType = callData.mCallType;
        cdj.mCallPosition = callData.mCallPosition;
        cdj.mIsConference = callData.mIsConference;
        cdj.mNumber = callData.mNumber;
        cdj.mName = callData.mName;
        cij.setCallDataJson(cdj);

        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = cij.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendPhoneInfo tb  response  message  size = " + uJsonStringToSend.length());
        if (!isSCSconnection()) sendString(uJsonStringToSend, true);
    }

    public void establishConnection(SAPeerAgent connectedPeer) {
        if (connectedPeer != null) {
            Log.d(TAG, "Making peer connection");
            requestServiceConnection(connectedPeer);
        }
    }

    /**
     * For each peer found, compares its peer id with those of the open sockets and requests a
     * connection only for peers not yet connected, so repeated searches do not duplicate links.
     */
    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        boolean bEstablished;
        if ((result == 0) && (peerAgents != null)) { // peer agent found

            for (SAPeerAgent peerAgent : peerAgents) {
                Log.d(TAG, "onFindPeerAgentsResponse : PEER_AGENT_FOUND \n appName = "
                        + peerAgent.getAppName() + " deviceName = "
                        + peerAgent.getAccessory().getName() + " productId = "
                        + peerAgent.getAccessory().getProductId() + " profileVersion = "
                        + peerAgent.getProfileVersion() + " vendorId = "
                        + peerAgent.getAccessory().getVendorId());
                bEstablished = false;
                if(mConnectionsMap!=null && mConnectionsMap.size() > 0) {
                    List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
                    for(Integer s : listConnections){
                        Log.i(TAG, "onFindPeerAgentsResponse mConnectionsMap found are " + s);
                        SecCallHandlerProviderConnectionHandler uHandler = mConnectionsMap.get(s);
                        if((peerAgent != null) && (peerAgent.getPeerId() != null) && (uHandler != null)){
                            if(uHandler.getConnectedPeerAgent() != null &&
                                    uHandler.getConnectedPeerAgent().getPeerId() != null &&
                                    peerAgent.getPeerId().equals(uHandler.getConnectedPeerAgent().getPeerId())) {
                                bEstablished = true;
                                break;
                            }
                        }
                    }
                }

                if(!bEstablished) {
                    establishConnection(peerAgent);
                }
                Log.d(TAG, "PEER_AGENT_FOUND " + bEstablished);
            }
        } else if (result == 1793) {
            Log.d(TAG, "FINDPEER_DEVICE_NOT_CONNECTED ");
        } else if (result == 1794) {
            Log.d(TAG, "FINDPEER_SERVICE_NOT_FOUND ");
        } else {
            Log.d(TAG, "No peers found ");
        }
    }

    protected void onError(String errorMessage, int errorCode) {
        Log.e(TAG, "ERROR: "  + errorCode +  ": "  +  errorMessage);
    }

    private boolean hasLogInTaskHistory(Context context){
        Log.d(TAG, "checkTaskHistory");
        boolean result = false;
        if(context == null) {
            return result;
        }
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
            if (tasks == null || tasks.isEmpty()) {
                return result;
            }

            Log.d(TAG, "check top activity");
            for(int i=0; i<1; i++){

                ActivityManager.RecentTaskInfo info = tasks.get(i);

                String baseTask = info.baseIntent.getComponent().getClassName();

                Log.d(TAG, "getClassName = " + baseTask);

                if("com.android.contacts.activities.PeopleActivity".equals(baseTask)||
                        "com.android.dialer.DialtactsActivity".equals(baseTask)){
                    result = true;
                    Log.d(TAG, "result = " + result);

                    break;
                }
            }
        } else {
            Log.d(TAG, "Task / Context was not provided correctly.");
        }
        return result;
    }

    /**
     * From L on it takes the name of the first running process; before L, the package of the top
     * activity. It returns true only for the contacts app package, and the notification-check
     * branch then skips clearing missed calls on peers.
     */
    private boolean hasLogInProcessHistory(Context context){
        boolean result = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); // activity
        String packageName = "";
        if (SACallHandlerUtils.overLos()) {
            List< ActivityManager.RunningAppProcessInfo> pidsTasks = am.getRunningAppProcesses();
            if(pidsTasks != null){
                packageName = pidsTasks.get(0).processName;
            }
        }else{
            List< ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
            packageName= task.get(0).topActivity.getPackageName();
        }

        Log.d(TAG, "hasLogInProcessHistory " + packageName);

        if("com.android.contacts".equals(packageName)){
            result = true;
        }
        return result;
    }

    /**
     * Active only when not docked, the cover is open, the screen is on and the keyguard is
     * unlocked. Example: screen on and unlocked but cover closed counts as inactive, so held
     * notifications may be sent.
     */
    public boolean isDeviceActive(){
        boolean active = false;
        boolean isKeyguardLocked = false;
        if(mKeyguardManager != null){
            isKeyguardLocked = mKeyguardManager.isKeyguardLocked();
        }
        if(mIsDocked){
            Log.d(TAG, "DOCKED is ACTIVE");
            active = false;
        }else if(isCoverClosed() == true || !mIsScreenOn || isKeyguardLocked == true){
            Log.d(TAG, "INACTIVE");
            active = false;
        } else {
            Log.d(TAG, "DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
            active = true;
        }
        return active;
    }

    /**
     * Logs and leaves the decision about the connection request to SAAgentV2's default handling.
     */
    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.i(TAG, "onServiceConnectionRequested");
        super.onServiceConnectionRequested(peerAgent);
    }

    public void findPeers() {
        Log.d(TAG, "findPeers");
        findPeerAgents();
    }

    /**
     * One socket per connected peer. mConnectionId is assigned by the outer class after connection
     * and identifies this socket in mConnectionsMap.
     */
    public class SecCallHandlerProviderConnectionHandler  extends SASocket {
        public final String TAG = SACallHandlerService.TAG;
        private int mConnectionId;

        public SecCallHandlerProviderConnectionHandler() {
            super(SecCallHandlerProviderConnectionHandler.class.getName());
        }

        @Override
        public void onReceive(int channelId, byte[] data) {

            Log.i(TAG,"onReceive ENTER channel = " + channelId);
            // Bytes are decoded with the platform default charset, the same one sendString uses to
            // encode.
            final String strToUpdateUI = new String(data);
            onDataAvailableonChannel(String.valueOf(mConnectionId),channelId,strToUpdateUI);
        }

        @Override
        public void onError(int channelId, String errorString, int error) {
            Log.e(TAG, "Connection is not alive ERROR: "+errorString +"  "+ error);
        }

        /**
         * Every error code, listed or not, ends in closeConnection for this socket's id; 512 and
         * 513 differ only in the log text.
         */
        @Override
        public void onServiceConnectionLost(int errorCode) {
            Log.e(TAG, "onServiceConectionLost  for peer = "
                    + mConnectionId +"error code =" +errorCode);
            switch(errorCode)
            {
                case 512:
                case 513:
                    Log.e(TAG, "onServiceConectionLost");
                    closeConnection(mConnectionId);
                    break;
                default:
                    Log.e(TAG, "onServiceConnectionLostdefault case(errorCode) : " + errorCode);
                    closeConnection(mConnectionId);
            }
        }
    }

    public class LocalBinder extends Binder {
        public SACallHandlerService getService() {
            return SACallHandlerService.this;
        }
    }

    /**
     * Devices with mIsSamsungDevice false return true without sending. When disconnected, a
     * two-try peer search starts and the JSON is queued, skipping the checks below. When
     * connected, a disabled setting drops it, not-worn plus show-while-wearing holds it, and
     * limitation plus an active device holds it; otherwise it is sent.
     */
    public boolean sendMissedCallInformation(ArrayList<String> number, ArrayList<String> name,
                                             long time, ArrayList<Long> times, ArrayList<Long> ids){
        if(!mIsSamsungDevice) {
            Log.i(TAG, "not SamsungDevice, not missednoti");
            return true;
        }
        SACallHandlerCallModelImpl.MissedCallJson mcj = new SACallHandlerCallModelImpl.MissedCallJson();
        mcj.setList(number);
        mcj.setTime(time);
        mcj.setNameList(name);
        mcj.setTimeList(times);
        mcj.setIDList(ids);

        if(number != null && number.size() > 0){
            // The block flag is computed only for the newest number, index 0; an empty list sends
            // false.
            mcj.setBlock(isAutoReject(number.get(0)));
        }else{
            mcj.setBlock(false);
        }

        String uJsonStringToSend = "";
        boolean isConnected = true;
        Log.d(TAG, "sendMissedCallInformation start ");
        try {
            uJsonStringToSend = mcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendMissedCallInformation size = " + uJsonStringToSend.length());

        // Cleared first so a new missed-call list replaces any older held one.
        mPendingMissedcall = null;

        if(mConnectionsMap == null || mConnectionsMap.size() == 0){
            Log.d(TAG, "sendMissedCallInformation mConnectionsMap is null or zero");
            isConnected = false;
            mIsConnectionOfMissedCall = true;
            mFindPeersRepeatCnt = 2;
            findPeers();
            if(mHandler != null){
                mHandler.removeMessages(REQUEST_FIND_PEERS);
                mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
            }
        }

        if(isConnected && !isNotiMissedcallEnabled){
            Log.d(TAG, "isNotiMissedcallEnabled = " + isNotiMissedcallEnabled);
            return true;
        }

        // Hold the message while the gear is not worn.
        if(isConnected && !mIsWearOn && getShowWhileWearingGear()) {
            Log.d(TAG, "pend missed for mIsWearOn");
            mPendingMissedcall = uJsonStringToSend;
            return true;
        }

        // Example: limitation on, screen on, unlocked, uncovered and undocked keeps the list in
        // mPendingMissedcall; screen off, docking or closing the cover later releases it through
        // sendPendingJson(true).
        if(isConnected && isNotiLimitationEnabled && isDeviceActive()){
            Log.d(TAG, "isNotiLimitationEnabled = " + isNotiLimitationEnabled);
            mPendingMissedcall = uJsonStringToSend;
            return true;
        }

        return sendString(uJsonStringToSend, true);
    }

    interface Task {
        public void action();
    }

    /**
     * Counts of 255 or more are sent as 1. A non-clear count of 0 is raised to 1, while a clear
     * keeps 0. Example: count 300 becomes 1; a clear from the notification-removed branch sends 0.
     */
    public void sendVoicemailInformation(String number, int count, long time, boolean isClear){

        Log.d(TAG, "sendVoicemailInformation count = " + count + " isClear = " + isClear);
        if(count >= 255) {
            count = 1;
        }

        if(!isClear) {
            if(count == 0) {
                count = 1;
            }
        }

        mVoicemailEnabledTaskNumber = number;
        mVoicemailEnabledTaskCount = count;
        mVoicemailEnabledTaskTime = time;

        boolean connected = bindHMService();

        mVoicemailEnabledTask = new Task() {
            public void action() {
                SACallHandlerCallModelImpl.VoicemailJson mcj = new SACallHandlerCallModelImpl.VoicemailJson();
                mcj.setNumber(mVoicemailEnabledTaskNumber);
                mcj.setCount(mVoicemailEnabledTaskCount);
                mcj.setTime(mVoicemailEnabledTaskTime);
                String uJsonStringToSend = "";
                boolean isConnected = true;
                try {
                    uJsonStringToSend = mcj.toJSON().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "sendVoicemailInformation size = " + uJsonStringToSend.length());
                mPendingVoicemail = null;
                // Unlike the missed-call path, no peer search starts here; a disconnected
                // voicemail message skips the checks below and is queued by sendString.
                if(mConnectionsMap == null || mConnectionsMap.size() == 0){
                    isConnected = false;
                }

                if(isConnected && !isNotiVoicemailEnabled){
                    Log.d(TAG, "isNotiVoicemailEnabled = " + isNotiVoicemailEnabled);
                    return;
                }

                // Hold the message while the gear is not worn.
                if(isConnected && !mIsWearOn && getShowWhileWearingGear()) {
                    Log.d(TAG, "pend voicemail for mIsWearOn");
                    mPendingVoicemail = uJsonStringToSend;
                    return;
                }
                if(isConnected && isNotiLimitationEnabled && isDeviceActive()){
                    Log.d(TAG, "isNotiLimitationEnabled = " + isNotiLimitationEnabled);
                    mPendingVoicemail = uJsonStringToSend;
                    return;
                }
                sendString(uJsonStringToSend, true);
            }
        };

        if (connected) {
            if (mVoicemailEnabledTask != null) {
                isNotiVoicemailEnabled = isNotiVoicemailEnabled();
                isNotiLimitationEnabled = isNotiLimitationEnabled();
                mVoicemailEnabledTask.action();
                mVoicemailEnabledTask = null;
            }
        }
    }

    /**
     * True when the host reports that notifications should not show while the phone is in use. It
     * is false when the host manager is unbound. A remote exception leaves the initial true.
     */
    public boolean isNotiLimitationEnabled() {
        boolean bLimitNotification = true;

        try {
            if(mIUHostManager != null) {
                if(!mIUHostManager.getShowWhileUsingPhoneSetting(null)) {
                    bLimitNotification = true;
                } else {
                    bLimitNotification = false;
                }
            }else{
                bLimitNotification = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "LimitNotification [" + bLimitNotification + "]");
        return bLimitNotification;
    }
    /**
     * Always false when mIsSamsungDevice is false. Otherwise it is true when the host lists
     * devices for "missedcall", and stays true when unbound or on an exception.
     */
    public boolean isNotiMissedcallEnabled() {
        boolean ret = true;
        if(!mIsSamsungDevice){
            ret = false;
        }else {
            try {
                if (mIUHostManager != null) {
                    if (mIUHostManager.getDevicesToSend("missedcall") != null) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "isNotiLimitationEnabled Error");
                ex.printStackTrace();
            }
            Log.d(TAG, "isNotiMissedcallEnabled [" + ret + "]");
        }
        return ret;
    }
    /**
     * True when the host lists devices for "voicemail"; it also stays true when unbound or when
     * the remote call throws.
     */
    public boolean isNotiVoicemailEnabled() {
        boolean ret = true;
        try{
            if (mIUHostManager != null) {
                if (mIUHostManager.getDevicesToSend("voicemail") != null) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "isNotiVoicemailEnabled Error");
            ex.printStackTrace();
        }
        Log.d(TAG, "isNotiVoicemailEnabled [" + ret + "]");
        return ret;
    }
    /**
     * Uses the "call" key when mIsSamsungDevice is true; otherwise it is enabled if either dialer
     * package is listed. Unbound or failing calls keep true.
     */
    public boolean isCallEnabled() {
        boolean ret = true;
        try{

            if (mIUHostManager != null) {
                if(mIsSamsungDevice) {
                    if (mIUHostManager.getDevicesToSend("call") != null) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }else{
                    if(mIUHostManager.getDevicesToSend("com.android.phone") != null ||
                            mIUHostManager.getDevicesToSend("com.android.dialer") != null){
                        ret = true;
                    }else{
                        ret = false;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "isCallEnabled Error");
            ex.printStackTrace();
        }
        Log.i(TAG, "isCallEnabled [" + ret + "]");
        return ret;
    }
    /**
     * Keeps a single static wake lock. acquire releases any previous lock first, then takes a full
     * wake lock that also turns the screen on, with a 5 s timeout.
     */
    private static class WakeLock {

        private static PowerManager.WakeLock sWakeLock;

        static synchronized void acquire(Context context) {
            if (sWakeLock != null) {
                sWakeLock.release();
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            sWakeLock.acquire(5 * 1000);
            Log.i(TAG, "wake lock");
        }

        static synchronized void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    /**
     * Inserts at index 0 so the newest entry is first. A new string starting with {"missed_call_
     * first removes older entries with that prefix, so at most one such entry is queued. It
     * returns true on every call.
     */
    private boolean putJsonStringToQue(String json){
        if(mPendingString == null) mPendingString = new ArrayList<String>();

        if(mPendingString != null && !mPendingString.isEmpty() && json.startsWith("{\"missed_call_")){
            for(int i = mPendingString.size() - 1; i > -1; i--){
                if(mPendingString.get(i) != null && mPendingString.get(i).startsWith("{\"missed_call_")){
                    Log.i(TAG, "putJsonStringToQue remove exist missed call message");
                    mPendingString.remove(i);
                }
            }
        }

        mPendingString.add(0, json);
        if(mPendingString != null) Log.d(TAG, "putJsonStringToQue " + mPendingString.size());

        return true;
    }

    /**
     * Sends only if the device is worn or show-while-wearing is off, and, when forLimitSetting is
     * true, only if the device is inactive. A sender thread writes the held missed call, then the
     * held voicemail, to every socket and nulls both afterwards, even after an error. With no
     * socket it starts a peer search only when a missed call is held.
     */
    public boolean sendPendingJson(boolean forLimitSetting){
        boolean sent = false;
        Log.d(TAG, "sendPendingJson");
        if(mIsWearOn || !getShowWhileWearingGear()) {
            if (!forLimitSetting || !((Boolean) isDeviceActive()).booleanValue()){
                if(mConnectionsMap!=null && mConnectionsMap.size()!= 0) {
                    new Thread("THR:SACallHandlerService") {
                        public void run() {
                            if(mConnectionsMap!=null){
                                try{
                                    List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
                                    for(Integer s:listConnections){
                                        Log.i(TAG,"mConnectionsMap found are" + s);
                                        SecCallHandlerProviderConnectionHandler uHandler = mConnectionsMap.get(s);
                                        if (mPendingMissedcall != null) {
                                            Log.i(TAG, "send mPendingMissedcall");
                                            uHandler.send(CALL_HANDLER_CHANNEL_ID, mPendingMissedcall.getBytes());
                                        } else {
                                            Log.i(TAG, "mPendingMissedcall is null");
                                        }
                                        if (mPendingVoicemail != null) {
                                            uHandler.send(CALL_HANDLER_CHANNEL_ID, mPendingVoicemail.getBytes());
                                        } else {
                                            Log.i(TAG, "mPendingVoicemail is null");
                                        }

                                    }

                                }catch(IOException e){
                                    Log.e(TAG,"I/O Error occured while send");
                                    e.printStackTrace();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                mPendingMissedcall = null;
                                mPendingVoicemail =  null;
                            }else{
                                Log.i(TAG, "sendPendingJson error,  mConnectionsMap null");
                            }
                        }
                    }.start();
                    sent = true;
                }else{
                    Log.i(TAG, "mConnectionsMap is null");
                    if(mPendingMissedcall != null) findPeers();
                }
            }
        }
        return sent;
    }

    private boolean isCoverClosed(){
        return !sIsSCoverOpened;
    }

    /**
     * A switch state of true means open; closing the cover makes the device inactive, so held
     * messages are flushed with the limitation check.
     */
    private void initScoverState(){

        mCoverManager = new ScoverManager(mContext);
        mCoverStateListener = new ScoverManager.ScoverStateListener() {
            public void onCoverStateChanged(ScoverState coverState) {
                mScoverState = coverState;
                if(mScoverState.getSwitchState()){
                    sIsSCoverOpened = true;
                }else{
                    sIsSCoverOpened = false;
                    sendPendingJson(true);
                }
                Log.d(TAG, "mScoverState "  + String.valueOf(mScoverState));
            }
        };
    }

    /**
     * With no extra it reports the current mute state to peers as "true" or "false". With an extra
     * from a peer it applies it on the phone: case-insensitive "true" mutes, and anything else,
     * such as "yes", unmutes.
     */
    public void sendMuteButtonStatus(boolean status, String extra){
        if(extra == null || extra.isEmpty()){
            SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
            gcj.setCommand("MUTE_BUTTON_STATUS");

            if(status) extra = "true";
            else extra = "false";

            gcj.setExtra(extra);

            Log.d(TAG, "sendMuteButtonStatus");
            String uJsonStringToSend = "";

            try {
                uJsonStringToSend = gcj.toJSON().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "sendMuteButtonStatus tb response  message  size = " + uJsonStringToSend.length());

            if(!isSCSconnection()) sendString(uJsonStringToSend, false);
        } else {
            boolean setMute;
            if (extra.toLowerCase().equals("true")) {
                setMute = true;
            } else {
                setMute = false;
            }
            mMuteStatus = setMute;

            setMuteButtonStatus(setMute);
        }
    }

    /**
     * Broadcasts the mute change to the in-call UI with extra 1 for mute and 2 for unmute. Only
     * receivers holding the named permission get it.
     */
    private void setMuteButtonStatus(boolean status){
        Log.e(TAG, "sendMuteButtonStatus");
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ACTION_CALL_MUTE = ACTION_CALL_MUTE_FOR_M;
        } else {
            ACTION_CALL_MUTE = ACTION_CALL_MUTE_FOR_L;
        }
        intent.setAction(ACTION_CALL_MUTE);
        intent.putExtra(EXTRA_CALL_MUTE,(status)?1:2);
        final String UPDATE_MUTE_STATUS_PERMISSION = "com.sec.android.phone.permission.UPDATE_MUTE_STATUS";
        BroadcastHelper.sendBroadcast(mContext, intent, UPDATE_MUTE_STATUS_PERMISSION);
    }

    /**
     * Each change in the observed call log goes through the one-second debounce rather than
     * querying at once.
     */
    private ContentObserver mCallLogContentObserver = new ContentObserver(new Handler()){
        public void onChange(boolean self) {
            super.onChange(self);
            Log.i(TAG, "mCallLogContentObserver onChange:");
            sendMissedCallInfo();
        }
    };

    /**
     * Reports the number returned by the emergency-mode helper to peers; not queued if
     * disconnected.
     */
    public void sendEmergencyModeNumber(){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("REQ_EMERGENCY_NUMBER");

        String emergencyNumber = EmergencyFactory.get().getEmergencyModeNumber(mContext);

        gcj.setExtra(emergencyNumber);

        Log.d(TAG, "sendEmergencyModeNumber " + emergencyNumber);
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEmergencyModeNumber tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    /**
     * Static so that code without a reference to this agent can supply the item. It is sent on the
     * next UPDATE_SMARTCALL_ITEM or delayed check, and discarded when the call goes idle.
     */
    public static void setSmartCallItem(String name, String number){
        mSmartCallName = name;
        mSmartCallNumber = number;
        mIsGetSmartCallInfo = true;
        Log.d(TAG, "set number = " + number + " name=" + name);
    }

    /**
     * Only an item with a non-empty name is sent, and it is not queued.
     */
    public void sendSmartCallItem(String name, String number){
        SACallHandlerCallModelImpl.SmartCallItemJson scj = new SACallHandlerCallModelImpl.SmartCallItemJson();
        scj.setName(name);
        scj.setNumber(number);
        if(name != null&& !name.isEmpty()) {
            Log.i(TAG, "sendSmartCallItem");
            Log.d(TAG, "number = " + number + " name=" + name);
            String uJsonStringToSend = "";

            try {
                uJsonStringToSend = scj.toJSON().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "sendSmartCallItem tb response  message  size = " + uJsonStringToSend.length());

            if(!isSCSconnection()) sendString(uJsonStringToSend, false);
        }else{
            Log.i(TAG, "sendSmartCallItem name error");
        }
    }


    /**
     * Sent from the IDLE branch after a ringing or active video call was marked by low battery.
     */
    public void sendVideoEndByLowBattery(){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("REQ_CALL_END_BY_LOW_BAT");

        Log.d(TAG, "sendVideoEndByLowBattery ");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendEmergencyModeNumber tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    /**
     * Sends both outgoing and incoming HD status with the same encoding: mIsHDVoice true is sent
     * as "0" and false as "1".
     */
    public void sendHDVoiceStatusVZW(){
        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("RSP_HDVOICE_OUTGOING_STATUS");

        gcj.setExtra(String.valueOf(mIsHDVoice?0:1));


        Log.d(TAG, "sendHDVoiceStatusVZW " + mIsHDVoice);
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendHDVoiceStatusVZW tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);


        SACallHandlerCallModelImpl.GeneralCommandJson gcj1 = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj1.setCommand("RSP_HDVOICE_INCOMING_STATUS");

        gcj1.setExtra(String.valueOf(mIsHDVoice?0:1));

        Log.d(TAG, "sendHDVoiceStatusVZW2 " + mIsHDVoice);
        uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj1.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendHDVoiceStatusVZW2 tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    /**
     * Consumes the values stored by the contact-image broadcast, then nulls them; a null or empty
     * name is skipped inside sendContactName.
     */
    public void sendCoreAppsInfo(){
        sendContactName(coreAppsNumber, coreAppsName);
        sendCallerImage(SACallHandlerUtils.getImageFromCoreApps(coreAppsNumber, coreAppsImage));
        coreAppsName = null;
        coreAppsNumber = null;
        coreAppsImage = null;
    }

    /**
     * Sent only for sales codes accepted by isKorVender and not by isNAVender; the extra is always
     * "1".
     */
    public void sendHDVoiceStatus(){
        if(isNAVender()) {
            return;
        }
        if(!isKorVender()) {
            Log.d(TAG, "sendHDVoiceStatus : isKorVender == false");
            return;
        }

        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("RSP_HDVOICE_OUTGOING_STATUS");

        gcj.setExtra(String.valueOf(1));

        Log.d(TAG, "sendHDVoiceStatus " + mIsOutgoingHDVoice);
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendHDVoiceStatus tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    public void sendCNAPInfo(String incom, String active, String back){
        SACallHandlerCallModelImpl.CnapJson mcj = new SACallHandlerCallModelImpl.CnapJson();
        mcj.setIncomingName(incom);
        mcj.setActiveName(active);
        mcj.setBackgroundName(back);

        Log.d(TAG, "sendCNAPInfo start ");
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = mcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendCNAPInfo tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    public void requestCNAPInfo(){
        Log.d(TAG, "requestCNAPInfo ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ACTION_REQ_CNAP_INFO = ACTION_REQ_CNAP_INFO_FOR_M;
        } else {
            ACTION_REQ_CNAP_INFO = ACTION_REQ_CNAP_INFO_FOR_L;
        }
        Intent intent = new Intent(ACTION_REQ_CNAP_INFO);
        BroadcastHelper.sendBroadcast(mContext, intent);
    }

    private boolean isWBMode() {
        AudioManager am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        String gState = am.getParameters("wb_amr");
        Log.d(TAG, "isWBMode: " + gState);

        return gState.contains("on");
    }

    /**
     * Sent only for sales codes accepted by isKorVender and not by isNAVender; it is not queued
     * when no peer is connected.
     */
    public void sendHDVoiceIncomingStatus(){
        if(isNAVender()) {
            return;
        }
        if(!isKorVender()) {
            Log.d(TAG, "sendHDVoiceIncomingStatus : isKorVender == false");
            return;
        }
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");

        SACallHandlerCallModelImpl.GeneralCommandJson gcj = new SACallHandlerCallModelImpl.GeneralCommandJson();
        gcj.setCommand("RSP_HDVOICE_INCOMING_STATUS");

        Boolean isKTT = "KTT".equals(salesCode) || "KTC".equals(salesCode) || "KTO".equals(salesCode);
        Boolean isSKT = "SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode);
        Boolean isLGT = "LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode);
        int default_call_type = 1;
        if(isLGT) default_call_type = 0;
        int callType = 0;

        if(isSKT || isKTT || isLGT) {
            Log.d(TAG, "isKor");
            callType = Settings.System.getInt(mContext.getContentResolver(), "voicecall_type", default_call_type);
        }

        if(isLGT) {
            isWBMode();
        }

        callType = 1;

        gcj.setExtra(String.valueOf(callType));

        Log.d(TAG, "sendHDVoiceIncomingStatus " + callType);
        String uJsonStringToSend = "";

        try {
            uJsonStringToSend = gcj.toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendHDVoiceIncomingStatus tb response  message  size = " + uJsonStringToSend.length());

        if(!isSCSconnection()) sendString(uJsonStringToSend, false);
    }

    /**
     * Null until the host-manager binding connects, and again after it disconnects. bindHMService
     * treats null as not bound and starts a new bind.
     */
    private IUHostManagerInterface mIUHostManager;
    /**
     * On connect, all four cached settings are refreshed, then waiting tasks run in fixed order:
     * call flag, voicemail, missed calls, connection flush. On disconnect the binding is dropped
     * so the next bindHMService binds afresh.
     */
    private final ServiceConnection mHMServiceConn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "IU::onServiceDisconnected()");

            mIUHostManager = null;
            mContext.unbindService(mHMServiceConn);
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "IU::onServiceConnected()");
            mIUHostManager =
                    IUHostManagerInterface.Stub.asInterface(service);

            isCallEnabled = isCallEnabled();
            isNotiVoicemailEnabled = isNotiVoicemailEnabled();
            isNotiMissedcallEnabled = isNotiMissedcallEnabled();
            isNotiLimitationEnabled = isNotiLimitationEnabled();

            // Run the tasks that were waiting for the host manager binding.
            if (mCallEnabledTask != null) {
                mCallEnabledTask.action();
                mCallEnabledTask = null;
            }
            if (mVoicemailEnabledTask != null) {
                mVoicemailEnabledTask.action();
                mVoicemailEnabledTask = null;
            }
            if (mMissedcallEnabledTask != null) {
                mMissedcallEnabledTask.action();
                mMissedcallEnabledTask = null;
            }
            if (mServiceConnectionResponseTask != null) {
                mServiceConnectionResponseTask.action();
                mServiceConnectionResponseTask = null;
            }
        }
    };

    /**
     * Returns true only when already bound. Otherwise it starts a bind to the host manager in this
     * app's own package with flags 0, so no service is created by the bind, and returns false; the
     * callers' tasks then run from onServiceConnected.
     */
    private boolean bindHMService() {
        boolean connected = false;
        if (mIUHostManager == null) {
            Log.i(TAG, "bindHMService == null");
            Intent intent =
                    new Intent("com.samsung.android.hostmanager.service.IUHostManager");
            intent.setPackage(getApplicationContext().getPackageName());
            mContext.bindService(intent, mHMServiceConn, 0);
        } else
            connected = true;
        Log.d(TAG, "bindHMService connect=" + connected);
        return connected;
    }

    /**
     * Binds when not bound or when the interface is missing. mIsCHMBound stores the result of
     * bindService, not whether the connection has arrived.
     */
    private void bindCHMService() {
        Log.d(TAG, "mIsCHMBound = " + mIsCHMBound);
        if(!mIsCHMBound || mICHostManager == null) {
            Log.i(TAG, "do ICHostManager bind service");
            Intent cIntent =
                    new Intent("com.samsung.android.hostmanager.service.ICHostManager");
            cIntent.setPackage(mContext.getPackageName());
            mIsCHMBound = mContext.bindService(cIntent, mConnetionHMServiceConn, 0);
        }
    }

    /**
     * The block flag sent with missed calls comes from isPrayModeOn.
     */
    private boolean isAutoReject(String number) {

        boolean isAutoReject = false;
        boolean pray = isPrayModeOn();

        isAutoReject = pray;

        return isAutoReject;
    }
    /**
     * Reads a boolean preference from another package's context. If that package is not installed,
     * the result is false.
     */
    boolean isPrayModeOn(){
        boolean data = false;
        Context applicationContext = getApplicationContext();
        try
        {
            Context con = applicationContext.createPackageContext("com.sec.android.settings.praymodewidget", Context.CONTEXT_RESTRICTED);
            data = FileEncryptionUtils.getEncryptionContext(con).getSharedPreferences("PraymodePreference", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS).getBoolean("isPrayCallModeOn", false);
            Log.d(TAG, "Pray mode is " + data);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.toString());
        }
        return data;
    }
    /**
     * Holds the second host-manager interface used for wear-related settings and device ids; on
     * disconnect it unbinds and clears the bound flag.
     */
    private final ServiceConnection mConnetionHMServiceConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"ICHM::onServiceDisconnected()");
            mICHostManager = null;
            mContext.unbindService(mConnetionHMServiceConn);
            mIsCHMBound = false;
        }
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"ICHM::onServiceConnected()");
            mICHostManager = ICHostManagerInterface.Stub.asInterface(service);
        }
    };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Shared by both telephony managers. Each transition first does per-state work, then sends
        // a call-state message if the call began by ringing, and finally stores the new state in
        // mPrevCallState.
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.i(TAG, "onCallStateChanged " + state);
            // Only the length of the incoming number is logged, not its digits.
            int number = 0;
            if(incomingNumber != null){
                number = incomingNumber.length();
            }
            Log.i(TAG, "onCallStateChanged number: " + number);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "state CALL_STATE_IDLE");
                    wakeupLogsDB();
                    // Restores the ringer mode changed by a peer's SILENCE_RINGER and resets all
                    // per-call flags.
                    if(mMuteRequest == true) {
                        SACallHandlerUtils.returnToOriginalRingerMode(getApplicationContext());
                        mMuteRequest = false;

                    }
                    mIsOutgoingHDVoice = false;
                    mIsHDVoice = false;
                    mMuteStatus = false;
                    mIsSmartCallRequested = false;
                    mIsGetSmartCallInfo = false;

                    // A ringing or active video call marked by low battery now reports its end to
                    // peers.
                    if((mPrevCallState == TelephonyManager.CALL_STATE_RINGING
                            || mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK)
                            && mIsEndByLow){
                        Log.i(TAG, "onCallStateChanged mIsEndByLow = false;");
                        mIsEndByLow = false;
                        sendVideoEndByLowBattery();
                    }

                    // Queued call-state changes and silence-ringer commands refer to the finished
                    // call, so they are dropped before the IDLE message is sent.
                    if(mPendingString != null && !mPendingString.isEmpty()){
                        for(int i = mPendingString.size() - 1; i > -1; i--){
                            if(mPendingString.get(i) != null && mPendingString.get(i).startsWith("{\"identifier\":\"identifier_call_state_change")){
                                mPendingString.remove(i);
                            }
                        }
                    }

                    if(mPendingString != null && !mPendingString.isEmpty()){
                        for(int i = mPendingString.size() - 1; i > -1; i--){
                            if(mPendingString.get(i) != null && mPendingString.get(i).contains(SILENCE_RINGER_TO_GEAR)){
                                mPendingString.remove(i);
                            }
                        }
                    }

                    // With no peer at call end, a two-try search is started so queued messages
                    // such as missed calls can be delivered.
                    if(mConnectionsMap == null || mConnectionsMap.size() == 0){
                        Log.i(TAG, "when callstate is CALL_STATE_IDLE, connection is null");
                        mFindPeersRepeatCnt = 2;
                        findPeers();
                        if(mHandler != null){
                            mHandler.removeMessages(REQUEST_FIND_PEERS);
                            mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS,
                                    REQUEST_FIND_PEERS_REPEATE_DELAY);
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "state CALL_STATE_OFFHOOK");
                    wakeupLogsDB();
                    // A peer's silence request is undone once the call is answered.
                    if(mMuteRequest == true) {
                        SACallHandlerUtils.returnToOriginalRingerMode(getApplicationContext());
                        mMuteRequest = false;

                    }
                    // A pending ringing state is no longer useful once the call is off hook.
                    if(mPendingString != null && !mPendingString.isEmpty()){
                        for(int i = mPendingString.size() - 1; i > -1; i--){
                            if(mPendingString.get(i) != null && mPendingString.get(i).startsWith("{\"identifier\":\"identifier_call_state_change\",\"call_state_change\":\"ringing")){
                                mPendingString.remove(i);
                            }
                        }
                    }

                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    mStartedByIncominCall = true;
                    Log.d(TAG, "state CALL_STATE_RINGING");
                    // A number equal to "PRIVATE NUMBER" is replaced with an empty string before
                    // it is sent or used for lookups.
                    if(incomingNumber != null && incomingNumber.equals("PRIVATE NUMBER")){
                        incomingNumber = "";
                    }
                    // A two-try peer search starts so the ringing call can reach peers that are
                    // not connected yet.
                    if(mConnectionsMap == null || mConnectionsMap.size() == 0){
                        Log.i(TAG, "Incoming REQUEST_FIND_PEERS");
                        mFindPeersRepeatCnt = 2;
                        findPeers();
                        if(mHandler != null){
                            mHandler.removeMessages(REQUEST_FIND_PEERS);
                            mHandler.sendEmptyMessageDelayed(REQUEST_FIND_PEERS, REQUEST_FIND_PEERS_REPEATE_DELAY);
                        }
                    }
                    sendAllCallInformation(incomingNumber); // get all info about call

                    updateLastSubscriptionId(mTelephonyManager);
                    break;
                default:
                    break;
            }

            // is2ndCallIncoming is true when ringing arrives during an active call. OFFHOOK
            // messages are not queued, but other states are. Example: ringing while disconnected
            // is queued; OFFHOOK drops the queued ringing and sends nothing queued; IDLE clears
            // older state messages first, so the queue then holds only the IDLE message.
            if(mStartedByIncominCall){
                boolean is2ndCallIncoming = false;
                if(mPrevCallState == TelephonyManager.CALL_STATE_OFFHOOK){
                    Log.i(TAG, "2nd Incoming call");
                    is2ndCallIncoming = true;
                }
                String json = SACallJSONForNoModem.makeJsonforCallStateChange(state,
                        incomingNumber, is2ndCallIncoming);
                if(json != null){
                    Log.i(TAG, "send call state : " + state);
                    sendJsonString(json, !(state == TelephonyManager.CALL_STATE_OFFHOOK));
                }
            }

            // Cleared after the IDLE message has been built, so that message is still sent for
            // calls that began by ringing.
            if(state == TelephonyManager.CALL_STATE_IDLE){
                 mStartedByIncominCall = false;
            }
            mPrevCallState = state;
        }//end of onCallStateChanged

        public void onMessageWaitingIndicatorChanged(boolean mwi) {
            Log.i(TAG, "onMessageWaitingIndicatorChanged");
        }
    };//end of mPhoneStateListener

    /**
     * Sends raw JSON unless the link is an SCS connection; isPendingtoQueue decides whether it is
     * queued when no peer is connected.
     */
    public void sendJsonString(String jsonString, boolean isPendingtoQueue){
        Log.d(TAG, "sendJsonString  message  size = " + jsonString.length());
        if (!isSCSconnection()) sendString(jsonString, isPendingtoQueue);
    }

    public static String getCurrentDeviceName(){
        return currentDeviceName;
    }

    /**
     * True only when the ro.csc.sales_code system property equals one of the four listed codes.
     */
    private boolean isNAVender() {;
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        boolean isNA = false;
        if ( "VZW".equals(salesCode) || "TMB".equals(salesCode) ||
                 "SPR".equals(salesCode) || "ATT".equals(salesCode)) {
            isNA = true;
        }
        return isNA;
    }
    /**
     * True when ro.csc.sales_code is one of the three-code groups or one of the two further codes
     * listed.
     */
    private boolean isKorVender() {;
        String salesCode = SystemPropertyFactory.getAndroidSystemProperty().get("ro.csc.sales_code");
        Boolean isSKT = "SKT".equals(salesCode) || "SKC".equals(salesCode) || "SKO".equals(salesCode);
        Boolean isKTT = "KTT".equals(salesCode) || "KTC".equals(salesCode) || "KTO".equals(salesCode);
        Boolean isLGT = "LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode);
        Boolean isKorOpen = "ANY".equals(salesCode) || "KOO".equals(salesCode);
        Boolean isKOR = isSKT || isKTT || isLGT || isKorOpen;
        return isKOR;
    }
    /**
     * True if any connected socket's accessory reports transport type 16. Most senders then skip
     * sending entirely, rather than queueing.
     */
    private boolean isSCSconnection(){
        boolean val = false;
        if(mConnectionsMap != null && mConnectionsMap.size() > 0) {
            List<Integer> listConnections = new ArrayList<Integer>(mConnectionsMap.keySet());
            for(Integer s : listConnections){
                SecCallHandlerProviderConnectionHandler uHandler = mConnectionsMap.get(s);
                if(uHandler.isConnected() && uHandler.getConnectedPeerAgent().getAccessory().getTransportType() == 16){
                    val = true;
                }
                Log.i(TAG, "isSCSconnection getTransportType " + val);
            }
        }
        return val;
    }

    /**
     * Checks the number against the emergency list of the given phone or subscription id by
     * reflection. Before M it calls MultiSimManager. Any reflection failure falls back to the
     * single-argument PhoneNumberUtils check.
     */
    private boolean isEmergencyNumber(int id, String number){
        boolean isEmergency;
        try {
            if (!SACallHandlerUtils.overMos()) {
                Class<?> cClass = Class.forName("com.samsung.android.telephony.MultiSimManager");
                Method isEmergencyNumberMethod = cClass.getDeclaredMethod("isEmergencyNumber", int.class, String.class);
                isEmergencyNumberMethod.setAccessible(true);
                isEmergency = (boolean) isEmergencyNumberMethod.invoke(cClass, id, number);
            } else {
                // From M on, the per-SIM lookup is taken from PhoneNumberUtils.
                Class<?> cClass = Class.forName("android.telephony.PhoneNumberUtils");
                Method isEmergencyNumberMethod = cClass.getDeclaredMethod("isEmergencyNumber", int.class, String.class);
                isEmergencyNumberMethod.setAccessible(true);
                isEmergency = (boolean) isEmergencyNumberMethod.invoke(cClass, id, number);
            }
        }catch (Exception e){
            Log.i(TAG, "isEmergencyNumber Exception happen:" + e);
            isEmergency = PhoneNumberUtils.isEmergencyNumber(number);
        }
        return isEmergency;
    }

    /**
     * Defaults to true when the wear-settings interface is missing, and also marks it unbound so
     * bindCHMService binds again. A RemoteException keeps true.
     */
    private boolean getShowWhileWearingGear() {
        boolean bShowWhileWearingGear = true;

        if (mICHostManager == null) {
            Log.e(TAG,"mICHostManager IS NULL");
            mIsCHMBound = false;
        } else {
            try {
                String devicdId = getConnectedDeviceID();
                bShowWhileWearingGear = mICHostManager.getShowWhileWearingGear(devicdId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "bShowWhileWearingGear = " + bShowWhileWearingGear);
        }

        return bShowWhileWearingGear;

    }
    /**
     * Uses the first connected wearable id from the host; a missing binding, a remote error or an
     * empty list gives "".
     */
    private String getConnectedDeviceID() {
        String deviceID = null;
        List<String> returnID =null ;
        try {
            if (mICHostManager != null) {
                returnID = mICHostManager.getConnectedWearableDeviceID();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (returnID !=null && !returnID.isEmpty()) {
            deviceID = returnID.get(0);
        }

        if (deviceID == null) {
            deviceID = "";
        }

        Log.i(TAG, "getDeviceId = "+deviceID);

        return deviceID;
    }

    private ICHostManagerInterface mICHostManager;
    /**
     * Contact data from the last ACTION_CONTACT_ORIGINAL_IMAGE_RESULT broadcast, held until
     * sendCoreAppsInfo sends and clears it.
     */
    byte[] coreAppsImage;
    String coreAppsName;
    String coreAppsNumber;

}//end of SACallHandlerService Class
