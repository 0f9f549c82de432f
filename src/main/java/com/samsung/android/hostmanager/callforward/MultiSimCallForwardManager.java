/*
 * Runs a call-forwarding get or set on each ready SIM slot in turn and reports one combined result
 * to an external listener. The constructor fills mSimState with the slots to visit, SLOT2 before
 * SLOT1 on dual-SIM models, and drops them all in airplane mode or during shutdown. A start method
 * advances mCurrentSimId, stores the operation in mCFAction and runs a CallForwardManager for that
 * slot. mInternalListener records each slot's outcome and replays mCFAction for the next slot.
 * After the last slot a handle method updates StatusUtils, notifies the listener and clears the
 * static isProgress flag.
 */
package com.samsung.android.hostmanager.callforward;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;
import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.aidl.CallForwardSetup;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.CommonUtils;
import com.samsung.android.hostmanager.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiSimCallForwardManager {

    private static final String TAG = MultiSimCallForwardManager.class.getSimpleName();

    /**
     * Per-slot outcome codes, stored in simResultsSetCF and simResultsGetCF and handed to the
     * external listener.
     */
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;

    /**
     * Indexes into the two result arrays; they equal SimState.value() of SLOT1 and SLOT2.
     */
    private static final int INT_SLOT1 = 0;
    private static final int INT_SLOT2 = 1;

    /**
     * Static, so it is shared by every instance: while it is true, a start call on any instance is
     * turned away. The start methods set it; only the handle methods that finish a run, or
     * clear(), reset it.
     */
    public static boolean isProgress = false;

    private ICallForwardListener mExternalListener;
    private Context mContext;
    private String deviceID;
    /**
     * Index into mSimState of the slot being processed. It starts at -1 so that the first
     * setNextSimId() selects index 0.
     */
    private int mCurrentSimId = -1;
    /**
     * Set results start as UNKNOWN, so a slot never attempted counts as neither success nor
     * failure. Get results start as FAILED, and only a successful get for that slot changes them.
     */
    private final int[] simResultsSetCF = new int[]{RESULT_UNKNOWN, RESULT_UNKNOWN};
    private final int[] simResultsGetCF = new int[]{RESULT_FAILED, RESULT_FAILED};
    /**
     * The operation being run, kept so proceedNextSimSot can replay it for the next slot.
     */
    private CFAction mCFAction;
    /**
     * Slots to visit, in order. It is null when there are none: no ready default slot on a
     * single-SIM model, airplane mode, or shutdown. It can also be an empty array when a dual-SIM
     * model has neither SIM ready.
     */
    private SimState[] mSimState;

    public MultiSimCallForwardManager(final Context context,final String deviceID, ICallForwardListener listener) {
        init(context, deviceID, listener);

        boolean isDualModel = isDualModel();

        Log.d(TAG, "MultiSimCallForwardManager() - listener : " + listener);

        // SLOT2 is added before SLOT1, so on dual-SIM models the second slot is processed first. A
        // slot whose SIM is not ready is left out.
        if (isDualModel) {
            List<SimState> list = new ArrayList<SimState>();
            if (isSimExist(SimState.SLOT2)) {
                Log.d(TAG, "MultiSimCallForwardManager() - add SLOT2");
                list.add(SimState.SLOT2);
            } else {
                Log.e(TAG, "MultiSimCallForwardManager() - sim SLOT2 not ready");
            }

            if (isSimExist(SimState.SLOT1)) {
                Log.d(TAG, "MultiSimCallForwardManager() - add SLOT1");
                list.add(SimState.SLOT1);
            } else {
                Log.e(TAG, "MultiSimCallForwardManager() - sim SLOT1 not ready");
            }

            mSimState = new SimState[list.size()];
            list.toArray(mSimState);
        } else {
            if (isSimExist(SimState.SLOT1)) {
                mSimState = new SimState[]{SimState.SLOT1};
            } else {
                Log.e(TAG, "MultiSimCallForwardManager() - default slot is not ready");
            }
        }

        // These checks run after the slot list is built and may discard it, so no slot is visited
        // in airplane mode or while shutdown is requested.
        checkAirplaneMode();
        checkRebootingState();
        simStatesToString();
    }

    /**
     * Targets only the given slot, and only if its SIM is ready. Otherwise mSimState stays null
     * and a later start reports that no slot is ready.
     */
    public MultiSimCallForwardManager(final Context context, final String deviceID, ICallForwardListener listener, SimState simState) {
        init(context, deviceID, listener);

        Log.d(TAG, "MultiSimCallForwardManager() - sim : " + simState + ", deviceID : " + deviceID + ", listener :" + listener);

        if (isSimExist(simState)) {
            mSimState = new SimState[]{simState};
        } else {
            Log.e(TAG, "MultiSimCallForwardManager() - " + simState + " is not ready");
        }

        checkAirplaneMode();
        checkRebootingState();
        simStatesToString();
    }

    private void init(final Context context, final String deviceID, ICallForwardListener listener) {
        mContext = context;
        this.deviceID = deviceID;
        mExternalListener = listener;
    }

    private void checkAirplaneMode() {
        if (CallForwardManager.isAirplaneModeOn(mContext)) {
            mSimState = null;
            Log.d(TAG, "MultiSimCallForwardManager() - Airplane mode is ON");
        }
    }

    private void checkRebootingState() {
        // A shutdown-requested property whose value starts with "1" drops the slot list; an empty
        // or null value leaves it unchanged.
        String rebootValue = SystemPropertyFactory.getAndroidSystemProperty().get("sys.shutdown.requested");
        Log.d(TAG, "checkRebootingState() - rebootValue " + rebootValue);

        if (!TextUtils.isEmpty(rebootValue) && rebootValue.startsWith("1")) {
            mSimState = null;
            Log.d(TAG, "checkRebootingState() - device is in Rebooting state");
        }
    }

    /**
     * Returns null whenever mCurrentSimId is outside mSimState, including before the first start
     * and when mSimState is null.
     */
    private SimState getCurrentSim() {
        return isExistSim() ? mSimState[mCurrentSimId] : null;
    }

    /**
     * Advances before each slot's action, because doAction reads the current slot at the moment it
     * runs.
     */
    private void setNextSimId() {
        mCurrentSimId = ++mCurrentSimId;
    }

    private boolean isExistSim() {
        return mSimState != null && mCurrentSimId >= 0 && mCurrentSimId < mSimState.length;
    }

    /**
     * Checks the slot after the current one. With two slots it is true at index -1 and 0, and
     * false at index 1.
     */
    private boolean isExistNextSim() {
        return mSimState != null && (mCurrentSimId + 1) < mSimState.length;
    }

    private void simStatesToString() {
        int size = mSimState == null ? -1 : mSimState.length;
        Log.d(TAG, "statesToString() - size : " + size);
        for (int i = 0; i < size; i++) {
            Log.d(TAG, "state [" + i + "] = " + mSimState[i]);
        }
    }

    public void startsetCallForwarding(final String forwardedNumber) {
        Log.d(TAG, "startsetCallForwarding() - isProgress : " + isProgress);

        // A run already in progress, in this or any instance, is reported through onProgress with
        // isEnable true for a non-empty number and false for an empty one. The busy flag is left
        // as it is.
        if (isProgress) {
            handleOnProgressCallForwardError(deviceID, TextUtils.isEmpty(forwardedNumber) ? false : true);
            return;
        }

        // Set before the slot check, so the no-slot path below also goes through
        // handleSetCallForwardError, which clears it again.
        isProgress = true;
        if (isExistNextSim()) {
            setNextSimId();

            // The action reads getCallForwardSetupBySim() and getCurrentSim() each time it runs,
            // so a replay from proceedNextSimSot targets the newly selected slot with the same
            // number.
            mCFAction = new CFAction() {

                @Override
                public void doAction() {
                    Log.d(TAG, "startsetCallForwarding()::doAction()");
                    new CallForwardManager(mContext, deviceID, mInternalListener, getCallForwardSetupBySim(), getCurrentSim())
                            .startsetCallForwarding(forwardedNumber);
                }
            };

            mCFAction.doAction();

        } else {
            Log.e(TAG, "startsetCallForwarding() - sim slots are not ready");
            // No slot to visit: report a set error with cause 6, which also clears isProgress.
            handleSetCallForwardError(deviceID, TextUtils.isEmpty(forwardedNumber) ? false : true, 6);
        }
    }

    public void startgetCallForwarding() {
        // Unlike the set path, a busy get reports onGetCallForwardError directly.
        if (isProgress) {
            Log.d(TAG, "startgetCallForwarding()");
            if (mExternalListener != null) {
                mExternalListener.onGetCallForwardError(deviceID);
            }
            return;
        }

        isProgress = true;

        if (isExistNextSim()) {
            setNextSimId();

            mCFAction = new CFAction() {

                @Override
                public void doAction() {
                    Log.d(TAG, "startgetCallForwarding()::doAction()");
                    new CallForwardManager(mContext, deviceID, mInternalListener, getCallForwardSetupBySim(), getCurrentSim())
                            .startgetCallForwarding();
                }
            };

            mCFAction.doAction();

        } else {
            Log.e(TAG, "startgetCallForwarding() - sim slots are not ready");

            // With no slot to visit, the get is reported as a success with an empty number. Only
            // slots already marked SUCCESS have their state written, and a fresh instance has
            // none.
            handleGetCallForwardSuccess(deviceID, "");
        }
    }

    private CallForwardSetup getCallForwardSetupBySim() {
        // SLOT2 selects the second SIM's stored setup; SLOT1 and a null current slot both select
        // the first.
        return getCurrentSim() == SimState.SLOT2 ? CallForwardParser.getInstance().getCallForwardSetupSim2() : CallForwardParser.getInstance().getCallForwardSetupSim1();
    }

    /**
     * Receives each per-slot CallForwardManager result. It either moves on to the next slot or,
     * after the last one, turns the recorded results into one report.
     */
    ICallForwardListener mInternalListener = new ICallForwardListener() {

        @Override
        public void onSetCallForwardSuccess(String deviceID, String forwardedNumber, boolean isActivated, int[] simState) {
            CommonUtils.printPhoneNumber(TAG, "mInternalListener::onSetCallForwardSuccess()", forwardedNumber);
            Log.d(TAG, "mInternalListener::onSetCallForwardSuccess() - activate : " + isActivated + ", simState : " + getCurrentSim());
            updateSetSuccessCFSimResult(true);

            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                // The number and activation reported are those of the last slot that answered.
                handleSetCallForwardSuccess(deviceID, forwardedNumber, isActivated);
            }
        }

        @Override
        public void onSetCallForwardError(String deviceID, boolean isEnable, int errCause) {
            Log.d(TAG, "mInternalListener::onSetCallForwardError() - activate : "
                    + isEnable + ", reason : " + errCause + ", simState : " + getCurrentSim());
            updateSetSuccessCFSimResult(false);

            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                // One successful slot is enough for an overall success with an empty number.
                // Example: SLOT2 succeeds, then SLOT1 fails, leaving [FAILED, SUCCESS]; success is
                // reported and only the second SIM's state is updated. The last slot's error cause
                // is sent only when no slot succeeded.
                if (simResultsSetCF[INT_SLOT1] == RESULT_SUCCESS || simResultsSetCF[INT_SLOT2] == RESULT_SUCCESS) {
                    handleSetCallForwardSuccess(deviceID, "", isEnable);
                } else {
                    handleSetCallForwardError(deviceID, isEnable, errCause);
                }
            }
        }

        @Override
        public void onGetCallForwardSuccess(String deviceID, String forwardedNumber, int[] simResult) {
            CommonUtils.printPhoneNumber(TAG, "mInternalListener::onGetCallForwardSuccess()", forwardedNumber);

            updateGetSuccessCFSimResult();

            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                handleGetCallForwardSuccess(deviceID, forwardedNumber);
            }
        }

        // A failed get leaves the slot's entry at FAILED but still ends in a success report with
        // an empty number. The caller learns which slots failed only from the result array.
        @Override
        public void onGetCallForwardError(String deviceID) {
            Log.d(TAG, "mInternalListener::onGetCallForwardError()");
            if (isExistNextSim()) {
                proceedNextSimSot();
            } else {
                handleGetCallForwardSuccess(deviceID, "");
            }
        }

        // Only logged; it neither ends the chain nor clears isProgress.
        @Override
        public void onProgress(String deviceID, boolean isSetCF) {
            Log.d(TAG, "mInternalListener::onProgress() - activate : " + isSetCF);
        }

    };

    /**
     * Non-Samsung devices are always treated as single-SIM. On Samsung devices the test depends on
     * the API level. Below KitKat, CommonUtils.hasTwoSim() decides except for one named model. At
     * KitKat the factory's isMultiSimSlot decides, and above it LMultiSimManager.isDual().
     */
    public static boolean isDualModel() {
        boolean res = false;

        if (!CommonUtils.isSamsungDevice()) {
            Log.d(TAG, "isDualModel() - Non Samsung device");
        } else {
            Log.d(TAG, "isDualModel() - Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                // this model is always treated as single SIM
                String modelName = CommonUtils.getModelName();
                Log.d(TAG, "modelName - " + modelName);
                if ("SCH-I939".equals(modelName)) {
                    res = false;
                } else {
                    res = CommonUtils.hasTwoSim();
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                TelephonyManager telephonyManager = (TelephonyManager) HMApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                res = MultiSimManagerFactory.get().isMultiSimSlot(telephonyManager);
            } else {
                res = LMultiSimManager.isDual();
            }

            Log.d(TAG, "isDualModel() - res : " + res);
        }

        return res;
    }

    private boolean isSimExist(SimState simState) {
        Log.d(TAG, "isSimExist() - simState : " + simState);
        boolean res = false;
        // Up to KitKat, presence is checked through CallForwardManager's per-SIM handles. Later
        // versions pass the slot index (0 or 1) to LMultiSimManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            res = CallForwardManager.isSimExists(simState == SimState.SLOT2 ? CallForwardManager.getTMSim2() : CallForwardManager.getTMSim1());
        } else {
            res = LMultiSimManager.isSimExists(simState.value());
        }

        Log.d(TAG, "isSimExist() - res : " + res);
        return res;
    }

    /**
     * Same API split as isSimExist. On later versions the result is "none" when the slot has no
     * SIM or an unmapped phone type.
     */
    public static String getPhoneTypeSim1() {
        String res = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            res = CallForwardManager.getPhoneType(CallForwardManager.getTMSim1());
        } else {
            res = LMultiSimManager.getPhoneType(SimState.SLOT1.value());
        }

        Log.d(TAG, "getPhoneTypeSim1() - res : " + res);
        return res;
    }

    public static String getPhoneTypeSim2() {
        String res = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            res = CallForwardManager.getPhoneType(CallForwardManager.getTMSim2());
        } else {
            res = LMultiSimManager.getPhoneType(SimState.SLOT2.value());
        }

        Log.d(TAG, "getPhoneTypeSim2() - res : " + res);
        return res;
    }

    /**
     * Same split for the line number; the result is logged through CommonUtils.printPhoneNumber
     * and returned unchanged.
     */
    public static String getPhoneNumberSim1() {
        String res = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            res = CallForwardManager.getPhoneNumber(CallForwardManager.getTMSim1());
        } else {
            res = LMultiSimManager.getPhoneNumber(SimState.SLOT1.value());
        }

        CommonUtils.printPhoneNumber(TAG, "getPhoneNumberSim1", res);
        return res;
    }

    public static String getPhoneNumberSim2() {
        String res = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            res = CallForwardManager.getPhoneNumber(CallForwardManager.getTMSim2());
        } else {
            res = LMultiSimManager.getPhoneNumber(SimState.SLOT2.value());
        }

        CommonUtils.printPhoneNumber(TAG, "getPhoneNumberSim2", res);

        return res;
    }

    /**
     * value() is the slot index passed to LMultiSimManager, and it equals the matching INT_SLOT
     * constant.
     */
    public enum SimState {
        SLOT1(0), SLOT2(1);

        private final int value;

        private SimState(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * One step of a run. The start methods build it, and proceedNextSimSot replays it for each
     * later slot.
     */
    interface CFAction {
        void doAction();
    }

    /**
     * Selects the next slot first, then runs the stored action on the main thread 500 ms later,
     * whatever thread the previous result came from. The replay reads the slot at run time, so
     * this order is required.
     */
    private void proceedNextSimSot() {
        Log.d(TAG, "proceedNextSimSot()");
        setNextSimId();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                mCFAction.doAction();
            }
        }, 500);
    }

    private void updateSetSuccessCFSimResult(boolean isSuccess) {
        // A null current slot falls back to the first SIM's index.
        int index = getCurrentSim() == SimState.SLOT2 ? INT_SLOT2 : INT_SLOT1;

        Log.d(TAG, "updateSetSuccessCFSimResult() - index : " + index);
        simResultsSetCF[index] = isSuccess ? RESULT_SUCCESS : RESULT_FAILED;
    }

    private void updateGetSuccessCFSimResult() {
        int index = getCurrentSim() == SimState.SLOT2 ? INT_SLOT2 : INT_SLOT1;
        Log.d(TAG, "updateGetSuccessCFSimResult() - index : " + index);

        // Only success is recorded for a get; a failure keeps the starting FAILED.
        simResultsGetCF[index] = RESULT_SUCCESS;
    }

    private void handleSetCallForwardSuccess(final String deviceID, String forwardedNumber, boolean isActivated) {
        // Each slot marked SUCCESS gets the activation written: 1 for activated, 0 otherwise.
        // Slots left UNKNOWN or FAILED keep their stored state.
        int activate = isActivated ? 1 : 0;

        if (simResultsSetCF[INT_SLOT1] == RESULT_SUCCESS) {
            StatusUtils.updateCallForwardingStateSim1(deviceID, activate);
        }

        if (simResultsSetCF[INT_SLOT2] == RESULT_SUCCESS) {
            StatusUtils.updateCallForwardingStateSim2(deviceID, activate);
        }

        if (mExternalListener != null) {
            mExternalListener.onSetCallForwardSuccess(deviceID, forwardedNumber, isActivated, simResultsSetCF);
        }

        // Cleared only after the listener returns, so a start made from inside the callback is
        // still treated as busy.
        isProgress = false;
    }

    private void handleSetCallForwardError(final String deviceID, boolean isEnable, int errCause) {
        if (mExternalListener != null) {
            mExternalListener.onSetCallForwardError(deviceID, isEnable, errCause);
        }

        isProgress = false;
    }

    /**
     * Leaves isProgress untouched, since the run that caused the refusal is still going.
     */
    private void handleOnProgressCallForwardError(final String deviceID, boolean isEnable) {
        if (mExternalListener != null) {
            mExternalListener.onProgress(deviceID, isEnable);
        }
    }

    private void handleGetCallForwardSuccess(final String deviceID, String forwardedNumber) {
        // Every slot whose get succeeded is written as activated (1), whatever number was
        // returned.
        int activate = 1;

        if (simResultsGetCF[INT_SLOT1] == RESULT_SUCCESS) {
            StatusUtils.updateCallForwardingStateSim1(deviceID, activate);
        }

        if (simResultsGetCF[INT_SLOT2] == RESULT_SUCCESS) {
            StatusUtils.updateCallForwardingStateSim2(deviceID, activate);
        }

        if (mExternalListener != null) {
            mExternalListener.onGetCallForwardSuccess(deviceID, forwardedNumber, simResultsGetCF);
        }

        isProgress = false;
    }

    /**
     * Resets the shared busy flag without touching any instance, so a chain still running will
     * still report when it ends.
     */
    public static void clear() {
        Log.d(TAG, "clear() - isProgress : " + isProgress);
        isProgress = false;
    }

    public static void doDisableCallForwardingModemIsOff(Context mContext, String deviceID, ICallForwardListener listener) {
        Log.d(TAG, "doDisableCallForwardingModemIsOff() - listener : " + listener);

        // Reads the stored per-SIM forwarding states. If either is 1, a new manager over all ready
        // slots runs a set with an empty number; if neither is 1, nothing happens.
        int callforwardingState_Sim1 = StatusUtils.getCallForwardingStateSim1(mContext, deviceID);
        int callforwardingState_Sim2 = StatusUtils.getCallForwardingStateSim2(mContext, deviceID);

        Log.d(TAG, "callforwardingState_Sim1 : " + callforwardingState_Sim1 + ", callforwardingState_Sim2 : " + callforwardingState_Sim2);

        if (callforwardingState_Sim1 == 1 || callforwardingState_Sim2 == 1) {
            new MultiSimCallForwardManager(mContext, deviceID, listener).startsetCallForwarding("");
        }
    }
}
