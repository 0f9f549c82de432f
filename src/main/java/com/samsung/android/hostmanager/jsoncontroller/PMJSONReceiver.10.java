package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This PMJSONReceiver class extends JSONReceiver2.
 *
 */
public class PMJSONReceiver extends JSONReceiver2{
	

	private static final String TAG = PMJSONReceiver.class.getSimpleName();


	
	/**
	 *  Update the installed-app shared prefs and the app list file after an uninstall.
	 *
	 * @param uninstallRequestType  kind of uninstall request; shared prefs are only updated for 0, 1 and 7
	 * @param bPackageName   target app's packageName
	 * @param packageType   group of the app (1/6 clock, 2 wapp, 3 font, 4 tts, 5 ime)
	 * @param deviceId   id of the wearable device
	 */
	public void updateAppListOnUninstalled(int uninstallRequestType, String bPackageName, int packageType, String deviceId) {
		Log.i(TAG,"updateAppListOnUninstalled() - uninstallRequestType : "+uninstallRequestType+" / bPackageName : "+bPackageName+" / packageType : "+packageType );

	
			// The model name prefixes each installed-app pref file, e.g. model "M" with type 4
			// opens "M_bnr_installed_tts_app".
			String mTargetModel = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(), deviceId, "bnr_wearableinfoforsamsungapps", "MODELNAME");
			
			// Shared prefs are touched only for request types 0, 1 and 7, but the applist.xml step
			// below runs for every request type.
			if( uninstallRequestType == 1|| uninstallRequestType ==0|| uninstallRequestType ==7 ){
				SharedPreferences	prefs_installed_app = null;

				// Types 1 and 6 share the clock pref file. Any other type leaves
				// prefs_installed_app null, so no pref is changed.
				switch (packageType){
					//update shared-pref : bnr_installed_ime_app
					case 5:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_ime_app", 0);
						break;
					//update shared-pref : bnr_installed_tts_app
					case 4:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_tts_app", 0);
						break;
					//update shared-pref : bnr_installed_font_app
					case 3:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_font_app", 0);
						break;
					//update shared-pref : bnr_installed_wapp_app
					case 2:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_wapp_app", 0);
						break;
					//update shared-pref : bnr_installed_clock_app
					case 1:
					case 6:
						prefs_installed_app  = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_clock_app", 0);
						break;
					default:
						Log.d(TAG , "HandleWappsInstallResultResponse()-->No need to update shared pref for an unknown group-app.");
						break;
				} 
				
				if(prefs_installed_app != null){
					// The value stored under the package name is itself a key, and both entries
					// are removed. The "empty" default marks a package that has no entry, and such
					// a package is skipped.
					String hPackageName = prefs_installed_app.getString(bPackageName, "empty");
					if(hPackageName.equals("empty")){
						Log.d(TAG , "updateAppListOnUninstalled(), shared pref for "+hPackageName+" can not be updated.");
					}else{
						SharedPreferences.Editor ed_installed_app = prefs_installed_app.edit();
						ed_installed_app.remove(hPackageName);
						ed_installed_app.remove(bPackageName);

						// multi master slave
						String masterAppPackageName = prefs_installed_app.getString(bPackageName+"_master_app_packagename", "empty");
						if(!masterAppPackageName.equals("empty")){
							//update shared pref
							ed_installed_app.remove(bPackageName+"_master_app_name") ;
							ed_installed_app.remove(bPackageName+"_slave_app_name") ;
							ed_installed_app.remove(bPackageName+"_master_app_packagename") ;
							ed_installed_app.remove(bPackageName+"_master_app_deeplink") ;
							ed_installed_app.remove(masterAppPackageName+"_consumer_packagename") ;
						} 
                        //update shared-pref
						ed_installed_app.apply();
						Log.d(TAG , "updateAppListOnUninstalled(), updated shared pref for "+hPackageName);
					}
				}
			}
			
