package com.samsung.android.gearoplugin.esim.android;

/**
 * Profile policy rules of an eSIM profile as the watch reports them, a bit mask: PPR1 (the
 * profile may not be disabled) and PPR2 (the profile may not be deleted).
 */
public enum PprType {
    NONE,
    PPR1_ONLY,
    PPR2_ONLY,
    BOTH;

    /**
     * Bit 0 is PPR1, bit 1 PPR2.
     */
    public static PprType fromMask(int mask) {
        boolean ppr1 = (mask & 1) != 0;
        boolean ppr2 = (mask & 2) != 0;
        return ppr1 && ppr2 ? BOTH : (ppr1 ? PPR1_ONLY : (ppr2 ? PPR2_ONLY : NONE));
    }
}
