/*
 * Runs automatic music transfer to the watch. It answers the watch's send and start requests that
 * arrive through MessageManager, stores the chosen auto-transfer playlists, and builds start
 * messages that carry the tracks and playlists to send. Saving and message building run on
 * WorkerHandler over the service thread's looper: MSG_SAVE stores the playlist info and then
 * queues MSG_SEND, which builds and sends a StartMessage. A send request that arrives while files
 * are still going out sets mPendingTransfer, and the preference listener replays a start
 * indication once the send state returns to NONE.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.device.DeviceManagerImpl;
import com.samsung.accessory.goproviders.samusictransfer.list.query.PlaylistTrackQueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.list.query.QueryArgs;
import com.samsung.accessory.goproviders.samusictransfer.service.message.BaseMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.SendRequestMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.StartMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Playlist;
import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Track;
import com.samsung.accessory.goproviders.samusictransfer.utils.MediaDbUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MessageUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.UiUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.FeatureLogger;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class AutoTransferManager implements TransferService.Releasable {
    private final static String TAG = AutoTransferManager.class.getSimpleName();

    /**
     * WorkerHandler message codes; for MSG_SEND, Message.obj carries the id of the message to send
     * back.
     */
    private static final int MSG_SAVE = 1;
    private static final int MSG_SEND = 2;
    private static final String KEY_PLAYLIST_IDS = "key_playlist_ids";

    private final Context mContext;
    private final DeviceManagerImpl mDeviceManager;
    private final MessageManager mMessageManager;
    private final FileTransferManager mFileTransferManager;
    private final Handler mWorkerHandler;

    /**
     * Set when a send request arrives during an active transfer. It is cleared whenever the send
     * state becomes NONE, whether or not the pending start was actually sent.
     */
    private boolean mPendingTransfer = false;

    /**
     * Reacts only to the send_state key. When that state becomes NONE, a transfer was pending and
     * auto transfer is still on, it queues a start indication.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("send_state".equalsIgnoreCase(key)) {
                int state = TransferPreferenceUtils.getSendState(mContext);
                switch (state) {
                    case TransferPreferenceUtils.SendState.NONE:
                        // running pending transfer
                        if (mPendingTransfer && TransferPreferenceUtils.isAutoEnabled(mContext)) {
                            Message msg = mWorkerHandler.obtainMessage();
                            msg.what = MSG_SEND;
                            msg.obj = "musictransfer-start-ind";
                            // Dropping any queued MSG_SEND first means repeated triggers collapse
                            // into one queued send.
                            mWorkerHandler.removeMessages(MSG_SEND);
                            mWorkerHandler.sendMessage(msg);
                        }
                        mPendingTransfer = false;
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Handles send requests from the watch: it parses the JSON and applies the requested sending
     * delay, then defers, declines or starts sending the listed files.
     */
    private final MessageManager.MessageReceiver mSendRequestReceiver = new MessageManager.MessageReceiver() {

        @NonNull
        @Override
        public String getMessageId() {
            return "musictransfer-send-req";
        }

        @Override
        public void onReceive(MessageManager messageManager, String messageStr) {
            final boolean isSending = mFileTransferManager.isSending();
            final boolean isAutoEnabled = TransferPreferenceUtils.isAutoEnabled(mContext);
            final SendRequestMessage message = new SendRequestMessage();
            try {
                message.fromJSON(messageStr);
                // The delay is applied before the isSending and sendable checks, so it takes
                // effect even when the request is deferred or declined.
                mFileTransferManager.setSendingDelayMillis(message.getSendDelayMillis());

                final boolean isSendable = message.isSendable();

                iLog.d(TAG, "SendRequestReceiver isSending: " + isSending + ", isAutoEnabled: " + isAutoEnabled + ", , isSendable: " + isSendable);

                // Busy: the request is remembered for replay after the current send ends, and
                // samusictransfer_FINISHED is still broadcast right away.
                if (isSending) {
                    mPendingTransfer = true;
                    Intent intent = new Intent("samusictransfer_FINISHED");
                    BroadcastHelper.sendBroadcast(mContext, intent);
                } else if (!isAutoEnabled || !isSendable) {
                    Intent intent = new Intent("samusictransfer_FINISHED");
                    BroadcastHelper.sendBroadcast(mContext, intent);
                } else {
                    final List<MessageUtils.JSONTrack> list = message.getList();
                    int transferedCount = 0;
                    // An empty list sends nothing and leaves the send state unchanged; only the
                    // storage-limit flag is logged.
                    if (list.size() == 0) {
                        final boolean exceedStorageLimit = message.getExceedStorageLimit();
                        iLog.d(TAG, "SendRequestReceiver - exceedStorageLimit : " + exceedStorageLimit);
                    } else {
                        // The watch's file paths become the selection arguments for looking up
                        // MediaStore audio ids; for example, three listed tracks give a
                        // three-element array and a logged count of 3.
                        final String[] selectionArgs = new String[list.size()];
                        for (int i = 0, size = list.size(); i < size; i++) {
                            MessageUtils.JSONTrack track = list.get(i);
                            final String filePath = track.getFilePath();
                            selectionArgs[i] = filePath;
                        }

                        transferedCount = selectionArgs.length;
                        ContentResolver contentResolver = mContext.getContentResolver();
                        // A null selection asks the provider to delete every MusicTransfer row
                        // before the new batch is queued.
                        contentResolver.delete(MusicContents.MusicTransfer.CONTENT_URI, null, null);

                        final long[] audioIds = MediaDbUtils.getAudioIds(mContext, selectionArgs);
                        mFileTransferManager.sendFiles(audioIds);

                        // Marks the send as automatic, so a later change back to NONE reaches the
                        // listener above and can run a pending transfer.
                        TransferPreferenceUtils.setSendState(mContext, TransferPreferenceUtils.SendState.AUTO);
                        FeatureLogger.insertLog(mContext, "G046", String.valueOf(transferedCount), null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Answers a start request with a start response that the worker thread builds from the
     * currently saved playlists.
     */
    private final MessageManager.MessageReceiver mStartRequestReceiver = new MessageManager.MessageReceiver() {

        @NonNull
        @Override
        public String getMessageId() {
            return "musictransfer-start-req";
        }

        @Override
        public void onReceive(MessageManager messageManager, String messageStr) {
            Message msg = mWorkerHandler.obtainMessage();
            msg.what = MSG_SEND;
            msg.obj = "musictransfer-start-rsp";
            mWorkerHandler.removeMessages(MSG_SEND);
            mWorkerHandler.sendMessage(msg);
        }
    };

    /**
     * Both receivers and the preference listener are registered here, so the manager reacts as
     * soon as it is constructed. The worker handler runs on TransferService's shared
     * service-thread looper.
     */
    public AutoTransferManager(Context context, MessageManager messageManager, FileTransferManager fileTransferManager) {
        mContext = context;
        mMessageManager = messageManager;
        mMessageManager.registerMessageReceiver(mSendRequestReceiver);
        mMessageManager.registerMessageReceiver(mStartRequestReceiver);
        mFileTransferManager = fileTransferManager;

        mDeviceManager = new DeviceManagerImpl(mContext);

        mWorkerHandler = new WorkerHandler(TransferService.ServiceThread.getLooper());

        TransferPreferenceUtils.registerOnSharedPreferenceChangeListener(mContext, mOnSharedPreferenceChangeListener);
    }

    @Override
    public void release() {
        TransferPreferenceUtils.unregisterOnSharedPreferenceChangeListener(mContext, mOnSharedPreferenceChangeListener);
    }

    /**
     * Stores the selection asynchronously and shows a toast. Without a native music player the
     * selection is replaced by the single id -14, the same id that getRecentlyAddedPlaylists
     * stores.
     */
    public void save(long[] playlistIds) {
        mDeviceManager.updateManagerInfo(mContext);
        final String gearModel = UiUtils.getGearName(mContext);
        iLog.d(TAG, "save - playlistIds:" + (playlistIds != null ? playlistIds.length : 0) + ", gearName: " + gearModel);

        if (!mDeviceManager.hasNativeMusicPlayer()) {
            playlistIds = new long[]{-14L};
        }

        Message msg = mWorkerHandler.obtainMessage();
        msg.what = MSG_SAVE;
        Bundle data = new Bundle();
        data.putLongArray(KEY_PLAYLIST_IDS, playlistIds);
        msg.setData(data);
        mWorkerHandler.removeMessages(0);
        mWorkerHandler.sendMessage(msg);

        // The toast text depends on whether the gear name is a watch model, and it takes the
        // auto-send storage limit as its format argument.
        Toast.makeText(
                mContext,
                mContext
                        .getString(
                                UiUtils.isWatchString(gearModel) ? R.string.auto_save_explanation_watch : R.string.auto_save_explanation,
                                TransferPreferenceUtils.getAutoSendStorageLimit(mContext)), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs saving and message building off the caller's thread. Because everything is serialized
     * on one looper, a MSG_SEND queued by MSG_SAVE always reads the playlist info that MSG_SAVE
     * has just written.
     */
    private final class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            iLog.d(TAG, "handleMessage case: " + msg.what);
            switch (msg.what) {
                // Stores the ids together with their resolved names, then queues a start
                // indication only if at least one name was resolved.
                case MSG_SAVE: {
                    final Bundle bundle = msg.getData();
                    final long[] playlistIds = bundle.getLongArray(KEY_PLAYLIST_IDS);
                    final String[] playlistNames = UiUtils.getPlaylistNames(mContext, playlistIds);

                    TransferPreferenceUtils.setAutoTransferPlaylistInfo(mContext, playlistIds, playlistNames);

                    if (playlistNames.length != 0) {
                        Message sendMsg = mWorkerHandler.obtainMessage();
                        sendMsg.what = MSG_SEND;
                        sendMsg.obj = "musictransfer-start-ind";
                        mWorkerHandler.removeMessages(MSG_SEND);
                        mWorkerHandler.sendMessage(sendMsg);
                    }
                    break;
                }
                // The start message takes its id from msg.obj, and its state is disable when no
                // tracks were found, enable otherwise. Without a native player, the tracks come
                // from the recently added entry and the playlist list is null.
                case MSG_SEND: {
                    final String messageId = (String) msg.obj;
                    List<Track> tracks;
                    if (mDeviceManager.hasNativeMusicPlayer()) {
                        tracks = getTracks();
                    } else {
                        tracks = getRecentlyAddedPlaylists();
                    }
                    BaseMessage message = new StartMessage(messageId, "success",
                            tracks == null || tracks.size() == 0 ? "disable" : "enable",
                            tracks, getPlaylists());
                    mMessageManager.send(message);
                    break;
                }
                default:
                    iLog.w(TAG, "invalid what:" + msg.what);
                    break;
            }
        }

        /**
         * Reads the saved playlist count and ids from the music preferences file and concatenates
         * each playlist's tracks. A missing count (-1) yields an empty list, and a track that
         * appears in two playlists is added twice.
         */
        private List<Track> getTracks() {
            final SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.samsung.accessory.goproviders_music_preferences", 0);
            final int playlistSize = sharedPreferences.getInt("music_auto_transfer_playlists_size", -1);
            List<Track> tracks = new ArrayList<>();
            for (int i = 0; i < playlistSize; i++) {
                int playlistId;
                // Ids may be stored as int or long. If getInt throws ClassCastException, the value
                // is read with getLong and narrowed to int, so -14L becomes -14.
                try {
                    playlistId = sharedPreferences.getInt("music_auto_transfer_playlists_ids_" + i, -1);
                } catch (ClassCastException e) {
                    playlistId = (int) sharedPreferences.getLong("music_auto_transfer_playlists_ids_" + i, -1L);
                }

                // -1 marks a missing id entry, which is skipped with an error log.
                if (playlistId != -1) {
                    final List<Track> tempTracks = getPlaylistTracks(playlistId);
                    if (tempTracks != null) {
                        tracks.addAll(tempTracks);
                    }
                } else {
                    iLog.e(TAG, "getTracks invalid checked playlist");
                }
            }
            iLog.d(TAG, "getTrack track size: " + tracks.size());
            return tracks;
        }

        /**
         * Overwrites the saved selection with the single recently-added entry (id -14, localized
         * name) and then reads it back through getTracks, so the sent tracks match the stored
         * preferences.
         */
        private List<Track> getRecentlyAddedPlaylists() {
            final long[] playlistsIds = new long[]{-14L};
            final String[] playlistsNames = new String[]{mContext.getResources().getString(R.string.recently_added)};
            TransferPreferenceUtils.setAutoTransferPlaylistInfo(mContext, playlistsIds, playlistsNames);
            return getTracks();
        }

        /**
         * Returns null without a native player. Otherwise it builds one Playlist per valid saved
         * id, with its saved name and tracks; the tracks are null for a playlist with no rows.
         */
        private List<Playlist> getPlaylists() {
            if (!mDeviceManager.hasNativeMusicPlayer()) {
                iLog.w(TAG, "getPlayists - there is not native music");
                return null;
            }

            final SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.samsung.accessory.goproviders_music_preferences", 0);
            final int playlistSize = sharedPreferences.getInt("music_auto_transfer_playlists_size", -1);
            List<Playlist> playlists = new ArrayList<>();
            for (int i = 0; i < playlistSize; i++) {
                int playlistId;
                try {
                    playlistId = sharedPreferences.getInt("music_auto_transfer_playlists_ids_" + i, -1);
                } catch (ClassCastException e) {
                    playlistId = (int) sharedPreferences.getLong("music_auto_transfer_playlists_ids_" + i, -1L);
                }

                if (playlistId != -1) {
                    final String selectedName = sharedPreferences.getString("music_auto_transfer_playlists_name_" + i, null);
                    final List<Track> tracks = getPlaylistTracks(playlistId);
                    final Playlist playlist = new Playlist(playlistId, selectedName, tracks);
                    playlists.add(playlist);
                } else {
                    iLog.w(TAG, "getPlaylists invalid checked playlist");
                }
            }
            iLog.d(TAG, "getPlaylists playlists size: " + playlists.size());
            return playlists;
        }

        /**
         * Queries the playlist through PlaylistTrackQueryArgs and maps each row's path, size,
         * title and album id into a Track. It returns null for id -1, a null cursor or zero rows,
         * so a non-null result is never empty.
         */
        public List<Track> getPlaylistTracks(long playlistId) {
            iLog.d(TAG, "getPlaylistTracks - playlistId : " + playlistId);
            if (playlistId == -1L) {
                return null;
            }

            QueryArgs queryArgs = new PlaylistTrackQueryArgs(mContext, playlistId, mDeviceManager.isSamsungDevice());
            Cursor cursor = null;
            List<Track> tracks = new ArrayList<>();

            try {
                cursor = mContext.getContentResolver().query(queryArgs.uri, queryArgs.projection, queryArgs.selection, queryArgs.selectionArgs, queryArgs.orderBy);
                if (cursor == null) {
                    iLog.d(TAG, "cursor is null");
                    return null;
                } else if (cursor.getCount() == 0) {
                    iLog.d(TAG, "count is 0");
                    cursor.close();
                    return null;
                } else {
                    final int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    final int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    final int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    final int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);

                    // The count check above guarantees at least one row, so the do-while reads the
                    // first row before advancing.
                    cursor.moveToFirst();
                    do {
                        final String filePath = cursor.getString(dataIndex);
                        final long size = cursor.getLong(sizeIndex);
                        final String title = cursor.getString(titleIndex);
                        final long albumId = cursor.getLong(albumIdIndex);
                        Track track = new Track(title, filePath, albumId, size);
                        tracks.add(track);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            iLog.d(TAG, "getPlaylistTracks - trackList size: " + tracks.size());
            return tracks;
        }
    }
}
