/*
 * Sends usage analytics through the SamsungAnalytics SDK and records setting values for it, doing
 * the work on one background HandlerThread. Every public method posts its matching private
 * Internal method to mSalogHandler, or runs it directly on the caller's thread while that handler
 * is still null. Screen-view and event logs go straight to sendLog. The registerPref methods first
 * write the value into the SALOGPREF shared preferences file and then register that file and key
 * with the SDK. Because a single looper runs the posted tasks, logs posted through the handler are
 * sent in the order they were posted.
 */
package com.samsung.android.gearoplugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.util.HashMap;
import java.util.Map;

public class SALogUtil {

    public static final String TAG = SALogUtil.class.getSimpleName();

    /**
     * Null until the background thread has prepared its looper. Each public method checks it and,
     * while it is null, does the work synchronously instead of posting, so calls made right after
     * class loading are not lost.
     */
    private static Handler mSalogHandler;
    /**
     * The handler is created inside onLooperPrepared because the looper only exists once the
     * thread is running, so this is the first moment getLooper() can back a Handler.
     */
    private static HandlerThread mSalogThread = new HandlerThread("SALogUtil") {
        @Override
        protected void onLooperPrepared() {
            mSalogHandler = new Handler(getLooper());
        }
    };

    static {
        // Runs after the field above is assigned, because static initializers run in textual
        // order, so the thread is started as soon as any member of the class is first used.
        mSalogThread.start();
    }

    public static final String SA_OPLUGIN_UI_VER = "2.8.1";

    /**
     * Screen IDs are Strings because they go straight into setScreenView, while the long IDs are
     * event numbers that the event overloads send as their decimal text.
     */
    public static final String SA_INFO_TAB_SCREEN_ID = "101";
    public static final long SA_INFO_WATCH_1 = 1011;
    public static final long SA_INFO_WATCH_2 = 1012;
    public static final long SA_INFO_WATCH_3 = 1013;
    public static final long SA_INFO_WATCH_LINK = 1015;

    public static final long SA_INFO_APP_1 = 1016;
    public static final long SA_INFO_APP_2 = 1017;
    public static final long SA_INFO_APP_3 = 1018;
    public static final long SA_INFO_APP_LINK = 1020;
    public static final long SA_INFO_BANNER = 1049;

    public static final long SA_INFO_WATCH_4 = 1040;
    public static final long SA_INFO_WATCH_CARD_PREVIOUS = 1041;
    public static final long SA_INFO_WATCH_NEXT = 1042;


    public static final long SA_INFO_APP_4 = 1043;
    public static final long SA_INFO_APP_CARD_PREVIOUS = 1044;
    public static final long SA_INFO_APP_NEXT = 1045;

    public static final long SA_INFO_BANNER_PREVIOUS = 1050;
    public static final long SA_INFO_BANNER_NEXT = 1051;

    /**
     *  1. Screen IDs
     */
    public static final String SA_LOG_SCREEN_ID_QUICK_RESPONSES = "208";
    public static final String SA_LOG_SCREEN_ID_QUICK_RESPONSES_EDIT_MESSAGE = "210";
    public static final String SA_LOG_SCREEN_ID_CALL_DECLINE_MESSAGES = "211";
    public static final String SA_LOG_SCREEN_ID_CALL_DECLINE_MESSAGES_EDIT = "212";
    public static final String SA_LOG_SCREEN_ID_CALL_DECLINE_MESSAGES_EDIT_MESSAGE = "213";

    /**
     * 2. Event Log
     */
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_EDIT = 2083;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_TAP_LIST_ITEMS = 2084;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_CREATE = 2085;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_SELECT_ALL = 2086;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_DELETE = 2087;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_SELECT_OR_NOT_SELECT_ITEM = 2088;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_DRAG_AND_DROP_UP = 2089;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_DRAG_AND_DROP_DOWN = 2090;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_CANCEL = 2091;
    public static final long SA_LOGGING_EVENTID_QUICK_RESPONSES_SAVE = 2092;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_EDIT = 2095;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_TAP_LIST_ITEMS = 2096;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_CREATE = 2097;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_SELECT_ALL = 2098;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_DELETE = 2099;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_SELECT_OR_NOT_SELECT_ITEM = 2100;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_DRAG_AND_DROP_UP = 2101;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_DRAG_AND_DROP_DOWN = 2102;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_CANCEL = 2103;
    public static final long SA_LOGGING_EVENTID_CALL_REJECT_SAVE = 2104;

    /**
     * 3. Status Log
     */
    public static final long SA_LOGGING_STATUSID_QUICK_RESPONSES_STATUS = 2093;
    public static final long SA_LOGGING_STATUSID_QUICK_RESPONSES_DEFAULT_STATUS = 2094;
    public static final long SA_LOGGING_STATUSID_CALL_REJECT_MESSAGE_STATUS = 2105;
    public static final long SA_LOGGING_STATUSID_CALL_REJECT_MESSAGE_DEFAULT_STATUS = 2106;

    /**
     * Logs a screen view for screenID, asynchronously once the handler exists; a null screenID is
     * written to the debug log but never sent.
     */
    public static void insertSALog(final String screenID) {
        if (mSalogHandler != null) {
            mSalogHandler.post(new Runnable() {
                @Override
                public void run() {
                    insertSALogInternal(screenID);
                }
            });
        } else {
            insertSALogInternal(screenID);
        }

    }

