/*
 * Commands 17 (start scan) and 18 (stop scan) arrive through requestMessage, and the worker runs
 * them on ConnectionManager.excutor. Scan events reach onReceivedEvent because the constructor
 * registers with the EventHandler under "DISCOVERYCONTROLLER". The executor tasks and the event
 * callbacks share mTargetAddress, mIsRequestedFromGM and mCancelledScanFinishPending. Each start
 * request records the target, cancels any running scan, registers the discovery receiver and then
 * starts discovery.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.hostmanager.connectionmanager.helper.DeviceConverter;
import com.samsung.android.hostmanager.connectionmanager.iface.CVMessage;
import com.samsung.android.hostmanager.connectionmanager.util.DLog;

/**
 * Scans for a single target device on request. It reports that device with command 21, either when
 * the device is found or when the scan ends. A request without a device scans for all devices and
 * publishes each found device (event 529) and the end of the scan (event 530) to the subscribers.
 */
public class DiscoveryController extends ControlMessageHandler implements ControlCallback {

    private static String TAG = DiscoveryController.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Null means the current scan has no target, and found devices are published to subscribers
     * instead.
     */
    private String mTargetAddress = null;
    /**
     * True from the moment this controller starts discovery until the target is found or the scan
     * ends. While it is false, events 529 and 530 are ignored.
     */
    private boolean mIsRequestedFromGM = false;
    /** Set when requestStartScan cancelled a running scan, whose finish event is still to come. */
    private boolean mCancelledScanFinishPending = false;

    private EventHandler mEventHandler = null;

    public DiscoveryController(ConnectionManager cmgr) {
        super(cmgr);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mEventHandler = getConnectionManager().getEventHandler();
        mEventHandler.registerCallback(this, "DISCOVERYCONTROLLER");
    }

