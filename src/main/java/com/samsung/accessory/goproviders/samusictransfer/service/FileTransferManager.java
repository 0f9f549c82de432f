/*
 * Sends a batch of audio tracks, given as MediaStore ids, to a connected peer one file at a time
 * through the Samsung accessory file-transfer SDK. It records each track's status in the
 * music-transfer content provider and reports progress and results to registered callbacks.
 * sendFiles, cancel and retry only post messages to FileTransferHandler on the service thread's
 * looper, where the queue and counters are changed. The SDK listener also posts messages, once the
 * event's transfer id matches the current one. Each success polls the queue and sends the next
 * file until every item is processed; errors, low peer space and cancel end the run through their
 * own messages.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.list.AbstractObservers;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.TrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.service.message.CancelRequestMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.SendStopMessage;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Implements TransferService.Releasable so the service can tear down callbacks, any in-flight
 * transfer and pending messages through release().
 */
class FileTransferManager implements TransferService.Releasable {
    private static final String TAG = FileTransferManager.class.getSimpleName();
    /**
     * Message codes for FileTransferHandler: MSG_SEND carries the long[] of audio ids in obj,
     * MSG_PROGRESS_CHANGED carries the file's percent in arg1, and the rest are sent empty.
     */
    private static final int MSG_SEND = 0;
    private static final int MSG_SEND_NEXT = 1;
    private static final int MSG_PROGRESS_CHANGED = 2;
    private static final int MSG_CANCEL = 3;
    private static final int MSG_NOTIFY_PROGRESS_CHANGED_WITH_DELAYED = 4;
    private static final int MSG_ERROR = 5;
    private static final int MSG_RETRY = 6;
    private static final int MSG_NO_SPACE = 7;

    /**
     * Set to true on MSG_SEND and back to false by reset() or when no track resolves; isSending()
     * reads it from callers on other threads.
     */
    private boolean mIsSending;
    private long mSendingDelayMillis = 4000;

    private final Context mContext;
    private final TransferService.ConnectionManager mConnectionManager;
    private final MessageManager mMessageManager;
    private final FileTransferWrapper mFileTransferWrapper;
    private final SendFilesCallbackObserver mSendFilesCallbackObserver;
    private final FileTransferHandler mFileTransferHandler;

    /**
     * mEventListener is a field initializer, so it already exists when the wrapper is built here;
     * the handler runs on the service thread's looper, not the caller's.
     */
    public FileTransferManager(Context context, SAAgentV2 agent, @NonNull TransferService.ConnectionManager connectionManager,
                               @NonNull MessageManager messageManager) {
        mContext = context;
        mConnectionManager = connectionManager;
        mMessageManager = messageManager;
        mFileTransferWrapper = new FileTransferWrapper(agent, mEventListener);
        mFileTransferHandler = new FileTransferHandler(TransferService.ServiceThread.getLooper());
        mSendFilesCallbackObserver = new SendFilesCallbackObserver();
    }

