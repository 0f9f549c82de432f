/*
 * Holds the fields of one request message: device name and type, request message and code, start
 * time and last receive time, pedometer and sleep time slots, and a version. Every field has a
 * plain getter and setter that store values unchanged. A request can thus be built field by field
 * and then passed to IDataParser.parseIncomingMessage.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.io.Serializable;
/** Health data from the watch, read from its JSON (field names are the JSON keys). */
public class WearableRequestData implements Serializable {
    private String device;
    private int deviceType;
    /**
     * startTime and lastReceiveTime are longs that stay 0 until set. Nothing here orders them or
     * checks one against the other.
     */
    private long lastReceiveTime;
    private int pedoTimeSlot;
    private String requestMessage;
    private int sleepTimeSlot;
    private long startTime;
    /**
     * version is a double, so comparisons on it follow floating-point rules. For example, 1.1 +
     * 0.2 gives 1.3000000000000003, not 1.3.
     */
    private double version;
    private long requestCode;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    public void setLastReceiveTime(long lastReceiveTime) {
        this.lastReceiveTime = lastReceiveTime;
    }

    public int getPedoTimeSlot() {
        return pedoTimeSlot;
    }

    public void setPedoTimeSlot(int pedoTimeSlot) {
        this.pedoTimeSlot = pedoTimeSlot;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public int getSleepTimeSlot() {
        return sleepTimeSlot;
    }

    public void setSleepTimeSlot(int sleepTimeSlot) {
        this.sleepTimeSlot = sleepTimeSlot;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public long getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(long requestCode) {
        this.requestCode = requestCode;
    }
}
