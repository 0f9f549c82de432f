/*
 * Reads watch-setting XML files from disk into the SoundSetting, DisplaySetting, AdvancedFeatures,
 * Accessibility and QuickSettingItem value objects. Callers share the single instance from
 * getInstance and call one getter per file; the getters are synchronized on that instance, so only
 * one of them parses at a time. Each getter follows the same path: it returns null for a missing
 * file, records the file's length and modification time, parses with DOCTYPE declarations
 * disallowed where supported, and reads optional elements through isTagExisted. On any exception
 * it parses again if the file changed meanwhile, and otherwise returns null.
 */
package com.samsung.android.hostmanager.setting.parser;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.Accessibility;
import com.samsung.android.hostmanager.aidl.AdvancedFeatures;
import com.samsung.android.hostmanager.aidl.DisplaySetting;
import com.samsung.android.hostmanager.aidl.QuickSettingItem;
import com.samsung.android.hostmanager.aidl.RingTone;
import com.samsung.android.hostmanager.aidl.SoundSetting;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Keeps no parse state between calls: every getter declares its own locals, fills them from one
 * DOM tree and hands them to a freshly built result object.
 */
public class SettingParser {
    /**
     * The one shared instance, created lazily by getInstance and kept for the life of the process.
     */
    private static SettingParser mSoundSettingParser;
    private static final String TAG = SettingParser.class.getSimpleName();
    /**
     * Creates the instance on first use and checks again under the class lock, so a thread that
     * waited on the lock reuses the instance another thread has just stored rather than creating a
     * second one.
     */
    public static SettingParser getInstance() {
        if ( mSoundSettingParser == null || !( mSoundSettingParser instanceof SettingParser ) ) {
            synchronized( SettingParser.class ) {
                if( mSoundSettingParser == null || !( mSoundSettingParser instanceof SettingParser ) ) {
                    mSoundSettingParser = new SettingParser();
                }
            }
        }
        return mSoundSettingParser;
    }
    /**
     * Parses a file whose first soundSetting element holds the sound values. Plain text values are
     * copied as strings; vibrationIntensity and ringtoneList add an index and a list. Returns null
     * if the file is absent or parsing fails on an unchanged file, and otherwise returns a
     * SoundSetting whose fields stay null, -1 or empty for elements the file lacks.
     */
    public synchronized SoundSetting getSoundSetting(String filePath) {
        Log.d(TAG , "filePath : " + filePath);

        File file = new File(filePath);

        // A missing file returns null at once, before the length and time snapshot, so the retry
        // in the catch block never applies to it.
        if(!file.exists()) {
            return null;
        }

        // Taken before parsing so the catch block can tell a file that was rewritten during the
        // read from one that is simply malformed.
        long fileLength = file.length();
        long fileModified = file.lastModified();

        SoundSetting result = null;

        String  Soundmode  = null;
        String  VibrateWithSound  = null;

        String  Volume_Ringtone  = null;
        String  Volume_accessibility  = null;
        String  Volume_media  = null;
        String  Volume_notification  = null;
        String  Volume_system  = null;

        String  LongVibration  = null;

        // -1 stays as the index whenever no vibrationIntensity sits directly under soundSetting;
        // the same holds for RingtoneList_index below.
        int VibrateIntensity_index  = -1;
        ArrayList<String> VibrateIntensity_itmes = new ArrayList<>();

        int RingtoneList_index  = -1;
        String  RingtoneList_highlightsOnly  = null;
        ArrayList<RingTone> RingtoneList = new ArrayList<>();

        String  RingtoneVibration  = null;
        String  NotificationSound  = null;
        String  NotificationVibration  = null;
        String  TouchSound  = null;

        try {
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            // Applied to each factory before a builder is made, because the builder takes its
            // features from the factory when it is created.
            disallowDoctype(docfactory);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();

            Document doc = docBuilder.parse(new InputSource(new FileInputStream(file)));
            NodeList nodeList = doc.getElementsByTagName("soundSetting");

            // With no soundSetting element this is null, and every isTagExisted call on it returns
            // false, so the method still returns a SoundSetting with all fields at their defaults
            // instead of failing.
            Element soundSetting = (Element) nodeList.item(0);

            if(isTagExisted(soundSetting , "soundmode")) {
                Soundmode = soundSetting.getElementsByTagName("soundmode").item(0).getTextContent();
            }

            if(isTagExisted(soundSetting , "vibrateWithSound")) {
                VibrateWithSound = soundSetting.getElementsByTagName("vibrateWithSound").item(0).getTextContent();
            }

            // Only the first volume element is read, and each of its five children is optional on
            // its own.
            if(isTagExisted(soundSetting , "volume")) {
                NodeList VolumeList = soundSetting.getElementsByTagName("volume");
                Element volume = (Element) VolumeList.item(0);

                if(isTagExisted(volume, "ringtone")) {
                    Volume_Ringtone = volume.getElementsByTagName("ringtone").item(0).getTextContent();
                }
                if(isTagExisted(volume, "voice")) {
                    // The voice element's text is stored as the accessibility volume in the
                    // result.
                    Volume_accessibility = volume.getElementsByTagName("voice").item(0).getTextContent();
                }
                if(isTagExisted(volume, "media")) {
                    Volume_media = volume.getElementsByTagName("media").item(0).getTextContent();
                }
                if(isTagExisted(volume, "notification")) {
                    Volume_notification = volume.getElementsByTagName("notification").item(0).getTextContent();
                }
                if(isTagExisted(volume, "system")) {
                    Volume_system = volume.getElementsByTagName("system").item(0).getTextContent();
                }
            }

            if(isTagExisted(soundSetting , "longVibration")) {
                LongVibration = soundSetting.getElementsByTagName("longVibration").item(0).getTextContent();
            }

            if(isTagExisted(soundSetting , "ringtoneVibration")) {
                RingtoneVibration = soundSetting.getElementsByTagName("ringtoneVibration").item(0).getTextContent();
            }

            if(isTagExisted(soundSetting , "notificationSound")) {
                NotificationSound = soundSetting.getElementsByTagName("notificationSound").item(0).getTextContent();
            }

            if(isTagExisted(soundSetting , "notificationVibration")) {
                NotificationVibration = soundSetting.getElementsByTagName("notificationVibration").item(0).getTextContent();
            }

            if(isTagExisted(soundSetting , "touchSound")) {
                TouchSound = soundSetting.getElementsByTagName("touchSound").item(0).getTextContent();
            }

            // getElementsByTagName matches all descendants, not only children, so the loop below
            // keeps just the vibrationIntensity elements whose parent is named soundSetting.
            if(isTagExisted(soundSetting , "vibrationIntensity")) {
                NodeList vibrationIntensityList = soundSetting.getElementsByTagName("vibrationIntensity");
                for (int intensityCount = 0; intensityCount < vibrationIntensityList.getLength(); intensityCount++) {
                    Element element = (Element) vibrationIntensityList.item(intensityCount);
                    if(element.getParentNode().getNodeName().equals("soundSetting")) {
                        // A missing index attribute gives an empty string, and parseInt then
                        // throws, which abandons the whole parse through the catch block. With two
                        // matching elements, the second one's index wins.
                        VibrateIntensity_index = Integer.parseInt(element.getAttribute("index"));

                        if(isTagExisted(element, "item")) {
                            NodeList intensity = element.getElementsByTagName("item");
                            for (int numberOfIntensity = 0; numberOfIntensity < intensity.getLength(); numberOfIntensity++) {
                                // Items from every matching vibrationIntensity element go into one
                                // list; for example, two elements with 3 and 2 items give a list
                                // of 5 in document order.
                                VibrateIntensity_itmes.add(intensity.item(numberOfIntensity).getTextContent());
                            }
                        }
                    }
                }
            }
            if(isTagExisted(soundSetting , "ringtoneList")) {
                NodeList ringtoneListList = soundSetting.getElementsByTagName("ringtoneList");
                for (int i = 0; i < ringtoneListList.getLength(); i++) {
                    Element ringtoneListElement = (Element) ringtoneListList.item(i);
                    // The same parent filter as above, so a ringtoneList nested deeper in the tree
                    // is skipped.
                    if(ringtoneListElement.getParentNode().getNodeName().equals("soundSetting")) {
                        RingtoneList_index = Integer.parseInt(ringtoneListElement.getAttribute("index"));

                        // RingtoneList_highlightsOnly stays null when the attribute is absent, so
                        // callers can tell "absent" apart from an explicit value.
                        if(ringtoneListElement.hasAttribute("highlightsOnly")) {
                            RingtoneList_highlightsOnly = ringtoneListElement.getAttribute("highlightsOnly");
                        }

                        if(isTagExisted(ringtoneListElement, "name")) {
                            NodeList item = ringtoneListElement.getElementsByTagName("name");
                            // name and userTone elements are paired by position. Each name needs a
                            // userTone at the same index; otherwise item returns null, the
                            // getTextContent call throws, and the method returns null.
                            NodeList userTone = ringtoneListElement.getElementsByTagName("userTone");

                            for (int numberOfItem = 0; numberOfItem < item.getLength(); numberOfItem++) {
                                RingTone ringTone = new RingTone(item.item(numberOfItem).getTextContent() , userTone.item(numberOfItem).getTextContent());
                                RingtoneList.add(ringTone);
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            Log.d(TAG , "SettingParser Exception");
            // Size or time differing from the snapshot means the file was rewritten during the
            // read, so the exception is treated as a partial read and the whole method runs again.
            // This repeats for as long as each attempt fails and the file keeps changing.
            if (file.length() != fileLength || file.lastModified() != fileModified) {
                return getSoundSetting(filePath);
            }
            // An unchanged file that still fails is taken as unreadable, and the caller gets null
            // rather than a partly filled object.
            return null;
        }

        // Reached only when parsing finished without an exception. Values for absent elements are
        // passed as null, -1 or empty lists.
        result = new SoundSetting( Soundmode,
                VibrateWithSound , Volume_Ringtone , Volume_accessibility , Volume_media , Volume_notification , Volume_system ,
                VibrateIntensity_index , VibrateIntensity_itmes ,
                LongVibration ,
                RingtoneList_index , RingtoneList_highlightsOnly , RingtoneList ,
                RingtoneVibration ,
                NotificationSound ,
                NotificationVibration ,
                TouchSound);

        return result;
    }

    /**
     * Reads the first displaySetting element into a DisplaySetting, following the same steps as
     * getSoundSetting: null for a missing file, a snapshot, a re-parse if the file changed after a
     * failure, and null otherwise.
     */
    public synchronized DisplaySetting getDisplaySetting(String filePath) {
        Log.d(TAG , "filePath : " + filePath);

        File file = new File(filePath);

        if(!file.exists()) {
            return null;
        }

        long fileLength = file.length();
        long fileModified = file.lastModified();

        DisplaySetting result = null;

        String  brightness  = null;
        // Unlike the other fields this starts at the string "false", so the result carries "false"
        // whenever brightness or its outdoorMode attribute is missing.
        String  brightness_outdoorMode = "false";
        String  autoLowBrightness  = null;
        String  showLastApp  = null;
        String  backgroundStyle  = null;
        int screenTimeout_index  = -1;
        ArrayList<String> screenTimeout_items = new ArrayList<>();

        try {
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            disallowDoctype(docfactory);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();

            Document doc = docBuilder.parse(new InputSource(new FileInputStream(file)));
            NodeList nodeList = doc.getElementsByTagName("displaySetting");

            Element displaySetting = (Element) nodeList.item(0);

            if(isTagExisted(displaySetting, "brightness")) {
                NodeList nl = displaySetting.getElementsByTagName("brightness");
                Element em = (Element)nl.item(0);
                // getTextContent of the first brightness element; the outdoorMode attribute on the
                // same element is read separately below.
                brightness = em.getTextContent();
                if (em.hasAttribute("outdoorMode")) {
                    brightness_outdoorMode = em.getAttribute("outdoorMode");
                }
            }
            if(isTagExisted(displaySetting, "autoLowBrightness")) {
                autoLowBrightness = displaySetting.getElementsByTagName("autoLowBrightness").item(0).getTextContent();
            }
            if(isTagExisted(displaySetting, "showLastApp")) {
                showLastApp = displaySetting.getElementsByTagName("showLastApp").item(0).getTextContent();
            }
            if(isTagExisted(displaySetting, "backgroundStyle")) {
                backgroundStyle = displaySetting.getElementsByTagName("backgroundStyle").item(0).getTextContent();
            }

            if(isTagExisted(displaySetting, "screenTimeout")) {
                // This search covers the whole document rather than just displaySetting, and the
                // parent-name check then keeps only the direct children of an element named
                // displaySetting.
                NodeList screenTimeoutList = doc.getElementsByTagName("screenTimeout");
                for (int i = 0; i < screenTimeoutList.getLength(); i++) {
                    Element element = (Element) screenTimeoutList.item(i);
                    if(element.getParentNode().getNodeName().equals("displaySetting")) {
                        // A missing or non-numeric index attribute makes parseInt throw, which
                        // sends control to the catch block and usually yields null.
                        screenTimeout_index = Integer.parseInt(element.getAttribute("index"));

                        if(isTagExisted(element, "item")) {
                            NodeList screenTimeout = element.getElementsByTagName("item");
                            for (int numberOfScreenTimeout = 0; numberOfScreenTimeout < screenTimeout.getLength(); numberOfScreenTimeout++) {
                                // Items from every matching screenTimeout are appended in document
                                // order into one list.
                                screenTimeout_items.add(screenTimeout.item(numberOfScreenTimeout).getTextContent());
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            Log.d(TAG , "SettingParser Exception");
            // Same changed-file retry as in getSoundSetting; an unchanged file that fails returns
            // null.
            if (file.length() != fileLength || file.lastModified() != fileModified) {
                return getDisplaySetting(filePath);
            }
            return null;
        }

        result = new DisplaySetting(brightness , brightness_outdoorMode , autoLowBrightness , screenTimeout_index ,
                screenTimeout_items , showLastApp , backgroundStyle);

        return result;
    }

    /**
     * Reads the first advancedFeatures element into an AdvancedFeatures object. Plain text values
     * are optional, while the dndTurnOnNow, dndScheduled and doublePress blocks each expect
     * certain children once their own element is present. Missing-file, retry and null rules are
     * the same as in the other getters.
     */
    public synchronized AdvancedFeatures getAdvancedFeatures(String filePath) {
        Log.d(TAG , "filePath : " + filePath);

        File file = new File(filePath);

        if(!file.exists()) {
            return null;
        }

        long fileLength = file.length();
        long fileModified = file.lastModified();

        AdvancedFeatures result = null;

        int DoublePress_index  = -1;
        ArrayList<String> DoublePress_items = new ArrayList<>();

        String WakeUpGesture  = null;

        String BezelWakeUp  = null;
        String TouchWakeUp  = null;

        String WaterLockMode  = null;
        String TouchSensitivity  = null;

        String DndModeNow_Enabled  = null;
        String DndModeNow_EndTime  = null;
        String DndModeNow_EndTime_Display  = null;

        String DndModeSchedule_Enabled  = null;
        String DndModeSchedule_Day = null;
        String DndModeSchedule_StartTime = null;
        String DndModeSchedule_EndTime = null;

        String TheaterMode  = null;
        String GoodnightMode  = null;
        String ScreenCapture  = null;

        String DndLastModified = null;

        try {
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            disallowDoctype(docfactory);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();

            Document doc = docBuilder.parse(new InputSource(new FileInputStream(file)));
            NodeList nodeList = doc.getElementsByTagName("advancedFeatures");

            Element advancedFeatures = (Element) nodeList.item(0);

            // Each simple value is read only if the element exists somewhere under
            // advancedFeatures, and the first match in document order wins.
            if (isTagExisted(advancedFeatures, "wakeUpGesture")) {
                WakeUpGesture = advancedFeatures.getElementsByTagName("wakeUpGesture").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "touchWakeUp")) {
                TouchWakeUp = advancedFeatures.getElementsByTagName("touchWakeUp").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "bezelWakeUp")) {
                BezelWakeUp = advancedFeatures.getElementsByTagName("bezelWakeUp").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "waterLockMode")) {
                WaterLockMode = advancedFeatures.getElementsByTagName("waterLockMode").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "touchSensitivity")) {
                TouchSensitivity = advancedFeatures.getElementsByTagName("touchSensitivity").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "dndTurnOnNow")) {
                // The lookup runs over the whole document and takes the first dndTurnOnNow, which
                // is the same element the isTagExisted check found when only one exists.
                NodeList dndModeNow = doc.getElementsByTagName("dndTurnOnNow");

                Element turnOnNow = (Element) dndModeNow.item(0);
                // DndLastModified comes only from this attribute, so it stays null when there is
                // no dndTurnOnNow element or the attribute is missing.
                if (turnOnNow.hasAttribute("lastModifiedTime")) {
                    DndLastModified = turnOnNow.getAttribute("lastModifiedTime");
                }

                // An enabled child is required once dndTurnOnNow exists: without it item(0) is
                // null, the call throws, and the whole result becomes null; endTime and
                // endTimeDisplay below stay optional.
                DndModeNow_Enabled = turnOnNow.getElementsByTagName("enabled").item(0).getTextContent();

                if (isTagExisted(turnOnNow, "endTime")) {
                    DndModeNow_EndTime = turnOnNow.getElementsByTagName("endTime").item(0).getTextContent();
                }

                if (isTagExisted(turnOnNow, "endTimeDisplay")) {
                    DndModeNow_EndTime_Display = turnOnNow.getElementsByTagName("endTimeDisplay").item(0).getTextContent();
                }
            }

            if (isTagExisted(advancedFeatures, "dndScheduled")) {
                NodeList dndModeScheduled = doc.getElementsByTagName("dndScheduled");

                Element dndScheduled = (Element) dndModeScheduled.item(0);

                // All four children, enabled, day, startTime and endTime, must be present, since
                // each is read without an isTagExisted check, and any one missing ends the parse
                // through the catch block.
                DndModeSchedule_Enabled = dndScheduled.getElementsByTagName("enabled").item(0).getTextContent();
                DndModeSchedule_Day = dndScheduled.getElementsByTagName("day").item(0).getTextContent();

                DndModeSchedule_StartTime = dndScheduled.getElementsByTagName("startTime").item(0).getTextContent();
                DndModeSchedule_EndTime = dndScheduled.getElementsByTagName("endTime").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "theaterMode")) {
                TheaterMode = advancedFeatures.getElementsByTagName("theaterMode").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "goodNightMode")) {
                GoodnightMode = advancedFeatures.getElementsByTagName("goodNightMode").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "screenCapture")) {
                ScreenCapture = advancedFeatures.getElementsByTagName("screenCapture").item(0).getTextContent();
            }

            if (isTagExisted(advancedFeatures, "doublePress")) {
                // The whole document is searched and the first doublePress found is used, so only
                // one element's index and items are read here.
                NodeList doublePressList = doc.getElementsByTagName("doublePress");

                Element doublePress = (Element) doublePressList.item(0);

                // The index attribute is required; if it is missing, parseInt of an empty string
                // throws and the method returns null unless the file changed.
                DoublePress_index = Integer.parseInt(doublePress.getAttribute("index"));

                if (isTagExisted(doublePress, "item")) {
                    NodeList item = doublePress.getElementsByTagName("item");

                    // Every item under the first doublePress is added in document order and logged
                    // one by one.
                    for (int numberOfscreenTimeout = 0; numberOfscreenTimeout < item.getLength(); numberOfscreenTimeout++) {
                        DoublePress_items.add(item.item(numberOfscreenTimeout).getTextContent());
                        Log.d(TAG, "item : " + item.item(numberOfscreenTimeout).getTextContent());
                    }
                }
            }
        } catch(Exception e) {
            Log.d(TAG , "SettingParser Exception");
            if (file.length() != fileLength || file.lastModified() != fileModified) {
                // Same changed-file retry as the other getters: a failure on a file that has since
                // changed is parsed again from the start.
                return getAdvancedFeatures(filePath);
            }
            return null;
        }

        // Built only after a parse with no exception; elements that were not found remain null, -1
        // or an empty list.
        result = new AdvancedFeatures(DoublePress_index , DoublePress_items ,
                WakeUpGesture , TouchWakeUp , BezelWakeUp , WaterLockMode , TouchSensitivity ,
                DndModeNow_Enabled , DndModeNow_EndTime , DndModeNow_EndTime_Display ,
                DndModeSchedule_Enabled , DndModeSchedule_Day , DndModeSchedule_StartTime , DndModeSchedule_EndTime ,
                TheaterMode , GoodnightMode , ScreenCapture , DndLastModified);

        return result;
    }

    /**
     * Reads the first accessibilitySetting element into an Accessibility object. It covers plain
     * text values, three index-plus-items lists and two grouped blocks, ttsLanguage and
     * twoFingerTripleTap. Missing-file, snapshot, retry and null rules match the other getters.
     */
    public synchronized Accessibility getAccessibility(String filePath) {
        Log.d(TAG, "filePath : " + filePath);

        File file = new File(filePath);

        if(!file.exists()) {
            return null;
        }

        long fileLength = file.length();
        long fileModified = file.lastModified();

        Accessibility result = null;

        String      VoiceAssistant          = null;
        String      Tutorial                = null;
        String      Volume                  = null;
        String      UsageHints              = null;
        String      DarkScreen              = null;

        String      TTS_LanguageName        = null;
        String      TTS_LanguageType        = null;
        int         TTS_SpeechRate_index    = -1;
        ArrayList<String>TTS_SpeechRate_items    = new ArrayList<>();

        String      VibrationWatch          = null;
        int         VibrationWatchType_index = -1;
        ArrayList<String>VibrationWatchType_items = new ArrayList<>();

        String      Zoom                    = null;
        String      Greyscale               = null;
        String      NegativeColors          = null;
        String      MuteAllSounds           = null;
        String      MonoAudio               = null;

        String      NotificationReminderEnabled     = null;
        String      NotificationReminderVibrate     = null;
        int         NotificationReminder_index      = -1;
        ArrayList<String>NotificationReminder_items      = new ArrayList<>();

        String      TwoFingerTripleTap_Enabled      = null;
        String      TwoFingerTripleTap_Accessibility                = null;
        String      TwoFingerTripleTap_VoiceAssistant               = null;
        String      TwoFingerTripleTap_DarkScreen                   = null;
        String      TwoFingerTripleTap_Greyscale                    = null;
        String      TwoFingerTripleTap_NegativeColors               = null;

        try {
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            disallowDoctype(docfactory);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(new FileInputStream(file)));

            NodeList nodeList = doc.getElementsByTagName("accessibilitySetting");

            Element accessibility_setting = (Element) nodeList.item(0);

            // Lookups search all descendants in document order, so item(0) is the first
            // voiceAssistant or darkScreen anywhere under accessibilitySetting, including one
            // nested inside twoFingerTripleTap.
            if(isTagExisted(accessibility_setting , "voiceAssistant")) {
                VoiceAssistant = accessibility_setting.getElementsByTagName("voiceAssistant").item(0).getTextContent();
            }
            if(isTagExisted(accessibility_setting , "tutorial")) {
                Tutorial = accessibility_setting.getElementsByTagName("tutorial").item(0).getTextContent();
            }
            if(isTagExisted(accessibility_setting , "volume")) {
                Volume = accessibility_setting.getElementsByTagName("volume").item(0).getTextContent();
            }
            if(isTagExisted(accessibility_setting , "usageHints")) {
                UsageHints = accessibility_setting.getElementsByTagName("usageHints").item(0).getTextContent();
            }
            if(isTagExisted(accessibility_setting , "darkScreen")) {
                DarkScreen = accessibility_setting.getElementsByTagName("darkScreen").item(0).getTextContent();
            }

            if(isTagExisted(accessibility_setting , "ttsLanguage")) {
                // Searched across the whole document; name and type inside it are each optional
                // and stay null when missing.
                NodeList ttsLanguage = doc.getElementsByTagName("ttsLanguage");

                Element ttsLang = (Element) ttsLanguage.item(0);

                if(isTagExisted(ttsLang , "name")) {
                    NodeList name_list = ttsLang.getElementsByTagName("name");
                    TTS_LanguageName = name_list.item(0).getTextContent();
                }

                if(isTagExisted(ttsLang , "type")) {
                    NodeList type_list = ttsLang.getElementsByTagName("type");
                    TTS_LanguageType = type_list.item(0).getTextContent();
                }
            }

            if(isTagExisted(accessibility_setting , "ttsSpeechRate")) {
                NodeList ttsSpeechRate = doc.getElementsByTagName("ttsSpeechRate");

                Element ttsRate = (Element) ttsSpeechRate.item(0);

                // The index attribute is required once ttsSpeechRate exists, because parseInt of
                // an empty string throws and sends control to the catch block.
                TTS_SpeechRate_index = Integer.parseInt(ttsRate.getAttribute("index"));

                if(isTagExisted(ttsRate , "item")) {
                    NodeList items = ttsRate.getElementsByTagName("item");

                    // Items are appended in document order and each one is logged as it is read.
                    for (int numberOfscreenTimeout = 0; numberOfscreenTimeout < items.getLength(); numberOfscreenTimeout++) {
                        TTS_SpeechRate_items.add(items.item(numberOfscreenTimeout).getTextContent());
                        Log.d(TAG, "item : " + items.item(numberOfscreenTimeout).getTextContent());
                    }
                }
            }

            if(isTagExisted(accessibility_setting , "vibrationWatch")) {
                VibrationWatch = accessibility_setting.getElementsByTagName("vibrationWatch").item(0).getTextContent();
            }

            if(isTagExisted(accessibility_setting , "vibrationWatchType")) {
                NodeList vibrationWatchType = doc.getElementsByTagName("vibrationWatchType");

                Element vibrationType = (Element) vibrationWatchType.item(0);

                // Same required-index rule as ttsSpeechRate: a vibrationWatchType with no index
                // attribute makes the whole method return null.
                VibrationWatchType_index = Integer.parseInt(vibrationType.getAttribute("index"));

                if(isTagExisted(vibrationType , "item")) {
                    NodeList items = vibrationType.getElementsByTagName("item");

                    for (int numberOfscreenTimeout = 0; numberOfscreenTimeout < items.getLength(); numberOfscreenTimeout++) {
                        VibrationWatchType_items.add(items.item(numberOfscreenTimeout).getTextContent());
                        Log.d(TAG, "item : " + items.item(numberOfscreenTimeout).getTextContent());
                    }
                }
            }

            if(isTagExisted(accessibility_setting , "zoom")) {
                Zoom = accessibility_setting.getElementsByTagName("zoom").item(0).getTextContent();
            }
            if(isTagExisted(accessibility_setting , "greyscale")) {
                Greyscale = accessibility_setting.getElementsByTagName("greyscale").item(0).getTextContent();
            }
            if(isTagExisted(accessibility_setting , "negativeColors")) {
                NegativeColors = accessibility_setting.getElementsByTagName("negativeColors").item(0).getTextContent();
            }

            if(isTagExisted(accessibility_setting , "muteAllSounds")) {
                MuteAllSounds = accessibility_setting.getElementsByTagName("muteAllSounds").item(0).getTextContent();
            }

            if(isTagExisted(accessibility_setting , "monoAudio")) {
                MonoAudio = accessibility_setting.getElementsByTagName("monoAudio").item(0).getTextContent();
            }

            // The reminder enable and vibrate flags are independent optional values; the interval
            // list below is read separately.
            if(isTagExisted(accessibility_setting , "notificationReminderEnabled")) {
                NotificationReminderEnabled = accessibility_setting.getElementsByTagName("notificationReminderEnabled").item(0).getTextContent();
            }

            if(isTagExisted(accessibility_setting , "notificationReminderVibrate")) {
                NotificationReminderVibrate = accessibility_setting.getElementsByTagName("notificationReminderVibrate").item(0).getTextContent();
            }

            if(isTagExisted(accessibility_setting , "notificationReminderInterval")) {
                NodeList notificationReminder = doc.getElementsByTagName("notificationReminderInterval");

                Element notificationInterval = (Element) notificationReminder.item(0);

                // A notificationReminderInterval without an index attribute throws here, and the
                // parse is abandoned.
                NotificationReminder_index = Integer.parseInt(notificationInterval.getAttribute("index"));

                if(isTagExisted(notificationInterval , "item")) {
                    NodeList items = notificationInterval.getElementsByTagName("item");

                    for (int numberOfscreenTimeout = 0; numberOfscreenTimeout < items.getLength(); numberOfscreenTimeout++) {
                        NotificationReminder_items.add(items.item(numberOfscreenTimeout).getTextContent());
                        Log.d(TAG, "item : " + items.item(numberOfscreenTimeout).getTextContent());
                    }
                }
            }

            if(isTagExisted(accessibility_setting , "twoFingerTripleTap")) {
                // The whole document is searched and the first twoFingerTripleTap is used. Its six
                // children are optional one by one and keep null when missing.
                NodeList twoFingerTripleTap = doc.getElementsByTagName("twoFingerTripleTap");

                Element twoFingerTap = (Element) twoFingerTripleTap.item(0);

                if(isTagExisted(twoFingerTap , "enabled")) {
                    NodeList name_list = twoFingerTap.getElementsByTagName("enabled");
                    TwoFingerTripleTap_Enabled = name_list.item(0).getTextContent();
                }

                if(isTagExisted(twoFingerTap , "accessibility")) {
                    NodeList name_list = twoFingerTap.getElementsByTagName("accessibility");
                    TwoFingerTripleTap_Accessibility = name_list.item(0).getTextContent();
                }

                if(isTagExisted(twoFingerTap , "voiceAssistant")) {
                    NodeList name_list = twoFingerTap.getElementsByTagName("voiceAssistant");
                    TwoFingerTripleTap_VoiceAssistant = name_list.item(0).getTextContent();
                }

                if(isTagExisted(twoFingerTap , "darkScreen")) {
                    NodeList name_list = twoFingerTap.getElementsByTagName("darkScreen");
                    TwoFingerTripleTap_DarkScreen = name_list.item(0).getTextContent();
                }

                if(isTagExisted(twoFingerTap , "greyscale")) {
                    NodeList name_list = twoFingerTap.getElementsByTagName("greyscale");
                    TwoFingerTripleTap_Greyscale = name_list.item(0).getTextContent();
                }

                if(isTagExisted(twoFingerTap , "negativeColors")) {
                    NodeList name_list = twoFingerTap.getElementsByTagName("negativeColors");
                    TwoFingerTripleTap_NegativeColors = name_list.item(0).getTextContent();
                }
            }

        } catch(Exception e) {
            Log.d(TAG , "SettingParser Exception");
            if (file.length() != fileLength || file.lastModified() != fileModified) {
                // Same changed-file retry as the other getters.
                return getAccessibility(filePath);
            }
            return null;
        }
        // Built only when no exception occurred; missing elements give null strings, -1 indexes
        // and empty lists.
        result = new Accessibility(VoiceAssistant , Tutorial , Volume , UsageHints , DarkScreen ,
                TTS_LanguageName , TTS_LanguageType , TTS_SpeechRate_index , TTS_SpeechRate_items ,
                VibrationWatch , VibrationWatchType_index , VibrationWatchType_items ,
                Zoom , Greyscale , NegativeColors , MuteAllSounds , MonoAudio ,
                NotificationReminderEnabled , NotificationReminderVibrate ,
                NotificationReminder_index , NotificationReminder_items ,
                TwoFingerTripleTap_Enabled , TwoFingerTripleTap_Accessibility ,
                TwoFingerTripleTap_VoiceAssistant , TwoFingerTripleTap_DarkScreen ,
                TwoFingerTripleTap_Greyscale , TwoFingerTripleTap_NegativeColors);

        return result;
    }

    /**
     * Returns one QuickSettingItem per item element, in document order. The return value is null
     * for a missing file or a failed parse of an unchanged file, and an empty list when the file
     * has no item elements.
     */
    public synchronized List<QuickSettingItem> getQuickSetting(String filePath) {
        List<QuickSettingItem> result = new ArrayList<>();

        File file = new File(filePath);


        if(!file.exists()) {
            return null;
        }

        long fileLength = file.length();
        long fileModified = file.lastModified();

        try {
            DocumentBuilderFactory docfactory = DocumentBuilderFactory.newInstance();
            disallowDoctype(docfactory);
            DocumentBuilder docBuilder = docfactory.newDocumentBuilder();

            Document doc = docBuilder.parse(new InputSource(new FileInputStream(file)));
            NodeList nodeList = doc.getElementsByTagName("editQuickSettings");

            // A missing editQuickSettings gives null here, isTagExisted then returns false, and
            // the method returns the empty list.
            Element quicksetting = (Element) nodeList.item(0);

            if(isTagExisted(quicksetting , "item")) {
                // The search covers every item element in the document, not just those under
                // editQuickSettings. The first check above only requires that editQuickSettings
                // contain at least one.
                NodeList itemList = doc.getElementsByTagName("item");

                for(int quickSettingItem = 0; quickSettingItem < itemList.getLength(); quickSettingItem++) {
                    Element item = (Element) itemList.item(quickSettingItem);
                    String name = null;
                    String quickSettingIcon = null;
                    String listIcon = null;
                    String added = null;

                    if(isTagExisted(item , "name")) {
                        name = item.getElementsByTagName("name").item(0).getTextContent();
                    }
                    if(isTagExisted(item , "quickSettingIcon")) {
                        quickSettingIcon = item.getElementsByTagName("quickSettingIcon").item(0).getTextContent();
                    }
                    if(isTagExisted(item , "listIcon")) {
                        listIcon = item.getElementsByTagName("listIcon").item(0).getTextContent();
                    }
                    if(isTagExisted(item , "added")) {
                        added = item.getElementsByTagName("added").item(0).getTextContent();
                    }

                    // parseBoolean yields true only for "true" in any letter case, so a missing
                    // added element (null) or any other text gives false.
                    QuickSettingItem q = new QuickSettingItem(name , quickSettingIcon , listIcon , Boolean.parseBoolean(added));
                    Log.d(TAG ,"Quick Setting item (" + (quickSettingItem+1) + ") :" + q) ;
                    // A second object with the same four values is created and added; the one
                    // logged above is not the instance stored in the list.
                    result.add(new QuickSettingItem(name , quickSettingIcon , listIcon , Boolean.parseBoolean(added)));
                }
            }
        } catch(Exception e) {
            Log.d(TAG , "SettingParser Exception");
            if (file.length() != fileLength || file.lastModified() != fileModified) {
                // Same changed-file retry as the other getters; an unchanged file that fails
                // returns null, not a partly filled list.
                return getQuickSetting(filePath);
            }
            return null;
        }

        return result;
    }

    // Rejects DOCTYPE declarations where the parser supports it, so no external entities get resolved.
    private static void disallowDoctype(DocumentBuilderFactory docfactory) {
        try {
            docfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // The factory keeps its default settings, and the caller goes on to parse anyway.
            Log.d(TAG, "disallow-doctype-decl not supported");
        }
    }

    /**
     * Returns true only when the element has at least one descendant with that tag name. A null
     * element or no match both give false, because the exception is caught and name stays null.
     */
    private boolean isTagExisted(Element element, String tagName) {
        boolean result = true ;
        String name = null ;

        try {
            // If item(0) finds nothing it returns null, and getNodeName throws; so does a null
            // element. Either way the exception is printed and name remains null.
            name = element.getElementsByTagName(tagName).item(0).getNodeName() ;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "tagName : "+tagName+"/ result : " + !TextUtils.isEmpty(name));
            // An empty or null name turns the default true into false.
            if (TextUtils.isEmpty(name)) {
                result = false ;
            }
            // The return sits in finally, so the method always returns a boolean and never lets an
            // exception from the lookup reach the caller.
            return result;
        }
    }
}
