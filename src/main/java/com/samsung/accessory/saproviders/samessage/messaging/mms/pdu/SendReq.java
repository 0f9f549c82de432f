package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

/** m-send-req: a message to be sent or stored, of MMS version 1.2. */
public class SendReq extends MultimediaMessagePdu {
    public SendReq() {
        super(PduHeaders.MESSAGE_TYPE_SEND_REQ);
        mHeaders.put(PduHeaders.MMS_VERSION, PduHeaders.MMS_VERSION_1_2);
    }

    public void addCc(EncodedStringValue cc) {
        addAddress(PduHeaders.CC, cc);
    }
}
