/*
 * Holds the connection manager's per-device bookkeeping, keyed by device address string, in one
 * process-wide object. Link states, recovery counters, flags and auto-connect sets live in
 * concurrent in-memory maps and are lost on restart. The device lists and per-device preferences
 * go to SharedPreferences. Each list read fetches a fresh copy, and each change writes a whole new
 * set back. Profile handlers write link states here and the other components read them. Some
 * lookups compare addresses exactly (map keys) and others without regard to case.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;
import com.samsung.android.hostmanager.connectionmanager.recovery.AutoConnectSet;
import com.samsung.android.hostmanager.connectionmanager.util.BluetoothUtil;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the connection manager knows about the wearables: the state of every link (SPP, SCS, HFP,
 * GATT, PAN, Wi-Fi P2P) per device, the connection step each device has reached, recovery
 * counters, the auto-connect sets, and the device lists that must survive a restart (used,
 * last connected, requested, SCS preference), which are kept in the "cm_wearable_state"
 * preferences. One instance per process (getInstance).
 */
public class WearableState {

    private static final String TAG = "WearableState";
    /**
     * File name for the persisted lists; the two *_PREFERENCE/VERSION keys are prefixes with the
     * address appended, e.g. "scs_preference_" + address.
     */
    private static final String PREF_NAME = "cm_wearable_state";
    private static final String KEY_USED = "used_device_list";
    private static final String KEY_LAST_CONNECTED = "last_connected_device_list";
    private static final String KEY_REQUESTED = "requested_device_list";
    private static final String KEY_SCS_PREFERENCE = "scs_preference_";
    private static final String KEY_PROFILE_VERSION = "profile_version_";
    /** A link is given up after this many recovery tries. */
    public static final int MAX_RECOVERY_TRY_COUNT = 3;
    /** getConnectedDeviceCode answer for an address with no connected link. */
    public static final int INVALID_ADDRESS = 0;

    /** The steps of bringing up a wearable's link, in order. */
    public enum ConnectionStep {
        /**
         * updateConnectionStep stores ordinal(), so the order fixes the stored numbers:
         * CURRENT_STATUS_INIT is 0 and FEATURE_EXCHANGE_COMPLETE is 6. Reordering would change
         * what existing readers see.
         */
        CURRENT_STATUS_INIT,
        SPP_REQUEST_ING,
        SPP_REQUEST_COMPLETE,
        FIND_PEER_ING,
        FIND_PEER_COMPLETE,
        FEATURE_EXCHANGE_ING,
        FEATURE_EXCHANGE_COMPLETE
    }

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static WearableState sInstance = null;

    private final Context mContext;
    /**
     * Outer key is the address and inner key the link type. An inner map is created on the first
     * setConnectedState call for that address.
     */
    private final Map<String, Map<ServiceType, ServiceState>> mServiceStates = new ConcurrentHashMap<>();
    private final Map<String, AutoConnectSet> mACDeviceSets = new ConcurrentHashMap<>();
    private final Map<String, Integer> mSppRecoveryTryCnt = new ConcurrentHashMap<>();
    private final Map<String, Integer> mScsRecoveryTryCnt = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mFeatureExchangeValid = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mFindPeerComplete = new ConcurrentHashMap<>();
    /**
     * Concurrent sets built from ConcurrentHashMap, so adds, removes and contains can run from any
     * thread without extra locking.
     */
    private final Set<String> mBREDRConnecting = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> mGearNotifiedRandomLe = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Holds BluetoothDevice.getType() values, read by isSupportLEScanAC.
     */
    private final Map<String, Integer> mDeviceTypes = new ConcurrentHashMap<>();
    private final Map<String, ArrayList<String>> mSupportableServices = new ConcurrentHashMap<>();
    /**
     * Addresses added explicitly. isBonded checks them, with an exact match, before the adapter's
     * bonded list.
     */
    private final Set<String> mAdapterBondedDevices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final CopyOnWriteArrayList<BluetoothDevice> mBondedDevices = new CopyOnWriteArrayList<>();
    /**
     * Single values written and read from several threads; volatile makes each write visible, and
     * none of them needs a compound update.
     */
    private volatile String mManualConnectionAddr = null;
    private volatile boolean mContinuingSPPRetry = false;
    private volatile boolean mGearWearingState = false;
    private volatile int mScanInterval = 0;
    private volatile int mScanWindow = 0;

