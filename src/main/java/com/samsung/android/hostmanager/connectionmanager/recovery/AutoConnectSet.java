/*
 * Holds the mutable state of one automatic reconnection: the GATT object, retry counters, flags,
 * an RSSI checker state, a static address and the RecoveryHandler tied to it. The class only
 * stores values through paired getters and setters, with no checks or locking. The meaning of each
 * value and any thread safety are left to the code that shares an instance.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.bluetooth.BluetoothGatt;

public class AutoConnectSet {
    /**
     * Starting value of the recovery try count, which the constructor assigns as 0.
     */
    private static final int RECOVERY_FIRST_CONNECTION_RETRY = 0;
    private BluetoothGatt mBluetoothGatt;
    private boolean mIsAutoConnection;
    private int mGattObjectTry;
    private int mRecoveryTryCnt;
    private int mBLEScanFailRetryCnt;
    private boolean mIsRemoteFlag;
    private int mRSSICheckerState;
    private String mStaticAddress;
    private boolean mIsFoundDevice;
    /**
     * Stays null until setAutoConnector is called, so readers must allow for null.
     */
    private RecoveryHandler mAutoConnector;
    private int mCheckPassed;
    private int mCurrentStatus;

    public AutoConnectSet() {

        this.mBluetoothGatt = null;
        this.mIsAutoConnection = false;
        this.mGattObjectTry = 0;
        this.mIsRemoteFlag = false;
        this.mRSSICheckerState = 0;
        this.mIsFoundDevice = false;
        this.mAutoConnector = null;
        this.mRecoveryTryCnt = RECOVERY_FIRST_CONNECTION_RETRY;
        this.mBLEScanFailRetryCnt = 0;
        this.mStaticAddress = null;
        // mCurrentStatus and mCheckPassed start at -1, apart from the counters at 0 and the flags
        // at false, so -1 can mark a value not yet set.
        this.mCurrentStatus = -1;
        this.mCheckPassed = -1;

    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * This only stores the reference; nothing here closes or disconnects a GATT object that is
     * replaced or cleared.
     */
    public void setBluetoothGatt(BluetoothGatt gatt) {
        this.mBluetoothGatt = gatt;
    }

    public boolean getAutoConnectionFlag() {
        return mIsAutoConnection;
    }

    public void setAutoConnectionFlag(boolean isauto) {
        this.mIsAutoConnection = isauto;
    }

    public int getGattObjectTryCnt() {
        return mGattObjectTry;
    }

    public void setGattObjectTryCnt(int trycnt) {
        this.mGattObjectTry = trycnt;
    }

    public int getRecoveryTryCnt() {
        return mRecoveryTryCnt;
    }

    /**
     * Accepts any int, negatives included; none of the counter setters checks a range.
     */
    public void setRecoveryTryCnt(int trycnt) {
        this.mRecoveryTryCnt = trycnt;
    }

    public int getBLEScanFailRetryCnt() {
        return mBLEScanFailRetryCnt;
    }

    public void setBLEScanFailRetryCnt(int trycnt) {
        this.mBLEScanFailRetryCnt = trycnt;
    }

    public boolean getRemoteFlag() {
        return mIsRemoteFlag;
    }

    public void setRemoteFlag(boolean setcheck) {
        this.mIsRemoteFlag = setcheck;
    }

    public int getRSSICheckerState() {
        return mRSSICheckerState;
    }

    public void setRSSICheckerState(int stateInt) {
        this.mRSSICheckerState = stateInt;
    }

    public String getStaticAddress() {
        return mStaticAddress;
    }

    public void setStaticAddress(String address) {
        this.mStaticAddress = address;
    }

    public RecoveryHandler getAutoConnector() {
        return mAutoConnector;
    }

    public void setAutoConnector(RecoveryHandler autoConnector) {
        this.mAutoConnector = autoConnector;
    }

    public void setIsFoundDevice(boolean found) {
        this.mIsFoundDevice = found;
    }

    public boolean isFoundDevice() {
        return mIsFoundDevice;
    }

    public int getCheckPassed() {
        return mCheckPassed;
    }

    public void setCheckPassed(int setValue) {
        mCheckPassed = setValue;
    }

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }
}
