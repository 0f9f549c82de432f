/*
 * Declares the contract a wearable connection manager offers its callers. It covers connecting,
 * disconnecting and cancelling by Bluetooth address and connection type, and access to SAP sockets
 * and listeners. It also covers connection settings, scanning, bonded and connected device lists,
 * proxy setup and shutdown. Most operations report their outcome as an int code whose values the
 * implementation defines.
 */
package com.samsung.android.hostmanager.connection;

import android.os.Looper;

import com.samsung.android.hostmanager.connectionmanager.iface.ScmWearableDevice;
import com.samsung.android.hostmanager.exception.InvalidBTAddressException;

import java.util.ArrayList;
import java.util.Map;

public interface IWConnectionManager {

    /**
     * The four address-based connection calls take a Bluetooth address and a connection type, and
     * may reject the address with InvalidBTAddressException.
     */
    public int connectWearable(String address, int type) throws InvalidBTAddressException;
    public int manageConnectionInfo(String address, int type) throws InvalidBTAddressException;
    public int disconnectWearable(String address, int type) throws InvalidBTAddressException;
    public int cancelConnect(String address, int type) throws InvalidBTAddressException;
    public HMSAPSASocket getSASocket(String address);
    /**
     * Sockets are returned in a map with String keys, alongside the single-address lookup in
     * getSASocket.
     */
    public Map<String, HMSAPSASocket> getSASockets();
    public int registerSAPListener(ISAPConnectionListener listener);
    public int unregisterSAPListener(ISAPConnectionListener listener);
    /**
     * Returning a Looper lets callers create a Handler that posts work to that thread.
     */
    public Looper getSocketThreadLooper();
    public String getACModeDeviceAddress();

    public void setScsPreference(ScmWearableDevice scmDevice, boolean connectionSettingEnabled);
    public void setAutoSwitchOffOn(String deviceAddress, boolean enable);
    public int turnOffACMode(String deviceAddress, boolean enable);
    public void setAccount();
    public void startScan();
    public boolean checkBondedList(String address);
    public ArrayList<ScmWearableDevice> getBondedDeviceList();
    public ArrayList<ScmWearableDevice> getConnectedDeviceList(int type);

    public void deleteController();

    public  boolean hasProxy();
    public  int proxyInit(String address, int appId);

    public boolean shutdown();
    public boolean startGetConnectdCMProxyState();

}
