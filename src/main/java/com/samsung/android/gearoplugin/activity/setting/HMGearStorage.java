/*
 * Shows how storage on the connected wearable is split across categories. onStart looks up the
 * rows and bars, calls getWearableInfo on HostManagerInterface and hands mSettingsHandler to
 * setSettingsSetupListener. When the handler receives a storage response, it reads a
 * WearableStatusInfo from the message bundle and writes each category size into its row as an MB
 * or GB string. It then sets each coloured bar's width to that category's share of total memory.
 * The rows and mContext are only assigned in onStart, so the handler depends on onStart having run
 * first; onStop passes null to the listener setter and onDestroy drops the handler.
 */
package com.samsung.android.gearoplugin.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.android.gearoplugin.HostManagerInterface;
import com.samsung.android.gearoplugin.R;
import com.samsung.android.gearoplugin.activity.HMKillableActivity;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextItem;
import com.samsung.android.gearoplugin.activity.setting.items.SettingDoubleTextWithImageviewItem;
import com.samsung.android.gearoplugin.constant.GlobalConst;
import com.samsung.android.gearoplugin.util.HostManagerUtils;
import com.samsung.android.gearoplugin.util.Log;
import com.samsung.android.hostmanager.aidl.WearableStatusInfo;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

/**
 * mActionBarHelper, used in customizeActionBar, is not declared in this class and is inherited
 * through BaseFragment.
 */
public class HMGearStorage extends BaseFragment {

