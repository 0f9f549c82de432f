/*
 * Supplies fixed per-carrier settings through the static lookup get: an API timeout value, which
 * SIM identifier to send and the service components to bind. Only two instances exist, one for
 * Verizon and one for a mock carrier, and the private constructor stops callers from making
 * others. The eligibility handler in this package reads the subscription id type to choose between
 * subscriber id and SIM serial number.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe;

import android.os.Build;

import lombok.NonNull;

public class CarrierConfig {
    /**
     * Mock carrier: timeout value 10000, identified by ICCID, one service component with no
     * permission given.
     */
    private static CarrierConfig MockCarrierConfig = new CarrierConfig(Carrier.MOCK,
            10000,
            SubscriptionIdType.ICCID,
            new EpsComponent("com.samsung.mockmvs",
                    "com.samsung.mockmvs.MockMvsService")
    );

    /**
     * Verizon: timeout value 60000, identified by IMSI, two candidate components that each name
     * READ_PHONE_STATE as their permission.
     */
    private static CarrierConfig VerizonCarrierConfig = new CarrierConfig(Carrier.VERIZON,
            60000,
            SubscriptionIdType.IMSI,
            new EpsComponent("com.verizon.mips.services",
                    "com.verizon.eps.EuiccProvisioningService",
                    "android.permission.READ_PHONE_STATE"),
            new EpsComponent("com.verizon.loginengine.unbranded",
                    "com.verizon.eps.EuiccProvisioningService",
                    "android.permission.READ_PHONE_STATE")
    );

    private Carrier mCarrier;
    private int mApiTimeout;
    private SubscriptionIdType mSubscriptionIdType;
    @NonNull
    private EpsComponent[] mEpsComponents;

    public Carrier getCarrier() {
        return mCarrier;
    }

    @NonNull
    public EpsComponent[] getEpsComponents() {
        return mEpsComponents;
    }

    public int getApiTimeout() {
        return mApiTimeout;
    }

    public SubscriptionIdType getSubscriptionIdType() {
        return mSubscriptionIdType;
    }

    private CarrierConfig(Carrier carrier, int apiTimeout, SubscriptionIdType subscriptionIdType,
            EpsComponent ...epsComponents) {
        mCarrier = carrier;
        mApiTimeout = apiTimeout;
        mSubscriptionIdType = subscriptionIdType;
        mEpsComponents = epsComponents;
    }

    /**
     * Returns null for a null carrier, for any carrier without a case below, and for MOCK on user
     * builds, so callers must handle a null result.
     */
    public static CarrierConfig get(Carrier carrier) {
        CarrierConfig carrierConfig = null;
        if (carrier != null) {
            switch (carrier){
                case VERIZON:
                    carrierConfig = VerizonCarrierConfig;
                    break;
                case MOCK:
                    // The mock carrier is only available on non-user builds
                    if (!Build.TYPE.equals("user")) {
                        carrierConfig = MockCarrierConfig;
                    }
                    break;
            }
        }

        return carrierConfig;
    }

    /**
     * Chooses whether the SIM is identified by IMSI (subscriber id) or by ICCID (SIM serial
     * number) when a request is built.
     */
    enum SubscriptionIdType {
        IMSI, ICCID
    }
}
