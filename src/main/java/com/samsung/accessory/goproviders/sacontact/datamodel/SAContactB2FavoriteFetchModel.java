/*
 * Defines two messages for fetching favourites, each of which writes its fields to a JSONObject
 * and reads them back. fromJSON accepts an Object but casts it to String and parses it. Passing a
 * JSONObject therefore throws ClassCastException, and a missing key throws JSONException. Fields
 * keep their defaults until fromJSON fills them.
 */
package com.samsung.accessory.goproviders.sacontact.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SAContactB2FavoriteFetchModel {

    /**
     * toJSON and fromJSON take Object, so each class picks its own input form. Both classes here
     * read a JSON string and return a JSONObject.
     */
    public interface JsonSerializable {
        public Object toJSON() throws JSONException;
        public void fromJSON(Object aJsonObject) throws JSONException;
    }

    /**
     * Acknowledges a fetched range by start, end, amount and timestamp. It has no setters, so
     * toJSON sends "" and zeros unless fromJSON ran first.
     */
    public static final class FavouritesAck implements JsonSerializable {

        public static final String MSGID = "msgId";
        public static final String START = "start";
        public static final String END = "end";
        public static final String AMOUNT = "amount";
        /**
         * The constant is spelled as it stands, and its key value is "timestamp".
         */
        public static final String TIMESTANP = "timestamp";

        private String msgId = "";
        private int mStart = 0;
        private int mEnd = 0;
        private long mTimeStamp = 0L;
        private int mAmount = 0;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonData = new JSONObject();
            jsonData.put(MSGID, msgId);
            jsonData.put(START, mStart);
            jsonData.put(END, mEnd);
            jsonData.put(AMOUNT, mAmount);
            jsonData.put(TIMESTANP, mTimeStamp);
            return jsonData;
        }

        @Override
        public void fromJSON(Object aJsonObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) aJsonObject);
            msgId = jsonData.getString(MSGID);
            mStart = jsonData.getInt(START);
            mEnd = jsonData.getInt(END);
            mAmount = jsonData.getInt(AMOUNT);
            // The timestamp is read as a long, since an int would overflow for millisecond-sized
            // values.
            mTimeStamp = jsonData.getLong(TIMESTANP);
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }

        public int getAmount() {
            return mAmount;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

    }

    /**
     * Requests a number of favourites, optionally as a partial update. transient affects only Java
     * serialization, not these JSON methods. Only the partial-update flag has a getter.
     */
    public static final class FavouritesFetchRequest implements JsonSerializable {

        public static final String MSGID = "msgId";
        public static final String COUNT = "count";
        public static final String PARTIAL_UPDATE = "partial_update";

        private transient int mCount = 0;
        private transient String msgId = "";

        private transient boolean mPartialUpdate = false;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jsonData = new JSONObject();
            jsonData.put(MSGID, msgId);
            jsonData.put(COUNT, mCount);
            jsonData.put(PARTIAL_UPDATE, mPartialUpdate);
            return jsonData;
        }

        @Override
        public void fromJSON(Object aJsonObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) aJsonObject);

            msgId = jsonData.getString(MSGID);
            mCount = jsonData.getInt(COUNT);
            mPartialUpdate = jsonData.getBoolean(PARTIAL_UPDATE);
        }

        public boolean getPartialUpdate() {
            return mPartialUpdate;
        }

    }
}
