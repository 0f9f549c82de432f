// Stand-in for the account app (com.osp.app.signin) as the host manager sees it: the binder of its
// request service (ISAService). It answers for the account the phone holds (the AccountManager
// account of type com.osp.app.signin): an access token or an auth code made per request, with the
// account's user id and login id and the api / auth server urls the app was given, on the callback
// registered under the request's registration code, from its own thread as a binder call from
// another app would; without an account it answers failure (SAC_0102). signIn(name) is the user
// signing in in the app: it adds the account, as the app (the account's authenticator) does. confirmPassword(popup)
// is the account app's password popup that a screen starts for a result: the user confirms the password of the
// signed-in account. The runner or a test
// answers the app's bind intent (ACTION, PACKAGE / SERVICE_CLASS) with an instance (under
// Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent).
package standin.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountAppHost extends ISAService.Stub {
    public static final String PACKAGE = "com.osp.app.signin";
    public static final String SERVICE_CLASS = "com.msc.sa.service.RequestService";
    public static final String ACTION = "com.msc.action.samsungaccount.REQUEST_SERVICE";
    public static final String CONFIRM_PASSWORD = "com.msc.action.samsungaccount.CONFIRM_PASSWORD_POPUP";

    private final Context mContext;
    private final String mApiServerUrl;
    private final String mAuthServerUrl;
    private final Map<String, ISACallback> mCallbacks = new ConcurrentHashMap<>();
    private final AtomicInteger mNextCode = new AtomicInteger(1);

    public AccountAppHost(Context context, String apiServerUrl, String authServerUrl) {
        mContext = context;
        mApiServerUrl = apiServerUrl;
        mAuthServerUrl = authServerUrl;
    }

    /** The user signs in with that login id in the account app. */
    public void signIn(String loginId) {
        AccountManager.get(mContext).addAccountExplicitly(new Account(loginId, PACKAGE), null, null);
    }

    /** The result code the password popup ends with: OK for a popup asked by a client while an account is signed in. */
    public int confirmPassword(Intent popup) {
        boolean confirmed = CONFIRM_PASSWORD.equals(popup.getAction()) && popup.getStringExtra("client_id") != null
                && AccountManager.get(mContext).getAccountsByType(PACKAGE).length > 0;
        return confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    @Override
    public String registerCallback(String clientID, String clientSecret, String packageName, ISACallback callback) {
        String code = "reg" + mNextCode.getAndIncrement();
        mCallbacks.put(code, callback);
        return code;
    }

    @Override
    public boolean unregisterCallback(String registrationCode) {
        return mCallbacks.remove(registrationCode) != null;
    }

    @Override
    public boolean requestAccessToken(int requestID, String registrationCode, Bundle data) {
        return answer(requestID, registrationCode, data, "access_token");
    }

    @Override
    public boolean requestAuthCode(int requestID, String registrationCode, Bundle data) {
        return answer(requestID, registrationCode, data, "authcode");
    }

    private boolean answer(final int requestID, String registrationCode, Bundle data, final String made) {
        final ISACallback callback = mCallbacks.get(registrationCode);
        if (callback == null) {
            return false;
        }
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(PACKAGE);
        final Bundle result = new Bundle();
        final boolean success = accounts.length > 0;
        if (success) {
            Account account = accounts[0];
            result.putString(made, UUID.randomUUID().toString().replace("-", ""));
            String[] additional = data.getStringArray("additional");
            for (String key : additional == null ? new String[0] : additional) {
                if ("user_id".equals(key)) {
                    result.putString(key, UUID.nameUUIDFromBytes(account.name.getBytes()).toString().substring(0, 10));
                } else if ("login_id".equals(key)) {
                    result.putString(key, account.name);
                } else if ("api_server_url".equals(key)) {
                    result.putString(key, mApiServerUrl);
                } else if ("auth_server_url".equals(key)) {
                    result.putString(key, mAuthServerUrl);
                } else if ("refresh_token".equals(key)) {
                    result.putString(key, UUID.randomUUID().toString().replace("-", ""));
                }
            }
        } else {
            result.putString("error_code", "SAC_0102");
            result.putString("error_message", "no account on the phone");
        }
        new Thread(() -> {
            try {
                if ("authcode".equals(made)) {
                    callback.onReceiveAuthCode(requestID, success, result);
                } else {
                    callback.onReceiveAccessToken(requestID, success, result);
                }
            } catch (RemoteException e) {
                // the caller is gone
            }
        }, "AccountAppHost").start();
        return true;
    }
}
