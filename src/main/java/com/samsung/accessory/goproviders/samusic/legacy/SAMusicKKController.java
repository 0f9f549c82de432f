/*
 * Relays the watch's music remote keys to the phone's player by dispatching media key events
 * through AudioManager, and answers volume broadcasts and device-name requests. Sockets registered
 * with addSocketConnection deliver raw bytes to onReceiveSAPMessage, which hands them to
 * SAPMessageManager for parsing. The manager calls back onParseReceivedSAPMessage with each
 * request and onMadeSendingSAPMessage with each reply, and each reply is written to every
 * registered socket. closeController closes the audio helper and the message manager and forgets
 * the sockets.
 */
package com.samsung.accessory.goproviders.samusic.legacy;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.samsung.accessory.goproviders.samusic.message.SAPMessageListener;
import com.samsung.accessory.goproviders.samusic.message.SAPMessageManager;
import com.samsung.accessory.goproviders.samusic.message.SAPMessageSocket;
import com.samsung.accessory.goproviders.samusic.util.SAMusicAudioManager;
import com.samsung.accessory.goproviders.samusic.util.SAMusicConstants;
import com.samsung.android.sdk.accessory.SASocket;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Music remote control before media sessions (KitKat): the watch's keys go to the playing app as
 * media key events through the AudioManager, and volume changes are reported back.
 */
public class SAMusicKKController implements SAPMessageListener, SAPMessageManager.OnHandleSAPMessageListener {
    private static final String TAG = SAMusicKKController.class.getSimpleName();

    private final AudioManager mAudioManager;
    private final SAMusicAudioManager mSAMusicAudioManager;
    private final SAPMessageManager mSAPMessageManager;
    /**
     * Copy-on-write, so sockets can be removed while a send or loss loop is iterating over the
     * list.
     */
    private final List<SAPMessageSocket> mSockets = new CopyOnWriteArrayList<>();
    /**
     * Channel of the most recently received message; every reply is sent on it.
     */
    private int mChannelId;

    public SAMusicKKController(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSAMusicAudioManager = new SAMusicAudioManager(context);
        mSAMusicAudioManager.start();
        mSAPMessageManager = new SAPMessageManager(this);
    }

    /**
     * Sockets of any other type are ignored and never receive replies.
     */
    public void addSocketConnection(SASocket socket) {
        if (socket instanceof SAPMessageSocket) {
            ((SAPMessageSocket) socket).setReceiveListener(this);
            mSockets.add((SAPMessageSocket) socket);
        }
    }

    public void handleOnStartCommand(Intent intent) {
        if (SAMusicConstants.MediaAction.ACTION_VOLUME_CHANGED.equals(intent.getAction())) {
            mSAPMessageManager.makeVolumeChangedResponseMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK,
                    mSAMusicAudioManager.getStreamVolume(), mSAMusicAudioManager.isAudioEarjack());
        }
    }

    public void closeController() {
        mSAMusicAudioManager.close();
        mSAPMessageManager.close();
        mSockets.clear();
    }

    @Override
    public void onReceiveSAPMessage(int channelId, byte[] data) {
        // Recorded before parsing, so replies produced during parsing use this channel.
        mChannelId = channelId;
        mSAPMessageManager.parseReceivedSAPMessage(data);
    }

    @Override
    public void onConnectionLost(int socketId) {
        for (SAPMessageSocket socket : mSockets) {
            // Sockets are matched by hash code, which is the id SAPMessageListener reports for a
            // lost socket.
            if (socket.hashCode() == socketId) {
                mSockets.remove(socket);
            }
        }
    }

    @Override
    public void onMadeSendingSAPMessage(JSONObject sendJsonObj) {
        for (SAPMessageSocket socket : mSockets) {
            // A failing socket is logged and skipped, so the remaining sockets still get the
            // message.
            try {
                socket.send(mChannelId, sendJsonObj.toString().getBytes());
            } catch (IOException e) {
                Log.e(TAG, "send failed: " + e);
            }
        }
    }

    @Override
    public void onParseReceivedSAPMessage(String msgId, JSONObject req) {
        if (SAMusicConstants.MUSIC_REMOTECONTROL_REQ.equals(msgId)) {
            // The key name and its press state are both looked up in the same map. The state
            // defaults to pressed when absent, and an unknown value for either drops the request
            // silently.
            Integer code = SAMusicConstants.MEDIASESSION_KEYCODE_MAP.get(req.optString(SAMusicConstants.JSON_FIELD_ACTION));
            Integer action = SAMusicConstants.MEDIASESSION_KEYCODE_MAP.get(
                    req.optString(SAMusicConstants.JSON_FIELD_STATUS, SAMusicConstants.JSON_VALUE_PRESSED));
            if (code != null && action != null) {
                long now = SystemClock.uptimeMillis();
                // Down time and event time are the same instant, and the repeat count is 0.
                mAudioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, action, code, 0));
            }
        } else if (SAMusicConstants.MUSIC_DEVICENAME_REQ.equals(msgId)) {
            mSAPMessageManager.makeDeviceNameResponseMessage(SAMusicConstants.RESULT_SUCCESS, SAMusicConstants.REASON_OK);
        }
    }
}
