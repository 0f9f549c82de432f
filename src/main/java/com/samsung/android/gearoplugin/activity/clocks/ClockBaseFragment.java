package com.samsung.android.gearoplugin.activity.clocks;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * This is abstract class which contain Method which might
 * be needed by Every Child Fragments of WatchFaceFragment
 *
 */
public abstract class ClockBaseFragment extends BaseFragment {
    private static final String TAG = ClockBaseFragment.class.getSimpleName();
    private View mCustomActionBarView = null;

    protected String mOriginalXMLPath = "";
    protected String mTempXMLPath = "";
    protected String mGearTempXMLPath = "";
    protected String mPackageName = null;

    /**
     * Sets the three XML paths for the package. Unless called from the create flow, the existing
     * result XML is first copied to the temp name. Example: package "pkg" gives "pkg_result.xml",
     * "pkg_result_temp.xml" and "pkg_result_gear_temp.xml" in the same folder.
     */
    protected void doInit(String packageName, boolean isFromCreateClock) {
        Log.i(TAG, "doInit() - packageName : " + packageName + " / isFromCreateClock : " + isFromCreateClock);
        Context context = getActivity();
        mPackageName = packageName;
        if(!isFromCreateClock) {
            //Copying the Original XMl file to TempXmlFile
            String fileName = mPackageName + "_result.xml";
            // Turns "pkg_result.xml" into "pkg_result_temp.xml", the same name that mTempXMLPath
            // is built from below.
            String tempxmlName = fileName.replace(".xml", "_temp.xml");
            ClockUtils.copyFileFromXML(context, fileName, tempxmlName);
        }
        //Calculating the OriginalXML, TempXml and Gear_tempXml paths
        mOriginalXMLPath = ClockUtils.getGMDeviceFolderFullPath(context) + mPackageName + "_result.xml";
        mTempXMLPath = ClockUtils.getGMDeviceFolderFullPath(context) + mPackageName + "_result_temp.xml";
        mGearTempXMLPath = ClockUtils.getGMDeviceFolderFullPath(context) + mPackageName + "_result_gear_temp.xml";
    }

    /**
     * Deletes the temp files.
     *
     * @return always true
     */
    protected boolean doCancel() {
        Log.i(TAG, "doCancel()");
        deleteTempFiles();
        return true;
    }

    /**
     * This Method is used to delete the temp files
     */
    protected void deleteTempFiles(){
        // Until doInit has run, all three paths are empty strings.
        ClockUtils.deleteTempFiles(mOriginalXMLPath,mTempXMLPath,mGearTempXMLPath);
    }

    /**
     * @return result of the detail setting fragment's back press, otherwise <tt>true</tt>
     */
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        boolean flag = true;
        // If a detail setting child is showing, its own back press decides the result. Otherwise
        // the temp files are deleted and true is returned.
        Fragment dynamicFragment = getChildFragmentManager().findFragmentById(R.id.clock_detail_setting_fragment);
        if (dynamicFragment instanceof ClockDetailSettingFragment) {
            Log.i(TAG, "onBackPressed() calling ClockDetailSettingFragment back press");
            flag =  ((ClockDetailSettingFragment)dynamicFragment).onBackPressed();
        }else{
            Log.i(TAG, "onBackPressed() else ");
            deleteTempFiles();
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        mCustomActionBarView = null;
        super.onDestroy();
    }

}