    @Override
    public void release() {
        // Observers are cleared first, so the handler's cancel() below notifies nobody, but it
        // still aborts the SDK transfer, sends the cancel message to the peer, resets state and
        // drops Wi-Fi Direct, all on the calling thread.
        mSendFilesCallbackObserver.clear();
        mFileTransferHandler.cancel();
        mFileTransferHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only posts MSG_SEND; lookup and queuing happen later on the handler thread. The length in
     * the log means a null array throws here.
     */
    public void sendFiles(long[] audioIds) {
        iLog.d(TAG, "sendFiles length: " + audioIds.length);
        Message msg = mFileTransferHandler.obtainMessage();
        msg.what = MSG_SEND;
        msg.obj = audioIds;
        mFileTransferHandler.sendMessage(msg);
    }

    public void cancel() {
        // Removing a pending MSG_CANCEL first coalesces repeated cancel calls into a single
        // cancellation.
        mFileTransferHandler.removeMessages(MSG_CANCEL);
        mFileTransferHandler.sendEmptyMessage(MSG_CANCEL);
    }

    public void retry() {
        // Coalesced the same way; a retry resends the file still at the head of the queue.
        mFileTransferHandler.removeMessages(MSG_RETRY);
        mFileTransferHandler.sendEmptyMessage(MSG_RETRY);
    }

    public boolean isSending() {
        return mIsSending;
    }

    public void registerSendFilesCallback(ICoreTransferService.IServiceSendFilesCallback callback) {
        mSendFilesCallbackObserver.add(callback);
    }

    public void unregisterSendFilesCallback(ICoreTransferService.IServiceSendFilesCallback callback) {
        mSendFilesCallbackObserver.remove(callback);
    }

    public void setSendingDelayMillis(long sendingDelayMillis) {
        iLog.d(TAG, "setSendingDelayMillis sendingDelayMillis " + sendingDelayMillis);

        this.mSendingDelayMillis = sendingDelayMillis;
    }

    @NonNull
    private List<SendItemInfo> getSendItemInfoListInArray(final long[] audioIds) {
        final List<SendItemInfo> itemInfoList = new ArrayList<>();

        if (audioIds == null || audioIds.length == 0) {
            return itemInfoList;
        }

        final int length = audioIds.length;
        final int size = 990;

        for (int index = 0; index < length; index += size) {
            int limit = size;
            if ((index + limit) > length) {
                limit = length - index;
            }

            if (limit <= 0) {
                break;
            }

            StringBuilder selection = new StringBuilder();
            selection.append(BaseColumns._ID).append(" IN (");
            String[] selectionArgs = new String[limit];

            for (int i = 0; i < limit; i++) {
                selection.append("?,");
                selectionArgs[i] = String.valueOf(audioIds[index + i]);
            }
            // Drops the trailing comma, so a chunk of 3 ids yields "_id IN (?,?,?)".
            selection.deleteCharAt(selection.lastIndexOf(","));
            selection.append(')');

            // TrackQueryArgs supplies the uri and orderBy; only the selection and its arguments
            // are replaced here.
            final QueryArgs queryArgs = new TrackQueryArgs();
            queryArgs.selection = selection.toString();
            queryArgs.selectionArgs = selectionArgs;

            itemInfoList.addAll(getSendItemInfoList(queryArgs));
        }

        return itemInfoList;
    }

    @NonNull
    private List<SendItemInfo> getSendItemInfoList(QueryArgs queryArgs) {
        final List<SendItemInfo> itemInfoList = new ArrayList<>();
        final String[] columns = new String[]{
                BaseColumns._ID,
                AudioColumns.TITLE,
                AudioColumns.DATA,
                AudioColumns.ALBUM_ID,
                AudioColumns.SIZE};

        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(queryArgs.uri, columns,
                    queryArgs.selection, queryArgs.selectionArgs, queryArgs.orderBy);

            // A null or empty cursor gives an empty list; the finally block still closes the
            // cursor on this early return and on exceptions.
            if (cursor == null || cursor.getCount() == 0) {
                return itemInfoList;
            }

            cursor.moveToFirst();

            do {
                final String sourceId = cursor.getString(0);
                final String title = cursor.getString(1);
                final String fileName = cursor.getString(2);
                final long albumId = cursor.getLong(3);
                final long size = cursor.getLong(4);

                itemInfoList.add(new SendItemInfo(sourceId, title, fileName, albumId, size));

                iLog.d(TAG, "sourceId:" + sourceId + ", title:" + title + ", fileName:" + fileName + ", albumId:" + albumId + ", size:" + size);
            } while (cursor.moveToNext());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return itemInfoList;
    }

    /**
     * SDK callbacks are matched against mCurrentId so events from a transfer that was cancelled or
     * replaced cannot advance the queue. The null check comes first because comparing the Integer
     * with an int unboxes it.
     */
    private final SAFileTransfer.EventListener mEventListener = new SAFileTransfer.EventListener() {
        @Override
        public void onProgressChanged(int id, int progress) {
            // Only the raw percent is forwarded; the handler turns it into overall progress.
            if (mFileTransferHandler.mCurrentId != null && mFileTransferHandler.mCurrentId == id) {
                Message msg = mFileTransferHandler.obtainMessage();
                msg.what = MSG_PROGRESS_CHANGED;
                msg.arg1 = progress;
                mFileTransferHandler.sendMessage(msg);
            } else {
                iLog.w(TAG, "onProgressChanged - invalid transId:" + id + ", mCurrentId:" + mFileTransferHandler.mCurrentId);
            }
        }

        @Override
        public void onTransferCompleted(int id, String s, int result) {
            iLog.d(TAG, "onTransferCompleted - transId:" + id + ", fileName:" + s + ", result:" + result);
            if (mFileTransferHandler.mCurrentId != null && mFileTransferHandler.mCurrentId == id) {
                switch (result) {
                    case 0: // transfer succeeded
                        // Removing a pending MSG_SEND_NEXT before posting keeps the queue from
                        // being polled twice for one completion.
                        mFileTransferHandler.removeMessages(MSG_SEND_NEXT);
                        mFileTransferHandler.sendEmptyMessage(MSG_SEND_NEXT);
                        break;
                    case 11: // no free space on the peer
                        mFileTransferHandler.removeMessages(MSG_NO_SPACE);
                        mFileTransferHandler.sendEmptyMessage(MSG_NO_SPACE);
                        break;
                    default:
                        iLog.w(TAG, "onTransferCompleted - error result:" + result);
                        mFileTransferHandler.removeMessages(MSG_ERROR);
                        mFileTransferHandler.sendEmptyMessage(MSG_ERROR);
                        break;
                }
            } else {
                iLog.w(TAG, "onTransferCompleted - invalid transId:" + id + ", mCurrentId:" + mFileTransferHandler.mCurrentId);
            }
        }

        @Override
        public void onCancelAllCompleted(int errorCode) {
            iLog.e(TAG, "onCancelAllCompleted - errorCode:" + errorCode);
        }

        @Override
        public void onTransferRequested(int id, String s) {
            iLog.d(TAG, "onTransferRequested - id:" + id + ", s:" + s);
        }
    };

    /**
     * Fans handler events out to every registered IServiceSendFilesCallback held in
     * AbstractObservers' mObserver; both notify methods return false.
     */
    private final class SendFilesCallbackObserver
            extends AbstractObservers<ICoreTransferService.IServiceSendFilesCallback> {

        public boolean notifyOnProgress(String fileName, int progress, int sentFileCount, int needToSendFileCount) {
            for (ICoreTransferService.IServiceSendFilesCallback callback : mObserver) {
                callback.onProgress(fileName, progress, sentFileCount, needToSendFileCount);
            }

            return false;
        }

        /**
         * Result codes used by the handler are 1 for completed, 2 for cancelled and 3 for error.
         * Only 1 and 2 reset the stored send state to NONE, so an error leaves it as it was.
         */
        public boolean notifyOnCompleted(int sentFileCount, int needToSendFileCount, int result) {
            for (ICoreTransferService.IServiceSendFilesCallback callback : mObserver) {
                callback.onCompleted(sentFileCount, needToSendFileCount, result);
            }

            iLog.d(TAG, "notifyOnCompleted result: " + result);
            // 1: completed, 2: canceled
            if (result == 1 || result == 2) {
                TransferPreferenceUtils.setSendState(mContext, TransferPreferenceUtils.SendState.NONE);
            }

            return false;
        }
    }

    /**
     * Holds all run state. The head of mQueue is the file being sent. It is polled only after a
     * success or a skip, so after an error or low space it is still there for retry().
     */
    private class FileTransferHandler extends Handler {
        /**
         * Milliseconds between progress callbacks while files remain in the queue.
         */
        private static final int NOTIFY_DELAY_TIME = 500;

        private final ContentResolver mContentResolver;
        private final Queue<SendItemInfo> mQueue;
        private final List<SendItemInfo> mCompletedItems;

        /**
         * mTotalCount is the number of tracks resolved for this run; mFailedCount counts files
         * skipped because they were missing or empty.
         */
        private int mTotalCount;
        private int mFailedCount;
        /**
         * mProgress is the overall percent over all files; mTransferType is 0 before any send, 1
         * for Bluetooth and 2 for Wi-Fi.
         */
        private int mProgress;
        private int mTransferType;

        private String mGearName;
        /**
         * mCurrentId is the SDK id of the in-flight transfer, or null; mCurrentItemInfo is the
         * queue item that id belongs to, used to avoid starting the same head twice.
         */
        private Integer mCurrentId;
        private SendItemInfo mCurrentItemInfo;


        public FileTransferHandler(Looper looper) {
            super(looper);
            mContentResolver = mContext.getContentResolver();
            mQueue = new ArrayDeque<>();
            mCompletedItems = new ArrayList<>();
            mTotalCount = 0;
            mFailedCount = 0;
            mProgress = 0;
            mTransferType = 0;
            // Read once here; it chooses the watch wording ("added"/"adding") or the generic
            // wording for status strings.
            mGearName = UiUtils.getGearName(mContext);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND:
                    // reset() discards any earlier run's queue, counters and pending messages,
                    // including its progress loop, before the new run starts.
                    reset();
                    mIsSending = true;
                    final List<SendItemInfo> itemInfoList = getSendItemInfoListInArray((long[]) msg.obj);
                    iLog.d(TAG, "MSG_SEND - itemInfoList:" + itemInfoList.size());

                    if (!itemInfoList.isEmpty()) {
                        mTotalCount = itemInfoList.size();
                        // Clears the provider table so it lists only this batch, then adds one
                        // "waiting" row per track, keyed by source_id.
                        mContentResolver.delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);

                        for (SendItemInfo itemInfo : itemInfoList) {
                            ContentValues values = new ContentValues();
                            values.put("source_id", itemInfo.mSourceId);
                            values.put("title", itemInfo.mTitle);
                            values.put("album_id", itemInfo.mAlbumId);
                            values.put("status", mContext.getString(R.string.music_transfer_waiting));
                            final Uri uri = mContentResolver.insert(MusicContents.MusicTransfer.CONTENT_URI, values);
                            iLog.d(TAG, uri.toString());
                        }

                        mQueue.addAll(itemInfoList);

                        sendNextFile();
                        // Starts the progress loop at once; each tick reposts itself every
                        // NOTIFY_DELAY_TIME while the queue is non-empty.
                        sendEmptyMessageDelayed(MSG_NOTIFY_PROGRESS_CHANGED_WITH_DELAYED, 0);
                    } else {
                        mIsSending = false;
                    }
                    break;
                case MSG_SEND_NEXT:
                    // The head is the file that just completed or was skipped. Skipped files also
                    // go to mCompletedItems and are counted in mFailedCount. For example, 5 tracks
                    // with 1 missing file end with 5 completed, 1 failed and 4 reported as sent.
                    final SendItemInfo completeInfo = mQueue.poll();
                    if (completeInfo != null) {
                        final ContentValues values = new ContentValues();
                        values.put("status", mContext.getString(UiUtils.isWatchString(mGearName) ?
                                R.string.music_transfer_added : R.string.music_transfer_transferred));
                        mContentResolver.update(MusicContents.MusicTransfer.CONTENT_URI, values, "source_id=?",
                                new String[]{completeInfo.mSourceId});
                        mCompletedItems.add(completeInfo);
                    }

                    final int completedCount = mCompletedItems.size();
                    iLog.d(TAG, "MSG_SEND_NEXT - failedCount:" + mFailedCount + ", completedCount:" + completedCount + ", mTotalCount:" + mTotalCount);

                    // All items processed: send a final 100% for the last file, tell the peer the
                    // count sent, report result 1, drop Wi-Fi Direct and reset for the next run.
                    if (mTotalCount == completedCount) {
                        if (completedCount > 0) {
                            final SendItemInfo progressInfo = mCompletedItems.get(completedCount - 1);
                            mSendFilesCallbackObserver.notifyOnProgress(progressInfo.mFileName, 100, completedCount, mTotalCount);
                        }
                        final int sentCount = completedCount - mFailedCount;
                        mMessageManager.send(new SendStopMessage("complete", String.valueOf(sentCount)));
                        mSendFilesCallbackObserver.notifyOnCompleted(sentCount, mTotalCount, 1);
                        mConnectionManager.disconnectWifiDirect();
                        reset();
                    } else {
                        sendNextFile();
                    }
                    break;
                case MSG_PROGRESS_CHANGED:
                    // Progress belongs to the queue head. Its row is marked
                    // "transferring"/"adding" on each progress event, and the overall percent is
                    // stored for the next loop tick rather than sent right away.
                    final SendItemInfo info = mQueue.peek();
                    if (info != null) {
                        final int progress = msg.arg1;

                        final ContentValues values = new ContentValues();
                        values.put("status", mContext.getString(UiUtils.isWatchString(mGearName) ?
                                R.string.music_transfer_adding : R.string.music_transfer_transferring));
                        mContentResolver.update(MusicContents.MusicTransfer.CONTENT_URI, values, "source_id=?",
                                new String[]{info.mSourceId});

                        // Overall percent counts finished files plus the current file's fraction.
                        // For example, 1 of 4 done with the current file at 50 gives (1 + 0.5) / 4
                        // * 100 = 37.5, stored as 37.
                        mProgress = (int) ((mCompletedItems.size() + progress / 100.0) / (long) mTotalCount * 100);
                    }
                    break;
                case MSG_CANCEL:
                    iLog.d(TAG, "MSG_CANCEL");
                    cancel();
                    break;
                case MSG_NOTIFY_PROGRESS_CHANGED_WITH_DELAYED:
                    // Once the queue is empty the loop stops reposting; the final 100% comes from
                    // MSG_SEND_NEXT instead.
                    final SendItemInfo currentInfo = mQueue.peek();
                    if (currentInfo != null) {
                        mSendFilesCallbackObserver.notifyOnProgress(currentInfo.mFileName, mProgress, mCompletedItems.size(), mTotalCount);
                        sendEmptyMessageDelayed(MSG_NOTIFY_PROGRESS_CHANGED_WITH_DELAYED, NOTIFY_DELAY_TIME);
                    }
                    break;
                case MSG_ERROR:
                    iLog.d(TAG, "MSG_ERROR - currentId:" + mCurrentId);
                    // Aborts the SDK transfer and clears the ids, but keeps the queue and
                    // counters. mCurrentItemInfo being null lets retry() resend the same head;
                    // mIsSending stays true and the progress loop keeps running.
                    if (mCurrentId != null) {
                        mFileTransferWrapper.cancel(mCurrentId);
                        mCurrentId = null;
                    }
                    mCurrentItemInfo = null;
                    mSendFilesCallbackObserver.notifyOnCompleted(mCompletedItems.size() - mFailedCount, mTotalCount, 3);
                    mConnectionManager.disconnectWifiDirect();
                    break;
                case MSG_RETRY:
                    // Reuses the last transfer type: after Bluetooth it goes straight to
                    // Bluetooth, otherwise Wi-Fi is tried first.
                    sendNextFile();
                    break;
                case MSG_NO_SPACE:
                    iLog.d(TAG, "MSG_NO_SPACE currentId: " + mCurrentId);
                    // Stops the current transfer like MSG_ERROR but sends no completion callback.
                    // Instead it broadcasts locally how much space the remaining queue needs,
                    // including the file that failed.
                    if (mCurrentId != null) {
                        mFileTransferWrapper.cancel(mCurrentId);
                        mCurrentId = null;
                    }
                    mCurrentItemInfo = null;
                    mConnectionManager.disconnectWifiDirect();

                    Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_show_low_memory_manual_dialog");
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_result_code", GearMessageFactory.ResultCode.LOW_MEMORY_TRANSFER);
                    long totalSize = 0;
                    for (SendItemInfo sendItemInfo : mQueue) {
                        totalSize += sendItemInfo.mSize;
                    }
                    // bytes to MiB
                    totalSize = (long) (totalSize / 1.048576E06);
                    bundle.putInt("total_size", (int) totalSize);
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    break;
            }
        }

