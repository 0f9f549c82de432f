/*
 * Takes a server response carrying sign-in tokens and auth codes for the current wearable, stores
 * them in per-device preference files through HostManagerInterface, and refreshes access tokens
 * over HTTPS. startTokenOrAuthCodeProcess is the entry point. getCommonInformation first checks
 * the response's state against the value given at construction, then caches three nested JSON
 * objects, the login id and the server URLs in fields that treatAuthCode, setTokenInfoToPref and
 * TreatTokenTask read later. Whether the wearable reports "support.samsung.account" is read once
 * in the constructor; it decides whether a WMS token or only an auth code is stored, and whether
 * the WMS token is refreshed. Refresh runs refreshHostManagerToken, then refreshToken, then
 * accessTokenUpdate, which does blocking network I/O and so has to run off the Android main
 * thread.
 */
package com.samsung.android.gearoplugin.activity.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.service.samsungaccount.SARequestAppInfo;
import com.samsung.android.hostmanager.utils.SamsungAccountUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class SCSConnectionManager
{
    private static final String TAG = SCSConnectionManager.class.getSimpleName();

    /**
     * Refresh endpoint that accessTokenUpdate posts to, unless the device MCC selects the CHN
     * variant below.
     */
    public static final String SCS_TOKEN_UPDATE_HTTPPOST_URL = "https://auth.samsungosp.com/auth/oauth2/token";
    public static final String SCS_TOKEN_UPDATE_HTTPPOST_URL_CHN = "https://cn-auth.samsungosp.com/auth/oauth2/token";

    /**
     * Keys copied from a token JSON into a preference file. setTokenInfoByType writes all five,
     * while accessTokenUpdate stops one short and skips the last, so the order of this array
     * matters.
     */
    public String[] tokenJSONField = { "access_token", "token_type", "access_token_expires_in", "refresh_token", "refresh_token_expires_in" };

    protected Context mContext;

    /**
     * These three objects are assigned only by getCommonInformation and stay null until it has
     * parsed a response, so treatAuthCode and setTokenInfoToPref depend on that call having run
     * first.
     */
    protected JSONObject mHMTokenInfoJSON = null;
    protected JSONObject mWMSTokenInfoJSON = null;
    protected JSONObject mWMSAuthInfoJSON = null;

    /**
     * Holds the auth code taken by treatAuthCode, from the WMS token object when the wearable has
     * the account client and from the WMS auth object otherwise.
     */
    private String mWMSAuthCode_2 = null;
    private String mLoginId = null;
    private String mAuthServerUrl = null;
    private String mApiServerUrl = null;
    private String mDeviceId;
    /**
     * Set only by the four-argument constructor. startTokenOrAuthCodeProcess calls toString on it,
     * so that call needs an instance built that way.
     */
    private SARequestAppInfo.REQUEST_MODE mRequestMode;
    protected String mDeviceIMEI;
    private String mDeviceMCC;
    /**
     * Expected value of the response's "state" field; getCommonInformation rejects any response
     * whose state differs.
     */
    private int mState;
    private HostManagerInterface mHostManagerInterface;
    private JSONObject mRefreshTokenInfoJSON;
    /**
     * Read once at construction, so a feature change on the wearable is not seen by an existing
     * instance.
     */
    private boolean mIsGearHasSAClient = false;

    /**
     * Resolves the current device id first, because the feature lookup below is made for that id;
     * IMEI and MCC are cached for later preference writes.
     */
    public SCSConnectionManager(Context context)
    {
        mContext = context;
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);

        mIsGearHasSAClient = Utilities.isSupportFeatureWearable(mDeviceId, "support.samsung.account");

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mDeviceIMEI = telMgr.getDeviceId();
        mDeviceMCC = HostManagerUtils.getMCC(mContext);
    }

    /**
     * Chains to the one-argument constructor and then overwrites mDeviceIMEI, so the caller's IMEI
     * replaces the value read from TelephonyManager.
     */
    public SCSConnectionManager(Context context, SARequestAppInfo.REQUEST_MODE requestMode, String deviceImei, int state)
    {
        this(context);
        mRequestMode = requestMode;
        mState = state;
        mDeviceIMEI = deviceImei;
    }

    /**
     * The "\A" delimiter matches only at the start of input, so the whole stream comes back as one
     * token; an empty stream yields "".
     */
    private static String convertStreamToString(InputStream is) {
        java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Nothing happens unless the response passes the state check. A type of 0 means tokens, 1
     * means auth code, and any other value is ignored.
     */
    public void startTokenOrAuthCodeProcess(JSONObject response)
    {
        mHostManagerInterface.logging(TAG, "startTokenOrAuthCodeProcess() starts mRequestMode : " + mRequestMode.toString());
        boolean isCommonInfoParsed = getCommonInformation(response);

        if(isCommonInfoParsed)
        {
            int idTokenOrAuth = SARequestAppInfo.getTypeFromReqMode(mRequestMode);

            switch (idTokenOrAuth) {
                case 0: // token request
                    // With the account client, the auth code is stored and handed over
                    // synchronously before the token task is queued, so its preferences are
                    // written first.
                    if(mIsGearHasSAClient) { // gear supports SA Client, should treat authcode first
                        HostManagerInterface.getInstance().logging(TAG,
                                "startTokenOrAuthCodeProcess() Gear supports SA Client, treat authcode first");
                        treatAuthCode(SARequestAppInfo.REQUEST_MODE.GET_AUTH_FOR_GEAR_SA_LOGIN);
                    }
                    // AsyncTask.execute has to be called on the main thread; onPreExecute then
                    // runs at once on that thread, before execute returns.
                    new TreatTokenTask().execute();
                    break;
                case 1: // auth code request
                    treatAuthCode(mRequestMode);

                    // Non-Samsung phones also run the token task after the auth code, so their
                    // access tokens get stored as well.
                    if(!HostManagerUtils.isSamsungDevice()){
                        Log.d(TAG, "startTokenOrAuthCodeProcess() nonSamsung device case, should treat not only authcode but accessToken");
                        new TreatTokenTask().execute();
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            mHostManagerInterface.logging(TAG, "startTokenOrAuthCodeProcess() getCommonInformation() is failed, unexpected situation...");
        }
    }

    /**
     *
     * @param response - response json that received from server.
     * @return true if the returned state matches and the common information was parsed.
     */
    protected boolean getCommonInformation(JSONObject response)
    {
        try
        {
            if (response.has("state"))
            {
                String state = response.getString("state");
                // A non-numeric state throws NumberFormatException, which the catch below turns
                // into false. For example, with mState 1234, "1234" passes and "1235" returns
                // false.
                int stateNum = Integer.parseInt(state);

                boolean isCorrectResponse = (mState == stateNum) ? true : false;

                Log.d(TAG, "getCommonInformation() isCorrectResponse : " + isCorrectResponse);

                if( !isCorrectResponse )
                {
                    return false;
                }

                // get throws JSONException for a missing key and the cast throws
                // ClassCastException for a non-object value. Both end in false, but objects
                // assigned before the failure stay in their fields.
                mHMTokenInfoJSON = (JSONObject) response.get("39kc4o8c10");
                mWMSTokenInfoJSON = (JSONObject) response.get("w3zf8m10dj");
                mWMSAuthInfoJSON = (JSONObject) response.get("7crknw720g");

                if (Utilities.DEBUGGABLE()) {
                    Log.d(TAG, "getCommonInformation() server response : " + response);
                    Log.d(TAG, "getCommonInformation() hm info : " + mHMTokenInfoJSON);
                    Log.d(TAG, "getCommonInformation() wms info : " + mWMSTokenInfoJSON);
                    Log.d(TAG, "getCommonInformation() auth info : " + mWMSAuthInfoJSON);
                }

                // An email id wins over a phone id when both are present. If neither is present,
                // mLoginId keeps its earlier value, which is null on a first call.
                if (response.has("inputEmailID"))
                {
                    HostManagerInterface.getInstance().logging(TAG, "RL::SCS::This field has inputEmailID...");
                    mLoginId = response.getString("inputEmailID");
                }
                else if (response.has("inputPhoneID"))
                {
                    HostManagerInterface.getInstance().logging(TAG, "RL::SCS::This field has inputPhoneID...");
                    mLoginId = response.getString("inputPhoneID");
                }

                // A missing URL key throws and the method returns false, even though the token
                // objects and login id above are already assigned.
                mAuthServerUrl = response.getString("auth_server_url");
                mApiServerUrl = response.getString("api_server_url");

                String logId = mLoginId;
                if (!Utilities.DEBUGGABLE()) {
                    // Outside debug builds the first four characters are masked, e.g. "abcdefgh"
                    // becomes "****efgh"; a missing id or one of four characters or fewer shows
                    // as "****".
                    logId = "****" + (logId != null && logId.length() > 4 ? logId.substring(4) : "");
                }

                HostManagerInterface.getInstance().logging(
                        TAG,
                        "RL::SCS::getCommonInformation()"
                                + "auth_server_url" + " : " + mAuthServerUrl + ", " +
                                "api_server_url" + " : " + mApiServerUrl +" , " +
                                "mLoginId : " + logId);

                return true;
            }
            else
            {
                // Without "state" the response cannot be matched to this request, so the method
                // returns false and leaves the fields untouched.
                Log.d(TAG, "getCommonInformation() status code is not included in server response, can't compare it");
            }

        } catch (Exception e)
        {
            HostManagerInterface.getInstance().logging(TAG,
                    "RL::SCS::getCommonInformation()"
                            + "catch = " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 1. get authCode
     * 2. save information to shared pref
     * 3. hand the auth code over to the gear
     *
     * @param requestMode request mode used for the gear auth code request
     */
    private void treatAuthCode(SARequestAppInfo.REQUEST_MODE requestMode)
    {
        Log.d(TAG, "treatAuthCode() starts...");
        try
        {
            // The code source follows the account-client flag. A missing "code" key throws and
            // skips both the preference write and the handover.
            if(mIsGearHasSAClient) {
                mWMSAuthCode_2 = mWMSTokenInfoJSON.getString("code");
            } else {
                mWMSAuthCode_2 = mWMSAuthInfoJSON.getString("code");
            }

            if(Utilities.DEBUGGABLE()) {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::treatAuthCode()" + "authCode : " + mWMSAuthCode_2);
            } else {
                HostManagerInterface.getInstance().logging(TAG, "RL::SCS::treatAuthCode()" + "authCode : " + "****");
            }

            // Preferences are written before either handover path starts, so the stored values are
            // in place when it runs.
            setAuthInfoToPref();

            // The old path hands over on a new thread using mRequestMode, while the account-client
            // path uses the requestMode argument synchronously on the caller's thread.
            if(!mIsGearHasSAClient){ // gear doesn't supports SA Client, work with previous flow
                GearDeviceUnlockProcessThread gearDeviceUnlockProcessThread = new GearDeviceUnlockProcessThread();
                gearDeviceUnlockProcessThread.start();
            } else {
                int authCode = SARequestAppInfo.requestModeToCode(requestMode);
                mHostManagerInterface.procHandleGearAuthCode(authCode, mDeviceId);
            }

        } catch (Exception e)
        {
            // Any failure, including a null JSON object when getCommonInformation had not
            // succeeded, is only logged; no handover takes place.
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::treatAuthCode()" + "catch = " + e.toString());
            e.printStackTrace();
        }
    }

    private void sendToken()
    {
        // Reacquires the singleton if the field is null before using it; the same guard appears in
        // request3GConnectionSetting and accessTokenUpdate.
        if(mHostManagerInterface == null)
        {
            mHostManagerInterface = HostManagerInterface.getInstance();
            mHostManagerInterface.logging(TAG, "SCS:: HostManagerInterface null - retrying to get it");
        }

        mHostManagerInterface.logging(TAG, "SCS::sendToken() starts...");

        // The request mode is converted to the numeric code that requestToken expects, together
        // with the current device id.
        int commonToken = SARequestAppInfo.requestModeToCode(mRequestMode);

        mHostManagerInterface.requestToken(commonToken, mDeviceId);
    }

    //  request 3G Connection Activity
    private void request3GConnectionSetting(boolean isSend) {
        if(mHostManagerInterface == null)
        {
            mHostManagerInterface = HostManagerInterface.getInstance();
            mHostManagerInterface.logging(TAG, "SCS:: HostManagerInterface null - retrying to get it");
        }

        mHostManagerInterface.logging(TAG, "SCS::request3GConnectionSetting() starts...");

        // Records in the HM preference file that the setting was sent, before the
        // connection-setting request goes out.
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_HM", "is_send_scs_setting", "true");
        mHostManagerInterface.request3GConnectionSetting(isSend);
    }

    /**
     * Each getString throws JSONException on a missing key, which aborts the rest, so fields
     * written before the failure stay stored.
     */
    private void setTokenInfoByType(JSONObject tokenJSON, String prefName) throws JSONException {
        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::" + "setTokenInfoToPref() starts" + ", " + prefName);
        for(int i = 0; i < tokenJSONField.length; i++)
        {
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, prefName, tokenJSONField[i], tokenJSON.getString(tokenJSONField[i]));
        }

        // Device and server details are copied into each preference file that gets a token, so
        // every file holds them alongside its token.
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, prefName, "device_physical_address_text", mDeviceIMEI);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, prefName, "mcc", mDeviceMCC);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, prefName, "login_id", mLoginId);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, prefName, "auth_server_url", mAuthServerUrl);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, prefName, "api_server_url", mApiServerUrl);
    }

    /**
     * store token information to preferences, set login condition
     *
     * @throws JSONException
     */
    public void setTokenInfoToPref() throws JSONException
    {

        // HM/WMS
        setTokenInfoByType(mHMTokenInfoJSON, "scs_pref_HM");

        // With the account client, no WMS token is stored; the WMS file gets the auth code and
        // server details instead.
        if(mIsGearHasSAClient) {
            Log.d(TAG, "setTokenInfoToPref() Gear supports new Gear SA Client, receive authcode");
            setAuthInfoToPref();
        }
        else {
            setTokenInfoByType(mWMSTokenInfoJSON, "scs_pref_WMS");
        }

        HostManagerInterface.getInstance().
                logging(TAG, "setTokenInfoToPref() Access token value is written to prefernce. Seinding msg to webstore samsung account login activity");
        // The subscriber gets the HM access token before login_condition is set. If any earlier
        // step throws, login_condition stays unset.
        SCSSubscriber.getInstance().onReceivedToken(mHMTokenInfoJSON.getString("access_token"));
        mHostManagerInterface.setPreferenceBooleanWithFilename(mDeviceId, "scs_pref_HM", "login_condition", true);
    }

    /**
     * store authCode and server information to preferences
     *
     * @throws JSONException
     */
    public void setAuthInfoToPref() throws JSONException {
        // IMEI and MCC are always written, while empty or null code, URLs and login id are
        // skipped, so earlier stored values survive a partial response.
        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::setAuthInfoToPref() starts");

        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "device_physical_address_text", mDeviceIMEI);
        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "mcc", mDeviceMCC);

        if(!TextUtils.isEmpty(mWMSAuthCode_2))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "auth_code", mWMSAuthCode_2);

        if(!TextUtils.isEmpty(mAuthServerUrl))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "auth_server_url", mAuthServerUrl);

        if(!TextUtils.isEmpty(mApiServerUrl))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "api_server_url", mApiServerUrl);

        if(!TextUtils.isEmpty(mLoginId))
            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, "scs_pref_WMS", "login_id", mLoginId);
    }

    /**
     * The refresh token is read from the SharedPreferences file named by pref; a missing entry
     * gives "", which is still posted because accessTokenUpdate skips only null.
     */
    public void refreshToken(String clientId, String clientSecret, String pref) {
        HostManagerInterface.getInstance().logging(TAG, "SCS::refreshToken() starts");

        SharedPreferences sharedPreferences = null;
        if (mContext != null) {
            sharedPreferences = mContext.getSharedPreferences(pref, Context.MODE_PRIVATE);
        }

        if(sharedPreferences != null) {
            String refreshToken = sharedPreferences.getString("refresh_token", "");

            if(Utilities.DEBUGGABLE()) {
                HostManagerInterface.getInstance().logging(TAG, "SCS::refresh token : " + refreshToken);
            }

            accessTokenUpdate(clientId, clientSecret, pref, refreshToken);

        }
    }

    /**
     * The HM token is always refreshed; the WMS token is refreshed only when the wearable lacks
     * the account client.
     */
    public void refreshHostManagerToken()
    {
        // HM
        refreshToken("YOUR_HM_CLIENT_ID", "YOUR_HM_CLIENT_SECRET", "scs_pref_HM");

        //WMS
        if(!mIsGearHasSAClient) { // gear with SA Client doesn't need the wms token refreshed
            refreshToken("YOUR_WMS_CLIENT_ID", "YOUR_WMS_CLIENT_SECRET", "scs_pref_WMS");
        }
    }

    /**
     * Runs synchronously on the calling thread: it POSTs a form-encoded refresh_token grant and
     * writes the returned fields back into the pref file.
     */
    public void accessTokenUpdate(String clientId, String clientSecret, String pref, String refreshToken)
    {
        if(refreshToken != null)
        {
            HttpURLConnection huc = null;
            InputStream is = null;
            OutputStream os = null;

            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::" + "requesting refresh... ");

            try
            {

                URL url = null;
                // The MCC is read fresh here rather than from the cached mDeviceMCC, and a null
                // context falls back to the default endpoint.
                if(mContext != null && "460".equals(HostManagerUtils.getMCC(mContext))) {
                    // China
                    url = new URL(SCS_TOKEN_UPDATE_HTTPPOST_URL_CHN);
                } else {
                    url = new URL(SCS_TOKEN_UPDATE_HTTPPOST_URL);
                }
                huc = (HttpURLConnection) url.openConnection();
                if (huc != null)
                {
                    huc.setRequestMethod("POST");
                    // setDoOutput is needed before getOutputStream so the request can carry the
                    // form body.
                    huc.setDoOutput(true);

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("grant_type", "refresh_token")
                            .appendQueryParameter("refresh_token", refreshToken)
                            .appendQueryParameter("client_id", clientId)
                            .appendQueryParameter("client_secret", clientSecret);

                    // Gives
                    // "grant_type=refresh_token&refresh_token=...&client_id=...&client_secret=..."
                    // with each value URL-encoded.
                    String query = builder.build().getEncodedQuery();

                    os = huc.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    // Closing the writer closes os as well; the later close in finally then acts
                    // on an already closed stream.
                    writer.close();

                    is = huc.getInputStream();

                    // getInputStream throws IOException for error statuses, so a rejected refresh
                    // reaches the IOException catch and nothing is stored.
                    final String refreshInfo = convertStreamToString(is);
                    if(Utilities.DEBUGGABLE()) {
                        HostManagerInterface.getInstance().logging(TAG, "RL::SCS::" + "[Refresh RESPONSE] " + refreshInfo);
                    }

                    try
                    {
                        mRefreshTokenInfoJSON = new JSONObject(refreshInfo);

                        if(Utilities.DEBUGGABLE()) {
                            HostManagerInterface.getInstance().logging(TAG,
                                    "RL::SCS::" +
                                            "[Refresh] JSON parsed : HM - " + mRefreshTokenInfoJSON.getString("access_token"));
                        }

                        if (Utilities.DEBUGGABLE()) {
                            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::" +
                                    "[refresh] mDeviceId : " + mDeviceId + ", refreshtoken : " + mRefreshTokenInfoJSON.getString("access_token"));
                        }

                        if(mHostManagerInterface == null) {
                            mHostManagerInterface = HostManagerInterface.getInstance();
                        }

                        // Writes access_token, token_type, access_token_expires_in and
                        // refresh_token but not refresh_token_expires_in. A missing key throws,
                        // leaving the fields written before it in place.
                        for(int i = 0;i < tokenJSONField.length-1;i++) {
                            mHostManagerInterface.setPreferenceWithFilename(mDeviceId, pref, tokenJSONField[i], mRefreshTokenInfoJSON.getString(tokenJSONField[i]));
                        }
                    } catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }

                }
                else
                {
                    HostManagerInterface.getInstance().logging(TAG, "huc(HttpURLConnection) should not be null");
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally {
                // Each resource is released on its own, so a failure closing one still lets the
                // others be released.
                if (huc != null)
                    huc.disconnect();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * onPreExecute stores tokens and captures the access tokens on the main thread. doInBackground
     * validates them against the API server on a worker thread to obtain user ids. onPostExecute
     * then dispatches on mRequestMode back on the main thread.
     */
    private class TreatTokenTask extends AsyncTask<Void, Void, Void>
    {
        private String mSavedToken = null;
        private String mSavedTokenWMS = null;

        public TreatTokenTask() {}

        @Override
        protected void onPreExecute() {
            HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.onPreExecute() starts... ");

            try
            {
                // If storing throws, the saved tokens stay null and doInBackground skips
                // validation because of its isEmpty checks.
                setTokenInfoToPref();
                mSavedToken = mHMTokenInfoJSON.getString("access_token");
                if(!mIsGearHasSAClient) {
                    mSavedTokenWMS = mWMSTokenInfoJSON.getString("access_token");
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            if(Utilities.DEBUGGABLE()) {
                HostManagerInterface.getInstance().logging(TAG,
                        "SCS::TreatTokenTest.onPreExecute() accessTokenHM = " + mSavedToken + ", accessTokenWMS = " + mSavedTokenWMS + ", apiServerUrl = " + mApiServerUrl);
            } else {
                HostManagerInterface.getInstance().logging(TAG,
                        "SCS::TreatTokenTest.onPreExecute() apiServerUrl = " + mApiServerUrl);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.doInBackground() starts...");
            // With no API server URL, no validation runs and no user id is stored.
            if(!TextUtils.isEmpty(mApiServerUrl)) {

                try {

                    if(!TextUtils.isEmpty(mSavedToken)) {
                        String userId = SamsungAccountUtils.getUserIdFromTokenValidation(
                                HostManagerApplication.getAppContext(), mSavedToken, mApiServerUrl, SARequestAppInfo.SERVICE_ID.HM);

                        // This logs isEmpty, so true means no user id came back. The value is then
                        // stored even when empty.
                        mHostManagerInterface.logging(TAG, "TreatTokenTest.doInBackground() hmUserId exists ? : " + TextUtils.isEmpty(userId));
                        mHostManagerInterface.setPreferenceWithFilename(mDeviceId, SARequestAppInfo.SERVICE_ID.HM.getPrefName(), "user_id", userId);
                    }

                    if(!mIsGearHasSAClient) {
                        if(!TextUtils.isEmpty(mSavedTokenWMS)) {
                            // The WMS user id is only checked and logged; unlike the HM one, it is
                            // not written to preferences.
                            String wmsUserId = SamsungAccountUtils.getUserIdFromTokenValidation(
                                    HostManagerApplication.getAppContext(), mSavedTokenWMS, mApiServerUrl, SARequestAppInfo.SERVICE_ID.WMS);

                            mHostManagerInterface.logging(TAG, "TreatTokenTest.doInBackground() wmsUserId exists ? : " + TextUtils.isEmpty(wmsUserId));
                        }
                    }
                } catch(Exception e) {
                    // To exclude exception in user id from getUserIdFromTokenValidation.
                    HostManagerInterface.getInstance().logging(TAG, e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            HostManagerInterface.getInstance().logging(TAG, "SCS::TreatTokenTest.onPostExecute() requestMode : " + String.valueOf(mRequestMode));

            // Only these two modes trigger a follow-up; every other request mode ends here.
            if(mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_JUST_SEND_WMS_TOKEN) {
                sendToken();
            } else if(mRequestMode == SARequestAppInfo.REQUEST_MODE.GET_TOKEN_ALL_FOR_SCS) {
                request3GConnectionSetting(true);
            }
        }
    }

    /**
     * mIsTokenNeed and mIsNeedRL are only logged; run reports the outer mRequestMode to the host
     * manager for the current device.
     */
    private class GearDeviceUnlockProcessThread extends Thread
    {
        boolean mIsTokenNeed = false;
        boolean mIsNeedRL = true;

        public GearDeviceUnlockProcessThread()
        {
            super("THR:GearDeviceUnlockProcessThread");
            mIsNeedRL = true;
        }

        @Override
        public void run()
        {
            HostManagerInterface.getInstance().logging(TAG, "RL::SCS::UI::GearDeviceUnlockProcessThread Start...mIsNeedRL = " + mIsNeedRL + ", mIsTokenNeed = " + mIsTokenNeed);

            // Reads the outer mRequestMode when the thread runs, not the requestMode argument that
            // treatAuthCode received.
            int authCode = SARequestAppInfo.requestModeToCode(mRequestMode);
            HostManagerInterface.getInstance().procHandleGearAuthCode(authCode, mDeviceId);
        }
    }
}
