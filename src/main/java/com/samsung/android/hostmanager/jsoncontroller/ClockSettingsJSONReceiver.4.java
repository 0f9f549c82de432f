package com.samsung.android.hostmanager.jsoncontroller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.message.MsgUtil;
import com.samsung.android.hostmanager.message.modules.Watchfaces;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.service.HMSetupHandler;
import com.samsung.android.hostmanager.service.ICHostManager;
import com.samsung.android.hostmanager.service.JSONSender;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;
import com.samsung.android.hostmanager.wallpaper.WallpaperManager;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemCheckBox;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemSwitchBtn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockSettingsJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();
    /**
     * Static, so the waiting state is shared by every receiver instance.
     */
    private static boolean mbWaitingClockSetIdleRes = false;

    public void sendClockOrderXml(String deviceID) {
        Log.i(TAG, "sendClockOrderXml() - deviceID : " + deviceID);
        FileInputStream fis = null;
        InputStream is = null;
        StringBuilder sb = null;
        try {
            File sendFile =  new File(StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist_order.xml", deviceID)) ;
            if(sendFile.exists()) {
            	fis = new FileInputStream(sendFile);
                is = new BufferedInputStream(fis);
                if(is != null) {
                    int isSize = is.available();
                    // Files over 10,000,000 bytes are rejected before the buffer is allocated,
                    // which keeps a single byte array from taking that much memory.
                    if(isSize > 10000000) {
                    	Log.e(TAG, "sendClockOrderXml() InputStream too large !!!!!! Failed to send sendSettingResultXML_Install... isSize = " + isSize);
                    	is.close();
                        fis.close();
                    	return;
                    }
                    byte[] Data = new byte[isSize];
                    sb = new StringBuilder();
                    // A read that returns 0 or -1 ends the loop. An empty file gives isSize 0, so
                    // sb stays empty but non-null, and an empty order payload is still sent.
                    while(is.read(Data) > 0) {
                        sb.append(new String(Data, "UTF-8"));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(is !=null )
                    is.close();
                if(fis!=null)
                    fis.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // sb is null when the file does not exist, when it is over the size limit, or when opening
        // it failed. Nothing is sent in those cases.
        if(sb != null) {
            JSONObject jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_RES,deviceID, sb.toString());
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
        }
    }

    private boolean isAppStoreReq = false;

    public void reqSetIdleClock(String PackageName, String deviceID) {
        Log.i(TAG, "reqSetIdleClock()");
	// While SCS is connected nothing is sent, and isAppStoreReq keeps its value until the next
	// request goes out.
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
            Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
        } else {
            JSONObject jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCK_SET_IDLE_REQ, deviceID, PackageName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	    // The flag set through isAppStoreReq() applies to one sent request only. The static
	    // waiting flag is marked before it is cleared.
	    if (isAppStoreReq) {
	    	mbWaitingClockSetIdleRes = true;
	    }
            isAppStoreReq = false;
	}
    }

    public void isAppStoreReq(boolean appStoreReq) {
        Log.d(TAG, "isAppStoreReq : appStoreReq: " + appStoreReq);
	isAppStoreReq = appStoreReq;
    }

    public void reqClocksOrderInfo(String deviceID) {
        JSONObject jsonObject;
        Log.i(TAG, "reqClocksOrderInfo()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
	    Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
	} else {
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_REQ, deviceID);
	    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}
    }

    public void reqClocksOrderTypeInfo(String deviceID) {
        JSONObject jsonObject;
        Log.i(TAG, "reqClocksOrderTypeInfo()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
	    Log.d(TAG, "SCS::reqSetIdleClock::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
	} else {
            // The sort order comes from the per-device preference file and reads as false when it
            // is not stored.
            boolean isRecentReorder = PrefUtils.getPreBooleanWithFilename(HMApplication.getAppContext(), deviceID, "SM-R600_watchface_order_type_pref", "isWatchSortByRecentsEnabled");
            Log.i(TAG, "reqClocksOrderTypeInfo() isRecentReorder: " + isRecentReorder);
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_ORDER_TYPE_REQ, deviceID, isRecentReorder);
	    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}
    }

    /**
     * Chooses the pattern sent in the date string request. While false it is a weekday, month and
     * day pattern; otherwise it is the AM/PM marker "a".
     */
    private static boolean getTimeSting = false;

    public void sendClockDateStringReq(String deviceID) {
        JSONObject jsonObject;
        Log.i(TAG, "sendClockDateStringReq()");
	if (ICHostManager.getInstance().isSCSConnection((deviceID))) {
	    Log.d(TAG, "SCS::sendClockDateString::SAP:: now, SCS connected. transPortType = TRANSPORT_SCS");
	} else {
            if(!getTimeSting) {
                jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_GET_DATESTRING_REQ, deviceID, "EEE, MMMM d", "true", String.valueOf(System.currentTimeMillis()));
            } else {
                jsonObject = MsgUtil.toJSON(Watchfaces.MGR_CLOCKS_GET_DATESTRING_REQ, deviceID, "a", "true", String.valueOf(System.currentTimeMillis()));
            }
	    JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
	}
    }

    /**
     * A missing file is only logged. A failed delete is logged with result false and not retried.
     */
    private void deleteFile(String filePath) {
        Log.i(TAG, "deleteFile() - filePath : " + filePath);
        File file = new File(filePath);
        if (file.exists()) {
            boolean result = file.delete();
            Log.d(TAG,"file [" + file.getAbsolutePath()+ "] deleted [" + result + "]");

        } else {
            Log.e(TAG,"file does not exists!!!");
        }
    }

    /**
     * Always returns true, whatever the clock type. Types other than the listed pre-installed ones
     * are only logged.
     */
    public boolean uninstallWatchFace(String deviceID, String packageName, String clockType) {
        Log.i(TAG, "uninstallWatchFace() - packageName : " + packageName + " / clockType : " + clockType);
        JSONObject jsonObject;
        boolean bResult = true;

        if (clockType.equals("pre-unique")) {
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_UNIQUE_CLOCK_DEL_REQ, deviceID, packageName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
            // A unique clock also loses its setup entry and home background XML. Handler message
            // 1501 then carries the device, package and reason 1.
            removeClocksSetupFromList(packageName,deviceID);

            WallpaperManager.getInstance().removeHomeBackgroundXML(deviceID, packageName);

            Bundle bundle = new Bundle();
            bundle.putString("deviceId", deviceID);
            bundle.putString("PackageName", packageName);
            bundle.putInt("reason", 1);

            Message msg = HMSetupHandler.getInstance().obtainMessage(1501);
            msg.setData(bundle);
            msg.sendToTarget();
        } else if (clockType.equals("pre-watchface") || clockType.equals("pre-watchface-single")) {
            jsonObject = MsgUtil.toJSON(Watchfaces.MGR_WATCHFACE_UNINSTALL_REQ, deviceID, packageName);
            JSONSender.getInstance().sendNotSecureMessage(jsonObject.toString());
        } else {
            Log.e(TAG, "Ignore 3rd party watchface restore.");
        }
        return bResult;
    }

    /**
     * The items parsed from the settings file get their values before the result XML is written.
     * No preview is involved.
     */
    public void createResultFromSettingsXml(String pkgName, String deviceID) {
        Log.i(TAG, "createResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        SettingsAppInfo settingsAppInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsItemInfoList = new ArrayList<SettingsItemInfo>();

        SettingUIParsing(settingsItemInfoList, deviceType, pkgName);

//////////////////////////////////////////////////////////////////////// Result
        setSettingsItemInfoValue(settingsItemInfoList, deviceType, pkgName, settingsAppInfo);

        SettingResultMakeXML(settingsItemInfoList, pkgName, deviceID); //no-preview case

        Log.i(TAG, "createResultFromSettingsXml() " + pkgName + "_result.xml creation done!!!!");
    }

    /**
     * Each step works on the same list and preview object in this order. makeResultXML runs last
     * and writes the result file from what the earlier steps collected.
     */
    public void createClockResultFromSettingsXml(String pkgName, String deviceID) {
        Log.i(TAG, "createClockResultFromSettingsXml()");
        String deviceType = StatusUtils.getDeviceType(deviceID);
        SettingsAppInfo settingsAppInfo = new SettingsAppInfo();
        ArrayList<SettingsItemInfo> settingsItemInfoList = new ArrayList<SettingsItemInfo>();
        SettingsClockPreviewInfo settingsClockPreviewInfo = new SettingsClockPreviewInfo();

////////////////////////////////////////////////// settings
        SettingsTagParsing_SettingsFile(settingsItemInfoList, settingsClockPreviewInfo, deviceType, pkgName, settingsAppInfo);

        PreviewTagParsing_SettingsFile(settingsClockPreviewInfo, deviceType, pkgName, deviceID);

//////////////////////////////////////////////////////////////////////// Result

        ResultTagParsing_ResultFile(settingsItemInfoList, settingsClockPreviewInfo, deviceType, pkgName);


///////////////////// preview part ////////////////////////
        PreviewTagParsing_ResultFile(settingsItemInfoList, settingsClockPreviewInfo, deviceType, pkgName, deviceID);

        makeResultXML(settingsItemInfoList, settingsClockPreviewInfo, pkgName, settingsAppInfo, deviceID);

        Log.i(TAG, "createClockResultFromSettingsXml() " + pkgName + "_result.xml creation done!!!!");
    }

    private void SettingUIParsing(ArrayList<SettingsItemInfo> settingsItemInfoList,
			String deviceType, String pkgName) {
        File xmlFile = new File(getDataFileDir(deviceType, pkgName+"_settings.xml"));
        InputStream is = null;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        try {
            is = new BufferedInputStream(new FileInputStream(xmlFile));
            factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities where the parser supports turning them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException pce) {
                Log.d(TAG, "external entity features not supported");
            }
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            Document document = builder.parse(is, null);

            Element mElement = null;
            NodeList InfomationNode = document.getElementsByTagName("Application");

            boolean bOnTrue = true;
            try {
                // A missing MotherCondition makes item(0) return null, and the getAttribute call
                // then throws the NullPointerException caught below, which falls back to every
                // Item element in the file. A missing onTrue or onFalse child lands in the same
                // fallback.
                Element MotherCondition_element = (Element) document.getElementsByTagName("MotherCondition").item(0);
                String condition_type = MotherCondition_element.getAttribute("type");
                String condition_packageName = MotherCondition_element.getAttribute("packageName");
                String condition_minVersionCode = MotherCondition_element.getAttribute("minVersionCode");

                Log.d(TAG,"condition_type:" + condition_type
                        + "    , condition_packageName:" + condition_packageName
                        + "   , condition_minVersionCode:" + condition_minVersionCode);

                // Any type other than RequiredMother leaves the list of Application elements as
                // the node list iterated below.
                if (condition_type.equals("RequiredMother")) {
                    // A blank or non-numeric minVersionCode throws NumberFormatException here. The
                    // outer catch takes it, so parsing stops and the list stays empty.
                    double minVersionCode_requiredPackag = Double.valueOf(condition_minVersionCode);
                    double versionCode_installed_requiredPackag = -1;

                    boolean installedPackage = true;
                    try {
                        // This call only checks that the package is installed and throws
                        // NameNotFoundException otherwise. It uses the lower-cased name, while the
                        // version lookup below uses the name as written.
                        HMApplication.getAppContext().getPackageManager().getApplicationInfo(condition_packageName.toLowerCase(Locale.US), PackageManager.GET_META_DATA);
                        versionCode_installed_requiredPackag = HMApplication.getAppContext().getPackageManager().getPackageInfo(condition_packageName, PackageManager.GET_META_DATA).versionCode;
                    } catch(PackageManager.NameNotFoundException e) {
                        Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                        installedPackage = false;
                    }

                    // The installed version must be at least the minimum. With a minimum of 3,
                    // installed version 5 selects onTrue and installed version 2 selects onFalse.
                    // An uninstalled package always selects onFalse.
                    if (installedPackage && (minVersionCode_requiredPackag <= versionCode_installed_requiredPackag)) {
                        bOnTrue = true;
                    } else {
                        bOnTrue = false;
                    }

                    if(bOnTrue) {
                        Log.d(TAG, "__ onTrue __");
                        Element onTrue_element = (Element) MotherCondition_element.getElementsByTagName("onTrue").item(0);
                        InfomationNode = onTrue_element.getElementsByTagName("Item");

                    } else {
                        Log.d(TAG, "__ onFalse __");
                        Element onFalse_element = (Element) MotherCondition_element.getElementsByTagName("onFalse").item(0);
                        InfomationNode = onFalse_element.getElementsByTagName("Item");

                    }
                }
            } catch(NullPointerException e) {
                Log.d(TAG, "Not exist MotherCondition !!");
                InfomationNode = document.getElementsByTagName("Item");
            }

            int InfomationNode_count = InfomationNode.getLength();
            Log.d(TAG,"InfomationNode_count : " + InfomationNode_count);
            // tSubTitle carries over between iterations. A title item only sets its own subtitle
            // in the inputbox case.
            String tTitle = null, tSubTitle = null;

            for(int i = 0; i < InfomationNode_count; i++) {
                mElement = (Element) InfomationNode.item(i);
                String aid = mElement.getAttribute("id");
                String atitle_type = mElement.getAttribute("title_type");
                String asetting_type = mElement.getAttribute("setting_type");

                Element mElement2 = (Element) mElement.getElementsByTagName("Title").item(0);
                tTitle = mElement2.getTextContent();

                SettingsItemInfo listItem = new SettingsItemInfo();
                listItem.setID(aid);
                listItem.setTitleType(atitle_type);
                listItem.setSettingType(asetting_type);
                listItem.setTitle(tTitle);

                // compareTo(...) == 0 here is the same as equals(...).
                if(atitle_type.compareTo("title")==0) {
                    if(asetting_type.compareTo("checkbox")== 0) {
                        SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
                        Element mElement_checkbox = (Element) mElement.getElementsByTagName("CheckBox").item(0);
                        String achecked = mElement_checkbox.getAttribute("checked");
                        iCheckBox.setChecked(achecked);
                        listItem.setCheckBox(iCheckBox);

                    } else if(asetting_type.compareTo("switch")== 0) {
                        SettingsItemSwitchBtn iSwitchBtn = new SettingsItemSwitchBtn();
                        Element mElement_switchbtn = (Element) mElement.getElementsByTagName("SwitchButton").item(0);
                        String achecked = mElement_switchbtn.getAttribute("switch_checked");
                        iSwitchBtn.setSwitchChecked(achecked);
                        listItem.setSwitchBtn(iSwitchBtn);

                    } else if(asetting_type.compareTo("inputbox")== 0) {
                        Element mElement2_subtitle = (Element) mElement.getElementsByTagName("SubTitle").item(0);
                        tSubTitle = mElement2_subtitle.getTextContent();
                        listItem.setSubTitle(tSubTitle);
                    }

                } else {
                    Element mElement2_subtitle = (Element) mElement.getElementsByTagName("SubTitle").item(0);
                    tSubTitle = mElement2_subtitle.getTextContent();
                    if(asetting_type.compareTo("checkbox")== 0) {
                        SettingsItemCheckBox iCheckBox = new SettingsItemCheckBox();
                        Element mElement_checkbox = (Element) mElement.getElementsByTagName("CheckBox").item(0);
                        String chkboxid = mElement_checkbox.getAttribute("id");
                        String achecked = mElement_checkbox.getAttribute("checked");
                        // getAttribute returns an empty string for an absent attribute, so an
                        // empty id leaves the checkbox id at its default.
                        if(chkboxid.compareTo("")!=0) {
                            iCheckBox.setId(chkboxid);
                        }
                        iCheckBox.setChecked(achecked);

                        NodeList checkboxItemNode = mElement.getElementsByTagName("CheckBoxItem");
                        int arrayLength = checkboxItemNode.getLength();
                        // The array length matches the number of CheckBoxItem descendants, so an
                        // item without any gives an empty array rather than null.
                        String []chkItem = new String [arrayLength];

                        for(int k=0; k<arrayLength; k++) {
                            Element itemElement = (Element) checkboxItemNode.item(k);
                            String inStr = itemElement.getTextContent();
                            chkItem[k] = inStr;
                        }
                        iCheckBox.setItem(chkItem);
                        listItem.setCheckBox(iCheckBox);

                    } else if(asetting_type.compareTo("switch")== 0) {
                        SettingsItemSwitchBtn iSwitchBtn = new SettingsItemSwitchBtn();
                        Element mElement_switchbtn = (Element) mElement.getElementsByTagName("SwitchButton").item(0);
                        String switchid = mElement_switchbtn.getAttribute("id");
                        String achecked = mElement_switchbtn.getAttribute("switch_checked");
                        // As with checkboxes, an absent id attribute leaves the switch id unset.
                        if(switchid.compareTo("")!=0) {
                            iSwitchBtn.setId(switchid);
                        }
                        iSwitchBtn.setSwitchChecked(achecked);

                        NodeList switchItemNode = mElement.getElementsByTagName("SwitchItem");
                        int arrayLength = switchItemNode.getLength();
                        String []chkItem = new String [arrayLength];

                        for(int k=0; k<arrayLength; k++) {
                            Element itemElement = (Element) switchItemNode.item(k);
                            String inStr = itemElement.getTextContent();
                            chkItem[k] = inStr;
                        }
                        iSwitchBtn.setItem(chkItem);
                        listItem.setSwitchBtn(iSwitchBtn);
                    }
                    listItem.setSubTitle(tSubTitle);
                }
                settingsItemInfoList.add(listItem);
            }

        } catch(NullPointerException npe) {
            npe.printStackTrace();
            CommonUtils.showToast("Error while parsing " + pkgName + "_settings.xml");

        } catch(Exception e) {
            e.printStackTrace();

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
