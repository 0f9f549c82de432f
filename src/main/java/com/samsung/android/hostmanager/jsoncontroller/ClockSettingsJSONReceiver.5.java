package com.samsung.android.hostmanager.jsoncontroller;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.utils.FileUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBG;
import com.samsung.android.hostmanager.wearablesettings.datamodels.DateButton;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.TimeImageInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.TimeZone;
import com.samsung.android.hostmanager.wearablesettings.datamodels.TimeZoneInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockSettingsJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();


    /**
     * Fills settingsClockPreviewInfo from the package's settings XML, one section at a time in a
     * fixed order. Each section first calls its clear method and then repopulates, so parsing the
     * same file twice does not duplicate entries. Nothing is thrown to the caller: on any error
     * the object is left partly updated, as described at the catch block.
     */
    private void PreviewTagParsing_SettingsFile(SettingsClockPreviewInfo settingsClockPreviewInfo, String result, String pkgName, String deviceID) {
        Log.i(TAG, "PreviewTagParsing_SettingsFile() - START");

        DocumentBuilderFactory Factory_Settings = null;
        DocumentBuilder documentBuilder_Settings = null;
        Document settingRoot = null;
        NodeList Settings_Preview_NL = null;

        Element Settings_Preview_Element;
        Element Settings_Background_Element;
        NodeList Settings_Background_NL;

        Element Settings_Dial_Element;
        NodeList Settings_Dial_NL;
        //
        Element Settings_ClockHand_Element;
        NodeList Settings_ClockHand_NL;
        NodeList Settings_ClockHands_Hour_NL;
        NodeList Settings_ClockHands_Min_NL;
        NodeList Settings_ClockHands_Sec_NL;
        //
        Element Settings_Font_Element;
        NodeList Settings_Font_Style_NL;

        BufferedInputStream bis = null;

        // The file name is the package name followed by "_settings.xml". For example, "com.x"
        // becomes "com.x_settings.xml", located in the directory getDataFileDir returns for
        // result.
        File file = new File(getDataFileDir(result, pkgName + "_" + "settings.xml"));

        try {
            bis = new BufferedInputStream(new FileInputStream(file));

            Factory_Settings = DocumentBuilderFactory.newInstance();
            // the settings file needs no external entities
            try {
                Factory_Settings.setFeature("http://xml.org/sax/features/external-general-entities", false);
                Factory_Settings.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }

            documentBuilder_Settings = Factory_Settings.newDocumentBuilder();
            // No system id is given, so relative references inside the document have no base URI
            // to resolve against.
            settingRoot = documentBuilder_Settings.parse(bis, null);

            Settings_Preview_NL = settingRoot.getElementsByTagName("Preview");
            Settings_Preview_Element = (Element) Settings_Preview_NL.item(0);

            // Runs before the first attribute read. If the file has no Preview element, BG info is
            // still cleared, and the next line throws on the null element.
            settingsClockPreviewInfo.clearBGInfo();
            String sBGNum = Settings_Preview_Element.getAttribute("selected_bg");
            int selectedBG_Num = -1;
            // DOM returns an empty string for an absent attribute, so a missing selected_bg yields
            // -1. Any non-numeric value makes parseInt throw and aborts the whole parse.
            if( sBGNum!=null && !sBGNum.isEmpty() ) selectedBG_Num = Integer.parseInt(sBGNum);

            Settings_Background_Element = ((Element) Settings_Preview_Element.getElementsByTagName("Background").item(0));
            // These changeable flags must be set before the loop below, because the loop reads
            // them to decide which per-background id lists get an entry.
            settingsClockPreviewInfo.getBGInfo().setClockHandChangeableState(Settings_Background_Element.getAttribute("changeable_clock_hand"));
            settingsClockPreviewInfo.getBGInfo().setDateButtonChangeableState(Settings_Background_Element.getAttribute("changeable_date_button"));
            settingsClockPreviewInfo.getBGInfo().setComplicationBGChangeableState(Settings_Background_Element.getAttribute("changeable_complication_bg"));
            settingsClockPreviewInfo.getBGInfo().setImageFilenameChangeableState(Settings_Background_Element.getAttribute("changeable_filename"));
            settingsClockPreviewInfo.getBGInfo().setBGColor(Settings_Background_Element.getAttribute("bg_color"));


            // Matches ImageFileName elements at any depth under Background, in document order.
            // That order sets the 1-based numbering used by selected_bg.
            Settings_Background_NL = Settings_Background_Element.getElementsByTagName("ImageFileName");
            int bgItemLength = Settings_Background_NL.getLength();
            Log.d(TAG, "bgItemLength : "+bgItemLength);
            for (int i = 0; i < bgItemLength; i++) {
                Element Settings_Background_ImageFileName = (Element) Settings_Background_NL.item(i);
                String imageFileName = Settings_Background_ImageFileName.getTextContent();

                Log.d(TAG, "getAllBGList().add(Settings_Background_NL.item("+i+").getTextContent()) : "+Settings_Background_ImageFileName.getTextContent());
                // When the file name is changeable and the listed image is not in the clock
                // resource folder for this device, a replacement name is derived from it. The
                // replacement is what goes into getAllBGList.
                if(settingsClockPreviewInfo.getBGInfo().isChangeableImageFileName()) {
                    String bgImagePath = ClockUtils.getClockRscFolderFullPath(HMApplication.getAppContext(), deviceID) + imageFileName;
                    if(!FileUtils.isExistedFile(bgImagePath)){
                        imageFileName = ClockUtils.getBackgroundImageFileName(HMApplication.getAppContext(), deviceID, imageFileName, "_com_off_vi_off");
                    }
                }
                settingsClockPreviewInfo.getBGInfo().getAllBGList().add(imageFileName);
                Log.d(TAG, "imageFileName : "+imageFileName);
                settingsClockPreviewInfo.getBGInfo().getIdList().add(Settings_Background_ImageFileName.getAttribute("id"));
                Log.d(TAG, "getIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_ID)) : "+Settings_Background_ImageFileName.getAttribute("id"));
                // Each id list gets one entry per background only while its flag is on. When a
                // flag is on, index i in that list lines up with index i in getAllBGList. When it
                // is off, the list stays empty.
                if(settingsClockPreviewInfo.getBGInfo().isChangeableClockHand()) {
                    settingsClockPreviewInfo.getBGInfo().getClockHandIdList().add(Settings_Background_ImageFileName.getAttribute("selected_hand_id"));
                    Log.d(TAG, "getClockHandIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_SELECTED_HAND_ID)) : "+Settings_Background_ImageFileName.getAttribute("selected_hand_id"));
                }
                if(settingsClockPreviewInfo.getBGInfo().isChangeableDateButton()) {
                    settingsClockPreviewInfo.getBGInfo().getDateButtonIdList().add(Settings_Background_ImageFileName.getAttribute("selected_date_button_id"));
                    Log.d(TAG, "getDateButtonIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID)) : "+Settings_Background_ImageFileName.getAttribute("selected_date_button_id"));
                }
                if(settingsClockPreviewInfo.getBGInfo().isChangeableComplicationBG()) {
                    settingsClockPreviewInfo.getBGInfo().getComplicationBGIdList().add(Settings_Background_ImageFileName.getAttribute("selected_complication_bg_id"));
                    Log.d(TAG, "getComplicationBGIdList().add(Settings_Background_NL.item("+i+").getAttribute(WatchfacesConstant.ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID)) : "+Settings_Background_ImageFileName.getAttribute("selected_complication_bg_id"));
                }

                // selected_bg is 1-based: with selected_bg="2" the second ImageFileName (i == 1)
                // is added to the selected list. -1 means no selection was given, so nothing is
                // selected.
                if( selectedBG_Num!=-1 ) {
                    if(selectedBG_Num == i+1) {
                        settingsClockPreviewInfo.getBGInfo().getSelectedBGList().add(Settings_Background_NL.item(i).getTextContent());
                        Log.i(TAG, "getSelectedBGList().add(Settings_Background_NL.item("+i+").getTextContent()) : "+Settings_Background_NL.item(i).getTextContent());
                        settingsClockPreviewInfo.getBGInfo().setSelectedWallPaperId();
                    }
                }
            }

            // Only the first Color found at any depth under Background is used. If there is none,
            // the background color is left as clearBGInfo set it.
            Element Settings_Background_Color_Element = (Element) Settings_Background_Element.getElementsByTagName("Color").item(0);
            if(Settings_Background_Color_Element!=null) {
                settingsClockPreviewInfo.getBGInfo().getColor().setColor(Settings_Background_Color_Element.getAttribute("r"),
                        Settings_Background_Color_Element.getAttribute("g"),
                        Settings_Background_Color_Element.getAttribute("b"),
                        Settings_Background_Color_Element.getAttribute("a"));
            }

            //gallery group info
            NodeList galleryInfos_NL = Settings_Preview_Element.getElementsByTagName("GalleryInfos");
            if (galleryInfos_NL != null) {
                if (galleryInfos_NL.getLength() > 0) {
                    // Only the first GalleryInfos element is used. An absent group attribute
                    // passes an empty string.
                    Element galleryInfos_Element = (Element) galleryInfos_NL.item(0);
                    String group = galleryInfos_Element.getAttribute("group");
                    Log.d(TAG, "Gallery Infos - group : " + group);
                    settingsClockPreviewInfo.getBGInfo().setGalleryGroup(group);
                }
            }

            settingsClockPreviewInfo.clearDateButtonsInfo();
            NodeList dateButton_NL = Settings_Preview_Element.getElementsByTagName("DateButton");
            NodeList dateButton_ImageFileName_NL;

            int dateButtonItemLength = dateButton_NL.getLength();
            Log.d(TAG, "dateButtonItemLength : "+dateButtonItemLength);
            for (int i = 0; i < dateButtonItemLength; i++) {
                Element dateButton_Element = (Element) dateButton_NL.item(i);
                // Matches ImageFileName at any depth under this DateButton. The button must have
                // at least one, or item(0) is null and getTextContent throws.
                dateButton_ImageFileName_NL = dateButton_Element.getElementsByTagName("ImageFileName");

                String id = dateButton_Element.getAttribute("id");
                String font_color_r = dateButton_Element.getAttribute("font_color_r");
                String font_color_g = dateButton_Element.getAttribute("font_color_g");
                String font_color_b = dateButton_Element.getAttribute("font_color_b");
                String imageFileName = dateButton_ImageFileName_NL.item(0).getTextContent();

                // The font color alpha is always "255". Only r, g and b come from the file.
                settingsClockPreviewInfo.getDateButtonsInfo().getDateButtonList().add(new DateButton(id, new Color(font_color_r, font_color_g, font_color_b, "255"), imageFileName));
                Log.d(TAG, "DateButton("+i+") : " +
                        "id : "+id+", " +
                        "font_color_r : "+font_color_r+", " +
                        "font_color_g : "+font_color_g+", " +
                        "font_color_b : "+font_color_b+", " +
                        "imageFileName : "+imageFileName);
            }

            settingsClockPreviewInfo.clearComplicationBGsInfo();
            // Complication backgrounds are read only when the Background flag allows changing
            // them. In that case a ComplicationBG element must exist, or the next lookup throws.
            if(settingsClockPreviewInfo.getBGInfo().isChangeableComplicationBG()) {
                NodeList complicationBG_NL = Settings_Preview_Element.getElementsByTagName("ComplicationBG");
                // Only the first ComplicationBG is read. Its ImageFileName entries are matched at
                // any depth below it.
                Element complicationBG_Element = (Element) complicationBG_NL.item(0);
                NodeList complicationBG_ImageFileName_NL = complicationBG_Element.getElementsByTagName("ImageFileName");

                int complicationBGImageFileNameItemLength = complicationBG_ImageFileName_NL.getLength();
                Log.d(TAG, "complicationBGImageFileNameItemLength : "+complicationBGImageFileNameItemLength);
                for (int i = 0; i < complicationBGImageFileNameItemLength; i++) {
                    Element complicationBG_ImageFileName_Element = (Element) complicationBG_ImageFileName_NL.item(i);

                    String id = complicationBG_ImageFileName_Element.getAttribute("id");
                    String imageFileName = complicationBG_ImageFileName_Element.getTextContent();

                    settingsClockPreviewInfo.getComplicationBGsInfo().getComplicationBGsList().add(new ComplicationBG(id, imageFileName));
                    Log.d(TAG, "ComplicationBG("+i+") : " +
                            "id : "+id+", " +
                            "imageFileName : "+imageFileName);
                }
            }

            settingsClockPreviewInfo.clearDialsInfo();
            String dialGroupName = Settings_Preview_Element.getAttribute("selected_dial");
            // An absent or empty selected_dial leaves the dial list empty after the clear above,
            // and only logs an error.
            if( dialGroupName!=null ) {
                if( !dialGroupName.isEmpty() ) {

                    settingsClockPreviewInfo.getDialsInfo().setSelectedGroup(dialGroupName);
                    Log.d(TAG, "selected_dial : "+dialGroupName);
                    Settings_Dial_NL = Settings_Preview_Element.getElementsByTagName("Dial");
                    // Only the first ColorTable under Preview is used. It is the same element
                    // later read for the color table section, so both sections draw on one list of
                    // Color entries.
                    Element clockDialColorTable = (Element) Settings_Preview_Element.getElementsByTagName("ColorTable").item(0);

                    int dialItemLength = Settings_Dial_NL.getLength();
                    Log.d(TAG, "dialItemLength : "+dialItemLength);
                    for (int i = 0; i < dialItemLength; i++) {
                        Dial clockDialInfo = new Dial();

                        Settings_Dial_Element = (Element) Settings_Dial_NL.item(i);
                        clockDialInfo.setGroup(Settings_Dial_Element.getAttribute("group"));

                        if(clockDialColorTable!=null) {
                            // Dial i takes the i-th Color of that table, matched by position only.
                            // The table needs at least as many Color entries as there are Dial
                            // elements. Otherwise item(i) is null, the next line throws, and
                            // parsing stops here.
                            NodeList Settings_Color_NL = clockDialColorTable.getElementsByTagName("Color");
                            Element Settings_Color_Element = (Element) Settings_Color_NL.item(i);
                            clockDialInfo.getColor().setColor(Settings_Color_Element.getAttribute("r"),
                                    Settings_Color_Element.getAttribute("g"),
                                    Settings_Color_Element.getAttribute("b"),
                                    Settings_Color_Element.getAttribute("a"));
                        }

                        settingsClockPreviewInfo.getDialsInfo().getDialList().add(clockDialInfo);
                    }
                } else {
                    Log.e(TAG, "No dial!!!");
                }
            } else {
                Log.e(TAG, "No dial!!!");
            }

            settingsClockPreviewInfo.clearClockHandsInfo();
            String clockHandsGroupName = ((Element) Settings_Preview_Element).getAttribute("selected_clock_hands");
            NodeList Settings_ClockHands_NL;
            String setId, group, preview, interval;

            // An absent or empty selected_clock_hands skips the clock hands, ClockHandInfo
            // positions, image files and order entirely.
            if( clockHandsGroupName!=null ) {
                if( !clockHandsGroupName.isEmpty() ) {

                    settingsClockPreviewInfo.getClockHandsInfo().setSelectedGroup(clockHandsGroupName);
                    Log.d(TAG, "selected_clock_hands : "+clockHandsGroupName);
                    Settings_ClockHands_NL = Settings_Preview_Element.getElementsByTagName("ClockHands");
                    // The first ClockHands element must exist, or reading its interval attribute
                    // throws.
                    Element Settings_ClockHands_Element = (Element) Settings_ClockHands_NL.item(0);

                    interval = Settings_ClockHands_Element.getAttribute("interval");
                    // An absent or empty interval becomes 0. A non-numeric one makes parseInt
                    // throw and aborts the parse.
                    if(interval!=null && !interval.isEmpty()) settingsClockPreviewInfo.getClockHandsInfo().setInterval(Integer.parseInt(interval));
                    else settingsClockPreviewInfo.getClockHandsInfo().setInterval(0);

                    Settings_ClockHand_NL = Settings_Preview_Element.getElementsByTagName("ClockHand");
                    int clockHandItemLength = Settings_ClockHand_NL.getLength();
                    Log.d(TAG, "clockHandItemLength : "+clockHandItemLength);
                    for (int i = 0; i < clockHandItemLength; i++) {
                        // Looks up the same list as Settings_ClockHand_NL again, so item(i) here
                        // is the same node as Settings_ClockHand_NL.item(i).
                        Settings_ClockHand_Element = (Element) Settings_Preview_Element.getElementsByTagName("ClockHand").item(i);
                        setId = Settings_ClockHand_Element.getAttribute("id");

                        group = Settings_ClockHand_Element.getAttribute("group");

                        preview = Settings_ClockHand_Element.getAttribute("preview");

                        ClockHand clockHandInfo = new ClockHand();
                        clockHandInfo.setId(setId);
                        clockHandInfo.setGroup(group);
                        clockHandInfo.setPreview(preview);

                        // Hour
                        Element Settings_ClockHands_Hour_Element = ( (Element) Settings_ClockHand_Element.getElementsByTagName("Hour").item(0));
                        Settings_ClockHands_Hour_NL = Settings_ClockHands_Hour_Element.getElementsByTagName("ImageFileName");
                        int hourItemLength = Settings_ClockHands_Hour_NL.getLength();
                        Log.d(TAG,"hourItemLength : "+hourItemLength);
                        for (int h=0;h < hourItemLength;h++) {

                            Element Settings_ClockHands_Hour_ImageFileName = (Element) Settings_ClockHands_Hour_NL.item(h);
                            String texture_type = Settings_ClockHands_Hour_ImageFileName.getAttribute("id");

                            // Only the ids MainTexture, ShadowTexture and BarTexture are used,
                            // matched case-sensitively. Any other id is logged but not stored.
                            if (texture_type.equals("MainTexture"))
                                clockHandInfo.getHourTexture().setMainTexture(Settings_ClockHands_Hour_ImageFileName.getTextContent());
                            else if (texture_type.equals("ShadowTexture"))
                                clockHandInfo.getHourTexture().setShadowTexture(Settings_ClockHands_Hour_ImageFileName.getTextContent());
                            else if (texture_type.equals("BarTexture"))
                                clockHandInfo.getHourTexture().setBarTexture(Settings_ClockHands_Hour_ImageFileName.getTextContent());

                            Log.d(TAG, "Settings_ClockHands_Hour_NL.item("+h+").getTextContent() : "+Settings_ClockHands_Hour_ImageFileName.getTextContent());
                        }

                        // Min
                        Element Settings_ClockHands_Min_Element = (Element) Settings_ClockHand_Element.getElementsByTagName("Min").item(0);
                        Settings_ClockHands_Min_NL = Settings_ClockHands_Min_Element.getElementsByTagName("ImageFileName");
                        int minItemLength = Settings_ClockHands_Min_NL.getLength();
                        for (int m=0;m < minItemLength;m++) {

                            Element Settings_ClockHands_Min_ImageFileName = (Element) Settings_ClockHands_Min_NL.item(m);
                            String texture_type = Settings_ClockHands_Min_ImageFileName.getAttribute("id");

                            if (texture_type.equals("MainTexture"))
                                clockHandInfo.getMinTexture().setMainTexture(Settings_ClockHands_Min_ImageFileName.getTextContent());
                            else if (texture_type.equals("ShadowTexture"))
                                clockHandInfo.getMinTexture().setShadowTexture(Settings_ClockHands_Min_ImageFileName.getTextContent());
                            else if (texture_type.equals("BarTexture"))
                                clockHandInfo.getMinTexture().setBarTexture(Settings_ClockHands_Min_ImageFileName.getTextContent());

                            Log.d(TAG, "Settings_ClockHands_Min_NL.item("+m+").getTextContent() : "+Settings_ClockHands_Min_ImageFileName.getTextContent());
                        }

                        // Sec
                        Element Settings_ClockHands_Sec_Element = (Element) Settings_ClockHand_Element.getElementsByTagName("Sec").item(0);
                        Settings_ClockHands_Sec_NL = Settings_ClockHands_Sec_Element.getElementsByTagName("ImageFileName");
                        int secItemLength = Settings_ClockHands_Sec_NL.getLength();
                        for (int s=0;s < secItemLength;s++) {

                            Element Settings_ClockHands_Sec_ImageFileName = (Element) Settings_ClockHands_Sec_NL.item(s);
                            String texture_type = Settings_ClockHands_Sec_ImageFileName.getAttribute("id");

                            if (texture_type.equals("MainTexture"))
                                clockHandInfo.getSecTexture().setMainTexture(Settings_ClockHands_Sec_ImageFileName.getTextContent());
                            else if (texture_type.equals("ShadowTexture"))
                                clockHandInfo.getSecTexture().setShadowTexture(Settings_ClockHands_Sec_ImageFileName.getTextContent());
                            else if (texture_type.equals("BarTexture"))
                                clockHandInfo.getSecTexture().setBarTexture(Settings_ClockHands_Sec_ImageFileName.getTextContent());

                            Log.d(TAG, "Settings_ClockHands_Sec_NL.item("+s+").getTextContent() : "+Settings_ClockHands_Sec_ImageFileName.getTextContent());
                        }

                        settingsClockPreviewInfo.getClockHandsInfo().getClockHandList().add(clockHandInfo);

                    }

                    String clockHandPosType = "", clockHandPosId = "", clockHandPosLeft = "", clockHandPosTop = "";
                    NodeList tagClockHandInfo_NL = Settings_Preview_Element.getElementsByTagName("ClockHandInfo");
                    if (tagClockHandInfo_NL != null) {
                        if (tagClockHandInfo_NL.getLength() > 0) {
                            Log.d(TAG,"ClockHandInfo Node!!!");
                            int complicationImages_NL_Length = tagClockHandInfo_NL.getLength();
                            // Every ClockHandInfo element calls setClockHandInfoType again. Its
                            // positions and image files are passed with its own type, so several
                            // ClockHandInfo blocks are kept apart by type.
                            for (int i = 0; i < complicationImages_NL_Length; i++) {
                                Element clockHandInfo_Element = (Element) tagClockHandInfo_NL.item(i);
                                clockHandPosType = clockHandInfo_Element.getAttribute("type");
                                settingsClockPreviewInfo.getClockHandsInfo().setClockHandInfoType(clockHandPosType);


                                // Clock Hand Position
                                NodeList clockHandPos_NL = clockHandInfo_Element.getElementsByTagName("ClockHandPos");
                                int clockHandPos_NL_Length = clockHandPos_NL.getLength();

                                for (int j = 0; j < clockHandPos_NL_Length; j++) {
                                    Element clockHandPos_Element = (Element)clockHandPos_NL.item(j);

                                    clockHandPosId = clockHandPos_Element.getAttribute("id");
                                    clockHandPosLeft = clockHandPos_Element.getAttribute("left");
                                    clockHandPosTop = clockHandPos_Element.getAttribute("top");
                                    // id, left and top must all be integers, or parsing stops
                                    // here.
                                    settingsClockPreviewInfo.getClockHandsInfo().setClockHandPos(clockHandPosType, Integer.parseInt(clockHandPosId), Integer.parseInt(clockHandPosLeft), Integer.parseInt(clockHandPosTop));

                                    Log.d(TAG, "clockHandPos - type : "+clockHandPosType+", left : "+clockHandPosLeft+", top : "+clockHandPosTop);
                                }

                                // Clock Hand Image File
                                NodeList clockHandImageFile_NL = clockHandInfo_Element.getElementsByTagName("ImageFileName");
                                int clockHandImageFile_Lengh = clockHandImageFile_NL.getLength();

                                for (int j = 0; j < clockHandImageFile_Lengh; j++) {
                                    Element ClockHandImageFiles_Element = (Element)clockHandImageFile_NL.item(j);

                                    clockHandPosId = ClockHandImageFiles_Element.getAttribute("id");
                                    String clockHandImageFileName = ClockHandImageFiles_Element.getTextContent();

                                    settingsClockPreviewInfo.getClockHandsInfo().setClockHandImageFiles(clockHandPosType, clockHandPosId, clockHandImageFileName);

                                    Log.d(TAG, "SecHandColor - id : "+clockHandPosId+", fileName : "+clockHandImageFileName);
                                }

                                //ClockHandOrder
                                NodeList clockHandOrder_NL = clockHandInfo_Element.getElementsByTagName("ClockHandOrder");
                                int clockHandOrder_Length = clockHandOrder_NL.getLength();
                                for (int j = 0; j < clockHandOrder_Length; j++) {
                                    Element clockHandOrder_Element = (Element) clockHandOrder_NL.item(j);
                                    clockHandPosId = clockHandOrder_Element.getAttribute("id");
                                    clockHandPosLeft = clockHandOrder_Element.getAttribute("order");

                                    // The order attribute is read into clockHandPosLeft, which is
                                    // reused as a holding variable here.
                                    settingsClockPreviewInfo.getClockHandsInfo().addClockHandOrder(clockHandPosId, clockHandPosLeft);
                                    Log.d(TAG, "ClockHandOrder - id : "+clockHandPosId+", order : "+clockHandPosLeft);
                                }
                            }
                        }
                    }

                } else {
                    Log.e(TAG, "No hands!!!");
                }
            } else {
                Log.e(TAG, "No hands!!!");
            }

            settingsClockPreviewInfo.clearDateButtonImgInfo();
            //subtags--isShown
            NodeList dateButtonImgInfo_NL = Settings_Preview_Element.getElementsByTagName("DateButtonImgInfo");
            if (dateButtonImgInfo_NL != null) {
                if (dateButtonImgInfo_NL.getLength() > 0) {

                    Element dateButtonImgInfo_Element = (Element) dateButtonImgInfo_NL.item(0);
                    String isShown = dateButtonImgInfo_Element.getAttribute("isShown");
                    String axis = dateButtonImgInfo_Element.getAttribute("axis");
                    // Only "true" in any letter case counts as shown. An absent attribute or any
                    // other text gives false.
                    settingsClockPreviewInfo.getDateButtonImgInfo().setIsShown("TRUE".equalsIgnoreCase(isShown));
                    // An absent or empty axis is stored as 0. Any other non-numeric text aborts
                    // the parse.
                    if(!axis.isEmpty() && !axis.equals("")) settingsClockPreviewInfo.getDateButtonImgInfo().setAxis(Integer.parseInt(axis));
                    else settingsClockPreviewInfo.getDateButtonImgInfo().setAxis(0);

                    //subtags--backgroundInfo
                    NodeList backgroundInfo_NL = Settings_Preview_Element.getElementsByTagName("BackgroundInfo");
                    if (backgroundInfo_NL != null) {
                        if (backgroundInfo_NL.getLength() > 0) {

                            Element backgroundInfo_Element = (Element) backgroundInfo_NL.item(0);
                            String left = backgroundInfo_Element.getAttribute("left");
                            String top = backgroundInfo_Element.getAttribute("top");
                            // left and top must be integers, or parsing stops here.
                            settingsClockPreviewInfo.getDateButtonImgInfo().setBackgroundInfo(Integer.parseInt(left), Integer.parseInt(top));
                            Log.d(TAG, "backgroundInfo = left : " + left + ", top : " + top);
                        }
                    }

                    //subtags--dateInfo
                    NodeList dateFontImgInfo_NL = Settings_Preview_Element.getElementsByTagName("DateInfo");
                    if (dateFontImgInfo_NL != null) {
                        if (dateFontImgInfo_NL.getLength() > 0) {

                            Element dateFontImgInfo_Element = (Element) dateFontImgInfo_NL.item(0);
                            String left = dateFontImgInfo_Element.getAttribute("left");
                            String top = dateFontImgInfo_Element.getAttribute("top");
                            String widthArea = dateFontImgInfo_Element.getAttribute("width");
                            String heightArea = dateFontImgInfo_Element.getAttribute("height");
                            // All four of left, top, width and height must be integers.
                            settingsClockPreviewInfo.getDateButtonImgInfo().setDateInfo(Integer.parseInt(left), Integer.parseInt(top), Integer.parseInt(widthArea), Integer.parseInt(heightArea));
                            Log.d(TAG, "dateInfo = left : " + left + ", top : " + top + ", widthArea : " + widthArea + ", heightArea : " + heightArea);
                        }
                    }

                    //subtags--dayInfo
                    NodeList dayFontImgInfo_NL = Settings_Preview_Element.getElementsByTagName("DayInfo");
                    if (dayFontImgInfo_NL != null) {
                        if (dayFontImgInfo_NL.getLength() > 0) {

                            Element dayFontImgInfo_Element = (Element) dayFontImgInfo_NL.item(0);
                            String left = dayFontImgInfo_Element.getAttribute("left");
                            String top = dayFontImgInfo_Element.getAttribute("top");
                            settingsClockPreviewInfo.getDateButtonImgInfo().setDayInfo(Integer.parseInt(left), Integer.parseInt(top));
                            Log.d(TAG, "dayInfo = left : " + left + ", top : " + top);
                        }
                    }

                    //subtags-- numberImage
                    NodeList numberImage_NL = Settings_Preview_Element.getElementsByTagName("NumberImage");
                    if (numberImage_NL != null) {
                        int numberImageLength = numberImage_NL.getLength();
                        for (int i = 0; i < numberImageLength; i++) {
                            Element numberImage_Element = (Element) numberImage_NL.item(i);
                            String numberId = numberImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = numberImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "number images = numberId : " + numberId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDateButtonImgInfo().addNumberImage(numberId, id, fileName);
                            }
                        }
                    }

                    //subtags--dayImage
                    NodeList dayImage_NL = Settings_Preview_Element.getElementsByTagName("DayImage");
                    if (dayImage_NL != null) {
                        int dayImageLength = dayImage_NL.getLength();
                        for (int i = 0; i < dayImageLength; i++) {
                            Element dayImage_Element = (Element) dayImage_NL.item(i);
                            String dayId = dayImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = dayImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "day images = dayId : " + dayId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDateButtonImgInfo().addDayImage(dayId, id, fileName);
                            }
                        }
                    }

                    //subtags--monthImage
                    NodeList monthImage_NL = Settings_Preview_Element.getElementsByTagName("MonthImage");
                    if (monthImage_NL != null) {
                        int monthImageLength = monthImage_NL.getLength();
                        for (int i = 0; i < monthImageLength; i++) {
                            Element monthImage_Element = (Element) monthImage_NL.item(i);
                            String monthId = monthImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = monthImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "month images = monthId : " + monthId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDateButtonImgInfo().addMonthImage(monthId, id, fileName);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "No Date button Info!!");
                }
            } else {
                Log.e(TAG, "No Date button Info!!");
            }


            settingsClockPreviewInfo.clearFontInfo();
            String fontStyleNum = ((Element) Settings_Preview_Element).getAttribute("selected_font");
            // A non-empty selected_font requires a Font element under Preview. Without one, the
            // lookup on the next lines throws and parsing stops here.
            if( fontStyleNum!=null && !fontStyleNum.isEmpty() ) {
                settingsClockPreviewInfo.getFontInfo().setSelectedFontStyleNum(fontStyleNum);

                Settings_Font_Element = (Element) Settings_Preview_Element.getElementsByTagName("Font").item(0);
                Settings_Font_Style_NL = Settings_Font_Element.getElementsByTagName("Style");
                int fontItemLength = Settings_Font_Style_NL.getLength();
                Log.d(TAG, "fontItemLength : "+fontItemLength);
                for (int i = 0; i < fontItemLength; i++) {
                    settingsClockPreviewInfo.getFontInfo().getFontStyleList().add(Settings_Font_Style_NL.item(i).getTextContent());
                    Log.d(TAG, "Settings_Font_Style_NL.item("+i+").getTextContent() : "+Settings_Font_Style_NL.item(i).getTextContent());
                }
                // Only the first Color at any depth under Font is used. Without one, the font
                // color is left as set by clearFontInfo.
                Element Settings_Font_Color_Element = (Element) Settings_Font_Element.getElementsByTagName("Color").item(0);
                if((Settings_Font_Color_Element!=null)){
                    settingsClockPreviewInfo.getFontInfo().getColor().setColor(Settings_Font_Color_Element.getAttribute("r"),
                            Settings_Font_Color_Element.getAttribute("g"),
                            Settings_Font_Color_Element.getAttribute("b"),
                            Settings_Font_Color_Element.getAttribute("a"));
                }
            }
            else {
                Log.e(TAG, "No font!!!");
            }

            settingsClockPreviewInfo.clearDigitalClockPreviewInfo();
            //subtags-- timeZoneSet
            NodeList timeZoneSet_NL = Settings_Preview_Element.getElementsByTagName("TimeZoneSet");
            if (timeZoneSet_NL != null) {
                if (timeZoneSet_NL.getLength() > 0) {
                    Log.d(TAG, "TimeZoneSet Node!!!");
                    // Only the first TimeZoneSet is used. Its TimeZone entries are matched at any
                    // depth below it.
                    Element timeZoneSet_Element = (Element) timeZoneSet_NL.item(0);
                    interval = timeZoneSet_Element.getAttribute("interval");
                    // Unlike the ClockHands interval, there is no default here. An absent or empty
                    // interval attribute makes parseInt throw and stops parsing at the time zone
                    // section.
                    settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeZoneSet().setInterval(Integer.parseInt(interval));

                    NodeList timeZone_NL = timeZoneSet_Element.getElementsByTagName("TimeZone");
                    int timeZone_NL_Length = timeZone_NL.getLength();
                    for (int i = 0; i < timeZone_NL_Length; i++) {
                        Element timeZone_Element = (Element) timeZone_NL.item(i);
                        String timeZone_id = timeZone_Element.getAttribute("id");
                        String startHour = timeZone_Element.getAttribute("startHour");
                        String endHour = timeZone_Element.getAttribute("endHour");
                        String selectedTimeZoneInfo = timeZone_Element.getAttribute("selected_time_zone_info");
                        TimeZone timeZoneObject = new TimeZone(timeZone_id, startHour, endHour, selectedTimeZoneInfo);

                        //subtags--timeZoneInfo
                        NodeList timeZoneInfo_NL = timeZone_Element.getElementsByTagName("TimeZoneInfo");
                        int timeZoneInfo_NL_Length = timeZoneInfo_NL.getLength();
                        for (int j = 0; j < timeZoneInfo_NL_Length; j++) {
                            Element timeZoneInfo_Element = (Element) timeZoneInfo_NL.item(j);
                            String timeZoneInfo_id = timeZoneInfo_Element.getAttribute("id");
                            TimeZoneInfo timeZoneInfoObject = new TimeZoneInfo(timeZoneInfo_id);

                            //subtags-- image file
                            NodeList imageFileName_NL = timeZoneInfo_Element.getElementsByTagName("ImageFileName");
                            int imageFileName_NL_Length = imageFileName_NL.getLength();
                            for (int k = 0; k < imageFileName_NL_Length; k++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(k);
                                String fileName = imageFileName_Element.getTextContent();
                                // setImageFileName is called once for each ImageFileName under
                                // this TimeZoneInfo.
                                timeZoneInfoObject.setImageFileName(fileName);
                            }

                            //subtags-- color
                            NodeList color_NL = timeZoneInfo_Element.getElementsByTagName("Color");
                            int color_NL_length = color_NL.getLength();
                            for (int k = 0; k < color_NL_length; k++) {
                                Element color_Element = (Element) color_NL.item(k);
                                String colorId = color_Element.getAttribute("id");
                                String opacity = color_Element.getAttribute("opacity");
                                String color_r = color_Element.getAttribute("r");
                                String color_g = color_Element.getAttribute("g");
                                String color_b = color_Element.getAttribute("b");
                                String color_a = color_Element.getAttribute("a");

                                // opacity must be an integer, or parsing stops inside this time
                                // zone.
                                timeZoneInfoObject.addColorSet(colorId, Integer.parseInt(opacity), color_r, color_g, color_b, color_a);
                            }
                            timeZoneObject.addTimeZoneInfoList(timeZoneInfoObject);
                        }
                        settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeZoneSet().addTimeZone(timeZoneObject);
                    }
                } else {
                    Log.e(TAG, "Time Zone is not supported.");
                }
            } else {
                Log.e(TAG, "Time Zone is not supported.");
            }

            //subtags-- timeImages
            NodeList timeImages_NL = Settings_Preview_Element.getElementsByTagName("TimeImages");
            if (timeImages_NL != null) {
                if (timeImages_NL.getLength() > 0) {
                    Log.d(TAG, "TimeImages Node!!!");
                    // Only the first TimeImages element is read. Its sub-sections are searched
                    // within it, except DayImage.
                    Element timeImages_Element = (Element) timeImages_NL.item(0);

                    //subtags--timeImageInfo
                    NodeList timeImageInfo_NL = timeImages_Element.getElementsByTagName("TimeImageInfo");
                    int timeImageInfo_NLLength = timeImageInfo_NL.getLength();
                    for (int i = 0; i < timeImageInfo_NLLength; i++) {
                        Element timeImageInfo_Element = (Element) timeImageInfo_NL.item(i);
                        String type = timeImageInfo_Element.getAttribute("type");
                        String imageId = timeImageInfo_Element.getAttribute("imageId");
                        TimeImageInfo timeImageInfo = new TimeImageInfo(type, imageId);

                        //subtags--digitInfo
                        NodeList digitInfo_NL = timeImageInfo_Element.getElementsByTagName("DigitInfo");
                        int digitInfo_NLLength = digitInfo_NL.getLength();
                        for (int j = 0; j < digitInfo_NLLength; j++) {
                            Element digitInfo_Element = (Element) digitInfo_NL.item(j);
                            String id = digitInfo_Element.getAttribute("id");
                            String left = digitInfo_Element.getAttribute("left");
                            String top = digitInfo_Element.getAttribute("top");
                            // id, left and top must all be integers.
                            timeImageInfo.setDigitInfo(Integer.parseInt(id), Integer.parseInt(left), Integer.parseInt(top));
                        }
                        settingsClockPreviewInfo.getDigitalClockPreviewInfo().addTimeImageInfo(timeImageInfo);

                    }

                    //subtags-- numberImage
                    NodeList numberImage_NL = timeImages_Element.getElementsByTagName("NumberImage");
                    if (numberImage_NL != null) {
                        Log.d(TAG, "NumberImages Node!!!");
                        int numberImageLength = numberImage_NL.getLength();
                        for (int i = 0; i < numberImageLength; i++) {
                            Element numberImage_Element = (Element) numberImage_NL.item(i);
                            String numberId = numberImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = numberImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "number images = numberId : " + numberId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().addNumberImage(numberId, id, fileName);
                            }
                        }
                    }

                    //subtags-- TimeNotationImages
                    NodeList timeNotationImages_NL = timeImages_Element.getElementsByTagName("TimeNotationImages");
                    if (timeNotationImages_NL != null) {
                        if (timeNotationImages_NL.getLength() > 0) {
                            Log.d(TAG, "TimeNotationImages Node!!!");
                            // Only the first TimeNotationImages element is used. Positions and
                            // image files are both taken from below it.
                            Element timeNotationImages_Element = (Element) timeNotationImages_NL.item(0);

                            //subtags-- TimeNotationPos
                            NodeList timeNotationPos_NL = timeNotationImages_Element.getElementsByTagName("TimeNotationPos");
                            int timeNotationPosLength = timeNotationPos_NL.getLength();
                            for (int i = 0; i < timeNotationPosLength; i++) {
                                Element timeNotationPos_Element = (Element) timeNotationPos_NL.item(i);
                                String language = timeNotationPos_Element.getAttribute("language");
                                String left = timeNotationPos_Element.getAttribute("left");
                                String top = timeNotationPos_Element.getAttribute("top");
                                Log.d(TAG, "time notation pos = language : " + language);
                                // left and top must be integers. The language value is passed
                                // through unchanged.
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().addTimeNotationPos(language, Integer.parseInt(left), Integer.parseInt(top));
                            }

                            //subtags-- TimeNotation file
                            NodeList imagefileName_NL = timeNotationImages_Element.getElementsByTagName("ImageFileName");
                            int imagefileName_NLLength = imagefileName_NL.getLength();
                            for (int i = 0; i < imagefileName_NLLength; i++) {
                                Element imagefileName_Element = (Element) imagefileName_NL.item(i);
                                String id = imagefileName_Element.getAttribute("id");
                                String fileName = imagefileName_Element.getTextContent();
                                Log.d(TAG, "time notation image = id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeNotation().setImageFileName(id, fileName);
                            }
                        }
                    }

                    //subtags-- TimeMarkImages
                    NodeList timeMarkImages_NL = timeImages_Element.getElementsByTagName("TimeMarkImages");
                    if (timeMarkImages_NL != null) {
                        if (timeMarkImages_NL.getLength() > 0) {
                            Log.d(TAG, "TimeMarkImages Node!!!");
                            // Only the first TimeMarkImages element is used. The left and top
                            // attributes of each TimeMarkInfo are logged but not stored.
                            Element timeMarkImages_Element = (Element) timeMarkImages_NL.item(0);

                            //subtags--timeMarkInfo
                            NodeList timeMarkInfo_NL = timeMarkImages_Element.getElementsByTagName("TimeMarkInfo");
                            int timeMarkInfo_NLLength = timeMarkInfo_NL.getLength();
                            for (int i = 0; i < timeMarkInfo_NLLength; i++) {
                                Element timeMarkInfo_Element = (Element) timeMarkInfo_NL.item(i);
                                String type = timeMarkInfo_Element.getAttribute("type");
                                String imageId = timeMarkInfo_Element.getAttribute("imageId");
                                String left = timeMarkInfo_Element.getAttribute("left");
                                String top = timeMarkInfo_Element.getAttribute("top");
                                Log.d(TAG, "time mark info = type : " + type + ", imageId : " + imageId + ", left : " + left + ", top : " + top);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().addComponentImageInfo(type, imageId);
                            }

                            //subtags-- time mark file
                            NodeList imagefileName_NL = timeMarkImages_Element.getElementsByTagName("ImageFileName");
                            int imagefileName_NLLength = imagefileName_NL.getLength();
                            for (int i = 0; i < imagefileName_NLLength; i++) {
                                Element imagefileName_Element = (Element) imagefileName_NL.item(i);
                                String id = imagefileName_Element.getAttribute("id");
                                String fileName = imagefileName_Element.getTextContent();
                                Log.d(TAG, "time mark image = id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().getTimeMark().addImageFile(id, fileName);
                            }
                        }
                    }

                    //subtags--dayImage
                    NodeList dayImage_NL = Settings_Preview_Element.getElementsByTagName("DayImage");
                    if (dayImage_NL != null) {
                        int dayImageLength = dayImage_NL.getLength();
                        for (int i = 0; i < dayImageLength; i++) {
                            Element dayImage_Element = (Element) dayImage_NL.item(i);
                            String dayId = dayImage_Element.getAttribute("id");

                            NodeList imageFileName_NL = dayImage_Element.getElementsByTagName("ImageFileName");
                            int imageFileNameLength = imageFileName_NL.getLength();
                            for (int j = 0; j < imageFileNameLength; j++) {
                                Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                                String id = imageFileName_Element.getAttribute("id");
                                String fileName = imageFileName_Element.getTextContent();
                                Log.d(TAG, "day images = dayId : " + dayId + ", id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getDigitalClockPreviewInfo().addDayImage(dayId, id, fileName);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "No TimeImages!!");
                }
            } else {
                Log.e(TAG, "No TimeImages!!");
            }

            settingsClockPreviewInfo.clearComplicationImages();
            NodeList complicationImages_NL = Settings_Preview_Element.getElementsByTagName("ComplicationImages");
            if (complicationImages_NL != null) {
                if (complicationImages_NL.getLength() > 0) {
                    Log.d(TAG, "ComplicationImages Node!!!");
                    // Only the first ComplicationImages element is used. location is stored as
                    // read, including when it is empty.
                    Element complicationImages_Element = (Element) complicationImages_NL.item(0);

                    String location = complicationImages_Element.getAttribute("location");
                    String extract = complicationImages_Element.getAttribute("extract");
                    Log.d(TAG, "location : " + location + ", extract : " + extract);
                    settingsClockPreviewInfo.getComplicationImages().setLocation(location);
                    // A non-empty extract attribute turns extraction on and supplies the postfix
                    // to strip. An absent or empty one turns it off with an empty postfix.
                    if (extract != null && !extract.isEmpty()) {
                        settingsClockPreviewInfo.getComplicationImages().setExtract(true, extract);
                    } else {
                        settingsClockPreviewInfo.getComplicationImages().setExtract(false, "");
                    }

                    //ComplicationPos
                    NodeList complicationPos_NL = complicationImages_Element.getElementsByTagName("ComplicationPos");
                    int complicationPos_NLLength = complicationPos_NL.getLength();
                    for (int i = 0; i < complicationPos_NLLength; i++) {
                        Element complicationPos_Element = (Element) complicationPos_NL.item(i);
                        String screenId = complicationPos_Element.getAttribute("screenId");
                        String left = complicationPos_Element.getAttribute("left");
                        String top = complicationPos_Element.getAttribute("top");
                        Log.d(TAG, "complication pos = screenId : " + screenId + ", left : " + left + ", top : " + top);
                        // left and top must be integers, or parsing stops here. They are stored
                        // per screenId.
                        settingsClockPreviewInfo.getComplicationImages().addComplicationPos(screenId, Integer.parseInt(left), Integer.parseInt(top));
                    }

                    NodeList complicationImage_NL = complicationImages_Element.getElementsByTagName("ComplicationImage");
                    String complicationId, id, fileName, color, top, left, addPostFix;

                    int complicationImagesLength = complicationImage_NL.getLength();
                    for (int i = 0; i < complicationImagesLength; i++) {
                        Element complicationImage_Element = (Element) complicationImage_NL.item(i);
                        complicationId = complicationImage_Element.getAttribute("id");
                        left = complicationImage_Element.getAttribute("left");
                        top = complicationImage_Element.getAttribute("top");
                        addPostFix = complicationImage_Element.getAttribute("add");
                        // setLeft and setTop take no complication id. An absent or empty attribute
                        // sets 0 rather than keeping an earlier value.
                        if (left != null && !left.isEmpty()) {
                            settingsClockPreviewInfo.getComplicationImages().setLeft(Integer.parseInt(left));
                        } else {
                            settingsClockPreviewInfo.getComplicationImages().setLeft(0);
                        }
                        if (top != null && !top.isEmpty()) {
                            settingsClockPreviewInfo.getComplicationImages().setTop(Integer.parseInt(top));
                        } else {
                            settingsClockPreviewInfo.getComplicationImages().setTop(0);
                        }

                        NodeList imageFileName_NL = complicationImage_Element.getElementsByTagName("ImageFileName");
                        int imageFileNameLength = imageFileName_NL.getLength();
                        for (int j = 0; j < imageFileNameLength; j++) {
                            Element imageFileName_Element = (Element) imageFileName_NL.item(j);
                            id = imageFileName_Element.getAttribute("id");
                            fileName = imageFileName_Element.getTextContent();
                            color = imageFileName_Element.getAttribute("color");
                            // An absent or empty color attribute is stored as "no", so
                            // addComplicationImage never receives an empty color.
                            if(color==null || color.isEmpty()) color = "no";
                            Log.d(TAG, "complication images = complicationId : " + complicationId + ", id : " + id + ", fileName : " + fileName + ", addPostFix : " + addPostFix + ", color : " + color);
                            settingsClockPreviewInfo.getComplicationImages().addComplicationImage(complicationId, id, fileName, color);

                            // Runs once per ImageFileName with the same value each time. A
                            // ComplicationImage that has no ImageFileName children never gets
                            // setAddPostFix called for its id.
                            if (addPostFix != null && !addPostFix.isEmpty()) {
                                settingsClockPreviewInfo.getComplicationImages().setAddPostFix(complicationId, true, addPostFix);
                            } else {
                                settingsClockPreviewInfo.getComplicationImages().setAddPostFix(complicationId, false, "");
                            }

                            // Depends on setExtract having run for this ComplicationImages element
                            // above, so the extract state and postfix are known before any image
                            // is handled.
                            if (settingsClockPreviewInfo.getComplicationImages().getExtractState()) {
                                String extractId = id;
                                // removePostFix can return null. In that case no extract image is
                                // recorded, though the log line still runs and prints null.
                                String extractImageFileName = ClockUtils.removePostFix(fileName, settingsClockPreviewInfo.getComplicationImages().getExtractPostFix());
                                if (extractImageFileName != null)
                                    settingsClockPreviewInfo.getComplicationImages().addExtractComplicationImage(complicationId, extractId, extractImageFileName);
                                Log.d(TAG, "extract complication images = complicationId : " + complicationId + ", id : " + extractId + ", extractImageFileName : " + extractImageFileName);
                            }
                        }

                        NodeList complicationInfo_NL = complicationImage_Element.getElementsByTagName("ComplicationInfo");
                        if (complicationInfo_NL != null) {
                            if (complicationInfo_NL.getLength() > 0) {
                                Element complicationInfo_Element = (Element) complicationInfo_NL.item(0);
                                String scale = complicationInfo_Element.getAttribute("scale");
                                String axis = complicationInfo_Element.getAttribute("axis");
                                String type = complicationInfo_Element.getAttribute("type");
                                Log.d(TAG, "scale : " + scale + ", axis : " + axis + ", type : " + type);
                                // Each of scale, axis and type is applied only when present and
                                // non-empty. An absent attribute leaves that property as it was
                                // for this complication id. scale must parse as a double and axis
                                // as an int.
                                if (scale != null && !scale.isEmpty()) {
                                    settingsClockPreviewInfo.getComplicationImages().setScale(complicationId, Double.parseDouble(scale));
                                }
                                if (axis != null && !axis.isEmpty()) {
                                    settingsClockPreviewInfo.getComplicationImages().setAxis(complicationId, Integer.parseInt(axis));
                                }
                                if (type != null && !type.isEmpty()) {
                                    settingsClockPreviewInfo.getComplicationImages().setType(complicationId, type);
                                }
                            }
                        }


                    }

                    //subtags-- ComplicationBar
                    NodeList complicationbarImages_NL = complicationImages_Element.getElementsByTagName("ComplicationBarImages");
                    if (complicationbarImages_NL != null) {
                        if (complicationbarImages_NL.getLength() > 0) {
                            Log.d(TAG, "ComplicationBarImages Node!!!");
                            // Only the first ComplicationBarImages element is used. Each
                            // ComplicationBarInfo stores just screenId and imageId.
                            Element complicationBarImages_Element = (Element) complicationbarImages_NL.item(0);

                            //subtags-- ComplicationBarInfo
                            NodeList complicationBarInfo_NL = complicationBarImages_Element.getElementsByTagName("ComplicationBarInfo");
                            int complicationBarInfo_NLLength = complicationBarInfo_NL.getLength();
                            for (int i = 0; i < complicationBarInfo_NLLength; i++) {
                                Element complicationBarInfo_Element = (Element) complicationBarInfo_NL.item(i);
                                String screenId = complicationBarInfo_Element.getAttribute("screenId");
                                String imageId = complicationBarInfo_Element.getAttribute("imageId");
                                left = complicationBarInfo_Element.getAttribute("left");
                                top = complicationBarInfo_Element.getAttribute("top");
                                Log.d(TAG, "complication bar info = screenId : " + screenId + ", imageId : " + imageId + ", left : " + left + ", top : " + top);
                                settingsClockPreviewInfo.getComplicationImages().getComplicationBar().addComponentImageInfo(screenId, imageId);
                            }

                            //subtags-- ComplicationBar file
                            NodeList imagefileName_NL = complicationBarImages_Element.getElementsByTagName("ImageFileName");
                            int imagefileName_NLLength = imagefileName_NL.getLength();
                            for (int i = 0; i < imagefileName_NLLength; i++) {
                                Element imagefileName_Element = (Element) imagefileName_NL.item(i);
                                id = imagefileName_Element.getAttribute("id");
                                fileName = imagefileName_Element.getTextContent();
                                Log.d(TAG, "complication bar image = id : " + id + ", fileName : " + fileName);
                                settingsClockPreviewInfo.getComplicationImages().getComplicationBar().addImageFile(id, fileName);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "No complication images!!");
                }
            } else {
                Log.e(TAG, "No complication images!!");
            }


            settingsClockPreviewInfo.clearColorTable();
            String selected_color_table = Settings_Preview_Element.getAttribute("selected_color_table");
            if( selected_color_table!=null && !selected_color_table.isEmpty() ) {
                // selected_color_table must be an integer. An absent or empty attribute skips the
                // whole color table and only logs an error.
                settingsClockPreviewInfo.getColorTable().setSelectedColorTableId(Integer.parseInt(selected_color_table));
                Log.d(TAG, "selected_color_table : "+selected_color_table);

                NodeList colorTable_NL = Settings_Preview_Element.getElementsByTagName("ColorTable");
                if (colorTable_NL != null) {
                    if(colorTable_NL.getLength() > 0) {

                        Log.d(TAG, "colorFont:colorTable Node!!!");

                        Element colorTable_Element = (Element) colorTable_NL.item(0);
                        String type = colorTable_Element.getAttribute("type");
                        settingsClockPreviewInfo.getColorTable().setType(type);

                        //subtags--colorTable
                        NodeList color_NL = colorTable_Element.getElementsByTagName("Color");
                        String colorId, color_r, color_g, color_b, color_a;
                        int color_NL_length = color_NL.getLength();
                        for (int i = 0; i < color_NL_length; i++) {
                            Element color_Element = (Element) color_NL.item(i);
                            colorId = color_Element.getTextContent();

                            color_r = color_Element.getAttribute("r");
                            color_g = color_Element.getAttribute("g");
                            color_b = color_Element.getAttribute("b");
                            color_a = color_Element.getAttribute("a");
                            // The table index is 1-based and follows document order: the third
                            // Color gets index 3. The Color's text content is used as its color
                            // id.
                            settingsClockPreviewInfo.getColorTable().addColorTable((i+1), colorId, color_r, color_g, color_b, color_a);
                        }
                    }
                }
            }
            else {
                Log.e(TAG, "No Textimage color!!!");
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the file stream is closed even when parsing
            // stops early.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "PreviewTagParsing_SettingsFile() - END");
    }
}
