/*
 * Holds the reply to a manual start: a list of tracks plus a send delay. The two-argument
 * constructor copies the given tracks into a new list, which toJSON serializes through
 * MessageUtils.JSONTrack. fromJSON rebuilds the list from the "list" array and reads "sendDelay".
 * getDuplicatedTrackList returns the object's own list, not a copy.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Track;
import com.samsung.accessory.goproviders.samusictransfer.utils.MessageUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualStartMessage extends BaseMessage {

    private static final String TAG = ManualStartMessage.class.getSimpleName();

    private static final String LIST = "list";
    private static final String SEND_DELAY = "sendDelay";

    private List<Track> mTrackList;

    private long mSendDelayMillis;

    public ManualStartMessage() {
        mMessageId = "musictransfer-manual-start-rsp";
    }

    /**
     * A null list gives an empty track list, so toJSON then writes an empty array.
     */
    public ManualStartMessage(String msgId, List<Track> list) {
        mMessageId = msgId;
        mTrackList = new ArrayList<>();
        if (list != null) {
            mTrackList.addAll(list);
        }
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);

        JSONArray array = new JSONArray();
        for (Track track: mTrackList) {
            Object trackJson = MessageUtils.JSONTrack.makeJson(track).toJSON();
            array.put(trackJson);
        }

        object.put(LIST, array);
        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);
        JSONArray array = object.getJSONArray(LIST);
        mTrackList = new ArrayList<Track>();
        // Each item is parsed into its own JSONTrack. A malformed item throws, leaving mTrackList
        // with only the items before it.
        for (int i=0; i<array.length(); i++) {
            MessageUtils.JSONTrack track = new MessageUtils.JSONTrack();
            JSONObject item = array.getJSONObject(i);
            track.fromJSON(item);
            mTrackList.add(track);
        }

        try {
            mSendDelayMillis = object.getInt(SEND_DELAY);
        } catch (JSONException e) {
            iLog.e(TAG, "mSendDelay exception");
            // If "sendDelay" is missing or not an integer, the delay falls back to 4000
            // milliseconds, where SendRequestMessage uses 0.
            mSendDelayMillis = 4000; // default delay
        }
    }

    public List<Track> getDuplicatedTrackList() {
        return mTrackList;
    }

    public long getSendDelayMillis() {
        return mSendDelayMillis;
    }
}