			//update applist.xml (clock apps have no list file here)
			if (packageType != 1
					&& packageType != 6) {
				String applistFileName =null;
				switch (packageType){
				case 5:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "imelist.xml",deviceId);
					break;
				case 4:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "ttslist.xml",deviceId);
					break;
				case 3:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "fontlist.xml",deviceId);
					break;
				case 2:
					applistFileName = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml",deviceId);
					break;
				default:
					Log.d(TAG , "HandleWappsInstallResultResponse()-->No need to update applist.xml for an unknown group-app.");
					break;
					} 
				
				if(applistFileName !=null){
					InputStream is = null;
					try {
						File xmlFile = new File(applistFileName);
						is = new BufferedInputStream(new FileInputStream(xmlFile));
					
						DocumentBuilderFactory dbFactory;
						DocumentBuilder dBuilder;
						Document doc;
					
						dbFactory = DocumentBuilderFactory.newInstance();
						dBuilder = dbFactory.newDocumentBuilder();
						doc = dBuilder.parse(is);
						// The count is cached below. This is valid because no node is removed
						// until the searches over this list are done.
						NodeList nodelist = doc.getElementsByTagName("item");
						Log.d(TAG , "updateAppListOnUninstalled() - path : "+applistFileName+" / nodelist_count : "+nodelist.getLength());
						
						Element uninstalledElement = null;
						
						int nodelist_count = nodelist.getLength();
						// Only the first item whose PackageName matches is handled. Later
						// duplicates stay in the file.
						for (int i = 0; i < nodelist_count; i++) {
							Element appinfo = (Element) nodelist.item(i);
							Node pkgName = appinfo.getElementsByTagName("PackageName").item(0);
							String packageName = (pkgName == null) ? null : pkgName.getTextContent();

			        		// Items without a PackageName give null here and never match.
			        		if ( bPackageName.equals(packageName) ) {
			        			uninstalledElement = appinfo;
			        			break;
			        		}
						}
						// The node is removed by default. Only a pre-listed TTS app keeps its
						// node.
						boolean needToRemoveUninstalledAppNode = true;
						if (uninstalledElement != null) {

									switch (packageType){
									case 5:
										Node shownStatusNode = uninstalledElement.getElementsByTagName("IsShown").item(0);
										// When the removed IME was the shown one, the default IME
										// from bnr_deviceinfo is marked shown instead. Nothing is
										// marked when that default is unset or not listed.
										boolean isUninstalledAppShown = (shownStatusNode == null) ? false : ( "true".equals(shownStatusNode.getTextContent()) ? true : false);
										if (isUninstalledAppShown) {
											SharedPreferences deviceinfoPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
											String defaultIMEClassName = deviceinfoPref.getString("DEFAULT_IME_CLASSNAME", null);
											Log.d(TAG, "updateAppListOnUninstalled(), idle ime was removed and default ime class: "+defaultIMEClassName);
											if (defaultIMEClassName != null) {
												// This search runs before the removal, so the
												// uninstalled item itself can match and then be
												// dropped.
												for (int i = 0; i < nodelist_count; i++) {
													Element appinfo = (Element) nodelist.item(i); 
													Node classNameNode = appinfo.getElementsByTagName("ClassName").item(0);
													String className = (classNameNode == null) ? null : classNameNode.getTextContent();
													if ( defaultIMEClassName.equals(className) )  {
														Node shownStatus = appinfo.getElementsByTagName("IsShown").item(0);
														// An IsShown tag is created when the matching item
														// has none.
														if (shownStatus == null) {
															shownStatus = doc.createElement("IsShown");
															appinfo.appendChild(shownStatus);
															Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: "+ bPackageName);
														}
														shownStatus.setTextContent("true");
														Log.d(TAG, "updateAppListOnUninstalled(), default ime-->set shown status to true");
														break;
													}
												}
											}
										}
										break;
									case 4:
										SharedPreferences prefs_ttsapps = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences(mTargetModel+"_"+"bnr_installed_tts_app", 0);
										// A missing flag counts as "true", so the node is kept and
										// marked not installed. The flag is removed either way.
										String flag = prefs_ttsapps.getString(bPackageName+"_pre_list_flag", "true");
										// pre-listed apps stay in the list and are only marked as not installed
										needToRemoveUninstalledAppNode = "false".equals(flag);
										SharedPreferences.Editor ed_ttsapps = prefs_ttsapps.edit();
										ed_ttsapps.remove(bPackageName+"_pre_list_flag");
										ed_ttsapps.apply();
										if (!needToRemoveUninstalledAppNode) {
											Node installedNode = uninstalledElement.getElementsByTagName("IsInstalled").item(0);
											// An IsInstalled tag is created when the item has
											// none.
											if (installedNode == null) {
												installedNode = doc.createElement("IsInstalled");
												uninstalledElement.appendChild(installedNode);
												Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was added for app: "+ bPackageName);
											}
											installedNode.setTextContent("false");
											Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was set to false for app: "+ bPackageName);
										}
										break;
									case 3:
										// Same fallback as the IME case, but items are matched by
										// FamilyName against DEFAULT_FONT_FAMILYNAME.
										Node shownStatusNode1 = uninstalledElement.getElementsByTagName("IsShown").item(0);
										boolean isUninstalledAppShown1 = (shownStatusNode1 == null) ? false : ( "true".equals(shownStatusNode1.getTextContent()) ? true : false);
										if (isUninstalledAppShown1) {
											SharedPreferences deviceinfoPref = FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getSharedPreferences("bnr_deviceinfo", 0);
											String defaultFontFamilyName = deviceinfoPref.getString("DEFAULT_FONT_FAMILYNAME", null);
											Log.d(TAG, "updateAppListOnUninstalled(), idle font was removed and default font family: "+defaultFontFamilyName);
											if (defaultFontFamilyName != null) {
												for (int i = 0; i < nodelist_count; i++) {
													Element appinfo = (Element) nodelist.item(i); 
													Node familyNameNode = appinfo.getElementsByTagName("FamilyName").item(0);
													String familyName = (familyNameNode == null) ? null : familyNameNode.getTextContent();
													if ( defaultFontFamilyName.equals(familyName) )  {
														Node shownStatus = appinfo.getElementsByTagName("IsShown").item(0);
														if (shownStatus == null) {
															shownStatus = doc.createElement("IsShown");
															appinfo.appendChild(shownStatus);
															Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: "+ bPackageName);
														}
														shownStatus.setTextContent("true");
														Log.d(TAG, "updateAppListOnUninstalled(), default clock-->set shown status to true");
														break;
													}
												}
											}
										}
										break;
									case 2:
										break;
									default:
										Log.d(TAG , "updateAppListOnUninstalled()-->No need to update nodes in applist.xml for an unknown group-app.");
										break;
									}
								
								if (needToRemoveUninstalledAppNode){
									uninstalledElement.getParentNode().removeChild(uninstalledElement);
								}
							
						}
						
						// The document is written back even when no item matched. It overwrites
						// the file while the input stream is still open until the finally block.
						TransformerFactory transfactory = TransformerFactory.newInstance();
		                Transformer transformer = transfactory.newTransformer();
		                DOMSource doms = new DOMSource(doc);
		                StreamResult stream = new StreamResult(xmlFile);
		                transformer.transform(doms, stream);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (TransformerException te) {
						te.printStackTrace();
					} catch (DOMException de) {
						de.printStackTrace();
					} catch (SAXException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if(is != null) {
							try {
								is.close();
							} catch (IOException e) { 
								e.printStackTrace();
							}
						}
					}
				}
			}
			manageSetup(packageType , deviceId);
	}
	

	/**
	 * Get the path for internal root for particular device type
	 */
	public static String getInternalPathForDeviceType(Context mContext, String deviceID) 
	{
		// The result always ends with a separator, e.g. files dir "/d/files" and device type "T"
		// give "/d/files/T/".
		String internalPathForDeviceType = getInternalFilePath(mContext) + File.separator + StatusUtils.getDeviceType(deviceID) + File.separator;

		Log.i(TAG, "getInternalPathForDeviceType " + internalPathForDeviceType ); 
		return internalPathForDeviceType;
	}  
	
	/**
	 * Get the path for internal root for the data folder.
	 */
	public static String getInternalFilePath(Context mContext)
	{
        // The path comes from the encryption context, not the plain app context.
        String path = FileEncryptionUtils.getEncryptionContext(mContext).getFilesDir().getPath();
		return path;
	}


}
