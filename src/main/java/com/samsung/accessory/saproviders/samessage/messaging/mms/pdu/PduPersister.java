/*
 * Reads an MMS message from the platform's MMS provider into a PDU object and writes one back.
 * Header fields are mapped to message-row columns through three static tables keyed by header
 * code, which load and persist both walk. load reads the message row first, then its address rows,
 * then picks the PDU class from the loaded message type and, for a PDU with a body, reads its part
 * rows. persist inserts the message row before anything else, because the address and part rows
 * are addressed by the id the provider gives it. persistPart and updateParts store parts, taking
 * each part's data from its bytes, a pre-opened stream or its data URI.
 */
package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Moves MMS PDUs between their header form and the platform's MMS provider: a message row in
 * content://mms, its addresses in content://mms/ID/addr (137 from, 151 to, 130 cc, 129 bcc, the
 * header codes) and its parts in content://mms/ID/part. Texts of encoded values are stored as
 * ISO-8859-1 strings of their bytes beside the MIBenum of their charset, so that the bytes come
 * back unchanged (getBytes); text parts keep their text in the part row, other parts a file.
 */
public class PduPersister {
    /**
     * ISO-8859-1 maps each of the 256 byte values to the char of the same number, so toIsoString
     * and getBytes undo each other for any byte array.
     */
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    /**
     * Base of every URI the helpers at the end build: message rows, address rows and part rows.
     */
    private static final Uri MMS_URI = Uri.parse("content://mms");

    /** Header fields held in a column of the message row, by the kind of their value. */
    private static final SparseArray<String> OCTET_COLUMNS = new SparseArray<String>();
    /**
     * Long-valued headers, read with getLong; persist casts the header value to Long, so a value
     * of another class here throws ClassCastException.
     */
    private static final SparseArray<String> LONG_COLUMNS = new SparseArray<String>();
    /**
     * Headers whose byte value is kept as its ISO-8859-1 string in the column.
     */
    private static final SparseArray<String> TEXT_COLUMNS = new SparseArray<String>();
    /**
     * The order in which persist writes address rows; FROM is listed so that the sender goes
     * through the same loop as the other three.
     */
    private static final int[] ADDRESS_FIELDS = {PduHeaders.FROM, PduHeaders.TO, PduHeaders.CC, PduHeaders.BCC};

    static {
        // Keys are header codes and values are provider column names; load and persist iterate
        // with keyAt and valueAt, so one pair added here is both read and written.
        OCTET_COLUMNS.put(PduHeaders.MESSAGE_TYPE, Telephony.BaseMmsColumns.MESSAGE_TYPE);
        OCTET_COLUMNS.put(PduHeaders.MMS_VERSION, Telephony.BaseMmsColumns.MMS_VERSION);
        OCTET_COLUMNS.put(PduHeaders.STATUS, Telephony.BaseMmsColumns.STATUS);
        OCTET_COLUMNS.put(PduHeaders.READ_STATUS, Telephony.BaseMmsColumns.READ_STATUS);
        OCTET_COLUMNS.put(PduHeaders.DELIVERY_REPORT, Telephony.BaseMmsColumns.DELIVERY_REPORT);
        OCTET_COLUMNS.put(PduHeaders.READ_REPORT, Telephony.BaseMmsColumns.READ_REPORT);
        OCTET_COLUMNS.put(PduHeaders.PRIORITY, Telephony.BaseMmsColumns.PRIORITY);
        LONG_COLUMNS.put(PduHeaders.DATE, Telephony.BaseMmsColumns.DATE);
        LONG_COLUMNS.put(PduHeaders.MESSAGE_SIZE, Telephony.BaseMmsColumns.MESSAGE_SIZE);
        LONG_COLUMNS.put(PduHeaders.EXPIRY, Telephony.BaseMmsColumns.EXPIRY);
        TEXT_COLUMNS.put(PduHeaders.CONTENT_LOCATION, Telephony.BaseMmsColumns.CONTENT_LOCATION);
        TEXT_COLUMNS.put(PduHeaders.MESSAGE_ID, Telephony.BaseMmsColumns.MESSAGE_ID);
        TEXT_COLUMNS.put(PduHeaders.TRANSACTION_ID, Telephony.BaseMmsColumns.TRANSACTION_ID);
    }

