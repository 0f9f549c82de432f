package com.samsung.android.hostmanager.jsoncontroller;

import com.samsung.android.app.watchmanager.plugin.libfactory.util.FileEncryptionUtils;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.br.BackupRestoreUtils;
import com.samsung.android.hostmanager.exception.DeviceNotSupportedException;
import com.samsung.android.hostmanager.manager.IBackupRestoreManager;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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

public class ClockSettingsJSONReceiver extends JSONReceiver2 {
    private static final String TAG = ClockSettingsJSONReceiver.class.getSimpleName();

    public interface WatchFaceModifyResultReceiver {
        void onWatchFaceModifyResultReceived(ClocksSetup obj);
    }

    /**
     * Builds an XML document of the form Application > packageName, SettingsResult > Item and
     * writes it to "<watchFaceType>_result.xml". Only TransformerException, FileNotFoundException
     * and ParserConfigurationException are caught and printed, so the caller gets no failure
     * signal for them. A null list or a null setting type still throws NullPointerException out of
     * this method.
     */
    private void SettingResultMakeXML(ArrayList<SettingsItemInfo> clocksSettings, String watchFaceType, String device) {
        Log.d(TAG, "SettingResultMakeXML() pkgName=" + watchFaceType);

        FileOutputStream fileOutputStream = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder dvc = dbf.newDocumentBuilder();

            Document document = dvc.newDocument();
            Element root = document.createElement("Application");
            document.appendChild(root);
            Element packageName = document.createElement("packageName");
            packageName.appendChild(document.createTextNode(watchFaceType));
            root.appendChild(packageName);
            Element settingsResult = document.createElement("SettingsResult");
            root.appendChild(settingsResult);

            int clocksSettingSize = clocksSettings.size();
            for (int i = 0; i < clocksSettingSize; i++) {
                Element item = document.createElement("Item");

                // listbox, apps_clock and style_clock items are not written to the result
                if (!clocksSettings.get(i).getSettingType().equals("listbox") && !clocksSettings.get(i).getSettingType().equals("apps_clock")
                        && !clocksSettings.get(i).getSettingType().equals("style_clock"))
                    settingsResult.appendChild(item);

                // Attributes and children are set even on excluded items, but those items are
                // never attached to the document, so they never reach the output.
                item.setAttribute("id", clocksSettings.get(i).getID());
                item.setAttribute("title_type", clocksSettings.get(i).getTitleType());
                item.setAttribute("setting_type", clocksSettings.get(i).getSettingType());

                // Type matching is exact and case-sensitive. Any type not listed below is written
                // as a bare Item with only its attributes.
                if (clocksSettings.get(i).getSettingType().compareTo("checkbox") == 0) {
                    Element checkBox = document.createElement("CheckBox");
                    String id = clocksSettings.get(i).getCheckBox().getId();
                    String checked = clocksSettings.get(i).getCheckBox().getChecked();

                    // The id attribute is optional, while checked is always set.
                    if (id != null) {
                        checkBox.setAttribute("id", id);
                    }

                    checkBox.setAttribute("checked", checked);
                    item.appendChild(checkBox);
                } else if (clocksSettings.get(i).getSettingType().compareTo("dual_clock") == 0) {
                    // A SubTitle element is written only for a non-null, non-empty subtitle.
                    if ((clocksSettings.get(i).getSubTitle() != null) && clocksSettings.get(i).getSubTitle().length() > 0) {
                        Element subTitle = document.createElement("SubTitle");
                        subTitle.setTextContent(clocksSettings.get(i).getSubTitle());
                        item.appendChild(subTitle);
                        Log.d(TAG, "settingsItemInfoList.get(position).getSubTitle() : " + clocksSettings.get(i).getSubTitle());
                    }
                } else if (clocksSettings.get(i).getSettingType().compareTo("switch") == 0) {
                    Element switchbtn = document.createElement("SwitchButton");
                    String id = clocksSettings.get(i).getSwitchBtn().getId();
                    String checked = clocksSettings.get(i).getSwitchBtn().getSwitchChecked();

                    if (id != null) {
                        switchbtn.setAttribute("id", id);
                    }

                    switchbtn.setAttribute("switch_checked", checked);
                    item.appendChild(switchbtn);
                } else if (clocksSettings.get(i).getSettingType().compareTo("inputbox") == 0) {
                    if ((clocksSettings.get(i).getSubTitle() != null) && clocksSettings.get(i).getSubTitle().length() > 0) {
                        Element subTitle = document.createElement("SubTitle");
                        subTitle.setTextContent(clocksSettings.get(i).getSubTitle());
                        item.appendChild(subTitle);
                    }
                }
            }
            // The output is UTF-8 and indented.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(document);

            // If the device has no backup/restore manager, the built document is dropped and no
            // file is written. Only a log line records this.
            IBackupRestoreManager bnrManager = null;
            try {
                bnrManager = ManagerUtils.getBackupRestoreManager(device);
            } catch (DeviceNotSupportedException e) {
                e.printStackTrace();
            }
            File outputFile = null;
            if (bnrManager != null) {
                String path = BackupRestoreUtils.getInternalPathForDeviceType(HMApplication.getAppContext(), bnrManager);
                // The file name is appended straight to the path with no separator added, e.g.
                // watchFaceType "face" gives path + "face_result.xml". FileOutputStream truncates
                // any earlier result file with that name.
                outputFile = new File(path + watchFaceType + "_result" + ".xml");
            } else {
                Log.e(TAG, "getBackupRestoreManager() is null");
            }

            if (outputFile != null) {
                fileOutputStream = new FileOutputStream(outputFile);
                StreamResult result = new StreamResult(fileOutputStream);
                transformer.transform(source, result);

                Log.d(TAG, "File saved!!!! :: " + watchFaceType + "_result" + ".xml");
            }

        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here even when the transform fails. A close failure is only
            // printed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resolves to filesDir/dir/fileName under the encryption context's files directory, e.g. dir
     * "a" and fileName "b.xml" give ".../a/b.xml".
     */
    private String getDataFileDir(String dir, String fileName) {
        return FileEncryptionUtils.getEncryptionContext(HMApplication.getAppContext()).getFilesDir().getAbsolutePath()
                + File.separator + dir + File.separator + fileName;
    }
}
