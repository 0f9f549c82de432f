/*
 * Runs the manual send flow: it turns chosen audio ids into track records, announces them to the
 * peer, and then acts on the peer's reply. sendFiles marks the send state as manual and queries
 * the media provider for the ids. It then inserts a waiting row per track into the transfer
 * provider and sends a start message that lists the tracks. The start-response receiver acts only
 * when no transfer is running. It applies the peer's send delay, then either passes all pending
 * ids to the file transfer manager or splits out the duplicates the peer reports and broadcasts
 * both lists locally. mSendItemInfoList carries the pending items from request to response.
 */
package com.samsung.accessory.goproviders.samusictransfer.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.samsung.accessory.goproviders.R;
import com.samsung.accessory.goproviders.samusictransfer.dialog.message.GearMessageFactory;
import com.samsung.accessory.goproviders.samusictransfer.service.message.ManualStartMessage;
import com.samsung.accessory.goproviders.samusictransfer.service.message.data.Track;
import com.samsung.accessory.goproviders.samusictransfer.utils.MediaDbUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.MusicContents;
import com.samsung.accessory.goproviders.samusictransfer.utils.TransferPreferenceUtils;
import com.samsung.accessory.goproviders.samusictransfer.utils.log.iLog;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ManualTransferManager {

    public static final String SEND_INFO = "send_info";
    public static final String DUPLICATE_INFO = "duplicate_info";
    
    private static final String TAG = ManualTransferManager.class.getSimpleName();
    
    private final Context mContext;
    private final MessageManager mMessageManager;
    private final FileTransferManager mFileTransferManager;
    /**
     * Rebuilt on every sendFiles call and trimmed by the response handler. It is created as an
     * ArrayList, so the cast when it is put into the Bundle succeeds.
     */
    private final List<SendItemInfo> mSendItemInfoList;

    public ManualTransferManager(Context context, MessageManager messageManager, FileTransferManager fileTransferManager) {
        mSendItemInfoList = new ArrayList<SendItemInfo>();
        mContext = context;
        mMessageManager = messageManager;
        mMessageManager.registerMessageReceiver(mStartResponseReceiver);
        mFileTransferManager = fileTransferManager;
    }

    public void sendFiles(long[] audioIds) {
        TransferPreferenceUtils.setSendState(mContext, TransferPreferenceUtils.SendState.MANUAL);
        // Cleared before the lookup, so a response arriving after a failed lookup finds no items
        // from the previous call.
        mSendItemInfoList.clear();
        List<SendItemInfo> sendItemInfos = getSendItemInfosInArray(audioIds);
        // Null also results when no chunk matches a supported track.
        if (sendItemInfos == null) { // audioIds null or no music file
            Toast.makeText(mContext, R.string.couldnt_add_tracks_to_watch, Toast.LENGTH_SHORT).show();
            // The finished broadcast lets listeners end the flow even though nothing was announced
            // to the peer.
            Intent intent = new Intent("samusictransfer_FINISHED");
            BroadcastHelper.sendBroadcast(mContext, intent);
        } else {
            final List<Track> tracks = new ArrayList<Track>();
            mSendItemInfoList.addAll(sendItemInfos);
            ContentResolver cr = mContext.getContentResolver();
            int muiscNum = sendItemInfos.size();
            iLog.d(TAG, "sendFilesManual size: "+muiscNum);
            String state = mContext.getString(R.string.music_transfer_waiting);
            for (SendItemInfo item : sendItemInfos) {
                Track track = new Track(item.mTitle, item.mFileName, item.mAlbumId, item.mSize);
                tracks.add(track);
                ContentValues values = new ContentValues();
                values.put("source_id", item.mSourceId);
                values.put("title", item.mTitle);
                values.put("album_id", item.mAlbumId);
                values.put("status", state);
                Uri uri = cr.insert(MusicContents.MusicTransfer.CONTENT_URI, values);
                iLog.d(TAG, uri.toString());
            }
            // Tracks are listed in the same order as the pending items stored in
            // mSendItemInfoList.
            mMessageManager.send(new ManualStartMessage("musictransfer-manual-start-ind", tracks));
        }
    }
    
    private List<SendItemInfo> getSendItemInfosInArray(long[] audioIds) {
        if (audioIds == null || audioIds.length == 0) {
            iLog.d(TAG, "getSendItemInfosInArray audioIds is null or length is 0");
            return null;
        }

        final ContentResolver cr = mContext.getContentResolver();

        int length = audioIds.length;
        int len = 0;
        iLog.d(TAG, "getSendItemInfosInArray audioIdsLength: "+length);
        List<SendItemInfo> sendItemInfoList = new ArrayList<SendItemInfo>(length);
        // query the ids in chunks of 990
        for (int i = 0; i < length; i += 990) {
            len = 990;
            if (i + len > length) {
                len = length - i;
            }
            if (len <= 0) {
                iLog.d(TAG, "getSendItemInfosInArray len: "+len);
                return null;
            }
            StringBuilder where = new StringBuilder();
            // music tracks with a title and one of the supported file extensions
            where.append("title != '' AND is_music=1 AND  lower(replace(_data, rtrim(_data, replace(_data, '.', '' ) ), ''))  IN (?,?,?,?,?) ");
            where.append(" AND ").append("_id").append(" IN (");
            // SUPPORT_SELECTION_ARGS has to supply exactly as many values as the five extension
            // placeholders, or the ids bind to the wrong '?'.
            String[] selectionArgs = new String[MusicContents.FileFormat.SUPPORT_SELECTION_ARGS.length + len];
            System.arraycopy(MusicContents.FileFormat.SUPPORT_SELECTION_ARGS, 0, selectionArgs, 0,
                    MusicContents.FileFormat.SUPPORT_SELECTION_ARGS.length);
            for (int j = MusicContents.FileFormat.SUPPORT_SELECTION_ARGS.length; j < MusicContents.FileFormat.SUPPORT_SELECTION_ARGS.length
                    + len; j++) {
                where.append("?,");
                // j starts after the extension args, so subtracting their count maps j back to the
                // chunk. For example, with i = 990 and five extension args, j = 5 reads
                // audioIds[990].
                selectionArgs[j] = String.valueOf(audioIds[i + j - MusicContents.FileFormat.SUPPORT_SELECTION_ARGS.length]);
            }
            where.deleteCharAt(where.lastIndexOf(","));
            where.append(')');
            Cursor cursor = null;
            try {
                cursor = cr.query(MusicContents.Audio.Tracks.CONTENT_URI, new String[] {
                        "_id", "title", "_data",
                        "album_id",
                        "_size",
                }, where.toString(), selectionArgs, null);
                // A chunk with no rows is skipped; rows collected from other chunks are kept.
                if (cursor == null || cursor.getCount() == 0) {
                    iLog.d(TAG, "getSendItemInfosInArray cursor: "+cursor);
                    // continue inside try still runs the finally block, so an empty cursor is
                    // closed.
                    continue;
                }
                cursor.moveToFirst();
                do {
                    // Column indices follow the projection order: id, title, path, album id, size.
                    SendItemInfo info = new SendItemInfo(String.valueOf(cursor.getLong(0)), cursor.getString(1),
                            cursor.getString(2),
                            cursor.getLong(3), cursor.getLong(4));
                    iLog.d(TAG, "sendItemInfo id: "+info.mSourceId+", title: "+info.mTitle+", filePath : "+info.mFileName+", albumId : "+info.mAlbumId
                            +", size : "+info.mSize);
                    sendItemInfoList.add(info);
                } while (cursor.moveToNext());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (sendItemInfoList.isEmpty()) {
            return null;
        }
        return sendItemInfoList;
    }

    
    private final MessageManager.MessageReceiver mStartResponseReceiver = new MessageManager.MessageReceiver() {

        @Override
        @NonNull
        public String getMessageId() {
            return "musictransfer-manual-start-rsp";
        }

        @Override
        public void onReceive(MessageManager manager, String message) {
            // Replies that arrive while a transfer is running are dropped without changing the
            // pending list.
            if (!mFileTransferManager.isSending()) {
                ManualStartMessage responseMessage;
                try {
                    responseMessage = new ManualStartMessage();
                    responseMessage.fromJSON(message);
                    // The delay is set before sendFiles is called, so it applies to this transfer.
                    mFileTransferManager.setSendingDelayMillis(responseMessage.getSendDelayMillis());
                    List<Track> tracks = responseMessage.getDuplicatedTrackList();
                    int size = tracks.size();
                    iLog.d(TAG, "onReceive size: "+size);
                    if (size == 0) {
                        // No duplicates reported, so every pending item is sent.
                        mFileTransferManager.sendFiles(getAudioIds(mSendItemInfoList));
                    } else {
                        List<SendItemInfo> duplicateInfoList = new ArrayList<SendItemInfo>();
                        List<SendItemInfo> removeInfoList = new ArrayList<SendItemInfo>();
                        // Tracks are looked up by position, so the returned ids must line up
                        // one-to-one with the paths passed in.
                        long[] audioIds = MediaDbUtils.getAudioIds(mContext, getFilePaths(tracks));
                        for (int i=0, len =  audioIds.length; i < len; i++) {
                            Track track = tracks.get(i);
                            SendItemInfo info = new SendItemInfo(String.valueOf(audioIds[i]), track.mTitle,
                                    track.mFilename, track.mAlbumId, track.mSize);
                            duplicateInfoList.add(info);
                            for (int j=0,infoSize = mSendItemInfoList.size(); j < infoSize; j++) {
                                SendItemInfo sendInfo = mSendItemInfoList.get(j);
                                // Comparing a Long with a long unboxes it, so the check is
                                // numeric. break removes only the first pending item with that id.
                                if (Long.valueOf(sendInfo.mSourceId) == audioIds[i]) {
                                    removeInfoList.add(sendInfo);
                                    break;
                                }
                            }
                        }
                        // For example, with pending ids 1, 2 and 3 and a reported duplicate 2, the
                        // dialog gets [2] as duplicates and [1, 3] to send.
                        mSendItemInfoList.removeAll(removeInfoList);
                        iLog.d(TAG, "onReceive duplicateInfo size : "+duplicateInfoList.size()+", sendInfo size: "+mSendItemInfoList.size());
                        Intent intent = new Intent("com.samsung.accessory.goproviders.samusictransfer.action_duplicate_track_dialog");
                        Bundle bun = new Bundle();
                        bun.putInt("extra_result_code", GearMessageFactory.ResultCode.DUPLICATE_TRACK);
                        // Both casts hold because each list was created as an ArrayList, which
                        // putParcelableArrayList requires.
                        bun.putParcelableArrayList(DUPLICATE_INFO, (ArrayList<SendItemInfo>) duplicateInfoList);
                        bun.putParcelableArrayList(SEND_INFO, (ArrayList<SendItemInfo>) mSendItemInfoList);
                        intent.putExtras(bun);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Parses each string source id back to a long, keeping the list order.
        private long[] getAudioIds(List<SendItemInfo> sendItemInfoList) {
            long[] audioIds = new long[sendItemInfoList.size()];
            int index = 0;
            for (SendItemInfo item : sendItemInfoList) {
                audioIds[index++] = Long.valueOf(item.mSourceId);
            }
            return audioIds;
        }
        
        private String[] getFilePaths(List<Track> tracks) {
            String[] filePaths = new String[tracks.size()];
            int index = 0;
            for (Track track : tracks) {
                filePaths[index++] = track.mFilename;
            }
            return filePaths;
        }
    };
}
