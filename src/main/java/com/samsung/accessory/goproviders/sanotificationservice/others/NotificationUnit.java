/*
 * Holds one notification's data in mutable fields, with no locking. It has two ways to be built.
 * One rebuilds a stored row from its sequence number, texts, source and JSON bundle. The other
 * starts from a posted notification with its user, tag, urgency and pending intent.
 * setIconUriByCacheDb gives each icon a URI that includes a hash of the image bytes, so a URI
 * changes only when the bytes do. updateSNotiFromJson parses the bundle and copies known keys back
 * into the fields, and a field whose key is missing keeps its current value. Each instance draws a
 * fresh random UUID when it is built.
 */
package com.samsung.accessory.goproviders.sanotificationservice.others;

import android.app.PendingIntent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.samsung.accessory.goproviders.sanotificationservice.define.Constants.NotificationSource;
import com.samsung.accessory.goproviders.sanotificationservice.define.NotificationAction;
import com.samsung.accessory.goproviders.sanotificationservice.util.UtilMessagingStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One phone notification as it is stored and forwarded to the watch: its identity (package, id,
 * tag, user, window id, sequence number), its texts and images, its actions, and the JSON bundle
 * ("jsonString") it is kept in, which updateSNotiFromJson reads back.
 */
public class NotificationUnit {
    /**
     * Uses the same authority and "image/" path as SANotificationServiceRichProvider, so the icon
     * URIs built here match its MATCH_IMAGE pattern and are picked up by its retrieveImageUris.
     */
    private static final String IMAGE_URI_PREFIX =
            "content://com.samsung.accessory.goproviders.sanotificationservice.panel_notification/image/";

    /**
     * Only the second constructor sets this, and there is no setter, so units built any other way
     * have user 0, which is what DBMemory's user filters then see.
     */
    private int mNotificationUserId;
    /**
     * A new random value for every object. It is not read from JSON or from the database, so a
     * unit rebuilt from storage gets a different UUID.
     */
    private final UUID mUuid = UUID.randomUUID();
    /**
     * Never null: it starts as "" and setWearExtender maps null to "".
     */
    private String mWearExtender = "";
    /**
     * The final list is returned live by getActions. addAction and updateSNotiFromJson append to
     * it, and neither removes entries.
     */
    private final List<NotificationAction> mActions = new ArrayList<NotificationAction>();
    /**
     * The associated id and tag are set only by the second constructor, as copies of the
     * notification id and tag, and have no setters.
     */
    private int mAssociatedNotiID;
    private String mAssociatedNotiTag;
    private String mTicker;
    private byte[] mImageUriResponse;
    private String mSmallIconURL;
    private String mLargeIconURL;
    private String mBigLargeIconURL;
    private String mBigPictureURL;

    public NotificationUnit() {
    }

    /**
     * Leaves the user id, associated id and pending intent at 0 or null, and stores the urgent
     * status as given.
     */
    public NotificationUnit(int sequenceNumber, int notificationId, String packageName, long time, String line1,
            String line2, String tag, int urgentStatus, int source, String jsonString) {
        mSequenceNumber = sequenceNumber;
        mNotificationID = notificationId;
        mPackageName = packageName;
        mTime = time;
        mLine1 = line1;
        mLine2 = line2;
        mTag = tag;
        mUrgentStatus = urgentStatus;
        mSource = source;
        mJsonString = jsonString;
    }

    /**
     * Turns the urgent flag into 1 or 0; for example, urgent true gives getUrgentStatus() == 1.
     */
    public NotificationUnit(String packageName, int userId, long time, int notificationId, String tag,
            boolean urgent, PendingIntent pendingIntent) {
        mPackageName = packageName;
        mNotificationUserId = userId;
        mTime = time;
        mNotificationID = notificationId;
        mAssociatedNotiID = notificationId;
        mTag = tag;
        mAssociatedNotiTag = tag;
        mUrgentStatus = urgent ? 1 : 0;
        mPendingIntent = pendingIntent;
    }