    private WearableState(Context context) {
        mContext = context;
    }

    public static synchronized WearableState getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context when there is one, so the singleton does not hold on
            // to a shorter-lived context. Only the first caller's context is used.
            sInstance = new WearableState(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        // The platform returns the same preferences object for the same name within a process, so
        // calling this each time reads current values.
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> readSet(String key) {
        // Copies the result, because the set from getStringSet must not be modified. Callers can
        // change the returned copy freely.
        return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
    }

    private void writeSet(String key, Set<String> set) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putStringSet(key, new HashSet<>(set)).apply();
    }

    // ---- link states ----

    public void setConnectedState(BluetoothDevice device, ServiceType type, ServiceState state) {
        // Null input is ignored rather than stored.
        if (device == null || type == null || state == null) {
            return;
        }
        Map<ServiceType, ServiceState> states;
        // The lock makes getting or creating the inner map atomic, so two threads cannot each
        // install a map for the same address and lose one update.
        synchronized (mServiceStates) {
            states = mServiceStates.get(device.getAddress());
            if (states == null) {
                states = new ConcurrentHashMap<>();
                mServiceStates.put(device.getAddress(), states);
            }
        }
        DLog.d_service(TAG, "setConnectedState " + type + " -> " + state);
        // ALL writes the same state to every concrete link (SPP, SCS, HFP, GATT, PAN, WIFIP2P);
        // ALL and SWITCH themselves are never stored.
        if (type == ServiceType.ALL) {
            for (ServiceType t : ServiceType.values()) {
                if (t != ServiceType.ALL && t != ServiceType.SWITCH) {
                    states.put(t, state);
                }
            }
        } else {
            states.put(type, state);
        }
    }

    /**
     * For ALL: CONNECTED when any link is connected, else the SPP state. A device never seen is
     * DISCONNECTED.
     */
    public ServiceState getServiceState(BluetoothDevice device, ServiceType type) {
        if (device == null) {
            return ServiceState.DISCONNECTED;
        }
        Map<ServiceType, ServiceState> states = mServiceStates.get(device.getAddress());
        if (states == null) {
            return ServiceState.DISCONNECTED;
        }
        // Example: {SPP: DISCONNECTED, HFP: CONNECTED} gives CONNECTED; {SPP: CONNECTING, HFP:
        // DISCONNECTED} gives CONNECTING.
        if (type == ServiceType.ALL) {
            for (ServiceState s : states.values()) {
                if (s == ServiceState.CONNECTED) {
                    return ServiceState.CONNECTED;
                }
            }
            type = ServiceType.SPP;
        }
        ServiceState state = states.get(type);
        // A link type never set for a known device also reads as DISCONNECTED.
        return state != null ? state : ServiceState.DISCONNECTED;
    }

    public boolean isConnected(BluetoothDevice device, ServiceType type) {
        return getServiceState(device, type) == ServiceState.CONNECTED;
    }

    /**
     * Only DISCONNECTED counts. UNKNOWN, CONNECTING, DISCONNECTING and the login states all give
     * false.
     */
    public boolean isDisconnected(BluetoothDevice device, ServiceType type) {
        return getServiceState(device, type) == ServiceState.DISCONNECTED;
    }

    /** Whether the address is in the connected-device list (the last connected ones, kept for auto connection). */
    public boolean isConnectedDeviceAddr(String address) {
        // Reads the persisted last-connected list on every call, so it reflects changes written
        // earlier in this process.
        return address != null && getLastConnectedDeviceAddr().contains(address);
    }

    /** A bit per connected link (1 << ordinal of its ServiceType); INVALID_ADDRESS when none. */
    public int getConnectedDeviceCode(String address) {
        Map<ServiceType, ServiceState> states = address == null ? null : mServiceStates.get(address);
        if (states == null) {
            return INVALID_ADDRESS;
        }
        // Example with the enum order ALL, SPP, SCS, HFP: SPP and HFP connected gives (1 << 1) |
        // (1 << 3) = 10. A known device with nothing connected also returns 0.
        int code = 0;
        for (Map.Entry<ServiceType, ServiceState> e : states.entrySet()) {
            if (e.getValue() == ServiceState.CONNECTED) {
                code |= 1 << e.getKey().ordinal();
            }
        }
        return code;
    }

