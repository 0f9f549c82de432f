/*
 * Settings screen for gallery image transfer. It loads stored preferences into its rows, keeps the
 * auto-sync switch, the rows that depend on it and the stored flag in step, and opens other
 * screens for manual send, album choice and the image limit. onCreateView reads the preference
 * file, hides the auto-sync rows when the feature is off, and applies stored values before any
 * listener is attached. onResume refreshes the limit and album text, and onDestroy logs the final
 * state. The static mIsAutoSyncEnabled is shared across instances and rewritten on load and on
 * every switch change.
 */
package com.samsung.accessory.goproviders.sagallery.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.accessory.goproviders.HostManagerConnection;
import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryAlbumListActivity;
import com.samsung.accessory.goproviders.sagallery.SAGalleryImageLimitActivity;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.data.SAGallerySettings;
import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryCustomSwitch;
import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryDoubleTextItem;
import com.samsung.accessory.goproviders.sagallery.ui.SAGalleryDoubleTextWithSwichItem;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryAppFeatures;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;

public class SAGalleryTransferMainFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = SAGalleryTransferMainFragment.class.getSimpleName();
    /**
     * Minimum gap in milliseconds between two accepted taps on the manual transfer row. A second
     * tap 400 ms after the first is ignored.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private Activity mActivity;
    protected SharedPreferences mSettings;
    LinearLayout mManulSelect;
    SAGalleryDoubleTextItem mSelectFolder;
    SAGalleryDoubleTextWithSwichItem mEnableAutoSync;
    SAGalleryDoubleTextItem mImageLimit;
    private boolean mShouldShowAutoSyncConfirmDialog = true;
    /**
     * Time of the last accepted manual-transfer tap. It starts at 0, so the first tap always
     * passes the 1000 ms check.
     */
    private long lastClickTime = 0;
    /**
     * Static, so every instance of the fragment sees the same value. It mirrors the stored
     * auto-sync flag.
     */
    public static boolean mIsAutoSyncEnabled = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.gallery_transfer_main, container, false);

        mActivity = getActivity();
        // Mode 0 is MODE_PRIVATE. Every settings read and write in this class goes through this
        // one preference file.
        mSettings = mActivity.getSharedPreferences("SAGalleryTransferPreference", 0);
        mManulSelect = (LinearLayout) rootView.findViewById(R.id.manual_image_transfer);
        mEnableAutoSync = (SAGalleryDoubleTextWithSwichItem) rootView.findViewById(R.id.enable_image_autosync);

        // The switch's change listener, not onClick, is what turns auto-sync on and off.
        SAGalleryCustomSwitch customSwitch = (SAGalleryCustomSwitch) rootView.findViewById(R.id.widget_frame);
        mImageLimit = (SAGalleryDoubleTextItem) rootView.findViewById(R.id.image_limit);
        mImageLimit.setSubTextSingleLine(true);

        mSelectFolder = (SAGalleryDoubleTextItem) rootView.findViewById(R.id.selected_folder);
        mSelectFolder.setSubTextSingleLine(true);
        // When the feature is unsupported, the auto-sync row, the album row and the divider are
        // hidden, but the image limit row stays visible.
        if(SAGalleryAppFeatures.isSupoortAutoSync()) {
            mEnableAutoSync.setVisibility(View.VISIBLE);
            mSelectFolder.setVisibility(View.VISIBLE);
        } else {
            mEnableAutoSync.setVisibility(View.GONE);
            mSelectFolder.setVisibility(View.GONE);
            /* hide divider as well*/
            ImageView divider = (ImageView) rootView.findViewById(R.id.divider_enable_image_autosync);
            divider.setVisibility(View.GONE);
        }

        // Runs before the listeners below are attached, so applying the stored state here does not
        // go through mAutoSyncSwitchCheckedChangeListener.
        setInitialValues();

        mManulSelect.setOnClickListener(this);
        mEnableAutoSync.setOnClickListener(this);
        customSwitch.setOnCheckedChangeListener(mAutoSyncSwitchCheckedChangeListener);
        mSelectFolder.setOnClickListener(this);
        mImageLimit.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // In this onResume(), update only the selected Albums and the selected image transfer limit.
        int photosLimitNumber = SAGallerySettings.getAlbumSettings(mSettings)
                .getImageLimitNumber();
        // Values are read again on every resume, so changes made in the limit and album screens
        // opened from onClick show up on return.
        mImageLimit.setSubText(Integer.toString(photosLimitNumber));

        String selectedFolder = SAGallerySettings.getAlbumSettings(mSettings).
                getSelectedAlbumsList(mActivity);
        mSelectFolder.setSubText(selectedFolder);

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Records the final status values before the fragment is destroyed.
        insertStatusLog();

        super.onDestroy();
    }

    /**
     * On the first run only, enables the camera album and clears the first-install flag, so later
     * calls skip that step. It then loads the auto-sync flag into the static field and the switch
     * row, and enables the folder and limit rows only when auto-sync is on.
     */
    private void setInitialValues() {
        boolean isFirstAfterInstall = SAGallerySettings.getAlbumSettings(mSettings)
                .readIsFirstAfterInstallLocked();
        if (isFirstAfterInstall) {
            // Enable "Camera" album as a default directory on first install
            String cameraBucktId = "SAGalleryLocalAlbum:" +
                    SAGalleryAppFeatures.getBucketId(SAGalleryAppFeatures.CAMERA_IMAGE_BUCKET_NAME);
            // The album key is the camera bucket id prefixed with "SAGalleryLocalAlbum:". The flag
            // written false on the next line keeps this default from being applied again.
            SAGallerySettings.getAlbumSettings(mSettings).setAlbumEnabled(cameraBucktId, true);
            SAGallerySettings.getAlbumSettings(mSettings).writeIsFirstAfterInstall(false);
        }

        boolean isAutoSyncEnabled = SAGallerySettings.getAlbumSettings(mSettings)
                .readAutoSyncLocked();
        mIsAutoSyncEnabled = isAutoSyncEnabled;
        mEnableAutoSync.setChecked(isAutoSyncEnabled);

        mSelectFolder.setEnabled(isAutoSyncEnabled);
        mImageLimit.setEnabled(mIsAutoSyncEnabled);
    }

    /**
     * Turning the switch on delegates to startAutoSync. Turning it off clears the flag, disables
     * the dependent rows, stores false and stops auto-sync.
     */
    CompoundButton.OnCheckedChangeListener mAutoSyncSwitchCheckedChangeListener = new
            CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                startAutoSync();
            }
            else {
                mIsAutoSyncEnabled = false;
                SAGalleryLoggerUtil.insertLog(getActivity().getApplication(), "G035", null, "0");
                mSelectFolder.setEnabled(mIsAutoSyncEnabled);
                mImageLimit.setEnabled(mIsAutoSyncEnabled);
                SAGallerySettings.getAlbumSettings(mSettings).writeAutoSyncLocked(mIsAutoSyncEnabled);
                SAGalleryAppFeatures.stoptAutoSync(getActivity().getApplicationContext(), false);
            }
            // Logged for both directions: true gives "Off->On" and false gives "On->Off".
            SAGalleryLoggerUtil.insertSALog("400", "4001", (isChecked ? "Off->On" : "On->Off"));
        }
    };

    /**
     * Writes three status values: auto-sync as 1 or 0, the image limit, and the number of selected
     * albums.
     */
    private void insertStatusLog() {
        int limitNumber = SAGallerySettings.getAlbumSettings(mSettings).getImageLimitNumber();
        // An empty list is counted as 0 albums. "A,B" gives 2.
        String selectedAlbumsList = SAGallerySettings.getAlbumSettings(mSettings).getSelectedAlbumsList(mActivity);
        // A non-empty list with no comma yields one element, so a single album counts as 1.
        String[] selectedAlbums = selectedAlbumsList.isEmpty() ? new String[0] : selectedAlbumsList.split(",");
        SAGalleryLoggerUtil.registerPrefKeySALog();
        SAGalleryLoggerUtil.putKeyAndValueSALog(getActivity(), "4004", (mIsAutoSyncEnabled ? 1 : 0));
        SAGalleryLoggerUtil.putKeyAndValueSALog(getActivity(), "4005", limitNumber);
        SAGalleryLoggerUtil.putKeyAndValueSALog(getActivity(), "4006", selectedAlbums.length);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Tapping the auto-sync row flips its checked state.
        if (v.getId() == R.id.enable_image_autosync) {
            mEnableAutoSync.setChecked(!mEnableAutoSync.isChecked());
        } else if (v.getId() == R.id.widget_frame) {
            mEnableAutoSync.setChecked(mEnableAutoSync.isChecked());
        } else if (v.getId() == R.id.manual_image_transfer) {
            long currentClickTime = System.currentTimeMillis();
            // With lastClickTime at 5000 and a tap at 5600, the gap is 600, which is below 1000.
            // The tap is dropped and lastClickTime stays 5000.
            if (currentClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                Log.d(TAG, "two click in min time");
                return;
            } else {
                SAGalleryLoggerUtil.insertSALog("400", "4000");
                // Updated only for accepted taps, so a burst of fast taps is measured from the tap
                // that last opened the send screen.
                lastClickTime = currentClickTime;
                Intent intent = new Intent(mActivity, SAGalleryTransferSendActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.selected_folder) {
            Intent intent = new Intent(mActivity, SAGalleryAlbumListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.image_limit) {
            Intent intent = new Intent(mActivity, SAGalleryImageLimitActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sets the flag first, so the row enabling and the stored value below all use true. It binds a
     * host manager connection with count 2 for app rating before starting sync.
     */
    private void startAutoSync() {//this function is called only when enabling auto-sync
        mIsAutoSyncEnabled = true;

        HostManagerConnection hm = new HostManagerConnection(
                getActivity().getApplicationContext(), HostManagerConnection.FOR_APP_RATING);
        hm.setCountNumber(2);
        hm.bindHostManager();

        SAGalleryLoggerUtil.insertLog(getActivity().getApplication(), "G035", null, "1000");
        mSelectFolder.setEnabled(mIsAutoSyncEnabled);
        mImageLimit.setEnabled(mIsAutoSyncEnabled);
        SAGallerySettings.getAlbumSettings(mSettings).writeAutoSyncLocked(mIsAutoSyncEnabled);
        SAGalleryAppFeatures.startAutoSync(getActivity().getApplicationContext(), false);
    }
}
