/*
 * Builds the SANewMsgItem that describes one stored MMS message by reading its database row and
 * its parsed PDU. getNewMsgItem queries the row, then calls parsingPdu. For a multimedia message,
 * parsingPdu walks the SMIL slides and collects slide text, Base64 image data or video thumbnails,
 * audio names, file paths and an attachment count; for a notification indication it builds a
 * size-and-expiry text instead. These results are kept in instance fields that createPduData
 * resets and getNewMsgItem copies into the item, so parsingPdu must finish before they are read,
 * and one instance handles one message at a time. findPart maps a SMIL src to a PDU part, and
 * generateFileName derives a sanitized file name for that part.
 */
package com.samsung.accessory.saproviders.samessage.event;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.accessory.saproviders.R;
import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.accessory.saproviders.samessage.SAUriImage;
import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAMmsLayout;
import com.samsung.accessory.saproviders.samessage.db.SAMsgDbHelper;
import com.samsung.accessory.saproviders.samessage.domparser.dom.model.SmilHelper;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILDocument;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILMediaElement;
import com.samsung.accessory.saproviders.samessage.domparser.w3c.dom.smil.SMILParElement;
import com.samsung.accessory.saproviders.samessage.messaging.mms.ContentType;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.CharacterSets;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.EncodedStringValue;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.GenericPdu;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.MultimediaMessagePdu;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.NotificationInd;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduBody;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPart;
import com.samsung.accessory.saproviders.samessage.messaging.mms.pdu.PduPersister;
import com.samsung.accessory.saproviders.samessage.mime4j.decoder.DecoderUtil;
import com.samsung.accessory.saproviders.samessage.sync.SAAddressCache;
import com.samsung.accessory.saproviders.samessage.utils.SAContact;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageMimeTypeMap;
import com.samsung.accessory.saproviders.samessage.utils.SAMiniMsgUtils;
import com.samsung.accessory.saproviders.samessage.utils.SASyncUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SAMmsEvent extends SAEvent {
    private static final String TAG = "GM/MmsEvent";

    /**
     * Column positions in the row returned for mWholeProjection; getNewMsgItem reads DATE,
     * THREADID, MSG_TYPE, SUBJECT, SUBJECT_CHAR, MESSAGE_ID and TR_ID by these indices, so they
     * must match that projection's column order.
     */
    public static final int THREADID_IDX = 0;
    public static final int DATE_IDX = 1;
    public static final int MSG_TYPE_IDX = 2;
    public static final int SUBJECT_IDX = 3;
    public static final int SUBJECT_CHAR = 4;
    public static final int MESSAGE_ID = 5;
    public static final int TR_ID = 6;

    /**
     * A SMIL src that names a Content-ID carries this prefix; both spellings are tested because
     * the prefix may arrive capitalised.
     */
    private static final String CID_COLON = "cid:";
    private static final String CID_COLON_CAP = "Cid:";

    private GenericPdu mPdu;
    private PduBody mPduBody;
    private SMILDocument mDocument;
    private SMILElement mDocBody;
    private NodeList mSlideNodes;
    private String mMmsText;
    private int mAttachedCount;
    private String mImageName;
    private Uri mImageUri;
    public ArrayList<FilePathDetails> mFilePathDetails;
    public ArrayList<SlideDeatils> mSlideDetails;
    /**
     * 51200 bytes; doImageResizing sends an image up to this size unchanged and resizes anything
     * larger.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024;

    // content types handled as attachments
    private static final String TEXT_VCALENDAR = "text/x-vCalendar";
    /**
     * These four types are kept out of slide text decoding in createFromPduBody and are counted as
     * attachments in getAttachmentListCount, together with the two x-vcard spellings below.
     */
    private static final String TEXT_VTASK = "text/x-vtodo";
    private static final String TEXT_VNOTE = "text/x-vNote";
    private static final String TEXT_VCARD = "text/x-vCard";
    private static final String X_VCARD_TYPE1 = "x-vCard";
    private static final String X_VCARD_TYPE2 = "x-vcard";

    public SAMmsEvent(Context context, int type) {
        super(context, type);
    }

    /**
     * Always returns true; its real effect is setting mSentSelection for later sent-message
     * queries.
     */
    @Override
    public boolean isSupport() {
        // messages from these app ids are excluded
        String app_id = "app_id!=100609";
        // When relayed messages must be blocked, a second app id is excluded as well.
        if (SASyncUtils.needBlockCMCRelayMessage()) {
            app_id = "app_id!=100609 AND app_id!=9655";
        }

        // Matches rows in message box 2 that have a thread, whose _id is above the first bound
        // argument, whose date is above the second, and whose app_id passes the filter above.
        mSentSelection = "(msg_box="
                + 2
                + " AND thread_id NOT NULL AND _id>? AND "
                + app_id
                + " AND date>?)";
        return true;
    }

    /**
     * Delegates to getNewMsgItem, then stamps the correlation tag and object id on the result; a
     * null result (deleted message) is passed through unchanged.
     */
    @Override
    public SANewMsgItem getNewMsgItemByMDC(SAMsgItem item, int event, String corrTag,
            String objectId) {
        SANewMsgItem msgItem = getNewMsgItem(item, event);
        if (msgItem == null) {
            return null;
        }
        msgItem.mCorrelationTag = corrTag;
        msgItem.mObjectId = objectId;
        return msgItem;
    }

    /**
     * The event code selects both how the address is read and which selection filters the row
     * query; null means the row no longer matches.
     */
    @Override
    public SANewMsgItem getNewMsgItem(SAMsgItem item, int event) {
        SANewMsgItem msgItem = new SANewMsgItem(item);

        // get address of mms
        if(event == 3) {
            // For event 3, the full recipient list is kept and its first entry becomes the primary
            // address.
            ArrayList<String> address = SAMsgDbHelper.getMmsAddress(mContext, String.valueOf(item.mMsgId));
            msgItem.mAddress = address.get(0);
            msgItem.mAddresses= address;
        } else{
            msgItem.mAddress = SAMsgDbHelper.getMmsAddress(mContext, String.valueOf(item.mMsgId),
                    event);
        }

        Cursor cursor = null;
        try {
            // Event 2 filters with mReadSelection and event 1 with mSelection; any other event
            // looks the row up by id alone.
            if(event == 2) {
                cursor = SAMsgDbHelper.getCursorById(mContext,
                        mUri, mWholeProjection, mReadSelection, item.mMsgId);
            } else if (event == 1) {
                cursor = SAMsgDbHelper.getCursorById(mContext,
                        mUri, mWholeProjection, mSelection, item.mMsgId);
            } else {
                cursor = SAMsgDbHelper.getCursorById(mContext,
                        mUri, mWholeProjection, null, item.mMsgId);
            }

            // No row means the message is gone, so null is returned; the finally block still
            // closes the cursor on that path.
            if (cursor != (Cursor) null && cursor.moveToFirst()) {
                // Must run before the field copies below, because it resets and then fills
                // mMmsText, mAttachedCount, mFilePathDetails and mSlideDetails for this message
                // id.
                parsingPdu(item.mMsgId);

                // The stored date is in seconds, so it is scaled to milliseconds: 1700000000
                // becomes 1700000000000.
                msgItem.mDateTime = cursor.getLong(DATE_IDX) * 1000;
                msgItem.mThreadId = cursor.getLong(THREADID_IDX);
                msgItem.mMessageId = cursor.getString(MESSAGE_ID);
                msgItem.mTransactionId = cursor.getString(TR_ID);

                try {
                    // The SIM columns are read by name only when the config reports that both
                    // exist; any lookup failure is logged and leaves the item's defaults.
                    if (SAAccessoryConfig.getExistSimSlotColumn(mType) && SAAccessoryConfig.getExistSimImsiColumn(mType)){
                        msgItem.mSimSlot = cursor.getInt(cursor.getColumnIndexOrThrow("sim_slot"));
                        msgItem.mSimImsi = cursor.getString(cursor.getColumnIndexOrThrow("sim_imsi"));
                    }
                } catch (Exception e){
                    Log.d(TAG, "get sim_slot, sim_imsi e :" + e.getMessage());
                }

                String subject = cursor.getString(SUBJECT_IDX);
                msgItem.mMmsType = cursor.getInt(MSG_TYPE_IDX);

                // parsing subject
                if (!TextUtils.isEmpty(subject)) {
                    // A subject whose characters all fit ISO-8859-1 is treated as raw bytes held
                    // in a string: PduPersister.getBytes recovers them and EncodedStringValue
                    // decodes them with the stored charset. Other subjects use the String
                    // constructor, and if that constructor is absent at runtime the subject stays
                    // unset.
                    if (checkEncode(subject, "ISO-8859-1") == true) {
                        msgItem.mSubject = TextUtils.isEmpty(subject) ? ""
                                : new EncodedStringValue(cursor.getInt(SUBJECT_CHAR),
                                    PduPersister.getBytes(subject)).getString();
                    } else {
                        try {
                            msgItem.mSubject = TextUtils.isEmpty(subject) ? ""
                                    : new EncodedStringValue(cursor.getInt(SUBJECT_CHAR),
                                        subject).getString();
                        } catch (java.lang.NoSuchMethodError e) {
                            Log.w(TAG, "EncodedStringValue(int charset, byte[] data)");
                        }
                    }
                }

                // For a multimedia message mMmsText is still null here, because createFromPduBody
                // puts slide text into mSlideDetails instead.
                msgItem.mText = mMmsText;
                msgItem.mContactName = SAContact.getContactName(mContext, msgItem.mAddress);
                // attached count
                msgItem.mAttachedCount = mAttachedCount;
                msgItem.mImageName = mImageName;
                msgItem.mImageUri = mImageUri;
                msgItem.mFilePathDetails = mFilePathDetails;
                msgItem.mSlideDetails = mSlideDetails;

                // Group Chat for MMS
                if (msgItem.mBoxType == 1 && SAAccessoryConfig.getEnableSupportGroupMMS()) {
                    List<String> address = SAAddressCache.getLegacy(msgItem.mThreadId);
                    msgItem.mAddresses = (ArrayList<String>) address;

                    if (msgItem.mAddress != null && msgItem.mAddresses != null) {
                        int size = msgItem.mAddresses.size();
                        // Walking backwards keeps each remove(i) from shifting entries not yet
                        // visited, and it removes every match: [A, B, A2] becomes [B] when both A
                        // and A2 compare equal to the primary address.
                        for (int i = size - 1; i >= 0; i--) {
                            if (SAContact.compare(msgItem.mAddress, msgItem.mAddresses.get(i))) {
                                msgItem.mAddresses.remove(i);
                            }
                        }
                    }
                }
            } else {
                Log.d(TAG, "Mms deleted event");
                return null;
            }
        } finally {
            if (cursor != (Cursor) null) {
                cursor.close();
            }
        }
        Log.d(TAG, "attached count = " + mAttachedCount +
                    " msgType = " + msgItem.mMmsType);

        return msgItem;
    }

    private Uri getMmsUri(long msgId) {
        return Telephony.Mms.CONTENT_URI.buildUpon().appendPath(Long.toString(msgId)).build();
    }

    /**
     * Loads the PDU and fills the parse fields from it; returns mMmsText, which is set only for a
     * notification indication. Any exception is logged, and whatever was filled before the failure
     * remains.
     */
    public String parsingPdu(long msgId) {
        try {
            Uri msgUri = getMmsUri(msgId);

            createPduData(mContext, msgUri);

            if (mPdu != null && mPdu instanceof MultimediaMessagePdu) {
                createFromPduBody(mContext, msgUri);
            } else if (mPdu != null && mPdu instanceof NotificationInd) {
                NotificationInd notifInd = (NotificationInd) mPdu;

                // m_size
                int msgSize = (int) notifInd.getMessageSize();
                // The size is rounded up to whole kilobytes: 1024 bytes gives 1 and 1025 gives 2.
                // The U+200E left-to-right mark keeps the number ahead of the unit in
                // right-to-left layouts.
                String msgSizeText = mContext.getString(R.string.message_size_label)
                        + (" " + String.format("%d", (msgSize + 1023) / 1024)
                        + "\u200e" + mContext.getString(R.string.kilobyte));

                // expires
                String mExpireDate = mContext.getString(R.string.expire_on,
                        SAMiniMsgUtils.formatTimeStampString(mContext,
                                notifInd.getExpiry() * 1000L, true));

                mMmsText = msgSizeText + "\n" + mExpireDate;
            }
        } catch (Exception e) {
            Log.e(TAG, "MmsException parsingPdu e = " + e);
        }

        return mMmsText;
    }

    public void clearPduData() {
        mPdu = null;
        mPduBody = null;
        mDocument = null;
        mDocBody = null;
        mSlideNodes = null;
    }

    /**
     * Any earlier PDU and SMIL state is dropped first, so a failed load leaves mPdu null instead
     * of the previous message's PDU. The result fields are reset at the end whatever the PDU type,
     * so nothing carries over from the prior message.
     */
    public void createPduData(Context context, Uri uri) {
        clearPduData();

        try {
            PduPersister p = PduPersister.getPduPersister(context);
            mPdu = p.load(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a multimedia PDU has a body; the SMIL document and its body's child nodes (one per
        // slide) are derived from it for createFromPduBody.
        if (mPdu != null && mPdu instanceof MultimediaMessagePdu) {
            mPduBody = ((MultimediaMessagePdu) mPdu).getBody();
            mDocument = SmilHelper.getDocument(mPduBody);
            mDocBody = mDocument.getBody();
            mSlideNodes = mDocBody.getChildNodes();
        }

        mMmsText = null;
        mAttachedCount = 0;
        mImageName = null;
        mImageUri = null;
        mFilePathDetails = null;
        mSlideDetails = null;
    }

    /**
     * Returns quietly when createPduData produced no SMIL data. Otherwise it builds one
     * SlideDeatils per slide, records paths for img, video and audio parts, adds to
     * mAttachedCount, and finally appends the standalone vCard-style parts.
     */
    public void createFromPduBody(Context context, Uri msgUri) throws Exception {

        if (mDocument == null || mSlideNodes == null || mPduBody == null) {
            Log.d(TAG, "mDocument = " + mDocument + " mSlideNodes = "
                    + mSlideNodes + " mPduBody = " + mPduBody);
            return;
        }

        final SAMmsLayout mMmsLayout = new SAMmsLayout(mDocument);
        int layoutType = mMmsLayout.getLayoutType();
        Log.d(TAG, "layoutType = " + layoutType);

	// Fresh lists per parse, so getNewMsgItem hands out lists that this instance will not touch
	// again once the next createPduData nulls the fields.
	mFilePathDetails = new ArrayList<FilePathDetails>();
	mSlideDetails = new ArrayList<SlideDeatils>();

	int slidesNum = mSlideNodes.getLength();
        for (int i = 0; i < slidesNum; i++) {
	    // Each body child is cast to a par slide; a child of another type throws
	    // ClassCastException, which ends parsing and is caught in parsingPdu.
	    SMILParElement par = (SMILParElement)mSlideNodes.item(i);
            NodeList mediaNodes = par.getChildNodes();
            int mediaNum = mediaNodes.getLength();

	    SlideDeatils slideInfo = new SlideDeatils(i, layoutType);
	    Uri dataUri = null;
            for (int j = 0; j < mediaNum; j++) {
                // A media node may be wrapped in other elements, so the search descends; nodes
                // that yield no media element are skipped.
                SMILMediaElement sme = getSmilMediaElement(mediaNodes.item(j));
		if (sme == null) {
		    Log.e(TAG, "sme is null!!!!");
                    continue;
                }

		final String tag = sme.getTagName();
                final String src = sme.getSrc();
		// A src that matches no part is skipped entirely, so it adds nothing to the slide, the
		// paths or the attachment count.
		PduPart part = findPart(mPduBody, src);
		if (part == null) {
		    Log.e(TAG, "part is null!!!!");
                    continue;
                }

		final byte[] bytes = part.getContentType();
                String contentType = new String(bytes);
		String path = null;
		dataUri = part.getDataUri();
		// Asks the part's provider row for its _DATA column to get the stored file path; the path
		// stays null if the query returns no cursor.
		Cursor c = mContext.getContentResolver().query(dataUri,
		        new String[] { "_DATA" }, null, null, null);
		try {
                    if (c != null) {
                        c.moveToFirst();
	                path = c.getString(c.getColumnIndex("_DATA"));
                    }
	        } finally {
		    if (c != null)
		    c.close();
	        }

		if (("img".equals(tag)) || ("video".equals(tag))) {
                    final String fileName = generateFileName(context, part,
                            msgUri.getLastPathSegment());
                    dataUri = part.getDataUri();
                    slideInfo.setFileNameAndType(fileName, tag);

                    if (dataUri != null) {
                        byte[] data;
                        // Images are sent as resized or original bytes; for a video, the bytes are
                        // a JPEG of one frame from createVideoThumbnail.
                        if ("img".equals(tag)) {
                            data = doImageResizing(dataUri);
                        } else {
                            data = bitmapToByteArray(createVideoThumbnail(mContext, dataUri));
                        }

                        if(data != null){
                            // NO_WRAP keeps the Base64 on one line. The length passed is the raw
                            // byte count, not the encoded length: 3 bytes become 4 characters but
                            // are recorded as 3.
                            String dataString = Base64.encodeToString(data, Base64.NO_WRAP);
                            slideInfo.setData(dataString, data.length);
                        } else {
                            Log.d(TAG, "data is null. send only id and path");
                        }
                    }

		    // Slide index i ties the file to its slide; getAttachmentListCount uses -1 for parts
		    // outside any slide.
		    mFilePathDetails.add(new FilePathDetails(fileName, path, i, contentType));
		} else if ("audio".equals(tag)) {
	            final String fileName = generateFileName(context, part, msgUri.getLastPathSegment());
		    slideInfo.setAudioName(fileName);
		    mFilePathDetails.add(new FilePathDetails(fileName, path, i, contentType));
		}

		// Only img, video and audio elements add to the count; text adds 0.
		mAttachedCount += getAttachCount(sme);

		// Text parts of the vCard-style types are not decoded as slide text.
		if (!(TEXT_VCARD.equalsIgnoreCase(contentType)
				|| TEXT_VCALENDAR.equalsIgnoreCase(contentType)
				|| TEXT_VNOTE.equalsIgnoreCase(contentType) 
				|| TEXT_VTASK.equalsIgnoreCase(contentType))) {
                    int charset = part.getCharset();
                    if (tag.equals("text")) {
                        // charset 1000 is read as ISO-8859-1 (MIBenum 4)
                        if (charset == 1000) {
                            charset = 4;
                        }

                        String text = "";
                        if (part.getData() != null) {
                            final byte[] data = part.getData();
                            try {
                                // Charset 0 decodes with the platform default. Any other value is
                                // mapped to its MIME name, and a name Java cannot decode falls
                                // back to the default.
                                if (charset == 0) {
                                    text = new String(data);
                                } else {
                                    String name = CharacterSets.getMimeName(charset);
                                    text = new String(data, name);
                                }
                            } catch (UnsupportedEncodingException e) {
                                text = new String(data);
                            }
                        }

                        // Each carriage return becomes a newline, so "a\r\nb" turns into "a\n\nb".
                        text = text.replace('\r', '\n');
                        slideInfo.setText(text);
                    }
		}
	    }
	    mSlideDetails.add(slideInfo);
	}

	// Runs after the slide loop, which has already created mFilePathDetails for this method to
	// append to.
	mAttachedCount += getAttachmentListCount(context, mPduBody, msgUri);
    }

    /**
     * Scans every body part, whether or not a slide refers to it. Each part of the six vCard-style
     * types is counted, and its path is recorded with slide index -1.
     */
    private int getAttachmentListCount(Context context, PduBody pb, Uri msgUri) {
        int count = 0;
        int partNum = pb.getPartsNum();
        for (int i = 0; i < partNum; i++) {
	    PduPart part = pb.getPart(i);
            final String contentType = new String(part.getContentType());

            if (TEXT_VCARD.equalsIgnoreCase(contentType)
                    || TEXT_VCALENDAR.equalsIgnoreCase(contentType)
                    || TEXT_VNOTE.equalsIgnoreCase(contentType)
                    || TEXT_VTASK.equalsIgnoreCase(contentType)
                    || X_VCARD_TYPE1.equalsIgnoreCase(contentType)
                    || X_VCARD_TYPE2.equalsIgnoreCase(contentType)) {

                Uri dataUri = part.getDataUri();
		String path = null;
		Cursor c = mContext.getContentResolver().query(dataUri,
		        new String[] { "_DATA" }, null, null, null);

		try {
                    if (c != null) {
                        c.moveToFirst();
		        path = c.getString(c.getColumnIndex("_DATA"));
		        Log.v(TAG, "raw path is" + path);
                    }
                } finally {
		    if (c != null)
		    c.close();
		}

                final String fileName = generateFileName(context, part, msgUri.getLastPathSegment());
                mFilePathDetails.add(new FilePathDetails(fileName, path, -1, contentType));
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the node itself when it is a media element; otherwise it recurses into the children.
     * The loop keeps the result of the last child, so an earlier child's match is replaced by
     * whatever the last child returns, and a leaf that is not a media element gives null.
     */
    public static SMILMediaElement getSmilMediaElement(Node node) {
        Node mNode = node;
        SMILMediaElement mSME = null;
        NodeList mNodeList = mNode.getChildNodes();
        int mChildCount = mNodeList.getLength();

        if (mNode instanceof SMILMediaElement) {
            mSME = (SMILMediaElement)mNode;
        } else {
            for (int i = 0; i < mChildCount; i++) {
                mSME = getSmilMediaElement(mNodeList.item(i));
            }
        }

        return mSME;
    }

    /**
     * Tries ever looser matches in order. First the escaped src as a Content-ID (e.g. "cid:img1"
     * looks up "<img1>") or else as Content-ID, name, file name and Content-Location. Then sibling
     * extensions of the same MIME type, then the src without its extension, and last any part
     * whose name matches the src with extension and cid prefix removed. Returns null when nothing
     * matches.
     */
    private static PduPart findPart(PduBody pb, String src) {
        PduPart part = null;
	int index = 0;
	String extention = null;
	String newSrc = null;

	if (src != null) {
            newSrc = escapeXML(src);

            if (newSrc.startsWith(CID_COLON)) {
                part = pb.getPartByContentId("<" + newSrc.substring(CID_COLON.length()) + ">");
            } else if (newSrc.startsWith(CID_COLON_CAP)) {
                part = pb.getPartByContentId("<"
                        + newSrc.substring(CID_COLON_CAP.length()) + ">");
            } else {
                part = pb.getPartByContentId("<" + newSrc + ">");
                if (part == null) {
                    part = pb.getPartByName(src);
                }
                if (part == null) {
                    part = pb.getPartByFileName(src);
                    if (part == null) {
                        part = pb.getPartByContentLocation(src);
                        if (part == null) {
                            // Retries with only the extension lowercased: "Photo.JPG" becomes
                            // "Photo.jpg". With no dot, index is -1 and the whole src is
                            // lowercased.
                            index = src.lastIndexOf('.');
                            extention = src.substring(index + 1).toLowerCase();
                            newSrc = src.substring(0, index + 1).concat(extention);
                            part = pb.getPartByContentLocation(newSrc);
                        }
                    }
                }
            }
        }

        // If the map lists jpg and jpeg for one MIME type, "a.jpeg" is also tried as "a.jpg" by
        // Content-Location, stopping at the first hit.
        if (part == null) {
            final SAMessageMimeTypeMap mimeTypeMap = SAMessageMimeTypeMap.getSingleton();
            if (src != null) {
                index = src.lastIndexOf('.');
                extention = src.substring(index + 1).toLowerCase();
            }
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extention);
            if (mimeType != null) {
                ArrayList<String> extensionList = mimeTypeMap.getExtensionListFromMimeType(mimeType);
                int arrayListSize = extensionList.size();
                for (int i = 0; i < arrayListSize; i++) {
                    if (src != null) {
                        newSrc = src.substring(0, index + 1).concat(extensionList.get(i));
                    }
                    if (newSrc.startsWith(CID_COLON)) {
                        newSrc = newSrc.substring(CID_COLON.length());
                    } else if (newSrc.startsWith(CID_COLON_CAP)) {
                        newSrc = newSrc.substring(CID_COLON_CAP.length());
                    }

                    part = pb.getPartByContentLocation(newSrc);
                    if (part != null) {
                        break;
                    }
                }
            }
        }

        // Drops the extension and repeats the ID, name, file name and location lookups, so
        // "cid:img1.jpg" finds the part with Content-ID "<img1>".
        if (part == null) {
            int mediaSrcIndex = -1;
            if (src != null) {
                mediaSrcIndex = src.lastIndexOf('.');
            }

            if (mediaSrcIndex != -1) {
                String mediaSrc = null;
                if (src != null) {
                    mediaSrc = src.substring(0, src.lastIndexOf('.'));
                }
                if (mediaSrc != null) {
                    if (mediaSrc.startsWith(CID_COLON)) {
                        part = pb.getPartByContentId("<" + mediaSrc.substring(CID_COLON.length()) + ">");
                    } else if (mediaSrc.startsWith(CID_COLON_CAP)) {
                        part = pb.getPartByContentId("<" + mediaSrc.substring(CID_COLON_CAP.length())
                                + ">");
                    } else {
                        part = pb.getPartByContentId("<" + mediaSrc + ">");

                        if (part == null) {
                            part = pb.getPartByName(mediaSrc);
                            if (part == null) {
                                part = pb.getPartByFileName(mediaSrc);
                                if (part == null) {
                                    part = pb.getPartByContentLocation(mediaSrc);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Last resort: compares each part name without its extension to the src without extension
        // or cid prefix, so part "photo.jpg" matches src "cid:photo.png". A name with no dot, or
        // only a leading dot, never matches.
        if (part == null) {
            int partsNum = pb.getPartsNum();
            for (int i = 0; i < partsNum; i++) {
                PduPart tmpPart = pb.getPart(i);
                if (tmpPart != null && tmpPart.getName() != null) {
                    String fileName = new String(tmpPart.getName());
                    String newFileName = null;

                    if (fileName.lastIndexOf('.') > 0) {
                        newFileName = (String) fileName.subSequence(0, fileName.lastIndexOf('.'));
                    }

                    String mediaSrc = src;

                    if (mediaSrc != null) {
                        if (mediaSrc.lastIndexOf('.') != -1) {
                            mediaSrc = mediaSrc.substring(0, mediaSrc.lastIndexOf('.'));

                            if (mediaSrc.startsWith(CID_COLON) || mediaSrc.startsWith(CID_COLON_CAP)) {
                                // Both prefixes are four characters long, so slicing by
                                // "cid:".length() works for either spelling.
                                mediaSrc = mediaSrc.substring("cid:".length());
                            }

                        } else {
                            if (mediaSrc.startsWith(CID_COLON) || mediaSrc.startsWith(CID_COLON_CAP)) {
                                mediaSrc = mediaSrc.substring("cid:".length());
                            }
                        }

                        if (newFileName != null && newFileName.equals(mediaSrc)) {
                            part = tmpPart;
                            break;
                        }
                    }
                }
            }
        }

        if (part == null) {
            part = null;
        }

        return part;
    }

    /**
     * Deletes escaped angle brackets instead of decoding them, so "&lt;img1&gt;" becomes "img1"
     * and can be wrapped in real brackets for a Content-ID lookup.
     */
    public static String escapeXML(String str) {
        String filteredStr = str.replaceAll("&lt;", "");
        filteredStr = filteredStr.replaceAll("&gt;", "");
        return filteredStr;
    }

    /**
     * Returns 1 for img, video or audio elements and 0 for anything else.
     */
    private int getAttachCount(SMILMediaElement sme) {
        int attachmentCount = 0;
        final String tag = sme.getTagName();
        if (("img".equals(tag)) || ("video".equals(tag)) || ("audio".equals(tag))) {
            attachmentCount++;
        }

        return attachmentCount;
    }

    /**
     * True only when every character of str can be encoded in the named charset; an unknown
     * charset name makes Charset.forName throw.
     */
    public static boolean checkEncode(String str, String csnam) {
        Charset cs = Charset.forName(csnam);
        CharsetEncoder enc = cs.newEncoder();
        return enc.canEncode(str);
    }

    /**
     * Picks a raw name by config order and decodes MIME encoded words in it. Strips one leading
     * "<", one trailing ">" and a "cid:" prefix, so "<cid:pic.jpg>" becomes "pic.jpg". It then
     * fixes the extension and replaces invalid characters. The fallback is the message id, so a
     * part with no naming header may become "42" plus an extension looked up from its MIME type.
     */
    private static String generateFileName(Context context, PduPart part, String fallback) {
	if (part == null) {
            return null;
        }

	String fileName;
	if (SAAccessoryConfig.getEnableOma13NameEncoding()) {
	    fileName = loadFileNameFromName(part, fallback);
	} else if (SAAccessoryConfig.getEnableAttachmentFilenameEncoding()) {
	    fileName = loadFileNameFromContentLocation(part, fallback);
	} else {
	    // In the default order the Name header wins, unless it starts with "=UTF-8", in which case
	    // the Content-Location order is used instead.
	    fileName = loadFileNameFromName(part, fallback);
	    if (fileName.startsWith("=UTF-8")) {
		fileName = loadFileNameFromContentLocation(part, fallback);
	    }
	}

	fileName = DecoderUtil.decodeEncodedWords(fileName);

	if (fileName.startsWith("<")) {
            fileName = fileName.substring(1);
        }
        if (fileName.endsWith(">")) {
            fileName = fileName.substring(0, fileName.length() - 1);
        }
	if (fileName.startsWith("cid:")) {
            fileName = fileName.substring("cid:".length());
        }

	String type = new String(part.getContentType());
	// For a DRM type the name comes from the part's provider row, using the "name" column or "cl"
	// when "name" is null.
	if (ContentType.isDrmType(type)) {
	    Uri dataUri = part.getDataUri();
	    Cursor c = context.getContentResolver().query(
		            dataUri, null, null, null, null);
	    try {
                if (c != null) {
                    c.moveToFirst();
                    String name = c.getString(c.getColumnIndexOrThrow("name"));
                    if (name == null) {
                        name = c.getString(c.getColumnIndexOrThrow("cl"));
                    }
                    fileName = name;
                }
            } finally {
		if (c != null)
		c.close();
            }
        }

	// Splits at the last dot, so "a.b.jpg" gives name "a.b" and extension "jpg".
	int index = fileName.lastIndexOf('.');
	String extension = null;
	if (index != -1) {
            extension = fileName.substring(index + 1, fileName.length());
            fileName = fileName.substring(0, index);
        }
	Log.v(TAG, "extension : " + extension);

	// DRM parts always end in ".dcf", whatever extension the name carried.
	if (ContentType.isDrmType(type)) {
	    if (!"dcf".equals(extension)) {
                extension = "dcf";
            }
        }

	// A name without a dot gets its extension from the MIME type; if the map has none, the bare
	// name is used.
	if (extension == null) {
	    final SAMessageMimeTypeMap mimeTypeMap = SAMessageMimeTypeMap.getSingleton();
	    extension = mimeTypeMap.getExtensionFromMimeType(type);
	}

	if (extension == null) {
            Log.d(TAG, "no extension. type = " + type);
        }

	String fileWholeName;
	if (TextUtils.isEmpty(extension)) {
            fileWholeName = fileName;
        } else {
            fileWholeName = fileName.concat(".").concat(extension);
	}

	return normalizeFileName(fileWholeName);
    }

    /**
     * Order is Name, file name, Content-Location, then Content-ID. The first present header is
     * turned into a string with the platform default charset; fallback is used if none is present.
     */
    private static String loadFileNameFromName(PduPart part, String fallback) {
	byte[] location = part.getName();
        if (location == null) {
            location = part.getFilename();
        }

	if (location == null) {
            location = part.getContentLocation();
        }

	if (location == null) {
            location = part.getContentId();
        }

	if (location != null) {
	    return new String(location);
	}

	return fallback;
    }

    /**
     * Same as loadFileNameFromName but tries Content-Location first, then file name, Name and
     * Content-ID.
     */
    private static String loadFileNameFromContentLocation(PduPart part, String fallback) {
	byte[] location = part.getContentLocation();
	if (location == null) {
            location = part.getFilename();
        }

	if (location == null) {
            location = part.getName();
        }

	if (location == null) {
            location = part.getContentId();
        }

	if (location != null) {
            return new String(location);
        }

	return fallback;
    }

    /**
     * Null passes through. After invalid characters are replaced, a leading dot becomes an
     * underscore, so ".hidden" gives "_hidden" and "." gives "_".
     */
    public static String normalizeFileName(String fileName) {
	if (fileName == null) {
            return null;
        }

	fileName = replaceInvalidFilename(fileName);

	if (fileName.startsWith(".")) {
	    if (fileName.length() == 1) {
                fileName = "_";
            } else {
                fileName = "_" + fileName.substring(1);
            }
	}
	return fileName;
    }

    /**
     * On the first invalid character found, every occurrence of that character is replaced at
     * once; the length never changes, so indices stay valid. "a/b:c/d" becomes "a_b_c_d".
     */
    static String replaceInvalidFilename(String fileName)
    {
        String to = fileName;
        int filenameLength = to.length();
        for (int i = 0; i < filenameLength; i++) {
            char thisChar = to.charAt(i);
            if (isInvalidFilenameCharacter(thisChar)) {
                String particle = to.replace(to.charAt(i), '_');
                to = particle;
            }
        }
        Log.d(TAG, (new StringBuilder()).append("replaceInvalidFilename(),from=")
                .append(fileName).append(",to=").append(to).toString());
        return to;
    }

    /**
     * The reserved file-name characters shown plus newline count as invalid; every other
     * character, including space, passes.
     */
    static boolean isInvalidFilenameCharacter(char ch)
    {
        switch (ch) {
        case 47: // '/'
        case 58: // ':'
        case 92: // '\\'
        case 124: // '|'
        case 42: // '*'
        case 60: // '<'
        case 62: // '>'
        case 59: // ';'
        case 34: // '"'
        case 63: // '?'
        case 10: // '\n'
            return true;
        }
        return false;
    }

    /**
     * Images above MAX_FILE_SIZE go through getResizedImageData with the fixed arguments 320, 320
     * and 102400; smaller ones are read unchanged. Any exception yields null, and the slide is
     * then sent without data.
     */
    private byte[] doImageResizing(Uri uri) {

        Log.d(TAG, "uri = " + uri);
        byte[] data = null;
        try {
            final SAUriImage uriImage = new SAUriImage(mContext, uri);
            int size = uriImage.initMediaSize(uri);
            Log.d(TAG, "size = " + size);

            if (size > MAX_FILE_SIZE) {
                data = uriImage.getResizedImageData(320, 320, 102400, uri, mContext);
            } else {
                Log.d(TAG, "send original image.");
                data = uriImage.getOriginalImageData(mContext, uri);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "****resizing failed****");
        }

        return data;
    }

    /**
     * Creates a thumbnail bitmap for the video at the given uri.
     * @param context
     * @param uri
     * @return the frame bitmap, or null if it could not be read
     */
    public static Bitmap createVideoThumbnail(Context context, Uri uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A negative time asks the retriever for any frame it considers representative; a
            // failure leaves the bitmap null.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                // Ignore failures while cleaning up.
            } catch (java.io.IOException e) {
                // release() declares IOException since API 29; ignored like the other failures.
            }
        }

        return bitmap;
    }

    /**
     * Null passes through, so a missing video frame becomes null slide data; otherwise the bitmap
     * is written as JPEG at quality 100.
     */
    public byte[] bitmapToByteArray(Bitmap bm) {
        if (bm == null) {
            Log.d(TAG,"bitmap is null return");
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

}
