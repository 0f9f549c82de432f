package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

/** m-read-orig-ind: the read report of a message this phone sent. */
public class ReadOrigInd extends GenericPdu {
    ReadOrigInd() {
        super(PduHeaders.MESSAGE_TYPE_READ_ORIG_IND);
    }

    /** The Message-ID of the sent message the report is about. */
    public byte[] getMessageId() {
        return getText(PduHeaders.MESSAGE_ID);
    }

    /** X-Mms-Read-Status: 128 read, 129 deleted without being read. */
    public int getReadStatus() {
        return getOctet(PduHeaders.READ_STATUS);
    }

    /** When the message was read, in seconds since 1970. */
    public long getDate() {
        return getLong(PduHeaders.DATE);
    }
}
