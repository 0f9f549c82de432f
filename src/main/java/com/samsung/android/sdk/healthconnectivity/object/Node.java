/*
 * Holds one connectivity node's identity, status and capability data twice: in typed fields and in
 * a JSON mirror, mNodeJsonObject. Only the mirror is written to a Parcel. It can be built three
 * ways: from explicit fields, where the values are validated and toJson builds the mirror; from a
 * JSONObject, where fromJson reads every key and keeps that object as the mirror; or from a
 * Parcel, where one JSON string is read and passed to fromJson. The status and support-application
 * setters update both the field and the mirror, so those changes survive parceling. The capability
 * getters read typed values one or two levels deep and return fallback values on a miss.
 */
package com.samsung.android.sdk.healthconnectivity.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.android.sdk.healthconnectivity.HealthConnectivityCapability;

import org.json.JSONException;
import org.json.JSONObject;

public class Node implements Parcelable {
    /**
     * Each category carries the int stored under the CATEGORY key; fromJson maps that int back to
     * a constant by scanning values().
     */
    public enum NodeCategory {
        NOT_DEFINE(-1),
        SAMSUNG_DEVICE(0),
        NON_SAMSUNG_DEVICE(1),
        APPLICATION(2),
        ALL(3);

        private int value;

        NodeCategory(int value) {
            this.value = value;
        }

        public final int getIntValue() {
            return this.value;
        }
    }

    /**
     * These defaults matter for the field constructor, which never assigns mSupportApplication,
     * mRegisterStatus or mSuspendStatus, so toJson writes these initial values into the mirror.
     */
    protected NodeCategory mNodeCategory = NodeCategory.NOT_DEFINE;
    protected int mType = -1;
    protected int mGroup = -1;
    protected String mId = "";
    protected String mName = "";
    protected String mUuid = "";
    protected String mSupportApplication = "";
    protected int mRegisterStatus = 12;
    protected int mConnectionStatus = 1;
    protected int mSuspendStatus = 0;
    protected String mManufacturer = "";
    protected JSONObject mCapability = null;
    /**
     * The serialized form of the node; writeToParcel sends only this, so any field change that
     * skips the mirror is lost after a Parcel round trip.
     */
    protected JSONObject mNodeJsonObject;

    public Node(Parcel in) {
        readFromParcel(in);
    }

    public Node(NodeCategory nodeCategory,
                String objectId,
                int objectType,
                int objectGroup,
                String objectName,
                String objectUuid,
                String objectManufacturer,
                int connectionStatus,
                JSONObject objectCapability) {
        // Null checks come first because the assignments below copy these references, and toJson
        // later calls mCapability.toString().
        if (objectId == null) {
            throw new IllegalArgumentException("objectId is null");
        }
        if (objectName == null) {
            throw new IllegalArgumentException("objectName is null");
        }
        if (objectUuid == null) {
            throw new IllegalArgumentException("objectUuid is null");
        }
        if (objectManufacturer == null) {
            throw new IllegalArgumentException("objectManufacturer is null");
        }
        if (objectCapability == null) {
            throw new IllegalArgumentException("objectCapability is null");
        }
        String illegalStateExceptionInfo = "Invalid param. nodeCategory : " + nodeCategory + ", objectId : " + objectId;
        // Only the three concrete categories are accepted; NOT_DEFINE and ALL fall to default and
        // throw. A null nodeCategory makes the enum switch throw NullPointerException.
        switch (nodeCategory) {
            case SAMSUNG_DEVICE:
            case NON_SAMSUNG_DEVICE:
            case APPLICATION:
                // An empty id is rejected here even though the null check above passed.
                if (TextUtils.isEmpty(objectId)) {
                    throw new IllegalArgumentException(illegalStateExceptionInfo);
                }
                mNodeCategory = nodeCategory;
                mId = objectId;
                mType = objectType;
                mGroup = objectGroup;
                mName = objectName;
                mUuid = objectUuid;
                mManufacturer = objectManufacturer;
                mConnectionStatus = connectionStatus;
                mCapability = objectCapability;
                // The mirror is built last, so it reflects every field assigned above plus the
                // defaults left in place.
                mNodeJsonObject = toJson();
                break;
            default:
                throw new IllegalArgumentException(illegalStateExceptionInfo);
        }
    }

