/*
 * Shows the progress of an image send by polling the transfer service every 500 ms through a
 * Handler and writing the file name, count and percent into its views. It finishes the host
 * activity on completion, on an unhandled status, or on cancel. onResume fetches the service and
 * total count and starts polling; onPause removes pending polls and onDestroy clears every
 * message. The host also drives it with action strings through updateProgess(String), which
 * restarts polling, dismisses or finishes. Every view update runs on the UI thread and first
 * checks that the fragment is still added and visible.
 */
package com.samsung.accessory.goproviders.sagallery.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.goproviders.HostManagerConnection;
import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.sagallery.SAGalleryTransferSendActivity;
import com.samsung.accessory.goproviders.sagallery.service.SAGalleryTransferFTService;
import com.samsung.accessory.goproviders.sagallery.utils.SAGalleryLoggerUtil;

public class SAGalleryTransferringProgressFragment extends Fragment {

    private static final int MENU_CANCEL = 1;
    /**
     * Message codes for mUpdateHandler. They share the value 1 with MENU_CANCEL only by chance,
     * since menu ids and message codes never meet.
     */
    private static final int UPDATE_DIALOG = 1;
    private static final int DISMISS_DIALOG = 2;
    private static final int ACTIVITY_FINISH = 3;

    private static final String TAG = SAGalleryTransferringProgressFragment.class.getName();
    private TextView mCurProgress;

    private TextView mTotalprogress;
    private TextView mFileName;
    private TextView mTitle;

    /**
     * Total file count of the send. Progress text is written only while this is above 0.
     */
    private int mCount;
    private SAGalleryTransferFTService mService;

    private ProgressBar mProgressBar;
    private Activity mActivity;

    /**
     * Poll interval in milliseconds for UPDATE_DIALOG and DISMISS_DIALOG.
     */
    private final int SendFreq = 500;

