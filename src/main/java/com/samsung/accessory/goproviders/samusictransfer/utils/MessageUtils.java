/*
 * Reads the msgId field from a JSON message string and converts Track data to and from JSON.
 * JSONTrack copies a Track's size, file name, title and album id, and maps them to the keys size,
 * filename, title and albumid, so fromJSON reads exactly what toJSON writes.
 */
package com.samsung.accessory.goproviders.samusictransfer.utils;

import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils
{
    /**
     * Throws JSONException when msg is not a JSON object or has no string-convertible msgId.
     */
    public static String getMsgId(String msg) throws JSONException {
        final JSONObject json = new JSONObject(msg);
        return json.getString("msgId");
    }

    public static final class JSONTrack extends Track
    {
        /**
         * Copies only the four fields that toJSON writes.
         */
        public static JSONTrack makeJson(Track track) {
            JSONTrack jSonTrack = new JSONTrack();
            jSonTrack.mSize = track.mSize;
            jSonTrack.mFilename = track.mFilename;
            jSonTrack.mTitle = track.mTitle;
            jSonTrack.mAlbumId = track.mAlbumId;
            return jSonTrack;
        }

        /**
         * Throws JSONException if any of the four keys is missing or cannot be converted.
         */
        public void fromJSON(JSONObject jsonObj) throws JSONException {
            this.mSize = jsonObj.getInt("size");
            this.mFilename = jsonObj.getString("filename");
            this.mTitle = jsonObj.getString("title");
            this.mAlbumId = jsonObj.getLong("albumid");
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject jSonObject = new JSONObject();
            jSonObject.put("size", this.mSize);
            jSonObject.put("filename", this.mFilename);
            jSonObject.put("title", this.mTitle);
            jSonObject.put("albumid", this.mAlbumId);
            return jSonObject;
        }

        /**
         * Returns the file name exactly as stored, whatever form it was sent in.
         */
        public String getFilePath() {
            return mFilename;
        }

        public String getTitle() {
            return mTitle;
        }

        public long getAlbumId() {
            return mAlbumId;
        }
    }
}
