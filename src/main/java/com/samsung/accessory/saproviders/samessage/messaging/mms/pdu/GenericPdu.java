package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An MMS PDU as a set of header fields (OMA-MMS-ENC 6): the message type, the sender, the subject
 * and whatever else its kind carries. The field values are kept as the encoding gives them: an
 * octet as Integer, a long or a date as Long (seconds), a text as byte[], an address or subject as
 * EncodedStringValue, and the To, Cc and Bcc addresses as lists.
 */
public class GenericPdu {
    final Map<Integer, Object> mHeaders = new LinkedHashMap<Integer, Object>();

    public GenericPdu() {
    }

    GenericPdu(int messageType) {
        setMessageType(messageType);
    }

    public int getMessageType() {
        return getOctet(PduHeaders.MESSAGE_TYPE);
    }

    public void setMessageType(int messageType) {
        mHeaders.put(PduHeaders.MESSAGE_TYPE, messageType);
    }

    public EncodedStringValue getFrom() {
        return (EncodedStringValue) mHeaders.get(PduHeaders.FROM);
    }

    public void setFrom(EncodedStringValue from) {
        mHeaders.put(PduHeaders.FROM, from);
    }

    /** The Subject header, or null where the PDU has none. */
    public EncodedStringValue getSubject() {
        return (EncodedStringValue) mHeaders.get(PduHeaders.SUBJECT);
    }

    int getOctet(int field) {
        Object value = mHeaders.get(field);
        return value instanceof Integer ? (Integer) value : 0;
    }

    long getLong(int field) {
        Object value = mHeaders.get(field);
        return value instanceof Long ? (Long) value : 0L;
    }

    byte[] getText(int field) {
        Object value = mHeaders.get(field);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    @SuppressWarnings("unchecked")
    EncodedStringValue[] getAddresses(int field) {
        Object value = mHeaders.get(field);
        if (!(value instanceof List)) {
            return null;
        }
        List<EncodedStringValue> list = (List<EncodedStringValue>) value;
        return list.toArray(new EncodedStringValue[list.size()]);
    }

    @SuppressWarnings("unchecked")
    void addAddress(int field, EncodedStringValue address) {
        Object value = mHeaders.get(field);
        if (!(value instanceof List)) {
            value = new ArrayList<EncodedStringValue>();
            mHeaders.put(field, value);
        }
        ((List<EncodedStringValue>) value).add(address);
    }
}
