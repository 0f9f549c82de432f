/*
 * Shows the progress of sending tracks to the connected device. The screen is a list of the queued
 * tracks with a status column, plus a header with the current file name, percentage, progress bar
 * and completed/total count. A send-files callback is registered with the transfer service only
 * while the fragment is resumed. Its progress and the success-status completion are wrapped in
 * Messages for mUiHandler on the main looper, so the callback may be invoked from any thread. On
 * completion, mUiHandler shows a toast and finishes the activity; a status of 3 sends a local
 * failure broadcast instead. onDestroyView clears any messages still queued.
 */
package com.samsung.accessory.goproviders.samusictransfer.list;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.list.adapter.ListCursorAdapter;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.SendTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.service.ICoreTransferService;
import com.samsung.accessory.goproviders.samusictransfer.service.ServiceSendUtils;
import com.samsung.accessory.goproviders.samusictransfer.ui.menu.SendMenuGroup;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.accessory.goproviders.samusictransfer.widget.MusicListView;

/**
 * Fragment for showing send status by list.
 *
 */
public class SendFragment extends ListViewFragment {
    public static final String TAG = SendFragment.class.getSimpleName();

    /**
     * Read in onViewCreated; UiUtils.isWatchString on it selects the watch wording for both the
     * title and the completion toast.
     */
    private String mGearName;

    /**
     * These two codes are the only ones mUiHandler accepts; any other value throws.
     */
    private static final int MSG_ON_PROGRESS = 1;
    private static final int MSG_ON_COMPLETED = 2;

    private static final class BundleKey {
        private static final String PROGRESS = "progress";
        private static final String COMPLETED_COUNT = "completed_count";
        private static final String TOTAL_COUNT = "total_count";
        private static final String FILE_NAME = "file_name";
    }

    /**
     * Filled once in onCreateView, so each progress update avoids repeated view lookups.
     */
    private static final class ProgressViewHolder {
        public TextView fileNameView;
        public TextView percentView;
        public ProgressBar progressBar;
        public TextView countView;
    }

    private ProgressViewHolder mProgressViewHolder;

