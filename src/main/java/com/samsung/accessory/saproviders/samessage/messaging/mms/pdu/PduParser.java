package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the header fields of a binary MMS PDU (OMA-MMS-ENC 7, with the WSP value encodings of
 * WAP-230 8.4), such as the ones a WAP push brings: each field is an octet with its high bit set
 * followed by its value, and Content-Type, when present, is the last one (the body follows).
 */
public class PduParser {
    private static final int QUOTE = 127;
    private static final int LENGTH_QUOTE = 31;
    private static final int SHORT_LENGTH_MAX = 30;
    private static final int RELATIVE_TOKEN = 129;
    private static final int ADDRESS_PRESENT_TOKEN = 128;

    private final byte[] mData;
    private int mPos;

    public PduParser(byte[] pduDataStream) {
        mData = pduDataStream;
    }

    /**
     * The PDU as NotificationInd, DeliveryInd or ReadOrigInd for those types, as GenericPdu for
     * the other MMS types; null when the data is no MMS PDU or lacks a header its type must have.
     */
    public GenericPdu parse() {
        if (mData == null || mData.length < 2 || (mData[0] & 0xFF) != PduHeaders.MESSAGE_TYPE) {
            return null;
        }
        GenericPdu parsed = new GenericPdu();
        Map<Integer, Object> headers = parsed.mHeaders;
        Set<Integer> seen = new HashSet<Integer>();
        mPos = 0;
        try {
            while (mPos < mData.length) {
                int field = next();
                if (field < 0x80) {
                    // Application-header: a token-text name (this octet starts it) and a text value
                    mPos--;
                    readTextString();
                    readTextString();
                    continue;
                }
                seen.add(field);
                if (field == PduHeaders.CONTENT_TYPE) {
                    break;
                }
                switch (field) {
                    case PduHeaders.MESSAGE_TYPE:
                    case PduHeaders.MMS_VERSION:
                    case PduHeaders.STATUS:
                    case PduHeaders.READ_STATUS:
                    case PduHeaders.DELIVERY_REPORT:
                    case PduHeaders.READ_REPORT:
                    case PduHeaders.PRIORITY:
                        if (peek() >= 0x80) {
                            headers.put(field, next());
                        } else {
                            skipValue();
                        }
                        break;
                    case PduHeaders.DATE:
                    case PduHeaders.MESSAGE_SIZE:
                        headers.put(field, readLongInteger());
                        break;
                    case PduHeaders.EXPIRY:
                        headers.put(field, readDate());
                        break;
                    case PduHeaders.FROM:
                        EncodedStringValue from = readFrom();
                        if (from != null) {
                            headers.put(field, from);
                        }
                        break;
                    case PduHeaders.TO:
                    case PduHeaders.CC:
                    case PduHeaders.BCC:
                        parsed.addAddress(field, readEncodedString());
                        break;
                    case PduHeaders.SUBJECT:
                        headers.put(field, readEncodedString());
                        break;
                    case PduHeaders.CONTENT_LOCATION:
                    case PduHeaders.MESSAGE_ID:
                    case PduHeaders.TRANSACTION_ID:
                        headers.put(field, readTextString());
                        break;
                    default:
                        skipValue();
                        break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        if (mPos > mData.length) {
            return null;
        }

        Object type = headers.get(PduHeaders.MESSAGE_TYPE);
        if (!(type instanceof Integer) || (Integer) type < 128 || (Integer) type > 151) {
            return null;
        }
        GenericPdu pdu;
        int[] mandatory;
        switch ((Integer) type) {
            case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                pdu = new NotificationInd();
                mandatory = new int[] {PduHeaders.TRANSACTION_ID, PduHeaders.MMS_VERSION, PduHeaders.MESSAGE_CLASS,
                        PduHeaders.MESSAGE_SIZE, PduHeaders.EXPIRY, PduHeaders.CONTENT_LOCATION};
                break;
            case PduHeaders.MESSAGE_TYPE_DELIVERY_IND:
                pdu = new DeliveryInd();
                mandatory = new int[] {PduHeaders.MMS_VERSION, PduHeaders.MESSAGE_ID, PduHeaders.TO,
                        PduHeaders.DATE, PduHeaders.STATUS};
                break;
            case PduHeaders.MESSAGE_TYPE_READ_ORIG_IND:
                pdu = new ReadOrigInd();
                mandatory = new int[] {PduHeaders.MMS_VERSION, PduHeaders.MESSAGE_ID, PduHeaders.TO,
                        PduHeaders.FROM, PduHeaders.DATE, PduHeaders.READ_STATUS};
                break;
            default:
                pdu = new GenericPdu();
                mandatory = new int[] {PduHeaders.MMS_VERSION};
                break;
        }
        for (int field : mandatory) {
            if (!seen.contains(field)) {
                return null;
            }
        }
        pdu.mHeaders.putAll(headers);
        return pdu;
    }

    private int next() {
        return mData[mPos++] & 0xFF;
    }

    private int peek() {
        return mData[mPos] & 0xFF;
    }

    /** Uintvar: seven bits an octet, most significant first, the high bit telling that more follow. */
    private long readUintvar() {
        long value = 0;
        int octet;
        do {
            octet = next();
            value = (value << 7) | (octet & 0x7F);
        } while ((octet & 0x80) != 0);
        return value;
    }

    /** Value-length: a short length (0-30), or Length-quote (31) and a uintvar. */
    private int readValueLength() {
        int first = next();
        if (first <= SHORT_LENGTH_MAX) {
            return first;
        }
        if (first == LENGTH_QUOTE) {
            long length = readUintvar();
            if (length > mData.length - mPos) {
                throw new ArrayIndexOutOfBoundsException("value length past the data at " + mPos);
            }
            return (int) length;
        }
        throw new ArrayIndexOutOfBoundsException("no value length at " + (mPos - 1));
    }

    /** Long-integer (a short length and that many octets, big-endian), or a Short-integer. */
    private long readLongInteger() {
        int first = next();
        if (first >= 0x80) {
            return first & 0x7F;
        }
        if (first > SHORT_LENGTH_MAX) {
            throw new ArrayIndexOutOfBoundsException("no long integer at " + (mPos - 1));
        }
        long value = 0;
        for (int i = 0; i < first; i++) {
            value = (value << 8) | next();
        }
        return value;
    }

    /** Text-string: octets up to the terminating NUL, without a leading Quote. */
    private byte[] readTextString() {
        if (peek() == QUOTE) {
            mPos++;
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int octet;
        while ((octet = next()) != 0) {
            text.write(octet);
        }
        return text.toByteArray();
    }

    /** Encoded-string-value: a Text-string, or a Value-length, the charset's MIBenum and a Text-string. */
    private EncodedStringValue readEncodedString() {
        int first = peek();
        if (first > LENGTH_QUOTE) {
            return new EncodedStringValue(CharacterSets.ANY_CHARSET, readTextString());
        }
        int end = readValueLength() + mPos;
        int charset = (int) readLongInteger();
        EncodedStringValue value = new EncodedStringValue(charset, readTextString());
        mPos = end;
        return value;
    }

    /** Expiry and the like: Value-length, then an absolute date or a delta from now, as seconds since 1970. */
    private long readDate() {
        int end = readValueLength() + mPos;
        int token = next();
        long value = readLongInteger();
        mPos = end;
        return token == RELATIVE_TOKEN ? System.currentTimeMillis() / 1000L + value : value;
    }

    /** From: Value-length, then the address, or the insert-address token (no address yet). */
    private EncodedStringValue readFrom() {
        int end = readValueLength() + mPos;
        EncodedStringValue from = next() == ADDRESS_PRESENT_TOKEN ? readEncodedString() : null;
        mPos = end;
        return from;
    }

    /** Passes over a value of a field that is not read, by the general WSP value forms. */
    private void skipValue() {
        int first = peek();
        if (first <= LENGTH_QUOTE) {
            int length = readValueLength();
            mPos += length;
        } else if (first < 0x80) {
            readTextString();
        } else {
            mPos++;
        }
    }
}
