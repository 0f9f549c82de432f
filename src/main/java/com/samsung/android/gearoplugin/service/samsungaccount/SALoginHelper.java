/*
 * Runs a Samsung account sign-in from an activity and reports the outcome through one callback
 * held by a singleton. On Samsung devices it starts the account app's add-account screen and
 * listens for sign-in, re-sign-in, sign-out or cancel broadcasts, choosing the action names by
 * Android version. On other devices it opens an in-app web-view sign-in and waits for its success
 * broadcast. requestSALogin stores the callback, builds the filter, launches the screen and
 * registers one receiver on the application context; the receiver unregisters itself on the first
 * broadcast and maps it to a true or false result.
 */
package com.samsung.android.gearoplugin.service.samsungaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.activity.connection.SAWebViewActivity;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.sharedlib.utils.SharedCommonUtils;

public class SALoginHelper {
    public static final String TAG = "SA::" + "SALoginHelper";
    public static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";
    private static final String SA_ACTION_LOGIN = "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";
    private static final String SA_ACTION_LOGIN_POPUP = "com.msc.action.samsungaccount.SIGNIN_POPUP";
    private static final String ACTION_SA_SIGNIN_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED";
    private static final String ACTION_SA_RESIGNIN_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_RESIGNIN_COMPLETED";
    private static final String ACTION_SA_SIGNOUT_COMPLETED = "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
    private static final String ACTION_SA_REGISTRATION_CANCELLED = "android.intent.action.REGISTRATION_CANCELED";
    private static final String ACTION_SA_SIGNIN_COMPLETED_FROM_OOS = "com.samsung.account.SAMSUNGACCOUNT_SIGNIN_COMPLETED";
    private static final String ACTION_SA_RESIGNIN_COMPLETED_FROM_OOS = "com.samsung.account.SAMSUNGACCOUNT_RESIGNIN_COMPLETED";
    private static final String ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS = "com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED";
    private static final String ACTION_SA_REGISTRATION_CANCELLED_FROM_OOS = "com.samsung.account.REGISTRATION_CANCELED";

    /**
     * Callback from the latest requestSALogin; a newer request replaces it, and both the receiver
     * and the launch fallback call it.
     */
    private ISALoginResultCallback mCallback;

    private SALoginHelper() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches LazyHolder, and JVM class
     * initialization makes that creation happen once, even across threads.
     */
    private static class LazyHolder {
        private static final SALoginHelper INSTANCE = new SALoginHelper();
    }

    public static SALoginHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    public interface ISALoginResultCallback {
        void onSALoginResult(boolean result, Bundle info);
    }

    public void requestSALogin(Activity activity, ISALoginResultCallback callback) {
        Log.d(TAG, "requestSALoginPopup() starts...");

        mCallback = callback;

        IntentFilter filter = new IntentFilter();
        boolean isSamsungDevice = SharedCommonUtils.isSamsungDevice();
        // Android 8.0 (O) and later use the com.samsung.account action names, older versions the
        // android.intent.action ones.
        if(isSamsungDevice) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                filter.addAction(ACTION_SA_SIGNIN_COMPLETED_FROM_OOS);
                filter.addAction(ACTION_SA_RESIGNIN_COMPLETED_FROM_OOS);
                filter.addAction(ACTION_SA_SIGNOUT_COMPLETED_FROM_OOS);
                filter.addAction(ACTION_SA_REGISTRATION_CANCELLED_FROM_OOS);
            } else {
                filter.addAction(ACTION_SA_SIGNIN_COMPLETED);
                filter.addAction(ACTION_SA_RESIGNIN_COMPLETED);
                filter.addAction(ACTION_SA_SIGNOUT_COMPLETED);
                filter.addAction(ACTION_SA_REGISTRATION_CANCELLED);
            }

