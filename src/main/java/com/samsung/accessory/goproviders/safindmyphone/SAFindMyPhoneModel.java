/*
 * Declares only interfaces, with no behaviour. One turns a payload to and from JSON; the rest are
 * setter or getter contracts for the requests and responses of the find-my-phone exchange. String
 * responses share the id, result and reason setters through FMP_Rsp_Payload, which the get-mode
 * response extends with a device mode.
 */
package com.samsung.accessory.goproviders.safindmyphone;

import org.json.JSONException;

/**
 * The payload types of the find-my-phone profile, as implemented in SAFindMyPhonejSonDataModel.
 */
public class SAFindMyPhoneModel {

    public interface JsonSerializable {
        Object toJSON() throws JSONException;

        /**
         * Takes and returns Object rather than a JSON type, so each implementation decides which
         * JSON value it expects and casts it; a wrong type shows up only at run time.
         */
        void fromJSON(Object jObject) throws JSONException;
    }

    public interface FMP_Req_Payload {
        void setMessageId(String Id);
    }

    public interface FMP_Rsp_Payload {
        void setMessageId(String Id);

        void setMessageResult(String Result);

        void setMessageReason(String Reason);
    }

    public interface FMP_GetMode_Rsp_Payload extends FMP_Rsp_Payload {
        void setMessageDeviceMode(String DeviceMode);
    }

    /**
     * Kept apart from FMP_Rsp_Payload because its result and reason are ints rather than Strings,
     * so it cannot share those setters.
     */
    public interface FMPStartAlertResponsePayload {
        void setMessageId(String Id);

        void setMessageResult(int Result);

        void setMessageReason(int Reason);
    }

    public interface FMP_Alert_Req_Payload {
        String getMessageAlertTime();

        boolean getCallState();
    }

    public interface FMPHostNumberResponsePayload {
        void setHostNumber(String number);
    }

    public interface FMDLocationSettingGetResponsePayload {
        void setLocationMode(int mode);

        void setHighaccuracyMode(int mode);

        void setRemoteMode(int mode);
    }

    public interface FMPHostLocationResponsePayload {
        void setLatitude(double latitude);

        void setLongitude(double longitude);

        void setAddress(String address);

        void setCity(String city);

        void setCountry(String country);

        void setTime(long time);

        void setResult(int result);

        void setHMLocSetting(int HMLocSetting);

        void setPhoneLocSetting(int PhoneLocSetting);
    }

    public interface FMPHostLocationShareSettingResponsePayload {
        void setHMLocSetting(int HMLocSetting);
    }
}