    public CopyOnWriteArrayList<BluetoothDevice> getConnectedDevices(ServiceType type) {
        // A new list on every call. Stored addresses that toDevice rejects are skipped, and type
        // ALL uses the any-link rule of getServiceState.
        CopyOnWriteArrayList<BluetoothDevice> list = new CopyOnWriteArrayList<>();
        for (String address : mServiceStates.keySet()) {
            BluetoothDevice device = toDevice(address);
            if (device != null && isConnected(device, type)) {
                list.add(device);
            }
        }
        return list;
    }

    public void updateConnectionStep(BluetoothDevice device, ConnectionStep step) {
        if (device == null) {
            return;
        }
        AutoConnectSet set = getOrCreateSet(device.getAddress());
        // Creates the device's set if needed and stores the step's number, e.g. FIND_PEER_COMPLETE
        // is stored as 4.
        set.setCurrentStatus(step.ordinal());
    }

    public void updateCheckPassed(BluetoothDevice device, int value) {
        if (device != null) {
            getOrCreateSet(device.getAddress()).setCheckPassed(value);
        }
    }

    // ---- auto-connect sets ----

    private AutoConnectSet getOrCreateSet(String address) {
        // Get-or-create is done under the map's lock, so concurrent callers share one set per
        // address.
        synchronized (mACDeviceSets) {
            AutoConnectSet set = mACDeviceSets.get(address);
            if (set == null) {
                set = new AutoConnectSet();
                mACDeviceSets.put(address, set);
            }
            return set;
        }
    }

    public AutoConnectSet getACDeviceSet(String address) {
        return address == null ? null : mACDeviceSets.get(address);
    }

    public boolean isContainDeviceSet(String address) {
        return address != null && mACDeviceSets.containsKey(address);
    }

    public void initDeviceSetForAC(String address) {
        if (address != null) {
            // Always replaces any existing set with a fresh one; putDeviceMacForACDeviceSet keeps
            // an existing set instead.
            mACDeviceSets.put(address, new AutoConnectSet());
        }
    }

    public void putDeviceMacForACDeviceSet(String address) {
        if (address != null) {
            getOrCreateSet(address);
        }
    }

    public void updateACdeviceSet(String address, AutoConnectSet set) {
        if (address != null && set != null) {
            mACDeviceSets.put(address, set);
        }
    }

    public void removeACDeviceSet(String address) {
        if (address != null) {
            mACDeviceSets.remove(address);
        }
    }

    public String getACmodeDeviceAddress() {
        // Returns the first set found with the auto-connection flag. ConcurrentHashMap has no
        // fixed iteration order, so with several flagged devices the one returned is not fixed.
        for (Map.Entry<String, AutoConnectSet> e : mACDeviceSets.entrySet()) {
            if (e.getValue().getAutoConnectionFlag()) {
                return e.getKey();
            }
        }
        return null;
    }

    // ---- recovery ----

    public int getSppRecoveryTryCnt(String address) {
        Integer n = address == null ? null : mSppRecoveryTryCnt.get(address);
        // A device with no count yet reads as 0.
        return n != null ? n : 0;
    }

    public void increaseSppRecoveryTryCnt(String address) {
        if (address != null) {
            // The first call for an address stores 1.
            mSppRecoveryTryCnt.put(address, getSppRecoveryTryCnt(address) + 1);
        }
    }

    public void initSppRecoveryState(String address) {
        if (address != null) {
            mSppRecoveryTryCnt.put(address, 0);
        }
    }

    public int getScsRecoveryTryCnt(String address) {
        Integer n = address == null ? null : mScsRecoveryTryCnt.get(address);
        return n != null ? n : 0;
    }

    public void increaseScsRecoveryTryCnt(String address) {
        if (address != null) {
            mScsRecoveryTryCnt.put(address, getScsRecoveryTryCnt(address) + 1);
        }
    }

