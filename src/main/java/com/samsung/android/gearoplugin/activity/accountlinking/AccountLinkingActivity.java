package com.samsung.android.gearoplugin.activity.accountlinking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.jsonmodel.JSONUtil;
import com.samsung.android.hostmanager.service.JSONSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account linking the watch asked for (mgr_samsung_account_link_req): the host manager starts this
 * with the auth code and auth server url the account app gave (EXTRA_AUTH_REQUEST), and they go back
 * to the watch as the answer to its request.
 */
public class AccountLinkingActivity extends Activity {
    private static final String TAG = AccountLinkingActivity.class.getSimpleName();
    public static final String EXTRA_AUTH_REQUEST = "EXTRA_AUTH_REQUEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        link(intent);
    }

    private void link(Intent intent) {
        Bundle request = intent.getBundleExtra(EXTRA_AUTH_REQUEST);
        Log.d(TAG, "link() request : " + (request != null));
        if (request != null) {
            try {
                JSONObject json = JSONUtil.toJSON(JSONUtil.HMMessage.MGR_SAMSUNG_ACCOUNT_LINK_RES)
                        .put("authcode", request.getString("ACCOUNTLINKING_AUTH_CODE_KEY"))
                        .put("authURL", request.getString("ACCOUNTLINKING_AUTH_SERVER_URL_KEY"));
                JSONSender.getInstance().sendSecureMessage(json.toString());
            } catch (JSONException e) {
                Log.e(TAG, "link() " + e);
            }
        }
        finish();
    }
}