        /**
         * Type 0 (first file) and 2 both try Wi-Fi first; only a run already on Bluetooth skips
         * it.
         */
        private void sendNextFile() {
            // 1: bluetooth
            if (mTransferType == 1) {
                sendWithBluetooth();
            } else {
                sendWithWifi();
            }
        }

        private void sendWithWifi() {
            // If no Wi-Fi peer agent is available, this falls back to Bluetooth; otherwise it
            // sends with transfer type 2.
            mConnectionManager.getWifiPeerAgentsAsync(new TransferService.OnGetPeerAgentsListener() {
                @Override
                public void onResult(@Nullable SAPeerAgent peerAgent) {
                    if (peerAgent == null) {
                        sendWithBluetooth();
                    } else {
                        sendFileInternal(peerAgent, 2);
                    }
                }
            });
        }

        private void sendWithBluetooth() {
            // With no Bluetooth peer agent it only logs; nothing is posted, so the run stays where
            // it is until retry() or cancel().
            mConnectionManager.getBlueToothPeerAgentsAsync(new TransferService.OnGetPeerAgentsListener() {
                @Override
                public void onResult(@Nullable SAPeerAgent peerAgent) {
                    if (peerAgent == null) {
                        iLog.e(TAG, "bluetooth peerAgent is null");
                    } else {
                        sendFileInternal(peerAgent, 1);
                    }
                }
            });
        }

