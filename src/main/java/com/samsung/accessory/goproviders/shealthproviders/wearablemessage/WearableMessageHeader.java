/*
 * A plain holder for a watch message header that Gson fills by field name, so the snake_case field
 * names must match the JSON keys. Every field has a getter; all but the two node fields also have
 * a setter.
 */
package com.samsung.accessory.goproviders.shealthproviders.wearablemessage;

/** The header of a health message between the watch and the phone. */
public class WearableMessageHeader {
    private String body;
    /**
     * Has a getter but no setter, like source_node, so only deserialization sets it.
     */
    private String destination_node;
    private String device;
    private String message;
    private String receiver;
    private String sender;
    /**
     * A primitive, so an absent key reads as 0 rather than null.
     */
    private int sequence_num;
    private String source_node;
    private String type;
    /**
     * Boxed, so an absent version stays null; callers that unbox it must check for null first.
     */
    private Double version;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDestination_node() {
        return destination_node;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getSequence_num() {
        return sequence_num;
    }

    public void setSequence_num(int sequence_num) {
        this.sequence_num = sequence_num;
    }

    public String getSource_node() {
        return source_node;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double version) {
        this.version = version;
    }
}
