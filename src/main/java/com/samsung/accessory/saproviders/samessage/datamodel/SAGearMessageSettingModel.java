/*
 * Holds the JSON message models for the messaging settings: which transport channels are enabled
 * and their connection state, the supported feature names, the peer's attach status, and simple
 * responses carrying a boolean or a time value. MssiChannelList parses a channel_list array by
 * handing each element to MssiChannel. attachEventRequest nests a SupportFeature both when writing
 * and when reading. Each model adds its own action string when it writes JSON, while the two
 * channel models only parse and return null from toJSON.
 */
package com.samsung.accessory.saproviders.samessage.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SAGearMessageSettingModel {

    /**
     * Describes one entry of the channel list; an entry is expected to carry either a BT or an SCS
     * key whose boolean value is the connection state.
     */
    public static final class MssiChannel implements SAModel {
        private JSONObject mObject;
        private String channelName;
        private String BT = "BT";
        private String SCS = "SCS";
        private boolean Connection = false;

        /**
         * Parses immediately. A JSONException is only printed, leaving channelName null and
         * Connection false, so callers must allow for a null name.
         */
        public MssiChannel(JSONObject channel) {
            this.mObject = channel;
            try {
                fromJSON(mObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            return null;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);

            // BT is checked first, so an entry with both keys is read as BT, and with neither key
            // the fields keep their defaults. For {"SCS":true} the result is channelName "SCS" and
            // Connection true; getBoolean throws JSONException if the value cannot be read as a
            // boolean.
            if (data.has(BT)) {
                channelName = BT;
                Connection = data.getBoolean(BT);
            } else if (data.has(SCS)) {
                channelName = SCS;
                Connection = data.getBoolean(SCS);
            }
        }

        public String getChannelName() {
            return channelName;
        }

        public boolean getConnection() {
            return Connection;
        }

        @Override
        public String getAction() {
            return "enabled_channel";
        }
    }

    /**
     * Shares the action value enabled_channel with MssiChannel.
     */
    public static final class MssiChannelList implements SAModel {
        private String CHANNEL_LIST = "channel_list";
        private String MDEC_SUPPORTED = "mdecSupported";

        ArrayList<MssiChannel> channel = new ArrayList<MssiChannel>();
        /**
         * Stays NONE when the incoming message has no mdecSupported key.
         */
        String mdecSupported = "NONE";

        @Override
        public JSONObject toJSON() throws JSONException {
            return null;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);

            // channel_list is required and each element must be an object. Elements are appended
            // to the existing list, so a second fromJSON on the same instance adds to the channels
            // from the first. An element that fails to parse inside MssiChannel does not stop the
            // loop.
            JSONArray jArray = data.getJSONArray(CHANNEL_LIST);

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object = jArray.getJSONObject(i);
                channel.add(new MssiChannel(object));
            }
            if (data.has(MDEC_SUPPORTED))
                mdecSupported = data.getString(MDEC_SUPPORTED);
        }

        public ArrayList<MssiChannel> getChannelList() {
            return channel;
        }

        public String getMdecSupported() {
            return mdecSupported;
        }

        @Override
        public String getAction() {
            return "enabled_channel";
        }
    }

    public static final class SupportFeature implements SAModel {
        private String FEATURE = "features";
        /**
         * Starts empty; the second constructor replaces it with the caller's list, which may be
         * null.
         */
        private ArrayList<String> featureList = new ArrayList<String>();

        public SupportFeature() {
        }

        public SupportFeature(ArrayList<String> featureList) {
            this.featureList = featureList;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            // A null list leaves the features key out altogether, so the output then holds only
            // action.
            if (this.featureList != null) {
                JSONArray list = new JSONArray();
                for (String feature : this.featureList) {
                    list.put(feature);
                }
                data.put(FEATURE, list);
            }
            data.put("action", getAction());
            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);
            // features is required, and its strings are appended to the current list, so repeated
            // calls on one instance accumulate entries.
            JSONArray featureArray = data.getJSONArray(FEATURE);

            for (int i = 0; i < featureArray.length(); i++) {
                String feature = featureArray.getString(i);
                featureList.add(feature);
            }
        }

        public ArrayList<String> getSupportFeatureList() {
            return featureList;
        }

        @Override
        public String getAction() {
            return "support_features";
        }
    }

    public static final class attachEventRequest implements SAModel {
        public static final String KEY_STATUS = "status";
        public static final String KEY_FEATURE = "feature";

        /**
         * Defaults to 1 and is overwritten by the status value from fromJSON.
         */
        int mIsAttached = 1;
        SupportFeature mFeatures = null;

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("action", getAction());
            data.put(KEY_STATUS, mIsAttached);
            // With no features the value passed is null, and org.json's put removes the key for a
            // null value, so feature is then absent from the output.
            data.put(KEY_FEATURE, mFeatures != null ? mFeatures.toJSON() : null);
            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject data = new JSONObject(jsonString);

            // status is required and must be readable as an int.
            mIsAttached = data.getInt(KEY_STATUS);

            // The check is made on the raw text, so the nested object is parsed only when the
            // string contains the word feature; getJSONObject then requires an object under that
            // key. Otherwise mFeatures keeps its earlier value, which is null on a new instance.
            if (jsonString.contains(KEY_FEATURE)) {
                JSONObject feature = data.getJSONObject(KEY_FEATURE);

                mFeatures = new SupportFeature();
                mFeatures.fromJSON(feature.toString());
            }
        }

        public int getAttachStatus() {
            return mIsAttached;
        }

        public SupportFeature getSupportFeature() {
            return mFeatures;
        }

        @Override
        public String getAction() {
            return "peer_attached";
        }
    }

    /**
     * Carries whether the default SMS application was set, written as a boolean status.
     */
    public static final class changeDefaultSmsApplicationResponse implements SAModel {
        public static final String KEY_STATUS = "status";

        boolean mIsMessageAppDefault = false;

        public changeDefaultSmsApplicationResponse(boolean isSet) {
            mIsMessageAppDefault = isSet;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("action", getAction());
            data.put(KEY_STATUS, mIsMessageAppDefault);
            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject data = new JSONObject(jsonString);

            mIsMessageAppDefault = data.getBoolean(KEY_STATUS);
        }

        @Override
        public String getAction() {
            return "change_sms_application_response";
        }
    }

    public static final class defaultSmsApplicationResponse implements SAModel {
        public static final String KEY_STATUS = "status";

        boolean isDefaultSmsApplication = false;

        public defaultSmsApplicationResponse(boolean isDefaultSms) {
            this.isDefaultSmsApplication = isDefaultSms;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("action", getAction());
            data.put(KEY_STATUS, isDefaultSmsApplication);
            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject data = new JSONObject(jsonString);

            isDefaultSmsApplication = data.getBoolean(KEY_STATUS);
        }

        @Override
        public String getAction() {
            return "default_sms_application_response";
        }
    }

    /**
     * Sends a single long time value; fromJSON requires the time key.
     */
    public static final class InitialSyncTimeInd implements SAModel {
        public static final String KEY_TIME = "time";
        long mTime;

        public InitialSyncTimeInd(long time) {
            mTime = time;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("action", getAction());
            data.put(KEY_TIME, mTime);
            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {
            JSONObject data = new JSONObject(jsonString);
            mTime = data.getLong(KEY_TIME);
        }

        @Override
        public String getAction() {
            return "InitialSyncTimeInd";
        }
    }

    /**
     * Writes the group MMS setting as a boolean status; fromJSON requires status.
     */
    public static final class ResponseGroupMmsEnable implements SAModel {
        public static final String KEY_STATUS = "status";
        boolean mEnableGroupMms = false;

        public ResponseGroupMmsEnable(boolean enabled) {
            this.mEnableGroupMms = enabled;
        }

        @Override
        public JSONObject toJSON() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("action", getAction());
            data.put(KEY_STATUS, mEnableGroupMms);
            return data;
        }

        @Override
        public void fromJSON(String jsonString) throws JSONException {

            JSONObject data = new JSONObject(jsonString);

            mEnableGroupMms = data.getBoolean(KEY_STATUS);
        }

        @Override
        public String getAction() {
            return "ResponseGroupMessageEnable";
        }
    }
}
