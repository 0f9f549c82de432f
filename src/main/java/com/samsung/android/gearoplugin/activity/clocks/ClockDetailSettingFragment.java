/*
 * Drives the watch-face detail settings screen. It loads the idle clock's settings through the
 * shared SettingsParser, shows them in an expandable list backed by SettingsMultiAdapter, and
 * turns taps, dialogs and picker results into edits that makeResultXML writes back. A background
 * photo goes from a gallery or camera pick to a crop activity and then to registration through
 * HostManagerInterface, while three lists track images added this session, images to delete and
 * images shown on screen. Saving captures the preview to an image, after which
 * mClockCapturedAction sends the result and finishes the activity. Cancel, back navigation, some
 * broadcasts and some host messages discard the temp and result files instead. Several fields are
 * static, so the clicked index, the create-clock flag and the camera photo path are shared by all
 * instances and outlive any one fragment.
 */
package com.samsung.android.gearoplugin.activity.clocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsItemInfo;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsMain;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsMultiAdapter;
import com.samsung.android.gearoplugin.activity.wearablesettings.SettingsParser;
import com.samsung.android.gearoplugin.activity.wearablesettings.Utilities;
import com.samsung.android.gearoplugin.activity.wearablesettings.datamodels.Complication;
import com.samsung.android.gearoplugin.activity.wearablesettings.homebackground.HMHomeBackgroundXML;
import com.samsung.android.gearoplugin.commonui.CommonDialog;
import com.samsung.android.gearoplugin.commonui.CustomDialog;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.ClockArrayList;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.gearoplugin.util.LoggerUtil;
import com.samsung.android.gearoplugin.util.SALogUtil;
import com.samsung.android.hostmanager.aidl.ClocksSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Relies on ClockBaseFragment for mPackageName, mOriginalXMLPath, mTempXMLPath, doInit,
 * deleteTempFiles, setSecondDepth and mActionBarHelper, none of which are declared here.
 */
public class ClockDetailSettingFragment extends ClockBaseFragment {

    /**
     * Row kinds that onGroupClick derives from a setting's title type and setting type: the
     * single-line codes apply when the title type is title, and the double-line codes apply
     * otherwise.
     */
    public static final int ITEM_SINGLE_LINE = 0;
    public static final int ITEM_DOUBLE_LINE = 1;
    public static final int ITEM_SINGLE_LINE_CHECKBOX = 2;
    public static final int ITEM_DOUBLE_LINE_CHECKBOX = 3;
    public static final int ITEM_SINGLE_LINE_SWITCH = 4;
    public static final int ITEM_DOUBLE_LINE_SWITCH = 5;
    public static final int ITEM_SINGLE_LINE_INPUTBOX = 6;
    public static final int ITEM_DOUBLE_LINE_INPUTBOX = 7;
    /**
     * Besides naming a row kind, this value (8) is also the result code the complication picker
     * must return for its choice to be applied in onActivityResult.
     */
    public static final int ITEM_DOUBLE_LINE_LISTBOX = 8;

    /**
     * Special row kinds. The mapping in onGroupClick never produces the LAYER codes, but the
     * listener's action switch treats them like the other rows that only record isClicked.
     */
    public static final int ITEM_LISTVIEW_CATEGORY = 9;
    public static final int ITEM_BACKGROUND = 10;
    public static final int ITEM_CLOCK_DIAL = 11;
    public static final int ITEM_CLOCK_FONT = 12;
    public static final int ITEM_CLOCK_HAND = 13;
    public static final int ITEM_CLOCK_SAMPLER = 14;
    public static final int ITEM_CLOCK_TABLE_COLOR = 15;
    public static final int ITEM_LAYER_BIGICON = 16;
    public static final int ITEM_LAYER_SMALLICON_TEXT = 17;
    public static final int ITEM_LAYER_COLORICON = 18;
    public static final int ITEM_LAYER_TEXTLIST = 19;

    private static final String TAG = ClockDetailSettingFragment.class.getSimpleName();

    public static final String TITLE_TYPE_ATTRIBUTE_TITLE = "title";
    public static final String ATTRIBUTE_NAME_LOCATION = "location";

    public TextView mDescriptionTextView;

    public ExpandableListView mSettingsListView;

    /**
     * Group position of the last tapped row that opens another editor, written in onGroupClick. It
     * is public and static, so every instance shares it, and -1 means nothing has been tapped yet.
     */
    public static int isClicked = -1;
    /**
     * Index into mSettingsItemInfoList of the last tapped group. onCreateView resets it to 0, and
     * the complication result uses it to find the row to update.
     */
    private static int mMainListIndex = 0;
    /**
     * SavingScreenCaptureTask's background loop waits for this to be true, and onPostExecute sets
     * it back to false.
     */
    private static boolean mIsCapturedScreen = false;
    /**
     * True when the original settings XML was empty or missing at creation. deleteResultXML
     * removes the result XML only in that case.
     */
    private static boolean mIsInitSetting = false;
    /**
     * Read from the IsFromCreateClock extra. It chooses between the install and the modify send
     * after capture, and it suppresses the sampler row.
     */
    private static boolean mIsFromCreateClock = false;

    /**
     * Camera output stored by setCameraPhotoUri. The REQUEST_CODE_CAMERA branch uses the path for
     * rotateImage and for the media scan.
     */
    private static Uri mCameraPhoto = null;
    private static String mCameraPhotoPath = null;

    /**
     * Request codes matched in onActivityResult. The crop request is started through
     * mSettingsMainFragment.
     */
    public static final int REQUEST_CODE_CHANGE_COMPLICATION = 2911;
    public static final int REQUEST_CODE_CHANGE_SHORTCUT_APP = 2912;
    public static final int REQUEST_CODE_GALLERY = 2913;
    public static final int REQUEST_CODE_CROP = 2914;
    public static final int REQUEST_CODE_CAMERA = 2915;

    /**
     * ID given to the sampler row that is added by hand, and checked so the row is inserted only
     * once.
     */
    private static final String ID_SAMPLER = "Sampler";

    /**
     * Photo names from the launching intent. onStart registers them once and then sets this to
     * null.
     */
    private static ArrayList<String> photoList;

    public boolean mIsInitExpander = true;

    /**
     * Gets host manager callbacks after onStart registers it as both the clock setup listener and
     * the settings main listener.
     */
    private final ClockDetailSettingHandler mClockDetailSettingHandler = new ClockDetailSettingHandler();
    private SavingScreenCaptureTask mSaveScreenCaptureTask;
    private DigitalClockView mDigitalClockView;
    private DynamicDigitalClockView mDynamicDigitalClockView;

    private Runnable mRunnable;
    private SettingsMain mSettingsMainFragment;
    /**
     * Static, so the preview found in onViewCreated stays reachable through the class and across
     * instances.
     */
    public static ClockPreviewFragment mPreviewFragment;

    /**
     * Clock name used both as the gallery subfolder name and as the key when images are added to
     * or deleted from the host. initBackground sets it.
     */
    public String mHistoryBGClockName = null;
    /**
     * Images added in this session. cancelCreateHistoryBGList deletes them from the host on cancel
     * or destroy, unless doSave has set this list to null first.
     */
    public ArrayList<String> mCreateHistoryBGList = null;
    /**
     * Images marked for deletion. They are sent to the host only in doSave.
     */
    public ArrayList<String> mDeleteHistoryBGList = null;
    /**
     * File names of the gallery images shown on screen, kept newest first with myComparator.
     */
    public ArrayList<String> mScreenHistoryBGList = null;
    private HMHomeBackgroundXML mHMHomeBackgroundXML;
    public String mWallpaperFolderPath = null;
    public String mGalleryFolderPath = null;
    public String mGallerySubPath = null;
    /**
     * initBackground sets this to false for photo clocks and for photo-group backgrounds.
     */
    public boolean mSupportWallpaper = true;
    /**
     * Last known screen orientation. The broadcast receiver compares against it to tell a rotation
     * apart from other configuration changes.
     */
    private int mScreenOrientation;
    private boolean mIsWC1 = false;
    /**
     * Target file for the preview capture, taken from the ImageFileName extra and passed to every
     * capture path in doSave.
     */
    private String mImageFileName = null;
    /**
     * Activity context. onDestroy sets it to null, and onPause and mClockCapturedAction check for
     * that.
     */
    private Context mContext = null;
    private HostManagerInterface mHostManagerInterface = null;
    private String mDeviceId = null;
    private View mInflaterView = null;
    private View mCancelSaveView = null;
    private SettingsMultiAdapter mSettingsMultiAdapter = null;
    private ArrayList<SettingsItemInfo> mSettingsItemInfoList = null;
    /**
     * Base name and full cache path of the image being cropped. The gallery or camera result sets
     * them and the later crop result reads them, so they must hold their values between the two
     * results.
     */
    private String mPhotoFile = null;
    private String mPhotoPath = null;

