package com.samsung.accessory.goproviders.sacontext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages of the context profile: the watch asks the phone to open an application or a web page
 * ("context-launchapplication-req", "context-websearch-req") or to report motion events
 * ("context-registermotion-req", "context-unregistermotion-req"); each request gets a "-rsp"
 * carrying a result code.
 */
public class SAContextModel {
    public static final String MSG_ID = "msgId";

    public interface ResponseCallbackListner {
        void onResponse(String peerId, String res);
    }

    /** A message on its way through the provider: peer, raw message, message id and result code. */
    public static class MessageStruct {
        public String mPeerId;
        public String mMsg;
        public String mPfMsg;
        public String mCode;

        public MessageStruct() {
        }

        public MessageStruct(String peerId, String msg, String pfMsg, String code) {
            mPeerId = peerId;
            mMsg = msg;
            mPfMsg = pfMsg;
            mCode = code;
        }
    }

    public static class ProfileMessage {
        public static final String CONTEXT_REGISTERMOTION_REQ = "context-registermotion-req";
        public static final String CONTEXT_UNREGISTERMOTION_REQ = "context-unregistermotion-req";

        public static boolean isMotionReqType(String msgId) {
            return CONTEXT_REGISTERMOTION_REQ.equals(msgId) || CONTEXT_UNREGISTERMOTION_REQ.equals(msgId);
        }
    }

    private static String[] toStringArray(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    /** "context-launchapplication-req": application name, optional type, extra data and flags. */
    public static class AppInfo {
        private String mName;
        private String mType;
        private JSONArray mExtraData;
        private String[] mFlags;

        public void fromJSON(String json) throws JSONException {
            JSONObject jobj = new JSONObject(json);
            mName = jobj.getString("application");
            mType = jobj.optString("type", null);
            mExtraData = jobj.optJSONArray("extra");
            mFlags = toStringArray(jobj.optJSONArray("flags"));
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }

        public JSONArray getExtraData() {
            return mExtraData;
        }

        public String[] getFlags() {
            return mFlags;
        }

        public boolean hasType() {
            return mType != null;
        }

        public boolean hasExtra() {
            return mExtraData != null;
        }
    }

    /** "context-websearch-req": the address to open. */
    public static class WebSearchInfo {
        private String mUrl;

        public void fromJSON(String json) throws JSONException {
            mUrl = new JSONObject(json).getString("url");
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /** "context-(un)registermotion-req": the motion events, their type and how long to watch them. */
    public static class EventFilter {
        private String[] mEvents;
        private String mType;
        private int mTimeout;

        public void fromJSON(String json) throws JSONException {
            JSONObject jobj = new JSONObject(json);
            mEvents = toStringArray(jobj.optJSONArray("events"));
            mType = jobj.optString("type", null);
            mTimeout = jobj.optInt("timeout", 0);
        }

        public String[] getEvents() {
            return mEvents;
        }

        public String getType() {
            return mType;
        }

        public int getTimeout() {
            return mTimeout;
        }
    }

    /** The "-rsp" of a request with its result code ("success", "error-..."). */
    public static class ResponseMessage {
        private final String mMsgId;
        private String mCode;

        public ResponseMessage(String msgId) {
            mMsgId = msgId;
        }

        public void setCode(String code) {
            mCode = code;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put(MSG_ID, mMsgId);
            jobj.put("result", mCode);
            return jobj;
        }
    }

    /** Unified names of the applications the watch may open, by package name. */
    public static class Applications {
        private static final String[][] NAMES = {
                {"com.android.phone", "phone"},
                {"com.android.dialer", "phone"},
                {"com.samsung.android.dialer", "phone"},
                {"com.android.contacts", "contacts"},
                {"com.samsung.android.contacts", "contacts"},
                {"com.android.mms", "sms"},
                {"com.samsung.android.messaging", "sms"},
                {"com.android.email", "email"},
                {"com.samsung.android.email.provider", "email"},
                {"com.android.calendar", "calendar"},
                {"com.samsung.android.calendar", "calendar"},
                {"com.sec.android.daemonapp", "accuweather"},
                {"com.facebook.katana", "facebook"},
                {"com.vlingo.midas", "svoice"},
                {"com.samsung.android.spay", "wallet"},
        };
        private static final String[] UNIFIED = {"phone", "contacts", "sms", "mms", "cb-msg", "cmas", "wap-push",
                "directdisplaymessage", "email", "calendar", "accuweather", "mobilemysingle", "wallet", "svoice",
                "facebook"};

        /** The unified name of a package or of a unified name itself; "unknown" when it has none. */
        public static String getName(String name) {
            if (name == null) {
                return "unknown";
            }
            for (String unified : UNIFIED) {
                if (unified.equals(name)) {
                    return name;
                }
            }
            for (String[] row : NAMES) {
                if (row[0].equals(name)) {
                    return row[1];
                }
            }
            return "unknown";
        }
    }
}
