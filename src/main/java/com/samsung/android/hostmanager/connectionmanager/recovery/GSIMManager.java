/*
 * Counts SPP recovery attempts per device address and writes G049 log entries through
 * LoggerUtil.insertLog at set counts. A single instance, built by getInstance from the first
 * non-null Context, keeps the counts in a map. Package-level methods reset, raise and read a
 * count, and the public methods read it to decide what to log or whether a threshold is reached.
 * Each public method except getInstance first checks isPossibleStatus and returns false without
 * acting when there is no Context or CommonUtils.isSamsungDevice() is false.
 */
package com.samsung.android.hostmanager.connectionmanager.recovery;

import android.content.Context;

import com.samsung.android.hostmanager.connectionmanager.util.DLog;
import com.samsung.android.hostmanager.connectionmanager.util.LoggerUtil;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.HashMap;

public class GSIMManager {

    private static final String TAG = GSIMManager.class.getSimpleName();

    /**
     * Public and not final, so changing it moves the limits in addSPPretryCnt, in
     * addBluetoothResetCnt (which uses it plus 2) and in addConnectedFinally.
     */
    public static int GSIM_MAX_COUNT = 10;

    private static final int G049_FIRST_CONNECT_CNT = 1;
    private static final int G049_HCI_DUMP_CNT = 3;
    private static final int G049_HOST_BT_RESET_CNT = 5;
    private static final int G049_GEAR_RESET_CNT = 12;
    private static final int G049_RETRY_MAX_CNT = 30;


    /**
     * Only increaseGSIMSppRecoveryTryCnt writes entries, so a stored count is at least 2, while an
     * absent address reads as 1.
     */
    private HashMap<String, Integer> mGSIMSPPRecoveryTryCount = null;
    private static GSIMManager pInstance = null;
    private Context mContext = null;
    private GSIMManager(Context context) {
        mGSIMSPPRecoveryTryCount = new HashMap<>();
        this.mContext = context;
    }


    /**
     * Returns null for a null Context without creating the instance. Once created, the instance
     * keeps its first Context and ignores later arguments.
     */
    public static GSIMManager getInstance(Context ctx) {
        if (ctx == null) {
            DLog.d_service(TAG, "context was null. so cant get instance");
            return null;
        }

        if (pInstance == null) {
            pInstance = new GSIMManager(ctx);
        }
        return pInstance;
    }

    protected synchronized void initGSIMSppRecoveryTryCnt(String address) {
        DLog.d_service(TAG, "initGSIMSppRecoveryTryCnt");
        // Removing the entry makes the next read return 1 again.
        mGSIMSPPRecoveryTryCount.remove(address);
    }

    protected synchronized void increaseGSIMSppRecoveryTryCnt(String address) {
        int nNewCount;
        if (mGSIMSPPRecoveryTryCount.containsKey(address) == true) {
            int nCount = mGSIMSPPRecoveryTryCount.get(address);
            nCount = nCount + 1;
            nNewCount = nCount;
        } else {
            // No entry means the count read as 1, so the first increase stores 2.
            nNewCount = G049_FIRST_CONNECT_CNT + 1;
        }
        DLog.d_service(TAG, "increaseGSIMSppRecoveryTryCnt :" + address + "-" + nNewCount);
        mGSIMSPPRecoveryTryCount.put(address, nNewCount);
    }

    protected synchronized int getGSIMSppRecoveryTryCnt(String address) {

        int nNewCount = G049_FIRST_CONNECT_CNT;
        if (mGSIMSPPRecoveryTryCount.containsKey(address) == true) {
            nNewCount = mGSIMSPPRecoveryTryCount.get(address);
        }
        DLog.d_service(TAG, "getGSIMSppRecoveryTryCnt :" + address + " - " + nNewCount);
        return nNewCount;
    }

