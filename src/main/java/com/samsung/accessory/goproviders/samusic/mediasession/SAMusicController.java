/*
 * Connects the watch's music protocol to the phone's active media session. Sockets feed raw bytes
 * to onReceiveSAPMessage, SAPMessageManager parses them into onParseReceivedSAPMessage calls, and
 * every reply it builds comes back through onMadeSendingSAPMessage to be written to all registered
 * sockets. The first controller in the active-session list is treated as the active one: it
 * carries this class's callback and SAMediaEventCommander's, and each change is pushed to the
 * commander and to SAMediaAppsManager. SAPMessageAllowedHandler gates unsolicited media-changed
 * messages, and handleMediaSessionInitialization must run before any session change is seen.
 */
package com.samsung.accessory.goproviders.samusic.mediasession;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.samsung.accessory.goproviders.samusic.message.SAPMessageAllowedHandler;
import com.samsung.accessory.goproviders.samusic.message.SAPMessageListener;
import com.samsung.accessory.goproviders.samusic.message.SAPMessageManager;
import com.samsung.accessory.goproviders.samusic.message.SAPMessageSocket;
import com.samsung.accessory.goproviders.samusic.util.SAMusicAudioManager;
import com.samsung.accessory.goproviders.samusic.util.SAMusicConstants;
import com.samsung.accessory.goproviders.sanotificationservice.eventhandler.NotificationListener;
import com.samsung.android.sdk.accessory.SASocket;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Music remote control over the phone's active media session: the watch's requests (keys, volume,
 * attributes, sound path, app list and selection, queue, device name) are carried out on the
 * active session or the target app, and the session's changes (media, play state, queue, volume)
 * are sent back to the watch.
 */
