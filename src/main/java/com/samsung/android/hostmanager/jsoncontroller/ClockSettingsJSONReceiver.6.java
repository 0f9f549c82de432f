package com.samsung.android.hostmanager.jsoncontroller;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClockSettingsJSONReceiver extends JSONReceiver2 {

    private final static String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

    /**
     * Loads the "<package>_settings.xml" file from the data directory for ainfo_type and copies
     * its stored state onto ainfo and the matching entries of ainfo_array. Entries are changed in
     * place. Nothing is returned.
     */
    private void setSettingsItemInfoValue(
           ArrayList<SettingsItemInfo> ainfo_array,
           String ainfo_type,
           String ainfo_package,
           SettingsAppInfo ainfo)
    {
        File settingsXmlFile = new File(getDataFileDir(ainfo_type,
                ainfo_package + "_settings.xml"));
        Log.d(TAG, "createResultFromSettingsXml settingsXmlFile = " + settingsXmlFile);

        FileInputStream fis = null;
        InputStream is = null;

        try {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed settings file where the parser allows it
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();

            fis = new FileInputStream(settingsXmlFile);
            if (settingsXmlFile.exists()) {
              is = new BufferedInputStream(fis);
              try {
                 doc = db.parse(is);
                 // Only the first Application element is read. Its "type" attribute becomes the
                 // app's type before any item is handled.
                 NodeList informationNode = doc.getElementsByTagName("Application");
                 Element informationElement = (Element)informationNode.item(0);

                 ainfo.setType(informationElement.getAttribute("type"));

                 NodeList itemNode = doc.getElementsByTagName("Item");
                 Log.d(TAG, "informationNode.getLength():" + itemNode.getLength());

                 int j;
                 int findindex = 0;

                 for (int i = 0; i < itemNode.getLength(); i++) {
                    Element elmnt = (Element)itemNode.item(i);

                    // locate the list entry whose id matches this item
                    String amain_id = elmnt.getAttribute("id");
                    // Ids are compared exactly, including case. The first entry with an equal id
                    // wins.
                    for (j=0; j < ainfo_array.size(); j++) {
                       if (ainfo_array.get(j).getID().compareTo(amain_id) == 0) {
                           Log.d(TAG,"i:" + i);
                           findindex = j;
                           break;
                       }
                    }

                    String atitle_type = elmnt.getAttribute("title_type");
                    String asetting_type = elmnt.getAttribute("setting_type");

                    // Items marked "title" only copy the checked or switch state. They never touch
                    // the subtitle.
                    if (atitle_type.compareTo("title") == 0) {
                        if (asetting_type.compareTo("checkbox") == 0) {
                              NodeList chkboxNode = elmnt.getElementsByTagName("CheckBox");
                              Element element = (Element)chkboxNode.item(0);
                              String achecked = element.getAttribute("checked");
                              ainfo_array.get(findindex).getCheckBox().setChecked(achecked);
                        }else if (asetting_type.compareTo("switch") == 0){
                              NodeList switchbtnNode = elmnt.getElementsByTagName("SwitchButton");
                              Element element = (Element)switchbtnNode.item(0);
                              String achecked = element.getAttribute("switch_checked");
                              ainfo_array.get(findindex).getSwitchBtn().setSwitchChecked(achecked);
                        }
                    }else{
                        if (asetting_type.compareTo("checkbox") == 0) {
                              NodeList chkboxNode = elmnt.getElementsByTagName("CheckBox");
                              Element element = (Element)chkboxNode.item(0);
                              String achecked = element.getAttribute("checked");
                              // The subtitle is toggled only when the stored state differs from
                              // the current one. This keeps a second read of the same file from
                              // flipping it back.
                              if (ainfo_array.get(findindex).getCheckBox().getChecked().compareTo(achecked) != 0) {
                                 ainfo_array.get(findindex).getCheckBox().setChecked(achecked);

                                 String[] CHKItem = ainfo_array.get(findindex).getCheckBox().getItem();
                                 String asub_title = ainfo_array.get(findindex).getSubTitle();

                                 // The item array holds the pair of subtitle texts. A subtitle
                                 // equal to the first text moves to the second, and any other
                                 // subtitle moves to the first. For example, with items {"On",
                                 // "Off"}, subtitle "On" becomes "Off", while "Off" or "" becomes
                                 // "On".
                                 if (CHKItem.length > 0) {
                                    if (CHKItem[0].compareTo(asub_title) == 0) {
                                       ainfo_array.get(findindex).setSubTitle(CHKItem[1]);
                                    }else{
                                       ainfo_array.get(findindex).setSubTitle(CHKItem[0]);
                                    }
                                 }
                              }
                        }else if (asetting_type.compareTo("dual_clock") == 0) {
                              // The subtitle is replaced by the element's full text content
                              // whatever it was before. No state is compared here.
                              NodeList subtitleNode = elmnt.getElementsByTagName("SubTitle");
                              Node element = subtitleNode.item(0);
                              String asub_title = element.getTextContent();
                              ainfo_array.get(findindex).setSubTitle(asub_title);
                        }else if (asetting_type.compareTo("switch") == 0){
                              NodeList switchbtnNode = elmnt.getElementsByTagName("SwitchButton");
                              Element element = (Element)switchbtnNode.item(0);
                              String achecked = element.getAttribute("switch_checked");
                              // This follows the same rule as the checkbox branch, using
                              // switch_checked and the switch button's item pair.
                              if (ainfo_array.get(findindex).getSwitchBtn().getSwitchChecked().compareTo(achecked) != 0) {
                                 ainfo_array.get(findindex).getSwitchBtn().setSwitchChecked(achecked);

                                 String[] SWitchItem = ainfo_array.get(findindex).getSwitchBtn().getItem();
                                 String asub_title = ainfo_array.get(findindex).getSubTitle();

                                 if (SWitchItem.length > 0) {
                                    if (SWitchItem[0].compareTo(asub_title) == 0) {
                                       ainfo_array.get(findindex).setSubTitle(SWitchItem[1]);
                                    }else{
                                       ainfo_array.get(findindex).setSubTitle(SWitchItem[0]);
                                    }
                                 }
                              }
                        }else if (asetting_type.compareTo("inputbox") == 0) {
                              // As with dual_clock, the SubTitle text replaces the subtitle
                              // outright.
                              NodeList subtitleNode = elmnt.getElementsByTagName("SubTitle");
                              Element element = (Element)subtitleNode.item(0);
                              String asub_title = element.getTextContent();
                              ainfo_array.get(findindex).setSubTitle(asub_title);
                        }
                    }
                 }
              }catch(Exception es) {
                 es.printStackTrace();
              }
            }
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (ParserConfigurationException e) {
            e.printStackTrace();
        }finally {
            try {
                if (fis != null) fis.close();
            }catch (IOException e) {
               e.printStackTrace();
            }
            try {
                if (is != null) is.close();
            }catch (IOException e) {
               e.printStackTrace();
            }
        }
    }

}
