/*
 * Converts between SIM slot indexes and subscription ids. Slot to id goes through the plugin
 * multi-SIM manager, with SAAccessoryConfig's default SMS subscription as the fallback. Id to slot
 * uses the platform SubscriptionManager and gives slot 0 when the subscription is not active.
 */
package com.samsung.accessory.saproviders.samessage.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.samsung.accessory.saproviders.samessage.SAAccessoryConfig;
import com.samsung.android.app.watchmanager.plugin.libfactory.sim.MultiSimManagerFactory;
import com.samsung.android.app.watchmanager.plugin.libinterface.sim.MultiSimManagerInterface;

public class SATelephonyUtils {
    private static final String TAG = "GM/TelephonyUtils";

    public static int getSubscriptionId(Context context, int simSlot) {
        MultiSimManagerInterface multiSimManager = MultiSimManagerFactory.get();
        SubscriptionManager sm = multiSimManager
                .getSubscriptionManager(context);
        // When the manager returns several ids for the slot, only the first is used.
        int[] subscriptionId = multiSimManager.getSubscriptionId(sm, simSlot);

        int ret_val;
        if (subscriptionId == null || subscriptionId.length <= 0) {
            ret_val = (Integer) SAAccessoryConfig.getDefaultSmsSubId();
            Log.e(TAG, "subscriptionId is null or 0 length, so get " +
                    "DefaultSubId !!!");
        } else {
            ret_val = subscriptionId[0];
        }
        Log.d(TAG, "getSubscriptionId from simSlot " + simSlot + ", return " +
                "Value = " + ret_val);
        return ret_val;
    }

    private static SubscriptionManager getSubscriptionManager(
            final Context context) {
        return SubscriptionManager.from(context);
    }

    public static int getSlotId(Context context, int subscriptionId) {
        SubscriptionManager subscriptionManager =
                getSubscriptionManager(context);

        // An inactive or unknown subscription id gives null here, which leads to the slot 0
        // fallback.
        SubscriptionInfo subInfo = subscriptionManager
                .getActiveSubscriptionInfo(subscriptionId);
        if (subInfo != null) {
            return subInfo.getSimSlotIndex();
        }

        return 0;
    }
}
