/*
 * Works out which payment-status screen state to show for the connected watch and hands it to a
 * view. The constructor links the view to this presenter and subscribes to connection events, and
 * onDestroy unsubscribes and clears the context. getSamsungPayStatus, run by start, chooses a path
 * from the update state, the stored country code, the installed companion package version and the
 * mobile app list. For "kr" it asks a RequestToMobile, whose callback posts a Message that
 * mHandler turns into a status. Otherwise it queries a content provider at once and decodes the
 * status from the returned URI's path segments. Each result reaches the view through
 * setStatusAndData with a status and a map, which is empty when there is no transaction data.
 */
package com.samsung.android.gearoplugin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.ConnectionManager;
import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdateService;
import com.samsung.android.gearoplugin.service.GearPayUpdateUtils;
import com.samsung.android.gearoplugin.service.Util.AsyncExecutor;
import com.samsung.android.gearoplugin.service.galaxyapps.DownloadAndInstallServiceHelper;
import com.samsung.android.gearoplugin.service.mobilepay.RequestToMobile;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.samsungpaygearsdk.ICommonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SamsungPayPresenter implements SamsungPayStatus.Presenter {
    private static final String TAG = SamsungPayPresenter.class.getSimpleName();
    /**
     * Gates the verbose logs in the nested Log class and the package-name log on the "kr" path.
     */
    private static final boolean DBG_LOGGING = GearPayPluginService.DBG_LOGGING;

    /**
     * Message.what code that the "kr" callback sends and mHandler switches on.
     */
    private static final int PROCESING_TRASACTION_DATA = 0;

    /**
     * Set once in the constructor from the wearable's feature flag for the current device ID.
     */
    boolean isSupportBatteryUsage = false;
    private boolean UPSMode = false;
    private SamsungPayStatus.View mView;
    private Context mContext;
    /**
     * Created on the first "kr" request and reused by later ones; the non-"kr" path drops it.
     */
    RequestToMobile mRTG = null;
    private String mBTAddress;

    /**
     * Registered in the constructor and removed in onDestroy, so connect and disconnect reach the
     * view only between those calls; received intents are ignored.
     */
    ConnectionManager.IEvents mConnectionManager = new ConnectionManager.IEvents() {
        @Override
        public void onReceived(Intent intent) {}
        @Override
        public void onConnected() {mView.deviceConnected();}
        @Override
        public void onDisconnected() {mView.deviceDisconnected();}
    };

    /**
     * The view gets a reference back to this presenter before any status is loaded, so it can call
     * start once it is ready.
     */
    public SamsungPayPresenter(@NonNull SamsungPayStatus.View view, @NonNull Context context) {
        mContext = context;
        mView = view;
        mView.setPresenter(this);

        ConnectionManager.getInstance().subscribe(mConnectionManager);

        mBTAddress = HostManagerUtils.getCurrentDeviceID(mContext);
        // Only the last five characters of the device ID are logged; the check keeps substring
        // from failing on a null or too-short ID.
        if (mBTAddress != null && mBTAddress.length() > 5) {
            Log.d(TAG, "mBTAddress : ***" + mBTAddress.substring(mBTAddress.length() - 5));
        } else {
            Log.d(TAG, "mBTAddress : null or short length");
        }

        isSupportBatteryUsage = Utilities.isSupportFeatureWearable(mBTAddress, "support.battery.usage");
        Log.d(TAG, "isSupportBatteryUsage : " + isSupportBatteryUsage);
    }

    @Override
    public void start() {
        Log.d(TAG, "start()");
        getSamsungPayStatus();
    }

    @Override
    public void getSamsungPayStatus() {
        Log.d(TAG, "getSamsungPayStatus()");
        // mContext is null after onDestroy, so a later call falls back to the application context
        // instead of throwing.
        if (mContext == null) {
            Log.d(TAG, "mContext re get");
            mContext = HostManagerApplication.getAppContext();
        }

        final SharedPreferences pref = mContext.getSharedPreferences("PrefSamsungPay", Context.MODE_PRIVATE);
        // A missing preference gives "", which never equals "kr", so the device takes the non-"kr"
        // branches.
        String countryISO = pref.getString("countryISO", "");
        // An empty version string is treated as the companion package not being installed, both
        // here and in the isEmpty check below.
        String caVersionCode = Utilities.getpackageVersionCode(mContext, "com.samsung.android.samsungpay.gear");
        ArrayList<String> arrayList = GearPayUpdateUtils.getExistMobileApps(mContext);

        // The order of the checks matters: an update in progress wins over every other state, even
        // when the package or mobile apps are missing.
        if (DownloadAndInstallServiceHelper.isUpdating(mContext)) {
            Log.d(TAG, "isUpdating is true");
            mView.setStatusAndData(SamsungPayStatus.Status.InProgress, new HashMap<String, String>());
        } else if ("kr".equalsIgnoreCase(countryISO) &&
                ("".equals(caVersionCode) || arrayList.size() == 0)) {
                    // KR && (CA or Mobile is not exist)
                    Log.d(TAG, "kr and (CA or Mobile is not exist)");
                    // For "kr", the companion package and at least one mobile app from
                    // getExistMobileApps must both be present before any query is made.
                    mView.setStatusAndData(SamsungPayStatus.Status.NeedToInstall, new HashMap<String, String>());
                } else if (!TextUtils.isEmpty(caVersionCode)) {
                    // CA is exist
                    Log.d(TAG, "CA is exist)");

                    if ("kr".equalsIgnoreCase(countryISO)) {
                        if (mRTG == null) {
                            mRTG = new RequestToMobile(mContext);
                        }
                        Log.d(TAG, "KR");

                        if (DBG_LOGGING) Log.v(TAG, "RequestToMobile : Context Package : " + mContext.getPackageName());
                        // A new callback stub is registered on every call; it is what later
                        // delivers the transaction result.
                        mRTG.registerCommonCallback(new ICommonCallback.Stub() {
                            @Override
                            public void onResponse(String reqType, boolean isSuccess, Bundle resultData) throws RemoteException {
                                // Responses to any other request type are ignored, so the view
                                // keeps its current state.
                                if ("getLatestTransaction".equals(reqType)) {
                                    Log.d(TAG, "onResponse : isSuccess : " + isSuccess + " resultData : " + resultData);
                                    Message msg;
                                    // Default code 4 has no branch in procesingTrasactionData, so
                                    // it ends as Exception.
                                    int result = 4;
                                    if (resultData.containsKey("Result")) {
                                        // The "Result" value is cast to Integer, so it must be
                                        // stored in the bundle as an int.
                                        result = (Integer) resultData.get("Result");
                                    }
                                    // A failure overrides any "Result" value. For example,
                                    // isSuccess false with errorCode 1004 gives 2
                                    // (NoSamsungPayUser), while a failure with no errorCode gives
                                    // 4 (Exception).
                                    if (!isSuccess) {
                                        if (resultData.containsKey("errorCode") && resultData.getInt("errorCode") == 1004) {
                                            result = 2;
                                        } else {
                                            result = 4;
                                        }
                                    }
                                    // The status is passed through mHandler rather than given to
                                    // the view here, because a binder callback runs on a binder
                                    // thread. Handler() is bound to the looper of the thread that
                                    // built this presenter.
                                    msg = new Message();
                                    msg.what = PROCESING_TRASACTION_DATA;
                                    msg.arg1 = result;
                                    msg.setData(resultData);
                                    mHandler.sendMessage(msg);
                                    com.samsung.android.gearoplugin.service.Log.d(TAG, "sendMessage " + msg.what + " : " + msg.arg1);
                                }
                            }
                        });

                        // Waits up to 5000 ms. Any return other than 2 shows Exception at once;
                        // with 2 the view keeps its state until the callback arrives.
                        int result = mRTG.getLatestTransaction(5000L);
                        Log.d(TAG, "result is : " + result);
                        if (result != 2) {
                            mView.setStatusAndData(SamsungPayStatus.Status.Exception, new HashMap<String, String>());
                        }
                    } else {
                        Log.d(TAG, "not KR");
                        if (mRTG != null) {
                            mRTG = null;
                        }

                        // The insert is used as a query: the provider answers by encoding its
                        // result in the path of the URI it returns.
                        final String AUTHORITY = "com.samsung.android.samsungpay.gear.ExternalProvider";
                        final String PATH_LAST_TRANSACTION_GET = "/LAST_TRANSACTION_GET";
                        final Uri CONTENT_URI = Uri.parse(
                                "content://" + AUTHORITY + PATH_LAST_TRANSACTION_GET);
                        final ContentResolver cr = mContext.getContentResolver();

                        try {
                            Uri uri = cr.insert(CONTENT_URI, new ContentValues());

                            if (uri != null) {
                                // Segment 1 holds the status code and segments 2 to 8 hold the
                                // transaction fields; segment 0 is not read.
                                List<String> values = uri.getPathSegments();
                                String STATUS = "";
                                try {
                                    // With fewer than two segments, STATUS stays "" and falls
                                    // through to the Exception branch.
                                    STATUS = values.get(1);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                Log.d(TAG, "STATUS is : " + STATUS);

                                // The status code maps to a view state: "0" is a transaction, "1"
                                // no data, "2" not a user, "3" no card, and anything else
                                // Exception.
                                if (STATUS.equals("0")) {
                                    try {
                                        String POSNAME = values.get(2);
                                        String TIME = values.get(3);
                                        String AMOUNT = values.get(4);
                                        String CURRENCYCODE = values.get(5);
                                        String TRANSACTIONID = values.get(6);
                                        String TRANSACTIONTYPE = values.get(7);
                                        String TRANSACTIONSTATUS = values.get(8);

                                        Log.v(TAG, "STATUS  = " + STATUS
                                                        + "POSNAME = "
                                                        + POSNAME + " "
                                                        + "TIME = "
                                                        + TIME + " "
                                                        + "AMOUNT = "
                                                        + AMOUNT + " "
                                                        + "CURRENCYCODE = "
                                                        + CURRENCYCODE
                                                        + "TRANSACTIONID = "
                                                        + TRANSACTIONID
                                                        + "TRANSACTIONTYPE = "
                                                        + TRANSACTIONTYPE
                                                        + "TRANSACTIONSTATUS = "
                                                        + TRANSACTIONSTATUS);

                                        // The keys match the ones mHandler builds on the "kr"
                                        // path, so the view reads both paths the same way.
                                        HashMap<String, String> dataMap = new HashMap<String, String>();
                                        dataMap.put("POSName", POSNAME);
                                        dataMap.put("Time", TIME);
                                        dataMap.put("Amount", AMOUNT);
                                        dataMap.put("CurrencyCode", CURRENCYCODE);
                                        dataMap.put("TransactionId", TRANSACTIONID);
                                        dataMap.put("TransactionType", TRANSACTIONTYPE);
                                        dataMap.put("TransactionStatus", TRANSACTIONSTATUS);

                                        mView.setStatusAndData(SamsungPayStatus.Status.LastTransaction, dataMap);
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();

                                        mView.setStatusAndData(SamsungPayStatus.Status.Exception, new HashMap<String, String>());
                                    }
                                } else if (STATUS.equals("1")) {
                                    mView.setStatusAndData(SamsungPayStatus.Status.NoTransactionData, new HashMap<String, String>());
                                } else if (STATUS.equals("2")) {
                                    mView.setStatusAndData(SamsungPayStatus.Status.NoSamsungPayUser, new HashMap<String, String>());
                                } else if (STATUS.equals("3")) {
                                    mView.setStatusAndData(SamsungPayStatus.Status.NoCard, new HashMap<String, String>());
                                } else {
                                    mView.setStatusAndData(SamsungPayStatus.Status.Exception, new HashMap<String, String>());
                                }

                                // Copied into a final local so the background task can read it.
                                final String caStatus = STATUS;
                                // The preference is written off the calling thread after the view
                                // is updated. Any status except "2" or "4" marks the user true and
                                // cancels the alternative update schedule, so "1" and an unparsed
                                // "" both count. "2" marks the user false, and "4" leaves the
                                // preference as it is.
                                AsyncExecutor.run(new AsyncExecutor.Task() {
                                    @Override
                                    public Object run() {
                                        if (!caStatus.equals("2") && !caStatus.equals("4")) {
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putBoolean("isSamsungPayUser", true);
                                            editor.apply();

                                            GearPayUpdateService.cancelAlternativeCAUpdateSchedule(mContext);
                                        } else if (caStatus.equals("2")) {
                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putBoolean("isSamsungPayUser", false);
                                            editor.apply();
                                        }
                                        return null;
                                    }
                                });

                            } else {
                                Log.d(TAG, "uri == null");
                                mView.setStatusAndData(SamsungPayStatus.Status.Exception, new HashMap<String, String>());
                            }

                        } catch (IllegalArgumentException e) {
                            Log.e(TAG, e.toString());
                            mView.setStatusAndData(SamsungPayStatus.Status.NeedToInstall, new HashMap<String, String>());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            mView.setStatusAndData(SamsungPayStatus.Status.Exception, new HashMap<String, String>());
                        }
                    }
                } else {
                    // Not KR and CA is not exist
                    Log.d(TAG, "Not KR and CA is not exist");
                    // Reached when the country is not "kr" and the companion package version is
                    // empty.
                    mView.setStatusAndData(SamsungPayStatus.Status.NeedToInstall, new HashMap<String, String>());
                }
    }

    /**
     * Codes 0 to 3 match the provider's status codes, and 5 and 6 add NeedToInstall and
     * InProgress. Code 4 and every unknown code show Exception, and only code 0 passes its data
     * on.
     */
    void procesingTrasactionData(int result, HashMap<String, String> resultData) {
        Log.d(TAG, "procesingTrasactionData result : " + result);

        if (result == 0) {
            mView.setStatusAndData(SamsungPayStatus.Status.LastTransaction, resultData);
        } else if (result == 1) {
            mView.setStatusAndData(SamsungPayStatus.Status.NoTransactionData, new HashMap<String, String>());
        } else if (result == 2) {
            mView.setStatusAndData(SamsungPayStatus.Status.NoSamsungPayUser, new HashMap<String, String>());
        } else if (result == 3){
            mView.setStatusAndData(SamsungPayStatus.Status.NoCard, new HashMap<String, String>());
        } else if (result == 5) {
            mView.setStatusAndData(SamsungPayStatus.Status.NeedToInstall, new HashMap<String, String>());
        } else if (result == 6) {
            mView.setStatusAndData(SamsungPayStatus.Status.InProgress, new HashMap<String, String>());
        } else {
            mView.setStatusAndData(SamsungPayStatus.Status.Exception, new HashMap<String, String>());
        }
    }

    /**
     * Runs on the looper of the thread that created the presenter, so view calls made from the
     * "kr" callback happen there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Log.d(TAG, "handleMessage()");
            switch (msg.what) {
                case PROCESING_TRASACTION_DATA:
                    Bundle resultData = msg.getData();
                    HashMap<String, String> resultDataMap = new HashMap<String, String>();
                    // Fields are copied only for success. The "Id" key is renamed to
                    // "TransactionId" to match the provider path's map, and values are turned into
                    // strings by concatenation, so a null value becomes "null".
                    if (msg.arg1 == 0) {
                        for (String kKey : resultData.keySet()) {
                            if ("Id".equals(kKey)) {
                                resultDataMap.put("TransactionId", "" + resultData.get(kKey));
                            } else {
                                resultDataMap.put(kKey, "" + resultData.get(kKey));
                            }
                        }
                    }
                    procesingTrasactionData(msg.arg1, resultDataMap);
                    break;
            }
            // Called after the switch, so messages with other what codes still reach the default
            // handling.
            super.handleMessage(msg);
        }
    };

    static class Log {
        public static void d(String tag, String msg) { android.util.Log.d(tag, msg);}
        public static void e(String tag, String msg) { android.util.Log.e(tag, msg);}
        public static void w(String tag, String msg) { android.util.Log.w(tag, msg);}
        public static void i(String tag, String msg) { android.util.Log.i(tag, msg);}
        public static void v(String tag, String msg) { if(DBG_LOGGING) android.util.Log.v(tag, msg);}
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Unsubscribing stops connection events from reaching a view that is being torn down.
        // Clearing mContext makes the next getSamsungPayStatus call fall back to the application
        // context.
        if (mConnectionManager != null) {
            ConnectionManager.getInstance().unsubscribe(mConnectionManager);
        }
        mContext = null;
    }
}
