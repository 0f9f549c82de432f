/*
 * Holds the JSON payload classes of the find-my-phone code, each pairing a payload interface from
 * SAFindMyPhoneModel with JsonSerializable. Callers fill a payload through its setters and call
 * toJSON to get a JSONObject with fixed keys, or pass a JSON string to fromJSON to fill the fields
 * from the same keys. fromJSON casts its argument to String, so a JSONObject argument throws
 * ClassCastException, and the typed getters throw JSONException when a key is missing or cannot be
 * converted. A String field that is still null when toJSON runs is left out, because
 * JSONObject.put with a null value removes the key.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import org.json.JSONException;
import org.json.JSONObject;

public class SAFindMyPhonejSonDataModel {
    /**
     * Generic response with string result and reason; msgId has no default, so setMessageId must
     * come before toJSON or the "msgId" key is missing.
     */
    static final class EasyFMPRspPayload implements SAFindMyPhoneModel.FMP_Rsp_Payload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId;
        private String msgResult;
        private String msgReason;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("result", msgResult);
            jObject.put("reason", msgReason);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            // All three keys are required; for example {"msgId":"x","result":"0"} throws because
            // "reason" is absent.
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            // getString also accepts a number and returns its text, so "result":0 is read as "0".
            msgResult = jsonData.getString("result");
            msgReason = jsonData.getString("reason");
        }

        @Override
        public void setMessageId(String Id) {
            msgId = Id;
        }

        @Override
        public void setMessageResult(String Result) {
            msgResult = Result;
        }

        @Override
        public void setMessageReason(String Reason) {
            msgReason = Reason;
        }
    }

    /**
     * Alert-start response whose result and reason are ints, both 0 until set, so toJSON always
     * emits them.
     */
    static final class FMPStartAlertRspPayload implements SAFindMyPhoneModel.FMPStartAlertResponsePayload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId;
        private int msgResult;
        private int msgReason;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("result", msgResult);
            jObject.put("reason", msgReason);
            return jObject;
        }
        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            // getInt also converts numeric strings and doubles, so "1" is read as 1 and 1.9 as 1.
            msgResult = jsonData.getInt("result");
            msgReason = jsonData.getInt("reason");
        }

        @Override
        public void setMessageId(String Id) {
            msgId = Id;
        }

        @Override
        public void setMessageResult(int Result) {
            msgResult = Result;
        }

        @Override
        public void setMessageReason(int Reason) {
            msgReason = Reason;
        }
    }

    /**
     * Request carrying only a msgId, which has no default.
     */
    static final class EasyFMPReqPayload implements SAFindMyPhoneModel.FMP_Req_Payload, SAFindMyPhoneModel.JsonSerializable {

        private String payloadMsgId;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", payloadMsgId);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            payloadMsgId = jsonData.getString("msgId");
        }

        @Override
        public void setMessageId(String Id) {
            payloadMsgId = Id;
        }

    }

    /**
     * Found-device request whose msgId starts as FMP_FOUNDDEVICE_REQ and whose result starts as 0;
     * fromJSON overwrites the msgId with whatever the input holds.
     */
    static final class FMPFoundDeviceRequest implements SAFindMyPhoneModel.FMP_Req_Payload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId = SAFindMyPhoneConstants.FMP_FOUNDDEVICE_REQ;
        private int msgResult;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("result", msgResult);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            msgResult = jsonData.getInt("result");
        }

        @Override
        public void setMessageId(String Id) {
            msgId = Id;
        }

        public void setMessageResult(int Result) {
            msgResult = Result;
        }
    }

    /**
     * Host phone-number response; both fields have defaults, so toJSON emits both keys, with ""
     * before setHostNumber runs.
     */
    static final class FMPHostNumberResponse implements SAFindMyPhoneModel.FMPHostNumberResponsePayload, SAFindMyPhoneModel.JsonSerializable {

        String msgId = SAFindMyPhoneConstants.MGR_HOST_NUMBER_RESPONSE;
        String hostNumber = "";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("hostNumber", hostNumber);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            hostNumber = jsonData.getString("hostNumber");
        }

        @Override
        public void setHostNumber(String number) {
            hostNumber = number;
        }
    }

    /**
     * Location-setting response; the three modes are public, default to 0, and can be set directly
     * or through the setters.
     */
    static final class FMDLocationSettingGetResponse implements SAFindMyPhoneModel.FMDLocationSettingGetResponsePayload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId = SAFindMyPhoneConstants.MGR_LOCATION_SETTING_GET_RES;
        public int highaccuracy;
        public int location;
        public int remote;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("highaccuracy", highaccuracy);
            jObject.put("location", location);
            jObject.put("remote", remote);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            highaccuracy = jsonData.getInt("highaccuracy");
            location = jsonData.getInt("location");
            remote = jsonData.getInt("remote");
        }

        @Override
        public void setLocationMode(int mode) {
            location = mode;
        }

        @Override
        public void setHighaccuracyMode(int mode) {
            highaccuracy = mode;
        }

        @Override
        public void setRemoteMode(int mode) {
            remote = mode;
        }
    }

    /**
     * Same shape and keys as EasyFMPRspPayload, with no default msgId, so the caller must set one.
     */
    static final class LocationSettingSetResponse implements SAFindMyPhoneModel.FMP_Rsp_Payload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId;
        private String msgResult;
        private String msgReason;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("result", msgResult);
            jObject.put("reason", msgReason);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            msgResult = jsonData.getString("result");
            msgReason = jsonData.getString("reason");
        }

        @Override
        public void setMessageId(String Id) {
            msgId = Id;
        }

        @Override
        public void setMessageResult(String Result) {
            msgResult = Result;
        }

        @Override
        public void setMessageReason(String Reason) {
            msgReason = Reason;
        }
    }

    /**
     * Host-location response whose JSON keys differ from the Bundle keys in
     * SAFindMyPhoneConstants, for example "hmlocsetting" and "longitude"; the strings default to
     * "", so those keys are emitted even when unset.
     */
    static final class FMPHostLocationResponse implements SAFindMyPhoneModel.FMPHostLocationResponsePayload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId = SAFindMyPhoneConstants.MGR_HOST_LOCATION_RESPONSE;
        private int msgResult;
        private int msgHMLocSetting;
        private int msgPhoneLocSetting;
        private long msgTime;
        private double latitude;
        private double longitude;
        private String address = "";
        private String city = "";
        private String country = "";

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("result", msgResult);
            jObject.put("hmlocsetting", msgHMLocSetting);
            jObject.put("phonelocsetting", msgPhoneLocSetting);
            // Stored as a long and read back with getLong.
            jObject.put("time", msgTime);
            // JSONObject.put with a double throws JSONException for NaN or infinite values, so an
            // unset 0.0 passes but a NaN coordinate stops toJSON.
            jObject.put("latitude", latitude);
            jObject.put("longitude", longitude);
            jObject.put("address", address);
            jObject.put("city", city);
            jObject.put("country", country);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            msgResult = jsonData.getInt("result");
            msgHMLocSetting = jsonData.getInt("hmlocsetting");
            msgPhoneLocSetting = jsonData.getInt("phonelocsetting");
            msgTime = jsonData.getLong("time");
            latitude = jsonData.getDouble("latitude");
            longitude = jsonData.getDouble("longitude");
            address = jsonData.getString("address");
            city = jsonData.getString("city");
            country = jsonData.getString("country");
        }

        @Override
        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        @Override
        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        @Override
        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public void setCity(String city) {
            this.city = city;
        }

        @Override
        public void setCountry(String country) {
            this.country = country;
        }

        @Override
        public void setTime(long time) {
            this.msgTime = time;
        }

        @Override
        public void setResult(int result) {
            this.msgResult = result;
        }

        @Override
        public void setHMLocSetting(int HMLocSetting) {
            this.msgHMLocSetting = HMLocSetting;
        }

        @Override
        public void setPhoneLocSetting(int PhoneLocSetting) {
            this.msgPhoneLocSetting = PhoneLocSetting;
        }
    }

    /**
     * Location-share setting response that carries its single int value under the key "data".
     */
    static final class FMPLocationSettingResoponse implements SAFindMyPhoneModel.FMPHostLocationShareSettingResponsePayload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId = SAFindMyPhoneConstants.MGR_LOCATION_GET_RESPONSE;
        private int msgHMLocSetting;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("data", msgHMLocSetting);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            msgHMLocSetting = jsonData.getInt("data");
        }

        @Override
        public void setHMLocSetting(int HMLocSetting) {
            this.msgHMLocSetting = HMLocSetting;
        }
    }

    /**
     * Mode response: the keys of EasyFMPRspPayload plus "deviceMode", all strings with no
     * defaults.
     */
    static final class EasyFMPGetModeRspPayload implements SAFindMyPhoneModel.FMP_GetMode_Rsp_Payload, SAFindMyPhoneModel.JsonSerializable {

        private String msgId;
        private String msgResult;
        private String msgReason;
        private String msgDeviceMode;

        @Override
        public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", msgId);
            jObject.put("result", msgResult);
            jObject.put("reason", msgReason);
            jObject.put("deviceMode", msgDeviceMode);
            return jObject;
        }

        @Override
        public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            msgId = jsonData.getString("msgId");
            msgResult = jsonData.getString("result");
            msgReason = jsonData.getString("reason");
            msgDeviceMode = jsonData.getString("deviceMode");
        }

        @Override
        public void setMessageId(String Id) {
            msgId = Id;
        }

        @Override
        public void setMessageResult(String Result) {
            msgResult = Result;
        }

        @Override
        public void setMessageReason(String Reason) {
            msgReason = Reason;
        }

        @Override
        public void setMessageDeviceMode(String DeviceMode) {
            msgDeviceMode = DeviceMode;
        }
    }

    /**
     * Incoming alert request; the two getters return what fromJSON parsed.
     */
    static final class EasyFMPAlertReqPayload implements SAFindMyPhoneModel.FMP_Alert_Req_Payload, SAFindMyPhoneModel.JsonSerializable {
        public EasyFMPAlertReqPayload() {
            // do nothing
        }

        /**
         * Default msgId, replaced by the received value in fromJSON.
         */
        private String payloadMsgId = "fmp-startalert-req";
        /**
         * Null until fromJSON runs, so toJSON called before that leaves out "time".
         */
        private String alertTime;
        private boolean callState = false;

        @Override
          public Object toJSON() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("msgId", payloadMsgId);
            jObject.put("time", alertTime);
            jObject.put("callstate", callState);
            return jObject;
          }

        @Override
          public void fromJSON(Object jObject) throws JSONException {
            JSONObject jsonData = new JSONObject((String) jObject);
            payloadMsgId = jsonData.getString("msgId");
            // "time" is required and kept as text; getMessageAlertTime returns it unparsed.
            alertTime = jsonData.getString("time");
            // "callstate" is optional; when it is absent, callState keeps its earlier value, false
            // on a new object, and getBoolean also accepts the strings "true" and "false".
            if (jsonData.has("callstate")) {
                callState = jsonData.getBoolean("callstate");
            }
          }

        @Override
        public String getMessageAlertTime() {
            return alertTime;
        }
        @Override
        public boolean getCallState() {
            return callState;
        }
    }
}
