/*
 * Decides whether a setting may be offered by reading a MotherCondition element from an XML
 * settings file and checking a required package on the device. The method starts from true and
 * turns false only when a RequiredMother condition is unmet and its onFalse branch says noitem.
 * Any parse, file or lookup failure is caught and leaves that default in place.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.gearoplugin.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the Context used for package lookups; each call reopens and reparses the given file.
 */
public class SettingsPreCheckSettingCondition {
    public static final String APP_SETTING = "AppSetting";
    private static final String TAG = SettingsPreCheckSettingCondition.class.getSimpleName();
    private Context mContext;

    public SettingsPreCheckSettingCondition(Context context) {
        this.mContext = context;
    }

    /**
     * Searches inside the first element named fromSetting, and falls back to the first
     * MotherCondition anywhere in the document when no such element exists. If no MotherCondition
     * is found, element stays null, the resulting exception is caught, and the result stays true.
     */
    public boolean getResultParsingMotherConditionOfSetting(String to_check_SettingfileName, String fromSetting) {
        boolean mSatisfyCondition = true;
        Element element;
        NodeList nodeList;
        String condition_type_attr;
        String condition_packageName_attr;
        String condition_minVersionCode_attr;
        Element onFalse;
        Element item;

        Log.d(TAG, "settingFile : " + to_check_SettingfileName + ", fromSetting : " + fromSetting);

        File file = new File(to_check_SettingfileName);
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));

            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                inputStream, null
            );

            NodeList appSettingList = document.getElementsByTagName(fromSetting);
            if (appSettingList.getLength() > 0) {
                Element appSetting = (Element) appSettingList.item(0);
                NodeList motherConditions = appSetting.getElementsByTagName(
                        "MotherCondition");
                element = (Element) motherConditions.item(0);
            } else {
                NodeList motherConditions = document.getElementsByTagName("MotherCondition");
                element = (Element) motherConditions.item(0);
            }

            condition_type_attr = element.getAttribute("type");
            condition_packageName_attr = element.getAttribute("packageName");
            condition_minVersionCode_attr = element.getAttribute("minVersionCode");

            Log.d(TAG, "condition_type : " + condition_type_attr + ", condition_packageName : " + condition_packageName_attr +
                ", condition_minVersionCode : " + condition_minVersionCode_attr);

            if (condition_type_attr.equals("RequiredMother")) {
                boolean mContainsPackage;
                double mInstalledPackageVerCode;

                // minVersionCode is parsed as a double, so non-numeric text throws, and the method
                // returns true.
                double mRequiredPackageVerCode =
                    Double.valueOf(condition_minVersionCode_attr);

                // A NameNotFoundException from either lookup counts as not installed. The
                // application lookup uses the lowercased package name, while the version lookup
                // uses the name as written.
                try {
                    mContainsPackage = true;
                    mContext.getPackageManager().getApplicationInfo(
                            condition_packageName_attr.toLowerCase(Locale.US), 128
                    );

                    mInstalledPackageVerCode = mContext.getPackageManager().getPackageInfo(
                            condition_packageName_attr, 128
                    ).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");
                    mInstalledPackageVerCode = -1;
                    mContainsPackage = false;
                }

                // With minVersionCode 300 and an installed versionCode of 250, or with the package
                // absent, the condition is unmet. The result becomes false only if the first Item
                // under the first onFalse has setting_type noitem; otherwise it stays true.
                if (!mContainsPackage || mRequiredPackageVerCode > mInstalledPackageVerCode) {
                    onFalse = (Element) element.getElementsByTagName("onFalse").item(0);
                    nodeList = onFalse.getElementsByTagName("Item");
                    item = (Element) nodeList.item(0);
                    if (item.getAttribute("setting_type").equals("noitem")) {
                        mSatisfyCondition = false;
                    }
                }
            }
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here on every path, including after parse errors.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d(TAG, "XML file Close FAIL!!!");
                }
            }
        }
        Log.d(TAG, "==> returnValue:" + mSatisfyCondition);
        return mSatisfyCondition;
    }
}
