/*
 * Looks up per-operator call forwarding settings in an XML list shipped as an app asset. Each
 * lookup first copies the asset callfwdlist.xml into the files directory of the encryption
 * context, opens that copy, and parses it for the first item whose mcc equals the given MCC as
 * text and whose mnc equals the given MNC as an integer. From that item's child elements it builds
 * a CallForwardSetup. The SIM 1 and SIM 2 results are cached in the singleton once a lookup
 * returns non-null, while getCallForwardSetupSIM parses again on every call.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CallForwardParser {
	private static final String		TAG	= CallForwardParser.class.getSimpleName();
	/**
	 * Per-SIM caches; a null result is not treated as cached, so a failed or unmatched lookup is
	 * tried again on the next call.
	 */
	private CallForwardSetup setupSim1, setupSim2;
	private static CallForwardParser instance;
	
	private CallForwardParser(){
	}
	
	/**
	 * Single shared instance, so the SIM caches are kept across callers.
	 */
	public static CallForwardParser getInstance(){
		if(instance == null){
			instance = new CallForwardParser();
		}
		
		return instance;
	}
	
	public CallForwardSetup getCallForwardSetupSim1(){
		Log.d(TAG, "getCallForwardSetupSim1 starts");
		if(setupSim1 == null){
			// Uses the SIM 1 MCC and MNC from CallforwardingUtil; once set, no method in this
			// class clears the cached value.
			setupSim1 = parseCallForwardSetupInfo(getInputStreamCF(), CallforwardingUtil.getMCCSim1(), CallforwardingUtil.getMNCSim1());
		}
		Log.d(TAG, "getCallForwardSetupSim1 ends");
		return setupSim1;
	}
	
	public CallForwardSetup getCallForwardSetupSim2(){
		Log.d(TAG, "getCallForwardSetupSim2 starts");
		if(setupSim2 == null){
			setupSim2 = parseCallForwardSetupInfo(getInputStreamCF(), CallforwardingUtil.getMCCSim2(), CallforwardingUtil.getMNCSim2());
		}
		Log.d(TAG, "getCallForwardSetupSim2 ends");
		return setupSim2;
	}

	public CallForwardSetup getCallForwardSetupSIM(String mcc, String mnc){
		Log.d(TAG, "getCallForwardSetupSIM() - mcc : " + mcc + ", mnc : " + mnc);
		return parseCallForwardSetupInfo(getInputStreamCF(), mcc, mnc);
	}
	
	/**
	 * Copies the asset on every call, overwriting the earlier copy, then returns a buffered stream
	 * over the copy; parseCallForwardSetupInfo closes that stream when done.
	 */
	public InputStream getInputStreamCF(){
		Log.d(TAG, "before callforwarding list copied from Asset, try to parse");
		copyFileFromAsset(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()), "callfwdlist.xml", "callfwdlist.xml");
		Log.d(TAG, "callforwarding list copied from Asset, try to parse");
		FileInputStream fis = null;
		
		File cfwdFile = new File(FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir() + File.separator + "callfwdlist.xml");
		try {
			fis = new FileInputStream(cfwdFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return new BufferedInputStream(fis);
	}

	public CallForwardSetup parseCallForwardSetupInfo(InputStream inputStream, String host_MCC, String host_MNC) {

		Log.d(TAG, "inside parseCallForwardSetupInfo");
		CallForwardSetup callForwardSetup = null;

		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// do not expand entity references while parsing
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = docFactory.newDocumentBuilder();
			// Parses with no system id; the whole list is loaded into memory and every item
			// element anywhere in the document is a candidate.
			Document root = builder.parse(inputStream,null);
			NodeList nodelist = root.getElementsByTagName("item");

			// The MNC is compared as an integer so leading zeros do not matter: a host value "01"
			// and XML text "1" both become 1 and match. A null or empty host MNC compares as 0.
			int host_MNC_int = 0;
			if (host_MNC != null && !TextUtils.isEmpty(host_MNC)) {
				host_MNC_int = Integer.parseInt(host_MNC);
			}
			Log.d(TAG, "host_MCC = " + host_MCC + ", host_MNC = " + host_MNC);
			Log.d(TAG, "type change to int host_MNC_int = " + host_MNC_int);
			Log.d(TAG, "nodeList size = " + nodelist.getLength());
			for (int i = 0, nodelist_count = nodelist.getLength(); i < nodelist_count; i++) {
				Element cfwdinfo = (Element) nodelist.item(i);
				String xMlMcc = cfwdinfo.getElementsByTagName("mcc").item(0).getTextContent();
				String xMlMnc = cfwdinfo.getElementsByTagName("mnc").item(0).getTextContent();
				int xMlMnc_int = Integer.parseInt(xMlMnc);
				// MCC must match the text exactly; the first matching item wins and the loop
				// breaks.
				if (xMlMcc.equals(host_MCC) && host_MNC_int == xMlMnc_int) {
					Log.d(TAG, "mcc, mnc is Same");
					Log.d(TAG, "xMlMcc = " + xMlMcc + ", type change to int xMlMnc_int = " + xMlMnc_int);

					// Each child value is taken from the first element of that name inside the
					// item; only multi_sim_category is treated as optional.
					String cfSupport = cfwdinfo.getElementsByTagName("cf_support").item(0).getTextContent();
					String cfType;
					// cf_type is read from the XML only when the CommonUtils device check is true;
					// otherwise it is fixed to ARS.
					if(CommonUtils.isSamsungDevice()){
						cfType = cfwdinfo.getElementsByTagName("cf_type").item(0).getTextContent();
					} else {
						cfType = "ARS";
					}
					String carrier = cfwdinfo.getElementsByTagName("carrier").item(0).getTextContent();
					String simPolicy = cfwdinfo.getElementsByTagName("simpolicy").item(0).getTextContent();
					String freeSrv = cfwdinfo.getElementsByTagName("freesrv").item(0).getTextContent();
					String fwdNum = cfwdinfo.getElementsByTagName("fwdnum").item(0).getTextContent();
					String disableNum = cfwdinfo.getElementsByTagName("disable_num").item(0).getTextContent();
					String carrierReq = cfwdinfo.getElementsByTagName("carrier_req").item(0).getTextContent();
					String smsFwd = cfwdinfo.getElementsByTagName("sms_fwd").item(0).getTextContent();
					String supportPrimary = cfwdinfo.getElementsByTagName("support_primary").item(0).getTextContent();
					String primaryNum = cfwdinfo.getElementsByTagName("primary_num").item(0).getTextContent();
					String multiSim = cfwdinfo.getElementsByTagName("multi_sim").item(0).getTextContent();

					String multiSimCategory = null;
					// A missing multi_sim_category makes item(0) null, the resulting exception is
					// swallowed, and the category stays null.
					try {
						multiSimCategory = cfwdinfo.getElementsByTagName("multi_sim_category").item(0).getTextContent();
					} catch (Exception e) {
					}

					// Only the exact text "true" gives true; "True", "yes" or null all give false.
					boolean cfSupportVal = getBooleanValFromString(cfSupport);
					boolean  freeSrvVal = getBooleanValFromString(freeSrv);
					boolean smsFwdVal = getBooleanValFromString(smsFwd);
					boolean  supportPrimaryVal = getBooleanValFromString(supportPrimary);
					boolean multiSimVal = getBooleanValFromString(multiSim);

					Log.d(TAG, "smsFwdVal : " + smsFwdVal);

					// The MNC passed on is the XML text, not the parsed integer, so a value like
					// "01" keeps its leading zero.
					callForwardSetup = new CallForwardSetup(cfSupportVal, cfType, carrier, xMlMcc, xMlMnc, simPolicy, freeSrvVal, fwdNum, disableNum, carrierReq, smsFwdVal, supportPrimaryVal, primaryNum,  multiSimVal, multiSimCategory);
					Log.d(TAG, "parseCallForwardSetupInfo() : " + callForwardSetup);
					break;
				}
			}

		} catch (Exception e) {
			// Any parse or lookup exception is logged and null is returned, the same result as
			// when no item matches.
			e.printStackTrace();
		} finally{
			// The input stream is closed in every case, so callers must not reuse it after this
			// call.
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return callForwardSetup;
	}

	private boolean getBooleanValFromString(String settingsItem){
		return settingsItem != null && settingsItem.equals("true");
	}
	
	private  static final int BUFFER = 1024;
	/**
	 * Copies an asset from this app's resources into the encryption context's files directory in
	 * BUFFER-sized chunks, replacing any existing file; on an error the target file is deleted.
	 */
	private void copyFileFromAsset(Context context, String srcFileName, String destinationFileName) {
		
		if(context != null && !TextUtils.isEmpty(destinationFileName)){
			
			 String filename = FileEncryptionUtils.getEncryptionContext(context).getFilesDir() + File.separator + destinationFileName;
			 Log.d(TAG, "copyFileFromAsset filename = " + filename);

			 PackageManager manager = context.getPackageManager();
			 Resources mApkResources = null;
			 try {
			      // Resources are looked up by the encryption context's package name; if none are
			      // found nothing is copied and any earlier copy stays in place.
			      mApkResources = manager.getResourcesForApplication(FileEncryptionUtils.getEncryptionContext(context).getPackageName());
			 } catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
			      Log.e(TAG, "PackageManager.NameNotFoundException e");
			 }

			 if(mApkResources != null){
			      AssetManager assetManager = mApkResources.getAssets();

					try {
						AssetManager.AssetInputStream ais = (AssetManager.AssetInputStream) assetManager.open(srcFileName);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(filename);
							int len = 0;
							byte[] buffer = new byte[BUFFER];
							while ( (len = ais.read(buffer, 0, buffer.length)) !=-1 ) {

								// A zero-length read also ends the copy, in addition to end of
								// stream (-1).
								if(len == 0){
									break;
								}

								fos.write(buffer, 0, len);

							}
						} finally{
							// Both streams are closed even when writing throws; the exception then
							// reaches the outer catch.
							if(fos != null){
								fos.close();
							}
							if(ais != null){
								ais.close();
							}
						}
					} catch(Exception e){
							Log.e(TAG, "copyFileFromAsset Error = "+srcFileName);
							e.printStackTrace();
							Log.e(TAG, "due to error let's delete file = " + filename);
							// Deleting the partial output means a later FileInputStream on it
							// fails instead of reading a truncated list.
							boolean deleted = new File(filename).delete();
							Log.e(TAG, "file was deleted = " + deleted);
					}

			 }
		} else{
			// Also reached when the destination name is empty, not only for a null context.
			Log.e(TAG, "copyFileFromAsset :: context is null");
		}
	}
	
}
