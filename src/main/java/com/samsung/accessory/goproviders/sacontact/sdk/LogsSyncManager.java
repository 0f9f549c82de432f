/*
 * Reads, filters and deletes call-log rows through a content resolver, using either
 * SAMSUNG_LOGS_URI or LOGS_URI depending on the mIsSamsungDevice flag given to the constructor.
 * Light methods return id, date and name summaries (CallLogsInfo) so a caller can find changed
 * rows. fetchRecordsForLogIDCursor and getLogsListModelForTypeCursor then load full AllCallLogs
 * records for chosen ids or a caller-supplied filter, and normalise type and presentation values
 * on the way. Rows with logtype 200 or 300 are treated as message logs: isNeedMsgLogs decides per
 * call whether they stay in results, from the support flag probed once in the constructor and a
 * setting re-read on each check.
 */
package com.samsung.accessory.goproviders.sacontact.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;

import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.AllCallLogs;
import com.samsung.accessory.goproviders.sacontact.sdk.datamodel.CallLogsInfo;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB1SecLog;
import com.samsung.accessory.goproviders.sacontact.utils.SAContactB2Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds no cursors between calls: every query method opens its cursor, copies rows into a new list
 * and closes it before returning, so instances only carry the context, the device flag and the two
 * message-log flags.
 */
public class LogsSyncManager {

    private static final String TAG = "SALogsSyncManager";

    /**
     * Used for every resolver query and for the settings read; never replaced after construction.
     */
    private Context mContext;
    /**
     * Picks the provider URI, the projection family and whether logtype filters and extra columns
     * are used; fixed for the life of the instance.
     */
    private boolean mIsSamsungDevice = false;
    /**
     * Set once in the constructor from checkMessageLogSupport; stays false if that probe throws.
     */
    private boolean mIsMsgLogsSupport = false;
    /**
     * Last value read by getIsShowMsgLogsOption; starts at 1 and keeps its previous value when
     * both reflection lookups fail.
     */
    private int mIsShowMsgLogsOption = 1;

