package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

/**
 * Field codes of the MMS header fields the message code reads or writes (OMA-MMS-ENC 7.4,
 * the assigned number with its high bit set, as it stands on the wire), and the message types.
 */
final class PduHeaders {
    static final int BCC = 0x81;
    static final int CC = 0x82;
    static final int CONTENT_LOCATION = 0x83;
    static final int CONTENT_TYPE = 0x84;
    static final int DATE = 0x85;
    static final int DELIVERY_REPORT = 0x86;
    static final int EXPIRY = 0x88;
    static final int FROM = 0x89;
    static final int MESSAGE_CLASS = 0x8A;
    static final int MESSAGE_ID = 0x8B;
    static final int MESSAGE_TYPE = 0x8C;
    static final int MMS_VERSION = 0x8D;
    static final int MESSAGE_SIZE = 0x8E;
    static final int PRIORITY = 0x8F;
    static final int READ_REPORT = 0x90;
    static final int STATUS = 0x95;
    static final int SUBJECT = 0x96;
    static final int TO = 0x97;
    static final int TRANSACTION_ID = 0x98;
    static final int READ_STATUS = 0x9B;

    static final int MESSAGE_TYPE_SEND_REQ = 128;
    static final int MESSAGE_TYPE_NOTIFICATION_IND = 130;
    static final int MESSAGE_TYPE_RETRIEVE_CONF = 132;
    static final int MESSAGE_TYPE_DELIVERY_IND = 134;
    static final int MESSAGE_TYPE_READ_ORIG_IND = 136;

    /** Value of X-Mms-MMS-Version 1.2 (major 1, minor 2, as a short integer). */
    static final int MMS_VERSION_1_2 = 0x92;

    private PduHeaders() {
    }
}