    /**
     * Although these fields are declared below the constructors, their initializers run before
     * either constructor body, so the "" defaults and empty lists are already set when a
     * constructor starts.
     */
    private String mAddline = "";
    private int mAlertType;
    private int mAllFlag;
    /**
     * The getter returns the live list and the setter stores the given reference without copying
     * it.
     */
    private ArrayList<Uri> mAllImageUris = new ArrayList<Uri>();
    private String mAppLabel;
    private int mAppliedItemDBID;
    private String mBigContentTitle = "";
    private byte[] mBigLargeIcon;
    private String mBigText = "";
    private byte[] mBigpicture;
    private String mCategory;
    private int mColor;
    private String mContactName;
    private String mContentText = "";
    private String mContentTitle = "";
    private String mCustomField1;
    private String mCustomField2;
    private String mExtraExtender;
    private String mExtraSubText = "";
    private String mGroupKey;
    private List<Uri> mImageForSendUris = new ArrayList<Uri>();
    private String mInfoText = "";
    private boolean mIsKnoxSanitized;
    private boolean mIsPopUp;
    private boolean mIsSamsungEmail;
    private String mJsonString;
    private byte[] mLargeIcon;
    private String mLaunchAccApplication;
    private String mLaunchApplication;
    private String mLine1;
    private String mLine2;
    private UtilMessagingStyle mMessagingStyle;
    private int mNotificationID;
    private String mPackageName;
    private PendingIntent mPendingIntent;
    private byte[] mRichImageUriResponse;
    private String mRichjson;
    private boolean mRoutingCondition;
    private boolean mSendAllImage;
    private int mSequenceNumber;
    private byte[] mSmallIcon;
    private String mSortKey;
    private int mSource;
    /**
     * Stays 0 until set; DBMemory treats values of 3 and above as sent.
     */
    private int mStatus;
    private String mStringActionFromRemote;
    private String mSummaryText = "";
    private String mTag;
    private byte[] mThumbnail;
    private long mTime;
    private int mUrgentStatus;
    private String mWindowID;

    public String getAddline() {
        return mAddline;
    }

    public void setAddline(String value) {
        mAddline = value;
    }

    public int getAlertType() {
        return mAlertType;
    }

    public void setAlertType(int value) {
        mAlertType = value;
    }

    public int getAllFlag() {
        return mAllFlag;
    }

    public void setAllFlag(int value) {
        mAllFlag = value;
    }

    public ArrayList<Uri> getAllImageUris() {
        return mAllImageUris;
    }

    public void setAllImageUris(ArrayList<Uri> value) {
        mAllImageUris = value;
    }

    public String getAppLabel() {
        return mAppLabel;
    }

    public void setAppLabel(String value) {
        mAppLabel = value;
    }

    public int getAppliedItemDBID() {
        return mAppliedItemDBID;
    }

    public void setAppliedItemDBID(int value) {
        mAppliedItemDBID = value;
    }

    public String getBigContentTitle() {
        return mBigContentTitle;
    }

    public void setBigContentTitle(String value) {
        mBigContentTitle = value;
    }

    public byte[] getBigLargeIcon() {
        return mBigLargeIcon;
    }

    public void setBigLargeIcon(byte[] value) {
        mBigLargeIcon = value;
    }

    public String getBigText() {
        return mBigText;
    }

    public void setBigText(String value) {
        mBigText = value;
    }

    public byte[] getBigpicture() {
        return mBigpicture;
    }

    public void setBigpicture(byte[] value) {
        mBigpicture = value;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String value) {
        mCategory = value;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int value) {
        mColor = value;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String value) {
        mContactName = value;
    }

    public String getContentText() {
        return mContentText;
    }