    /**
     * Ignores every message while mService is null. UPDATE_DIALOG reschedules itself for SENDING,
     * FAILED, LOW_MEMORY, PREPARING and IDLE, posts ACTIVITY_FINISH on COMPLETED, and schedules
     * DISMISS_DIALOG for any other status. Both of those finish the activity.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mService != null) {
                int sendStatus = mService.getSendStatus();
                switch (msg.what) {
                    case UPDATE_DIALOG:

                        if (sendStatus == SAGalleryTransferFTService.TransferState.SENDING
                            || sendStatus == SAGalleryTransferFTService.TransferState.FAILED
                            || sendStatus == SAGalleryTransferFTService.TransferState.LOW_MEMORY) {
                            updateProgess(mService.getSendFile(), mService.getSendFileCount(),
                                          mService.getSendProgress());
                            sendEmptyMessageDelayed(UPDATE_DIALOG, SendFreq);
                        } else if (sendStatus == SAGalleryTransferFTService.TransferState.PREPARING) {
                            updateCheckfiles();
                            sendEmptyMessageDelayed(UPDATE_DIALOG, SendFreq);
                        } else if (sendStatus == SAGalleryTransferFTService.TransferState.COMPLETED) {
                            // Posted without delay so the screen closes as soon as completion is
                            // seen.
                            sendEmptyMessage(ACTIVITY_FINISH);
                        } else if (sendStatus == SAGalleryTransferFTService.TransferState.IDLE) {
                            sendEmptyMessageDelayed(UPDATE_DIALOG, SendFreq);
                        } else {
                            // any other status: dismiss the dialog
                            sendEmptyMessageDelayed(DISMISS_DIALOG, SendFreq);
                        }
                        break;
                    case DISMISS_DIALOG:
                    case ACTIVITY_FINISH:
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.gallery_transfer_sending_dialog, container, false);

        mActivity = getActivity();
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        mCurProgress = (TextView) rootView.findViewById(R.id.sendperc);

        mTotalprogress = (TextView) rootView.findViewById(R.id.remaining);
        mFileName = (TextView) rootView.findViewById(R.id.file);
        mTitle = (TextView) rootView.findViewById(R.id.title);

        // Needed for onCreateOptionsMenu to be called and add the cancel item.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cancels the send through the host, logs it and closes the screen without waiting for the
        // service state to change.
        if (item.getItemId() == MENU_CANCEL) {
            ((SAGalleryTransferSendActivity) mActivity).cancelSendOperation();
            SAGalleryLoggerUtil.insertSALog("402", "4008");
            mActivity.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, MENU_CANCEL, 1, R.string.cancel).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Visibility is checked before posting and again inside the runnable, because the fragment can
     * be detached or hidden in between.
     */
    public void updateProgess(final String file, final int cur, final int progress) {
        if (isVisible()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isAdded() && isVisible()) {
                        if (mCount > 0) {
                            mTitle.setText(getResources().getString(R.string.sagallery_image_copying_progress_title));
                            mFileName.setText(file);
                            Configuration config = getResources().getConfiguration();
                            // With cur 3 and mCount 10, left-to-right builds "3/10" and
                            // right-to-left builds "10/3".
                            if (config.getLayoutDirection() ==
                                    View.LAYOUT_DIRECTION_RTL) {
                                mTotalprogress.setText(String.format("%d/%d", mCount, cur));
                            } else {
                                    mTotalprogress.setText(String.format("%d/%d", cur, mCount));
                            }
                            mCurProgress.setText(String.format("%d%%", progress));
                            mProgressBar.setProgress(progress);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the file, count and percent text and shows the checking title while the service is
     * preparing.
     */
    private void updateCheckfiles() {
        if (isVisible()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isAdded() && isVisible()) {
                        mTitle.setText(getResources().getString(R.string.checking_files_to_send));
                        mFileName.setText("");
                        mTotalprogress.setText("");
                        mCurProgress.setText("");
                    }
                }
            });
        }
    }

    /**
     * Matches on the end of the action string. The update action reloads the total and replaces
     * any queued poll with one immediate poll. The dismiss and low-memory actions both finish the
     * activity. The finish action first binds the host manager with count 1.
     */
    public void updateProgess(String action) {
        if (action.endsWith("com.samsung.accessory.gallerytransferprovider.action_updatedialog")) {
            if (mService != null) {
                mCount = mService.getSendTotal();
            }
            // Removing queued polls first keeps a single polling chain instead of two overlapping
            // ones.
            mUpdateHandler.removeMessages(UPDATE_DIALOG);
            mUpdateHandler.sendEmptyMessage(UPDATE_DIALOG);

        } else if (action.endsWith("com.samsung.accessory.gallerytransferprovider.action_dismissdialog") ||
                action.endsWith("com.samsung.accessory.gallerytransferprovider.action_lowmemdialog")) {
            mUpdateHandler.sendEmptyMessage(DISMISS_DIALOG);
        } else if (action.endsWith("com.samsung.accessory.gallerytransferprovider.action_activityfinish")) {
            if (mActivity != null) {
                HostManagerConnection hm = new HostManagerConnection(
                        mActivity, HostManagerConnection.FOR_APP_RATING);
                hm.setCountNumber(1);
                hm.bindHostManager();
            }

            mUpdateHandler.sendEmptyMessage(ACTIVITY_FINISH);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated");
    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The service is taken from the activity at resume time, so the one it holds when the
        // screen returns is used.
        mService = ((SAGalleryTransferSendActivity) getActivity()).getFTServie();
        if (mService != null) {
            mCount = mService.getSendTotal();
        }
        // Rebuilds the options menu so the cancel item is shown.
        getActivity().invalidateOptionsMenu();

        mUpdateHandler.removeMessages(UPDATE_DIALOG);
        mUpdateHandler.sendEmptyMessage(UPDATE_DIALOG);
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        // Only UPDATE_DIALOG is removed, so a queued dismiss or finish still runs while paused.
        mUpdateHandler.removeMessages(UPDATE_DIALOG);
        super.onPause();
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // A null token removes every pending message, so no poll, dismiss or finish runs after
        // destroy.
        mUpdateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
