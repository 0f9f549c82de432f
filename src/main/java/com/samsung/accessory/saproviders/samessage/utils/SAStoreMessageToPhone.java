/*
 * Stores messages sent from a connected accessory into the phone's telephony provider, then
 * reports what was stored. SMS items are inserted directly as single rows by StoreSmsMessage. MMS
 * items arrive as a JSON file: StoreMmsMessage reads and parses it, and creatSlideShowNStore
 * builds and persists one message per item. The accessory then receives a list pairing its own ids
 * with the phone row ids, and a notification is posted. When deleted-message sync is enabled in
 * SAAccessoryConfig, each stored message is also recorded through SAAccessoryDbHelper.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.AttachmentList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.FileListInSlide;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.PhoneNumberList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.RespondStoreMessageItem;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.ResultRespondList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.Slide;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMMSMessageItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMMSMessageItemModel;
import com.samsung.accessory.saproviders.samessage.datamodel.SAMessageStoreItemModel.StoreMessageItemList;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAAttachmentModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAAudioModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAImageModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAMediaModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SASlideModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SASlideshowModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SATextModel;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAVideoModel;
import com.samsung.accessory.saproviders.samessage.db.SAAccessoryDbHelper;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.EncodedStringValue;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPersister;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.SendReq;
import com.samsung.accessory.saproviders.samessage.sync.SASapServiceManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SAStoreMessageToPhone {

    private static final String TAG = "GM/SAStoreMessageToPhone";
    /**
     * Static and shared by every call; this class never puts an entry into it and only passes it
     * to each PduPersister part call.
     */
    private static final HashMap<Uri, InputStream> sPreOpenedFilesDummy = new HashMap<Uri, InputStream>();
    public static final int NOTIFICATION_ID = 9128;

    /**
     * Inserts one SMS and returns its provider row id, or 0 when the insert gives no URI or a step
     * throws before the id is read. Only the first number in the list becomes the address; an
     * empty list leaves it "", and a thread id is still requested for that.
     */
    public static long StoreSmsMessage(final Context context, final StoreMessageItemList msgListItem) {

        // 0 doubles as the failure value, so the deleted-sync record below is written only for ids
        // above 0.
        long msgId = 0;
        final long dateTime = System.currentTimeMillis();
        final String subject = msgListItem.getSubject();
        final String Text = msgListItem.getBodyText();
        String address = "";

        final List<PhoneNumberList> numberList = msgListItem.getNumberList();
        if (numberList.size() > 0) {
            address = numberList.get(0).getMsgNumber();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(Sms.DATE, dateTime);
            values.put(Sms.READ, 1);
            values.put(Sms.SEEN, 1);
            values.put(Sms.SUBJECT, subject);
            values.put(Sms.TYPE, 1);
            values.put(Sms.BODY, Text);
            values.put(Sms.ADDRESS, address);
            // Resolving or creating the thread from the address puts the message into the
            // conversation with that number.
            values.put(Sms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(context, address));
            values.put("app_id", -1);

            Uri uri = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);

            if (uri != null) {
                // The row id is the inserted URI's last segment, e.g. a URI ending in /57 gives
                // 57.
                msgId = Long.parseLong(uri.getLastPathSegment());
            } else {
                Log.d(TAG, "StoreSmsMessage fail.. uri is null");
            }

            //Prepare information and save message.
            if (SAAccessoryConfig.getEnableDeletedMsgSync() &&
                    msgId > 0) {
                SAAccessoryDbHelper.insertMsgRequestByGear(context, Telephony.Sms.MESSAGE_TYPE_INBOX,
                        msgId, 1, address, dateTime, null, null);
            }
        } catch (Exception e) {
            // Any exception lands here, and whatever msgId already holds is returned, so a failure
            // after a successful insert still reports the row id.
            Log.e(TAG, "SAStoreMessageToPhone() error");
        }
        return msgId;
    }

    /**
     * Reads the whole file as UTF-8 and returns null on any IOException. fileLength only sizes the
     * output buffer, because reading always runs to end of stream, so a wrong length changes no
     * content.
     */
    public static String readFileToString(final String filename, final long fileLength) {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        String jsonString = null;
        try {
            is = new BufferedInputStream(new FileInputStream(filename));
            os = new ByteArrayOutputStream((int)fileLength);
            int readBytes = 0;
            // Copies in 4096-byte chunks.
            final byte[] buffer = new byte[0x1000];
            while ((readBytes = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, readBytes);
            }
            os.flush();
            jsonString = new String(os.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readFileToString(): file reading error");
        } finally {
            // Errors while closing are swallowed so they cannot replace a string that was already
            // built.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
        }
        return jsonString;
    }

    /**
     * A missing file is only logged. An empty read returns early and keeps the file. If parsing
     * fails, the item list stays empty, but an empty response is still sent, a notification is
     * attempted with id -1, and the file is deleted.
     */
    public static void StoreMmsMessage(final Context context, final String fileName) {
        Log.d(TAG, "StoreMmsMessage");
        final File file = new File(fileName);
        if (file != null && file.exists()) {
            final String jsonData = readFileToString(fileName, file.length());
            if (!TextUtils.isEmpty(jsonData)) {
                final StoreMMSMessageItemModel mmsItemModel = new StoreMMSMessageItemModel();
                List<StoreMMSMessageItemList> mmsItemList = new ArrayList<StoreMMSMessageItemList>();
                try {
                    mmsItemModel.fromJSON(jsonData);
                    mmsItemList = mmsItemModel.getStoreGearItemList();
                } catch (JSONException e) {
                    Log.e(TAG, "mmsItemModel fromJson fail jsonData = " + jsonData);
                }

                final RespondStoreMessageItem respnd = new RespondStoreMessageItem();
                final List<ResultRespondList> results = respnd.getResultStoreMessageItemList();
                // Keeps only the last item's id, so the notification below points at that message,
                // or uses -1 when there were no items.
                long msgId = -1;
                for (int i = 0; i < mmsItemList.size(); i++) {
                    final int layoutOrder = mmsItemList.get(i).getLayoutOrder();

                    msgId = creatSlideShowNStore(context, mmsItemList.get(i), layoutOrder);

                    // Pairs the accessory's id with the phone id (-1 on failure) so the other side
                    // can match each request to its result.
                    final ResultRespondList temp = new ResultRespondList(mmsItemList.get(i)
                            .getGearMsgId(), msgId, "mms");
                    results.add(temp);
                }
                respnd.setResultStoreMessageItemList(results);

                try {
                    final String jsonStr = respnd.toJSON().toString();
                    Log.v(TAG, "RespondStoreMessageItem = " + jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SASapServiceManager.getInstance().sendData(respnd);

                // notification for the store message to phone
                sendStoreMessageNotification(context, "MMS", msgId);

                // The file is deleted only after the response is sent, and even if some items
                // failed to store.
                if (file != null && file.exists()) {
                    boolean result;
                    result = file.delete();
                    Log.d(TAG, "StoreMmsMessage Complete.. delete file = " + fileName + " success " + result);
                }
            }
        } else {
            Log.d(TAG, "StoreMmsMessage file not exist file = " + fileName);
        }
    }

    /**
     * Persists a SendReq header into the MMS inbox to get the message URI. Attachments and slide
     * media are then persisted as parts under that id and a slideshow model is built from them.
     * updateParts rewrites the parts from the model's body, and the row fields are updated last.
     * Returns the row id, or -1 when the header was not persisted.
     */
    private static long creatSlideShowNStore(final Context context, final StoreMMSMessageItemList mmsItemlist, final int layoutOder) {

        int importSlideCount;
        long result = -1;

        importSlideCount = mmsItemlist.getSlideNum();

        final SendReq mmsPdu = new SendReq();

        final String subject = mmsItemlist.getSubject();

        if (!TextUtils.isEmpty(subject)) {
            mmsPdu.setSubject(new EncodedStringValue(subject));
        }

        try {
            // The type value is set as given; any exception is only printed and building
            // continues.
            mmsPdu.setMessageType(132);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final List<PhoneNumberList> numberList = mmsItemlist.getNumberList();

        final String[] recipients = new String[numberList.size()];
        // The first number becomes From and the rest Cc; {A,B,C} gives From A and Cc B, C, while
        // recipients keeps all three for the sync record.
        for (int i = 0; i < numberList.size(); i++) {
            recipients[i] = numberList.get(i).getMsgNumber();
            final EncodedStringValue encodedNumbers = new EncodedStringValue(recipients[i]);
            if (i == 0)
                mmsPdu.setFrom(encodedNumbers);
            else
                mmsPdu.addCc(encodedNumbers);
        }

        final PduPersister mPersister = new PduPersister(context);
        Uri mMessageUri = null;

        try {
            // On failure mMessageUri stays null, so each ContentUris.parseId below throws inside
            // its try. No part is stored, and -1 is returned.
            mMessageUri = mPersister.persist(mmsPdu,
                    Telephony.Mms.Inbox.CONTENT_URI, true, false, null);
        } catch (Exception e) {
            Log.e(TAG, "creatSlideShowNStore Persister persist Exception : " + e.getMessage());
        }

        final SASlideshowModel slideshow = SASlideshowModel.createNew();

        // The layout is set before any region is read, since the text and image models below take
        // their regions from it.
        slideshow.getLayout().changeTo(layoutOder);

        final List<Slide> slides = mmsItemlist.getSlideList();

        final AttachmentList attachmentList = mmsItemlist.getAttachmentList();

        final List<FileListInSlide> attachfileList = attachmentList.getFileList();

        final int attachCnt = attachmentList.getFileNumber();

        // update attach media files first
        for (int rawcnt = 0; rawcnt < attachCnt; rawcnt++) {
            try {
                final PduPart part = getMultiMediaPart(attachfileList.get(rawcnt));
                final Uri dataUri = mPersister.persistPart(part, ContentUris.parseId(mMessageUri), sPreOpenedFilesDummy);
                final SAAttachmentModel attaches = new SAAttachmentModel(context, dataUri);
                slideshow.addAttachment(attaches);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e(TAG, "creatSlideShowNStore importCount=" + importSlideCount);

        for (int slidecnt = 0; slidecnt < importSlideCount; slidecnt++) {
            final SASlideModel slideModel = new SASlideModel(slideshow);

            final int duration = slides.get(slidecnt).getDuration();
            slideModel.setDuration(duration);

            final String textStr = slides.get(slidecnt).getText();
            if (!TextUtils.isEmpty(textStr)) {
                // The text part name comes from the slide index, e.g. slide 2 gives
                // "cid:text_2.txt".
                final String textName = "cid:text_" + Integer.toString(slidecnt) + ".txt";
                final SATextModel text = new SATextModel(context, "text/plain", textName,
                        slideshow.getLayout().getTextRegion());
                text.setText(textStr);
                slideModel.add(text);
            }

            final List<FileListInSlide> fileList = slides.get(slidecnt).getFileListInSlide();

            final int importFileCnt = slides.get(slidecnt).getFileNum();
            for (int filecnt = 0; filecnt < importFileCnt; filecnt++) {
                final FileListInSlide file = fileList.get(filecnt);
                SAMediaModel mediaModel = null;
                final String fileType = file.getFileType();
                try {
                    final PduPart part = getMultiMediaPart(file);
                    final Uri dataUri = mPersister.persistPart(part, ContentUris.parseId(mMessageUri), sPreOpenedFilesDummy);

                    Log.e(TAG, "creatSlideShowNStore fileType=" + fileType);
                    // Matched by prefix: "image/jpeg" becomes an image in the image region, and
                    // video uses that same region. Audio gets no region. Any other type is still
                    // persisted as a part, but mediaModel stays null, so it is not added to the
                    // slide.
                    if (fileType.startsWith("image")) {
                        mediaModel = new SAImageModel(context, dataUri, slideshow.getLayout()
                                .getImageRegion());
                    } else if (fileType.startsWith("video")) {
                        mediaModel = new SAVideoModel(context, dataUri, slideshow.getLayout()
                                .getImageRegion());
                    } else if (fileType.startsWith("audio")) {
                        mediaModel = new SAAudioModel(context, dataUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mediaModel != null) {
                    slideModel.add(mediaModel);
                }
            }
            slideshow.add(slidecnt, slideModel);
        }

        try {
            // The body built from the model replaces the parts persisted so far; sync then ties
            // the model to that body's parts.
            final PduBody pb = slideshow.toPduBody();
            mmsPdu.setBody(pb);
            mPersister.updateParts(mMessageUri, pb, sPreOpenedFilesDummy);
            slideshow.sync(pb);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The row update and the returned id happen only when the header was persisted.
        if (mMessageUri != null) {
            Log.e(TAG, "creatSlideShowNStore mMessageUri = " + mMessageUri);
            updateMMSPduData(context, mMessageUri, recipients);
            result = ContentUris.parseId(mMessageUri);
        }
        return result;
    }

    /**
     * Decodes the Base64 file data into a part carrying type, location, filename and content id,
     * or returns null when decoding yields no bytes.
     */
    private static PduPart getMultiMediaPart(final FileListInSlide file) {
        final PduPart part = new PduPart();
        final byte[] data = Base64.decode(file.getFileData(), Base64.DEFAULT);

        if ((data != null) && (data.length > 0)) {
            part.setData(data);
            String contentType = file.getFileType();

            // getBytes uses the platform default charset for type and name.
            part.setContentType(contentType.getBytes());
            final String fileName = file.getFileName();
            final byte[] nameBytes = fileName.getBytes();
            part.setContentLocation(nameBytes);
            part.setFilename(nameBytes);
            final int period = fileName.lastIndexOf('.');
            // The content id drops the last extension: "photo.jpg" gives "photo", "a.b.png" gives
            // "a.b". "readme", or ".nomedia" (period at index 0), keeps the whole name, so a
            // leading dot never leaves an empty id.
            part.setContentId( (period == -1 || period == 0) ?
                    nameBytes : fileName.substring(0, period).getBytes() );
        } else {
            Log.e(TAG, "getMultiMediaPart empty data.. failed.");
            return null;
        }

        return part;
    }

    /**
     * Marks the row read and seen, then sets date, type and app_id. With deleted sync on, it also
     * records the message with type 0 and all numbers joined by ";", e.g. {A,B} gives "A;B".
     * Exceptions are only logged.
     */
    private static void updateMMSPduData(final Context context, final Uri mmsUri, final String[] recipients){
        try {
            final ContentValues values = new ContentValues();

            // Seconds here, unlike the milliseconds used for SMS: 12,345 ms becomes 12.
            final long dateTime = System.currentTimeMillis()/1000;
            values.put(Mms.DATE, dateTime);
            values.put(Mms.READ, 1);
            values.put(Mms.SEEN, 1);
            values.put(Mms.MESSAGE_TYPE, 132);

            values.put("app_id", -1);

            context.getContentResolver().update(mmsUri, values, null, null);

            long msgId = ContentUris.parseId(mmsUri);
            //Prepare information and save message.
            if (SAAccessoryConfig.getEnableDeletedMsgSync() &&
                    msgId > 0) {

                //connect multiple number by semicolon
                final String number = TextUtils.join(";", recipients);

                SAAccessoryDbHelper.insertMsgRequestByGear(context, 0,
                        msgId, 1, number, dateTime, null, null);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "updateMMSPduData error");
        }
    }

    /**
     * Builds the click intent for the conversation screen of the messaging package. On O and later
     * it adds the view action, thread URI and id only when threadId is above 0. Older versions
     * always get the notification extras and get the thread only when the id is above 0.
     */
    private static Intent makePendingIntent(final long threadId) {
        Intent clickIntent = new Intent();
        clickIntent.setClassName(SAPackageInfo.getMessagePackageName(), "com.android.mms.ui.ConversationComposer");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(threadId > 0) {
                clickIntent.putExtra("thread_id", threadId);
                clickIntent.setData(getThreadUri(threadId));
                clickIntent.setAction("android.intent.action.VIEW");
            }
        } else {
            // receive notification
            clickIntent.putExtra("isFromRecvNoti", true);
            if (threadId > 0) {
                clickIntent.setData(getThreadUri(threadId));
                clickIntent.putExtra("thread_id", threadId);
            }
            clickIntent.putExtra("noti", true);
            clickIntent.putExtra("NOTIFICATION_ID", NOTIFICATION_ID);
        }
        // A new-task flag is needed because the activity starts from a notification rather than
        // from an activity; clear-top reuses an open conversation screen.
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return clickIntent;
    }

    /**
     * When needToUpdateMsgId says so, the id is converted first and the type renamed, "sms" to
     * "chat" and "mms" to "ft", before the URI lookup. No notification is posted when no URI
     * resolves.
     */
    public static void sendStoreMessageNotification(final Context context, String msgType, long msgId) {
        if (SATelephonyDbUtils.needToUpdateMsgId(msgId)) {
            msgId = SATelephonyDbUtils.convertMsgIdIfNeeded(msgId);
            if ("sms".equalsIgnoreCase(msgType)) {
                msgType = "chat";
            } else if ("mms".equalsIgnoreCase(msgType)) {
                msgType = "ft";
            }
        }
        
        final Uri msgUri = SATelephonyDbUtils.getMsgUri(msgId, msgType);

        if (msgUri == null) {
            Log.d(TAG, "sendStoreMessageNotification msgUri is null");
            return;
        }

        long threadId = SATelephonyDbUtils.getThreadId(context, msgUri, msgType);
        Intent clickIntent = makePendingIntent(threadId);
        String title = SADeviceInfo.getModelName(context);
        String subTitle = context.getString(R.string.gear_message_save_to_phone, title);
        if ("GearG".equals("GearP")) {
            subTitle = context.getString(R.string.watch_message_save_to_phone);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras. The fixed NOTIFICATION_ID makes each new notification replace the previous one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notification = new Notification.Builder(context);
        notification.setSmallIcon(R.drawable.stat_sys_download);
        notification.setContentTitle(title).setContentText(subTitle);
        notification.setContentIntent(pIntent);
        notification.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need a channel id for the notification to be shown.
            notification.setChannelId("a.GENERAL_NOTIFICATION_CHANNEL_ID");
        }

        NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(context);
        notificationMgr.notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * Appends the id to the threads URI, e.g. 42 gives the threads URI ending in /42.
     */
    public static Uri getThreadUri(final long threadId) {
        return ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId);
    }
}