    public void setContentText(String value) {
        mContentText = value;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public void setContentTitle(String value) {
        mContentTitle = value;
    }

    public String getCustomField1() {
        return mCustomField1;
    }

    public void setCustomField1(String value) {
        mCustomField1 = value;
    }

    public String getCustomField2() {
        return mCustomField2;
    }

    public void setCustomField2(String value) {
        mCustomField2 = value;
    }

    public String getExtraExtender() {
        return mExtraExtender;
    }

    public void setExtraExtender(String value) {
        mExtraExtender = value;
    }

    public String getExtraSubText() {
        return mExtraSubText;
    }

    public void setExtraSubText(String value) {
        mExtraSubText = value;
    }

    public String getGroupKey() {
        return mGroupKey;
    }

    public void setGroupKey(String value) {
        mGroupKey = value;
    }

    public List<Uri> getImageForSendUris() {
        return mImageForSendUris;
    }

    public void setImageForSendUris(List<Uri> value) {
        mImageForSendUris = value;
    }

    public String getInfoText() {
        return mInfoText;
    }

    public void setInfoText(String value) {
        mInfoText = value;
    }

    public boolean getIsKnoxSanitized() {
        return mIsKnoxSanitized;
    }

    public void setIsKnoxSanitized(Boolean value) {
        // Null counts as false, so the field is never left unset by a null argument.
        mIsKnoxSanitized = value != null && value;
    }

    public boolean getIsPopUp() {
        return mIsPopUp;
    }

    public void setIsPopUp(boolean value) {
        mIsPopUp = value;
    }

    public boolean getIsSamsungEmail() {
        return mIsSamsungEmail;
    }

    public void setIsSamsungEmail(boolean value) {
        mIsSamsungEmail = value;
    }

    public String getJsonString() {
        return mJsonString;
    }

    public void setJsonString(String value) {
        mJsonString = value;
    }

    public byte[] getLargeIcon() {
        return mLargeIcon;
    }

    public void setLargeIcon(byte[] value) {
        mLargeIcon = value;
    }

    public String getLaunchAccApplication() {
        return mLaunchAccApplication;
    }

    public void setLaunchAccApplication(String value) {
        mLaunchAccApplication = value;
    }

    public String getLaunchApplication() {
        return mLaunchApplication;
    }

    public void setLaunchApplication(String value) {
        mLaunchApplication = value;
    }

    public String getLine1() {
        return mLine1;
    }

    public void setLine1(String value) {
        mLine1 = value;
    }

    public String getLine2() {
        return mLine2;
    }

    public void setLine2(String value) {
        mLine2 = value;
    }

    public UtilMessagingStyle getMessagingStyle() {
        return mMessagingStyle;
    }

    public void setMessagingStyle(UtilMessagingStyle value) {
        mMessagingStyle = value;
    }

    public int getNotificationID() {
        return mNotificationID;
    }

    public void setNotificationID(int value) {
        mNotificationID = value;
    }

    public String getPackage() {
        return mPackageName;
    }

    public void setPackageName(String value) {
        mPackageName = value;
    }

    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }

    public void setPendingIntent(PendingIntent value) {
        mPendingIntent = value;
    }

    public void setRichImageUriResponse(byte[] value) {
        mRichImageUriResponse = value;
    }

    public String getRichjson() {
        return mRichjson;
    }

    public void setRichjson(String value) {
        mRichjson = value;
    }

    public boolean getRoutingCondition() {
        return mRoutingCondition;
    }

    public void setRoutingCondition(boolean value) {
        mRoutingCondition = value;
    }

    public boolean isSendAllImage() {
        return mSendAllImage;
    }

