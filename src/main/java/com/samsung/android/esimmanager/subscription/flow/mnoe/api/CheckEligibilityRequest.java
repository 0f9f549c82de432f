/*
 * Builds the JSON body for the CheckEligibility call, and Gson writes each field under its
 * SerializedName key. The constructor sets version 1 and the local device's manufacturer, model
 * and OS release from Build, then rejects a null in any of its four string arguments. It fills the
 * companion device's id, a fixed vendor string and the given model, and toString turns the same
 * values into a log line.
 */
package com.samsung.android.esimmanager.subscription.flow.mnoe.api;

import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.esimmanager.subscription.flow.mnoe.Util;

import lombok.NonNull;

public class CheckEligibilityRequest extends Request
{
    public static final String OPERATION_CHECK_ELIGIBILITY = "CheckEligibility";

    /**
     * Operation and app are final initialized fields, so Gson sends them on every request even
     * though the constructor never sets them.
     */
    @SerializedName("operation")
    final String mOperation = OPERATION_CHECK_ELIGIBILITY;

    @SerializedName("app")
    final String mApp = "CompanionDevice";

    @SerializedName("vers")
    int mVersion;

    @SerializedName("terminal_vendor")
    String mTerminalVendor;

    @SerializedName("terminal_model")
    String mTerminalModel;

    @SerializedName("terminal_sw_version")
    String mTerminalSwVersion;

    @SerializedName("terminal_id")
    String mTerminalId;

    @SerializedName("subscription_id")
    String mSubscriptionId;

    @SerializedName("companion_terminal_id")
    String mCompanionTerminalId;

    /**
     * Unlike the terminal vendor, which comes from Build, the companion vendor is not a parameter;
     * the constructor always writes the same literal here.
     */
    @SerializedName("companion_terminal_vendor")
    String mCompanionTerminalVendor;

    @SerializedName("companion_terminal_model")
    String mCompanionTerminalModel;

    /**
     * Null checks run after the Build fields are read and in parameter order. If both terminalId
     * and companionTerminalModel are null, the exception names terminalId, and since the
     * constructor throws, no instance is returned.
     */
    public CheckEligibilityRequest(@NonNull String terminalId,
                                   @NonNull String subscriptionId,
                                   @NonNull String companionTerminalId,
                                   @NonNull String companionTerminalModel)
    {
        mVersion = 1;
        mTerminalVendor = Build.MANUFACTURER;
        mTerminalModel = Build.MODEL;
        mTerminalSwVersion = Build.VERSION.RELEASE;

        if (terminalId == null)
        {
            throw new NullPointerException("terminalId");
        }
        if (subscriptionId == null)
        {
            throw new NullPointerException("subscriptionId");
        }
        if (companionTerminalId == null)
        {
            throw new NullPointerException("companionTerminalId");
        }
        if (companionTerminalModel == null)
        {
            throw new NullPointerException("companionTerminalModel");
        }

        mTerminalId = terminalId;
        mSubscriptionId = subscriptionId;
        mCompanionTerminalId = companionTerminalId;
        mCompanionTerminalVendor = "Samsung";
        mCompanionTerminalModel = companionTerminalModel;
    }

    @Override
    public String toString()
    {
        // The condition below compares two different fixed literals and is false as written, so
        // the method returns the compact bracketed form.
        StringBuilder forLog = new StringBuilder("");

        // Full field dump only on debug builds
        if ("release".equalsIgnoreCase("debug"))
        {
            forLog.append("\n.--[ CheckEligibility Request ]---------------------------\n");
            forLog.append("| Operation ---------------: " + OPERATION_CHECK_ELIGIBILITY + "\n");
            forLog.append("| App ---------------------: " + "CompanionDevice" + "\n");
            forLog.append("| Version -----------------: " + mVersion + "\n");
            forLog.append("| Terminal Id -------------: " + mTerminalId + "\n");
            forLog.append("| Terminal Vendor ---------: " + mTerminalVendor + "\n");
            forLog.append("| Terminal Model ----------: " + mTerminalModel + "\n");
            forLog.append("| Terminal Sw Version -----: " + mTerminalSwVersion + "\n");
            forLog.append("| Subscription Id ---------: " + mSubscriptionId + "\n");
            forLog.append("| Companion Terminal Id ---: " + mCompanionTerminalId + "\n");
            forLog.append("| Companion Terminal Vendor: " + mCompanionTerminalVendor + "\n");
            forLog.append("| Companion Terminal Model : " + mCompanionTerminalModel + "\n");
            forLog.append("'---------------------------------------------------------\n\n");
        }
        else
        {
            // The compact form starts with [CEReq:, separates values with | and ends with ].
            // Terminal, subscription and companion ids pass through Util.conceal. Unlike
            // AcquireConfigurationRequest, the subscription id comes before the companion id here,
            // so anyone reading these logs must not assume one shared field order.
            forLog.append("[CEReq:");
            forLog.append(OPERATION_CHECK_ELIGIBILITY + "|");
            forLog.append("CompanionDevice" + "|");
            forLog.append(mVersion + "|");
            forLog.append(Util.conceal(mTerminalId, true) + "|");
            forLog.append(mTerminalVendor + "|");
            forLog.append(mTerminalModel + "|");
            forLog.append(mTerminalSwVersion + "|");
            forLog.append(Util.conceal(mSubscriptionId, true) + "|");
            forLog.append(Util.conceal(mCompanionTerminalId, true) + "|");
            forLog.append(mCompanionTerminalVendor + "|");
            forLog.append(mCompanionTerminalModel + "]");
        }

        return forLog.toString();
    }
}
