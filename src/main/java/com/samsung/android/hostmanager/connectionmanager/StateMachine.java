/*
 * Decides whether a command may run for one service type, based on that service's current state in
 * WearableState. PAN always allows. A supplement service is blocked when SPP is disconnected, with
 * an exception for some commands. Other services go through a state table in which CONNECTING and
 * DISCONNECTING are read again after a 2-second wait, once for non-SCS callers and never for SCS.
 * The last state read is kept in mCurrentServiceState.
 */
package com.samsung.android.hostmanager.connectionmanager;

import android.bluetooth.BluetoothDevice;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;

/**
 * StateMachie checks the validation of request with current service state.
 */

public class StateMachine {
    private static String TAG = "StateMachine";

    protected WearableState mWearableState = null;
    private ConnectionManager mManager = null;

    private Event.ServiceType mService = null;
    private Event.ServiceState mCurrentServiceState = null;
    private Object mWaitLock = new Object();

    StateMachine(ConnectionManager cm, Event.ServiceType service) {
        mManager = cm;
        mWearableState = WearableState.getInstance(mManager.getApplicationContext());
        mService = service;
        mCurrentServiceState = Event.ServiceState.UNKNOWN;
    }

    /**
     * Synchronized, so a 2-second wait on the retry path blocks other checks on this instance.
     */
    public synchronized boolean checkIsAvailableCommand(BluetoothDevice device, int command, boolean scs_check, boolean isSupplement) {

        boolean result = true;

        if (mService.name().equals(Event.ServiceType.PAN.name())) {
            DLog.d_service(TAG, "checkIsAvailableCommand, service type is PAN!!");

        } else if (isSupplement == true) {

            mCurrentServiceState = mWearableState.getServiceState(device, mService);
            Event.ServiceState sppServiceState = mWearableState.getServiceState(device, Event.ServiceType.SPP);
            DLog.d_service(TAG, "checkIsAvailableCommand, service type is supplement. ServiceType.SPP sppServiceState is  : " + sppServiceState);
            // Checking sppservice state to block the usage of supplement. If it is disconnected block the request

            if (Event.ServiceState.DISCONNECTED == sppServiceState) {
                // With SPP disconnected, a request passes only when this service is not
                // disconnected and the command is not 21; e.g. service CONNECTED with command 22
                // passes, while command 21 or a DISCONNECTED service is refused.
                if(Event.ServiceState.DISCONNECTED != mCurrentServiceState && command != 21) {
	                DLog.d_service(TAG, "Permit disconnect even though ServiceType.SPP is disconnected");
	            } else {
	                result = false;
	            }
            }


        } else if (scs_check == false) {
            DLog.d_service(TAG, "checkIsAvailableCommand, service type is not SCS. retry Count is 1!!");
            result = checkIsAvailableCommand(device, command, 1);

        } else {
            DLog.d_service(TAG, "checkIsAvailableCommand, service type is SCS. retry Count is 0!");
            result = checkIsAvailableCommand(device, command, 0);
        }

        return result;
    }

    /**
     * Commands not listed under CONNECTED or DISCONNECTED keep ret false and are refused; e.g.
     * state CONNECTED with command 21 gives false, and with 36 gives true.
     */
    private boolean checkIsAvailableCommand(BluetoothDevice device, int command, int re_cnt) {

        mCurrentServiceState = mWearableState.getServiceState(device, mService);
        DLog.v_service(TAG, "checkIsAvailableCommand state : " + mCurrentServiceState.name() + " command : " + command);
        boolean ret = false;

        switch (mCurrentServiceState) {
            case CONNECTED:
                switch (command) {
                    case 21:
                    case 25:
                        ret = false;
                        break;
                    case 22:
                    case 32:
                        ret = true;
                        break;
                    case 36:
                        ret = true;
                        break;
                }
                break;

            case DISCONNECTED:
                switch (command) {
                    case 21:
                    case 25:
                        ret = true;
                        break;
                    case 22:
                    case 32:
                        ret = false;
                        break;
                    case 36:
                        ret = true;
                        break;
                }
                break;

            case DISCONNECTING:
            case CONNECTING:
                // With re_cnt 1, a CONNECTING state waits 2 seconds and reads the state again with
                // re_cnt 0; if the state is still changing, the command is allowed.
                if (re_cnt > 0) {
                    DLog.d_service(TAG, "checkIsAvailableCommand retry after 2sec..");
                    waitForResult(2 * 1000);
                    ret = checkIsAvailableCommand(device, command, re_cnt - 1);
                } else {
                    ret = true;
                }
                break;

            case UNKNOWN:
                ret = true;
                break;
        }

        DLog.d_service(TAG, "command available is " + ret);
        return ret;
    }

    /**
     * Returns after the timeout, after a notify on mWaitLock, or after an interrupt, which is
     * logged and swallowed.
     */
    private void waitForResult(int millisecond) {
        synchronized (mWaitLock) {
            try {
                mWaitLock.wait(millisecond);
            } catch (InterruptedException e) {
                DLog.w_service(TAG, "Catched * " + e.getMessage());
            }
        }
    }


}
