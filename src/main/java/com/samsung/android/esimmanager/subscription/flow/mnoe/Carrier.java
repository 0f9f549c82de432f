package com.samsung.android.esimmanager.subscription.flow.mnoe;

/**
 * Carriers whose own entitlement API the MNO flow speaks, found from the MCC+MNC of the phone's
 * SIM. MOCK is the test network 001/01.
 */
public enum Carrier {
    MOCK("00101", "001001"),
    VERIZON("310004", "310010", "310012", "310013", "311110", "311270", "311271", "311272",
            "311273", "311274", "311275", "311276", "311277", "311278", "311279", "311280",
            "311281", "311282", "311283", "311284", "311285", "311286", "311287", "311288",
            "311289", "311390", "311480", "311481", "311482", "311483", "311484", "311485",
            "311486", "311487", "311488", "311489");

    private final String[] mMccMncs;

    Carrier(String... mccMncs) {
        mMccMncs = mccMncs;
    }

    /**
     * Returns null for a network that is none of these carriers.
     */
    public static Carrier getCarrierFromMccMnc(String mccMnc) {
        if (mccMnc == null) {
            return null;
        }
        for (Carrier carrier : values()) {
            for (String item : carrier.mMccMncs) {
                if (item.equals(mccMnc)) {
                    return carrier;
                }
            }
        }
        return null;
    }
}