    /**
     * Orders gallery file names. When both names contain extended_wallpaper_, they compare by the
     * number after the prefix, largest first; any other pair uses locale collation. For example,
     * extended_wallpaper_1500.png against extended_wallpaper_2000.png parses 1500 and 2000 and
     * returns 1, so the 2000 image sorts ahead. The number is read from the prefix's length up to
     * four characters before the end, so both names must start with the prefix and end in a
     * four-character extension, or Long.valueOf throws.
     */
    private static final Comparator<String> myComparator = new Comparator<String>() {
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(String lhs, String rhs) {
            if (lhs.contains("extended_wallpaper_") && rhs.contains("extended_wallpaper_")) {
                int endIndex1 = lhs.length();
                int endIndex2 = rhs.length();
                int startIndex = "extended_wallpaper_".length();
                int fileNameExtraLength = ".png".length();
                long index1 = Long.valueOf(lhs.substring(startIndex, endIndex1 - fileNameExtraLength));
                long index2 = Long.valueOf(rhs.substring(startIndex, endIndex2 - fileNameExtraLength));
                if (index1 < index2)
                    return 1;
                else if (index1 > index2)
                    return -1;
                else {
                    Log.d(TAG, "Comparator() same index - lhs : " + lhs + ", rhs : " + rhs);
                    return 0;
                }
            } else
                return collator.compare(lhs, rhs);
        }
    };

