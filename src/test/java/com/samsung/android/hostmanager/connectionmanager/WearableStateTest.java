/*
 * Checks WearableState, the singleton record of link states for each Bluetooth device and service
 * type. The ALL type reads as connected when one link is connected, while the other types keep
 * their own states. SPP recovery attempts count up to MAX_RECOVERY_TRY_COUNT and reset to 0. The
 * list of last-connected addresses accepts an address and refuses to remove it a second time.
 */
package com.samsung.android.hostmanager.connectionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.samsung.android.hostmanager.connectionmanager.Event.ServiceState;
import com.samsung.android.hostmanager.connectionmanager.Event.ServiceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection manager's record of the links: per-link states, ALL, recovery limits, kept lists. */
@RunWith(RobolectricTestRunner.class)
public class WearableStateTest {

    /**
     * getInstance returns the shared state object that all three tests use.
     */
    private final WearableState state = WearableState.getInstance(RuntimeEnvironment.getApplication());
    /**
     * A remote device made from a fixed address; the tests use only its address and state entries.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");

    @Test
    public void allIsConnectedWhileAnyLinkIsAndStatesAreKeptPerLink() {
        // Sets every link to DISCONNECTED first, so ALL starts with no connected link.
        state.setConnectedState(device, ServiceType.ALL, ServiceState.DISCONNECTED);
        assertFalse(state.isConnected(device, ServiceType.ALL));

        state.setConnectedState(device, ServiceType.SCS, ServiceState.CONNECTED);
        // One connected SCS link is enough for ALL to read as connected.
        assertTrue(state.isConnected(device, ServiceType.ALL));
        // Connecting SCS leaves SPP in its own disconnected state.
        assertTrue(state.isDisconnected(device, ServiceType.SPP));
        assertTrue(state.getConnectedDevices(ServiceType.SCS).contains(device));
    }

    @Test
    public void recoveryStopsAtTheLimitUntilReset() {
        String address = device.getAddress();
        state.initSppRecoveryState(address);
        // With a limit of N, the check is false before each of the N increments and first becomes
        // true after the N-th; for N = 3 it is false at counts 0, 1 and 2 and true at 3.
        for (int i = 0; i < WearableState.MAX_RECOVERY_TRY_COUNT; i++) {
            assertFalse(state.isMaxRecovertTryCnt(address, ServiceType.SPP));
            state.increaseSppRecoveryTryCnt(address);
        }
        assertTrue(state.isMaxRecovertTryCnt(address, ServiceType.SPP));
        // The limit counts only SPP attempts, so SCS has not reached it.
        assertFalse(state.isMaxRecovertTryCnt(address, ServiceType.SCS));
        state.initSppRecoveryState(address);
        // Calling init again puts the count back to 0, so recovery can start over.
        assertEquals(0, state.getSppRecoveryTryCnt(address));
    }

    @Test
    public void lastConnectedListSurvivesAndRefusesUnknownRemoval() {
        String address = device.getAddress();
        // Adding the address succeeds, after which it appears both in the kept list and as a
        // connected address.
        assertTrue(state.putLastConnectedDeviceAddr(address));
        assertTrue(state.getLastConnectedDeviceAddr().contains(address));
        assertTrue(state.isConnectedDeviceAddr(address));
        assertTrue(state.removeLastConnectedDeviceAddr(address));
        // The address was already removed, so a second removal returns false.
        assertFalse(state.removeLastConnectedDeviceAddr(address));
    }
}
