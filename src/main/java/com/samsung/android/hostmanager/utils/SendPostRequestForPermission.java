/*
 * Reports a permission decision to a web store server as a form-encoded HTTPS POST to
 * "/api/setPermission.as". Callers fill the request parameters through setters that write static
 * fields, so every instance and both tasks share one set of values. sendSetPermissionToServer then
 * finds the server base URL in a local test config file (engineering builds only), in the stored
 * domain preference, or through a background domain lookup. Once a base URL is known, it either
 * broadcasts a request to open an account login activity or starts sendHttpPostRequestTask.
 * getDomainTask makes the same login-or-post decision in onPostExecute after its lookup finishes.
 */
package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.manager.IPackageManager;
import com.samsung.android.hostmanager.manager.WearableDeviceFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPostRequestForPermission{
    private static final String TAG = SendPostRequestForPermission.class.getSimpleName();

    public static final int LOLLIPOP_MR1 = Build.VERSION_CODES.LOLLIPOP_MR1;
    /**
     * Empty means no override. Only the "accessTokenValue" line of the test config file sets it,
     * and nothing resets it between calls. When it is non-empty it replaces accessToken in the
     * request, and it lets a send go ahead even without a token from setAccessToken.
     */
    private static String configAccessToken = "";

    /**
     * Request Parameters
     */
    private static String CID = null;
    /**
     * Base URL including the scheme, without the API path. It is cleared at the start of each send
     * and then filled from the config file, the preference or getDomainTask.
     */
    private static String URLLINK;
    private static String Connect;
    private static String loginResult;
    private static String code;
    private static String PermissionGroupLebel;
    private static String PermissionLabel;
    private static String accessToken;
    private static boolean loginRequired;
    private static String acl;

    /**
     * One shared lookup task, so repeated sends while a lookup is running do not start a second
     * one.
     */
    private static getDomainTask mgetDomainTask = new getDomainTask();

    private static final String TEST_WEB_STORE_FOLDER = "test_web_store";
    /**
     * Resolved against the external storage root wherever it is used.
     */
    private static final String PARAMETERS_FILE_LOCAL_PATH = TEST_WEB_STORE_FOLDER + File.separator +
            "test_config.txt";

    public void setGearAppsUrl(String CID) {
        this.CID = CID;
    }

    /**
     * Stores the reason after GM-state substitution, so the later request and login broadcast
     * carry the substituted code.
     */
    public void setConnect(String argConnect, String deviceId) {
        Connect = checkGMStateAndReason(argConnect, deviceId);
    }

    public void setPermissionGroupLebel(String PermissionGroupLabel) {
        this.PermissionGroupLebel = PermissionGroupLabel;
    }

    public void setPermissionLabel(String PermissionLabel) {
        this.PermissionLabel = PermissionLabel;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLoginRequired(boolean LoginRequired) {
        this.loginRequired = LoginRequired;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * reason must not be null, because equals is called on it. Example: "-400" is returned
     * unchanged. For "5", GM state 1 keeps "5", GM state 3 gives "3", and a null package manager
     * gives "0".
     */
    public String checkGMStateAndReason(String reason, String deviceID) {
        /* Reasons -400 and -1001 are kept as they are. For any other reason the
           GM state replaces it unless GM reports state 1.
          */
        IPackageManager pm = CommonUtils.getPackageManager(deviceID);
        // Stays 0 when no package manager is found, so "0" is reported in that case.
        int gmStatus = 0;

        if (!reason.equals("-400") && !reason.equals("-1001")) {
            if (pm != null) {
                gmStatus = pm.checkGMState();
                Log.d(TAG, "GM status : " + gmStatus);
            } else {
                Log.d(TAG, "pm is null");
            }

            if (gmStatus != 1) {
                reason = Integer.toString(gmStatus);
            }
        }
        return reason;
    }
    public void sendSetPermissionToServer(Context context, String deviceID) {
        Log.d(TAG, "sendSetPermissionToServer");
        // Cleared first so that a value found below can only come from this call's config file,
        // not from an earlier call.
        URLLINK = null;
        String PARAMETERS_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + TEST_WEB_STORE_FOLDER;

        File map_folder = new File(PARAMETERS_FOLDER_PATH);

        Log.d(TAG," sendSetPermissionToServer() "
                +"" +"testWebStore" + ".exists()"
                + ": " + map_folder.exists());
        // The test config is read only when the app's version name contains "ENG" and the test
        // folder exists on external storage.
        if (isEngBuild() && map_folder.exists()) {

            File localParametersFile = new File(Environment.getExternalStorageDirectory() + File.separator + PARAMETERS_FILE_LOCAL_PATH);
            Log.d(TAG,"sendSetPermissionToServer() localParametersFile" +
                    ".exists()" + localParametersFile.exists());

            if (localParametersFile.exists()) {
                processLinebyLine(localParametersFile);

            }
        }

        // Holds the file's UrlLink value, or null if there was none, before URLLINK is overwritten
        // with the stored preference.
        String configUrlLink = URLLINK;
        URLLINK = PrefUtils.getWebStoreDomianPref(context, "web_store_Domain");

        if (configUrlLink != null && !configUrlLink.equals("")) {
            URLLINK = configUrlLink;
        } else if (URLLINK != null && (URLLINK == null || !URLLINK.equals(""))) {
            URLLINK = "https://" + URLLINK;
        } else {
            // A finished AsyncTask cannot be executed again, so a new one is needed
            if (mgetDomainTask ==null || mgetDomainTask.getStatus() == AsyncTask.Status.FINISHED) {
                mgetDomainTask = new getDomainTask();
            }
            // Calling execute on a running AsyncTask throws IllegalStateException. A running
            // lookup is therefore left alone, and its onPostExecute finishes the send.
            if(mgetDomainTask.getStatus() != AsyncTask.Status.RUNNING) {
                mgetDomainTask.execute();
            }
        }
        // If a lookup was started, URLLINK is still null here and nothing is sent now. The same
        // decision is made later in getDomainTask.onPostExecute.
        if (URLLINK != null && !URLLINK.equals("")) {
            // If login is required and there is no token, the login activity is broadcast. If
            // there is no token from either source, the request is posted only when there is no
            // code, login is not required and CID is set. Otherwise a token exists, loginResult
            // becomes "0" and the request is posted.
            if (loginRequired && accessToken == null) {
                launchSamsungAccountLoginActivity(deviceID);
            } else if (accessToken == null && configAccessToken.equals("")) {
                    if (code == null && !loginRequired && CID != null) {
                        new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                loginResult = Integer.toString(0);
                new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * The "\\A" delimiter matches only the start of input, so next() returns the whole stream as
     * one token. An empty stream yields "".
     */
    private static String convertHttpStreamToString(InputStream is) {
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Looks up the web store domain for the device's country code in the background. On success it
     * stores the domain and country code in preferences and sets URLLINK.
     */
    public static class getDomainTask extends AsyncTask<Void,Void,String> {

        @Override
        protected String doInBackground(Void... args) {
            Thread.currentThread().setName("AST:getDomainTask");
            String mcc;
            String returnCode;
            String errorCode;
            String domain = null;
            // A country code from the test config takes priority. Otherwise the device's code is
            // used, and an empty string when it is unavailable, which sends "?mcc=" with no value.
            mcc = CommonUtils.getMCCFromTestconfig();
            if(mcc ==null) {
                mcc = CommonUtils.getMCC(HMApplication.getAppContext());
                if(TextUtils.isEmpty(mcc)) mcc = "";
            }
            String getDomainURLTestConfig = CommonUtils.getDomainUrlForWebStore();
            Log.d(TAG, "getDomainForWebStore curreentOSVersion:" + Build.VERSION.SDK_INT);
            Log.d(TAG, "getDomainForWebStore getDomainURLTestConfig:" + getDomainURLTestConfig);
            String Url = "https://"+getDomainURLTestConfig+"/api/getDomain.as"+"?mcc="+mcc;
            Log.d(TAG, "getDomainTask doInBackground Excuting normal API for M OS and higher.");

            File localParametersFile = new File(Environment.getExternalStorageDirectory() + File.separator + PARAMETERS_FILE_LOCAL_PATH);


            HttpsURLConnection conn = null;
            InputStream is = null;
            try {
                    /*Normal API Call
           					 */
                URL url = new URL(Url);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // TLS uses the socket factory built by CommonUtils.createSystemCertificates rather
                // than the connection's default.
                conn.setSSLSocketFactory(CommonUtils.createSystemCertificates().getSocketFactory());

                int responseCode = conn.getResponseCode();
                JSONObject object = null;
                // Any non-200 response leaves domain null and leaves the preferences and URLLINK
                // untouched.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    String strResponse = convertHttpStreamToString(is);
                    Log.d(TAG, "getDomainForWebStore() strResponse" + strResponse);

                    // getString throws JSONException when a key is missing. domain is read last,
                    // so a missing "returnCode" or "errorCode" also means nothing is stored.
                    object = new JSONObject(strResponse);
                    returnCode = object.getString("returnCode");
                    errorCode = object.getString("errorCode");
                    domain = object.getString("domain");
                    Log.d(TAG,"getDomainTask doInBackground returnCode"+ returnCode);
                    Log.d(TAG,"getDomainTask doInBackground errorCode"+ errorCode);
                    Log.d(TAG,"getDomainTask doInBackground domain"+ domain);
                    PrefUtils.updateWebStoreDomainPref(HMApplication.getAppContext(), "web_store_Domain", domain);
                    PrefUtils.updateWebStoreDomainPref(HMApplication.getAppContext(), "web_store_mcc", mcc);
                    // Set on the background thread and read on the main thread by onPostExecute,
                    // when the new sendHttpPostRequestTask copies it.
                    URLLINK = "https://" + domain;

                } else {
                    Log.d(TAG, "Http error " + responseCode);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Pool threads are reused, so the thread is renamed back after the task's own name was
            // used.
            Thread.currentThread().setName("AST:HM");
            return domain;
        }

        @Override
        protected void onPostExecute(String s) {
            if(loginRequired && accessToken == null ) {
                launchSamsungAccountLoginActivity(WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear"));
            } else if((accessToken == null) && (configAccessToken.equals(""))){
                    if(code == null && !loginRequired && CID != null) {
                        new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
            } else {
                loginResult = Integer.toString(0);
                new sendHttpPostRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }
    }



    /**
     * Every field is copied from the statics when the task is constructed on the calling thread,
     * so setter calls made afterwards do not change a request already created.
     */
    public static class sendHttpPostRequestTask extends AsyncTask<Void,Void,Void> {
        private final String mUrlLink = URLLINK;
        private final String mCID = CID;
        private final String mConnect = Connect;
        private final String mLoginResult = loginResult;
        private final String mCode = code;
        private final String mPermissionGroupLebel = PermissionGroupLebel;
        private final String mPermissionLabel = PermissionLabel;
        /**
         * A non-empty config token takes precedence over the one from setAccessToken.
         */
        private final String mAccessToken = !configAccessToken.equals("") ? configAccessToken : accessToken;
        private final String mAcl = acl;

        @Override
        protected Void doInBackground(Void... args) {
            Thread.currentThread().setName("AST:sendHttpPostRequestTask");
            Log.d(TAG, "sendHttpPOSTTask doInBackground");
            String URL = mUrlLink + "/api/setPermission.as";
            Log.d(TAG, "sendHttpPOSTTask doInBackground setPermission URL =" + URL);
            Log.d(TAG,"sendHttpPostRequestTask for Permissions Excuting Noraml API for M Os and higher");
            File localParametersFile = new File(Environment.getExternalStorageDirectory() + File.separator + PARAMETERS_FILE_LOCAL_PATH);
            HttpsURLConnection conn = null;
            OutputStream os = null;

            try {

                    /*Normal APIs call
					 */
                URL url = new URL(URL);

                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setSSLSocketFactory(CommonUtils.createSystemCertificates().getSocketFactory());
                conn.setDoOutput(true);

                String connectDeviceID = WearableDeviceFactory.getInstance().getConnectedDeviceIdByType("Gear");

                String connect = mConnect;
                // With no connected "Gear" device, "-1001" is sent as Connect in place of the
                // stored reason.
                if(connectDeviceID==null) {
                connect =Integer.toString(-1001);
                }

                Log.d(TAG, "sendHttpPOSTTask doInBackground CID=" + mCID);
                Log.d(TAG, "sendHttpPOSTTask doInBackground Connect=" + connect);
                Log.d(TAG, "sendHttpPOSTTask doInBackground loginResult=" + mLoginResult);
                Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionCode=" + mCode);
                Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionGroupLebel=" + mPermissionGroupLebel);
                Log.d(TAG, "sendHttpPOSTTask doInBackground PermissionLabel=" + mPermissionLabel);
                Log.d(TAG, "sendHttpPOSTTask doInBackground accessTokenValue=" + (mAccessToken != null ? "<hidden>" : null));
                Log.d(TAG, "sendHttpPOSTTask doInBackground acl=" + mAcl);

                    /* Request parameters
                     */
                Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("cID", mCID)
                            .appendQueryParameter("Connect", connect)
                            .appendQueryParameter("LoginResult", mLoginResult)
                            .appendQueryParameter("PermissionCode", mCode)
                            .appendQueryParameter("PermissionGroupLabel", mPermissionGroupLebel)
                            .appendQueryParameter("PermissionLabel", mPermissionLabel)
                            .appendQueryParameter("at", mAccessToken)
                            .appendQueryParameter("acl", mAcl);
                // Yields a form-encoded body such as "cID=...&Connect=...", with values
                // percent-encoded by Uri.Builder.
                String query = builder.build().getEncodedQuery();

                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode completes the exchange. The response body is never read, and a
                // non-200 code is only not logged as success.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Log.d(TAG, "SendPermission is sent successfully");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            Thread.currentThread().setName("AST:HM");
            return null;
        }
    }

    /**
     * Each line of the config file is applied in order, so a later line overrides an earlier one
     * with the same name. A missing file is logged and ignored.
     */
    private static void processLinebyLine(File localParametersFile) {
        try {
            Scanner scanner = new Scanner(localParametersFile);
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                processLinebyLine(line);
            }
            scanner.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on "=" and uses the first two tokens: "UrlLink=v" gives name "UrlLink" and value "v",
     * and "a=b=c" gives value "b". "UrlLink" or "UrlLink=" has no second token, so the
     * NoSuchElementException path sets the value to "". A blank line has no tokens and is skipped.
     */
    private static void processLinebyLine(String aLine) {
        String parameterName = null, parameterValue = null;

        Scanner scanner = new Scanner(aLine);
        scanner.useDelimiter("=");
        if (scanner.hasNext()) {
            try {
                parameterName = scanner.next();
                parameterValue = scanner.next();
                setValuesForParameters(parameterName, parameterValue);
            } catch (NoSuchElementException e) {
                parameterValue = "";
                setValuesForParameters(parameterName, parameterValue);
            }
        } else {
            Log.d("TAG", "Empty or invalid line. Unable to process.");
        }
    }

    /**
     * Only the names "UrlLink" and "accessTokenValue" are recognized, case-sensitively. Any other
     * name is ignored.
     */
    private static void setValuesForParameters(String parameterName, String parameterValue) {

        if (parameterName.equals("UrlLink")) {
            URLLINK = parameterValue;
        }
        if (parameterName.equals("accessTokenValue")) {
            configAccessToken = parameterValue;
        }


    }

    /**
     * The bundle passes the request parameters to the login activity, but not accessToken or acl.
     * It is delivered as a broadcast carrying the device id.
     */
    private static void launchSamsungAccountLoginActivity(String deviceId) {
        Bundle b = new Bundle();
        b.putString("cID", CID);
        b.putString("Connect", Connect);
        b.putString("PermissionGroupLabel", PermissionGroupLebel);
        b.putString("PermissionLabel", PermissionLabel);
        b.putString("URLLINK", URLLINK);
        b.putString("Code", code);

        Intent i = new Intent("com.samsung.android.gerOPlugin.LaunchWebStoreSamsungAccountLoginActivity");
        i.putExtra("deviceId", deviceId);
        i.putExtra("bundle", b);
        BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), i);
    }

    //Check if this app's version name marks an engineering build
    private static boolean isEngBuild() {
        // A failed package lookup leaves GM null, so the method returns false.
        PackageInfo GM = null;
        try {
            GM = HMApplication.getAppContext().getPackageManager()
                    .getPackageInfo(HMApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (GM != null) {
            String CurrentlyVersion = GM.versionName;
            Log.d(TAG, "GM Version :" + CurrentlyVersion);
            // The match is case-sensitive and can occur anywhere in the version name.
            if ((CurrentlyVersion != null) && (CurrentlyVersion.contains("ENG"))) {
                return true;
            }
        }
        return false;
    }

}
