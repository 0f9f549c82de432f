/*
 * Decides how a watch app's or clock's settings screen is opened, based on an XML settings file
 * read from disk. startSetting parses the file and picks a top-level element, and verifySettingTag
 * inspects it. If it has a MotherPackageName, goLinkActivity launches another app's activity.
 * Otherwise startSettingsMainFragment opens SettingsMain, carrying every field as an intent extra.
 * State is shared with ClockListFragment through its static instance: its grid view is re-enabled
 * after each attempt, and its photoList is handed over once. The file name must be set through the
 * full constructor, or startSetting returns at once.
 */
package com.samsung.android.gearoplugin.activity.wearablesettings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.Navigator;
import com.samsung.android.gearoplugin.activity.clocks.ClockListFragment;
import com.samsung.android.gearoplugin.service.Util.GearPayStringProvider;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One instance describes one settings request; startSetting is its only public entry point and can
 * run again because the fields are only read after construction.
 */
public class SettingsTypeDecision {
    private static final String TAG = SettingsTypeDecision.class.getSimpleName();
    
    private String mAppName;
    private String mPackageName;
    private String mSettingFileName;
    private String mImageFileName;
    private boolean mShowStatus;
    private boolean mPreloadStatus;
    /**
     * Chooses between the ClockSetting and AppSetting sections of the file, and is forwarded to
     * the launched screen as IsFromClocks or FROM_CLOCKS.
     */
    private boolean mIsFromClocks;
    
    private Context mContext;
    
    /**
     * Selects how goLinkActivity builds its intent: 0 gives an explicit package/class component,
     * and 1 gives an implicit intent from an action string.
     */
    private final int LINK_SETTING_OF_COMPONENT_METHOD = 0;
    private final int LINK_SETTING_OF_INTENTACTION_METHOD = 1;

    /**
     * Leaves every other field null or false, so calling startSetting on such an instance logs and
     * stops at the null file name check.
     */
    public SettingsTypeDecision(Context context) {
        mContext = context;
    }

    public SettingsTypeDecision(String appName, String packageName, String settingFileName,
            String imageFileName, boolean showStatus, boolean preloadStatus, boolean isFromClocks, Context context) {
        mAppName = appName;
        mPackageName = packageName;
        mSettingFileName = settingFileName;
        mImageFileName = imageFileName;
        mShowStatus = showStatus;
        mPreloadStatus = preloadStatus;
        mIsFromClocks = isFromClocks;
        mContext = context;
    }

