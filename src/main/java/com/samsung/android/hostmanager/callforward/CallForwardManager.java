/*
 * Turns a call-forwarding request for one device and SIM slot into one of several mechanisms,
 * chosen from the carrier-specific CallForwardSetup: a supplementary-service request or a USSD
 * string sent through a bound remote call-provider service, a dialled forwarding code (ARS), or a
 * broadcast to an external forwarding app. Remote requests are wrapped in a Runnable and parked in
 * mActionRunnable until the service connection supplies mIRemoteService. The shared callBack stub
 * then receives the result bundle, reports it to the ICallForwardListener and unbinds. activateCF
 * is set by startsetCallForwarding before any request is queued, and the callback reads it later
 * to tell enable results from disable results. The static helpers wrap TelephonyManager queries
 * for SIM presence, call state, roaming, phone type and line number.
 */
package com.samsung.android.hostmanager.callforward;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.accessory.callprovider.ICallForwardingCallbackInterface;
import com.samsung.accessory.callprovider.ICallForwardingInterface;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.broadcast.BroadcastHelper;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.util.HashMap;

import junit.framework.Assert;

/**
 * Provide CF related APIs
 * 
 */

public class CallForwardManager {
    /**
     * Bundle key for the number or USSD reply in callback results, and the key holding the result
     * type, which is compared with the MESSAGE_* constants below.
     */
    private static final String EXTRA_PHONENUMBER = "phone_number";
    private static final String TYPE_INPUT = "Type";

    private static final String TAG = CallForwardManager.class.getSimpleName();
    /**
     * Set only in onServiceConnected and cleared on disconnect or unbind; a non-null value means a
     * queued action can run at once.
     */
    private ICallForwardingInterface mIRemoteService = null;

    private static final String CALLPROVIDER_CF_SERVICE = "com.samsung.accessory.callprovider.cf_setting";
    private final Context mContext;
    /**
     * Holds at most one pending remote call; a second performAction before the service connects
     * replaces the first Runnable, so only the latest request is sent.
     */
    private Runnable mActionRunnable;

    /**
     * Result types read from the callback bundle's "Type" entry; each picks a branch in
     * callBack.result.
     */
    private static final int MESSAGE_GET_CALLFORWARDING = 0;
    private static final int MESSAGE_SET_CALLFORWARDING = 1;
    private static final int MESSAGE_TIMEOUT_GET = 2;
    private static final int MESSAGE_TIMEOUT_SET = 3;
    private static final int MESSAGE_SET_CALLFORWARDING_USSD = 4;

    private static final int MESSAGE_TIMEOUT_SET_USSD = 5;
    /**
     * True when the requested number is non-empty, i.e. an enable request; callback branches and
     * error reports use it, so it must be set before the request is queued.
     */
    private boolean activateCF = false;

    private String deviceID;
    private final ICallForwardListener mListener;

    /**
     * Selects the SIM slot; its value() is passed to the remote service, the dial intent and the
     * multi-SIM telephony helpers.
     */
    private final MultiSimCallForwardManager.SimState simstate;

    /**
     * Forwarding codes used on non-matching devices when no CallForwardSetup exists; the NUMBER
     * placeholder is replaced by the target number before dialling.
     */
    private static final String NO_SAMSUNG_CALLFWD_ENABLE = "**21*NUMBER#";
    private static final String NO_SAMSUNG_CALLFWD_DISABLE = "##21#";
    private static final String TEST_TAG = "CF_TYPE";
    /**
     * Carrier configuration; null selects the fallback paths in both startsetCallForwarding and
     * startgetCallForwarding.
     */
    private final CallForwardSetup mCallForwardingSetup;
    private static final String INTENT_FAILED_TSHARE_ACTION = "UHM.ACTION_SHOW_FAILED_TSHARE_NOTIFICATION";
    /**
     * Static and bound to the main looper, so a Runnable posted here runs on the main thread and
     * is not tied to the lifetime of this instance.
     */
    public static Handler mTshareHandler = new Handler(Looper.getMainLooper());

    public CallForwardManager(Context context, String device, ICallForwardListener listener, CallForwardSetup callForwardingSetup,
            MultiSimCallForwardManager.SimState simstate) {
        mContext = context;
        deviceID = device;
        mListener = listener;
        this.simstate = simstate;
        mCallForwardingSetup = callForwardingSetup;
        Log.d(TAG, "CallForwardManager :: simstate [" + simstate + "]");
    }

    /**
     * An empty or null phone means disable. Multi-SIM checks run first and may end early;
     * otherwise cfType picks USSD, SS or ARS, and a null setup falls back to SS on matching
     * devices or to dialling the fixed codes elsewhere. SS and USSD report asynchronously through
     * callBack, while ARS reports success as soon as the dial intent starts.
     */
    public void startsetCallForwarding(String phone) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwarding", phone);
        activateCF = !TextUtils.isEmpty(phone);