    public void initScsRecoveryTryCnt(String address) {
        if (address != null) {
            mScsRecoveryTryCnt.put(address, 0);
        }
    }

    public boolean isMaxRecovertTryCnt(String address, ServiceType type) {
        // SCS uses its own counter; every other type uses the SPP counter. Example: after 3 SPP
        // increases, this returns true for SPP, and also for HFP.
        int count = type == ServiceType.SCS ? getScsRecoveryTryCnt(address) : getSppRecoveryTryCnt(address);
        return count >= MAX_RECOVERY_TRY_COUNT;
    }

    public boolean getContinuingSPPRetry() {
        return mContinuingSPPRetry;
    }

    public void setContinuingSPPRetry(boolean continuing) {
        mContinuingSPPRetry = continuing;
    }

    // ---- data exchange ----

    public boolean isFeatureExchangeItemValid(String address) {
        Boolean valid = address == null ? null : mFeatureExchangeValid.get(address);
        // A missing entry reads as false, the same as a stored false.
        return valid != null && valid;
    }

    public void setFeatureExchangeItemValid(String address, boolean valid) {
        if (address != null) {
            mFeatureExchangeValid.put(address, valid);
        }
    }

    public boolean removeFeatureExchangeItem(String address) {
        // True only when an entry existed, whatever its value.
        return address != null && mFeatureExchangeValid.remove(address) != null;
    }

    public boolean isFindPeerComplete(String address) {
        Boolean done = address == null ? null : mFindPeerComplete.get(address);
        return done != null && done;
    }

    public void setFindPeerComplete(String address, boolean complete) {
        if (address != null) {
            mFindPeerComplete.put(address, complete);
        }
    }

    // ---- device properties ----

    public void setDeviceType(BluetoothDevice device) {
        if (device != null) {
            // Stores the type reported at the time of the call; later changes are seen only after
            // another call.
            mDeviceTypes.put(device.getAddress(), device.getType());
        }
    }

    /**
     * Records the services the device offers (BluetoothUtil.addSupportableServices, by its name;
     * HFP only when its class says it has audio).
     */
    public void setServiceDiscovery(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // A SecurityException leaves the class null, so audio is false and HFP is not recorded.
        BluetoothClass btClass = null;
        try {
            btClass = device.getBluetoothClass();
        } catch (SecurityException e) {
            DLog.w_service(TAG, "setServiceDiscovery " + e);
        }
        boolean audio = btClass != null && btClass.hasService(BluetoothClass.Service.AUDIO);
        String[] names = BluetoothUtil.addSupportableServices(device, audio);
        // Replaces any earlier result for this address.
        mSupportableServices.put(device.getAddress(), new ArrayList<>(java.util.Arrays.asList(names)));
    }

    /** The services found by setServiceDiscovery; SPP alone until then. */
    public ArrayList<String> getSupportableServices(String address) {
        // Returns the stored list itself, not a copy, so a caller that changes it changes what
        // later calls see. The SPP-only default is a new list each time.
        ArrayList<String> services = address == null ? null : mSupportableServices.get(address);
        if (services == null) {
            services = new ArrayList<>();
            services.add(ServiceType.SPP.name());
        }
        return services;
    }

    public boolean isHFPSupported(String address) {
        return getSupportableServices(address).contains(ServiceType.HFP.name());
    }

    public boolean isScsSupported(String address) {
        return getSupportableServices(address).contains(ServiceType.SCS.name());
    }

    /** An LE-capable device with an LE address of its own: auto connection scans for that address first. */
    public boolean isSupportLEScanAC(String address) {
        // True only when the type is LE or DUAL and the auto-connect set holds a different static
        // address. A BR/EDR-only device, or one with no recorded type, gives false.
        Integer type = address == null ? null : mDeviceTypes.get(address);
        return type != null && (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL)
                && isSeparatedLEaddrFromBR(address);
    }

    public String getWearableProfileVersion(String address) {
        // Devices with no stored version read as "1.0".
        return prefs().getString(KEY_PROFILE_VERSION + address, "1.0");
    }