        /**
         * The type is recorded before sending so a later retry uses the same path. A send starts
         * only when the head is not already the current item, so a retry while that item is in
         * flight does not start it twice.
         */
        private void sendFileInternal(SAPeerAgent peerAgent, int transferType) {
            iLog.d(TAG, "sendFileInternal peerAgent: " + peerAgent + ", type: " + transferType);
            mTransferType = transferType;
            SendItemInfo info = mQueue.peek();
            boolean skipped = false;
            if (info != null) {
                if (mCurrentItemInfo == null || mCurrentItemInfo.mSourceId != info.mSourceId) {
                    File f = new File(info.mFileName);
                    // A missing or zero-length file counts as failed and is skipped by posting
                    // MSG_SEND_NEXT, which polls it off the queue.
                    if (!f.exists() || f.length() == 0) {
                        skipped = true;
                        mFailedCount++;
                        mFileTransferHandler.removeMessages(MSG_SEND_NEXT);
                        mFileTransferHandler.sendEmptyMessage(MSG_SEND_NEXT);
                        // skip this file. send next file
                    } else {
                        final int id = mFileTransferWrapper.send(peerAgent, info.mFileName);
                        // -1 means no transfer started, for example when the SDK could not be
                        // created, and it is handled as an error.
                        if (id == -1) {
                            mCurrentId = null;
                            mFileTransferHandler.removeMessages(MSG_ERROR);
                            mFileTransferHandler.sendEmptyMessage(MSG_ERROR);
                        } else {
                            mCurrentId = id;
                            mCurrentItemInfo = info;
                        }
                    }
                    iLog.d(TAG, "sendFileInternal - mCurrentId:" + mCurrentId + ", type:" + mTransferType + ", skipped:" + skipped);
                }
            }
        }

