/*
 * Converts between raw message bytes and JSON objects for a music protocol. Incoming bytes are
 * decoded with the platform default charset, parsed, and handed to the listener together with
 * their "msgId". Each outgoing builder fills a new JSONObject with a common header (msgId, result,
 * reason, optional appId) through makeCommonResponseMessage, adds its own payload, and passes the
 * object to onMadeSendingSAPMessage. The two ...String variants return the JSON text instead. On a
 * JSONException the stack trace is printed and that message is dropped, so the listener is not
 * called.
 */
package com.samsung.accessory.goproviders.samusic.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.goproviders.samusic.util.SAMusicConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAPMessageManager {
    private static final String TAG = SAPMessageManager.class.getSimpleName();

    /**
     * The only state. Parsing and every sending builder call it, so it must be non-null.
     */
    private OnHandleSAPMessageListener mOnHandleSAPMessageListener;

    public SAPMessageManager(OnHandleSAPMessageListener listener) {
        Log.d(TAG, "SAPMessageManager()");
        mOnHandleSAPMessageListener = listener;
    }

    /**
     * Has no resources to release and does nothing.
     */
    public void close() {
    }

    public interface OnHandleSAPMessageListener {
        void onMadeSendingSAPMessage(JSONObject sendJsonObj);
        void onParseReceivedSAPMessage(String msgId, JSONObject receiveJsonObj);
    }

    public void parseReceivedSAPMessage(byte[] message) {
        // Decoded with the platform default charset.
        String msgReceived = new String(message);

        try {
            JSONObject objReceived = new JSONObject(msgReceived);
            // getString throws if "msgId" is missing or null; the catch below then drops the
            // message without notifying the listener.
            String msgIdReceived = objReceived.getString("msgId");

            mOnHandleSAPMessageListener.onParseReceivedSAPMessage(msgIdReceived, objReceived);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the caller's object. appId is added only when it is non-empty, and result is
     * always present (as "" when empty or null). A JSONException here is printed and the caller
     * carries on with a partly filled object.
     */
    private void makeCommonResponseMessage(JSONObject objSend, String msgIdSend, String result, int reason, @Nullable String appId) throws JSONException {
        try {
            if (!TextUtils.isEmpty(appId)) {
                objSend.put("appId", appId);
            }

            objSend.put("msgId", msgIdSend);

            if (!TextUtils.isEmpty(result)) {
                objSend.put("result", result);
            } else {
                objSend.put("result", "");
            }
            objSend.put("reason", reason);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header-only reply under "music-devicename-rsp".
     */
    public void makeDeviceNameResponseMessage(String result, int reason) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-devicename-rsp", result, reason, null);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the three state values under "distinct-state", "warning-volumemax-state" and
     * "volumemax-state".
     */
    public void makeCapabilityFeatureResponseMessage(String result, int reason, String state, int warningNo, int noLimit) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "capability-feature-rsp", result, reason, null);

            objSend.put("distinct-state", state);
            objSend.put("warning-volumemax-state", warningNo);
            objSend.put("volumemax-state", noLimit);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header-only reply under "music-checkinginstallation-rsp".
     */
    public void makeCheckingInstallationResponseMessage(String result, int reason) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-checkinginstallation-rsp", result, reason, null);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * appList must be non-null. "count" is the map size, and each entry becomes {appId: key,
     * appName: value} in the map's iteration order. Example: a two-entry map gives count 2 and a
     * list of two objects.
     */
    public void makeAppListResponseMessage(String result, int reason, Map<String, String> appList) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-applist-rsp", result, reason, null);
            objSend.put("count", appList.size());

            JSONArray arrApp = new JSONArray();
            for (Map.Entry<String, String> app : appList.entrySet()) {
                JSONObject objApp = new JSONObject();
                objApp.put("appId", app.getKey());
                objApp.put("appName", app.getValue());
                arrApp.put(objApp);
            }
            objSend.put("list", arrApp);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null queue is still sent, with count 0 and an empty list; appName is added only when
     * non-empty.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void makeQueueChangedIndMessage(String result, int reason,
                                            @Nullable String appId, @Nullable String appName, @Nullable List<MediaSession.QueueItem> queue) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-queuechanged-ind", result, reason, appId);

            if (!TextUtils.isEmpty(appName)) {
                objSend.put("appName", appName);
            }

            objSend.put("count", queue == null ? 0 : queue.size());

            JSONArray arrQueue = new JSONArray();
            if (queue != null) {
                for (MediaSession.QueueItem queueItem : queue) {
                    JSONObject objItem = new JSONObject();

                    // Each item maps its description title to "title" and its subtitle to
                    // "artist", and sends the numeric queue ID as a string.
                    MediaDescription desc = queueItem.getDescription();
                    objItem.put("title", desc.getTitle());
                    objItem.put("artist", desc.getSubtitle());
                    objItem.put("queueID", String.valueOf(queueItem.getQueueId()));

                    arrQueue.put(objItem);
                }
            }
            objSend.put("list", arrQueue);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null metadata argument is replaced by empty metadata, so the string and bitmap reads below
     * return null and the long reads return 0.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void makeMediaChangedIndMessage(String result, int reason,
                                           @Nullable String appId, @NonNull MediaMetadata metadata) {
        if (metadata == null) {
            metadata = new MediaMetadata.Builder().build();
        }

        // index stays -1 unless the metadata carries that queue-position key. audioId is always
        // null in this overload.
        long index = -1;
        String audioId = null;

        if (metadata.containsKey("com.google.android.music.mediasession.METADATA_KEY_QUEUE_POSITION")) {
            index = metadata.getLong("com.google.android.music.mediasession.METADATA_KEY_QUEUE_POSITION");
        }

        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        String album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);

        String image = null;

        // Album art is preferred, with the general art bitmap as the fallback.
        Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (bitmap == null) {
            bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        }
        if (bitmap != null) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // The bitmap is scaled to 320x320 whatever its aspect ratio, compressed as JPEG at
                // quality 50, and Base64-encoded without line breaks. image stays null when there
                // is no bitmap.
                Bitmap bitmapResize = Bitmap.createScaledBitmap(bitmap, 320, 320, true);

                bitmapResize.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] bitmapBytes = baos.toByteArray();

                if (bitmapBytes != null) {
                    image = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                }

            } catch (IOException e) {
                Log.e(TAG, "Encode bitmap failed", e);
            }
        }

        // These stay null in this overload. Android's JSONObject.put with a null value removes the
        // key, so they, and any missing title, artist or album, are left out of the message.
        String albumArt = null;
        String artistId = null;
        String albumId = null;
        String favoriteStatus = null;
        String playState = null;

        // 0 when the metadata has no duration.
        long duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);

        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-mediachanged-ind", result, reason, appId);

            // The index is sent as a string, for example "-1" when no queue position was found.
            objSend.put("index", String.valueOf(index));
            objSend.put("audioId", audioId);
            objSend.put("title", title);
            objSend.put("artist", artist);
            objSend.put("album", album);
            objSend.put("duration", duration);
            objSend.put("image", image); // Base64 String
            objSend.put("albumArt", albumArt);
            objSend.put("artistId", artistId);
            objSend.put("albumId", albumId);
            objSend.put("favoriteStatus", favoriteStatus);
            objSend.put("playstatus", playState);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same keys as the metadata overload, but every value comes from the AudioStructure, which
     * must be non-null. Null fields are left out as above.
     */
    public void makeMediaChangedIndMessage(String result, int reason, @Nullable String appId, SAMusicConstants.AudioStructure audio) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-mediachanged-ind", result, reason, appId);

            objSend.put("index", audio.mIndex);
            objSend.put("audioId", audio.mId);
            objSend.put("title", audio.mTitle);
            objSend.put("artist", audio.mArtist);
            objSend.put("album", audio.mAlbum);
            objSend.put("duration", audio.mDuration);

            objSend.put("image", audio.mImage);
            objSend.put("albumArt", audio.mAlbumArtPath);

            objSend.put("artistId", audio.mArtistId);
            objSend.put("albumId", audio.mAlbumId);

            objSend.put("favoriteStatus", audio.mFavorite);
            objSend.put("playstatus", audio.mPlaying);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same fields as the AudioStructure overload but returns the JSON text instead of
     * calling the listener. It returns null on a JSONException.
     */
    public String makeMediaChangedIndMessageString(String result, int reason, @Nullable String appId, SAMusicConstants.AudioStructure audio) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-mediachanged-ind", result, reason, appId);

            objSend.put("index", audio.mIndex);
            objSend.put("audioId", audio.mId);
            objSend.put("title", audio.mTitle);
            objSend.put("artist", audio.mArtist);
            objSend.put("album", audio.mAlbum);
            objSend.put("image", audio.mImage);
            objSend.put("albumArt", audio.mAlbumArtPath);
            objSend.put("duration", audio.mDuration);

            objSend.put("artistId", audio.mArtistId);
            objSend.put("albumId", audio.mAlbumId);

            objSend.put("favoriteStatus", audio.mFavorite);
            objSend.put("playstatus", audio.mPlaying);

            return objSend.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Header-only reply under "music-setattribute-rsp".
     */
    public void makeSetAttributeResponseMessage(String result, int reason) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-setattribute-rsp", result, reason, null);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * repeat and shuffle are sent as given; volume is an int, and the earjack flag a boolean.
     */
    public void makeGetAttributeResponseMessage(String result, int reason, String repeat, String shuffle, int volume, boolean isEarjack) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-getattribute-rsp", result, reason, null);

            objSend.put("repeat", repeat);
            objSend.put("shuffle", shuffle);
            objSend.put("volume", volume);
            objSend.put("earjack", isEarjack);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header-only reply under "music-setsoundpath-rsp".
     */
    public void makeSetSoundPathResponseMessage(String result, int reason) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-setsoundpath-rsp", result, reason, null);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null soundPath is left out of the message.
     */
    public void makeGetSoundPathResponseMessage(String result, int reason, String soundPath) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-getsoundpath-rsp", result, reason, null);

            objSend.put("soundPath", soundPath);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the boolean under "remoteInitexec".
     */
    public void makeRemoteInitExecResponseMessage(String result, int reason, boolean isRemoteInit) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-remoteinitexec-rsp", result, reason, null);

            objSend.put("remoteInitexec", isRemoteInit);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the volume together with the connection flag under "earjack", the same key the
     * get-attribute reply uses.
     */
    public void makeVolumeChangedResponseMessage(String result, int reason, int volume, boolean isConnected) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-volumechange-rsp", result, reason, null);

            objSend.put("volume", volume);
            objSend.put("earjack", isConnected);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * timestamp is sent under "position"; appId is included only when non-empty.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void makePlayStateChangeResponseMessage(String result, int reason, String appId, int playstate, long timestamp) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-playstatechange-rsp", result, reason, appId);

            objSend.put("playstate", playstate);
            objSend.put("position", timestamp);

            mOnHandleSAPMessageListener.onMadeSendingSAPMessage(objSend);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message as makePlayStateChangeResponseMessage, except that "position" is always 0 and
     * the JSON text is returned instead of being handed to the listener. It returns null on a
     * JSONException.
     */
    public String makePlayStateChangeResponseMessageString(String result, int reason, String appId, int playstate) {
        try {
            JSONObject objSend = new JSONObject();

            makeCommonResponseMessage(objSend, "music-playstatechange-rsp", result, reason, appId);

            objSend.put("playstate", playstate);
            objSend.put("position", 0);

            return objSend.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