    /**
     * Reads the settings file and hands the chosen element to verifySettingTag; parsing errors are
     * logged and no screen is opened.
     */
    public void startSetting() {
        Log.i(TAG, "startSetting() - mAppName : " + mAppName + " / mSettingFileName : "
                + mSettingFileName + " / mImageFileName : " + mImageFileName + " / mShowStatus : "
                + mShowStatus + " / mPreloadStatus : " + mPreloadStatus + " / mIsFromClocks : " + mIsFromClocks);

        LoggerUtil.insertLog(mContext, "S006", "App Pkgname", mAppName);

        // Without a file name, nothing can be parsed and the method returns without touching the
        // clock grid view.
        if (null == mSettingFileName) {
            Log.e(TAG, "mSettingFileName is null!!!");
            return;
        }

        File settingFile = new File(mSettingFileName);
        if (settingFile == null || !settingFile.exists()) {
            Log.e(TAG, "Settings file does not exist..  mSettingFileName = " + mSettingFileName);

            // This return comes before the try block, so the finally block below never runs; the
            // grid view has to be re-enabled here instead.
            if (ClockListFragment.mClockListFragment != null
                    && ClockListFragment.mClockListFragment.mClockGridView != null) {
                ClockListFragment.mClockListFragment.mClockGridView.setEnabled(true);
            } else {
                Log.e(TAG,
                        "ClockListFragment.mClockListFragment OR ClockListFragment.mClockListFragment is NULL in else block");

            }
            return;
        }

        // Declared outside the try so the finally block can close it on every path, including
        // after a parse failure.
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(settingFile));

            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is, null);
            Element topLevel;
            NodeList appSetting = document.getElementsByTagName("AppSetting");
            NodeList clockSetting = document.getElementsByTagName("ClockSetting");
            
            Log.d(TAG, "appSetting : "+appSetting.getLength() + ", clockSetting : "+clockSetting.getLength());
            
            // A section counts only when it matches the caller. For example, with both sections
            // present and mIsFromClocks true, ClockSetting is used. With mIsFromClocks false and
            // only ClockSetting present, the root element is used; its descendant search still
            // reaches tags nested inside ClockSetting.
            if (appSetting.getLength() > 0 && !mIsFromClocks) {
                Log.d(TAG, "____ Enter AppSetting Tag ___");
                
                // Only the first matching section is used; any later duplicates are ignored.
                topLevel = (Element) appSetting.item(0);
                verifySettingTag(topLevel);
                
            } else if (clockSetting.getLength() > 0 && mIsFromClocks) {
                Log.d(TAG, "____ Enter ClockSetting Tag ___");
                
                topLevel = (Element) clockSetting.item(0);
                verifySettingTag(topLevel);
            } else {
                Log.d(TAG, "____ Enter Normal Tag - There's no <AppSetting> or <ClockSetting> Tag ___");
                topLevel = document.getDocumentElement();
                verifySettingTag(topLevel);
            }
        } catch (NullPointerException e) {
            android.util.Log.wtf(TAG, "Required element(s) is missing in " + settingFile.getName(), e);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            // Raised for malformed XML; no settings screen is opened.
            Log.d(TAG, "Settings file is not valid", e);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Re-enable the clock grid view whatever the outcome of parsing
            Log.e(TAG, "inside finally block enabling the gridview");
            // Runs after verifySettingTag has already started any activity or fragment, so the
            // grid is re-enabled once the launch has been requested.
            if (ClockListFragment.mClockListFragment != null
                    && ClockListFragment.mClockListFragment.mClockGridView != null) {
                ClockListFragment.mClockListFragment.mClockGridView.setEnabled(true);
            } else {
                Log.e(TAG,
                                "ClockListFragment.mClockListFragment OR ClockListFragment.mClockListFragment is NULL in finally block");

            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    android.util.Log.wtf(TAG, "I/O exception while trying to close XML file", e);
                }
            }
        }
    }

    /**
     * Forwards all constructor values to SettingsMain, which reads the same file itself in the XML
     * method.
     */
    private void startSettingsMainFragment() {
        Log.i(TAG, "startSettingsMainFragment()");

        Navigator.startSecondLvlFragment(mContext, SettingsMain.class, new Navigator.IntentHandler() {
            @Override
            public void addDataToIntent(Intent intent) {               
                intent.putExtra("AppName", mAppName);
                intent.putExtra("PackageName", mPackageName);
                intent.putExtra("SettingFile", mSettingFileName);
                intent.putExtra("ImageFileName", mImageFileName);
                intent.putExtra("ShowStatus", mShowStatus);
                intent.putExtra("PreloadStatus", mPreloadStatus);
                intent.putExtra("IsFromClocks", mIsFromClocks);
                // The photo list is moved rather than shared: clearing the static field means a
                // later call will not resend the same list.
                if(ClockListFragment.mClockListFragment != null
                        && ClockListFragment.mClockListFragment.photoList != null) {
                    intent.putExtra("photoList", ClockListFragment.mClockListFragment.photoList);
                    ClockListFragment.mClockListFragment.photoList = null;
                }
            }
        });
    }

    /**
     * With a MotherPackageName, the link method runs. MotherPackageIntentAction takes priority
     * over MotherActivity when both are present. If neither is present, nothing is launched.
     * Without a MotherPackageName, the in-app XML settings screen opens.
     */
    private void verifySettingTag(Element element) {
        Log.i(TAG, "verifySettingTag()");

        NodeList motherPackageName = element.getElementsByTagName("MotherPackageName");
        if (motherPackageName.getLength() > 0) {
            Log.d(TAG, "____ LINK Method  ___");

            // getElementsByTagName searches all descendants in document order, so the first
            // occurrence anywhere under the element wins.
            String mMotherPackageName = motherPackageName.item(0).getTextContent();

            NodeList motherActivity = element.getElementsByTagName("MotherActivity");
            NodeList motherPackageIntentAction = element.getElementsByTagName("MotherPackageIntentAction");

            if (motherPackageIntentAction.getLength() > 0) {
                Log.d(TAG, "____ LINK Method: MotherPackageIntentAction Method ___");
                String mIntentAction = motherPackageIntentAction.item(0).getTextContent();

                // Both link variants need a MotherExtra containing Key and Value; only the first
                // extra's first Key and Value are sent.
                Element extra = (Element) element.getElementsByTagName("MotherExtra").item(0);
                String mMotherExtraKey = extra.getElementsByTagName("Key").item(0).getTextContent();
                String mMotherExtraValue = extra.getElementsByTagName("Value").item(0).getTextContent();

                goLinkActivity(LINK_SETTING_OF_INTENTACTION_METHOD, mMotherPackageName, mIntentAction, mMotherExtraKey,
                        mMotherExtraValue);
            } else if (motherActivity.getLength() > 0) {
                Log.d(TAG, "____ LINK Method: MotherActivity Method ___");
                String mActive_activity = motherActivity.item(0).getTextContent();

                Element extra = (Element) element.getElementsByTagName("MotherExtra").item(0);
                String mMotherExtraKey = extra.getElementsByTagName("Key").item(0).getTextContent();
                String mMotherExtraValue = extra.getElementsByTagName("Value").item(0).getTextContent();

                goLinkActivity(LINK_SETTING_OF_COMPONENT_METHOD, mMotherPackageName, mActive_activity, mMotherExtraKey,
                        mMotherExtraValue);
            }
        } else {
            Log.d(TAG, "____ XML Method  ___");
            startSettingsMainFragment();
        }
    }

    /**
     * 
     * @param sendMethod (Link method choose LINK_SETTING_OF_COMPONENT_METHOD,
     *            LINK_SETTING_OF_INTENTACTION_METHOD)
     * @param motherPackageName - mother package name
     * @param actionOrActivity - intent action or activity name
     * @param key - extra key
     * @param value - extra value
     */
    private void goLinkActivity(int sendMethod, String motherPackageName, String actionOrActivity, String key,
            String value) {
        // Before launching, the target is checked against installed packages for two name
        // patterns; a failed check shows a dialog and returns without launching.
        Log.i(TAG, "goLinkActivity >> sendMethod : " + sendMethod + ", motherPackageName : "
                + motherPackageName + ", actionOrActivity : " + actionOrActivity + ", key : " + key
                + " value : " + value);

        PackageManager pm = mContext.getPackageManager();

        // Matching is by substring on the action or class name. The dialog appears only when
        // neither email package is installed; finding either one lets the launch go ahead.
        if (actionOrActivity != null && actionOrActivity.contains("saemail")) {
            // With no PackageManager, the checks are skipped and the launch is still attempted.
            if (pm != null) {
                try {
                    pm.getPackageInfo("com.android.email", PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        pm.getPackageInfo("com.samsung.android.email.provider", PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e1) {
                        String sEmail = mContext.getString(R.string.sa_email);
                        showPackageNotInstalledPopUp(sEmail);
                        return;
                    }
                }
            }
        } else if (actionOrActivity != null && actionOrActivity.contains("spay")) {
            if (pm != null) {
                List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
                // The empty list created above is replaced by the query result, and matching
                // services are then appended to it. The dialog is shown only when neither an
                // activity nor a service handles the action.
                resolveInfos = pm.queryIntentActivities(new Intent(actionOrActivity), PackageManager.GET_META_DATA);
                resolveInfos.addAll(pm
                        .queryIntentServices(new Intent(actionOrActivity), PackageManager.GET_META_DATA));
                Log.d(TAG, "resolveInfos size   :" + resolveInfos.size());
                if (resolveInfos.isEmpty()) {
                    // The display name comes from GearPayStringProvider rather than a fixed
                    // resource.
                    String sPay = GearPayStringProvider.getAppNameString(mContext);
                    showPackageNotInstalledPopUp(sPay);
                    return;
                }
            }
        }

        // Explicit launch: motherPackageName together with the class name from MotherActivity
        // identifies exactly one activity.
        if (sendMethod == LINK_SETTING_OF_COMPONENT_METHOD) {
            Log.d(TAG, "LINK_SETTING_OF_COMPONENT_METHOD");

            Intent i = new Intent();
            i.setComponent(new ComponentName(motherPackageName, actionOrActivity));
            i.putExtra(key, value);
            
            // Tells the target app whether the request came from the clocks list.
            i.putExtra("FROM_CLOCKS", mIsFromClocks);
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}

        } else if (sendMethod == LINK_SETTING_OF_INTENTACTION_METHOD) {
            Log.d(TAG, "LINK_SETTING_OF_INTENTACTION_METHOD");

            // Implicit launch resolved by the action alone; motherPackageName does not narrow the
            // target on this path.
            Intent i = new Intent(actionOrActivity);
            i.putExtra(key, value);
            
            i.putExtra("FROM_CLOCKS", mIsFromClocks);
            
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
        }
    }
    
    /**
     * Receives a display name, not a package id; the same string fills both placeholders of the
     * message.
     */
    private void showPackageNotInstalledPopUp(String packageName) {
        Log.d(TAG, "showPackageNotInstalledPopUp");
        new AlertDialog.Builder(mContext)
        .setTitle(R.string.attention_popup_title)
        .setMessage(mContext.getString(R.string.attention_popup_body_app_is_not_installed, packageName, packageName))
        .setPositiveButton(R.string.disable_email_account_sync_off_dlg_button_ok,
                new DialogInterface.OnClickListener() {
                    // The OK button only dismisses the dialog; cancelling it by tapping outside or
                    // pressing back has the same effect.
                    public void onClick(DialogInterface dialog, int id) {}
                })
        .setCancelable(true).create().show();
    }
}
