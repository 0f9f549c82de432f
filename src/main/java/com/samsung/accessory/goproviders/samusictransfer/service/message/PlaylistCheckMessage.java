/*
 * Exchanges a list of playlists. toJSON wraps each Playlist in the nested JSONPlaylist to write
 * its id, its name and, when present, its tracks. fromJSON turns each entry of "list" back into a
 * JSONPlaylist carrying only id and name. The one-argument constructor leaves the list unset, so
 * toJSON needs the two-argument constructor or an earlier fromJSON.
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

public class PlaylistCheckMessage extends BaseMessage {

    private static final String LIST = "list";

    private List<Playlist> mPlaylists;

    public PlaylistCheckMessage(String msgId) {
        mMessageId = msgId;
    }

    /**
     * Copies the given playlists into a new list, so later changes to the caller's list do not
     * reach this message; null gives an empty list.
     */
    public PlaylistCheckMessage(String msgId, List<Playlist> list) {
        mMessageId = msgId;
        mPlaylists = new ArrayList<Playlist>();
        if (list != null) {
            mPlaylists.addAll(list);
        }
    }

    public List<Playlist> getPlaylists() {
        return mPlaylists;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);

        JSONArray array = new JSONArray();

        for (Playlist playlist : mPlaylists) {
            Object playlistJson = JSONPlaylist.makeJSON(playlist).toJSON();
            array.put(playlistJson);
        }

        object.put(LIST, array);

        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);
        JSONArray array = object.getJSONArray(LIST);

        mPlaylists = new ArrayList<Playlist>();
        for (int i=0; i<array.length(); i++) {
            JSONPlaylist playlist = new JSONPlaylist();
            JSONObject item = array.getJSONObject(i);
            playlist.fromJSON(item);
            mPlaylists.add(playlist);
        }
    }

    /**
     * Subclass of Playlist that adds the JSON mapping, using the keys "id", "playlistName" and
     * "list"; StartMessage also uses it for its playlist array.
     */
    public static final class JSONPlaylist extends Playlist {
        /**
         * Reads only id and name and ignores any tracks in the entry; if either key is missing, it
         * throws JSONException.
         */
        public void fromJSON(JSONObject object) throws JSONException {
            mId = object.getString("id");
            mName = object.getString("playlistName");
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("id", mId);
            object.put("playlistName", mName);

            // The "list" key is written only when the playlist has a track list, so a playlist
            // without one serializes to id and name alone.
            if (mTrackList != null) {
                JSONArray array = new JSONArray();
                for (Track track : mTrackList) {
                    Object trackJson = MessageUtils.JSONTrack.makeJson(track).toJSON();
                    array.put(trackJson);
                }

                object.put(LIST, array);
            }

            return object;
        }

        public static JSONPlaylist makeJSON(
                Playlist playlist) {
            JSONPlaylist jsonPlaylist = new JSONPlaylist();
            jsonPlaylist.mId = playlist.mId;
            jsonPlaylist.mName = playlist.mName;
            // The track list is shared by reference, not copied.
            jsonPlaylist.mTrackList = playlist.mTrackList;

            return jsonPlaylist;
        }
    }
}
