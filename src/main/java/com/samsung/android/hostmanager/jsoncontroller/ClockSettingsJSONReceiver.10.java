package com.samsung.android.hostmanager.jsoncontroller;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.utils.ClockUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns the clock settings chosen for a watch into a per-package result XML file.
 */
public class ClockSettingsJSONReceiver extends JSONReceiver2 {

    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

    /**
     * Builds an "Application" document from the app info, the preview state and the setting items,
     * then writes it as indented UTF-8 XML to pkgName_result.xml for the device. All three inputs
     * must be non-null. Parser, transformer and missing-file errors are only printed, while
     * runtime exceptions from the data propagate to the caller.
     */
    private void makeResultXML(ArrayList<SettingsItemInfo> settingsItemInfoList, SettingsClockPreviewInfo settingsClockPreviewInfo,
                               String pkgName, SettingsAppInfo settingsAppInfo, String deviceID) {
        Log.d(TAG, "makeResultXML() pkgName = " + pkgName);
        String packageName;
        String displayName;
        Element packageNameInfo;
        Element displayNameInfo;
        Element Preview;
        Element ClockType;
        Element Result;

        DocumentBuilderFactory docFactory;
        DocumentBuilder docBuilder;
        Document doc;

        FileOutputStream fos = null;

        Element rootElement;
        Element Backgrounds = null;

        try {
            docFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();

            packageName = settingsAppInfo.getPackageName();
            displayName = settingsAppInfo.getDisplayName();
            String selectedClockType = settingsClockPreviewInfo.getSelectedClockType();

            rootElement = doc.createElement("Application");
            doc.appendChild(rootElement);
            rootElement.setAttribute("type", settingsAppInfo.getType());

            packageNameInfo = doc.createElement("PackageName");
            packageNameInfo.setTextContent(packageName);
            rootElement.appendChild(packageNameInfo);

            displayNameInfo = doc.createElement("DisplayName");
            displayNameInfo.setTextContent(displayName);
            rootElement.appendChild(displayNameInfo);

            Preview = doc.createElement("Preview");
            rootElement.appendChild(Preview);

            ClockType = doc.createElement("ClockType");
            ClockType.setTextContent(selectedClockType);
            Preview.appendChild(ClockType);

            Backgrounds = doc.createElement("Backgrounds");
            Preview.appendChild(Backgrounds);

            // A null clock type throws NullPointerException at this switch. It is not among the
            // caught exceptions, so it leaves the method.
            switch(selectedClockType) {
                case "com.samsung.watch-face-editor-digital-large":
                case "com.samsung.watchface-solis-u6":
                case "com.samsung.watchface-pop-u6":
                    Log.i(TAG, "selectedClockType : Large watchface");
                    Element Color = doc.createElement("Color");
                    Color.setAttribute("r", settingsClockPreviewInfo.getBGInfo().getColor().getR());
                    Color.setAttribute("g", settingsClockPreviewInfo.getBGInfo().getColor().getG());
                    Color.setAttribute("b", settingsClockPreviewInfo.getBGInfo().getColor().getB());
                    Color.setAttribute("a", settingsClockPreviewInfo.getBGInfo().getColor().getA());
                    Backgrounds.appendChild(Color);
                    break;
                case "com.samsung.watch-face-editor-analog-luxury":
                case "com.samsung.watch-face-editor-simple-a":
                case "com.samsung.watch-face-editor-special":
                    Log.i(TAG, "selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_ANALOG_LUXURY) " +
                            "||selectedClockType.contains(WatchfacesConstant.CLOCK_PACKAGE_NAME_SIMPLE_A) " +
                            "||selectedClockType.contains(WatchfacesConstant.CLOCK_PACKAGE_NAME_SPECIAL_EDITION)");
                    // A clock_hand setting item appends its own ClockHands below, so these types
                    // can carry two.
                    Element clockHandsInfo = doc.createElement("ClockHands");
                    clockHandsInfo.setTextContent(settingsClockPreviewInfo.getClockHandsInfo().getSelectedGroup());
                    Preview.appendChild(clockHandsInfo);
                    break;
            }

            // This is independent of the switch above, so a large watch face whose background is a
            // colour gets two identical Color elements under Backgrounds.
            if(settingsClockPreviewInfo.getBGInfo().isBGColor()) {
                Element ColorBgInfo = doc.createElement("Color");
                ColorBgInfo.setAttribute("r", settingsClockPreviewInfo.getBGInfo().getColor().getR());
                ColorBgInfo.setAttribute("g", settingsClockPreviewInfo.getBGInfo().getColor().getG());
                ColorBgInfo.setAttribute("b", settingsClockPreviewInfo.getBGInfo().getColor().getB());
                ColorBgInfo.setAttribute("a", settingsClockPreviewInfo.getBGInfo().getColor().getA());
                Backgrounds.appendChild(ColorBgInfo);
            }

            // This uses contains rather than equals, so any clock type containing this name takes
            // the branch. The first selected background picks the calendar complication. A
            // background not listed still appends a Complication with no text, and an empty
            // background list throws IndexOutOfBoundsException out of the method.
            if(selectedClockType.contains("com.samsung.watch-face-editor-special")) {
                Element complication = doc.createElement("Complication");
                if("Special/premium_01_bg_01.png".equalsIgnoreCase((String) settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_01");
                } else if("Special/premium_01_bg_02.png".equalsIgnoreCase((String) settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_02");
                } else if("Special/premium_02_bg_01.png".equalsIgnoreCase((String) settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_03");
                } else if("Special/premium_02_bg_02.png".equalsIgnoreCase((String) settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0))) {
                    complication.setTextContent("special_calendar_04");
                }

                complication.setAttribute("location", "center");
                Preview.appendChild(complication);
            }

            Result = doc.createElement("Result");
            rootElement.appendChild(Result);

            // The size is read once, so the list must not change while the loop runs.
            int size = settingsItemInfoList.size();

            for(int position = 0; position < size; position++) {
                String setting_type = settingsItemInfoList.get(position).getSettingType();

                SettingsItemInfo settingsItemInfo = settingsItemInfoList.get(position);

                Element Item = doc.createElement("Item");

                // listbox items are appended later, unless an Item with the same id already exists
                if(setting_type.equals("listbox")) {

                } else {
                    Result.appendChild(Item);
                }

                // The id must be set before the listbox branch below, because that branch finds an
                // earlier Item by comparing against this attribute.
                Item.setAttribute("id", settingsItemInfo.getID());
                Item.setAttribute("title_type", settingsItemInfo.getTitleType());
                Item.setAttribute("setting_type", settingsItemInfo.getSettingType());

                if(setting_type.equals("checkbox")) {
                    Element CheckBox = doc.createElement("CheckBox");

                    String sCheckBoxId = settingsItemInfo.getCheckBox().getId();
                    String sCheckBoxChecked =  settingsItemInfo.getCheckBox().getChecked();

                    // The id attribute is written only when present, while checked is always
                    // written.
                    if(sCheckBoxId != null)
                        CheckBox.setAttribute("id", sCheckBoxId);
                    CheckBox.setAttribute("checked", sCheckBoxChecked);

                    Item.appendChild(CheckBox);
                } else if(setting_type.equals("switch")) {
                    Element SwitchButton = doc.createElement("SwitchButton");
                    String sSwitchBtnId = settingsItemInfo.getSwitchBtn().getId();
                    String sSwitchBtnCheched = settingsItemInfo.getSwitchBtn().getSwitchChecked();

                    if(sSwitchBtnId != null)
                        SwitchButton.setAttribute("id", sSwitchBtnId);

                    SwitchButton.setAttribute("switch_checked", sSwitchBtnCheched);

                    Item.appendChild(SwitchButton);

                    Element option;
                    // Every switch item other than show_date is written to Preview as TickSound,
                    // whatever its id.
                    if(settingsItemInfo.getID().equals("show_date"))
                        option = doc.createElement("ShowDate");
                    else
                        option = doc.createElement("TickSound");

                    option.setTextContent(sSwitchBtnCheched);

                    Preview.appendChild(option);

                } else if(setting_type.equals("inputbox")) {
                    // Null and empty subtitles are both skipped.
                    if(settingsItemInfo.getSubTitle() != null &&  settingsItemInfo.getSubTitle().length() > 0) {
                        Element SubTitle = doc.createElement("SubTitle");
                        SubTitle.setTextContent(settingsItemInfo.getSubTitle()); //Item에 SubTitle가 있음.
                        Item.appendChild(SubTitle);
                    }

                } else if(setting_type.equals("listbox")) {

                    // The search covers only Items already attached to the document. The new
                    // listbox Item is still detached, so it can never match itself, and only the
                    // first match is used.
                    NodeList itemList = doc.getElementsByTagName("Item");
                    boolean flag = false;

                    for(int i=0; i < itemList.getLength(); i++) {
                        Element element = (Element) itemList.item(i);
                        if(Item.getAttribute("id").equals(element.getAttribute("id")) && !flag) {
                            flag = true;
                            // From here on the earlier Item receives the DisplayInformation, and
                            // the title_type and setting_type just set on the new Item are dropped
                            // with it. Two listbox entries with id "x" thus yield one Item holding
                            // two DisplayInformation children.
                            Item = element;
                            break;
                        }
                    }

                    SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfo.getAppsClockListItem();

                    if(settingsItemAppsClockListItem != null) {
                        Element DisplayInformation = doc.createElement("DisplayInformation");
                        DisplayInformation.setAttribute("id", settingsItemAppsClockListItem.getID());
                        DisplayInformation.setAttribute("location", settingsItemAppsClockListItem.getLocation());

                        Element AppsClockPackageNameInfo = doc.createElement("PackageName");
                        AppsClockPackageNameInfo.setTextContent(settingsItemAppsClockListItem.getPackageName());

                        Log.d(TAG, "settingsItemAppsClockListItem.getPackageName() : " + settingsItemAppsClockListItem.getPackageName());

                        DisplayInformation.appendChild(AppsClockPackageNameInfo);

                        Element AppsClockDisplayNameInfo = doc.createElement("DisplayName");
                        AppsClockDisplayNameInfo.setTextContent(settingsItemAppsClockListItem.getDisplayName());

                        Log.d(TAG, "settingsItemAppsClockListItem.getDisplayName() : " + settingsItemAppsClockListItem.getDisplayName());

                        DisplayInformation.appendChild(AppsClockDisplayNameInfo);
                        Item.appendChild(DisplayInformation);
                        // A listbox Item is attached only when no Item with its id existed and its
                        // AppsClockListItem is non-null. With a null list item, the entry leaves
                        // nothing in Result or Preview.
                        if(!flag)
                            Result.appendChild(Item);

                        // Every listbox entry with a list item also puts a Complication into
                        // Preview, keyed by its location, even when its Item was merged into an
                        // earlier one.
                        Element complication = doc.createElement("Complication");

                        String complicationID = settingsItemAppsClockListItem.getID();
                        String complicationName = settingsItemAppsClockListItem.getPackageName();
                        String complicationLocation = settingsItemAppsClockListItem.getLocation();

                        complication.setTextContent(complicationID);
                        complication.setAttribute("location", complicationLocation);
                        Preview.appendChild(complication);

                        Complication currentComplication = settingsClockPreviewInfo.getCurrentComplication(complicationLocation);

                        // A Shortcut child is added only for the shortcut package, and only when
                        // the preview already holds a complication for that location.
                        if(currentComplication != null && complicationName.equals("com.samsung.shortcut")) {
                            Element Shortcut = doc.createElement("Shortcut");
                            Element PkgId = doc.createElement("PkgId");
                            PkgId.setTextContent(currentComplication.getShortcutAppClassName());
                            Shortcut.appendChild(PkgId);
                            complication.appendChild(Shortcut);
                        }

                    }
                } else if(setting_type.equals("background")) {
                    Element Background = doc.createElement("Background");

                    // Only the first selected background is used; an empty list throws
                    // IndexOutOfBoundsException out of the method.
                    String imagefile_name = (String) settingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0);
                    if(settingsClockPreviewInfo.getBGInfo().isChangeableImageFileName()) {
                        // ".png" is appended to whatever removeBackgroundPostFix returns.
                        imagefile_name = ClockUtils.removeBackgroundPostFix(imagefile_name) + ".png";
                    }
                    Background.setTextContent(imagefile_name);
                    Backgrounds.appendChild(Background);

                    if(selectedClockType.equals("com.samsung.watch-face-editor-digital-my-photo")
                            ||selectedClockType.equals("com.samsung.watch-face-editor-digital-photo")
                            ||settingsClockPreviewInfo.getBGInfo().isPhotoGroup()) {
                        Log.i(TAG, "selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_DIGITAL_MYPHOTO) " +
                                "||selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_DIGITAL_PHOTO) " +
                                "||settingsClockPreviewInfo.getBGInfo().isPhotoGroup()");
                        Element GalleryImages = doc.createElement("GalleryImages");
                        ArrayList<String> croppedList =  settingsClockPreviewInfo.getBGInfo().getCroppedBGList();

                        // A null cropped list adds no GalleryImages, while an empty one adds an
                        // empty GalleryImages element.
                        if(croppedList != null) {
                            Iterator<String> iterator = croppedList.iterator();
                            while(iterator.hasNext()){
                                Element GalleryImages_item = doc.createElement("GalleryImage");
                                GalleryImages_item.setTextContent(iterator.next());
                                GalleryImages.appendChild(GalleryImages_item);
                            }
                            Backgrounds.appendChild(GalleryImages);
                        }
                    }
                } else if(setting_type.equals("clock_dial")) {
                    Element Dial = doc.createElement("Dial");
                    Element Style = doc.createElement("Style");

                    Dials dials = settingsClockPreviewInfo.getDialsInfo();

                    // With no dial info, neither Dial nor Style is written.
                    if(dials != null) {
                        Style.setTextContent(dials.getSelectedGroup());
                        Dial.appendChild(Style);
                        if (selectedClockType.equals("com.samsung.watch-face-editor-neo")) {
                            Log.i(TAG, "selectedClockType.equals(WatchfacesConstant.CLOCK_PACKAGE_NAME_NEO)");
                            Dial selectedDial = dials.getSelectedDial();
                            // On the neo face the dial colour is added only when a dial is
                            // selected.
                            if(selectedDial != null) {
                                Element Color = doc.createElement("Color");
                                Color.setAttribute("r", selectedDial.getColor().getR());
                                Color.setAttribute("g", selectedDial.getColor().getG());
                                Color.setAttribute("b", selectedDial.getColor().getB());
                                Color.setAttribute("a", selectedDial.getColor().getA());
                                Dial.appendChild(Color);
                            }
                        }
                        Preview.appendChild(Dial);
                   }
                } else if(setting_type.equals("clock_hand")) {
                    Element ClockHands = doc.createElement("ClockHands");
                    ClockHands.setTextContent(settingsClockPreviewInfo.getClockHandsInfo().getSelectedGroup());
                    Preview.appendChild(ClockHands);
                } else if(setting_type.equals("clock_font")){
                    Element Font = doc.createElement("Font");
                    Element Style = doc.createElement("Style");
                    Style.setTextContent(settingsClockPreviewInfo.getFontInfo().getSelectedFontStyle());
                    Font.appendChild(Style);
                    Element Color_font = doc.createElement("Color");
                    Color_font.setAttribute("r", settingsClockPreviewInfo.getFontInfo().getColor().getR());
                    Color_font.setAttribute("g", settingsClockPreviewInfo.getFontInfo().getColor().getG());
                    Color_font.setAttribute("b", settingsClockPreviewInfo.getFontInfo().getColor().getB());
                    Color_font.setAttribute("a", settingsClockPreviewInfo.getFontInfo().getColor().getA());
                    // When a colour table exists, the font Color carries its current value as text
                    // beside the rgba attributes.
                    if (settingsClockPreviewInfo.getColorTable() != null) {
                        Log.d(TAG, "mSettingsClockPreviewInfo.getColorTable().getCurColorValue() : " + settingsClockPreviewInfo.getColorTable().getCurColorValue());
                        Color_font.setTextContent(settingsClockPreviewInfo.getColorTable().getCurColorValue());
                    }

                    Font.appendChild(Color_font);
                    Preview.appendChild(Font);
                } else if(setting_type.equals("clock_table_color")) {
                    Element Color = doc.createElement("Color");
                    com.samsung.android.hostmanager.wearablesettings.datamodels.Color curColor = settingsClockPreviewInfo.getColorTable().getCurColorTable();
                    // Without a current table colour, the Color element stays without attributes
                    // or text but is still appended.
                    if (curColor != null) {
                        Color.setAttribute("r", curColor.getR());
                        Color.setAttribute("g", curColor.getG());
                        Color.setAttribute("b", curColor.getB());
                        Color.setAttribute("a", curColor.getA());
                        Color.setTextContent( settingsClockPreviewInfo.getColorTable().getCurColorValue());
                    }

                    String type = settingsClockPreviewInfo.getColorTable().getType();
                    // The constant-first comparison sends a null type to the FontColor branch.
                    if("sec".equals(type)) {
                        Log.d(TAG,"clock table type is sec");
                        Element SecHandsColor = doc.createElement("ClockSecHandColor");
                        Element ImageFile = doc.createElement("ImageFileName");

                        int currentliteColorID = settingsClockPreviewInfo.getColorTable().getSelectedColorTableId();
                        // The table id is passed as text, so id 3 becomes "3".
                        ImageFile.setTextContent(settingsClockPreviewInfo.getClockHandsInfo().getClockHandImageFiles(type, String.valueOf(currentliteColorID)));

                        SecHandsColor.appendChild(Color);
                        SecHandsColor.appendChild(ImageFile);

                        Preview.appendChild(SecHandsColor);
                    } else {
                        Element FontColor = doc.createElement("FontColor");
                        FontColor.appendChild(Color);
                        Preview.appendChild(FontColor);
                    }
                }
            }

            //Output file write
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);

            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(deviceID);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }

            // Reached both when no manager is returned and after a DeviceNotSupportedException.
            // The built document is discarded and no file is written or touched.
            if(bnrManager == null) {
                Log.e(TAG,"bnrManager is null!!!");
                return;
            }

            // The file name comes from the pkgName argument, not from settingsAppInfo. So pkgName
            // "abc" writes "abc_result.xml" under the device-type internal path, while PackageName
            // inside the XML holds settingsAppInfo's value.
            String resultXmlFileFullPath = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager) + pkgName + "_result.xml";
            File destinationFile = new File(resultXmlFileFullPath);
            // An existing result file is truncated as soon as it is opened, so its previous
            // content is gone even if the transform below fails.
            fos = new FileOutputStream(destinationFile);

            if(fos != null) {
                StreamResult result = new StreamResult(fos);
                transformer.transform(source, result);
                Log.d(TAG,"File saved!");
            }
        } catch(TransformerException e) {
            e.printStackTrace();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return, where fos is still null.
            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