            launchSALoginActivity(activity);
        } else {
            filter.addAction("com.samsung.android.app.watchmanager.ACTION_SA_WEBVIEW_LOGIN_SUCCESS");

            Intent intent = new Intent(activity, SAWebViewActivity.class);
            intent.putExtra("intent_data_scope_key", "galaxystore.openapi");

            try {
                activity.startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        Context appContext = activity.getApplicationContext();
        try {
            // Unregistering first keeps a single registration across repeated requests;
            // IllegalArgumentException means the receiver was not registered.
            appContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // not registered yet
        }
        // From Android 13 (TIRAMISU) an export flag is passed: exported on Samsung devices, not
        // exported for the web-view success broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(mReceiver, filter,
                    isSamsungDevice ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(mReceiver, filter);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters on the first broadcast it receives, so each registration delivers at
            // most one callback.
            context.unregisterReceiver(this);
            // Sign-in and re-sign-in under either naming give true with no bundle. The web-view
            // success gives true with its result bundle. Sign-out and cancel fall to default and
            // give false.
            switch(intent.getAction()) {
                case ACTION_SA_SIGNIN_COMPLETED_FROM_OOS:
                case ACTION_SA_RESIGNIN_COMPLETED_FROM_OOS:
                case ACTION_SA_SIGNIN_COMPLETED:
                case ACTION_SA_RESIGNIN_COMPLETED:
                    mCallback.onSALoginResult(true, null);
                    break;
                case "com.samsung.android.app.watchmanager.ACTION_SA_WEBVIEW_LOGIN_SUCCESS":
                    Bundle result = intent.getBundleExtra("SA_WEBVIEW_LOGIN_RESULT");
                    mCallback.onSALoginResult(true, result);
                    break;
                default:
                    mCallback.onSALoginResult(false, null);
                    break;
            }
        }
    };

    private void launchSALoginActivity(Activity activity) {
        Log.d(TAG, "launchSALoginActivity() starts...");

        Intent intent = new Intent(SA_ACTION_LOGIN);
        intent.putExtra("client_id", "YOUR_CLIENT_ID");
        // client_secret is added only up to API level 23 (Android 6.0).
        if (Build.VERSION.SDK_INT <= 23) {
            intent.putExtra("client_secret", "USING_CLIENT_PACKAGE_INFORMATION");
        }
        intent.putExtra("mypackage", "com.samsung.android.gearpplugin");
        intent.putExtra("OSP_VER", "OSP_02");
        intent.putExtra("MODE", "ADD_ACCOUNT");

        try {
            // Request code 1000 is returned to the launching activity's onActivityResult.
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            // If the add-account screen cannot start, the same intent is retried as the sign-in
            // popup action, without MODE and with a light theme; if that also fails, the callback
            // gets false at once.
            e.printStackTrace();
            intent.setAction(SA_ACTION_LOGIN_POPUP);
            intent.removeExtra("MODE");
            intent.putExtra("theme", "light");
            try {
                activity.startActivityForResult(intent, 1000);
            } catch (Exception e2) {
                e2.printStackTrace();
                Log.d(TAG, "launchSALoginActivity() unexpected problem...");
                mCallback.onSALoginResult(false, null);
            }
        }
    }

    /**
     * Returns null when context or AccountManager is null; otherwise it returns the accounts of
     * the given type, which may be an empty array.
     */
    public static Account[] getAccountArray(Context context, String accountType) {
        if(context != null) {
            AccountManager am = AccountManager.get(context);
            if (am != null) {
                return am.getAccountsByType(accountType);
            }
        }

        return null;
    }

    /**
     * Assumes signed in unless a check fails: on Samsung devices at least one Samsung account must
     * exist; elsewhere a non-empty access_token must be stored in the private SA_PREF_DATA
     * preferences.
     */
    public static boolean isSignedIn(Context context) {
        boolean isSignedIn = true;

        if(SharedCommonUtils.isSamsungDevice()) {
            Account[] accArray = getAccountArray(context, SAMSUNG_ACCOUNT_TYPE);

            if (accArray == null || accArray.length <= 0) {
                isSignedIn = false;
            }
        } else {
            String accessToken = context.getSharedPreferences("SA_PREF_DATA", Context.MODE_PRIVATE).getString("access_token", "");
            if(TextUtils.isEmpty(accessToken)) {
                isSignedIn = false;
            }
        }

        Log.d(TAG, "isSignedIn() " + isSignedIn);

        return isSignedIn;
    }
}
