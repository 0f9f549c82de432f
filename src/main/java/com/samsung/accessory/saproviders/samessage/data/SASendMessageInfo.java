package com.samsung.accessory.saproviders.samessage.data;

/**
 * The watch's correlation tag and object id of a message it asked the phone to send, kept until
 * the sent message is reported back.
 */
public class SASendMessageInfo {
    private final String mCorrelationId;
    private final String mObjectId;

    public SASendMessageInfo(String correlationId, String objectId) {
        mCorrelationId = correlationId;
        mObjectId = objectId;
    }

    public String getCorrelationId() {
        return mCorrelationId;
    }

    public String getobjectId() {
        return mObjectId;
    }
}