    public boolean removeWearableProfileVersion(String address) {
        // Reports whether a value existed before the removal, which apply then writes in the
        // background.
        boolean had = prefs().contains(KEY_PROFILE_VERSION + address);
        prefs().edit().remove(KEY_PROFILE_VERSION + address).apply();
        return had;
    }

    public boolean isGearNotifiedRandomLeTrueFlag(String address) {
        return address != null && mGearNotifiedRandomLe.contains(address);
    }

    public boolean removeIsGearNotifiedRandomLeTrueFlag(String address) {
        // True only when the address was in the set.
        return address != null && mGearNotifiedRandomLe.remove(address);
    }

    /** The LE address kept in the device's auto-connect set, or the BR/EDR address itself. */
    public String getGearLEAddress(String address) {
        AutoConnectSet set = getACDeviceSet(address);
        String le = set != null ? set.getStaticAddress() : null;
        // Example: with no set, or a set with no static address, the BR/EDR address itself comes
        // back, and isSeparatedLEaddrFromBR is then false.
        return le != null ? le : address;
    }

    public boolean isSeparatedLEaddrFromBR(String address) {
        // Compared without regard to case, so the same address in lower and upper case does not
        // count as separate.
        return address != null && !address.equalsIgnoreCase(getGearLEAddress(address));
    }

    /** The BR/EDR device whose auto-connect set holds this LE address, or the device itself. */
    public BluetoothDevice convertBRdeviceFromLEdevice(BluetoothDevice leDevice) {
        if (leDevice == null) {
            return null;
        }
        // Scans every set; the first whose static address matches wins. If that set's key cannot
        // be turned into a device, the LE device is returned unchanged.
        for (Map.Entry<String, AutoConnectSet> e : mACDeviceSets.entrySet()) {
            if (leDevice.getAddress().equalsIgnoreCase(e.getValue().getStaticAddress())) {
                BluetoothDevice br = toDevice(e.getKey());
                return br != null ? br : leDevice;
            }
        }
        return leDevice;
    }

    public BluetoothDevice convertLEdeviceFromBRdevice(BluetoothDevice brDevice) {
        if (brDevice == null) {
            return null;
        }
        // Falls back to the BR/EDR device when the LE address cannot be turned into a device.
        BluetoothDevice le = toDevice(getGearLEAddress(brDevice.getAddress()));
        return le != null ? le : brDevice;
    }

    public boolean getAutoLockService(String address) {
        // Same answer as isConnectedDeviceAddr, read from the persisted last-connected list.
        return isConnectedDeviceAddr(address);
    }

    public boolean getGearWearingState() {
        return mGearWearingState;
    }

    public void setGearWearingState(boolean wearing) {
        mGearWearingState = wearing;
    }

    public void setConnectionScanParameter(int interval, int window) {
        mScanInterval = interval;
        mScanWindow = window;
    }

    public boolean isBREDRConnecting(BluetoothDevice device) {
        return device != null && mBREDRConnecting.contains(device.getAddress());
    }

    public void setBREDRConnectingFlag(BluetoothDevice device, boolean connecting) {
        if (device == null) {
            return;
        }
        if (connecting) {
            mBREDRConnecting.add(device.getAddress());
        } else {
            mBREDRConnecting.remove(device.getAddress());
        }
    }

    public void setBREDRConnectingFlagForAll(boolean connecting) {
        // Only false has an effect: it clears every address. Passing true changes nothing.
        if (!connecting) {
            mBREDRConnecting.clear();
        }
    }

    // ---- bonded devices ----