    /**
     * Read once when the class loads; the projection choices below compare it with platform
     * version codes.
     */
    private static final int mSdkVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Fullest projection, picked for the device flag on API 23 and up (SDK above LOLLIPOP_MR1); it
     * is the only one with sec_line_status, so the line-status read succeeds only with this set.
     */
    private static final String[] COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_MARSHMALLOW = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DURATION,
            CallLog.Calls.CACHED_NAME,
            "logtype",
            "lookup_uri",
            "raw_contact_id",
            "contactid",
            "cnap_name",
            "fname",
            "lname",
            "bname",
            "sim_id",
            "simnum",
            CallLog.Calls.NUMBER_PRESENTATION,
            "service_type",
            "sec_line_status",
            "subscription_component_name",
            CallLog.Calls.NEW
    };

    /**
     * Same as the set above without sec_line_status and subscription_component_name; picked for
     * the device flag on API 19 to 22.
     */
    private static final String[] COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_KITKAT = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DURATION,
            CallLog.Calls.CACHED_NAME,
            "logtype",
            "lookup_uri",
            "raw_contact_id",
            "contactid",
            "cnap_name",
            "fname",
            "lname",
            "bname",
            "sim_id",
            "simnum",
            CallLog.Calls.NUMBER_PRESENTATION,
            "service_type",
            CallLog.Calls.NEW
    };

    /**
     * Drops NUMBER_PRESENTATION as well, so the presentation read throws and falls back to "0"
     * when the device flag is set and the SDK is 18 or lower.
     */
    private static final String[] COLUMNS_ALL_LOG_FOR_SAMSUNG_UNDER_KITKAT = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DURATION,
            CallLog.Calls.CACHED_NAME,
            "logtype",
            "lookup_uri",
            "raw_contact_id",
            "contactid",
            "cnap_name",
            "fname",
            "lname",
            "bname",
            "sim_id",
            "simnum",
            "service_type",
            CallLog.Calls.NEW
    };

    /**
     * Only standard CallLog columns, for when the device flag is false on API 19 and up; none of
     * the extra columns are read in that case.
     */
    private static final String[] COLUMNS_ALL_LOG_FOR_GED_OVER_KITKAT = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DURATION,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.NUMBER_PRESENTATION,
            CallLog.Calls.NEW
    };

    /**
     * Smallest set, also without NUMBER_PRESENTATION, for when the device flag is false on API 18
     * and lower.
     */
    private static final String[] COLUMNS_ALL_LOG_FOR_GED_UNDER_KITKAT = new String[] {
            CallLog.Calls._ID,
            CallLog.Calls.DATE,
            CallLog.Calls.TYPE,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DURATION,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.NEW
    };

    /**
     * The message-log probe runs here once, so later support checks cost nothing;
     * getIsShowMsgLogsOption is still re-run on every filter decision.
     */
    public LogsSyncManager(Context mContext, boolean mIsSamsungDevice) {
        this.mContext = mContext;
        this.mIsSamsungDevice = mIsSamsungDevice;

        // Catches Throwable, not just the reflection exceptions checkMessageLogSupport handles
        // itself, so a failed cast or null result during the probe leaves support false instead of
        // failing construction.
        try {
            mIsMsgLogsSupport = checkMessageLogSupport();
        } catch (Throwable e) {

        }

        SAContactB1SecLog.d(TAG, "Support Message logs: "+mIsMsgLogsSupport);
    }

    /**
     * Returns id, name and date for rows newer than mLastUpdateTime, newest first, or for every
     * row when isFirstTimeLoad is true.
     */
    public ArrayList<CallLogsInfo> getAllLogs(boolean isFirstTimeLoad, long mLastUpdateTime) {
        SAContactB1SecLog.d(TAG, "inside getAllLogs isFirstTimeLoad -> " + isFirstTimeLoad + " mLastUpdateTime -> " + mLastUpdateTime);

        // Only the three columns the summary needs are fetched, which keeps this pass cheap next
        // to the full-record queries.
        String[] projection = new String[] {CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE};
        // Strict greater-than: a row whose date equals mLastUpdateTime exactly is not returned, so
        // the caller's timestamp should be the last date already handled.
        String selection = CallLog.Calls.DATE + " >? ";
        if(mIsSamsungDevice) {
            if(!isNeedMsgLogs()) {
                // Message-log rows are excluded only when the flag is set and isNeedMsgLogs says
                // false; without the flag the logtype column is never referenced.
                selection = selection + " AND logtype != 200 AND logtype != 300";
            }
        }
        String[] selectionArgs = new String[] {String.valueOf(mLastUpdateTime)};
        String orderBy = android.provider.CallLog.Calls.DATE + " DESC";
        // A first load clears both the date filter and the logtype filter built above, so
        // message-log rows are returned then even if isNeedMsgLogs is false.
        if (isFirstTimeLoad) {
            selection = null;
            selectionArgs = null;
        }
        // The date value is passed as a bound argument; a null cursor skips the loop and yields an
        // empty list.
        Cursor c = mContext.getContentResolver().query(
                mIsSamsungDevice ? SAContactB2Constants.SAMSUNG_LOGS_URI
                        : SAContactB2Constants.LOGS_URI, projection, selection,
                selectionArgs, orderBy);

        ArrayList<CallLogsInfo> arraylist = new ArrayList<CallLogsInfo>();

        // An empty or null cursor gives an empty list, never null.
        if (c != null && c.getCount() > 0) {
            SAContactB1SecLog.d(TAG, "size of cursor getAllLogs-->" + c.getCount());
            // One holder is reused for all rows; each pass overwrites its three fields before
            // adding a clone.
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (c.moveToNext()) {
                long date = c.getLong(c.getColumnIndexOrThrow(CallLog.Calls.DATE));
                String logId = c.getString(c.getColumnIndexOrThrow(CallLog.Calls._ID));
                String cachedName = c.getString(c
                        .getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));

                callLogsInfo.setCachedName(cachedName);
                callLogsInfo.setDate(date);
                callLogsInfo.setId(logId);

                // Adding the holder itself would put the same object in every slot and leave only
                // the last row's values, so the list relies on clone() for a separate entry per
                // row.
                arraylist.add(callLogsInfo.clone());
            }
        }

        if (c != null) {
            c.close();
        }

        return arraylist;
    }

    /**
     * Same summary as a first load of getAllLogs, but keeps the message-log filter, so with the
     * flag set and message logs not needed those rows stay out even on a full read.
     */
    public ArrayList<CallLogsInfo> getAllLogsCursor() {
        SAContactB1SecLog.d(TAG, "inside getAllLogsCursor()");
        String orderBy = CallLog.Calls.DATE+" desc";
        String projection[] = new String[] {CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,CallLog.Calls.DATE};
        String selection = null;
        // selection stays null without the flag, meaning no WHERE clause and every row of
        // LOGS_URI.
        if(mIsSamsungDevice) {
            if(!isNeedMsgLogs()) {
                selection = " logtype != 200 AND logtype != 300";
            }
        }

        // No selection arguments are needed because the logtype filter is a fixed literal clause.
        Cursor allLogsCursor = mContext.getContentResolver().query(
                mIsSamsungDevice ? SAContactB2Constants.SAMSUNG_LOGS_URI : SAContactB2Constants.LOGS_URI,
                projection, selection, null, orderBy);

        ArrayList<CallLogsInfo> arraylist = new ArrayList<CallLogsInfo>();

        if (allLogsCursor != null && allLogsCursor.getCount() > 0) {
            SAContactB1SecLog.d(TAG, "size of cursor getAllLogsCursor-->" + allLogsCursor.getCount());
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (allLogsCursor.moveToNext()) {
                long date = allLogsCursor.getLong(allLogsCursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
                String logId = allLogsCursor.getString(allLogsCursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                String cachedName = allLogsCursor.getString(allLogsCursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));

                callLogsInfo.setCachedName(cachedName);
                callLogsInfo.setDate(date);
                callLogsInfo.setId(logId);

                arraylist.add(callLogsInfo.clone());
            }
        }

        if (allLogsCursor != null) {
            allLogsCursor.close();
        }

        return arraylist;
    }

    /**
     * Collects only ids, calls first and then message logs, each group newest first; the two
     * groups are appended, not merged by date.
     */
    public ArrayList<CallLogsInfo> getAllLogsIds(int callCount, int msgCount) {
        SAContactB1SecLog.d(TAG, "inside getAllLogsIds()");

        String projection[] = new String[] {
                CallLog.Calls._ID
        };

        // Starts with no filter so a device without the flag queries every row of LOGS_URI in one
        // pass.
        String selection = null;
        if(mIsSamsungDevice) {
            // With the flag the call query always excludes logtype 200 and 300, whatever
            // isNeedMsgLogs says; those rows only come from the second query below.
            selection = " logtype != 200 AND logtype != 300";
        }

        // The "limit" value travels as a URI query parameter rather than in the SQL, so the row
        // cap depends on the provider reading that parameter.
        Uri.Builder builder = (mIsSamsungDevice ?
                SAContactB2Constants.SAMSUNG_LOGS_URI : SAContactB2Constants.LOGS_URI).buildUpon();
        // For example callCount 50 and msgCount 20 ask for at most 50 call ids and then at most 20
        // message ids.
        builder.appendQueryParameter("limit", String.valueOf(callCount));
        Cursor callLogsCursor = mContext.getContentResolver().query(
                builder.build(),
                projection,
                selection,
                null,
                CallLog.Calls.DATE + " DESC");

        ArrayList<CallLogsInfo> arraylist = new ArrayList<CallLogsInfo>();

        if (callLogsCursor != null && callLogsCursor.getCount() > 0) {
            SAContactB1SecLog.d(TAG, "size of cursor callLogsCursor-->" + callLogsCursor.getCount());
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (callLogsCursor.moveToNext()) {
                String logId = callLogsCursor.getString(callLogsCursor.getColumnIndexOrThrow(CallLog.Calls._ID));

                // Name and date are blanked because only ids are fetched; callers should not use
                // these two fields from this list.
                callLogsInfo.setCachedName("");
                callLogsInfo.setDate(0);
                callLogsInfo.setId(logId);

                arraylist.add(callLogsInfo.clone());
            }
        }

        if (callLogsCursor != null) {
            callLogsCursor.close();
        }

        // The second query runs only with the flag and when message logs are needed, so otherwise
        // the list holds call ids alone.
        if(mIsSamsungDevice) {
            if(isNeedMsgLogs()) {
                // A fresh builder is needed; reusing the first one would append a second "limit"
                // parameter to the call query's URI.
                builder = (SAContactB2Constants.SAMSUNG_LOGS_URI).buildUpon();
                builder.appendQueryParameter("limit", String.valueOf(msgCount));
                // The inverse of the call filter, so together the two queries split the rows by
                // logtype without overlap.
                selection = " logtype = 200 OR logtype = 300";
                Cursor msgLogsCursor = mContext.getContentResolver().query(
                        builder.build(),
                        projection,
                        selection,
                        null,
                        CallLog.Calls.DATE + " DESC");

                if (msgLogsCursor != null && msgLogsCursor.getCount() > 0) {
                    SAContactB1SecLog.d(TAG, "size of cursor msgLogsCursor-->" + msgLogsCursor.getCount());
                    // A separate holder for message rows, reused and cloned per row in the same
                    // way as the call loop.
                    CallLogsInfo callLogsInfo = new CallLogsInfo();
                    while (msgLogsCursor.moveToNext()) {
                        String logId = msgLogsCursor.getString(msgLogsCursor.getColumnIndexOrThrow(CallLog.Calls._ID));

                        callLogsInfo.setCachedName("");
                        callLogsInfo.setDate(0);
                        callLogsInfo.setId(logId);

                        arraylist.add(callLogsInfo.clone());
                    }
                }

                if (msgLogsCursor != null) {
                    msgLogsCursor.close();
                }
            }
        }

        return arraylist;
    }

    /**
     * Loads full records for the ids in mLogIDStr, newest first, choosing a projection by device
     * flag and SDK level and normalising some values per row.
     */
    public ArrayList<AllCallLogs> fetchRecordsForLogIDCursor(String mLogIDStr) {
        SAContactB1SecLog.d(TAG, "inside fetchRecordsForLogIDCursor()");

        // Ids are bound as arguments, one "?" each, so a list of three ids gives "_id IN(?,?,?)"
        // with the three values passed separately.
        String[] selectionArgs = splitLogIds(mLogIDStr);
        String selection = CallLog.Calls._ID + " IN(" + placeholders(selectionArgs.length) + ")";
        if(mIsSamsungDevice) {
            if(!isNeedMsgLogs()) {
                selection = selection + " AND logtype != 200 AND logtype != 300";
            }
        }
        String orderBy = CallLog.Calls.DATE + " desc";

        // The chain picks the first matching level: SDK 23 and up, then 19 and up, then the rest;
        // the GED sets are used whenever the flag is false.
        String[] projection;
        if(mIsSamsungDevice) {
            if (mSdkVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                projection = COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_MARSHMALLOW;
            }else if (mSdkVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                projection = COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_KITKAT;
            }else {
                projection = COLUMNS_ALL_LOG_FOR_SAMSUNG_UNDER_KITKAT;
            }
        } else {
            if (mSdkVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                projection = COLUMNS_ALL_LOG_FOR_GED_OVER_KITKAT;
            }else {
                projection = COLUMNS_ALL_LOG_FOR_GED_UNDER_KITKAT;
            }
        }

        Cursor lCursor = mContext.getContentResolver().query(
                mIsSamsungDevice ? SAContactB2Constants.SAMSUNG_LOGS_URI : SAContactB2Constants.LOGS_URI, projection, selection,
                selectionArgs, orderBy);

        ArrayList<AllCallLogs> arrayList = new ArrayList<AllCallLogs>();

        // A null or empty cursor returns an empty list.
        if (lCursor != null && lCursor.getCount() > 0) {
            SAContactB1SecLog.d(TAG, "size of cursor fetchRecordsForLogIDCursor-->" + lCursor.getCount());

            // One AllCallLogs is reused across rows and cloned into the list; every field set on
            // it must be set on each pass so no value carries over from the row before.
            AllCallLogs calllogs = new AllCallLogs();
            while (lCursor.moveToNext()) {
                String id = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                String date = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
                String type = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
                String number = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                String cached_name = lCursor.getString(lCursor
                        .getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                String duration = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                // "0" is the fallback when the chosen projection has no NUMBER_PRESENTATION column
                // (both under-KitKat sets), since getColumnIndexOrThrow then throws
                // IllegalArgumentException.
                String presentation = "0";
                try {
                    presentation = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER_PRESENTATION));
                }catch (IllegalArgumentException e) {
                }
                // NEW is in every projection, so this read never throws for a missing column.
                String newCall = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.NEW));

                calllogs.setId(id);
                calllogs.setDate(date);
                calllogs.setType(type);
                calllogs.setNumber(number);
                calllogs.setCachedName(cached_name);
                calllogs.setDuration(duration);
                calllogs.setPresentation(presentation);
                calllogs.setNew(newCall);

                // Extra columns are read only with the flag; they exist only in the SAMSUNG
                // projections, and reading them without it would throw.
                if(mIsSamsungDevice) {
                    String logtype = lCursor.getString(lCursor.getColumnIndexOrThrow("logtype"));
                    String contactid = lCursor.getString(lCursor.getColumnIndexOrThrow("contactid"));
                    String raw_contact_id = lCursor.getString(lCursor.getColumnIndexOrThrow("raw_contact_id"));
                    String lookup_uri = lCursor.getString(lCursor.getColumnIndexOrThrow("lookup_uri"));
                    String cNapName = lCursor.getString(lCursor.getColumnIndexOrThrow("cnap_name"));
                    String fName = lCursor.getString(lCursor.getColumnIndexOrThrow("fname"));
                    String lName = lCursor.getString(lCursor.getColumnIndexOrThrow("lname"));
                    String bName = lCursor.getString(lCursor.getColumnIndexOrThrow("bname"));
                    String simId = lCursor.getString(lCursor.getColumnIndexOrThrow("sim_id"));
                    String simNum = lCursor.getString(lCursor.getColumnIndexOrThrow("simnum"));
                    String service_type = lCursor.getString(lCursor.getColumnIndexOrThrow("service_type"));
                    calllogs.setLogtype(logtype);
                    calllogs.setContactId(contactid);
                    calllogs.setRawContactId(raw_contact_id);
                    calllogs.setLookupUri(lookup_uri);
                    calllogs.setCnapName(cNapName);
                    calllogs.setfName(fName);
                    calllogs.setlName(lName);
                    calllogs.setbName(bName);
                    calllogs.setSimId(simId);
                    calllogs.setSimNum(simNum);

                    // A service_type of "25" replaces the cached name with a fixed label,
                    // overriding the CACHED_NAME value set above.
                    if("25".equals(service_type)) {
                        calllogs.setCachedName("긴급재난문자");
                    }

                    // Special numbers map to presentation values
                    try {
                        // Integer.valueOf throws NumberFormatException for a null, empty or
                        // non-numeric number and for values outside the int range, such as an
                        // eleven-digit phone number; the presentation from the cursor is then
                        // kept.
                        int checkNumber = Integer.valueOf(number);
                        switch (checkNumber) {
                            case -1:
                                calllogs.setPresentation("3");
                                break;
                            case -2:
                                calllogs.setPresentation("2");
                                break;
                            case -3:
                                calllogs.setPresentation("4");
                                break;
                        }
                    } catch (NumberFormatException e) {
                        SAContactB1SecLog.d(TAG, "calllogs number can't change the integer.");
                    }

                    // Folds extra type codes into the platform values: 13, 14 and 15 become "1"
                    // (incoming), 11, 12 and 50 become "2" (outgoing); any other code, including
                    // 1, 2 and 3, is left as read.
                    try {
                        int CallType = Integer.valueOf(type);
                        switch (CallType) {
                            case 12:
                                calllogs.setType("2");
                                break;
                            case 13:
                                calllogs.setType("1");
                                break;
                            case 14:
                                calllogs.setType("1");
                                break;
                            case 15:
                                calllogs.setType("1");
                                break;
                            case 11:
                            case 50:
                                calllogs.setType("2");
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        SAContactB1SecLog.d(TAG, "CallType number can't change the integer.");
                    }

                    // Only the API 23 projection holds this column; with the other projections the
                    // read throws and the record gets null.
                    String lineStatus;
                    try {
                        lineStatus= lCursor.getString(lCursor.getColumnIndexOrThrow("sec_line_status"));
                    }catch (IllegalArgumentException e) {
                        lineStatus = null;
                        SAContactB1SecLog.d(TAG, "sec_line_status is not supported.");
                    }
                    calllogs.setLineStatus(lineStatus);

                    // Must start null on each row so a failed lookup stores null rather than a tag
                    // from an earlier row.
                    String correlationTag = null;

                    // A second provider is queried per row by the same _id, so a result of n rows
                    // costs n extra queries.
                    Uri uri = Uri.parse("content://com.samsung.android.mdecservice.nms.NmsProvider/calllog");
                    Cursor c = null;
                    // Any exception, including the provider being absent or rejecting the query,
                    // is caught here, so a tag lookup failure never drops the row.
                    try {
                        c = mContext.getContentResolver().query(
                                uri,
                                new String[] {"correlation_tag"},
                                "_id = ?",
                                new String[] { id},
                                null
                        );
                        SAContactB1SecLog.d(TAG, "correlation id : " + id);
                        // Only the first matching row is used; with no match the tag stays null
                        // and only the cursor count is logged.
                        if (c != null && c.moveToFirst()) {
                            correlationTag = c.getString(c.getColumnIndexOrThrow("correlation_tag"));
                            SAContactB1SecLog.d(TAG, "correlationTag = "+correlationTag);
                        } else {
                            if(c == null) {
                                SAContactB1SecLog.d(TAG, "correlation cursor is NULL");
                            } else {
                                SAContactB1SecLog.d(TAG, "correlation cursor count : " + c.getCount());
                            }
                        }
                    } catch (Exception e) {
                        SAContactB1SecLog.d(TAG, "correlation_tag is not supported.");
                    } finally {
                        // Closed in finally so the per-row cursor is released even when the lookup
                        // throws.
                        if (c != null) {
                            c.close();
                        }
                    }
                    calllogs.setCorrelationTag(correlationTag);
                } else {
                    // Without the flag only the platform codes 1 to 3 and 5 and 6 from API 24 on
                    // keep their value; codes 11 to 15 and 50, plus 5 and 6 below API 24
                    // (Build.VERSION_CODES.N), are set to "0".
                    try {
                        int CallType = Integer.valueOf(type);
                        int sdkVersion = Build.VERSION.SDK_INT;
                        switch (CallType) {
                            case CallLog.Calls.INCOMING_TYPE:
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                break;

                            // For example a type of 5 on an API 23 device becomes "0", while on
                            // API 24 it stays "5".
                            case 5:
                                if (sdkVersion < Build.VERSION_CODES.N) {
                                    calllogs.setType("0");
                                }
                                break;
                            case 6:
                                if (sdkVersion < Build.VERSION_CODES.N) {
                                    calllogs.setType("0");
                                }
                                break;

                            // These codes become "0" on every SDK level, unlike 5 and 6.
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                calllogs.setType("0");
                                break;
                            case 50:
                                calllogs.setType("0");
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        SAContactB1SecLog.d(TAG, "CallType number can't change the integer.");
                    }
                }

                // The clone is what lands in the list; the reused holder is overwritten on the
                // next pass.
                arrayList.add(calllogs.clone());
            }
        }

        if (lCursor != null) {
            lCursor.close();
        }
        return arrayList;
    }

    /**
     * Returns ids of missed calls still marked new, with blank name and date as in getAllLogsIds.
     */
    public ArrayList<CallLogsInfo> getUnreadMissedCallsCursor() {
        SAContactB1SecLog.d(TAG, "inside getUnreadMissedCallsCursor()");

        // The missed type and the value 1 are concatenated into the SQL as literals, so no
        // selection arguments are passed.
        String where = android.provider.CallLog.Calls.TYPE + " = " + android.provider.CallLog.Calls.MISSED_TYPE + " AND " + android.provider.CallLog.Calls.NEW + " = 1 ";

        // Always queries LOGS_URI, even when the device flag is set, and applies no logtype filter
        // and no order.
        Cursor c = mContext.getContentResolver().query(
                SAContactB2Constants.LOGS_URI,
                new String[] {
                        android.provider.CallLog.Calls._ID
                }, where, null, null);

        ArrayList<CallLogsInfo> arraylist = new ArrayList<CallLogsInfo>();

        if (c != null && c.getCount() > 0) {
            SAContactB1SecLog.d(TAG, "size ofcursor getUnreadMissedCallsCursor-->" + c.getCount());
            CallLogsInfo callLogsInfo = new CallLogsInfo();
            while (c.moveToNext()) {

                String logId = c.getString(c.getColumnIndexOrThrow(CallLog.Calls._ID));

                callLogsInfo.setCachedName("");
                callLogsInfo.setDate(0);
                callLogsInfo.setId(logId);

                arraylist.add(callLogsInfo.clone());
            }
        }

        if (c != null) {
            c.close();
        }
        return arraylist;
    }

    /**
     * Same per-row mapping as fetchRecordsForLogIDCursor, but the caller supplies the WHERE clause
     * and its arguments and no sort order is given, so row order is left to the provider.
     */
    public ArrayList<AllCallLogs> getLogsListModelForTypeCursor(String selection, String[] selectionArgs) {
        SAContactB1SecLog.d(TAG, "inside getLogsListModelForTypeCursor()");
        String[] projection;
        if (mIsSamsungDevice) {
            if (mSdkVersion > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                projection = COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_MARSHMALLOW;
            }else if (mSdkVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                projection = COLUMNS_ALL_LOG_FOR_SAMSUNG_OVER_KITKAT;
            }else {
                projection = COLUMNS_ALL_LOG_FOR_SAMSUNG_UNDER_KITKAT;
            }
        } else {
            if (mSdkVersion > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                projection = COLUMNS_ALL_LOG_FOR_GED_OVER_KITKAT;
            }else {
                projection = COLUMNS_ALL_LOG_FOR_GED_UNDER_KITKAT;
            }
        }

        // The logtype clause is appended with " AND ", so the caller's selection must be a
        // complete condition that can be joined this way.
        if(mIsSamsungDevice) {
            if(!isNeedMsgLogs()) {
                selection = selection + " AND logtype != 200 AND logtype != 300";
            }
        }
        Cursor lCursor = mContext.getContentResolver().query(
                mIsSamsungDevice ? SAContactB2Constants.SAMSUNG_LOGS_URI : SAContactB2Constants.LOGS_URI, projection, selection,
                selectionArgs, null);

        ArrayList<AllCallLogs> arrayList = new ArrayList<AllCallLogs>();

        if (lCursor != null && lCursor.getCount() > 0) {
            SAContactB1SecLog.d(TAG, "size ofcursor getLogsListModelForTypeCursor-->" + lCursor.getCount());

            AllCallLogs calllogs = new AllCallLogs();
            while (lCursor.moveToNext()) {
                String id = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls._ID));
                String date = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
                String type = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.TYPE));
                String number = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                String cached_name = lCursor.getString(lCursor
                        .getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
                String duration = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                // Falls back to "0" when the projection lacks NUMBER_PRESENTATION, as in
                // fetchRecordsForLogIDCursor.
                String presentation = "0";
                try {
                    presentation = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER_PRESENTATION));
                }catch(IllegalArgumentException e) {
                }
                String newCall = lCursor.getString(lCursor.getColumnIndexOrThrow(CallLog.Calls.NEW));

                calllogs.setId(id);
                calllogs.setDate(date);
                calllogs.setType(type);
                calllogs.setNumber(number);
                calllogs.setCachedName(cached_name);
                // String.valueOf on a String returns the text unchanged, but a null duration
                // becomes the text "null" here, unlike fetchRecordsForLogIDCursor, which stores
                // null.
                calllogs.setDuration(String.valueOf(duration));
                calllogs.setPresentation(presentation);
                calllogs.setNew(newCall);

                if(mIsSamsungDevice) {
                    String logtype = lCursor.getString(lCursor.getColumnIndexOrThrow("logtype"));
                    String contactid = lCursor.getString(lCursor.getColumnIndexOrThrow("contactid"));
                    String raw_contact_id = lCursor.getString(lCursor.getColumnIndexOrThrow("raw_contact_id"));
                    String lookup_uri = lCursor.getString(lCursor.getColumnIndexOrThrow("lookup_uri"));
                    String cNapName = lCursor.getString(lCursor.getColumnIndexOrThrow("cnap_name"));
                    String fName = lCursor.getString(lCursor.getColumnIndexOrThrow("fname"));
                    String lName = lCursor.getString(lCursor.getColumnIndexOrThrow("lname"));
                    String bName = lCursor.getString(lCursor.getColumnIndexOrThrow("bname"));
                    String simId = lCursor.getString(lCursor.getColumnIndexOrThrow("sim_id"));
                    String simNum = lCursor.getString(lCursor.getColumnIndexOrThrow("simnum"));
                    String service_type = lCursor.getString(lCursor.getColumnIndexOrThrow("service_type"));
                    calllogs.setLogtype(logtype);
                    calllogs.setContactId(contactid);
                    calllogs.setRawContactId(raw_contact_id);
                    calllogs.setLookupUri(lookup_uri);
                    calllogs.setCnapName(cNapName);
                    calllogs.setfName(fName);
                    calllogs.setlName(lName);
                    calllogs.setbName(bName);
                    calllogs.setSimId(simId);
                    calllogs.setSimNum(simNum);

                    // Same service_type override of the cached name as in
                    // fetchRecordsForLogIDCursor.
                    if("25".equals(service_type)) {
                        calllogs.setCachedName("긴급재난문자");
                    }

                    // Special numbers map to presentation values
                    try {
                        // A number that cannot be parsed as an int keeps the presentation read
                        // from the cursor.
                        int checkNumber = Integer.valueOf(number);
                        switch (checkNumber) {
                            case -1:
                                calllogs.setPresentation("3");
                                break;
                            case -2:
                                calllogs.setPresentation("2");
                                break;
                            case -3:
                                calllogs.setPresentation("4");
                                break;
                        }
                    } catch (NumberFormatException e) {
                        SAContactB1SecLog.d(TAG, "number can't change the integer.");
                    }

                    // Same fold of extra type codes as in fetchRecordsForLogIDCursor: 13 to 15 to
                    // "1", 11, 12 and 50 to "2".
                    try {
                        int CallType = Integer.valueOf(type);
                        switch (CallType) {
                            case 12:
                                calllogs.setType("2");
                                break;
                            case 13:
                                calllogs.setType("1");
                                break;
                            case 14:
                                calllogs.setType("1");
                                break;
                            case 15:
                                calllogs.setType("1");
                                break;
                            case 11:
                            case 50:
                                calllogs.setType("2");
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        SAContactB1SecLog.d(TAG, "number can't change the integer.");
                    }

                    // Null unless the API 23 projection is in use.
                    String lineStatus;
                    try {
                        lineStatus= lCursor.getString(lCursor.getColumnIndexOrThrow("sec_line_status"));
                    }catch (IllegalArgumentException e) {
                        lineStatus = null;
                        SAContactB1SecLog.d(TAG, "sec_line_status is not supported.");
                    }
                    calllogs.setLineStatus(lineStatus);

                    // Reset per row so a failed lookup stores null instead of a tag from the
                    // previous row.
                    String correlationTag = null;

                    // One extra query per row against the same provider and _id as in
                    // fetchRecordsForLogIDCursor; failures are caught and leave the tag null.
                    Uri uri = Uri.parse("content://com.samsung.android.mdecservice.nms.NmsProvider/calllog");
                    Cursor c = null;
                    try {
                        c = mContext.getContentResolver().query(
                                uri,
                                new String[] {"correlation_tag"},
                                "_id = ?",
                                new String[] { id},
                                null
                        );
                        SAContactB1SecLog.d(TAG, "correlation id : " + id);
                        if (c != null && c.moveToFirst()) {
                            correlationTag = c.getString(c.getColumnIndexOrThrow("correlation_tag"));
                            SAContactB1SecLog.d(TAG, "correlationTag = "+correlationTag);
                        } else {
                            if(c == null) {
                                SAContactB1SecLog.d(TAG, "correlation cursor is NULL");
                            } else {
                                SAContactB1SecLog.d(TAG, "correlation cursor count : " + c.getCount());
                            }
                        }
                    } catch (Exception e) {
                        SAContactB1SecLog.d(TAG, "correlation_tag is not supported.");
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    calllogs.setCorrelationTag(correlationTag);
                } else {
                    // Without the flag, codes 11 to 15 and 50 become "0" on all levels, and 5 and
                    // 6 only below API 24.
                    try {
                        int CallType = Integer.valueOf(type);
                        int sdkVersion = Build.VERSION.SDK_INT;
                        switch (CallType) {
                            case CallLog.Calls.INCOMING_TYPE:
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                break;

                            case 5:
                                if (sdkVersion < Build.VERSION_CODES.N) {
                                    calllogs.setType("0");
                                }
                                break;
                            case 6:
                                if (sdkVersion < Build.VERSION_CODES.N) {
                                    calllogs.setType("0");
                                }
                                break;

                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                calllogs.setType("0");
                                break;
                            case 50:
                                calllogs.setType("0");
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        SAContactB1SecLog.d(TAG, "number can't change the integer.");
                    }
                }

                // Each row is stored as a clone of the reused holder.
                arrayList.add(calllogs.clone());
            }
        }

        if (lCursor != null) {
            lCursor.close();
        }
        return arrayList;
    }

    /**
     * Deletes the rows whose ids appear in str and returns the count the resolver reports.
     */
    public int deleteLogs(String str) {
        SAContactB1SecLog.d(TAG, "inside deleteLogs()");
        // The ids go through the same parser as fetchRecordsForLogIDCursor, so "'4','9'" and "4,
        // 9" delete the same two rows; no logtype filter applies here.
        String[] selectionArgs = splitLogIds(str);
        int result = mContext.getContentResolver().delete((mIsSamsungDevice ? SAContactB2Constants.SAMSUNG_LOGS_URI : SAContactB2Constants.LOGS_URI),
                CallLog.Calls._ID + " IN (" + placeholders(selectionArgs.length) + ")", selectionArgs);
        return result;
    }

    /**
     * Turns a comma-separated id string into bind values: each token is trimmed, one surrounding
     * pair of single quotes is removed and the inside trimmed again, and empty results are
     * dropped.
     */
    private static String[] splitLogIds(String ids) {
        ArrayList<String> list = new ArrayList<String>();
        if (ids != null) {
            for (String token : ids.split(",")) {
                String id = token.trim();
                // The length check keeps a lone "'" from being sliced; it has length 1, so it
                // passes through as the id "'" unchanged.
                if (id.length() > 1 && id.startsWith("'") && id.endsWith("'")) {
                    id = id.substring(1, id.length() - 1).trim();
                }
                // For example "'12', '34',,''" gives "12" and "34": the empty token and the quoted
                // empty string are both skipped.
                if (!id.isEmpty()) {
                    list.add(id);
                }
            }
        }
        // A null or all-empty input gives an empty array, not null, so callers can read its length
        // directly.
        return list.toArray(new String[0]);
    }

    /**
     * Builds count question marks joined by commas, e.g. 3 gives "?,?,?"; a count of 0 gives an
     * empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Asks a device feature class through reflection whether message logs are supported, choosing
     * which feature key to read from the configured contacts package name.
     */
    private boolean checkMessageLogSupport() {
        boolean isMessageLogSupport = false;
        Class<?> mfloatingObj = null;

        try {
            // mfloatingObj is set as soon as this class loads, so the fallback below runs only
            // when this class is not found; a later failure here leaves the result false.
            mfloatingObj = Class.forName("com.samsung.android.feature.FloatingFeature");
            Method mmethod = mfloatingObj.getMethod("getInstance");

            Object mobject = mmethod.invoke(mfloatingObj);
            String params1 = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
            // The second argument is the default the lookup is given, so a missing package setting
            // reads as "com.android.contacts" and selects the MESSAGE_SUPPORT_CLOGS key.
            String packageName = (String) mobject.getClass().getMethod("getString", String.class, String.class).invoke(mobject, params1, "com.android.contacts");
            if ("com.samsung.android.contacts".equals(packageName)) {
                // Both keys are read with a default of true, so a device with the feature class
                // but no entry for the key counts as supporting message logs.
                isMessageLogSupport = (boolean) mobject.getClass().getMethod("getEnableStatus", String.class, boolean.class).invoke(mobject,
                        "SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_MESSAGE_LOGS", true);
            } else {
                isMessageLogSupport = (boolean) mobject.getClass().getMethod("getEnableStatus", String.class, boolean.class).invoke(mobject,
                        "SEC_FLOATING_FEATURE_MESSAGE_SUPPORT_CLOGS", true);
            }
        } catch (ClassNotFoundException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        }

        // The second class is tried with the same keys but reads through getBoolean instead of
        // getEnableStatus.
        if(mfloatingObj == null) {
            try {
                mfloatingObj = Class.forName("com.samsung.android.feature.SemFloatingFeature");
                Method mmethod = mfloatingObj.getMethod("getInstance");

                Object mobject = mmethod.invoke(mfloatingObj);
                String params1 = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
                String packageName = (String) mobject.getClass().getMethod("getString", String.class, String.class).invoke(mobject, params1, "com.android.contacts");
                if ("com.samsung.android.contacts".equals(packageName)) {
                    isMessageLogSupport = (boolean) mobject.getClass().getMethod("getBoolean", String.class, boolean.class).invoke(mobject,
                            "SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_MESSAGE_LOGS", true);
                } else {
                    isMessageLogSupport = (boolean) mobject.getClass().getMethod("getBoolean", String.class, boolean.class).invoke(mobject,
                            "SEC_FLOATING_FEATURE_MESSAGE_SUPPORT_CLOGS", true);
                }
            } catch (ClassNotFoundException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            } catch (NoSuchMethodException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            } catch (InvocationTargetException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            } catch (IllegalAccessException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            }
        }

        // The result stays false when neither class can be loaded or a reflected call fails.
        SAContactB1SecLog.d(TAG, "checkMessageLogSupport : "+isMessageLogSupport);
        return isMessageLogSupport;
    }

    /**
     * Returns the flag cached by the constructor; it does not re-probe.
     */
    public boolean getIsMsgLogsSupport() {
        return mIsMsgLogsSupport;
    }

    /**
     * Re-reads the option on every call, so isNeedMsgLogs reflects a settings change without a new
     * instance.
     */
    public int getIsShowMsgLogsOption() {
        Class<?> mfloatingObj = null;

        try {
            mfloatingObj = Class.forName("com.samsung.android.feature.FloatingFeature");
            Method mmethod = mfloatingObj.getMethod("getInstance");

            Object mobject = mmethod.invoke(mfloatingObj);
            String params1 = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
            String packageName = (String) mobject.getClass().getMethod("getString", String.class, String.class).invoke(mobject, params1, "com.android.contacts");
            if ("com.samsung.android.contacts".equals(packageName)) {
                // With the matching package the system setting decides; if "show_message_logs" is
                // absent the default 0 hides message logs.
                mIsShowMsgLogsOption = Settings.System.getInt(mContext.getContentResolver(), "show_message_logs", 0);
            } else {
                // Any other configured package always gets 1, so message logs are shown whenever
                // support is true.
                mIsShowMsgLogsOption = 1;
            }
        } catch (ClassNotFoundException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SAContactB1SecLog.e(TAG, e.toString());
        }

        // As in checkMessageLogSupport, the second class is tried only when the first cannot be
        // loaded.
        if(mfloatingObj == null) {
            try {
                mfloatingObj = Class.forName("com.samsung.android.feature.SemFloatingFeature");
                Method mmethod = mfloatingObj.getMethod("getInstance");

                Object mobject = mmethod.invoke(mfloatingObj);
                String params1 = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
                String packageName = (String) mobject.getClass().getMethod("getString", String.class, String.class).invoke(mobject, params1, "com.android.contacts");
                if ("com.samsung.android.contacts".equals(packageName)) {
                    mIsShowMsgLogsOption = Settings.System.getInt(mContext.getContentResolver(), "show_message_logs", 0);
                } else {
                    mIsShowMsgLogsOption = 1;
                }
            } catch (ClassNotFoundException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            } catch (NoSuchMethodException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            } catch (InvocationTargetException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            } catch (IllegalAccessException e) {
                SAContactB1SecLog.e(TAG, e.toString());
            }
        }

        // Returns the last stored value, so after failures it may be the initial 1 or a value from
        // an earlier call.
        SAContactB1SecLog.d(TAG, "Support mIsShowMsgLogsOption : "+mIsShowMsgLogsOption);
        return mIsShowMsgLogsOption;
    }

    /**
     * Decides for every filtered query whether logtype 200 and 300 rows stay in: true only when
     * support was found and the option equals 1.
     */
    private boolean isNeedMsgLogs() {
        boolean ret = false;
        // Short-circuits without reflection or a settings read when support is false, so
        // unsupported devices pay nothing per query.
        if(mIsMsgLogsSupport) {
            int option = getIsShowMsgLogsOption();
            if(option == 1){
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        SAContactB1SecLog.d(TAG, "isNeedMsgLogs ret : "+ret);
        return ret;
    }

}