    public void setSendAllImage(boolean value) {
        mSendAllImage = value;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public void setSequenceNumber(int value) {
        mSequenceNumber = value;
    }

    public byte[] getSmallIcon() {
        return mSmallIcon;
    }

    public void setSmallIcon(byte[] value) {
        mSmallIcon = value;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String value) {
        mSortKey = value;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int value) {
        mSource = value;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int value) {
        mStatus = value;
    }

    public String getStringActionFromRemote() {
        return mStringActionFromRemote;
    }

    public void setStringActionFromRemote(String value) {
        mStringActionFromRemote = value;
    }

    public String getSummaryText() {
        return mSummaryText;
    }

    public void setSummaryText(String value) {
        mSummaryText = value;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String value) {
        mTag = value;
    }

    public byte[] getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(byte[] value) {
        mThumbnail = value;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long value) {
        mTime = value;
    }

    public int getUrgentStatus() {
        return mUrgentStatus;
    }

    public void setUrgentStatus(int value) {
        mUrgentStatus = value;
    }

    public String getWindowID() {
        return mWindowID;
    }

    public void setWindowID(String value) {
        mWindowID = value;
    }

    /** The window id of a posted notification is its key ("user|package|id|tag|uid"). */
    public void setWindowID(StatusBarNotification sbn) {
        mWindowID = sbn.getKey();
    }

    public int getNotificationUserId() {
        return mNotificationUserId;
    }

    public UUID getUuid() {
        return mUuid;
    }

    public String getWearExtender() {
        return mWearExtender;
    }

    public void setWearExtender(String value) {
        // Keeps the field non-null, so callers can use it without a null check.
        mWearExtender = value == null ? "" : value;
    }

    public List<NotificationAction> getActions() {
        return mActions;
    }

    public void addAction(NotificationAction action) {
        mActions.add(action);
    }

    public JSONArray getActionListJSONFormat() {
        // Each action is serialized in list order. An action whose toJson throws is dropped, and
        // the others are still added.
        JSONArray array = new JSONArray();
        for (NotificationAction action : mActions) {
            try {
                array.put(action.toJson());
            } catch (JSONException e) {
                // the action is left out
            }
        }
        return array;
    }

    public int getAssociatedNotiID() {
        return mAssociatedNotiID;
    }

    public String getAssociatedNotiTag() {
        return mAssociatedNotiTag;
    }

    /** The host manager's app-list type for this source, by the rule ForwardScheduler uses: 4 normal, 2 more apps. */
    public int getGearManagerSourceType() {
        // V2 SDK sources, and 4.3 panel sources whose routing condition is true, give 4. Otherwise
        // any source above 3 gives 2, and any source of 3 or below gives 4.
        return (mSource == NotificationSource.NOTIFICATION_SOURCE_V2_SDK || (mSource == NotificationSource.NOTIFICATION_SOURCE_43_PANEL && mRoutingCondition)) ? 4 : (mSource > 3 ? 2 : 4);
    }

    public String getTicker() {
        return mTicker;
    }

    public byte[] getImageUriResponseByte() {
        return mImageUriResponse;
    }

    public void setImageUriResponse(byte[] value) {
        mImageUriResponse = value;
    }

    public byte[] getRichImageUriResponseByte() {
        return mRichImageUriResponse;
    }

    /**
     * Appends without a check for repeats, unlike the provider's retrieveImageUris, which skips a
     * URI it already holds.
     */
    public void addAllImageUri(Uri uri) {
        mAllImageUris.add(uri);
    }

    public void addImageForSendUri(Uri uri) {
        mImageForSendUris.add(uri);
    }

    public String getsmallIconURL() {
        return mSmallIconURL;
    }

    public String getlargeIconURL() {
        return mLargeIconURL;
    }

    public String getbigLargeIconURL() {
        return mBigLargeIconURL;
    }

    public String getBigPictureURL() {
        return mBigPictureURL;
    }

    public boolean setIconUriByCacheDb(int type, int appId) {
        // Uses this unit's own sequence number.
        return setIconUriByCacheDb(type, appId, mSequenceNumber);
    }

    /**
     * Names the icon of the given type (1 small, 2 large, 3 big large, 4 big picture) by a URI
     * made of the app, the type and the image's hash, so that the watch can tell an image it
     * already has. Returns true when the image itself has to be sent (it has changed or is new).
     */
    public boolean setIconUriByCacheDb(int type, int appId, int sequenceNumber) {
        byte[] image;
        // An unknown type returns false before any URL is touched.
        switch (type) {
            case 1: image = mSmallIcon; break;
            case 2: image = mLargeIcon; break;
            case 3: image = mBigLargeIcon; break;
            case 4: image = mBigpicture; break;
            default: return false;
        }
        // A missing image returns false and leaves the earlier URL for that type in place.
        if (image == null) {
            return false;
        }
        // For appId 7 and type 2 this gives the prefix plus "7_2_" and 16 hex digits from hash.
        String uri = IMAGE_URI_PREFIX + appId + "_" + type + "_" + hash(image);
        String previous;
        // Types other than 1 to 3 that reach here can only be 4, because the first switch has
        // already returned for the rest.
        switch (type) {
            case 1: previous = mSmallIconURL; mSmallIconURL = uri; break;
            case 2: previous = mLargeIconURL; mLargeIconURL = uri; break;
            case 3: previous = mBigLargeIconURL; mBigLargeIconURL = uri; break;
            default: previous = mBigPictureURL; mBigPictureURL = uri; break;
        }
        // True on the first call for a type, when the earlier URL is null, and true again only
        // when the bytes change; the same bytes a second time give false.
        return !uri.equals(previous);
    }

    private static String hash(byte[] data) {
        try {
            // SHA-1 gives 20 bytes, and only the first 8 are used. Formatter adds 2^8 to a
            // negative byte under %x, so each byte becomes exactly two lowercase hex digits, and
            // the result is 16 characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            // If SHA-1 cannot be used, falls back to the array's hash code in hex, which is
            // shorter and varies in length.
            return Integer.toHexString(java.util.Arrays.hashCode(data));
        }
    }

    /** Puts value under key when it differs from what the bundle holds; true when it changed. */
    public boolean updateStringToJsonObject(JSONObject json, String key, String value) {
        // A null value is never written, so this can add or change a key but never clear one.
        // optString also turns a stored number into text, so a stored 5 counts as equal to "5".
        if (value == null || value.equals(json.optString(key, null))) {
            return false;
        }
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            // A JSONException from put is reported as false, which means no change.
            return false;
        }
    }

