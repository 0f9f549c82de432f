/*
 * Picks and lazily builds the data adapter that handles a sync message, keeping one shared
 * instance of each adapter kind in a small array. Callers first store the current message objects
 * through the setters. getDataAdapter(TypeTokenizer) then reads the stored object for the given
 * type and matches its message string against fixed names, while getDataAdapter(Intent) matches on
 * an intent action instead. Slot 0 holds the parser adapter for sync data and requests, and slot 2
 * holds the wearable message adapter; once made, each is reused for every later match. Stored
 * message objects stay in place until a setter replaces them.
 */
package com.samsung.accessory.goproviders.shealthproviders.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.samsung.accessory.goproviders.shealthproviders.datainfo.SADeviceInfo;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.dataparser.DataParserAdapter;
import com.samsung.accessory.goproviders.shealthproviders.util.TypeTokenizer;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageAdapter;
import com.samsung.accessory.goproviders.shealthproviders.wearablemessage.WearableMessageHeader;

import java.util.ArrayList;

/*Related code for making SyncDataAdapters, Classes for Data generation  or Intent generation
*/

public class DataAdapterFactory {

    private static final String TAG = "SHealth_Provider - " + DataAdapterFactory.class.getSimpleName();
    /**
     * Single shared factory, created on the first getInstance() call, so the adapter cache in
     * mDataAdapters lives as long as this instance does.
     */
    private static DataAdapterFactory sInstance = null;

    private WearableResponseDataHeader mResponseDataHeader;
    private WearableRequestData mRequestData;
    private WearableMessageHeader mMessageHeader;
    private ArrayList<SADeviceInfo> mSADeviceInfoList;

    /**
     * Adapter cache indexed by kind: the lookups below fill slot 0 with a DataParserAdapter and
     * slot 2 with a WearableMessageAdapter, and a slot stays null until a matching message
     * arrives.
     */
    private IDataAdapter[] mDataAdapters = new IDataAdapter[3];

    private DataAdapterFactory() {
    }

    /**
     * Synchronized so two concurrent first calls cannot each create a factory and split the
     * adapter cache.
     */
    public synchronized static DataAdapterFactory getInstance() {

        if (sInstance == null) {
            sInstance = new DataAdapterFactory();
        }

        return sInstance;
    }

    public void setWearableResponseDataHeader(WearableResponseDataHeader responseDataHeader) {
        mResponseDataHeader = responseDataHeader;
    }

    public void setWearableRequestData(WearableRequestData requestData) {
        mRequestData = requestData;
    }

    public void setWearableMessageHeader(WearableMessageHeader messageHeader) {

        mMessageHeader = messageHeader;
    }

    /**
     * The GEAR_A_MESSAGE lookup reads only element 0 of this list and element 0 of that entry's
     * device info.
     */
    public void setSADeviceInfoList(ArrayList<SADeviceInfo> deviceDataList) {
        mSADeviceInfoList = deviceDataList;
    }

    /**
     * Any exception from the lookups below is logged and then ignored, as is an unset source or an unknown type.
     * All of these fall through to slot 0, which stays null until some earlier lookup has created
     * the parser adapter.
     */
    public IDataAdapter getDataAdapter(TypeTokenizer type) {

        try {
            switch (type) {

                case RESPONSE:
                    if (mResponseDataHeader != null)
                        return getDataAdapter(mResponseDataHeader);
                    break;
                case REQUEST:
                    if (mRequestData != null)
                        return getDataAdapter(mRequestData);
                    break;
                // Unlike the other cases, this returns slot 2 even when the message string matches
                // nothing, and the result is then null unless an earlier match created the
                // WearableMessageAdapter.
                case WERABLEMESSAGE:
                    if (mMessageHeader != null)
                        return getDataAdapter(mMessageHeader);
                    break;
                case GEAR_A_MESSAGE:
                    // Reuses the response-header matching on the first device info entry of the
                    // first device; the cast requires that entry to be a
                    // WearableResponseDataHeader, or the ClassCastException reaches the catch
                    // below.
                    if (mSADeviceInfoList != null && mSADeviceInfoList.size() != 0)
                        return getDataAdapter((WearableResponseDataHeader) mSADeviceInfoList.get(0).getDevice_info().get(0));
                    break;
                default:
                    WLOG.e(TAG, "getDataAdapter() : Unknown TypeTokenizer");
                    break;

            }
        } catch (Exception e) {
            WLOG.e(TAG, "getDataAdapter() : Exception = " + e.toString());
        }

        return mDataAdapters[0];
    }

