/*
 * Parses the capability reply that lists the features the other side supports. fromJSON walks the
 * "features" array and matches each entry's "id" against four known feature names. It copies that
 * entry's fields into the matching member and skips unknown ids. Getters then expose the results,
 * with defaults for features the reply did not list.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapabilityFeatureMessage extends BaseMessage {
    private static final String FEATURES = "features";
    private static final String FEATURE_ID = "id";
    private static final String VERSION = "version";
    private static final String PLAYLIST_SEND = "musictransfer/playlistSend";
    private static final String AUTO_SEND = "musictransfer/autoSend";
    private static final String AUTO_SEND_STORAGE_LIMIT = "storageLimit";
    private static final String MANUAL_DUPLICATE_CHECK = "musictransfer/manualDuplicateCheck";
    private static final String FREE_SPACE = "musictransfer/freeSpace";
    private static final String FREESPACE = "freeSpace";

    /**
     * Integer.MIN_VALUE marks a feature the reply did not list, because any version the reply
     * gives replaces it.
     */
    private int  mPlaylistSendVersion = Integer.MIN_VALUE;
    private int  mAutoSendVersion = Integer.MIN_VALUE;
    /**
     * Acts as a floor, not just a default: fromJSON only ever raises it.
     */
    private int mAutoSendStorageLimit = 1024;
    private int mManualDuplicateCheckVersion = Integer.MIN_VALUE;

    private long mFreeSpace = 64 * 1024 * 1024;

    public CapabilityFeatureMessage(String msgId) {
        mMessageId = msgId;
    }

    public int getPlaylistSendVersion() {
        return mPlaylistSendVersion;
    }

    public int getAutoSendVersion() {
        return mAutoSendVersion;
    }

    public int getAutoSendStorageLimit() {
        return mAutoSendStorageLimit;
    }

    public int getManualDuplicateCheckVersion() {
        return mManualDuplicateCheckVersion;
    }

    public long getFreeSpace() {
        return mFreeSpace;
    }

    @Override
    public Object toJSON() throws JSONException {
        return null;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);

        JSONArray arrayData = object.getJSONArray(FEATURES);
        for (int i = 0; i < arrayData.length(); i++) {
            JSONObject featureObject = arrayData.getJSONObject(i);
            String fid = featureObject.getString(FEATURE_ID);
            if (PLAYLIST_SEND.equals(fid)) {
                // getInt throws JSONException when a listed feature lacks "version", or for
                // auto-send lacks "storageLimit". That ends the loop, and features read earlier
                // stay stored.
                mPlaylistSendVersion = featureObject.getInt(VERSION);
            } else if (AUTO_SEND.equals(fid)) {
                mAutoSendVersion = featureObject.getInt(VERSION);
                int storage = featureObject.getInt(AUTO_SEND_STORAGE_LIMIT);
                // Keeps the larger of the current limit and the reported one. A report of 512
                // leaves 1024; a report of 2048 sets 2048.
                if (mAutoSendStorageLimit < storage) {
                    mAutoSendStorageLimit = storage;
                }
            } else if (MANUAL_DUPLICATE_CHECK.equals(fid)) {
                mManualDuplicateCheckVersion = featureObject.getInt(VERSION);
            } else if (FREE_SPACE.equals(fid)) {
                mFreeSpace = featureObject.getLong(FREESPACE);
            }
        }
    }
}
