package com.samsung.android.hostmanager.jsoncontroller;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemSwitchBtn;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTables;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;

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
import org.xml.sax.SAXException;

/**
 * Reads a clock's saved result XML and copies the selections it records (background, date switch,
 * dial, hands, font, colors, complications) into the preview info and the settings item list.
 */
public class ClockSettingsJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

    /**
     * Fills settingsItemInfoList and _previewinfo in place and returns nothing. A missing, empty
     * or unparsable file leaves both untouched, and errors are only logged.
     */
    public void PreviewTagParsing_ResultFile(ArrayList<SettingsItemInfo> settingsItemInfoList,
                                        SettingsClockPreviewInfo _previewinfo, String modelName, String resultName, String deviceID) {
        Log.i(TAG, "PreviewTagParsing_ResultFile() - START");
        FileInputStream fi = null;
        InputStream is = null;

        // For resultName "x" the file read is "x_result.xml", inside the directory getDataFileDir
        // gives for modelName.
        File preRunXmlFile = new File(getDataFileDir(modelName, resultName + "_result.xml"));
        Log.d(TAG, "PreviewTagParsing_ResultFile() - resultXmlFile : " + preRunXmlFile);

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            // Keep external entities of the result file from being resolved, where the parser allows it
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Log.d(TAG, "external entity features are not supported");
            }
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            // Both checks must pass before any parsing starts, so an absent or zero-length file is
            // treated as "no saved settings" rather than as an error.
            if (preRunXmlFile.exists() == true) {
                if (preRunXmlFile.length() > 0L) {

                    fi = new FileInputStream(preRunXmlFile);
                    is = new BufferedInputStream(fi);
                    Document resultRoot;
                    if (is != null) {

                        //------- [START] : parsing for background --------
                        resultRoot = db.parse(is);
                        // Any runtime exception in the sections below stops all remaining
                        // sections. Sections already applied stay applied, so the order of the
                        // sections decides what survives a malformed file.
                        try {
                            if (resultRoot != null) {

                                NodeList Result_Backgrounds_NL = resultRoot
                                        .getElementsByTagName("Backgrounds");
                                // Only the first Backgrounds element and its first Background
                                // child are used. Later ones are ignored.
                                Element Result_Backgrounds_EL = (Element) Result_Backgrounds_NL
                                        .item(0);
                                if (Result_Backgrounds_EL != null) {
                                    NodeList Result_BG_Image_NL = Result_Backgrounds_EL
                                            .getElementsByTagName("Background");
                                    if (Result_BG_Image_NL != null
                                            && Result_BG_Image_NL.getLength() != 0) {
                                        Log.e(TAG,
                                                "Result_BG_Image_NL != null && Result_BG_Image_NL.getLength() != 0");
                                        String backgroundImage = Result_BG_Image_NL
                                                .item(0).getTextContent();
                                        ArrayList<String> selectedBGList = new ArrayList<String>();

                                        // With changeable image names, the list gets the
                                        // "_com_off_vi_off" variant of the stored name. The
                                        // wallpaper id is set to the raw stored name, and only
                                        // when that file exists in the clock resource folder. This
                                        // list is read again by the complication loop below, so
                                        // this section must run before it.
                                        if(_previewinfo.getBGInfo().isChangeableImageFileName()) {
                                            String newBackgroundImage = ClockUtils.getBackgroundImageFileName(HMApplication.getAppContext(), deviceID, backgroundImage, "_com_off_vi_off");
                                            selectedBGList.add(newBackgroundImage);
                                            _previewinfo.getBGInfo().setSelectedBGList(selectedBGList, _previewinfo);
                                            if (FileUtils.isExistedFile(ClockUtils.getClockRscFolderFullPath(HMApplication.getAppContext(), deviceID) + backgroundImage)) {
                                                _previewinfo.getBGInfo().setSelectedWallPaperId(backgroundImage);
                                            }
                                        }else{
                                            selectedBGList.add(backgroundImage);
                                            _previewinfo.getBGInfo().setSelectedBGList(selectedBGList, _previewinfo);
                                        }
                                    }
                                }

                                // A TickSound element is used in place of ShowDate when no
                                // ShowDate element exists.
                                NodeList Result_ShowDate_NL2 = resultRoot
                                        .getElementsByTagName("ShowDate");
                                if (Result_ShowDate_NL2 == null
                                        || Result_ShowDate_NL2.getLength() <= 0) {
                                    Result_ShowDate_NL2 = resultRoot
                                            .getElementsByTagName("TickSound");
                                }
                                Element Result_ShowDate_EL = (Element) Result_ShowDate_NL2
                                        .item(0);
                                if (Result_ShowDate_EL != null) {
                                    String datevalue = Result_ShowDate_EL
                                            .getTextContent();

                                    SettingsItemSwitchBtn DateSwitchBtn = null;
                                    // The same text is given to every item that has a switch
                                    // button, not just one, so the list is expected to hold a
                                    // single relevant switch.
                                    for (int i = 0; i < settingsItemInfoList
                                            .size(); i++) {
                                        SettingsItemInfo SettingsItemInfo = settingsItemInfoList
                                                .get(i);
                                        DateSwitchBtn = SettingsItemInfo
                                                .getSwitchBtn();
                                        if (DateSwitchBtn != null) {
                                            DateSwitchBtn
                                                    .setSwitchChecked(datevalue);
                                        }
                                    }
                                }

                                NodeList Result_Dial_NL = resultRoot
                                        .getElementsByTagName("Dial");
                                Element Result_DialItem_EL = (Element) Result_Dial_NL
                                        .item(0);
                                if (Result_DialItem_EL != null) {
                                    NodeList styleNode = Result_DialItem_EL
                                            .getElementsByTagName("Style");
                                    Element styleElement = (Element) styleNode
                                            .item(0);
                                    // The text of the first Style child under Dial becomes the
                                    // selected dial group.
                                    _previewinfo
                                            .getDialsInfo()
                                            .setSelectedGroup(
                                                    styleElement.getTextContent());
                                }

                                NodeList Result_ClockHands_NL = resultRoot
                                        .getElementsByTagName("ClockHands");
                                Element Result_ClockHandsItem_EL = (Element) Result_ClockHands_NL
                                        .item(0);
                                if (Result_ClockHandsItem_EL != null) {
                                    // Unlike Dial, ClockHands carries its group as its own text
                                    // content, with no Style child.
                                    _previewinfo
                                            .getClockHandsInfo()
                                            .setSelectedGroup(Result_ClockHandsItem_EL.getTextContent());
                                }

                                NodeList Result_Font_NL = resultRoot
                                        .getElementsByTagName("Font");
                                Element Result_Font_EL = (Element) Result_Font_NL
                                        .item(0);
                                if (Result_Font_EL != null) {
                                    NodeList fontNode = Result_Font_EL
                                            .getElementsByTagName("Style");
                                    // The first Style child under Font gives the font style,
                                    // before the optional Color child is read.
                                    String fontStyle = fontNode.item(0)
                                            .getTextContent();
                                    _previewinfo.getFontInfo().setSelectedFontStyle(
                                            fontStyle);

                                    NodeList fontColorNode = Result_Font_EL
                                            .getElementsByTagName("Color");
                                    Element fontColorElement = (Element) fontColorNode.item(0);
                                    if (fontColorElement != null) {
                                        String fontColor_R = fontColorElement.getAttribute("r");
                                        String fontColor_G = fontColorElement.getAttribute("g");
                                        String fontColor_B = fontColorElement.getAttribute("b");
                                        // Alpha is fixed at fully opaque for the font color,
                                        // whatever the file holds.
                                        String fontColor_A = "255";

                                    _previewinfo.getFontInfo().getColor()
                                                .setColor(fontColor_R, fontColor_G, fontColor_B, fontColor_A);

                                        // The font color is also written into the color table when
                                        // the preview has one.
                                        ColorTables colorTable = _previewinfo.getColorTable();
                                        if(colorTable != null) {
                                            colorTable.setCurColorTable(fontColor_R, fontColor_G, fontColor_B, fontColor_A);
                                            int selectedFontColor_Index = colorTable.getSelectedColorTableId();
                                            colorTable.setSelectedColorTableId(selectedFontColor_Index);
                                        }
                                    }
                                }

                                // ClockSecHandColor and FontColor both write to the same color
                                // table as the font section above, in that order. Each reads its
                                // alpha from the file.
                                NodeList Result_clockSecHandColor_NL = resultRoot
                                        .getElementsByTagName("ClockSecHandColor");
                                if (Result_clockSecHandColor_NL != null
                                        && Result_clockSecHandColor_NL.getLength() > 0) {
                                    Element Result_clockSecHandColor_EL = (Element) Result_clockSecHandColor_NL.item(0);
                                    Element color = (Element) Result_clockSecHandColor_EL.getElementsByTagName("Color").item(0);
                                    String color_R = color.getAttribute("r");
                                    String color_G = color.getAttribute("g");
                                    String color_B = color.getAttribute("b");
                                    String color_A = color.getAttribute("a");
                                    _previewinfo.getColorTable().setCurColorTable(color_R, color_G, color_B, color_A);
                                    int selectedSeccolor_Index = _previewinfo.getColorTable().getSelectedColorTableId();
                                    _previewinfo.getColorTable().setSelectedColorTableId(selectedSeccolor_Index);
                                }

                                NodeList Result_fontColor_NL = resultRoot.getElementsByTagName("FontColor");
                                if (Result_fontColor_NL != null && Result_fontColor_NL.getLength() > 0) {
                                    Element Result_fontColor_EL = (Element) Result_fontColor_NL.item(0);
                                    Element color = (Element) Result_fontColor_EL.getElementsByTagName("Color").item(0);
                                    String color_R = color.getAttribute("r");
                                    String color_G = color.getAttribute("g");
                                    String color_B = color.getAttribute("b");
                                    String color_A = color.getAttribute("a");
                                    _previewinfo.getColorTable().setCurColorTable(color_R, color_G, color_B, color_A);
                                    int selectedSeccolor_Index = _previewinfo.getColorTable().getSelectedColorTableId();
                                    _previewinfo.getColorTable().setSelectedColorTableId(selectedSeccolor_Index);
                                }
                                //------- [START] : parsing for complication --------
                                int complicationItemLength = 0;
                                // getElementsByTagName searches the whole document, so
                                // Complication elements at any depth are included.
                                NodeList Result_Complication_NL = resultRoot
                                        .getElementsByTagName("Complication");
                                if (Result_Complication_NL != null) {
                                    complicationItemLength = Result_Complication_NL
                                            .getLength();
                                    Log.d(TAG,
                                            "complicationItemLength : "
                                                    + complicationItemLength);
                                }
                                Element Result_ComplicationItem_EL;
                                SettingsItemInfo SettingsItemInfo = null;
                                SettingsItemAppsClockListItem AppsClockItem;
                                String itemID;
                                String itemLocation;
                                ArrayList<ClockExtraInfo> extraInfoList = _previewinfo.getClockExtraInfoList();
                                for (int l = 0; l < complicationItemLength; l++) {
                                    Result_ComplicationItem_EL = (Element) Result_Complication_NL
                                            .item(l);
                                    // getTextContent joins the text of all descendants. When a
                                    // Shortcut child is present, its PkgId text follows the id,
                                    // which is why the id is trimmed below.
                                    itemID = Result_ComplicationItem_EL
                                            .getTextContent();

                                    String shortcutPackageName = null;

                                    Element Result_ShortcutItem_EL = (Element) Result_ComplicationItem_EL.getElementsByTagName("Shortcut").item(0);
                                    if(Result_ShortcutItem_EL != null) {
                                         shortcutPackageName = Result_ShortcutItem_EL.getElementsByTagName("PkgId").item(0).getTextContent();
                                    } else {
                                        Log.e(TAG,  "shortcut is null!!!");
                                    }

                                    itemLocation = Result_ComplicationItem_EL
                                            .getAttribute("location");
                                    Log.d(TAG, "id = " + itemID + ", location = " + itemLocation);
                                    // Only ids containing "shortcut" are trimmed. Other ids keep
                                    // their full text apart from removeSpace.
                                    if(itemID != null && itemID.contains("shortcut")) {
                                        Log.d(TAG, "id.contains(\"shortcut\")");
                                        if(itemID.contains("\n")) {
                                            Log.d(TAG, "id.contains(\"\\n\")");
                                            // Keeps only the first line, e.g. "shortcut_1\npkg"
                                            // becomes "shortcut_1".
                                            String[] split = itemID.split("\n");
                                            itemID = split[0];
                                        }
                                        if(shortcutPackageName != null) {
                                            if(itemID.contains(shortcutPackageName)) {
                                                Log.d(TAG, "id.contains(pkgId)");
                                                // split treats the package name as a regular
                                                // expression and keeps the text before its first
                                                // match. For example, with package name "a.b.c", the
                                                // id "shortcut_a.b.c" becomes "shortcut_".
                                                String[] split = itemID.split(shortcutPackageName);
                                                itemID = split[0];
                                            }
                                        }else{
                                            Log.e(TAG,  "pkgId is null!!!");
                                        }
                                        Log.e(TAG, "id = " + itemID + ", location = " + itemLocation);
                                    }
                                    itemID = ClockUtils.removeSpace(itemID);

                                    // Complications are matched by their location attribute. When
                                    // the preview has none at that location, the id is only
                                    // applied to the list items below.
                                    Complication complication = _previewinfo.getCurrentComplication(itemLocation);
                                    if(complication != null){
                                        complication.setID(itemID);
                                        if(Result_ShortcutItem_EL != null) {
                                            if(shortcutPackageName != null) {
                                                complication.setShortcutAppClassName(shortcutPackageName);
                                            }else{
                                                Log.e(TAG,  "pkgId is null!!!");
                                            }
                                        }else{
                                            Log.e(TAG,  "shortcut is null!!!");
                                        }
                                    }

                                    // Every list item at the same location gets the id. Package
                                    // and display names come from the first ClockExtraInfo whose
                                    // id is equal, and they stay unchanged when none is equal.
                                    for (int i = 0; i < settingsItemInfoList
                                            .size(); i++) {
                                        SettingsItemInfo = settingsItemInfoList
                                                .get(i);
                                        AppsClockItem = SettingsItemInfo
                                                .getAppsClockListItem();
                                        if (AppsClockItem != null
                                                && AppsClockItem.getLocation()
                                                .equals(itemLocation)) {
                                            AppsClockItem.setID(itemID);
                                            for(ClockExtraInfo extraInfo : extraInfoList){
                                                if(extraInfo.getID().equals(itemID)){
                                                    AppsClockItem.setPackageName(extraInfo.getPackageName());
                                                    AppsClockItem.setDisplayName(extraInfo.getDisplayName());
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if(_previewinfo.getBGInfo() != null) {
                                        // For a complication whose id is not "none", the first
                                        // selected background is replaced by its "_com_on_vi_off"
                                        // variant. This replaces the list set by the background
                                        // section.
                                        if (_previewinfo.getBGInfo().isChangeableImageFileName() && !complication.getID().equals("none")) {
                                            Log.d(TAG, "None complication, change background image");
                                            ArrayList<String> selectedBGList = _previewinfo.getBGInfo().getSelectedBGList();
                                            if (selectedBGList != null && !selectedBGList.isEmpty()) {
                                                String bgName = selectedBGList.get(0);
                                                ArrayList<String> newSelectedBGList = new ArrayList<String>();
                                                bgName = ClockUtils.getBackgroundImageFileName(HMApplication.getAppContext(), deviceID, bgName, "_com_on_vi_off");
                                                newSelectedBGList.add(bgName);
                                                _previewinfo.getBGInfo().setSelectedBGList(newSelectedBGList, _previewinfo);
                                            }else{
                                                Log.e(TAG, "bgImageList is null or empty.");
                                            }
                                        } else {
                                            Log.e(TAG, "BGInfo is null");
                                        }
                                    }
                                }
                                //------- [END] : parsing for complication --------
                            } else {
                                Log.e(TAG, "resultRoot is null!!!");
                                Log.e(TAG, "result.xml does not exist!!!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // is wraps fi, so closing is closes fi a second time. A repeated close of a
            // FileInputStream has no effect.
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "PreviewTagParsing_ResultFile - END");
    }

}
