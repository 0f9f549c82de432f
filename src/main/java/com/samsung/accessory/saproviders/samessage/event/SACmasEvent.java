/*
 * Builds emergency alert (CMAS) notification items. getNewMsgItem reads the message row with a
 * selection chosen by event type. It turns a prefixed sender address into a localized alert label
 * through isCmasPrefix and getCmasServiceCategoryStringId. It then queries the cmas table under
 * the SMS provider for the service category and expiry of the same id. Support requires the device
 * check and a non-USA configuration, and the MDC variant yields no item.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;

public class SACmasEvent extends SAEvent {
    private static final String TAG = "GM/CmasEvent";
    /**
     * Positions in the second query's two-column projection (service_category, expires), separate
     * from the main-row indexes below.
     */
    public static final int SERVICE_CATEGORY_IDX = 0;
    public static final int EXPIRES_IDX = 1;

    /**
     * Positions in the mWholeProjection cursor for the message row.
     */
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int BODY_IDX = 2;

    public static final int ADDRESS_IDX = 3;

    public static final String CMAS_MESSAGE_SENDER_PREFIX = "#CMAS#";
    public static final String NEW_CMAS_MESSAGE_SENDER_PREFIX = "#Emergency Alert#";

    public SACmasEvent(Context ctx, int type) {
        super(ctx, type);
    }

    @Override
    public boolean isSupport() {
        return SAAccessoryConfig.isSecDevice() && !SAAccessoryConfig.isUSA();
    }

    /**
     * Maps keywords in the sender address to a label resource id, checked in the order
     * Presidential, Extreme, Severe, Amber, CMASALL, Test, with 0 meaning no match. Provider 4
     * uses the singular labels and other providers the plural ones; providers 6 and 7 fall back to
     * the presidential label even when no keyword matches. For example, with provider 5
     * "#CMAS#Severe" gives cmas_severe_alerts, and with provider 6 an address without keywords
     * gives sae_presidential_alert. The address must be non-null.
     */
    public static int getCmasServiceCategoryStringId(String phoneNumber) {
        int strId = 0;
        if (SAAccessoryConfig.getCMASProvider() == 4) {
            if (phoneNumber.contains("Presidential")) {
                strId = R.string.cmas_presidential_alert;
            } else if (phoneNumber.contains("Extreme")) {
                strId = R.string.cmas_extreme_alert;
            } else if (phoneNumber.contains("Severe")) {
                strId = R.string.cmas_severe_alert;
            } else if (phoneNumber.contains("Amber")) {
                strId = R.string.cmas_amber_alert;
            } else if (phoneNumber.contains("CMASALL")) {
                strId = R.string.cmas_emergency_alerts;
            } else if (phoneNumber.contains("Test")) {
                strId = R.string.cmas_cmas_test_message;
            }
        } else {
            if (SAAccessoryConfig.getCMASProvider() == 6
                    || SAAccessoryConfig.getCMASProvider() == 7) {
                strId = R.string.sae_presidential_alert;
            }

            // Presidential keeps the provider 6 and 7 label, while any other matched keyword
            // overrides that fallback.
            if (phoneNumber.contains("Presidential")) {
                if (SAAccessoryConfig.getCMASProvider() == 6
                        || SAAccessoryConfig.getCMASProvider() == 7) {
                    strId = R.string.sae_presidential_alert;
                } else {
                    strId = R.string.cmas_presidential_alerts;
                }
            } else if (phoneNumber.contains("Extreme")) {
                strId = R.string.cmas_extreme_alerts;
            } else if (phoneNumber.contains("Severe")) {
                strId = R.string.cmas_severe_alerts;
            } else if (phoneNumber.contains("Amber")) {
                strId = R.string.cmas_amber_alerts;
            } else if (phoneNumber.contains("CMASALL")) {
                strId = R.string.cmas_emergency_alerts;
            } else if (phoneNumber.contains("Test")) {
                strId = R.string.cmas_cmas_test_message;
            }
        }
        Log.v(TAG, "getCmasServiceCategory() address is " + phoneNumber + "type is " + strId);
        return strId;
    }

    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem item, int eventType,
            String corrTag, String objectId) {
        // Always null, so MDC-driven events produce no emergency alert item.
        return null;
    }

    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int eventType) {
        SANewMsgItem msgItem = new SANewMsgItem(item);

        Cursor cursor = null;
        try {
            // Type 2 uses the read selection, 1 the plain selection, and anything else no filter.
            if (eventType == 2) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri,
                        mWholeProjection, mReadSelection, item.mMsgId);
            } else if (eventType == 1) {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri,
                        mWholeProjection, mSelection, item.mMsgId);
            } else {
                cursor = SAMsgDbHelper.getCursorById(mContext, mUri,
                        mWholeProjection, null, item.mMsgId);
            }
            if ((cursor != null) && cursor.moveToFirst()) {
                msgItem.mDateTime = cursor.getLong(DATE_IDX);
                msgItem.mThreadId = cursor.getLong(THREADID_IDX);
                msgItem.mText = cursor.getString(BODY_IDX);
                try {
                    // SIM columns are read only when both are reported present; failures are
                    // logged and leave the SIM fields as constructed.
                    if (SAAccessoryConfig.getExistSimSlotColumn(mType)
                            && SAAccessoryConfig.getExistSimImsiColumn(mType)) {
                        msgItem.mSimSlot = cursor.getInt(cursor
                                .getColumnIndexOrThrow("sim_slot"));
                        msgItem.mSimImsi = cursor.getString(cursor
                                .getColumnIndexOrThrow("sim_imsi"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
                }

                String address = cursor.getString(ADDRESS_IDX);
                // A category-specific label is used only when the KOR feature is off, the
                // address carries a known prefix and a category label is found. Otherwise the
                // generic emergency label is used.
                if (!SAAccessoryConfig.isKORCMASFeatureEnabled() && isCmasPrefix(address)) {
                    int strId = getCmasServiceCategoryStringId(address);
                    msgItem.mAddress = strId != 0 ? mContext.getResources().getString(strId)
                            : mContext.getString(R.string.cmas_emergency_alerts);
                } else {
                    msgItem.mAddress = mContext.getString(R.string.cmas_emergency_alerts);
                }
                // Address and contact name both hold the label rather than the raw prefixed
                // address.
                msgItem.mContactName = msgItem.mAddress;
            } else {
                Log.d(TAG, "Cmas deleted event");
                // A missing row returns null before the cmas lookup, and the finally block still
                // closes the cursor.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Cursor dbCursor = null;
        try {
            // The second lookup is keyed by sms_id equal to the message id; the first cursor is
            // already closed, so only one is open at a time.
            dbCursor = SAMsgDbHelper.getUnreadCursors(mContext,
                    Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, "cmas"),
                    new String[] { "service_category", "expires" },
                    "sms_id=" + item.mMsgId, null);
            if ((dbCursor == null) || !dbCursor.moveToFirst()) {
                // No cmas row leaves the service category and expiry unset but still returns the
                // item.
                return msgItem;
            }
            msgItem.mServiceCategory = dbCursor.getInt(SERVICE_CATEGORY_IDX);
            msgItem.mExpires = dbCursor.getLong(EXPIRES_IDX);
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
        }

        return msgItem;
    }

    /**
     * True only for a non-empty address starting with either sender prefix; null and empty return
     * false, which also keeps getNewMsgItem from passing them to getCmasServiceCategoryStringId.
     */
    public static boolean isCmasPrefix(String address) {
        boolean isCmas = false;
        if (!TextUtils.isEmpty(address)) {
            isCmas = address.startsWith(CMAS_MESSAGE_SENDER_PREFIX) ? true : address
                    .startsWith(NEW_CMAS_MESSAGE_SENDER_PREFIX);
        }
        return isCmas;
    }
}
