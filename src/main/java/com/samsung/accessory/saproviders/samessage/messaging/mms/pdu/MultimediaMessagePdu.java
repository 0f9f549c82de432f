package com.samsung.accessory.saproviders.samessage.messaging.mms.pdu;

/**
 * A PDU that carries a multipart body: the message as sent (m-send-req) or as retrieved
 * (m-retrieve-conf).
 */
public class MultimediaMessagePdu extends GenericPdu {
    private PduBody mBody;

    MultimediaMessagePdu(int messageType) {
        super(messageType);
    }

    public PduBody getBody() {
        return mBody;
    }

    public void setBody(PduBody body) {
        mBody = body;
    }

    public void setSubject(EncodedStringValue subject) {
        mHeaders.put(PduHeaders.SUBJECT, subject);
    }
}