    public static String getStringFromJsonObject(JSONObject json, String key, String defaultValue) {
        // isNull is true for a missing key and for a JSON null, so both return the default. Any
        // other value is turned into its string form.
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    /** Fills a stored notification's fields back from its JSON bundle. */
    public static void updateSNotiFromJson(NotificationUnit unit) {
        // Does nothing without a unit or a bundle.
        if (unit == null || unit.mJsonString == null) {
            return;
        }
        // Assignments made before a JSONException stay in place; the catch only skips the steps
        // after the one that failed.
        try {
            JSONObject json = new JSONObject(unit.mJsonString);
            // Each field is passed its own current value as the default, so a key missing from the
            // bundle leaves that field as it was.
            unit.mCategory = getStringFromJsonObject(json, "NOTIFICATION_CATEGORY", unit.mCategory);
            unit.mAllFlag = json.optInt("NOTIFICATION_ALL_FLAG", unit.mAllFlag);
            unit.mAlertType = json.optInt("NOTIFICATION_ALERT_TYPE", unit.mAlertType);
            unit.mGroupKey = getStringFromJsonObject(json, "NOTI_GROUP_KEY", unit.mGroupKey);
            unit.mSortKey = getStringFromJsonObject(json, "NOTI_SORT_KEY", unit.mSortKey);
            unit.mContentTitle = getStringFromJsonObject(json, "CONTENT_TITLE", unit.mContentTitle);
            unit.mContentText = getStringFromJsonObject(json, "CONTENT_TEXT", unit.mContentText);
            unit.mAddline = getStringFromJsonObject(json, "ADD_LINE", unit.mAddline);
            unit.mSummaryText = getStringFromJsonObject(json, "SUMMARY_TEXT", unit.mSummaryText);
            unit.mBigText = getStringFromJsonObject(json, "BIG_CONTENT_TEXT", unit.mBigText);
            unit.mBigContentTitle = getStringFromJsonObject(json, "BIG_CONTENT_TITLE", unit.mBigContentTitle);
            unit.mInfoText = getStringFromJsonObject(json, "INFO_TEXT", unit.mInfoText);
            unit.mExtraSubText = getStringFromJsonObject(json, "SUB_TEXT", unit.mExtraSubText);
            unit.mExtraExtender = getStringFromJsonObject(json, "NOTIFICATION_EXTRA_EXTENDER", unit.mExtraExtender);
            unit.setWearExtender(getStringFromJsonObject(json, "NOTIFICATION_WEARABLE_EXTEND_JSON", unit.mWearExtender));
            unit.mSmallIconURL = getStringFromJsonObject(json, "SMALL_ICON_URI", unit.mSmallIconURL);
            unit.mLargeIconURL = getStringFromJsonObject(json, "LARGE_ICON_URI", unit.mLargeIconURL);
            unit.mBigLargeIconURL = getStringFromJsonObject(json, "BIG_LARGE_ICON_URI", unit.mBigLargeIconURL);
            unit.mBigPictureURL = getStringFromJsonObject(json, "BIG_PICTURE_URI", unit.mBigPictureURL);
            // Only the key's presence counts, not its value. This method can set the flag to true
            // but never back to false.
            if (json.has("[NS]extra_enable_panel_noti")) {
                unit.mRoutingCondition = true;
            }
            // A list is replaced only when the bundle holds an array under that key; otherwise a
            // copy of the current list is kept.
            unit.mAllImageUris = readUris(json.optJSONArray("NOTIFICATION_ALL_IMAGE_LIST"), unit.mAllImageUris);
            unit.mImageForSendUris = readUris(json.optJSONArray("NOTIFICATION_IMAGE_FOR_SEND_LIST"), unit.mImageForSendUris);
            // The action list is stored as a JSON string and parsed a second time here. It is only
            // applied when the unit has no actions yet, so repeated calls do not add them twice.
            // If one element fails to parse, the actions already added stay.
            JSONArray actions = json.has("NOTIFICATION_ACTION_LIST")
                    ? new JSONArray(json.getString("NOTIFICATION_ACTION_LIST")) : null;
            if (actions != null && unit.mActions.isEmpty()) {
                for (int i = 0; i < actions.length(); i++) {
                    NotificationAction action = new NotificationAction();
                    action.fromJson(actions.getJSONObject(i));
                    unit.mActions.add(action);
                }
            }
        } catch (JSONException e) {
            // fields keep the values they had
        }
    }

    private static ArrayList<Uri> readUris(JSONArray array, List<Uri> current) {
        // Always returns a new list, even when nothing changes, so the caller's old list is never
        // modified.
        ArrayList<Uri> uris = new ArrayList<Uri>(current);
        if (array != null) {
            uris.clear();
            for (int i = 0; i < array.length(); i++) {
                uris.add(Uri.parse(array.optString(i)));
            }
        }
        return uris;
    }
}