    /**
     * Kept for Telephony.Threads.getOrCreateThreadId, which takes a Context rather than a
     * resolver.
     */
    private final Context mContext;
    /**
     * Used for all provider queries, inserts, updates, deletes and streams.
     */
    private final ContentResolver mResolver;

    public PduPersister(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /**
     * Builds a new persister on each call; no instance is shared.
     */
    public static PduPersister getPduPersister(Context context) {
        return new PduPersister(context);
    }

    /** The bytes a stored ISO-8859-1 string stands for. */
    public static byte[] getBytes(String data) {
        // A null string gives null, so a NULL column stays absent rather than becoming an empty
        // array.
        return data == null ? null : data.getBytes(ISO_8859_1);
    }

    private static String toIsoString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, ISO_8859_1);
    }

    /**
     * Loads the message at uri (content://mms/ID): NotificationInd, DeliveryInd or ReadOrigInd by
     * its type, SendReq or a retrieved MultimediaMessagePdu with its body; null when there is no
     * such row.
     */
    public GenericPdu load(Uri uri) {
        long msgId = ContentUris.parseId(uri);
        // A scratch PDU that only collects header values; the final object is chosen once the
        // message type is known, and these values are copied into it.
        GenericPdu headers = new GenericPdu();
        Cursor c = mResolver.query(uri, null, null, null, null);
        // ContentResolver.query may return null, for instance when the provider cannot be reached.
        if (c == null) {
            return null;
        }
        try {
            // No row for that id gives null; the finally block still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            for (int i = 0; i < OCTET_COLUMNS.size(); i++) {
                int column = c.getColumnIndex(OCTET_COLUMNS.valueAt(i));
                // A column missing from the cursor (index -1) or holding NULL leaves that header
                // out of the map.
                if (column >= 0 && !c.isNull(column)) {
                    headers.mHeaders.put(OCTET_COLUMNS.keyAt(i), c.getInt(column));
                }
            }
            for (int i = 0; i < LONG_COLUMNS.size(); i++) {
                int column = c.getColumnIndex(LONG_COLUMNS.valueAt(i));
                if (column >= 0 && !c.isNull(column)) {
                    headers.mHeaders.put(LONG_COLUMNS.keyAt(i), c.getLong(column));
                }
            }
            for (int i = 0; i < TEXT_COLUMNS.size(); i++) {
                int column = c.getColumnIndex(TEXT_COLUMNS.valueAt(i));
                if (column >= 0 && !c.isNull(column)) {
                    // Turns the stored string back into the exact bytes it was written from.
                    headers.mHeaders.put(TEXT_COLUMNS.keyAt(i), getBytes(c.getString(column)));
                }
            }
            // The subject is kept in two columns, text and charset; without a charset column,
            // ANY_CHARSET is used.
            int subject = c.getColumnIndex(Telephony.BaseMmsColumns.SUBJECT);
            if (subject >= 0 && !c.isNull(subject)) {
                int charset = c.getColumnIndex(Telephony.BaseMmsColumns.SUBJECT_CHARSET);
                headers.mHeaders.put(PduHeaders.SUBJECT, new EncodedStringValue(
                        charset >= 0 ? c.getInt(charset) : CharacterSets.ANY_CHARSET, getBytes(c.getString(subject))));
            }
        } finally {
            // The cursor is closed before the address and part queries, which open cursors of
            // their own.
            c.close();
        }
        loadAddresses(msgId, headers);

        GenericPdu pdu;
        // Picks the class by the loaded message type; any type not listed yields a plain
        // GenericPdu holding only the headers.
        switch (headers.getMessageType()) {
            case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND: pdu = new NotificationInd(); break;
            case PduHeaders.MESSAGE_TYPE_DELIVERY_IND: pdu = new DeliveryInd(); break;
            case PduHeaders.MESSAGE_TYPE_READ_ORIG_IND: pdu = new ReadOrigInd(); break;
            case PduHeaders.MESSAGE_TYPE_SEND_REQ: pdu = new SendReq(); break;
            case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
                pdu = new MultimediaMessagePdu(PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
                break;
            default: pdu = new GenericPdu(); break;
        }
        // Copies the collected header values into the typed PDU.
        pdu.mHeaders.putAll(headers.mHeaders);
        // Part rows are read only when the chosen class holds a body.
        if (pdu instanceof MultimediaMessagePdu) {
            ((MultimediaMessagePdu) pdu).setBody(loadParts(msgId));
        }
        return pdu;
    }

    private void loadAddresses(long msgId, GenericPdu pdu) {
        // The projection fixes the column indexes used below: 0 address, 1 charset, 2 type.
        Cursor c = mResolver.query(addrUri(msgId), new String[] {Telephony.Mms.Addr.ADDRESS,
                Telephony.Mms.Addr.CHARSET, Telephony.Mms.Addr.TYPE}, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                EncodedStringValue address = new EncodedStringValue(c.getInt(1), getBytes(c.getString(0)));
                int type = c.getInt(2);
                // Rows whose type is none of the four address codes are skipped.
                if (type == PduHeaders.FROM) {
                    pdu.setFrom(address);
                } else if (type == PduHeaders.TO || type == PduHeaders.CC || type == PduHeaders.BCC) {
                    pdu.addAddress(type, address);
                }
            }
        } finally {
            c.close();
        }
    }

    /** The parts in their stored order, each with its part URI; text parts with their text as data. */
    private PduBody loadParts(long msgId) {
        // An empty body is returned when the query gives no cursor, so the caller gets a body in
        // either case.
        PduBody body = new PduBody();
        Cursor c = mResolver.query(partsUri(msgId), null, null, null, null);
        if (c == null) {
            return body;
        }
        try {
            while (c.moveToNext()) {
                PduPart part = new PduPart();
                part.setContentType(getBytes(string(c, Telephony.Mms.Part.CONTENT_TYPE)));
                // The charset stays 0 when the column is missing or NULL, and partValues treats 0
                // as no charset.
                int charset = c.getColumnIndex(Telephony.Mms.Part.CHARSET);
                if (charset >= 0 && !c.isNull(charset)) {
                    part.setCharset(c.getInt(charset));
                }
                part.setName(getBytes(string(c, Telephony.Mms.Part.NAME)));
                part.setFilename(getBytes(string(c, Telephony.Mms.Part.FILENAME)));
                part.setContentLocation(getBytes(string(c, Telephony.Mms.Part.CONTENT_LOCATION)));
                // setContentId wraps a bare id in angle brackets, so a stored "smil" comes back as
                // "<smil>".
                part.setContentId(getBytes(string(c, Telephony.Mms.Part.CONTENT_ID)));
                String text = string(c, Telephony.Mms.Part.TEXT);
                if (text != null) {
                    // Re-encodes the stored text with the part's own charset, the inverse of the
                    // decode persistPart did when storing it.
                    part.setData(text.getBytes(CharacterSets.charsetOf(part.getCharset())));
                }
                part.setDataUri(partUri(c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID))));
                body.addPart(part);
            }
        } finally {
            c.close();
        }
        return body;
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // null both for a column the cursor lacks and for a NULL value.
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    /**
     * Stores the PDU as a new message under uri (such as Telephony.Mms.Inbox.CONTENT_URI): its header
     * row, its addresses and, for a message with a body, its parts. With createThreadId the message
     * joins the thread of its other party (the sender of a received message, the recipients of a
     * sent one; a received group message, with groupMmsEnabled, of all of them). Returns the
     * message's URI.
     */
    public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
            HashMap<Uri, InputStream> preOpenedFiles) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < OCTET_COLUMNS.size(); i++) {
            Object value = pdu.mHeaders.get(OCTET_COLUMNS.keyAt(i));
            if (value != null) {
                // The value is cast to Integer, so an octet header held as another class throws
                // ClassCastException.
                values.put(OCTET_COLUMNS.valueAt(i), (Integer) value);
            }
        }
        for (int i = 0; i < LONG_COLUMNS.size(); i++) {
            Object value = pdu.mHeaders.get(LONG_COLUMNS.keyAt(i));
            if (value != null) {
                values.put(LONG_COLUMNS.valueAt(i), (Long) value);
            }
        }
        for (int i = 0; i < TEXT_COLUMNS.size(); i++) {
            byte[] value = pdu.getText(TEXT_COLUMNS.keyAt(i));
            if (value != null) {
                values.put(TEXT_COLUMNS.valueAt(i), toIsoString(value));
            }
        }
        EncodedStringValue subject = pdu.getSubject();
        if (subject != null) {
            // The subject's bytes are stored as an ISO-8859-1 string beside their charset, so load
            // can rebuild the same EncodedStringValue.
            values.put(Telephony.BaseMmsColumns.SUBJECT, toIsoString(subject.getTextString()));
            values.put(Telephony.BaseMmsColumns.SUBJECT_CHARSET, subject.getCharacterSet());
        }
        // body is null for a PDU without a body, which skips the content type here and the part
        // rows below.
        PduBody body = pdu instanceof MultimediaMessagePdu ? ((MultimediaMessagePdu) pdu).getBody() : null;
        if (body != null) {
            // A body with a part of type application/smil, with case ignored, is marked
            // multipart.related; otherwise it is marked multipart.mixed.
            values.put(Telephony.BaseMmsColumns.CONTENT_TYPE, hasSmil(body)
                    ? "application/vnd.wap.multipart.related" : "application/vnd.wap.multipart.mixed");
        }
        if (createThreadId) {
            // Example: a received message from A, To B and C, Cc D: with groupMmsEnabled the
            // thread is that of {A, B, C, D}, and without it that of {A}.
            values.put(Telephony.BaseMmsColumns.THREAD_ID, Telephony.Threads.getOrCreateThreadId(
                    mContext, threadRecipients(pdu, groupMmsEnabled)));
        }

        // The message row is inserted first because its id is needed for the addr and part URIs.
        Uri res = mResolver.insert(uri, values);
        if (res == null) {
            throw new IllegalStateException("the MMS provider stored no message under " + uri);
        }
        long msgId = ContentUris.parseId(res);
        for (int field : ADDRESS_FIELDS) {
            // FROM is wrapped into a one-element array so all four fields share one loop; a
            // missing sender is skipped like an empty field.
            EncodedStringValue[] addresses = field == PduHeaders.FROM
                    ? (pdu.getFrom() == null ? null : new EncodedStringValue[] {pdu.getFrom()})
                    : pdu.getAddresses(field);
            if (addresses == null) {
                continue;
            }
            for (EncodedStringValue address : addresses) {
                ContentValues addr = new ContentValues();
                addr.put(Telephony.Mms.Addr.ADDRESS, toIsoString(address.getTextString()));
                addr.put(Telephony.Mms.Addr.CHARSET, address.getCharacterSet());
                addr.put(Telephony.Mms.Addr.TYPE, field);
                // Each address gets its own row, and the header code in the type column lets
                // loadAddresses sort it back.
                mResolver.insert(addrUri(msgId), addr);
            }
        }
        if (body != null) {
            for (int i = 0; i < body.getPartsNum(); i++) {
                // Parts are stored in body order, each through persistPart, which also sets the
                // part's data URI.
                persistPart(body.getPart(i), msgId, preOpenedFiles);
            }
        }
        return res;
    }

    /** The parties whose thread a message joins. */
    private static Set<String> threadRecipients(GenericPdu pdu, boolean groupMmsEnabled) {
        List<EncodedStringValue> parties = new ArrayList<EncodedStringValue>();
        int type = pdu.getMessageType();
        // Notification and retrieve-conf count as received; all other types are handled as
        // outgoing.
        boolean received = type == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND
                || type == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
        if (received && pdu.getFrom() != null) {
            parties.add(pdu.getFrom());
        }
        // Outgoing messages use To, Cc and Bcc; received ones use To and Cc only with
        // groupMmsEnabled, and never Bcc.
        if (!received || groupMmsEnabled) {
            for (int field : new int[] {PduHeaders.TO, PduHeaders.CC, PduHeaders.BCC}) {
                EncodedStringValue[] addresses = pdu.getAddresses(field);
                if (addresses != null && (!received || field != PduHeaders.BCC)) {
                    for (EncodedStringValue address : addresses) {
                        parties.add(address);
                    }
                }
            }
        }
        // The set drops duplicates by string, so an address listed in both To and Cc counts once.
        Set<String> recipients = new HashSet<String>();
        for (EncodedStringValue party : parties) {
            recipients.add(party.getString());
        }
        return recipients;
    }

    private static boolean hasSmil(PduBody body) {
        for (int i = 0; i < body.getPartsNum(); i++) {
            if ("application/smil".equalsIgnoreCase(toIsoString(body.getPart(i).getContentType()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores one part of message msgId: its headers in a part row and its data, taken from the part's
     * bytes or else from its data URI (read from preOpenedFiles where that holds a stream for it).
     * Returns the part's URI, which the part then also holds as its data URI.
     */
    public Uri persistPart(PduPart part, long msgId, HashMap<Uri, InputStream> preOpenedFiles) {
        String type = toIsoString(part.getContentType());
        // The content type decides between text and file storage, so a part without one is refused
        // before anything is written.
        if (type == null) {
            throw new IllegalArgumentException("a part of message " + msgId + " has no content type");
        }
        ContentValues values = partValues(part);
        boolean text = isTextType(type);
        // Text-type data is decoded with the part's charset and goes into the row itself, inside
        // the same insert.
        if (text) {
            values.put(Telephony.Mms.Part.TEXT, new String(readData(part, preOpenedFiles),
                    CharacterSets.charsetOf(part.getCharset())));
        }
        Uri partUri = mResolver.insert(partsUri(msgId), values);
        if (partUri == null) {
            throw new IllegalStateException("the MMS provider stored no part of message " + msgId);
        }
        // A file can be opened only once the part row exists, so non-text data is written after
        // the insert, through the part's own URI.
        if (!text) {
            byte[] data = readData(part, preOpenedFiles);
            // try-with-resources closes the stream, and an IOException is rethrown unchecked with
            // the part's URI.
            try (OutputStream out = mResolver.openOutputStream(partUri)) {
                out.write(data);
            } catch (IOException e) {
                throw new IllegalStateException("the data of " + partUri + " was not written", e);
            }
        }
        // Storing the URI on the part lets a later updateParts recognise it as already stored.
        part.setDataUri(partUri);
        return partUri;
    }

    /**
     * Makes the stored parts of the message at uri those of body: a part that is already one of
     * them (its data URI names it) gets the body's headers, the others are stored anew, and stored
     * parts the body no longer holds are deleted.
     */
    public void updateParts(Uri uri, PduBody body, HashMap<Uri, InputStream> preOpenedFiles) {
        long msgId = ContentUris.parseId(uri);
        Set<Long> stored = new HashSet<Long>();
        // Ids of all parts the message has now, to tell later which ones the body still keeps.
        Cursor c = mResolver.query(partsUri(msgId), new String[] {BaseColumns._ID}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    stored.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        Set<Long> kept = new HashSet<Long>();
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            Long partId = storedPartId(part.getDataUri());
            if (partId != null && stored.contains(partId)) {
                ContentValues values = partValues(part);
                // Only text is rewritten on update; a stored non-text part keeps its file, and
                // only its header columns change.
                if (part.getData() != null && isTextType(toIsoString(part.getContentType()))) {
                    values.put(Telephony.Mms.Part.TEXT, new String(part.getData(),
                            CharacterSets.charsetOf(part.getCharset())));
                }
                mResolver.update(part.getDataUri(), values, null, null);
                kept.add(partId);
            } else {
                // A new part is stored and its fresh id recorded, so the delete pass below leaves
                // it alone.
                kept.add(ContentUris.parseId(persistPart(part, msgId, preOpenedFiles)));
            }
        }
        // Runs last, once every kept and new id is known; for example, stored {3, 4, 5} with the
        // body keeping 3 and 5 deletes part 4.
        for (Long partId : stored) {
            if (!kept.contains(partId)) {
                mResolver.delete(partUri(partId), null, null);
            }
        }
    }

    private static ContentValues partValues(PduPart part) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.Part.CONTENT_TYPE, toIsoString(part.getContentType()));
        // Charset 0 means none was given, so the column is left out.
        if (part.getCharset() != 0) {
            values.put(Telephony.Mms.Part.CHARSET, part.getCharset());
        }
        putIfAny(values, Telephony.Mms.Part.NAME, part.getName());
        putIfAny(values, Telephony.Mms.Part.FILENAME, part.getFilename());
        putIfAny(values, Telephony.Mms.Part.CONTENT_LOCATION, part.getContentLocation());
        putIfAny(values, Telephony.Mms.Part.CONTENT_ID, part.getContentId());
        return values;
    }

    private static void putIfAny(ContentValues values, String column, byte[] value) {
        if (value != null) {
            values.put(column, toIsoString(value));
        }
    }

    /** The part's bytes, or what its data URI holds; empty when it has neither. */
    private byte[] readData(PduPart part, HashMap<Uri, InputStream> preOpenedFiles) {
        // The part's own bytes win over its data URI.
        if (part.getData() != null) {
            return part.getData();
        }
        Uri dataUri = part.getDataUri();
        if (dataUri == null) {
            return new byte[0];
        }
        // A stream pre-opened for this URI is used if the map has one; otherwise the resolver
        // opens the URI. Either stream is closed by the try.
        InputStream preOpened = preOpenedFiles == null ? null : preOpenedFiles.get(dataUri);
        try (InputStream in = preOpened != null ? preOpened : mResolver.openInputStream(dataUri)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // A null stream yields empty data; the loop ends when read returns -1 or 0.
            while (in != null && (n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("the data of " + dataUri + " could not be read", e);
        }
    }

    /** Text, SMIL and HTML parts keep their text in the part row. */
    private static boolean isTextType(String type) {
        return "text/plain".equalsIgnoreCase(type) || "application/smil".equalsIgnoreCase(type)
                || "text/html".equalsIgnoreCase(type);
    }

    /** The id of a stored part from its URI (content://mms/part/ID), or null for any other URI. */
    private static Long storedPartId(Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()) || !"mms".equals(uri.getAuthority())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 2 || !"part".equals(segments.get(0))) {
            return null;
        }
        try {
            return Long.parseLong(segments.get(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Uri addrUri(long msgId) {
        return MMS_URI.buildUpon().appendPath(Long.toString(msgId)).appendPath("addr").build();
    }

    private static Uri partsUri(long msgId) {
        return MMS_URI.buildUpon().appendPath(Long.toString(msgId)).appendPath("part").build();
    }

    private static Uri partUri(long partId) {
        return MMS_URI.buildUpon().appendPath("part").appendPath(Long.toString(partId)).build();
    }
}