    /**
     * Runs after the preview image has been written. It rebuilds the result XML, sends it as an
     * install for a new clock or as a modify otherwise, copies the sampler files, and finishes the
     * activity unless it is already finishing. doSave hands it to the GL renderer or to a digital
     * clock view, which run it when their capture is done.
     */
    private Runnable mClockCapturedAction = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "ClockCapturedAction:: save and send resultxml");

            try {
                SettingsParser.getInstance().makeResultXML();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reads the idle clock again at run time to get the clock type used by the send.
            ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
            if (mIsFromCreateClock) {
                SettingsParser.getInstance().sendSettingResultInfoForInstall(idleClockSetup.getClockType());
            } else {
                SettingsParser.getInstance().sendSettingResultInfoForModify(idleClockSetup.getClockType());
            }
            saveUserSamplerIamge();

            // mContext is null after onDestroy, and in that case the finish is skipped.
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                ((Activity) mContext).finish();
                Log.d(TAG, "ClockCapturedAction:: finish activity");
            }
        }
    };

    /**
     * Idle clock captured in onViewCreated. Message 1005 compares its package with the idle clock
     * current at that time.
     */
    private ClocksSetup mIdleClockSetup = null;

    public static boolean isFromCreateClock() {
        Log.i(TAG, "isFromCreateClock() : " + mIsFromCreateClock);
        return mIsFromCreateClock;
    }

    /**
     * Clears the edit history kept by the settings adapter.
     */
    public static void clearEditHistory() {
        // Clears only a map that has entries. doSave reads this history to build its log line, so
        // every path here that saves calls doSave first and clears afterwards.
        if (SettingsMultiAdapter.getEditHistory().size() > 0) {
            Log.i(TAG, "mEditHistory Preference history is cleared");
            SettingsMultiAdapter.getEditHistory().clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        mContext = getActivity();
        mHostManagerInterface = HostManagerInterface.getInstance();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        mIsWC1 = ClockUtils.isWC1(mContext);

        // getIntentExtra runs before doInit, so that mPackageName and mIsFromCreateClock come from
        // the current intent.
        getIntentExtra();
        doInit(mPackageName, mIsFromCreateClock);

        // File.length() returns 0 for a missing or empty file, so mIsInitSetting is true when no
        // settings existed before this edit.
        File file = new File(mOriginalXMLPath);
        mIsInitSetting = file.length() > 0 ? false : true;
        // The first row is the clicked index until a group is tapped.
        mMainListIndex = 0;

        mInflaterView = inflater.inflate(R.layout.fragment_clock_detail_setting, container, false);
        mDescriptionTextView = (TextView) mInflaterView.findViewById(R.id.clock_preview_description_content_text);
        mCancelSaveView = mInflaterView.findViewById(R.id.cancelsavebar);
        // The screen is treated as portrait until the receiver records a different orientation.
        mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Photos chosen before this screen opened. onStart registers them as gallery images.
        photoList = getActivity().getIntent().getStringArrayListExtra("photoList");
        return mInflaterView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, "onViewCreated()");
        // The settings screen is the SettingsMain at general_layout, and its child fragment
        // manager hosts the preview fragment.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.general_layout);
        if (fragment instanceof SettingsMain) {
            mSettingsMainFragment = (SettingsMain) fragment;
            mPreviewFragment = (ClockPreviewFragment) fragment.getChildFragmentManager().findFragmentById(R.id.detail_setting_clock_preview_fragment);
        }

        setCancelSaveClickListeners();

        // Both clock views come from the preview, so mPreviewFragment must already be set at this
        // point.
        mDigitalClockView = mPreviewFragment.getDigitalClock();
        mDynamicDigitalClockView = mPreviewFragment.getDynamicDigitalClock();

        ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
        mIdleClockSetup = idleClockSetup;

        // Without an idle clock there is nothing to edit, so the else branch closes the activity.
        if (idleClockSetup != null) {
            // Parsing fills the parser singleton, which supplies the item list, the preview info
            // and the sampler flag read below. The package and display names are then copied from
            // the idle clock.
            SettingsParser.getInstance().parseXML(mContext, idleClockSetup);
            SettingsParser.getInstance().getSettingsAppInfo().setPackageName(idleClockSetup.getPackageName());
            SettingsParser.getInstance().getSettingsAppInfo().setDisplayName(idleClockSetup.getClockName());

            mSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();
            // The sampler row is offered only when an existing clock is being edited, not when a
            // new one is created.
            if (SettingsParser.getInstance().isSupportSampler() && !mIsFromCreateClock) {
                addSamplerElement();
            }
            // Sets the gallery paths and history lists that the later picker and crop results use.
            initBackground();

            String description = SettingsParser.getInstance().getSettingsClockPreviewInfo().getDescription();
            if (description != null) {
                mDescriptionTextView.setVisibility(View.VISIBLE);
                mDescriptionTextView.setText(description);
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }

            try {
                mSettingsMultiAdapter = new SettingsMultiAdapter(mSettingsMainFragment,
                        ClockDetailSettingFragment.this, mSettingsItemInfoList, mPackageName);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }

            mSettingsListView = (ExpandableListView) mInflaterView.findViewById(R.id.list);
            mSettingsListView.setAdapter(mSettingsMultiAdapter);
            mSettingsListView.setGroupIndicator(null);
            // Group taps go through onGroupClickListener, which maps each row to an ITEM_ code
            // before acting.
            mSettingsListView.setOnGroupClickListener(onGroupClickListener);
            mSettingsListView.setItemsCanFocus(true);

            // On WC1 devices the groups start collapsed. On all other devices every group is
            // expanded.
            if (!mIsWC1) {
                for (int i = 0; i < mSettingsMultiAdapter.getGroupCount(); i++) {
                    mSettingsListView.expandGroup(i);
                }
            }
            ScrollView scrollview = (ScrollView) mInflaterView.findViewById(R.id.clock_detail_setting_scrollview);
            scrollview.requestDisallowInterceptTouchEvent(true);
            // Scrolls back to the top once the list is filled.
            scrollview.smoothScrollTo(0, 0);

        } else {
            Log.d(TAG, "onViewCreated() idleClockSetup is null - watchface is exit.");
            getActivity().finish();
        }
    }

    /**
     * Wires the bottom bar. Save runs doSave, clears the edit history and finishes the activity
     * 100 ms later on the main looper. Cancel runs the base class doCancel and then this class's
     * doCancel, which discards the edit and finishes.
     */
    private void setCancelSaveClickListeners() {
        Log.d(TAG, "setCancelSaveClickListeners");
        if (mCancelSaveView != null) {
            final View saveButton = mCancelSaveView.findViewById(R.id.save_btn);
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSave();
                    clearEditHistory();
                    // Removing the listener makes a second tap do nothing while the delayed finish
                    // is pending.
                    saveButton.setOnClickListener(null);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may already be detached when this runs, so
                            // getActivity() is checked first.
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }, 100);
                }
            });

            final View cancelButton = mCancelSaveView.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClockDetailSettingFragment.super.doCancel();
                    ClockDetailSettingFragment.this.doCancel();
                    clearEditHistory();
                }
            });
        }
    }

    /**
     * Puts a sampler row at index 0 of the parser's item list. Both onViewCreated and onStart call
     * this, so it first checks whether index 0 already has the sampler ID, which keeps a single
     * copy. The list must not be empty, because get(0) is read before anything else.
     */
    private void addSamplerElement() {
        // Add sampler information to mSettingsItemInfoList
        if (mSettingsItemInfoList.get(0).getID().equals(ID_SAMPLER)) {
            Log.d(TAG, "Sampler is already added.");
        } else {
            SettingsItemInfo samplerSettingInfo = new SettingsItemInfo();
            samplerSettingInfo.setID(ID_SAMPLER);
            samplerSettingInfo.setTitle("Sampler");
            samplerSettingInfo.setSettingType("sampler");
            samplerSettingInfo.setTitleType("title");
            mSettingsItemInfoList.add(0, samplerSettingInfo);
            Log.d(TAG, "Add Sampler to mSettingsItemInfoList.");
        }
    }

    @Override
    public void onStart() {
        // setSecondDepth is called before super.onStart, and only on phones.
        if (!Utilities.isTablet())
            setSecondDepth(true);
        super.onStart();
        Log.i(TAG, "onStart()");

        // The intent extras, the item list and the sampler row are read again on each start, so a
        // returning fragment sees the parser's current state.
        getIntentExtra();
        mSettingsItemInfoList = SettingsParser.getInstance().getSettingsItemInfoList();
        if (mSettingsItemInfoList != null) {
            Log.d(TAG, "onStart() - mSettingsItemInfoList size : " + mSettingsItemInfoList.size());
        }
        if (SettingsParser.getInstance().isSupportSampler() && !mIsFromCreateClock) {
            addSamplerElement();
        }
        // Each photo name from the intent is handled like a finished crop. The cached file is
        // registered with the host as <name>.png, added to the on-screen list and re-sorted newest
        // first, recorded as created so a cancel can delete it, and shown by the adapter. Setting
        // photoList to null afterwards keeps a later onStart from adding the same photos again.
        if (photoList != null) {
            for (String photo : photoList) {
                String fileName = photo + ".png";
                String filePath = getActivity().getExternalCacheDir() + "/" + photo;
                mHostManagerInterface.setAddGalleryImage(mDeviceId, mHistoryBGClockName, fileName, filePath);
                mScreenHistoryBGList.add(fileName);
                Collections.sort(mScreenHistoryBGList, myComparator);
                mCreateHistoryBGList.add(fileName);
                mSettingsMultiAdapter.updateGalleryImage(fileName);
                mSettingsMultiAdapter.setIsSettingChanged(true);
                SettingsMultiAdapter.mIsModifiedGalleryBackground = true;
            }
            photoList = null;
        }
        if (mSettingsMultiAdapter != null) {
            mSettingsMultiAdapter.updateSettingInfo(mSettingsItemInfoList);
            mSettingsMultiAdapter.notifyDataSetChanged();
        }
        // Action bar buttons are removed. Save and cancel on this screen come from the bottom bar.
        mActionBarHelper.removeAllActionBarButtons();
        if (mHostManagerInterface != null) {
            // Both listener slots point at the same handler, which reacts to the message codes
            // handled in ClockDetailSettingHandler.
            mHostManagerInterface.setClockSetupListener(mClockDetailSettingHandler);
            mHostManagerInterface.setClockSettingsMainListener(mClockDetailSettingHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
        // The stylize-entered preference is true from onResume until onPause.
        ClockUtils.setIsStylizeEnteredPref(mContext, true);
        // Listens for the shutdown action, locale changes and configuration changes. onPause
        // unregisters the receiver, so these broadcasts arrive only while the screen is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.uhm.action.STEALTH_SHUTDOWN");
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");
        ClockUtils.setIsStylizeEnteredPref(mContext, false);
        // mContext is null after onDestroy. Unregistering is skipped in that case.
        if (mContext != null)
            mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        // Images added but not saved are deleted from the host first. After doSave that list is
        // null and the call does nothing. Then the capture task and timer are cancelled, the list
        // view and adapter are detached and destroyed, and each item is destroyed before the list
        // is emptied. mContext is set to null last, so the steps above can still use it.
        Log.i(TAG, "onDestroy()");
        cancelCreateHistoryBGList();
        if (mSaveScreenCaptureTask != null) {
            mSaveScreenCaptureTask.cancel(true);
        }
        if (mSettingsListView != null) {
            mSettingsListView.setOnGroupClickListener(null);
            mSettingsListView.setOnKeyListener(null);
            mSettingsListView.setAdapter((ExpandableListAdapter) null);
            mSettingsListView = null;
        }
        if (onGroupClickListener != null) {
            onGroupClickListener = null;
        }

        if (mSettingsMultiAdapter != null) {
            mSettingsMultiAdapter.destroyAdapter();
            mSettingsMultiAdapter = null;
        }

        if (mSettingsItemInfoList != null) {
            for (SettingsItemInfo settingsItemInfo : mSettingsItemInfoList) {
                if (settingsItemInfo != null) {
                    settingsItemInfo.destroy();
                }
            }
            mSettingsItemInfoList.clear();
            mSettingsItemInfoList = null;
        }

        if(mThumbnailSetTimer != null) {
            mThumbnailSetTimer.cancel();
            mThumbnailSetTimer = null;
        }

        mContext = null;
        super.onDestroy();
    }

    /**
     * Stores the camera output path and URI in static fields that the REQUEST_CODE_CAMERA branch
     * reads when the camera returns.
     */
    public static void setCameraPhotoUri(String cameraPhotoPath, Uri cameraPhoto) {
        mCameraPhoto = cameraPhoto;
        mCameraPhotoPath = cameraPhotoPath;
    }

    private int getClickedIndex() {
        Log.i(TAG, "getClickedIndex()");
        return mMainListIndex;
    }

    /**
     * Static, so an index set through any instance is the one the next complication result uses.
     */
    public static void setClickedIndex(int position) {
        Log.i(TAG, "setClickedIndex() - position : " + position);
        mMainListIndex = position;
    }

    /**
     * Turns a picked image URI into a MediaStore content URI that the crop activity can read. A
     * URI that contains encoded characters is resolved by its _data path; if that lookup fails,
     * the external/images/media/<id> part is cut out of its own path. A file URI is looked up by
     * its path. Any other URI is returned unchanged.
     */
    private Uri updateUri(Uri dataUri) {
        Uri newUri = dataUri;

        Log.d(TAG, "dataUri : " + dataUri);
        String orgUri = dataUri.toString();
        // %3A and %2F are the URL-encoded ':' and '/', which appear when a provider URI embeds
        // another URI or path.
        if (orgUri.contains("%3A") && orgUri.contains("%2F")) {
            Log.d(TAG, "It needs to make URI");
            // The provider checks only choose a log message. Every branch goes on to the same
            // lookup below.
            if (orgUri.contains("com.google.android.apps.photos.contentprovider")) {
                Log.d(TAG, "google photo");
            } else if (orgUri.contains("com.miui.gallery.open")) {
                Log.d(TAG, "MI photo");
            } else {
                Log.d(TAG, "other photo application");
            }

            newUri = makeImageNewUri(getPathFromUri(dataUri, getActivity()), getActivity());

            // When the lookup gives nothing, the media path is taken from the URI's own path. For
            // example, /x/external/images/media/42/ORIGINAL gives a startIndex of 3 and an end
            // index of 27, so external/images/media/42 becomes the path and media becomes the
            // authority.
            if (newUri == null || (newUri.toString() != null && newUri.toString().equals(""))) {
                Log.d(TAG, "newUri is null or empty");
                String path = dataUri.getPath();
                Log.d(TAG, "unusablePath : " + path);
                int startIndex = path.indexOf("external/");
                int endIndex = getURIEndIndex(path, startIndex);
                Log.d(TAG, "startIndex : " + startIndex + ", endIndex : " + endIndex);
                String fixedPath = path.substring(startIndex, endIndex);
                Log.d(TAG, "embeddedPath : " + fixedPath);
                Uri.Builder newBuilder = dataUri.buildUpon();
                newBuilder.path(fixedPath);
                newBuilder.authority("media");
                newUri = newBuilder.build();
            }
            Log.d(TAG, "newUri : " + newUri);
        } else if (orgUri.contains("file:///")) {
            Uri fileUri = Uri.parse(orgUri);
            newUri = makeImageNewUri(fileUri.getPath(), getActivity());
            Log.d(TAG, "newUri : " + newUri);
        }
        return newUri;
    }

    /**
     * Rewrites the camera photo at mCameraPhotoPath upright using its EXIF orientation, and does
     * nothing when that path is empty. Codes 6, 3 and 8 map to 90, 180 and 270 degrees, and any
     * other code maps to 0, so a file with code 1 is still re-encoded without being turned. The
     * image is decoded at reduced size and written back over the same file as a JPEG at quality
     * 95. IO errors and out-of-memory errors are only logged.
     */
    private void rotateImage(Uri imageUri) {
        File f;
        FileOutputStream out = null;
        int orientation ;
        int angle = 0;
        try {
            if (!TextUtils.isEmpty(mCameraPhotoPath)) {
                f = new File(mCameraPhotoPath);
                ExifInterface exif = new ExifInterface(f.getPath());
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                if (orientation == 6) {
                    angle = 90;
                }
                else if (orientation == 3) {
                    angle = 180;
                }
                else if (orientation == 8) {
                    angle = 270;
                }

                Matrix mat = new Matrix();
                mat.postRotate(angle);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes to 2000x1500
                // before it is rotated.
                options.inSampleSize = 2;
                FileInputStream in = new FileInputStream(f);
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }

                if (bmp != null) {
                    // The matrix rotation produces the turned copy, with filtering enabled because
                    // the last argument is true.
                    Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

                    try {
                        out = new FileOutputStream(f.getPath());
                        correctBmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            Log.i(TAG, "-- Error in setting image");
        } catch (OutOfMemoryError oom) {
            Log.i(TAG, "-- OOM Error in setting image");
        }
    }

    /**
     * Handles the complication picker, shortcut picker, gallery, camera and crop results. A
     * gallery or camera result leads to a crop request whose output file is mPhotoPath, and the
     * crop result then registers mPhotoFile.png with the host, so the two steps share mPhotoFile
     * and mPhotoPath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult() requestCode : " + requestCode
                + " resultCode : " + resultCode);

        switch (requestCode) {
            case REQUEST_CODE_CHANGE_COMPLICATION: {
                Log.i(TAG, "onActivityResult() - REQUEST_CODE_CHANGE_COMPLICATION");
                // The complication picker reports its choice through the result code
                // ITEM_DOUBLE_LINE_LISTBOX (8). Any other result code is ignored.
                switch (resultCode) {
                    case ITEM_DOUBLE_LINE_LISTBOX: {
                        Log.i(TAG, "onActivityResult() - ITEM_DOUBLE_LINE_LISTBOX");

                        String id = data.getStringExtra("id");
                        String location = data.getStringExtra("location");
                        String pkgName = data.getStringExtra("packageName");
                        String displayName = data.getStringExtra("displayName");

                        Log.d(TAG, "onActivityResult() - id : " + id + " / location : " + location
                                + " / packageName : " + pkgName + " / displayName : " + displayName);
                        // The picker sends the literal string null when no complication was
                        // chosen. data and its id extra must not be null here.
                        if (!id.equals("null")) {
                            if (mSettingsItemInfoList != null) {
                                Log.d(TAG, "onActivityResult() - mSettingsItemInfoList size: "
                                        + mSettingsItemInfoList.size());
                                // The row updated is the group that was last tapped, read from the
                                // static mMainListIndex.
                                SettingsItemInfo info = mSettingsItemInfoList.get(getClickedIndex());
                                info.setSubTitle(displayName);
                                SettingsItemAppsClockListItem item = info.getAppsClockListItem();
                                item.setID(id);
                                item.setLocation(location);
                                item.setPackageName(pkgName);
                                item.setDisplayName(displayName);
                                mSettingsMultiAdapter.notifyDataSetChanged();
                            }

                            // For this one shortcut package, the complication at that location is
                            // given a fixed shortcut class name before the XML is rebuilt.
                            if ("com.samsung.shortcut".equals(pkgName)) {
                                Complication complication = SettingsParser.getInstance()
                                        .getSettingsClockPreviewInfo().getCurrentComplication(location);
                                complication.setShortcutAppClassName("com.samsung.shealth");
                            }

                            try {
                                SettingsParser.getInstance().makeResultXML();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e(TAG, "id is null!!!, New watch setting applied via Samsung Gear application.");
                        }
                        break;
                    }
                }
                break;
            }
            case REQUEST_CODE_CHANGE_SHORTCUT_APP: {
                Log.i(TAG, "onActivityResult() - REQUEST_CODE_CHANGE_SHORTCUT_APP");
                // The chosen class name is written to the complication at the given location, if
                // the preview info has one there, and the result XML is then rebuilt.
                if (data != null) {
                    String chosenApp = data.getStringExtra("chosenApp");
                    String className = data.getStringExtra("className");
                    String location = data.getStringExtra("location");

                    Log.d(TAG, "chosenApp : " + chosenApp + " / className : " + className
                            + " / location : " + location);
                    Complication complication = SettingsParser.getInstance().getSettingsClockPreviewInfo()
                            .getCurrentComplication(location);
                    if (complication != null) {
                        complication.setShortcutAppClassName(className);
                    }

                    try {
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case REQUEST_CODE_GALLERY: {
                // For a gallery pick, a new timestamped name is made, and the crop output goes to
                // that name, without an extension, in the external cache directory.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        mPhotoFile = getNewGalleryFileName();
                        mPhotoPath = getActivity().getExternalCacheDir() + "/" + mPhotoFile;
                        Log.d(TAG, "REQUEST_CODE_GALLERY - mPhotoFile : " + mPhotoFile + ", mPhotoPath : " + mPhotoPath);
                        Uri outputUri = Uri.fromFile(new File(mPhotoPath));
                        // The picked URI goes through updateUri before it is handed to the crop
                        // activity.
                        Uri uri = updateUri(data.getData());
                        final Intent intent = new Intent("com.android.gearmanager.action.CROP");
                        intent.setDataAndType(uri, "image/*");

                        // Both the output size and the aspect ratio are the watch resolution from
                        // the adapter. For example, 360 by 360 asks for a square crop of exactly
                        // that size.
                        intent.putExtra("outputX", mSettingsMultiAdapter.mResolutionWidth);
                        intent.putExtra("outputY", mSettingsMultiAdapter.mResolutionHeight);
                        intent.putExtra("aspectX", mSettingsMultiAdapter.mResolutionWidth);
                        intent.putExtra("aspectY", mSettingsMultiAdapter.mResolutionHeight);
                        intent.putExtra("scale", true);
                        intent.putExtra("output", outputUri);

                        mSettingsMainFragment.startActivityForResult(intent, REQUEST_CODE_CROP);
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                } else {
                    // A cancelled pick calls the adapter's showBackgroundImage with null.
                    mSettingsMultiAdapter.showBackgroundImage(null);
                }
                break;
            }
            case REQUEST_CODE_CROP: {
                if (resultCode == Activity.RESULT_OK) {
                    // The cropped file is added to the host as <name>.png under
                    // mHistoryBGClockName, inserted into the on-screen list newest first, and
                    // recorded in mCreateHistoryBGList so a cancel or destroy removes it again.
                    // The changed flags make the back button ask whether to save.
                    String newImageName = mPhotoFile + ".png";
                    mHostManagerInterface.setAddGalleryImage(mDeviceId, mHistoryBGClockName, newImageName, mPhotoPath);
                    mScreenHistoryBGList.add(newImageName);
                    Collections.sort(mScreenHistoryBGList, myComparator);
                    mCreateHistoryBGList.add(newImageName);
                    mSettingsMultiAdapter.updateGalleryImage(newImageName);
                    mSettingsMultiAdapter.showBackgroundImage(null);
                    mSettingsMultiAdapter.setIsSettingChanged(true);
                    SettingsMultiAdapter.mIsModifiedGalleryBackground = true;
                } else {
                    // A cancelled crop calls the adapter's onClickGalleryButton again.
                    mSettingsMultiAdapter.onClickGalleryButton();
                }
                break;
            }
            case REQUEST_CODE_CAMERA: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The photo is turned upright first and then scanned into MediaStore. The
                        // crop starts only when the scan completes, using the content URI the scan
                        // returns.
                        rotateImage(mCameraPhoto);
                        mPhotoFile = getNewGalleryFileName();
                        mPhotoPath = getActivity().getExternalCacheDir() + "/" + mPhotoFile;
                        Log.d(TAG, "REQUEST_CODE_CAMERA - mPhotoFile : " + mPhotoFile + ", mPhotoPath : " + mPhotoPath);
                        final Uri outputUri = Uri.fromFile(new File(mPhotoPath));
                        Log.d(TAG, "mCameraPhoto : " + mCameraPhoto);

                        MediaScannerConnection.scanFile(mContext,
                                new String[] {mCameraPhotoPath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i(TAG, "onScanCompleted " + uri.getPath());
                                        SystemClock.sleep(100);
                                        final Intent intent = new Intent("com.android.gearmanager.action.CROP");
                                        intent.setDataAndType(uri, "image/*");

                                        intent.putExtra("outputX", mSettingsMultiAdapter.mResolutionWidth);
                                        intent.putExtra("outputY", mSettingsMultiAdapter.mResolutionHeight);
                                        intent.putExtra("aspectX", mSettingsMultiAdapter.mResolutionWidth);
                                        intent.putExtra("aspectY", mSettingsMultiAdapter.mResolutionHeight);
                                        intent.putExtra("scale", true);
                                        intent.putExtra("output", outputUri);
                                        mSettingsMainFragment.startActivityForResult(intent, REQUEST_CODE_CROP);
                                    }
                                });
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                } else {
                    mSettingsMultiAdapter.showBackgroundImage(null);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the index of the first '/' after the external/images/media/ segment that begins at
     * startIndex, or -1 when no '/' follows. The scan starts 22 characters after startIndex, which
     * is the length of that segment. With /x/external/images/media/42/ORIGINAL and a startIndex of
     * 3, the scan starts at 25 and stops at 27, so substring(3, 27) gives
     * external/images/media/42.
     */
    public static int getURIEndIndex(String url, int startIndex) {
        boolean flag = false;
        String str = "external/images/media/";
        int endIndex = startIndex + str.length();
        int len = url.length();
        Log.d(TAG, "getURIEndIndex() - lastIndex : " + endIndex + ", strLength : " + len);

        for (; endIndex < len; endIndex++) {
            if ("/".contains(url.charAt(endIndex) + "")) {
                flag = true;
                break;
            }
        }

        return flag ? endIndex : -1;
    }

    /**
     * Queries the URI and returns the _data column of the first row. The result is null when the
     * query gives no cursor or the read throws. An empty cursor or a missing column makes the read
     * throw, which is caught and printed. The cursor is always closed in finally.
     */
    public static String getPathFromUri(Uri uri, Context c) {
        Cursor cursor = null;
        String path = null;
        try {
            cursor = c.getContentResolver().query(uri, null, null, null, null);
            if (null != cursor) {
                cursor.moveToNext();
                path = cursor.getString(cursor.getColumnIndex("_data"));
                Log.d(TAG, "path : " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            } else {
                Log.e(TAG, " cursor is null.");
            }
        }
        return path;
    }

    public static Uri makeImageNewUri(String path, Context ac) {
        Log.d(TAG, "makeImageNewUri() - path : " + path);
        Uri newUri = null;
        Cursor cursor = null;
        try {
            cursor = ac.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, "_data = ?", new String[] {path}, null);

            if (cursor != null) {
                cursor.moveToNext();
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                newUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            } else {
                Log.e(TAG, " cursor is null.");
            }
        }
        return newUri;
    }

    /**
     * Handles taps on list groups in two steps: it turns the row's title type and setting type
     * into an ITEM_ code, then acts on that code. Title type title selects the single-line codes.
     * Any other title type starts from ITEM_DOUBLE_LINE, and only checkbox, switch, inputbox and
     * listbox change that. For example, title type title with setting type switch gives
     * ITEM_SINGLE_LINE_SWITCH (4). The listener always returns false, so the list view still
     * expands or collapses the group itself.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
                long id) {

            Log.d(TAG, "onItemClick() - position :  " + groupPosition);
            // The index is stored before the list checks, so a later picker result can find the
            // row.
            setClickedIndex(groupPosition);

            if (mSettingsItemInfoList == null || mSettingsItemInfoList.size() == 0) {
                Log.e(TAG, "mSettingsItemInfoList is null!!!");
                return false;
            }
            String TitleType = mSettingsItemInfoList.get(groupPosition).getTitleType();
            String SettingType = mSettingsItemInfoList.get(groupPosition).getSettingType();
            // 1. Setting List Type
            int settingType = ClockDetailSettingFragment.ITEM_SINGLE_LINE;
            switch (TitleType) {
                case TITLE_TYPE_ATTRIBUTE_TITLE:
                    switch (SettingType) {
                        case "checkbox":
                            settingType = ClockDetailSettingFragment.ITEM_SINGLE_LINE_CHECKBOX;
                            break;
                        case "switch":
                            settingType = ClockDetailSettingFragment.ITEM_SINGLE_LINE_SWITCH;
                            break;
                        case "inputbox":
                            settingType = ClockDetailSettingFragment.ITEM_SINGLE_LINE_INPUTBOX;
                            break;
                        case "category":
                            settingType = ClockDetailSettingFragment.ITEM_LISTVIEW_CATEGORY;
                            break;
                        case "background":
                            settingType = ClockDetailSettingFragment.ITEM_BACKGROUND;
                            break;
                        case "clock_dial":
                            settingType = ClockDetailSettingFragment.ITEM_CLOCK_DIAL;
                            break;
                        case "clock_font":
                            settingType = ClockDetailSettingFragment.ITEM_CLOCK_FONT;
                            break;
                        case "clock_hand":
                            settingType = ClockDetailSettingFragment.ITEM_CLOCK_HAND;
                            break;
                        case "sampler":
                            settingType = ClockDetailSettingFragment.ITEM_CLOCK_SAMPLER;
                            break;
                        case "clock_table_color":
                            settingType = ClockDetailSettingFragment.ITEM_CLOCK_TABLE_COLOR;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    settingType = ClockDetailSettingFragment.ITEM_DOUBLE_LINE;
                    switch (SettingType) {
                        case "checkbox":
                            settingType = ClockDetailSettingFragment.ITEM_DOUBLE_LINE_CHECKBOX;
                            break;
                        case "switch":
                            settingType = ClockDetailSettingFragment.ITEM_DOUBLE_LINE_SWITCH;
                            break;
                        case "inputbox":
                            settingType = ClockDetailSettingFragment.ITEM_DOUBLE_LINE_INPUTBOX;
                            break;
                        case "listbox":
                            settingType = ClockDetailSettingFragment.ITEM_DOUBLE_LINE_LISTBOX;
                            break;
                        default:
                            break;
                    }
                    break;
            }

            Log.d(TAG, "onItemClick() - setting_type = " + settingType);
            switch (settingType) {

                // These rows only record their position in isClicked. ITEM_LISTVIEW_CATEGORY and
                // ITEM_CLOCK_SAMPLER fall through to the default case and do nothing here.
                case ClockDetailSettingFragment.ITEM_SINGLE_LINE_INPUTBOX:
                case ClockDetailSettingFragment.ITEM_DOUBLE_LINE_LISTBOX:
                case ClockDetailSettingFragment.ITEM_BACKGROUND:
                case ClockDetailSettingFragment.ITEM_CLOCK_DIAL:
                case ClockDetailSettingFragment.ITEM_CLOCK_FONT:
                case ClockDetailSettingFragment.ITEM_CLOCK_HAND:
                case ClockDetailSettingFragment.ITEM_CLOCK_TABLE_COLOR:
                case ClockDetailSettingFragment.ITEM_SINGLE_LINE:
                case ClockDetailSettingFragment.ITEM_DOUBLE_LINE:
                case ClockDetailSettingFragment.ITEM_LAYER_BIGICON:
                case ClockDetailSettingFragment.ITEM_LAYER_SMALLICON_TEXT:
                case ClockDetailSettingFragment.ITEM_LAYER_COLORICON:
                case ClockDetailSettingFragment.ITEM_LAYER_TEXTLIST: {
                    Log.d(TAG, "isClicked type - " + settingType);
                    isClicked = groupPosition;
                    break;
                }
                // 2. Case Checkbox
                case ClockDetailSettingFragment.ITEM_SINGLE_LINE_CHECKBOX:
                case ClockDetailSettingFragment.ITEM_DOUBLE_LINE_CHECKBOX: {
                    // The checkbox is toggled in code. Its new state is stored on the item as yes
                    // or no, the digital preview shows or hides the date to match, and the result
                    // XML is rebuilt.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                    if (cb.isChecked())
                        cb.setChecked(false);
                    else
                        cb.setChecked(true);
                    if (cb.isChecked()) {
                        mSettingsItemInfoList.get(groupPosition).getCheckBox().setChecked("yes");
                        mDigitalClockView.changeDateVisibility(true);
                    } else {
                        mSettingsItemInfoList.get(groupPosition).getCheckBox().setChecked("no");
                        mDigitalClockView.changeDateVisibility(false);
                    }
                    try {
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSettingsMultiAdapter.notifyDataSetChanged();
                    break;
                }

                // 3. Case Switch
                case ClockDetailSettingFragment.ITEM_SINGLE_LINE_SWITCH:
                case ClockDetailSettingFragment.ITEM_DOUBLE_LINE_SWITCH: {
                    // A switch row marks the settings as changed before toggling, so the back
                    // button will ask to save. The new state is stored as yes or no and copied
                    // into the preview's show-date state.
                    mSettingsMultiAdapter.setIsSettingChanged(true);
                    Switch switch_btn = (Switch) view.findViewById(R.id.switch_btn);
                    if (switch_btn.isChecked()) {
                        switch_btn.setChecked(false);
                    } else {
                        switch_btn.setChecked(true);
                    }

                    if (switch_btn.isChecked()) {
                        mSettingsItemInfoList.get(groupPosition).getSwitchBtn()
                                .setSwitchChecked("yes");
                        SettingsParser.getInstance().getSettingsClockPreviewInfo().setShownState_ShowDate(true);
                    } else {
                        mSettingsItemInfoList.get(groupPosition).getSwitchBtn()
                                .setSwitchChecked("no");
                        SettingsParser.getInstance().getSettingsClockPreviewInfo().setShownState_ShowDate(false);
                    }

                    try {
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String ClockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();
                    Log.d(TAG, "selectedClockType : " + ClockType);

                    // The date setting goes to the digital view for the digital photo clock type
                    // and to the GL renderer for every other type. For the renderer, continuous
                    // drawing is switched on so the change gets drawn.
                    if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getShownState_ShowDate()) {
                        if("com.samsung.watch-face-editor-digital-photo".equals(ClockType))
                            mDigitalClockView.changeDateVisibility(true);
                        else {
                            ClockPreviewGLRenderer.DayDateButton = true;
                            ClockPreviewGLRenderer.setGLdrawingFlagContineously();}
                    } else {
                        if("com.samsung.watch-face-editor-digital-photo".equals(ClockType))
                            mDigitalClockView.changeDateVisibility(false);
                        else {
                            ClockPreviewGLRenderer.DayDateButton = false;
                            ClockPreviewGLRenderer.setGLdrawingFlagContineously();}
                    }

                    mSettingsMultiAdapter.notifyDataSetChanged();
                    break;
                }
                case ClockDetailSettingFragment.ITEM_DOUBLE_LINE_INPUTBOX:
                    showInputDialog(groupPosition);
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Edits a double-line input row whose subtitle is stored Base64-encoded: the subtitle is
     * decoded for display, and the text entered is encoded again on OK. For example, entering Home
     * stores SG9tZQ== followed by the line break that Base64.DEFAULT adds. Empty input only shows
     * a toast and keeps the old value, and cancel just dismisses the dialog.
     */
    private void showInputDialog(final int position) {
        Log.i(TAG, "showInputDialog()");
        final CustomDialog d = new CustomDialog(getActivity(), 4);
        d.setTitleText(mSettingsItemInfoList.get(position).getTitle());

        String encodedSubTitle = mSettingsItemInfoList.get(position).getSubTitle();
        String decodedSubTitle = new String(Base64.decode(encodedSubTitle, 0));
        Log.d(TAG, "decodedSubTitle : " + decodedSubTitle);
        d.setMessageText(decodedSubTitle);
        d.setCanceledOnTouchOutside(false);

        d.setOkHandler(new Handler() {
            @Override
            public void handleMessage(Message inputMsg) {
                d.dismiss();

                String clockName = d.getMessageText();
                if (!clockName.isEmpty()) {
                    String encodedClockName = Base64.encodeToString(clockName.getBytes(), Base64.DEFAULT);
                    mSettingsItemInfoList.get(position).setSubTitle(encodedClockName);
                    mSettingsMultiAdapter.notifyDataSetChanged();
                    try {
                        SettingsParser.getInstance().makeResultXML();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Invalid clock name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        d.setCancelHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Fills mPackageName, mImageFileName and the static create-clock flag from the activity
     * intent. When the intent has no extras, the previous values stay, including a static flag
     * left by an earlier instance.
     */
    private void getIntentExtra() {
        Log.i(TAG, "getIntentExtra()");
        Intent intent = getActivity().getIntent();
        if (intent.getExtras() != null) {
            mPackageName = intent.getStringExtra("PackageName");
            mImageFileName = intent.getStringExtra("ImageFileName");
            mIsFromCreateClock = intent.getBooleanExtra("IsFromCreateClock", false);
            Log.d(TAG, "getIntentExtra() - mPackageName : " + mPackageName + " / mImageFileName : " + mImageFileName + " / mIsFromCreateClock : " + mIsFromCreateClock);
        } else {
            Log.d(TAG, "intent.getExtras() is not Exist!!!");
        }
    }

    /**
     * Logs each name with its position, for debugging only.
     */
    private void printFileNames(ArrayList<String> names) {
        int count = names.size();
        Log.d(TAG, "printFileNames() - count : " + count);
        for (int i = 0; i < count; i++) {
            Log.d(TAG, "fileName[" + i + "] = " + names.get(i));
        }
    }

    /**
     * Logs the contents of the three history lists, skipping any list that is null.
     */
    private void printHistoryBGList() {
        Log.d(TAG, "printHistoryBGList()");
        int count;
        if (mCreateHistoryBGList != null) {
            count = mCreateHistoryBGList.size();
            for (int i = 0; i < count; i++) {
                Log.d(TAG, "mCreateHistoryBGList[" + i + "] = " + mCreateHistoryBGList.get(i));
            }
        }
        if (mDeleteHistoryBGList != null) {
            count = mDeleteHistoryBGList.size();
            for (int i = 0; i < count; i++) {
                Log.d(TAG, "mDeleteHistoryBGList[" + i + "] = " + mDeleteHistoryBGList.get(i));
            }
        }
        if (mScreenHistoryBGList != null) {
            count = mScreenHistoryBGList.size();
            for (int i = 0; i < count; i++) {
                Log.d(TAG, "mScreenHistoryBGList[" + i + "] = " + mScreenHistoryBGList.get(i));
            }
        }
    }

    /**
     * When the clock supports the sampler and the device folder exists, copies <package>.png to
     * <package>_sampler.png and <package>_result.xml to <package>_result_user_sampler.xml. It runs
     * from mClockCapturedAction, after the capture has been written.
     */
    private void saveUserSamplerIamge() {
        Log.d(TAG, "saveUserSamplerIamge");
        if (SettingsParser.getInstance().isSupportSampler()) {
            Log.d(TAG, "saveUserSamplerIamge Samper is supported");
            String path = ClockUtils.getGMDeviceFolderFullPath(mContext);
            File userSamplerFolder = new File(path);

            if (userSamplerFolder.exists()) {
                String dstPath = path + mPackageName + "_sampler.png";
                String srcPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + mPackageName + ".png";
                copyUserSamplerImage(srcPath, dstPath);
                ClockUtils.copyUserSamplerResultFile(mContext, mPackageName + "_result.xml", mPackageName + "_result_user_sampler.xml");
            }
        } else {
            Log.d(TAG, "saveUserSamplerIamge() Sampler is not supported");
        }
    }

    /**
     * Records the save and starts the capture that completes it. The edit history is joined into
     * comma-separated key,value pairs and logged with the package, time zone and local time. If
     * the preview shows neither digital view, the GL renderer captures; otherwise the visible
     * digital view captures, and gallery backgrounds are stored. mClockCapturedAction runs after
     * the capture, but this method carries on at once: it deletes the temp XML, pushes the clock
     * list, sends pending deletions, and sets mCreateHistoryBGList to null so that onDestroy keeps
     * the new images.
     */
    public void doSave() {
        Log.i(TAG, "doSave()");

        SALogUtil.insertSALog("151", 1512L, "Save");

        StringBuilder editHistory = new StringBuilder( "" );
        if (SettingsMultiAdapter.getEditHistory().size() > 0) {
            // i counts entries so that no comma follows the last pair, and state holds the total.
            // For example, entries 3→dial and 5→font give 3,dial,5,font.
            int i = 1;
            int state = SettingsMultiAdapter.getEditHistory().size();
            for (Map.Entry<Integer, String> entry : SettingsMultiAdapter.getEditHistory().entrySet()) {
                Log.i(TAG, "key = " + entry.getKey() + " value = " + entry.getValue());
                editHistory.append(entry.getKey()).append( "," ).append( entry.getValue());
                if (i != state)
                    editHistory.append( "," );
                i++;
            }
        }

        ClocksSetup idleClockSetup = ClockUtils.getIdleClockSetup(mContext);
        String pcName = "";
        if (idleClockSetup != null)
            pcName = idleClockSetup.getPackageName();

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String currentDateTimeString = df.format(Calendar.getInstance().getTime());
        TimeZone timeZone = TimeZone.getDefault();

        Log.i(TAG, "string getting logged = " + editHistory.toString());
        LoggerUtil.insertLog(mContext, "G047", "Stylize Watch face on manager,"
                + pcName + "," + editHistory.toString() + "," + timeZone.getDisplayName( false, TimeZone.SHORT ) + " " + timeZone.getID() + "," + currentDateTimeString);

        // Clearing the changed flag keeps the back button from offering the save dialog again.
        mSettingsMultiAdapter.setIsSettingChanged(false);

        if (mPreviewFragment.getCurrentView() != mDigitalClockView.getView() && mPreviewFragment.getCurrentView() != mDynamicDigitalClockView) {
            Log.d(TAG, "doSave() - Analog save");
            // For analog faces the renderer gets the file name, switches to continuous drawing and
            // holds the action to run after capture.
            ClockPreviewGLRenderer.setScreenCaptureFileName(mImageFileName);
            ClockPreviewGLRenderer.setGLdrawingFlagContineously();
            ClockPreviewGLRenderer.setmScreenCapturedAction(mClockCapturedAction);
        } else {
            Log.d(TAG, "doSave() - Digital / Dynamic Digital save");
            if (mPreviewFragment.getCurrentView() == mDigitalClockView.getView()) {
                mDigitalClockView.setCapturedAction(mClockCapturedAction);
                mDigitalClockView.captureDigitalClockToFile(mImageFileName);
            } else {
                mDynamicDigitalClockView.setCapturedAction(mClockCapturedAction);
                mDynamicDigitalClockView.captureDynamicDigitalClockToFile(mImageFileName);
            }

            // For gallery backgrounds, each on-screen entry is converted to the gallery path for
            // the current clock type and stored as the cropped list. The next initBackground reads
            // that list back through getGalleryFileName.
            if (SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isGalleryMenu()) {
                Log.d(TAG, "update HistoryBG - croppedImage");
                int count = mScreenHistoryBGList.size();
                String clockType = SettingsParser.getInstance().getSettingsClockPreviewInfo()
                        .getSelectedClockType();
                for (int i = 0; i < count; i++) {
                    String selectedBG = ClockUtils.convertGalleryPath(mScreenHistoryBGList.get(i), clockType,true);
                    Log.d(TAG, "mScreenHistoryBGList[" + i + "] : " + selectedBG);
                    mScreenHistoryBGList.set(i, selectedBG);
                }
                SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo()
                        .setCroppedBGList(mScreenHistoryBGList);

                if (SettingsMultiAdapter.mIsModifiedGalleryBackground)
                    LoggerUtil.insertLog(mContext, "G048", "Photo edit");

                // Digital photo clocks update the home background XML when the first selected
                // background is an extended wallpaper, and remove this package's entry otherwise.
                if (ClockUtils.isDigitalPhotoClock(clockType)) {
                    ArrayList<String> selectedBGList = SettingsParser.getInstance()
                            .getSettingsClockPreviewInfo().getBGInfo().getSelectedBGList();
                    if (selectedBGList != null && !selectedBGList.isEmpty()
                            && selectedBGList.get(0).contains("extended_wallpaper_")) {
                        printFileNames(selectedBGList);
                        mHMHomeBackgroundXML.updateBackground(mPackageName, selectedBGList);
                    } else {
                        mHMHomeBackgroundXML.removeBackground(mPackageName);
                    }
                }
            }
        }

        File xml1 = new File(mTempXMLPath);
        // File.delete returns false when the temp XML does not exist, and the result is only
        // logged.
        boolean result = xml1.delete();
        Log.e(TAG, "temp xml file delete is " + result);

        ClockArrayList<ClocksSetup> clockSetupList = ClockUtils.getClockSetupList(mContext);
        // The create-clock template is removed from the list before the list is sent to the host
        // along with mPackageName.
        ClockUtils.removeCreateClockTemplateToList(clockSetupList);
        mHostManagerInterface.setClocksSetup(mDeviceId, clockSetupList, mPackageName, true);
        if (mDeleteHistoryBGList != null && !mDeleteHistoryBGList.isEmpty()) {
            Log.d(TAG, "save - send delete image list to WMS");
            mHostManagerInterface.setDeleteGalleryImage(mDeviceId, mHistoryBGClockName, mDeleteHistoryBGList);
        }
        mCreateHistoryBGList = null;
        printHistoryBGList();
    }

    /**
     * Copies srcPath over dstPath with file channels, creating the destination first if needed.
     * Opening the destination with FileOutputStream truncates any old content, and transferFrom
     * then copies source.size() bytes starting at position 0. A missing source or another IO error
     * is printed and not rethrown, and both channels are closed in finally.
     */
    private void copyUserSamplerImage(String srcPath, String dstPath) {
        Log.d(TAG, "copyUserSamplerImage : imageToCopy:" + srcPath + "userSamplerImage:" + dstPath);

        File sourceFile = new File(srcPath);
        File destFile = new File(dstPath);

        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean doCancel() {
        Log.i(TAG, "doCancel()");
        SALogUtil.insertSALog("151", 1511L, "Cancel");
        cancelSetting();
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        if (mSettingsMultiAdapter.isSettingChanged()) {
            showSaveDialog();
            return false;
        } else {
            cancelSetting();
        }
        return true;
    }

    private CountDownTimer mThumbnailSetTimer = null;

    /**
     * Deletes this session's new images from the host and sets the list to null, so the request
     * goes out at most once. doSave also sets the list to null, which makes this do nothing after
     * a save.
     */
    private void cancelCreateHistoryBGList() {
        if (mCreateHistoryBGList != null && !mCreateHistoryBGList.isEmpty()) {
            Log.d(TAG, "cancel - send delete image list to WMS");
            mHostManagerInterface.setDeleteGalleryImage(mDeviceId, mHistoryBGClockName, mCreateHistoryBGList);
            mCreateHistoryBGList = null;
        }
    }

    /**
     * Undoes the edit: the temp files through the base class, the result XML when no settings
     * existed before, the changed flag, and the images added this session.
     */
    private void cancelSetting() {
        Log.i(TAG, "cancelSetting()");
        deleteTempFiles();
        deleteResultXML();
        mSettingsMultiAdapter.setIsSettingChanged(false);
        cancelCreateHistoryBGList();
        printHistoryBGList();
    }

    /**
     * Acts only when the clock had no saved settings when the screen opened. It deletes
     * <package>_result.xml from the device folder, then parses the idle clock's settings again and
     * sends them as a modify.
     */
    private void deleteResultXML() {
        Log.i(TAG, "deleteResultXML()");
        if (mIsInitSetting) {
            Log.i(TAG, "deleteResultXML() - mIsInitSetting is true!!!");
            String path = ClockUtils.getGMDeviceFolderFullPath(mContext);
            String xmlFile = path + mPackageName + "_result.xml";
            File file = new File(xmlFile);
            boolean result = file.delete();
            Log.d(TAG, xmlFile + "delete [" + result + "]");

            SettingsParser.getInstance().parseXML(mContext, ClockUtils.getIdleClockSetup(mContext));
            SettingsParser.getInstance().sendSettingResultInfoForModify(ClockUtils.getIdleClockSetup(mContext).getClockType());
        }
    }

    /**
     * Offers three choices. Save dismisses the dialog, runs doSave, clears the history and
     * finishes 100 ms later. The middle button discards through cancelSetting, clears the history
     * and finishes at once. Cancel only dismisses, and editing continues.
     */
    public void showSaveDialog() {
        Log.i(TAG, "showSaveDialog()");
        final CommonDialog commonDialog = new CommonDialog(mContext, 0, 0, 6);
        commonDialog.createDialog();
        commonDialog.setTitle(mContext.getResources().getString(R.string.popup_save_title));

        commonDialog.setMessage(mContext.getResources().getString(R.string.popup_save_body));
        commonDialog.setTextToOkBtn(mContext.getResources().getString(R.string.save));

        commonDialog.setOkBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                doSave();
                clearEditHistory();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }, 100);
            }
        });
        commonDialog.setMidBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                cancelSetting();
                clearEditHistory();
                getActivity().finish();
            }
        });
        commonDialog.setCancelBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
    }

    /**
     * Sets the folders and background lists for this clock. The paths come from the host's home
     * background folder, with clock_preview and Gallery subfolders, and the history name comes
     * from the clock type; when that name is null, nothing else is set and the lists stay null.
     * The on-screen list is taken from the parser's cropped list, reduced to file names and
     * sorted. When that list is null or empty, the gallery subfolder's file names are loaded from
     * the host instead.
     */
    private void initBackground() {
        String deviceFolderPath = mHostManagerInterface.getHomeBGImagePath(mDeviceId);
        String clockType = SettingsParser.getInstance().getSettingsClockPreviewInfo().getSelectedClockType();
        mWallpaperFolderPath = deviceFolderPath + "clock_preview" + File.separator;
        mGalleryFolderPath = deviceFolderPath + "Gallery" + File.separator;
        mHistoryBGClockName = ClockUtils.getClockName(clockType);

        Log.d(TAG, "initBackground() - clockType : " + clockType + ", mWallpaperFolderPath : "
                + mWallpaperFolderPath + ", mGalleryFolderPath : " + mGalleryFolderPath
                + ", mHistoryBGClockName : " + mHistoryBGClockName);
        if (mHistoryBGClockName != null) {
            mHMHomeBackgroundXML = new HMHomeBackgroundXML(mGalleryFolderPath);
            mCreateHistoryBGList = new ArrayList<String>();
            mDeleteHistoryBGList = new ArrayList<String>();
            mScreenHistoryBGList = new ArrayList<String>();

            // Photo clocks and photo-group backgrounds turn wallpaper support off.
            if (ClockUtils.isMyPhotoClock(mPackageName)
                    || SettingsParser.getInstance().getSettingsClockPreviewInfo().getBGInfo().isPhotoGroup()) {
                mSupportWallpaper = false;
            }
            mGallerySubPath = mGalleryFolderPath + mHistoryBGClockName + File.separator;
            Log.d(TAG, "mSupportWallpaper : " + mSupportWallpaper + ", mGallerySubPath : "
                    + mGallerySubPath);

            mScreenHistoryBGList = SettingsParser.getInstance().getSettingsClockPreviewInfo()
                    .getBGInfo().getCroppedBGList();

            if (mScreenHistoryBGList == null) {
                loadHistoryBG(mHostManagerInterface.getHomeBGImageNames(mDeviceId, ClockUtils.GALLERY_FOLDER + mHistoryBGClockName + File.separator));
            } else {
                int len = mScreenHistoryBGList.size();
                if (len == 0) {
                    if (mScreenHistoryBGList == null
                            || mScreenHistoryBGList.size() == 0) {
                        loadHistoryBG(mHostManagerInterface.getHomeBGImageNames(mDeviceId, ClockUtils.GALLERY_FOLDER + mHistoryBGClockName + File.separator));
                    }
                } else {
                    String[] croppedBGList = new String[len];
                    for (int i = 0; i < len; i++) {
                        croppedBGList[i] = ClockUtils.getGalleryFileName(mScreenHistoryBGList
                                .get(i));
                        mScreenHistoryBGList.set(i, croppedBGList[i]);
                    }
                    Collections.sort(mScreenHistoryBGList, myComparator);
                }
            }

            // loadHistoryBG can leave the list null, so an empty list is created before the file
            // check.
            if (mScreenHistoryBGList == null) {
                mScreenHistoryBGList = new ArrayList<String>();
            }
            Log.d(TAG, "initBackground : " + mScreenHistoryBGList.size());
            // Entries whose files are missing from mGallerySubPath are dropped through the
            // iterator, so the list can shrink while it is being walked.
            for (Iterator<String> it = mScreenHistoryBGList.iterator(); it.hasNext();) {
                String fileName = mGallerySubPath + it.next();
                File file = new File(fileName);
                if (!file.exists()) {
                    Log.d(TAG, "initBackground : " + fileName + " file not found. Remove from the list");
                    it.remove();
                }
            }
        }
    }

    public DigitalClockView getDigitalClockView() {
        return mDigitalClockView;
    }

    public DynamicDigitalClockView getDynamicDigitalClockView() {
        return mDynamicDigitalClockView;
    }

    /**
     * Removes the first entry equal to the name and stops there. A name that is not in the list,
     * or a null list, changes nothing.
     */
    public void deleteScreenHistoryBG(String deleteFileName) {
        Log.i(TAG, "deleteScreenHistoryBG() - deletedFileName : " + deleteFileName);
        if (mScreenHistoryBGList != null) {
            int count = mScreenHistoryBGList.size();
            for (int i = 0; i < count; i++) {
                if (mScreenHistoryBGList.get(i).equals(deleteFileName)) {
                    Log.d(TAG, "success - " + deleteFileName + "is deleted in mScreenHistoryBGList");
                    mScreenHistoryBGList.remove(i);
                    return;
                }
            }
        } else {
            Log.e(TAG, "mScreenHistoryBGList is null");
        }
    }

    /**
     * Filters the host's names through HostManagerUtils.getFileList with the extended_wallpaper_
     * prefix and sorts the result newest first. A null array leaves mScreenHistoryBGList
     * unchanged.
     */
    private void loadHistoryBG(String[] fileNames) {
        Log.i(TAG, "loadHistoryBG()");
        if (fileNames == null) {
            Log.e(TAG, "historyBGList is null.");
        } else {
            mScreenHistoryBGList = HostManagerUtils.getFileList(fileNames, "extended_wallpaper_");
            if (mScreenHistoryBGList == null || mScreenHistoryBGList.size() == 0) {
                Log.d(TAG, "No HistoryBG File.");
            } else {
                Collections.sort(mScreenHistoryBGList, myComparator);
            }
        }
    }

    /**
     * Names use the current time in milliseconds, so extended_wallpaper_1234 is made at 1234 ms.
     * Later images get larger numbers, and myComparator lists them first. The callers add .png
     * when they register the file.
     */
    private String getNewGalleryFileName() {
        long index = System.currentTimeMillis();
        Log.i(TAG, "getNewGalleryFileName() - newIndex : " + index);
        return "extended_wallpaper_" + index;
    }

    /**
     * Handler bound to the thread that constructs the fragment. It runs the capture timeout posted
     * by SavingScreenCaptureTask.
     */
    private Handler mHandler = new Handler();

    /**
     * A configuration change that alters the orientation only records the new value and keeps the
     * screen open. Any other configuration change, a locale change or the shutdown action discards
     * the temp files and the result XML and finishes. For example, turning from portrait to
     * landscape returns early, while a later change with the same orientation closes the screen.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "mBroadcastReceiver() - action : " + action);
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                int newScreenOrientation = ClockUtils.getScreenOrientation(mContext);
                if (mScreenOrientation != newScreenOrientation) {
                    Log.d(TAG, "changed screen orientation");
                    mScreenOrientation = newScreenOrientation;

                    return;
                }
            }
            if (action.equals("com.samsung.uhm.action.STEALTH_SHUTDOWN") ||
                    action.equals(Intent.ACTION_LOCALE_CHANGED) ||
                    action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                deleteTempFiles();
                deleteResultXML();
                getActivity().finish();
            }
        }
    };

    /**
     * Waits in the background for the capture file and finishes the activity when it appears.
     * onPreExecute posts a 600 ms timeout that cancels the task and finishes the activity anyway.
     * onPostExecute removes that timeout and resets mIsCapturedScreen.
     */
    private class SavingScreenCaptureTask extends AsyncTask<Void, Void, Boolean> {

        String mFileName = "";

        public SavingScreenCaptureTask(String imageName) {
            Log.i(TAG, "SavingScreenCaptureTask() - imageName : " + imageName);
            mFileName = imageName;
        }

        @Override
        protected void onPreExecute() {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mSaveScreenCaptureTask != null) {
                        mSaveScreenCaptureTask.cancel(true);
                        if (mSaveScreenCaptureTask.isCancelled()) {
                            Log.d(TAG, "mSaveScreenCaptureTask is cancelled.");
                            if (getActivity() != null)
                                getActivity().finish();
                        }
                    }

                }
            };
            mHandler.postDelayed(mRunnable, 600);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Thread.currentThread().setName("AST:PLG:SavingScreenCaptureTask");
            Log.d(TAG, "doInBackground...");
            // Returns true once mIsCapturedScreen is true and the file at mFileName exists. The
            // loop has no other exit.
            while (true) {
                if (mIsCapturedScreen) {
                    File file = new File(mFileName);
                    if (file.exists()) {
                        Log.d(TAG, "file is exists.");
                        boolean ret = true;
                        Thread.currentThread().setName("AST:PLG");
                        return (Boolean) ret;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute() : " + result);
            if (mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                Log.d(TAG, "mHandler.removeCallbacks()");
            }
            mIsCapturedScreen = false;
            getActivity().finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Handles host messages only while the activity exists, is not finishing and the fragment is
     * added. Otherwise the message is only logged.
     */
    private class ClockDetailSettingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "ClockDetailSettingHandler() - msg.what : " + msg.what);
            if (getActivity() != null && (getActivity() != null && !getActivity().isFinishing()) && isAdded()) {
                switch (msg.what) {
                    // refresh the setting list
                    case 1002: {
                        if (mSettingsMultiAdapter != null) {
                            mSettingsMultiAdapter.updateSettingInfo(mSettingsItemInfoList);
                            mSettingsMultiAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // discard the edits and close
                    case 1003: {
                        cancelSetting();
                        ClockUtils.initClocksSetupList(mContext);
                        getActivity().finish();
                        break;
                    }

                    // discard the edits and close if the idle clock is no longer the edited one
                    case 1005: {
                        cancelSetting();
                        ClockUtils.initClocksSetupList(mContext);
                        ClocksSetup newClocksetup = ClockUtils.getIdleClockSetup(mContext);
                        // Compares against the idle clock captured in onViewCreated. If the same
                        // clock is still idle, the screen stays open, even though cancelSetting
                        // above has already discarded its edits.
                        if (!newClocksetup.getPackageName().equals(mIdleClockSetup.getPackageName()) ) {
                            Log.d(TAG, "ClockDetailSettingHandler() - mag.what : " + msg.what
                                    + "Idle clock is changed. Finishing the activity");
                            getActivity().finish();
                        }
                        break;
                    }
                    // reconfigure the preview and close
                    case GlobalConst.JSON_MESSAGE_CHANGE_MY_APPS_REORDER_FROM_WEARABLE: {
                        // The preview is reconfigured before the activity closes.
                        mPreviewFragment.configurationClockPreview(true);
                        getActivity().finish();
                        break;
                    }

                    default:
                        break;
                }

                super.handleMessage(msg);
            } else
                Log.e(TAG, "ClockDetailSettingHandler handleMessage() Activity or fragment is finishing...");
        }
    }
}