        if (mCallForwardingSetup != null) {
            Log.d(TAG, "startsetCallForwarding for:" + mCallForwardingSetup);
            if (mCallForwardingSetup.getCfSupport()) {
                // A configured primary number other than "none" takes precedence, is sent
                // unchanged as a USSD string, and ignores the phone argument.
                if (StatusUtils.isMultiSimChecked(mContext, deviceID)) {
                    String primaryNumber = mCallForwardingSetup.getPrimaryNum();

                    if (TextUtils.isEmpty(primaryNumber) == false && primaryNumber.equals("none") == false) {
                        Log.d(TAG, "startsetCallForwarding, DO Special case for Primary Number feature [" + primaryNumber + "]");
                        // ussd case executing for setPrimary
                        startsetCallForwardingNumberViaUSSD(primaryNumber);
                        return;
                    } else if (isSKTCarrier() && "4".equalsIgnoreCase(mCallForwardingSetup.getMultiSimCategory())) {
                        Log.d(TAG, "startsetCallForwarding, T Share case");
                        // This path only broadcasts and starts a timeout; no remote service is
                        // bound and callBack is not involved.
                        startsetCallForwardingTShare(phone);
                        return;
                    }
                }

                // cfType is compared case-sensitively, so any other spelling reaches the final
                // else, which only logs.
                String cfType = mCallForwardingSetup.getCfType();
                Log.d(TAG, "startsetCallForwarding, callForwardingSetup.getCfType() = " + cfType);

                if ("USSD".equals(cfType)) {
                    Log.d(TAG, "startsetCallForwarding, current HostDevice supports USSD type");
                    Log.d(TEST_TAG, "USSD type");

                    if (activateCF) {
                        // Enable USSD type CF
                        final String fwdNum = mCallForwardingSetup.getFwdNum();
                        Log.d(TAG, "startsetCallForwarding, type is USSD and callForwardingSetup.getFwdNum() = " + fwdNum);
                        // For example a template "**21*NUMBER#" with phone "5550100" sends
                        // "**21*5550100#".
                        startsetCallForwardingNumberViaUSSD(fwdNum.replace("NUMBER", phone));
                    } else {
                        // Disable USSD type CF
                        final String disableNum = mCallForwardingSetup.getDisableNum();
                        Log.d(TAG, "startsetCallForwarding, type is USSD and callForwardingSetup.getDisableNum() = " + disableNum);
                        startsetCallForwardingNumberViaUSSD(disableNum);
                    }
                } else if ("SS".equals(cfType)) {
                    Log.d(TAG, "startsetCallForwarding, current HostDevice supports SS type");
                    Log.d(TEST_TAG, "SS type");

                    String carrierReq = mCallForwardingSetup.getCarrierReq();
                    Log.d(TAG, "startsetCallForwarding, current HostDevice callForwardingSetup.getCarrierReq() = " + carrierReq);

                    // A carrierReq such as "conditional_busy" maps to reason 101; a value absent
                    // from the map, including null, uses the reason-less remote call.
                    if (CF_REASON_MAP.containsKey(carrierReq)) {
                        startsetCallForwardingNumberWithReason(phone, CF_REASON_MAP.get(carrierReq));
                    } else {
                        startsetCallForwardingNumber(phone);
                    }

                } else if ("ARS".equals(cfType)) {
                    Log.d(TAG, "startsetCallForwarding, current HostDevice supports ARS type");
                    Log.d(TEST_TAG, "ARS type");
                    // Dialling a code needs an idle line on the chosen slot; otherwise the
                    // listener gets error code 4 and nothing is dialled.
                    if (isIdleCallStateBySimID() == false) {
                        // Let Application know that its state is ringing
                        Log.d(TAG, "startsetCallForwarding, call is in RINGING state");
                        mListener.onSetCallForwardError(deviceID, activateCF, 4);
                    } else {
                        Log.d(TAG, "startsetCallForwarding, call is in Idle state");

                        // set ARS type
                        boolean dialled;
                        if (activateCF) {
                            final String fwdNum = mCallForwardingSetup.getFwdNum();
                            String number = phone;
                            // Only numbers starting with "+" are normalized, and only when not
                            // roaming; while roaming the international form is dialled unchanged.
                            if (!isNetworkRoamingBySimID() && number.startsWith("+")) {
                                number = TelephonyHelper.normalizeNumber(mContext, phone);
                                CommonUtils.printPhoneNumber(TAG, "FIELD_CF_TYPE_ARS not roaming -> normalized number - xxxxxxx", number);
                            }
                            Log.d(TAG, "startsetCallForwarding, type is ARS and callForwardingSetup.getFwdNum() = " + fwdNum);
                            // '#' is replaced with Uri.encode("#"), i.e. "%23", before
                            // substitution so the tel: URI does not treat it as a fragment;
                            // "**21*NUMBER#" with "5550100" becomes "**21*5550100%23". Only the
                            // template's '#' characters are encoded, because the number is
                            // inserted afterwards.
                            dialled = setARSType(fwdNum.replaceAll("#", Uri.encode("#")).replace("NUMBER", number));
                        } else {
                            final String disableNum = mCallForwardingSetup.getDisableNum();
                            Log.d(TAG, "startsetCallForwarding, type is ARS and callForwardingSetup.getDisableNum() = " + disableNum);
                            dialled = setARSType(disableNum.replaceAll("#", Uri.encode("#")));
                        }
                        // success responce back, once the forwarding code is being dialled
                        if (dialled) {
                            // Success here means only that the dial activity was started; a false
                            // return has already been reported as an error by setARSType.
                            mListener.onSetCallForwardSuccess(deviceID, phone, activateCF, new int[] { 0 });
                        }
                    }
                } else {
                    Log.e(TAG, "startsetCallForwarding, Abnormal type of CF = " + cfType);
                }

            } else {
                Log.e(TAG, "startsetCallForwarding, Call Fowarding is disabled for current Carrier");
            }
        } else {
            if (CommonUtils.isSamsungDevice()) {
                Log.e(TAG, "startsetCallForwarding, CallForwardSetup is NULL, set SS type callforwarding");
                // Without a setup, matching devices always use the unconditional reason (100)
                // through the remote service.
                startsetCallForwardingNumberWithReason(phone, CALLPROVIDER_CF_REASON_UNCONDITIONAL);
            } else {
                Log.d(TAG, "Phone is not samsung devices. startsetCallForwarding, current HostDevice supports ARS type");
                Log.d(TEST_TAG, "ARS type");
                if (isIdleCallStateBySimID() == false) {
                    // Let Application know that its state is ringing
                    Log.d(TAG, "startsetCallForwarding, call is in RINGING state");
                    mListener.onSetCallForwardError(deviceID, activateCF, 4);
                } else {
                    Log.d(TAG, "startsetCallForwarding, call is in Idle state");

                    // set ARS type
                    boolean dialled;
                    if (activateCF) {
                        // Same ARS flow as above, but with the fixed enable and disable codes
                        // instead of values from the setup.
                        final String fwdNum = NO_SAMSUNG_CALLFWD_ENABLE;
                        String number = phone;
                        if (!isNetworkRoamingBySimID() && number.startsWith("+")) {
                            number = TelephonyHelper.normalizeNumber(mContext, phone);
                            CommonUtils.printPhoneNumber(TAG, "FIELD_CF_TYPE_ARS not roaming -> normalized number - xxxxxxx", number);
                        }
                        Log.d(TAG, "startsetCallForwarding, type is ARS and callForwardingSetup.getFwdNum() = " + fwdNum);
                        dialled = setARSType(fwdNum.replaceAll("#", Uri.encode("#")).replace("NUMBER", number));
                    } else {
                        final String disableNum = NO_SAMSUNG_CALLFWD_DISABLE;
                        Log.d(TAG, "startsetCallForwarding, type is ARS and callForwardingSetup.getDisableNum() = " + disableNum);
                        dialled = setARSType(disableNum.replaceAll("#", Uri.encode("#")));
                    }
                    // success responce back, once the forwarding code is being dialled
                    if (dialled) {
                        mListener.onSetCallForwardSuccess(deviceID, phone, activateCF, new int[] { 0 });
                    }
                }
            }
        }
        Log.d(TAG, "startsetCallForwarding, ends");
    }

    /**
     * Reading the current forwarding number is only possible through the remote service. ARS, USSD
     * and the non-matching fallback answer with an immediate error, and when getCfSupport() is
     * false nothing is requested and the listener is not called.
     */
    public void startgetCallForwarding() {

        if (mCallForwardingSetup == null) {
            if (CommonUtils.isSamsungDevice()) {
                Log.e(TAG, "startgetCallForwarding() - CallForwardSetup is NULL, set SS type callforwarding");
                startgetCallForwardingNumberWithReason(CALLPROVIDER_CF_REASON_UNCONDITIONAL);
            } else {
                Log.e(TAG, "startgetCallForwarding() - does not support GET phone number for ARS");
                // just response error
                mListener.onGetCallForwardError(deviceID);
            }
        } else {
            Log.d(TAG, "startgetCallForwarding() - mCallForwardingSetup : "
            		+ mCallForwardingSetup);

            if (mCallForwardingSetup.getCfSupport()) {

                final String cfType = mCallForwardingSetup.getCfType();
                Log.d(TAG, "startgetCallForwarding() - cfType : " + cfType);

                // Neither a dialled code nor a USSD string returns the forwarded number, so these
                // types cannot be queried.
                if ("ARS".equals(cfType) || "USSD".equals(cfType)) {
                    Log.e(TAG, "startgetCallForwarding() - does not support GET phone number for " + cfType);
                    // just response error
                    mListener.onGetCallForwardError(deviceID);

                } else if ("SS".equals(cfType)) {
                    final String carrierReq = mCallForwardingSetup.getCarrierReq();
                    Log.d(TAG, "startgetCallForwarding() - carrierReq : " + carrierReq);
                    if (CF_REASON_MAP.containsKey(carrierReq)) {
                        
                        final boolean isSupportGearMultiSim = StatusUtils.isSupportFeatureHost(deviceID, "support.callforward.multisim");
                        final boolean isMultiSimTrue = CallforwardingUtil.getIsCheckedMultiSim(deviceID);

                        // With multi-SIM enabled on a wearable that supports primary devices, the
                        // query runs only if the MCC and MNC of both devices match; on a mismatch
                        // no request is made.
                        if (isSupportGearMultiSim && isMultiSimTrue) {
                            final boolean isSupportPrimary = StatusUtils.isSupportFeatureHost(deviceID, "support.callforward.primary");
                            if (isSupportPrimary) {
                                Log.d(TAG, "before setting primary device, it needs to check carrier of both device");

                                final String hostMcc = mCallForwardingSetup.getMcc();
                                final String hostMnc = mCallForwardingSetup.getMnc();

                                final String gearMcc = CallforwardingUtil.getWearableMCC(deviceID);
                                final String gearMnc = CallforwardingUtil.getWearableMNC(deviceID);

                                Log.d(TAG, "hostMCC : " + hostMcc + ", hostMNC : " + hostMnc);
                                Log.d(TAG, "wearableMCC : " + gearMcc + ", wearableMNC : " + gearMnc);

                                final boolean isEqualMcc = CallforwardingUtil.compareValue(hostMcc, gearMcc);
                                final boolean isEqualMnc = CallforwardingUtil.compareValue(hostMnc, gearMnc);

                                if (isEqualMcc && isEqualMnc) {
                                    startgetCallForwardingNumberWithReason(CF_REASON_MAP.get(carrierReq));
                                }
                            } else {
                                startgetCallForwardingNumberWithReason(CF_REASON_MAP.get(carrierReq));
                            }
                        } else {
                            startgetCallForwardingNumberWithReason(CF_REASON_MAP.get(carrierReq));
                        }
                    } else {
                        // A carrierReq missing from CF_REASON_MAP uses the reason-less remote
                        // query.
                        startgetCallForwardingNumber();
                    }
                    
                } else {
                    Log.e(TAG, "startgetCallForwarding() - Abnormal cfType : " + cfType);
                }
            }
        }
    }

    /**
     * Runs and clears the pending action only once both it and the service are present. It is
     * called from performAction and onServiceConnected, so whichever comes second triggers the
     * call; both hold the same monitor, so the action runs exactly once.
     */
    private synchronized void _startActionIfPossible() {
        if (mActionRunnable != null && mIRemoteService != null) {
            mActionRunnable.run();
            // Cleared after run() so a later reconnection does not repeat the request.
            mActionRunnable = null;
        }
    }

    /**
     * The Runnable is stored before binding so that a connection arriving at any point still finds
     * it. When the service is already bound, _startActionIfPossible runs it right away on the
     * caller's thread.
     */
    private synchronized void performAction(Runnable r) {
        mActionRunnable = r;
        startCallForwardService();
        _startActionIfPossible();
    }

    /**
     * Each remote-call wrapper reports a RemoteException as an error (code 2 for set, a get error
     * for get) and unbinds; normal results come back later through callBack.
     */
    private void startsetCallForwardingNumber(final String phone) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingNumber", phone);
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.setCallForwardingNumber");
                    // The same callBack stub is passed on every request, so results from
                    // overlapping requests all reach this instance's listener and read its current
                    // activateCF.
                    mIRemoteService.setCallForwardingNumber(callBack, phone, simstate.value());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mListener.onSetCallForwardError(deviceID, activateCF, 2);
                    stopCallForwardService();
                }
            }
        });
    }

    private void startsetCallForwardingNumberWithReason(final String phone, final int reason) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingNumberWithReason reason =" + reason, phone);
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.startsetCallForwardingNumberWithReason");
                    // reason is one of the 100–105 values from CF_REASON_MAP or the unconditional
                    // default.
                    mIRemoteService.setCallForwardingNumberWithReason(callBack, phone, reason, simstate.value());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mListener.onSetCallForwardError(deviceID, activateCF, 2);
                    stopCallForwardService();
                }
            }
        });
    }

    private void startgetCallForwardingNumber() {
        Log.d(TAG, "startgetCallForwardingNumber");
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.getCallForwardingNumber");
                    mIRemoteService.getCallForwardingNumber(callBack, simstate.value());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mListener.onGetCallForwardError(deviceID);
                    stopCallForwardService();
                }
            }
        });
    }

    private void startgetCallForwardingNumberWithReason(final int reason) {
        Log.d(TAG, "startgetCallForwardingNumberWithReason, reason [" + reason + "]");
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.getCallForwardingNumberWithReason");
                    mIRemoteService.getCallForwardingNumberWithReason(callBack, reason, simstate.value());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mListener.onGetCallForwardError(deviceID);
                    stopCallForwardService();
                }
            }
        });
    }

    /**
     * This method starts set callforwarding via USSD.
     * 
     * @param phone
     *            : USSD string to send.
     */
    private void startsetCallForwardingNumberViaUSSD(final String phone) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingNumberViaUSSD", phone);
        performAction(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "mIRemoteService.setCallForwardingNumberUSSD");
                    // No SIM slot is passed here, unlike the other remote calls.
                    mIRemoteService.setCallForwardingNumberUSSD(callBack, phone);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mListener.onSetCallForwardError(deviceID, activateCF, 2);
                    stopCallForwardService();
                }
            }
        });
    }

    /**
     * Binds only when no interface is held; the result of bindService is only logged, and a failed
     * bind leaves the queued action waiting with no error reported.
     */
    private void startCallForwardService() {
        Log.d(TAG, "Bind CF Service mIRemoteService = " + mIRemoteService);
        if (mIRemoteService == null) {
            Intent intent = new Intent(CALLPROVIDER_CF_SERVICE);
            intent.setComponent(new ComponentName("com.samsung.accessory.callprovider", "com.samsung.accessory.callprovider.CallForwardingService"));
            // BIND_AUTO_CREATE starts the service if needed; the connection object is shared, so
            // unbindService must use the same instance.
            boolean res = mContext.bindService(intent, mCFServiceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "Bind CF Service, res [" + res + "]");
        }
    }

    /**
     * Runs on the main thread; setting mIRemoteService and draining the queue happen under the
     * instance lock so they cannot interleave with performAction.
     */
    ServiceConnection mCFServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "CallFoward Service Connected..");
            synchronized (CallForwardManager.this) {
                mIRemoteService = ICallForwardingInterface.Stub.asInterface(service);
                _startActionIfPossible();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "CallFoward Service Disconnected");
            synchronized (CallForwardManager.this) {
                // A disconnect only drops the interface; a later performAction binds again,
                // because startCallForwardService checks for null.
                mIRemoteService = null;
            }
        }
    };

    /**
     * Unbinds only while an interface is held, so calling it after a disconnect, or twice, does
     * nothing.
     */
    private synchronized void stopCallForwardService() {
        Log.d(TAG, "Unbind CF Service mIRemoteService = " + mIRemoteService);
        if (mIRemoteService != null) {
            Log.d(TAG, "Unbind Service stopService");
            mContext.unbindService(mCFServiceConnection);
            mIRemoteService = null;
        }
    }

    /**
     * Single callback object for every remote request. Only a non-null bundle is dispatched, and
     * after any recognised or unrecognised type the service is unbound, so each request gets its
     * own bind cycle.
     */
    @SuppressWarnings("deprecation")
    private final ICallForwardingCallbackInterface.Stub callBack = new ICallForwardingCallbackInterface.Stub() {
        @Override
        public void result(Bundle bundle) throws RemoteException {
            Log.v(TAG, "ICallForwardingCallbackInterface :: result starts");
            if (bundle != null) {
                // Bundle.getInt returns 0 when "Type" is absent, which matches
                // MESSAGE_GET_CALLFORWARDING.
                final int type_response = bundle.getInt(TYPE_INPUT);

                Log.v(TAG, "ICallForwardingCallbackInterface :: result message = " + type_response);
                String resultNumber;

                String gearNumber = CallforwardingUtil.getWearableNumber(deviceID);
                CommonUtils.printPhoneNumber(TAG, "ICallForwardingCallbackInterface::wearableNumber", gearNumber);
                // The wearable's stored number is the expected forwarding target; a trailing '*'
                // is stripped before comparing, e.g. "5550100*" becomes "5550100".
                gearNumber = checkEndsStar(gearNumber);

                if (type_response == MESSAGE_GET_CALLFORWARDING) {
                    resultNumber = bundle.getString(EXTRA_PHONENUMBER);
                    CommonUtils.printPhoneNumber(TAG, "MESSAGE_GET_CALLFORWARDING::resultNumber", resultNumber);
                    // A get succeeds only when the network returns a number that matches the
                    // wearable's number; any other forwarding target counts as not forwarded to
                    // this device.
                    if (TextUtils.isEmpty(resultNumber) == false && !"FAILED".equals(resultNumber)) {
                        if (TelephonyHelper.compare(mContext, resultNumber, gearNumber)) {
                            mListener.onGetCallForwardSuccess(deviceID, resultNumber, new int[] { 0 });
                        } else {
                            // A mismatch or failure marks the slot's forwarding state as 0 before
                            // reporting the error.
                            updateDeactivateSIMState();
                            mListener.onGetCallForwardError(deviceID);
                        }
                    } else {
                        updateDeactivateSIMState();
                        mListener.onGetCallForwardError(deviceID);
                    }
                } else if (type_response == MESSAGE_SET_CALLFORWARDING) {
                    resultNumber = bundle.getString(EXTRA_PHONENUMBER);
                    CommonUtils.printPhoneNumber(TAG, "MESSAGE_SET_CALLFORWARDING::resultNumber", resultNumber);
                    // The literal "FAILED" from the service signals failure; a disable is reported
                    // as success whatever number comes back, while an enable must match the
                    // wearable's number, or error code 5 is reported.
                    if ("FAILED".equals(resultNumber)) {
                        mListener.onSetCallForwardError(deviceID, activateCF, 2);
                    } else if (activateCF == false) {
                        mListener.onSetCallForwardSuccess(deviceID, resultNumber, activateCF, new int[] { 0 });
                    } else if (TelephonyHelper.compare(mContext, resultNumber, gearNumber)) {
                        mListener.onSetCallForwardSuccess(deviceID, resultNumber, activateCF, new int[] { 0 });
                    } else {
                        // activate case but network response is mismatched
                        mListener.onSetCallForwardError(deviceID, activateCF, 5);
                    }
                } else if (type_response == MESSAGE_TIMEOUT_GET) {
                    Log.d(TAG, "MESSAGE_TIMEOUT_GET");
                    mListener.onGetCallForwardError(deviceID);
                } else if (type_response == MESSAGE_TIMEOUT_SET) {
                    Log.d(TAG, "MESSAGE_TIMEOUT_SET");
                    mListener.onSetCallForwardError(deviceID, activateCF, 2);
                } else if (type_response == MESSAGE_SET_CALLFORWARDING_USSD) {
                    resultNumber = bundle.getString(EXTRA_PHONENUMBER);
                    CommonUtils.printPhoneNumber(TAG, "MESSAGE_SET_CALLFORWARDING_USSD resultNumber", resultNumber);
                    // An empty USSD reply is error 2. Otherwise one of two carrier-specific
                    // parsers decides success by returning non-null, and other carriers accept any
                    // non-empty reply.
                    if (TextUtils.isEmpty(resultNumber)) {
                        mListener.onSetCallForwardError(deviceID, activateCF, 2);
                    } else if (isNTTCarrier()) {
                    	String resultParseUSSDResult = (String) PhoneUtilsJpn.parseUSSD(mContext, resultNumber);
                        Log.d(TAG, "NTT carrier has [" + resultParseUSSDResult + "]");
                        if (resultParseUSSDResult == null) {
                            mListener.onSetCallForwardError(deviceID, activateCF, 2);
                        } else {
                            mListener.onSetCallForwardSuccess(deviceID, resultNumber, activateCF, new int[] { 0 });
                        }
                    } else if (PrimaryUSSDResponceParserUtils.isExistKey(mCallForwardingSetup.getCarrier())) {
                        String resultParseUSSDResult = (String) PrimaryUSSDResponceParserUtils.parseUSSD(mContext, resultNumber, mCallForwardingSetup.getCarrier());
                        Log.d(TAG, "resultParseUSSDResult has value [" + resultParseUSSDResult + "]");
                        if (resultParseUSSDResult == null) {
                            mListener.onSetCallForwardError(deviceID, activateCF, 2);
                        } else {
                            mListener.onSetCallForwardSuccess(deviceID, resultNumber, activateCF, new int[] { 0 });
                        }
                    } else {
                        // The raw USSD reply text is passed to the listener as the "number".
                        mListener.onSetCallForwardSuccess(deviceID, resultNumber, activateCF, new int[] { 0 });
                    }
                } else if (type_response == MESSAGE_TIMEOUT_SET_USSD) {
                    Log.d(TAG, "MESSAGE_TIMEOUT_SET_USSD");
                    mListener.onSetCallForwardError(deviceID, activateCF, 2);
                }
                // Unbinding here ends the bind cycle; the next request binds again.
                stopCallForwardService();
            }
        }
    };

    // Update SimState Information
    private void updateDeactivateSIMState() {
        // Any slot other than SLOT2 is treated as SIM 1.
        if (simstate == MultiSimCallForwardManager.SimState.SLOT2) {
            StatusUtils.updateCallForwardingStateSim2(deviceID, 0);
        } else {
            StatusUtils.updateCallForwardingStateSim1(deviceID, 0);
        }
    }

    /**
     * Places a call to the forwarding code on the given SIM slot. A missing dialler activity is
     * logged and reported to the listener as an error, and false is returned.
     */
    private boolean setARSType(final String phoneNumber) {
        // The slot value goes into the "simSlot" extra so the dialler uses the matching SIM.
        final int simId = simstate.value();
        CommonUtils.printPhoneNumber(TAG, "setARSType() - simId : " + simId, phoneNumber);

        // ACTION_CALL places the call directly rather than opening the dialler UI.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

        String component = "com.android.phone";

        // Above KitKat the call intent is addressed to the telecom package; on KitKat and earlier,
        // to the phone package.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            component = "com.android.server.telecom";
        }

        intent.setPackage(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("simSlot", simId);

        intent.putExtra("origin", "us_cdma_call_fowarding_setting");
        intent.putExtra("extra_by_pass", true);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "can not find activity - intent : " + intent);
            mListener.onSetCallForwardError(deviceID, activateCF, 2);
            return false;
        }
        return true;
    }

    /**
     * Returns the default TelephonyManager from the application context, or null when the
     * single-modem flag says only slot 2 holds a SIM.
     */
    public static TelephonyManager getTMSim1() {
        Log.d(TAG, "getTMSim1()");

        final Context context = HMApplication.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // In that single-modem case the default manager stands for slot 2, so it is withheld from
        // slot 1 and handed out by getTMSim2 instead.
        if (isSim2OnlyIn1ModemPhone()) {
        	  Log.d(TAG, "DUAL MODEL with 1 modem, has sim card in SLOT 2 only");
            tm = null;
        }
        
        return tm;
    }

    /**
     * Returns a manager only in the single-modem slot-2-only case, otherwise null.
     */
    public static TelephonyManager getTMSim2() {
        Log.d(TAG, "getTMSim2()");

        // This assertion throws on API levels above 19, where LMultiSimManager is used instead.
        Assert.assertTrue(Build.VERSION.SDK_INT <= 19);

        TelephonyManager tm = null;

        if (isSim2OnlyIn1ModemPhone()) {
            Log.d(TAG, "DUAL MODEL with 1 modem, has sim card in SLOT 2 only");
            final Context context = HMApplication.getAppContext();
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        return tm;
    }

    /**
     * True only when CommonUtils.get2ModemValue() returns exactly "1"; null or any other value
     * gives false.
     */
    private static boolean isSim2OnlyIn1ModemPhone() {
        return "1".equals(CommonUtils.get2ModemValue());
    }

    public static boolean isSimExists(TelephonyManager telephonyManager) {
        Log.d(TAG, "isSimExists for TM = " + telephonyManager);

        boolean res = false;
        // Only SIM_STATE_READY counts; absent, locked or unknown SIMs all give false, as does a
        // null manager.
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            res = true;
        }
        Log.d(TAG, "isSimExists result [" + res + "]");

        return res;
    }

    /**
     * Above API 19 the call state comes from LMultiSimManager by slot index; otherwise from the
     * per-slot TelephonyManager, where a null manager reads as not idle.
     */
    private boolean isIdleCallStateBySimID() {
        boolean res = false;
        if (Build.VERSION.SDK_INT > 19) {
            res = LMultiSimManager.isIdleCallState(simstate.value());
        } else {
            res = isIdleCallState(simstate == MultiSimCallForwardManager.SimState.SLOT2 ? null : getTMSim1());
        }
        Log.d(TAG, "isIdleCallStateBySimID() - simstate : " + simstate + ", res : " + res);
        return res;
    }

    public static boolean isIdleCallState(TelephonyManager telephonyManager) {
        // A null manager gives false, so callers treat a missing manager as a busy line.
        boolean res = (telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        Log.d(TAG, "isIdleCallState() - res : " + res);
        return res;
    }

    /**
     * Same API split as the idle check; here the slot-2 case asks getTMSim2, and a null manager
     * reads as not roaming.
     */
    private boolean isNetworkRoamingBySimID() {
        Log.d(TAG, "isNetworkRoamingBySimID [" + simstate + "]");

        boolean res = false;

        if (Build.VERSION.SDK_INT > 19) {
            res = LMultiSimManager.isNetworkRoaming(simstate.value());
        } else {
            res = isNetworkRoaming(simstate == MultiSimCallForwardManager.SimState.SLOT2 ? getTMSim2() : getTMSim1());
        }

        Log.d(TAG, "isNetworkRoamingBySimID res [" + res + "]");
        return res;
    }

    public static boolean isNetworkRoaming(TelephonyManager telephonyManager) {
        Log.d(TAG, "isNetworkRoaming for TM = " + telephonyManager);

        boolean res = false;
        if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
            res = true;
        }
        Log.d(TAG, "isNetworkRoaming result [" + res + "]");

        return res;
    }

    public static String getPhoneType(TelephonyManager telephonyManager) {
        Log.d(TAG, "getPhoneType for TM = " + telephonyManager);

        String type = "none";
        // Returns "none" when there is no ready SIM, and also for phone types other than GSM, CDMA
        // and SIP.
        if (telephonyManager != null && isSimExists(telephonyManager)) {
            switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                type = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                type = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                type = "SIP";
                break;
            default:
                break;
            }
        }

        Log.d(TAG, "getPhoneType result [" + type + "]");

        return type;
    }

    public static String getPhoneNumber(TelephonyManager telephonyManager) {
        Log.d(TAG, "getPhoneNumber for TM = " + telephonyManager);

        String line1Number = "none";

        if (telephonyManager != null && isSimExists(telephonyManager)) {
            // getLine1Number may itself return null or empty, so callers can receive "none", null
            // or an empty string.
            line1Number = telephonyManager.getLine1Number();
        }

        CommonUtils.printPhoneNumber(TAG, "getPhoneNumber", line1Number);

        return line1Number;
    }

    @TargetApi(17)
    public static boolean isAirplaneModeOn(final Context context) {
        // Reads the global setting and treats any non-zero value as on; a missing setting defaults
        // to 0, i.e. off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
    
    /**
     * Both carrier checks compare getCarrier() case-sensitively and return false when there is no
     * setup.
     */
    private boolean isSKTCarrier() {
    	Log.d(TAG, "isSKTCarrier starts");
    	boolean res = false;

    	if (mCallForwardingSetup != null && "SKT".equals(mCallForwardingSetup.getCarrier())) {
    		res = true;
    	}
    	
    	Log.d(TAG, "isSKTCarrier ends [" + res + "]");
    	
    	return res;
    }
    
    private boolean isNTTCarrier() {
    	Log.d(TAG, "isNTTCarrier starts");
    	boolean res = false;
    	
    	if (mCallForwardingSetup != null && "NTT".equals(mCallForwardingSetup.getCarrier())) {
    		res = true;
    	}
    	
    	Log.d(TAG, "isNTTCarrier ends [" + res + "]");
    	
    	return res;
    }

    /**
     * Sends the selection as a permission-protected broadcast: "gear" for a non-empty number,
     * otherwise "mobile". The request counts as finished at once, and a failure broadcast for this
     * device is scheduled one minute later on the static handler.
     */
    private void startsetCallForwardingTShare(String phone) {
        CommonUtils.printPhoneNumber(TAG, "startsetCallForwardingTShare", phone);
        activateCF = !TextUtils.isEmpty(phone);
        Intent forwardIntent = new Intent();
        // The else branch repeats the initial value; only a non-empty phone changes the selection.
        String select = "mobile";
        if (activateCF) {
            select = "gear";
        } else {
            select = "mobile";
        }
        forwardIntent.putExtra("select", select);
        forwardIntent.setAction("com.android.gear.tshare.forward.request");
        BroadcastHelper.sendBroadcast(mContext, forwardIntent, "com.sk.vas.tshare.permission.SELECT_DIVICE");
        // Cleared immediately because no callback result arrives for this path.
        MultiSimCallForwardManager.isProgress = false;
        // Report a failed T Share request if nothing cancels this within a minute
        mTshareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mTshareHandler() - send " + INTENT_FAILED_TSHARE_ACTION);
                // The failure broadcast carries the device id under "deviceid" and uses the
                // application context, so it does not depend on mContext.
                Bundle errorBundle = new Bundle();
                errorBundle.putString("deviceid", deviceID);

                Intent intent = new Intent(INTENT_FAILED_TSHARE_ACTION);
                intent.putExtras(errorBundle);
                BroadcastHelper.sendBroadcast(HMApplication.getAppContext(), intent);
            }
        }, 60000L);
    }

    /**
     * Strips a single trailing '*' only; "555**" becomes "555*", and a string without it is
     * returned unchanged.
     */
    private String checkEndsStar(String gearNumber) {
        String res = gearNumber;
        if (res.endsWith("*")) {
            Log.d(TAG, "Gear number ends with *");
            res = res.substring(0, res.length() - 1);
        }
        return res;
    }
    
    /**
     * Maps carrierReq strings from the setup to the reason codes passed to the remote service; the
     * initializer can use the static constants declared below because static fields are set before
     * any instance is built.
     */
    private final HashMap<String, Integer> CF_REASON_MAP = new HashMap<String, Integer>() {
        {
            put("unconditional", CALLPROVIDER_CF_REASON_UNCONDITIONAL);
            put("conditional_busy", CALLPROVIDER_CF_REASON_BUSY);
            put("conditional_unanswered", CALLPROVIDER_CF_REASON_NO_REPLY);
            put("conditional_not_reachable", CALLPROVIDER_CF_REASON_NOT_REACHABLE);
            put("conditional", CALLPROVIDER_CF_REASON_ALL);
            put("conditional_all", CALLPROVIDER_CF_REASON_ALL_CONDITIONAL);
        }
    };

    /**
     * Reason codes sent to the remote service; the values must match what that service expects.
     */
    private static final int CALLPROVIDER_CF_REASON_UNCONDITIONAL = 100;
    private static final int CALLPROVIDER_CF_REASON_BUSY = 101;
    private static final int CALLPROVIDER_CF_REASON_NO_REPLY = 102;
    private static final int CALLPROVIDER_CF_REASON_NOT_REACHABLE = 103;
    private static final int CALLPROVIDER_CF_REASON_ALL = 104;
    private static final int CALLPROVIDER_CF_REASON_ALL_CONDITIONAL = 105;

	/**
	 * Looks up the carrier configuration for an MCC/MNC pair and returns its carrier name, or null
	 * when no configuration matches.
	 */
	public static String getSIMCarrier(final String deviceID, final String mcc, final String mnc) {
	    Log.d(TAG, "getSIMCarrier() - mcc : " + mcc + ", mnc : " + mnc);
	    String carrier = null;
	    final CallForwardSetup setupSim = CallForwardParser.getInstance().getCallForwardSetupSIM(mcc, mnc);
	    if (setupSim != null) {
	        carrier = setupSim.getCarrier();
	    } else {
	        Log.e(TAG, "setupSim is null");
	    }
	    
	    return carrier;
	}
	
	/**
	 * Broadcasts the login state to holders of the receiving permission; it does not touch any
	 * instance state.
	 */
	public static void sendLoginStateToTshare(Context context, int state) {
	    Log.d(TAG, "sendLoginStateToTshare()");
	    Intent tshareCheck = new Intent("com.android.gear.tshare.forward.setloginstate");
	    tshareCheck.putExtra("login_state", state);
	    BroadcastHelper.sendBroadcast(context, tshareCheck, "com.sk.vas.tshare.permission.SELECT_DIVICE");
	}
}
