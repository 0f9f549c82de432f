/*
 * Bridges accessory socket connections to one media controller chosen by the OS API level. The
 * constructor runs onCreate, which creates at most one of the three controllers and then registers
 * a receiver for the listened media actions. The receiver, onServiceConnectionResponse and
 * onStartCommand each pass work to whichever controller field is non-null, checked in the same
 * order. releaseAgent unregisters the receiver and closes the controller before the base agent is
 * released.
 */
package com.samsung.accessory.goproviders.samusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.samsung.accessory.goproviders.samusic.legacy.SAMusicJBController;
import com.samsung.accessory.goproviders.samusic.legacy.SAMusicKKController;
import com.samsung.accessory.goproviders.samusic.mediasession.SAMusicController;
import com.samsung.accessory.goproviders.samusic.message.SAPMessageSocket;
import com.samsung.accessory.goproviders.samusic.util.SAMusicConstants;
import com.samsung.accessory.goproviders.samusic.util.SAMusicDeviceHelper;
import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

public class SAMusicProviderImpl extends SAAgentV2 {
    private static final String TAG = SAMusicProviderImpl.class.getSimpleName();
    /**
     * Passed to the base agent so that accepted connections arrive as SAPMessageSocket instances.
     */
    private static final Class<SAPMessageSocket> SASOCKET_CLASS = SAPMessageSocket.class;

    private Context mContext;

    private SAMusicJBController mSAMusicJBController = null;
    private SAMusicKKController mSAMusicKKController = null;
    private SAMusicController mSAMusicController = null;
    private SAMusicBroadcastReceiver mSAMusicBroadcastReceiver;

    /**
     * Initialization runs straight from the constructor, and onCreate depends on mContext already
     * being assigned.
     */
    public SAMusicProviderImpl(Context context) {
        super(TAG, context, SASOCKET_CLASS);
        Log.d(TAG, "SAMusicProviderImpl()");

        mContext = context;

        onCreate();
    }

    /**
     * Picks a controller by API level: below KITKAT (19) the JB controller, created only when the
     * device helper check passes; 19 and 20 the KK controller; 21 and above SAMusicController. For
     * example, SDK 20 gets the KK controller. When the pre-KitKat check fails, no controller
     * exists, but the receiver is still registered and later dispatches only log an error.
     */
    private void onCreate() {
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.d(TAG, "onCreate(): OS version - " + sdkVersion);

        if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            if (SAMusicDeviceHelper.isSamsungMobile()) {
                mSAMusicJBController = new SAMusicJBController(mContext);
            } else {
                Log.e(TAG, "onCreate(): not samsung device.");
            }
        } else if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            mSAMusicKKController = new SAMusicKKController(mContext);
        } else {
            mSAMusicController = new SAMusicController(mContext);
        }

        initBroadcastReceiver();
    }

    /**
     * The null check keeps registration to one receiver, and onDestroy clears the field after
     * unregistering.
     */
    private void initBroadcastReceiver() {
        if (mSAMusicBroadcastReceiver == null) {
            Log.d(TAG, "initBroadcastReceiver()");

            IntentFilter intentFilter = new IntentFilter();
            for (String action : SAMusicConstants.MediaAction.LISTEN_ACTIONS) {
                intentFilter.addAction(action);
            }

            mSAMusicBroadcastReceiver = new SAMusicBroadcastReceiver();
            mContext.registerReceiver(mSAMusicBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void releaseAgent() {
        // Teardown runs before super.releaseAgent so that the receiver and controllers are closed
        // while the agent still exists.
        onDestroy();

        Log.d(TAG, "releaseAgent()");
        super.releaseAgent();
    }

    private void onDestroy() {
        // Each field is nulled after it is closed, so a second call skips the parts already
        // released.
        if (mSAMusicBroadcastReceiver != null) {
            mContext.unregisterReceiver(mSAMusicBroadcastReceiver);
            mSAMusicBroadcastReceiver = null;
        }

        if (mSAMusicJBController != null) {
            mSAMusicJBController.closeController();
            mSAMusicJBController = null;
        }
        if (mSAMusicKKController != null) {
            mSAMusicKKController.closeController();
            mSAMusicKKController = null;
        }
        if (mSAMusicController != null) {
            mSAMusicController.closeController();
            mSAMusicController = null;
        }

        Log.d(TAG, "onDestroy()");
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        Log.d(TAG, "onFindPeerAgentsResponse(): result = " + result + ", peerAgent count: " + (peerAgents == null ? null : peerAgents.length));
        // Only the first peer is connected to, and a null or empty array does nothing.
        if (peerAgents != null && peerAgents.length > 0) {
            requestServiceConnection(peerAgents[0]);
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
        Log.d(TAG, "onServiceConnectionRequested()");
        // While the user is still locked, the request is neither accepted nor rejected.
        if (!FileEncryptionUtils.isUserUnlocked(mContext)) {
            Log.d(TAG, "onServiceConnectionRequested - directboot : just return. do nothing");
            return;
        }
        if (peerAgent != null) {
            acceptServiceConnectionRequest(peerAgent);
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        Log.d(TAG, "onServiceConnectionResponse result = " + result);
        // Only result 0 counts as success, and other results are only logged. The media-session
        // controller sets up its session handling before it is given the socket.
        if (result == 0) {
            if (mSAMusicJBController != null) {
                mSAMusicJBController.addSocketConnection(socket);
            } else if (mSAMusicKKController != null) {
                mSAMusicKKController.addSocketConnection(socket);
            } else if (mSAMusicController != null) {
                mSAMusicController.handleMediaSessionInitialization();
                mSAMusicController.addSocketConnection(socket);
            } else {
                Log.e(TAG, "onServiceConnectionResponse(): there is no controller");
            }
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorString, int errorCode) {
        Log.e(TAG, "onError(" + errorString + ", " + errorCode + ")");
        super.onError(peerAgent, errorString, errorCode);
    }

    private void onStartCommand(Intent intent) {
        // A null intent is dropped. Otherwise the intent goes to the one controller onCreate
        // created.
        if (intent != null) {
            if (mSAMusicJBController != null) {
                mSAMusicJBController.handleOnStartCommand(intent);
            } else if (mSAMusicKKController != null) {
                mSAMusicKKController.handleOnStartCommand(intent);
            } else if (mSAMusicController != null) {
                mSAMusicController.handleOnStartCommand(intent);
            } else {
                Log.e(TAG, "onStartCommand(): there is no controller");
            }
        }
    }

    private final class SAMusicBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already restricts delivery to these actions, and this check guards the
            // handler itself against any other action.
            if (!SAMusicConstants.MediaAction.LISTEN_ACTIONS.contains(action)) {
                return;
            }

            // Volume changes are only handled for the music stream.
            if (!"android.media.VOLUME_CHANGED_ACTION".equals(action) ||
                    intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                // For example, a volume change whose stream extra is missing reads as -1 and is
                // dropped. Any other listed action is forwarded without looking at extras.
                onStartCommand(intent);
            }
        }
    }
}