    private IDataAdapter getDataAdapter(final WearableResponseDataHeader responseDataHeader) {

        // Switching on a null response message throws NullPointerException, which the public
        // lookup catches before returning slot 0. Example: "Gear_SHealth_Sync" creates the parser
        // adapter once, and a later "Gear2_SHealth_Sync" gets that same instance.
        switch (responseDataHeader.getResponseMessage()) {

            case "Gear2_SHealth_Sync":
            case "Gear_SHealth_Sync":
            case "DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DATA":
                if (mDataAdapters[0] == null)
                    mDataAdapters[0] = new DataParserAdapter();
                break;

            default:
                WLOG.e(TAG, "getDataAdapter() : No match ResponseMessage");
                break;

        }
        return mDataAdapters[0];
    }

    private IDataAdapter getDataAdapter(final WearableRequestData requestData) {

        // Same rule as the response lookup: the listed request and sync-done names all share the
        // slot 0 parser adapter, and any other name only logs and returns whatever slot 0 already
        // holds.
        switch (requestData.getRequestMessage()) {

            case "Gear2_Sync_Cmd":
            case "shealth-replacesynceddata-cmd":
            case "Gear_Sync_Cmd":
            case "DATA_TYPE_GEAR2_TO_HOST_DASHBOARD_SYNC_DONE":
            case "com.samsung.android.shealth.GEAR.SYNC_DONE":
            case "com.samsung.android.shealth.GEAR2.SYNC_DONE":
                if (mDataAdapters[0] == null)
                    mDataAdapters[0] = new DataParserAdapter();
                break;

            default:
                WLOG.e(TAG, "getDataAdapter() : No match RequestMessage");
                break;

        }
        return mDataAdapters[0];
    }

    private IDataAdapter getDataAdapter(final WearableMessageHeader wearableMessageHeader) {

        // Request, response and error message names all map to the one WearableMessageAdapter in
        // slot 2, created on the first match.
        switch (wearableMessageHeader.getMessage()) {

            case "REQUEST":
            case "RESPONSE":
            case "com.samsung.tizengear.shealth.REMOTE_RESPONSE":
            case "com.samsung.tizengear.shealth.REMOTE_REQUEST":
            case "ERROR":
            case "com.samsung.android.shealth.ERROR":
                if (mDataAdapters[2] == null)
                    mDataAdapters[2] = new WearableMessageAdapter();
                break;

            default:
                WLOG.e(TAG, "getDataAdapter() : No Match WearableMessageHeader Message");
                break;

        }
        return mDataAdapters[2];
    }

    /**
     * Ignores the stored message objects and looks only at the intent action, never touching slot
     * 2, so it returns the parser adapter, or null when slot 0 was never filled.
     */
    public IDataAdapter getDataAdapter(Intent intent) {

        if (intent == null) {
            WLOG.e(TAG, "getDataAdapter() : Intent is Null");
        } else {
            final String action = intent.getAction();

            // The emptiness check also keeps a null action out of the string switch, which would
            // throw NullPointerException here because this overload has no catch.
            if (TextUtils.isEmpty(action)) {
                WLOG.e(TAG, "getDataAdapter() : Action is Invalid");
            } else {
                WLOG.i(TAG, "getDataAdapter() : Action = " + action);
                switch (action) {
                    case "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL":
                    case "com.samsung.android.shealth.ACTION_GEAR2_COACHING_RESPONSE_INTERNAL":
                    case "com.samsung.android.litehealth.GEAR2.DASHBOARD_ACTION_USER_RESPONSE_INTERNAL":
                    case "com.samsung.android.shealth.ACTION_SHEALTH_RESPONSE_INTERNAL_SOCKET":
                        if (mDataAdapters[0] == null) {
                            mDataAdapters[0] = new DataParserAdapter();
                        }
                        break;

                    default:
                        WLOG.e(TAG, "getDataAdapter() : No Match Action");
                        break;
                }
            }
        }

        return mDataAdapters[0];
    }

}
