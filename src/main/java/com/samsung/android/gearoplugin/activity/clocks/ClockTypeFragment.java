/*
 * Offers a grid of clock templates that can be created on the device and turns the tapped one into
 * a new installed clock. onCreateView reads the intent extras, loads the installed clock list,
 * builds the template list from an XML file minus unique templates that are already installed,
 * then decodes the thumbnails off the main thread and posts back to ClockTypeHandler to attach the
 * adapter and click listener. A tap fills in the idle clock setup received through the intent,
 * copies the template's settings and image files, sends install info through SettingsParser,
 * pushes the updated list to the host manager and finishes the activity. ClockTypeHandler also
 * receives host manager messages while started, and a power-saving broadcast registered between
 * onResume and onPause closes the screen.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.samsung.android.gearoplugin.HostManagerApplication;
import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.IBackPressListener;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.ClockArrayList;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.uhm.framework.ui.base.ActionBarHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockTypeFragment extends ClockBaseFragment implements IBackPressListener, ActionBarHelper.ActionBarListener {

    private static final String TAG = ClockTypeFragment.class.getSimpleName();

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment; it serves both as the host manager listener and as the target for posting UI work
     * back from the background thread.
     */
    private final ClockTypeHandler mClockTypeHandler = new ClockTypeHandler(this);
    private static final String UPS_MODE_ON = "com.samsung.android.gearoplugin.wearable.upsmode";
    /**
     * While registered (onResume to onPause), receiving the UPS_MODE_ON action finishes the
     * hosting activity; the null check covers a broadcast arriving after the fragment is detached.
     */
    private final BroadcastReceiver mPowerSavingModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "PowerSavingModeReceiver: " + action);
            if (UPS_MODE_ON.equals(action)
                    && getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /** Variable for Interface with Host Manager */
    private HostManagerInterface mHostManagerInterface = null;
    
    /**
     * Set in onCreateView and cleared in onDestroy; the click listener, bitmap decoding and XML
     * reading all depend on it being non-null.
     */
    private FragmentActivity mContext = null;
    
    /** The id of the current device */
    private String mDeviceId = null;
    
    /** The package name of the previous selected clock on Host */
    private String mPreviousSelectedClock = null;
    
    /** The clock package name that has been created */
    private String mCreateClockPackageName = null;
    
    /** The clock Setting xml filename that has been created */
    private String mCreateClockSettingFileName = null;
  
    /** Declare clock type Grid View */
    private ClockGridView mClockGridView = null;
    
    /**
     * Built only once the thumbnails are decoded, so it stays null until the posted runnable in
     * onCreateView has run.
     */
    private ClockFragmentAdapter mClockFragmentAdapter = null;

    /** The clocks setup list */
    private ClockArrayList<ClocksSetup> mClocksSetupList = null;
    
    /** The create clocks setup list */
    private ClockArrayList<ClocksSetup> mCreateClocksSetupList = null;
    
    /** Idle Clock Setup */
    private ClocksSetup mIdleClockSetup = null;

    /**
     * Declare OnItemClickListener.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            LoggerUtil.insertLog(mContext, "G045", "Create");
            // Detaching the listeners and disabling the grid first makes this handler run at most
            // once per screen, which matters because the pre-watchface branch below appends to
            // mCreateClockPackageName and a second run would prefix it again.
            mClockGridView.setOnItemClickListener(null);
            mClockGridView.setOnTouchListener(null);
            mClockGridView.setEnabled(false);

            // The position indexes mCreateClocksSetupList directly, which is valid because the
            // adapter was built from that same list in the same order.
            final ClocksSetup selectedClocksSetup = mCreateClocksSetupList.get(position);
            Log.i(TAG, "OnItemClickListener() - position : " + position + selectedClocksSetup.toString());

            // Clears the shown flag on every template and then sets it only on the tapped one.
            for (ClocksSetup clocksSetup : mCreateClocksSetupList) {
                clocksSetup.setShownState(false);
            }
            mCreateClocksSetupList.get(position).setShownState(true);

            if (mIdleClockSetup == null) {
                Log.e(TAG, "mIdleClockSetup is null!!!");
                return;  
            }
            Log.d(TAG, "idle Clock Setup: " + mIdleClockSetup.toString());

            // Unique and single-watchface templates lend their own package, class, image and
            // settings names to the idle setup unchanged.
            if (selectedClocksSetup.getClockType().equals("pre-unique")
                    || selectedClocksSetup.getClockType().equals("pre-watchface-single")) {
                Log.d(TAG, "selectedClocksSetup.getClockType().equals(WatchfacesConstant.CLOCK_TYPE_PRE_UNIQUE) ||\n"
                        + "selectedClocksSetup.getClockType().equals(WatchfacesConstant.CLOCK_TYPE_PRE_WATCHFACE_SINGLE)");
                mCreateClockPackageName = selectedClocksSetup.getPackageName();
                mCreateClockSettingFileName = selectedClocksSetup.getSettingFileName();

                mIdleClockSetup.setPackageName(selectedClocksSetup.getPackageName());
                mIdleClockSetup.setClassName(selectedClocksSetup.getClassName());
                mIdleClockSetup.setClockImageName(selectedClocksSetup.getClockImageName());
                mIdleClockSetup.setSettingFileName(selectedClocksSetup.getSettingFileName());
            } else if (selectedClocksSetup.getClockType().equals("pre-watchface")) {
                mCreateClockPackageName = selectedClocksSetup.getPackageName() + mCreateClockPackageName;
                mIdleClockSetup.setPackageName(mCreateClockPackageName);
                mIdleClockSetup.setClassName(mCreateClockPackageName);
                mIdleClockSetup.setClockImageName(mCreateClockPackageName + ".png");

                // The literal string "null" in the setting file name is treated as meaning the
                // template has no settings file, so the idle setup keeps its own settings name.
                if (!selectedClocksSetup.getSettingFileName().equals("null")) {
                    mCreateClockSettingFileName = mCreateClockPackageName + "_settings.xml";
                    mIdleClockSetup.setSettingFileName(mCreateClockSettingFileName);
                }
            }

            // Copies the template's settings file from the create_clock_settings_xml folder under
            // the derived name; skipped for templates without settings, the same "null" test as
            // above.
            if (!selectedClocksSetup.getSettingFileName().equals("null")){
                ClockUtils.copyFileFromXML(mContext, "create_clock_settings_xml" + File.separator +
                        selectedClocksSetup.getSettingFileName(), mCreateClockSettingFileName);
            }
            // The template image is copied from the default info folder into the device folder as
            // the new package name plus ".png", matching the image name set on the idle setup in
            // the pre-watchface case.
            String destPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + mCreateClockPackageName + ".png";
            ClockUtils.copyToTargetPath(
                    ClockUtils.getClockDefaultInfoFolderFullPath(mContext) + selectedClocksSetup.getClockImageName(),
                    destPath);

            // Parsing is given the idle setup only after its package, class, image and settings
            // names are final, and after the files above are copied.
            SettingsParser.getInstance().parseXML(mContext, mIdleClockSetup);

            mIdleClockSetup.setClockName(selectedClocksSetup.getClockName());
            mIdleClockSetup.setClockType(selectedClocksSetup.getClockType());

            // The settings app info carries the new package and display name before the install
            // result is sent with the clock type.
            SettingsParser.getInstance().getSettingsAppInfo().setPackageName(mIdleClockSetup.getPackageName());
            SettingsParser.getInstance().getSettingsAppInfo().setDisplayName(mIdleClockSetup.getClockName());
            SettingsParser.getInstance().sendSettingResultInfoForInstall(mIdleClockSetup.getClockType());

            // The template entries are stripped by removeCreateClockTemplateToList, the filled
            // idle setup is appended, and the whole list is sent to the host manager; when no
            // installed list was loaded, nothing is sent but the screen still closes.
            if (mClocksSetupList != null) {
                ClockUtils.removeCreateClockTemplateToList(mClocksSetupList);
                mClocksSetupList.add(mIdleClockSetup);

                mHostManagerInterface.setClocksSetup(mDeviceId,
                        mClocksSetupList, mPackageName, true);
            }

            // Finishing is posted 300 ms later on the main looper and only if the fragment is
            // still attached to an activity.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 300);
        }
    };

    @Override
    protected void customizeActionBar() {
        Log.i(TAG, "customizeActionBar()");
        // Clears any buttons left by another screen before registering this fragment as listener
        // and setting the title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarListener(this);
        mActionBarHelper.setActionBarTitle(R.string.menu_create_screen);
    }

    @Override
    public void closeScreen() {
        Log.i(TAG, "closeScreen()");
        onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // Must run first: it sets mIdleClockSetup and mPreviousSelectedClock, which are read a few
        // lines below and in onBackPressed.
        getIntentExtra();

        mHostManagerInterface = HostManagerInterface.getInstance();
        mContext = getActivity();

        if (mDeviceId == null) {
            mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        }
        // Loaded before makeCreateClockMenuList, which filters templates against this list; if it
        // is null the template list stays empty.
        mClocksSetupList = ClockUtils.getClockSetupList(mContext);

        // The idle setup's own package and settings names are the starting values that the
        // pre-watchface branch of the click listener later builds on.
        mCreateClockPackageName = mIdleClockSetup.getPackageName();
        mCreateClockSettingFileName = mIdleClockSetup.getSettingFileName();
        Log.d(TAG, "onCreateView() - mCreateClockPackageName : " + mCreateClockPackageName
                + " / mCreateClockSettingFileName : " + mCreateClockSettingFileName);

        try {
            makeCreateClockMenuList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        doInit(mPackageName, true);
        final View inflateView = inflater.inflate(R.layout.fragment_clock_type, container, false);

        // Thumbnail decoding reads one file per template, so it runs on the secondary thread where
        // possible; the grid is set up by posting back to mClockTypeHandler so that view work
        // happens on its thread.
        bestEffortBackendrun(new Runnable() {
            @Override public void run() {
                final ArrayList<Bitmap> bitmaps = getBitmaps(mCreateClocksSetupList);
                mClockTypeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no templates left after filtering, no adapter or click listener is
                        // attached and the grid stays empty.
                        if (mCreateClocksSetupList != null && !mCreateClocksSetupList.isEmpty()) {
                            mClockFragmentAdapter = new ClockFragmentAdapter(mContext, mCreateClocksSetupList, bitmaps, true);

                            mClockGridView = (ClockGridView) inflateView.findViewById(R.id.clock_type_gridview);
                            mClockGridView.setAdapter(mClockFragmentAdapter);
                            mClockGridView.setOnItemClickListener(mOnItemClickListener);
                        }
                    }
                });

            }
        });
        return inflateView;
    }

    /**
     * The Class ClockTypeHandler goes back and reloads the clocks setup list on install and delete results.
     */
    private static class ClockTypeHandler extends Handler {

        /**
         * A weak reference lets the fragment be collected even while this handler is still
         * registered with the host manager or has queued messages.
         */
        private WeakReference<ClockTypeFragment> mActivity = null;

        /**
         * Instantiates a new clock type handler.
         *
         * @param activity the activity
         */
        public ClockTypeHandler(ClockTypeFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the fragment is gone are dropped without calling super.
            ClockTypeFragment activity = mActivity.get();
            if (activity != null) {
                Log.i(TAG, "ClockTypeHandler() - msg.what : " + msg.what);
                switch (msg.what) {
                    // For these message codes and the reorder message from the wearable, the
                    // screen is backed out of and the shared clock setup list is reloaded.
                    case 1002:
                    case 1003:
                    case 1005:
                    case 1006:
                    case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE:
                        if (activity.getActivity() != null) {
                            activity.getActivity().onBackPressed();
                        }
                        ClockUtils.initClocksSetupList(activity.mContext);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    private void bestEffortBackendrun(Runnable task) {
        // runOnSecThread reports whether it accepted the task; when it did not, the task runs on
        // mClockTypeHandler's thread instead, so it runs either way.
        boolean success = HostManagerApplication.runOnSecThread(task);
        if (!success) {
            Log.i(TAG, "Unable to run task : " + task + " so running on main thread!!");
            mClockTypeHandler.post(task);
        }
    }

    private ArrayList<Bitmap> getBitmaps(ClockArrayList<ClocksSetup> clocksSetupList) {
        // The grid image dimension is used as both target width and height for sampling.
        int size = (int) mContext.getResources().getDimension(R.dimen.clocks_layout_grid_image_size);
        ArrayList<Bitmap> retVal = new ArrayList<>();
        // One bitmap is decoded per setup in list order, so the result lines up index for index
        // with the list handed to the adapter.
        for (ClocksSetup clocksSetup : clocksSetupList) {
            String key = ClockUtils.getClockDefaultInfoFolderFullPath(mContext) + clocksSetup.getClockImageName();
            Bitmap bitmap = ClockUtils.decodeSampledBitmapFromFile(key, size, size);
            retVal.add(bitmap);
        }

        return retVal;
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");

        // Resets the shown flag on every installed clock and sets it again only on the clock whose
        // package matches the one selected before this screen opened; if none was passed in, none
        // is flagged.
        ClockArrayList<ClocksSetup> clocksSetupList = ClockUtils.getClockSetupList(mContext);
        if (clocksSetupList != null) {
            for (ClocksSetup clocksSetup : clocksSetupList) {
                clocksSetup.setShownState(false);
                if (clocksSetup.getPackageName().equals(mPreviousSelectedClock)) {
                    clocksSetup.setShownState(true);
                }
            }
        }

        // Finishing is delayed by 300 ms on the main looper, as after a creation, and skipped if
        // the fragment has been detached by then.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 300);
        // Returns true so the back press counts as handled here.
        return true;
    }

    @Override
    public void onStart() {
        // Phones mark the screen as a second-depth page before super.onStart; tablets skip this.
        if (!Utilities.isTablet()) {
            setSecondDepth(true);
        }
        super.onStart();

        Log.i(TAG, "onStart()");

        // Registers the same handler for both clock setup and clock settings callbacks, so either
        // source can trigger the back-out handled in ClockTypeHandler.
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setClockSetupListener(mClockTypeHandler);
            mHostManagerInterface.setClockSettingsMainListener(mClockTypeHandler);
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");

        // Registered here and unregistered in onPause, keeping the two calls paired across each
        // resume and pause.
        getActivity().registerReceiver(mPowerSavingModeReceiver,
                new IntentFilter(UPS_MODE_ON));

        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");

        if (mPowerSavingModeReceiver != null) {
            getActivity().unregisterReceiver(mPowerSavingModeReceiver);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        // Dropping the listener and context at destroy removes the fragment's references to the
        // activity held through them.
        mOnItemClickListener = null;
        mContext = null;
        super.onDestroy();
    }

    private void getIntentExtra() {
        Log.i(TAG, "getIntentExtra()");

        final Intent intent = getActivity().getIntent();
        // Without extras both fields stay null; mPreviousSelectedClock then matches no clock in
        // onBackPressed.
        if (intent.getExtras() != null) {
            mPreviousSelectedClock = intent.getStringExtra("previousSelectedClock");
            Log.d(TAG, "mPreviousSelectedClock : " + mPreviousSelectedClock);

            // The "idle clock" parcelable is the setup that a tap on a template fills in and
            // installs.
            mIdleClockSetup = intent.getParcelableExtra("idle clock");
            if(mIdleClockSetup != null) {
                Log.d(TAG, "mIdleClockSetup from intent: " + mIdleClockSetup.getPackageName());
            }
        } else {
            Log.e(TAG, "intent.getExtras() is not Exist!!!");
        }
    }

    /**
     * Make create clock menu list using all clocks list and created clocks list.
     */
    private void makeCreateClockMenuList() {
        Log.i(TAG, "makeCreateClockMenuList()");

        // Always starts from a fresh empty list, so the screen shows nothing if the XML cannot be
        // read or no installed list was loaded.
        mCreateClocksSetupList = new ClockArrayList<>();

        ClockArrayList<ClocksSetup> tmpCreateClocksSetupList = null;
        try {
            tmpCreateClocksSetupList = readCreateClockListXML();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mClocksSetupList != null) {
            for (ClocksSetup tmpCreateClocksSetup : tmpCreateClocksSetupList) {
                // Pre-watchface templates are always offered because each creation produces a new
                // package name; every other template is offered only while no installed clock has
                // the same package name.
                if (tmpCreateClocksSetup.getClockType().equals("pre-watchface")) {
                    mCreateClocksSetupList.add(tmpCreateClocksSetup);
                } else {
                    boolean hasThisUniqueClock = false;
                    for (ClocksSetup clocksSetup : mClocksSetupList) {
                        if (tmpCreateClocksSetup.getPackageName().equals(clocksSetup.getPackageName())) {
                            hasThisUniqueClock = true;
                            break;
                        }
                    }

                    // For example, a unique template whose package is already in the installed
                    // list is left out, so it cannot be created a second time.
                    if (!hasThisUniqueClock) {
                        mCreateClocksSetupList.add(tmpCreateClocksSetup);
                    }
                }
            }
        }
    }

    /**
     * Read create clock list formed in XML.
     *
     * @return the arraylist of create clocks setup list
     * @throws Exception if closing the input stream fails
     */
    private ClockArrayList<ClocksSetup> readCreateClockListXML() throws Exception {
        // The template list is read from create_clocklist.xml in the device folder; a missing file
        // gives an empty list.
        File file = new File(ClockUtils.getGMDeviceFolderFullPath(mContext) + "create_clocklist.xml");
        Log.d(TAG, "readCreateClockListXML() - file : " + file);

        ClockArrayList<ClocksSetup> createClocksSetupList = new ClockArrayList<>();

        if (file.exists()) {
            InputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Document type declarations are refused when the parser supports the feature;
                // otherwise entity reference expansion is turned off instead.
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // the parser does not support this feature
                    factory.setExpandEntityReferences(false);
                }
                DocumentBuilder docBuilder = factory.newDocumentBuilder();
                Document doc = docBuilder.parse(bis);

                // Each item element becomes one ClocksSetup; the seven tags read first are
                // required, and a missing one throws into the catch below, leaving only the items
                // parsed before it in the returned list.
                NodeList nodeList = doc.getElementsByTagName("item");
                int nodeList_count = nodeList.getLength();
                Log.d(TAG, "nodeList_count : " + nodeList_count);
                for (int i = 0; i < nodeList_count; i++) {
                    Element curSettingInfo = (Element) nodeList.item(i);

                    String appName = curSettingInfo.getElementsByTagName("AppName").item(0).getTextContent();
                    String packageName = curSettingInfo.getElementsByTagName("PackageName").item(0).getTextContent();
                    String className = curSettingInfo.getElementsByTagName("ClassName").item(0).getTextContent();
                    String imageFileName = curSettingInfo.getElementsByTagName("ImageFileName").item(0).getTextContent();
                    String settingFileName = curSettingInfo.getElementsByTagName("SettingFileName").item(0).getTextContent();
                    String appCategory = curSettingInfo.getElementsByTagName("AppCategory").item(0).getTextContent();
                    String clockType = curSettingInfo.getElementsByTagName("ClockType").item(0).getTextContent();
                    // PushPrivilege and supportAOD are optional and default to false; only the
                    // text "true", in any letter case, turns them on.
                    String nodePrivilege = "false";
                    NodeList pushPrivilegeNode =  curSettingInfo.getElementsByTagName("PushPrivilege");
                    if (pushPrivilegeNode != null && pushPrivilegeNode.getLength() > 0 && pushPrivilegeNode.item(0) != null) {
                        nodePrivilege = curSettingInfo.getElementsByTagName("PushPrivilege").item(0).getTextContent();
                    }
                    boolean isPrivilege = "true".equalsIgnoreCase(nodePrivilege);

                    String supportAod = "false";
                    NodeList supportAodNode = curSettingInfo.getElementsByTagName("supportAOD");
                    if (supportAodNode != null && supportAodNode.getLength() > 0 && supportAodNode.item(0) != null) {
                        supportAod = supportAodNode.item(0).getTextContent();
                    }

                    boolean isSupportAOD = "true".equalsIgnoreCase(supportAod);

                    ClocksSetup clocksSetup = new ClocksSetup(appName, packageName, className, imageFileName, settingFileName,
                            false, "dummy", false, appCategory, clockType, isPrivilege, isSupportAOD);
                    createClocksSetupList.add(clocksSetup);
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether parsing succeeded or failed; an error from close
                // itself is the exception this method declares.
                if (bis != null) {
                    bis.close();
                }
            }
        } else {
            Log.e(TAG, "file not exists!!!");
        }
        return createClocksSetupList;
    }
}
