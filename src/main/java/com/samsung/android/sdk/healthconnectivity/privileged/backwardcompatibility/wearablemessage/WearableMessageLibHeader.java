/*
 * Mutable bean with one getter and one setter per field; each setter stores the value as given,
 * with no checks, so any field may be null.
 */
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.wearablemessage;

/**
 * One wearable message as it goes over the socket in JSON (Gson uses the field names as keys).
 * result is filled in on the receiving side only.
 */
public class WearableMessageLibHeader {
    private String message;
    /**
     * The underscore stays because Gson uses the field name as the key, and renaming the field
     * would change the message format on both ends.
     */
    private int sequence_num;
    private String sender;
    private String receiver;
    private double version;
    private String device;
    private String type;
    private String body;
    /**
     * transient keeps result out of Java and Gson serialization, so it never goes onto the wire
     * and is null after parsing until setResult is called.
     */
    private transient String result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSequence_num() {
        return sequence_num;
    }

    public void setSequence_num(int sequence_num) {
        this.sequence_num = sequence_num;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // The body is printed only as its length, which keeps the text of a long body out of the
        // log; a null body counts as 0, and a body of "abc" prints body length=3.
        return "message=" + message + ", sequence_num=" + sequence_num + ", sender=" + sender
                + ", receiver=" + receiver + ", version=" + version + ", device=" + device
                + ", type=" + type + ", body length=" + (body == null ? 0 : body.length())
                + ", result=" + result;
    }
}