public class SAMusicController implements SAPMessageListener, SAPMessageManager.OnHandleSAPMessageListener,
        SAMediaAppResponseListener, SAPMessageAllowedHandler.OnAllowedOnMediaChangedIndListener {
    private static final String TAG = SAMusicController.class.getSimpleName();

    /** Told when the set of active media sessions changes, with the one now on top. */
    public interface ActiveSessionsChangedListener {
        void onActiveSessionsChanged(MediaController activeController, List<MediaController> controllers);
    }

    private final Context mContext;
    /**
     * Main-looper handler, shared with the helpers and used for session and controller callbacks.
     */
    private final Handler mHandler;
    private final SAPMessageManager mSAPMessageManager;
    private final SAMediaAppsManager mSAMediaAppsManager;
    private final SAMediaEventCommander mSAMediaEventCommander;
    private final SAPMessageAllowedHandler mSAPMessageAllowedHandler;
    private final SAMusicAudioManager mSAMusicAudioManager;
    private final List<SAPMessageSocket> mSockets = new CopyOnWriteArrayList<>();
    /**
     * Notified in insertion order after every active-session change: the event commander first,
     * then the apps manager.
     */
    private final List<ActiveSessionsChangedListener> mSessionListeners = new ArrayList<>();

    private MediaSessionManager mMediaSessionManager;
    /**
     * Head of the last active-session list, or null when none is active; the callbacks are
     * registered only on it.
     */
    private MediaController mActiveController;
    private List<MediaController> mActiveControllers = new ArrayList<>();
    /**
     * Channel of the last received message, reused for every outgoing message.
     */
    private int mChannelId;

    public SAMusicController(Context context) {
        Log.d(TAG, "SAMusicController()");
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mSAPMessageManager = new SAPMessageManager(this);
        // mAppListChangedListener is already set here, because instance field initializers run
        // before the constructor body regardless of where they appear in the class.
        mSAMediaAppsManager = new SAMediaAppsManager(context, mAppListChangedListener);
        mSAMediaEventCommander = new SAMediaEventCommander(context, mHandler, this);
        mSAPMessageAllowedHandler = new SAPMessageAllowedHandler(context, mHandler, this);
        mSAMusicAudioManager = new SAMusicAudioManager(context);
        mSAMusicAudioManager.start();
        mSessionListeners.add(mSAMediaEventCommander);
        mSessionListeners.add(mSAMediaAppsManager);
    }

    /** Reads the active sessions (the app's notification listener must be enabled for that). */
    public void handleMediaSessionInitialization() {
        // Runs once: later calls return early once the session manager is set. A failed attempt
        // clears the manager again, so the next call can retry.
        if (mMediaSessionManager != null) {
            return;
        }
        mMediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
        ComponentName listener = new ComponentName(mContext, NotificationListener.class);
        try {
            // Registering the listener and reading the sessions both require this app's
            // notification listener to be enabled; otherwise they throw SecurityException.
            mMediaSessionManager.addOnActiveSessionsChangedListener(mSessionsChangedListener, listener, mHandler);
            updateActiveSessions(mMediaSessionManager.getActiveSessions(listener));
        } catch (SecurityException e) {
            Log.e(TAG, "handleMediaSessionInitialization(): notification listener not enabled");
            mMediaSessionManager = null;
        }
        // The helpers are reset even after a failure, using whatever session state is current,
        // which is empty if nothing has been read yet.
        mSAMediaAppsManager.resetSAMediaAppsManager(mActiveControllers, mActiveController);
        mSAMediaEventCommander.resetSAMediaEventCommander(mActiveController);
    }

    private final MediaSessionManager.OnActiveSessionsChangedListener mSessionsChangedListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    updateActiveSessions(controllers);
                }
            };

    private void updateActiveSessions(List<MediaController> controllers) {
        // Only the first controller in the list counts as active; a null or empty list leaves
        // none.
        MediaController newActive = (controllers == null || controllers.isEmpty()) ? null : controllers.get(0);
        // Both callbacks come off the old controller before the swap, so it stops reporting once
        // it is no longer on top.
        if (mActiveController != null) {
            mActiveController.unregisterCallback(mSessionCallback);
            mActiveController.unregisterCallback(mSAMediaEventCommander.getMediaControllerCallbacks());
        }
        // A null list is stored as an empty one, so readers of this field never see null.
        mActiveControllers = controllers == null ? new ArrayList<MediaController>() : controllers;
        mActiveController = newActive;
        if (newActive != null) {
            newActive.registerCallback(mSessionCallback, mHandler);
            newActive.registerCallback(mSAMediaEventCommander.getMediaControllerCallbacks(), mHandler);
            // The apps manager follows the new active controller as its target app.
            mSAMediaAppsManager.changeTargetAppByActiveController(newActive);
        }
        for (ActiveSessionsChangedListener listener : mSessionListeners) {
            listener.onActiveSessionsChanged(newActive, mActiveControllers);
        }
    }

    private final MediaController.Callback mSessionCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            sendPlayState();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            // Metadata changes reach the watch only while the allowed handler permits
            // media-changed messages.
            if (mSAPMessageAllowedHandler.isAllowed()) {
                sendMediaChanged();
            }
        }

        @Override
        public void onQueueChanged(List<android.media.session.MediaSession.QueueItem> queue) {
            // The new queue goes out tagged with the current target app and its name.
            mSAPMessageManager.makeQueueChangedIndMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK,
                    mSAMediaAppsManager.getTargetApp(), mSAMediaAppsManager.getTargetAppName(), queue);
        }
    };

    public void addSocketConnection(SASocket socket) {
        if (socket instanceof SAPMessageSocket) {
            // Only SAPMessageSocket instances are kept, and they deliver incoming bytes to
            // onReceiveSAPMessage.
            SAPMessageSocket messageSocket = (SAPMessageSocket) socket;
            messageSocket.setReceiveListener(this);
            mSockets.add(messageSocket);
            Log.d(TAG, "addSocketConnection(): " + mSockets.size());
        }
    }

    /** Media broadcasts relayed by the agent: volume and headset changes, and players' own. */
    public void handleOnStartCommand(Intent intent) {
        String action = intent.getAction();
        // Volume broadcasts and Bluetooth A2DP connection changes both answer with the current
        // stream volume and earjack state.
        if (SAMusicConstants.MediaAction.ACTION_VOLUME_CHANGED.equals(action)
                || android.bluetooth.BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            mSAPMessageManager.makeVolumeChangedResponseMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK,
                    mSAMusicAudioManager.getStreamVolume(), mSAMusicAudioManager.isAudioEarjack());
        } else if (mActiveController != null && mSAPMessageAllowedHandler.isAllowed()) {
            sendMediaChanged();
        }
    }

    public void closeController() {
        Log.d(TAG, "closeController()");
        // Teardown unhooks the session callbacks first, then closes the helpers and forgets the
        // sockets.
        if (mMediaSessionManager != null) {
            mMediaSessionManager.removeOnActiveSessionsChangedListener(mSessionsChangedListener);
        }
        if (mActiveController != null) {
            mActiveController.unregisterCallback(mSessionCallback);
            mActiveController.unregisterCallback(mSAMediaEventCommander.getMediaControllerCallbacks());
        }
        mSAPMessageAllowedHandler.close();
        mSAMusicAudioManager.close();
        mSAPMessageManager.close();
        mSockets.clear();
    }

    @Override
    public void onReceiveSAPMessage(int channelId, byte[] data) {
        // Recorded before parsing, so replies produced while parsing go out on this channel.
        mChannelId = channelId;
        mSAPMessageManager.parseReceivedSAPMessage(data);
    }

    @Override
    public void onConnectionLost(int socketId) {
        for (SAPMessageSocket socket : mSockets) {
            // Sockets are matched by hash code; the copy-on-write list tolerates removal inside
            // this loop.
            if (socket.hashCode() == socketId) {
                mSockets.remove(socket);
            }
        }
        Log.d(TAG, "onConnectionLost(): " + mSockets.size() + " left");
    }

    @Override
    public void onMadeSendingSAPMessage(JSONObject sendJsonObj) {
        // Serialized once, and the same bytes are written to each socket; a failing socket is
        // logged and the rest still receive the message.
        byte[] bytes = sendJsonObj.toString().getBytes();
        for (SAPMessageSocket socket : mSockets) {
            try {
                socket.send(mChannelId, bytes);
            } catch (IOException e) {
                Log.e(TAG, "send failed: " + e);
            }
        }
    }

    @Override
    public void onParseReceivedSAPMessage(String msgId, JSONObject req) {
        Log.d(TAG, "onParseReceivedSAPMessage(" + msgId + ")");
        String ok = SAMusicConstants.RESULT_SUCCESS;
        int reason = SAMusicConstants.REASON_OK;
        // Replies built here use RESULT_SUCCESS and REASON_OK unless a setter fails; unknown ids
        // are only logged.
        switch (msgId) {
            case SAMusicConstants.MUSIC_REMOTECONTROL_REQ:
                handleRemoteControl(req);
                break;
            case SAMusicConstants.MUSIC_MEDIACHANGED_REQ:
                // A media-changed request also tells the allowed handler that such messages are
                // wanted, passing the request's timeout or 0 when absent. It then sends the
                // current media and play state right away.
                mSAPMessageAllowedHandler.receiveMediaChangedRequestMessage(true, req.optInt(SAMusicConstants.JSON_FIELD_TIMEOUT, 0));
                sendMediaChanged();
                sendPlayState();
                break;
            case SAMusicConstants.MUSIC_GETATTRIBUTE_REQ:
                // Attributes are answered with fixed repeat-off and off values plus the live
                // volume and earjack state.
                mSAPMessageManager.makeGetAttributeResponseMessage(ok, reason, SAMusicConstants.JSON_VALUE_REPEAT_OFF,
                        SAMusicConstants.JSON_VALUE_OFF, mSAMusicAudioManager.getStreamVolume(), mSAMusicAudioManager.isAudioEarjack());
                break;
            case SAMusicConstants.MUSIC_SETATTRIBUTE_REQ: {
                // A missing mute or volume field is passed as the no-change marker. A false result
                // turns the reply into RESULT_FAIL, while the reason stays REASON_OK.
                boolean set = mSAMusicAudioManager.setMuteAndVolume(req.optString(SAMusicConstants.JSON_FIELD_MUTE, SAMusicConstants.JSON_VALUE_NO_CHANGE),
                        req.optString(SAMusicConstants.JSON_FIELD_VOLUME, SAMusicConstants.JSON_VALUE_NO_CHANGE));
                mSAPMessageManager.makeSetAttributeResponseMessage(set ? ok : SAMusicConstants.RESULT_FAIL, reason);
                break;
            }
            case SAMusicConstants.MUSIC_GETSOUNDPATH_REQ:
                mSAPMessageManager.makeGetSoundPathResponseMessage(ok, reason, mSAMusicAudioManager.getSoundPath());
                break;
            case SAMusicConstants.MUSIC_SETSOUNDPATH_REQ: {
                boolean set = mSAMusicAudioManager.setSoundPath(req.optString(SAMusicConstants.JSON_FIELD_SOUNDPATH));
                mSAPMessageManager.makeSetSoundPathResponseMessage(set ? ok : SAMusicConstants.RESULT_FAIL, reason);
                break;
            }
            case SAMusicConstants.MUSIC_APPLIST_REQ:
                // No reply is built here; the current session list is handed to the apps manager.
                mSAMediaAppsManager.getMediaAppList(mActiveControllers);
                break;
            case SAMusicConstants.MUSIC_APPSELECT_REQ:
                // Media info is resent only when the apps manager accepts the switch.
                if (mSAMediaAppsManager.changeTargetAppByAppId(req.optString(SAMusicConstants.JSON_FIELD_APP_ID))) {
                    sendMediaChanged();
                }
                break;
            case SAMusicConstants.MUSIC_CHECKINGINSTALLATION_REQ:
                mSAPMessageManager.makeCheckingInstallationResponseMessage(
                        mSAMediaAppsManager.isSamsungMediaAppInstalled() ? ok : SAMusicConstants.RESULT_FAIL, reason);
                break;
            case SAMusicConstants.MUSIC_QUEUE_REQ:
                // A queue request is answered with the active session's queue, or null when no
                // session is active.
                mSAPMessageManager.makeQueueChangedIndMessage(ok, reason, mSAMediaAppsManager.getTargetApp(),
                        mSAMediaAppsManager.getTargetAppName(), mActiveController == null ? null : mActiveController.getQueue());
                break;
            case SAMusicConstants.MUSIC_QUEUEITEMSELECTED_REQ:
                if (mActiveController != null) {
                    try {
                        // The queue id arrives as a string. A missing id reads as empty and, like
                        // any non-numeric value, fails parsing and is only logged.
                        mActiveController.getTransportControls().skipToQueueItem(
                                Long.parseLong(req.optString(SAMusicConstants.JSON_FIELD_QUEUE_ID)));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "bad queue id");
                    }
                }
                break;
            case SAMusicConstants.MUSIC_DEVICENAME_REQ:
                mSAPMessageManager.makeDeviceNameResponseMessage(ok, reason);
                break;
            case SAMusicConstants.MUSIC_CAPABILITY_FEATURE_IND:
                // Capabilities are answered with the on value, the earjack warning maximum volume
                // and the stream's maximum volume.
                mSAPMessageManager.makeCapabilityFeatureResponseMessage(ok, reason, SAMusicConstants.JSON_VALUE_ON,
                        mSAMusicAudioManager.getEarjackWarningVolumeMax(), mSAMusicAudioManager.getStreamMaxVolume());
                break;
            default:
                Log.e(TAG, "unknown msgId " + msgId);
                break;
        }
    }

    /** "music-remotecontrol-req": a key ("action") pressed or released ("status"), or volume up/down. */
    private void handleRemoteControl(JSONObject req) {
        String key = req.optString(SAMusicConstants.JSON_FIELD_ACTION);
        String status = req.optString(SAMusicConstants.JSON_FIELD_STATUS, SAMusicConstants.JSON_VALUE_PRESSED);
        // Volume keys never reach the media app. A press adjusts the stream up or down and reports
        // the new volume, and a release is ignored.
        if (SAMusicConstants.JSON_VALUE_UP.equals(key) || SAMusicConstants.JSON_VALUE_DOWN.equals(key)) {
            if (SAMusicConstants.JSON_VALUE_PRESSED.equals(status)) {
                mSAMusicAudioManager.adjustStreamVolume(SAMusicConstants.JSON_VALUE_UP.equals(key)
                        ? android.media.AudioManager.ADJUST_RAISE : android.media.AudioManager.ADJUST_LOWER);
                mSAPMessageManager.makeVolumeChangedResponseMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK,
                        mSAMusicAudioManager.getStreamVolume(), mSAMusicAudioManager.isAudioEarjack());
            }
            return;
        }
        // The key name gives the key code and the status gives the key action, both from the same
        // table; if either is missing, the request stops here.
        Integer code = SAMusicConstants.MEDIASESSION_KEYCODE_MAP.get(key);
        Integer action = SAMusicConstants.MEDIASESSION_KEYCODE_MAP.get(status);
        if (code == null || action == null) {
            Log.e(TAG, "handleRemoteControl(): unknown key " + key + "/" + status);
            return;
        }
        String target = mSAMediaAppsManager.getTargetApp();
        // With no chosen target app, the event goes to the active session's package.
        if (TextUtils.isEmpty(target) && mActiveController != null) {
            target = mActiveController.getPackageName();
        }
        // The last argument is true only for a key-up action.
        mSAMediaEventCommander.sendMediaEvent(target, action, code, action == KeyEvent.ACTION_UP);
    }

    private void sendMediaChanged() {
        // With no active session, the message carries null metadata.
        MediaMetadata metadata = mActiveController == null ? null : mActiveController.getMetadata();
        mSAPMessageManager.makeMediaChangedIndMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK,
                mSAMediaAppsManager.getTargetApp(), metadata);
    }

    private void sendPlayState() {
        PlaybackState state = mActiveController == null ? null : mActiveController.getPlaybackState();
        // With no session or no state, the watch gets STATE_NONE at position 0.
        mSAPMessageManager.makePlayStateChangeResponseMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK,
                mSAMediaAppsManager.getTargetApp(), state == null ? PlaybackState.STATE_NONE : state.getState(),
                state == null ? 0 : state.getPosition());
    }

    @Override
    public void onMediaAppChangedOnWaitingResponse(String newAppId) {
        // When another app took over during a pending key event, it becomes the target and its
        // media is sent without consulting the allowed handler.
        mSAMediaAppsManager.changeTargetAppByAppId(newAppId);
        sendMediaChanged();
    }

    @Override
    public void onNoResponseFromMediaApp(String appId) {
        Log.d(TAG, "onNoResponseFromMediaApp(" + appId + ")");
        // The current play state is resent after a key event went unanswered.
        sendPlayState();
    }

    /** The media apps the watch can choose from changed, or were asked for. */
    private final SAMediaAppsManager.OnMediaAppListChangedListener mAppListChangedListener =
            new SAMediaAppsManager.OnMediaAppListChangedListener() {
                @Override
                public void onMediaAppListChanged(Map<String, String> appList) {
                    // Each list the apps manager reports is sent as an app-list reply.
                    mSAPMessageManager.makeAppListResponseMessage(SAMusicConstants.RESULT_SUCCESS,
                            SAMusicConstants.REASON_OK, appList);
                }
            };

    @Override
    public void onAllowedOnMediaChangedInd() {
        // When the allowed handler signals, the current media is sent at once.
        sendMediaChanged();
    }
}