        /**
         * Removes every pending message, including the progress loop, and clears the run state. It
         * does not touch any SDK transfer or the provider rows.
         */
        private void reset() {
            iLog.d(TAG, "reset");
            removeCallbacksAndMessages(null);
            mQueue.clear();
            mCompletedItems.clear();
            mProgress = 0;
            mFailedCount = 0;
            mTotalCount = 0;
            mCurrentId = null;
            mTransferType = 0;
            mIsSending = false;
            mCurrentItemInfo = null;
        }

        /**
         * Aborts any in-flight transfer, reports result 2, and sends the peer the sent and failed
         * counts. For example, 3 completed with 1 failure sends "2" and "1". It then resets and
         * drops Wi-Fi Direct.
         */
        private void cancel() {
            iLog.d(TAG, "cancel - mCurrentId:" + mCurrentId);
            if (mCurrentId != null) {
                mFileTransferWrapper.cancel(mCurrentId);
            }
            mSendFilesCallbackObserver.notifyOnCompleted(mCompletedItems.size() - mFailedCount,
                    mTotalCount, 2);
            mMessageManager.send(new CancelRequestMessage("user-cancel",
                    new String[]{String.valueOf(mCompletedItems.size() - mFailedCount), String.valueOf(mFailedCount)}));
            reset();
            mConnectionManager.disconnectWifiDirect();
        }
    }

    /**
     * Creates the SAFileTransfer lazily on the first send. If SAft.initialize throws
     * SsdkUnsupportedException, the field stays null and the next send tries again.
     */
    private final class FileTransferWrapper {
        private final SAAgentV2 mAgent;
        private final SAFileTransfer.EventListener mEventListener;
        private SAFileTransfer mFileTransfer;

        public FileTransferWrapper(SAAgentV2 agent, SAFileTransfer.EventListener eventListener) {
            mAgent = agent;
            mEventListener = eventListener;
        }

        private SAFileTransfer getFileTransfer() {
            if (mFileTransfer == null) {
                try {
                    SAft fileTransfer = new SAft();
                    fileTransfer.initialize(mContext);
                    mFileTransfer = new SAFileTransfer(mAgent, mEventListener);
                } catch (SsdkUnsupportedException e) {
                    if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
                        iLog.e(TAG, "SsdkUnsupportedException DEVICE_NOT_SUPPORTED");
                    } else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
                        iLog.e(TAG, "SsdkUnsupportedException LIBRARY_NOT_INSTALLED");
                    } else {
                        iLog.e(TAG, "SsdkUnsupportedException e.getType() : " + e.getType());
                    }
                    e.printStackTrace();
                }
            }
            return mFileTransfer;
        }

        public int send(SAPeerAgent peerAgent, String filePath) {
            int id = -1;
            SAFileTransfer fileTransfer = getFileTransfer();
            if (fileTransfer != null) {
                id = fileTransfer.send(peerAgent, filePath);
            }
            iLog.d(TAG, "send - id:" + id);
            return id;
        }

        public void cancel(int id) {
            // The logged flag is true when no SAFileTransfer has been created yet.
            iLog.d(TAG, "cancel - id:" + id + ", fileTransfer : " + (mFileTransfer == null));
            if (mFileTransfer != null) {
                // An id the SDK rejects with IllegalArgumentException, such as one whose transfer
                // already ended, is only logged.
                try {
                    mFileTransfer.cancel(id);
                } catch (IllegalArgumentException e) {
                    iLog.w(TAG, "wrong - id:" + id);
                }
            }
        }
    }
}
