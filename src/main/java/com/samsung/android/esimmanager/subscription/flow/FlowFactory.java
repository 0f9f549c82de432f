package com.samsung.android.esimmanager.subscription.flow;

import android.content.Context;

import com.samsung.android.esimmanager.subscription.flow.data.Constants;
import com.samsung.android.esimmanager.subscription.flow.ericsson.FlowEricssonEE;
import com.samsung.android.esimmanager.subscription.flow.mnoe.FlowMnoe;
import com.samsung.android.esimmanager.subscription.flow.samsung.v1_11.FlowSamsung;
import com.samsung.android.esimmanager.subscription.util.PreferenceHelper;
import com.samsung.android.esimmanager.subscription.util.SubsLog;

/**
 * Picks the flow that speaks the operator's entitlement server, by the server vendor stored from
 * the operator info: Ericsson servers get the Ericsson flow, carriers with their own provisioning
 * app the MNO flow, every other vendor the standard ES flow at the operator's protocol version.
 */
public class FlowFactory {
    public FlowBase createFlow(Context context, int slotIndex, FlowManager flowManager) {
        int vendor = PreferenceHelper.getEsVendor();
        SubsLog.d("createFlow - vendor : " + vendor);
        switch (vendor) {
            case Constants.ES_VENDOR_ERICSSON:
                return new FlowEricssonEE(context, slotIndex, flowManager);
            case Constants.ES_VENDOR_MNOE:
                return new FlowMnoe(context, slotIndex, flowManager);
            default:
                return new FlowSamsung(context, slotIndex, flowManager,
                        FlowManager.getsInfoManager().getEntitlementVersion());
        }
    }
}