    private static final String TAG = HMGearStorage.class.getSimpleName();
    /**
     * Assigned the host activity in onStart; the handler reads every unit string and the locale
     * through it.
     */
    private Context mContext;
    /**
     * Rows filled by the handler with size text; all of them are found in onStart through the
     * activity's view tree.
     */
    private SettingDoubleTextWithImageviewItem mAppsLayout;
    private SettingDoubleTextWithImageviewItem mImagesLayout;
    private SettingDoubleTextWithImageviewItem mAudioLayout;
    private SettingDoubleTextWithImageviewItem mVideoLayout;
    private SettingDoubleTextWithImageviewItem mSystemLayout;
    private SettingDoubleTextWithImageviewItem mAvailableSpaceLayout;
    /**
     * The total-space row is a plain two-text item, so unlike the other rows it has no colour
     * swatch set in onStart.
     */
    private SettingDoubleTextItem mTotalSpaceLayout;
    private SettingDoubleTextWithImageviewItem mMiscellaneousFilesLayout;
    /**
     * Read from HostManagerUtils in onStart and only logged in this class.
     */
    private String mDeviceId;
    private HostManagerInterface mHostManagerInterface;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the fragment; onStart passes it to setSettingsSetupListener and onStop clears that
     * registration.
     */
    private Handler mSettingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Motion StartHandler");
            // Only the storage response code does any work; that case runs on into default, which
            // just breaks, and every message then reaches super.handleMessage.
            switch (msg.what) {
                case GlobalConst.JSON_MESSAGE_SETTING_GEAR_STORAGE_GEAR_RESPONSE: {
                    Bundle data = new Bundle();
                    data = msg.getData();

                    // The status object is stored under the key WearableStorageInfo; if it is
                    // absent, no row or bar is changed.
                    WearableStatusInfo wearableStatusInfo = (WearableStatusInfo) data.getParcelable("WearableStorageInfo");

                    if (wearableStatusInfo != null) {

                        Log.d(TAG, "AppSize = " + wearableStatusInfo.getAppSize());
                        Log.d(TAG, "AudioSize = " + wearableStatusInfo.getAudioSize());
                        Log.d(TAG, "SystemSize = " + wearableStatusInfo.getSystemSize());
                        Log.d(TAG, "ExternalMemoryRemain = " + wearableStatusInfo.getExternalMemoryRemain());
                        Log.d(TAG, "ExternalMemoryTotal = " + wearableStatusInfo.getExternalMemoryTotal());
                        Log.d(TAG, "ImageSize = " + wearableStatusInfo.getImageSize());
                        Log.d(TAG, "MemoryRemain = " + wearableStatusInfo.getMemoryRemain());
                        Log.d(TAG, "MemoryTotal = " + wearableStatusInfo.getMemoryTotal());
                        Log.d(TAG, "OtherSize = " + wearableStatusInfo.getOtherSize());

                        // Each category below follows one pattern: reset the unit to MB, treat a
                        // null size as 0, and divide the byte count by 1024*1024 to get MB. If the
                        // result exceeds 1023 it is divided by 1024 again and the unit becomes GB;
                        // the number is printed with two decimals.
                        double AppSize;
                        // The unit text comes from the common_mb and common_gb string resources
                        // and is appended directly after the number.
                        String storage = mContext.getResources().getString(R.string.common_mb);

                        if (wearableStatusInfo.getAppSize() == null) {
                            AppSize = 0;
                        } else {
                            AppSize = Long.valueOf(wearableStatusInfo.getAppSize());
                        }

                        //Convert bytes to MB
                        AppSize = AppSize / (1024.0 * 1024.0);

                        // Example: 2,147,483,648 bytes is 2048 MB, which is above 1023, so it
                        // shows as 2.00 with the GB unit. 1023.5 MB also switches and prints 1.00
                        // GB, while exactly 1023 MB stays as 1023.00 MB.
                        if (AppSize > 1023) {
                            AppSize = AppSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }
                        // String.format without a Locale uses the default locale, so the decimal
                        // separator follows the device settings, for example 2,00 in some locales.
                        final String AppStorage = String.format("%.2f", AppSize);
                        mAppsLayout.setSubText(AppStorage + storage);


                        // The unit must be reset before every category, otherwise a switch to GB
                        // in the previous row would carry over to this one.
                        storage = mContext.getResources().getString(R.string.common_mb);
                        double AudioSize;

                        if (wearableStatusInfo.getAudioSize() == null) {
                            AudioSize = 0;
                        } else {
                            AudioSize = Long.valueOf(wearableStatusInfo.getAudioSize());
                        }

                        //Convert bytes to MB
                        AudioSize = AudioSize / (1024.0 * 1024.0);

                        if (AudioSize > 1023) {
                            AudioSize = AudioSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String AudioStorage = String.format("%.2f", AudioSize);
                        mAudioLayout.setSubText(AudioStorage + storage);


                        storage = mContext.getResources().getString(R.string.common_mb);

                        double VideoSize;

                        if (wearableStatusInfo.getVideoSize() == null) {
                            VideoSize = 0;
                        } else {
                            VideoSize = Long.valueOf(wearableStatusInfo.getVideoSize());
                        }

                        //Convert bytes to MB
                        VideoSize = VideoSize / (1024.0 * 1024.0);

                        if (VideoSize > 1023) {
                            VideoSize = VideoSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String VideoStorage = String.format("%.2f", VideoSize);
                        mVideoLayout.setSubText(VideoStorage + storage);


                        storage = mContext.getResources().getString(R.string.common_mb);
                        double ImageSize;

                        if (wearableStatusInfo.getImageSize() == null) {
                            ImageSize = 0;
                        } else {
                            ImageSize = Long.valueOf(wearableStatusInfo.getImageSize());
                        }
                        //Convert bytes to MB
                        ImageSize = ImageSize / (1024.0 * 1024.0);


                        if (ImageSize > 1023) {
                            ImageSize = ImageSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String ImageStorage = String.format("%.2f", ImageSize);
                        mImagesLayout.setSubText(ImageStorage + storage);


                        storage = mContext.getResources().getString(R.string.common_mb);
                        double SystemSize;

                        if (wearableStatusInfo.getSystemSize() == null) {
                            SystemSize = 0;
                        } else {
                            SystemSize = Long.valueOf(wearableStatusInfo.getSystemSize());
                        }

                        //Convert bytes to MB
                        SystemSize = SystemSize / (1024.0 * 1024.0);

                        if (SystemSize > 1023) {
                            SystemSize = SystemSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String SystemStorage = String.format("%.2f", SystemSize);
                        mSystemLayout.setSubText(SystemStorage + storage);


                        storage = mContext.getResources().getString(R.string.common_mb);
                        double MemoryRemainSize;

                        if (wearableStatusInfo.getMemoryRemain() == null) {
                            MemoryRemainSize = 0;
                        } else {
                            MemoryRemainSize = Long.valueOf(wearableStatusInfo.getMemoryRemain());
                        }

                        //Convert bytes to MB
                        MemoryRemainSize = MemoryRemainSize / (1024.0 * 1024.0);

                        if (MemoryRemainSize > 1023) {
                            MemoryRemainSize = MemoryRemainSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String MemoryRemainStorage = String.format("%.2f", MemoryRemainSize);
                        // The remaining internal memory goes into the available-space row.
                        mAvailableSpaceLayout.setSubText(MemoryRemainStorage + storage);

                        storage = mContext.getResources().getString(R.string.common_mb);
                        double MemoryTotalSize;

                        if (wearableStatusInfo.getMemoryTotal() == null) {
                            MemoryTotalSize = 0;
                        } else {
                            MemoryTotalSize = Long.valueOf(wearableStatusInfo.getMemoryTotal());
                        }

                        //Convert bytes to MB
                        MemoryTotalSize = MemoryTotalSize / (1024.0 * 1024.0);

                        if (MemoryTotalSize > 1023) {
                            MemoryTotalSize = MemoryTotalSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String MemoryTotalStorage = String.format("%.2f", MemoryTotalSize);
                        // From here MemoryTotalSize holds the converted MB or GB figure; it is
                        // read again as raw bytes before the bars are sized.
                        mTotalSpaceLayout.setSubText(MemoryTotalStorage + storage);
                        // getLanguage returns only the language code, for example ar, and not the
                        // region.
                        String phoneLng = mContext.getResources().getConfiguration().locale.getLanguage();

                        // For these three language codes the total-space row is right-aligned; any
                        // other language leaves the row's gravity as it already was.
                        if (phoneLng.equalsIgnoreCase("iw") || phoneLng.equalsIgnoreCase("ar")
                                || phoneLng.equalsIgnoreCase("ur")) {
                            mTotalSpaceLayout.setGravity(Gravity.RIGHT);
                        }

                        storage = mContext.getResources().getString(R.string.common_mb);
                        double OtherSize;

                        if (wearableStatusInfo.getOtherSize() == null) {
                            OtherSize = 0;
                        } else {
                            OtherSize = Long.valueOf(wearableStatusInfo.getOtherSize());
                        }

                        //Convert bytes to MB
                        OtherSize = OtherSize / (1024.0 * 1024.0);

                        if (OtherSize > 1023) {
                            OtherSize = OtherSize / 1024;
                            storage = mContext.getResources().getString(R.string.common_gb);
                        }

                        final String OtherStorage = String.format("%.2f", OtherSize);
                        // The OtherSize value is shown in the miscellaneous-files row.
                        mMiscellaneousFilesLayout.setSubText(OtherStorage + storage);


                        storage = mContext.getResources().getString(R.string.common_mb);

                        // The total is parsed again from the raw string, replacing the scaled
                        // figure, so the bar ratios below compare bytes with bytes; a null total
                        // gives 0, which skips the bars.
                        MemoryTotalSize = wearableStatusInfo.getMemoryTotal() == null ? 0 : Double.parseDouble(wearableStatusInfo.getMemoryTotal());
                        // The handler can run after the fragment has left its activity, and
                        // getActivity() then returns null. In that case, or without a total, only
                        // the text rows are updated and the bars are skipped.
                        if (getActivity() != null && MemoryTotalSize > 0) {
                            // widthPixels is the full display width of the activity's resources,
                            // converted to dp so that the bar length can be worked out in
                            // density-independent units.
                            float screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
                            Log.d(TAG, "screenWidth ::" + screenWidth);
                            int DPscreenWidth = getPixelToDp(mContext, (int) screenWidth);
                            Log.d(TAG, "screenWidth(DP) ::" + DPscreenWidth);
                            // 32 dp is taken off the screen width to give the track length.
                            // Example at densityDpi 420: 1080 px becomes 411 dp, so the track is
                            // 379 dp. A category using 4 GB of a 16 GB total then gets 94 dp
                            // (94.75 truncated), which getDpToPixel turns into 246 px.
                            int storage_bar_lenth = DPscreenWidth - 32;
                            Log.d(TAG, "storage_bar_lenth(DP) ::" + storage_bar_lenth);

                            double AppBarsize;

                            if (wearableStatusInfo.getAppSize() == null) {
                                AppBarsize = 0;
                            } else {
                                // A separate variable holds the app byte count; the other
                                // categories below reuse their earlier variables, which must be
                                // reloaded because they now hold MB or GB figures.
                                AppBarsize = Long.valueOf(wearableStatusInfo.getAppSize());
                            }

                            // Each bar is found again by ID through getActivity(). Its layout
                            // params are changed and passed back through setLayoutParams, which
                            // makes the view be laid out again at the new width.
                            ViewGroup.LayoutParams lp_apps = getActivity().findViewById(R.id.storage_bar_apps).getLayoutParams();
                            // The width is truncated twice, once to int dp and again to int px, so
                            // every bar rounds down and a very small category can end up 0 px
                            // wide.
                            lp_apps.width = getDpToPixel(mContext, (int) (storage_bar_lenth * (AppBarsize / MemoryTotalSize)));
                            Log.d(TAG, "lp_apps.width ::" + lp_apps.width);
                            getActivity().findViewById(R.id.storage_bar_apps).setLayoutParams(lp_apps);


                            // ImageSize still holds the converted MB or GB value from the text row
                            // and is reloaded here from the byte string.
                            if (wearableStatusInfo.getImageSize() == null) {
                                ImageSize = 0;
                            } else {
                                ImageSize = Long.valueOf(wearableStatusInfo.getImageSize());
                            }

                            ViewGroup.LayoutParams lp_image = getActivity().findViewById(R.id.storage_bar_images).getLayoutParams();
                            lp_image.width = getDpToPixel(mContext, (int) (storage_bar_lenth * (ImageSize / MemoryTotalSize)));
                            Log.d(TAG, "lp_image.width ::" + lp_image.width);
                            getActivity().findViewById(R.id.storage_bar_images).setLayoutParams(lp_image);

                            // The same reload is done for audio, so the ratio again uses bytes
                            // over total bytes.
                            if (wearableStatusInfo.getAudioSize() == null) {
                                AudioSize = 0;
                            } else {
                                AudioSize = Long.valueOf(wearableStatusInfo.getAudioSize());
                            }

                            ViewGroup.LayoutParams lp_audio = getActivity().findViewById(R.id.storage_bar_audio).getLayoutParams();
                            lp_audio.width = getDpToPixel(mContext, (int) (storage_bar_lenth * (AudioSize / MemoryTotalSize)));
                            Log.d(TAG, "lp_audio.width ::" + lp_audio.width);
                            getActivity().findViewById(R.id.storage_bar_audio).setLayoutParams(lp_audio);

                            // Video bytes are reloaded the same way before the video bar is sized.
                            if (wearableStatusInfo.getVideoSize() == null) {
                                VideoSize = 0;
                            } else {
                                VideoSize = Long.valueOf(wearableStatusInfo.getVideoSize());
                            }

                            ViewGroup.LayoutParams lp_video = getActivity().findViewById(R.id.storage_bar_video).getLayoutParams();
                            lp_video.width = getDpToPixel(mContext, (int) (storage_bar_lenth * (VideoSize / MemoryTotalSize)));
                            Log.d(TAG, "lp_video.width ::" + lp_video.width);
                            getActivity().findViewById(R.id.storage_bar_video).setLayoutParams(lp_video);


                            // System bytes are reloaded the same way before the system bar is
                            // sized.
                            if (wearableStatusInfo.getSystemSize() == null) {
                                SystemSize = 0;
                            } else {
                                SystemSize = Long.valueOf(wearableStatusInfo.getSystemSize());
                            }

                            ViewGroup.LayoutParams lp_system = getActivity().findViewById(R.id.storage_bar_system).getLayoutParams();
                            lp_system.width = getDpToPixel(mContext, (int) (storage_bar_lenth * (SystemSize / MemoryTotalSize)));
                            Log.d(TAG, "lp_system.width ::" + lp_system.width);
                            getActivity().findViewById(R.id.storage_bar_system).setLayoutParams(lp_system);

                            // The miscellaneous category sets the width of the storage_bar_others
                            // view.
                            if (wearableStatusInfo.getOtherSize() == null) {
                                OtherSize = 0;
                            } else {
                                OtherSize = Long.valueOf(wearableStatusInfo.getOtherSize());
                            }

                            ViewGroup.LayoutParams lp_others = getActivity().findViewById(R.id.storage_bar_others).getLayoutParams();
                            lp_others.width = getDpToPixel(mContext, (int) (storage_bar_lenth * (OtherSize / MemoryTotalSize)));
                            Log.d(TAG, "lp_others.width ::" + lp_others.width);
                            getActivity().findViewById(R.id.storage_bar_others).setLayoutParams(lp_others);
                        }
                    }


                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Bar views found in onStart; the handler looks up the same IDs again through getActivity()
     * when it sets their widths.
     */
    private LinearLayout mAppsbar;
    private LinearLayout mImagebar;
    private LinearLayout mAudiobar;
    private LinearLayout mVideobar;
    private LinearLayout mSystembar;
    private LinearLayout mAvailablebar;
    private LinearLayout mOthersbar;

    /**
     * Divides pixels by densityDpi/160, the scale relative to a 160 dpi baseline; for example,
     * 1080 px at 480 dpi is 360 dp. Any exception, including one from a null context, is swallowed
     * and 0 is returned, and the float result is truncated toward zero.
     */
    public static int getPixelToDp(Context context, int pixel) {
        float dp = 0;
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            dp = pixel / (metrics.densityDpi / 160f);
        } catch (Exception e) {
        }
        return (int) dp;
    }

    /**
     * The inverse of getPixelToDp: it multiplies by densityDpi/160. For example, 94 dp at 420 dpi
     * is 246.75 px and is returned as 246. It returns 0 on any exception.
     */
    public static int getDpToPixel(Context context, int dp) {
        float px = 0;

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            px = dp * (metrics.densityDpi / 160f);
        } catch (Exception e) {

        }

        return (int) px;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.activity_setting_storage, container, false);

        HMKillableActivity.setKeyListener(v, R.id.gear_storage_scrollview, getActivity());
        return v;
    }

    /**
     * Everything here calls getActivity(), so the fragment must be attached; views are found with
     * the activity's findViewById, which searches the whole window, including this fragment's
     * inflated layout.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");

        mContext = getActivity();
        mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
        Log.d(TAG, "mDeviceID : " + mDeviceId);

        mHostManagerInterface = HostManagerInterface.getInstance();
        if (mHostManagerInterface != null) {
            try {

                // getWearableInfo is called first, and only then is mSettingsHandler registered as
                // the listener. A NullPointerException from either call is caught and printed, and
                // the rows then keep whatever text they already had.
                mHostManagerInterface.getWearableInfo();
                mHostManagerInterface.setSettingsSetupListener(mSettingsHandler);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        mTotalSpaceLayout = (SettingDoubleTextItem) getActivity().findViewById(R.id.total_space_storage);
        mAvailableSpaceLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.available_space_storage);
        mSystemLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.system_storage);
        mAppsLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.apps_storage);
        mImagesLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.images_storage);
        mAudioLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.audio_storage);
        mVideoLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.video_storage);
        mMiscellaneousFilesLayout = (SettingDoubleTextWithImageviewItem) getActivity().findViewById(R.id.miscellaneous_files_storage);
        // Each row's swatch gets its own colour resource per category. The total-space row gets
        // none because it is a SettingDoubleTextItem.
        mAvailableSpaceLayout.setImageColor(getResources().getColor(R.color.storage_available));
        mSystemLayout.setImageColor(getResources().getColor(R.color.storage_system));
        mAppsLayout.setImageColor(getResources().getColor(R.color.storage_apps));
        mImagesLayout.setImageColor(getResources().getColor(R.color.storage_images));
        mAudioLayout.setImageColor(getResources().getColor(R.color.storage_audio));
        mVideoLayout.setImageColor(getResources().getColor(R.color.storage_video));
        mMiscellaneousFilesLayout.setImageColor(getResources().getColor(R.color.storage_others));
        mSystembar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_system);
        mAppsbar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_apps);
        mImagebar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_images);
        mAudiobar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_audio);
        mVideobar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_video);
        mOthersbar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_others);
        mAvailablebar = (LinearLayout) getActivity().findViewById(R.id.storage_bar_available);
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
    }

    /**
     * super.onStop runs first, then the listener is cleared by passing null, so the handler is no
     * longer registered while the fragment is stopped.
     */
    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        if (mHostManagerInterface != null) {
            mHostManagerInterface.setSettingsSetupListener(null);
        }
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "CM::HMPairedWearableActivity onDestory");

        // Only the field is cleared here; the listener registration was already removed in onStop.
        mSettingsHandler = null;

        super.onDestroy();
    }

    @Override
    protected void customizeActionBar() {

        // All action bar buttons are removed before the title is set, so this screen shows only
        // its title.
        mActionBarHelper.removeAllActionBarButtons();
        mActionBarHelper.setActionBarTitle(R.string.info_gear_storage);
    }
}
