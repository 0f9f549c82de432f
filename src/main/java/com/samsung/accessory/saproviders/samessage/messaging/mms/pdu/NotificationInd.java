package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

/** m-notification-ind: the network tells of a message waiting to be retrieved. */
public class NotificationInd extends GenericPdu {
    NotificationInd() {
        super(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND);
    }

    /** When the message stops being retrievable, in seconds since 1970. */
    public long getExpiry() {
        return getLong(PduHeaders.EXPIRY);
    }

    /** The size of the waiting message in bytes. */
    public long getMessageSize() {
        return getLong(PduHeaders.MESSAGE_SIZE);
    }

    /** Where the message is retrieved from (its URL). */
    public byte[] getContentLocation() {
        return getText(PduHeaders.CONTENT_LOCATION);
    }
}