    /**
     * Cancels discovery only if this controller started it and it is still running.
     */
    public void terminate() {
        if (mIsRequestedFromGM) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
                mIsRequestedFromGM = false;
            }
        }
    }

    @Override
    protected Worker createWorker() {
        return new DiscoveryControlWorker();
    }

    @Override
    public void onReceivedEvent(int eventType, Bundle bundle, Intent intent) {

        switch (eventType) {
        case 529: // device found during scan
            handleDeviceAdded(intent);
            break;
        case 530: // scan finished
            handleScanFinished();
            break;
        default:
            DLog.w_service(TAG, "onReceivedEvent: Invalid event! Should NOT enter here.");
            break;
        }
    }

    private void handleDeviceAdded(Intent intent) {

        if (mIsRequestedFromGM) {
            DLog.d_service(TAG, "handleDeviceAdded - mIsRequestedFromGM is true");

            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                DLog.w_service(TAG, "handleDeviceAdded: added device was null");
                return;
            }
            // A device other than the target is ignored, and the scan keeps running.
            if (mTargetAddress != null) {
                if (!mTargetAddress.equals(device.getAddress())) {
                    return;
                }
            } else {
                // A scan without a target (startScan) reports every found device to the subscribers.
                Bundle found = new Bundle();
                found.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", DeviceConverter.convertToItemBundle(device));
                notify2Subscriber(529, found);
                return;
            }

            DLog.k_service(TAG, "handleDeviceAdded: Update COD success - " + mTargetAddress);

            // The flag is cleared right after cancelling, so the finish event caused by this
            // cancel is ignored in handleScanFinished. Command 21 is therefore sent only once for
            // this scan.
            mBluetoothAdapter.cancelDiscovery();
            mIsRequestedFromGM = false;
            mTargetAddress = null;

            Bundle bundle = new Bundle();
            Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
            bundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

            getConnectionManager().requestCommand(21, bundle);

            // Once the target has been reported, the receiver is released so no further events of
            // this scan arrive.
            mEventHandler.unregisterDiscoveryReceiver();
        }
    }

    private void handleScanFinished() {

        if (mIsRequestedFromGM) {
            // A finish event that arrives while a new scan is running belongs to the cancelled scan.
            if (mCancelledScanFinishPending && mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                mCancelledScanFinishPending = false;
                DLog.d_service(TAG, "handleScanFinished: discovery still running, event ignored");
                return;
            }
            mIsRequestedFromGM = false;
            mEventHandler.unregisterDiscoveryReceiver();

            if (mTargetAddress == null) {
                DLog.w_service(TAG, "handleScanFinished: no target, scan finished is reported");
                notify2Subscriber(530, new Bundle());
                return;
            }

            // getRemoteDevice builds a device object from the address alone, so the target is
            // still reported even if it was never seen.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mTargetAddress);
            if (device == null) {
                DLog.w_service(TAG, "handleScanFinished: added device was null");
                return;
            }

            // The target is cleared so a later scan without a device does not inherit it.
            mTargetAddress = null;

            Bundle resBundle = new Bundle();
            Bundle deviceBundle = DeviceConverter.convertToItemBundle(device);
            resBundle.putParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE", deviceBundle);

            getConnectionManager().requestCommand(21, resBundle);
        }
    }

    private void notify2Subscriber(int eventType, Bundle b) {
        DLog.d_service(TAG, "Notify2Subscriber for service connection event...");
        getConnectionManager().publishEvent(eventType, b);
    }

    private class DiscoveryControlWorker extends Worker {

        @Override
        public void work(CVMessage cvm) {

            final CVMessage message = cvm;
            // The command runs on the shared executor, so the synchronous dispatch in
            // requestMessage returns without waiting for Bluetooth calls.
            ConnectionManager.excutor.execute(new Runnable() {
                @Override
                public void run() {
                    switch (message.getCmdID()) {
                    case 17: // start scan
                        requestStartScan();
                        break;
                    case 18: // stop scan
                        requestStopScan();
                        break;
                    default:
                        break;
                    }

                }

                private void requestStartScan() {
                    // The request's bundle must be non-null. A missing device entry is allowed and
                    // means a scan for all devices.
                    Bundle b = (Bundle) message.getBundle().getParcelable("BUNDLE_CMKEY_BUNDLE_WEARABLEDEVICE");

                    BluetoothDevice device = DeviceConverter.convertToBluetoothDevice(b);
                    if (device == null) {
                        DLog.d_service(TAG, "requestStartScan() - no device requested: found devices go to the subscribers");
                    }

                    mTargetAddress = device != null ? device.getAddress() : null;

                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        DLog.d_service(TAG, "requestStartScan() - mBluetoothAdapter is not available");
                        return;
                    }

                    // Remembers whether a scan was already running, because its finish event will
                    // arrive after the new scan has started.
                    mCancelledScanFinishPending = mBluetoothAdapter.isDiscovering();
                    if (mCancelledScanFinishPending) {
                        mBluetoothAdapter.cancelDiscovery();
                    }

                    if (mEventHandler == null) {
                        DLog.d_service(TAG, "requestStartScan() - mEventHandler is null");
                        return;
                    }
                    DLog.d_service(TAG, "requestStartScan() - registerDiscoveryReceiver ");
                    // The receiver is registered before discovery starts, and the flag is set
                    // before startDiscovery, so the first events of the new scan are not lost or
                    // ignored.
                    mEventHandler.registerDiscoveryReceiver();

                    DLog.d_service(TAG, "requestStartScan() - startDiscovery ");
                    mIsRequestedFromGM = true;
                    mBluetoothAdapter.startDiscovery();
                }

                private void requestStopScan() {
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        DLog.d_service(TAG, "requestStopScan() - mBluetoothAdapter is not available");
                        return;
                    }

                    DLog.d_service(TAG, "requestStopScan() - cancelDiscovery ");
                    // The flag stays set, so the finish event that follows still goes through
                    // handleScanFinished. It reports the target with command 21, or publishes 530
                    // when there is no target.
                    mBluetoothAdapter.cancelDiscovery();
                }
            });

        }
    }
}
