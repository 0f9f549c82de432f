/*
 * Builds the query-string URL for a stub download request. buildUrl calls buildCommonPars, which
 * first refreshes the MCC, MNC and CSC fields through buildDeviceParams. It then appends the
 * hashed device identifier, device id, those three codes, SDK level, caller id and an auto-update
 * flag, and buildUrl adds the package name as appId. Every pair comes from createParam, so each
 * one, including the last, ends with '&'.
 */
package com.samsung.android.gearoplugin.service.Util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.gearoplugin.service.GearPayPluginService;
import com.samsung.android.gearoplugin.service.GearPayUpdatePreferences;
import com.samsung.android.gearoplugin.service.Log;
import com.samsung.android.gearoplugin.service.galaxyapps.AppStoreVersionManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class NetworkParamBuilder {
    final static String TAG = "NetworkParamBuilder";
	private final static String STUB_URI = "https://vas.samsungapps.com/stub/stubDownload.as?";

    final static String PAR_IMEI = "encImei";
    final static String PAR_DEVICE_ID = "deviceId";
    final static String PAR_MCC = "mcc";
    final static String PAR_MNC = "mnc";
    final static String PAR_CSC = "csc";
    final static String PAR_SDK = "sdkVer";
    final static String PAR_CALLERID = "callerId";
    final static String PAR_APP_ID = "appId";
    final static String PAR_PD = "pd";
    final static String PAR_IS_AUTO_UPDATE = "isAutoUpdate";

    Context mContext;
    protected String mBaseStubUrl;

    private String mMcc;
	private String mMnc;
	private String mCsc;
    
    public NetworkParamBuilder(Context context) {
        mContext= context;
    }

    /**
     * Rebuilds the common part on every call, so the device codes reflect the sales code stored at
     * that moment; the result is also kept in the protected mBaseStubUrl.
     */
    public String buildUrl(AppStoreVersionManager.AppInfo info) {
        mBaseStubUrl = buildCommonPars();
        return mBaseStubUrl
                + createParam(PAR_APP_ID, info.getPackageName());
    }

    /**
     * Values are inserted as given, without URL encoding; for example createParam("appId", "a.b")
     * returns "appId=a.b&".
     */
    public static String createParam(String par, String val) {
        return String.format("%1$s=%2$s&", par, val);
    }
    
    protected String buildCommonPars() {
        // Must run before the getMcc, getMnc and getCsc calls below, which only read the fields
        // this sets.
        buildDeviceParams();
    	StringBuilder httpParamsBuilder = new StringBuilder();
        httpParamsBuilder. append(STUB_URI);
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_IMEI, getImei()));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_DEVICE_ID, GearPayPluginService.getDeviceId(mContext)));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_MCC, getMcc()));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_MNC, getMnc()));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_CSC, getCsc()));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_SDK, String.valueOf(Build.VERSION.SDK_INT)));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_CALLERID, "com.samsung.android.gearoplugin"));
        httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_IS_AUTO_UPDATE, "0"));
        // The pd=1 pair is added only when either test-update switch is on; otherwise the
        // parameter is left out entirely.
        if(GearPayUpdatePreferences.getInstance(mContext).getIsTestUpdateByAndromeda() || GearPayPluginService.isTestMode4Update(mContext)) {
            httpParamsBuilder.append(NetworkParamBuilder.createParam(PAR_PD, "1"));
        }
        return httpParamsBuilder.toString();
    }

    protected String getImei() {
        String uniqueId;
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            uniqueId = tm.getDeviceId();
            // An empty id is turned into an exception so it takes the same fallback as any other
            // failure here, such as a null manager or a refused permission: the build serial.
            if (TextUtils.isEmpty(uniqueId)) {
                Log.e(TAG, "uniqueId == null");
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            uniqueId = Build.SERIAL;
        }
        // Whichever id was found, the parameter carries its hash rather than the raw value.
        return encodeImei(uniqueId);
    }
    
    protected String getMcc() {
    	return mMcc;
    }

    protected String getMnc() {
    	return mMnc;
    }

    protected String getCsc() {
    	return mCsc;
    }
    
    protected String encodeImei(String uniqueId) {
        // Returned as is if hashing or encoding throws.
        String encoded = "no_imei";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // ISO-8859-1 maps each char to one byte, so the string length equals the byte count
            // hashed here.
            md.update(uniqueId.getBytes("iso-8859-1"), 0, uniqueId.length());
            byte[] digest = md.digest();
            // The 16-byte MD5 digest becomes 24 Base64 characters, and URL encoding then escapes
            // '+', '/' and '=' so the value fits in a query string.
            encoded = URLEncoder.encode(Base64.encodeToString(digest, Base64.NO_WRAP), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encoded;
    }

    public void buildDeviceParams() {
		// A missing sales code reads as an empty string and is still passed to buildCscIsoMap.
		String code_sale = mContext.getSharedPreferences ("bnr_deviceinfo", Context. MODE_PRIVATE).getString("SALES_CODE", "");
		try {
			GearPayPluginService.CountryInfo info = GearPayPluginService.buildCscIsoMap(mContext, code_sale);
			mMcc = info.MCC;
			mMnc = info.MNC;
			mCsc = info.CSC;
			
			Log.d(TAG, "saleCode: " + code_sale);
			Log.d(TAG, "mcc: " + mMcc);
			Log.d(TAG, "mnc: " + mMnc);
			Log.d(TAG, "csc: " + mCsc);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

}