    public boolean addSPPRetryFirstCntOnly(String deviceAddress) {

        if (isPossibleStatus() == false) {
            return false;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        // At count 1 this logs only SPP_RETRY_0 and leaves the count at 1, so repeated calls keep
        // logging SPP_RETRY_0 until increaseGSIMSppRecoveryTryCnt runs. Otherwise it logs the
        // current count and then raises it; at 4 it logs SPP_RETRY_4 and stores 5.
        if (1 == nCount) {
            LoggerUtil.insertLog(mContext, "G049", "SPP_RETRY_0");
        } else {
            addSPPretryCnt(deviceAddress);
            increaseGSIMSppRecoveryTryCnt(deviceAddress);
        }

        return true;
    }

    public boolean addSPPretryCnt(String deviceAddress) {

        if (isPossibleStatus() == false) {
            return false;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        String strSppRetryCnt = "SPP_RETRY_" + nCount;
        // Counts above GSIM_MAX_COUNT log nothing, yet the method still returns true.
        if (nCount <= GSIM_MAX_COUNT) {
            LoggerUtil.insertLog(mContext, "G049", strSppRetryCnt);
        }

        return true;

    }

    public boolean addBluetoothResetCnt(String deviceAddress) {

        if (isPossibleStatus() == false) {
            return false;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        DLog.d_service(TAG, "addBluetoothResetCnt : nCount - " + nCount);

        // Counts 5 to 12 log BT_RESET_ plus the count divided by 5: counts 5 to 9 give BT_RESET_1
        // (7 / 5 = 1), and counts 10 to 12 give BT_RESET_2.
        if (nCount <= (GSIM_MAX_COUNT + 2) && nCount >= G049_HOST_BT_RESET_CNT) {
            int val = nCount / G049_HOST_BT_RESET_CNT;
            String strBtResetCnt = "BT_RESET_" + val;
            LoggerUtil.insertLog(mContext, "G049", strBtResetCnt);
        }

        return true;
    }

    public boolean addConnectedFinally(String deviceAddress) {

        if (isPossibleStatus() == false) {
            return false;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        // Logged only once the count has passed GSIM_MAX_COUNT, which is from 11 with the default
        // of 10.
        if (nCount > GSIM_MAX_COUNT) {
            LoggerUtil.insertLog(mContext, "G049", "CONNECTED_FINALLY");
        }

        return true;
    }

    public boolean isNeedWait4ServerResp(String deviceAddress) {

        boolean ret = false;

        if (isPossibleStatus() == false) {
            return ret;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        // True only at exactly 3 or 12, the same counts that isHCIDumpCnt and isGearResetCnt test
        // alone.
        if (nCount == G049_HCI_DUMP_CNT
                || nCount == G049_GEAR_RESET_CNT) {
            ret = true;
        }

        DLog.d_service(TAG, "isNeedWait4ServerResp : nCount - " + nCount + " : " + ret);
        return ret;
    }

    public boolean isHCIDumpCnt(String deviceAddress) {

        boolean ret = false;
        if (isPossibleStatus() == false) {
            return ret;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        if (G049_HCI_DUMP_CNT == nCount) {
            ret = true;
        }

        DLog.d_service(TAG, "isHCIDumpCnt : nCount - " + nCount + " : " + ret);
        return ret;
    }

    public boolean isGearResetCnt(String deviceAddress) {

        boolean ret = false;
        if (isPossibleStatus() == false) {
            return ret;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        if (G049_GEAR_RESET_CNT == nCount) {
            ret = true;
        }

        DLog.d_service(TAG, "isGearResetCnt : nCount - " + nCount + " : " + ret);
        return ret;

    }

    public boolean isMAXGSIMRetryCnt(String deviceAddress) {

        boolean ret = false;
        if (isPossibleStatus() == false) {
            return ret;
        }

        int nCount = getGSIMSppRecoveryTryCnt(deviceAddress);
        // True from count 30; the count has no cap, so this stays true as it grows.
        if (G049_RETRY_MAX_CNT <= nCount) {
            ret = true;
        }

        DLog.d_service(TAG, "isMaxGsimRetryCnt : nCount - " + nCount + " : " + ret);
        return ret;
    }

    private boolean isPossibleStatus() {

        if (mContext == null) {
            return false;
        }

        if (CommonUtils.isSamsungDevice() == false) {
            return false;
        }

        return true;
    }
}
