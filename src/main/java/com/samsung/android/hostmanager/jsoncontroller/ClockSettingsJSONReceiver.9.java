package com.samsung.android.hostmanager.jsoncontroller;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockSettingsJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

    /**
     * Applies the saved state in <packageName>_result.xml onto matching entries of
     * settingsItemInfoList and fills settingsClockPreviewInfo with complications. It returns with
     * nothing changed when the file is missing or empty.
     */
    private void ResultTagParsing_ResultFile(ArrayList<SettingsItemInfo> settingsItemInfoList,
                                             SettingsClockPreviewInfo settingsClockPreviewInfo, String dataDivide, String packageName){
        Log.i(TAG, "ResultTagParsing_ResultFile() - START");
        File resultXmlFile = new File(getDataFileDir(dataDivide, packageName + "_result.xml"));
        FileInputStream fi_resultXml = null;
        InputStream is_resultXml = null;
        Log.i(TAG, "ResultTagParsing_ResultFile resultXmlFile = " + resultXmlFile);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities out of the parsed files where the parser allows it
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document resultRoot = null;
            // Declared outside the Item loop. When no entry matches an Item's id, the index from
            // the previous Item is used, or 0 for the first Item.
            int findIndex = 0;
            // An early return here still runs the finally block, but both streams are still null,
            // so nothing gets closed.
            if(resultXmlFile.exists() && resultXmlFile.length() > 0) {
                fi_resultXml = new FileInputStream(resultXmlFile);
                is_resultXml = new BufferedInputStream(fi_resultXml);
            }else{
                return;
            }
            try{
                resultRoot = builder.parse(is_resultXml);
                NodeList resultXmlNodeList = resultRoot.getElementsByTagName("Item");
                int resultXmlNodeList_count = resultXmlNodeList.getLength();
                Log.d(TAG, "resultXmlNodeList.getLength() : " + resultXmlNodeList.getLength());
                for(int i = 0; i < resultXmlNodeList_count; i++) {
                    // getElementsByTagName returns only Element nodes, so this cast always
                    // succeeds.
                    Element settingItem = (Element) resultXmlNodeList.item(i);
                    // getAttribute returns an empty string, not null, for a missing attribute.
                    String string_id = settingItem.getAttribute("id");
                    Log.d(TAG, "string_id : " + string_id);
                    int settingsItemInfoList_count = settingsItemInfoList.size();
                    Log.d(TAG, "settingsItemInfoList_count : " + settingsItemInfoList_count);
                    for(int j = 0; j < settingsItemInfoList_count; j++)
                    {
                        String results_id = settingsItemInfoList.get(j).getID();
                        // The first entry with an equal id wins. Later entries with the same id
                        // are never updated.
                        if(results_id.equals(string_id))
                        {
                            findIndex = j;
                            break;
                        }
                    }
                    Log.i(TAG, "findIndex : " + findIndex);
                    String title_type = settingItem.getAttribute("title_type");
                    String setting_type = settingItem.getAttribute("setting_type");
                    // Title rows only copy the checked state and never touch the subtitle.
                    // Category rows and unlisted setting types are ignored.
                    if(title_type.equals("title")){
                        switch (setting_type){
                            case "checkbox":
                                Element chkbox_Function = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
                                String CHKChecked = chkbox_Function.getAttribute("checked");
                                settingsItemInfoList.get(findIndex).getCheckBox().setChecked(CHKChecked);
                                break;
                            case "switch":
                                Element switch_Function = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
                                String SWChecked = switch_Function.getAttribute("switch_checked");
                                SettingsItemInfo tempItem = settingsItemInfoList.get(findIndex);
                                if(tempItem.getSwitchBtn() != null){
                                    tempItem.getSwitchBtn().setSwitchChecked(SWChecked);
                                }
                                break;
                            case "category":
                                break;
                        }
                    }else{
                        switch (setting_type){
                            case "checkbox":
                                Element chkbox_Function = (Element) settingItem.getElementsByTagName("CheckBox").item(0);
                                String CHKChecked = chkbox_Function.getAttribute("checked");
                                // The subtitle changes only when the checked value changes. It
                                // toggles between the two item labels: with items {"A","B"},
                                // subtitle "A" becomes "B" and any other subtitle becomes "A".
                                // When the subtitle equals the first label, the array needs a
                                // second entry.
                                if(!settingsItemInfoList.get(findIndex).getCheckBox().getChecked().equals(CHKChecked)){
                                    settingsItemInfoList.get(findIndex).getCheckBox().setChecked(CHKChecked);
                                    String[] CHKItem = settingsItemInfoList.get(findIndex).getCheckBox().getItem();
                                    String CHKSubTitle = settingsItemInfoList.get(findIndex).getSubTitle();
                                    if(CHKItem.length>0) {
                                        if (CHKItem[0].equals(CHKSubTitle)) {
                                            settingsItemInfoList.get(findIndex).setSubTitle(CHKItem[1]);
                                        } else {
                                            settingsItemInfoList.get(findIndex).setSubTitle(CHKItem[0]);
                                        }
                                    }
                                }
                                break;
                            case "switch":
                                Element switch_Function = (Element) settingItem.getElementsByTagName("SwitchButton").item(0);
                                String SWChecked = switch_Function.getAttribute("switch_checked");
                                SettingsItemInfo tempInfo = settingsItemInfoList.get(findIndex);
                                tempInfo.getSwitchBtn().setSwitchChecked(SWChecked);
                                if(!tempInfo.getSwitchBtn().getSwitchChecked().equals(SWChecked)){
                                    tempInfo.getSwitchBtn().setSwitchChecked(SWChecked);
                                    String[] SWItem = tempInfo.getSwitchBtn().getItem();
                                    String SWSubTitle = tempInfo.getSubTitle();
                                    if(SWItem.length>0) {
                                        if (SWItem[0].equals(SWSubTitle)) {
                                            tempInfo.setSubTitle(SWItem[1]);
                                        } else {
                                            tempInfo.setSubTitle(SWItem[0]);
                                        }
                                    }
                                }
                                break;
                            case "inputbox":
                                // Only the first SubTitle element of the Item is read. Its full
                                // text replaces the subtitle.
                                Element inputBoxElement = (Element) settingItem.getElementsByTagName("SubTitle").item(0);
                                String InputText = inputBoxElement.getTextContent();
                                settingsItemInfoList.get(findIndex).setSubTitle(InputText);
                                break;
                            case "listbox":
                                // Every listbox Item rereads <packageName>_settings.xml, which
                                // lists the entries a favorite id can refer to. It is parsed with
                                // the same builder.
                                File settingsXmlFile = new File(getDataFileDir(dataDivide, packageName + "_settings.xml"));
                                InputStream is_settingsXml = null;
                                Log.i(TAG, "ResultTagParsing_ResultFile settingsXmlFile = " + settingsXmlFile);
                                // The stream is opened before the exists() check. A missing
                                // settings file throws here, which ends the loop over the
                                // remaining Items.
                                FileInputStream fi_settingsXml = new FileInputStream(settingsXmlFile);
                                Document settingsRoot = null;
                                if(settingsXmlFile.exists()){
                                    is_settingsXml = new BufferedInputStream(fi_settingsXml);
                                    settingsRoot = builder.parse(is_settingsXml);
                                }
                                if(settingsRoot != null) {
                                    // The list_type attribute of AllList names the child tag used
                                    // for each available entry.
                                    Element allListElement = (Element) settingsRoot.getElementsByTagName("AllList").item(0);
                                    String list_type = allListElement.getAttribute("list_type");
                                    NodeList ListItemNodeList = allListElement.getElementsByTagName(list_type);
                                    NodeList favorites = settingItem.getElementsByTagName("DisplayInformation");
                                    String location = null;
                                    Element result_displayElement;
                                    // Complications are rebuilt from this Item only, so those from
                                    // an earlier listbox Item are dropped.
                                    settingsClockPreviewInfo.clearComplicationList();
                                    for (int j = 0; j < favorites.getLength(); j++) {
                                        Element settings_displayNameElement;
                                        Element settings_packageNameElement = null;
                                        Element resultElement = (Element) favorites.item(j);
                                        String id = resultElement.getAttribute("id");
                                        String displayName = null;
                                        location = resultElement.getAttribute("location");
                                        String settings_id = null;
                                        // displayName stays null when no settings entry has this
                                        // id. That null is then written to the clock item and the
                                        // subtitle.
                                        for (int k = 0; k < ListItemNodeList.getLength(); k++) {
                                            Element settingsElement = (Element) ListItemNodeList.item(k);
                                            settings_id = settingsElement.getAttribute("id");
                                            settings_displayNameElement = (Element) settingsElement.getElementsByTagName("DisplayName").item(0);
                                            settings_packageNameElement = (Element) settingsElement.getElementsByTagName("PackageName").item(0);
                                            Log.i(TAG, "result_id : " + id);
                                            Log.i(TAG, "settings_id : " + settings_id);
                                            Log.i(TAG, "settings_displayElement : " + settings_displayNameElement.getTextContent());
                                            Log.i(TAG, "settings_packageNameElement : " + settings_packageNameElement.getTextContent());
                                            if (settings_id.equals(id)) {
                                                Log.i(TAG, "settings_id equal to result_id!!!");
                                                Log.i(TAG, "set settings_diplayName to result_displayName.");
                                                result_displayElement = settings_displayNameElement;
                                                displayName = result_displayElement.getTextContent();
                                                break;
                                            }
                                        }
                                        SettingsItemAppsClockListItem infoClock = settingsItemInfoList.get(findIndex).getAppsClockListItem();
                                        if (infoClock != null) {
                                            infoClock.setID(id);
                                            if (settings_packageNameElement != null) {
                                                infoClock.setPackageName(settings_packageNameElement.getTextContent());
                                            }
                                            infoClock.setDisplayName(displayName);
                                            infoClock.setLocation(location);
                                        } else {
                                            Log.e(TAG, "settingsItemAppsClockListItem is null!!!");
                                        }
                                        settingsItemInfoList.get(findIndex).setSubTitle(displayName);
                                        settingsClockPreviewInfo.addComplication(location, id);
                                        // Each DisplayInformation fills the next list entry, so
                                        // the list needs one entry per favorite from the matched
                                        // index on. For example, a match at 3 with three favorites
                                        // fills entries 3, 4 and 5. The advanced index also
                                        // carries over to the following Items.
                                        findIndex++;
                                    }
                                }
                                // These streams are closed here rather than in the finally block,
                                // because they exist only for this Item.
                                try {
                                    fi_settingsXml.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (is_settingsXml != null){
                                    try {
                                        is_settingsXml.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                    }
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
        } catch(FileNotFoundException e){
            e.printStackTrace();
        } catch(ParserConfigurationException e){
            e.printStackTrace();
        } finally {
            // The buffered stream wraps the file stream, so either close releases the file. The
            // second close on a FileInputStream has no effect.
            if(fi_resultXml != null) {
                try {
                    fi_resultXml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is_resultXml != null){
                try {
                    is_resultXml.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
