package com.samsung.accessory.goproviders.sacontext;

import org.json.JSONException;
import org.json.JSONObject;

/** Messages read and written by the context provider itself. */
public class SAContextModelImpl {

    /** Reads the message id of any incoming message. */
    public static class MsgInfo {
        private String mMsgID;

        public void fromJSON(String json) throws JSONException {
            mMsgID = new JSONObject(json).getString(SAContextModel.MSG_ID);
        }

        public String getMsgID() {
            return mMsgID;
        }
    }

    /** "context-motionevent-noti": a motion event the watch registered for has happened. */
    public static class MotionEventNotification {
        public static final String MSG_ID = "context-motionevent-noti";
        private final String mEvent;

        public MotionEventNotification(String event) {
            mEvent = event;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put(SAContextModel.MSG_ID, MSG_ID);
            jobj.put("event", mEvent);
            return jobj;
        }
    }
}