    private final ICoreTransferService.IServiceSendFilesCallback mSendFilesCallback =
            new ICoreTransferService.IServiceSendFilesCallback() {

        @Override
        public void onProgress(String filePath, int progress, int completedCount, int totalCount) {
            Message msg = mUiHandler.obtainMessage();

            msg.what = MSG_ON_PROGRESS;

            Bundle bundle = new Bundle();
            bundle.putString(BundleKey.FILE_NAME, filePath);
            bundle.putInt(BundleKey.PROGRESS, progress);
            bundle.putInt(BundleKey.COMPLETED_COUNT, completedCount);
            bundle.putInt(BundleKey.TOTAL_COUNT, totalCount);
            msg.setData(bundle);

            mUiHandler.sendMessage(msg);
        }

        @Override
        public void onCompleted(int successCount, int totalCount, int status) {
            Message msg;

            // Only status 1 and status 3 are acted on; any other status value is ignored.
            switch(status){
            case 1:
                msg = mUiHandler.obtainMessage();

                msg.what = MSG_ON_COMPLETED;
                msg.arg1 = successCount;
                msg.arg2 = totalCount;

                mUiHandler.sendMessage(msg);
                break;

            case 3:
                // This branch runs on the callback's own thread rather than through mUiHandler, so
                // it checks the activity directly.
                Activity activity = getActivity();

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Sent through LocalBroadcastManager, so it is delivered only within this app's
                // process and carries the FAILED result code.
                Intent i = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_show_failed_dialog");
                Bundle bundle = new Bundle();
                bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.FAILED);
                i.putExtras(bundle);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                break;
            }
        }
    };

    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();

            // Messages that arrive after the activity is gone or finishing are dropped, so no
            // views are updated during teardown.
            if (activity == null || (activity != null && activity.isFinishing())) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_PROGRESS:
                    Bundle bundle = msg.getData();

                    int progress = bundle.getInt(BundleKey.PROGRESS);
                    int completedCount = bundle.getInt(BundleKey.COMPLETED_COUNT);
                    int totalCount = bundle.getInt(BundleKey.TOTAL_COUNT);
                    String filePath = bundle.getString(BundleKey.FILE_NAME);

                    mProgressViewHolder.fileNameView.setText(
                            // Display file name, without path
                            filePath.substring(filePath.lastIndexOf("/") + 1));
                    mProgressViewHolder.percentView.setText(getString(R.string.percentage, progress));
                    mProgressViewHolder.progressBar.setProgress(progress);

                    // Direction 0 is the left-to-right layout direction. In right-to-left layouts
                    // the numbers are swapped, so 3 of 10 shows as "3/10" in left-to-right and
                    // "10/3" in right-to-left.
                    boolean layout = (getResources().getConfiguration().getLayoutDirection() == 0) ? true : false;
                    mProgressViewHolder.countView.setText(
                            layout ? String.format("%d/%d", completedCount, totalCount)
                                    : String.format("%d/%d", totalCount, completedCount));

                    iLog.d(TAG, "mUiHandler - progress : " + progress
                            + ", completedCount : " + completedCount
                            + ", totalCount : " + totalCount);
                    break;

                case MSG_ON_COMPLETED:
                    // Only the success count is used; the total sent in arg2 is not read.
                    int successCount = msg.arg1;
                    String completedMsg = null;
                    Resources resource = getResources();

                    // A count of 1 gets the singular string and any other count, including 0, gets
                    // the formatted "n tracks" string. For a watch name, both are replaced by the
                    // plural resource. For example, 5 successes select its quantity form for 5.
                    if (successCount == 1) {
                        completedMsg = resource.getString(
                                R.string.one_track_transferred_to_gear);
                    } else {
                        completedMsg = resource.getString(
                                R.string.n_tracks_transferred_to_gear, successCount);

                    }
                    if (UiUtils.isWatchString(mGearName)) {
                        completedMsg = resource.getQuantityString(
                                R.plurals.one_track_added_to_watch,
                                successCount, successCount);
                    }

                    Toast.makeText(getActivity(), completedMsg,
                            Toast.LENGTH_SHORT).show();
                    iLog.d(TAG, "mUiHandler - MSG_ON_COMPLETED completedMsg:"
                            + completedMsg);

                    // Finishing the activity ends the send screen as soon as the toast is shown.
                    activity.finish();

                    break;
                default:
                    throw new IllegalArgumentException("invalid message : " + msg.what);
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_transfer_fragment_send, container, false);

        // The handler dereferences this holder, so it must be filled before any progress message
        // is handled.
        mProgressViewHolder = new ProgressViewHolder();
        mProgressViewHolder.fileNameView = (TextView) view.findViewById(R.id.file);
        mProgressViewHolder.percentView = (TextView) view.findViewById(R.id.sendperc);
        mProgressViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        mProgressViewHolder.countView = (TextView) view.findViewById(R.id.remaining);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MusicListView listView = getListView();
        listView.setDivider(R.drawable.music_transfer_divider_albumart_inset);
        // Rows are display-only status entries, so selection is turned off.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

        mGearName = UiUtils.getGearName(getActivity().getApplicationContext());

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(UiUtils.isWatchString(mGearName) ?
              R.string.music_transfer_body_transferring_tracks_to_gear_watch :
              R.string.music_transfer_body_transferring_tracks_to_gear);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause, so the service calls back only while resumed. Messages already
        // queued are still handled until onDestroyView clears them.
        ServiceSendUtils.registerSendFilesCallback(getActivity(), mSendFilesCallback);
    }

    @Override
    public void onPause() {
        ServiceSendUtils.unregisterSendFilesCallback(getActivity(), mSendFilesCallback);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removes queued progress and completion messages, so none run against views that are
        // being destroyed.
        mUiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // mMusicMenu is set before delegating, so the superclass call runs with the send menu
        // group in place.
        mMusicMenu = new SendMenuGroup(this, R.menu.music_transfer_send);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected QueryArgs onCreateQueryArgs() {
        // Takes no search text, unlike the search screen's query arguments.
        return new SendTrackQueryArgs();
    }

    @Override
    protected SendAdapter onCreateAdapter() {

        // The second text column is the query's "status" column instead of the artist, and no
        // audio id or size columns are set.
        return new SendAdapter.Builder(this)
                .setText1Col(MediaStore.Audio.Media.TITLE)
                .setText2Col("status")
                .setThumbnailKey(MediaStore.Audio.Media.ALBUM_ID)
                .build();
    }

    @Override
    protected int getListType() {
        return 1048584;
    }

    @Override
    protected String getKeyWord() {
        return null;
    }

    public static class SendAdapter extends ListCursorAdapter {
        public SendAdapter(ListCursorAdapter.AbsBuilder builder) {
            super(builder);
        }

        @Override
        protected ListCursorAdapter.ViewHolder onCreateViewHolder(
                Context context, Cursor cursor, ViewGroup parent) {
            return new ListCursorAdapter.ViewHolder(
                    this,
                    cursor,
                    LayoutInflater
                            .from(mFragment.getActivity())
                            .inflate(R.layout.music_transfer_list_item_default, parent, false));
        }

        @Override
        protected void onBindTextView(ListCursorAdapter.ViewHolder holder, Cursor cursor) {

            // An index of -1 or a missing view skips that line, so rows still bind when the cursor
            // lacks a column.
            if (holder.textView1 != null && mText1Index != -1) {
                holder.textView1.setText(UiUtils.transUnknownString(
                        mContext, cursor.getString(mText1Index)));
            }
            if (holder.textView2 != null && mText2Index != -1) {
                holder.textView2.setText(UiUtils.transUnknownString(
                        mContext, cursor.getString(mText2Index)));
            }
        }

        public static class Builder extends ListCursorAdapter.AbsBuilder<Builder> {
            public Builder(Fragment fragment) {
                super(fragment);
            }

            @Override
            protected Builder self() {
                return this;
            }

            @Override
            public SendAdapter build() {
                return new SendAdapter(this);
            }
        }
    }

    @Nullable
    @Override
    public String getScreenId() {
        return "409";
    }
}
