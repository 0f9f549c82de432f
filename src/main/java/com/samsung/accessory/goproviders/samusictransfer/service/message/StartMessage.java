/*
 * Builds and parses the start message for a transfer: a result, a reason, a track list, a playlist
 * list and a version. toJSON writes tracks through MessageUtils.JSONTrack and playlists through
 * PlaylistCheckMessage.JSONPlaylist, each into its own array, then adds the version. fromJSON
 * requires "result", "reason", "list" and "version" but does not read "playlist". Parsed messages
 * therefore keep the playlists given to the constructor.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Playlist;
import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Track;
import com.samsung.accessory.goproviders.samusictransfer.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartMessage extends BaseMessage {
    public static final String LIST = "list";
    public static final String RESULT = "result";
    public static final String PLAYLIST = "playlist";
    public static final String SUCCESS = "success";
    public static final String REASON = "reason";
    public static final String VERSION = "version";

    protected String mResult;
    protected String mReason;
    private List<Track> mTrackList;
    private List<Playlist> mPlaylists;
    private int mVersion;

    public static final String ENABLE = "enable";
    public static final String DISABLE = "disable";

    /**
     * Both lists are copied into new ArrayLists, with null becoming empty, so later changes to the
     * caller's lists do not reach this message.
     */
    public StartMessage(String msgId, String result, String reason,
            List<Track> list, List<Playlist> playlists) {
        mMessageId = msgId;
        mResult = result;
        mReason = reason;
        mTrackList = new ArrayList<Track>();
        if (list != null) {
            mTrackList.addAll(list);
        }

        mPlaylists = new ArrayList<Playlist>();
        if (playlists != null) {
            mPlaylists.addAll(playlists);
        }

        // Outgoing messages always carry version 2; fromJSON overwrites it with the received
        // value.
        mVersion = 2;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);
        object.put(RESULT, mResult);
        // With org.json, a null reason removes the key instead of writing JSON null.
        object.put(REASON, mReason);

        JSONArray array = new JSONArray();
        for (Track track : mTrackList) {
            Object trackJson = MessageUtils.JSONTrack.makeJson(track).toJSON();
            array.put(trackJson);
        }

        object.put(LIST, array);

        JSONArray playlistArray = new JSONArray();
        for (Playlist playlist : mPlaylists) {
            // Each playlist is written with its own "list" of tracks when it has one, nested
            // inside this message's "playlist" array.
            Object playlistJson = PlaylistCheckMessage.JSONPlaylist.makeJSON(playlist).toJSON();
            playlistArray.put(playlistJson);
        }

        object.put(PLAYLIST, playlistArray);

        object.put(VERSION, mVersion);

        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);
        mResult = object.getString(RESULT);
        mReason = object.getString(REASON);
        JSONArray array = object.getJSONArray(LIST);
        mTrackList = new ArrayList<Track>();
        for (int i=0; i<array.length(); i++) {
            MessageUtils.JSONTrack track = new MessageUtils.JSONTrack();
            JSONObject item = array.getJSONObject(i);
            track.fromJSON(item);
            mTrackList.add(track);
        }

        mVersion = object.getInt(VERSION);
    }
}