    public void updateBondedDevices() {
        // Cleared first, so with no adapter or a SecurityException the list stays empty. A reader
        // between clear and addAll can briefly see an empty list.
        mBondedDevices.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                mBondedDevices.addAll(bonded);
            }
        } catch (SecurityException e) {
            DLog.w_service(TAG, "updateBondedDevices " + e);
        }
    }

    public CopyOnWriteArrayList<BluetoothDevice> getBondedDevices() {
        // Refreshes only when empty, so with no bonded devices the adapter is queried on every
        // call. The shared list itself is returned, so later refreshes show up in it.
        if (mBondedDevices.isEmpty()) {
            updateBondedDevices();
        }
        return mBondedDevices;
    }

    public boolean isBonded(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        // The explicit set uses an exact match; the adapter list below compares without regard to
        // case.
        if (mAdapterBondedDevices.contains(device.getAddress())) {
            return true;
        }
        for (BluetoothDevice d : getBondedDevices()) {
            if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public void addAdapterBondedDevice(String address) {
        if (address != null) {
            mAdapterBondedDevices.add(address);
        }
    }

    public void removeAdapterBondedDevice(String address) {
        if (address != null) {
            mAdapterBondedDevices.remove(address);
        }
    }

    // ---- persisted device lists ----

    public Set<String> getUsedDeviceList() {
        return readSet(KEY_USED);
    }

    public boolean isUsedDevice(String address) {
        return address != null && readSet(KEY_USED).contains(address);
    }

    /** Returns false for a null address. */
    public boolean putUsedDeviceList(String address) {
        if (address == null) {
            return false;
        }
        // Locks the same monitor as the synchronized list methods, so read-change-write cycles on
        // the preferences do not interleave.
        synchronized (this) {
            Set<String> set = readSet(KEY_USED);
            set.add(address);
            writeSet(KEY_USED, set);
        }
        return true;
    }

    /** Drops from the used list every device that is no longer bonded. */
    public synchronized void removeUnbondedDeviceFromUsedDeviceSet() {
        // Addresses that toDevice rejects are dropped as well, since they cannot be checked as
        // bonded.
        Set<String> set = readSet(KEY_USED);
        Set<String> kept = new HashSet<>();
        for (String address : set) {
            BluetoothDevice device = toDevice(address);
            if (device != null && isBonded(device)) {
                kept.add(address);
            }
        }
        writeSet(KEY_USED, kept);
    }

    public Set<String> getLastConnectedDeviceAddr() {
        return readSet(KEY_LAST_CONNECTED);
    }

    /** Returns false for a null address. */
    public synchronized boolean putLastConnectedDeviceAddr(String address) {
        if (address == null) {
            return false;
        }
        Set<String> set = readSet(KEY_LAST_CONNECTED);
        set.add(address);
        writeSet(KEY_LAST_CONNECTED, set);
        return true;
    }

    /** Returns false when the address was not in the list. */
    public synchronized boolean removeLastConnectedDeviceAddr(String address) {
        Set<String> set = readSet(KEY_LAST_CONNECTED);
        // A null address is not in the set, so this returns false without writing.
        if (set.remove(address)) {
            writeSet(KEY_LAST_CONNECTED, set);
            return true;
        }
        return false;
    }

    public Set<String> getRequestedDeviceList() {
        return readSet(KEY_REQUESTED);
    }

    public boolean isRequestedDeviceList(String address) {
        return address != null && readSet(KEY_REQUESTED).contains(address);
    }

    /** Returns false when the address was already requested. */
    public synchronized boolean putRequestedDeviceList(String address) {
        if (address == null) {
            return false;
        }
        Set<String> set = readSet(KEY_REQUESTED);
        // The set is written back even when the address was already present.
        boolean added = set.add(address);
        writeSet(KEY_REQUESTED, set);
        return added;
    }

    public boolean isScsPreference(String address) {
        // Defaults to false for a device with no stored preference.
        return prefs().getBoolean(KEY_SCS_PREFERENCE + address, false);
    }

    public boolean setScsPreference(BluetoothDevice device, boolean enable) {
        if (device == null) {
            return false;
        }
        // apply writes in the background, so true means the value was set in memory.
        prefs().edit().putBoolean(KEY_SCS_PREFERENCE + device.getAddress(), enable).apply();
        return true;
    }

    public String getManualConnectionAddr() {
        return mManualConnectionAddr;
    }

    public void setManualConnectionAddr(String address) {
        mManualConnectionAddr = address;
    }

    public void showState() {
        for (Map.Entry<String, Map<ServiceType, ServiceState>> e : mServiceStates.entrySet()) {
            DLog.d_service(TAG, "showState " + e.getKey() + " " + e.getValue());
        }
    }

    private static BluetoothDevice toDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only "XX:XX:XX:XX:XX:XX" with upper-case hex, so a
        // lower-case stored address yields null and is skipped by callers.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }
}