    /**
     * Every one of the twelve NodeJsonKey entries must be present; see fromJson for the failure
     * behavior.
     */
    public Node(JSONObject nodeInfoObject) {
        this.fromJson(nodeInfoObject);
    }

    public NodeCategory getNodeCategory() {
        return mNodeCategory;
    }

    public int getType() {
        return mType;
    }

    public int getGroup() {
        return mGroup;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public JSONObject getCapability() {
        return mCapability;
    }

    /**
     * Rebuilds a node from the single JSON string written by writeToParcel.
     */
    public static final Parcelable.Creator<Node> CREATOR = new Parcelable.Creator() {
        public final Node createFromParcel(final Parcel in) {
            return new Node(in);
        }

        public final Node[] newArray(final int size) {
            return new Node[size];
        }
    };

    public int getRegisterStatus() {
        return mRegisterStatus;
    }

    public int getConnectionStatus() {
        return mConnectionStatus;
    }

    public int getSuspendStatus() {
        return mSuspendStatus;
    }

    public String getSupportApplication() {
        return mSupportApplication;
    }

    /**
     * The mirror key is the enum constant's name, the same key that fromJson reads. A
     * JSONException from put is printed and not rethrown, so the field is already assigned when it
     * happens.
     */
    public void setSupportApplication(String mSupportApplication) {
        this.mSupportApplication = mSupportApplication;
        String keyName = NodeJsonKey.SUPPORT_APPLICATION.name();
        try {
            mNodeJsonObject.put(keyName, mSupportApplication);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the field and the mirror are updated through putInt; the same pattern is used by the
     * suspend and connection setters.
     */
    public void setRegisterStatus(int mRegisterStatus) {
        this.mRegisterStatus = mRegisterStatus;
        String keyName = NodeJsonKey.REGISTER_STATUS.name();
        putInt(keyName, mRegisterStatus);
    }

    public void setSuspendStatus(int mSuspendStatus) {
        this.mSuspendStatus = mSuspendStatus;
        String keyName = NodeJsonKey.SUSPEND_STATUS.name();
        putInt(keyName, mSuspendStatus);
    }

    public void setConnectionStatus(int mConnectionStatus) {
        this.mConnectionStatus = mConnectionStatus;
        String keyName = NodeJsonKey.CONNECTION_STATUS.name();
        putInt(keyName, mConnectionStatus);
    }

    public JSONObject getNodeJsonObject() {
        return mNodeJsonObject;
    }

    public String getNodeJsonObjectString() {
        return mNodeJsonObject.toString();
    }

    /**
     * Shared by the int setters; any JSONException is printed and swallowed rather than
     * propagated.
     */
    private void putInt(String key, int value) {
        try {
            mNodeJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects exactly the string written by writeToParcel. A null string or unparseable JSON
     * becomes IllegalStateException, with the raw text in the message.
     */
    protected void readFromParcel(Parcel in) {
        String jsonObjectString = in.readString();
        if (jsonObjectString == null) {
            throw new IllegalStateException("Deserialization exception. jsonObjectString is null");
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectString);
            this.fromJson(jsonObject);
        } catch (JSONException e) {
            throw new IllegalStateException("Deserialization exception. jsonObjectString : " + jsonObjectString);
        }
    }

    /**
     * Each getInt or getString throws JSONException for a missing or mistyped key, and that is
     * rethrown as IllegalStateException, so the node is only usable when all keys are present.
     */
    private void fromJson(JSONObject nodeInfoObject) {
        if (nodeInfoObject == null) {
            throw new IllegalArgumentException("JsonObject param is null");
        }
        try {
            mType = nodeInfoObject.getInt(NodeJsonKey.TYPE.name());
            mGroup = nodeInfoObject.getInt(NodeJsonKey.GROUP.name());
            mId = nodeInfoObject.getString(NodeJsonKey.ID.name());
            mName = nodeInfoObject.getString(NodeJsonKey.NAME.name());
            mUuid = nodeInfoObject.getString(NodeJsonKey.UUID.name());
            mManufacturer = nodeInfoObject.getString(NodeJsonKey.MANUFACTURER.name());
            mSupportApplication = nodeInfoObject.getString(NodeJsonKey.SUPPORT_APPLICATION.name());
            mRegisterStatus = nodeInfoObject.getInt(NodeJsonKey.REGISTER_STATUS.name());
            mConnectionStatus = nodeInfoObject.getInt(NodeJsonKey.CONNECTION_STATUS.name());
            mSuspendStatus = nodeInfoObject.getInt(NodeJsonKey.SUSPEND_STATUS.name());
            int categoryValue = nodeInfoObject.getInt(NodeJsonKey.CATEGORY.name());
            // If no constant matches, mNodeCategory keeps its previous value. For example,
            // CATEGORY 1 gives NON_SAMSUNG_DEVICE, while CATEGORY 7 leaves a freshly created node
            // at NOT_DEFINE.
            for(NodeCategory category : NodeCategory.values()) {
                if(category.getIntValue() == categoryValue) {
                    mNodeCategory = category;
                }
            }
            // Capability is stored as JSON text, matching toJson, and is parsed into its own
            // JSONObject below.
            String capability = nodeInfoObject.getString(NodeJsonKey.CAPABILITY.name());
            if (capability == null) {
                throw new IllegalStateException("Deserialization exception. capabilityString is null");
            }
            mCapability = new JSONObject(capability);
            // The caller's object itself becomes the mirror, so later setter calls write into that
            // same JSONObject.
            mNodeJsonObject = nodeInfoObject;
        } catch (JSONException e) {
            throw new IllegalStateException("Deserialization exception jsonObject : " + nodeInfoObject.toString());
        }
    }

    /**
     * Writes every field under its NodeJsonKey name. The capability is nested as a string rather
     * than an object, which is why fromJson parses it back with new JSONObject.
     */
    private JSONObject toJson() {
        try {
            JSONObject nodeInfoObject = new JSONObject();
            nodeInfoObject.put(NodeJsonKey.TYPE.name(), mType);
            nodeInfoObject.put(NodeJsonKey.GROUP.name(), mGroup);
            nodeInfoObject.put(NodeJsonKey.ID.name(), mId);
            nodeInfoObject.put(NodeJsonKey.NAME.name(), mName);
            nodeInfoObject.put(NodeJsonKey.UUID.name(), mUuid);
            nodeInfoObject.put(NodeJsonKey.MANUFACTURER.name(), mManufacturer);
            nodeInfoObject.put(NodeJsonKey.SUPPORT_APPLICATION.name(), mSupportApplication);
            nodeInfoObject.put(NodeJsonKey.REGISTER_STATUS.name(), mRegisterStatus);
            nodeInfoObject.put(NodeJsonKey.CONNECTION_STATUS.name(), mConnectionStatus);
            nodeInfoObject.put(NodeJsonKey.SUSPEND_STATUS.name(), mSuspendStatus);
            nodeInfoObject.put(NodeJsonKey.CATEGORY.name(), this.mNodeCategory.getIntValue());
            nodeInfoObject.put(NodeJsonKey.CAPABILITY.name(), mCapability.toString());
            return nodeInfoObject;
        } catch (JSONException e) {
            throw new IllegalStateException("Deserialization exception");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The round trip runs writeToParcel, then CREATOR, then readFromParcel, then fromJson; flags
     * is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mNodeJsonObject.toString());
    }

    public String toString() {
        return "mNodeCategory : " + mNodeCategory + ", Name : " + mName
                + ", id : " + mId + ", mType : " + mType
                + ", mUuid : " + mUuid + ", mGroup : " + mGroup
                + ", mManufacturer : " + mManufacturer + ", mRegisterStatus : " + mRegisterStatus
                + ", mConnectionStatus : " + mConnectionStatus + ", mSuspendStatus : " + mSuspendStatus
                + ", mCapability : " + mCapability.toString();
    }

    /**
     * Reads the value at key as a string and parses it as an object. If the key is absent or the
     * value does not parse, it returns the shared EMPTY_JSON instance, the same object for every
     * miss.
     */
    public JSONObject getJsonCapability(String key) {
        JSONObject value = EMPTY_JSON;
        if (this.mCapability.has(key)) {
            try {
                value = new JSONObject(this.mCapability.getString(key));
             } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns -1 when the key is absent or its value cannot be read as an int; the JSONException
     * is only printed.
     */
    public int getIntCapability(String key) {
        int value = -1;
        if (this.mCapability.has(key)) {
            try {
                value = this.mCapability.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Uses -1 as the fallback, like the int variant, so a real capability value of -1.0 cannot be
     * told apart from a miss.
     */
    public double getDoubleCapability(String key) {
        double value = -1;
        if (this.mCapability.has(key)) {
            try {
                value = this.mCapability.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Falls back to an empty string rather than null.
     */
    public String getStringCapability(String key) {
        String value = "";
        if (this.mCapability.has(key)) {
            try {
                value = this.mCapability.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Falls back to false, so an absent key reads the same as an explicit false.
     */
    public boolean getBooleanCapability(String key) {
        boolean value = false;
        if (this.mCapability.has(key)) {
            try {
                value = this.mCapability.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Two-level lookup. An empty first level, whether missing, unparseable or truly empty,
     * short-circuits to EMPTY_JSON. Example: capability
     * {"tracker_feature":{"activity_recognition":{...}}} with keys "tracker_feature" and
     * "activity_recognition" returns the inner object parsed afresh.
     */
    public JSONObject getSubJsonCapability(String key1, String key2) {
        JSONObject key1JsonObject = this.getJsonCapability(key1);
        if (key1JsonObject.length() == 0) {
            return EMPTY_JSON;
        }
        if (!key1JsonObject.has(key2)) {
            return EMPTY_JSON;
        }
        try {
            return new JSONObject(key1JsonObject.getString(key2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EMPTY_JSON;
    }

    /**
     * Example: capability {"wearable_message":{"message_size":512}} with keys "wearable_message"
     * and "message_size" returns 512; a missing inner key returns -1.
     */
    public int getSubIntCapability(String key1, String key2) {
        int value = -1;
        JSONObject key1JsonObject = this.getJsonCapability(key1);
        if (key1JsonObject.length() == 0) {
            return value;
        }
        if (!key1JsonObject.has(key2)) {
            return value;
        }
        try {
            value = key1JsonObject.getInt(key2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Example: capability {"wearable_message":{"message_version":2.0}} returns 2.0; when
     * "wearable_message" is absent, getJsonCapability yields an empty object and the result is -1.
     */
    public double getSubDoubleCapability(String key1, String key2) {
        double value = -1;
        JSONObject key1JsonObject = this.getJsonCapability(key1);
        if (key1JsonObject.length() == 0) {
            return value;
        }
        if (!key1JsonObject.has(key2)) {
            return value;
        }
        try {
            value = key1JsonObject.getDouble(key2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Follows the same two-step check as the other sub-getters, falling back to an empty string.
     */
    public String getSubStringCapability(String key1, String key2) {
        String value = "";
        JSONObject key1JsonObject = this.getJsonCapability(key1);
        if (key1JsonObject.length() == 0) {
            return value;
        }
        if (!key1JsonObject.has(key2)) {
            return value;
        }
        try {
            value = key1JsonObject.getString(key2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Falls back to false whenever either level is missing or the value is not a boolean.
     */
    public boolean getSubBooleanCapability(String key1, String key2) {
        boolean value = false;
        JSONObject key1JsonObject = this.getJsonCapability(key1);
        if (key1JsonObject.length() == 0) {
            return value;
        }
        if (!key1JsonObject.has(key2)) {
            return value;
        }
        try {
            value = key1JsonObject.getBoolean(key2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returned by the capability getters on a miss, so one instance is shared across all nodes and
     * calls.
     */
    private final static JSONObject EMPTY_JSON = new JSONObject();

    /**
     * Each constant's name() is the literal JSON key used by toJson, fromJson and the setters, so
     * renaming a constant changes the serialized format.
     */
    private enum NodeJsonKey {
        ID,
        NAME,
        CATEGORY,
        TYPE,
        GROUP,
        UUID,
        MANUFACTURER,
        SUPPORT_APPLICATION,
        REGISTER_STATUS,
        CONNECTION_STATUS,
        SUSPEND_STATUS,
        CAPABILITY
    }

    /**
     * Adds no members of its own; it re-exposes the WearableMessage capability constants under
     * Node.
     */
    public static class CapabilityConstatnt {

        public static class Common {

            public static class WearableMessage extends HealthConnectivityCapability.Common.WearableMessage {

            }
        }
    }
}
