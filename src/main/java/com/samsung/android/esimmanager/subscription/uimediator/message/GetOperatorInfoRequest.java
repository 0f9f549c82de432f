package com.samsung.android.esimmanager.subscription.uimediator.message;

/**
 * Asks the operator directory which carrier serves the SIM in the given slot.
 */
public class GetOperatorInfoRequest extends Request {
    private int mSlotIndex;
    private String mPrimaryMcc;
    private String mPrimaryMnc;

    public GetOperatorInfoRequest(int slotIndex, String primaryMcc, String primaryMnc) {
        mSlotIndex = slotIndex;
        mPrimaryMcc = primaryMcc;
        mPrimaryMnc = primaryMnc;
    }

    public int getSlotIndex() {
        return mSlotIndex;
    }

    public String getPrimaryMcc() {
        return mPrimaryMcc;
    }

    public String getPrimaryMnc() {
        return mPrimaryMnc;
    }
}
