/*
 * Carries the auto-transfer switch. toJSON writes the "auto" value, normally AUTO_ON or AUTO_OFF,
 * beside the message id, and fromJSON reads it back.
 */
package com.samsung.accessory.goproviders.samusictransfer.service.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMessage extends BaseMessage {

    public static final String AUTO_ON = "on";
    public static final String AUTO_OFF = "off";
    private static final String AUTO = "auto";

    private String mAuto;

    /**
     * The value is stored as given and not checked against AUTO_ON or AUTO_OFF.
     */
    public SettingMessage(String msgId, String auto) {
        mMessageId = msgId;
        mAuto = auto;
    }

    @Override
    public Object toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("msgId", mMessageId);

        object.put(AUTO, mAuto);

        return object;
    }

    @Override
    public void fromJSON(Object jsonObject) throws JSONException {
        String jsonString = (String)jsonObject;
        JSONObject object = new JSONObject(jsonString);
        mAuto = object.getString(AUTO);
    }

}
