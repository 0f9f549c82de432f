/*
 * A capability exchange message with a getter and a setter for every field, whose names are the
 * JSON keys. It names the sender and the receiver, the message type and feature, the capability
 * type, the OS, two version numbers and a status. No value is checked or converted here.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class SACapability implements Serializable {
    private String capability_type;
    private String message_type;
    private String receiver;
    /**
     * Kept apart from shealth_version; both are plain ints, so a missing key reads as 0 rather
     * than null.
     */
    private int health_version;
    private String message_feature;
    private String os;
    private String sender;
    private int shealth_version;
    /**
     * A free-form string; no set of allowed values is enforced in this class.
     */
    private String status;

    public String getCapability_type() {
        return capability_type;
    }

    public void setCapability_type(String capability_type) {
        this.capability_type = capability_type;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getHealth_version() {
        return health_version;
    }

    public void setHealth_version(int health_version) {
        this.health_version = health_version;
    }

    public String getMessage_feature() {
        return message_feature;
    }

    public void setMessage_feature(String message_feature) {
        this.message_feature = message_feature;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getShealth_version() {
        return shealth_version;
    }

    public void setShealth_version(int shealth_version) {
        this.shealth_version = shealth_version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
