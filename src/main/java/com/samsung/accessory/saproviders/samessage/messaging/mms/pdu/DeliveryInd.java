package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

/** m-delivery-ind: the delivery report of a message this phone sent. */
public class DeliveryInd extends GenericPdu {
    DeliveryInd() {
        super(PduHeaders.MESSAGE_TYPE_DELIVERY_IND);
    }

    /** The Message-ID of the sent message the report is about. */
    public byte[] getMessageId() {
        return getText(PduHeaders.MESSAGE_ID);
    }

    public EncodedStringValue[] getTo() {
        return getAddresses(PduHeaders.TO);
    }

    /** X-Mms-Status: 128 expired, 129 retrieved, 130 rejected, 131 deferred, 132 unrecognised, ... */
    public int getStatus() {
        return getOctet(PduHeaders.STATUS);
    }

    /** When the message was delivered, in seconds since 1970. */
    public long getDate() {
        return getLong(PduHeaders.DATE);
    }
}