    private static void insertSALogInternal(String screenID) {
        Log.d(TAG, "screenID = " + screenID);
        if (screenID != null) {
            try {
                // Any exception from building or sending the log is caught and printed, so a
                // failed send only produces log output and never propagates to the caller.
                SamsungAnalytics.getInstance().sendLog(
                        new LogBuilders.ScreenViewBuilder().setScreenView(screenID).build());
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs an event on a screen. The eventName argument only appears in the debug log; the name
     * actually sent is the event ID as text, so 2084 is sent as "2084".
     */
    public static void insertSALog(final String screenID, final long eventID, final String eventName) {
        if (mSalogHandler != null) {
            mSalogHandler.post(new Runnable() {
                @Override
                public void run() {
                    insertSALogInternal(screenID, eventID, eventName);
                }
            });
        } else {
            insertSALogInternal(screenID, eventID, eventName);
        }
    }
    
    private static void insertSALogInternal(String screenID, long eventID, String eventName) {
        
        Log.d(TAG, "screenID = " + screenID + " / eventID = " + eventID + " / eventName = " + eventName);
        // Without a screen ID nothing is sent, though the debug line above still records the
        // attempt.
        if (screenID != null) {
            try {
                SamsungAnalytics.getInstance().sendLog(
                        new LogBuilders.EventBuilder()
                                .setScreenView(screenID)
                                .setEventName(String.valueOf(eventID))
                                .build());
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the three-argument event log, plus a detail string attached to the event as a custom
     * dimension.
     */
    public static void insertSALog(final String screenID, final long eventID, final String eventName, final String detail) {
        if (mSalogHandler != null) {
            mSalogHandler.post(new Runnable() {
                @Override
                public void run() {
                    insertSALogInternal(screenID, eventID, eventName, detail);
                }
            });
        } else {
            insertSALogInternal(screenID, eventID, eventName, detail);
        }
    }

    private static void insertSALogInternal(String screenID, long eventID, String eventName, final String detail) {
        Log.d(TAG, "screenID = " + screenID + " / eventID = " + eventID + " / eventName = " + eventName
                + " / detail = " + detail);
        if (screenID != null) {
            try {
                // A fresh single-entry map is built for each call, holding detail under the key
                // "det"; a null detail is still put, since HashMap accepts null values.
                Map<String, String> customDimen = new HashMap<>();
                customDimen.put("det", detail);
                SamsungAnalytics.getInstance().sendLog(
                        new LogBuilders.EventBuilder()
                                .setScreenView(screenID)
                                .setEventName(String.valueOf(eventID))
                                .setDimension(customDimen)
                                .build());
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a numeric setting value and registers its key with the SDK; the Context is captured
     * and used later on the background thread once the handler exists.
     */
    public static void registerPrefValueSALog(final Context context, final String prefId, final long prefValue) {
        if (mSalogHandler != null) {
            mSalogHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerPrefValueSALogInternal(context, prefId, prefValue);
                }
            });
        } else {
            registerPrefValueSALogInternal(context, prefId, prefValue);
        }
    }
    
    private static void registerPrefValueSALogInternal(Context context, String prefId, long prefValue) {
        // A null context skips both the preference write and the SDK registration.
        if (context != null) {
            // All three register paths use this file name, and the same string is passed to addKey
            // below, so the registration names exactly the entry just written; changing one
            // without the other breaks that link.
            SharedPreferences sharedPref = context.getSharedPreferences("SALOGPREF",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(prefId, prefValue);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so the value is already readable when the key is registered below.
            editor.apply();

            LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
            sPrefBuilder.addKey("SALOGPREF", prefId);
            SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
        }
    }

    /**
     * String variant: the value is stored with putString under the same SALOGPREF file and key
     * scheme.
     */
    public static void registerPrefDetailSALog(final Context context, final String prefId, final String detailValue) {
        if (mSalogHandler != null) {
            mSalogHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerPrefDetailSALogInternal(context, prefId, detailValue);
                }
            });
        } else {
            registerPrefDetailSALogInternal(context, prefId, detailValue);
        }
    }
    
    private static void registerPrefDetailSALogInternal(Context context, String prefId, String detailValue) {
        
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("SALOGPREF",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(prefId, detailValue);
            editor.apply();

            LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
            sPrefBuilder.addKey("SALOGPREF", prefId);
            SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
        }
    }

    /**
     * Long overload of registerPrefDetailSALog; it stores with putLong exactly like
     * registerPrefValueSALog, so the two behave the same.
     */
    public static void registerPrefDetailSALog(final Context context, final String prefId, final long detailValue) {
        if (mSalogHandler != null) {
            mSalogHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerPrefDetailSALogInternal(context, prefId, detailValue);
                }
            });
        } else {
            registerPrefDetailSALogInternal(context, prefId, detailValue);
        }
    }
    
    private static void registerPrefDetailSALogInternal(Context context, String prefId, long detailValue) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("SALOGPREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(prefId, detailValue);
            editor.apply();

            LogBuilders.SettingPrefBuilder sPrefBuilder = new LogBuilders.SettingPrefBuilder();
            sPrefBuilder.addKey("SALOGPREF", prefId);
            SamsungAnalytics.getInstance().registerSettingPref(sPrefBuilder.build());
        }
    }

}
